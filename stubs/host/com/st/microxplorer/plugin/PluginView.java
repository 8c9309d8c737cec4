/* Stand-in for the host application that loads the DDR plug-in: a plain replacement, not the real host. */
package com.st.microxplorer.plugin;

import com.lowagie.text.Document;
import com.st.microxplorer.maingui.MainFrame;

import java.awt.Component;
import java.io.PrintWriter;

import javax.swing.JTabbedPane;

/** A view that a plug-in adds to the host's main window. */
public abstract class PluginView {
    /** True for a tool view. */
    protected boolean isTool;
    /** The host window that holds the view; set by PluginManage. */
    protected MainFrame parentPanel;

    public abstract boolean isVisible();

    public abstract Component getUI();

    public abstract void resize();

    public abstract int generatePdfReport(Document document, int chapterNb);

    public abstract boolean generateTextReport(PrintWriter out);

    public abstract void skipToError(String error);

    public abstract void addToToolBar(IPluginToolBar toolbar);

    public abstract void addToMenuBar(IPluginMenuBar menu);

    public abstract void addToOutputTab(JTabbedPane outputTab);

    public abstract String getName();

    public abstract String getViewName();

    public abstract void activatePlugin();

    public abstract void deactivatePlugin();
}
