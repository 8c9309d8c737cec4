/*
 * Holds the plugin's shared constants: user-facing labels and messages, pixel sizes for Swing
 * components, table row and column indexes, limits and timer values for the DDR tests, and
 * look-and-feel values. Interface fields are implicitly public, static and final, so classes that
 * implement this interface, such as Ddr and DdrTargetPanel, read them unqualified. Most of them
 * are compile-time constants that are inlined where they are used. OS_NAME and the four editor
 * pane values are instead computed once, when the interface is initialized, from the system
 * properties, UIManager and STFonts as they stand at that moment.
 */
package com.st.microxplorer.plugins.ddr;

import com.st.microxplorer.customgui.STFonts;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;
import javax.swing.border.Border;

public interface DdrPluginConstants {
	public static final String RELATIVE_PICTURE_FOLDER="/img/"; //$NON-NLS-1$
	public static final String WINDOWS = "Windows"; //$NON-NLS-1$
	public static final String CONNECT = "Connect"; //$NON-NLS-1$
	public static final String ABORT_TEXT = "Abort"; //$NON-NLS-1$
	public static final String NOT_CONNECTED = "Not Connected";
	public static final String PROGRAMMING = "Loading";
	public static final String RIGHT = "right"; //$NON-NLS-1$
	public static final String RED_FOR_NOT_CONNECTED = "redForNotConnected.png"; //$NON-NLS-1$

	//Drop down menu properties
	public static final int COMBO_BOX_WIDTH = 134; 
	public static final int COMBO_BOX_HEIGHT = 25;
	public static final int UART_COUNT = 100;
	public static final int UNIX_GAP = 31;
	public static final int WINDOWS_GAP = 33;


	public static final int U_BOOT_SPL_PATH_TF_WIDTH = 150; //$NON-NLS-1$
	public static final int U_BOOT_SPL_PATH_TF_HEIGHT = 27; //$NON-NLS-1$

	//Select your file button properties
	public static final int SELECT_FILE_BTN_WIDTH = 136; //$NON-NLS-1$
	public static final int SELECT_FILE_BTN_HEIGHT = 27; //$NON-NLS-1$

	//Toggle button properties
	public static final int TOGGLE_BTN_WIDTH = 46;
	public static final int TOGGLE_BTN_HEIGHT = 25;

	//Connect button properties
	public static final int CONNECT_BTN_WIDTH = 106;
	public static final int CONNECT_BTN_HEIGHT = 27;

	//Browse button properties
	public static final int BROWSE_BTN_WIDTH = 100;
	public static final int BROWSE_BTN_HEIGHT = 25;


	//Programmer frame properties
	public static final int PROGRAMMER_FRAME_WIDTH = 1000; //$NON-NLS-1$
	public static final int PROGRAMMER_FRAME_HEIGHT = 500; //$NON-NLS-1$

	//Programmer text field box properties
	public static final int PROGRAMMER_TF_WIDTH = 510; //$NON-NLS-1$
	public static final int PROGRAMMER_TF_HEIGHT = 25; //$NON-NLS-1$

	//Programmer tab properties
	public static final int PROGRAMMER_TAB_WIDTH = 640; //$NON-NLS-1$
	public static final int PROGRAMMER_TAB_HEIGHT = 260; //$NON-NLS-1$

	//Programmer progressMonitor properties
	public static final int PROGRESS_MONITOR_MAX = 100; //$NON-NLS-1$ 

	//Operating system name
	public static final String OS_NAME = System.getProperty("os.name");

	/**
	 * Title shared by the error dialogs of DdrTargetPanel and of the register-loading background
	 * task.
	 */
	public static final  String ERROR_TITLE = "DDR Test Suite Error";
	
	//Generic Variables
	public static final int RED = 74; //$NON-NLS-1$
	/**
	 * Together with RED above, each component lies within 0 to 255, the range the
	 * java.awt.Color(int, int, int) constructor accepts; a value outside it would make that
	 * constructor throw IllegalArgumentException.
	 */
	public static final int GREEN = 218; //$NON-NLS-1$
	public static final int BLUE = 16; //$NON-NLS-1$
	/**
	 * DdrTargetPanel uses this width and height as the preferred, minimum and maximum size of its
	 * Load Registers button, which fixes the button at 220 by 35 pixels.
	 */
	public static final int DEFAULT_BTN_WIDTH = 220; //$NON-NLS-1$
	public static final int DEFAULT_BTN_HEIGHT = 35; //$NON-NLS-1$
	public static final int MIN_PROGRESS_BAR = 0; //$NON-NLS-1$
	public static final int MAX_PROGRESS_BAR16_BITS = 8; //$NON-NLS-1$
	public static final int MAX_PROGRESS_BAR32_BITS = 12; //$NON-NLS-1$	
	public static final int BYTE_COUNT16_BITS = 2; //$NON-NLS-1$	
	public static final int BYTE_COUNT32_BITS = 4; //$NON-NLS-1$
	public static final int TUNING_TEST_0 = 0;
	public static final int TUNING_TEST_1 = 1;
	public static final int TUNING_TEST_2 = 2;
	public static final int TUNING_TEST_3 = 3;
	public static final int TUNING_TEST_4 = 4;
	
	//DDR Tuning Panel 1 
	public static final int DDR_TUNING1_ALL_BYTE_PANEL_WIDTH = 280; //$NON-NLS-1$
	public static final int DDR_TUNING1_ALL_BYTE_PANEL_HEIGHT = 484; //$NON-NLS-1$
	public static final int DDR_TUNING1_TABLE_COL0_WIDTH = 30; //$NON-NLS-1$
	public static final int DDR_TUNING1_SCROLLPANE_WIDTH = 280; //$NON-NLS-1$
	public static final int DDR_TUNING1_SCROLLPANE_HEIGHT = 200; //$NON-NLS-1$
	public static final int DDR_SUBPANEL_WIDTH = 130; //$NON-NLS-1$
	public static final int DDR_SUBPANEL_HEIGHT = 25; //$NON-NLS-1$
	public static final int DDR_TUNING1_BYTE_TABLE_PANEL_WIDTH = 300; //$NON-NLS-1$ 
	public static final int DDR_TUNING1_BYTE_TABLE_PANEL_HEIGHT = 232; //$NON-NLS-1$
	
	//DDR Tuning Panel 2
	public static final int DDR_TUNING2_ALL_BYTE_PANEL_WIDTH = 280; //$NON-NLS-1$
	public static final int DDR_TUNING2_ALL_BYTE_PANEL_HEIGHT = 232; //$NON-NLS-1$
	public static final int DDR_TUNING2_SCROLLPANE_WIDTH = 280; //$NON-NLS-1$
	public static final int DDR_TUNING2_SCROLLPANE_HEIGHT = 62; //$NON-NLS-1$		
	public static final int DDR_TUNING2_BYTE_TABLE_PANEL_WIDTH = 300; //$NON-NLS-1$
	public static final int DDR_TUNING2_BYTE_TABLE_PANEL_HEIGHT = 168; //$NON-NLS-1$	
	
	public static final int DDR_TUNING_ICON_GAP = 20; //$NON-NLS-1$
	

	//Flash Progress monitor properties	
	public static final int FLASH_PROGRESS_MONITOR_MIN = 0; //$NON-NLS-1$
	/**
	 * With FLASH_PROGRESS_MONITOR_MIN this spans 0 to 100, which matches PROGRESS_MONITOR_MAX at
	 * the top and is the range SwingWorker.setProgress accepts.
	 */
	public static final int FLASH_PROGRESS_MONITOR_MAX = 100; //$NON-NLS-1$

	//ST-CUBE Programmer Link
	public static final String ST_CUBE_PROGRAMMER_URL = "http://www.vendor.example/programmer"; //$NON-NLS-1$
	
	/**
	 * Both messages end in a colon and a space, so the text that follows them is appended with no
	 * extra separator.
	 */
	public static final String INFO_OS_WINDOWS = "Last ST-Link drivers should be installed: "; //$NON-NLS-1$
	public static final String INFO_OS_LINUX = "Last FW-upgrade drivers should be installed: "; //$NON-NLS-1$
	
	public static final String ST_LINK_DRIVER_WINDOWS_URL = "https://www.vendor.example/driver-windows.html";
	public static final String ST_LINK_DRIVER_LINUX_URL = "https://www.vendor.example/driver-linux.html";
							
	// Editor Pane used for actions description
	public static final Color EDITOR_PANE_BCKGRND_COLOR = UIManager.getColor("ToolTip.background");
	/**
	 * UIManager.getColor and getBorder return null when the look and feel defines no such key.
	 * These values are read once, at interface initialization, so a later change of look and feel
	 * does not update them.
	 */
	public static final Border EDITOR_PANE_BORDER = UIManager.getBorder("ToolTip.border");
	public static final Color EDITOR_PANE_FOREGROUND_COLOR = UIManager.getColor("ToolTip.foreground");	
	public static final Font EDITOR_PANE_FONT = STFonts.getFONT_SMALL_REGULAR();

	
	//DDR Clock Tuning
	public static final int DQSDLY_BIT_3 = 22;
	/**
	 * The DQSDLY values run from 20 to 22 and the DQSNDLY values from 23 to 25, giving six
	 * consecutive numbers with none shared between the two groups.
	 */
	public static final int DQSDLY_BIT_2 = 21;
	public static final int DQSDLY_BIT_1 = 20;
	public static final int DQSNDLY_BIT_3 = 25;
	public static final int DQSNDLY_BIT_2 = 24;
	public static final int DQSNDLY_BIT_1 = 23;	

	/**
	 * The name Ddr.getName returns.
	 */
	public static final String DDR_TOOL_NAME = "DDR Test Suite";

	//DDR Test Panel
	// Test Area
	public static final int DDR_TEST_TEXTFIELD_WIDTH = 80;
	public static final int DDR_TEST_TEXTFIELD_HEIGHT = 25;
	public static final int DDR_TEST_COMBOBOX_WIDTH = 150;
	public static final int DDR_TEST_COMBOBOX_HEIGHT = 25;
	public static final int DDR_TEST_RESULT_TABLE_ROW_HEIGHT = 30;
	public static final int DDR_TEST_HEADER_RESULT_TABLE_WIDTH = 100;
	public static final int DDR_TEST_HEADER_RESULT_TABLE_HEIGHT = 15;
	public static final int DDR_TEST_HEADER_EXECUTION_TABLE_WIDTH = 160;
	public static final int DDR_TEST_HEADER_EXECUTION_TABLE_HEIGHT = 25;	
	public static final int DDR_TEST_TEST_TABLE_COL0_WIDTH = 40;
	public static final int DDR_TEST_TEST_TABLE_COL1_WIDTH = 220;
	public static final int DDR_TEST_TEST_TABLE_COL2_WIDTH = 425;	
	public static final int DDR_TEST_TEST_TABLE_ROW_HEIGHT = 20;
	public static final int DDR_TEST_HEADER_TEST_TABLE_WIDTH = 100;
	public static final int DDR_TEST_HEADER_TEST_TABLE_HEIGHT = 20;
	public static final int DDR_TEST_LINK_CONNECTION_TIMER = 60000;
	public static final String DDR_TEST_XML_LOCATION = "xml/test_details.xml";
	
	// Execution Area
	public static final int DDR_TEST_EXECUTION_TABLE_ROW_HEIGHT = 30;
	public static final int DDR_TEST_RESULT_SCROLL_PANE_WIDTH = 575;
	public static final int DDR_TEST_RESULT_SCROLL_PANE_HEIGHT = 300;
	
	// Running Frame Area
	public static final int DDR_TEST_RUNNING_FRAME_WIDTH = 300;
	public static final int DDR_TEST_RUNNING_FRAME_HEIGHT = 40;
	
	/**
	 * JTable row indexes start at 0, so -1 can never equal a real row and can mark a row that is
	 * absent.
	 */
	public static final int DDR_TEST_ROW_NOT_VISIBLE = -1;
	public static final int DDR_TEST_LOOP_MIN = 1;
	public static final int DDR_TEST_LOOP_MAX = 1000000;
	public static final int DDR_TEST_SIZE_MIN = 1;
	/**
	 * Evaluated at compile time to 1,073,741,824, which is below Integer.MAX_VALUE
	 * (2,147,483,647); one more factor of 2 in int arithmetic would wrap to -2,147,483,648.
	 */
	public static final int DDR_TEST_SIZE_MAX = 1024*1024*1024;
	/**
	 * Equals 2 to the power 32, one above the int range, so it needs a long and the L suffix;
	 * without the suffix the literal would not compile.
	 */
	public static final long DDR_TEST_ADDRESS_MAX = 4294967296L; 
	
	public static final int DDR_TEST_DOUBLE_CLICK =  2;
	
	/**
	 * Named zero-based indexes: ROW0 and ROW1 for rows, and COL0 to COL4 for columns.
	 */
	public static final int ROW0 = 0;
	public static final int ROW1 = 1;
	
	public static final int COL0 = 0;
	public static final int COL1 = 1;
	public static final int COL2 = 2;
	public static final int COL3 = 3;
	public static final int COL4 = 4;
	
	public static final int EXTRA_TESTS_COUNT = 2;
	
	// Name of auto-generated tests (All, Basic, Intensive)
	public static final String ALL = "All";
	public static final String BASIC_TEST = "Basic";
	public static final String INTENSIVE_TEST = "Intensive";	
	public static final String STRESS_TEST = "Intensive with Stress Conditions";
	public static final String TUNING_TEST = "Tuning";
	public static final String TEST_NOT_DEFINED = "Not Defined";
	
	public static final String ST_INTERNAL_TEST = "ST Internal Test";
	
	/**
	 * A literal 0x followed by eight H characters. Read as a javax.swing.text.MaskFormatter mask,
	 * each H takes one hexadecimal digit, so the largest value it can hold is 0xFFFFFFFF, one
	 * below DDR_TEST_ADDRESS_MAX.
	 */
	public static final String DDR_TEST_HEXA_MASK_FORMATTER = "0xHHHHHHHH";
	
	public static final int DDR_TEST_ABORT_TIMER = 5000;
	public static final int DDR_TEST_START_TEST_TIMER = 10000;
	
	// Memory Tuning panel
	public static final double DDR_TUNING_DQS_STEP = 20.56;
	public static final int DDR_TUNING_COL_WITH_VALUE = 8;
	public static final int DDR_TUNING_COL_COUNT = 9;
	public static final int DDR_TUNING2_COL_COUNT = 15;
	
	// Memory Tuning Timer
	public static final int DDR_TUNING_EXECUTION_TIMER = 60000;
	
	//XML file to generate tree
	public static final int XML_TABLE_COL0_WIDTH = 200;
	public static final int XML_NAME_ARRAY = 29;

}
