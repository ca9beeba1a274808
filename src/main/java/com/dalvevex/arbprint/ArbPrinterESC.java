/*
 * Drives an ESC-style receipt printer through the static HPRTPrinterHelper calls, over the network
 * or over USB, on top of the bill buffer inherited from ArbPrinterBase. USB connection is
 * asynchronous: open() asks permission for printer-class devices, and the receiver registered in
 * the constructor opens the port and sets isConnected when permission arrives. Network jobs
 * instead open a port for each job and close it afterwards. Each job arms isCutPaperAuto before
 * sending data, and setCompletePrint then cuts, optionally beeps, and frees the bill at
 * isCompleteIndex. Background threads serialize work with the isPrintBills and isPrintBillText
 * flags, and hand text and barcode printing to the UI thread.
 */
package com.dalvevex.arbprint;

import HPRTAndroidSDK.HPRTPrinterHelper;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.widget.Spinner;

import java.util.HashMap;
import java.util.Iterator;

public class ArbPrinterESC extends ArbPrinterBase {
	/**
	 * Replaced on every open() and set to null when the USB port fails to open; disconnect() only
	 * closes the port while this is non-null.
	 */
	private HPRTPrinterHelper mPrinter = new HPRTPrinterHelper();

	private UsbManager mUsbManager = null;
	private UsbDevice device = null;
	private PendingIntent mPermissionIntent = null;
	/**
	 * The PendingIntent and the receiver filter must use this same action string, or permission
	 * results never reach onReceive.
	 */
	private final String ACTION_USB_PERMISSION = "com.HPRTSDKSample";
	/**
	 * Handles two broadcasts: the USB permission result and device detach. On a denied request the
	 * device field is still overwritten, but isConnected is left unchanged.
	 */
	private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (ACTION_USB_PERMISSION.equals(action)) {
					// Locks the receiver object itself, not the enclosing printer.
					synchronized (this) {
						device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
						if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
							// A nonzero result means the port did not open, so the connection is
							// marked failed.
							if (HPRTPrinterHelper.PortOpen(device) != 0) {
								mPrinter = null;
								addMes("activity_main_connecterr");
								isConnected = false;
								return;
							}
							addMes("activity_main_connected");
							isConnected = true;
						}
					}
				}
				if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
					UsbDevice detached = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					// Only the device last recorded here triggers a port close; other detached USB
					// devices are ignored.
					if (detached != null && detached.equals(device)) {
						HPRTPrinterHelper.PortClose();
						isConnected = false;
					}
				}
			} catch (Exception e) {
				Log.e("HPRTSDKSample", "Activity_Main --> mUsbReceiver " + e.getMessage());
			}
		}
	};

	/**
	 * A failure to register the receiver is logged as Printer004 and does not abort construction.
	 */
	public ArbPrinterESC(Activity activity, String namePrinter, int modelPrinter, ArbPrinterGlobal.TypeConnection typeConnection) {
		act = activity;
		this.typeConnection = typeConnection;
		serverPrinter = namePrinter.trim();
		this.modelPrinter = modelPrinter;
		startSetting();
		try {
			mPermissionIntent = PendingIntent.getBroadcast(act, 0, new Intent(ACTION_USB_PERMISSION), 0);
			IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			act.registerReceiver(mUsbReceiver, filter);
		} catch (Exception ex) {
			addError("Printer004", ex);
		}
	}
	/**
	 * Returns true when already connected or when setup finished without an exception. For USB
	 * that only means permission was requested; isConnected turns true later in the receiver, and
	 * with no printer found it stays false while this still returns true.
	 */
	public boolean open() {
		boolean rs = false;
		if (isConnected) {
			rs = true;
		} else {
			try {
				Resources resources = act.getResources();
				// modelPrinter indexes printer_list_esc; an out-of-range index throws into the
				// catch, which shows the connect error and returns false.
				String[] testArray = resources.getStringArray(R.array.printer_list_esc);
				String model = testArray[modelPrinter];

				addMes("model: " + model);

				if (typeConnection == ArbPrinterGlobal.TypeConnection.Network) {
					addMes("connectPrinter: Network");
					mPrinter = new HPRTPrinterHelper(act, model);
					// No contact with the printer happens here; the socket is opened per job in
					// portOpen.
					isConnected = true;
				} else if (typeConnection == ArbPrinterGlobal.TypeConnection.USB) {
					addMes("connectPrinter: USB");
					mPrinter = new HPRTPrinterHelper(act, model);
					mUsbManager = (UsbManager) act.getSystemService(Context.USB_SERVICE);
					if (mPermissionIntent == null) {
						mPermissionIntent = PendingIntent.getBroadcast(act, 0, new Intent(ACTION_USB_PERMISSION), 0);
					}
					HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
					Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
					boolean HavePrinter = false;
					// A permission request is sent for every printer-class interface found, so
					// several printers, or one device with two such interfaces, produce several
					// requests. The device field ends up holding the last enumerated device until
					// the receiver overwrites it.
					while (deviceIterator.hasNext()) {
						device = deviceIterator.next();
						int count = device.getInterfaceCount();
						for (int i = 0; i < count; i++) {
							UsbInterface intf = device.getInterface(i);
							// interface class 7 = USB printer
							if (intf.getInterfaceClass() == 7) {
								HavePrinter = true;
								mUsbManager.requestPermission(device, mPermissionIntent);
							}
						}
					}
					if (!HavePrinter) {
						addMes("activity_main_connect_usb_printer");
						isConnected = false;
					}
				}
				rs = true;
			} catch (Exception ex) {
				addError("Printer004", ex);
				showMes(R.string.connect_the_printer_error);
				
				addMes("namePrinter: " + serverPrinter);
			}
		}
		return rs;
	}
	/**
	 * Clearing mPermissionIntent makes the next USB open() build a new one.
	 */
	public void disconnect() {
		if (isConnected) {
			try {
				if (mPrinter != null) {
					HPRTPrinterHelper.PortClose();
				}
				mUsbManager = null;
				device = null;
				mPermissionIntent = null;
				isConnected = false;
				addMes("disconnect");
			} catch (Exception ex) {
				addError("Printer014", ex);
			}
		}
	}
	public void loadModel(Spinner mSpnSeries) {
		loadModel2(mSpnSeries, R.array.printer_list_esc, 0);
	}
	/**
	 * Starts a run only when bills are buffered and no run is active, returning false otherwise.
	 * The finally resets isPrintBills even after a failure, so later calls are not blocked.
	 */
	@Override
	public boolean printBills() {
		boolean rs = false;
		if (isBufferBill() == true && isPrintBills == false) {
			isPrintBills = true;
			new Thread() {
				public void run() {
					try {
						printBills2();
					} catch (Exception ex) {
						
					} finally {
						isPrintBills = false;
					}
				}
			}.start();
			rs = true;
		}
		return rs;
	}
	/**
	 * indexBills is copied once, so bills added during the run wait for the next pass. The loop is
	 * inclusive of that index.
	 */
	private void printBills2() {
		try {
			int indexBillsHold = indexBills;
			for (int i = 0; i <= indexBillsHold; i++) {
				if (bills[i].isPrint) {
					
					// Must be set before printBitmap so that setCompletePrint frees this slot.
					isCompleteIndex = i;
					
					isCutPaperAuto();
					
					printBitmap(bills[i].bill, bills[i].server, bills[i].isBuzzer, bills[i].isOpenDrawer);
				}
			}
		} catch (Exception ex) {
			addError("Printer025", ex);
		}
	}
	/**
	 * isAbiderBills keeps a single waiter alive. The waiter spins until the current run ends,
	 * pauses 100 ms, then posts printBills to the UI thread. The flag is cleared once the call is
	 * posted, not after it finishes.
	 */
	@Override
	public void checkAbiderBills() {
		addMes("checkAbiderBills: 00");
		if (isAbiderBills == false) {
			isAbiderBills = true;
			new Thread() {
				public void run() {
					try {
						while (isPrintBills) {
							sleep(1);
						}
						sleep(100);
						act.runOnUiThread(new Runnable() {
							public void run() {
								printBills();
							}
						});
						isAbiderBills = false;
					} catch (Exception e) {
						addError("Printer015", e);
					}
				}
			}.start();
			addMes("checkAbiderBills: 01");
		}
	}
	/* Cut Paper Auto */
	public void isCutPaperAuto() {
		isCutPaperAuto = true;
	}
	/**
	 * A cut happens at most once per arming, because the flag is cleared before cutting.
	 */
	private void setCompletePrint(boolean isBuzzer, boolean isOpenDrawer) {
		if (isCutPaperAuto == true) {
			isCutPaperAuto = false;
			cutPaper(isBuzzer, isOpenDrawer);
			freePrintBill(isCompleteIndex);
		}
	}
	/**
	 * The order is cut, then drawer, then buzzer. Each step's exception is logged under its own
	 * code.
	 */
	public void cutPaper(boolean isBuzzer, boolean isOpenDrawer) {
		try {
			addMes("cutPaper");
			HPRTPrinterHelper.CutPaper(1, 0);
			if (isOpenDrawer) {
				openCashDrawer();
			}
			if (isBuzzer) {
				sendBuzzer();
			}
		} catch (Exception ex) {
			addError("Printer016", ex);
		}
	}

	public void sendBuzzer() {
		try {
			addMes("sendBuzzer");
			HPRTPrinterHelper.BeepBuzzer((byte) 0, (byte) 7, (byte) 0);
		} catch (Exception ex) {
			addError("Printer016", ex);
		}
	}
	private void openCashDrawer() {
		try {
			HPRTPrinterHelper.OpenCashdrawer(0);
			addMes("openCashDrawer");
		} catch (Exception ex) {
			addError("Printer017", ex);
		}
	}
	/**
	 * On the network, the port is opened only for the drawer and then closed. Other connections
	 * assume the port is already open.
	 */
	public void openCashDrawerConnected(final String server) {
		new Thread() {
			public void run() {
				try {
					if (typeConnection == ArbPrinterGlobal.TypeConnection.Network) {
						if (portOpen(server) == true) {
							openCashDrawer();
							portClose(server);
						}
					} else {
						openCashDrawer();
					}
				} catch (Exception ex) {
					addError("Printer002", ex);
				}
			}
		}.start();
	}
	/**
	 * For USB, it polls isConnected for up to about 100 one-millisecond sleeps, then always adds
	 * another roughly 100 ms pause. If USB never connects, the call takes at least about 200 ms
	 * and returns normally.
	 */
	@Override
	public void waitConnect() {
		try {
			int i = 0;
			if (typeConnection == ArbPrinterGlobal.TypeConnection.USB) {
				while (true) {
					if(isConnected == true){
						break;
					}
					i++;
					Thread.sleep(1);
					if (i > 100) {
						break;
					}
				}
			}
			i = 0;
			while (i < 100) {
				i++;
				Thread.sleep(1);
			}
		} catch (Exception ex) {
			addError("Printer024", ex);
		}
	}
	/**
	 * Always targets port 9100 on the given host. A nonzero result shows the offline message and
	 * returns false. On success it waits in waitConnect before returning true.
	 */
	public boolean portOpen(String server) {
		boolean rs = false;
		try {
			int rt = 0;
			rt = HPRTPrinterHelper.PortOpen("WiFi," + server + ",9100");
			if (rt != 0) {
				
				addMes("portOpen No: " + server);
				
				showMes(R.string.printer_is_offline);
			} else {
				
				addMes("portOpen OK: " + server);
				
				waitConnect();
				rs = true;
			}
		} catch (Exception ex) {
			addError("Printer017", ex);
		}
		return rs;
	}
	/**
	 * Pauses through waitConnect before closing. Returns true unless an exception is thrown.
	 */
	public boolean portClose(String server) {
		boolean rs = false;
		try {
			waitConnect();
			HPRTPrinterHelper.PortClose();
			addMes("PortClose: " + server);
			rs = true;
		} catch (Exception ex) {
			addError("Printer017", ex);
		}
		return rs;
	}
	/**
	 * With a network connection the port is opened once for all copies. Each copy re-arms the cut,
	 * so it is cut separately.
	 */
	public void printBarcode22(String barcode, int widthBarcode, int heightBarcode, int numberPrint, String server,
			boolean isBuzzer, boolean isOpenDrawer) {
		try {
			try {
				if (typeConnection == ArbPrinterGlobal.TypeConnection.Network) {
					if (portOpen(server) == true) {
						for (int i = 0; i < numberPrint; i++) {
							isCutPaperAuto();
							HPRTPrinterHelper.PrintBarCode(65, barcode, widthBarcode, heightBarcode, 0, 0);
							setCompletePrint(isBuzzer, isOpenDrawer);
						}
						portClose(server);
					}
				} else {
					for (int i = 0; i < numberPrint; i++) {
						isCutPaperAuto();
						HPRTPrinterHelper.PrintBarCode(65, barcode, widthBarcode, heightBarcode, 0, 0);
						setCompletePrint(isBuzzer, isOpenDrawer);
					}
				}

			} catch (Exception ex) {
				addError("Printer021", ex);
			}
		} catch (Exception ex) {
			addError("Printer025", ex);
		}
	}
	/**
	 * The test-and-set is synchronized so that only one thread acquires the flag; release is a
	 * plain write elsewhere.
	 */
	private synchronized boolean takePrintBillText() {
		if (isPrintBillText)
			return false;
		isPrintBillText = true;
		return true;
	}
	/**
	 * The worker spins until it holds the flag, then posts the job to the UI thread, whose finally
	 * releases it. isHeld is cleared after posting, so the worker does not release the flag while
	 * the job is pending. The worker only releases it itself if posting never happened. Always
	 * returns true.
	 */
	public boolean printBarcode(final String barcode, final int widthBarcode, final int heightBarcode, final int numberPrint, final String server,
			final boolean isBuzzer, final boolean isOpenDrawer) {
		new Thread() {
			public void run() {
				boolean isHeld = false;
				try {
					while (!takePrintBillText()) {
						Thread.sleep(1);
					}
					isHeld = true;
					waitConnect();
					act.runOnUiThread(new Runnable() {
						public void run() {
							try {
								isCutPaperAuto();
								printBarcode22(barcode, widthBarcode, heightBarcode, numberPrint, server, isBuzzer, isOpenDrawer);
							} finally {
								isPrintBillText = false;
							}
						}
					});
					isHeld = false;
				} catch (Exception ex) {
					addError("Printer002", ex);
				} finally {
					if (isHeld) isPrintBillText = false;
				}
			}
		}.start();
		return true;
	}
	/**
	 * Bitmaps at least 2000 px tall are split into strips. For example, a height of 4500 gives
	 * strips at t=0 (2000), t=2000 (2000) and t=4000 (500, the last). A failing strip is logged
	 * and the remaining strips are skipped.
	 */
	public void printBitmap22(Bitmap bmp) {
		addMes("printBitmap22");
		final int stepVeticle = 2000;
		if (bmp.getHeight() < stepVeticle) {
			HPRTPrinterHelper.PrintBitmap(bmp, (byte) 0, (byte) 0);
		} else {
			// tall bitmaps are printed in horizontal strips
			int t = 0;
			int hight = stepVeticle;
			Bitmap b = null;
			boolean isEnble = true;
			while (true) {
				hight = stepVeticle;
				if (t + stepVeticle < bmp.getHeight()) {
					isEnble = true;
				} else {
					isEnble = false;
					hight = bmp.getHeight() - t;
				}
				try {
					b = Bitmap.createBitmap(bmp, 0, t, bmp.getWidth(), hight);
					HPRTPrinterHelper.PrintBitmap(b, (byte) 0, (byte) 0);
					freeBitmap(b);
					t += stepVeticle;
					if (!isEnble) {
						break;
					}
				} catch (Exception e) {
					addError("Printer026", e);
					break;
				}
			}
		}
	}

	/**
	 * A null or recycled bitmap prints nothing, and the method still returns true. The drawer
	 * opens before printing, so false is passed to setCompletePrint to avoid opening it twice.
	 */
	public boolean printBitmap(final Bitmap bmp, final String server, final boolean isBuzzer, final boolean isOpenDrawer) {
		try {
			if (bmp != null && !bmp.isRecycled()) {
				if (typeConnection == ArbPrinterGlobal.TypeConnection.Network) {
					if (portOpen(server) == true) {
						if (isOpenDrawer) {
							openCashDrawer();
						}
						printBitmap22(bmp);
						waitConnect();
						setCompletePrint(isBuzzer, false);
						portClose(server);
					}
				} else {
					if (isOpenDrawer) {
						openCashDrawer();
					}
					
					addMes("printBitmap: " + serverPrinter);
					
					printBitmap22(bmp);
					setCompletePrint(isBuzzer, false);
				}
			}
		} catch (Exception ex) {
			addError("Printer017", ex);
		}
		return true;
	}
	@Override
	public boolean printText(String text, String server, boolean isBuzzer) {
		// Uses isAutoOpenDrawer as the default drawer setting.
		return printText(text, server, isBuzzer, isAutoOpenDrawer);
	}
	/**
	 * Returns true even when the network port could not be opened.
	 */
	public boolean printText(String text, String server, boolean isBuzzer, boolean isOpenDrawer) {
		try {
			if (typeConnection == ArbPrinterGlobal.TypeConnection.Network) {
				if (portOpen(server) == true) {
					isCutPaperAuto();
					HPRTPrinterHelper.PrintText(text);
					setCompletePrint(isBuzzer, isOpenDrawer);
					portClose(server);
				}
			} else {
				isCutPaperAuto();
				HPRTPrinterHelper.PrintText(text);
				setCompletePrint(isBuzzer, isOpenDrawer);
			}
		} catch (Exception ex) {
			addError("Printer021", ex);
		}
		return true;
	}
	/**
	 * Uses the same flag hand-off as printBarcode: acquired on the worker thread and released in
	 * the UI-thread runnable.
	 */
	public void printBillText(final ArbPrinterGlobal.TBillText[] billText, final String server, final boolean isBuzzer) {
		new Thread() {
			public void run() {
				boolean isHeld = false;
				try {
					while (!takePrintBillText()) {
						Thread.sleep(1);
					}
					isHeld = true;
					waitConnect();
					act.runOnUiThread(new Runnable() {
						public void run() {
							try {
								isCutPaperAuto();
								printBillText2(billText, server, isBuzzer);
							} finally {
								isPrintBillText = false;
							}
						}
					});
					isHeld = false;
				} catch (Exception ex) {
					addError("Printer002", ex);
				} finally {
					if (isHeld) isPrintBillText = false;
				}
			}
		}.start();
	}
	@Override
	public void printTested(final Bitmap bmpBill) {
		try {
			final ProgressDialog dialog = ProgressDialog.show(act, "", act.getString(R.string.tested_please_wait), true);
			new Thread() {
				public void run() {
					try {
						sleep(100);
						open();
						waitConnect();
						isCutPaperAuto();
						if (bmpBill != null) {
							printBitmap(bmpBill, serverPrinter, isBuzzer, true);
						}
						sleep(500);
						dialog.cancel();
					} catch (Exception ex) {
						addError("Printer022", ex);
						dialog.cancel();
					}
				}
			}.start();
		} catch (Exception ex) {
			addError("Printer023", ex);
		}
	}
}
