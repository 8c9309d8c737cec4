/*
 * Plugs the DDR test suite into the host application as a tool view; the constructor sets isTool.
 * getUI builds one MainDdr on its first call and keeps it, with the parent frame, in static fields
 * that every instance shares. The DDR log output panel follows the current MCU: isVisible shows it
 * when the MCU has a DDR IP and hides it when not, while activatePlugin and deactivatePlugin show
 * and hide it directly. main starts the host application and registers a new instance as a debug
 * plugin view.
 */
package com.st.microxplorer.plugins.ddr;

import com.lowagie.text.Document;
import com.st.components.swing.ActionDoneListener;
import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.mxsystem.MxSystemChangeEvents;
import com.st.microxplorer.plugin.IPluginMenuBar;
import com.st.microxplorer.plugin.IPluginToolBar;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;

import java.awt.Component;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;

import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

public class Ddr extends PluginView implements PropertyChangeListener, ActionDoneListener, MxSystemChangeEvents, DdrPluginConstants {
	static final org.apache.log4j.Logger log = Logger.getLogger(Ddr.class.getName());
	/**
	 * Set together with mainDdr by the first getUI call, and null until then.
	 */
	public static Frame mainFrame = null;
	public static MainDdr mainDdr = null;
	MainPanel mainPanel;
	boolean isVisible = false;

	public Ddr() {
		super();
		isTool = true;
	} 

	@Override
	public void done(Object o, Object ip) {
	}

	@Override
	public boolean isVisible() {
		// Without a DDR IP on the current MCU, the log panel is hidden on every call, and shown
		// again by the next call that finds the DDR IP.
		if (MxSystem.getMxMcu().getIP("DDR") == null) {
			hideDdrTab();
			isVisible = false;
			return false;
		} else {
			// The flag makes showDdrTab run only on the first call that finds the DDR IP after
			// a call that did not.
			if (!isVisible) {
				isVisible = true;
				showDdrTab();
			}
			return true;
		}
	}

	public void showDdrTab() {		
		// Looked up on each call and kept, so hideDdrTab and deactivatePlugin later act on this
		// same panel.
		mainPanel = MicroXplorer.getIMainFrame().getMainPanel();
		mainPanel.displayDdrLogOutputPanel(true);
		mainPanel.showOutputTab(true);
	}

	public void hideDdrTab() {
		// mainPanel stays null until showDdrTab or activatePlugin has run, so a hide before then
		// does nothing.
		if(mainPanel!=null){
			mainPanel.displayDdrLogOutputPanel(false);
		}
	}
	@Override
	public synchronized java.awt.Component getUI() {		
		// getUI is synchronized so that two threads making the first call cannot each build a
		// MainDdr; because mainDdr is static, later calls on any instance return that same
		// component.
		if (mainDdr == null) {
			mainFrame = parentPanel.getFrame();
			mainDdr = new MainDdr();
		}
		return mainDdr;
	}

	@Override
	public void resize()
	{

	}

	@Override
	public int generatePdfReport(Document document, int chapterNb) {
		return chapterNb;
	}

	@Override
	public boolean generateTextReport(PrintWriter out) { return true; }

	@Override
	public void skipToError(String error) { return; }

	@Override
	public void addToToolBar(IPluginToolBar toolbar) {}

	@Override
	public void addToMenuBar(IPluginMenuBar menu) {}
	@Override
	public void addToOutputTab(JTabbedPane outputTab) {}
	@Override
	public String getName() {
		return DDR_TOOL_NAME;
	}

	@Override
	public String getViewName() { return null; }

	public static void main (String args[]) {
		// With {"-mcus", "x"} only log4j is set up and no UI starts, but {"-mcus"} alone has
		// length 1 and takes the full start path. If reflection fails, the error is logged and
		// nothing is registered.
		if (args.length > 1 && args[0].equalsIgnoreCase("-mcus")) {	            //$NON-NLS-1$
			MicroXplorer.setup_log4j();
		} else {
			PluginView myPlugin = null;
			MicroXplorer.main(args);
			try {
				myPlugin = Ddr.class.newInstance();
			} catch (InstantiationException | IllegalAccessException ex) {
				log.error("[DDR PANEL] Exception caught", ex);
			}

			if(myPlugin!=null){
				PluginManage.addDebugPluginView(myPlugin);
			}
		}
	}

	@Override
	public void done(Object o, Object ip, Object component) {
		throw new UnsupportedOperationException("Not supported yet."); //$NON-NLS-1$
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource() instanceof MxSystem) {
		}
	}

	@Override
	public void activatePlugin() {
		mainPanel = MicroXplorer.getIMainFrame().getMainPanel();
		mainPanel.displayDdrLogOutputPanel(true);
		mainPanel.showOutputTab(true);
	}

	@Override
	public void deactivatePlugin() {
		// Relies on mainPanel having been set by activatePlugin or showDdrTab before this call.
		mainPanel.displayDdrLogOutputPanel(false);
	}

}
