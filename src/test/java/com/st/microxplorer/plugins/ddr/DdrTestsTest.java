/*
 * Connects once, in the class setup, to the board on port 22, and all tests reuse the same test
 * table, result model and Run button, so result rows accumulate and the board keeps its state from
 * test to test. Test rows are started through start, which fills the parameter fields and returns
 * the index the run's first result row will take; the tests then poll that row or the Run text.
 * Board-side evidence comes from two places: the board's log file, counted by boardCommands, and
 * the register values the board printed into the interactive log, parsed by boardValues and split
 * by dqs. The XML details test parses its own document into a new XmlParser and needs no board.
 */
package com.st.microxplorer.plugins.ddr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.maingui.MicroXplorer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.SAXParserFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

/** The DDR Tests tab against the board stand-in on /dev/ttyUSB22. */
public class DdrTestsTest {
    /**
     * Upper bound in milliseconds for each wait on the board or the GUI; the stress runs use a
     * longer bound of their own.
     */
    private static final long WAIT = 30000;
    private static MainDdr view;
    private static PluginHarness.Board board;
    private static DdrTestsPanel tests;
    private static JTable list;
    private static DefaultTableModel results;
    private static JButton run;

    @BeforeClass
    public static void connectAndOpenTheTab() {
        view = PluginHarness.start(PluginHarness.SAMPLE_PROJECT);
        board = PluginHarness.startBoard(22);
        BoardConnectionPanel connection = view.mainPanel.boardConnectionPanel;
        PluginHarness.pressConnect(connection, board.port);
        PluginHarness.waitFor("the tests tab", () -> view.mainPanel.testsPanel != null, WAIT);
        tests = view.mainPanel.testsPanel;
        list = PluginHarness.field(tests, "testTable");
        results = PluginHarness.field(tests, "resultModel");
        run = PluginHarness.field(tests, "runTestBtn");
        // 21 rows is the size of the list the board sends; the tests below address rows by index
        // within it.
        PluginHarness.waitFor("the test list", () -> list.getRowCount() == 21, WAIT);
        // The tab must be on screen because the double-click test dispatches a mouse event inside
        // a cell's rectangle.
        PluginHarness.onEdt(() -> PluginHarness.<JTabbedPane>field(view.mainPanel, "tabbedPane").setSelectedComponent(tests));
        PluginHarness.waitFor("the tab on screen", () -> tests.isShowing() && tests.getWidth() > 0, WAIT);
    }

    @AfterClass
    public static void stopBoard() {
        board.close();
    }

    /** The board's list, a test's details on double click, then the test run to Pass with its loop count. */
    @Test
    public void runsATestOfTheListToPass() throws Exception {
        // Row 3 is AddressBus and the last row, 20, is the second stress row; the other tests
        // start rows by these indexes.
        assertEquals("AddressBus", PluginHarness.onEdt(() -> list.getValueAt(3, 1)));
        assertEquals(DdrPluginConstants.STRESS_TEST + " 2", PluginHarness.onEdt(() -> list.getValueAt(20, 1)));
        // Every test of the board has its own details in the XML
        XmlParser xml = PluginHarness.field(tests, "xmlParser");
        // Rows 19 and 20, the stress rows, are left out of the details check.
        for (int row = 0; row < 19; row++) {
            String name = (String) list.getValueAt(row, 1);
            assertEquals(name, ((JTable) xml.getPanel(name).getViewport().getView()).getValueAt(0, 1));
        }

        // The cell rectangle is read on the event thread, then the click is posted with a click
        // count of 2 so it arrives as a double click.
        Rectangle cell = PluginHarness.onEdt(() -> list.getCellRect(3, 1, true));
        SwingUtilities.invokeLater(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, cell.x + 5, cell.y + 5, 2, false)));
        // detailsTable returns the first JTable in the first showing JDialog, or null, so this
        // wait polls until the details dialog opens.
        PluginHarness.waitFor("the details", () -> detailsTable() != null, WAIT);
        JTable details = PluginHarness.onEdt(DdrTestsTest::detailsTable);
        assertEquals("AddressBus", PluginHarness.onEdt(() -> details.getValueAt(0, 1)));
        assertEquals("Purpose", PluginHarness.onEdt(() -> details.getValueAt(1, 0)));
        // The details dialog is answered before Run is pressed.
        PluginHarness.answerDialog(null, WAIT);

        // Two loops over 1024 bytes at the DDR base; the expected text shows the same size as
        // 0x400 and the address as 0xc0000000.
        int row = start(3, "2", "1024");
        // The result cell stays empty until the board's reply arrives.
        PluginHarness.waitFor("the result", () -> !"".equals(results.getValueAt(row, 2)), WAIT);
        assertEquals("Pass [AddressBus: 2 loops, 0x400 bytes at 0xc0000000]", PluginHarness.onEdt(() -> results.getValueAt(row, 2)));
        // Column 1 holds the loop count reached.
        assertEquals("2", PluginHarness.onEdt(() -> results.getValueAt(row, 1)));
        // The run counts as over only when the button reads Run again and the first tab is
        // enabled, since other tabs are locked while a test runs.
        PluginHarness.waitFor("Run and the tabs back", () -> "Run".equals(run.getText())
                && PluginHarness.<JTabbedPane>field(view.mainPanel, "tabbedPane").isEnabledAt(0), WAIT);
    }

    /** Details of 29 tests, texts the parser hands over in pieces (around an entity), and an empty field. */
    @Test
    public void detailsXmlKeepsEveryTestWithItsWholeTexts() throws Exception {
        // 28 numbered tests whose Purpose holds an &amp; entity, so the SAX parser may deliver
        // each Purpose's characters in several callbacks.
        StringBuilder xml = new StringBuilder("<Tests>");
        for (int i = 1; i <= 28; i++) {
            xml.append("<Test><Name>Test ").append(i).append("</Name><Purpose>Reads &amp; writes ").append(i).append("</Purpose></Test>");
        }
        // The last test has an empty Purpose, a newline before its next element and a parameter
        // field.
        xml.append("<Test><Name>Empty</Name><Purpose></Purpose>\n<Param1>size</Param1></Test></Tests>");
        XmlParser parser = new XmlParser();
        // XmlParser builds Swing panels, so the parse runs on the event thread.
        PluginHarness.onEdt(() -> {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml.toString())), parser);
            return null;
        });
        // Test 28 being found shows later tests are kept, and its whole Purpose shows the pieces
        // around the entity were joined.
        assertEquals(Arrays.asList("Name", "Test 28", "Purpose", "Reads & writes 28"), rows(parser.getPanel("Test 28")));
        // The empty Purpose must yield an empty cell, with neither the newline nor a missing row.
        assertEquals(Arrays.asList("Name", "Empty", "Purpose", "", "Param1", "size"), rows(parser.getPanel("Empty")));
    }

    /** A loop count, size or address out of range: the error dialog, no result row, nothing sent. */
    @Test
    public void outOfRangeParametersAreRefused() throws IOException {
        // Each case holds one bad value, for loop count, size and address in that order, plus the
        // word the error message must name; 1073741825 is 2^30 + 1.
        String[][] cases = {{"0", "1024", "0xC0000000", "loop count"}, {"1", "1073741825", "0xC0000000", "size"},
            {"1", "1024", "0xC00", "address"}};
        // Board test commands received so far, compared at the end to show none were sent.
        int commands = boardCommands("test ");
        int rows = PluginHarness.onEdt(() -> results.getRowCount());
        for (String[] values : cases) {
            PluginHarness.onEdt(() -> {
                // Row 0 is selected so Run has a test to start; only the field values differ from
                // case to case.
                list.setRowSelectionInterval(0, 0);
                PluginHarness.<JTextField>field(tests, "loopCountTextField").setText(values[0]);
                PluginHarness.<JTextField>field(tests, "sizeTextField").setText(values[1]);
                PluginHarness.<JTextField>field(tests, "addressTextField").setText(values[2]);
            });
            PluginHarness.click(run);
            // answerDialog returns the dialog's message, which must name the field that was
            // refused.
            String message = PluginHarness.answerDialog(null, WAIT);
            assertTrue(message, message.contains("The " + values[3] + " must be"));
            // A refused run adds no result row and leaves the button on Run.
            assertEquals(rows, (int) PluginHarness.onEdt(() -> results.getRowCount()));
            assertEquals("Run", PluginHarness.onEdt(() -> run.getText()));
        }
        // The pause lets any command sent by mistake reach the board log before the count is
        // compared.
        PluginHarness.sleep(1000);
        assertEquals(commands, boardCommands("test "));
    }

    /** The stress rows: the DQS delays of each byte one step down, then one above where they were, before the tests. */
    @Test
    public void stressRowsMoveTheDqsDelaysThenRunTheTests() {
        // Step 1 starts row 19 and step 2 starts row 20, the two stress rows.
        for (int step = 1; step <= 2; step++) {
            int first = start(18 + step, "1", "1024");
            PluginHarness.waitFor("the stress run", () -> "Run".equals(run.getText()), 120000);
            // An empty checkDQSTimingMarginsStep after the run shows the stress sequence finished.
            assertEquals("", tests.checkDQSTimingMarginsStep);
            // Each stress row adds 17 result rows, each named with its step suffix and ending in
            // Pass.
            assertEquals(first + 17, (int) PluginHarness.onEdt(() -> results.getRowCount()));
            for (int row = first; row < first + 17; row++) {
                assertTrue(results.getValueAt(row, 0) + " " + results.getValueAt(row, 2),
                        ((String) results.getValueAt(row, 0)).endsWith("(step" + step + ")")
                        && ((String) results.getValueAt(row, 2)).startsWith("Pass"));
            }
        }
        // What the board reported before each stress row, and what it holds now
        view.mainPanel.dataTreatment.sendCommandToTarget("print dx0dqstr", "print dx0dqstr");
        PluginHarness.sleep(500);
        view.mainPanel.dataTreatment.sendCommandToTarget("print dx1dqstr", "print dx1dqstr");
        // Three matches per lane are expected, listed in the order printed: one from each stress
        // run and one from these prints.
        PluginHarness.waitFor("the board's registers", () -> boardValues("dx0").size() == 3 && boardValues("dx1").size() == 3, WAIT);
        for (String lane : new String[] {"dx0", "dx1"}) {
            List<Integer> values = PluginHarness.onEdt(() -> boardValues(lane));
            // Step 1 left the delay one below the start and step 2 one above it, e.g. 3, then 2,
            // then 4.
            int before = dqs(values.get(0));
            assertEquals(before - 1, dqs(values.get(1)));
            assertEquals(before + 1, dqs(values.get(2)));
        }

        // A DQS delay at its highest, 7: one step down, then back to 7 and not past it
        int dx0 = PluginHarness.onEdt(() -> boardValues("dx0")).get(0);
        // dx0 keeps the first printed value so it can be restored; the value written here reads 7
        // in both fields through dqs, so the stress runs start from the top.
        view.mainPanel.dataTreatment.sendCommandToTarget("edit", "edit dx0dqstr 0x3ff02000");
        for (int step = 1; step <= 2; step++) {
            start(18 + step, "1", "1024");
            PluginHarness.waitFor("the stress run", () -> "Run".equals(run.getText()), 120000);
        }
        view.mainPanel.dataTreatment.sendCommandToTarget("print dx0dqstr", "print dx0dqstr");
        // Six matches: the three from before, one from each of the two stress runs and one from
        // this print.
        PluginHarness.waitFor("the board's register", () -> boardValues("dx0").size() == 6, WAIT);
        List<Integer> values = PluginHarness.onEdt(() -> boardValues("dx0"));
        // The saved register is written back before the assertion, so a failure still leaves the
        // board as it was.
        view.mainPanel.dataTreatment.sendCommandToTarget("edit", "edit dx0dqstr 0x" + Integer.toHexString(dx0));
        // From 7, step 1 gives 6 and step 2 gives 7 again, not 8: the value does not pass 7.
        assertEquals(Arrays.asList(7, 6, 7), Arrays.asList(dqs(values.get(3)), dqs(values.get(4)), dqs(values.get(5))));
    }

    /** An infinite test runs, the other tabs locked, until Abort; the board's interrupted Pass ends it. */
    @Test
    public void abortEndsAnInfiniteTest() {
        // Row 18 is the infinite test.
        int row = start(18, "1", "1024");
        // The connection panel's infiniteTest flag shows the infinite run has begun.
        PluginHarness.waitFor("the infinite test", () -> view.mainPanel.boardConnectionPanel.infiniteTest, WAIT);
        assertFalse(PluginHarness.onEdt(() -> PluginHarness.<JTabbedPane>field(view.mainPanel, "tabbedPane").isEnabledAt(0)));
        // Some loops run before the abort, which is sent by pressing the Run button again.
        PluginHarness.sleep(1000);
        PluginHarness.click(run);
        PluginHarness.waitFor("the result", () -> !"".equals(results.getValueAt(row, 2)), WAIT);
        String result = PluginHarness.onEdt(() -> (String) results.getValueAt(row, 2));
        // The board answers the abort with a Pass naming the loop where it stopped, and the same
        // number goes into the loop column.
        assertTrue(result, result.matches("Pass \\[interrupted at loop \\d+\\]"));
        assertEquals(result.replaceAll("\\D", ""), PluginHarness.onEdt(() -> results.getValueAt(row, 1)));
        // The flag is already cleared once the result is in.
        assertFalse(view.mainPanel.boardConnectionPanel.infiniteTest);
        PluginHarness.waitFor("Run", () -> "Run".equals(run.getText()) && run.isEnabled(), WAIT);
    }

    /** Selects the row, sets the loop count and size (the address stays the DDR base) and presses Run; returns the first result row. */
    private static int start(int testRow, String loops, String size) {
        int row = PluginHarness.onEdt(() -> {
            list.setRowSelectionInterval(testRow, testRow);
            PluginHarness.<JTextField>field(tests, "loopCountTextField").setText(loops);
            PluginHarness.<JTextField>field(tests, "sizeTextField").setText(size);
            PluginHarness.<JTextField>field(tests, "addressTextField").setText("0xC0000000");
            return results.getRowCount();
        });
        PluginHarness.click(run);
        // Waits only for the row to appear, not for its result.
        PluginHarness.waitFor("the result row", () -> results.getRowCount() > row, WAIT);
        return row;
    }

    /** The cells of a test's details, row by row. */
    private static List<Object> rows(JScrollPane details) {
        // Each row adds its label and then its value, so the list alternates field names and
        // texts.
        JTable table = (JTable) details.getViewport().getView();
        List<Object> cells = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            cells.add(table.getValueAt(row, 0));
            cells.add(table.getValueAt(row, 1));
        }
        return cells;
    }

    /**
     * Only the first showing JDialog is searched; null while none is open.
     */
    private static JTable detailsTable() {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()) {
                return find(window);
            }
        }
        return null;
    }

    /**
     * Depth-first: the first JTable in component order, or null.
     */
    private static JTable find(Container container) {
        for (Component component : container.getComponents()) {
            JTable table = component instanceof JTable ? (JTable) component
                    : component instanceof Container ? find((Container) component) : null;
            if (table != null) {
                return table;
            }
        }
        return null;
    }

    /** The commands the board received that start with the prefix. */
    private static int boardCommands(String prefix) throws IOException {
        // The board writes every command it receives to this file in the temp directory, prefixed
        // by "[board] > ".
        File log = new File(System.getProperty("java.io.tmpdir"), "ddr-board-22.log");
        return (int) Files.readAllLines(log.toPath()).stream().filter(line -> line.startsWith("[board] > " + prefix)).count();
    }

    /** The values of dx<n>dqstr the board printed, in the DDR Interactive Log (on the event thread). */
    private static List<Integer> boardValues(String lane) {
        String logs = String.join("\n", PluginHarness.texts(MicroXplorer.getIMainFrame().getMainPanel()));
        // Matches the printed register as eight word characters after 0x, parsed unsigned so a
        // value with the top bit set still fits an int.
        Matcher matcher = Pattern.compile("Host +" + lane + "dqstr= 0x(\\w{8})").matcher(logs);
        List<Integer> values = new ArrayList<>();
        while (matcher.find()) {
            values.add(Integer.parseUnsignedInt(matcher.group(1), 16));
        }
        return values;
    }

    /** The DQS delay field, checked to move with the DQSN one. */
    private static int dqs(int dqstr) {
        // The two 3-bit fields sit at bits 20 and 23 and must be equal; e.g. 0x00900000 gives 1 in
        // both.
        assertEquals((dqstr >> 20) & 7, (dqstr >> 23) & 7);
        return (dqstr >> 20) & 7;
    }
}
