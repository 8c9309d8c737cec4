package com.st.microxplorer.plugins.ddr;

import com.st.microxplorer.plugins.outputPanel.FeedOutputPanelDdr;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

import org.apache.log4j.Logger;

/**
 *
 * This class provides a receipt system based on UART for DDR plugin.  It takes
 * the different results provided by target board and hands them over to the
 * data treatment.
 */
public class UART {

    private boolean isOpened;  //boolean to provide serial port status (opened or not)
    private boolean isAvailable;  //boolean to check if serial port is available
    private String nameOfPortComOpened;
    private SerialPort serialPort;
    private String comPortAvailable[];

    /**
     * this method provides a serial port
     * @return a serial port
     */    
    public SerialPort getSerialPort() {
        return serialPort;
    }

    StringBuilder message = new StringBuilder();

    private boolean boardConnected;
    private boolean comPortBusy;

    /**
     * this method provides the board connection status
     * @return to true if connection might be established, false otherwise
     */    
    public boolean getBoardConnected() {
        return boardConnected;
    }

    /**
     * this method defines board connexion status
     */
    public void setBoardConnected(boolean boardConnected) {
        this.boardConnected = boardConnected;
    }

    private String currentTuning = "";
    private String intermediateResult = "";
    private MainDdr creator;
    
    /* initialise la classe de gestion des logs Log4J */
    static final Logger log = Logger.getLogger(UART.class.getName());

    private transient FeedOutputPanelDdr outputPanel;

    /**
     * The port is opened only if comPortExpected matches a listed port name, ignoring case.
     * Otherwise serialPort stays null. comPortExpected must be non-null whenever any port is
     * listed.
     */
    public UART(MainDdr creator, String comPortExpected) {

        this.creator = creator;
        outputPanel = new FeedOutputPanelDdr();

        String[] comPortAvailable = SerialPortList.getPortNames();

        // An empty port list logs an error. A non-empty list without the expected name logs
        // nothing.
        if (comPortAvailable.length > 0) {
            for (int j = 0; j < comPortAvailable.length; j++) {
                if (comPortExpected.equalsIgnoreCase(comPortAvailable[j])) {
                    isAvailable = true;
                }


            }

        } else {
            log.error("[DDR PANEL] UART: Com port " + comPortExpected + " is not available ");
        }


        if (isAvailable) {

            log.info("[DDR PANEL]comPortExpected:  " + comPortExpected);

            serialPort = new SerialPort(comPortExpected);
            nameOfPortComOpened = serialPort.getPortName();

            try {

                //Open serial port
                isOpened = serialPort.openPort();

                if (isOpened) {
                    // isAvailable flips to false once the port is open, so isOpened() reports true
                    // until closeComPort flips it back.
                    isAvailable = false;

                    // Line settings are 115200 baud, 8 data bits, 1 stop bit, no parity, with no
                    // flow control. The board side must use the same settings.
                    serialPort.setParams(SerialPort.BAUDRATE_115200,
                            SerialPort.DATABITS_8,
                            SerialPort.STOPBITS_1,
                            SerialPort.PARITY_NONE);

                    serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
                    serialPort.setDTR(false);
                    serialPort.setRTS(false);

                    // Bytes buffered before this session are discarded, so the first line parsed
                    // comes only from this connection.
                    serialPort.purgePort(SerialPort.PURGE_RXCLEAR);
                    serialPort.purgePort(SerialPort.PURGE_TXCLEAR);

                    //Only received data events are tracked
                    serialPort.setEventsMask(SerialPort.MASK_RXCHAR);

                    //Add an interface through which we will receive information about events
                    serialPort.addEventListener(new SerialPortReader(), SerialPort.MASK_RXCHAR);                     

                    comPortBusy = false;

                }

            } catch (SerialPortException exception) {
                log.error("[DDR PANEL] " + exception);
                outputPanel.printDdrMessage("Cannot open port " + serialPort.getPortName() + ", it may be used by another application or port name is invalid.");
                // A busy port is recognised only by "Port busy" in the exception text. Any other
                // failure leaves comPortBusy false.
                if (exception.toString().contains("Port busy")) {
                    comPortBusy = true;
                }
            }
        }

    }

    private class SerialPortReader implements SerialPortEventListener {

        @Override
        public void serialEvent(SerialPortEvent event) {
            // During an infinite test, any partial line is discarded and the receive branch below
            // does not read the port.
            if ((creator.mainPanel.boardConnectionPanel.infiniteTest == true) && (message.length() > 0)) {
                message.setLength(0);

            }
            if (event.isRXCHAR() && (creator.mainPanel.boardConnectionPanel.infiniteTest == false)) {//If data is available

                // The event value is the number of bytes waiting in the input buffer.
                if (event.getEventValue() > 0) {//Check bytes count in the input buffer

                    try {
                        byte buffer[] = serialPort.readBytes();

                        for (byte b : buffer) {

                            log.trace("[DDR PANEL] b: " + b + ", ASCII: " + (char) b);

                            // CR or LF ends a line. A CRLF pair produces one line because the
                            // empty second line is skipped. For example, the bytes "OK\r\n" lead
                            // to a single processBoardResponse("OK").
                            if ((b == '\r') || (b == '\n')) {

                                if (message.length() > 0) {
                                    String toProcess = message.toString();
                                    // message is a field, so a line split across two read events
                                    // is joined before processing.
                                    creator.mainPanel.dataTreatment.processBoardResponse(toProcess);
                                    log.trace("[DDR PANEL] toProcess: " + toProcess);
                                    message.setLength(0);

                                }

                            } else {

                                // Each byte becomes one char with no charset decoding. Bytes from
                                // 0x80 upward sign-extend to chars from U+FF80 to U+FFFF.
                                message.append((char) b);

                            }
                        }
                    } catch (SerialPortException ex) {
                        log.debug("[DDR PANEL] DDDDDD" + ex);
                    }

                }
            } else if (event.isCTS()) {//If CTS line has changed state
                log.debug("[DDR PANEL] CTS");
                if (event.getEventValue() == 1) {//If line is ON
                    log.debug("[DDR PANEL] CTS - ON");
                } else {
                    log.debug("[DDR PANEL] CTS - OFF");
                }
            } else if (event.isDSR()) {///If DSR line has changed state
                log.debug("[DDR PANEL] DSR");
                if (event.getEventValue() == 1) {//If line is ON
                    log.debug("[DDR PANEL] DSR - ON");
                } else {
                    log.debug("[DDR PANEL] DSR - OFF");
                }
            }
        }
    }

    /**
     * Only lists port names. Nothing is opened and serialPort stays null.
     */
    public UART() {

        comPortAvailable = SerialPortList.getPortNames();

    }

    /**
     * 
     */
    public void closeComPort() {
        try {
            serialPort.closePort();
        } catch (SerialPortException ex) {
            log.error("[DDR PANEL] closeCOMPort exception" + ex);
        }
        // After closing, getComPortName returns an empty string and isOpened() returns false.
        nameOfPortComOpened = "";

        isOpened = false;
        isAvailable = true;

    }

    /**
     * 
     * @return 
     */
    public String getComPortName() {
        return nameOfPortComOpened;
    }

    /**
     * 
     * @return 
     */
    public boolean getComPortStatus() {
        return comPortBusy;
    }

    /**
     * 
     * @return 
     */
    public boolean isOpened() {
        // True only if the last open succeeded and closeComPort has not run since.
        if (isAvailable == false) {
            return isOpened;
        } else {
            return false;
        }
    }

    /**
     * 
     * @return 
     */
    public boolean isAvailable() {
        return isAvailable;
    }

    /**
     * 
     * @return 
     */
    public SerialPort serialPort() {
        return serialPort;
    }

    /**
     * 
     * @return 
     */
    public String[] getPortComAvailable() {
        return comPortAvailable;
    }

    /**
     * 
     * @param myString 
     */
    public void writeString(String myString) {

        log.info("[DDR PANEL] myString : " + myString);
        boolean ret = false;
        try {
            // Write data to port        
            ret = serialPort.writeString(myString);
            log.info("[DDR PANEL] ret = " + ret);

        } catch (SerialPortException e) {
            log.error("[DDR PANEL] writeString exception" + e);
        }
    }

}
