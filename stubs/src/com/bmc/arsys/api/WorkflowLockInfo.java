/* Stand-in for the AR System Java API, which no registry serves: written from this project's calls; README.md describes it. */
package com.bmc.arsys.api;

/** Export lock settings; the stand-in writes unlocked definitions. */
public class WorkflowLockInfo {
	public WorkflowLockInfo(int lockType, String lockKey) {
	}
}
