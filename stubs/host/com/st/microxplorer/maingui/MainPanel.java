/* Stand-in for the host application that loads the DDR plug-in: a plain replacement, not the real host. */
package com.st.microxplorer.maingui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** The output area of the main window; its two DDR panels are hidden until a plug-in shows them. */
public class MainPanel extends JPanel {
    public static final String DDR_LOG = "DDR Log";
    public static final String DDR_INTERACTIVE_LOG = "DDR Interactive Log";

    private final JTabbedPane outputTabs = new JTabbedPane();
    private final JTextArea ddrLog = new JTextArea();
    private final JTextArea ddrInteractiveLog = new JTextArea();
    private final JScrollPane ddrLogPane = new JScrollPane(ddrLog);
    private final JScrollPane ddrInteractiveLogPane = new JScrollPane(ddrInteractiveLog);

    public MainPanel() {
        super(new BorderLayout());
        ddrLog.setEditable(false);
        ddrInteractiveLog.setEditable(false);
        add(outputTabs, BorderLayout.CENTER);
    }

    public void displayDdrLogOutputPanel(boolean display) {
        SwingUtilities.invokeLater(() -> {
            outputTabs.remove(ddrLogPane);
            outputTabs.remove(ddrInteractiveLogPane);
            if (display) {
                outputTabs.addTab(DDR_LOG, ddrLogPane);
                outputTabs.addTab(DDR_INTERACTIVE_LOG, ddrInteractiveLogPane);
            }
        });
    }

    public void showOutputTab(boolean show) {
        SwingUtilities.invokeLater(() -> {
            setVisible(show);
            if (show && outputTabs.indexOfComponent(ddrLogPane) >= 0) {
                outputTabs.setSelectedComponent(ddrLogPane);
            }
        });
    }

    public void appendDdrLog(String line) {
        append(ddrLog, line);
    }

    public void appendDdrInteractiveLog(String line) {
        append(ddrInteractiveLog, line);
    }

    private static void append(JTextArea area, String line) {
        SwingUtilities.invokeLater(() -> area.append(line + "\n"));
    }
}
