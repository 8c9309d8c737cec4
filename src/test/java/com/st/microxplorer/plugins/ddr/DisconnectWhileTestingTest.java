/*
 * Connects to the board on port 23, starts the test at row 17 and, once the infinite test is
 * running, presses the connect button to disconnect in mid-run. After the disconnect it checks
 * that the infinite-test and ongoing-test flags were cleared, resets the board and connects a
 * second time, which must again reach Connected with a tests panel. The try-with-resources closes
 * the board even when a wait fails.
 */
package com.st.microxplorer.plugins.ddr;

import static org.junit.Assert.assertFalse;


import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.Test;

/** Disconnect with a test running: Disconnect during an infinite test, then the reset board connects again. */
public class DisconnectWhileTestingTest {
    private static final long WAIT = 30000;

    @Test
    public void theNextConnectionWorksAfterADisconnectDuringAnInfiniteTest() {
        MainDdr view = PluginHarness.start(PluginHarness.SAMPLE_PROJECT);
        BoardConnectionPanel panel = view.mainPanel.boardConnectionPanel;
        try (PluginHarness.Board board = PluginHarness.startBoard(23)) {
            connect(view, panel, board.port);
            JTable list = PluginHarness.field(view.mainPanel.testsPanel, "testTable");
            PluginHarness.waitFor("the test list", () -> list.getRowCount() == 21, WAIT);
            PluginHarness.onEdt(() -> list.setRowSelectionInterval(17, 17));
            PluginHarness.click(PluginHarness.<JButton>field(view.mainPanel.testsPanel, "runTestBtn"));
            PluginHarness.waitFor("the infinite test", () -> panel.infiniteTest, WAIT);
            // The test runs for a second so the disconnect interrupts it in mid-run.
            PluginHarness.sleep(1000);

            // While connected, the same button disconnects; its text returns to Connect when that
            // is done.
            PluginHarness.click(panel.connectBtn);
            PluginHarness.waitFor("Not Connected", () -> "Connect".equals(panel.connectBtn.getText()), WAIT);
            assertFalse(panel.infiniteTest);
            assertFalse(view.mainPanel.dataTreatment.testIsOngoing);
            board.reset();
            connect(view, panel, board.port);
        }
    }

    /**
     * Waits for both the Connected label and a tests panel.
     */
    private static void connect(MainDdr view, BoardConnectionPanel panel, String port) {
        PluginHarness.pressConnect(panel, port);
        PluginHarness.waitFor("Connected", () -> "Connected".equals(PluginHarness.<JLabel>field(panel, "connection").getText())
                && view.mainPanel.testsPanel != null, WAIT);
    }
}
