package com.st.microxplorer.plugins.ip.ipddr.model;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ip.ipddr.gui.DdrConstants;

import org.apache.log4j.Logger;

/**
 * This class provides DDR generic parameters for 'ddr' package
 */
public class DdrGenericParameters implements DdrConstants {
	
	private IP mclIp;
	
	final static Logger log =  Logger.getLogger(DdrGenericParameters.class.getName());
	
	/**
	 * Constructor DdrGenericParameters class
	 */
	public DdrGenericParameters() {
		// Read once at construction. Later IP changes are seen through this reference, but a
		// different IP object is not. A null IP is handled by isDdrConfigurationValid, which
		// returns false.
		this.mclIp = MxSystem.getMxMcu().getIP("DDR");
	}
	
	/**
	 * This method is called by 'ddr' package to know the CubeProgrammer minimal version 
	 * required for DDR operation.
	 * It takes this information from the DDR IP parameters
	 * 
	 * @return the CubeProgrammer minimal version required for DDR operation 
	 */
	public String getCubeProgrammerMiniVersion() {
		DdrUtils ddrUtils = new DdrUtils();
		// The parameter is read only when type, width and density are all set. Otherwise a fixed
		// default is reported.
		if ( ddrUtils.isDdrConfigurationValid(mclIp) ) {
			log.debug("[DDR IP] The CubeProgrammer minimal version " 
					  + "(" + mclIp.getParameterValue("CubeProgrammer_Minimal_Version", null) + ")"
					  + " has been communicated to DDR Panel");
			return mclIp.getParameterValue("CubeProgrammer_Minimal_Version", null);
		} else {
			// If there is no valid DDR configuration
			log.debug("[DDR IP] There is no valid DDR configuration, reports"
					  + " a default (0.0.0) CubeProgrammer version to 'ddr' package");
			// Default used when there is no valid configuration, so callers always get a version
			// string.
			return "0.0.0";
		}
	}
	
	/** 
	 * This method is called by 'ddr' package to know the DDR base address.
	 * It takes this information from the DDR IP parameters
	 * 
	 * @return the DDR base address
	 */
	public String getDdrBaseAddress() {
		DdrUtils ddrUtils = new DdrUtils();
		if ( ddrUtils.isDdrConfigurationValid(mclIp) ) { 
			log.debug("[DDR IP] The DDR base address " 
					  + "(" + mclIp.getParameterValue("DDR_Start_Address", null) + ")"
					  + " has been communicated to DDR Panel");
			return mclIp.getParameterValue("DDR_Start_Address", null);
		} else {
			// If there is no valid DDR configuration
			log.debug("[DDR IP] There is no valid DDR configuration, reports"
					  + " a default DDR base address (0xC0000000) to 'ddr' package");
			// Default returned as a hex string, the same form the DDR_Start_Address parameter is
			// passed on in.
			return "0xC0000000";
		}
	}
} // End of DdrGenericParameters class
