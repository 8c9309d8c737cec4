/*
 * Drives a DDR tuning board over a serial port. It opens the port, then does a handshake by
 * sending repeated 'd' characters, then parses each line the board sends back.
 * processBoardResponse is the central entry point: before the board is connected it waits for the
 * prompt that ends the handshake; afterwards it records the command the board echoed in myCmd,
 * prints each line to the interactive log and routes parsed values to the creator's board
 * connection panel. A keep-alive sends a newline every 2 s and arms a 300 ms watchdog, which a
 * bare prompt from the board cancels; if the watchdog fires, the board is disconnected. Register
 * loading runs in a background task reported through a progress monitor, and the flags, myCmd and
 * timers are shared by the timer threads, command threads and callers.
 */
package com.st.microxplorer.plugins.ddr;

import com.st.microxplorer.plugins.outputPanel.FeedOutputPanelDdr;

import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

import org.apache.log4j.Logger;

public class DataTreatment {

    static final Logger log = Logger.getLogger(DataTreatment.class.getName());
    
    /**
     * Set to true by each command thread as it writes, and back to false once the speed line of an
     * info reply has been parsed.
     */
    boolean lock = false;
    private final String lockForWaitingForResponse = "";
    private LinkedList<String> commandQueue;
    Timer sendDCharTimer;
    Timer sendCRCharTimer;
    Timer timerPolling;
    public boolean testIsOngoing = false; // to avoid continuous polling of the current register value
    /**
     * These four flags act as a cursor over the dx0..dx3 readout. Only the flag that is true lets
     * its register line through to the panel, and it then arms the next one. dx0 starts armed;
     * after dx3 is consumed all four are false, so further lines are ignored until the flags are
     * set again.
     */
    public boolean waitingForDx0dqstrRegister = true;
    public boolean waitingForDx1dqstrRegister = false;
    public boolean waitingForDx2dqstrRegister = false;
    public boolean waitingForDx3dqstrRegister = false;
    /**
     * Lets exactly one zq0cr1 reading through to the panel; it is cleared once that reading is
     * consumed.
     */
    public boolean waitingForNewTry = true;
    /**
     * Set on the first line of a tuning run so that the keep-alive is stopped only once per run.
     */
    public boolean tuningIsOngoing = false;

    /**
     * Built up from the name, size and speed lines of an info reply; the name line restarts it.
     */
    private String nameAndMemSize = "";

    private SendDChar mySendDChar;
    private SendCRChar mySendCRChar;
    private UARTPollingDisconnect myUARTPolling;
    /**
     * Set by openUartError so that the end of the 'd' handshake does not also report a timeout; it
     * is cleared again at that point.
     */
    private boolean uartError;
    private ProgressMonitor monitor;
    private BackgroundTask task;
    /**
     * Number of register pairs minus one; see writeRegisters.
     */
    private int sizeRegister;
    private String registerInfo;
    private String register[];
    /**
     * True when the UART reported the port as unusable. closeUart then does nothing.
     */
    private boolean comIsBusy;
    /**
     * Compared with "Same Port" by SendDChar; when equal, each 'd' is followed by a newline.
     */
    private String samePortString = "";

    private UART myUartLoad;
    private UART myUartOpened;
    private String myUartCmd;
    /**
     * Last command echoed by the board, used to pick the parser for the lines that follow it.
     * Values that match no case, such as "same port", "param" or " ", leave later lines unparsed.
     */
    private String myCmd = "";
    private DataTreatment myData;
    private String timeOut;
    private MainDdr creator;
    private transient FeedOutputPanelDdr outputPanel;
    public boolean waitingForResponse;
    /**
     * Which tuning step is running, taken from the "execute N:" lines; it is cleared after a short
     * "Result: Fail []" line.
     */
    private String currentTuning = "";
    /**
     * Last detailed "Result: Fail" line of the current tuning step. It is reported again, or
     * appended, when the step's final result arrives.
     */
    private String intermediateResult = "";
    /**
     * Set by the watchdog on disconnect. The next writeRegisters call is then skipped and clears
     * the flag; uartConnected also clears it.
     */
    private boolean stopProgressMonitor;
    private PropertyChangeListener taskForRegisterListener;
    /**
     * Tracks whether taskForRegisterListener is attached to the current task, so the next
     * writeRegisters call detaches it before replacing the task.
     */
    private boolean registerListenerIsActive;

    public DataTreatment(MainDdr creator) {
        this.creator = creator;
        this.outputPanel = new FeedOutputPanelDdr();
        
        // Maps each progress event of the register task onto the monitor, and finishes the load
        // once the user cancels or the task is done.
        taskForRegisterListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                log.trace("[DDR PANEL] : Register PropertyName()" + evt.getPropertyName());
                if ("progress" == evt.getPropertyName()) {
                    int progress = (Integer) evt.getNewValue();
                    log.info("[DDR PANEL] progress: " + progress);
                    // progress is the percentage of the registers sent, turned back into their count
                    // out of sizeRegister + 1 (exact up to 100 registers). With three register pairs,
                    // sizeRegister is 2, so the first event (33) reads "1 out of 3 registers".
                    int sent = (progress * (sizeRegister + 1) + 99) / 100;
                    monitor.setProgress(sent);
                    monitor.setNote(sent + " out of " + (sizeRegister + 1) + " registers");
                    log.trace("[DDR PANEL] stopProgressMonitor: " + stopProgressMonitor);

                    // Both ways of ending a load send "step 3" to the target and beep before the
                    // monitor is handled.
                    if (monitor.isCanceled() || task.isDone()) {
                        log.info("[DDR PANEL] step 3: ");
                        myUartOpened.writeString("step 3\n");
                        Toolkit.getDefaultToolkit().beep();

                        // close progress monitor
                        if (monitor.isCanceled()) {
                            // On a user cancel, the task is interrupted and the tab and write
                            // button are given back to the user; the monitor is left as it is.
                            task.cancel(true);
                            log.info("[DDR PANEL] Task used to write register has been cancelled: " + task.isCancelled());
                            creator.mainPanel.unlockTab();
                            creator.mainPanel.boardConnectionPanel.enabledDdrWriteRegisterBtn(true);
                        } else if (stopProgressMonitor) {
                            if ((monitor != null) && !"".equals(monitor.getNote())) { // close monitor only if it has been opened
                                monitor.setNote("");
                                monitor.close();
                            }
                        } else {
                            log.info("Close monitor");
                            monitor.close();
                            creator.mainPanel.boardConnectionPanel.enabledDdrWriteRegisterBtn(true);
                        }
                    }
                }
            }
        };
        log.info("[DDR PANEL] DataTreatment ");
    }

    public String getComPort() {
        log.info("[DDR PANEL] getComPort()");
        myUartLoad = new UART();
        // Arrays.toString gives "[COM1, COM3]". With whitespace removed this becomes
        // "[COM1,COM3]", and dropping the first and last characters then returns "COM1,COM3". An
        // empty port array gives "[]" and so an empty string.
        String compPortList = Arrays.toString(myUartLoad.getPortComAvailable()).replaceAll("\\s+", "");
        log.info("[DDR PANEL] Available COM port list: " + compPortList);
        compPortList = compPortList.substring(1, (compPortList.length() - 1));
        log.info("[DDR PANEL] Available COM port list: " + compPortList);
        return compPortList;
    }

    /**
     * Writes one command, framed by newlines, from its own thread, so the caller does not wait for
     * the serial write. Separate calls run on separate threads, so the order of their writes is
     * not fixed.
     */
    public class SendCommand extends Thread {

        String commandType;
        String cmd;

        SendCommand(String commandType, String cmd) {
            this.commandType = commandType;
            this.cmd = cmd;
        }

        @Override
        public void run() {
            lock = true;
            log.info("Send command, cmd type = " + cmd);
            log.info("Send command, cmd = " + cmd);
            myUartOpened.writeString("\n" + cmd + "\n");
        }
    }

    /**
     * The board's reply comes back later through processBoardResponse, beginning with its echo of
     * the command.
     */
    public void sendCommandToTarget(String commandType, String commandToTarget) {
        log.trace("command received from boardConnection, commandType = " + commandType + " ,commandToTarget = " + commandToTarget);
        new SendCommand(commandType, commandToTarget).start();
    }

    /**
     * Handles one line received from the board. The connected branch first classifies echo lines
     * ("DDR>...") into myCmd, then filters the line into the interactive log, then parses it
     * according to myCmd. The classification tests are not chained with else, so a later match
     * overwrites an earlier one; the help guards keep "DDR>test help" and "DDR>tuning help" from
     * becoming run commands.
     */
    public void processBoardResponse(String myResponse) {
        log.trace("[DDR PANEL] myResponse: " + myResponse);
        log.trace("[DDR PANEL] myCmd: " + myCmd);
        log.trace("[DDR PANEL] Is board is connected: " + myUartOpened.getBoardConnected());

        if (myUartOpened.getBoardConnected()) {
            // A line containing "ddd" is dropped before any classification, logging or parsing.
            if (myResponse.contains("ddd")) {
                log.info("[DDR PANEL] myResponse contains ddd: ");
                return;
            }
            if (myResponse.equals("DDR>abort")) {

                myCmd = "abort";
            }
            if (myResponse.equals("DDR>abort tuning")) {
                myCmd = "abort tuning";
            }
            if (myResponse.contains("DDR>freq")) {

                myCmd = "DDR frequency";
            }
            if (myResponse.contains("DDR>info speed")) {

                myCmd = "DDR info speed";
            }
            if (myResponse.equals("DDR>info")) {
                // waitingForResponse is only set here; nothing in this class clears it.
                waitingForResponse = true;
                myCmd = "info";

            }
            if (myResponse.equals("DDR>step 0")) {

                myCmd = "step 0";

            }
            if (myResponse.equals("DDR>step 1")) {

                myCmd = "step 1";

            }
            if (myResponse.equals("DDR>step 2")) {

                myCmd = "step 2";

            }
            if (myResponse.equals("DDR>step 3")) {

                myCmd = "step 3";

            }
            if (myResponse.equals("DDR>tuning help")) {

                myCmd = "tuning help";

            }
            if (myResponse.equals("DDR>test help")) {

                myCmd = "test help";

            }
            if (myResponse.contains("DDR>test ") && !myResponse.equals("DDR>test help")) {
                log.info("myResponse contains DDR>run test ");
                myCmd = "run test";
            }
            if (myResponse.contains("DDR>tuning ") && !myResponse.equals("DDR>tuning help")) {
                log.info("myResponse contains DDR>run tuning ");
                myCmd = "run tuning";
            }
            if (myResponse.equals("DDR>print mstr")) {
                myCmd = "print mstr";
            }
            // Every dxN print echo is folded into the single myCmd "print dx0dqstr". The
            // waitingFor flags then decide which register line is accepted.
            if (myResponse.equals("DDR>print dx0dqstr") || myResponse.equals("DDR>print dx1dqstr") || myResponse.equals("DDR>print dx2dqstr") || myResponse.equals("DDR>print dx3dqstr")) {

                myCmd = "print dx0dqstr";

            }
            if (myResponse.equals("DDR>param zq0cr1")) {

                myCmd = "param zq0cr1";

            }
            // A bare prompt is the board's answer to a keep-alive newline, so it cancels the
            // pending watchdog and is otherwise ignored.
            if ("DDR>".equals(myResponse) || "DDR>DDR>".equals(myResponse)) {
                creator.mainPanel.dataTreatment.confirmPolling();
                return;
            }

            // Every other connected line is stored in myUartCmd, which seeds the next keep-alive
            // task.
            creator.mainPanel.dataTreatment.logResponse(myResponse);

            // Responses from target are then fed to DDR Interactive Log subPanel (part of main panel)
            String msg = myResponse;
            // Replace "DDR>" by "Host   >     Target   " to have differentiation between responses from host and responses from target
            boolean nonBlank = containsNonWhitespaceChar(msg);
            // Blank lines, buffer-check chatter and "unknown command d" lines stay out of the
            // interactive log, although they are still parsed below.
            if (nonBlank && !msg.startsWith("pattern = ") && !msg.startsWith("check buffer") && !msg.startsWith("check buffer.") && !msg.startsWith("unknown command d")) {

                if (msg.contains("DDR>")) {
                    msg = msg.replace("DDR>", "Host     >     Target    ");
                } else {
                    // Only the displayed text is renamed here; the tuning parser below still
                    // matches the original "Eye Training" line.
                    if (msg.contains("execute 2:Eye Training")) {
                        msg = "execute 2:Eye Centering";
                    }
                    msg = "Target   >     Host      " + msg;
                }
                if (msg.length() > 2) { // messages lenght should be greater than 2
                    outputPanel.printDdrInteractiveLogMessage(msg);
                }
            }
            // Parsing responses according to command text
            switch (myCmd) {
                // Dispatch on the last echoed command. For abort, only the line holding "Result:"
                // is forwarded to the test result view.
                case "abort":
                    if (myResponse.contains("Result:")) {
                        creator.mainPanel.boardConnectionPanel.updateTestResult(myResponse);
                    }
                    break;

                // The leading part of the line is cut off by fixed offsets: 12 characters when it
                // holds "Pass", 14 when it holds "Failed", and Pass wins if both appear. For
                // "Result: Pass []" the panel receives "Tuning execution has been aborted: []".
                case "abort tuning":
                    if (myResponse.contains("Result:")) {
                        String abortResult = "";
                        if (myResponse.contains("Failed")) {
                            abortResult = myResponse.substring(14);
                        }
                        if (myResponse.contains("Pass")) {
                            abortResult = myResponse.substring(12);
                            log.info("abortResult " + abortResult);
                        }
                        abortResult = "Tuning execution has been aborted:".concat(abortResult);
                        creator.mainPanel.boardConnectionPanel.updateTuningTestResult(abortResult);
                    }
                    break;

                // Takes the text after the first "= "; "DDRPHY = 533" gives "533". Both frequency
                // commands share this parsing.
                case "DDR frequency":
                    log.info("[DDR PANEL] DDR frequency case");
                    if (myResponse.contains("DDRPHY = ")) {
                        String[] parts = myResponse.split("= ");
                        log.info("DDRPHY : " + parts[1]);
                        creator.mainPanel.boardConnectionPanel.updateFreqWithValidValue(parts[1]);
                    }
                    break;

                case "DDR info speed":
                    log.info("[DDR PANEL] DDR info speed case");
                    if (myResponse.contains("DDRPHY = ")) {
                        String[] parts = myResponse.split("= ");
                        log.info("DDRPHY : " + parts[1]);
                        creator.mainPanel.boardConnectionPanel.updateFreqWithValidValue(parts[1]);
                    }
                    break;

                case "step 0":
                    log.info("[DDR PANEL] step 0 case");

                    if (myResponse.equals("0:DDR_RESET")) {

                    }
                    break;
                case "step 1":
                    log.info("[DDR PANEL] step 1 case");
                    if (myResponse.equals("1:DDR_CTRL_INIT_DONE")) {

                    }
                    break;
                case "step 2":
                    log.info("[DDR PANEL] step 2 case");
                    if (myResponse.equals("2:DDR PHY_INIT_DONE")) {

                    }
                    break;
                case "step 3":
                    log.info("[DDR PANEL] step 3 case");
                    if (myResponse.equals("3:DDR_READY")) {

                    }
                    break;

                // The info reply is expected to list name, size and speed in that order. Speed is
                // treated as the last line, so it ends the reply, unlocks commands and sends the
                // assembled string, e.g. "name = X size = Y speed = Z", to the panel.
                case "info":
                    log.info("[DDR PANEL] info case");

                    if (myResponse.contains("name = ")) {
                        String[] parts = myResponse.split("= ");
                        nameAndMemSize = "name = " + parts[1];
                    }
                    if (myResponse.contains("size = ")) {
                        String[] parts = myResponse.split("= ");
                        nameAndMemSize = nameAndMemSize + " size = " + parts[1];
                    }
                    if (myResponse.contains("speed = ")) {
                        String[] parts = myResponse.split("= ");
                        nameAndMemSize = nameAndMemSize + " speed = " + parts[1];
                        // this is the last log to parse so, Unlock command
                        lock = false;
                        creator.mainPanel.boardConnectionPanel.updateBoardInfo(nameAndMemSize);
                    }
                    break;

                case "param zq0cr1":
                    // Only a zq0cr1 line received while no test runs, and while waitingForNewTry
                    // is set, stops the keep-alive and is reported.
                    if (myResponse.contains("zq0cr1=") && !testIsOngoing && waitingForNewTry) { // check if a test is ongoing. If not, stop polling Zq0cr1 register
                        stopUARTPolling();
                        creator.mainPanel.boardConnectionPanel.getCurrentRegisterValueFromTarget(myResponse);
                        waitingForNewTry = false;
                        break;
                    }
                    // otherwise the dxNdqstr register checks below apply
                case "print dx0dqstr":
                case "print dx1dqstr":
                case "print dx2dqstr":
                case "print dx3dqstr":
                    // Only the dx0 reading stops the keep-alive; the later readings just advance
                    // the cursor. Nothing is accepted while a test is running.
                    if (myResponse.contains("dx0dqstr=") && !testIsOngoing && waitingForDx0dqstrRegister) {
                        stopUARTPolling();
                        creator.mainPanel.boardConnectionPanel.getCurrentRegisterValueFromTarget(myResponse);
                        waitingForDx0dqstrRegister = false;
                        waitingForDx1dqstrRegister = true;

                    } else if (myResponse.contains("dx1dqstr=") && !testIsOngoing && waitingForDx1dqstrRegister) {
                        creator.mainPanel.boardConnectionPanel.getCurrentRegisterValueFromTarget(myResponse);
                        waitingForDx1dqstrRegister = false;
                        waitingForDx2dqstrRegister = true;
                    } else if (myResponse.contains("dx2dqstr=") && !testIsOngoing && waitingForDx2dqstrRegister) {
                        creator.mainPanel.boardConnectionPanel.getCurrentRegisterValueFromTarget(myResponse);
                        waitingForDx2dqstrRegister = false;
                        waitingForDx3dqstrRegister = true;
                    } else if (myResponse.contains("dx3dqstr=") && !testIsOngoing && waitingForDx3dqstrRegister) {
                        creator.mainPanel.boardConnectionPanel.getCurrentRegisterValueFromTarget(myResponse);
                        waitingForDx3dqstrRegister = false;

                    }
                    break;

                case "print mstr":
                    if (myResponse.contains("mstr=")) {
                        creator.mainPanel.boardConnectionPanel.SetMstrRegisterValue(myResponse);
                    }
                    break;

                // Each help line after the echo is added to the panel's tuning list.
                case "tuning help":
                    if (!myResponse.equals("DDR>tuning help")) {
                        creator.mainPanel.boardConnectionPanel.updateTuningTestsList(myResponse);
                    }
                    break;
                // Each help line, including the echo, is added to the test list.
                case "test help":
                    creator.mainPanel.boardConnectionPanel.updateTestList(myResponse);
                    // The infinite-write entry is taken as the last help line, so myCmd is blanked
                    // and later lines match no case.
                    if (myResponse.contains(":infinite write with jedec pattern 16 bits+ check DDR::")) {
                        myCmd = " ";
                    }
                // test help falls through to here. Its checks that require myCmd to equal "run
                // test" fail, but the loop-count and Result checks still apply.
                case "run test":
                    // to enable/ disable test frame according to ongoing test
                    if (myCmd.equals("run test") && (myResponse.contains("test 17") || myResponse.contains("test 18"))) {
                        log.trace("[DDR PANEL] infiniteTest set to true");
                        creator.mainPanel.boardConnectionPanel.infiniteTest = true;
                    }

                    // The first line of a test run stops the keep-alive and marks the test as
                    // running. That also blocks the register readouts above until testIsOngoing is
                    // cleared.
                    if (myCmd.equals("run test") && !testIsOngoing) {
                        stopUARTPolling();
                        testIsOngoing = true;
                    }

                    if (myResponse.contains("loop #")) {
                        creator.mainPanel.boardConnectionPanel.getLoopCount(myResponse);
                    }
                    if (!myResponse.isEmpty() && !myResponse.contains("Result: ") && !myResponse.startsWith("DDR>")) {
                    }
                    if (myResponse.contains("Result: ")) {
                        creator.mainPanel.boardConnectionPanel.updateTestResult(myResponse);
                    }
                    break;

                // Tuning results are resolved against the step in currentTuning and any detailed
                // failure kept in intermediateResult; the other lines are only checked for byte
                // info.
                case "run tuning":
                    log.info("runTuning: " + myResponse + " length = " + myResponse.length());
                    log.info("tuningIsOngoing: " + tuningIsOngoing);
                    if (myCmd.equals("run tuning") && !tuningIsOngoing) {
                        stopUARTPolling();
                        tuningIsOngoing = true;
                    }
                    // Only the three exact "execute N:" lines change the current step; any other
                    // line keeps it.
                    switch (myResponse) {
                        case "execute 0:Read DQS gating":
                            currentTuning = "execute 0:Read DQS gating";
                            break;
                        case "execute 1:Bit de-skew":
                            currentTuning = "execute 1:Bit de-skew";
                            break;
                        case "execute 2:Eye Training":
                            currentTuning = "execute 2:Eye Training";
                            break;
                    }

                    // (Result: Pass []) or (Timeout: Pass []) and Fail - Timeout
                    if (myResponse.contains("Result: Pass []") || myResponse.contains("Timeout")) {
                        log.info("Current Tuning test execution: " + currentTuning);
                        if (currentTuning.contains("execute 0:Read DQS gating") || (currentTuning.contains("execute 1:Bit de-skew")) || (currentTuning.contains("execute 2:Eye Training"))) {
                            if (intermediateResult.isEmpty()) {
                                log.info("[DDR PANEL] Result: Pass [] with no intermediate 'Result' before");
                                creator.mainPanel.boardConnectionPanel.updateTuningTestResult(myResponse);
                            } else if ((currentTuning.contains("execute 0:Read DQS gating")) || (currentTuning.contains("execute 1:Bit de-skew")) || (currentTuning.contains("execute 2:Eye Training"))) {
                                log.info("[DDR PANEL] Result: Fail [] with 'intermediate Result': " + intermediateResult + " before");
                                creator.mainPanel.boardConnectionPanel.updateTuningTestResult(intermediateResult);
                                intermediateResult = "";
                            }
                        }
                    } // (Result: Fail) or (Fail:) or (Result: Pass [interrupted at byte )
                    else if (myResponse.contains("Result: Fail") && myResponse.length() > 26) {
                        if ((currentTuning.contains("execute 0:Read DQS gating")) || (currentTuning.contains("execute 1:Bit de-skew")) || (currentTuning.contains("execute 2:Eye Training"))) {
                            if (!myResponse.equals(intermediateResult)) {
                                intermediateResult = myResponse;
                                log.info("[DDR PANEL] intermediateResult: " + intermediateResult);
                                creator.mainPanel.boardConnectionPanel.updateTuningTestResult(myResponse);
                            }
                        }
                    } else if (myResponse.contains("Result: Fail []") && (myResponse.length() == 15 || myResponse.length() == 26)) {
                        log.info("[DDR PANEL]" + myResponse);
                        if (!intermediateResult.isEmpty()) { // add intermediate result to this result
                            log.info("[DDR PANEL] Result Fail received with intermediate result");
                            myResponse = myResponse + " " + intermediateResult;
                            creator.mainPanel.boardConnectionPanel.updateTuningTestResult(myResponse);
                            intermediateResult = "";
                        } else {
                            log.info("[DDR PANEL] Result Fail received with no intermediate result");
                            creator.mainPanel.boardConnectionPanel.updateTuningTestResult(myResponse);
                        }
                        currentTuning = "";
                    } else if (myResponse.contains("Result: Pass [interrupted at byte ") && myResponse.length() >= 27) {
                        creator.mainPanel.boardConnectionPanel.updateTuningTestResult(myResponse);
                    }

                    // Any line containing "Byte " is handed to the panel for per-byte display,
                    // whatever result branch ran above.
                    if (myResponse.contains("Byte ")) {
                        creator.mainPanel.boardConnectionPanel.getByteInfo(myResponse);
                    }
                    break;

                case "setStep":
                    break;
            }
        } else {
            // Before the handshake ends, only the prompt, alone or after a 'd', is acted on. It
            // starts the keep-alive, marks the board connected, stops the 'd' task and reports the
            // connection, in that order.
            switch (myResponse) {
                case "DDR>":
                case "DDR>d":
                    log.info("case DDR>d");
                    creator.mainPanel.dataTreatment.startUARTPolling();
                    myUartOpened.setBoardConnected(true);
                    creator.mainPanel.dataTreatment.stopTimer();
                    creator.mainPanel.dataTreatment.uartConnected();
                    break;
            }
        }
    }

    /**
     * Blocks the caller for about 600 ms. It sets myCmd first so that the reply lines are parsed
     * as info even before the echo arrives, and it spaces the four writes 200 ms apart.
     */
    public void getInfo() {
        myCmd = "info";
        myUartOpened.writeString("\n");
        // Wait for the data to be processed/ flushed
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            log.error("[DDR PANEL] InterruptedException: " + e);
            Thread.currentThread().interrupt();
        }
        myUartOpened.writeString("\ninfo\n");

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            log.error("[DDR PANEL] InterruptedException: " + e);
            Thread.currentThread().interrupt();
        }
        myUartOpened.writeString("\n");

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            log.error("[DDR PANEL] InterruptedException: " + e);
            Thread.currentThread().interrupt();
        }
        myUartOpened.writeString("step 3\n");
    }

    /**
     * Blocks the caller for one second before asking for the test list. The lines that arrive are
     * parsed by the test help case once the echo "DDR>test help" sets myCmd.
     */
    public void getTestList() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            java.util.logging.Logger.getLogger(DataTreatment.class.getName()).log(Level.SEVERE, null, ex);
        }
        myUartOpened.writeString("test help\n");
    }

    /**
     * Stored for openUart, which passes it to connectBoard; it must be set before openUart is
     * called.
     */
    public void updateTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * Opens the port for the creator. A busy or invalid port shows an error dialog and starts no
     * handshake; otherwise the 'd' handshake starts with the stored timeOut.
     */
    public void openUart(String cmd, String comPort) {

        log.info("open UART");
        myUartCmd = cmd;
        log.info("[DDR PANEL] Trying to open: " + cmd);
        myUartOpened = new UART(creator, comPort);
        comIsBusy = myUartOpened.getComPortStatus();
        if (comIsBusy) {
            cmd = "OPEN_UART_TIMEOUT";
            log.info("[DDR PANEL] com port is busy");
            JOptionPane.showMessageDialog(null, "Cannot open port " + myUartOpened.getComPortName() + ", it may be used by another application or port name is invalid.", DdrPluginConstants.ERROR_TITLE, JOptionPane.ERROR_MESSAGE);

        } else {
            log.info("[DDR PANEL] Com port: + " + myUartOpened.getComPortName() + " is available");
            connectBoard(timeOut);
        }
    }

    public void closeUart() {
        // Nothing to close when no port was opened yet, as after a failed same-port SYSRAM load.
        if (!comIsBusy && myUartOpened != null) {
            log.info("[DDR PANEL] Closing COM port");
            log.info("myUartOpened.getComPortName() = " + myUartOpened.getComPortName());
            myUartOpened.closeComPort();
        }
    }

    /**
     * The cmd argument is not used; only the string is kept, for SendDChar to compare with "Same
     * Port".
     */
    public void samePort(String cmd, String samePortString) {
        myCmd = "same port";

        this.samePortString = samePortString;
    }

    /**
     * Starts the handshake: a new timer thread sends 'd' every 10 ms until the board's prompt
     * stops it or the tick limit is reached.
     */
    public void connectBoard(String timeOut) {
        this.timeOut = timeOut;
        sendDCharTimer = new Timer(); //At this line a new Thread will be created
        mySendDChar = new SendDChar(timeOut);
        log.info("startTimer, timeOut = " + timeOut);
        try {
            sendDCharTimer.schedule(mySendDChar, 0, 10); //delay in milliseconds, 10ms interval for char d
        } catch (IllegalStateException e) {
            log.error("[DDR PANEL] " + e.getMessage());
        }
    }

    /**
     * Counts its ticks to end the handshake after timeOut seconds. timeOut must parse as an
     * integer.
     */
    public class SendDChar extends TimerTask {

        int n = 0;
        String timeOut;

        SendDChar(String timeOut) {
            this.timeOut = timeOut;
            log.info("TimeOut in SendDChar(): " + timeOut);
        }

        @Override
        public void run() {
            log.info("Send 'd' char");

            myUartOpened.writeString("d");  //send 'd' every X ms
            if ("Same Port".equals(samePortString)) {
                myUartOpened.writeString("\n");
            }
            n++;

            // At a 10 ms period, 100 ticks make one second; a timeOut of "5" stops after the 500th
            // tick, roughly 5 s.
            if (n == (100 * Integer.parseInt(timeOut))) {
                sendDCharTimer.cancel();
                // A timeout is reported only if no open error was already signalled through
                // openUartError.
                if (!uartError) {
                    creator.mainPanel.boardConnectionPanel.uartTimeOut();
                }
                uartError = false;
            }
        }
    }

    public void terminate() {
        // Ends a connection attempt: no more 'd', and its port is released.
        if (sendDCharTimer != null) {
            sendDCharTimer.cancel();
            closeUart();
        }
    }

    /**
     * Called once the board's prompt ends the handshake. It clears stopProgressMonitor so that a
     * register load can run again after an earlier disconnect.
     */
    public void uartConnected() {
        myUartCmd = "OPEN_UART_OK";
        myUartOpened.writeString("\n");
        creator.mainPanel.boardConnectionPanel.uartConnected();
        stopProgressMonitor = false;

    }

    /**
     * One keep-alive tick. It arms a watchdog on a new timer 300 ms out, then sends a newline. A
     * bare prompt in reply cancels the watchdog through confirmPolling.
     */
    public class SendCRChar extends TimerTask {

        String cmd;
        int n2 = 0;

        SendCRChar(String cmd) {
            this.cmd = cmd;
        }

        @Override
        public void run() {
            log.info("myUartCmd = " + myUartCmd);

            // The timerPolling field holds only the latest watchdog timer, so confirmPolling and
            // stopUARTPolling cancel just that one.
            myUARTPolling = new UARTPollingDisconnect(myUartCmd);
            timerPolling = new Timer();
            try {
                timerPolling.schedule(myUARTPolling, 300);
            } catch (IllegalStateException e) {
                log.error("[DDR PANEL] " + e.getMessage());
            }
            myUartOpened.writeString("\n"); //send '\n' every X ms
        }
    }

    /**
     * Marks the failure so that SendDChar does not report a second, timeout error when its ticks
     * run out.
     */
    public void openUartError() { // time out error
        myUartCmd = "OPEN_UART_ERROR";
        uartError = true;
    }

    /**
     * Cancels the keep-alive and the pending watchdog. A cancelled java.util.Timer cannot be
     * scheduled again, which is why startUARTPolling builds a new one.
     */
    public void stopUARTPolling() {
        log.info("[DDR PANEL] stopUARTPolling request");
        if (sendCRCharTimer != null) {
            log.info("[DDR PANEL] stopUARTPolling sendCRCharTimer cancel");
            sendCRCharTimer.cancel();
        }
        if (timerPolling != null) {
            log.info("[DDR PANEL] timerPolling cancel");
            timerPolling.cancel();
        }
    }

    /**
     * The first newline goes out 6 s after this call, then one every 2 s, each with its own 300 ms
     * watchdog.
     */
    public void startUARTPolling() {
        log.info("[DDR PANEL] Start UART Polling");
        sendCRCharTimer = new Timer();
        mySendCRChar = new SendCRChar(myUartCmd);
        try {
            log.info("[DDR PANEL] Start UART Polling, simulate sending of CR character every 2 seconds");
            log.info("[DDR PANEL] long delay: 2000 + long period 2000");
            sendCRCharTimer.schedule(mySendCRChar, 6000, 2000); //initial delay in milliseconds, delay between 2 CR char in milliseconds
        } catch (IllegalStateException e) {
            log.error("[DDR PANEL] " + e.getMessage());
        }
    }

    /**
     * Runs when no bare prompt arrived within 300 ms of a keep-alive. It stops the keep-alive,
     * disconnects the board and aborts any register load in progress.
     */
    public class UARTPollingDisconnect extends TimerTask {

        String cmd;

        UARTPollingDisconnect(String cmd) {
            this.cmd = cmd;
        }

        @Override
        public void run() {
            log.info("[DDR PANEL] UART Connection Lost");
            sendCRCharTimer.cancel();
            cmd = "UART_CONNECTION_LOST";
            creator.mainPanel.boardConnectionPanel.disconnectBoard(true);
            stopProgressMonitor = true;
            if ((monitor != null) && !"".equals(monitor.getNote())) { // close monitor only if has been opened
                monitor.setNote("");
                monitor.close();
                task.cancel(true);
            }
        }
    }

    /**
     * Cancels only the latest watchdog timer, so the board stays connected for that tick.
     */
    public void confirmPolling() {
        log.info("[DDR PANEL] confirmPolling");
        if (timerPolling != null) {
            log.info("[DDR PANEL]  timerPolling.cancel()");
            timerPolling.cancel();
        }
    }

    /**
     * The stored response is passed to the next keep-alive task when startUARTPolling builds it.
     */
    public void logResponse(String response) {
        myUartCmd = response;
    }

    public void stopTimer() {
        log.trace("[DDR PANEL] stopTimer, mySendDChar.cancel()");
        if (mySendDChar != null) {
            // Cancels the task only. The thread of sendDCharTimer stays until its cancel() is
            // called by terminate or by the tick limit.
            mySendDChar.cancel();
        } else {
            log.info("[DDR PANEL] mySendDChar is null");
        }
    }

    /**
     * Sends "step 0", waits 500 ms, then loads the colon-separated name:value list in a background
     * task whose progress drives the monitor. The previous task's listener is detached first, so
     * an older task cannot update the new monitor.
     */
    public void writeRegisters(String registerList) {
        log.info("[DDR PANEL] writeRegisters, stopProgressMonitor: " + stopProgressMonitor);
        if (registerListenerIsActive) {
            log.info("[DDR PANEL] remove task listener");
            task.removePropertyChangeListener(taskForRegisterListener);
            registerListenerIsActive = false;
        }
        // After a disconnect, this call does nothing except clear the flag, so only the following
        // call loads again.
        if (!stopProgressMonitor) {
            myCmd = "param";
            registerInfo = registerList;
            register = registerInfo.split(":");
            // "a:1:b:2:c:3" splits into 6 items, so sizeRegister is 6/2 - 1 = 2 and the monitor
            // runs from 0 to 3. An odd count rounds down: 5 items also give 1.
            sizeRegister = ((register.length) / 2) - 1;

            monitor = new ProgressMonitor(null, "Loading DDR Registers to target", "", 0, sizeRegister + 1);
            log.info("[DDR PANEL] step 0: ");
            myUartOpened.writeString("\nstep 0\n");

            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                java.util.logging.Logger.getLogger(DataTreatment.class.getName()).log(Level.SEVERE, null, ex);
            }
            task = new BackgroundTask(sizeRegister, registerInfo, register, myUartOpened);

            log.trace("[DDR PANEL] add task listener");
            task.addPropertyChangeListener(taskForRegisterListener);
            registerListenerIsActive = true;
            task.execute();

        } else {
            stopProgressMonitor = false;
        }
    }

    /**
     * Returns false for null, empty or whitespace-only text; "  a " returns true.
     */
    public static boolean containsNonWhitespaceChar(String s) {
        return !(s == null || "".equals(s.trim()));
    }

}
