/*
 * Builds the DDR plugin's content inside the panel that MainDdr hands in: a fixed-height board
 * connection strip on top and, below it, either a "connect" message with three disabled
 * placeholder tabs or the live Target, DDR Tuning and DDR Tests tabs. setConnectionStatus is the
 * switch. The connected value runs showMenu, which builds fresh sub-panels and swaps the live tab
 * pane into the layout slot. Any other value runs hideMenu, which through disconnectView swaps the
 * placeholder back and drops the sub-panels. Layout swaps and tab re-enabling are queued on the
 * event dispatch thread, so the fields change before the screen does, and lockTab/unlockTab
 * disable and restore the unselected tabs.
 */
package com.st.microxplorer.plugins.ddr;

import com.st.microxplorer.customgui.STFonts;

import java.awt.Color;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.apache.log4j.Logger;

/**
 * This class highlights a significant involvement on creating the visual part
 * of DDR plugin, It contains the main JPanel in
 * which the following sub-sections have been added : - boardConnectionPanel -
 * targetPanel - testsPanel - tuningPanel
 *
 *
 */
public class MainDdrPanel implements DdrPluginConstants {

    /* Initialize log4j logs */
    static final Logger log = Logger.getLogger(MainDdrPanel.class.getName());

    /**
     * Owning plugin panel, passed on to the board connection panel and data treatment so they can
     * reach back into this panel through creator.mainPanel.
     */
    MainDdr creator;

    /**
     * The initial instance is discarded: the constructor replaces it with the panel laid out by
     * MainDdr.
     */
    JPanel panelFullScreen = new JPanel();

    /**
     * The three sub-panels are null until showMenu builds them and become null again in
     * disconnectView; MainDdr.propertyChange checks tests and tuning for null before clearing
     * them.
     */
    DdrTargetPanel targetPanel;
    DdrTestsPanel testsPanel;
    DdrTuningPanel tuningPanel;
    JPanel tempPanel = new JPanel();
    /**
     * MainDdr calls disconnectBoard(true) on this panel whenever a project is closed, changed,
     * loaded or started, and the UART reader checks its infiniteTest flag on every serial event.
     */
    final BoardConnectionPanel boardConnectionPanel;
    /**
     * The UART reader passes each complete line received from the board to processBoardResponse
     * here.
     */
    final DataTreatment dataTreatment;

    /**
     * Shown while not connected; showMenu hides it and hideMenu shows it again.
     */
    final JPanel pleaseConnectPanel = new JPanel();

    /**
     * Only the exact value "greenForConnected.png" counts as connected, both in
     * setConnectionStatus and in the tuning panel's removal handler.
     */
    protected String connection = RED_FOR_NOT_CONNECTED;

    /**
     * Replaced by a new pane on every showMenu build; the initial empty pane lets hideMenu and
     * lockTab call methods on it before the first connection.
     */
    private JTabbedPane tabbedPane = new JTabbedPane();
    /**
     * Placeholder pane that occupies the same layout slot as tabbedPane; the two are exchanged
     * with GroupLayout.replace.
     */
    private JTabbedPane tabbedPaneEmpty = new JTabbedPane();

    /**
     * Content of the placeholder tabs; hideMenu uses whether targetEmptyPanel is showing to decide
     * if the placeholder tabs must be re-added.
     */
    private JPanel targetEmptyPanel = new JPanel();
    private JPanel ddrTuningEmptyPanel = new JPanel();
    private JPanel testsEmptyPanel = new JPanel();

    /**
     * Layout of panelFullScreen; its replace method is how the live and placeholder tab panes
     * trade places.
     */
    private GroupLayout boardConnectionGroupPanel;
    /**
     * Listeners are recreated and attached to each new set of sub-panels built by showMenu.
     */
    private AncestorListener tuningPanelAncestorListener;
    private AncestorListener testsPanelAncestorListener;
    private AncestorListener targetPanelAncestorListener;

    /**
     * True while one of the three sub-panels sits in a displayed hierarchy; switching tabs fires a
     * removal for the old tab and an addition for the new one.
     */
    private boolean ddrTabIsVisible;
    /**
     * Index saved by lockTab and read by unlockTab; it starts at 0, so an unlockTab before any
     * lockTab re-enables tabs 1 and 2, which are already enabled.
     */
    private int tab;

    /**
     * Constructor of MainDDRPanel class
     *
     * @param creator
     * @param panelFullScreen
     */
    public MainDdrPanel(MainDdr creator, JPanel panelFullScreen) {

        this.creator = creator;
        this.panelFullScreen = panelFullScreen;

        //Init the sub-panels:
        boardConnectionPanel = new BoardConnectionPanel(creator);
        dataTreatment = new DataTreatment(creator);
        // Must exist before initComponents, which defines its groups and installs it on
        // panelFullScreen.
        boardConnectionGroupPanel = new GroupLayout(panelFullScreen);
        initComponents();
    }

    /**
     * This method creates object belonging to the main panel and then call the
     * right method( showMenu, hideMenu and disconnectView)
     *
     */
    private void initComponents() {
        //make buttons opaque
        UIManager.put("Button.opaque", true);
        URL boardConnectionImage = this.getClass().getResource(RELATIVE_PICTURE_FOLDER + "boardConnection.png");
        panelFullScreen.setBackground(Color.GRAY);
        panelFullScreen.setOpaque(false);

        // Text is placed below the icon and centred under it.
        JLabel pleaseConnect = new JLabel("Connect to target board to enable DDR services");
        pleaseConnect.setFont(STFonts.FONT_XLARGE_BOLD);
        pleaseConnect.setVerticalTextPosition(SwingConstants.BOTTOM);
        pleaseConnect.setHorizontalTextPosition(javax.swing.JLabel.CENTER);
        pleaseConnect.setIcon(new ImageIcon(boardConnectionImage));

        // Glue on both sides of the label centres it horizontally in the X-axis box.
        pleaseConnectPanel.setLayout(new BoxLayout(pleaseConnectPanel, BoxLayout.X_AXIS));
        pleaseConnectPanel.add(Box.createHorizontalGlue());
        pleaseConnectPanel.add(pleaseConnect);
        pleaseConnectPanel.add(Box.createHorizontalGlue());

        pleaseConnectPanel.setVisible(true);
        pleaseConnectPanel.setOpaque(false);

        log.info("[DDR Panel] tabbedPane is showing");
        tabbedPaneEmpty.setFont(STFonts.FONT_MEDIUM_REGULAR);
        tabbedPaneEmpty.addTab("<html><body leftmargin=15 topmargin=8 marginwidth=15 marginheight=5><font color=gray>Target</body></html>", targetEmptyPanel);
        tabbedPaneEmpty.addTab("<html><body leftmargin=15 topmargin=8 marginwidth=15 marginheight=5><font color=gray>DDR Tuning</body></html>", ddrTuningEmptyPanel);
        tabbedPaneEmpty.addTab("<html><body leftmargin=15 topmargin=8 marginwidth=15 marginheight=5><font color=gray>DDR Tests</body></html>", testsEmptyPanel);
        // All placeholder tabs are disabled so nothing can be selected before a board is
        // connected.
        tabbedPaneEmpty.setEnabledAt(0, false);
        tabbedPaneEmpty.setEnabledAt(1, false);
        tabbedPaneEmpty.setEnabledAt(2, false);
        tabbedPaneEmpty.setTabPlacement(SwingConstants.LEFT);
        tabbedPaneEmpty.setVisible(true);

        // Runs the same show/hide switch with the initial status. At construction nothing is
        // showing yet, so showMenu builds nothing and hideMenu only leaves the message visible.
        setConnectionStatus(connection);

        // Horizontally, the connection strip, the message (indented 75 pixels) and the tab pane
        // each stretch across the full width.
        boardConnectionGroupPanel.setHorizontalGroup(boardConnectionGroupPanel.createParallelGroup()
                .addComponent(boardConnectionPanel, 100, javax.swing.GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                .addGroup(boardConnectionGroupPanel.createSequentialGroup()
                        .addGap(75)
                        .addComponent(pleaseConnectPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE))
                .addGroup(boardConnectionGroupPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(tabbedPaneEmpty, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE))
        );

        // Vertically the connection strip is fixed at 120 pixels, followed by a 5-pixel gap. The
        // message and the tab pane share the same band in parallel, so their visibility decides
        // which of them is seen.
        boardConnectionGroupPanel.setVerticalGroup(boardConnectionGroupPanel.createSequentialGroup()
                .addComponent(boardConnectionPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(5)
                .addGroup(boardConnectionGroupPanel.createParallelGroup()
                        .addComponent(pleaseConnectPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                        .addGroup(boardConnectionGroupPanel.createSequentialGroup()
                                .addComponent(tabbedPaneEmpty)))
        );
        panelFullScreen.setLayout(boardConnectionGroupPanel);

        boardConnectionPanel.setVisible(false);
        boardConnectionPanel.setVisible(true);
    }

    /**
     * This method populate tabbedPane which is made of different tabs such as Tartget panel, DDR tuning
     * panel and DDR tests panel.
     *
     */
    public void showMenu() {
        log.info("[DDR Panel] showMenu");
        // Hidden before the guard, so the message disappears even when no tabs are built.
        pleaseConnectPanel.setVisible(false);

        // Builds only when the placeholder is on screen: before the panel is displayed, or after
        // the swap to live tabs, isShowing is false and nothing is created.
        if (tabbedPaneEmpty.isShowing()) {

            targetPanel = new DdrTargetPanel(this);
            testsPanel = new DdrTestsPanel(this);
            tuningPanel = new DdrTuningPanel(this);

            tabbedPane = new JTabbedPane();
            tabbedPane.setFont(STFonts.FONT_MEDIUM_REGULAR);
            tabbedPane.setTabPlacement(SwingConstants.LEFT);
            tabbedPane.addTab("<html><body leftmargin=15 topmargin=8 marginwidth=15 marginheight=5>Target</body></html>", targetPanel);
            tabbedPane.addTab("<html><body leftmargin=15 topmargin=8 marginwidth=15 marginheight=5>DDR Tuning</body></html>", tuningPanel);
            tabbedPane.addTab("<html><body leftmargin=15 topmargin=8 marginwidth=15 marginheight=5>DDR Tests</body></html>", testsPanel);
            tabbedPane.setEnabledAt(0, true);
            tabbedPane.setEnabledAt(1, true);
            tabbedPane.setEnabledAt(2, true);

            log.info("[DDR Panel] Replace current existing component: tabbedPaneEmpty by new component: tabbedPane");
            // Queued on the event dispatch thread as in disconnectView: replacing from the UART
            // thread races the layout of panelFullScreen and leaves the tabs unlaid.
            final JTabbedPane newTabbedPane = tabbedPane;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    boardConnectionGroupPanel.replace(tabbedPaneEmpty, newTabbedPane);
                }
            });

            tuningPanelAncestorListener = new AncestorListener() {
                @Override
                public void ancestorAdded(AncestorEvent e) {
                    log.trace("[DDR Panel] tuningPanel has been added");
                    unlockTab();

                    ddrTabIsVisible = true;

                }

                @Override
                public void ancestorRemoved(AncestorEvent e) {
                    log.info("[DDR Panel] tuningPanel has been removed");
                    // Informs the user and clears tuning results only if the board is still
                    // connected when the tuning tab leaves the screen.
                    if ("greenForConnected.png".equals(connection)) {
                        tuningPanel.informUser();
                        tuningPanel.clearTuningPanel();
                    }

                    ddrTabIsVisible = false;
                }

                @Override
                public void ancestorMoved(AncestorEvent e) {

                }

            };
            tuningPanel.addAncestorListener(tuningPanelAncestorListener);

            testsPanelAncestorListener = new AncestorListener() {
                @Override
                public void ancestorAdded(AncestorEvent e) {
                    log.trace("[DDR PANEL] Tests Panel has been added");
                    // The tests panel is cleared both when its tab appears and when it disappears;
                    // the null check covers disconnectView having dropped it.
                    if (testsPanel != null) {
                        testsPanel.clearTestsPanel();
                    }
                    unlockTab();

                    ddrTabIsVisible = true;
                }

                @Override
                public void ancestorRemoved(AncestorEvent e) {
                    log.trace("[DDR PANEL] Tests Panel has been removed");
                    if (testsPanel != null) {
                        testsPanel.clearTestsPanel();
                    }

                    ddrTabIsVisible = false;
                }

                @Override
                public void ancestorMoved(AncestorEvent e) {

                }

            };
            testsPanel.addAncestorListener(testsPanelAncestorListener);

            targetPanelAncestorListener = new AncestorListener() {
                @Override
                public void ancestorAdded(AncestorEvent e) {
                    log.trace("[DDR Panel] targetPanel has been added");
                    ddrTabIsVisible = true;
                }

                @Override
                public void ancestorRemoved(AncestorEvent e) {
                    log.trace("[DDR Panel] targetPanel has been removed");
                    ddrTabIsVisible = false;
                }

                @Override
                public void ancestorMoved(AncestorEvent e) {

                }

            };
            targetPanel.addAncestorListener(targetPanelAncestorListener);

        }
    }

    /**
     * This method destroy tabbedPane to hide embedded sub-panels (target panel,
     * DDR tuning panel and DDR tests panel)
     *
     */
    public void hideMenu() {
        log.info("[DDR PANEL] hideMenu");
        // If the placeholder is on screen but its Target content is not, the three gray tabs are
        // added again. JTabbedPane removes an existing tab for the same component before
        // inserting, so no duplicates appear, and the disabled state is reapplied.
        if (tabbedPaneEmpty.isShowing()) {
            if (!targetEmptyPanel.isShowing()) {
                tabbedPaneEmpty.addTab("<html><body leftmargin=15 topmargin=8 marginwidth=15 marginheight=5><font color=gray>Target</body></html>", targetEmptyPanel);
                tabbedPaneEmpty.addTab("<html><body leftmargin=15 topmargin=8 marginwidth=15 marginheight=5><font color=gray>DDR Tuning</body></html>", ddrTuningEmptyPanel);
                tabbedPaneEmpty.addTab("<html><body leftmargin=15 topmargin=8 marginwidth=15 marginheight=5><font color=gray>DDR Tests</body></html>", testsEmptyPanel);
                tabbedPaneEmpty.setEnabledAt(0, false);
                tabbedPaneEmpty.setEnabledAt(1, false);
                tabbedPaneEmpty.setEnabledAt(2, false);
            }
        }
        // Swaps back when live tabs are on screen, and also when no sub-panel is visible but the
        // tests panel still exists, such as when the plugin view is hidden while connected.
        if (tabbedPane.isShowing()) {
            disconnectView();

        } else if (ddrTabIsVisible == false) {
            if (tabbedPane != null) {
                if (testsPanel != null) {
                    disconnectView();

                }
            }
        }
        // Runs on every call, whatever the branches above did.
        pleaseConnectPanel.setVisible(true);
    }

    /**
     * This method is responsible for invoking the right replacing java method
     * to switch between DDR plugin views (from a view with sub-panels [see
     * showMenu] to 'Please connect to target board' view [see hideMenu])
     *
     */
    public void disconnectView() {
        log.info("[DDR PANEL] Replace current existing component: tabbedPane by new component: tabbedPaneEmpty");
        //The replacement is queued on the event dispatch thread
        Runnable showPlaceholderProcedure = new Runnable() {
            @Override
            public void run() {
                try {
                    // The field is read when the task runs, not when it is queued.
                    boardConnectionGroupPanel.replace(tabbedPane, tabbedPaneEmpty);
                } catch (NullPointerException n) {
                    n.getStackTrace();
                }

            }
        };
        SwingUtilities.invokeLater(showPlaceholderProcedure);
        // The sub-panels are dropped at once, before the queued swap runs, so later calls from
        // MainDdr skip clearing them.
        testsPanel = null;
        tuningPanel = null;
        targetPanel = null;
        // Hides the live pane immediately, so it vanishes before the queued swap takes effect.
        tabbedPane.setVisible(false);
    }

    /**
     * This method allows either to display DDR plugin view with the different
     * sub-panels or Please connect to target view, It depends on the current
     * connection status
     *
     * @param connection
     */
    protected void setConnectionStatus(String connection) {
        this.connection = connection;
        // Example: "greenForConnected.png" runs showMenu; any other string, including null, runs
        // hideMenu.
        if ("greenForConnected.png".equals(connection)) {
            showMenu();
        } else {
            hideMenu();
        }
    }

    /**
     * This method disables all tabs except the selected one
     *
     *
     */
    public void lockTab() {
        // Example: with DDR Tuning selected, tab is 1 and tabs 0 and 2 are disabled until
        // unlockTab.
        tab = tabbedPane.getSelectedIndex();
        log.trace("[DDR PANEL] lockTab: " + tab);
        // getSelectedIndex returns -1 when the pane has no tabs, and nothing is disabled then.
        if (tab >= 0) {
            switch (tab) {
                case 0:
                    log.info("[DDR PANEL] Target panel is selected]");
                    tabbedPane.setEnabledAt(1, false);
                    tabbedPane.setEnabledAt(2, false);
                    break;
                case 1:
                    log.info("[DDR PANEL] DDR Tuning panel is selected]");
                    tabbedPane.setEnabledAt(0, false);
                    tabbedPane.setEnabledAt(2, false);
                    break;
                case 2:
                    log.info("[DDR PANEL] DDR Tests panel is selected]");
                    tabbedPane.setEnabledAt(0, false);
                    tabbedPane.setEnabledAt(1, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This method enables again the tabs disabled by lockTab
     *
     *
     */
    public void unlockTab() {
        //The re-enabling is queued on the event dispatch thread
        Runnable unlockTabsProcedure = new Runnable() {
            @Override
            public void run() {
                try {
                    // A saved index of -1 or out of range re-enables nothing.
                    if (tab >= 0 && tab <= 2) {
                        // Skipped when the live pane is no longer displayed, as after
                        // disconnectView.
                        if (tabbedPane.isShowing()) {
                            log.trace("[DDR PANEL] unlockTab: " + tab);
                            switch (tab) {
                                case 0:
                                    tabbedPane.setEnabledAt(1, true);
                                    tabbedPane.setEnabledAt(2, true);
                                    break;
                                case 1:
                                    tabbedPane.setEnabledAt(0, true);
                                    tabbedPane.setEnabledAt(2, true);
                                    break;
                                case 2:
                                    tabbedPane.setEnabledAt(0, true);
                                    tabbedPane.setEnabledAt(1, true);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } catch (NullPointerException n) {
                    n.getStackTrace();
                }

            }
        };
        SwingUtilities.invokeLater(unlockTabsProcedure);
    }

}
