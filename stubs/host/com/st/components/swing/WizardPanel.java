/* Stand-in for the host application that loads the DDR plug-in: a plain replacement, not the real host. */
package com.st.components.swing;

import javax.swing.JPanel;

/** Base panel of the host's views. */
public class WizardPanel extends JPanel {
}
