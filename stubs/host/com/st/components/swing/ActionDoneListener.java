/* Stand-in for the host application that loads the DDR plug-in: a plain replacement, not the real host. */
package com.st.components.swing;

/** Listener told when a host action is done. */
public interface ActionDoneListener {
    void done(Object o, Object ip);

    void done(Object o, Object ip, Object component);
}
