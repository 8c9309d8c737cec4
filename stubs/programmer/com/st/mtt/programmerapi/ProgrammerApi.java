/* Small working replacement for the programmer API library, which drives the programmer command-line tool; not the maker's library. */
package com.st.mtt.programmerapi;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Drives the programmer command-line tool: "<cli> --version" prints its version, "<cli> <port> <file>"
 * loads the file through the port ("usb1" or a serial port), printing "Progress: <n>%" lines and
 * "Error: ..." lines when it fails.
 */
public class ProgrammerApi {
    static final Logger log = Logger.getLogger(ProgrammerApi.class.getName());

    /** The file name that the plug-in's Linux browse filter requires of the CLI. */
    private static final String CLI_NAME = "STM32_Programmer_CLI";
    private static final Pattern PROGRESS = Pattern.compile("Progress: (\\d+)%");
    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)+");

    private final List<ProgApiEventListener> listeners = new CopyOnWriteArrayList<>();
    private String programmerPath = "";
    private volatile Process process;
    private volatile String outcome = "";
    private String errorMessage = "";

    public void addListener(ProgApiEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ProgApiEventListener listener) {
        listeners.remove(listener);
    }

    public void setProgrammerPathToUse(String path) {
        programmerPath = path == null ? "" : path;
    }

    public String getChosenProgrammerPath() {
        return programmerPath;
    }

    public String getChosenProgrammerVersion() {
        return versionOf(programmerPath);
    }

    /** Chooses the first CLI on the PATH whose version is at least (or exactly) the given one: 0, else -1. */
    public int setSpecificProgrammerVersion(String minimumVersion, boolean exactOrHigher) {
        for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            File[] candidates = new File(dir.isEmpty() ? "." : dir).listFiles(
                    f -> f.getName().contains(CLI_NAME) && f.isFile() && f.canExecute());
            for (File candidate : candidates == null ? new File[0] : candidates) {
                String version = versionOf(candidate.getAbsolutePath());
                int cmp = compareVersions(version, minimumVersion);
                if (!version.isEmpty() && (exactOrHigher ? cmp >= 0 : cmp == 0)) {
                    programmerPath = candidate.getAbsolutePath();
                    log.info("[PROGRAMMER API] chosen: " + programmerPath);
                    return 0;
                }
            }
        }
        return -1;
    }

    /** Runs the CLI on the file and port, firing an event per progress line, then the result. */
    public void executeProgrammingCommand(String file, String port) {
        outcome = "";
        errorMessage = "";
        StringBuilder errors = new StringBuilder();
        int exitCode;
        try {
            process = new ProcessBuilder(programmerPath, port, file).redirectErrorStream(true).start();
            try (BufferedReader out = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = out.readLine()) != null) {
                    log.info("[PROGRAMMER API] " + line);
                    Matcher progress = PROGRESS.matcher(line);
                    if (line.startsWith("Error: ")) {
                        errors.append(errors.length() == 0 ? "" : "\n").append(line);
                    } else if (progress.matches() && !"Loading aborted".equals(outcome)) {
                        fire(new ProgApiEvent(this, Integer.parseInt(progress.group(1)), ""));
                    }
                }
            }
            // join() does not give up when the loading thread is interrupted.
            exitCode = process.onExit().join().exitValue();
        } catch (IOException e) {
            errors.append("Error: cannot run the programmer CLI '" + programmerPath + "': " + e.getMessage());
            exitCode = -1;
        }
        if ("Loading aborted".equals(outcome)) {
            return;
        }
        if (exitCode == 0) {
            outcome = "Success";
            fire(new ProgApiEvent(this, 100, "Success"));
        } else {
            errorMessage = errors.length() > 0 ? errors.toString() : "Error: the programmer CLI ended with code " + exitCode;
            outcome = "Programming Failed";
            fire(new ProgApiEvent(this, 0, "Programming Failed"));
        }
    }

    public void abortProgrammingCommand() {
        outcome = "Loading aborted";
        Process running = process;
        if (running != null) {
            running.descendants().forEach(ProcessHandle::destroy);
            running.destroy();
        }
    }

    public String getProgrammingOutcome() {
        return outcome;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getProgrammerWebAddress() {
        return "https://programmer.example.com/";
    }

    private void fire(ProgApiEvent event) {
        for (ProgApiEventListener listener : listeners) {
            listener.programApiInfo(event);
        }
    }

    /** The version the CLI prints for --version, "" when there is no CLI or no version. */
    private static String versionOf(String cli) {
        if (cli.isEmpty() || !new File(cli).isFile()) {
            return "";
        }
        try {
            Process p = new ProcessBuilder(cli, "--version").redirectErrorStream(true).start();
            String printed = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            p.onExit().join();
            Matcher m = VERSION.matcher(printed);
            return m.find() ? m.group() : "";
        } catch (IOException e) {
            log.warn("[PROGRAMMER API] " + cli + " --version: " + e.getMessage());
            return "";
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d{1,9}") ? Integer.parseInt(parts[i]) : 0;
    }
}
