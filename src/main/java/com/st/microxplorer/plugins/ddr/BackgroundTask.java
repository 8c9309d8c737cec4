package com.st.microxplorer.plugins.ddr;

import com.st.microxplorer.plugins.outputPanel.FeedOutputPanelDdr;

import java.awt.Toolkit;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

/**
 * Sends register name/value pairs over an already opened UART on a worker thread, reporting
 * progress through the SwingWorker progress property.
 */
public class BackgroundTask extends SwingWorker<Void, Void> {
	static final org.apache.log4j.Logger log = Logger.getLogger(BackgroundTask.class.getName());
    private  FeedOutputPanelDdr outputPanel ;
	private  int sizeRegister;
    private  String registerInfo;
    private  String[] register;
    private  UART myUartOpened;    

    public BackgroundTask(int sizeRegister, String registerInfo, String[] register, UART myUartOpened){
    	this.sizeRegister = sizeRegister;
        this.registerInfo = registerInfo;
        this.register = register;
        this.myUartOpened = myUartOpened;
        outputPanel = new FeedOutputPanelDdr();
    }
    

    
    /*
     * Main task. Executed in background thread.
     */
    @Override
    public Void doInBackground() {
        // Holds the index of the last pair sent. The outer loop only re-checks cancellation after
        // a full inner pass.
        int progress = 0;
        //Initialize progress property.
        setProgress(0);

			int i;
			String nameRegister = null;
			String valueRegister = null;
	        try{ 
			
	        	// isCancelled is tested only here, so a cancel with interrupt is noticed at the
	        	// next Thread.sleep, not between writes.
	        	while (progress < sizeRegister && !isCancelled()) {
	        		// Send each register name/value pair over the UART
	        		for (i=0; i<=sizeRegister; i++){
	        			// register is flat: pair i has its name at index 2i and its value at 2i+1.
	        			// For example, i = 2 reads register[4] and register[5].
	        			nameRegister = register[2 * i];
	        			valueRegister = register[2 * i + 1];
	        			log.info("[DDR PANEL] nameRegister: " + nameRegister + " valueRegister: " + valueRegister);
	        			myUartOpened.writeString("param "+ nameRegister.toLowerCase() +" "+ valueRegister + "\n");
	        			// Writes are spaced 100 ms apart. This sleep is also where an interrupt
	        			// from cancel(true) lands.
	        			Thread.sleep(100);
	        			progress = i;
	        			log.info ("i = " + i);
	        			// Progress is the percentage of the pairs sent: pair i is the (i+1)th of
	        			// sizeRegister+1. SwingWorker accepts only 0 to 100 here.
	        			setProgress((progress + 1) * 100 / (sizeRegister + 1));
	        		}
	        	}
	        }catch (InterruptedException e) {
	        	log.info("[DDR PANEL] Load register interrupted, the programmed registers are not taken into account."); //$NON-NLS-1$
		        outputPanel.printDdrMessage("Load register interrupted, the programmed registers are not taken into account."); //$NON-NLS-1$
		        // The dialog is shown on the event dispatch thread, not on this worker thread.
		        SwingUtilities.invokeLater(new Runnable() {
		            @Override
		            public void run() {
		                JOptionPane.showMessageDialog(null,"Load register interrupted, the programmed registers are not taken into account.",DdrPluginConstants.ERROR_TITLE, JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		            }
		        });
	        	// Restores the interrupt flag that catching InterruptedException cleared.
	        	Thread.currentThread().interrupt();
	        }

        return null;
    }
    

    @Override
    public void done() {
        Toolkit.getDefaultToolkit().beep();
    }
}
