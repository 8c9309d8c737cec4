package com.st.microxplorer.plugins.ddr;

import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.plugins.ip.ipddr.model.DdrGenericParameters;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.MaskFormatter;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * DDR Tests tab. It lists the tests of the board, shows the details of a test from the XML on a
 * double click, runs the selected test with a loop count, a size and an address, and shows the
 * loop and the result of each run. Two stress rows follow the board's tests: they move the DQS
 * delays of every byte one step down ("step1") or up ("step2"), then run the tests of the list.
 */
public class DdrTestsPanel extends JPanel implements DdrPluginConstants {
	static final org.apache.log4j.Logger log = Logger.getLogger(DdrTestsPanel.class.getName());

	protected transient MainDdrPanel creator;

	/**
	 * "" normally, "step1" or "step2" while a stress test moves the DQS delays.
	 */
	public String checkDQSTimingMarginsStep = "";

	private JPanel testsPanel = new JPanel();
	private transient GroupLayout testsPanelGroupLayout = null;
	private JLabel testTipsLabel;
	private JTable testTable;
	private DefaultTableModel testModel;
	private JTable resultTable;
	private DefaultTableModel resultModel;
	private JTextField loopCountTextField;
	private JTextField sizeTextField;
	private JFormattedTextField addressTextField;
	private JButton runTestBtn;
	private transient XmlParser xmlParser = new XmlParser();

	/** Rows of the board's own tests in the test table; the stress rows come after them. */
	private int boardTestCount;
	/** Result row of the running test, DDR_TEST_ROW_NOT_VISIBLE when there is none. */
	private int resultRow = DDR_TEST_ROW_NOT_VISIBLE;
	/** True from the test command until the board's "Result:" line. */
	private volatile boolean testOngoing;
	/** True while a stress row runs the tests of the list; stressAborted ends it. */
	private volatile boolean stressOngoing;
	private volatile boolean stressAborted;

	public DdrTestsPanel(MainDdrPanel creator) {
		this.creator = creator;

		final JScrollPane scroller = new JScrollPane(testsPanel);
		scroller.setBorder(BorderFactory.createEmptyBorder());
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(scroller, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE));
		groupLayout.setVerticalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(scroller, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE));
		setLayout(groupLayout);

		testTipsLabel = new JLabel("<html>DDR Tests run the memory tests of the target board on its DDR.<br>"
				+ "Select a test, set its loop count, size (bytes) and start address, then press 'Run'. "
				+ "Double click a test to see its details.</html>");
		testTipsLabel.setFont(STFonts.FONT_MEDIUM_REGULAR);

		// Test list: number, name and description of each test, read-only
		testModel = new DefaultTableModel(new Object[] {"Test", "Name", "Description"}, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		testTable = new JTable(testModel);
		testTable.setFont(STFonts.FONT_SMALL_REGULAR);
		testTable.setRowHeight(DDR_TEST_TEST_TABLE_ROW_HEIGHT);
		testTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		testTable.getTableHeader().setFont(STFonts.FONT_SMALL_BOLD);
		testTable.getTableHeader().setReorderingAllowed(false);
		testTable.getColumnModel().getColumn(COL0).setPreferredWidth(DDR_TEST_TEST_TABLE_COL0_WIDTH);
		testTable.getColumnModel().getColumn(COL1).setPreferredWidth(DDR_TEST_TEST_TABLE_COL1_WIDTH);
		testTable.getColumnModel().getColumn(COL2).setPreferredWidth(DDR_TEST_TEST_TABLE_COL2_WIDTH);
		JScrollPane testScrollPane = new JScrollPane(testTable);
		int tablesWidth = DDR_TEST_TEST_TABLE_COL0_WIDTH + DDR_TEST_TEST_TABLE_COL1_WIDTH + DDR_TEST_TEST_TABLE_COL2_WIDTH;
		testScrollPane.setPreferredSize(new Dimension(tablesWidth, DDR_TEST_TEST_TABLE_ROW_HEIGHT * 10));

		// Parameters of the run
		JLabel loopCountLabel = new JLabel("Loop count:");
		loopCountLabel.setFont(STFonts.FONT_SMALL_REGULAR);
		loopCountTextField = new JTextField(String.valueOf(DDR_TEST_LOOP_MIN));
		JLabel sizeLabel = new JLabel("Size:");
		sizeLabel.setFont(STFonts.FONT_SMALL_REGULAR);
		sizeTextField = new JTextField("1024");
		JLabel addressLabel = new JLabel("Address:");
		addressLabel.setFont(STFonts.FONT_SMALL_REGULAR);
		try {
			addressTextField = new JFormattedTextField(new MaskFormatter(DDR_TEST_HEXA_MASK_FORMATTER));
		} catch (ParseException e) {
			log.error("[DDR PANEL] Address mask: " + e);
			addressTextField = new JFormattedTextField();
		}
		addressTextField.setValue(new DdrGenericParameters().getDdrBaseAddress());
		for (JTextField field : new JTextField[] {loopCountTextField, sizeTextField, addressTextField}) {
			field.setFont(STFonts.FONT_SMALL_REGULAR);
			field.setPreferredSize(new Dimension(DDR_TEST_TEXTFIELD_WIDTH, DDR_TEST_TEXTFIELD_HEIGHT));
		}

		runTestBtn = new JButton("Run");
		runTestBtn.setFont(STFonts.FONT_MEDIUM_REGULAR);
		runTestBtn.setPreferredSize(new Dimension(DEFAULT_BTN_WIDTH, DEFAULT_BTN_HEIGHT));
		runTestBtn.setEnabled(false);

		// Results: one row per run
		resultModel = new DefaultTableModel(new Object[] {"Test", "Loop", "Result"}, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		resultTable = new JTable(resultModel);
		resultTable.setFont(STFonts.FONT_SMALL_REGULAR);
		resultTable.setRowHeight(DDR_TEST_RESULT_TABLE_ROW_HEIGHT);
		resultTable.getTableHeader().setFont(STFonts.FONT_SMALL_BOLD);
		resultTable.getTableHeader().setReorderingAllowed(false);
		resultTable.getColumnModel().getColumn(COL0).setPreferredWidth(DDR_TEST_TEST_TABLE_COL1_WIDTH);
		resultTable.getColumnModel().getColumn(COL1).setPreferredWidth(DDR_TEST_TEXTFIELD_WIDTH);
		resultTable.getColumnModel().getColumn(COL2).setPreferredWidth(DDR_TEST_TEST_TABLE_COL2_WIDTH);
		resultTable.getColumnModel().getColumn(COL2).setCellRenderer(new TextAreaRenderer());
		JScrollPane resultScrollPane = new JScrollPane(resultTable);
		resultScrollPane.setPreferredSize(new Dimension(tablesWidth, DDR_TEST_RESULT_TABLE_ROW_HEIGHT * 4));

		testsPanelGroupLayout = new GroupLayout(testsPanel);
		testsPanelGroupLayout.setHorizontalGroup(testsPanelGroupLayout.createSequentialGroup()
				.addGap(20, 20, 20)
				.addGroup(testsPanelGroupLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
						.addComponent(testTipsLabel)
						.addComponent(testScrollPane)
						.addGroup(testsPanelGroupLayout.createSequentialGroup()
								.addComponent(loopCountLabel)
								.addGap(5)
								.addComponent(loopCountTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
								.addGap(20)
								.addComponent(sizeLabel)
								.addGap(5)
								.addComponent(sizeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
								.addGap(20)
								.addComponent(addressLabel)
								.addGap(5)
								.addComponent(addressTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
								.addGap(20, 20, Short.MAX_VALUE)
								.addComponent(runTestBtn, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
						.addComponent(resultScrollPane))
				.addGap(20, 20, 20));
		testsPanelGroupLayout.setVerticalGroup(testsPanelGroupLayout.createSequentialGroup()
				.addGap(20, 20, 20)
				.addComponent(testTipsLabel)
				.addGap(10)
				.addComponent(testScrollPane, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGap(10)
				.addGroup(testsPanelGroupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
						.addComponent(loopCountLabel)
						.addComponent(loopCountTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(sizeLabel)
						.addComponent(sizeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(addressLabel)
						.addComponent(addressTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(runTestBtn, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGap(10)
				.addComponent(resultScrollPane, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGap(20, 20, 20));
		testsPanel.setLayout(testsPanelGroupLayout);

		// Run is offered once a test is selected, unless a run is going on
		testTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!ABORT_TEXT.equals(runTestBtn.getText())) {
					runTestBtn.setEnabled(testTable.getSelectedRow() != DDR_TEST_ROW_NOT_VISIBLE);
				}
			}
		});

		runTestBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (ABORT_TEXT.equals(runTestBtn.getText())) {
					log.info("[DDR PANEL] Abort the running test");
					runTestBtn.setEnabled(false);
					stressAborted = true;
					creator.boardConnectionPanel.abortTest("\u0003");
				} else {
					startRun(testTable.getSelectedRow());
				}
			}
		});

		testTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = testTable.rowAtPoint(e.getPoint());
				// Only the board's tests have details in the XML
				if (e.getClickCount() == DDR_TEST_DOUBLE_CLICK && row != DDR_TEST_ROW_NOT_VISIBLE && row < boardTestCount) {
					JScrollPane details = xmlParser.getPanel(testModel.getValueAt(row, COL1).toString());
					if (details != null) {
						details.setPreferredSize(new Dimension(DDR_TEST_RESULT_SCROLL_PANE_WIDTH, DDR_TEST_RESULT_SCROLL_PANE_HEIGHT / 2));
						JOptionPane.showMessageDialog(creator.panelFullScreen, details, "DDR Test Suite Info", JOptionPane.PLAIN_MESSAGE);
					}
				}
			}
		});

		// The details of every test, parsed once
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(
					DdrTestsPanel.class.getClassLoader().getResourceAsStream(DDR_TEST_XML_LOCATION), xmlParser);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			log.error("[DDR PANEL] Cannot read the tests details " + DDR_TEST_XML_LOCATION + ": " + e);
		}
	}

	/**
	 * Checks the parameters and starts the test of the given row, or the stress sequence of a
	 * stress row. Out of range parameters give an error and nothing is sent.
	 */
	private void startRun(int row) {
		long loopCount = parseNumber(loopCountTextField.getText().trim(), 10);
		long size = parseNumber(sizeTextField.getText().trim(), 10);
		// The mask keeps the "0x" in front of the eight digits
		long address = parseNumber(addressTextField.getText().substring(2), 16);
		String error = null;
		if (loopCount < DDR_TEST_LOOP_MIN || loopCount > DDR_TEST_LOOP_MAX) {
			error = "The loop count must be a number from " + DDR_TEST_LOOP_MIN + " to " + DDR_TEST_LOOP_MAX + ".";
		} else if (size < DDR_TEST_SIZE_MIN || size > DDR_TEST_SIZE_MAX) {
			error = "The size must be a number of bytes from " + DDR_TEST_SIZE_MIN + " to " + DDR_TEST_SIZE_MAX + ".";
		} else if (address < 0 || address >= DDR_TEST_ADDRESS_MAX) {
			error = "The address must be an hexadecimal value from 0x00000000 to 0xFFFFFFFF.";
		}
		if (error != null) {
			log.warn("[DDR PANEL] " + error);
			JOptionPane.showMessageDialog(creator.panelFullScreen, error, ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
			return;
		}
		String param = loopCount + " " + size + " " + addressTextField.getText();
		creator.lockTab();
		runTestBtn.setText(ABORT_TEXT);
		if (row < boardTestCount) {
			startTest(row, param, testModel.getValueAt(row, COL1).toString());
		} else {
			// Abort is offered once the first test runs
			runTestBtn.setEnabled(false);
			runStressTest(row == boardTestCount ? "step1" : "step2", param);
		}
	}

	private static long parseNumber(String text, int radix) {
		try {
			return Long.parseLong(text, radix);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Adds the result row of the test and sends it to the board. */
	private void startTest(int row, String param, String name) {
		resultModel.addRow(new Object[] {name, "", ""});
		resultRow = resultModel.getRowCount() - 1;
		testOngoing = true;
		runTestBtn.setEnabled(true);
		creator.boardConnectionPanel.runTest(Integer.parseInt(testModel.getValueAt(row, COL0).toString()), param);
	}

	/**
	 * Moves the DQS delays of every byte one step (BoardConnectionPanel edits each dxNdqstr as it
	 * is printed, following checkDQSTimingMarginsStep), then runs each test of the list that ends
	 * by itself, one after the other.
	 */
	private void runStressTest(final String step, final String param) {
		stressOngoing = true;
		stressAborted = false;
		new Thread() {
			@Override
			public void run() {
				log.info("[DDR PANEL] Stress test " + step);
				creator.dataTreatment.sendCommandToTarget("print mstr", "print mstr");
				pause(200);
				int byteCount = creator.boardConnectionPanel.getByteCount();
				checkDQSTimingMarginsStep = step;
				creator.dataTreatment.waitingForDx0dqstrRegister = true;
				for (int i = 0; i < byteCount; i++) {
					creator.boardConnectionPanel.getRegisterGeneric("print dx" + i + "dqstr");
				}
				// The edit of the last byte goes out when its value comes back
				pause(1000);
				for (int row = 0; row < boardTestCount && !stressAborted && creator.testsPanel == DdrTestsPanel.this; row++) {
					final int testRow = row;
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							@Override
							public void run() {
								int number = Integer.parseInt(testModel.getValueAt(testRow, COL0).toString());
								// 17 and 18 run until aborted (see DataTreatment)
								if (!stressAborted && number != 17 && number != 18) {
									startTest(testRow, param, testModel.getValueAt(testRow, COL1) + " (" + step + ")");
								}
							}
						});
					} catch (InterruptedException | InvocationTargetException e) {
						log.error("[DDR PANEL] Stress test: " + e);
						break;
					}
					while (testOngoing && creator.testsPanel == DdrTestsPanel.this) {
						pause(100);
					}
				}
				checkDQSTimingMarginsStep = "";
				stressOngoing = false;
				log.info("[DDR PANEL] Stress test " + step + " done");
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						endRun();
					}
				});
			}
		}.start();
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Run offered again and tabs unlocked. */
	private void endRun() {
		runTestBtn.setText("Run");
		runTestBtn.setEnabled(testTable.getSelectedRow() != DDR_TEST_ROW_NOT_VISIBLE);
		creator.unlockTab();
	}

	/**
	 * Clears the results and aborts a running test; the test list stays. The board then ends the
	 * test with its "Result:" line, which ends the run.
	 */
	public void clearTestsPanel() {
		log.info("[DDR PANEL] clear tests panel content and keep tests list");
		stressAborted = true;
		if (testOngoing) {
			log.info("[DDR PANEL] DDR test is still ongoing, abort it.");
			creator.boardConnectionPanel.abortTest("\u0003");
		}
		resultModel.setRowCount(0);
		resultRow = DDR_TEST_ROW_NOT_VISIBLE;
	}

	/** The board's "test:<count>" header: the list that follows replaces the current one. */
	public void testTableCreation(int testCount) {
		log.info("[DDR PANEL] Test list of " + testCount + " tests");
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				testModel.setRowCount(0);
				boardTestCount = 0;
			}
		});
	}

	/** One test of the board's list: "<number>:<name>:<description>:<parameters>". */
	public void writeTestList(String test) {
		log.debug("[DDR PANEL] Test: " + test);
		String[] parts = test.split(":");
		testModel.addRow(new Object[] {parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : ""});
	}

	/** The two stress rows, after the board's tests. */
	public void addStressTests() {
		boardTestCount = testModel.getRowCount();
		testModel.addRow(new Object[] {"", STRESS_TEST + " 1", "DQS delays one step down, then every test of the list that ends by itself"});
		testModel.addRow(new Object[] {"", STRESS_TEST + " 2", "DQS delays one step up, then every test of the list that ends by itself"});
		log.info("[DDR PANEL] " + boardTestCount + " tests and " + EXTRA_TESTS_COUNT + " stress tests listed");
	}

	/** A "loop #<k>" line of the running test. */
	public void getLoopCount(final String loopCount) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (resultRow != DDR_TEST_ROW_NOT_VISIBLE) {
					resultModel.setValueAt(loopCount.substring(loopCount.indexOf('#') + 1).trim(), resultRow, COL1);
				}
			}
		});
	}

	/** A "Result: Pass ..." or "Result: Fail ..." line: shows it and ends the run. */
	public void writeUpdateTestResult(final String result) {
		log.info("[DDR PANEL] Test result: " + result);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (!testOngoing) {
					log.debug("[DDR PANEL] No test is running, result ignored");
					return;
				}
				if (resultRow != DDR_TEST_ROW_NOT_VISIBLE) {
					resultModel.setValueAt(result.substring(result.indexOf("Result:") + "Result:".length()).trim(), resultRow, COL2);
				}
				resultRow = DDR_TEST_ROW_NOT_VISIBLE;
				creator.boardConnectionPanel.setTestIsOngoing(false);
				creator.boardConnectionPanel.startUartPolling();
				boolean lastTest = !stressOngoing;
				testOngoing = false;
				if (lastTest) {
					endRun();
				}
			}
		});
	}
}
