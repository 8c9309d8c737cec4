package com.st.microxplorer.plugins.ddr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JLabel;

import org.junit.Test;

/**
 * Connect on the first link of the program, opened beside a UART load on another port: a line the
 * board prints after its prompt, before any command echo, and the lines after it.
 */
public class BoardLineBeforeAnyEchoTest {

    @Test
    public void theLinkIsStillReadAfterALineBeforeAnyEcho() throws Exception {
        File spl = new File(Files.createTempDirectory("sysram").toFile(), "u-boot-spl.stm32");
        Files.write(spl.toPath(), new byte[1024]);
        SysramLoadTest.startWithBootLoader(spl);
        BoardConnectionPanel panel = SysramLoadTest.panel;
        Process ddrPort = SysramLoadTest.bareSerialPort(46);
        Process sysramPort = SysramLoadTest.bareSerialPort(47);
        try (FileInputStream fromHost = new FileInputStream("/tmp/prog-pair-46");
                FileOutputStream toHost = new FileOutputStream("/tmp/prog-pair-46")) {
            SysramLoadTest.connect("/dev/ttyUSB46", "/dev/ttyUSB47");
            PluginHarness.waitFor("the 'd' characters", () -> available(fromHost) > 0, 10000);
            // the board's prompt, its reply to an echoed 'd', then an info reply
            toHost.write("DDR>\r\nunknown command d\r\nDDR>info\r\nname = X\r\nsize = 0x40000000\r\nspeed = 400000 kHz\r\n".getBytes());
            PluginHarness.waitFor("the target information", () -> PluginHarness.<JLabel>field(panel, "boardInfo").getText()
                    .contains("Config name: X<br>"), 5000);
        } finally {
            ddrPort.destroy();
            sysramPort.destroy();
            SysramLoadTest.forgetBootLoader();
        }
    }

    private static int available(FileInputStream in) {
        try {
            return in.available();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
