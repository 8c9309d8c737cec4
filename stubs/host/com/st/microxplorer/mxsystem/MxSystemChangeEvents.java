/* Stand-in for the host application that loads the DDR plug-in: a plain replacement, not the real host. */
package com.st.microxplorer.mxsystem;

/** Names of the project events that MxSystem fires. */
public interface MxSystemChangeEvents {
    String EVENT_START_LOAD_PROJECT = "EventMxSystemStartLoadProject";
    String EVENT_CLOSE_PROJECT = "EventMxSystemCloseProject";
}
