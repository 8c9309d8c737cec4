package com.st.microxplorer.plugins.ddr;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * DDR Tests tab. TODO: skeleton, filled by the DDR tests work.
 */
public class DdrTestsPanel extends JPanel implements DdrPluginConstants {
	static final org.apache.log4j.Logger log = Logger.getLogger(DdrTestsPanel.class.getName());

	protected transient MainDdrPanel creator;

	/**
	 * "" normally, "step1" or "step2" while a stress test moves the DQS delays.
	 */
	public String checkDQSTimingMarginsStep = "";

	public DdrTestsPanel(MainDdrPanel creator) {
		this.creator = creator;
	}

	public void clearTestsPanel() {
	}

	public void testTableCreation(int testCount) {
	}

	public void writeTestList(String test) {
	}

	public void addStressTests() {
	}

	public void getLoopCount(String loopCount) {
	}

	public void writeUpdateTestResult(String result) {
	}
}
