/* Stand-in for the host application that loads the DDR plug-in: a plain replacement, not the real host. */
package com.st.microxplorer.customgui;

import java.awt.Font;

/** The host's fonts. */
public class STFonts {
    public static final Font FONT_SMALL_REGULAR = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
    public static final Font FONT_SMALL_BOLD = new Font(Font.SANS_SERIF, Font.BOLD, 11);
    public static final Font FONT_MEDIUM_REGULAR = new Font(Font.SANS_SERIF, Font.PLAIN, 13);
    public static final Font FONT_MEDIUM_BOLD = new Font(Font.SANS_SERIF, Font.BOLD, 13);
    public static final Font FONT_XLARGE_BOLD = new Font(Font.SANS_SERIF, Font.BOLD, 20);

    public static Font getFONT_SMALL_REGULAR() {
        return FONT_SMALL_REGULAR;
    }
}
