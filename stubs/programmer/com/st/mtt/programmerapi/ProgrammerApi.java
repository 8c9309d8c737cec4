/* Small working replacement for the programmer API library, which drives the programmer command-line tool; not the maker's library. */
package com.st.mtt.programmerapi;

/** Drives the programmer command-line tool. TODO: skeleton, filled by the SYSRAM loading work. */
public class ProgrammerApi {
    public void addListener(ProgApiEventListener listener) {
    }

    public void removeListener(ProgApiEventListener listener) {
    }

    public void setProgrammerPathToUse(String path) {
    }

    public String getChosenProgrammerPath() {
        return "";
    }

    public String getChosenProgrammerVersion() {
        return "";
    }

    public int setSpecificProgrammerVersion(String minimumVersion, boolean exactOrHigher) {
        return -1;
    }

    public void executeProgrammingCommand(String file, String port) {
    }

    public void abortProgrammingCommand() {
    }

    public String getProgrammingOutcome() {
        return "";
    }

    public String getErrorMessage() {
        return "";
    }

    public String getProgrammerWebAddress() {
        return "https://programmer.example.com/";
    }
}
