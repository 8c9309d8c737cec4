package com.st.microxplorer.plugins.ddr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.maingui.MicroXplorer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JToggleButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Connect with "Load U-Boot SPL on SYSRAM first" ticked, through the programmer CLI stand-in. */
public class SysramLoadTest {
    /**
     * Set by startWithBootLoader and read by every test and helper here,
     * SysramSamePortFailureTest's included.
     */
    static BoardConnectionPanel panel;
    static File spl;

    @BeforeClass
    public static void startWithCliAndBootLoader() throws Exception {
        // The file is written so that it exists, which the load tests need;
        // SysramSamePortFailureTest never writes its file.
        spl = new File(Files.createTempDirectory("sysram").toFile(), "u-boot-spl.stm32");
        Files.write(spl.toPath(), new byte[4096]);
        startWithBootLoader(spl);
    }

    /** Starts the plug-in with the CLI stand-in and the boot loader in the preferences, "Load U-Boot SPL" ticked. */
    static void startWithBootLoader(File bootLoader) throws Exception {
        // Both paths are saved and flushed before the plug-in starts, so they are in place when it
        // comes up.
        SysramSettingsTest.PREFS.put(SysramSettingsTest.CLI_KEY, SysramSettingsTest.CLI.getPath());
        SysramSettingsTest.PREFS.put(SysramSettingsTest.SPL_KEY, bootLoader.getPath());
        SysramSettingsTest.PREFS.flush();
        panel = PluginHarness.start(PluginHarness.SAMPLE_PROJECT).mainPanel.boardConnectionPanel;
        // click acts later on the event thread, so the modal dialog that ticking opens can be
        // answered from this thread.
        PluginHarness.click(panel.loadFirmwareOnCheckBox);
        PluginHarness.answerDialog("OK", 5000);
    }

    @AfterClass
    public static void forgetBootLoader() throws Exception {
        // Only the boot loader key is removed; the saved CLI path stays.
        SysramSettingsTest.PREFS.remove(SysramSettingsTest.SPL_KEY);
        SysramSettingsTest.PREFS.flush();
    }

    @Test
    public void loadOverUsbReachesTheBoard() throws Exception {
        try (PluginHarness.Board board = PluginHarness.startBoard(40)) {
            // A null SYSRAM port selects USB loading, so only the DDR interactive combo gets a
            // port.
            connect(board.port, null);
            PluginHarness.waitFor("Connected", () -> PluginHarness.texts(panel).contains("Connected"), 30000);
            PluginHarness.waitFor("the load", () -> ddrLog().contains("SYSRAM succesfuly loaded with: " + spl), 30000);
            disconnect();
        }
    }

    @Test
    public void uartLoadOnAnotherPortOpensTheDdrInteractiveLink() throws Exception {
        Process sysramPort = bareSerialPort(41);
        try (PluginHarness.Board board = PluginHarness.startBoard(42)) {
            connect(board.port, "/dev/ttyUSB41");
            PluginHarness.waitFor("the load", () -> ddrLog().contains("SYSRAM succesfuly loaded with: " + spl), 30000);
            PluginHarness.waitFor("Connected", () -> PluginHarness.texts(panel).contains("Connected"), 30000);
            disconnect();
        } finally {
            // The bare port is outside the try-with-resources, so finally stops it even when a
            // wait times out.
            sysramPort.destroy();
        }
    }

    @Test
    public void failingLoadShowsTheCliErrorsAndFallsBackToNotConnected() throws Exception {
        Process ddrPort = bareSerialPort(43);
        Process sysramPort = bareSerialPort(44);
        try {
            // Port 44 is picked while it exists, since the combo lists only ports present, and
            // then removed, so the load goes to a port that is gone.
            selectPort("sRamComboBox", "/dev/ttyUSB44");
            sysramPort.destroy();
            PluginHarness.waitFor("port 44 gone", () -> !new File("/dev/ttyUSB44").exists(), 5000);
            // An empty SYSRAM port keeps UART mode and the stale choice of port 44 instead of
            // selecting again.
            connect("/dev/ttyUSB43", "");
            // null closes the error dialog without pressing a button; its texts come back for the
            // assertion.
            String error = PluginHarness.answerDialog(null, 30000);
            assertTrue(error, error.contains("execution failed with following error(s) :\nport /dev/ttyUSB44 not found"));
            // The status label is checked only once the button reads Connect again.
            PluginHarness.waitFor("Not Connected", () -> "Connect".equals(panel.connectBtn.getText()), 5000);
            assertTrue(PluginHarness.onEdt(() -> PluginHarness.texts(panel).contains("Not Connected")));
        } finally {
            ddrPort.destroy();
        }
        // The next link gets no 'd' of the failed attempt: at most the connection's own line of them,
        // up to the first polling newline
        try (PluginHarness.Board board = PluginHarness.startBoard(48)) {
            // A new board with its own log file, so the count below covers this link only.
            connect(board.port, null);
            PluginHarness.waitFor("Connected", () -> PluginHarness.texts(panel).contains("Connected"), 30000);
            PluginHarness.sleep(7000);
            List<String> commands = Files.readAllLines(new File(System.getProperty("java.io.tmpdir"), "ddr-board-48.log").toPath());
            // A line such as "[board] > ddd" counts once, whatever its number of 'd's.
            assertTrue(commands.toString(), commands.stream().filter(line -> line.matches("\\[board\\] > d+")).count() <= 1);
            disconnect();
        }
    }

    /** Connect with the box ticked: over USB when sysramPort is null, else over UART on that port ("": as chosen). */
    static void connect(String ddrPort, String sysramPort) {
        JToggleButton toggle = field("toggleButton");
        // The toggle is clicked when 'right' in the icon's string matches a null SYSRAM port: icon
        // with 'right' and port null gives true == true and a click; icon without 'right' and a
        // UART port gives false == false, also a click; mixed states are left alone.
        if (PluginHarness.onEdt(() -> toggle.getIcon().toString().contains("right")) == (sysramPort == null)) {
            PluginHarness.onEdt(() -> toggle.doClick());
        }
        // null and "" both leave the SYSRAM combo as it is.
        if (sysramPort != null && !sysramPort.isEmpty()) {
            selectPort("sRamComboBox", sysramPort);
        }
        selectPort("boardConnectionComboBox", ddrPort);
        PluginHarness.click(panel.connectBtn);
    }

    static void disconnect() {
        // The button must also be enabled, or the click would be lost.
        PluginHarness.waitFor("Disconnect", () -> "Disconnect".equals(panel.connectBtn.getText())
                && panel.connectBtn.isEnabled(), 30000);
        PluginHarness.click(panel.connectBtn);
        PluginHarness.waitFor("Not Connected", () -> PluginHarness.texts(panel).contains("Not Connected"), 5000);
    }

    /** Opens the combo's popup, which lists the ports present, and picks the port. */
    static void selectPort(String combo, String port) {
        JComboBox<?> box = field(combo);
        PluginHarness.selectPort(box, port);
        // String.valueOf turns a null selection into "null", so a port that was not picked fails
        // the assertion instead of throwing.
        assertEquals(port, PluginHarness.onEdt(() -> String.valueOf(box.getSelectedItem())));
    }

    /** A serial port with nothing behind it: /dev/ttyUSB<n> of a socat pair. */
    static Process bareSerialPort(int n) throws Exception {
        // The second pty end, at /tmp/prog-pair-<n>, has no process reading it.
        Process pair = new ProcessBuilder("socat", "pty,raw,echo=0,link=/dev/ttyUSB" + n,
                "pty,raw,echo=0,link=/tmp/prog-pair-" + n).start();
        PluginHarness.waitFor("/dev/ttyUSB" + n, () -> new File("/dev/ttyUSB" + n).exists(), 5000);
        return pair;
    }

    static String ddrLog() {
        // Reads the whole main panel, not just the connection panel, for the load message.
        List<String> texts = PluginHarness.texts(MicroXplorer.getIMainFrame().getMainPanel());
        return String.join("\n", texts);
    }

    static <T> T field(String name) {
        return PluginHarness.field(panel, name);
    }
}
