package com.st.microxplorer.plugins.ddr;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

/**
 * The DQS column of the eye centering tables, in the green of a passed tuning cell.
 */
public class EyeCenteringTuningCellRender extends DefaultTableCellRenderer {
	static final org.apache.log4j.Logger log = Logger.getLogger(EyeCenteringTuningCellRender.class.getName());
	private Color softGreen = new Color(74, 218, 16);

	public EyeCenteringTuningCellRender() {
		super();
		setHorizontalAlignment(SwingConstants.CENTER);
		setVerticalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component cellComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		cellComponent.setForeground(Color.BLACK);
		cellComponent.setBackground(softGreen);
		return cellComponent;
	}
}
