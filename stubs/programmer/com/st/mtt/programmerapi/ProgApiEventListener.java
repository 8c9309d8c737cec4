/* Small working replacement for the programmer API library, which drives the programmer command-line tool; not the maker's library. */
package com.st.mtt.programmerapi;

import java.util.EventListener;

/** Receives the events of a programming command. */
public interface ProgApiEventListener extends EventListener {
    void programApiInfo(ProgApiEvent e);
}
