package com.st.microxplorer.plugins.ddr;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

/**
 * Default header renderer of the tuning tables: centered black text on the light blue of the
 * tuning header cells.
 */
public class HeaderRenderDefault extends DefaultTableCellRenderer {
	static final org.apache.log4j.Logger log = Logger.getLogger(HeaderRenderDefault.class.getName());

	public HeaderRenderDefault() {
		super();
		this.setForeground(Color.BLACK);
		this.setBackground(new Color(214, 223, 247));
		this.setHorizontalAlignment(CENTER);
		this.setVerticalAlignment(CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		this.setOpaque(true);
		this.setText(value == null ? "" : value.toString());
		return this;
	}

}
