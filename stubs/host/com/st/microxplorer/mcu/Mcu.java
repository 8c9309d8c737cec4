/* Stand-in for the host application that loads the DDR plug-in: a plain replacement, not the real host. */
package com.st.microxplorer.mcu;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The MCU of the open project and its IPs. A project file is a text file of "key=value" lines:
 * "IP=<name>" starts an IP, "Mode.<mode>=<value>" chooses a mode's value and "Param.<name>=<value>"
 * sets a parameter of that IP; empty lines and lines starting with '#' are skipped.
 */
public class Mcu {
    private final Map<String, IP> ips = new LinkedHashMap<>();

    public IP getIP(String name) {
        return ips.get(name);
    }

    public static Mcu load(File projectFile) throws IOException {
        Mcu mcu = new Mcu();
        IP ip = null;
        for (String line : Files.readAllLines(projectFile.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            int equal = line.indexOf('=');
            if (line.isEmpty() || line.startsWith("#") || equal < 0) {
                continue;
            }
            String key = line.substring(0, equal).trim();
            String value = line.substring(equal + 1).trim();
            if ("IP".equals(key)) {
                ip = new IP(value);
                mcu.ips.put(value, ip);
            } else if (ip != null && key.startsWith("Mode.")) {
                ip.setMode(key.substring(5), value);
            } else if (ip != null && key.startsWith("Param.")) {
                ip.setParameterValue(key.substring(6), value);
            } else {
                throw new IOException("Unexpected line in " + projectFile + ": " + line);
            }
        }
        return mcu;
    }
}
