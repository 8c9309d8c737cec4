/* Stand-in for the host application that loads the DDR plug-in: a plain replacement, not the real host. */
package com.st.microxplorer.customgui;

/** The host's chart colours. */
public enum STGraphicChart {
    White("#FFFFFF");

    private final String hexaColor;

    STGraphicChart(String hexaColor) {
        this.hexaColor = hexaColor;
    }

    public String getHexaColor() {
        return hexaColor;
    }
}
