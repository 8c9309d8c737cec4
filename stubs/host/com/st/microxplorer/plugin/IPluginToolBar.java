/* Stand-in for the host application that loads the DDR plug-in: a plain replacement, not the real host. */
package com.st.microxplorer.plugin;

/** The host's tool bar as handed to a plug-in. */
public interface IPluginToolBar {
}
