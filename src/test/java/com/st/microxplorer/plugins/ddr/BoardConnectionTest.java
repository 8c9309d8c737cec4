package com.st.microxplorer.plugins.ddr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.maingui.MainFrame;
import com.st.microxplorer.maingui.MicroXplorer;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import jssc.SerialPortList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Port list, connect, disconnect, lost link and project events against the board stand-in on
 * /dev/ttyUSB10 to /dev/ttyUSB19.
 */
public class BoardConnectionTest {
    private static MainDdr view;
    private static BoardConnectionPanel panel;
    private PluginHarness.Board board;

    @BeforeClass
    public static void startPlugin() {
        view = PluginHarness.start(PluginHarness.SAMPLE_PROJECT);
        panel = view.mainPanel.boardConnectionPanel;
    }

    @After
    public void stopBoard() {
        if (board != null) {
            board.close();
        }
        PluginHarness.waitFor("Not Connected", () -> "Connect".equals(panel.connectBtn.getText()), 5000);
    }

    /** Opening the port combo lists the board's port and enables Connect; no port keeps "Select COM". */
    @Test
    public void portComboListsTheBoardsPort() {
        JComboBox<?> combo = field("boardConnectionComboBox");
        if (SerialPortList.getPortNames().length == 0) {
            PluginHarness.onEdt(() -> combo.showPopup());
            PluginHarness.onEdt(() -> combo.hidePopup());
            assertEquals("Select COM", PluginHarness.onEdt(() -> combo.getSelectedItem()));
            assertFalse(PluginHarness.onEdt(() -> panel.connectBtn.isEnabled()));
        }
        board = PluginHarness.startBoard(10);
        selectPort(board.port);
        assertTrue(PluginHarness.onEdt(() -> panel.connectBtn.isEnabled()));
    }

    /** Connect shows the target information and fills the logs; Disconnect, then Abort a connection. */
    @Test
    public void connectDisconnectAndAbort() {
        board = PluginHarness.startBoard(11);
        connect();
        String info = PluginHarness.onEdt(() -> this.<JLabel>field("boardInfo").getText());
        assertTrue(info, info.contains("Config name: DDR3 16 bits 533 MHz") && info.contains("DDR Size: 8 GBits")
                && info.contains("DDR Freq: 533.0MHz"));
        JTabbedPane tabs = PluginHarness.onEdt(() -> showingTabs(view));
        assertEquals(3, (int) PluginHarness.onEdt(() -> tabs.getTabCount()));
        for (int i = 0; i < 3; i++) {
            int tab = i;
            assertTrue(PluginHarness.onEdt(() -> tabs.isEnabledAt(tab)));
        }
        String logs = PluginHarness.onEdt(() -> logs());
        assertTrue(logs.contains("DDR Test Suite connected to target board"));
        assertTrue(logs.contains("Target board DDR size: 8 GBits"));
        assertTrue(logs.contains("Target   >     Host      speed = 533000 kHz"));
        assertTrue(logs.contains("Host     >     Target    test help"));
        // Link polling (first newline after 6 s) keeps the link up.
        PluginHarness.sleep(7000);
        assertEquals("Connected", PluginHarness.onEdt(() -> this.<JLabel>field("connection").getText()));

        PluginHarness.click(panel.connectBtn);
        waitForStatus("Not Connected", 5000);
        assertEquals("Connect", PluginHarness.onEdt(() -> panel.connectBtn.getText()));

        // The board is still in its console, so it no longer answers 'd' (as before a reset); the
        // attempt stays up past the polling period of the dropped link, until Abort.
        PluginHarness.click(panel.connectBtn);
        waitForStatus("Connecting", 5000);
        PluginHarness.sleep(3000);
        assertEquals("Connecting", PluginHarness.onEdt(() -> this.<JLabel>field("connection").getText()));
        assertEquals("Abort", PluginHarness.onEdt(() -> panel.connectBtn.getText()));
        PluginHarness.click(panel.connectBtn);
        waitForStatus("Not Connected", 5000);
        assertEquals("Connect", PluginHarness.onEdt(() -> panel.connectBtn.getText()));

        // Abort released the port: after a reset the board answers again.
        board.reset();
        connect();
        PluginHarness.click(panel.connectBtn);
        waitForStatus("Not Connected", 5000);
    }

    /** The board killed while connected: polling finds no answer and the view returns to Not Connected. */
    @Test
    public void lostBoardFallsBackToNotConnected() {
        board = PluginHarness.startBoard(12);
        connect();
        board.close();
        board = null;
        waitForStatus("Not Connected", 20000);
        assertEquals("Connect", PluginHarness.onEdt(() -> panel.connectBtn.getText()));

        // The port is gone with the board: Connect shows the code's error and stays Not Connected.
        PluginHarness.click(panel.connectBtn);
        assertTrue(PluginHarness.answerDialog("OK", 5000).contains("It seems that this com port is no more available"));
        assertEquals("Not Connected", PluginHarness.onEdt(() -> this.<JLabel>field("connection").getText()));
    }

    /** Closing the project while connected drops the connection. */
    @Test
    public void closingTheProjectDropsTheConnection() {
        board = PluginHarness.startBoard(13);
        connect();
        PluginHarness.onEdt(() -> frame().closeProject());
        waitForStatus("Not Connected", 5000);
        assertEquals("Connect", PluginHarness.onEdt(() -> panel.connectBtn.getText()));
        PluginHarness.onEdt(() -> frame().openProject(new File(PluginHarness.SAMPLE_PROJECT)));
    }

    /** Connect's error path: a board that never answers 'd': back to Not Connected after the 60 s timeout. */
    @Test
    public void connectTimesOutWhenTheBoardNeverAnswers() {
        board = PluginHarness.startBoard(14);
        connect();
        PluginHarness.click(panel.connectBtn);
        waitForStatus("Not Connected", 5000);
        long start = System.currentTimeMillis();
        PluginHarness.click(panel.connectBtn);
        waitForStatus("Connecting", 5000);
        waitForStatus("Not Connected", 80000);
        assertTrue(System.currentTimeMillis() - start > 55000);
        assertEquals("Connect", PluginHarness.onEdt(() -> panel.connectBtn.getText()));
    }

    private void connect() {
        selectPort(board.port);
        PluginHarness.click(panel.connectBtn);
        waitForStatus("Connected", 15000);
        PluginHarness.waitFor("the target information", () -> this.<JLabel>field("boardInfo").getText().contains("GBits"), 15000);
        PluginHarness.waitFor("the test list", () -> logs().contains("18:Infinite Write"), 15000);
        PluginHarness.sleep(500);
    }

    private void selectPort(String port) {
        PluginHarness.selectPort(field("boardConnectionComboBox"), port);
    }

    private void waitForStatus(String status, long timeoutMs) {
        PluginHarness.waitFor(status, () -> status.equals(this.<JLabel>field("connection").getText()), timeoutMs);
    }

    private static String logs() {
        return String.join("\n", PluginHarness.texts(frame().getMainPanel()));
    }

    private static MainFrame frame() {
        return MicroXplorer.getIMainFrame();
    }

    private <T> T field(String name) {
        return PluginHarness.field(panel, name);
    }

    private static JTabbedPane showingTabs(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof JTabbedPane && component.isShowing()) {
                return (JTabbedPane) component;
            }
            if (component instanceof Container) {
                JTabbedPane found = showingTabs((Container) component);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
