/*
 * Drives the plugin host through opening, closing and reopening projects, and checks that the DDR
 * view and its two output log tabs appear only while the open project has a DDR IP. Every Swing
 * read goes through PluginHarness.onEdt, and each change the host applies later is awaited with
 * PluginHarness.waitFor rather than asserted at once. The helpers read the output tab titles, find
 * the first showing tabbed pane inside the DDR view, and click an entry of the first menu by its
 * text. The steps build on each other: the single plugin tab expected after reopening holds only
 * if the close removed the earlier one.
 */
package com.st.microxplorer.plugins.ddr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.maingui.MainFrame;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mxsystem.MxSystem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import org.junit.Test;

/** The DDR view in its host, and the DDR log panel following the project's DDR IP. */
public class DdrStartTest {

    @Test
    public void ddrViewAndLogPanelFollowTheProjectsDdrIp() throws Exception {
        // A project whose only IP is GPIO, so starting the host on it yields no DDR view and start
        // returns null.
        File noDdr = File.createTempFile("no-ddr", ".project");
        Files.write(noDdr.toPath(), "IP=GPIO\nParam.Speed=Low\n".getBytes());
        assertEquals(null, PluginHarness.start(noDdr.getPath()));
        MainFrame frame = MicroXplorer.getIMainFrame();
        // Nothing signals that the plugin has decided not to show, so a fixed pause comes before
        // the absence of tabs is asserted.
        PluginHarness.sleep(300);
        assertEquals(0, (int) PluginHarness.onEdt(() -> frame.getPluginTabs().getTabCount()));
        assertFalse(outputTabs(frame).contains("DDR Log"));

        // Opening the sample project, which has a DDR IP, is what creates the view and both log
        // panels.
        PluginHarness.onEdt(() -> frame.openProject(new File(PluginHarness.SAMPLE_PROJECT)));
        PluginHarness.waitFor("the DDR log panels", () -> outputTabs(frame).contains("DDR Log")
                && outputTabs(frame).contains("DDR Interactive Log"), 5000);
        MainDdr view = PluginHarness.onEdt(() -> Ddr.mainDdr);
        assertEquals("DDR Test Suite", PluginHarness.onEdt(() -> frame.getPluginTabs().getTitleAt(0)));
        List<String> texts = PluginHarness.onEdt(() -> PluginHarness.texts(view));
        assertTrue(texts.contains("Connect to target board to enable DDR services"));
        assertTrue(texts.contains("Not Connected"));
        JTabbedPane greyTabs = PluginHarness.onEdt(() -> findTabs(view));
        // Before a board connects, the view's inner tabs exist but all three are disabled.
        assertEquals(3, greyTabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertFalse(greyTabs.isEnabledAt(i));
        }

        // This close goes through the menu item; the second close further down calls MxSystem
        // directly.
        PluginHarness.onEdt(() -> menuItem(frame, "Close project").doClick());
        PluginHarness.waitFor("the DDR log panels to hide", () -> !outputTabs(frame).contains("DDR Log"), 5000);
        assertEquals(0, (int) PluginHarness.onEdt(() -> frame.getPluginTabs().getTabCount()));

        PluginHarness.onEdt(() -> frame.openProject(new File(PluginHarness.SAMPLE_PROJECT)));
        PluginHarness.waitFor("the DDR log panels again", () -> outputTabs(frame).contains("DDR Log"), 5000);
        // Exactly one plugin tab after reopening shows the close removed the earlier tab instead
        // of leaving a second one beside it.
        assertEquals(1, (int) PluginHarness.onEdt(() -> frame.getPluginTabs().getTabCount()));

        // The host asks isVisible after each change of MCU: an MCU without DDR, then one with it again
        Ddr plugin = new Ddr();
        // isVisible is asked of a new Ddr object, so its answer cannot come from the host's own
        // plugin object and depends on the project loaded at the time of the call.
        assertTrue(PluginHarness.onEdt(() -> plugin.isVisible()));
        // The close and the isVisible call run in one event-thread task, so the answer is read
        // right after the close.
        assertFalse(PluginHarness.onEdt(() -> {
            MxSystem.getMxSystem().closeProject();
            return plugin.isVisible();
        }));
        // The log tabs must hide even though this close bypassed the menu.
        PluginHarness.waitFor("the DDR log panels to hide", () -> !outputTabs(frame).contains("DDR Log"), 5000);
        assertTrue(PluginHarness.onEdt(() -> {
            MxSystem.getMxSystem().openProject(new File(PluginHarness.SAMPLE_PROJECT));
            return plugin.isVisible();
        }));
        PluginHarness.waitFor("the DDR log panels back", () -> outputTabs(frame).contains("DDR Log"), 5000);
    }

    private static List<String> outputTabs(MainFrame frame) {
        // The output tabs are taken as the first child of the main panel; any other layout makes
        // this cast fail.
        JTabbedPane tabs = (JTabbedPane) frame.getMainPanel().getComponent(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTitleAt(i));
        }
        return titles;
    }

    /**
     * Depth-first search returning the first showing JTabbedPane; a tabbed pane that is not
     * showing is skipped but still searched into, and null means none was found.
     */
    private static JTabbedPane findTabs(java.awt.Container container) {
        for (java.awt.Component component : container.getComponents()) {
            if (component instanceof JTabbedPane && component.isShowing()) {
                return (JTabbedPane) component;
            }
            if (component instanceof java.awt.Container) {
                JTabbedPane found = findTabs((java.awt.Container) component);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JMenuItem menuItem(MainFrame frame, String text) {
        // Only the first menu of the bar is searched; a missing entry fails the test with the text
        // in the message.
        for (int i = 0; i < frame.getJMenuBar().getMenu(0).getItemCount(); i++) {
            JMenuItem item = frame.getJMenuBar().getMenu(0).getItem(i);
            if (text.equals(item.getText())) {
                return item;
            }
        }
        throw new AssertionError("No menu item " + text);
    }
}
