/* Stand-in for the host application that loads the DDR plug-in: a plain replacement, not the real host. */
package com.st.microxplorer.plugin;

import com.st.microxplorer.maingui.MainFrame;
import com.st.microxplorer.maingui.MicroXplorer;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/** Registers plug-in views and shows each as a tab of the main window while it says it is visible. */
public class PluginManage {
    private static final Map<PluginView, Boolean> VIEWS = new LinkedHashMap<>();

    public static void addDebugPluginView(PluginView view) {
        onEventThread(() -> {
            view.parentPanel = MicroXplorer.getIMainFrame();
            VIEWS.put(view, false);
            refresh(view, false);
        });
    }

    /** Asks every view again whether it is visible; called after a project is opened or closed. */
    public static void refreshViews() {
        onEventThread(() -> {
            for (PluginView view : VIEWS.keySet()) {
                refresh(view, true);
            }
        });
    }

    private static void refresh(PluginView view, boolean activate) {
        JTabbedPane tabs = ((MainFrame) view.parentPanel).getPluginTabs();
        boolean shown = VIEWS.get(view);
        if (view.isVisible()) {
            if (!shown) {
                Component ui = view.getUI();
                tabs.addTab(view.getName(), ui);
                tabs.setSelectedComponent(ui);
                VIEWS.put(view, true);
                if (activate) {
                    view.activatePlugin();
                }
            }
        } else if (shown) {
            tabs.remove(view.getUI());
            VIEWS.put(view, false);
        }
    }

    private static void onEventThread(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }
}
