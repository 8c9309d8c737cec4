package com.st.microxplorer.plugins.ip.ipddr.gui;

/**
 * Constants shared by the DDR IP model classes.
 */
public interface DdrConstants {

	/** Name of the DDR IP in the MCU of the open project. */
	public static final String DDR_IP_NAME = "DDR";

	/** Parameter of the DDR IP that holds the DDR frequency in MHz. */
	public static final String DDR_FREQUENCY_PARAMETER = "DDR_Frequency";

	/**
	 * DDR controller and PHY registers held by a DDR configuration, upper case. The board's
	 * 'param' command takes them lower-cased.
	 */
	public static final String[] DDR_REGISTERS = {
		"MSTR", "MRCTRL0", "MRCTRL1", "DERATEEN", "DERATEINT", "PWRCTL", "PWRTMG", "HWLPCTL",
		"RFSHCTL0", "RFSHCTL3", "RFSHTMG", "CRCPARCTL0", "DRAMTMG0", "DRAMTMG1", "DRAMTMG2",
		"DRAMTMG3", "DRAMTMG4", "DRAMTMG5", "DRAMTMG6", "DRAMTMG7", "DRAMTMG8", "DRAMTMG14",
		"ZQCTL0", "ZQCTL1", "ZQCTL2", "DFITMG0", "DFITMG1", "DFILPCFG0", "DFIUPD0", "DFIUPD1",
		"DFIUPD2", "DFIPHYMSTR", "ADDRMAP1", "ADDRMAP2", "ADDRMAP3", "ADDRMAP4", "ADDRMAP5",
		"ADDRMAP6", "ADDRMAP9", "ADDRMAP10", "ADDRMAP11", "ODTCFG", "ODTMAP", "SCHED", "SCHED1",
		"PERFHPR1", "PERFLPR1", "PERFWR1", "DBG0", "DBG1", "DBGCMD", "POISONCFG", "PCCFG",
		"PCFGR_0", "PCFGW_0", "PCFGQOS0_0", "PCFGQOS1_0", "PCFGWQOS0_0", "PCFGWQOS1_0",
		"PCFGR_1", "PCFGW_1", "PCFGQOS0_1", "PCFGQOS1_1", "PCFGWQOS0_1", "PCFGWQOS1_1",
		"PGCR", "ACIOCR", "DXCCR", "DSGCR", "DCR", "PTR0", "PTR1", "PTR2", "DTPR0", "DTPR1",
		"DTPR2", "MR0", "MR1", "MR2", "MR3", "ODTCR", "ZQ0CR1",
		"DX0GCR", "DX0DLLCR", "DX0DQTR", "DX0DQSTR", "DX1GCR", "DX1DLLCR", "DX1DQTR", "DX1DQSTR",
		"DX2GCR", "DX2DLLCR", "DX2DQTR", "DX2DQSTR", "DX3GCR", "DX3DLLCR", "DX3DQTR", "DX3DQSTR"
	};

	/** DQ lines of one byte lane. */
	public static final int DQ_BIT_COUNT = 8;

	/** DXnDQSTR: DQSDLY field, bits 22..20, and DQSNDLY field, bits 25..23. */
	public static final int DQSDLY_SHIFT = 20;
	public static final int DQSNDLY_SHIFT = 23;
	public static final int DQS_DELAY_MASK = 0x7;

	/** DXnDLLCR: slave DLL phase, bits 17..14. */
	public static final int SDPHASE_SHIFT = 14;
	public static final int SDPHASE_MASK = 0xF;
}
