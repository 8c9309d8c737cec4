package com.st.microxplorer.plugins.ip.ipddr.model;

import com.st.microxplorer.plugins.ip.ipddr.gui.DdrConstants;

/**
 * This class holds the DDR tuning results of the 'ddr' package: per byte lane, the delay of
 * each DQ bit and the DQS unit and phase.
 */
public class DdrTuningParameters implements DdrConstants {

	private int byteNumber;
	private int[][] bitDqDelay = new int[0][];
	private int[] dqsPhase = new int[0];
	private int[] dqsUnit = new int[0];

	/**
	 * Sets the number of byte lanes, which clears the previous results.
	 */
	public void setByteNumber(int byteNumber) {
		this.byteNumber = byteNumber;
		bitDqDelay = new int[byteNumber][DQ_BIT_COUNT];
		dqsPhase = new int[byteNumber];
		dqsUnit = new int[byteNumber];
	}

	public int getByteNumber() {
		return byteNumber;
	}

	public void setBitDqDelayParameters(int byteIndex, int[] dqDelays) {
		bitDqDelay[byteIndex] = dqDelays.clone();
	}

	public int[] getBitDqDelayParameters(int byteIndex) {
		return bitDqDelay[byteIndex];
	}

	public void setDQSTuningParameters(int byteIndex, Integer phase, Integer unit) {
		dqsPhase[byteIndex] = phase;
		dqsUnit[byteIndex] = unit;
	}

	public int getDqsPhase(int byteIndex) {
		return dqsPhase[byteIndex];
	}

	public int getDqsUnit(int byteIndex) {
		return dqsUnit[byteIndex];
	}
} // End of DdrTuningParameters class
