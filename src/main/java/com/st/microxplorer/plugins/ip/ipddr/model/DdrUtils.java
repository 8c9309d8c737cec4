package com.st.microxplorer.plugins.ip.ipddr.model;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.plugins.ip.ipddr.gui.DdrConstants;

import org.apache.log4j.Logger;

/** 
 * This class provides some utility methods for other classes.
 */
public class DdrUtils implements DdrConstants {
	
	final static Logger log =  Logger.getLogger(DdrUtils.class.getName());
	
	/**
	 * This method verifies if the DDR configuration is valid.
	 * 
	 * @param localIp the main IP object
	 * 
	 * @return True if DDR type, DDR width and DDR density are defined, False otherwise
	 */
	public boolean isDdrConfigurationValid(IP localIp) {	
		Boolean densityBoolean = false;
	
		if (localIp == null) {
			log.info("[DDR IP] The IP object does not exists, can not process access to DDR IP parameters");
			return false;
		}
		else {
			Mode ddrType = localIp.getMode("DDR Type");
			Mode width = localIp.getMode("Width");
			Mode densityDdr3And16bits = localIp.getMode("Density_DDR3_16bits");
			Mode densityDdr3And32bits = localIp.getMode("Density_DDR3_32bits");
			Mode densityLpddr = localIp.getMode("Density_LPDDR");
			
			// The three density modes are alternatives. Any one being set is enough.
			if ( (densityDdr3And16bits != null) && (densityDdr3And16bits.isSet()) ) {
				densityBoolean = true;
			}
			if ( (densityDdr3And32bits != null) && (densityDdr3And32bits.isSet()) ) {
				densityBoolean = true;
			}
			if ( (densityLpddr != null) && (densityLpddr.isSet()) ) {
				densityBoolean = true;
			}
			
			// Unlike the density modes, "Width" and "DDR Type" are not null-checked. The IP must
			// define both, or this throws NullPointerException.
			if ( (width.isSet()) && (densityBoolean) && (ddrType.isSet()) ) {
				log.info("[DDR IP] The IP object exists and the DDR configuration is valid");
				return true;
			} else {
				log.info("[DDR IP] The IP object exists but the DDR configuration is not valid");
				return false;
			}
		}
	}
} // End of DdrUtils class
