/* Small working replacement for the programmer API library, which drives the programmer command-line tool; not the maker's library. */
package com.st.mtt.programmerapi;

import java.util.EventObject;

/** A progress or result event of a programming command. */
public class ProgApiEvent extends EventObject {
    private final int progressPercent;
    private final String programmingResult;

    public ProgApiEvent(Object source, int progressPercent, String programmingResult) {
        super(source);
        this.progressPercent = progressPercent;
        this.programmingResult = programmingResult;
    }

    public int getProgressPercent() {
        return progressPercent;
    }

    /** "" while the command runs, then "Success" or "Programming Failed". */
    public String getProgrammingResult() {
        return programmingResult;
    }
}
