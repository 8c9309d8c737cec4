/*
 * Draws each cell with the parent renderer, which centers the text in black, then gives it one
 * soft green background built once from the RED, GREEN and BLUE constants.
 */
package com.st.microxplorer.plugins.ddr;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

import org.apache.log4j.Logger;

/**
 * The DQS column of the eye centering tables, in the green of a passed tuning cell.
 */
public class EyeCenteringTuningCellRender extends EyeCenteringTuningCellRenderDefault {
	static final org.apache.log4j.Logger log = Logger.getLogger(EyeCenteringTuningCellRender.class.getName());
	private Color softGreen = new Color(DdrPluginConstants.RED, DdrPluginConstants.GREEN, DdrPluginConstants.BLUE);

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component cellComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Replaces the parent's row-based colour, so row 0 loses its light blue and every row is
		// green.
		cellComponent.setBackground(softGreen);
		return cellComponent;
	}
}
