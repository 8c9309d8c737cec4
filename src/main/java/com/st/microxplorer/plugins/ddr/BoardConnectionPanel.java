/*
 * Builds the DDR panel and runs its link to a target board over a serial port. The link can first
 * load a boot loader into SYSRAM through an external programmer CLI, and it carries test, tuning
 * and register commands to the target. The Connect listener is the hub: it refreshes the port
 * list, checks the prerequisites, posts the load and opens the port through
 * creator.mainPanel.dataTreatment. programApiInfo, uartConnected, uartError and uartTimeOut then
 * move the view through Connecting, Connected and back. These callbacks share the flags
 * uartOpened, flashSRAM, samePort and programmingDone, and the Connect button's own text selects
 * what the next click and disconnectBoard do. Target replies come back through the parse methods
 * for board info, MSTR width, DQS registers and the two test lists, and chosen paths persist in a
 * user Preferences node.
 */
package com.st.microxplorer.plugins.ddr;

import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ip.ipddr.model.DdrGenericParameters;
import com.st.microxplorer.plugins.osutils.OsUtils;
import com.st.microxplorer.plugins.outputPanel.FeedOutputPanelDdr;
import com.st.microxplorer.util.MXGuiUtils;
import com.st.mtt.programmerapi.ProgApiEvent;
import com.st.mtt.programmerapi.ProgApiEventListener;
import com.st.mtt.programmerapi.ProgrammerApi;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.PopupFactory;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.log4j.Logger;

/**
 * Acts as the listener for programmer API events through programApiInfo and as a hyperlink
 * listener; the constants used unqualified throughout come from DdrPluginConstants.
 */
public class BoardConnectionPanel extends JPanel implements ProgApiEventListener, DdrPluginConstants, HyperlinkListener {

    final static Logger log = Logger.getLogger(BoardConnectionPanel.class.getName());
    
    // file chooser to select uBootSpl file
    private JFileChooser uBootSplFileChooser = new JFileChooser();
    /**
     * A separate chooser for the programmer CLI, so each chooser keeps its own filter and current
     * folder between openings.
     */
    private JFileChooser programmerFileChooser = new JFileChooser();
    
    /**
     * Connection-state images for the connection label, resolved in the constructor against
     * RELATIVE_PICTURE_FOLDER; the main panel's status is set separately, by image file name.
     */
    URL imgConnected; 
    URL imgNotConnected;
    URL imgConnecting;
    URL infoImage;
    URL settingsImage;
    private final URL passImage;
    private final URL warningImage;
    /**
     * Icons for the USB/UART toggle. An ImageIcon built from a URL takes the URL text as its
     * description, so getIcon().toString() contains the image file name, and every mode check
     * against RIGHT or "left" in this class relies on that.
     */
    private final URL leftActiveImage;
    private final URL rightActiveImage;
    
    /**
     * True from the moment a connect attempt passes its checks, or the link comes up, until
     * disconnectBoard, uartError, uartTimeOut or a failed load clears it; while it is true a
     * Connect click takes the disconnect/abort branch.
     */
    private boolean uartOpened;
    /**
     * Set by uartConnected and cleared at the start of each connect attempt; while it is true a
     * programming failure event is not reported.
     */
    private boolean uartConnected;
    /**
     * True when loading is enabled and a loader file path is known, and it decides whether a
     * connect attempt loads SYSRAM before opening the port. The checkbox, the loader file chooser
     * and uartTimeOut set it; unchecking the box or cancelling the CLI browse dialog clears it.
     */
    private boolean flashSRAM;
    /**
     * Latched when the programmer reports exactly 100 %, so later progress events stop touching
     * the monitor and the success branch of programApiInfo runs; cleared at each connect attempt.
     */
    private boolean programmingDone;
    
    // DDR plugin GUI creator instance
    protected MainDdr creator;

    //Button
    protected JButton connectBtn;
    protected JCheckBox loadFirmwareOnCheckBox;
    private JComboBox sRamComboBox;
    private JComboBox boardConnectionComboBox;
    
    //Recorded Folder
    private String sRamFolderFromUser = "";
    private String uBootSplFolderFromUser = "";
    private String programmerFolderFromUser = "";  
    /**
     * Three views of the CLI path. pathToProgrammerCLI is what the connect prerequisite checks,
     * and storedPathOfProgrammerCLI mirrors the saved preference. pendingPathToProgrammerCLI holds
     * a path browsed in the settings frame until Ok saves it or Cancel or closing drops it, and is
     * null when nothing is pending.
     */
    private String pathToProgrammerCLI = "";
    private String storedPathOfProgrammerCLI;
    private String pendingPathToProgrammerCLI;
    /**
     * Loader file path, restored from preferences in the constructor and replaced by the file
     * chooser; empty means no file was chosen, which makes the connect check refuse a SYSRAM load.
     */
    private String pathToUbootSplBin = "";
    /**
     * Raw size text from the last parsed info line, kept so that newDdrFrequency can rebuild that
     * line with a new speed.
     */
    protected String ddrSize = "";
    private String ddrSizeGBits;
    private String ddrname;
    private String ddrFrequency;
    
    //Pane
    private File file;
    private JButton selectFileBtn;
    
    //Registers
    private String register;
    /**
     * Last value text cut out of each dxNdqstr reply, ten characters long.
     */
    public String dx0dqstrRegister;
    public String dx1dqstrRegister;
    public String dx2dqstrRegister;
    public String dx3dqstrRegister;
    /**
     * The N in the next "edit dxNdqstr" command. It goes up by one after each edit and returns to
     * 0 in updateTestResult, so the DQS register replies are expected in the order dx0, dx1, dx2,
     * dx3.
     */
    private int byteIndex =0;
   
    /**
     * Test list under construction. testCount comes from the "test:N" header, myTestList is sized
     * to it and testIndex counts the entries received; both counters return to 0 once the list is
     * complete.
     */
    private int testCount;
    private String[] myTestList;
    private int testIndex;
    
    //ComboBox Listener
    private boolean sRamComboBoxArrowBtnIsPressed;
    /**
     * Set while a combo's popup is opening, so that addComPort refills and reopens only that
     * combo; addComPort clears it after showing the popup.
     */
    private boolean comboBoxArrowBtnIsPressed;
    
    //Boolean
    private boolean samePort;
    /**
     * decrease records whether the last decreaseDecimalValue call lowered a step; a later step2
     * pass then raises the step by 2 instead of 1. samePort, just above, is true after the user
     * confirms loading and connecting over one port, and it delays opening the port until
     * programApiInfo sees the load succeed.
     */
    private boolean decrease;
    /**
     * Marks a direct connection with SYSRAM loading off, where the loader is expected to be in
     * flash memory already; it lets such an attempt reach the block that opens the port.
     */
    private boolean sdCard;
    
    //Board Info
    private JLabel boardInfo;  
    private JLabel boardInfoLabel;
    
    //Panel : Commands
    private JLabel ddrInteractive;    
    private JLabel info1;
    private JLabel info2;
    /**
     * HTML help shown in a popup while the pointer is over info2, and hidden again when the
     * pointer leaves the pane.
     */
    private JEditorPane ddrInteractiveEditorPane;
    private JPopupMenu ddrInteractivePopup;
    private JLabel info3;
    
    //Label
    private JButton settingsBtn;
    private JSeparator verticalSeparator;
    private JSeparator verticalSeparator2;
    private JLabel sRamFlashLabel;
    private JLabel connection;
    private JLabel portSelection;
    private JLabel uartLabel;
    private JLabel usbLabel;
    private JLabel uBootSplPathLabel;
    private JLabel userLabel;
    private JLabel defaultLabel;
    
    private JTextField uBootSplPathTextField;
    /**
     * Receives the short status messages printed on connection, board info, register loads and
     * SYSRAM loads.
     */
    private transient FeedOutputPanelDdr outputPanel;

    
    /**
     * Last result of getFrequencyDouble in MHz, and the number text it was parsed from.
     */
    protected double frequencyDouble;
    protected String frequencyStringValue;
    /**
     * Holds the CLI path to use and performs the SYSRAM load, reporting progress through
     * programApiInfo while the panel is registered as its listener. Each connect that loads adds
     * the listener, and each success, failure or confirmed abort removes it.
     */
    private transient ProgrammerApi programmerApi = new ProgrammerApi();
    /**
     * Created on the event queue for each load and closed on success or failure; programApiInfo
     * checks whether it was cancelled to decide whether to abort.
     */
    private transient ProgressMonitor progressMonitor;
   
    private JFrame flashProgressFrame;
    private JFrame programmerFrame;
    private JButton oKBtn;
    private JButton cancelBtn;
    private JButton browseBtn;
    /**
     * pathOfProgrammer holds the CLI path that setProgrammerValue found; createProgrammerFrame
     * falls back to it when no path is saved.
     */
    private String pathOfProgrammer;
    private String oldPathOfProgrammer;
    private JTextField programmerVersionTF;
    private JTextField programmerTF;
    /**
     * Placeholder event, passed to programApiInfo once during construction.
     */
    private transient ProgApiEvent mclProgApiEvent = new ProgApiEvent(this, 0, "");
    /**
     * Runs the programmer in loadSTM32Firmware.
     */
    private transient Thread thread;
    
    //Panel
    private JPanel stm32CubeProgrammerPanel;
    
    //Labels settings
    private JLabel foundProgrammer= new JLabel();
    private JLabel programmerWebURL = new JLabel();
    private String stm32CubeProgrammerUrl = "http://downloads.example/programmer";
    private String programmerWebAddressString = "<html><a href=\" " + stm32CubeProgrammerUrl
            + "\"> STM32CubeProgrammer </a></html>";
    private JLabel executableFilePath = new JLabel();
    private JLabel programmerVersion = new JLabel();
    
    //Listener
    private transient PopupMenuListener boardConnectionListener;
    private transient PopupMenuListener sRamComboBoxListener;
    private String miniProgVersion;
    private transient DdrGenericParameters genericParamAccess;
    
    //info
    private String errorMessage;
    private String errorMessageFormat;
    /**
     * Its icon, not isSelected, is what the rest of the class reads as the USB or UART choice; the
     * item listener keeps the icon in step with the selection.
     */
    private JToggleButton toggleButton = new JToggleButton("");
    private transient ItemListener itemListener;
    /**
     * Latest port names as split by addComPort. The array starts as UART_COUNT nulls, so a null
     * first entry means no port list has arrived yet.
     */
    private String[] uartListString = new String[UART_COUNT];
    /**
     * Number of names in uartListString, used as the loop bound when the Connect handler checks
     * the selected port.
     */
    private int uartComCount;
    private boolean boardConnectionComPortIsAvailable;
    /**
     * Set by addComPort when it finishes; the Connect handler clears it and reads the list once it
     * is set again.
     */
    private boolean comPortListIsRefreshed;
    /**
     * Horizontal gap placed before the SYSRAM combo, chosen per operating system in the
     * constructor.
     */
    private int osGap;
    /**
     * Set whenever a tuning-list or test-list line arrives and cleared by disconnectBoard; read
     * through getTuningTestStatus and getTestsStatus.
     */
    private boolean ddrTuningTestLoaded;
    private boolean ddrTestLoaded;
    private String mstrRegister;
    /**
     * Either BYTE_COUNT16_BITS or BYTE_COUNT32_BITS, chosen from the MSTR width bit by
     * getBusDataWidth.
     */
    private int byteCount;
    private String validFreq;
    private String ddrMode;
    /**
     * Integer value and binary text of the register last read by getCurrentBitValue. Between its
     * two step updates, updateRegister edits binRegisterFormat in place.
     */
    private int decimalRegisterValue;
    private String binRegisterFormat;
    private IP iPMode;
    private PopupFactory pf = new PopupFactory();
    
    //OS
    private String infoOS;
    private String stLinkDriverLink;
    
    /**
     * Cleared by abortTest and by disconnectBoard.
     */
    protected Boolean infiniteTest = false;
    
    /**
     * Builds every widget, lays them out, restores the saved loader and CLI paths from preferences
     * and attaches all listeners. setProgrammerValue runs during construction, so the CLI path is
     * known before the first Connect.
     */
    public BoardConnectionPanel(MainDdr creator) {
        this.creator = creator;
        
        //output panel
        outputPanel = new FeedOutputPanelDdr();
        
        //OS
        OsUtils osNameTest = new OsUtils();
        // The OS name picks the help text, the driver link and the layout gap; any name other than
        // the three listed falls back to the Windows values.
        String osNameString = osNameTest.getOsName();
        
        switch (osNameString) {
            case WINDOWS:
                log.debug("[DDR PANEL] operating system: Windows");
                infoOS = INFO_OS_WINDOWS;
                stLinkDriverLink = "https://downloads.example/driver-windows.html";
                osGap = WINDOWS_GAP;
                break;
            case "Unix":
                log.debug("[DDR PANEL] operating system: Unix");
                infoOS = INFO_OS_LINUX;
                stLinkDriverLink = "https://downloads.example/driver-linux.html";
                osGap = UNIX_GAP;
                break;
            case "Linux":
                osGap = UNIX_GAP;
                infoOS = INFO_OS_LINUX;
                stLinkDriverLink = "https://downloads.example/driver-linux.html";
                log.debug("[DDR PANEL] operating system: Linux");
                break;
            default:
                infoOS = INFO_OS_WINDOWS;
                stLinkDriverLink = "https://downloads.example/driver-windows.html";
                osGap = WINDOWS_GAP;
                break;
        }

        // Runs once with the placeholder event. No progress monitor exists yet, so the abort and
        // progress branches, which both need one, do nothing.
        programApiInfo(mclProgApiEvent);
        
        log.debug("[DDR PANEL] Available data streams declared on the API :");

        toggleButton.setVisible(true);

        /*
         Disable textfield(strings paths)
         */
        uBootSplPathTextField = new JTextField();
        uBootSplPathTextField.setFont(STFonts.FONT_SMALL_REGULAR);
        uBootSplPathTextField.setEditable(false);
        uBootSplPathTextField.setPreferredSize(new Dimension(U_BOOT_SPL_PATH_TF_WIDTH, U_BOOT_SPL_PATH_TF_HEIGHT));
        uBootSplPathTextField.setText("");

        /*
         load uBootSplBin path into textfield
         */
        if (Preferences.userRoot().node("stm_microxplorer").get("DDR_U_BOOT_SPL_FILE_PATH", "").equals("")) {
            pathToUbootSplBin = "";
        } else {
            pathToUbootSplBin = Preferences.userRoot().node("stm_microxplorer").get("DDR_U_BOOT_SPL_FILE_PATH", ""); 
            log.debug("[DDR PANEL] pathToUbootSplBin : "+ pathToUbootSplBin);
        }
        
        // The CLI path is restored the same way, and a saved value fills both the working path and
        // the stored mirror. setProgrammerValue may still replace the working path with the CLI
        // that the API finds.
        if (Preferences.userRoot().node("stm_microxplorer").get("DDR_CUBE_PROGRAMMER_CLI_PATH", "").equals("")) {
            pathToProgrammerCLI = "";
        } else {
            pathToProgrammerCLI = storedPathOfProgrammerCLI = Preferences.userRoot().node("stm_microxplorer").get("DDR_CUBE_PROGRAMMER_CLI_PATH", "");
            log.trace("[DDR PANEL] storedPathOfProgrammerCLI : "+ storedPathOfProgrammerCLI);

        }      
        // The tooltip and the text both show the full saved path, which may be wider than the
        // fixed-size field.
        uBootSplPathTextField.createToolTip();
        uBootSplPathTextField.setToolTipText(pathToUbootSplBin);
        uBootSplPathTextField.setText(pathToUbootSplBin);
        
        //Board Info
        boardInfo = new JLabel("                   ");
        boardInfo.setFont(STFonts.FONT_SMALL_BOLD);
        boardInfo.setVisible(true);
       
        //USB Labels
        portSelection = new JLabel("       Port selection:  ");
        portSelection.setFont(STFonts.FONT_SMALL_REGULAR);
        uartLabel = new JLabel("UART");
        uartLabel.setFont(STFonts.FONT_SMALL_REGULAR);
        usbLabel = new JLabel("USB");
        usbLabel.setFont(STFonts.FONT_SMALL_REGULAR);
        portSelection.setEnabled(false);
        
        //U-Boot Labels
        uBootSplPathLabel = new JLabel("       U-Boot SPL file:");
        uBootSplPathLabel.setFont(STFonts.FONT_SMALL_REGULAR);
        userLabel = new JLabel("User");
        defaultLabel = new JLabel("Default");
        uBootSplPathLabel.setEnabled(false);
        uartLabel.setEnabled(false);
        usbLabel.setEnabled(false);
        userLabel.setEnabled(false);
        defaultLabel.setEnabled(false);
        
        //Board info
        boardInfoLabel = new JLabel("Target Information");
        boardInfoLabel.setFont(STFonts.FONT_MEDIUM_BOLD);
        ddrInteractive = new JLabel("DDR Interactive");
        ddrInteractive.setFont(STFonts.FONT_MEDIUM_BOLD);

        //Layout 
        JPanel panel = new JPanel();
        panel.setVisible(true);
        // The inner panel fills the whole component in both directions; the real layout is set on
        // that panel further down.
        GroupLayout groupLayout = new GroupLayout(this);
        groupLayout.setHorizontalGroup(
                groupLayout.createSequentialGroup()
                        .addComponent(panel, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
        );

        groupLayout.setVerticalGroup(
                groupLayout.createSequentialGroup()
                        .addComponent(panel, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
        );

        // The checkbox gates everything about SYSRAM loading: until it is checked, the loading
        // labels, the toggle, the SYSRAM port combo and the file button stay disabled.
        loadFirmwareOnCheckBox = new JCheckBox("Load U-Boot SPL on SYSRAM first");
        loadFirmwareOnCheckBox.setFont(STFonts.FONT_SMALL_REGULAR);

        selectFileBtn = new JButton("Select files");
        selectFileBtn.setEnabled(false);
        selectFileBtn.setPreferredSize(new Dimension(SELECT_FILE_BTN_WIDTH, SELECT_FILE_BTN_HEIGHT));
        selectFileBtn.setFont(STFonts.FONT_SMALL_REGULAR);

        JLabel programOverLabel = new JLabel("Load over :");
        sRamFlashLabel = new JLabel("SYSRAM Loading");
        sRamFlashLabel.setFont(STFonts.FONT_MEDIUM_BOLD);
        // Both combos start with the single entry Select COM, which addComPort replaces once ports
        // are known.
        sRamComboBox = new JComboBox();
        sRamComboBox.setFont(STFonts.FONT_SMALL_REGULAR);
        sRamComboBox.addItem("Select COM");
        sRamComboBox.setPreferredSize(new Dimension(COMBO_BOX_WIDTH, COMBO_BOX_HEIGHT));
        // One centred renderer is shared by both port combos.
        DefaultListCellRenderer renderComboBox = new DefaultListCellRenderer();
        renderComboBox.setHorizontalAlignment(DefaultListCellRenderer.CENTER);
        sRamComboBox.setRenderer(renderComboBox);

        boardConnectionComboBox = new JComboBox();
        boardConnectionComboBox.setFont(STFonts.FONT_SMALL_REGULAR);
        boardConnectionComboBox.addItem("Select COM");
        boardConnectionComboBox.setRenderer(renderComboBox);
        boardConnectionComboBox.setPreferredSize(new Dimension(COMBO_BOX_WIDTH, COMBO_BOX_HEIGHT));
        selectFileBtn.setEnabled(false);
        programOverLabel.setEnabled(false);

        // set bcuttons size and font
        toggleButton.setSize(new Dimension(TOGGLE_BTN_WIDTH, TOGGLE_BTN_HEIGHT));
        toggleButton.setPreferredSize(new Dimension(TOGGLE_BTN_WIDTH, TOGGLE_BTN_HEIGHT));
        toggleButton.setMaximumSize(new Dimension(TOGGLE_BTN_WIDTH, TOGGLE_BTN_HEIGHT));
        toggleButton.setFont(STFonts.FONT_SMALL_REGULAR);
        toggleButton.setContentAreaFilled(false);
        toggleButton.setEnabled(false);
        sRamComboBox.setEnabled(false);

        // Disabled until addComPort finds at least one port.
        connectBtn = new JButton(CONNECT);
        connectBtn.setFont(STFonts.FONT_SMALL_REGULAR);
        connectBtn.setPreferredSize(new Dimension(CONNECT_BTN_WIDTH, CONNECT_BTN_HEIGHT));
        connectBtn.setEnabled(false);

        //panel connection icon
        connection = new JLabel();
        imgConnected = getClass().getResource(RELATIVE_PICTURE_FOLDER + "greenForConnected.png");
        imgNotConnected = getClass().getResource(RELATIVE_PICTURE_FOLDER + RED_FOR_NOT_CONNECTED);
        imgConnecting = getClass().getResource(RELATIVE_PICTURE_FOLDER + "orangeForConnecting.png");
        infoImage = getClass().getResource(RELATIVE_PICTURE_FOLDER + "info.gif");
        settingsImage = getClass().getResource(RELATIVE_PICTURE_FOLDER + "settings.png");
        passImage = getClass().getResource(RELATIVE_PICTURE_FOLDER + "pass.png");
        warningImage = getClass().getResource(RELATIVE_PICTURE_FOLDER + "warning.png");

        verticalSeparator = new JSeparator(JSeparator.VERTICAL);
        verticalSeparator.setMaximumSize(new Dimension(1, 120));

        verticalSeparator2 = new JSeparator(JSeparator.VERTICAL);
        verticalSeparator2.setMaximumSize(new Dimension(1, 120));

        info1 = new JLabel("");
        // The tooltip lists the loading steps in the order the Connect handler expects them to be
        // done.
        info1.setIcon(new ImageIcon(infoImage));
        info1.setToolTipText("<html><b>SYSRAM Loading</b> option is used to load U-Boot SPL into SYSRAM before estalishing the DDR Interactive connection</b><br><br><b>Loading steps:</b><br>" +
         "0. Boot pins have to select 'Serial boot mode'<br>" +
         "1. Verify Loading settings   (it may propose you to Install STM32CubeProgrammer if not already installed)<br>" +
         "2. Choose USB or COM port for the Loading<br>" +
         "3. Select the U-Boot SPL file from your build directory<br>" +
         "4. Reset your board before connecting with 'Connect' button on DDR Interactive area</html>"); 

        // A bare icon button with no border, margin, focus mark or filled area; it opens the
        // settings frame.
        settingsBtn = new JButton();
        settingsBtn.setBorderPainted(false);
        settingsBtn.setBorder(null);
        settingsBtn.setFocusPainted(false);
        settingsBtn.setMargin(new Insets(0, 0, 0, 0));
        settingsBtn.setContentAreaFilled(false);
        settingsBtn.setIcon(new ImageIcon(settingsImage));
        settingsBtn.setToolTipText("Connection settings");

        // Replaces the empty label created above; this instance is the one placed in the layout.
        connection = new JLabel(NOT_CONNECTED, new ImageIcon(imgNotConnected), JLabel.RIGHT);

        info2 = new JLabel("");
        info2.setIcon(new ImageIcon(infoImage));
        
        
        String text = "<html>'DDR Test Suite' connects to the target via <b>'DDR interactive'</b> mode embedded in U-Boot SPL module" +
                    "<br>The DDR Interactive mode is available in <b>'Basic Boot'</b> mode U-Boot SPL . Make sure to use U-Boot SPL file with this mode"+
                    "<br><br><b>Connection steps:</b>" +
                    "<br>1. Choose the COM port for the communication with U-Boot SPL module (direct UART, virtual COM port, ...)"+"<br>" +
                    infoOS +" <a href='"+ stLinkDriverLink+"'>ST-Link driver</a>."+"<br>"+
                                    "2. Enable SYSRAM loading if U-Boot SPL is not available in Flash memory (eMMC, SDCARD, ...)" +
             "<br>3. Ensure the boot mode is correct on the target: boot from Flash memory or from SYSRAM. Tune jumpers or 0 ohm if required"+
             "<br>4. Click on 'Connect'"+"<br>"+
            "5a. If U-Boot SPL is programmed in Flash memory, reset the platform at this step"+
             "<br>5b. if U-Boot SPL is loaded in SYSRAM, reset of the platform to be done before the 'Connect'" +
            "</html>";
        
                              
        ddrInteractiveEditorPane = new JEditorPane(new HTMLEditorKit().getContentType(), text);
       
        // Styles the HTML body with the chart white colour and the family and size of
        // EDITOR_PANE_FONT.
        String bodyRule = "body {" +
        "color:" + STGraphicChart.White.getHexaColor() + "; " +
        "font-family: " + EDITOR_PANE_FONT.getFamily() + "; " +
        "font-size: " + EDITOR_PANE_FONT.getSize() + "pt; " +
    "}";
        ((HTMLDocument) ddrInteractiveEditorPane.getDocument()).getStyleSheet().addRule(bodyRule);
         ddrInteractiveEditorPane.setEditable(false);
         ddrInteractiveEditorPane.setVisible(false);
         ddrInteractiveEditorPane.setContentType("text/html");
         ddrInteractiveEditorPane.addHyperlinkListener(new HyperlinkListener() {
        @Override
        public void hyperlinkUpdate(HyperlinkEvent e) {
           // Only activated links open, and only where the Desktop API is supported; a browse
           // failure is printed and otherwise ignored.
           if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && Desktop.isDesktopSupported()) {
                  try {
                         Desktop.getDesktop().browse(e.getURL().toURI());
                  } catch (IOException | URISyntaxException e1) {
                         e1.printStackTrace();
                  }
               }
          }
         });
         ddrInteractivePopup = new JPopupMenu();
         ddrInteractivePopup.setBorderPainted(false);
         ddrInteractivePopup.setBackground(EDITOR_PANE_BCKGRND_COLOR);
         ddrInteractivePopup.setForeground(Color.WHITE);
         ddrInteractivePopup.setBorder(EDITOR_PANE_BORDER); 
         ddrInteractiveEditorPane.setBackground(EDITOR_PANE_BCKGRND_COLOR);
         ddrInteractiveEditorPane.setForeground(Color.WHITE);
         ddrInteractiveEditorPane.setBorder(EDITOR_PANE_BORDER);
         // The popup size is looked up from the editor font size, for example 12 pt gives 440 by
         // 290 and 16 pt gives 560 by 365. A size outside 7 to 23 leaves both values at 0.
         int fontSize = ddrInteractiveEditorPane.getFont().getSize();

         int popupWidth = 0;
         int popupHeight = 0;
         switch (fontSize){
         case 7:
             popupWidth  = 280;
             popupHeight = 160;
             break;
         case 8:
             popupWidth  = 300;
             popupHeight = 180;
             break;
         case 9:
             popupWidth  = 360;
             popupHeight = 210;
             break;
         case 10:
             popupWidth  = 420;
             popupHeight = 240;
             break;
         case 11:
             popupWidth  = 420;
             popupHeight = 270;
             break;
         case 12:
             popupWidth  = 440;
             popupHeight = 290;
             break;
         case 13:
             popupWidth  = 500;
             popupHeight = 310;
             break;
         case 14:
             popupWidth  = 520;
             popupHeight = 330;
             break;
         case 15:
             popupWidth  = 540;
             popupHeight = 345;
             break;
         case 16:
             popupWidth  = 560;
             popupHeight = 365;
             break;
         case 17:
             popupWidth  = 580;
             popupHeight = 395;
             break;
         case 18:
             popupWidth  = 590;
             popupHeight = 440;
             break;
         case 19:
             popupWidth  = 590;
             popupHeight = 455;
             break;
         case 20:
             popupWidth  = 700;
             popupHeight = 470;
             break;
         case 21:
             popupWidth  = 700;
             popupHeight = 510;
             break;
         case 22:
             popupWidth  = 700;
             popupHeight = 530;
             break;
         case 23:
             popupWidth  = 700;
             popupHeight = 550;
             break;

         }
         ddrInteractivePopup.setPopupSize(new Dimension(popupWidth, popupHeight));
         // Leaving the pane hides both the pane and its popup; entering info2 shows them again at
         // the pointer position.
         ddrInteractiveEditorPane.addMouseListener(new MouseAdapter(){
            @Override
            public final void mouseExited(final MouseEvent evt){
               ddrInteractiveEditorPane.setVisible(false);
               ddrInteractivePopup.setVisible(false);
            }
         });
         ddrInteractivePopup.add(ddrInteractiveEditorPane);
         info2.addMouseListener(new MouseAdapter() {
             @Override
             public void mouseEntered(MouseEvent evt) {
                 ddrInteractiveEditorPane.setVisible(true);
                 ddrInteractivePopup.show(evt.getComponent(), evt.getX(), evt.getY());
             }
         });
    

         // info3 explains the three values that updateBoardInfo fills into boardInfo.
         info3 = new JLabel("");
         info3.setIcon(new ImageIcon(infoImage));
         info3.setToolTipText("<html><b>Config name</b> is the current DDR configuration applied on the target"+
         "<br><b>DDR Size</b> is the DDR size detected by U-Boot SPL" +
         "<br><b>DDR Freq</b> is the DDR clocking reported by U-Boot SPL</html>");

        // Horizontal layout in five columns: connection controls, a separator, SYSRAM loading
        // controls, a second separator and board info. The gap before the SYSRAM combo is the
        // OS-specific osGap.
        GroupLayout layout = new GroupLayout(panel);
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                 .addGap(0, 0, 0)
                                 .addGroup(layout.createSequentialGroup()
                                 .addGap(80, 80, 80)
                                 .addComponent(ddrInteractive)
                                 .addGap(40, 40, 40)
                                 .addComponent(info2)
                                 .addGap(20,20,20))
                                 .addGroup(layout.createSequentialGroup()
                                 .addGap(0, 0, 0)
                                 .addComponent(boardConnectionComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                 .addGap(20, 20, 20)
                                 .addComponent(connectBtn, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                 .addGap(20,20,20))
                                 .addGroup(layout.createSequentialGroup()
                                         .addComponent(connection))
                      )
                      .addGap(20, 20, 20)
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addGap(20, 20, 20)
                                    .addComponent(verticalSeparator)
                                    )
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addGroup(layout.createSequentialGroup()
                                            .addGap(80, 80, 80)
                                            .addComponent(sRamFlashLabel)
                                            .addGap(40, 40, 40)
                                            .addComponent(info1)
                                            .addGap(20, 20, 20)
                                            .addComponent(settingsBtn)
                                            .addGap(20, 20, 20))
                                    .addComponent(loadFirmwareOnCheckBox)
                                    .addGroup(layout.createSequentialGroup()
                                            .addComponent(portSelection, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addGap(20, 20, 20)
                                            .addComponent(usbLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addGap(5, 5, 5)
                                            .addComponent(toggleButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addGap(4, 4, 4)
                                            .addComponent(uartLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addGap(osGap, osGap, osGap)
                                            .addComponent(sRamComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(layout.createSequentialGroup()
                                            .addComponent(uBootSplPathLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)                        
                                            .addGap(5, 5, 5)
                                            .addComponent(uBootSplPathTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addGap(12, 12, 12)
                                            .addComponent(selectFileBtn, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)))  
                      .addGap(15, 15, 15)
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addGap(10, 10, 10)
                                .addComponent(verticalSeparator2)
                                )
                      .addGap(10, 10, 10)
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                      .addGroup(layout.createSequentialGroup().addComponent(boardInfoLabel).addGap(40, 40, 40).addComponent(info3).addGap(5, 5, 5) )
                              .addGroup(layout.createSequentialGroup().addComponent(boardInfo, 510, 510, 510)                          )
                      )
        );

        // The vertical layout puts the three column headers in one baseline row and stacks each
        // column's rows under its header.
        layout.setVerticalGroup(
                layout.createSequentialGroup()      
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(ddrInteractive)
                            .addComponent(verticalSeparator)
                            .addComponent(info2)
                            .addGroup(layout.createSequentialGroup()
                                             .addGap(30)
                                             .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                       .addGap(30)
                                                       .addComponent(boardConnectionComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                                       .addComponent(connectBtn, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                                                       .addGap(10)
                                             .addGroup(layout.createSequentialGroup()
                                                       .addComponent(connection)))
                            .addComponent(sRamFlashLabel)
                            .addComponent(verticalSeparator2)
                            .addComponent(info1)
                            .addComponent(settingsBtn)
                            .addGroup(layout.createSequentialGroup()
                                             .addGap(20)
                                             .addComponent(loadFirmwareOnCheckBox)
                                             .addGap(5)
                            .addGroup(layout.createSequentialGroup()
                                                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                            .addComponent(portSelection)
                                            .addComponent(uartLabel)
                                            .addComponent(usbLabel)
                                            .addComponent(sRamComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                           .addComponent(toggleButton)))
                                             .addGap(5)
                            .addGroup(layout.createSequentialGroup()                                         
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(uBootSplPathLabel) 
                                .addComponent(selectFileBtn, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(uBootSplPathTextField)))) 
                            .addComponent(boardInfoLabel)
                            .addComponent(info3)
                            .addGap(10)
                            .addGroup(layout.createSequentialGroup()
                                             .addGap(20)
                                             .addComponent(boardInfo))));                                             

        panel.setLayout(layout);
             
        // Set Layout
        setLayout(groupLayout);
        
        // The version read here is what setProgrammerValue asks the API for.
        genericParamAccess = new DdrGenericParameters();
        miniProgVersion = genericParamAccess.getCubeProgrammerMiniVersion();

        //object creation oKBtn
        oKBtn = new JButton();

        //object creation cancelBtn
        cancelBtn = new JButton();

        //object creation browseBtn
        browseBtn = new JButton();
        // Ok, Cancel and Browse exist from construction so that their listeners can be attached in
        // this constructor; createProgrammerFrame sets their text and fonts later.
        browseBtn.setFont(STFonts.FONT_SMALL_REGULAR);
        browseBtn.setPreferredSize(new Dimension(BROWSE_BTN_WIDTH, BROWSE_BTN_HEIGHT));
	  
	/*
         Load images
         */
        leftActiveImage = getClass().getResource(RELATIVE_PICTURE_FOLDER + "leftActive.png");
        rightActiveImage = getClass().getResource(RELATIVE_PICTURE_FOLDER + "rightActive.png");     

        /*
         Radio Button : Toggle Button (For USB Button)
         */
        Border emptyBorder = BorderFactory.createEmptyBorder();    
        // The toggle starts with the right-active icon, which the rest of the class reads as UART
        // mode.
        toggleButton.setBorder(emptyBorder);
        toggleButton.setIcon(new ImageIcon(rightActiveImage));

        /**
         * > Create Listener
         */
        itemListener = new ItemListener() {
            // Selected means USB, shown by the left icon, with the SYSRAM port combo disabled;
            // deselected means UART, with the combo enabled. The listener is attached only while
            // loading is enabled.
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                int state = itemEvent.getStateChange();
                if (state == ItemEvent.SELECTED) {
                    // The new icon's description is the left image URL, which later checks read as
                    // USB.
                    toggleButton.setIcon(new ImageIcon(leftActiveImage));                  
                    sRamComboBox.setEnabled(false);
                } else {
                    toggleButton.setIcon(new ImageIcon(rightActiveImage));
                    sRamComboBox.setEnabled(true);
                }
            }
        };

        /*
         Load U-Boot SPL on SYSRAM first: loadFirmwareOnCheckBox
         */      
        loadFirmwareOnCheckBox.addActionListener(new ActionListener() {
            // Checking the box shows the step list, enables the loading controls and attaches the
            // toggle listener. Unchecking reverses all of it and clears flashSRAM.
            @Override
            public void actionPerformed(ActionEvent e) {
                if (loadFirmwareOnCheckBox.isSelected()) {

                    String info = "<html>For SYSRAM Loading, you have to do the following steps: <br>" +"&nbsp;&nbsp;&nbsp;Step 0 - Boot pins have to select 'Serial boot mode'<br>" +                
                        "&nbsp;&nbsp;&nbsp;Step 1 - <b>HW Reset</b> must be done before the 'Connect' at 'step 5'<br>"
                                                 + "&nbsp;&nbsp;&nbsp;Step 2 - 'STM32CubeProgrammer' application"
                                                   + "  have to be set under 'Connection settings' icon.<br>"
                                                 + "&nbsp;&nbsp;&nbsp;Step 3 - Choose your port COM.<br>"
                                                 + "&nbsp;&nbsp;&nbsp;Step 4 - Select the U-Boot SPL file.<br>"
                                                 + "&nbsp;&nbsp;&nbsp;Step 5 - Press on 'Connect' (DDR Interactive) to start the SYSRAM loading.<br>"
                                                 + "</html>";

                    Object[] options = {"OK"};
                    JOptionPane.showOptionDialog(getParent(),
                            info, "DDR Test Suite Info", JOptionPane.OK_OPTION, JOptionPane.INFORMATION_MESSAGE,
                            null, options, options[0]);
                    sdCard = false;
                    // The listener is attached at each check and removed at each uncheck, so the
                    // toggle never carries two copies of it.
                    toggleButton.addItemListener(itemListener);
                    toggleButton.setEnabled(true);
                    // The SYSRAM combo follows the current toggle icon: enabled for UART, disabled
                    // for USB.
                    if (toggleButton.getIcon().toString().contains(RIGHT)) {
                        sRamComboBox.setEnabled(true);
                    } else {
                        sRamComboBox.setEnabled(false);
                    }
                    portSelection.setEnabled(true);
                    uBootSplPathLabel.setEnabled(true);
                    uartLabel.setEnabled(true);
                    usbLabel.setEnabled(true);
                    userLabel.setEnabled(true);
                    defaultLabel.setEnabled(true);                    
                    connectBtn.setText(CONNECT);
                    selectFileBtn.setEnabled(true);
                    // flashSRAM is set here only when a loader path is already known; otherwise
                    // the file chooser sets it once a file is picked.
                    if (!"".equals(pathToUbootSplBin)) {
                        flashSRAM = true;
                    }
                    programOverLabel.setEnabled(true);
                } else {
                    toggleButton.setEnabled(false);
                    toggleButton.removeItemListener(itemListener);
                    portSelection.setEnabled(false);
                    uBootSplPathLabel.setEnabled(false);
                    uartLabel.setEnabled(false);
                    usbLabel.setEnabled(false);
                    userLabel.setEnabled(false);
                    defaultLabel.setEnabled(false);
                    flashSRAM = false;
                    selectFileBtn.setEnabled(false);
                    programOverLabel.setEnabled(false);
                    sRamComboBox.setEnabled(false);
                }
            }
        });

        /*
         Select a U-Boot SPL file Button: selectFileBtn
         */
        selectFileBtn.addActionListener(new ActionListener() {
            // The chooser opens in the last folder chosen, or else in the canonical user home. Its
            // name field is disabled so that a file has to be picked from the list, and the filter
            // shows only folders and files whose lower-cased name contains the same fragment as
            // the pre-filled name.
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    File uBootSplDirectory;
                    if ("".equals(uBootSplFolderFromUser)) {
                      String uBootSplHome = System.getProperty("user.home");
                      uBootSplDirectory = new File(new File(uBootSplHome).getCanonicalPath());
                    }  else {
                      uBootSplDirectory = new File(uBootSplFolderFromUser);
                    }
                    
                    uBootSplFileChooser.setAcceptAllFileFilterUsed(false);
                    uBootSplFileChooser.resetChoosableFileFilters();
                    uBootSplFileChooser.setCurrentDirectory(uBootSplDirectory);
                    // The pre-filled name seeds the chooser's selection; the filter below limits
                    // what is listed.
                    uBootSplFileChooser.setSelectedFile(new File("*u-boot-spl*"));              
                    disableTextField(uBootSplFileChooser);
                    uBootSplFileChooser.setFileFilter(new FileFilter() {
                        @Override
                        public boolean accept(File candidate) {
                            return (candidate.isDirectory())
                                    || ((!candidate.isDirectory())
                                            && (candidate.getName().toLowerCase().contains("u-boot-spl")));
                        }

                        @Override
                        public String getDescription() {
                            return "U-Boot SPL binary file";
                        }
                    });
                } catch (IOException e1) {
                    new Exception(e1);
                }

                // The modal dialog's result decides whether the path, the saved preference and the
                // text field change.
                int uBootSplResult = uBootSplFileChooser.showOpenDialog(creator);
                switch (uBootSplResult) {
                    
                    case JFileChooser.APPROVE_OPTION: {                     
                        log.debug("[DDR PANEL] Open U-Boot SPL command approved by user.");
                        file = uBootSplFileChooser.getSelectedFile();                        
                        pathToUbootSplBin = file.getAbsolutePath();
                        // The folder is remembered for the next opening of this chooser only.
                        uBootSplFolderFromUser = uBootSplFileChooser.getCurrentDirectory().toString();
                        // flashSRAM is set on approval, before the file's existence is checked.
                        flashSRAM = true;

                        //if not file
                        if (!Files.exists(Paths.get(pathToUbootSplBin))) {
                            // For a missing file only an error is shown; the saved preference and
                            // the text field keep their earlier values.
                            JOptionPane.showMessageDialog(creator.panelFullScreen, "this U-boot SPL "
                                    + " file does not exist.",
                                    "DDR Test Suite Info", JOptionPane.ERROR_MESSAGE);
                        } else { //if file
                            Path uBootSplPath = Paths.get(pathToUbootSplBin);
                            String uBootSplFileName = uBootSplPath.getFileName().toString();
                            log.debug("[DDR PANEL] file: " + uBootSplFileName);
                            log.debug("[DDR PANEL] pathToUbootSplBin: " + pathToUbootSplBin);
                            
                            //set Path to preference
                            Preferences.userRoot().node("stm_microxplorer").put("DDR_U_BOOT_SPL_FILE_PATH", pathToUbootSplBin);
                            // The path is saved just above and then read back, so
                            // pathToUbootSplBin holds what later sessions will restore.
                            pathToUbootSplBin = Preferences.userRoot().node("stm_microxplorer").get("DDR_U_BOOT_SPL_FILE_PATH", pathToUbootSplBin);
                            uBootSplPathTextField.createToolTip();
                            uBootSplPathTextField.setToolTipText(pathToUbootSplBin);
                            uBootSplPathTextField.setText(pathToUbootSplBin);
                            creator.setVisible(true);
                        }
                        break;
                    }
                    case JFileChooser.CANCEL_OPTION: {
                        log.debug("[DDR PANEL] Open U-Boot SPL command cancelled by user.");
                        // Cancel restores the saved loader path, or empty when none is saved.
                        if (Preferences.userRoot().node("stm_microxplorer").get("DDR_U_BOOT_SPL_FILE_PATH", "").equals("")) {
                            pathToUbootSplBin = "";
                        } else {
                            pathToUbootSplBin =  Preferences.userRoot().node("stm_microxplorer").get("DDR_U_BOOT_SPL_FILE_PATH", pathToUbootSplBin);
                        }
                        break;
                    }
                    default: {
                        log.warn("[DDR PANEL] Open U-Boot SPL, this command is not supported.");
                        break;
                    }
                }   
            }
        });

        //set value into Programmer dlg
        setProgrammerValue();

        /*
         Connect Button: connectBtn
         */
        connectBtn.addActionListener(new ActionListener() {
            // One handler serves Connect, abort and Disconnect. It first confirms that the
            // selected port is still listed. When uartOpened is false it starts an attempt, with
            // or without a SYSRAM load, and when it is true it ends the link or the attempt
            // through disconnectBoard. If the port has vanished, an attempt in the ABORT_TEXT
            // state is reset to Connect.
            @Override
            public void actionPerformed(ActionEvent e) {
                
                //By default
                sdCard = false;  
               
                /*
                 Check if the selected USB port is always available
                 */
                comPortListIsRefreshed = false;
                log.info("[DDR Panel] Check com port availability before trying to connect/disconnect/abort");
                // addComPort refreshes uartListString and uartComCount from the current port
                // string and sets comPortListIsRefreshed at its end, so the loop below runs once
                // and picks up the fresh list.
                addComPort(creator.mainPanel.dataTreatment.getComPort());
              
                while(comPortListIsRefreshed == false) {
                    log.trace("[DDR Panel] Checking the port com list");
                    uartListString = checkComPort(); // get updated list of com port
                }
                // The port counts as available only if one of the first uartComCount names equals
                // the selected text exactly; for example, a selection of COM5 against the list
                // COM3,COM5 matches on the second entry. An empty port string keeps the old list
                // and count, and the combo then shows Select COM. With a count of 0 the loop does
                // not run and the flag keeps its previous value.
                if(uartListString != null) {
                for (int i = 0; i < uartComCount; i++) {
                    log.info("[DDR Panel] Current selected port com is: " +boardConnectionComboBox.getSelectedItem().toString());
                    String currentSelectedPortCom = uartListString[i];
                        if (currentSelectedPortCom.equals(boardConnectionComboBox.getSelectedItem().toString())) {
                            log.info("[DDR Panel] Com port: " + boardConnectionComboBox.getSelectedItem().toString()  + " is well available.");
                            boardConnectionComPortIsAvailable = true;
                            break;
                        } else {
                            boardConnectionComPortIsAvailable = false;
                            log.info("[DDR Panel] Com port: " + boardConnectionComboBox.getSelectedItem().toString() + "  is no more available, conection cannot be done.");
                        }
                  }
                } else {
                    boardConnectionComPortIsAvailable = false;
                    log.info("[DDR Panel] No detected com port.");
                }
                
                // uartConnected and programmingDone are reset so that this attempt's programmer
                // events are handled afresh.
                if (boardConnectionComPortIsAvailable) {              
                    uartConnected = false;
                    programmingDone = false;
                    /*
                     Check prerequisites for loading U-Boot SPL on SYSRAM
                     */
                    if (loadFirmwareOnCheckBox.isSelected() &&  "".equals(pathToProgrammerCLI)) {
                        // Loading needs both a CLI path and a loader file; if either is missing,
                        // the attempt stops before any control changes.
                        log.trace("[DDR PANEL] pathToProgrammerCLI: " + pathToProgrammerCLI);
                        JOptionPane.showMessageDialog(creator.panelFullScreen, "No STM32CubeProgrammer version found/defined. Please use the SYSRAM loading settings "
                                        + "to select proper STM32CubeProgrammer version", "DDR Test Suite Info", JOptionPane.ERROR_MESSAGE);
                        return;
                    } else if (loadFirmwareOnCheckBox.isSelected() &&  "".equals(pathToUbootSplBin)) {
                        sdCard = false;                        
                        log.debug("[DDR PANEL] pathToUbootSplBin" + pathToUbootSplBin);
                        JOptionPane.showMessageDialog(creator.panelFullScreen, 
                           "Please select U-Boot SPL file to be loaded in SYSRAM before connection",
                           "DDR Test Suite Info", JOptionPane.ERROR_MESSAGE);
                        return;
                    } else if (!uartOpened) {
                        // Reached only when no link or attempt is open. flashSRAM means a load
                        // comes before the connection.
                        if (flashSRAM) { //to start with same port com if selected
                            // The same port is in use when both combos show one name, the SYSRAM
                            // combo is enabled and the toggle is on UART; a USB load never counts
                            // as the same port.
                            if (boardConnectionComboBox.getSelectedItem().toString().equals(sRamComboBox.getSelectedItem().toString()) 
                                && sRamComboBox.isEnabled() && toggleButton.getIcon().toString().contains(RIGHT)) {                     
                                samePort("Same Port");
                                log.info("[DDR PANEL] SYSRAM port com and DDR interactive port com are identical");
                                
                                String ddrInteractiveInfo = "<html>You are trying to loading the SYSRAM and establish the DDR interactive connection on the same port."
                                          + "<br>This will need to have specific u-boot SPL file with DDR_INTERACTIVE=1 flag.<br>"
                                          + "<br>If you have this right u-boot SPL file and you want to continue, please select [OK], otherwise select [Cancel]"
                                          + "<br>and set differents ports com for SYSRAM loading and DDR interactive connection.<br></html>";
                                Object[] options = {"OK", "CANCEL" };
                                int choice = JOptionPane.showOptionDialog(creator.panelFullScreen, ddrInteractiveInfo
                                        , "DDR Test Suite Info", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE,
                                        null, options, options[0]);
                                // OK sets samePort, so the port is opened only after the load
                                // succeeds. Cancel leaves the SYSRAM combo enabled, which keeps
                                // the block below from opening the port on this click.
                                if (choice == 0) {
                                log.trace("[DDR PANEL] OK choice");
                                samePort = true;
                                } else {
                                log.trace("[DDR PANEL] CANCEL choice");
                                loadFirmwareOnCheckBox.setEnabled(true);
                                samePort = false;
                                }    
                            } else {
                                // This branch covers a different UART port or USB. Only the UART
                                // case starts its load here; the USB case falls through to the
                                // blocks below.
                                samePort = false;
                                if (toggleButton.getIcon().toString().contains(RIGHT)) {
                                    log.info("[DDR PANEL]  SYSRAM port com and DDR interactive port com are different");
                                    boardInfo.setForeground(Color.red);
                                    boardInfo.setText("Reset your board to enable boot from USB or UART");
                                    toggleButton.setEnabled(false);
                                    programOverLabel.setEnabled(false);
                                    sRamComboBox.setEnabled(false);
                                    // Registers creator.mainPanel.boardConnectionPanel for
                                    // programmer events before the load is posted.
                                    programmerApi.addListener(creator.mainPanel.boardConnectionPanel); 
                                    flashProgressFrame = new JFrame("");
                                    flashProgressFrame.setIconImage(MXGuiUtils.getApplicationIcon());
                                    flashProgressFrame.setLocationRelativeTo(creator.panelFullScreen);

                                    // create an instance of progressMonitor
                                    Runnable createInstance = new Runnable() {
                                        @Override
                                        public void run() {
                                            log.info("[DDR PANEL] Create an instance of progressMonitor for SYSRAM loading");
                                            progressMonitor = new ProgressMonitor(flashProgressFrame,
                                                                   "", "", FLASH_PROGRESS_MONITOR_MIN, FLASH_PROGRESS_MONITOR_MAX);
                                        }
                                        };
                                    // Monitor creation and the load are posted to the event queue
                                    // in that order, so the monitor exists before
                                    // loadSTM32Firmware starts the programmer.
                                    EventQueue.invokeLater(createInstance); 

                                    Runnable loadSysram = new Runnable() {
                                        @Override
                                        public void run() {
                                            // get value to load
                                            String loadingPort = "";
                                            // The toggle icon picks the load port: the SYSRAM
                                            // combo's selection for UART, or the fixed name usb1
                                            // for USB.
                                            if (toggleButton.getIcon().toString().contains(RIGHT)) {
                                                loadingPort = sRamComboBox.getSelectedItem().toString();
                                            } else {
                                                // A USB load always targets usb1, whatever the port
                                                // combos show.
                                                loadingPort = "usb1";
                                            }
                                            log.info("[DDR PANEL] Selected com is: " + loadingPort);   
                                        // send STM32 programmer path and SYSRAM loading path to programmer API
                                        storedPathOfProgrammerCLI = Preferences.userRoot().node("stm_microxplorer").get("DDR_CUBE_PROGRAMMER_CLI_PATH", pathToProgrammerCLI);
                                        // The path is reread from preferences (else the CLI
                                        // found on the PATH), so a path browsed in the settings
                                        // frame but not confirmed with Ok is not used.
                                        programmerApi.setProgrammerPathToUse(storedPathOfProgrammerCLI);
                                        log.debug("[DDR PANEL] storedPathOfProgrammerCLI : "+ storedPathOfProgrammerCLI);
                                        // Runs on the event dispatch thread, since this Runnable
                                        // was posted there, and loadSTM32Firmware pauses that
                                        // thread for 2 s.
                                        loadSTM32Firmware(storedPathOfProgrammerCLI, pathToUbootSplBin, loadingPort);
                                        } 
                                    };
                                    if (flashSRAM) {
                                    EventQueue.invokeLater(loadSysram) ;
                                    }
                                }
                            }
                            // Same-port UART loads and USB loads get their monitor here; their
                            // load is posted further down, after uartOpened is set.
                            if ((samePort && sRamComboBox.isEnabled()) || !toggleButton.getIcon().toString().contains(RIGHT)){
                                boardInfo.setForeground(Color.red);
                                boardInfo.setText("Reset your board to enable boot from USB or UART");
                                toggleButton.setEnabled(false);
                                programOverLabel.setEnabled(false);
                                sRamComboBox.setEnabled(false);
                                programmerApi.addListener(creator.mainPanel.boardConnectionPanel);

                                flashProgressFrame = new JFrame("");
                                flashProgressFrame.setIconImage(MXGuiUtils.getApplicationIcon());
                                flashProgressFrame.setLocationRelativeTo(creator.panelFullScreen);
                            // create an instance of progressMonitor
                            Runnable createInstance = new Runnable() {
                                @Override
                                public void run() {
                                    log.info("[DDR PANEL] Create an instance of progressMonitor for SYSRAM loading");
                                    progressMonitor = new ProgressMonitor(flashProgressFrame,
                                                           "", "", FLASH_PROGRESS_MONITOR_MIN, FLASH_PROGRESS_MONITOR_MAX);
                                }
                            };

                            EventQueue.invokeLater(createInstance);
                            }
                        } else { //no SYSRAM loading selected 
                            // With no load, the data layer is told that no port is shared; with
                            // the box unchecked, sdCard marks a direct connection.
                            samePort("");
                            if(!loadFirmwareOnCheckBox.isSelected()) {
                                sdCard = true;
                            }
                             boardInfo.setForeground(Color.red);
                             boardInfo.setText("Please reset your board to connect in DDR interactive mode");
                        }
                       
                        // Entered for a direct connection, a confirmed same-port load, a USB
                        // load or a UART load on another port (its SYSRAM combo disabled above).
                        // Setting uartOpened makes the next click take the disconnect/abort
                        // branch.
                        if (sdCard || samePort || !(toggleButton.getIcon().toString().contains(RIGHT)) || !sRamComboBox.isEnabled()) {
                        uartOpened = true;
                        // The loader file cannot change while the attempt or link is open;
                        // disconnectBoard enables the button again when loading is on.
                        selectFileBtn.setEnabled(false);

                        // A UART load on another port was already posted above.
                        if (flashSRAM && (samePort || !toggleButton.getIcon().toString().contains(RIGHT))) {                                                      
                            Runnable loadSysram = new Runnable() {
                                   @Override
                                   public void run() {
                                    // get value to load
                                    String loadingPort = "";
                                    if (toggleButton.getIcon().toString().contains(RIGHT)) {
                                        loadingPort = sRamComboBox.getSelectedItem().toString();
                                    } else {
                                        loadingPort = "usb1";
                                    }
                                    log.info("[DDR PANEL] Selected com is: " + loadingPort);   
                                    // send STM32 programmer path and SYSRAM loading path to programmer API
                                    storedPathOfProgrammerCLI = Preferences.userRoot().node("stm_microxplorer").get("DDR_CUBE_PROGRAMMER_CLI_PATH", pathToProgrammerCLI);
                                    programmerApi.setProgrammerPathToUse(storedPathOfProgrammerCLI);
                                    log.debug("[DDR PANEL] storedPathOfProgrammerCLI : "+ storedPathOfProgrammerCLI);
                                    loadSTM32Firmware(storedPathOfProgrammerCLI, pathToUbootSplBin, loadingPort);
                                 } 
                            };
                            EventQueue.invokeLater(loadSysram);
                        }
                        
                        if (boardConnectionComPortIsAvailable) { 
                            if(uartOpened){
                            }
                            // The timeout follows the toggle icon alone, even when loading is off:
                            // 10 s when it shows USB, and 60 s for UART on a separate port. A
                            // same-port load gets its 10 s in programApiInfo after the load.
                            if (toggleButton.getIcon().toString().contains("left")) { // does nothing if UART is selected
                                samePort("");
                                log.info("[DDR PANEL] Starting Time Out of 10s for USB connection attempt");
                                creator.mainPanel.dataTreatment.updateTimeOut("10");
                            } 
                            if (toggleButton.getIcon().toString().contains(RIGHT) && !samePort) {
                                log.info("[DDR PANEL] Starting Time Out of 60s for UART connection attempt");
                                creator.mainPanel.dataTreatment.updateTimeOut("60");
                            }
                            sRamComboBox.setPreferredSize(new Dimension(COMBO_BOX_WIDTH, COMBO_BOX_HEIGHT));
                            log.info("[DDR PANEL] OPEN_COM: " + boardConnectionComboBox.getSelectedItem().toString());
                            // With a shared port, the port stays closed here, because
                            // programApiInfo opens it once the load succeeds.
                            if (!samePort) {
                                creator.mainPanel.dataTreatment.openUart("OPEN_UART", boardConnectionComboBox.getSelectedItem().toString());
                            }
                            // The port combo and the loading checkbox stay locked until
                            // disconnectBoard, uartError, uartTimeOut or a failed load frees them.
                            boardConnectionComboBox.setEnabled(false);
                            loadFirmwareOnCheckBox.setEnabled(false);
                        }
                        // The ABORT_TEXT label tells disconnectBoard to end the attempt with
                        // terminate rather than with closeUart.
                        connectBtn.setText(ABORT_TEXT);
                        connection.setText("Connecting");
                        connection.setIcon(new ImageIcon(imgConnecting));
                    }
                    // The orange status is set for every attempt that got past the prerequisite
                    // checks.
                    if (creator != null) {
                        creator.mainPanel.setConnectionStatus("orangeForConnecting.png");
                    }
                        } else { //disconnect and abort Board
                    // For Disconnect or abort, the target, tests and tuning panels, when they
                    // exist, are shown again before the link is ended.
                    if (creator.mainPanel.targetPanel != null) {
                        creator.mainPanel.targetPanel.setVisible(true);
                    }
                    if (creator.mainPanel.testsPanel != null) {
                        log.info("[DDR PANEL] : testsPanel is visible");
                        creator.mainPanel.testsPanel.setVisible(true);
                    }
                    if (creator.mainPanel.tuningPanel != null) {
                        creator.mainPanel.tuningPanel.setVisible(true);
                        
                    }  
                    // disconnectBoard only logs the true argument.
                    disconnectBoard(true);
                   } 
                } else {
                JOptionPane.showMessageDialog(creator.panelFullScreen, "<html>Not possible to use the selected com port: " +  boardConnectionComboBox.getSelectedItem().toString() + ". " 
                + "It seems that this com port is no more available, <br> please refresh your com port list or check your connection.</html>", 
                ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
                
                // Only a pending attempt, shown by ABORT_TEXT, is reset here; a Disconnect label
                // is left as it is.
                if (ABORT_TEXT.equals(connectBtn.getText())) {         
                connectBtn.setText(CONNECT);
                connection.setText(NOT_CONNECTED);
                connection.setIcon(new ImageIcon(imgNotConnected));
                creator.mainPanel.setConnectionStatus(RED_FOR_NOT_CONNECTED);
                loadFirmwareOnCheckBox.setEnabled(true);
                boardConnectionComboBox.setEnabled(true); 
                boardInfo.setText("");
                uartOpened = false;
                }
            }
            }
        });

        /*
         Add Item Listener on boardConnectionComboBox(to get Items of Ports when only the JCombobox is clicked)
         */
        boardConnectionListener = new PopupMenuListener() {
            // initialized limits the refresh to once per opening, including when addComPort calls
            // showPopup from inside this callback; closing or cancelling the popup clears it.
            boolean initialized;

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                initialized = false;
                comboBoxArrowBtnIsPressed = false;

            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                initialized = false;
                comboBoxArrowBtnIsPressed = false;
                
            }

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                   // The arrow flag makes addComPort refill and reopen this combo. The model is
                   // set again here only once a real port list has arrived, since uartListString
                   // starts as nulls.
                   if (!initialized) {
                    initialized = true;
                    comboBoxArrowBtnIsPressed = true;
                    addComPort(creator.mainPanel.dataTreatment.getComPort());
                    if (uartListString[0] != null) {
                        boardConnectionComboBox.setModel(new DefaultComboBoxModel(uartListString));
                        boardConnectionComboBox.setPreferredSize(new Dimension(COMBO_BOX_WIDTH, COMBO_BOX_HEIGHT));
                    }
                }
            }           
        };
        // The list is refreshed by the popup listener each time the popup opens, so the combo
        // shows the ports present at that moment.
        boardConnectionComboBox.addPopupMenuListener(boardConnectionListener);
   
        /*
         Add Item Listener on sRamComboBox(to get Items of Ports when only the JCombobox is clicked) 
         */
        sRamComboBoxListener = new PopupMenuListener() {
            // Same refresh-on-open behaviour as the board connection combo, driving the SYSRAM
            // combo through sRamComboBoxArrowBtnIsPressed.
            boolean initialized;

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                initialized = false;
                sRamComboBoxArrowBtnIsPressed = false;

            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                initialized = false;
                sRamComboBoxArrowBtnIsPressed = false;
            }

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                if (!initialized) {
                    initialized = true;
                    sRamComboBoxArrowBtnIsPressed = true;
                    addComPort(creator.mainPanel.dataTreatment.getComPort());
                    if (uartListString[0] != null) {
                        sRamComboBox.setModel(new DefaultComboBoxModel(uartListString));
                        sRamComboBox.setPreferredSize(new Dimension(COMBO_BOX_WIDTH, COMBO_BOX_HEIGHT));
                    }
                }
            }
        };
        sRamComboBox.addPopupMenuListener(sRamComboBoxListener);
  
        /*
         Open a settingsBtn
         */  
        settingsBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The frame is built once and then reused, with a single closing handler.
                boolean newFrame = programmerFrame == null;
                if (newFrame) {
                    createProgrammerFrame();
                }
                programmerFrame.setLocationRelativeTo(creator.panelFullScreen);
                programmerFrame.setVisible(true);
                // With DO_NOTHING_ON_CLOSE, the window listener alone decides what closing does:
                // it hides the frame and drops any browsed path.
                programmerFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                if (newFrame) {
                programmerFrame.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        log.debug("[DDR PANEL] [EXIT [CROSS]");
                        // Closing reverts the working path to the stored one, or to empty when
                        // nothing is saved, and resets the API path and the frame's fields to
                        // match.
                        if (Preferences.userRoot().node("stm_microxplorer").get("DDR_CUBE_PROGRAMMER_CLI_PATH", "").equals("")) {
                        pathToProgrammerCLI = "";
                        } else {
                        log.debug("[DDR PANEL] storedPathOfProgrammerCLI : "+ storedPathOfProgrammerCLI);
                        pathToProgrammerCLI = storedPathOfProgrammerCLI;
                        }
                        programmerApi.setProgrammerPathToUse(pathToProgrammerCLI);
                        programmerVersionTF.setText(programmerApi.getChosenProgrammerVersion());
                        programmerTF.setText(pathToProgrammerCLI);
                        pendingPathToProgrammerCLI = null;
                        programmerFrame.setVisible(false);
                    }
                });
                }
            }
        });

        /*
         OK Button on Options Dialog
         */       
        oKBtn.addActionListener(new ActionListener() {
            // Ok accepts only a non-empty path with no leading or trailing space. A pending
            // browsed path is saved to preferences; without one, the saved value is read again.
            // Only the preference, storedPathOfProgrammerCLI, the API path and the frame's fields
            // change here.
            @Override
            public void actionPerformed(ActionEvent e) {
                programmerFrame.setVisible(false);
                log.debug("[DDR PANEL] [OK BTN]");
                if (!"".equals(programmerTF.getText()) && !programmerTF.getText().startsWith(" ") && !programmerTF.getText().endsWith(" ")) {
                    if (pendingPathToProgrammerCLI != null) {
                        Preferences.userRoot().node("stm_microxplorer").put("DDR_CUBE_PROGRAMMER_CLI_PATH", pendingPathToProgrammerCLI);
                        // The path is saved first and then read back, as with the loader path.
                        storedPathOfProgrammerCLI = Preferences.userRoot().node("stm_microxplorer").get("DDR_CUBE_PROGRAMMER_CLI_PATH", pendingPathToProgrammerCLI);
                    } else {
                        storedPathOfProgrammerCLI = Preferences.userRoot().node("stm_microxplorer").get("DDR_CUBE_PROGRAMMER_CLI_PATH", "");
                    }
                    
                    log.debug("[DDR PANEL] storedPathOfProgrammerCLI : "+ storedPathOfProgrammerCLI);
                    programmerApi.setProgrammerPathToUse(storedPathOfProgrammerCLI);
                    programmerVersionTF.setText(programmerApi.getChosenProgrammerVersion());
                    String programmerPath = programmerTF.getText();
                    Path programmerFilePath = Paths.get(programmerPath);
                    boolean fileExists = Files.exists(programmerFilePath);
                    // A path that does not exist on disk is replaced in the field by the stored
                    // one, when there is one.
                    if (fileExists && !"".equals(programmerTF.getText())) {
                        log.debug("[DDR PANEL] Specified file with given path exists");
                    } else {
                        log.warn("[DDR PANEL] Specified file with given path does not exist");
                        log.warn("[DDR PANEL] Set back previous valid STM32CubeProgrammer version if already found and still available");
                        if (storedPathOfProgrammerCLI != null) {
                            programmerTF.setText(storedPathOfProgrammerCLI);
                        }
                    }
                } else {
                    // Both branches end the same way, with the field showing the stored path
                    // again.
                    if (pendingPathToProgrammerCLI == null || "".contains(pendingPathToProgrammerCLI)){
                    log.info("[DDR PANEL] Empty path because no previous valid version of cubeProgrammer was used");
                    } else {
                    log.info("[DDR PANEL] Empty path is detected, hence previous valid version of cubeProgrammer is used");                                 
                    }
                    programmerTF.setText(storedPathOfProgrammerCLI);
                }
            }
        });

        /*
         Cancel Button on Options Dialog
         */
        cancelBtn.addActionListener(new ActionListener() {
            // Cancel drops the pending path and reads the saved one again for the API and the
            // fields. With nothing saved, the frame shows the not-found warning and the download
            // link.
            @Override
            public void actionPerformed(ActionEvent e) {
                log.debug("[DDR PANEL] [CANCEL BTN]");
                programmerFrame.setVisible(false);
                
                // revert back previous configuration
                storedPathOfProgrammerCLI = Preferences.userRoot().node("stm_microxplorer").get("DDR_CUBE_PROGRAMMER_CLI_PATH","");
                log.debug("[DDR PANEL] storedPathOfProgrammerCLI : "+ storedPathOfProgrammerCLI);
                programmerApi.setProgrammerPathToUse(storedPathOfProgrammerCLI);
                programmerTF.setText(storedPathOfProgrammerCLI);
                programmerVersionTF.setText(programmerApi.getChosenProgrammerVersion());
                pendingPathToProgrammerCLI = null;
                if (programmerTF.getText().isEmpty()) {
                    foundProgrammer.setIcon(new ImageIcon(warningImage));
                    programmerWebURL.setText("<html><br>" + programmerWebAddressString);
                    foundProgrammer.setText("<html>STM32CubeMX has not found any STM32CubeProgrammer version." 
                                                   + "<br>Browse to a local installation folder or please install it from this ST web site:<br></html>");
                }      
            }
        });

        /*
         BrowseBtn from Options Dialog Box where to browse the directory of  PROGRAMMER for specific SYSRAM loading
         */       
        browseBtn.addActionListener(new ActionListener() {
            // Browsing points the API at the chosen file at once so that its version is shown, but
            // keeps the path pending until Ok. Cancelling the dialog clears flashSRAM and restores
            // the working path from the stored one.
            @Override
            public void actionPerformed(ActionEvent e) {


                try {
                    File programmerDirectory;
                    if ("".equals(programmerFolderFromUser)) {
                        // The chooser starts in the last folder browsed for the CLI, or else in
                        // the canonical user home.
                        String STM32CubeProgrammerHome = System.getProperty("user.home");
                        programmerDirectory = new File(new File(STM32CubeProgrammerHome).getCanonicalPath());
                    } else {
                        programmerDirectory = new File(programmerFolderFromUser);
                    }
                    
                    programmerFileChooser.setAcceptAllFileFilterUsed(false);
                    programmerFileChooser.resetChoosableFileFilters();
                    programmerFileChooser.setCurrentDirectory(programmerDirectory);
                    // On Windows the filter shows folders and .exe files whose name contains CLI;
                    // elsewhere it shows folders and any file whose name contains the CLI's fixed
                    // name.
                    if (OS_NAME.contains(WINDOWS)){
                    programmerFileChooser.setSelectedFile(new File("*.exe"));
                    } else {
                    programmerFileChooser.setSelectedFile(new File(""));
                    }
                    disableTextField(programmerFileChooser);
                    programmerFileChooser.setFileFilter(new FileFilter() {
                        @Override
                        public boolean accept(File candidate) {
                            if (OS_NAME.contains(WINDOWS)){
                                return (candidate.isDirectory())
                                    || ((candidate.getName().contains("CLI")) && (!candidate.isDirectory())
                                    && (candidate.getName().toLowerCase().endsWith(".exe")));
                            } else {
                                return (candidate.isDirectory())
                                    || ((candidate.getName().contains("STM32_Programmer_CLI")));
                            }
                           }

                        @Override
                        public String getDescription() {
                            if (OS_NAME.contains(WINDOWS)){
                                return "STM32_Programmer_CLI.exe";
                            } else {
                                return "STM32_Programmer_CLI";
                            }
                          }
                    });
                } catch (IOException e1) {
                    new Exception(e1);
                }

                int programmerResult = programmerFileChooser.showOpenDialog(creator);
                if (programmerResult == JFileChooser.APPROVE_OPTION) {
                    log.debug("[DDR PANEL] [OPEN] [BROWSE_BTN]");
                    programmerFolderFromUser = programmerFileChooser.getCurrentDirectory().toString();
                    log.debug("[DDR PANEL] programmerFolderFromUser: " + programmerFolderFromUser);

                    file = programmerFileChooser.getSelectedFile();
                    log.debug("[DDR PANEL] file: " + file);
                    sRamFolderFromUser = programmerFileChooser.getSelectedFile().getAbsolutePath();
                    
                    pendingPathToProgrammerCLI = file.getAbsolutePath();
                    log.debug("[DDR PANEL] file.getAbsolutePath(): " + file.getAbsolutePath());
                    log.debug("[DDR PANEL] pendingPathToProgrammerCLI = " + pendingPathToProgrammerCLI);
                    programmerApi.setProgrammerPathToUse(pendingPathToProgrammerCLI);
                    programmerTF.setText(pendingPathToProgrammerCLI);
                    programmerVersionTF.setText(programmerApi.getChosenProgrammerVersion());
                    
                    //if not file
                    if (!Files.exists(Paths.get(pendingPathToProgrammerCLI))) {
                        // For a missing file only an error is shown; the pending path and the
                        // field already hold the chosen path.
                        if (OS_NAME.contains(WINDOWS)){
                            JOptionPane.showMessageDialog(creator.panelFullScreen, "this EXE file does not exist.",
                          "DDR Test Suite Info", JOptionPane.ERROR_MESSAGE);
                        } else {
                            JOptionPane.showMessageDialog(creator.panelFullScreen, "this SH file does not exist.",
                          "DDR Test Suite Info", JOptionPane.ERROR_MESSAGE);
                        }
                        
                    } else {
                        Path programmerPath = Paths.get(pendingPathToProgrammerCLI);
                        String programmerFileName = programmerPath.getFileName().toString();

                        log.debug("[DDR PANEL] STM32CubeProgrammer has been manually selected");
                        // A found file switches the status to manually selected and clears the
                        // download link.
                        foundProgrammer.setText("The STM32CubeProgrammer has been manually selected");
                        programmerWebURL.setText("");
                        foundProgrammer.setIcon(new ImageIcon(passImage));
                        creator.setVisible(true);
                    }
                } else {
                    log.debug("[DDR PANEL] [CANCEL] [BROWSE_BTN]");
                    log.debug("[DDR PANEL] Open EXE command cancelled by user.");
                    flashSRAM = false;
                    if (Preferences.userRoot().node("stm_microxplorer").get("DDR_CUBE_PROGRAMMER_CLI_PATH", "").equals(""))  {
                        pathToProgrammerCLI = "";                     
                    } else {
                        log.debug("[DDR PANEL] storedPathOfProgrammerCLI : "+ storedPathOfProgrammerCLI);
                        pathToProgrammerCLI = storedPathOfProgrammerCLI;
                    }
                    log.debug("[DDR PANEL pathToProgrammerCLI: " + pathToProgrammerCLI);
                }
            }
        });
    }
    
    public void loadDdrTestsAndTuning() {
                log.info("[DDR Panel] Request tests and tuning tests list");
                requestBusDataWidth();
    }
    
    /**
     * Sends one command on its own thread, so the caller does not wait for the send; commandType
     * and cmd go unchanged to sendCommandToTarget.
     */
    public class SendCommandToTarget extends Thread {
        String commandType;
        String cmd;
        SendCommandToTarget(String commandType , String cmd) {
          this.commandType = commandType;
          this.cmd = cmd;
        }
        @Override
        public void run() {
            creator.mainPanel.dataTreatment.sendCommandToTarget(commandType, cmd);
        }
    }
    
    public void requestBusDataWidth() {
    }
    
    /*
     * To retrieve the DDR bus widht
     */
    public void SetMstrRegisterValue(String mstrRegister) {
        // Stores the MSTR reply and derives byteCount from it at once, so getByteCount is current
        // after this call.
        log.debug("[DDR PANEL] mstrRegister = "+ mstrRegister);
        this.mstrRegister = mstrRegister;
        getBusDataWidth(mstrRegister);
    }
    
    /**
     * Returns the derived byte count, not the register text; getByteCount returns the same field.
     */
    public int GetMstrRegisterValue() {
        return byteCount;
    }
    
    /**
     * Characters 8 to 15 of the reply are read as eight hex digits, and bit 12 picks the width:
     * set means 16 bits, clear means 32 bits. For example, the digits 00001000 give 4096, whose
     * bit 12 is 1. A value of 80000000 or more is outside int range, and parseInt throws for it.
     */
    public void getBusDataWidth(String mstrRegister) {
                this.mstrRegister=mstrRegister;
                /*split response message command to have register address and value string*/   
	        String stringNoX = mstrRegister.substring(8, 16);
                /* Now convert this string in integer value and store it as register value */
                
	        int mstrValue = Integer.parseInt(stringNoX, 16);
                
                /*bin format*/
		String binFormat = Integer.toBinaryString(mstrValue);
                log.info("mstrRegisterValue binary: " + binFormat);
                
                int width = getBitValue(mstrValue, 12);
	        if (width == 1) {
                    log.info("[DDR PANEL] MSTR: Bus Data Width = 16 bits, 2 bytes are relevant for tuning");
	            byteCount = BYTE_COUNT16_BITS;
                } else {
                    log.info("[DDR PANEL] MSTR: Bus Data Width =  32 bits, 4 bytes are relevant for tuning");
	            byteCount = BYTE_COUNT32_BITS;
                }
        }
        /**
         * Waits 500 ms on the calling thread, then sends the register name as both the type and
         * the command.
         */
        public void getRegisterGeneric(String register) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                java.util.logging.Logger.getLogger(BoardConnectionPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
            creator.mainPanel.dataTreatment.sendCommandToTarget(register, register);
	}
     
	
        /*
        * Command Command IP: getCurrentRegisterValueFromTarget
        */
	public void getCurrentRegisterValueFromTarget(String register) {
            // Reads one register reply. For a DQS register it moves the two 3-bit delay fields by
            // the current checkDQSTimingMarginsStep, where step1 lowers each by 1 and step2 raises
            // each by 1 or 2, and then writes the result back with an edit command. Replies for
            // other registers are only stored.
            this.register = register;
            log.debug("[DDR PANEL] resgister = " + register);
	    String stringwithX;
	    // The value text starts at index 8 for zq0cr1 replies and at index 10 otherwise, and ten
	    // characters are kept; a reply shorter than the end index makes substring throw.
	    if (register.contains("zq0cr1")) {
	       stringwithX = register.substring(8, 18);
	    } else {
	       stringwithX = register.substring(10, 20);        
	    }
	    //determine which register is currently showed
	    if (register.contains("dx0dqstr")) {
	        // Each dxNdqstr reply fills only its own field.
	        dx0dqstrRegister = stringwithX;
                log.info("dx0dqstrRegister = "+ dx0dqstrRegister);                
	    }
	    if (register.contains("dx1dqstr")) {
	        dx1dqstrRegister = stringwithX;
	    }
	    if (register.contains("dx2dqstr")) {
	        dx2dqstrRegister = stringwithX;
	    }
	    if (register.contains("dx3dqstr")) {
	        dx3dqstrRegister = stringwithX;
	    }
  
	    // All four registers share one field layout, so one code path edits whichever register
	    // arrived.
	    if (register.contains("dx0dqstr") || register.contains("dx1dqstr") || register.contains("dx2dqstr") || register.contains("dx3dqstr")) {
                log.trace("[DDR PANEL] detuningDQSTimingsStep : " + creator.mainPanel.testsPanel.checkDQSTimingMarginsStep);
                // getCurrentBitValue also sets binRegisterFormat, the bit string that the two
                // updateRegister calls edit.
                int value = getCurrentBitValue(register);
		int dqsdlyStep = getStep(value, DQSDLY_BIT_3, DQSDLY_BIT_2, DQSDLY_BIT_1);
	        if(creator.mainPanel.testsPanel.checkDQSTimingMarginsStep.equals("step1")) {
                    dqsdlyStep = decreaseDecimalValue(dqsdlyStep,1);
	        }    
	        if(creator.mainPanel.testsPanel.checkDQSTimingMarginsStep.equals("step2")) {
                    // After a step1 pass has lowered a field, step2 adds 2 so that it ends one
                    // above the original, for example 4 → 3 → 5. If the field was already 0, it
                    // adds 1, for example 0 → 0 → 1. decrease holds whatever the most recent
                    // decreaseDecimalValue call left in it.
                    if (decrease) {
                        log.trace("[DDR PANEL] step2: Increase value with 2");
                        dqsdlyStep = increaseDecimalValue(dqsdlyStep, 2); 
                    } else {
                        log.trace("[DDR PANEL] step2: Increase value with 1");
                        dqsdlyStep = increaseDecimalValue(dqsdlyStep, 1);
                    }
	        }
		
	        // The DQSDLY step is written to string positions 9 to 11, which are bits 22 to 20. The
	        // result stays in binRegisterFormat so that the next call edits on top of it.
	        binRegisterFormat = updateRegister(
                dqsdlyStep,
                9, 
                12);

    		
	  	// DQSNDLY gets the same treatment. It is read from the original integer value, so the
	  	// first edit does not disturb it.
	  	int dqsndlyStep = getStep(value, DQSNDLY_BIT_3, DQSNDLY_BIT_2, DQSNDLY_BIT_1);
	  	        if(creator.mainPanel.testsPanel.checkDQSTimingMarginsStep.equals("step1")) {
                    log.info("[DDR PANEL] step1: Decrease value");
                    dqsndlyStep = decreaseDecimalValue(dqsndlyStep,1);
	        }
	  	        if(creator.mainPanel.testsPanel.checkDQSTimingMarginsStep.equals("step2")) {
               if (decrease) {
                        log.trace("[DDR PANEL] step2: Increase value with 2");
                        dqsndlyStep = increaseDecimalValue(dqsndlyStep, 2); 
                    } else {
                                  log.trace("[DDR PANEL] step2: Increase value with 1");
                        dqsndlyStep = increaseDecimalValue(dqsndlyStep, 1); 
                    }
	        }   
	        // The DQSNDLY step goes to positions 6 to 8, which are bits 25 to 23, of the already
	        // updated string. The full 32-character string is then turned into hex without leading
	        // zeros.
	        register = updateRegister(
                dqsndlyStep,
                6, 
                9);
	        register = hexaFormat(
                decimalFormat(register));

                // For example, byteIndex 1 with hex 596a26ef sends edit dx1dqstr 0x596a26ef.
                creator.mainPanel.dataTreatment.sendCommandToTarget("edit", "edit dx" + byteIndex+ "dqstr 0x" + register);
	        byteIndex++;
	    } else {
                log.trace("[DDR PANEL] register is not dx0dqstr/dx1dqstr/dx2dqstr/dx3dqstr ");

	    }  
        }
	     
        /**
         * Writes a step from 0 to 7 into characters start to end-1 of binRegisterFormat, after
         * padding the step to 3 binary digits and the register to 32. String index i is bit 31 -
         * i. For example, step 5 becomes 101, and with start 9 and end 12 it replaces characters
         * 9, 10 and 11, which are bits 22, 21 and 20. A step above 7 or below 0 gives more than 3
         * digits, and the padding substring throws.
         */
        String updateRegister(int step, int start, int end){
            //try for positive step
            log.trace("[DDR PANEL] decimal value step = " + step);
            String binFormat = Integer.toBinaryString(step);
            log.trace("[DDR PANEL] step = " + step + " value binary: " + binFormat);

            //change format for following
            //binary (01) or (101) become (001) everytime
            binFormat = "000".substring(binFormat.length()) + binFormat;
            log.trace("[DDR PANEL] step = " + step + " value binary format 3 bits view: " + binFormat);
            log.trace("[DDR PANEL] binRegisterFormat: " +  binRegisterFormat);
            // Pads to exactly 32 characters; toBinaryString of an int never returns more.
            binRegisterFormat = "00000000000000000000000000000000".substring( binRegisterFormat.length()) +  binRegisterFormat;
            log.trace("[DDR PANEL] binRegisterFormat with 0 padding: " +  binRegisterFormat);

            String start_string =  binRegisterFormat.substring(0, start);
            log.trace("[DDR PANEL] start: " + start);    
            // start_string keeps characters 0 to start-1 and end_string keeps characters from end
            // on, so exactly end - start characters, three here, are replaced.
            String end_string =  binRegisterFormat.substring(end,  binRegisterFormat.length());
            log.trace("[DDR PANEL] end: " + end);

            // myBit[0] is the last character, the lowest bit, so myBit[2] + myBit[1] + myBit[0]
            // puts the three digits back in their written order.
            String[] myBit = new String[binFormat.length()];
            for (int i = binFormat.length() - 1; i >= 0; i--) {
                log.trace("[DDR PANEL]  i = " + i);
                myBit[i] = String.valueOf(binFormat.charAt(binFormat.length() - 1 - i)); 
                log.trace("[DDR PANEL]  Bit[" +  i + "] = " + myBit[i]);
            }

            String myString = start_string + myBit[2] + myBit[1] + myBit[0] + end_string;
            log.trace("[DDR PANEL] myString: " + myString);
            // The result is also left in the register field.
            register =  myString;
            return register;
        }
        
	/**
	 * Parses a binary string; a 32-character string starting with 1 exceeds int range and makes
	 * parseInt throw.
	 */
	public int decimalFormat(String register) {
	    int decimalValue = Integer.parseInt(register, 2);
	    log.trace("[DDR PANEL] decimalValue: " + decimalValue);
	    return decimalValue;	      
	}
	
	/**
	 * Hex text with no prefix and no leading zeros, for example 65280 becomes ff00; it is also
	 * kept in the register field.
	 */
	public String hexaFormat(int decimalValue) {
            register = Integer.toHexString(decimalValue); //hexa
            log.trace("[DDR PANEL] new register: "+ register);
            return register;      
	}
	
	
	/**
	 * Lowers the step only when it is above 0, and records in decrease whether it did. For
	 * example, 3 with 1 gives 2 and decrease true, while 0 gives 0 and decrease false.
	 */
	public int decreaseDecimalValue(int step, int valueToDecrease) {
	    if (0< step) {
	        step = step -valueToDecrease;
	        decrease = true;
	    } else {
	        decrease = false;
                log.warn("[DDR PANEL] The value is already at the lowest value");
	    }

	    return step;
	}
	
	/**
	 * Raises step by valueToInc only while it is below 7, and never past 7, the highest value of
	 * the 3-bit field. At 7 the step is returned unchanged.
	 */
	public int increaseDecimalValue(int step, int valueToInc) {
            if (step < 7) {
                step = Math.min(step + valueToInc, 7);
            } else {
                log.warn("[DDR PANEL] The value is already at the highest value");
            }
            return step;
	}
	
	/**
	 * Cuts the value text out of the reply as getCurrentRegisterValueFromTarget does, then decodes
	 * it with Integer.decode, which accepts 0x, 0X and # hex prefixes and throws past int range.
	 * It stores both the integer and its unpadded binary text, which updateRegister later pads to
	 * 32 characters.
	 */
	public int getCurrentBitValue(String register) {
            /*
	    * dx0dqstr 0x596a26ef --> format value from reg oxTT***********
	    */
            log.trace("[DDR PANEL] register = "+ register);
	    String stringwithX;
            if (register.contains("zq0cr1")) {
                stringwithX = register.substring(8, 18);
            } else {
                stringwithX = register.substring(10, 20);        
            }
            /*convert to integer*/   
            decimalRegisterValue = Integer.decode(stringwithX);
            log.trace("[DDR PANEL] decimalRegisterValue = " + decimalRegisterValue);
      
            /*bin format*/
            binRegisterFormat = Integer.toBinaryString(decimalRegisterValue); 
            log.trace(register + " value binary: " + binRegisterFormat);
            return decimalRegisterValue;
	}
	
	
	/**
	 * Builds a 3-bit value from three single bits, with bit3 the highest; for example, bits 1, 0
	 * and 1 give 101, which is 5.
	 */
	public int getStep(int valueInt, int bit3, int bit2, int bit1) {

	    /*bits nums*/
	    int valueBit1 = getBitValue(valueInt, bit1);
	    log.trace("[DDR PANEL] binary representation for bit1 = " + valueBit1);
	    int valueBit2 = getBitValue(valueInt, bit2);
	    log.trace("[DDR PANEL] binary representation for bit2 = " + valueBit2);
	    int valueBit3 = getBitValue(valueInt, bit3);
	    log.trace("[DDR PANEL] binary representation for bit3 = " + valueBit3);
	    String myString = String.valueOf(valueBit3) + String.valueOf(valueBit2) + String.valueOf(valueBit1);
	    log.trace("[DDR PANEL] myString = " + myString);

	    int decimalValue = Integer.parseInt(myString, 2);  
	    log.trace("[DDR PANEL] bit = " + decimalValue);

	    return decimalValue;
	}

    public int getByteCount() {
       log.trace("[DDR PANEL]  byteCount = " + byteCount);
        return byteCount;
    }
	
	/*
	* return specific bit from bit value
	*/
	public int getBitValue(int n, int k) {
            log.trace("[DDR PANEL] n: " + n);
            log.trace("[DDR PANEL] k: " + k);
            log.trace("[DDR PANEL] n >> k: " + (n >> k));
            log.trace("[DDR PANEL] (n >> k) & 1: " + ((n >> k) & 1));
            // Shifts the chosen bit to position 0 and masks it, for example n 4096 with k 12 gives
            // 1. The shift is arithmetic, so k 31 reads the sign bit.
            return ((n >> k) & 1);
	}
	
	public boolean getTuningTestStatus () {
	    return ddrTuningTestLoaded;
	}
	
        /**
         * Method to retrieve the current loaded tets list
         *
         * @return boolean value true when test list is loaded from target
         */
        public boolean getTestsStatus(){
	    return ddrTestLoaded;
	}

    /**
     * Send disconnection request to target board
     * To be used either by end of target panel or by disconnect button activation
     * 
     * @param pollingRequest  If the call is from the method requesting DDR test list by polling
     */
	public void disconnectBoard (boolean pollingRequest) {
            // pollingRequest only goes to the log. The method resets the loaded-list and ongoing
            // flags and returns the view to Connect, whatever state the button was in.
            log.info("[DDR PANEL] Disconnect requested: " + pollingRequest);
            if(creator.mainPanel.tuningPanel !=null){
                /* Only applicable if DDR tuning test already have started, to stop all embedded tuning timers
                */
                creator.mainPanel.tuningPanel.stopTuningTimer(creator.mainPanel.tuningPanel.getActiveTuningTimer());
            }
            ddrTuningTestLoaded = false;
            ddrTestLoaded = false;
            // A test or tuning still running on the dropped link ends with it, so the next link
            // is read and polled again.
            infiniteTest = false;
            setTestIsOngoing(false);
            setTuningIsOngoing(false);
            // An established link is closed and no longer polled; in the "Abort" state the
            // attempt is ended.
            if ("Disconnect".equals(connectBtn.getText())) { 
                creator.mainPanel.dataTreatment.stopUARTPolling();
                creator.mainPanel.dataTreatment.closeUart();
            } else if (ABORT_TEXT.equals(connectBtn.getText())) {
                creator.mainPanel.dataTreatment.terminate();
            }
            // With loading on, the toggle becomes usable again and the SYSRAM combo follows its
            // icon, as in the checkbox handler.
            if (loadFirmwareOnCheckBox.isSelected()) {
                toggleButton.setEnabled(true);
                if (toggleButton.getIcon().toString().contains(RIGHT)) {
                    sRamComboBox.setEnabled(true);
                } else {
                    sRamComboBox.setEnabled(false);
                }
             }
            // The checkbox is always enabled again, and the file button follows its checked state.
            loadFirmwareOnCheckBox.setEnabled(true);                       
            if (loadFirmwareOnCheckBox.isSelected()) {
                selectFileBtn.setEnabled(true);
            } else {
                selectFileBtn.setEnabled(false);
            }
            // Label, icon and main-panel status all return to not connected, and uartOpened is
            // cleared, so the next click connects again.
            connectBtn.setText(CONNECT);
            connection.setText(NOT_CONNECTED);
            connection.setIcon(new ImageIcon(imgNotConnected));
            creator.mainPanel.setConnectionStatus(RED_FOR_NOT_CONNECTED);
            boardConnectionComboBox.setEnabled(true);
            boardInfo.setText("");
            uartOpened = false;
	}
       
        /*
         Load U-Boot SPL on SYSRAM through STM32CubeProgrammer
         */
        public void loadSTM32Firmware(String pathToProgrammerCLI, String pathToUbootSplBin, String comPort) {  
            // Sets the button to PROGRAMMING and disables it until programApiInfo enables it
            // again, and pauses the calling thread for 2 s. It then runs executeProgrammingCommand
            // on a new thread, so the caller is not held for the load itself. The CLI path
            // parameter is only logged, because the caller sets it on the API beforehand.
            log.debug("[DDR PANEL] Loading STM32 Firmwares");
            log.debug("[DDR PANEL] PathToProgrammerCLI = " +pathToProgrammerCLI);
            log.debug("[DDR PANEL] PathToubootbin = " +pathToUbootSplBin);
            log.debug("[DDR PANEL] ComPort = " +comPort);
            
            connectBtn.setText(PROGRAMMING);
            boardInfo.setText(PROGRAMMING);
            connectBtn.setEnabled(false);
            
            log.info("[DDR PANEL] Ticket 43267 (Workaround) sleeping start");
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
                log.error("[DDR Panel] exception: "+ex);
                Thread.currentThread().interrupt();
            }
            log.info("[DDR PANEL] Ticket 43267 (Workaround) sleeping stop");
            thread = new Thread() {
                @Override
                public void run() {
                    log.info("[DDR PANEL] Call programmerApi.executeProgrammingCommand()");
                    programmerApi.executeProgrammingCommand(pathToUbootSplBin, comPort);
                }
            };
            log.info("[DDR PANEL] Start thread for SYSRAM loading");
            thread.start();
            log.info("[DDR PANEL] Interrupt thread for SYSRAM loading");
            thread.interrupt();
        }
  
        /*
         Get JButton in Container
         */
        private static JButton getButtonSubComponent(Container container) {
            if (container instanceof JButton) {
                return (JButton) container;
            }
            Component[] components = container.getComponents();
            for (Component component :  components) {
                if (component instanceof Container) {
                    return getButtonSubComponent((Container )component);
                }
            }
            return null;
        }
        
     @Override
      public void hyperlinkUpdate(HyperlinkEvent event){
          HyperlinkEvent.EventType type = event.getEventType();
          String description = event.getDescription();
      }

	/**
	 * Moves the view to Connected, then queries the target with info, step 3, print mstr, tuning
	 * help and test help, 200 ms apart on the calling thread, so the whole sequence takes at least
	 * one second.
	 */
	public void uartConnected() {
            log.info("[DDR PANEL] Uart is connected");
            // A board already waiting for 'd' answers while the Connect click that opened the link
            // may still be setting the view to Connecting on the event dispatch thread: its end is
            // awaited, so that it does not overwrite Connected.
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } catch (InterruptedException | InvocationTargetException ex) {
                java.util.logging.Logger.getLogger(BoardConnectionPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
            // uartOpened stays true, so a Connect click now disconnects.
            uartConnected = true;
            connection.setText("Connected");
            connection.setIcon(new ImageIcon(imgConnected));
            creator.mainPanel.setConnectionStatus("greenForConnected.png");
            connectBtn.setText("Disconnect");
            boardConnectionComboBox.setEnabled(false);
            uartOpened = true;
            
            /*
            * send first command to target to get info, freq, MSTR
            */
            creator.mainPanel.dataTreatment.sendCommandToTarget("info", "info");
            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                java.util.logging.Logger.getLogger(BoardConnectionPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
            
             creator.mainPanel.dataTreatment.sendCommandToTarget("step 3", "step 3");
            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                java.util.logging.Logger.getLogger(BoardConnectionPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            creator.mainPanel.dataTreatment.sendCommandToTarget("print mstr", "print mstr");
            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                java.util.logging.Logger.getLogger(BoardConnectionPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
        
            creator.mainPanel.dataTreatment.sendCommandToTarget("tuning help", "tuning help");
            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                java.util.logging.Logger.getLogger(BoardConnectionPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
        
            creator.mainPanel.dataTreatment.sendCommandToTarget("test help", "test help");
            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                java.util.logging.Logger.getLogger(BoardConnectionPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Printed once all five commands have been sent, not once their replies arrive.
            outputPanel.printDdrMessage("DDR Test Suite connected to target board");

	}
	/**
	 * Resets the view to Connect after a port error, without closing the port or enabling the
	 * SYSRAM toggle and combo again.
	 */
	public void uartError() {
	log.info("[DDR PANEL] Uart is disconnected due to error ");
        connectBtn.setText(CONNECT);
        connection.setText(NOT_CONNECTED);
        connection.setIcon(new ImageIcon(imgNotConnected));
        creator.mainPanel.setConnectionStatus(RED_FOR_NOT_CONNECTED);
        loadFirmwareOnCheckBox.setEnabled(true);
        boardConnectionComboBox.setEnabled(true); 
        boardInfo.setText("  ");
        uartOpened = false;
	}
	/**
	 * Closes the port and returns every connection control to its idle state. flashSRAM is set
	 * again when a loader path exists, so the next attempt loads once more.
	 */
	public void uartTimeOut() {
            log.info("[DDR PANEL] UartTimeOut");
            boardInfo.setText("");
            creator.mainPanel.dataTreatment.closeUart();
            connection.setText(NOT_CONNECTED);
            connection.setIcon(new ImageIcon(imgNotConnected));
            creator.mainPanel.setConnectionStatus(RED_FOR_NOT_CONNECTED);
            connectBtn.setText(CONNECT);
            selectFileBtn.setEnabled(true);
            loadFirmwareOnCheckBox.setEnabled(true);
            if (!"".equals(pathToUbootSplBin)) {
                flashSRAM = true;
            }
            boardConnectionComboBox.setEnabled(true);
            uartOpened = false;
            sRamComboBox.setEnabled(true);
            toggleButton.setEnabled(true);
	}
	/**
	 * Splits a comma-separated port string: COM3,COM5 gives 2 names, and because split drops
	 * trailing empty parts, COM3, gives 1. The combo whose arrow flag is set gets the new list and
	 * reopens its popup, and Connect is enabled. An empty string keeps the previous list and count
	 * and, unless Select COM is already shown, resets the board combo to it and disables Connect.
	 */
	public void addComPort(String stringValue) {	
            log.info("[DDR Panel] Add com port: " + stringValue);
            if(!"".equals(stringValue)){
                log.debug("[DDR Panel] At least one port com has been found");
                uartComCount = 0;
                for (String uartCom : stringValue.split(",")) {
                    log.debug("uartCom: " + uartCom);
                    uartComCount = uartComCount + 1;
                }
                uartListString = stringValue.split(",");
                if (sRamComboBoxArrowBtnIsPressed) {
                    log.info("sRamComboBox showPopup");
                    sRamComboBox.removeAllItems();
                    if (uartListString != null) {
                        sRamComboBox.setModel(new DefaultComboBoxModel(uartListString));
                        sRamComboBox.setPreferredSize(new Dimension(COMBO_BOX_WIDTH, COMBO_BOX_HEIGHT));
                    }
                    sRamComboBox.showPopup();
                    sRamComboBoxArrowBtnIsPressed = false;
                }
                if (comboBoxArrowBtnIsPressed) {
                    log.info("boardConnectionComboBox showPopup");
                    boardConnectionComboBox.removeAllItems();
                    if (uartListString != null) {
                        boardConnectionComboBox.setModel(new DefaultComboBoxModel(uartListString));
                        boardConnectionComboBox.setPreferredSize(new Dimension(COMBO_BOX_WIDTH, COMBO_BOX_HEIGHT));
                    }
                    boardConnectionComboBox.showPopup();
                    comboBoxArrowBtnIsPressed = false;
                }  
                connectBtn.setEnabled(true);
            } else {
                log.info("[DDR Panel] No detected com port");
                if (!"Select COM".equals(boardConnectionComboBox.getSelectedItem().toString())) {
                    boardConnectionComboBox.removeAllItems();
                    boardConnectionComboBox.addItem("Select COM");
                    connectBtn.setEnabled(false);
                }            
            }
            comPortListIsRefreshed = true;
            log.info("[DDR Panel]  Com port list is refreshed: " + comPortListIsRefreshed);
	}
        
        /**
         * Returns the array field itself, not a copy.
         */
        public String[] checkComPort() {
            return uartListString;
	}
	
	/**
	 * Parses an info text of the form name = X size = Y speed = Z. Each value starts past its key
	 * and separator, which is 7, 7 and 8 characters long, and ends one character before the next
	 * key; the speed runs to the end. For example, size 0x20000000 decodes to 536870912,
	 * /1024/1024 gives 512, ×8 gives 4096, and /1024 gives 4 GBits. Integer division makes sizes
	 * under 128 MiB show 0.
	 */
	public void updateBoardInfo(String info) { 
            boardInfo.setText("");
            log.debug("[DDR PANEL] updateBoardInfo(): " + info);
            // A missing key makes indexOf return -1, which shifts the offsets and can make
            // substring throw.
            int indexName = info.indexOf("name");
            indexName = indexName + 7;
            log.debug("[DDR PANEL] indexName: " + indexName);
            
            int indexSize = info.indexOf("size");
            indexSize = indexSize + 7;
            log.debug("[DDR PANEL] indexSize: " + indexSize);
            
            int indexSpeed = info.indexOf("speed");
            indexSpeed = indexSpeed + 8;
            log.debug("[DDR PANEL] indexSpeed: " + indexSpeed);

            int indexNameEnd = indexSize - 8;
            log.debug("[DDR PANEL] indexNameEnd: " + indexNameEnd);
	    
            int indexSizeEnd =  indexSpeed - 9;
            log.debug("[DDR PANEL] indexSizeEnd: " + indexSizeEnd);

            int indexSpeedEnd = info.length() ;
            log.debug("[DDR PANEL] indexSpeedEnd: " + indexSpeedEnd);

            ddrname = info.substring(indexName, indexNameEnd);
            log.debug("[DDR PANEL] ddrname: " + ddrname);

            ddrSize = info.substring(indexSize, indexSizeEnd);
            log.debug("[DDR PANEL] ddrSize: " + ddrSize);

            ddrFrequency = info.substring(indexSpeed, indexSpeedEnd);
            // A kHz speed is converted: 533000 kHz gives 533000 / 1000 = 533.0, shown as 533.0MHz.
            // Other units pass through unchanged, and all spaces are removed afterwards.
            if (ddrFrequency.contains("kHz")){
                ddrFrequency = ddrFrequency.replace("kHz", "");
                log.debug("[DDR PANEL] ddrFrequency without unit: " + ddrFrequency);
                Double ddrFrequencyDouble = Double.valueOf(ddrFrequency);
                ddrFrequency = String.valueOf(ddrFrequencyDouble/1000);
                ddrFrequency = ddrFrequency + "MHz";
            }
            
            log.debug("[DDR PANEL] ddrFrequency: " + ddrFrequency);
            ddrFrequency = ddrFrequency.replace(" ", "");
           
            int value = (Integer.decode(ddrSize)/1024/1024*8)/1024;
            ddrSizeGBits = Integer.toString(value) + " GBits";
           boardInfo.setForeground(Color.black);
           // The label turns black here, after the red prompts set during connection.
           boardInfo.setText("<html><br>"
                     + "Config name: "+ ddrname +"<br>"
                     + "DDR Size: " + ddrSizeGBits +"<br>"
                     + "DDR Freq: " + ddrFrequency
                    + "</html>");
           outputPanel.printDdrMessage("Target board configuration name: " + ddrname);
           outputPanel.printDdrMessage("Target board DDR size: " + ddrSizeGBits);
           outputPanel.printDdrMessage("Target board DDR frequency: " + ddrFrequency);
        }
       
        /**
         * Needs a k or M unit after the number in ddrFrequency, and parses the text before the
         * first k or M. For example, 533.0MHz gives 533.0, and 533000kHz gives 533.0 after
         * dividing by 1000. Without either letter the substring is empty, and parseDouble throws.
         */
        public double getFrequencyDouble() { 
            int stop = 0;
            boolean kiloHertz = false;

            if (ddrFrequency.contains("k")) {
                stop = ddrFrequency.indexOf('k');
                kiloHertz = true;
                log.info("[DDR PANEL] frequency in kHz: " + ddrFrequency);
            } else if (ddrFrequency.contains("M")) {
                stop = ddrFrequency.indexOf('M');
                kiloHertz = false;
                log.info("[DDR PANEL] frequency in MHz: " + ddrFrequency);
            }
          
            // get value before the stop index (updateBoardInfo removed the space before the unit)
            frequencyStringValue = ddrFrequency.substring(0,stop);
            
            // convert string value to double representation
            if (kiloHertz) {
            frequencyDouble = Double.parseDouble(frequencyStringValue)/1000; // convert to MHz
            } else {
            frequencyDouble = Double.parseDouble(frequencyStringValue);
            }        
            log.info("[DDR PANEL] frequency: " + ddrFrequency);

            return frequencyDouble;
	}
        
        /**
         * This and the next forwarder pass data on only once their target panel exists.
         */
        public void getByteInfo(String byteInfo) {
            if(creator.mainPanel.tuningPanel !=null){
                creator.mainPanel.tuningPanel.writeByteInfo(byteInfo);
            }
        }
        public void getLoopCount(String loopCount) {
            log.trace("[DDR PANEL] loopCount = " + loopCount);
            if(creator.mainPanel.testsPanel !=null){
                creator.mainPanel.testsPanel.getLoopCount(loopCount);
            }
        }

	public void updateTestResult(String result) {
            // Clearing byteIndex makes the next DQS edit start again at dx0. Results are passed on
            // only while the button reads Disconnect, that is, while connected.
            byteIndex = 0;
            if ("Disconnect".equals(connectBtn.getText())) { 
                log.info("[DDR PANEL] Test Result " + result);
                if(creator.mainPanel.testsPanel !=null){
                    creator.mainPanel.testsPanel.writeUpdateTestResult(result);
                }
            }
	}
        
        public void updateFreqWithValidValue(String validFreq) {
            this.validFreq = validFreq;
            log.info("[DDR PANEL] updateFreqWithValidValue = " + validFreq);
        }
        
        public String getValidFreq() {
            return  validFreq;
        }
        
        /**
         * Accumulates the test list. A header such as test:12, under 10 characters long, sets the
         * count and creates a 12-row table. Every later text with a colon, other than the DDR>
         * prompt and texts starting with test, is stored, and when the twelfth arrives the list
         * goes to the tests panel and the counters reset. The header must come first, because it
         * creates myTestList.
         */
        public void updateTestList(String test) { 
            log.trace("[DDR PANEL] Test " + test);
            String[] parts = test.split(":");
            if (test.contains("test") && test.length() < 10) {
               testCount = Integer.parseInt(parts[1]);
               log.info("[DDR PANEL] testCount " + testCount);
               myTestList = new String[testCount];
                //creates table here to have all tests to be received without missing one
               if(creator.mainPanel.testsPanel != null){
                    creator.mainPanel.testsPanel.testTableCreation(testCount);
               }
	    }
	    if ((!"DDR>".equals(test)) && (parts.length >= 2) && (!test.startsWith("test"))) {
                myTestList[testIndex] = test; //add all received tests except "DDR>"
                testIndex++;
                log.info("myTestList size = " + myTestList.length);
                log.info("testIndex = " + testIndex);
		if (testIndex == testCount) { //if all have been received, then add them to the table
                    log.info("[DDR PANEL] All tests have been received, we can enable all buttons");
                    if(creator.mainPanel.testsPanel !=null){
                    log.info("write Test = ");
                    // The table writes run later on the event dispatch thread, in list order,
                    // followed by addStressTests.
                    SwingUtilities.invokeLater(new Runnable() { //run on the event dispatch thread
                        @Override public void run() {
                            for (int i = 0; i <= (myTestList.length -1); i++) {
                                creator.mainPanel.testsPanel.writeTestList(myTestList[i]);
                            }
                            creator.mainPanel.testsPanel.addStressTests();
                        }
                    });
                }
                // Buttons are enabled and the counters reset right away, before the posted writes
                // run.
                enableBtn();
                testIndex = 0 ;
                testCount = 0 ; //reset test index
		}
            }
            // Set on every list text received, whether or not the list is complete.
            ddrTestLoaded = true;	
        }
	public void setDdrMode(String ddrMode) {
            log.info("[DDR PANEL] setDdrMode = " + ddrMode);
	    this.ddrMode = ddrMode;
	}
	public String getDdrMode() {
            log.info("[DDR PANEL] ddrMode = " + ddrMode);
	     return ddrMode;
	}
        
        /**
         * Writes the same ddrMode field as setDdrMode, so each getter reads whatever either setter
         * wrote last.
         */
        public void setEndTuningTestLoaded(String ddrMode) {
            log.info("[DDR PANEL] setEndTuningTestLoaded = " + ddrMode);
            this.ddrMode = ddrMode;
	}
	public String getEndTuningTestLoaded() {
            log.info("[DDR PANEL] ddrMode = " + ddrMode);
	     return ddrMode;
	}
        
	/**
	 * Enables the write-register and start-tuning buttons on the panels that exist.
	 */
	public void enableBtn () {
            if(creator.mainPanel.targetPanel !=null){
                creator.mainPanel.targetPanel.enabledDdrWriteRegisterBtn(true);
            }
            if(creator.mainPanel.tuningPanel !=null){
                creator.mainPanel.tuningPanel.enableStartTuningBtn(true);
            }
	}
	
        /*
        * Write a test to be run by target
        */
	public void runTest(int index, String param) {
            // For example, index 3 with param 10 sends test 3 10.
            String temp = "test " + String.valueOf(index) + " " + param;
            log.info("temp = " + temp);
	    creator.mainPanel.dataTreatment.sendCommandToTarget(temp, temp);
	}
	/*
	* Send Step to be run
	*/

	public void setStep(String step) {

        // Pauses the calling thread for 500 ms before sending.
        try {
            Thread.sleep(500);
        } catch (InterruptedException ex) {
            java.util.logging.Logger.getLogger(BoardConnectionPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
        creator.mainPanel.dataTreatment.sendCommandToTarget(step, step);
	}
	/*
        * Abort a test being run
        */
	public void abortTest(String abort) {
            log.trace("[DDR PANEL] abort string is : "+ abort);
            // First ends an endless test run, then waits 200 ms before sending the abort text as
            // both the type and the command.
            if (creator.mainPanel.boardConnectionPanel.infiniteTest) {
                creator.mainPanel.boardConnectionPanel.infiniteTest = false;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                java.util.logging.Logger.getLogger(BoardConnectionPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
        creator.mainPanel.dataTreatment.sendCommandToTarget(abort, abort);
	}
	/*
        * Abort a tuning test being run
        */
	public void abortTuningTest(String abort) {
	    // Sends the given text under the fixed type abort tuning.
	    creator.mainPanel.dataTreatment.sendCommandToTarget("abort tuning", abort);
	}
	/*
        * Notify whether SYSRAM loading and DDR interactive use the same port
        */
	public void samePort(String samePortString) {
	    // Tells the data layer whether loading and connection share one port: Same Port is sent
	    // before the confirmation dialog, and empty otherwise.
	    creator.mainPanel.dataTreatment.samePort("same port", samePortString);
	}
	/*
        * start polling target
        */
	public void startUartPolling () {
	    creator.mainPanel.dataTreatment.startUARTPolling();
	}
        /*
        * set tuningIsOngoing boolean, when tuning of bit pices is started or ended
        */
        public void setTuningIsOngoing(boolean tuningIsOngoing) {
            // These flags live in dataTreatment; disconnectBoard clears both of them.
            creator.mainPanel.dataTreatment.tuningIsOngoing = tuningIsOngoing;
            log.info("tuningIsOngoing: " + tuningIsOngoing);
	}
	
         /*
        * set testIsOngoing boolean, when tests are started or ended
        */
        public void setTestIsOngoing(boolean testIsOngoing) {
            creator.mainPanel.dataTreatment.testIsOngoing = testIsOngoing;
            log.info("testIsOngoing: " + testIsOngoing);
	}
	
	/*
         * stop polling target
         */
	public void stopUartPolling () { 
	    creator.mainPanel.dataTreatment.stopUARTPolling();
	}
	/*
        * Run a tuning test given its index
        */
	public void runTuningTest(int index, String name) {
            log.debug("Test name: " + name);
            // For example, index 2 sends tuning 2; the name is only logged.
            String temp = "tuning " + String.valueOf(index);
	    creator.mainPanel.dataTreatment.sendCommandToTarget(temp, temp);
	}
	public void updateTuningTestResult(String result) { 
            if(creator.mainPanel.tuningPanel !=null){
            log.info("[DDR PANEL] update Tuning Test Result " +  result);
            creator.mainPanel.tuningPanel.writeUpdateTuningTestResult(result);
            }
	}
	public void updateTuningTestsList(String tuningTest) { 
            log.info("tuningTest : "+ tuningTest);
            // One entry is renamed before display; all others pass unchanged.
            if (tuningTest.equals("2:Eye Training:or DQS training:")) {
                tuningTest = "2:Eye Centering:or DQS training:";
            }
	    log.info("[DDR PANEL] update Tuning test "  + tuningTest);
	    // Only texts longer than 9 characters, other than the prompt, are listed, and only while
	    // uartOpened is true; ddrTuningTestLoaded is set for every text.
	    if (!"DDR>".equals(tuningTest) && tuningTest.length() > 9 && uartOpened) {
               creator.mainPanel.tuningPanel.writeTuningTestsList(tuningTest);
	    }
            
	    ddrTuningTestLoaded = true;	
	} 
	/**
	 * Joins the entries as name:value: pairs in the map's iteration order, skipping a null name;
	 * for example, a=1 and b=2 give a:1:b:2:. The text is sent only when the target panel exists,
	 * and its write button is disabled first. Otherwise the user is told the load was interrupted.
	 */
	public void writeRegister(Map registerListHashMap) { 

        String registerFull = "";
        Set registerListSet = registerListHashMap.entrySet(); 
            // Get an iterator 
            Iterator<Map.Entry<String, String>> registerListIterator = registerListSet.iterator(); 
          
            // Build the "name:value:" list
            while(registerListIterator.hasNext()) { 
                Map.Entry registerListEntry = registerListIterator.next(); 
                
              // skip entries without a register name
              if (registerListEntry.getKey() != null) {
                registerFull = registerFull + registerListEntry.getKey() + ":" + registerListEntry.getValue() + ":";
              } 
            } 
        if(creator.mainPanel.targetPanel != null){
            creator.mainPanel.targetPanel.enabledDdrWriteRegisterBtn(false);
            creator.mainPanel.dataTreatment.writeRegisters(registerFull);
            outputPanel.printDdrMessage("Current configuration DDR registers loaded to the target board");
        } else {
            log.info("[DDR PANEL] Load register interrupted, the programmed registers are not taken into account.");
            outputPanel.printDdrMessage("Load register interrupted, the programmed registers are not taken into account.");
            JOptionPane.showMessageDialog(creator.panelFullScreen, 
                 "Load register interrupted, the programmed registers are not taken into account.",
                 ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
        }
	}
	
        public void enabledDdrWriteRegisterBtn(boolean en) {
            if (null != creator.mainPanel) {
                creator.mainPanel.targetPanel.enabledDdrWriteRegisterBtn(en);
            }
        }
        
        /**
         * Handles progress and result events of the STM32CubeProgrammer SYSRAM loading
         *
         * @param e
         */      
        @Override
        public void programApiInfo(ProgApiEvent e) {
            // Handles each event in four independent checks: a cancelled monitor aborts the load,
            // and progress updates the monitor until 100 %. Success or reaching 100 % closes the
            // monitor and, for a shared port, opens the port, while failure shows the error and
            // resets the view. One event can pass more than one check; the 100 % event both
            // updates the monitor and closes it.
            log.debug("[DDR PANEL] programApiInfo() result:" + e.getProgrammingResult());
            
            //if loading is aborted
            if ((progressMonitor != null && progressMonitor.isCanceled())) { //user aborts SYSRAM Loading 
                log.info("[DDR PANEL] Call programmerApi.abortProgrammingCommand()");
                // After asking the API to abort, the method waits 500 ms and cleans up only if the
                // outcome reads Loading aborted. The button then shows ABORT_TEXT, so the next
                // click ends the attempt through disconnectBoard.
                programmerApi.abortProgrammingCommand();
                try {
                    Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                if ("Loading aborted".equals(programmerApi.getProgrammingOutcome())) { 
                    programmerApi.removeListener(creator.mainPanel.boardConnectionPanel);
                    flashProgressFrame.dispose();
                    connectBtn.setEnabled(true);
                    if (PROGRAMMING.equals(boardInfo.getText())) {
                    boardInfo.setText(""); // remove 'Loading' displayed string
                    }
                    connectBtn.setText(ABORT_TEXT);            
                 } 
            } //end of Loading aborting

            //if SYSRAM loading
            if (progressMonitor != null && !progressMonitor.isCanceled() 
                 && e.getProgrammingResult() != "Success" && !programmingDone) {
                // The note shows the percentage and the loader path.
                log.info("[DDR PANEL] Update progressMonitor: " + e.getProgressPercent());
                progressMonitor.setNote("<html>SYSRAM loading progress: "
                        + e.getProgressPercent() + " %"
                        + "<br><br>" + pathToUbootSplBin +"</html>");
                progressMonitor.setProgress(e.getProgressPercent());
                // Only an exact 100 latches programmingDone.
                if (e.getProgressPercent() == 100) {
                    programmingDone = true;
                }
            } //end of Loading updating

            //when SYSRAM loading is successful 
            if ((e.getProgrammingResult() == "Success") || programmingDone) {
                log.info("[DDR PANEL] SYSRAM loading: success");
                if (progressMonitor != null) {
                    log.info("[DDR PANEL] Close progress Monitor");
                    // The monitor and its parent frame are closed when a monitor exists, and the
                    // listener is removed in either case.
                    progressMonitor.close();
                    flashProgressFrame.dispose();
                }
                programmerApi.removeListener(creator.mainPanel.boardConnectionPanel);
                // PROGRAMMING on the button means loadSTM32Firmware started this load; the button
                // then reads Connecting while the target is awaited.
                if (PROGRAMMING.equals(connectBtn.getText())) { 
                    boardInfo.setText(""); // remove 'Loading' displayed string
                    connectBtn.setText("Connecting");                
                } 
                // With a shared port, the port could not be opened before the load, so after a 250
                // ms pause it is opened here with a 10 s timeout.
                if (samePort) {
                // wait for boot timeout in MCU app
                    try {
                         Thread.sleep(250);
                    } catch (InterruptedException eSamePort) {
                         log.error("[DDR Panel] exception: "+ eSamePort);
                         Thread.currentThread().interrupt();
                      }
                    creator.mainPanel.dataTreatment.updateTimeOut("10");
                    creator.mainPanel.dataTreatment.openUart("OPEN UART", boardConnectionComboBox.getSelectedItem().toString());
                }
                connectBtn.setEnabled(true);
                outputPanel.printDdrMessage("SYSRAM succesfuly loaded with: " + pathToUbootSplBin);
            }     
    
            //when SYSRAM loading failed
            if ((!uartConnected) && (e.getProgrammingResult() == "Programming Failed")) {
                log.info("[DDR PANEL] SYSRAM loading: failed");
                errorMessage = programmerApi.getErrorMessage();
                JTextArea textArea = new JTextArea();
                textArea.setColumns(90);
                textArea.setEditable(false);
                textArea.setBackground(this.getBackground());
                textArea.setLineWrap(true);
                textArea.setWrapStyleWord(true);

                // An empty error text falls back to showing the raw result string in a plain
                // dialog.
                if (!"".equals(errorMessage)) {
                    // Each line of the programmer's error output loses its first 7 characters; a
                    // shorter line, such as the empty one between CR and LF, is skipped.
                    String[] lines =  errorMessage.split("\n|\r");
                    for (String currentLine :  lines) {
                        if (currentLine.length() < 7) {
                            continue;
                        }
                        currentLine = currentLine.substring(7, currentLine.length());
                        // errorMessageFormat gathers lines across the loop and is cleared with the
                        // rest of the attempt's state below.
                        if (errorMessageFormat == null || "".equals(errorMessageFormat)) {
                            errorMessageFormat = currentLine;
                        } else {
                            errorMessageFormat =  errorMessageFormat + "\n" + currentLine;
                        }
                    }
                    textArea.setText("STM32CubeProgrammer execution failed with following error(s) :\n" +  errorMessageFormat);
                    textArea.setFont(STFonts.FONT_MEDIUM_REGULAR);
                    textArea.setRows(textArea.getLineCount());
                    JScrollPane scrollPane = new JScrollPane(textArea);
                    scrollPane.getViewport().setPreferredSize(new Dimension(600, textArea.getLineCount() * 21)); //width, height
                    // A temporary parent frame owns the dialog and is disposed once the modal
                    // dialog closes.
                    JFrame parent = new JFrame();
                    JOptionPane optionPane = new JOptionPane(scrollPane, JOptionPane.ERROR_MESSAGE);             
                    JDialog dialog = optionPane.createDialog(parent, ERROR_TITLE);
                    dialog.setResizable(true);
                    dialog.setLocationRelativeTo(creator.panelFullScreen);
                    dialog.setVisible(true);
                    parent.dispose();
                } else {
                    textArea.setText("STM32CubeProgrammer execution failed with following error(s) :\n" + e.getProgrammingResult());
                    JFrame parent = new JFrame();
                    JScrollPane scrollPane = new JScrollPane(textArea);
                    scrollPane.getViewport().setPreferredSize(new Dimension(600, textArea.getLineCount() * 21)); //width, height
                    JOptionPane optionPane = new JOptionPane(scrollPane, JOptionPane.ERROR_MESSAGE);
                    JDialog dialog = optionPane.createDialog(parent, ERROR_TITLE);
                    dialog.setLocationRelativeTo(creator.panelFullScreen);
                    dialog.setVisible(true);
                    parent.dispose();
                } // end of error
                // Without a monitor nothing is reset; with one, the view returns to Connect and
                // every flag of the attempt is cleared.
                if (progressMonitor != null) { //set default values after SYSRAM loading
                    log.info("[DDR PANEL] Set default value after SYSRAM loading");
                    // The connection attempt ends, its 'd' timer with its port, unless the error
                    // text contains "Cannot open port".
                    if (!(errorMessage.contains("Cannot open port"))) {
                        creator.mainPanel.dataTreatment.terminate();
                    }
                    log.info("[DDR PANEL] Time Out is stopped");
                    toggleButton.setEnabled(true);
                    if (toggleButton.getIcon().toString().contains(RIGHT)) {
                        sRamComboBox.setEnabled(true);
                    } else {
                        sRamComboBox.setEnabled(false);
                    }
                    log.info("[DDR PANEL] Close the monitor");
                    progressMonitor.close();
                    flashProgressFrame.dispose();
                    loadFirmwareOnCheckBox.setEnabled(true);
                    connectBtn.setText(CONNECT);
                    connectBtn.setEnabled(true);
                    connection.setText(NOT_CONNECTED);
                    boardInfo.setText("");
                    connection.setIcon(new ImageIcon(imgNotConnected));
                    creator.mainPanel.setConnectionStatus(RED_FOR_NOT_CONNECTED);
                    selectFileBtn.setEnabled(true);
                    boardConnectionComboBox.setEnabled(true);
                    programmerApi.removeListener(creator.mainPanel.boardConnectionPanel);
                    uartOpened = false;
                    errorMessage = "";
                    errorMessageFormat = "";
                    // samePort is cleared, so the next attempt asks again.
                    samePort = false;
                } // end of default values set
            } //end of SYSRAM loading failed
        }
            
    //
    //                             Start of "Settings Frame"
    //
        public void createProgrammerFrame() {
            
        // Builds the settings frame: one tab holds the found status, the CLI path with Browse and
        // the version, above Ok and Cancel. It shows the saved or found CLI path and points the
        // API at it, so the version field is filled.
        foundProgrammer.setFont(STFonts.FONT_MEDIUM_REGULAR);

        //programmerFrame creation
        programmerFrame =  new JFrame();
        programmerFrame.setIconImage(MXGuiUtils.getApplicationIcon());
        programmerFrame.setBackground(Color.GRAY);
        programmerFrame.setVisible(false);

        JPanel programmerFullPanel = new JPanel(); 

        oKBtn.setFont(STFonts.FONT_MEDIUM_REGULAR);
        cancelBtn.setFont(STFonts.FONT_MEDIUM_REGULAR);
        oKBtn.setText("Ok");
        cancelBtn.setText("Cancel");

        stm32CubeProgrammerPanel = new JPanel();

        // The tab pane's preferred size sets the content size; the frame's own size and
        // non-resizability are set below.
        JTabbedPane programmerTabbedPane = new JTabbedPane();
        programmerTabbedPane.setPreferredSize(new Dimension(PROGRAMMER_TAB_WIDTH, PROGRAMMER_TAB_HEIGHT));

        Border etched = BorderFactory.createEtchedBorder(Color.white, Color.white);
        stm32CubeProgrammerPanel.setBorder(etched);

        programmerVersionTF = new JTextField();
        programmerVersionTF.setFont(STFonts.FONT_MEDIUM_REGULAR);
        programmerVersionTF.setText("");
        programmerVersionTF.setEditable(false);
        programmerVersionTF.setHorizontalAlignment(JTextField.CENTER);

        executableFilePath.setFont(STFonts.FONT_MEDIUM_REGULAR);
        executableFilePath.setText("Executable File Path");

        programmerTF = new JTextField();
        programmerTF.setEditable(false);
        programmerTF.setFont(STFonts.FONT_MEDIUM_REGULAR);

        programmerVersion.setFont(STFonts.FONT_MEDIUM_REGULAR);
        programmerTF.setPreferredSize(new Dimension(PROGRAMMER_TF_WIDTH, PROGRAMMER_TF_HEIGHT));

        //Settings frame
        log.debug("[DDR PANEL] [SETTINGS FRAME]");
        // With no saved path, the fallback is the CLI setProgrammerValue found on the PATH.
        pathOfProgrammer = Preferences.userRoot().node("stm_microxplorer")
                        .get("DDR_CUBE_PROGRAMMER_CLI_PATH", pathOfProgrammer);
        log.debug("[DDR PANEL] pathOfProgrammer: " + pathOfProgrammer);
        programmerTF.setText(pathOfProgrammer);
        programmerApi.setProgrammerPathToUse(pathOfProgrammer);
        programmerVersionTF.setText(programmerApi.getChosenProgrammerVersion());
        log.debug("[DDR PANEL] version: " + programmerApi.getChosenProgrammerVersion());	

        browseBtn.setFont(STFonts.FONT_MEDIUM_REGULAR);
        browseBtn.setText("Browse");

        programmerVersion.setText("STM32CubeProgrammer Version");

        Border border = programmerVersion.getBorder();
        Border margin = new EmptyBorder(3, 0, 0, 0);
        // Adds a 3-pixel top margin inside the label's existing border.
        programmerVersion.setBorder(new CompoundBorder(border, margin));

        programmerFullPanel.setLayout(new BorderLayout());
        programmerFullPanel.add(programmerTabbedPane, BorderLayout.CENTER);
        programmerFullPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        buttonPanel.add(oKBtn);
        buttonPanel.add(cancelBtn);

        oKBtn.setVisible(true);
        cancelBtn.setVisible(true);

        programmerFullPanel.add(buttonPanel, BorderLayout.SOUTH);

        programmerFrame.add(programmerFullPanel);
        programmerFrame.setTitle("Connection settings");
        programmerFrame.setSize(new Dimension(PROGRAMMER_FRAME_WIDTH, PROGRAMMER_FRAME_HEIGHT));
        programmerFrame.setLocationRelativeTo(null);
        programmerFrame.setResizable(false);
        programmerFrame.setVisible(true);

        GroupLayout programmerGroupLayout = new GroupLayout(programmerFrame.getContentPane());
        programmerGroupLayout.setHorizontalGroup(
                        programmerGroupLayout.createSequentialGroup()
                                        .addComponent(stm32CubeProgrammerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        programmerGroupLayout.setVerticalGroup(
                        programmerGroupLayout.createSequentialGroup()
                                        .addComponent(stm32CubeProgrammerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        // layout of the STM32CubeProgrammer settings panel
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The panel's GroupLayout is set later on the event queue. The frame is hidden
                // again below, and the settings button shows it.
                try {    
                    GroupLayout layout = new GroupLayout(stm32CubeProgrammerPanel);   
                    layout.setHorizontalGroup(
                            layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addGroup(layout.createSequentialGroup()
                                            .addGap(3)
                                            .addComponent(foundProgrammer)
                                            .addGap(3)
                                            .addComponent(programmerWebURL))
                                    .addComponent(executableFilePath)        
                                    .addGroup(layout.createSequentialGroup()
                                            .addGap(3)
                                            .addComponent(programmerTF, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addGap(5)
                                            .addComponent(browseBtn, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(layout.createSequentialGroup()
                                            .addGap(3)
                                            .addComponent(programmerVersion) 
                                            .addGap(5)
                                            .addComponent(programmerVersionTF, 50, 50, 50))
                    );
                    layout.setVerticalGroup(
                            layout.createSequentialGroup()
                                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addGroup(layout.createSequentialGroup()
                                    .addGap(40)
                                    .addGroup(layout.createParallelGroup()
                                            .addComponent(foundProgrammer)
                                            .addComponent(programmerWebURL))
                                    .addGap(40)
                                    .addComponent(executableFilePath)
                                    .addGap(5)
                                    .addGroup(layout.createParallelGroup()
                                            .addComponent(programmerTF, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(browseBtn, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addGap(30)
                                    .addGroup(layout.createParallelGroup()
                                            .addComponent(programmerVersion)
                                            .addComponent(programmerVersionTF))))
                    );   
                    stm32CubeProgrammerPanel.setLayout(layout);
                } catch (NullPointerException n) {
                    n.getStackTrace();
                }
            }
        });             

        programmerTabbedPane.addTab("STM32CubeProgrammer", stm32CubeProgrammerPanel);
        programmerTabbedPane.setEnabledAt(0, true);

        programmerFrame.setVisible(false);
        programmerFrame.revalidate();
        programmerFrame.repaint();
    }
        
    //
    //                 End of "Settings Frame"
    //
    
	public void setProgrammerValue() {
	   
            // Asks the API for the version miniProgVersion; -1 means none was found. A saved path
            // then counts as manually selected. Without one, the frame shows a warning with a
            // clickable download link and the working path is cleared. When a CLI is found, its
            // path becomes both the API path and the working path.
            programmerWebURL.setFont(STFonts.FONT_MEDIUM_REGULAR);
            // Check that a proper version of CubeProgrammer is available
            int result = programmerApi.setSpecificProgrammerVersion(miniProgVersion, true);
            if (result == -1) {
                log.debug("[DDR PANEL] STM32CubeMX has not found any STM32CubeProgrammer version");
                if (programmerApi != null) {
                    stm32CubeProgrammerUrl = programmerApi.getProgrammerWebAddress();
                    programmerWebAddressString = "<html><a href=\" "+ stm32CubeProgrammerUrl 
                    + "\"> STM32CubeProgrammer </a></html>";
                    Border paddingBorder = BorderFactory.createEmptyBorder(2, 0, 0, 0);
                    Border border = BorderFactory.createEmptyBorder(); // to remove the border after hovering
                    programmerWebURL.setBorder(BorderFactory.createCompoundBorder(border, paddingBorder));
                    programmerWebURL.setText("<html><br>"+ programmerWebAddressString);
                } else {
                    programmerWebURL.setText("<html><br>" + programmerWebAddressString);
                }                   
                if (Preferences.userRoot().node("stm_microxplorer").get("DDR_CUBE_PROGRAMMER_CLI_PATH", "").equals("")) {
                    foundProgrammer.setText("<html>STM32CubeMX has not found any STM32CubeProgrammer version." 
                    + "<br>Browse to a local installation folder or please install it from this ST web site:<br></html>");
                 // When mouse is hovering the line
                    programmerWebURL.addMouseListener(new MouseAdapter()
                    {
                      // The link label shows a hand cursor while hovered and opens
                      // stm32CubeProgrammerUrl in the desktop browser on click; failures are
                      // logged.
                      @Override
                      public void mouseEntered(MouseEvent me)
                      {
                        programmerWebURL.setCursor(new Cursor(Cursor.HAND_CURSOR));
                      }
                      @Override
                      public void mouseExited(MouseEvent me)
                      {
                        programmerWebURL.setCursor(Cursor.getDefaultCursor());
                      }
                      @Override
                      public void mouseClicked(MouseEvent me)
                      {
                        try {
                            Desktop.getDesktop().browse(new URI(stm32CubeProgrammerUrl));
                        } catch(Exception e) {
                            log.error("[DDR Panel] exception: "+e);
                            }
                      }
                    });
                    foundProgrammer.setIcon(new ImageIcon(warningImage));
                    // The API path and the working path are cleared, so the connect check asks for
                    // a CLI before any load.
                    programmerApi.setProgrammerPathToUse("");
                    pathToProgrammerCLI = "";
                } else {
                    foundProgrammer.setText("The STM32CubeProgrammer has been manually selected");
                    programmerWebURL.setText("");
                    foundProgrammer.setIcon(new ImageIcon(passImage));
                }
            } else { //a valid version of STM32CubeProgrammer has been found
                log.debug("[DDR PANEL] STM32CubeMX has detected a valid version of STM32CubeProgrammer");
                foundProgrammer.setText("STM32CubeMX has detected a valid version of STM32CubeProgrammer");
                foundProgrammer.setIcon(new ImageIcon(passImage));
                pathOfProgrammer = programmerApi.getChosenProgrammerPath();
                programmerApi.setProgrammerPathToUse(pathOfProgrammer);
                pathToProgrammerCLI = pathOfProgrammer;
            } 
	}
	
	/**
	 * Disable textfield for fileChooser dialog-box 
	 *
	 * @param container
	 * @return
	 */   
        public boolean disableTextField(Container container) {
            // Walks the component tree depth first and disables only the first JTextField found,
            // returning true to stop the walk; false means none was found.
            Component[] comps = container.getComponents();
                for (Component comp : comps) {
                   if (comp instanceof JTextField) {
                     ((JTextField)comp).setEnabled(false);
                     return true;
                   }
                   if (comp instanceof Container && disableTextField((Container)comp)) {
                       return true;
                   }
                }
            return false;
	}
        
        
     /**
      * Sends info speed and freq with the whole MHz value times 1000, 500 ms apart; for example,
      * 400.0 sends 400000. It then rebuilds the board info text in the form updateBoardInfo
      * parses. ddrFrequency must start with digits for the name replacement to work.
      */
     public void newDdrFrequency(Double freq) {
	         // update DDR frequency
            log.info("[DDR PANEL] SetInfoSpeed = "+ freq);
            creator.mainPanel.dataTreatment.sendCommandToTarget("info speed", "info speed " + String.valueOf(freq.intValue()*1000));
         try {
            Thread.sleep(500);
        } catch (InterruptedException ex) {
            java.util.logging.Logger.getLogger(BoardConnectionPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
            log.info("[DDR PANEL] SetFreq = "+ freq);
	    creator.mainPanel.dataTreatment.sendCommandToTarget("freq", "freq " + String.valueOf(freq.intValue()*1000));
         try {
            Thread.sleep(500);
        } catch (InterruptedException ex) {
            java.util.logging.Logger.getLogger(BoardConnectionPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
         //Show infos
         Matcher frequencyMatcher = Pattern.compile("[0-9]*").matcher(ddrFrequency);
         // find takes the first match of [0-9]*, which is the leading digits when ddrFrequency
         // starts with one, for example 533 from 533.0MHz; the substring then keeps characters
         // from 0 up to that length.
         frequencyMatcher.find();
         int firstDigitIndex = ddrFrequency.indexOf(frequencyMatcher.group());
         int matcherLength = frequencyMatcher.group().length();
         ddrFrequency = ddrFrequency.substring(firstDigitIndex, matcherLength);
         // Every occurrence of the old frequency digits in the configuration name is replaced by
         // the new whole MHz. For example, with freq 400.0 a name containing "533" gets "400" in
         // its place, and a second load with the same frequency leaves the name as it is.
         String newDdrName = ddrname.replace(ddrFrequency, String.valueOf(freq.intValue()));
         // info is sent to the target again before the label is rebuilt here.
         creator.mainPanel.dataTreatment.sendCommandToTarget("info", "info ");
         try {
            Thread.sleep(500);
        } catch (InterruptedException ex) {
            java.util.logging.Logger.getLogger(BoardConnectionPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
         // The rebuilt text keeps the old size text and puts the new speed in MHz, for example
         // speed = 400.0 MHz, which updateBoardInfo shows as 400.0MHz.
         newDdrName = "name = " + newDdrName + " size = " + ddrSize + " speed = "+ freq + " MHz";
         log.debug("[DDR PANEL] newDdrName = "+ newDdrName);
         // get the Info Board
         updateBoardInfo(newDdrName);
	}
     /**
      * Unlike newDdrFrequency, sends freq as given, with no scaling, and leaves the board info as
      * it is.
      */
     public void updateDdrFrequency(int freq) {
	    log.info("[DDR PANEL] SetInfoSpeed = "+ freq);
	    creator.mainPanel.dataTreatment.sendCommandToTarget("info speed", "info speed " + freq);
     try {
            Thread.sleep(500);
        } catch (InterruptedException ex) {
            java.util.logging.Logger.getLogger(BoardConnectionPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
            log.info("[DDR PANEL] SetFreq = "+ freq);
            creator.mainPanel.dataTreatment.sendCommandToTarget("freq", "freq " + String.valueOf(freq));
     try {
            Thread.sleep(500);
        } catch (InterruptedException ex) {
            java.util.logging.Logger.getLogger(BoardConnectionPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
	}
        
	/**
	 * Returns the name of the first mode in the DDR Type mode set of the current MCU's DDR IP, or
	 * the text [] when that set is empty.
	 */
	public String getMode() {
            iPMode = MxSystem.getMxMcu().getIP("DDR");
            String myMode = iPMode.getMode("DDR Type").getModesSet().toString();
            if(!"[]".equals(myMode)){
                myMode = ((Mode) iPMode.getMode("DDR Type").getModesSet().get(0)).getName();    
            }
            return myMode;
	}
       
}
