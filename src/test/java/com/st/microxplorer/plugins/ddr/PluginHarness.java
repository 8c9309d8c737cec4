package com.st.microxplorer.plugins.ddr;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper: starts the plug-in as Ddr.main does, starts the board stand-in on a virtual serial
 * port, runs code on the event thread, waits for conditions and answers the modal dialogs.
 */
public final class PluginHarness {
    public static final String SAMPLE_PROJECT = "stubs/project/ddr3-16bits.project";

    private PluginHarness() {
    }

    /** Starts the host with the project and registers the plug-in; returns the DDR view. */
    public static MainDdr start(String projectFile) {
        Ddr.main(projectFile == null ? new String[0] : new String[] {projectFile});
        return onEdt(() -> Ddr.mainDdr);
    }

    /** The board stand-in on /dev/ttyUSB<n>, started by stubs/board/start-board.sh. */
    public static final class Board implements AutoCloseable {
        private final Process process;
        public final String port;

        private Board(Process process, String port) {
            this.process = process;
            this.port = port;
        }

        /** Resets the board, as its reset button does: it waits for 'd' again. */
        public void reset() {
            try {
                new ProcessBuilder("kill", "-HUP", String.valueOf(process.pid())).start().waitFor();
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
            sleep(300);
        }

        /** Kills the board and its serial pair. */
        @Override
        public void close() {
            process.descendants().forEach(ProcessHandle::destroy);
            process.destroy();
            try {
                process.waitFor(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            waitFor("board stopped", () -> !new File(port).exists(), 5000);
        }
    }

    public static Board startBoard(int n) {
        String port = "/dev/ttyUSB" + n;
        try {
            Process process = new ProcessBuilder("stubs/board/start-board.sh", String.valueOf(n))
                    .redirectErrorStream(true)
                    .redirectOutput(new File(System.getProperty("java.io.tmpdir"), "ddr-board-" + n + ".log"))
                    .start();
            waitFor("serial port " + port, () -> new File(port).exists(), 10000);
            return new Board(process, port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T onEdt(Callable<T> callable) {
        Object[] result = new Object[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result[0] = callable.call();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        } catch (InterruptedException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    public static void onEdt(Runnable runnable) {
        onEdt(() -> {
            runnable.run();
            return null;
        });
    }

    /** Clicks the button later on the event thread, so that a modal dialog it opens does not block. */
    public static void click(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    public static void waitFor(String what, BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!onEdt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            sleep(50);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Waits for a showing modal dialog, presses its button with the given text (or closes it when
     * null) and returns the texts it showed, joined with newlines.
     */
    public static String answerDialog(String button, long timeoutMs) {
        JDialog[] found = new JDialog[1];
        waitFor("a dialog", () -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && ((JDialog) window).isModal()) {
                    found[0] = (JDialog) window;
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        String text = onEdt(() -> String.join("\n", texts(found[0])));
        SwingUtilities.invokeLater(() -> {
            AbstractButton target = button == null ? null : findButton(found[0], button);
            if (target != null) {
                target.doClick();
            } else {
                found[0].dispose();
            }
        });
        waitFor("the dialog to close", () -> !found[0].isShowing(), timeoutMs);
        return text;
    }

    /** The texts of the labels and text components under the container, in order. */
    public static List<String> texts(Container container) {
        List<String> texts = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (component instanceof JLabel && ((JLabel) component).getText() != null) {
                texts.add(((JLabel) component).getText());
            } else if (component instanceof JTextComponent) {
                texts.add(((JTextComponent) component).getText());
            } else if (component instanceof JOptionPane && ((JOptionPane) component).getMessage() instanceof String) {
                texts.add((String) ((JOptionPane) component).getMessage());
            }
            if (component instanceof Container) {
                texts.addAll(texts((Container) component));
            }
        }
        return texts;
    }

    public static AbstractButton findButton(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
                return (AbstractButton) component;
            }
            if (component instanceof Container) {
                AbstractButton button = findButton((Container) component, text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /** A field of the program's own objects, private ones too, as a test reads it. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the port combo's popup, which lists the ports present, and picks the port once listed. */
    public static void selectPort(JComboBox<?> combo, String port) {
        onEdt(() -> combo.showPopup());
        waitFor("the port " + port + " in the combo", () -> ((DefaultComboBoxModel<?>) combo.getModel()).getIndexOf(port) >= 0, 10000);
        onEdt(() -> {
            combo.setSelectedItem(port);
            combo.hidePopup();
        });
    }

    /** Picks the port in the DDR interactive combo and presses Connect. */
    public static void pressConnect(BoardConnectionPanel panel, String port) {
        selectPort(field(panel, "boardConnectionComboBox"), port);
        click(panel.connectBtn);
    }
}
