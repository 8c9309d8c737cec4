/* Stand-in for the host application that loads the DDR plug-in: a plain replacement, not the real host. */
package com.st.microxplorer.util;

import java.awt.Image;
import java.awt.image.BufferedImage;

/** GUI helpers of the host. */
public class MXGuiUtils {
    private static final Image APPLICATION_ICON = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);

    /** A blank icon: the host's own artwork is not part of the plug-in. */
    public static Image getApplicationIcon() {
        return APPLICATION_ICON;
    }
}
