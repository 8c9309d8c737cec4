/*
 * Loads a 16-bit DDR3 project and gives DdrTuningParameters two byte lanes, each with per-bit DQ
 * delays and a DQS phase and unit. It then runs DdrUpdateTuningRegisters and reads the DDR IP's
 * registers back as hex strings, checking where each field lands, that other bits are kept, and
 * the -1 and -2 refusals.
 */
package com.st.microxplorer.plugins.ip.ipddr.model;

import static org.junit.Assert.assertEquals;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mxsystem.MxSystem;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/** Packing rules of the tuning results into DXnDQTR, DXnDQSTR and DXnDLLCR of the DDR IP. */
public class DdrUpdateTuningRegistersTest {
	private IP ip;
	private DdrTuningParameters tuning;

	@Before
	public void setUp() throws Exception {
		// This runs before each test and reloads the project, which drops the changes the last
		// test made; the IP is fetched only after this, since opening a project replaces the MCU
		// that getMxMcu returns.
		MxSystem.getMxSystem().openProject(new File("stubs/project/ddr3-16bits.project"));
		ip = MxSystem.getMxMcu().getIP("DDR");
		tuning = new DdrTuningParameters();
		tuning.setByteNumber(2);
		tuning.setBitDqDelayParameters(0, new int[] {0, 1, 2, 3, 4, 5, 6, 7});
		tuning.setBitDqDelayParameters(1, new int[] {7, 7, 0, 0, 3, 3, 1, 2});
		// phase, then unit, as DdrTuningPanel passes them
		tuning.setDQSTuningParameters(0, 5, 2);
		tuning.setDQSTuningParameters(1, 3, 7);
	}

	@Test
	public void fieldsLandInTheirBitsAndOtherBitsAreKept() {
		// Byte 0 starts with all bits set below bit 31 and byte 1 starts at zero, so the expected
		// values show both that each field is fully overwritten and that the bits around it
		// survive.
		ip.setParameterValue("DX0DQSTR", "0x7FFFFFFF");
		ip.setParameterValue("DX0DLLCR", "0x7FFFFFFF");
		ip.setParameterValue("DX1DQSTR", "0x00000000");
		ip.setParameterValue("DX1DLLCR", "0x00000000");
		String dx2 = ip.getParameterValue("DX2DQTR", null);

		assertEquals(0, new DdrUpdateTuningRegisters(tuning).UpdateRegisters());

		assertEquals("0x76543210", ip.getParameterValue("DX0DQTR", null));
		// Each bit's delay takes one nibble, bit 0 lowest: {7,7,0,0,3,3,1,2} reads 0x21330077 from
		// the top nibble down.
		assertEquals("0x21330077", ip.getParameterValue("DX1DQTR", null));
		// unit 2 in DQSDLY (22..20) and DQSNDLY (25..23)
		assertEquals("0x7D2FFFFF", ip.getParameterValue("DX0DQSTR", null));
		assertEquals("0x03F00000", ip.getParameterValue("DX1DQSTR", null));
		// phase in bits 17..14
		assertEquals("0x7FFD7FFF", ip.getParameterValue("DX0DLLCR", null));
		// Phase 5 over 0x7FFFFFFF gives 0x7FFC3FFF | 5<<14 = 0x7FFD7FFF; phase 3 on a zero
		// register gives 3<<14 = 0xC000.
		assertEquals("0x0000C000", ip.getParameterValue("DX1DLLCR", null));
		// a 16-bit configuration leaves the bytes it has not tuned alone
		assertEquals(dx2, ip.getParameterValue("DX2DQTR", null));
	}

	@Test
	public void refusedWithoutValidConfigurationOrRegisterAndNothingWritten() {
		String dqtr = ip.getParameterValue("DX0DQTR", null);
		ip.getMode("Density_DDR3_16bits").getModesSet().clear();
		assertEquals(-1, new DdrUpdateTuningRegisters(tuning).UpdateRegisters());
		assertEquals(dqtr, ip.getParameterValue("DX0DQTR", null));

		ip.setMode("Density_DDR3_16bits", "4 Gbits");
		ip.setParameterValue("DX1DLLCR", null);
		assertEquals(-2, new DdrUpdateTuningRegisters(tuning).UpdateRegisters());
		ip.setParameterValue("DX1DLLCR", "not a number");
		assertEquals(-2, new DdrUpdateTuningRegisters(tuning).UpdateRegisters());
		// DX0DQTR is still as loaded even though byte 0's registers were valid, so the update must
		// check every register before it writes any.
		assertEquals(dqtr, ip.getParameterValue("DX0DQTR", null));
	}
}
