package com.st.microxplorer.plugins.ddr;

import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.Test;

/** J5 with a test running: Disconnect during an infinite test, then the reset board connects again. */
public class DisconnectWhileTestingTest {
    private static final long WAIT = 30000;

    @Test
    public void theNextConnectionWorksAfterADisconnectDuringAnInfiniteTest() {
        MainDdr view = PluginHarness.start(PluginHarness.SAMPLE_PROJECT);
        BoardConnectionPanel panel = view.mainPanel.boardConnectionPanel;
        try (PluginHarness.Board board = PluginHarness.startBoard(23)) {
            connect(view, panel, board.port);
            JTable list = field(view.mainPanel.testsPanel, "testTable");
            PluginHarness.waitFor("the test list", () -> list.getRowCount() == 21, WAIT);
            PluginHarness.onEdt(() -> list.setRowSelectionInterval(17, 17));
            PluginHarness.click(DisconnectWhileTestingTest.<JButton>field(view.mainPanel.testsPanel, "runTestBtn"));
            PluginHarness.waitFor("the infinite test", () -> panel.infiniteTest, WAIT);
            PluginHarness.sleep(1000);

            PluginHarness.click(panel.connectBtn);
            PluginHarness.waitFor("Not Connected", () -> "Connect".equals(panel.connectBtn.getText()), WAIT);
            assertFalse(panel.infiniteTest);
            assertFalse(view.mainPanel.dataTreatment.testIsOngoing);
            board.reset();
            connect(view, panel, board.port);
        }
    }

    private static void connect(MainDdr view, BoardConnectionPanel panel, String port) {
        JComboBox<?> combo = field(panel, "boardConnectionComboBox");
        PluginHarness.onEdt(() -> combo.showPopup());
        PluginHarness.waitFor("the board's port", () -> ((javax.swing.DefaultComboBoxModel<?>) combo.getModel()).getIndexOf(port) >= 0, WAIT);
        PluginHarness.onEdt(() -> {
            combo.setSelectedItem(port);
            combo.hidePopup();
        });
        PluginHarness.click(panel.connectBtn);
        PluginHarness.waitFor("Connected", () -> "Connected".equals(DisconnectWhileTestingTest.<JLabel>field(panel, "connection").getText())
                && view.mainPanel.testsPanel != null, WAIT);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
