package com.st.microxplorer.plugins.ip.ipddr.model;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ip.ipddr.gui.DdrConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class provides the DDR frequency and the DDR registers of the current DDR configuration
 * to the 'ddr' package, for the Load Registers command.
 */
public class DdrWriteRegisters implements DdrConstants {

	final static Logger log = Logger.getLogger(DdrWriteRegisters.class.getName());

	private IP mclIp;
	private Map<String, String> ddrRegistersList = new HashMap<String, String>();

	/**
	 * Constructor DdrWriteRegisters class
	 */
	public DdrWriteRegisters() {
		this.mclIp = MxSystem.getMxMcu().getIP(DDR_IP_NAME);
	}

	/**
	 * @return the DDR frequency of the configuration in MHz, or "0" when there is none
	 */
	public String getDDRConfigurationFrequency() {
		if (mclIp == null || mclIp.getParameterValue(DDR_FREQUENCY_PARAMETER, null) == null) {
			log.debug("[DDR IP] No DDR frequency in the current configuration, reports 0");
			return "0";
		}
		return mclIp.getParameterValue(DDR_FREQUENCY_PARAMETER, null);
	}

	/**
	 * Reads the DDR registers that the configuration holds.
	 *
	 * @return 0 when done, -1 when there is no valid DDR configuration
	 */
	public int accessDdrRegisters() {
		if (!new DdrUtils().isDdrConfigurationValid(mclIp)) {
			return -1;
		}
		ddrRegistersList.clear();
		for (String register : DDR_REGISTERS) {
			String value = mclIp.getParameterValue(register, null);
			if (value != null) {
				ddrRegistersList.put(register, value);
			}
		}
		log.debug("[DDR IP] " + ddrRegistersList.size() + " DDR registers communicated to DDR Panel");
		return 0;
	}

	/**
	 * @return the registers read by accessDdrRegisters, name to value
	 */
	public Map<String, String> getDDRregistersList() {
		return ddrRegistersList;
	}
} // End of DdrWriteRegisters class
