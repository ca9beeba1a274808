/*
 * Drives an Epson ePOS2 receipt printer for the ArbPrinterBase framework. Print jobs create a
 * Printer, buffer text, barcode, image, cut, drawer and buzzer commands in it, then connect and
 * send them through printData. The SDK later calls onPtrReceive, which records the result code and
 * runs disconnectPrinter on a new thread. That step ends the transaction, disconnects, drops the
 * Printer and clears the static isPrinterRun flag that waitConnect polls. Bill jobs are serialized
 * by isPrintBills, and text and barcode jobs by a class-wide lock on isPrintBillText. Discovery
 * fills in the target, model index and connection type from a reported device.
 */
package com.dalvevex.arbprint;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.epson.epos2.Epos2CallbackCode;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.epson.epos2.discovery.FilterOption;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

public class ArbPrinterEpson extends ArbPrinterBase implements ReceiveListener {

    /**
     * Static, so it is shared by every instance. Job threads set it to true before sending.
     * setPrinterRun clears it, on the callback path or on failure, and waitConnect spins until
     * then.
     */
    public static boolean isPrinterRun = false;
    
	// Printer Object
	private Printer mPrinter = null;

	// Result code of the last job reported to onPtrReceive.
	private volatile int printResultCode = Epos2CallbackCode.CODE_SUCCESS;
	
    //++++++++++DISCOVERY
    public boolean isRunDiscovery = false;

	/**
	 * Keeps two forms of the address: serverPrinter as given (trimmed), and serverPrinterConnect,
	 * which gains a "TCP:" prefix for network connections. An empty network address is left empty
	 * and gets no prefix.
	 */
	public ArbPrinterEpson(Activity activity, String server, int modeNo, ArbPrinterGlobal.TypeConnection typeConnect) {
		act = activity;

		// Server name
		this.typeConnection = typeConnect;
		this.serverPrinter = server.trim();
		this.serverPrinterConnect = server.trim();
        this.modelPrinter = modeNo;

        if(this.typeConnection == ArbPrinterGlobal.TypeConnection.Network){
        	if(this.serverPrinterConnect.equals("")){
        	}
        	else{
        		if(this.serverPrinterConnect.toUpperCase().indexOf("TCP:") < 0)
        			this.serverPrinterConnect = "TCP:" + this.serverPrinterConnect;
        	}
        }
		
		// startSetting comes from the base class and runs before the run flag is reset. Resetting
		// the flag means a waitConnect started after construction does not block on a flag left
		// over from an earlier job.
		startSetting();		
        setPrinterRun(0);
	}

    /**
     * Only clears the shared flag. The argument is a tag that appears in the log, so it shows
     * which path released waiting threads: 0 constructor, 1 clearBuffer, 2 disconnectPrinter, 3
     * and 4 test-print failures.
     */
    private void setPrinterRun(int s){
        isPrinterRun = false;
        addMes("setPrinterRun: " + Integer.toString(s));
    }

    /**
     * Spin lock on the class monitor. The flag is tested and set together inside the synchronized
     * block, so only one text or barcode job gets past at a time. Others poll every millisecond.
     * The holder must reset isPrintBillText in a finally block, or every later caller waits
     * forever.
     */
    private void takePrintBillText() throws InterruptedException {
        while (true) {
            synchronized (ArbPrinterEpson.class) {
                if (!isPrintBillText) {
                    isPrintBillText = true;
                    return;
                }
            }
            Thread.sleep(1);
        }
    }

	//------------------------------------------------------------------------
    // Printer Interface
    //------------------------------------------------------------------------
    private boolean createPrinter(){
        try {
            // Replaces any previous mPrinter with a new one for the current modelPrinter index. A
            // constructor failure is logged and reported as false, and the caller then skips the
            // job.
            mPrinter = new Printer(this.modelPrinter, 0, act);
        }
        catch (Exception e) {
            addError("Printer001", e);
            return false;
        }
        // Registering this object routes the job result to onPtrReceive. That callback is what
        // eventually clears isPrinterRun.
        mPrinter.setReceiveEventListener(this);          	
        return true;
    }

	// Cut paper and Open cash drawer
	public void cutPaper() {
		try{
			addMes("cutPaper");
			// Nothing is sent here. The cut, plus the drawer and buzzer commands chosen by the
			// base-class flags, are only appended to the command buffer for the next printData. A
			// failure, such as a null mPrinter, is logged under Printer016.
			mPrinter.addCut(Printer.CUT_FEED);
			if(isAutoOpenDrawer) openCashDrawer();
			if(isBuzzer) sendBuzzer();
		    }
		catch(Exception e){
			addError("Printer016", e);
			}
		}

	// Set Buzzer command
	public void sendBuzzer(){
		try{
			addMes("sendBuzzer");
	        // Raw one-byte command appended to the buffer, so it is sent with the rest of the job.
	        byte[] data = new byte[1];
	        data[0] =  0x0E;
	        mPrinter.addCommand(data);
			}
		catch(Exception e){
			addError("Printer016", e);
			}
		}	

    // ESC p drawer kick pulse; models 6, 7 and 17 use a different pin/timing
    private void openCashDrawer() {
        try{
            byte[] data = new byte[5];
            // Picks five command bytes by modelPrinter. Indices 6, 7 and 17 get the second byte
            // set; every other index, including unknown ones, falls through to the first set.
            if (modelPrinter == 0) {
                data[0] = 0x1b;
                data[1] = 0x70;
                data[2] = 0x00;
                data[3] = 0x19;
                data[4] = (byte) 0xfa;
            }
            else if (modelPrinter == 1) {
                data[0] = 0x1b;
                data[1] = 0x70;
                data[2] = 0x00;
                data[3] = 0x19;
                data[4] = (byte) 0xfa;
            }
            else if (modelPrinter == 2) {
                data[0] = 0x1b;
                data[1] = 0x70;
                data[2] = 0x00;
                data[3] = 0x19;
                data[4] = (byte) 0xfa;
            }
            else if (modelPrinter == 3) {
                data[0] = 0x1b;
                data[1] = 0x70;
                data[2] = 0x00;
                data[3] = 0x19;
                data[4] = (byte) 0xfa;
            }
            else if (modelPrinter == 4) {
                data[0] = 0x1b;
                data[1] = 0x70;
                data[2] = 0x00;
                data[3] = 0x19;
                data[4] = (byte) 0xfa;
            }
            else if (modelPrinter == 5) {
                data[0] = 0x1b;
                data[1] = 0x70;
                data[2] = 0x00;
                data[3] = 0x19;
                data[4] = (byte) 0xfa;
            }
            else if (modelPrinter == 6) {
                data[0] = 0x1b;
                data[1] = 0x70;
                data[2] = 0x30;
                data[3] = 0x37;
                data[4] = 0x79;
            }
            else if (modelPrinter == 7) {
                data[0] = 0x1b;
                data[1] = 0x70;
                data[2] = 0x30;
                data[3] = 0x37;
                data[4] = 0x79;
            }
            else if (modelPrinter == 8) {
                data[0] = 0x1b;
                data[1] = 0x70;
                data[2] = 0x00;
                data[3] = 0x19;
                data[4] = (byte) 0xfa;
            }
            else if (modelPrinter == 9) {
                data[0] = 0x1b;
                data[1] = 0x70;
                data[2] = 0x00;
                data[3] = 0x19;
                data[4] = (byte) 0xfa;
            }
            else if (modelPrinter == 10) {
                data[0] = 0x1b;
                data[1] = 0x70;
                data[2] = 0x00;
                data[3] = 0x19;
                data[4] = (byte) 0xfa;
            }
            else if (modelPrinter == 11) {
                data[0] = 0x1b;
                data[1] = 0x70;
                data[2] = 0x00;
                data[3] = 0x19;
                data[4] = (byte) 0xfa;
            }
            else if (modelPrinter == 12) {
                data[0] = 0x1b;
                data[1] = 0x70;
                data[2] = 0x00;
                data[3] = 0x19;
                data[4] = (byte) 0xfa;
            }
            else if (modelPrinter == 13) {
                data[0] = 0x1b;
                data[1] = 0x70;
                data[2] = 0x00;
                data[3] = 0x19;
                data[4] = (byte) 0xfa;
            }
            else if (modelPrinter == 14) {
                data[0] = 0x1b;
                data[1] = 0x70;
                data[2] = 0x00;
                data[3] = 0x19;
                data[4] = (byte) 0xfa;
            }
            else if (modelPrinter == 15) {
                data[0] = 0x1b;
                data[1] = 0x70;
                data[2] = 0x00;
                data[3] = 0x19;
                data[4] = (byte) 0xfa;
            }
            else if (modelPrinter == 16) {
                data[0] = 0x1b;
                data[1] = 0x70;
                data[2] = 0x00;
                data[3] = 0x19;
                data[4] = (byte) 0xfa;
            }
            else if (modelPrinter == 17) {
                data[0] = 0x1b;
                data[1] = 0x70;
                data[2] = 0x30;
                data[3] = 0x37;
                data[4] = 0x79;
            }
            else {
                data[0] = 0x1b;
                data[1] = 0x70;
                data[2] = 0x00;
                data[3] = 0x19;
                data[4] = (byte) 0xfa;
            }
            // The bytes are only queued. A caller that wants the drawer to open must still call
            // printData.
            mPrinter.addCommand(data);
            addMes("openCashDrawer");

        }
        catch(Exception e){
            addError("Printer017", e);
        }
    }

    /**
     * Fire-and-forget drawer kick. The outer thread raises isPrinterRun, waits 50 ms, then starts
     * a worker that creates the printer, queues the drawer command and sends it. Nothing here
     * waits for completion. The flag is cleared later by the callback path or by clearBuffer when
     * sending fails.
     */
    public void openCashDrawerConnected() {
        new Thread() {
            public void run() {
                try {
                    isPrinterRun = true;

                    sleep(50);
                    // The printer is created and the job sent on a thread of its own, after a
                    // short delay on this worker thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // If createPrinter fails, nothing clears isPrinterRun on this
                                // path.
                                if(createPrinter()){
                                    openCashDrawer();
                                    if(!printData()){
                                        clearBuffer();
                                    }                                                                                           
                                }
                            }
                            catch (Exception e) {
                                addError("Printer009", e);
                            }
                        }
                    }).start();
                }
                catch (Exception e) {
                    addError("Printer007", e);
                }
            }
        }.start();       
    }
    
    /**
     * Does nothing when mPrinter is already null, so a second call after the callback path has run
     * is harmless. Otherwise it discards unsent commands, detaches the listener so no late
     * callback reaches this object, drops the Printer and releases waitConnect.
     */
    private void clearBuffer(){
        if (mPrinter != null) {
            mPrinter.clearCommandBuffer();
            mPrinter.setReceiveEventListener(null);                    
            mPrinter = null;
            setPrinterRun(1);
        }
    }
    
    /**
     * Returns true only when sendData accepted the buffer. The print result arrives later through
     * onPtrReceive. On any false return the Printer still exists, and callers must call
     * clearBuffer to release isPrinterRun.
     */
    private boolean printData() {
    	boolean r = false;
        if (mPrinter == null) {
            return r;
        }

        if (!connectPrinter()) {
            return r;
        }
        
        // Status is read after connecting. Warnings are only logged, while hard faults stop the
        // job before sending.
        PrinterStatusInfo status = mPrinter.getStatus();

        dispPrinterWarnings(status);

        // When the status rules out printing, the reasons are shown to the user and logged. The
        // connection is closed, but the command buffer is left for the caller to clear.
        if (!isPrintable(status)) {
            addMes("------makeErrorMessage: " + makeErrorMessage(status));
            disconnect();
            return r;
        }
        
        try {
            // PARAM_DEFAULT leaves the send timeout to the SDK default.
            mPrinter.sendData(Printer.PARAM_DEFAULT);
            r = true;
        }
        catch (Exception e) {
            addError("Printer003", e);
            disconnect();
            return r;
        }
        return r;
    }
    
    /**
     * Any exception is swallowed, including the NullPointerException raised when mPrinter is null.
     * isConnected is cleared only when disconnect itself succeeded.
     */
    public void disconnect() {
        try{
        	mPrinter.disconnect();
        	isConnected = false;
        }
        catch (Exception e) {
         }
    }    
    
	/**
	 * Returns false only when there is no Printer or connect throws; the second case is also shown
	 * to the user. A failed beginTransaction is logged and the connection closed, but the method
	 * still returns true.
	 */
	private boolean connectPrinter() {
	    boolean r = false;
	    boolean isBeginTransaction = false;

	    if (mPrinter == null) {
	        return r;
	    }

        try {
            // Network targets may lack the prefix, so it is applied again before each connect.
            if(typeConnection == ArbPrinterGlobal.TypeConnection.Network){
                if(serverPrinterConnect.toUpperCase().indexOf("TCP:") < 0)
                    serverPrinterConnect = "TCP:" + serverPrinterConnect;
            }
            // Connect target formats seen here: "TCP:..." for network, or whatever discovery
            // reported for USB and Bluetooth.
            mPrinter.connect(serverPrinterConnect, Printer.PARAM_DEFAULT);
        }
        catch (Exception e) {
            addError("Printer004", e);
            showMes(R.string.connect_the_printer_error);
            addMes("Connect printer error: " + serverPrinterConnect);
            return r;
        }

        try {
            mPrinter.beginTransaction();
            isBeginTransaction = true;
        }
        catch (Exception e) {
            addError("Printer005", e);
        }
        
        if (!isBeginTransaction) {
            disconnect();
        }
        
        r = true;
        return r;
	}
    
    /**
     * Runs on a worker thread started from onPtrReceive. It ends the transaction opened in
     * connectPrinter, closes the connection and releases the Printer. The last step,
     * setPrinterRun(2), lets the job thread blocked in waitConnect continue.
     */
    public void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }

        try {
            mPrinter.endTransaction();
        }
        catch (final Exception e) {
            // Only the error report is posted to the UI thread. The disconnect and cleanup below
            // go ahead on this thread whether or not endTransaction failed.
            act.runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
            		addError("Printer006", e);
                }
            });
        }
        
        // The order matters: disconnect needs mPrinter, and clearBuffer sets it to null, so
        // swapping the two would make disconnect a silent no-op.
        disconnect();
        clearBuffer();
        setPrinterRun(2);
    }

    /**
     * Printable means a status exists, the printer responds and it is online. Cover, paper and
     * error states are not checked here, so they only become messages through makeErrorMessage
     * when this check already failed.
     */
    private boolean isPrintable(PrinterStatusInfo status) {
        if (status == null) {
            return false;
        }

        if (status.getConnection() == Printer.FALSE) {
            return false;
        }
        else if (status.getOnline() == Printer.FALSE) {
            return false;
        }

        return true;
    }

    /**
     * Checks every condition independently, so several can apply at once. For example, an offline
     * printer with its cover open yields the offline text followed directly by the cover text,
     * with no separator, and two separate showMes calls.
     */
    private String makeErrorMessage(PrinterStatusInfo status) {
        String msg = "";

        if (status.getOnline() == Printer.FALSE) {
            msg += act.getString(R.string.printer_is_offline);
            showMes(R.string.printer_is_offline);
        }
        if (status.getConnection() == Printer.FALSE) {
            msg += act.getString(R.string.handlingmsg_err_no_response);
            showMes(R.string.handlingmsg_err_no_response);
        }
        if (status.getCoverOpen() == Printer.TRUE) {
            msg += act.getString(R.string.handlingmsg_err_cover_open);
            showMes(R.string.handlingmsg_err_cover_open);
        }
        if (status.getPaper() == Printer.PAPER_EMPTY) {
            msg += act.getString(R.string.handlingmsg_err_receipt_end);
            showMes(R.string.handlingmsg_err_receipt_end);
        }
        // Paper feeding and the panel feed switch being on both lead to the same message.
        if (status.getPaperFeed() == Printer.TRUE || status.getPanelSwitch() == Printer.SWITCH_ON) {
            msg += act.getString(R.string.handlingmsg_err_paper_feed);
            showMes(R.string.handlingmsg_err_paper_feed);
        }
        if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
            msg += act.getString(R.string.handlingmsg_err_autocutter);
            msg += act.getString(R.string.handlingmsg_err_need_recover);
            showMes(R.string.handlingmsg_err_autocutter);
            showMes(R.string.handlingmsg_err_need_recover);
        }
        if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
            msg += act.getString(R.string.handlingmsg_err_unrecover);
            showMes(R.string.handlingmsg_err_unrecover);
        }
        // For auto-recover errors, the sub-cause picks a pair: a generic overheat message plus
        // head, motor or battery. Wrong paper gets a single message.
        if (status.getErrorStatus() == Printer.AUTORECOVER_ERR) {
            if (status.getAutoRecoverError() == Printer.HEAD_OVERHEAT) {
                msg += act.getString(R.string.handlingmsg_err_overheat);
                msg += act.getString(R.string.handlingmsg_err_head);
                showMes(R.string.handlingmsg_err_overheat);
                showMes(R.string.handlingmsg_err_head);
            }
            if (status.getAutoRecoverError() == Printer.MOTOR_OVERHEAT) {
                msg += act.getString(R.string.handlingmsg_err_overheat);
                msg += act.getString(R.string.handlingmsg_err_motor);
                showMes(R.string.handlingmsg_err_overheat);
                showMes(R.string.handlingmsg_err_motor);
            }
            if (status.getAutoRecoverError() == Printer.BATTERY_OVERHEAT) {
                msg += act.getString(R.string.handlingmsg_err_overheat);
                msg += act.getString(R.string.handlingmsg_err_battery);
                showMes(R.string.handlingmsg_err_overheat);
                showMes(R.string.handlingmsg_err_battery);
            }
            if (status.getAutoRecoverError() == Printer.WRONG_PAPER) {
                msg += act.getString(R.string.handlingmsg_err_wrong_paper);
                showMes(R.string.handlingmsg_err_wrong_paper);
            }
        }
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_0) {
            msg += act.getString(R.string.handlingmsg_err_battery_real_end);
            showMes(R.string.handlingmsg_err_battery_real_end);
        }

        return msg;
    }

    /**
     * Only logs. Near-end paper and low battery never block a job, and a null status or no warning
     * writes nothing.
     */
    private void dispPrinterWarnings(PrinterStatusInfo status) {
        String warningsMsg = "";

        if (status == null) {
            return;
        }
        if (status.getPaper() == Printer.PAPER_NEAR_END) {
            warningsMsg += act.getString(R.string.handlingmsg_warn_receipt_near_end);
        }
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_1) {
            warningsMsg += act.getString(R.string.handlingmsg_warn_battery_near_end);
        }
        if(!warningsMsg.equals(""))
    		addMes("------dispPrinterWarnings: " + warningsMsg);
    }

    /**
     * Called by the SDK when a sent job finishes. The code is stored before anything else, so
     * printBill2, once waitConnect returns, sees this job's result and can decide whether to free
     * or keep its bills.
     */
    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        printResultCode = code;
        act.runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                dispPrinterWarnings(status);

                // The disconnect runs on a fresh thread, not on the UI thread that showed the
                // warnings.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        disconnectPrinter();                        
                    }
                }).start();                
            }
        });
    }


	/**
	 * Spinner positions 0 to 17 are the same index values stored in modelPrinter, returned by
	 * getModelIndex and tested in openCashDrawer, so the order of these entries must stay in step
	 * with both. Position 7 is preselected, matching getModelIndex's fallback.
	 */
	public void loadModel(Spinner mSpnSeries) {
        ArrayAdapter<SpnModelsItem> seriesAdapter = new ArrayAdapter<SpnModelsItem>(act, android.R.layout.simple_spinner_item);
        seriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        seriesAdapter.clear();
        seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_m10), 0));
        seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_m30), 1));
        seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_p20), 2));
        seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_p60), 3));
        seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_p60ii), 4));
        seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_p80), 5));
        seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t20), 6));
        seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t70), 7));
        seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t81), 8));
        seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t82), 9));
        seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t83), 10));
        seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t88), 11));
        seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t90), 12));
        seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t90kp), 13));
        seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_u220), 14));
        seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_u330), 15));
        seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_l90), 16));
        seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_h6000), 17));
        mSpnSeries.setAdapter(seriesAdapter);
        mSpnSeries.setSelection(7);
	}

	/**
	 * The order of checks matters: "P60II" must come before "P60" and "T90KP" before "T90", or the
	 * shorter name would match first. A match counts at any position.
	 */
	public int getModelIndex(String name) {
		int r = 0;
        // Matching is case-sensitive and works on the name with "TM-" removed. For example,
        // "TM-T88V" becomes "T88V" and gives 11, "TM-T90KP" gives 13, and "TM-m30" gives 1. A name
        // matching nothing gives 7.
        String modelName = name.replace("TM-", "");

        if (modelName.indexOf("m10") >= 0) {
        	r = 0;
        }
        else if (modelName.indexOf("m30") >= 0) {
            r = 1;
        }
        else if ((modelName.indexOf("P20") >= 0) || (modelName.indexOf("P20") >= 0)) {
            r = 2;
        }
        else if (modelName.indexOf("P60II") >= 0) {
            r = 4;
        }
        else if (modelName.indexOf("P60") >= 0) {
            r = 3;
        }
        else if (modelName.indexOf("P80") >= 0) {
            r = 5;
        }
        else if (modelName.indexOf("T20") >= 0) {
            r = 6;
        }
        else if (modelName.indexOf("T70") >= 0) {
            r = 7;
        }
        else if (modelName.indexOf("T81") >= 0) {
            r = 8;
        }
        else if (modelName.indexOf("T82") >= 0) {
            r = 9;
        }
        else if (modelName.indexOf("T83") >= 0) {
            r = 10;
        }
        else if (modelName.indexOf("T88") >= 0) {
            r = 11;
        }
        else if (modelName.indexOf("T90KP") >= 0) {
            r = 13;
        }
        else if (modelName.indexOf("T90") >= 0) {
            r = 12;
        }
        else if (modelName.indexOf("U220") >= 0) {
            r = 14;
        }
        else if (modelName.indexOf("U330") >= 0) {
            r = 15;
        }
        else if (modelName.indexOf("L90") >= 0) {
            r = 16;
        }
        else if (modelName.indexOf("H6000") >= 0) {
            r = 17;
        }
        else {
        	r = 7; // T70
        }	
    return r;
	}

	/**
	 * Clears the current target, so until a device is reported the object has no address.
	 * Discovery is limited to printers filtered by name, and results are delivered to
	 * mDiscoveryListener.
	 */
	public void startDiscovery() {
        FilterOption mFilterOption;
         
        isRunDiscovery = true;
        serverPrinter = "";
        serverPrinterConnect = "";
        targetPrinter = "";
        	
        mFilterOption = new FilterOption();
        mFilterOption.setDeviceType(Discovery.TYPE_PRINTER);
        mFilterOption.setEpsonFilter(Discovery.FILTER_NAME);
  
        try {
            Discovery.start(act, mFilterOption, mDiscoveryListener);
        }
        catch (Exception e) {
            addError("Printer010", e);
        }
	}

    /**
     * Each reported device replaces the target, display name, model index and connection type,
     * then stops discovery. All field writes are made on the UI thread.
     */
    private DiscoveryListener mDiscoveryListener = new DiscoveryListener() {
        @Override
        public void onDiscovery(final DeviceInfo deviceInfo) {
        	act.runOnUiThread(new Runnable() {
        		@Override
        		public synchronized void run() {
                    serverPrinter = deviceInfo.getDeviceName();
                    serverPrinterConnect = deviceInfo.getTarget();
                    modelPrinter = getModelIndex(deviceInfo.getDeviceName());
                                       
        			targetPrinter = deviceInfo.getTarget();
                    if (targetPrinter.toUpperCase().indexOf("USB") >= 0) {
                    	typeConnection = ArbPrinterGlobal.TypeConnection.USB;
                    }
                    else if (targetPrinter.toUpperCase().indexOf("TCP:") >= 0) {
                    	typeConnection = ArbPrinterGlobal.TypeConnection.Network;        
                    }        
                    else {
                    	typeConnection = ArbPrinterGlobal.TypeConnection.Bluetooth;  
                    }        
        			endDiscovery();        			
        		}
        	});
        }
    };

	/**
	 * Keeps calling Discovery.stop while it fails with the retryable status. Success or any other
	 * error ends the loop.
	 */
	public void endDiscovery() {
        while (true) {
            try {
                Discovery.stop();
            }
            catch (Epos2Exception e) {
                addError("Printer012", e);

                // still processing: retry stopping
                if (e.getErrorStatus() == 6) {
                    continue;
                }
            }

            break;
        }
        // Cleared in every case, even when stop failed with a non-retryable error.
        isRunDiscovery = false;
		}

	/**
	 * Blocks the calling thread, polling every millisecond until isPrinterRun is false. It must
	 * not be called on the UI thread, since the release path posts work there through
	 * onPtrReceive.
	 */
	@Override
	public void waitConnect() {
		try{
			while(isPrinterRun) Thread.sleep(1);
			}
		catch(Exception e){
			addError("Printer024", e);
			}
		}

	/**
	 * isAbiderBills allows only one waiting thread at a time. That thread waits for the running
	 * bill job to finish, pauses 100 ms, then posts printBills to the UI thread. The flag is
	 * cleared as soon as the post is queued, not when printBills runs.
	 */
	@Override
	public void checkAbiderBills() {
		if(!isAbiderBills){
			isAbiderBills = true;
			new Thread() {
				public void run() {
					try{
						while(isPrintBills) sleep(1);
						sleep(100);
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								printBills();
								}
							});
					
						isAbiderBills = false;
						}
					catch(Exception e){
						addError("Printer015", e);
						}	
					}
				}.start();				
			}
		}

	/**
	 * Starts printBill2 on a new thread only when bills are buffered and no bill job is running.
	 * It returns true when a job was started, or false otherwise; repeated calls during a job are
	 * ignored.
	 */
	@Override
	public boolean printBills() {
	    boolean r = false;
		if(isBufferBill() && !isPrintBills){
			isPrintBills = true;
			new Thread() {
				public void run() {
					addMes("------printBill:03");
					printBill2();
					addMes("------printBill:04");
					isPrintBills = false;
				}
			}.start();
			return true;
		}
		return r;
		}

	/**
	 * Buffers every bill whose isPrint flag is set as one job, sends it and waits for the
	 * callback. Bills are freed only on a successful result. On any failure, every collected bill
	 * keeps isPrint set so a later printBills tries it again.
	 */
	private void printBill2(){
		try{
	        isPrinterRun = true;          
            if(createPrinter()){
            	// Holds the indices of bills added to this job. countHold starts at -1, so after
            	// adding bills 2 and 5 it is 1 and the loops below run over hold[0..1].
            	int[] hold = new int[1000];
            	int i, countHold = -1;
            	// Snapshot of indexBills, so bills added while this loop runs wait for the next
            	// job.
            	int indexBillsHold = indexBills;
            	for(i=0; i<=indexBillsHold; i++){
            		if(bills[i].isPrint){
            			// A false result here means no Printer or an addImage failure. The whole
            			// job is abandoned and the buffer cleared, while bills already collected
            			// keep isPrint set.
            			if(!printBitmap(bills[i].bill)){
            				bills[i].isPrint = true;
                            clearBuffer();
                            return;            				
            				}
            			countHold++;
            			hold[countHold] = i;
            			}
            		}
            	
                // A send failure leaves the Printer in place, so clearBuffer here is what releases
                // isPrinterRun.
                if(!printData()){
                    addMes("---------------Error: printData---------------");  
                    for(i=0; i<=countHold; i++){
                    	bills[hold[i]].isPrint = true;
                    	}
                    clearBuffer();
                	}
                else{
                    // Bills are freed only after the printer reports the job printed; a failed job
                    // keeps them marked.
                    waitConnect();                  
                	for(i=0; i<=countHold; i++){
                		if(printResultCode == Epos2CallbackCode.CODE_SUCCESS) freePrintBill(hold[i]);
                		else bills[hold[i]].isPrint = true;
                		}
                    clearBuffer();
                	}
                }
        } 
    	catch(Exception e){
           addError("Printer015", e);
          }			
    }

    /**
     * Queues one barcode with human-readable text below it and then a cut, so every copy is cut
     * separately. It only buffers commands and needs a Printer created beforehand.
     */
    public boolean printBarcode2(String barcode, int barcodeWidth, int barcodeHeight) {
    	boolean r = false;
        if (mPrinter == null) {
        	return r;
        }

        try{
            mPrinter.addBarcode(barcode, 6, Printer.HRI_BELOW, Printer.FONT_A, barcodeWidth, barcodeHeight);
            cutPaper();
            r = true;
        }
        catch (Exception e) {
            addError("Printer002", e);
        }
        
        return r;
	}

	/**
	 * Runs on its own thread. It takes the class-wide text lock, creates the printer and queues
	 * count copies, then sends and waits for the callback.
	 */
	public void printBarcode(final String barcode, final int barcodeWidth, final int barcodeHeight, final int count) {
		new Thread() {
	        public void run() {
	            try {
	            	addMes("printBillTextEpson");              
                    // The lock is taken before createPrinter, so two text or barcode jobs never
                    // share or replace one mPrinter.
                    takePrintBillText();
            		if(!createPrinter()) return;
            		if(mPrinter == null) return;
            		
                    isPrinterRun = true;          

	                for(int n = 0; n < count; n++){
	            		printBarcode2(barcode, barcodeWidth, barcodeHeight);
	            		}
	                
	                // If sending fails, clearBuffer releases isPrinterRun at once, and waitConnect
	                // below returns without blocking.
	                if(!printData()) clearBuffer();
	                
	                waitConnect();
	                
	                // After a successful job the callback path has already dropped mPrinter, so
	                // this call only matters when mPrinter is still set.
	                clearBuffer();
	            }
	            catch(Exception e) {
	            	addError("Printer002", e);
	            }
	            finally {
	            	// Released on every exit, including the early returns after a failed
	            	// createPrinter.
	            	isPrintBillText = false;
	            	}
	        }
	    }.start();
		}		

	/**
	 * Queues the image in monochrome with dither dithering and then a cut. A null or recycled
	 * bitmap adds nothing but returns true, so printBill2 counts that bill as printed. It returns
	 * false only without a Printer or when adding fails.
	 */
	@Override
	public boolean printBitmap(Bitmap bmp) {
		boolean r = false;
        if (mPrinter == null) {
        	return r;
        }
        
	    if (bmp == null) {
	    	r = true;
	        return r;
	    	}

	    if (bmp.isRecycled())  {
	    	r = true;
	        return r;
	    }
        
        try{
        	mPrinter.addImage(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), Printer.COLOR_1, Printer.MODE_MONO, Printer.HALFTONE_DITHER, Printer.PARAM_DEFAULT, 2);
            cutPaper();
            r = true;
        }
        catch (Exception e) {
            addError("Printer002", e);
        }
        
        return r;
    }

	/**
	 * Queues one feed line, the text plus a newline, two feed lines and a cut. The server and
	 * buzzer arguments are not read. It needs an existing Printer and sends nothing by itself.
	 */
	@Override
	public boolean printText(String text, String server, boolean isBuzzer2) {
		boolean r = false;
        try{
            if(mPrinter == null) {
                return r;
            }
            mPrinter.addFeedLine(1);
            mPrinter.addText(text + "\n");
            mPrinter.addFeedLine(2);
            cutPaper();
            r = true;
        }
        catch (Exception e) {
            addError("Printer002", e);
        }
        return r;
	}	
	
    /**
     * Same sequence as printBarcode: take the text lock, create the printer, raise isPrinterRun,
     * queue the lines through the base-class printBillText2, send, wait for the callback, then
     * clean up.
     */
    public void printBillText(final ArbPrinterGlobal.TBillText[] billText) {
        new Thread() {
            public void run() {
                try {
                addMes("printBillTextEpson");              
                takePrintBillText();

	            	if(!createPrinter()) return;
	        		
	        		if(mPrinter == null) return;
                
                	isPrinterRun = true;          
                	
                	printBillText2(billText);
	            
	                if(!printData()) clearBuffer();
	            
		            waitConnect();
		            
	                clearBuffer();
                }
                catch(Exception e) {
                	addError("Printer002", e);
                }
                finally {
                	isPrintBillText = false;
                	}
            }
        }.start();
	}

	/**
	 * Shows a progress dialog, then sends a test print on a worker thread. A second thread waits
	 * in waitConnect and closes the dialog once the job has finished or failed.
	 */
	@Override
	public void printTested(final Bitmap bmpBill) {
	    try{        
	        // ProgressDialog.show is called on the caller's thread.
	        final ProgressDialog dialog = ProgressDialog.show(act, "", act.getString(R.string.tested_please_wait), true);            
	        new Thread() {
		        public void run() {
		            try {
		                isPrinterRun = true;          

		                sleep(50);
				        new Thread(new Runnable() {
				            @Override
				            public void run() {
		                  try{
		                      if(createPrinter()){
		                      	// Sets the instance drawer flag to true for this test print, then
		                      	// restores the previous setting.
		                      	boolean wasAutoOpenDrawer = isAutoOpenDrawer;
		                      	isAutoOpenDrawer = true;
		                      	Thread.sleep(500);
		                          if(bmpBill != null) printBitmap(bmpBill);      
		                          isAutoOpenDrawer = wasAutoOpenDrawer;
		                          Thread.sleep(500);
		                          // With a null bitmap only the empty buffer is sent.
		                          if(!printData()) clearBuffer();                                                                                            
		                          }
		                      else setPrinterRun(3);
		                  	}
		                  catch (Exception e) {
		                      addError("Printer009", e);
		                      clearBuffer();
		                      setPrinterRun(4);
		              			}
				            	}
				            }).start();
		                
		                // Released by the callback path, by clearBuffer after a failed send, or by
		                // setPrinterRun(3) or setPrinterRun(4) on the failure paths above.
		                waitConnect();
		                
		                dialog.cancel();
		            } 
		            catch(Exception e) {
		            	addError("Printer007", e);
		            	dialog.cancel();
		            }
		         }
		     }.start();
	        }
	    catch(Exception e){
    		addError("Printer008", e);
	    	}
		}
}
