package com.st.microxplorer.plugins.ddr;

import com.st.microxplorer.customgui.STFonts;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse XML files discoveries to populate:<br>
 * - main DDR panel
 * - dedicated tabs panels
 */
public class XmlParser extends DefaultHandler implements DdrPluginConstants {
	
	final static Logger log =  Logger.getLogger(XmlParser.class.getName());
	
	/** Checking if XML parser is in the correct tag to populate name panel */
	private boolean nameBoolean;
	/** Checking if XML parser is in the correct tag to populate purpose panel */
	private boolean purposeBoolean; 
	/** Checking if XML parser is in the correct tag to populate test sequence panel */
	private boolean testSequenceBoolean; 
	/** Checking if XML parser is in the correct tag to populate param1 panel */
	private boolean param1Boolean; 
	/** Checking if XML parser is in the correct tag to populate param2 panel */
	private boolean param2Boolean; 
	/** Checking if XML parser is in the correct tag to populate param3 panel */
	private boolean param3Boolean; 
	/** Checking if XML parser is in the correct tag to populate restriction limitations panel */
	private boolean restrictionLimitationsBoolean;  
	/** Checking if XML parser is in the correct tag to populate interest panel */
	private boolean interestBoolean; 
	/** Checking if XML parser is in the correct tag to populate failure type panel */
	private boolean failureTypeBoolean;  
	/** Checking if XML parser is in the correct tag to populate possible failure root cause panel */
	private boolean possibleFailureRootCauseBoolean;  
	/** Checking if XML parser is in the correct tag to populate comment panel */
	private boolean commentsBoolean;
	
	/** To identify which test to be displayed and therefore which hash to be loaded */
	private String name = "";
	/** To keep track of tests names */
	private String [] nameArray = new String [XML_NAME_ARRAY];
	/** Scroll pane of each parsed test, by test name */
	private Map<String, JScrollPane> scrollPaneByTestName = new HashMap<String, JScrollPane>();
	
	private Set<Map.Entry<String, JScrollPane>> scrollPaneEntries;
	private Iterator<Map.Entry<String, JScrollPane>> iterator;
	
	/** Index of the last parsed test name in nameArray, -1 before the first */
	private int numberName = -1;
	
	/** Text of the current element, gathered across characters() calls and used at its end tag */
	private StringBuilder elementText = new StringBuilder();
	/** True while endElement hands the gathered text to characters() */
	private boolean elementEnded;
	
	/** Table to display parsed DDR XML file content */
	private JTable testDetailsTable;
	/** Table scroll pane to display parsed DDR XML file content */
	private JScrollPane testDetailsScrollPane;
	/** Table model to display parsed DDR XML file content */
	private DefaultTableModel testDetailsListModel;
	/** Table header */
	private JTableHeader header;
	
	/**
	 * This method is called to detect an opening XML tags and to
	 * define which panel has to be populated.
	 * 
	 * @param uri the namespace URI, or the empty string if the
     *        element has no namespace URI or if namespace
     *        processing is not being performed
     *        
	 * @param localName local name (without prefix), or the empty
     *        string if namespace processing is not being performed
     *        
	 * @param qName qualified name (with prefix), or the empty
     *        string if qualified names are not available
     *        
	 * @param attributes the attributes attached to the element.  If
     *        there are no attributes, it shall be an empty
     *        Attributes object
     * 
	 * @throws SAXException if any error occurs
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
		  								throws SAXException {
		// Each flag is raised by its start tag and cleared in characters() once its text is used,
		// so only text directly inside one of these tags becomes a row.
		elementText.setLength(0);
		if ("Name".equalsIgnoreCase(qName)) {
			nameBoolean = true;
		}
		
		if ("Purpose".equalsIgnoreCase(qName)) {
			purposeBoolean = true;
		}
		
		if ("TestSequence".equalsIgnoreCase(qName)) {
			testSequenceBoolean = true;
		}
		
		if ("Param1".equalsIgnoreCase(qName)) {
			param1Boolean = true;
		}
		
		if ("Param2".equalsIgnoreCase(qName)) {
			param2Boolean = true;
		}
		
		if ("Param3".equalsIgnoreCase(qName)) {
			param3Boolean = true;
		}
		
		if ("RestrictionLimitations".equalsIgnoreCase(qName)) {
			restrictionLimitationsBoolean = true;
		} 
		
		if ("Interest".equalsIgnoreCase(qName)) {
			interestBoolean = true;
		}
		
		if ("FailureType".equalsIgnoreCase(qName)) {
			failureTypeBoolean = true;
		}
		
		if ("PossibleFailureRootCause".equalsIgnoreCase(qName)) {
			possibleFailureRootCauseBoolean = true;
		}
		
		if ("Comments".equalsIgnoreCase(qName)) {
			commentsBoolean = true;
		}
	} // End of startElement method
	
	/**
	 * This method is called to detect a closing XML tag, here
	 * it is the end of each test name:<br>
	 * populate the hash with the associated scroll pane.<br>
	 * 
	 * @param uri the namespace URI, or the empty string if the
     *        element has no namespace URI or if namespace
     *        processing is not being performed
     * 
	 * @param localName local name (without prefix), or the empty
     *        string if namespace processing is not being performed
     *        
	 * @param qName qualified name (with prefix), or the empty
     *        string if qualified names are not available
     *        
	 * @throws SAXException if any error occurs
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The element's whole text, which the parser may deliver in several chunks, is used once
		// here, also when it is empty, so that a raised flag never takes a later element's text.
		elementEnded = true;
		characters(elementText.toString().toCharArray(), 0, elementText.length());
		elementEnded = false;
		elementText.setLength(0);
		// Maps the name to the pane built when its text was read. Rows for later fields go to the
		// same pane, so they still show. A repeated name replaces the earlier pane.
		if ("Name".equalsIgnoreCase(qName)) {
			scrollPaneByTestName.put(nameArray[numberName],testDetailsScrollPane);
		}		
	} // End of endElement method

	/** 
	 * This method is called by the parser with the characters found
	 * between the tags of the XML document.
	 * 
	 * @param ch characters
	 * 
	 * @param start start index in the
     *        character array
     *        
     * @param length number of characters to use
     *        from the character array
     *        
	 * @throws SAXException if any error occurs
	 */
	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		// The parser's chunks are gathered until the end tag, which calls this with the whole text.
		if (!elementEnded) {
			elementText.append(ch, start, length);
			return;
		}
		// Name must come first in each test: this block builds the new table and model that every
		// later field adds a row to. A field met before any Name throws NullPointerException,
		// since there is no model yet.
		if (nameBoolean) {
			// Panel initialization
			testDetailsTable = new JTable();
			testDetailsScrollPane = new JScrollPane(testDetailsTable);
			
			// Read-only model: the table only displays parsed content.
			testDetailsListModel = new DefaultTableModel() {
				@Override
				public boolean isCellEditable(int row, int column){  
					return false;   // Prohibiting cells from being editable
				}
			}; 
			
			// Column headers cannot be moved
			testDetailsTable.getTableHeader().setReorderingAllowed(false);

			testDetailsTable.setModel(testDetailsListModel);
			// Two untitled columns: field label in column 0, field text in column 1.
			testDetailsListModel.addColumn("");
			testDetailsListModel.addColumn("");
		
			header = testDetailsTable.getTableHeader();
			header.setFont(STFonts.FONT_SMALL_BOLD);
			
			// Use of the full JTable height
			testDetailsTable.setFillsViewportHeight(true);
		    testDetailsTable.getColumnModel().getColumn(0).setCellRenderer(new TextAreaRenderer());
		    testDetailsTable.getColumnModel().getColumn(1).setCellRenderer(new TextAreaRenderer());
			
		    // To center table header label
		    ((DefaultTableCellRenderer) testDetailsTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
			testDetailsTable.setTableHeader(null);

			// The element's whole text, handed over by endElement.
			name = new String (ch, start, length);
			
			// Incremented before the store, from -1, so names fill slots 0 to 28 of the 29-slot
			// array. A 30th name throws ArrayIndexOutOfBoundsException.
			numberName++;
			nameArray[numberName] = name;

			// Prohibiting cells from being resizable
		    testDetailsTable.getColumnModel().getColumn(0).setPreferredWidth(XML_TABLE_COL0_WIDTH);
			// Preferred, current and max width all set to 200 keep the label column from growing
			// past 200 px.
			testDetailsTable.getColumnModel().getColumn(0).setWidth(XML_TABLE_COL0_WIDTH);
			testDetailsTable.getColumnModel().getColumn(0).setMaxWidth(XML_TABLE_COL0_WIDTH);

			// TextAreaRenderer draws the cells.
			Object [] row = {"Name", nameArray[numberName]};
			testDetailsListModel.addRow(row);		

			nameBoolean = false;
		}
			
		// The remaining blocks share one pattern: add a label/text row to the current test's
		// model, then clear the flag so later text is ignored.
		if (purposeBoolean) {
			Object [] row = {"Purpose", new String (ch, start, length)};
			testDetailsListModel.addRow(row);
			
			purposeBoolean = false;
		}
			
		if (testSequenceBoolean) {
			Object [] row = {"Test Sequence", new String (ch, start, length)};
			testDetailsListModel.addRow(row);
				
			testSequenceBoolean = false;
		}
			
		if (param1Boolean) {
			Object [] row = {"Param1", new String (ch, start, length)};
			testDetailsListModel.addRow(row);

			param1Boolean = false;
		} 
			
		if (param2Boolean) {
			Object [] row = {"Param2", new String (ch, start, length)};
			testDetailsListModel.addRow(row);
				
			param2Boolean = false;
		} 
			
		if (param3Boolean) {
			Object [] row = {"Param3", new String (ch, start, length)};
			testDetailsListModel.addRow(row);
				
			param3Boolean = false;
		}
			
		if (restrictionLimitationsBoolean) {
			Object [] row = {"Restriction / Limitations", new String (ch, start, length)};
			testDetailsListModel.addRow(row);
		
			restrictionLimitationsBoolean = false;
		}
			
		if (interestBoolean) {
			Object [] row = {"Interest", new String (ch, start, length)};
			testDetailsListModel.addRow(row);
				
			interestBoolean = false;
		}
			
		if (failureTypeBoolean) {
			Object [] row = {"Failure Type", new String (ch, start, length)};
			testDetailsListModel.addRow(row);
	
			failureTypeBoolean = false;
		} 
			
		if (possibleFailureRootCauseBoolean) {
			Object [] row = {"Possible Failure Root Cause", new String (ch, start, length)};
			testDetailsListModel.addRow(row);

			possibleFailureRootCauseBoolean = false;
		}
					 
		if (commentsBoolean) {
			Object [] row = {"Comments", new String (ch, start, length)};
			testDetailsListModel.addRow(row);
	
			commentsBoolean = false;
		}		
	} // End of characters method
	
	/**
	 * This method returns the scroll pane associated to a test name.<br>
	 * 
	 * @param name the name of the test to be displayed.
	 *  
	 * @return the scroll pane to be displayed.
     */
	public JScrollPane getPanel(String name) {
		// The lookup below uses the parameter directly. The field is only overwritten.
		this.name = name;
		scrollPaneEntries = scrollPaneByTestName.entrySet();
		iterator = scrollPaneEntries.iterator();
		while (iterator.hasNext()) {
	    	Map.Entry<String, JScrollPane> e = iterator.next();
	    	
	    	// Every Name end tag stores its text first, so a null key is not expected here.
	    	if (e.getKey() != null) {
	    		log.debug("[DDR PANEL] Key: " + e.getKey() 
	    				  + " e.getValue(): " + e.getValue().getName());
	    		// Exact, case-sensitive match on the name text, while tag names above are matched
	    		// ignoring case.
	    		if (name.contentEquals(e.getKey())) {
	    			testDetailsScrollPane = e.getValue();
	    		}
	    	}	
	    }		
		// With no matching key, this returns the pane last built by parsing or last returned here,
		// not null. It is null only if nothing was parsed or looked up.
		return testDetailsScrollPane;
	}

	/**
	 * Called at the end of the document, nothing to do.
	 * 
     * @exception SAXException if any error occurs
     */
	@Override
	public void endDocument() throws SAXException {
	}
} // End of XmlParser class
