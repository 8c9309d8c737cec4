/* Stand-in for the host application that loads the DDR plug-in: a plain replacement, not the real host. */
package com.st.microxplorer.plugins.osutils;

/** Names the operating system family from the os.name property. */
public class OsUtils {
    public String getOsName() {
        String os = System.getProperty("os.name");
        if (os.startsWith("Windows")) {
            return "Windows";
        }
        if (os.startsWith("Linux")) {
            return "Linux";
        }
        return "Unix";
    }
}
