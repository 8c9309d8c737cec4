package com.st.microxplorer.plugins.ddr;

import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.plugins.ip.ipddr.model.DdrTuningParameters;
import com.st.microxplorer.plugins.ip.ipddr.model.DdrUpdateTuningRegisters;
import com.st.microxplorer.plugins.outputPanel.FeedOutputPanelDdr;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;

/**
 * This class builds the tuning panel. Tuning tab is composed of one table per
 * byte for each tuning step, task panes, buttons and labels. It allows to start
 * the tuning operation on the embedded DDR and save or not the tuned parameters
 * into current DDR configuration of the parent project.
 */
@SuppressWarnings("LoggerStringConcat")
public class DdrTuningPanel extends JPanel implements DdrPluginConstants {

    static final Logger log = Logger.getLogger(DdrTuningPanel.class.getName());

    private transient GroupLayout tuningPanelGroupLayout = null;

    private JButton startTuningTestExecutionBtn;
    private JButton saveTuningConfigurationBtn;

    private JXTaskPane[] taskPaneArray;

    private JXTaskPaneContainer taskPaneContainer;

    private JXTable[] tuning1ByteTableArray;
    private JXTable[] tuning2ByteTableArray;

    private JScrollPane[] tuning1ByteScrollPaneArray;
    private JScrollPane[] tuning2ByteScrollPaneArray;

    private DefaultTableModel[] tuning1ModelTableArray;
    private DefaultTableModel[] tuning2ModelTableArray;

    private JLabel tuningTipsLabel;

    private final JLabel green = new JLabel("");
    private final JLabel red = new JLabel(" ");
    private final JLabel gray = new JLabel("  ");

    private JLabel tuningTest1Label;
    private final JLabel infoLabel = new JLabel();

    private JLabel[] tuning1ByteLabelArray;
    private JLabel[] tuning1ToolTipInfoLabelArray;
    private JLabel[] tuning2ByteLabelArray;

    private JPanel tuning1AllBytePanel;
    private JPanel tuningPanel = new JPanel();
    private JPanel tuning2AllBytePanel;

    private JPanel[] tuning1ByteInfoPanelArray;
    private JPanel[] subPanelArray;
    private JPanel[] tuning1ByteTablePanelArray;
    private JPanel[] tuning2ByteInfoPanelArray;
    private JPanel[] tuning2ByteTablePanelArray;

    private int numberOfTuningTests;
    private int tuningTestIndex;
    private int tuning1ByteNumber;
    private int tuning1BitNumber;
    private int dQDelay;
    private int tuning1Number;
    private int tuning2ByteNumber;
    private int tuning1Unit;
    private int tuning1Phase;
    private int tuning2Unit;
    private int tuning2Phase;
    private int tuning1TableNumber;
    private int tuning1ColumnNumber;
    private int tuning2TableNumber;
    private int tuning2ColumnNumber;
    private int[] dQDelayArray;
    private double tuning1DqsColumnValue;
    private double tuning2DqsColumnValue;
    private transient Double[] tuning1ByteColumnHeader;
    private transient Double[] tuning2ByteColumnHeader;
    private String tuningTests = "";
    private String result = "";
    private String[] tuning1ColumnNameStringArray = {"", "", "", "", "", "", "", "", ""};
    private String[] tuning2ColumnNameStringArray = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};

    private ArrayList<JLabel>[] rowLabelArrayList = new ArrayList[8];

    private Map<Integer, String> tuning1TestHashMap = new HashMap();

    private transient Map<Integer, Integer>[] tuning1ByteHashMap;

    private Map<Integer, Integer> tuning2TestHashMap = new HashMap();
    private transient Map<Integer, Integer>[] tuning2ByteHashMap;

    private transient Set< Map.Entry<Integer, String>> setTuning1Test;
    private transient Map.Entry<Integer, String> tuningTestEntry;

    private transient Set< Map.Entry<Integer, Integer>> setTuning1ByteHashMap;
    private transient Map.Entry<Integer, Integer> tuning1ByteEntry;
    private transient Set< Map.Entry<Integer, Integer>> setTuning2ByteHashMap;
    private transient Map.Entry<Integer, Integer> tuning2ByteEntry;

    private transient Iterator<Map.Entry<Integer, String>> tuningTestIterator;
    private transient Iterator<Map.Entry<Integer, Integer>> tuning1ByteIterator;
    private transient Iterator<Map.Entry<Integer, Integer>> tuning2ByteIterator;

    private final URL passImage;
    private final URL failImage;
    private final URL noStatusImage;
    private final URL infoImage;

    private boolean tuning1;
    private boolean tuning2;

    protected transient MainDdrPanel creator;
    protected transient DdrTuningParameters ddrTuningParameters;
    protected transient DdrUpdateTuningRegisters ddrUpdateTuningRegisters;

    private transient FeedOutputPanelDdr outputPanel;

    private boolean stopTuningExecution;

    private JProgressBar progressBar;
    private JDialog runningframe;
    private int tuningProgressIndication;

    private Cursor mouseCursor;

    private Container content;

    private Color softGreen = new Color(RED, GREEN, BLUE);

    private String[] columnNameString;

    private int byteCount;

    private boolean abortTuning;

    private transient Timer[] tuningExecutionTimer = new Timer[2];

    private int timerId;

    private ArrayList<String> outputPaneMsg;

    public DdrTuningPanel(MainDdrPanel creator) {
        this.creator = creator;
        infoImage = getClass().getResource(RELATIVE_PICTURE_FOLDER + "info.gif");

        final JScrollPane scroller = new JScrollPane(tuningPanel);
        scroller.setBorder(BorderFactory.createEmptyBorder());

        final GroupLayout groupLayout = new GroupLayout(this);
        groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(scroller, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE));
        groupLayout.setVerticalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(scroller, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE));

        outputPanel = new FeedOutputPanelDdr();

        startTuningTestExecutionBtn = new JButton("Start Tuning");
        startTuningTestExecutionBtn.setFont(STFonts.FONT_MEDIUM_REGULAR);
        startTuningTestExecutionBtn.setVisible(false);
        startTuningTestExecutionBtn.setEnabled(false);

        saveTuningConfigurationBtn = new JButton("Save Tuning to configuration");
        saveTuningConfigurationBtn.setFont(STFonts.FONT_SMALL_REGULAR);
        saveTuningConfigurationBtn.setVisible(false);
        saveTuningConfigurationBtn.setEnabled(false);

        taskPaneContainer = new JXTaskPaneContainer();
        taskPaneContainer.setVisible(false);

        passImage = getClass().getResource(RELATIVE_PICTURE_FOLDER + "pass.png");
        failImage = getClass().getResource(RELATIVE_PICTURE_FOLDER + "fail.png");
        noStatusImage = getClass().getResource(RELATIVE_PICTURE_FOLDER + "noStatus.png");

        tuningTipsLabel = new JLabel("<html>DDR Tuning allows to fine tune delays for each data bits and to center the DQS signal in the middle of the eye.<br>"
                + "After tuning operation, you can choose to incorporate or not the tuned parameters to your DDR configuration.<br>"
                + "</html>");
        tuningTipsLabel.setFont(STFonts.FONT_MEDIUM_REGULAR);

        tuningPanelGroupLayout = new GroupLayout(tuningPanel);
        tuningPanelGroupLayout.setHorizontalGroup(tuningPanelGroupLayout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addGroup(tuningPanelGroupLayout.createParallelGroup(GroupLayout.Alignment.LEADING, true)
                        .addGroup(tuningPanelGroupLayout.createSequentialGroup()
                                .addGroup(tuningPanelGroupLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addGroup(tuningPanelGroupLayout.createSequentialGroup()
                                                .addComponent(tuningTipsLabel)
                                                .addGap(26, 26, 26)
                                                .addComponent(startTuningTestExecutionBtn)
                                                .addGap(20, 20, 20)
                                                .addComponent(saveTuningConfigurationBtn))))
                        .addComponent(taskPaneContainer))
                .addGap(20, 20, 20));

        tuningPanelGroupLayout.setVerticalGroup(tuningPanelGroupLayout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addGroup(tuningPanelGroupLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(tuningTipsLabel)
                        .addComponent(saveTuningConfigurationBtn)
                        .addComponent(startTuningTestExecutionBtn))
                .addGap(20, 20, 20)
                .addGroup(tuningPanelGroupLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(taskPaneContainer)));

        tuningPanel.setLayout(tuningPanelGroupLayout);

        this.setLayout(groupLayout);
        startTuningTestExecutionBtn.setPreferredSize(new Dimension(DEFAULT_BTN_WIDTH, DEFAULT_BTN_HEIGHT));
        startTuningTestExecutionBtn.setMinimumSize(new Dimension(DEFAULT_BTN_WIDTH, DEFAULT_BTN_HEIGHT));
        startTuningTestExecutionBtn.setMaximumSize(new Dimension(DEFAULT_BTN_WIDTH, DEFAULT_BTN_HEIGHT));
        saveTuningConfigurationBtn.setPreferredSize(new Dimension(DEFAULT_BTN_WIDTH, DEFAULT_BTN_HEIGHT));
        saveTuningConfigurationBtn.setMinimumSize(new Dimension(DEFAULT_BTN_WIDTH, DEFAULT_BTN_HEIGHT));
        saveTuningConfigurationBtn.setMaximumSize(new Dimension(DEFAULT_BTN_WIDTH, DEFAULT_BTN_HEIGHT));

        // Button listener
        startTuningTestExecutionBtn.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        creator.lockTab();
                        creator.boardConnectionPanel.creator.mainPanel.dataTreatment.sendCommandToTarget("print mstr", "print mstr");
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException ex) {
                            java.util.logging.Logger.getLogger(BoardConnectionPanel.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        byteCount = creator.boardConnectionPanel.getByteCount();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            java.util.logging.Logger.getLogger(DdrTuningPanel.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        if ("Start Tuning".equals(startTuningTestExecutionBtn.getText())) {
                            creator.lockTab();
                            byteCount = creator.boardConnectionPanel.getByteCount();
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ex) {
                                java.util.logging.Logger.getLogger(DdrTuningPanel.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            buildTables();
                            startTuningTestExecutionBtn.setText("Abort Tuning");
                            abortTuning = true;
                            log.trace("[DDR PANEL] Start Tuning Timer: 0");
                            startTuningTimer(0);
                            tuningProgressIndication = 0;
                            runningframe = new JDialog(new JFrame(), "tuning");
                            runningframe.setUndecorated(true);
                            runningframe.setAlwaysOnTop(true);
                            content = runningframe.getContentPane();
                            UIManager.put("ProgressBar.selectionForeground", Color.black);
                            UIManager.put("ProgressBar.selectionBackground", Color.black);
                            if (byteCount == BYTE_COUNT32_BITS) {
                                progressBar = new JProgressBar(MIN_PROGRESS_BAR, MAX_PROGRESS_BAR32_BITS);
                            } else if (byteCount == BYTE_COUNT16_BITS) {
                                progressBar = new JProgressBar(MIN_PROGRESS_BAR, MAX_PROGRESS_BAR16_BITS);
                            }
                            mouseCursor = new Cursor(Cursor.WAIT_CURSOR);
                            setCursor(mouseCursor);
                            tuningProgressIndication++;
                            progressBar.setValue(tuningProgressIndication);
                            progressBar.setMinimum(MIN_PROGRESS_BAR);
                            progressBar.setVisible(true);
                            progressBar.setStringPainted(true);
                            progressBar.setForeground(softGreen);
                            progressBar.setFont(STFonts.FONT_MEDIUM_REGULAR);
                            progressBar.setString("Abort Tuning");
                            content.add(progressBar);
                            runningframe.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
                            startTuningTestExecutionBtn.setMargin(new Insets(0, 0, 0, 0));
                            startTuningTestExecutionBtn.add(content);
                            stopTuningExecution = false;
                            tuning2 = false;
                            taskPaneContainer.setVisible(true);
                            saveTuningConfigurationBtn.setEnabled(false);
                            taskPaneContainer.removeAll();
                            for (int u = 0; u < byteCount; u++) {
                                if (tuning1ModelTableArray[u].getRowCount() > 0) {
                                    log.info("[DDR PANEL] clear all elements of table");
                                    tuning1ByteTablePanelArray[u].setVisible(false);
                                    tuning1ModelTableArray[u].getDataVector().removeAllElements();
                                    tuning1ModelTableArray[u].fireTableDataChanged();
                                }
                                if (tuning2ModelTableArray[u].getRowCount() > 0) {
                                    tuning2ByteTablePanelArray[u].setVisible(false);
                                    tuning2ModelTableArray[u].getDataVector().removeAllElements();
                                    tuning2ModelTableArray[u].fireTableDataChanged();
                                }
                            }
                            tuning1TestHashMap.remove(TUNING_TEST_3);
                            tuning1TestHashMap.remove(TUNING_TEST_4);
                            numberOfTuningTests = tuning1TestHashMap.size();
                            taskPaneArray = new JXTaskPane[numberOfTuningTests + 1];
                            setTuning1Test = tuning1TestHashMap.entrySet();
                            tuningTestIterator = setTuning1Test.iterator();

                            creator.boardConnectionPanel.setTuningIsOngoing(false);
                            new Thread() {
                                @Override
                                public void run() {
                                    while (tuningTestIterator.hasNext() && (stopTuningExecution == false)) {
                                        tuningTestEntry = tuningTestIterator.next();
                                        if (tuningTestEntry.getKey() != null) {
                                            createTaskPane(tuningTestEntry.getKey());
                                        }
                                    }
                                }
                            }.start();
                        } else {
                            log.info("[DDR Panel] Tuning has been aborted");
                            final String abort = "\u0003";
                            creator.boardConnectionPanel.abortTuningTest(abort);
                            startTuningTestExecutionBtn.setText("Start Tuning");
                            abortTuning = false;
                            creator.unlockTab();
                            log.trace("[DDR PANEL] Stop Tuning Timer: " + timerId);
                            stopTuningTimer(0);
                            stopTuningTimer(timerId);
                        }

                    }
                });

        saveTuningConfigurationBtn.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        new Thread() {
                            @Override
                            public void run() {
                                log.trace("[DDR PANEL] Save Tuning Configuration");
                                // set tuning parameters to ddr panel structures
                                ddrTuningParameters.setByteNumber(byteCount);
                                for (int u = 0; u < byteCount; u++) {
                                    setTuning1ByteHashMap = tuning1ByteHashMap[u].entrySet();
                                    tuning1ByteIterator = setTuning1ByteHashMap.iterator();
                                    dQDelayArray = new int[8];
                                    while (tuning1ByteIterator.hasNext()) {
                                        tuning1ByteEntry = tuning1ByteIterator.next();
                                        if (tuning1ByteEntry.getKey() != null) {
                                            log.debug("[DDR PANEL] Byte: " + u + ", bit: " + tuning1ByteEntry.getKey() + ", DQS Value: " + tuning1ByteEntry.getValue());
                                            dQDelayArray[tuning1ByteEntry.getKey()] = tuning1ByteEntry.getValue();
                                        }
                                    }
                                    setTuning2ByteHashMap = tuning2ByteHashMap[u].entrySet();
                                    tuning2ByteIterator = setTuning2ByteHashMap.iterator();

                                    while (tuning2ByteIterator.hasNext()) {
                                        tuning2ByteEntry = tuning2ByteIterator.next();

                                        if (tuning2ByteEntry.getKey() != null) {
                                            log.debug("[DDR PANEL] Byte: " + u + " Key: " + tuning2ByteEntry.getKey() + "Value: " + tuning2ByteEntry.getValue());
                                        }
                                    }

                                    ddrTuningParameters.setBitDqDelayParameters(u, dQDelayArray);
                                    ddrTuningParameters.setDQSTuningParameters(u, tuning2ByteEntry.getValue(), tuning2ByteEntry.getKey());
                                }
                                // set tuning parameters to platform settings structures
                                final int status = ddrUpdateTuningRegisters.UpdateRegisters();
                                switch (status) {
                                    case 0: {
                                        // case of successful operation
                                        final String verdict = "<html>Tuning parameters successfully saved to current DDR configuration.<br>"
                                                + "You can check changes in the STM32CubeMx 'Configuration' tab, ‘DDR Configuration' block,<br>"
                                                + "and the ‘DDR tuning' tab.<br>"
                                                + "</html>";

                                        final Object[] options = {"OK"};
                                        final int choice = JOptionPane.showOptionDialog(creator.panelFullScreen, verdict, "DDR Test Suite Info", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
                                        if (choice == 0 || choice == -1) {
                                            saveTuningConfigurationBtn.setEnabled(false);
                                        }
                                        outputPanel.printDdrMessage("DDR tuning results saved to current DDR configuration");
                                        break;
                                    }
                                    case -1: {
                                        // case of no valid configuration file opened
                                        final String verdict = "<html>Tuning parameters have not been saved to current DDR configuration.<br>"
                                                + "Please ensure you have a valid configuration opened with high level DDR settings correctly filled in.<br>"
                                                + "</html>";
                                        JOptionPane.showMessageDialog(creator.panelFullScreen, verdict, ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
                                        outputPanel.printDdrMessage("DDR tuning results NOT saved to current DDR configuration because no configuration opened");
                                        break;
                                    }
                                    case -2: {
                                        // case of unexpected error, not handled
                                        final String verdict = "Tuning Param Write KO No Details";
                                        JOptionPane.showMessageDialog(creator.panelFullScreen, verdict, ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
                                        outputPanel.printDdrMessage("DDR tuning results NOT saved to current DDR configuration");
                                        break;
                                    }
                                    default: {
                                        log.debug("[DDR PANEL] Update parameters status is unknown and not handled");
                                        break;
                                    }
                                }
                            }
                        }.start();
                    }
                });
    }

    public void buildTables() {

        // one map per byte
        tuning1ByteHashMap = (Map<Integer, Integer>[]) new Map[byteCount];
        tuning2ByteHashMap = (Map<Integer, Integer>[]) new Map[byteCount];

        // initialize structures for saving to configuration button
        ddrTuningParameters = new DdrTuningParameters();
        ddrUpdateTuningRegisters = new DdrUpdateTuningRegisters(ddrTuningParameters);

        // tables creation
        // hide container
        infoLabel.setVisible(false);
        taskPaneContainer.setVisible(false);

        // Tuning 1 tables contents
        tuning1AllBytePanel = new JPanel();
        tuning1AllBytePanel.setPreferredSize(new Dimension(DDR_TUNING1_ALL_BYTE_PANEL_WIDTH, DDR_TUNING1_ALL_BYTE_PANEL_HEIGHT));

        tuning1AllBytePanel.setLayout(new GridLayout(2, 2, 80, 20));
        tuning1AllBytePanel.setBorder(BorderFactory.createEmptyBorder(0, 14, 14, 14));

        tuning1ModelTableArray = new DefaultTableModel[byteCount];

        tuning1ByteTableArray = new JXTable[byteCount];

        tuning1ByteScrollPaneArray = new JScrollPane[byteCount];

        tuning1ByteLabelArray = new JLabel[byteCount];
        tuning1ToolTipInfoLabelArray = new JLabel[byteCount];

        tuning1ByteInfoPanelArray = new JPanel[byteCount];

        subPanelArray = new JPanel[byteCount];

        tuning1ByteTablePanelArray = new JPanel[byteCount];

        tuning1ByteColumnHeader = new Double[byteCount];

        outputPaneMsg = new ArrayList<>();

        for (tuning1TableNumber = 0; tuning1TableNumber < byteCount; tuning1TableNumber++) {
            tuning1ByteTableArray[tuning1TableNumber] = new JXTable();
            tuning1ByteScrollPaneArray[tuning1TableNumber] = new JScrollPane(tuning1ByteTableArray[tuning1TableNumber]);

            //Create a table model
            tuning1ModelTableArray[tuning1TableNumber] = new DefaultTableModel();

            tuning1ByteTableArray[tuning1TableNumber].setModel(tuning1ModelTableArray[tuning1TableNumber]);

            //create columns
            for (tuning1ColumnNumber = 0; tuning1ColumnNumber < DDR_TUNING_COL_COUNT; tuning1ColumnNumber++) {
                tuning1ModelTableArray[tuning1TableNumber].addColumn(tuning1ColumnNameStringArray[tuning1ColumnNumber]);
            }

            //
            // Reference
            //
            String[] refColHeaderNameString = {"", "", "", "", "DQS", "", "", "", ""};
            tuning1ModelTableArray[tuning1TableNumber].setColumnIdentifiers(refColHeaderNameString);

            HeaderRenderDefault headerRendererDefault = new HeaderRenderDefault();
            tuning1ByteTableArray[tuning1TableNumber].getTableHeader().setDefaultRenderer(headerRendererDefault);

            HeaderRender headerRendererDQS = new HeaderRender();
            tuning1ByteTableArray[tuning1TableNumber].getColumnModel().getColumn(COL4).setHeaderRenderer(headerRendererDQS);

            tuning1ByteTableArray[tuning1TableNumber].putClientProperty("useDTCRColorMemoryHack", false);
            tuning1ByteTableArray[tuning1TableNumber].setRowSelectionAllowed(false);
            tuning1ByteScrollPaneArray[tuning1TableNumber].setBorder(BorderFactory.createEmptyBorder());
            tuning1ByteScrollPaneArray[tuning1TableNumber].setViewportBorder(BorderFactory.createEmptyBorder());
            tuning1ByteTableArray[tuning1TableNumber].setFillsViewportHeight(true);

            tuning1ByteTableArray[tuning1TableNumber].getColumnModel().getColumn(COL0).setMinWidth(DDR_TUNING1_TABLE_COL0_WIDTH);
            tuning1ByteTableArray[tuning1TableNumber].getColumnModel().getColumn(COL0).setMaxWidth(DDR_TUNING1_TABLE_COL0_WIDTH);
            tuning1ByteTableArray[tuning1TableNumber].getColumnModel().getColumn(COL0).setPreferredWidth(DDR_TUNING1_TABLE_COL0_WIDTH);

            tuning1ByteScrollPaneArray[tuning1TableNumber].setPreferredSize(new Dimension(DDR_TUNING1_SCROLLPANE_WIDTH, DDR_TUNING1_SCROLLPANE_HEIGHT));

            //disable to modify table: columns order, size and contents
            tuning1ByteTableArray[tuning1TableNumber].getTableHeader().setReorderingAllowed(false);
            tuning1ByteTableArray[tuning1TableNumber].getTableHeader().setEnabled(false);
            tuning1ByteTableArray[tuning1TableNumber].setEditable(false);//if it is set to true, user can modify one or more cells to obtain something else than red, green, gray

            tuning1ByteTableArray[tuning1TableNumber].getTableHeader().setResizingAllowed(false);

            //Tool Tip icon for each byte
            tuning1ToolTipInfoLabelArray[tuning1TableNumber] = new JLabel("", new ImageIcon(infoImage), JLabel.CENTER);

            tuning1ByteLabelArray[tuning1TableNumber] = new JLabel("<html>" + "<b>Byte" + tuning1TableNumber + "</b>" + "&nbsp;&nbsp(ps)" + "</html>");

            tuning1ToolTipInfoLabelArray[tuning1TableNumber].setIconTextGap(DDR_TUNING_ICON_GAP);

            tuning1ByteLabelArray[tuning1TableNumber].setVerticalTextPosition(JLabel.CENTER);
            tuning1ByteLabelArray[tuning1TableNumber].setHorizontalTextPosition(JLabel.RIGHT);

            Border border = tuning1ByteLabelArray[tuning1TableNumber].getBorder();
            Border margin = new EmptyBorder(0, 5, 5, 5);
            tuning1ByteLabelArray[tuning1TableNumber].setBorder(new CompoundBorder(border, margin));

            tuning1ToolTipInfoLabelArray[tuning1TableNumber].setToolTipText("<html>" + "This table shows the 8 bits of selected byte. During the Deskew operation, the<br>"
                    + "DQS signal is moved to check first failure. Red cell indicates location of first <br>"
                    + "failure when DQS is move on right direction. Tuning allows to compensate up to 3<br>"
                    + "delay ‘unit’ and thus increase the margin for considered bit’. If all red cells are<br>"
                    + "located on the rightest column, this means your design is perfect, nothing to<br>"
                    + "compensate !”<br>"
                    + "</html>");
            tuning1ByteLabelArray[tuning1TableNumber].setHorizontalAlignment(SwingConstants.LEFT);
            tuning1ByteLabelArray[tuning1TableNumber].setFont(STFonts.FONT_MEDIUM_REGULAR);

            subPanelArray[tuning1TableNumber] = new JPanel();
            subPanelArray[tuning1TableNumber].setLayout(new FlowLayout(FlowLayout.RIGHT));
            subPanelArray[tuning1TableNumber].setPreferredSize(new Dimension(DDR_SUBPANEL_WIDTH, DDR_SUBPANEL_HEIGHT));
            subPanelArray[tuning1TableNumber].add(tuning1ToolTipInfoLabelArray[tuning1TableNumber]);
            subPanelArray[tuning1TableNumber].add(tuning1ByteLabelArray[tuning1TableNumber]);

            tuning1ByteInfoPanelArray[tuning1TableNumber] = new JPanel();
            tuning1ByteInfoPanelArray[tuning1TableNumber].setLayout(new BorderLayout());
            tuning1ByteInfoPanelArray[tuning1TableNumber].add(subPanelArray[tuning1TableNumber], BorderLayout.WEST);

            tuning1ByteTablePanelArray[tuning1TableNumber] = new JPanel();
            tuning1ByteTablePanelArray[tuning1TableNumber].setLayout(new BorderLayout());
            tuning1ByteTablePanelArray[tuning1TableNumber].setPreferredSize(new Dimension(DDR_TUNING1_BYTE_TABLE_PANEL_WIDTH, DDR_TUNING1_BYTE_TABLE_PANEL_HEIGHT));
            tuning1ByteTablePanelArray[tuning1TableNumber].add(tuning1ByteInfoPanelArray[tuning1TableNumber], BorderLayout.NORTH);
            tuning1ByteTablePanelArray[tuning1TableNumber].add(tuning1ByteScrollPaneArray[tuning1TableNumber], BorderLayout.SOUTH);
            tuning1ByteTablePanelArray[tuning1TableNumber].setVisible(false);

            tuning1AllBytePanel.add(tuning1ByteTablePanelArray[tuning1TableNumber]);

        }

        // Tuning 2 tables contents
        tuning2AllBytePanel = new JPanel();
        tuning2AllBytePanel.setPreferredSize(new Dimension(DDR_TUNING2_ALL_BYTE_PANEL_WIDTH, DDR_TUNING2_ALL_BYTE_PANEL_HEIGHT));
        tuning2AllBytePanel.setLayout(new GridLayout(2, 2, 80, 20));
        tuning2AllBytePanel.setBorder(BorderFactory.createEmptyBorder(0, 14, 14, 14));

        tuning2ModelTableArray = new DefaultTableModel[byteCount];

        tuning2ByteTableArray = new JXTable[byteCount];

        tuning2ByteScrollPaneArray = new JScrollPane[byteCount];

        tuning2ByteLabelArray = new JLabel[byteCount];

        tuning2ByteInfoPanelArray = new JPanel[byteCount];

        tuning2ByteTablePanelArray = new JPanel[byteCount];

        tuning2ByteColumnHeader = new Double[byteCount];

        for (tuning2TableNumber = 0; tuning2TableNumber < byteCount; tuning2TableNumber++) {

            //Create a table model
            tuning2ModelTableArray[tuning2TableNumber] = new DefaultTableModel();

            //create columns
            for (tuning2ColumnNumber = 0; tuning2ColumnNumber < DDR_TUNING2_COL_COUNT; tuning2ColumnNumber++) {
                tuning2ModelTableArray[tuning2TableNumber].addColumn(tuning2ColumnNameStringArray[tuning2ColumnNumber]);
            }

            tuning2ByteTableArray[tuning2TableNumber] = new JXTable();
            tuning2ByteTableArray[tuning2TableNumber].setModel(tuning2ModelTableArray[tuning2TableNumber]);

            tuning2ByteScrollPaneArray[tuning2TableNumber] = new JScrollPane(tuning2ByteTableArray[tuning2TableNumber]);
            tuning2ByteScrollPaneArray[tuning2TableNumber].setBorder(BorderFactory.createEmptyBorder());
            tuning2ByteScrollPaneArray[tuning2TableNumber].setViewportBorder(BorderFactory.createEmptyBorder());
            tuning2ByteScrollPaneArray[tuning2TableNumber].setPreferredSize(new Dimension(DDR_TUNING2_SCROLLPANE_WIDTH, DDR_TUNING2_SCROLLPANE_HEIGHT));

            //disable to modify table: columns order, size and contents
            tuning2ByteTableArray[tuning2TableNumber].getTableHeader().setReorderingAllowed(false);
            tuning2ByteTableArray[tuning2TableNumber].getTableHeader().setEnabled(false);
            tuning2ByteTableArray[tuning2TableNumber].setCellSelectionEnabled(false);
            tuning2ByteTableArray[tuning2TableNumber].setEditable(false);//if it is set to true, user can modify one or more cells to obtain something else than red, green, gray

            tuning2ByteTableArray[tuning2TableNumber].getTableHeader().setResizingAllowed(false);

            //
            // Reference
            //
            HeaderRenderDefault headerRendererDefault = new HeaderRenderDefault();
            tuning2ByteTableArray[tuning2TableNumber].getTableHeader().setDefaultRenderer(headerRendererDefault);

            tuning2ByteLabelArray[tuning2TableNumber] = new JLabel("<html>" + "<b>Byte" + tuning2TableNumber + "</b>" + "&nbsp;&nbsp(ps)" + "</html>");

            tuning2ByteLabelArray[tuning2TableNumber].setBorder(BorderFactory.createEmptyBorder(7, 45, 3, 5));
            tuning2ByteLabelArray[tuning2TableNumber].setVerticalTextPosition(JLabel.CENTER);
            tuning2ByteLabelArray[tuning2TableNumber].setHorizontalAlignment(SwingConstants.LEFT);
            tuning2ByteLabelArray[tuning2TableNumber].setFont(STFonts.FONT_MEDIUM_REGULAR);

            tuning2ByteInfoPanelArray[tuning2TableNumber] = new JPanel();
            tuning2ByteInfoPanelArray[tuning2TableNumber].setLayout(new BorderLayout());
            tuning2ByteInfoPanelArray[tuning2TableNumber].add(tuning2ByteLabelArray[tuning2TableNumber], BorderLayout.WEST);

            tuning2ByteTablePanelArray[tuning2TableNumber] = new JPanel();
            tuning2ByteTablePanelArray[tuning2TableNumber].setLayout(new BorderLayout());
            tuning2ByteTablePanelArray[tuning2TableNumber].setPreferredSize(new Dimension(DDR_TUNING2_BYTE_TABLE_PANEL_WIDTH, DDR_TUNING2_BYTE_TABLE_PANEL_HEIGHT));

            tuning2ByteTablePanelArray[tuning2TableNumber].add(tuning2ByteInfoPanelArray[tuning2TableNumber], BorderLayout.NORTH);
            tuning2ByteTablePanelArray[tuning2TableNumber].add(tuning2ByteScrollPaneArray[tuning2TableNumber], BorderLayout.SOUTH);

            tuning2ByteTablePanelArray[tuning2TableNumber].setVisible(false);

            tuning2AllBytePanel.add(tuning2ByteTablePanelArray[tuning2TableNumber]);
        }
    }

    public void createTaskPane(int indexTuningTest) {
        // Task panel of the current tuning test
        taskPaneArray[indexTuningTest] = new JXTaskPane();
        taskPaneArray[indexTuningTest].setIcon(new ImageIcon(noStatusImage));
        taskPaneArray[indexTuningTest].setCollapsed(false);
        // Delete brut border of taskpane
        ((JComponent) taskPaneArray[indexTuningTest].getContentPane()).setBorder(BorderFactory.createEmptyBorder());

        taskPaneContainer.add(taskPaneArray[indexTuningTest]);

        taskPaneContainer.setVisible(true);
        taskPaneArray[indexTuningTest].setVisible(true);

        executeTuningTestsList(tuningTestEntry.getKey(), tuningTestEntry.getValue());

        if (tuningTestEntry.getKey() == TUNING_TEST_0) {//DQS Gating
            taskPaneArray[indexTuningTest].setTitle("DQS Gating");
            JPanel tuningTest1Panel = new JPanel(new BorderLayout());
            tuningTest1Panel.setPreferredSize(new Dimension(60, 30));
            tuningTest1Panel.setFont(STFonts.FONT_MEDIUM_REGULAR);
            tuningTest1Panel.setBackground(taskPaneArray[indexTuningTest].getContentPane().getBackground());
            tuningTest1Label = new JLabel(result, JLabel.LEFT);
            tuningTest1Label.setHorizontalAlignment(SwingConstants.LEFT);
            tuningTest1Label.setVisible(true);
            tuningTest1Panel.add(tuningTest1Label);
            taskPaneArray[indexTuningTest].add(tuningTest1Panel);

            taskPaneArray[indexTuningTest].setToolTipText("<html>"
                    + "‘DQS Gating’:  “The purpose of read DQS gating training is to adjust the timing of the internal gating signal<br>"
                    + "for DQS signal, so that pseudo edges (dues to glitches) and post/preamble periods are eliminated.<br>"
                    + "This step is mandatory to carry on the Bit Deskew step.<br>"
                    + "</html>");

            outputPanel.printDdrMessage("DDR Tuning step 1 (Read DQS Gating) done");
        }
        if (tuningTestEntry.getKey() == TUNING_TEST_1) {//Bit Deskew
            taskPaneArray[indexTuningTest].setTitle("Bit Deskew");
            taskPaneArray[indexTuningTest].setToolTipText("<html>"
                    + "‘Bit Deskew’: “The purpose of bit Deskew (aka ‘per bit deskew’) is to find and correct any skew between<br>"
                    + "bit signals within each data byte, and then align the strobe within the center of that signal.<br>"
                    + "This technique increases margins. <br>"
                    + "This step start with an optimum DQS strobe placement in skewed data. <br>"
                    + "Typically, ‘Bit Deskew’ allows to compensate minor PCB design issues linked to different bit lane lengths”<br>"
                    + "</html>");

            for (tuning1TableNumber = 0; tuning1TableNumber < byteCount; tuning1TableNumber++) {
                tuning1ByteTableArray[tuning1TableNumber].setBackground(taskPaneArray[indexTuningTest].getContentPane().getBackground());
                tuning1ByteTableArray[tuning1TableNumber].setGridColor(Color.WHITE);
                tuning1ByteTableArray[tuning1TableNumber].setBorder(BorderFactory.createLineBorder(Color.WHITE));
                tuning1ByteTablePanelArray[tuning1TableNumber].setBackground(taskPaneArray[indexTuningTest].getContentPane().getBackground());
                tuning1ByteInfoPanelArray[tuning1TableNumber].setBackground(taskPaneArray[indexTuningTest].getContentPane().getBackground());
                tuning1AllBytePanel.setBackground(taskPaneArray[indexTuningTest].getContentPane().getBackground());
                subPanelArray[tuning1TableNumber].setBackground(taskPaneArray[indexTuningTest].getContentPane().getBackground());
            }

            taskPaneArray[indexTuningTest].add(tuning1AllBytePanel);

            outputPanel.printDdrMessage("DDR Tuning step 2 (Bit Deskew) done");
        }

        if (tuningTestEntry.getKey() == TUNING_TEST_2) {//Eye Centering
            taskPaneArray[indexTuningTest].setTitle("Eye Centering");
            taskPaneArray[indexTuningTest].setToolTipText("<html>"
                    + "‘Eye Centering’: “The purpose of Eye Centering is to find middle point of data valid window so that date is sampled/generated<br>"
                    + "in optimum position for read/write cycles. <br>"
                    + "This is the final step of tuning operation”<br>"
                    + "</html>");
            for (tuning2TableNumber = 0; tuning2TableNumber < byteCount; tuning2TableNumber++) {
                tuning2ByteTableArray[tuning2TableNumber].setBackground(taskPaneArray[indexTuningTest].getContentPane().getBackground());
                tuning2ByteTableArray[tuning2TableNumber].setGridColor(Color.WHITE);
                tuning2ByteTableArray[tuning2TableNumber].setBorder(BorderFactory.createLineBorder(Color.WHITE));
                tuning2ByteTablePanelArray[tuning2TableNumber].setBackground(taskPaneArray[indexTuningTest].getContentPane().getBackground());
                tuning2ByteInfoPanelArray[tuning2TableNumber].setBackground(taskPaneArray[indexTuningTest].getContentPane().getBackground());
                tuning2AllBytePanel.setBackground(taskPaneArray[indexTuningTest].getContentPane().getBackground());
            }

            taskPaneArray[indexTuningTest].add(tuning2AllBytePanel);

            outputPanel.printDdrMessage("DDR Tuning step 3 (Eye Centering) done");
        }

        while (result == "") {
            getResult();
        }
        // case of failed or passed tuning test
        if ((!(result.contains("Pass"))) || (abortTuning == false)) {
            log.info("[DDR PANEL] Tuning result: " + result + " for " + indexTuningTest);
            taskPaneArray[indexTuningTest].setIcon(new ImageIcon(failImage));
            saveTuningConfigurationBtn.setEnabled(false);

            log.warn("[DDR PANEL] Abort Tuning test execution");

            stopTuningExecution = true;
            startTuningTestExecutionBtn.setEnabled(true);
            progressBar.setVisible(false);
            content.setVisible(false);
            runningframe.dispose();
            mouseCursor = new Cursor(Cursor.DEFAULT_CURSOR);
            setCursor(mouseCursor);

            log.trace("[DDR PANEL] Stop Tuning Timer: " + timerId);
            stopTuningTimer(timerId);

            if (result.contains("Tuning execution has been aborted: [interrupted at byte ")) {
                final Object[] options = {"OK"};
                final int choice = JOptionPane.showOptionDialog(creator.panelFullScreen, "<html>The Tuning parameters could not be propagated to the current DDR configuration.<br>"
                        + "Execution has been aborted while trying to tune.<br><br>"
                        + result + "</html>", ERROR_TITLE, JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);

                if (choice == 0) {
                    log.info("[DDR PANEL] OK choice");
                } else {
                    log.info("[DDR PANEL] clear tuning results");
                }
            } else {
                final Object[] options = {"OK"};
                final int choice = JOptionPane.showOptionDialog(creator.panelFullScreen, "<html>The Tuning parameters could not be propagated to the current DDR configuration.<br>"
                        + "A failure has been detected while trying to tune.<br><br>"
                        + result + "</html>", ERROR_TITLE, JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);

                if (choice == 0) {
                    log.info("[DDR PANEL] OK choice");
                    clearTuningResult();
                } else {
                    log.info("[DDR PANEL] clear tuning results");
                    clearTuningResult();
                }
            }
            creator.boardConnectionPanel.startUartPolling();
            creator.boardConnectionPanel.setTuningIsOngoing(false);
            creator.unlockTab();
        } else {
            taskPaneArray[indexTuningTest].setIcon(new ImageIcon(passImage));

            if (tuningTestEntry.getValue().contains("Read DQS gating")) {
                tuningTest1Label.setText("  DQS Gating has been done successfully");
            }

            log.trace("[DDR PANEL] Stop Tuning Timer: " + timerId);
            stopTuningTimer(0);
            tuningProgressIndication++;
            progressBar.setValue(tuningProgressIndication);
            if ("Eye Centering".equals(this.tuningTests)) {
                log.trace("[DDR PANEL] Active timer: + " + getActiveTuningTimer());
                log.trace("[DDR PANEL] timerId: + " + timerId);
                log.trace("[DDR PANEL] Stop Tuning Timer: " + timerId);
                stopTuningTimer(timerId);
                creator.unlockTab();
                startTuningTestExecutionBtn.setEnabled(true);
                saveTuningConfigurationBtn.setEnabled(true);
                progressBar.setVisible(false);
                content.setVisible(false);
                runningframe.dispose();
                mouseCursor = new Cursor(Cursor.DEFAULT_CURSOR);
                setCursor(mouseCursor);
                startTuningTestExecutionBtn.setText("Start Tuning");
                abortTuning = false;
                handleSavingListener(true);
                // display result in output pane
                outputPanel.printDdrMessage("Tuning operation successful, below are the tuning result details:");
                Iterator iterator = outputPaneMsg.iterator();
                while (iterator.hasNext()) {
                    outputPanel.printDdrMessage(iterator.next().toString());
                }

                creator.boardConnectionPanel.startUartPolling();
                creator.boardConnectionPanel.setTuningIsOngoing(false);
            }
        }
        taskPaneArray[indexTuningTest].setCollapsed(true);
        result = "";
    }

    public String getResult() {
        log.trace("[DDR PANEL] result: " + result);
        return result;
    }

    public void writeTuningTestsList(String tuningTestsList) {
        log.info("[DDR PANEL] Tuning Tests List: " + tuningTestsList);
        String[] s = tuningTestsList.split(":");

        log.debug("[DDR PANEL] Tuning Tests List: " + tuningTestsList);
        if (tuningTestsList.contains("tuning")) {
            log.info("[DDR PANEL] Number of tuning test: " + s[1]);
        } else {
            tuning1TestHashMap.put(tuningTestIndex, s[1]);
            tuningTestIndex++;

            if (tuningTestsList.contains("Bist config")) {
                startTuningTestExecutionBtn.setVisible(true);
                infoLabel.setVisible(true);
                saveTuningConfigurationBtn.setVisible(true);
                saveTuningConfigurationBtn.setEnabled(false);
            }
        }
    }

    public String executeTuningTestsList(int testNumber, String tuningTests) {

        if (tuningTests.equals("Eye Training")) {
            tuningTests = "Eye Centering";
        }
        this.tuningTests = tuningTests;

        log.info("[DDR PANEL] Tuning test number: " + testNumber + ": " + tuningTests);
        saveTuningConfigurationBtn.setEnabled(false);
        creator.boardConnectionPanel.runTuningTest(testNumber, tuningTests);

        return tuningTests;
    }

    public void writeUpdateTuningTestResult(String result) {
        this.result = result;
    }

    public void writeByteInfo(String byteInfo) {

        final int byteNumberPosition = 5;
        final int unitPosition = 19;
        final int phasePosition = 30;
        final int bitPosition = 12;
        final int dQDelayPosition = 26;

        log.trace("[DDR PANEL] byteInfo from target: " + byteInfo);
        log.trace("[DDR PANEL] Current tuning test execution is for: " + tuningTests);

        int currentTimer;
        if (getActiveTuningTimer() == 0) {
            currentTimer = 0;
            timerId = 1;
        } else {
            currentTimer = 1;
            timerId = 0;
        }

        log.trace("[DDR PANEL] Start Tuning Timer: " + timerId);
        startTuningTimer(timerId);

        log.trace("[DDR PANEL] Stop Tuning Timer: " + currentTimer);
        stopTuningTimer(currentTimer);

        // check target answer for a previous tuning
        if ("Bit de-skew".equals(tuningTests)) {
            tuning1 = true;
        }
        // case of previous tuning is bit de-skew
        if (tuning1 == true) {
            if (byteInfo.contains("DQS unit")) {
                if (byteInfo.length() > byteNumberPosition) {
                    tuning1ByteNumber = Character.getNumericValue(byteInfo.charAt(byteNumberPosition));
                } else {
                    log.info("[DDR PANEL] Byte number can not be found");
                }
                int byteNumberPhaseUnitStatus;
                if ((tuning1ByteNumber != 0) && (tuning1ByteNumber != 1) && (tuning1ByteNumber != 2)
                        && (tuning1ByteNumber != 3)) {
                    byteNumberPhaseUnitStatus = -1;
                    log.info("[DDR PANEL] Byte number is not consistent, tuning can not be performed");
                } else {
                    byteNumberPhaseUnitStatus = 0;
                }

                if (byteInfo.length() > unitPosition) {
                    tuning1Unit = Character.getNumericValue(byteInfo.charAt(unitPosition));
                } else {
                    log.info("[DDR PANEL] Unit information can not be found");
                }
                int unitStatus;
                if ((tuning1Unit != 0) && (tuning1Unit != 1) && (tuning1Unit != 2) && (tuning1Unit != 3)
                        && (tuning1Unit != 4) && (tuning1Unit != 5) && (tuning1Unit != 6) && (tuning1Unit != 7)) {
                    unitStatus = -1;
                    log.info("[DDR PANEL] Unit information is not consistent, tuning can not be performed");
                } else {
                    unitStatus = 0;
                }
                if (byteInfo.length() > phasePosition) {
                    tuning1Phase = Character.getNumericValue(byteInfo.charAt(phasePosition));
                } else {
                    log.info("[DDR PANEL] Phase information can not be found");
                }
                int phaseStatus;
                if ((tuning1Phase != 0) && (tuning1Phase != 1) && (tuning1Phase != 2) && (tuning1Phase != 3)
                        && (tuning1Phase != 4) && (tuning1Phase != 5) && (tuning1Phase != 6)) {
                    phaseStatus = -1;
                    log.info("[DDR PANEL] Phase information is not consistent, tuning can not be performed");
                } else {
                    phaseStatus = 0;
                }
                log.info("[DDR PANEL] Byte number: " + tuning1ByteNumber + ", unit value: " + tuning1Unit + ", phase value: " + tuning1Phase);
                outputPaneMsg.add("Byte: " + tuning1ByteNumber + ", DQS unit value: " + tuning1Unit + ", DQS phase value: " + tuning1Phase);
                if ((byteNumberPhaseUnitStatus == 0) && (unitStatus == 0) && (phaseStatus == 0)) {
                    getTuning1DqsColumnValue(tuning1ByteNumber, tuning1Phase,
                            creator.boardConnectionPanel.getFrequencyDouble(), tuning1Unit);
                }
            } else {
                if (byteInfo.length() > byteNumberPosition) {
                    tuning1ByteNumber = Character.getNumericValue(byteInfo.charAt(byteNumberPosition));
                } else {
                    log.info("[DDR PANEL] Byte number can not be found");
                }

                int byteStatus;
                if ((tuning1ByteNumber != 0) && (tuning1ByteNumber != 1) && (tuning1ByteNumber != 2)
                        && (tuning1ByteNumber != 3)) {
                    byteStatus = -1;
                    log.info("[DDR PANEL] Byte number is not consistent, tuning can not be performed");
                } else {
                    byteStatus = 0;
                }

                if (byteInfo.length() > bitPosition) {
                    tuning1BitNumber = Character.getNumericValue(byteInfo.charAt(bitPosition));
                } else {
                    log.info("[DDR PANEL] Bit number can not be found");
                }
                int bitStatus;
                if ((tuning1BitNumber != 0) && (tuning1BitNumber != 1) && (tuning1BitNumber != 2)
                        && (tuning1BitNumber != 3) && (tuning1BitNumber != 4) && (tuning1BitNumber != 5)
                        && (tuning1BitNumber != 6) && (tuning1BitNumber != 7)) {
                    bitStatus = -1;
                    log.info("[DDR PANEL] Bit number is not consistent");
                } else {
                    bitStatus = 0;
                }

                if (byteInfo.length() > dQDelayPosition) {
                    dQDelay = Character.getNumericValue(byteInfo.charAt(dQDelayPosition));
                } else {
                    log.info("[DDR PANEL] DQ Delay information can not be found");
                }
                int dQDelayStatus;
                if (dQDelay >= 0) {
                    dQDelayStatus = 0;
                } else {
                    dQDelayStatus = -1;
                    log.info("[DDR PANEL] dQDelay is not consistent");
                }

                if (tuning1BitNumber == 0) {
                    tuning1ByteHashMap[tuning1ByteNumber] = new HashMap<>();
                }

                if ((byteStatus == 0) && (bitStatus == 0) && (dQDelayStatus == 0)) {
                    createTuning1ByteHashMap(tuning1ByteNumber, dQDelay);
                } else {
                    JOptionPane.showMessageDialog(creator.panelFullScreen, "Tuning can not be performed", ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
                    result = "Failed to perform tuning tests";
                }
                log.info("[DDR PANEL] Byte: " + tuning1ByteNumber + " bit: " + tuning1BitNumber + " DQS delay: " + dQDelay);
                outputPaneMsg.add("Byte: " + tuning1ByteNumber + ", bit: " + tuning1BitNumber + ", DQ delay: " + dQDelay);
            }

        }
        if ("Eye Centering".equals(tuningTests)) {
            tuning2 = true;
        }
        if (tuning2 == true) {
            if (byteInfo.contains("DQS unit")) {
                log.info("[DDR PANEL] byteInfo from target: " + byteInfo);
                if (byteInfo.length() > byteNumberPosition) {
                    tuning2ByteNumber = Character.getNumericValue(byteInfo.charAt(byteNumberPosition));
                } else {
                    log.info("[DDR PANEL] Byte number can not be found");
                }
                int dQSTrimByteStatus;
                if ((tuning2ByteNumber != 0) && (tuning2ByteNumber != 1) && (tuning2ByteNumber != 2)
                        && (tuning2ByteNumber != 3)) {
                    dQSTrimByteStatus = -1;
                    log.info("[DDR PANEL] Byte number is not consistent");
                } else {
                    dQSTrimByteStatus = 0;
                }

                if (byteInfo.length() > unitPosition) {
                    tuning2Unit = Character.getNumericValue(byteInfo.charAt(unitPosition));
                } else {
                    log.info("[DDR PANEL] Unit information can not be found");
                }
                int dQSTrimUnitStatus;
                if ((tuning2Unit != 0) && (tuning2Unit != 1) && (tuning2Unit != 2) && (tuning2Unit != 3)
                        && (tuning2Unit != 4) && (tuning2Unit != 5) && (tuning2Unit != 6) && (tuning2Unit != 7)) {
                    dQSTrimUnitStatus = -1;
                    log.info("[DDR PANEL] Unit is not consistent");
                } else {
                    dQSTrimUnitStatus = 0;
                    log.debug("[DDR PANEL] unit value: " + tuning2Unit);
                    outputPaneMsg.add("Byte: " + tuning2ByteNumber + ", DQS unit value: " + tuning2Unit);
                }
                if (byteInfo.length() > phasePosition) {
                    tuning2Phase = Character.getNumericValue(byteInfo.charAt(phasePosition));
                } else {
                    log.info("[DDR PANEL] Phase information can not be found");
                }
                int dQSTrimPhaseStatus;
                if ((tuning2Phase != 0) && (tuning2Phase != 1) && (tuning2Phase != 2) && (tuning2Phase != 3)
                        && (tuning2Phase != 4) && (tuning2Phase != 5) && (tuning2Phase != 6)) {
                    dQSTrimPhaseStatus = -1;
                    log.info("[DDR PANEL] Phase is not consistent");
                } else {
                    dQSTrimPhaseStatus = 0;
                    log.debug("[DDR PANEL] phase value: " + tuning2Phase);
                    outputPaneMsg.add("Byte: " + tuning2ByteNumber + ", DQS phase value: " + tuning2Phase);
                }
                if ((dQSTrimByteStatus == 0) && (dQSTrimUnitStatus == 0) && (dQSTrimPhaseStatus == 0)) {
                    tuning2ByteHashMap[tuning2ByteNumber] = new HashMap<>();
                    createTuning2ByteHashMap(tuning2ByteNumber, tuning2Unit, tuning2Phase);
                    getTuning2ColumnValue(tuning2ByteNumber, tuning2Phase,
                            creator.boardConnectionPanel.getFrequencyDouble(), tuning2Unit);
                } else {
                    JOptionPane.showMessageDialog(creator.panelFullScreen, "Tuning can not be performed", ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
                    result = "Failed to perform tuning tests";
                }
            }
        }
    }

    public void createTuning1ByteHashMap(int byteNumber, int dQDelay) {
        this.dQDelay = dQDelay;
        tuning1ByteNumber = byteNumber;
        tuning1Number = tuning1ByteNumber;

        // create hash table of one row
        tuning1ByteHashMap[tuning1ByteNumber].put(tuning1BitNumber, dQDelay);// example:0:3
        // create arrays of ,red value or green or gray
        // this array is used for filling each cell of a row in the reference table 
        // when the row (bit) has been totally updated
        if (tuning1BitNumber == 7) {
            tuning1ModelTableArray[tuning1ByteNumber].addRow(columnNameString);

            tuning1 = false;//when last bit of this bye is arrived ,stop 

            new Thread() {
                @Override
                public void run() {
                    // set value of each cell for current bit based on dQDelay
                    //set value: green for 0,1,2; gray for 3;green delay; red rest to fill the remaining 8 bits line by line
                    setTuning1ByteHashMap = tuning1ByteHashMap[tuning1Number].entrySet();
                    tuning1ByteIterator = setTuning1ByteHashMap.iterator();

                    while (tuning1ByteIterator.hasNext()) {
                        tuning1ByteEntry = tuning1ByteIterator.next();

                        if (tuning1ByteEntry.getKey() != null) {
                            rowLabelArrayList[tuning1ByteEntry.getKey()] = new ArrayList<>();
                            int k;
                            for (k = 0; k < 3; k++) {
                                log.trace("[DDR Panel] Bit: " + tuning1ByteEntry.getKey() + " k: " + k + " green");
                                rowLabelArrayList[tuning1ByteEntry.getKey()].add(k, green);
                            }
                            int l;
                            for (l = k; l < 4; l++) {
                                log.trace("[DDR Panel] Bit: " + tuning1ByteEntry.getKey() + " l: " + l + " gray");
                                rowLabelArrayList[tuning1ByteEntry.getKey()].add(l, gray);
                            }

                            int n;
                            for (n = l; n < 4 + tuning1ByteEntry.getValue(); n++) {
                                log.trace("[DDR Panel] Bit: " + tuning1ByteEntry.getKey() + " n: " + n + " green");
                                rowLabelArrayList[tuning1ByteEntry.getKey()].add(n, green);
                            }
                            int m;
                            for (m = n; m < 8; m++) {
                                log.trace("[DDR Panel] Bit: " + tuning1ByteEntry.getKey() + " m: " + m + " red");
                                rowLabelArrayList[tuning1ByteEntry.getKey()].add(m, red);
                            }
                            tuning1ModelTableArray[tuning1Number].addRow(
                                    new Object[]{
                                                "bit" + tuning1ByteEntry.getKey().toString(),
                                                rowLabelArrayList[tuning1ByteEntry.getKey()].get(0).getText(),
                                                rowLabelArrayList[tuning1ByteEntry.getKey()].get(1).getText(),
                                                rowLabelArrayList[tuning1ByteEntry.getKey()].get(2).getText(),
                                                rowLabelArrayList[tuning1ByteEntry.getKey()].get(3).getText(),
                                                rowLabelArrayList[tuning1ByteEntry.getKey()].get(4).getText(),
                                                rowLabelArrayList[tuning1ByteEntry.getKey()].get(5).getText(),
                                                rowLabelArrayList[tuning1ByteEntry.getKey()].get(6).getText(),
                                                rowLabelArrayList[tuning1ByteEntry.getKey()].get(7).getText()
                                            });
                        }
                    }

                    // display the new red, green or gray zones
                    TuningCellRenderDefault rowRendererDefault = new TuningCellRenderDefault();
                    for (int i = 0; i < tuning1ByteTableArray[tuning1Number].getColumnCount(); i++) {
                        TableColumn columnDefault = tuning1ByteTableArray[tuning1Number].getColumnModel().getColumn(i);
                        columnDefault.setCellRenderer(rowRendererDefault);
                    }

                    tuningProgressIndication++;
                    progressBar.setValue(tuningProgressIndication);
                    tuning1ByteTablePanelArray[tuning1Number].setVisible(true);
                }
            }.run(); // on this thread, before the next byte's lines change tuning1Number
        }
    }

    public void createTuning2ByteHashMap(int byteNumber, int unit, int phase) {
        this.tuning2Unit = unit;
        this.tuning2Phase = phase;
        tuning2ByteNumber = byteNumber;

        tuning2ByteHashMap[tuning2ByteNumber].put(tuning2Unit, tuning2Phase);
        tuning2TestHashMap.put(tuning2Unit, tuning2Phase);
    }

    private void getTuning1DqsColumnValue(int byteNumber, Integer phase, double frequency, Integer unit) {
        tuning1ByteNumber = byteNumber;

        final double period = 1.0 / (frequency * 1E06);
        log.info("[DDR PANEL] byteNumber: " + tuning1ByteNumber + " phase: " + phase
                + " period: " + period + " frequency: " + frequency + " unit: " + unit);
        final double unitConversionValue = unitConversion(unit.toString());
        final double phaseConversionValue = phaseConversion(phase.toString());

        tuning1DqsColumnValue = phaseConversionValue / 18.0 * (0.5 * period) / 10.0 * 1000.0 * 1000.0 * 1000.0 * 1000.0
                + unitConversionValue;
        tuning1ByteColumnHeader[tuning1ByteNumber] = tuning1DqsColumnValue;
        columnHeaderValue(tuning1DqsColumnValue);

    }

    private void getTuning2ColumnValue(int byteNumber, Integer phase, double frequency, Integer unit) {
        tuning2ByteNumber = byteNumber;

        final double period = 1.0 / (frequency * 1E06);
        log.info("[DDR PANEL] byteNumber: " + tuning2ByteNumber + ", phase: " + phase + ", period: " + period + ", frequency: " + frequency + ", unit: " + unit);
        final double unitConversionValue = unitConversion(unit.toString());
        final double phaseConversionValue = phaseConversion(phase.toString());

        tuning2DqsColumnValue = phaseConversionValue / 18.0 * (0.5 * period) / 10.0 * 1000.0 * 1000.0 * 1000.0 * 1000.0
                + unitConversionValue;
        tuning2ByteColumnHeader[tuning2ByteNumber] = tuning2DqsColumnValue;
        double step14 = ((period / 2) * 1000.0 * 1000.0 * 1000.0 * 1000.0);
        double stepValue = step14 / 14;
        rowValue(stepValue, tuning2DqsColumnValue);
    }

    private void columnHeaderValue(double dqSColumnValueRef) {

        log.info("[DDR Panel] (Bit Deskew) Unit value: " + DDR_TUNING_DQS_STEP + " dQSColumnValueRef: " + dqSColumnValueRef);
        int allStepNumber = DDR_TUNING_COL_WITH_VALUE;

        Double[] headerColDoubleArray = new Double[allStepNumber];
        for (int d = 0; d < allStepNumber; d++) {
            if (d < 4) {
                headerColDoubleArray[d] = dqSColumnValueRef - Math.abs(getFactor(d) * DDR_TUNING_DQS_STEP);
            } else {
                headerColDoubleArray[d] = dqSColumnValueRef + Math.abs(getFactor(d) * DDR_TUNING_DQS_STEP);
            }
            log.debug("[DDR Panel] (Bit Deskew)  Raw Header value: " + headerColDoubleArray[d] + " for header id: " + d);
        }

        Double[] headerColDoubleRoundUpArray = new Double[allStepNumber];
        DecimalFormat noDecimal = new DecimalFormat("#");
        for (int d = 0; d < allStepNumber; d++) {
            headerColDoubleRoundUpArray[d] = (Math.round(headerColDoubleArray[d] * 100.0) / 100.0);
        }

        String[] headerColStringArray = new String[allStepNumber];
        for (int d = 0; d < allStepNumber; d++) {
            headerColStringArray[d] = String.valueOf(noDecimal.format(headerColDoubleRoundUpArray[d]));
            log.info("[DDR Panel] (Bit Deskew)  Header value: " + headerColStringArray[d] + " for header id: " + d);
        }

        columnNameString = new String[]{"", headerColStringArray[0], headerColStringArray[1],
            headerColStringArray[2], headerColStringArray[3],
            headerColStringArray[4], headerColStringArray[5],
            headerColStringArray[6], headerColStringArray[7]};

    }

    private void rowValue(Double stepValue, double dqsSColumnValue) {
        log.info("[DDR Panel] (Eye Centering) stepValue: " + stepValue);
        int allStepNumber = DDR_TUNING2_COL_COUNT;
        int dqsPosition = 0;
        Double[] rowDoubleArray = new Double[allStepNumber];
        double temp;
        double minValue = Double.MAX_VALUE;
        for (int d = 0; d < allStepNumber; d++) {
            rowDoubleArray[d] = stepValue * d;
            log.info("[DDR Panel] (Eye Centering) Raw centering information: " + rowDoubleArray[d] + " for column id:" + d);
        }

        Double[] rowDoubleRoundUpArray = new Double[allStepNumber];
        DecimalFormat noDecimal = new DecimalFormat("#");
        for (int d = 0; d < allStepNumber; d++) {
            rowDoubleRoundUpArray[d] = (Math.round(rowDoubleArray[d] * 100.0) / 100.0);
            log.info("[DDR Panel] (Eye Centering) column value: " + rowDoubleRoundUpArray[d] + " for column id: " + d);
        }

        String[] rowStringArray = new String[allStepNumber];
        String[] positionHeaderColStringArray = new String[allStepNumber];
        for (int d = 0; d < allStepNumber; d++) {
            rowStringArray[d] = String.valueOf(noDecimal.format(rowDoubleRoundUpArray[d]));
            temp = Math.abs(Double.valueOf(rowStringArray[d]) - dqsSColumnValue);
            log.info("[DDR Panel] (Eye Centering) column: " + d + ", DQSValue: " + dqsSColumnValue + ", position: " + temp);
            if (temp < minValue) {
                minValue = temp;
                dqsPosition = d;
            }

            positionHeaderColStringArray[d] = "";
        }

        //for DQS column
        rowStringArray[dqsPosition] = String.valueOf(noDecimal.format(dqsSColumnValue));
        log.info("[DDR Panel] (Eye Centering) DQS position is: " + dqsPosition);
        positionHeaderColStringArray[dqsPosition] = "DQS";

        //add a new row as column's title
        String[] rowPeriodNameString = {"0", "", "", "", "", "", "", "T/4", "", "", "", "", "", "", "T/2"};//relative value of T/4 and T/2
        tuning2ModelTableArray[tuning2ByteNumber].addRow(rowPeriodNameString);

        String[] rowNameString = {rowStringArray[0], rowStringArray[1], rowStringArray[2],
            rowStringArray[3], rowStringArray[4], rowStringArray[5],
            rowStringArray[6], rowStringArray[7], rowStringArray[8],
            rowStringArray[9], rowStringArray[10], rowStringArray[11],
            rowStringArray[12], rowStringArray[13], rowStringArray[14]};
        tuning2ModelTableArray[tuning2ByteNumber].addRow(rowNameString);

//
// Add the "DQS" tag in the centering value row
//
        final String[] refRowNameString = {positionHeaderColStringArray[0], positionHeaderColStringArray[1], positionHeaderColStringArray[2],
            positionHeaderColStringArray[3], positionHeaderColStringArray[4], positionHeaderColStringArray[5],
            positionHeaderColStringArray[6], positionHeaderColStringArray[7], positionHeaderColStringArray[8],
            positionHeaderColStringArray[9], positionHeaderColStringArray[10], positionHeaderColStringArray[11],
            positionHeaderColStringArray[12], positionHeaderColStringArray[13], positionHeaderColStringArray[14]
        };
        tuning2ModelTableArray[tuning2ByteNumber].setColumnIdentifiers(refRowNameString);

        HeaderRender headerRendererDQS = new HeaderRender();
        tuning2ByteTableArray[tuning2ByteNumber].getColumnModel().getColumn(dqsPosition).setHeaderRenderer(headerRendererDQS);
//
// Add colors
//
        for (int d = 0; d < allStepNumber; d++) {
            tuning2ByteTableArray[tuning2ByteNumber].getColumnModel().getColumn(d).setCellRenderer(new EyeCenteringTuningCellRenderDefault());
        }

        tuning2ByteTableArray[tuning2ByteNumber].getColumnModel().getColumn(dqsPosition).setCellRenderer(new EyeCenteringTuningCellRender());
        tuning2ByteTablePanelArray[tuning2ByteNumber].setVisible(true);

        tuningProgressIndication++;
        progressBar.setValue(tuningProgressIndication);
    }

    private Double unitConversion(String value) {
        double unitDouble = 0.0;
        switch (value) {
            case "0":
                unitDouble = -61.68;
                break;
            case "1":
                unitDouble = -41.12;
                break;
            case "2":
                unitDouble = -20.56;
                break;
            case "3":
                unitDouble = 0.0;
                break;
            case "4":
                unitDouble = 20.56;
                break;
            case "5":
                unitDouble = 41.12;
                break;
            case "6":
                unitDouble = 61.68;
                break;
            case "7":
                unitDouble = 82.24;
                break;
            default:
                log.debug("[DDR PANEL] Value is not handled to set a valid unit.");
                break;
        }
        log.debug("[DDR PANEL] unitConversion(), value: " + unitDouble);
        return unitDouble;
    }

    private double phaseConversion(String value) {
        double phaseDouble = 0.0;
        switch (value) {
            case "0":
                phaseDouble = 36.0;
                break;
            case "1":
                phaseDouble = 54.0;
                break;
            case "2":
                phaseDouble = 72.0;
                break;
            case "3":
                phaseDouble = 90.0;
                break;
            case "4":
                phaseDouble = 108.0;
                break;
            case "5":
                phaseDouble = 126.0;
                break;
            case "6":
                phaseDouble = 144.0;
                break;
            default:
                log.debug("[DDR PANEL] Value is not handled to set a valid phase.");
                break;
        }
        log.debug("[DDR PANEL] phaseConversion(), value: " + phaseDouble);
        return phaseDouble;

    }

    private int getFactor(int value) {
        int factor = 0;
        switch (value) {
            case 0:
                factor = 3;
                break;
            case 1:
                factor = 2;
                break;
            case 2:
                factor = 1;
                break;
            case 3:
                factor = 0;
                break;
            case 4:
                factor = 1;
                break;
            case 5:
                factor = 2;
                break;
            case 6:
                factor = 3;
                break;
            case 7:
                factor = 4;
                break;
            default:
                log.debug("[DDR PANEL] Value is not handled to set a valid factor.");
                break;
        }
        log.debug("[DDR PANEL] factor: " + factor);
        return factor;
    }

    public void clearTuningResult() {
        log.info("[DDR PANEL] Clean-up the Tuning tab.");

        stopTuningTimer(0);

        // remove the current taskPane
        taskPaneContainer.setVisible(false);

        saveTuningConfigurationBtn.setEnabled(false);

        taskPaneContainer.removeAll();

        // clear all tables
        for (int u = 0; u < byteCount; u++) {
            if (tuning1ModelTableArray[u].getRowCount() > 0) {
                tuning1ModelTableArray[u].getDataVector().removeAllElements();
                tuning1ModelTableArray[u].fireTableDataChanged();
                tuning1ByteTablePanelArray[u].setVisible(false);
            }
            if (tuning2ModelTableArray[u].getRowCount() > 0) {
                tuning2ModelTableArray[u].getDataVector().removeAllElements();
                tuning2ModelTableArray[u].fireTableDataChanged();
                tuning2ByteTablePanelArray[u].setVisible(false);
            }
        }
        startTuningTestExecutionBtn.setText("Start Tuning");

    }

    public void clearTuningPanel() {
        log.info("[DDR Panel] clear tuning panel content and keep tests list");

        if (startTuningTestExecutionBtn.getText().equals("Abort Tuning")) {
            log.trace("[DDR PANEL] Stop Tuning Timer: " + timerId);
            stopTuningTimer(0);
            stopTuningTimer(timerId);

            log.info("[DDR PANEL] DDR Tuning is still ongoing, abort it.");
            final String abort = "\u0003";
            creator.boardConnectionPanel.abortTuningTest(abort);
            startTuningTestExecutionBtn.setText("Start Tuning");
            abortTuning = false;
        }
    }

    public void saveTuningConfiguration() {
        // set tuning parameters to ddr panel structures
        ddrTuningParameters.setByteNumber(byteCount);
        for (int u = 0; u < byteCount; u++) {
            setTuning1ByteHashMap = tuning1ByteHashMap[u].entrySet();
            tuning1ByteIterator = setTuning1ByteHashMap.iterator();
            dQDelayArray = new int[8];
            while (tuning1ByteIterator.hasNext()) {
                tuning1ByteEntry = tuning1ByteIterator.next();
                if (tuning1ByteEntry.getKey() != null) {
                    log.debug("[DDR PANEL] Byte: " + u + ", bit: " + tuning1ByteEntry.getKey() + ", DQS Value: " + tuning1ByteEntry.getValue());
                    dQDelayArray[tuning1ByteEntry.getKey()] = tuning1ByteEntry.getValue();
                }
            }
            setTuning2ByteHashMap = tuning2ByteHashMap[u].entrySet();
            tuning2ByteIterator = setTuning2ByteHashMap.iterator();

            while (tuning2ByteIterator.hasNext()) {
                tuning2ByteEntry = tuning2ByteIterator.next();

                if (tuning2ByteEntry.getKey() != null) {
                    log.debug("[DDR PANEL] Key: " + tuning2ByteEntry.getKey() + "Value: " + tuning2ByteEntry.getValue());
                }
            }

            ddrTuningParameters.setBitDqDelayParameters(u, dQDelayArray);
            ddrTuningParameters.setDQSTuningParameters(u, tuning2ByteEntry.getValue(), tuning2ByteEntry.getKey());
        }
        // set tuning parameters to platform settings structures
        final int status = ddrUpdateTuningRegisters.UpdateRegisters();
        switch (status) {
            case 0: {
                // case of successful operation
                final String verdict = "<html>Tuning parameters successfully saved to current DDR configuration.<br>"
                        + "You can check changes in the STM32CubeMx 'Configuration' tab, ‘DDR Configuration' block,<br>"
                        + "and the ‘DDR tuning' tab.<br>"
                        + "</html>";
                JOptionPane.showMessageDialog(creator.panelFullScreen, verdict, "DDR Test Suite Info", JOptionPane.INFORMATION_MESSAGE);
                outputPanel.printDdrMessage("DDR tuning results saved to current DDR configuration");
                break;
            }
            case -1: {
                // case of no valid configuration file opened
                final String verdict = "<html>Tuning parameters have not been saved to current DDR configuration.<br>"
                        + "Please ensure you have a valid configuration opened with high level DDR settings correctly filled in.<br>"
                        + "</html>";
                JOptionPane.showMessageDialog(creator.panelFullScreen, verdict, ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
                outputPanel.printDdrMessage("DDR tuning results NOT saved to current DDR configuration because no configuration opened");
                break;
            }
            case -2: {
                // case of unexpected error, not handled
                final String verdict = "Tuning Param Write KO No Details";
                JOptionPane.showMessageDialog(creator.panelFullScreen, verdict, ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
                outputPanel.printDdrMessage("DDR tuning results NOT saved to current DDR configuration");
                break;
            }
            default: {
                log.debug("[DDR PANEL] Update parameters status is unknown and not handled");
                break;
            }
        }

    }

    public void informUser() {
        log.info("[DDR PANEL] informUser");
        // Inform user that results are lost
        if (saveTuningConfigurationBtn.isEnabled()) {
            final JFrame parent = new JFrame();
            final int status = JOptionPane.showConfirmDialog(parent, "<html><br>The Tuning parameters have not been propagated to the current DDR configuration.<br>Do you want to save it?</html>",
                    "DDR Test Suite Info", JOptionPane.YES_NO_OPTION);
            parent.dispose();
            if (status == JOptionPane.YES_OPTION) {

                new Thread() {
                    @Override
                    public void run() {
                        // call linked button treatment
                        saveTuningConfiguration();
                        clearTuningResult();
                        handleSavingListener(false);
                    }
                }.start();
                parent.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            } else {
                clearTuningResult();
                handleSavingListener(false);
            }
        }
    }

    public boolean handleSavingListener(boolean value) {
        return value;
    }

    public boolean getHandleSavingListener(boolean value) {
        return value;
    }

    public void enableStartTuningBtn(boolean enable) {
        startTuningTestExecutionBtn.setEnabled(enable);
    }

    private void startTuningTimer(int timerId) {

        log.trace("[DDR PANEL] start tuningExecutionTimer: " + timerId);
        tuningExecutionTimer[timerId] = new Timer();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                final String info = "<html>Tuning execution abnormally long, you must check and re-initialize the connection.<br>"
                        + "</html>";
                final Object[] options = {"OK"};
                final int choice = JOptionPane.showOptionDialog(creator.testsPanel, info, "DDR Test Suite Info", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
                if (choice == 0) {
                    creator.boardConnectionPanel.disconnectBoard(true);
                    log.warn("[DDR PANEL] No more communication with target, board has been disconnected");
                }

            }
        };
        tuningExecutionTimer[timerId].schedule(task, DDR_TUNING_EXECUTION_TIMER);
    }

    public void stopTuningTimer(int timerId) {
        if (tuningExecutionTimer[timerId] != null) {
            log.trace("[DDR PANEL] stop tuningExecutionTimer: " + timerId);
            tuningExecutionTimer[timerId].cancel();
            tuningExecutionTimer[timerId].purge();
        }
    }

    public int getActiveTuningTimer() {
        if (tuningExecutionTimer[timerId] != null) {
            log.trace("[DDR PANEL] active tuningExecutionTimer: " + timerId);
        }
        return timerId;
    }

}
