/* Stand-in for the AR System Java API, which no registry serves: written from this project's calls; README.md describes it. */
package com.bmc.arsys.api;

/**
 * A parsed qualification: AND of two qualifications, or a comparison (=, !=, <, >) of two sides,
 * each a Field or a value already converted to that field's type (null for $NULL$).
 */
public class QualifierInfo {
	private final String operator;
	private final Object left;
	private final Object right;

	QualifierInfo(String operator, Object left, Object right) {
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	boolean matches(Entry entry) {
		if (operator.equals("AND")) {
			return ((QualifierInfo) left).matches(entry) && ((QualifierInfo) right).matches(entry);
		}
		Object a = valueOf(left, entry);
		Object b = valueOf(right, entry);
		if (a == null || b == null) {
			return operator.equals("=") ? a == b : operator.equals("!=") && a != b;
		}
		int c = compare(a, b);
		switch (operator) {
		case "=": return c == 0;
		case "!=": return c != 0;
		case "<": return c < 0;
		default: return c > 0;
		}
	}

	private static Object valueOf(Object side, Entry entry) {
		return side instanceof Field ? entry.get(((Field) side).getFieldID()).getValue() : side;
	}

	/** Numbers and date-times compare as numbers, everything else as text; empty comes first. */
	static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == b ? 0 : a == null ? -1 : 1;
		}
		if (a instanceof Number && b instanceof Number) {
			return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
		}
		if (a instanceof Timestamp && b instanceof Timestamp) {
			return Long.compare(((Timestamp) a).seconds, ((Timestamp) b).seconds);
		}
		return a.toString().compareTo(b.toString());
	}
}
