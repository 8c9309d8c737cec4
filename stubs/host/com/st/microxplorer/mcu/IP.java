/* Stand-in for the host application that loads the DDR plug-in: a plain replacement, not the real host. */
package com.st.microxplorer.mcu;

import java.util.LinkedHashMap;
import java.util.Map;

/** An IP of the MCU of the open project: its modes and its parameters. */
public class IP {
    private final String name;
    private final Map<String, Mode> modes = new LinkedHashMap<>();
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public IP(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Mode getMode(String modeName) {
        return modes.get(modeName);
    }

    /** Chooses a value for a mode of this IP. */
    public void setMode(String modeName, String value) {
        Mode mode = new Mode(modeName);
        mode.getModesSet().add(new Mode(value));
        modes.put(modeName, mode);
    }

    /** The parameter's value, or null when the IP has no such parameter; the context is not used here. */
    public String getParameterValue(String parameterName, Object context) {
        return parameters.get(parameterName);
    }

    public void setParameterValue(String parameterName, String value) {
        parameters.put(parameterName, value);
    }
}
