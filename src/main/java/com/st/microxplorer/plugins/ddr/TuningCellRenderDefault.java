package com.st.microxplorer.plugins.ddr;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

/**
 * This class defines the appropriately colored table cell for DDR tuning panel if
 * the result is OK, a surging green, if KO a surging red to warn user if not a test cell
 * but a "a SDRAM" cell then a neutral color is chosen
 *
 *
 */
public class TuningCellRenderDefault extends DefaultTableCellRenderer
{
    /* initialise la classe de gestion des logs Log4J */
    static final Logger log = Logger.getLogger(TuningCellRenderDefault.class.getName());
    private Color softGreen = new Color(DdrPluginConstants.RED, DdrPluginConstants.GREEN, DdrPluginConstants.BLUE);   //green used when no error in cell
    private Color softRed = new Color(240, 100, 100);   //red used when an error in cell

    /**
     * Constructor of class
     * 
     */
    public TuningCellRenderDefault()
    {
        super();
        //cells content is centered horizontally and vertically
        setHorizontalAlignment(SwingConstants.CENTER);
        setVerticalAlignment(SwingConstants.CENTER);
    }
    /** This is a definition of TableCellRenderer, we override this method to
     *  define a Component that prepares the data for display on a particular 
     *  table cell. this method displays a meaningful color for each tuning cell, 
     * 
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, 
            boolean isSelected, boolean hasFocus, int row, int column)
    {
        log.trace("[DDR Panel] number of rows: "+ table.getRowCount()+" row: "+ row+" column: "+column);
        Component cellComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Row 0 and column 0 are headers. Of those, only the cell at row 0, column 4 is gray with
        // white text. For example, (0,2) and (3,0) are light blue, while (3,4) is a body cell.
        if ((row != 0) && (column != 0))
        {
            // Foreground is set on every branch because this one renderer component is reused for
            // all cells. Without it, the white from the column 4 header would carry over.
            setForeground(Color.BLACK);
            // The cell text picks the body colour: no text is green, one space is red, two spaces
            // is gray. These markers show no visible text. Any other text gets no background of
            // its own here.
            if("".equals(table.getValueAt(row, column)))
            {
                log.trace("[DDR Panel] row: "+row+" column: "+column+" color: GREEN");
                cellComponent.setBackground(softGreen);
               
            }
            else if (" ".equals(table.getValueAt(row, column)))
            {
                cellComponent.setBackground(softRed);
                log.trace("[DDR Panel] row: "+row+" column: "+column+" color: RED");
               
            }
            else if ("  ".equals(table.getValueAt(row, column)))
            {
                cellComponent.setBackground(Color.GRAY);
                log.trace("[DDR Panel] row: "+row+" column: "+column+" color: GRAY");
               
            }

        } 
        else if (column == 4)
        {
            setForeground(Color.WHITE);
            cellComponent.setBackground(Color.GRAY);
        }
        else 
        {
            setForeground(Color.BLACK);
            cellComponent.setBackground(new Color(214, 223, 247));
            log.trace("[DDR Panel] row: "+row+" column: "+column+" color: BLUE ST");

        }

        return cellComponent;
    }
}
