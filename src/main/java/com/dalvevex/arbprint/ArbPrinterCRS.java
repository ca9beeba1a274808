/*
 * Drives an ESC/POS printer through a Wi-Fi port, building on a base class that holds the
 * connection state, the bill buffer and logging. For network printers, each job opens the port
 * through connTask, prints, runs setCompletePrint and closes the port again; other connection
 * types print straight to mPrinter. Bill-text and barcode jobs start on background threads, take
 * the shared isPrintBillText flag one at a time, and post the printing to the UI thread. Callers
 * arm isCutPaperAuto before printing, and setCompletePrint uses it up to cut the paper and call
 * freePrintBill for isCompleteIndex.
 */
package com.dalvevex.arbprint;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Spinner;

import com.andprn.jpos.printer.ESCPOSPrinter;
import com.andprn.port.android.WiFiPort;
import com.andprn.request.android.RequestHandler;

public class ArbPrinterCRS extends ArbPrinterBase {
	private ESCPOSPrinter mPrinter = null;
	private WiFiPort wifiPort;
	/**
	 * Request-handler thread started by connTask on each connect; disconnect and portClose
	 * interrupt it and set it back to null.
	 */
	private Thread hThread;

	/**
	 * Setup errors are logged rather than thrown, so startSetting runs even when creating the port
	 * or printer fails.
	 */
	public ArbPrinterCRS(Activity activity, final String printerServer, final int indexPrinter,
			final ArbPrinterGlobal.TypeConnection typeConnect) {
		try {
			act = activity;
			typeConnection = typeConnect;
			serverPrinter = printerServer.trim();
			modelPrinter = indexPrinter;
			wifiPort = WiFiPort.getInstance();
			mPrinter = new ESCPOSPrinter();
		} catch (Exception e) {
			addError("Printer004", e);
		}
		startSetting();
	}

	/**
	 * No socket is opened here, because ports are opened per job in portOpen. The method looks up
	 * the model name for the log and, for Network only, marks the printer connected. It returns
	 * false only when the lookup throws, for example when modelPrinter is outside the array.
	 */
	public boolean open() {
		boolean ret = true;
		if (!isConnected) {
			try {
				String[] mListPrinter = act.getResources().getStringArray(
						R.array.printer_list_esc);
				String modelName = mListPrinter[modelPrinter];
				addMes("model: " + modelName);
				if (typeConnection == ArbPrinterGlobal.TypeConnection.Network) {
					addMes("connectPrinterCRS: Network");
					isConnected = true;
				}
			} catch (Exception e) {
				ret = false;
				addError("Printer004", e);
				showMes(R.string.connect_the_printer_error);
				addMes("namePrinter: " + serverPrinter);
			}
		}
		return ret;
	}

	public void disconnect() {
		if (isConnected) {
			try {
				if (wifiPort != null) {
					wifiPort.disconnect();
				}
				if ( hThread != null && hThread.isAlive() ) {
					hThread.interrupt();
					hThread = null;
				}
				isConnected = false;
				addMes("disconnect");
			} catch (Exception e) {
				addError("Printer014", e);
			}
		}
	}

	public void loadModel(final Spinner mSpnSeries) {
		loadModel2(mSpnSeries, R.array.printer_list_esc, 0);
	}

	/**
	 * Returns true only when a print thread was started; a call while bills are printing returns
	 * false, and the finally block clears isPrintBills even if printing throws.
	 */
	@Override
	public boolean printBills() {
		boolean ret = false;
		if ( isBufferBill() && !isPrintBills ) {
			isPrintBills = true;
			new Thread() {
				public void run() {
					try {
						printBills2();
					} catch (Exception e) {
					} finally {
						isPrintBills = false;
					}
				}
			}.start();
			ret = true;
		}
		return ret;
	}

	private void printBills2() {
		try {
			int index = 0;
			// indexBills is copied so bills added during the run wait for the next run; the bound
			// is inclusive, so indexBills is the index of the last bill.
			int indexBillsHold = indexBills;
			while ( index <= indexBillsHold ) {
				if ( bills[index].isPrint ) {
					// Tells setCompletePrint which bill index to pass to freePrintBill once this
					// bitmap is done.
					isCompleteIndex = index;
					isCutPaperAuto();
					printBitmap(bills[index].bill, bills[index].server,
								bills[index].isBuzzer, bills[index].isOpenDrawer);
				}
				index++;
			}
		} catch (Exception e) {
			addError("Printer025", e);
		}
	}

	/**
	 * Only one waiter runs at a time. It polls every 1 ms until the current print ends, waits 100
	 * ms, then posts printBills to the UI thread. isAbiderBills is cleared once the work is
	 * posted, not once it has printed.
	 */
	public void checkAbiderBills() {
		addMes("checkAbiderBills: 00");
		if ( !isAbiderBills ) {
			isAbiderBills = true;
			new Thread() {
				public void run() {
					try {
						while ( isPrintBills ) {
							sleep(1);
						}
						sleep(100);
						act.runOnUiThread(new Runnable() {
							@Override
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

	// Marks that the paper is cut and the bill freed once the current print completes
	/////////////////////////////////////////////////////////////
	public void isCutPaperAuto() {
		isCutPaperAuto = true;
	}

	/**
	 * Does nothing unless a job armed the flag, so each armed job cuts once; the flag is cleared
	 * before cutting so a nested call cannot cut twice.
	 */
	private void setCompletePrint(boolean isBuzzer, boolean isOpenDrawer) {
		if ( isCutPaperAuto ) {
			isCutPaperAuto = false;
			cutPaper(isBuzzer, isOpenDrawer);
			freePrintBill(isCompleteIndex);
		}
	}

	public void cutPaper(boolean isBuzzer, boolean isOpenDrawer) {
		try {
			addMes("cutPaper");
			mPrinter.cutPaper();

			// The drawer opens after the cut and the buzzer sounds after that; sendBuzzer only
			// writes a log entry.
			if ( isOpenDrawer ) {
				openCashDrawer();
			}
			if ( isBuzzer ) {
				sendBuzzer();
			}
		} catch (Exception e) {
			addError("Printer016", e);
		}
	}

	public void sendBuzzer() {
		try {
			addMes("sendBuzzer");
		} catch (Exception e) {
			addError("Printer016", e);
		}
	}

	private void openCashDrawer() {
		try {
			mPrinter.openDrawer(0, 100, 200);
			addMes("openCashDrawer");
		} catch (Exception e) {
			addError("Printer017", e);
		}
	}

	/**
	 * Runs on its own thread. For Network it opens the port for this one command and closes it
	 * only if the open succeeded.
	 */
	public void openCashDrawerConnected(final String server) {
		new Thread() {
			public void run() {
				try {
					if ( typeConnection == ArbPrinterGlobal.TypeConnection.Network ) {
						if ( portOpen(server) ) {
							openCashDrawer();
							portClose(server);
						}
					} else {
						openCashDrawer();
					}
				} catch (Exception e) {
					addError("Printer002", e);
				}
			}
		}.start();
	}
	/////////////////////////////////////////////////////////////

	public void waitConnect() {
		try {
			if ( typeConnection == ArbPrinterGlobal.TypeConnection.USB ) {
				int index = 0;
				while ( index <= 100 ) {
					if ( isConnected ) {
						break;
					}
					index++;
					Thread.sleep(1);
				}
			}

			int index2 = 0;
			while ( index2 < 100 ) {
				index2++;
				Thread.sleep(1);
			}
		} catch (Exception e) {
    		addError("Printer024", e);
		}
	}

	public boolean portOpen(final String server) {
		boolean ret = true;
		try {
			// The connection runs in an AsyncTask and this waits for its result, so true means
			// the port is connected.
			connTask mConn = new connTask();
			ret = mConn.execute(new String[] { server }).get().intValue() == 0;
			addMes("portOpen OK: " + server);
		} catch (Exception e) {
			ret = false;
			addError("Printer017", e);
		}
		return ret;
	}

	public boolean portClose(String server) {
		boolean ret = true;
		try {
			// waitConnect delays the close by at least about 100 ms after the last print call.
			waitConnect();
			if (wifiPort != null) {
				wifiPort.disconnect();
			}
			if ( hThread != null && hThread.isAlive() ) {
				hThread.interrupt();
				hThread = null;
			}
			addMes("PortClose: " + server);
		} catch (Exception e) {
			ret = false;
			addError("Printer017", e);
		}
		return ret;
	}

	/**
	 * Prints count copies, arming and completing each one, so every copy gets its own cut. On
	 * Network the port is opened once for all copies; a count of zero or less still opens and
	 * closes the port.
	 */
	public void printBarcode22(final String data, final int type, final int height, final int count,
					final String server, final boolean isBuzzer, final boolean isOpenDrawer) {
		try {
			try {
				if ( typeConnection == ArbPrinterGlobal.TypeConnection.Network ) {
					if ( portOpen(server) ) {
						int i = 0;
						while ( i < count ) {
                			isCutPaperAuto();
							mPrinter.printBarCode("{B" + data, 111, height, type, 1, 2);
							setCompletePrint(isBuzzer, isOpenDrawer);
				 			i++;
				 		}
				 		portClose(server);
					}
				} else {
					int i2 = 0;
					while ( i2 < count ) {
						isCutPaperAuto();
						mPrinter.printBarCode("{B" + data, 111, height, type, 1, 2);
						setCompletePrint(isBuzzer, isOpenDrawer);
						i2++;
					}
				}
			} catch (Exception e) {
				addError("Printer021", e);
			}
		} catch (Exception e) {
			addError("Printer025", e);
		}
	}

	/**
	 * Synchronized so that checking and taking the flag happen together; it returns true only to
	 * the caller that took a free flag.
	 */
	private synchronized boolean takePrintBillText() {
		if (isPrintBillText)
			return false;
		isPrintBillText = true;
		return true;
	}

	/**
	 * Returns true at once, before anything prints; errors surface only in the log.
	 */
	public boolean printBarcode(final String data, final int type, final int height, final int count,
					final String server, final boolean isBuzzer, final boolean isOpenDrawer) {
		new Thread() {
			public void run() {
				boolean isHeld = false;
				try {
					// isPrintBillText makes barcode and bill-text jobs wait for each other. It is
					// cleared when the posted work has run.
					while ( !takePrintBillText() ) {
						Thread.sleep(1);
					}

					isHeld = true;
					waitConnect();
					act.runOnUiThread(new Runnable() {
						public void run() {
							try {
								isCutPaperAuto();
								printBarcode22(data, type, height, count, server, isBuzzer, isOpenDrawer);
							} finally {
								isPrintBillText = false;
							}
						}
					});
					// The posted Runnable now releases the flag, so clearing isHeld keeps finally
					// from freeing it while the print is still pending.
					isHeld = false;
				} catch (Exception e) {
					addError("Printer002", e);
				} finally {
					if (isHeld) isPrintBillText = false;
				}
			}
		}.start();
		return true;
	}

	/////////////////////////////////////////////////////////////

	// Tall bitmaps are printed in slices of 2000 rows
	public void printBitmap22(final Bitmap bmp) throws Exception {
		int t = 0;
		int h = 2000;
		if ( bmp.getHeight() >= 2000 ) {
			boolean isEnable = true;
			while ( isEnable ) {
				int hight = h;
				// Worked example for height 4500: slices start at t=0 (2000 rows), t=2000 (2000
				// rows) and t=4000 (500 rows, the last). For height 4000, the second slice ends
				// the loop because 2000+2000 >= 4000.
				if ( t + h >= bmp.getHeight() ) {
					hight = bmp.getHeight() - t;
					isEnable = false;
				}
				try {
					Bitmap b = Bitmap.createBitmap(bmp, 0, t, bmp.getWidth(), hight);
					mPrinter.printBitmap(b, 1, 0);
					// Each slice is passed to freeBitmap after printing; the source bitmap is not.
					freeBitmap(b);
					t += h;
				} catch (Exception e) {
					addError("Printer026", e);
					// A failed slice stops the loop, so the remaining rows are skipped and no
					// exception reaches the caller.
					return;
				}
			}
		} else {
			mPrinter.printBitmap(bmp, 1, 0);
		}
	}

	/**
	 * A null or recycled bitmap is skipped. The result is always true, so failures show only in
	 * the log.
	 */
	public boolean printBitmap(Bitmap bmp, String server, boolean isBuzzer, boolean isOpenDrawer) {
		try {
			if ( bmp != null && !bmp.isRecycled() ) {
				if ( typeConnection == ArbPrinterGlobal.TypeConnection.Network ) {
					if ( portOpen(server) ) {
						printBitmap22(bmp);
						// On Network there is a delay before completion, so the cut follows the
						// bitmap data.
						waitConnect();
						setCompletePrint(isBuzzer, isOpenDrawer);
						portClose(server);
					}
				} else {
					addMes("printBitmap: " + serverPrinter);
					printBitmap22(bmp);
					setCompletePrint(isBuzzer, isOpenDrawer);
				}
			}
		} catch (Exception e) {
			addError("Printer017", e);
		}
		return true;
	}

	@Override
	public boolean printText(String text, String server, boolean isBuzzer) {
		// Falls back to isAutoOpenDrawer when the caller gives no drawer choice.
		return printText(text, server, isBuzzer, isAutoOpenDrawer);
	}
	public boolean printText(String text, String server, boolean isBuzzer, boolean isOpenDrawer) {
		try {
			if ( typeConnection == ArbPrinterGlobal.TypeConnection.Network ) {
				if ( portOpen(server) ) {
                	isCutPaperAuto();
					mPrinter.printNormal(text);
					setCompletePrint(isBuzzer, isOpenDrawer);
					portClose(server);
				}
			} else {
				// This branch does not arm isCutPaperAuto, so setCompletePrint cuts only if an
				// earlier call armed it.
				mPrinter.printNormal(text);
				setCompletePrint(isBuzzer, isOpenDrawer);
			}
		} catch (Exception e) {
			addError("Printer021", e);
		}
		return true;
	}

	/**
	 * Uses the same flag handshake as printBarcode, so a bill-text job and a barcode job never
	 * overlap.
	 */
	public void printBillText(final ArbPrinterGlobal.TBillText[] billText, final String server, final boolean isBuzzer) {
		new Thread() {
			public void run() {
				boolean isHeld = false;
				try {
					while ( !takePrintBillText() ) {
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
				} catch (Exception e) {
					addError("Printer002", e);
				} finally {
					if (isHeld) isPrintBillText = false;
				}
			}
		}.start();
	}

	/////////////////////////////////////////////////////////////

	public void printTested(final Bitmap bmpBill) {
		try {
			final ProgressDialog dialog = ProgressDialog.show(act, "",
					act.getString(R.string.tested_please_wait), true);
			new Thread(){
				public void run() {
					try {
						sleep(100);
						open();
						waitConnect();
						isCutPaperAuto();
						if ( bmpBill != null ) {
							printBitmap(bmpBill, serverPrinter, isBuzzer, true);
						}
						sleep(500);
						dialog.cancel();
					} catch (Exception e) {
						addError("Printer022", e);
						dialog.cancel();
					}
				}
			}.start();
		} catch (Exception e) {
    		addError("Printer023", e);
		}
	}

	/**
	 * doInBackground connects the shared WiFiPort to the given address and starts the
	 * request-handler thread in hThread. It returns 0 on success and -1 on any failure, which
	 * portOpen turns into true or false; onPostExecute only logs.
	 */
	private class connTask extends AsyncTask<String, Void, Integer> {

		protected void onPreExecute() {
			super.onPreExecute();
			addMes("PreExecute");
		}

		protected Integer doInBackground(String... params) {
			Integer retVal;
			try {
				wifiPort.connect(params[0]);
				RequestHandler rh = new RequestHandler();
				hThread = new Thread(rh);
				hThread.start();
				retVal = Integer.valueOf(0);
				addMes("connect wifi: " + params[0]);
			} catch (Exception e) {
				addError("Error010", e);
				retVal = -1;
			}
			return retVal;
		}

		protected void onPostExecute(Integer result) {
			try {
				if (result.intValue() == 0) {
					addMes("Wi-Fi Connected");
				} else {
					addMes("No Connected");
				}
			} catch (Exception e) {
				addError("Error010", e);
			}
			super.onPostExecute(result);
		}
	}

}
