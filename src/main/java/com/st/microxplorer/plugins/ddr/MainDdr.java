package com.st.microxplorer.plugins.ddr;

import com.st.components.swing.ActionDoneListener;
import com.st.components.swing.WizardPanel;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.mxsystem.MxSystemChangeEvents;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * Main class of DDR plugin
 *
 *
 */
public class MainDdr extends WizardPanel implements ActionDoneListener, PropertyChangeListener, MxSystemChangeEvents {

    /* Initialize log4j logs */
    static final Logger log = Logger.getLogger(MainDdr.class.getName());

    JPanel panelFullScreen = new JPanel();
    transient MainDdrPanel mainPanel = null;

    public MainDdr() {
        initComponents();
        // Registered only after initComponents has built mainPanel, because propertyChange
        // dereferences mainPanel without a null check.
        MxSystem.getMxSystem().addPropertyChangeListener(this);

    }

    /**
     * This method lays out the full screen panel and creates the main DDR
     * panel
     */
    private void initComponents() {
        //make buttons opaque
        UIManager.put("Button.opaque", true);
        panelFullScreen.setBackground(Color.WHITE);
        javax.swing.GroupLayout groupLayout = new javax.swing.GroupLayout(this);

        groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(groupLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(panelFullScreen, 100, javax.swing.GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)));

        groupLayout.setVerticalGroup(
                groupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
                groupLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(panelFullScreen, javax.swing.GroupLayout.DEFAULT_SIZE, 418, Short.MAX_VALUE)
                .addContainerGap()));

        // MainDdrPanel installs its own layout and content inside panelFullScreen, which this
        // panel's layout places below a container gap.
        mainPanel = new MainDdrPanel(this, panelFullScreen);

        this.setLayout(groupLayout);

    }

    /**
     * Method for action to be done on DDR plugin (pop-ups)
     *
     * @param message
     * @param comments
     */
    public void done(Object message, Object comments) {

    }

    /**
     * Method for action to be done on DDR plugin (pop-ups)
     *
     * @param message
     * @param comments
     * @param component
     */
    public void done(Object message, Object comments, Object component) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Method in charge of changing events in GUI
     *
     * @param evt
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Closing, changing, loading or starting a project clears the DDR views and drops the
        // board connection, so results from one project are not left on screen for the next.
        if (evt.getPropertyName().equals("EventMxSystemCloseProject") || evt.getPropertyName().equals("EventMxSystemChangeProject")
                || evt.getPropertyName().equals("EventMxSystemStartLoadProject") || evt.getPropertyName().equals("EventMxSystemStartNewProject")) {

            // testsPanel and tuningPanel are null until showMenu builds them and again after
            // disconnectView. boardConnectionPanel is final and set in the MainDdrPanel
            // constructor, so it needs no check.
            if (mainPanel.testsPanel != null) {
                mainPanel.testsPanel.clearTestsPanel();
            }
            if (mainPanel.tuningPanel != null) {
                mainPanel.tuningPanel.clearTuningPanel();
            }
            mainPanel.boardConnectionPanel.disconnectBoard(true);

        }

    }

}
