/*
 * Renders table header cells as opaque, centred white text on gray, returning this same label for
 * every cell. Each call sets the table's intercell spacing to 2 by 2 and takes the text from
 * value.toString, so value must not be null.
 */
package com.st.microxplorer.plugins.ddr;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

public class HeaderRender extends DefaultTableCellRenderer {
	static final org.apache.log4j.Logger log = Logger.getLogger(HeaderRender.class.getName());

	public HeaderRender() {
		super();
		this.setForeground(Color.WHITE);
		this.setBackground(Color.GRAY);
		this.setHorizontalAlignment(CENTER);
		this.setVerticalAlignment(CENTER);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,	boolean isSelected, boolean hasFocus, int row, int column) {
		this.setOpaque(true);
		table.setIntercellSpacing(new Dimension(2,2));
		this.setText(value.toString());
		return this;
	}

}
