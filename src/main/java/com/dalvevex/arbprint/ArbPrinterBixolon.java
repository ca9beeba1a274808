/*
 * Drives a BixolonPrinter over Bluetooth, network or USB. The constructor creates the printer with
 * mHandler, and the library reports connection, discovery, command and print-complete events back
 * through that handler, which updates the connection flags and the target device. The printing
 * entry points ask the UI thread to open the connection if needed, then poll the flags in
 * waitConnect on a worker thread before sending work. Completion is tracked through
 * isCompletePrint: a worker clears it, sends a job, and spins until handler message 8 or a
 * timeout; setCompletePrint then cuts paper when isCutPaperAuto is set. isPrintBillText, taken
 * through the synchronized takePrintBillText, lets only one barcode or bill-text job run at a
 * time.
 */
package com.dalvevex.arbprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Spinner;

import com.bixolon.printer.BixolonPrinter;

import java.util.HashMap;
import java.util.Set;

public class ArbPrinterBixolon extends ArbPrinterBase {

	/**
	 * Intent action and extra keys used to package the processed monochrome bitmap in handler
	 * message 9.
	 */
	private final String ACTION_COMPLETE_PROCESS_BITMAP = "com.bixolon.anction.COMPLETE_PROCESS_BITMAP";
	private final String EXTRA_NAME_BITMAP_WIDTH = "BitmapWidth";
	private final String EXTRA_NAME_BITMAP_HEIGHT = "BitmapHeight";
	private final String EXTRA_NAME_BITMAP_PIXELS = "BitmapPixels";
	/**
	 * Private message codes kept near Integer.MAX_VALUE, far from the library codes 1 to 15
	 * handled below; case 3/11 posts MESSAGE_END_WORK back to this same handler.
	 */
	private final int MESSAGE_START_WORK = Integer.MAX_VALUE - 2;
	private final int MESSAGE_END_WORK = Integer.MAX_VALUE - 3;
	
	private BixolonPrinter mPrinter = null;
	public UsbDevice targetDevice = null;
	/**
	 * Set by startDiscovery and cleared by the handler when the first device arrives; discoveryUSB
	 * polls it.
	 */
	public boolean isDiscovery = false;
	/**
	 * Becomes true only on message 4 while isConnected holds; isConnected alone is already true in
	 * the connecting state.
	 */
	public boolean isConnectedFull = false;
	/**
	 * Stops open from starting a second connect while one is pending; cleared on state 0, on
	 * message 4, or when connect throws.
	 */
	private boolean isTryConnection = false;
	
	/**
	 * Handler(Callback) with no Looper argument binds to the looper of the thread building this
	 * object, so construction needs a looper thread. Returning true marks a message handled;
	 * unknown codes reach default and return false.
	 */
	private final Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			boolean isRes = false;
			switch (msg.what) {
				case 1: // connection state changed
					switch (msg.arg1) {
						// Disconnected: all three connection flags reset so the next open issues a
						// fresh connect; the lost-connection message is suppressed while
						// printTested disconnects on purpose with isPrintTest set.
						case 0:
							isConnected = false;
							isConnectedFull = false;
							isTryConnection = false;
							restartSettingPrinter();
							if (!isPrintTest) {
								addMes("Not connected");
								showMes(R.string.connection_is_lost);
							}
							break;
						// isConnected is already true here, so waitConnect's first loop ends and
						// its second loop waits for message 4.
						case 1:
							addMes("Connecting");
							isConnectedFull = false;
							isConnected = true;
							break;
						case 2:
							addMes("Connected to: "+serverPrinter);
							isConnected = true;
							break;
						default: break;
					}
					isRes = true;
					break;
				case 2: isRes = true; break;
				case 3: // command processed
					switch (msg.arg1) {
						case 11:
							mHandler.obtainMessage(MESSAGE_END_WORK).sendToTarget();
							addMes("Complete to set double byte font.");
							break;
						case 19:
							mPrinter.getDefinedNvImageKeyCodes();
							addMes("Complete to define NV image");
							break;
						case 20:
							mPrinter.getDefinedNvImageKeyCodes();
							addMes("Complete to remove NV image");
							break;
						case 21:
							mPrinter.disconnect();
							addMes("Complete to download firmware.\n Please reboot the printer."); 
							break;
						default: break;
					}
					isRes = true; 
					break;
				// Full connection is recorded only after a connected state was reported, so a late
				// message 4 after state 0 leaves isConnectedFull false.
				case 4:
					if (isConnected) {
						showMes(R.string.successfully_connect_printer);
						addMes("Full Connected");
						isConnectedFull = true;
						isTryConnection = false;
					}
					isRes = true; 
					break; 
				case 5: 
					addMes(msg.getData().getString("toast"));
					isRes = true; 
					break;
				case 7: // bluetooth printers found
					if (msg.obj == null) {
						addMes("No paired device");
					} else {
					    @SuppressWarnings("unchecked")
						Set<BluetoothDevice> modifierSet = (Set<BluetoothDevice>) msg.obj;
					    if (modifierSet != null) {
						    // Only the first paired device is used: its address becomes
						    // targetPrinter and the handler returns at once, ending discovery.
						    for (BluetoothDevice modifier : modifierSet) {
						    	targetPrinter = modifier.getAddress();
								addMes("Connect printer: "+targetPrinter);
								isDiscovery = false;
								return true;
						    }
			    		} else {
							addMes("No connectable device");
							showMes(R.string.no_connectable_printer);
					    }
					}
					isRes = true; 
					break; 
				// Releases the worker spinning on isCompletePrint; false means this cut kicks no
				// drawer.
				case 8: 
					addMes("Complete to print");
					setCompletePrint(false);
					isRes = true; 
					break;
				case 9:
					String strCom = "Complete to process bitmap.";
					byte[] pixels = msg.getData().getByteArray("mono_pixels");
					if (pixels != null) {
						Intent intent = new Intent();
						intent.setAction(ACTION_COMPLETE_PROCESS_BITMAP);
						intent.putExtra(EXTRA_NAME_BITMAP_WIDTH, msg.arg1);
						intent.putExtra(EXTRA_NAME_BITMAP_HEIGHT, msg.arg2);
						intent.putExtra(EXTRA_NAME_BITMAP_PIXELS, pixels);
					}
					addMes(strCom);
					isRes = true; 
					break;
				case 10: // USB printers found
					if (msg.obj == null) {
						addMes("No connected device");
					} else if (msg.obj != null) {
						@SuppressWarnings("unchecked")
						Set<UsbDevice> modifierSet = (Set<UsbDevice>) msg.obj;
						// The first USB device becomes targetDevice, which discoveryUSB connects
						// to once isDiscovery is cleared here.
						for (UsbDevice modifier : modifierSet) {
							addMes("Connect printer,   Device name: " + modifier.getDeviceName() + ", Product ID: " + modifier.getProductId() + ", Device ID: " + modifier.getDeviceId());
							targetDevice = modifier;
							targetPrinter = modifier.getDeviceName();
							isDiscovery = false;
							return true;
						}
					}else{
						addMes("No connectable device");
					}
					isRes = true; 
					break; 
				case 11: // choose USB printer
					if (msg.obj == null) {
						addMes("No connected device");
					} else {
                        @SuppressWarnings("unchecked")
						final HashMap<String, UsbDevice> currentDeviceList = (HashMap<String, UsbDevice>) msg.obj;
                        final String[] items = currentDeviceList.keySet().toArray(new String[currentDeviceList.size()]);
                        // Lets the user pick a device by its map key; the choice connects right
                        // away from the dialog's click callback.
                        new AlertDialog.Builder(act)
                        	.setItems(items, new DialogInterface.OnClickListener() {
                        		@Override
                        		public void onClick(final DialogInterface dialog, final int which) {
                        			mPrinter.connect(currentDeviceList.get(items[which]));
                        		}
                        	}).show();
					}
					isRes = true; 
					break; 
				case 12: // network printers found
					if (msg.obj == null) {
						addMes("No connectable device");
					}
					if (msg.obj != null) {
					    @SuppressWarnings("unchecked")
						Set<String> modifierSet = (Set<String>) msg.obj;
					    if (modifierSet != null) {
					    	// Takes whichever address the set's array conversion puts first and
					    	// stops discovery.
					    	String[] modifiers = modifierSet.toArray(new String[modifierSet.size()]);
					    	int i = 0;
					    	if (i < modifiers.length) {
					    		targetPrinter = modifiers[i];
								addMes("Connect printer: "+targetPrinter);
								isDiscovery = false;
								return true;
					    	}
			    		}
					} else {
						addMes("No connectable device");
					}
					isRes = true; 
					break; 
				case 13:
					addMes("Invalid argument");
					isRes = true; 
					break;
				case 14: 
					addMes("Out of memory");
					isRes = true; 
					break;
				case 15: 
					addMes("NV memory capacity error");
					isRes = true; 
					break;
				case MESSAGE_END_WORK: isRes = true; break;
				case MESSAGE_START_WORK: isRes = true; break;
				default: break;
			}
			return isRes;
		}
	});

	/**
	 * _serverPrinter must not be null because trim is called on it. If creating BixolonPrinter
	 * throws, the error is only logged and mPrinter stays null.
	 */
	public ArbPrinterBixolon(Activity _act, String _serverPrinter, int _modelPrinter, ArbPrinterGlobal.TypeConnection _typeConnection) {
		super();
		act = _act;
		typeConnection = _typeConnection;
		serverPrinter = _serverPrinter.trim();
		modelPrinter = _modelPrinter;
		startSetting();
		
		mPrinter = null;
		isConnected = false;
		isTryConnection = false;
		try {
			mPrinter = new BixolonPrinter(act, mHandler, null);
			mPrinter.changeOperatingMode(_modelPrinter);
		} catch (Exception e) {
			addError("Printer004", e);
		}
	}

	/**
	 * Starts a connect only when neither connected nor already trying. The library reports the
	 * outcome later through the handler, so true means the request went out or nothing was needed,
	 * not that the printer is connected; false only if the connect call throws.
	 */
	public boolean open() {
		addMes("--open: 00");
		if (!isConnected) {
			addMes("--open: 01");
			if (!isTryConnection) {
				addMes("--open: 02");
				try {
					isTryConnection = true;
					if (typeConnection == ArbPrinterGlobal.TypeConnection.Bluetooth) {
						addMes("connectPrinter: Bluetooth");
						mPrinter.connect(serverPrinter);
					} else if (typeConnection == ArbPrinterGlobal.TypeConnection.Network) {
						addMes("connectPrinter: Network");
						mPrinter.connect(serverPrinter, 9100, 5000);
					} else if (typeConnection == ArbPrinterGlobal.TypeConnection.USB) {
						addMes("connectPrinter: USB");
						// With no USB device chosen, discovery runs on a separate thread because
						// discoveryUSB blocks while polling isDiscovery.
						if (targetDevice == null) {
							addMes("discoveryUSB");
							new Thread() {
								@Override
								public void run() { discoveryUSB(); }
							}.start();
						}else
							mPrinter.connect(targetDevice);
					}
				} catch (Exception e) {
					isTryConnection = false;
					addError("Printer004", e);
					showMes(R.string.connect_the_printer_error);
					addMes("namePrinter: "+serverPrinter);
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Clears isConnected directly, unlike disconnect, which leaves that to handler state 0 and
	 * instead drops targetDevice so the next USB open discovers again.
	 */
	public void close() {
		if (isConnected) {
			try {
				if (mPrinter != null)
					mPrinter.disconnect();
				isConnected = false;
				addMes("close");
			} catch (Exception e) {
				addError("Printer014", e);
			}
		}
	}
	public void disconnect() {
		if (isConnected) {
			try {
				if (mPrinter != null)
					mPrinter.disconnect();
				targetDevice = null;
				addMes("disconnect");
			} catch (Exception e) {
				addError("Printer014", e);
			}
		}
	}

	/**
	 * Polls up to 10001 one-millisecond sleeps, at least about 10 s, for the handler to clear
	 * isDiscovery, then connects to targetDevice as it stands.
	 */
	public void discoveryUSB(){
		startDiscovery();
		try {
			int i = 0;
			while (isDiscovery) {
				i++;
				Thread.sleep(1);
				if (i > 10000) {
					isDiscovery = false;
					break;
				}
			}
			mPrinter.connect(targetDevice);
		} catch (Exception e) {
			addError("Printer006", e);
		}
	}
	
	public void loadModel(Spinner mSpnSeries) {
		loadModel2(mSpnSeries, R.array.printer_list_bixolon, 2);
	}

	/**
	 * Clears the server and target names so the handler's discovery cases supply them; the USB
	 * search runs only from API 12 (HONEYCOMB_MR1), where the USB host API starts.
	 */
	public void startDiscovery() {
		isDiscovery = true;
		serverPrinter = ""; targetPrinter = "";
		try {
			if (typeConnection == ArbPrinterGlobal.TypeConnection.Bluetooth) {
				mPrinter.findBluetoothPrinters();
			} else if (typeConnection == ArbPrinterGlobal.TypeConnection.Network) {
				mPrinter.findNetworkPrinters(3000);
			} else if (typeConnection == ArbPrinterGlobal.TypeConnection.USB) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
					mPrinter.findUsbPrinters();
				}
			}
		} catch (Exception e) {
			addError("Printer010", e);
		}
	}

	/**
	 * Reached from handler message 8 and from workers after their wait; isCutPaperAuto is cleared
	 * before cutting so only one of those calls cuts. Example: a worker clears the flag and
	 * prints, message 8 just sets isCompletePrint, then the worker sets the flag and calls this,
	 * which cuts and frees the bill; a later message 8 finds the flag false.
	 */
	private void setCompletePrint(boolean isOpenDrawer) {
		if (isCutPaperAuto) {
			isCutPaperAuto = false;
			cutPaper(isOpenDrawer);
			freePrintBill(isCompleteIndex);	
		}
		isCompletePrint = true;
	}
	
	@Override
	public boolean printBills() {
		if (isBufferBill()) {
			if (!isPrintBills) {
				isPrintBills = true;
				Thread thread = new Thread() {
					@Override 
					public void run() {
						try {
							printBills2();
						} catch (Exception e) {
						} finally {
							isPrintBills = false;
						}
					}
				};
				thread.start();
				return true;
			}
		}
		return false;
	}
	/**
	 * open is posted to the UI thread while this worker blocks in waitConnect for the handler to
	 * report the connection.
	 */
	private void printBills2() {
		if (!isConnected) { 
			act.runOnUiThread(new Runnable() {
				public void run() { open(); }
			}); 
		}
		try {
			waitConnect();
			if (!isConnected) {
				showMes(R.string.printer_is_offline);
				return;
			}
			int i = -1;
			// indexBills is inclusive: with indexBills = 2, bills 0, 1 and 2 are checked.
			int n = indexBills;
			for (int index = 0; index <= n; index++) {
				if (bills[index].isPrint) {
					if (isAutoOpenDrawer) openCashDrawer();
					isCompletePrint = false;
					isCompleteIndex = index;
					isCutPaperAuto = false;
					addMes("printBitmapA: "+Integer.toString(index));
					printBitmap(bills[index].bill);
					addMes("printBitmapB: "+Integer.toString(index));
					i = -1;
					// Waits for message 8 up to 20001 sleeps of 1 ms, at least about 20 s, then
					// goes on even without it.
					while (!isCompletePrint) {
						i++;
						Thread.sleep(1);
						if (i > 20000)
							break;
					}
					// Setting the flag first makes setCompletePrint cut the paper and free this
					// bill index.
					isCutPaperAuto = true;
					setCompletePrint(false);
				}
			}
		} catch (Exception e) {
			addError("Printer025", e);
		}
	}
	
	@Override
	public void waitConnect() {
		try {
			boolean isStartConnected = false;
			int i = 0;
			if (!isConnected) addMes("not isConnected");
			while (!isConnected) { 
				isStartConnected = true;
				i++;
				Thread.sleep(1);
				if (i > 10000)
					break;
			}
			i = 0;
			if (!isConnectedFull) addMes("not isConnectedFull");
			while (!isConnectedFull) { 
				i++;
				Thread.sleep(1);
				if (i > 10000)
					break;
			}
			i = 0;
			if (isTryConnection) addMes("isTryConnection");
			while (isTryConnection) { 
				i++;
				Thread.sleep(1);
				if (i > 10000)
					break;
			}
			// The 1000 extra sleeps happen only when the first loop ran, i.e. the connection was
			// not up on entry.
			if (isStartConnected) {
				addMes("isStartConnected");
				i = 0; while (i < 1000) { i++; Thread.sleep(1); }
			}
		} catch (Exception e) {
			addError("Printer024", e);
		}
	}
	
	@Override
	public void checkAbiderBills() {
		if (!isAbiderBills) {
			isAbiderBills = true;
			Thread thread = new Thread() {
				@Override 
				public void run() {
					try {
						while (isPrintBills)
							sleep(1);
						sleep(100);
						act.runOnUiThread(new Runnable() {
							public void run() { printBills(); }
						});
						isAbiderBills = false;
					} catch (Exception e) {
						addError("Printer015", e);
						return;
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * printBillText calls this after printing, so the next setCompletePrint call cuts the paper.
	 */
	public void isCutPaperAuto() {
		isCutPaperAuto = true;
	}
	
	@Override
	public void cutPaper(boolean isOpenDrawer) {
		try {
			addMes("cutPaper");
			mPrinter.cutPaper(true);
			if (isOpenDrawer) openCashDrawer();
			if (isBuzzer) sendBuzzer();
		} catch (Exception e) {
			addError("Printer016", e);
		}
	}

	public void sendBuzzer() {
		try {
			addMes("sendBuzzer");
			byte[] buffer1 = new byte[] { 7 };
			mPrinter.executeDirectIo(buffer1, true);
		} catch (Exception e) {
			addError("Printer016", e);
		}
	}
	
	/**
	 * Errors are only logged, so callers carry on printing if the drawer command fails.
	 */
	private void openCashDrawer() {
		try {
			// ESC p: drawer kick pulse
			byte[] buffer = new byte[] {0x1B, 0x70, 0x00, 0x19, (byte)0xFA};
			mPrinter.executeDirectIo(buffer, true);
			addMes("openCashDrawer");
		} catch (Exception e) {
			addError("Printer017", e);
		}
	}
	
	/**
	 * Returns at once; the worker kicks the drawer after waitConnect, or shows the offline message
	 * if no connection comes.
	 */
	public void openCashDrawerConnected() {
		if (!isConnected) { 
			act.runOnUiThread(new Runnable() {
				public void run() { open(); }
			});
		}
		Thread thread = new Thread() {
			@Override 
			public void run() {
				try {
					waitConnect();
					if (!isConnected) {
						showMes(R.string.printer_is_offline);
						return;
					}
					openCashDrawer();
				} catch (Exception e) {
					addError("Printer002", e);
					return;
				}
			}
		};
		thread.start();
	}

	/**
	 * Always returns true with failures only logged; the barcode is framed by line feeds and a
	 * form feed, using fixed symbology and position arguments.
	 */
	public boolean printBarcode2(String barcode, int barcodeWidth, int barcodeHeight) { 
		try {
			mPrinter.lineFeed(0, true);
			mPrinter.print1dBarcode(barcode, 69, 0, barcodeWidth, barcodeHeight, 0, false);
			mPrinter.formFeed(true);
			mPrinter.lineFeed(4, true);
		} catch (Exception e) {
			addError("Printer021", e);
		}
		return true; 
	}
	
	/**
	 * Synchronized test-and-set, so one worker holds isPrintBillText while others spin in 1 ms
	 * sleeps until it is released.
	 */
	private synchronized boolean takePrintBillText() {
		if (isPrintBillText)
			return false;
		isPrintBillText = true;
		return true;
	}

	/**
	 * Prints number copies, each pausing about 100 ms, then waiting up to about 20 s for message 8
	 * before cutting via setCompletePrint; with number of zero or less nothing prints, but the
	 * lock is still taken and released.
	 */
	public void printBarcode(final String barcode, final int barcodeWidth, final int barcodeHeight, final int number) {
		if (!isConnected) { 
			act.runOnUiThread(new Runnable() {
				public void run() { open(); }
			});
		}
		Thread thread = new Thread() {
			@Override 
			public void run() {
				// isHeld lets finally release the lock only if this thread took it.
				boolean isHeld = false;
				try {
					waitConnect();
					if (!isConnected) {
						showMes(R.string.printer_is_offline);
						return;
					}
					while (!takePrintBillText())
						sleep(1);
					isHeld = true;
					// Waits for the connection again after the lock, whose spin has no time limit.
					waitConnect();
					for (int i=0; i < number; i++) {
						if (isAutoOpenDrawer) { openCashDrawer(); }
						isCompletePrint = false;
						isCutPaperAuto = false;
						printBarcode2(barcode, barcodeWidth, barcodeHeight);
						int j = 0; while (j < 100) { j++; Thread.sleep(1); }
						j = 0;
						while (!isCompletePrint) {
							j++;
							Thread.sleep(1);
							if (j > 20000)
								break;
						}
						isCutPaperAuto = true;
						setCompletePrint(false);
					}
				} catch (Exception e) {
					addError("Printer002", e);
					return;
				} finally {
					if (isHeld) isPrintBillText = false;
				}
			}
		};
		thread.start();
	}
	
	@Override
	public boolean printBitmap(Bitmap bmp) {
		try {
			if (bmp != null && !bmp.isRecycled()) {
				mPrinter.printBitmap(bmp, 0, -1, 50, true);
			}
		} catch (Exception e) {
			addError("Printer017", e);
		}
		return true;
	}

	@Override
	public boolean printText(String res, String fontNameEng, boolean isBold) {
		try {
			if (alignmentDef == ArbPrinterGlobal.TAlignment.Right)
				mPrinter.printDotMatrixText(res, 2, 0, 0, true);
			else
				mPrinter.printDotMatrixText(res, 0, 0, 0, true);
		} catch (Exception e) {
			addError("Printer021", e);
		}
		return true;
	}
	
	/**
	 * A worker takes the lock, then hands it to a UI-thread runnable: isHeld is cleared after
	 * posting so this thread's finally keeps the lock, and the runnable's own finally releases it
	 * once printBillText2 has run.
	 */
	public void printBillText(final ArbPrinterGlobal.TBillText[] billText) {
		if (!isConnected) { 
			act.runOnUiThread(new Runnable() {
				public void run() { open(); }
			});
		}
		Thread thread = new Thread() {
			@Override 
			public void run() {
				boolean isHeld = false;
				try {
					waitConnect();
					if (!isConnected) {
						addMes("printBills2: 02");
						showMes(R.string.printer_is_offline);
						return;
					}
					addMes("printBillTextBixolon");
					while (!takePrintBillText())
						sleep(1);
					isHeld = true;
					waitConnect();
					
					act.runOnUiThread(new Runnable() {
						public void run() {
							try {
								printBillText2(billText); isCutPaperAuto();
							} finally {
								isPrintBillText = false;
							}
						}
					});
					isHeld = false;
					
				} catch (Exception e) {
					addError("Printer002", e);
					return;
				} finally {
					if (isHeld)
						isPrintBillText = false;
				}
			}
		};
		thread.start();
	}
	
	@Override
	public void printTested(final Bitmap bmpBill) {
		try {
			final ProgressDialog dialog = ProgressDialog.show(act, "", act.getString(R.string.tested_please_wait), true);
			Thread thread = new Thread() {
				@Override 
				public void run() {
					try {
						sleep(50);
						if (!isConnected) { 
							act.runOnUiThread(new Runnable() {
								public void run() { open(); }
							}); 
						}
						waitConnect();
						openCashDrawer();
	        			isCompletePrint = false;
						isCutPaperAuto = false;
						if (bmpBill != null)
							printBitmap(bmpBill);
						int i = 0;
						while (!isCompletePrint) { 
							i++;
							Thread.sleep(1);
							if (i > 20000)
								break;
						}
						isCutPaperAuto = true;
	        			setCompletePrint(false);
						sleep(500);
						isPrintTest = true;
						try {
							disconnect();
							sleep(500);
						} finally {
							// isPrintTest is reset even if disconnect throws, so later real
							// disconnects are reported again.
							isPrintTest = false;
						}
						dialog.cancel();
					} catch (Exception e) {
						addError("Printer022", e);
						dialog.cancel();
					}
				}
			};
			thread.start();
		} catch (Exception e) {
			addError("Printer023", e);
		}
	}

}
