package com.st.microxplorer.plugins.ip.ipddr.model;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ip.ipddr.gui.DdrConstants;

import org.apache.log4j.Logger;

/**
 * This class writes the DDR tuning results into the DDR registers of the current configuration:
 * DXnDQTR (DQ delays), DXnDQSTR (DQS delays) and DXnDLLCR (slave DLL phase).
 */
public class DdrUpdateTuningRegisters implements DdrConstants {

	final static Logger log = Logger.getLogger(DdrUpdateTuningRegisters.class.getName());

	private DdrTuningParameters tuningParameters;

	public DdrUpdateTuningRegisters(DdrTuningParameters tuningParameters) {
		this.tuningParameters = tuningParameters;
	}

	/**
	 * @return 0 when the registers are updated, -1 when there is no valid DDR configuration, -2
	 *         when a register to update is missing or unreadable
	 */
	public int UpdateRegisters() {
		IP mclIp = MxSystem.getMxMcu().getIP(DDR_IP_NAME);
		if (!new DdrUtils().isDdrConfigurationValid(mclIp)) {
			return -1;
		}
		int byteNumber = tuningParameters.getByteNumber();
		String[] dqtr = new String[byteNumber];
		String[] dqstr = new String[byteNumber];
		String[] dllcr = new String[byteNumber];
		// Everything is computed before anything is written, so a failure leaves the IP unchanged.
		try {
			for (int n = 0; n < byteNumber; n++) {
				int dqtrValue = 0;
				int[] delays = tuningParameters.getBitDqDelayParameters(n);
				for (int bit = 0; bit < DQ_BIT_COUNT; bit++) {
					dqtrValue |= (delays[bit] & 0xF) << (4 * bit);
				}
				int unit = tuningParameters.getDqsUnit(n) & DQS_DELAY_MASK;
				int dqstrValue = readRegister(mclIp, "DX" + n + "DQSTR");
				dqstrValue &= ~((DQS_DELAY_MASK << DQSDLY_SHIFT) | (DQS_DELAY_MASK << DQSNDLY_SHIFT));
				dqstrValue |= (unit << DQSDLY_SHIFT) | (unit << DQSNDLY_SHIFT);
				int dllcrValue = readRegister(mclIp, "DX" + n + "DLLCR");
				dllcrValue &= ~(SDPHASE_MASK << SDPHASE_SHIFT);
				dllcrValue |= (tuningParameters.getDqsPhase(n) & SDPHASE_MASK) << SDPHASE_SHIFT;
				dqtr[n] = String.format("0x%08X", dqtrValue);
				dqstr[n] = String.format("0x%08X", dqstrValue);
				dllcr[n] = String.format("0x%08X", dllcrValue);
			}
		} catch (NumberFormatException e) {
			log.error("[DDR IP] A DDR register to update is missing or unreadable: " + e.getMessage());
			return -2;
		}
		for (int n = 0; n < byteNumber; n++) {
			mclIp.setParameterValue("DX" + n + "DQTR", dqtr[n]);
			mclIp.setParameterValue("DX" + n + "DQSTR", dqstr[n]);
			mclIp.setParameterValue("DX" + n + "DLLCR", dllcr[n]);
			log.info("[DDR IP] Byte " + n + ": DQTR=" + dqtr[n] + " DQSTR=" + dqstr[n] + " DLLCR=" + dllcr[n]);
		}
		return 0;
	}

	private static int readRegister(IP mclIp, String name) {
		String value = mclIp.getParameterValue(name, null);
		if (value == null) {
			throw new NumberFormatException(name + " is missing");
		}
		return Long.decode(value.trim()).intValue();
	}
} // End of DdrUpdateTuningRegisters class
