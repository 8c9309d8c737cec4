/*
 * Connects once to the board on port 30 and runs the Load Registers and DDR Tuning actions of the
 * shared view against it, checking what the GUI shows and which commands the board logged.
 * boardLog reads the board's log file, and each test takes the slice after the log size it saw
 * before its action. Tests that change the project's DDR IP to provoke a refusal put the values
 * back in finally blocks, because later tests use the same IP. Tuning tables and saved registers
 * are checked against the values the board last printed in the interactive log.
 */
package com.st.microxplorer.plugins.ddr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ip.ipddr.gui.DdrConstants;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTaskPane;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Load Registers and DDR Tuning against the board stand-in on /dev/ttyUSB30. */
public class LoadRegistersAndTuningTest {
    /**
     * The board writes the commands it receives to this file.
     */
    private static final File BOARD_LOG = new File(System.getProperty("java.io.tmpdir"), "ddr-board-30.log");
    private static MainDdr view;
    private static PluginHarness.Board board;

    @BeforeClass
    public static void connect() {
        view = PluginHarness.start(PluginHarness.SAMPLE_PROJECT);
        board = PluginHarness.startBoard(30);
        BoardConnectionPanel panel = view.mainPanel.boardConnectionPanel;
        PluginHarness.pressConnect(panel, board.port);
        // Connection counts as complete once the target panel exists and its Load Registers button
        // is enabled.
        PluginHarness.waitFor("the tests list", () -> view.mainPanel.targetPanel != null
                && PluginHarness.findButton(view.mainPanel.targetPanel, "Load Registers").isEnabled(), 20000);
    }

    @AfterClass
    public static void stopBoard() {
        board.close();
    }

    @Test
    public void loadRegistersSendsEveryRegisterBetweenStep0AndStep3() throws Exception {
        // Log size before the click; only commands after it are checked.
        int start = boardLog().size();
        AbstractButton load = PluginHarness.findButton(view.mainPanel.targetPanel, "Load Registers");
        PluginHarness.click(load);
        PluginHarness.waitFor("the progress monitor", () -> windowTexts().contains("Loading DDR Registers to target"), 10000);
        PluginHarness.waitFor("the end of the load", () -> load.isEnabled(), 30000);

        List<String> commands = boardLog().subList(start, boardLog().size());
        // The 533 MHz frequency goes to the board in kHz, 533000, both as info speed and as freq.
        assertTrue(commands.toString(), commands.contains("> info speed 533000") && commands.contains("> freq 533000"));
        // Expected: step 0, one param line per register with its lowercased name and the IP's
        // value, then step 3.
        List<String> expected = new ArrayList<>();
        expected.add("> step 0");
        IP ip = MxSystem.getMxMcu().getIP("DDR");
        for (String register : DdrConstants.DDR_REGISTERS) {
            expected.add("> param " + register.toLowerCase() + " " + ip.getParameterValue(register, null));
        }
        expected.add("> step 3");
        // Both lists are sorted because only the set of commands between step 0 and step 3 is
        // checked, not their order; the step lines sort after the param lines in both.
        List<String> sent = new ArrayList<>(commands.subList(commands.indexOf("> step 0"), commands.indexOf("> step 3") + 1));
        sent.sort(null);
        expected.sort(null);
        assertEquals(expected, sent);
        String info = PluginHarness.onEdt(() -> PluginHarness.<JLabel>field(view.mainPanel.boardConnectionPanel, "boardInfo").getText());
        // The board info label must show the loaded configuration and frequency.
        assertTrue(info, info.contains("Config name: DDR3 16 bits 533 MHz<br>") && info.contains("DDR Freq: 533.0MHz"));
    }

    @Test
    public void loadRegistersRefusesAnOutOfRangeFrequencyOrAnInvalidConfiguration() throws Exception {
        IP ip = MxSystem.getMxMcu().getIP("DDR");
        AbstractButton load = PluginHarness.findButton(view.mainPanel.targetPanel, "Load Registers");
        int start = boardLog().size();
        // 600 MHz must be refused before any command is sent.
        ip.setParameterValue("DDR_Frequency", "600");
        try {
            PluginHarness.click(load);
            assertTrue(PluginHarness.answerDialog("OK", 10000).contains("DDR frequency in Clock Configuration is out of valid range"));
            PluginHarness.waitFor("the button back", () -> load.isEnabled(), 5000);
            ip.setParameterValue("DDR_Frequency", "400");
            // Clearing the density mode set leaves no valid configuration.
            ip.getMode("Density_DDR3_16bits").getModesSet().clear();
            PluginHarness.click(load);
            assertTrue(PluginHarness.answerDialog("OK", 10000).contains("there is no valid DDR configuration defined"));
            PluginHarness.waitFor("the button back", () -> load.isEnabled(), 5000);
        } finally {
            // Restores 533 and the 4 Gbits density for the tests that follow.
            ip.setParameterValue("DDR_Frequency", "533");
            ip.setMode("Density_DDR3_16bits", "4 Gbits");
        }
        // The pause lets any command sent by mistake reach the log.
        PluginHarness.sleep(1000);
        List<String> commands = boardLog().subList(start, boardLog().size());
        assertFalse(commands.toString(), commands.contains("> info speed 600000"));
        // Neither refusal may start the register sequence or send a param.
        assertFalse(commands.toString(), commands.contains("> step 0") || commands.stream().anyMatch(c -> c.startsWith("> param")));
    }

    @Test
    public void tuningFillsTheTablesAndSaveWritesTheTunedDelaysIntoTheIp() throws Exception {
        IP ip = MxSystem.getMxMcu().getIP("DDR");
        DdrTuningPanel tuning = view.mainPanel.tuningPanel;
        PluginHarness.onEdt(() -> ((JTabbedPane) tuning.getParent()).setSelectedComponent(tuning));
        AbstractButton start = PluginHarness.findButton(tuning, "Start Tuning");
        AbstractButton save = PluginHarness.findButton(tuning, "Save Tuning to configuration");
        PluginHarness.click(start);
        // Save becomes enabled only when tuning completes.
        PluginHarness.waitFor("the end of the tuning", () -> save.isEnabled(), 60000);

        DefaultTableModel[] deskew = PluginHarness.field(tuning, "tuning1ModelTableArray");
        DefaultTableModel[] eye = PluginHarness.field(tuning, "tuning2ModelTableArray");
        JXTaskPane[] panes = PluginHarness.field(tuning, "taskPaneArray");
        JProgressBar progress = PluginHarness.field(tuning, "progressBar");
        // Two bytes, each with nine deskew rows (row 0 plus one per bit, as read below) and two
        // eye rows.
        assertEquals(2, deskew.length);
        for (int b = 0; b < 2; b++) {
            assertEquals(9, deskew[b].getRowCount());
            assertEquals(2, eye[b].getRowCount());
        }
        // All three task panes show the pass icon.
        for (int t = 0; t < 3; t++) {
            assertTrue(((ImageIcon) panes[t].getIcon()).getDescription().endsWith("pass.png"));
        }
        assertEquals(progress.getMaximum(), progress.getValue());

        // the board's results, as it printed them last
        int[] dqtr = new int[2];
        int[] unit = new int[2];
        int[] phase = new int[2];
        // dqtr packs each bit's 4-bit DQ delay at 4 times the bit index, e.g. bit 2 with delay 5
        // sets 0x500; unit and phase hold the DQS values of each byte.
        for (String line : interactiveLog()) {
            Matcher bit = Pattern.compile("Byte (\\d), Bit (\\d), DQ delay = (\\d+)").matcher(line);
            Matcher dqs = Pattern.compile("Byte (\\d), DQS unit = (\\d), phase = (\\d)").matcher(line);
            if (bit.find()) {
                int b = Integer.parseInt(bit.group(1));
                int shift = 4 * Integer.parseInt(bit.group(2));
                // The nibble is cleared first, so a later line for the same bit replaces an
                // earlier one and the last print wins.
                dqtr[b] = dqtr[b] & ~(0xF << shift) | Integer.parseInt(bit.group(3)) << shift;
            } else if (dqs.find()) {
                unit[Integer.parseInt(dqs.group(1))] = Integer.parseInt(dqs.group(2));
                phase[Integer.parseInt(dqs.group(1))] = Integer.parseInt(dqs.group(3));
            }
        }
        // deskew rows: three green cells, the gray DQS cell, then green for each step of DQ delay, red after
        for (int b = 0; b < 2; b++) {
            for (int bit = 0; bit < 8; bit++) {
                int greens = 0;
                for (int c = 1; c <= 8; c++) {
                    // An empty string marks a green cell; columns 1 to 8 are counted.
                    greens += "".equals(deskew[b].getValueAt(bit + 1, c)) ? 1 : 0;
                }
                // Column 4 is the gray DQS cell holding two spaces, so it never counts as green.
                assertEquals("  ", deskew[b].getValueAt(bit + 1, 4));
                // Expected greens are three plus the bit's delay, e.g. delay 2 gives 5.
                assertEquals(3 + (dqtr[b] >> (4 * bit) & 0xF), greens);
            }
        }
        // Register values before saving: index 3*b holds DQTR, 3*b+1 DQSTR and 3*b+2 DLLCR.
        String[] before = new String[6];
        for (int b = 0; b < 2; b++) {
            before[3 * b] = ip.getParameterValue("DX" + b + "DQTR", null);
            before[3 * b + 1] = ip.getParameterValue("DX" + b + "DQSTR", null);
            before[3 * b + 2] = ip.getParameterValue("DX" + b + "DLLCR", null);
        }

        // With no valid configuration the save is refused and the IP keeps its values.
        ip.getMode("Density_DDR3_16bits").getModesSet().clear();
        try {
            PluginHarness.click(save);
            assertTrue(PluginHarness.answerDialog("OK", 10000).contains("Tuning parameters have not been saved"));
            assertEquals(before[0], ip.getParameterValue("DX0DQTR", null));
        } finally {
            ip.setMode("Density_DDR3_16bits", "4 Gbits");
        }
        PluginHarness.click(save);
        assertTrue(PluginHarness.answerDialog("OK", 10000).contains("Tuning parameters successfully saved"));
        PluginHarness.waitFor("Save disabled", () -> !save.isEnabled(), 5000);
        for (int b = 0; b < 2; b++) {
            // Expected DQSTR: the six bits from 20 cleared, then the DQS unit put in both 3-bit
            // fields at 20 and 23; e.g. unit 3 on a zero register gives 0x01B00000.
            int dqstr = Integer.decode(before[3 * b + 1]) & ~(0x3F << 20) | unit[b] << 20 | unit[b] << 23;
            // Expected DLLCR: the four bits from 14 replaced by the phase.
            int dllcr = Integer.decode(before[3 * b + 2]) & ~(0xF << 14) | phase[b] << 14;
            // Values are stored as 0x with eight uppercase hex digits.
            assertEquals(String.format("0x%08X", dqtr[b]), ip.getParameterValue("DX" + b + "DQTR", null));
            assertEquals(String.format("0x%08X", dqstr), ip.getParameterValue("DX" + b + "DQSTR", null));
            assertEquals(String.format("0x%08X", dllcr), ip.getParameterValue("DX" + b + "DLLCR", null));
        }
    }

    @Test
    public void abortTuningThenLeavingTheTabWithUnsavedResultsAsksToSave() throws Exception {
        IP ip = MxSystem.getMxMcu().getIP("DDR");
        DdrTuningPanel tuning = view.mainPanel.tuningPanel;
        JTabbedPane tabs = (JTabbedPane) tuning.getParent();
        PluginHarness.onEdt(() -> tabs.setSelectedComponent(tuning));
        AbstractButton start = PluginHarness.findButton(tuning, "Start Tuning");
        AbstractButton save = PluginHarness.findButton(tuning, "Save Tuning to configuration");
        PluginHarness.click(start);
        // The abort is sent only once tuning is past its first task, with the second task pane
        // created.
        PluginHarness.waitFor("bit deskew", () -> "Abort Tuning".equals(start.getText())
                && ((JXTaskPane[]) PluginHarness.field(tuning, "taskPaneArray"))[1] != null, 20000);
        PluginHarness.click(start);
        // The abort is reported in a dialog as an interrupted Pass.
        assertTrue(PluginHarness.answerDialog("OK", 20000).contains("Result: Pass [interrupted at byte "));
        PluginHarness.waitFor("Start Tuning", () -> "Start Tuning".equals(start.getText()) && start.isEnabled(), 5000);
        // An aborted run leaves nothing to save.
        assertFalse(PluginHarness.onEdt(() -> save.isEnabled()));

        PluginHarness.click(start);
        PluginHarness.waitFor("the end of the tuning", () -> save.isEnabled(), 60000);
        // DX0DQTR is zeroed after a full tuning, so the save prompted below must overwrite it.
        ip.setParameterValue("DX0DQTR", "0x00000000");
        // Leaving the tab with unsaved results asks whether to propagate them; Yes saves them.
        PluginHarness.onEdt(() -> tabs.setSelectedComponent(view.mainPanel.targetPanel));
        assertTrue(PluginHarness.answerDialog("Yes", 10000).contains("have not been propagated"));
        assertTrue(PluginHarness.answerDialog("OK", 10000).contains("Tuning parameters successfully saved"));
        // The saved value replaced the zero.
        assertFalse("0x00000000".equals(ip.getParameterValue("DX0DQTR", null)));
        PluginHarness.waitFor("Save disabled", () -> !save.isEnabled(), 5000);
    }

    /** The board's frequency, which the tuning tables read in MHz, from a kHz value with a fraction. */
    @Test
    public void tuningReadsTheBoardsFrequencyInMhz() {
        BoardConnectionPanel panel = view.mainPanel.boardConnectionPanel;
        try {
            setBoardSpeed("533500");
            // 533500 kHz must read as 533.5, so the fraction is kept.
            assertEquals(533.5, panel.getFrequencyDouble(), 0);
        } finally {
            setBoardSpeed("533000");
        }
    }

    private static void setBoardSpeed(String kiloHertz) {
        // Sets the board's speed, then info asks for it again so the label updates.
        view.mainPanel.dataTreatment.sendCommandToTarget("info speed", "info speed " + kiloHertz);
        PluginHarness.sleep(500);
        view.mainPanel.dataTreatment.sendCommandToTarget("info", "info");
        // The label shows MHz as a double, e.g. 533500 becomes 533.5MHz.
        String mhz = Double.parseDouble(kiloHertz) / 1000 + "MHz";
        PluginHarness.waitFor(mhz, () -> PluginHarness.<JLabel>field(view.mainPanel.boardConnectionPanel, "boardInfo").getText().contains(mhz), 10000);
    }

    private static String[] interactiveLog() {
        // All texts under the main panel, joined and split again so text with several lines is
        // scanned line by line.
        return PluginHarness.onEdt(() -> String.join("\n", PluginHarness.texts(MicroXplorer.getIMainFrame().getMainPanel()))).split("\n");
    }

    private static List<String> boardLog() throws Exception {
        List<String> commands = new ArrayList<>();
        for (String line : Files.readAllLines(BOARD_LOG.toPath())) {
            if (line.startsWith("[board] > ")) {
                // Drops "[board] " (8 characters), keeping "> " and the command, the form the
                // expected lists use.
                commands.add(line.substring(8));
            }
        }
        return commands;
    }

    /**
     * Texts of every showing window, so dialogs such as the progress monitor are included.
     */
    private static List<String> windowTexts() {
        List<String> texts = new ArrayList<>();
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) {
                texts.addAll(PluginHarness.texts(window));
            }
        }
        return texts;
    }
}
