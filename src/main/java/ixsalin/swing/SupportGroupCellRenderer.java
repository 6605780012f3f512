/*
 * Renders each SupportGroup in a Swing list as the text "code - name" by handing that string to
 * DefaultListCellRenderer, so selection and focus colours stay the default ones.
 */
package ixsalin.swing;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import ixsalin.SupportGroup;

/**
 * Shows a SupportGroup in a list as "code - name".
 *
 */
public class SupportGroupCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// The cast throws ClassCastException if the list holds anything other than SupportGroup
		// objects.
		SupportGroup group = (SupportGroup) value;
		return super.getListCellRendererComponent(list, group.getCode() + " - " + group.getName(), index, isSelected,
				cellHasFocus);
	}
}
