package com.st.microxplorer.plugins.ddr;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

/**
 * Cells of the eye centering tables: row 0 holds the period labels on the light blue of the
 * tuning headers, row 1 the values on white.
 */
public class EyeCenteringTuningCellRenderDefault extends DefaultTableCellRenderer {
	static final org.apache.log4j.Logger log = Logger.getLogger(EyeCenteringTuningCellRenderDefault.class.getName());

	public EyeCenteringTuningCellRenderDefault() {
		super();
		setHorizontalAlignment(SwingConstants.CENTER);
		setVerticalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component cellComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		cellComponent.setForeground(Color.BLACK);
		cellComponent.setBackground(row == 0 ? new Color(214, 223, 247) : Color.WHITE);
		return cellComponent;
	}
}
