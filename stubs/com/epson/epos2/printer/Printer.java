package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.epos2.Epos2CallbackCode;
import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Epson's ePOS2 SDK printer (com.epson.epos2.printer.Printer, a vendor download that
 * is not served), with only the members ArbPrinterEpson calls. No device and no network is used:
 * connect succeeds for any target with an address ("TCP:host", "BT:addr", "USB:..."), the add*
 * calls fill a command buffer, and sendData moves that buffer into the public static list sent,
 * then reports success to the ReceiveListener on its own thread, as the SDK does.
 * A test reads (and clears) Printer.sent: "connect:<target>", "text:<text>", "feed:<n>", "cut",
 * "command:<hex bytes>" (drawer pulse 1b70..., buzzer 0e), "barcode:<data>", a copy of each
 * Bitmap, "disconnect".
 */
public class Printer {
	public static final int FALSE = 0;
	public static final int TRUE = 1;
	public static final int PARAM_DEFAULT = -2;
	public static final int CUT_FEED = 1;
	public static final int PAPER_NEAR_END = 1;
	public static final int PAPER_EMPTY = 2;
	public static final int SWITCH_ON = 1;
	public static final int MECHANICAL_ERR = 1;
	public static final int AUTOCUTTER_ERR = 2;
	public static final int UNRECOVER_ERR = 3;
	public static final int AUTORECOVER_ERR = 4;
	public static final int HEAD_OVERHEAT = 0;
	public static final int MOTOR_OVERHEAT = 1;
	public static final int BATTERY_OVERHEAT = 2;
	public static final int WRONG_PAPER = 3;
	public static final int BATTERY_LEVEL_0 = 0;
	public static final int BATTERY_LEVEL_1 = 1;
	public static final int HRI_BELOW = 2;
	public static final int FONT_A = 0;
	public static final int COLOR_1 = 1;
	public static final int MODE_MONO = 0;
	public static final int HALFTONE_DITHER = 0;

	/** Everything that reached the fake printer, in order. Only tests read or clear it. */
	public static final List<Object> sent = Collections.synchronizedList(new ArrayList<Object>());

	private final List<Object> buffer = new ArrayList<Object>();
	private ReceiveListener listener = null;
	private boolean isConnected = false;

	public Printer(int printerSeries, int lang, Context context) throws Epos2Exception {
	}

	public void setReceiveEventListener(ReceiveListener listener) {
		this.listener = listener;
	}

	public void connect(String target, int timeout) throws Epos2Exception {
		String address = target == null ? "" : target.substring(target.indexOf(':') + 1).trim();
		if (address.equals("")) throw new Epos2Exception(2);
		isConnected = true;
		sent.add("connect:" + target);
	}

	public void disconnect() throws Epos2Exception {
		if (!isConnected) throw new Epos2Exception(2);
		isConnected = false;
		sent.add("disconnect");
	}

	public void beginTransaction() throws Epos2Exception {
		if (!isConnected) throw new Epos2Exception(2);
	}

	public void endTransaction() throws Epos2Exception {
		if (!isConnected) throw new Epos2Exception(2);
	}

	public PrinterStatusInfo getStatus() {
		return new PrinterStatusInfo(isConnected);
	}

	public synchronized void addText(String data) throws Epos2Exception {
		buffer.add("text:" + data);
	}

	public synchronized void addFeedLine(int line) throws Epos2Exception {
		buffer.add("feed:" + line);
	}

	public synchronized void addCut(int type) throws Epos2Exception {
		buffer.add("cut");
	}

	public synchronized void addCommand(byte[] data) throws Epos2Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : data) hex.append(String.format("%02x", b & 0xff));
		buffer.add("command:" + hex);
	}

	public synchronized void addBarcode(String data, int type, int hri, int font, int width, int height) throws Epos2Exception {
		buffer.add("barcode:" + data);
	}

	public synchronized void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode, int halftone, double brightness, int compress) throws Epos2Exception {
		// A copy, because the app recycles its bitmap once the job is done.
		buffer.add(data.copy(data.getConfig() != null ? data.getConfig() : Bitmap.Config.ARGB_8888, false));
	}

	public synchronized void clearCommandBuffer() {
		buffer.clear();
	}

	public void sendData(int timeout) throws Epos2Exception {
		if (!isConnected) throw new Epos2Exception(2);
		synchronized (this) {
			sent.addAll(buffer);
			buffer.clear();
		}
		final ReceiveListener receiver = listener;
		if (receiver != null) {
			new Thread() {
				public void run() {
					// The job printed.
					receiver.onPtrReceive(Printer.this, Epos2CallbackCode.CODE_SUCCESS, getStatus(), "");
				}
			}.start();
		}
	}
}
