/* Stand-in for the host application that loads the DDR plug-in: a plain replacement, not the real host. */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

/** A mode of an IP ("DDR Type", "Width", ...) and the values chosen for it, themselves modes. */
public class Mode {
    private final String name;
    private final List<Mode> modesSet = new ArrayList<>();

    public Mode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Mode> getModesSet() {
        return modesSet;
    }

    public boolean isSet() {
        return !modesSet.isEmpty();
    }

    @Override
    public String toString() {
        return name;
    }
}
