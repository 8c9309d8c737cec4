/* Stand-in for the host application that loads the DDR plug-in: a plain replacement, not the real host. */
package com.st.microxplorer.maingui;

import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginManage;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/** The main window: plug-in views as tabs above the output area, and a File menu. */
public class MainFrame extends JFrame {
    private final JTabbedPane pluginTabs = new JTabbedPane();
    private final MainPanel mainPanel = new MainPanel();

    public MainFrame() {
        super("Host application (stand-in)");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, pluginTabs, mainPanel);
        split.setResizeWeight(0.75);
        add(split);

        JMenu file = new JMenu("File");
        JMenuItem open = new JMenuItem("Open project...");
        open.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(new File("stubs/project").getAbsoluteFile());
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                openProject(chooser.getSelectedFile());
            }
        });
        JMenuItem close = new JMenuItem("Close project");
        close.addActionListener(e -> closeProject());
        file.add(open);
        file.add(close);
        JMenuBar bar = new JMenuBar();
        bar.add(file);
        setJMenuBar(bar);
        setSize(1500, 950);
    }

    public MainPanel getMainPanel() {
        return mainPanel;
    }

    public Frame getFrame() {
        return this;
    }

    public JTabbedPane getPluginTabs() {
        return pluginTabs;
    }

    public void openProject(File projectFile) {
        try {
            MxSystem.getMxSystem().openProject(projectFile);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "Cannot open project: " + e.getMessage(), "Open project", JOptionPane.ERROR_MESSAGE);
            return;
        }
        setTitle("Host application (stand-in) - " + projectFile.getName());
        PluginManage.refreshViews();
    }

    public void closeProject() {
        MxSystem.getMxSystem().closeProject();
        setTitle("Host application (stand-in)");
        PluginManage.refreshViews();
    }
}
