/* Stand-in for the host application that loads the DDR plug-in: a plain replacement, not the real host. */
package com.st.microxplorer.maingui;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/** Entry of the host: opens the main window, with the project file of args[0] when given. */
public class MicroXplorer {
    private static MainFrame mainFrame;

    public static void main(String[] args) {
        setup_log4j();
        try {
            SwingUtilities.invokeAndWait(() -> {
                mainFrame = new MainFrame();
                if (args.length > 0) {
                    mainFrame.openProject(new File(args[0]));
                }
                mainFrame.setVisible(true);
            });
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /** The main window, or null before main has run. */
    public static MainFrame getIMainFrame() {
        return mainFrame;
    }

    /** Sends log4j output to the console, at the level of the log4j.level property (INFO by default). */
    public static void setup_log4j() {
        Logger root = Logger.getRootLogger();
        root.removeAllAppenders();
        root.addAppender(new ConsoleAppender(new PatternLayout("%d{HH:mm:ss,SSS} %-5p %c{1} - %m%n")));
        root.setLevel(Level.toLevel(System.getProperty("log4j.level"), Level.INFO));
    }
}
