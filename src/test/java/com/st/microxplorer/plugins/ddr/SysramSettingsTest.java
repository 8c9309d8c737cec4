package com.st.microxplorer.plugins.ddr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

import org.junit.BeforeClass;
import org.junit.Test;

/** Select files and Connection settings of SYSRAM loading. */
public class SysramSettingsTest {
    /**
     * The node and keys the tests read back after each choice; SysramLoadTest writes them as well.
     */
    static final Preferences PREFS = Preferences.userRoot().node("stm_microxplorer");
    static final String SPL_KEY = "DDR_U_BOOT_SPL_FILE_PATH";
    static final String CLI_KEY = "DDR_CUBE_PROGRAMMER_CLI_PATH";
    /** The programmer CLI stand-in, the one file of stubs/programmer/bin. */
    static final File CLI = new File("stubs/programmer/bin").listFiles()[0].getAbsoluteFile();

    static BoardConnectionPanel panel;
    static File dir;

    @BeforeClass
    public static void startWithSavedCli() throws Exception {
        dir = Files.createTempDirectory("sysram").toFile();
        PREFS.put(CLI_KEY, CLI.getPath());
        // Clearing the boot loader key makes the first choice the only one saved.
        PREFS.remove(SPL_KEY);
        PREFS.flush();
        panel = PluginHarness.start(PluginHarness.SAMPLE_PROJECT).mainPanel.boardConnectionPanel;
        PluginHarness.click(panel.loadFirmwareOnCheckBox);
        PluginHarness.answerDialog("OK", 5000);
    }

    @Test
    public void chosenBootLoaderIsKeptInPreferencesAndCancelKeepsIt() throws Exception {
        File spl = new File(dir, "u-boot-spl.stm32");
        // Written so that the chooser approves an existing file.
        Files.write(spl.toPath(), new byte[64]);
        PluginHarness.click(PluginHarness.findButton(panel, "Select files"));
        choose(chooser -> {
            chooser.setSelectedFile(spl);
            chooser.approveSelection();
        });
        // The path showing in the panel is awaited before the preference is read.
        PluginHarness.waitFor("the path in the panel", () -> PluginHarness.texts(panel).contains(spl.getPath()), 5000);
        assertEquals(spl.getPath(), PREFS.get(SPL_KEY, ""));

        PluginHarness.click(PluginHarness.findButton(panel, "Select files"));
        // Cancelling must leave both the saved and the shown path unchanged.
        choose(JFileChooser::cancelSelection);
        assertEquals(spl.getPath(), PREFS.get(SPL_KEY, ""));
        assertTrue(PluginHarness.onEdt(() -> PluginHarness.texts(panel).contains(spl.getPath())));
    }

    @Test
    public void okKeepsABrowsedCliAndCancelRevertsIt() throws Exception {
        // An executable copy gives Ok a second valid CLI path, different from the saved one.
        File other = new File(dir, CLI.getName() + "-copy");
        Files.copy(CLI.toPath(), other.toPath());
        assertTrue(other.setExecutable(true));
        // Found by its tooltip and clicked synchronously, since what it opens is a Frame rather
        // than a modal dialog.
        PluginHarness.onEdt(() -> ((AbstractButton) find(panel, c -> c instanceof JComponent
                && "Connection settings".equals(((JComponent) c).getToolTipText()))).doClick());
        // Searches every window for the showing Frame with that title.
        Frame settings = PluginHarness.onEdt(() -> (Frame) find(null, c -> c instanceof Frame && c.isShowing()
                && "Connection settings".equals(((Frame) c).getTitle())));
        // The version text is polled for up to 5 s; the CLI path is then checked once.
        PluginHarness.waitFor("the version", () -> PluginHarness.texts(settings).contains("2.4.0"), 5000);
        assertTrue(PluginHarness.onEdt(() -> PluginHarness.texts(settings).contains(CLI.getPath())));

        browse(settings, new File(dir, "missing"));
        // A missing file opens a modal dialog, closed here without a button; its text must name
        // the failure.
        assertTrue(PluginHarness.answerDialog(null, 5000).contains("this SH file does not exist."));
        // Cancel and Ok open no modal dialog, so they are clicked inside onEdt.
        PluginHarness.onEdt(() -> PluginHarness.findButton(settings, "Cancel").doClick());
        assertEquals(CLI.getPath(), PREFS.get(CLI_KEY, ""));
        assertTrue(PluginHarness.onEdt(() -> PluginHarness.texts(settings).contains(CLI.getPath())));
        // Ok right after a cancelled browse keeps the saved CLI.
        PluginHarness.onEdt(() -> PluginHarness.findButton(settings, "Ok").doClick());
        assertEquals(CLI.getPath(), PREFS.get(CLI_KEY, ""));

        browse(settings, other);
        PluginHarness.onEdt(() -> PluginHarness.findButton(settings, "Ok").doClick());
        // Ok after a successful browse saves the copy's path, and the version text is still shown
        // for it.
        assertEquals(other.getPath(), PREFS.get(CLI_KEY, ""));
        assertTrue(PluginHarness.onEdt(() -> PluginHarness.texts(settings).contains("2.4.0")));
    }

    /** Clicks Browse in the settings and approves the file in its chooser. */
    static void browse(Frame settings, File file) {
        PluginHarness.click(PluginHarness.findButton(settings, "Browse"));
        choose(chooser -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /** Waits for the showing file chooser and acts on it on the event thread. */
    static void choose(Consumer<JFileChooser> action) {
        JFileChooser[] chooser = new JFileChooser[1];
        PluginHarness.waitFor("a file chooser", () -> {
            // waitFor runs this on the event thread every 50 ms until the chooser shows.
            chooser[0] = (JFileChooser) find(null, c -> c instanceof JFileChooser && c.isShowing());
            return chooser[0] != null;
        }, 5000);
        // The action runs on the event thread, where Swing calls such as approveSelection belong.
        PluginHarness.onEdt(() -> action.accept(chooser[0]));
    }

    /** The first component under the container (every window when null) that matches. */
    static Component find(Container container, java.util.function.Predicate<Component> match) {
        // With no container the search starts from every window of the application, hidden ones
        // too, which is why callers add isShowing to their match.
        Component[] children = container == null ? Window.getWindows() : container.getComponents();
        for (Component child : children) {
            // A matching component is returned before its children are searched: depth-first,
            // pre-order.
            if (match.test(child)) {
                return child;
            }
            Component found = child instanceof Container ? find((Container) child, match) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
