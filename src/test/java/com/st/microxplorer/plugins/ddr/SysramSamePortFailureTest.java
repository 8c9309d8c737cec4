/*
 * Checks that a failing SYSRAM load over UART on the very port chosen for DDR interactive falls
 * back to Not Connected. It reuses SysramLoadTest's start, connect and port helpers and its static
 * panel.
 */
package com.st.microxplorer.plugins.ddr;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The SYSRAM load's failure path on one port for loading and DDR interactive, before any link was opened. */
public class SysramSamePortFailureTest {

    @Test
    public void failingSamePortLoadFallsBackToNotConnected() throws Exception {
        // Only a path: the file is never written, so the error names it as missing.
        File spl = new File(Files.createTempDirectory("sysram").toFile(), "u-boot-spl.stm32");
        SysramLoadTest.startWithBootLoader(spl);
        Process port = SysramLoadTest.bareSerialPort(45);
        try {
            SysramLoadTest.connect("/dev/ttyUSB45", "/dev/ttyUSB45");
            // The first modal dialog after Connect is confirmed with OK; the error dialog follows.
            PluginHarness.answerDialog("OK", 5000);
            String error = PluginHarness.answerDialog(null, 30000);
            assertTrue(error, error.contains("file " + spl + " does not exist"));
            PluginHarness.waitFor("Not Connected", () -> "Connect".equals(SysramLoadTest.panel.connectBtn.getText())
                    && PluginHarness.texts(SysramLoadTest.panel).contains("Not Connected"), 5000);
        } finally {
            port.destroy();
            // Removes the boot loader path from the preferences again.
            SysramLoadTest.forgetBootLoader();
        }
    }
}
