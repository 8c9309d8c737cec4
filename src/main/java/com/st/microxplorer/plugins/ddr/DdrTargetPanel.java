/*
 * Shows a tips label and a Load Registers button that sends the current DDR configuration to the
 * board. A click queues work on the event dispatch thread. That work disables the button, locks
 * the owning MainDdrPanel's tabs and checks the configured DDR frequency, then hands the frequency
 * and the register name-to-value map to creator.boardConnectionPanel. Each error path unlocks the
 * tabs and re-enables the button.
 */
package com.st.microxplorer.plugins.ddr;

import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.plugins.ip.ipddr.model.DdrWriteRegisters;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class DdrTargetPanel extends JPanel implements DdrPluginConstants {
	static final org.apache.log4j.Logger log = Logger.getLogger(DdrTargetPanel.class.getName());
	private JPanel targetPanel;
	private transient GroupLayout targetPanelGroupLayout = null;
	private JButton writeRegisterBtn;
	private JLabel targetTipsLabel;

	/**
	 * The owner supplies the tab lock, the dialog parent panelFullScreen and boardConnectionPanel.
	 */
	protected transient MainDdrPanel creator;

	public DdrTargetPanel(MainDdrPanel creator) {

		this.targetPanel = new JPanel();
		this.creator = creator;

		this.writeRegisterBtn = new JButton("Load Registers");
		// Created hidden and disabled; the constructor makes it visible at its end, but it stays
		// disabled until enabledDdrWriteRegisterBtn(true) is called.
		this.writeRegisterBtn.setVisible(false);
		this.writeRegisterBtn.setEnabled(false);
		// Outer layout in which targetPanel fills this panel in both directions, with its maximum
		// size reaching up to Short.MAX_VALUE.
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout
		.setHorizontalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(targetPanel,
				GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		groupLayout
		.setVerticalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(targetPanel,
				GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		targetTipsLabel = new JLabel("<html>"+"Use the ‘Load Registers’ command to load the curent configuration to the SYSRAM."//$NON-NLS-1$
				+ "<br>"+"U-Boot SPL will then be re-started and DDR CTRL and PHY initialized with new registers value."//$NON-NLS-1$ //$NON-NLS-2$
				+ "<br>"+"You can then conduct test and tuning operations directly on the configuration you have edited in the STM32CubeMx"//$NON-NLS-1$ //$NON-NLS-2$
				+ "<br>"+"Configuration panel."+"<br></html>");//$NON-NLS-1$ //$NON-NLS-2$

		targetTipsLabel.setFont(STFonts.FONT_MEDIUM_REGULAR);
		this.targetPanelGroupLayout = new GroupLayout(targetPanel);
		// Horizontal order is a 20 px margin, the label, a 7 px gap and then the button; the false
		// argument creates the parallel group as non-resizable.
		targetPanelGroupLayout.setHorizontalGroup(targetPanelGroupLayout.createSequentialGroup()
				.addGap(20, 20, 20)
				.addGroup(targetPanelGroupLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
						.addGroup(targetPanelGroupLayout.createSequentialGroup()
								.addComponent(targetTipsLabel)
								.addGap(7, 7, 7)
								.addComponent(writeRegisterBtn))
						));
		// Vertically there is a 20 px top margin, then the label and the button side by side, both
		// aligned to the top.
		targetPanelGroupLayout.setVerticalGroup(targetPanelGroupLayout.createSequentialGroup()
				.addGap(20, 20, 20)
				.addGroup(targetPanelGroupLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
						.addComponent(targetTipsLabel)
						.addComponent(writeRegisterBtn)));

		targetPanel.setLayout(targetPanelGroupLayout);
		setLayout( groupLayout );

		writeRegisterBtn.setFont(STFonts.FONT_MEDIUM_REGULAR);
		// Preferred, minimum and maximum sizes are all equal, so GroupLayout keeps the button at
		// exactly DEFAULT_BTN_WIDTH by DEFAULT_BTN_HEIGHT.
		writeRegisterBtn.setPreferredSize(new Dimension(DEFAULT_BTN_WIDTH, DEFAULT_BTN_HEIGHT));
		writeRegisterBtn.setMinimumSize(new Dimension(DEFAULT_BTN_WIDTH, DEFAULT_BTN_HEIGHT));
		writeRegisterBtn.setMaximumSize(new Dimension(DEFAULT_BTN_WIDTH, DEFAULT_BTN_HEIGHT));

		writeRegisterBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				log.info("[DDR PANEL] Load Register Button");				
				// The work is queued rather than run inside the listener, so it starts only after
				// the current click event has been handled.
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {

						//disable write register button each time user click on it
						writeRegisterBtn.setEnabled(false);
						// disable tab panel during programming  
						creator.lockTab();
						//get clock configuration

						DdrWriteRegisters ddrWriteRegister = new DdrWriteRegisters();
						Double ddrFreq = Double.valueOf(ddrWriteRegister.getDDRConfigurationFrequency());	
						
						// checking if frequency is out of valid value meaning that clock config is not valid.
						if ( (ddrFreq < 300.0) || (ddrFreq > 533.0) ) {
							// The accepted range is 300.0 to 533.0 inclusive: 400.0 continues,
							// while 299.9 or 600.0 ends here. Unlocking the tabs and re-enabling
							// the button lets the user retry after changing the clock
							// configuration.
							JOptionPane.showMessageDialog(creator.panelFullScreen,"Can not load registers as the DDR frequency in Clock Configuration is out of valid range", DdrPluginConstants.ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
							creator.unlockTab();
							writeRegisterBtn.setEnabled(true);
						} else {
							log.info("[DDR PANEL] DDR Frequency = " + ddrWriteRegister.getDDRConfigurationFrequency());
							// The board panel gets the new frequency before the registers are
							// accessed, so it keeps that frequency even when accessDdrRegisters
							// then returns -1.
							creator.boardConnectionPanel.newDdrFrequency(ddrFreq);

							int ddrAccessStatus = ddrWriteRegister.accessDdrRegisters();

							// if no valid DDR configuration is available return error
							if (ddrAccessStatus == -1) {
								log.warn("Can not load registers as there is no valid DDR configuration defined");
								JOptionPane.showMessageDialog(creator.panelFullScreen,"Can not load registers as there is no valid DDR configuration defined", DdrPluginConstants.ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
								writeRegisterBtn.setEnabled(true);
								// Also unlocks the tabs that were locked at the start of the
								// click.
								enabledDdrWriteRegisterBtn(true);
							// All fine  
							} else {
								// On success the button stays disabled and the tabs stay locked
								// until a later enabledDdrWriteRegisterBtn(true) call.
								Map<String, String> listReg = ddrWriteRegister.getDDRregistersList();					
								creator.boardConnectionPanel.writeRegister(listReg);
							}
						}
					}
				});
			}
		});
		writeRegisterBtn.setVisible(true);
	}
	
	/**
	 * Enabling also unlocks the creator's tabs; disabling leaves their lock state as it is.
	 */
	public void  enabledDdrWriteRegisterBtn(boolean enable) {
		writeRegisterBtn.setEnabled(enable);
		if(enable)
			creator.unlockTab();
	}
}
