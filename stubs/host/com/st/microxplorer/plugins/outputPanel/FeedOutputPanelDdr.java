/* Stand-in for the host application that loads the DDR plug-in: a plain replacement, not the real host. */
package com.st.microxplorer.plugins.outputPanel;

import com.st.microxplorer.maingui.MicroXplorer;

/** Feeds the two DDR panels of the host's output area; each line is also printed to standard output. */
public class FeedOutputPanelDdr {
    public void printDdrMessage(String message) {
        System.out.println("[DDR Log] " + message);
        if (MicroXplorer.getIMainFrame() != null) {
            MicroXplorer.getIMainFrame().getMainPanel().appendDdrLog(message);
        }
    }

    public void printDdrInteractiveLogMessage(String message) {
        System.out.println("[DDR Interactive Log] " + message);
        if (MicroXplorer.getIMainFrame() != null) {
            MicroXplorer.getIMainFrame().getMainPanel().appendDdrInteractiveLog(message);
        }
    }
}
