package com.bixolon.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Bixolon's Android printer SDK (com.bixolon.printer.BixolonPrinter, a vendor download
 * that is not served), with only the members ArbPrinterBixolon calls. No device and no network is
 * used: connect succeeds for any non-empty address (or USB device) and answers through the app's
 * Handler like the SDK (what 1 / arg1 2 = connected, 4 = device name, 1 / arg1 0 = no connection,
 * 8 = print complete when a response is asked for). Discovery reports one fake device: Bluetooth
 * "00:11:22:33:44:55", network "192.0.2.20" (a documentation address nothing here ever contacts);
 * no USB device exists.
 * A test reads (and clears) BixolonPrinter.sent: "connect:<address>", "text:<text>",
 * "feed:<n>", "formfeed", "cut", "command:<hex bytes>" (drawer pulse 1b70..., buzzer 07),
 * "barcode:<data>", a copy of each Bitmap, "disconnect".
 */
public class BixolonPrinter {
	/** Everything that reached the fake printer, in order. Only tests read or clear it. */
	public static final List<Object> sent = Collections.synchronizedList(new ArrayList<Object>());

	private Context context;
	private Handler handler;

	public BixolonPrinter(Context context, Handler handler, Looper looper) {
		this.context = context;
		this.handler = handler;
	}

	private void answer(int what, int arg1, Object obj) {
		if (handler != null) handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
	}

	private void answerPrint(boolean getResponse) {
		if (getResponse) answer(8, 0, null);
	}

	private void connected(String address) {
		if (address == null || address.trim().equals("")) {
			answer(1, 0, null);
			return;
		}
		sent.add("connect:" + address);
		answer(1, 2, null);
		answer(4, 0, address);
	}

	public void changeOperatingMode(int mode) {
	}

	public void connect(String address) {
		connected(address);
	}

	public void connect(String host, int port, int timeout) {
		connected(host);
	}

	public void connect(UsbDevice device) {
		connected(device == null ? null : device.getDeviceName());
	}

	public void disconnect() {
		sent.add("disconnect");
		answer(1, 0, null);
	}

	public void findBluetoothPrinters() {
		Set<BluetoothDevice> devices = null;
		try {
			BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
			devices = new HashSet<BluetoothDevice>();
			devices.add(adapter.getRemoteDevice("00:11:22:33:44:55"));
		} catch (Exception e) {
			devices = null;
		}
		answer(7, 0, devices);
	}

	public void findNetworkPrinters(int timeout) {
		Set<String> devices = new HashSet<String>();
		devices.add("192.0.2.20");
		answer(12, 0, devices);
	}

	public void findUsbPrinters() {
		answer(10, 0, null);
	}

	public void getDefinedNvImageKeyCodes() {
	}

	public void cutPaper(boolean getResponse) {
		sent.add("cut");
		answerPrint(getResponse);
	}

	public void executeDirectIo(byte[] buffer, boolean getResponse) {
		StringBuilder hex = new StringBuilder();
		for (byte b : buffer) hex.append(String.format("%02x", b & 0xff));
		sent.add("command:" + hex);
		answerPrint(getResponse);
	}

	public void lineFeed(int lines, boolean getResponse) {
		sent.add("feed:" + lines);
		answerPrint(getResponse);
	}

	public void formFeed(boolean getResponse) {
		sent.add("formfeed");
		answerPrint(getResponse);
	}

	public void print1dBarcode(String data, int barCodeSystem, int alignment, int width, int height, int characterPosition, boolean getResponse) {
		sent.add("barcode:" + data);
		answerPrint(getResponse);
	}

	public void printBitmap(Bitmap bitmap, int alignment, int width, int level, boolean getResponse) {
		// A copy, because the app recycles its bitmap once the job is done.
		sent.add(bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false));
		answerPrint(getResponse);
	}

	public void printDotMatrixText(String text, int alignment, int attribute, int size, boolean getResponse) {
		sent.add("text:" + text);
		answerPrint(getResponse);
	}
}
