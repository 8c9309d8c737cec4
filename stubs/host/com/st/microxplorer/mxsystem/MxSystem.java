/* Stand-in for the host application that loads the DDR plug-in: a plain replacement, not the real host. */
package com.st.microxplorer.mxsystem;

import com.st.microxplorer.mcu.Mcu;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;

/** Holds the open project's MCU and tells listeners when a project is opened or closed. */
public class MxSystem implements MxSystemChangeEvents {
    private static final MxSystem MX_SYSTEM = new MxSystem();
    private static Mcu mcu = new Mcu();
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    public static MxSystem getMxSystem() {
        return MX_SYSTEM;
    }

    /** The open project's MCU; with no project open, an MCU that holds no IP. */
    public static Mcu getMxMcu() {
        return mcu;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void openProject(File projectFile) throws IOException {
        mcu = Mcu.load(projectFile);
        support.firePropertyChange(EVENT_START_LOAD_PROJECT, null, projectFile);
    }

    public void closeProject() {
        mcu = new Mcu();
        support.firePropertyChange(EVENT_CLOSE_PROJECT, null, null);
    }
}
