/*
 * Each constant carries the exact text of one command, and the package-private getCommand returns
 * that text unchanged.
 */
package com.st.microxplorer.plugins.ddr;

/**
 * Command used to call DDR test suite
 */
public enum DdrProtocol {
	FREQ("freq"),
	INFO("info"),
	STEP_0("step 0"),
	STEP_1("step 1"),
	STEP_2("step 2"),
	STEP_3("step 3"),
	TEST_HELP("test help"),
	SPEED("speed"), 
	TUNING_HELP("tuning help");
	
	private final String command; 
	
	DdrProtocol(String command){
		this.command = command;
	}

	String getCommand() {
		return command;
	}
	

}
