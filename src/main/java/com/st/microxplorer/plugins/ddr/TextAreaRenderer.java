package com.st.microxplorer.plugins.ddr;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

/**
 * Table cell renderer that wraps the cell text over several lines and makes the row tall enough
 * for it.
 */
public class TextAreaRenderer extends JTextArea implements TableCellRenderer {
	static final org.apache.log4j.Logger log = Logger.getLogger(TextAreaRenderer.class.getName());

	public TextAreaRenderer() {
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setFont(table.getFont());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setText(value == null ? "" : value.toString());
		// The preferred height follows the wrapped text once the width is the column's.
		setSize(table.getColumnModel().getColumn(column).getWidth(), Short.MAX_VALUE);
		int height = getPreferredSize().height;
		// Only grows the row, so the row ends as tall as its tallest wrapped cell.
		if (table.getRowHeight(row) < height) {
			table.setRowHeight(row, height);
		}
		return this;
	}
}
