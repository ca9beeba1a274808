/*
 * Holds printer settings, queues bill bitmaps in a growable array and logs progress into a shared
 * static text buffer. printBill adds a bill to the queue and calls printBills; if that returns
 * false it calls checkAbiderBills. Both are hooks that do nothing here, as do printText and
 * printBitmap, so subclasses supply the real output. startSetting has to run before printBill,
 * because it creates the bills array that printBill indexes and grows. printBillText2 lays out
 * rows of text as 40-column lines with a footer and sends the result to printText, and loadModel2
 * fills a spinner from a string-array resource.
 */
package com.dalvevex.arbprint;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Arrays;

public class ArbPrinterBase {
    /**
     * Tags that addError puts in front of the exception text; for example, freePrintBill uses
     * Error018, printBillText2 uses Error019, freeBitmap uses Error020 and showMes uses Error003.
     */
    public final String Error001 = "Printer001";
    public final String Error002 = "Printer002";
    public final String Error003 = "Printer003";
    public final String Error004 = "Printer004";
    public final String Error005 = "Printer005";
    public final String Error006 = "Printer006";
    public final String Error007 = "Printer007";
    public final String Error008 = "Printer008";
    public final String Error009 = "Printer009";
    public final String Error010 = "Printer010";
    public final String Error011 = "Printer011";
    public final String Error012 = "Printer012";
    public final String Error013 = "Printer013";
    public final String Error014 = "Printer014";
    public final String Error015 = "Printer015";
    public final String Error016 = "Printer016";
    public final String Error017 = "Printer017";
    public final String Error018 = "Printer018";
    public final String Error019 = "Printer019";
    public final String Error020 = "Printer020";
    public final String Error021 = "Printer021";
    public final String Error022 = "Printer022";
    public final String Error023 = "Printer023";
    public final String Error024 = "Printer024";
    public final String Error025 = "Printer025";
    public final String Error026 = "Printer026";
    /**
     * Static, so every printer instance appends to the same log text; addMes adds one line per
     * call and addError one "Error:" line.
     */
    public static String message = "";
    public int modelPrinter = 0;
    public Activity act;
    public final int timeWaiting = 10000;
    public boolean isCutPaperAuto = false;
    public boolean isAutoOpenDrawer = false;
    public ArbPrinterGlobal.TypeConnection typeConnection = ArbPrinterGlobal.TypeConnection.Network;
    public String serverPrinter = "";
    public String serverPrinterConnect = "";
    public String targetPrinter = "";
    public ArbPrinterGlobal.TAlignment alignmentDef = ArbPrinterGlobal.TAlignment.Left;
    public boolean isPrintBills = false;
    public boolean isCompletePrint = true;
    public boolean isConnected = false;
    public boolean isPrintBillText = false;
    public boolean isPrintTest = false;
    public boolean isBuzzer = false;
    /**
     * printBillText2 adds footerPrint * 2 footer rows, so the default of 3 gives 6 rows.
     */
    public int footerPrint = 3;
    public boolean isAbiderBills = false;

    public int isCompleteIndex = -1;
    /**
     * Index of the last used slot in bills; -1 means the queue is empty.
     */
    public int indexBills = -1;
    public TBill[] bills;

    /**
     * One queued bill and its print options. isPrint starts true and is cleared by freePrintBill,
     * which marks the slot as done so the queue can reset.
     */
    public class TBill {
        public Bitmap bill;
        public boolean isPrint;
        public String server;
        public boolean isBuzzer;
        public boolean isOpenDrawer;

        public TBill(Bitmap b) {
            bill = b;
            isPrint = true;
            server = "";
            isBuzzer = false;
            isOpenDrawer = false;
        }
    }

    /**
     * Spinner entry: ArrayAdapter shows the text from toString, and the constant is the entry's
     * position in the resource array.
     */
    public class SpnModelsItem {
        private String mModelName = "";
        private int mModelConstant = 0;

        SpnModelsItem(String modelName, int modelConstant) {
            mModelName = modelName;
            mModelConstant = modelConstant;
        }

        public int getModelConstant() {
            return mModelConstant;
        }

        public String toString() { return mModelName; }
    }

    public void waitConnect() {
    }

    /**
     * Returns the print-state flags to idle; the bill queue and indexBills are left as they are.
     */
    public void restartSettingPrinter() {
        isCompletePrint = true;
        isAbiderBills = false;
        isPrintBills = false;
    }

    /**
     * Scans slots 0 to indexBills for a bill still marked isPrint. With indexBills at -1 the loop
     * does not run, so it returns false without reading bills.
     */
    public boolean isBufferBill() {
        boolean result = false;
        for (int i = 0; i <= indexBills; i++) {
            if (bills[i].isPrint) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean printBill(Bitmap bmp) {
        return printBill(bmp, serverPrinter, isBuzzer, isAutoOpenDrawer);
    }

    public boolean printBill(Bitmap bmp, String printerserver, boolean isBuzzer, boolean isOpenDrawer) {
        // When nothing is pending, the index restarts so slots are reused from 0; for example,
        // after three bills (indexBills 2) are all freed, the next bill goes to slot 0, not slot
        // 3.
        if (!isBufferBill()) indexBills = -1;
        indexBills += 1;
        // The index only passes the end while some earlier bill is still pending; then the array
        // doubles, 100 to 200 slots, and keeps the existing entries.
        if (indexBills >= bills.length) bills = Arrays.copyOf(bills, bills.length * 2);
        addMes("printStep_a: " + Integer.toString(indexBills));
        bills[indexBills] = new TBill(bmp);
        bills[indexBills].server = printerserver;
        bills[indexBills].isBuzzer = isBuzzer;
        bills[indexBills].isOpenDrawer = isOpenDrawer;
        // The subclass hook does the actual printing; a false result hands control to
        // checkAbiderBills, and that result is also returned to the caller.
        boolean isEnable = printBills();
        if (!isEnable) checkAbiderBills();
        return isEnable;
    }

    /**
     * Frees the bitmap and clears isPrint so isBufferBill stops counting the slot. An index of -1,
     * a null array, an out-of-range index or an empty slot is ignored.
     */
    public void freePrintBill(int index) {
        try {
            if (index != -1 && bills != null && index < bills.length && bills[index] != null) {
                freeBitmap(bills[index].bill);
                bills[index].isPrint = false;
            }
        } catch (Exception e) {
            addError(Error018, e);
        }
    }

    // Printing hooks for subclasses
    public boolean printBills() {return false;}
    public void checkAbiderBills() {}
    public void cutPaper(boolean isOpenDrawer) {}
    public boolean printBitmap(Bitmap bmp) {return false;}

    public boolean printText(String text, String server, boolean isTestPrint) {return false;}

    /**
     * Shorter overload that prints to the configured serverPrinter.
     */
    public void printBillText2(ArbPrinterGlobal.TBillText[] billText) {
        printBillText2(billText, serverPrinter, isBuzzer);
    }

    public void printBillText2(ArbPrinterGlobal.TBillText[] billText, String server, boolean isTestPrint) {
        try {
            addMes("printBillText2");
            // Errors inside the layout are logged with their message only; the outer catch adds
            // Error019 if that logging itself fails.
            try {
                // Lines are collected in "text" while the alignment stays the same,
                // and moved to "textPrint" whenever the alignment changes
                ArbPrinterGlobal.TAlignment textAlign = ArbPrinterGlobal.TAlignment.Center;
                String textLeft = "";
                String textCenter = "";
                String textRight = "";
                String lineNormal = "";
                String text = "";
                String textPrint = "";

                // Null rows are skipped; each other row can add a separator and one or more text
                // lines.
                for (int i = 0; i < billText.length; i++) {
                    if (billText[i] != null) {
                        textLeft = billText[i].textLeft;
                        textRight = billText[i].textRight;
                        textCenter = billText[i].textCenter;
                        // A separator is 40 dashes and always counts as left-aligned.
                        if (billText[i].isLine) {
                            lineNormal = "";
                            for (int j = 0; j < 40; j++) {
                                lineNormal += "-";
                            }
                            if (textAlign == ArbPrinterGlobal.TAlignment.Left) {
                                text += "\n" + lineNormal;
                            } else {
                                textPrint += text;
                                text = "\n" + lineNormal;
                                textAlign = ArbPrinterGlobal.TAlignment.Left;
                            }
                        }
                        // A row with left and right text and no center text becomes one padded
                        // line. For "Total" (5) and "9.50" (4), numSpace is 31, and because
                        // txtSpace starts with one space the line has 32 spaces and 41 characters.
                        // If numSpace is negative, a single space is used.
                        if (!textLeft.equals("") && !textRight.equals("") && textCenter.equals("")) {
                            int numSpace = 40 - textLeft.length() - textRight.length();
                            String txtSpace = " ";
                            for (int i1 = 0; i1 < numSpace; i1++)
                                txtSpace = txtSpace.concat(" ");
                            if (textAlign == ArbPrinterGlobal.TAlignment.Left) {
                                text += "\n" + textLeft + txtSpace + textRight;
                            } else {
                                textPrint += text;
                                text = "\n" + textLeft + txtSpace + textRight;
                                textAlign = ArbPrinterGlobal.TAlignment.Left;
                            }
                        } else {
                            // Otherwise each non-empty part becomes its own line, in the order
                            // left, center, right, and each part may start a new alignment run.
                            if (!textLeft.equals("")) {
                                if (textAlign == ArbPrinterGlobal.TAlignment.Left) {
                                    text += "\n" + textLeft;
                                } else {
                                    textPrint += text;
                                    text = "\n" + textLeft;
                                    textAlign = ArbPrinterGlobal.TAlignment.Left;
                                }
                            }
                            if (!textCenter.equals("")) {
                                if (textAlign == ArbPrinterGlobal.TAlignment.Center) {
                                    text += "\n" + textCenter;
                                } else {
                                    textPrint += text;
                                    text = "\n" + textCenter;
                                    textAlign = ArbPrinterGlobal.TAlignment.Center;
                                }
                            }
                            if (!textRight.equals("")) {
                                if (textAlign == ArbPrinterGlobal.TAlignment.Right) {
                                    text += "\n" + textRight;
                                } else {
                                    textPrint += text;
                                    text = "\n" + textRight;
                                    textAlign = ArbPrinterGlobal.TAlignment.Right;
                                }
                            }
                        }
                    }
                }
                // Footer row i holds i + 1 carets, padded with one space on each side until it is
                // at least 38 characters long; 1 caret grows to 39 characters, 2 carets to 38.
                for (int i = 0; i < (footerPrint * 2); i++) {
                    String strSing = "";
                    for (int j = 0; j <= i; j++) {
                        strSing += "^";
                    }
                    while (strSing.length() < 38) {
                        strSing = " " + strSing + " ";
                    }
                    text += "\n" + strSing;
                }
                // Adds the last open run, including the footer, before everything is sent to
                // printText in one call.
                textPrint += text;
                printText(textPrint, server, isTestPrint);
                // Set only after printText returns without throwing.
                isCutPaperAuto = true;
            } catch (Exception e) {addMes(e.getMessage());}
        } catch (Exception e) {
            addError(Error019, e);
        }
    }

    public void printTested(Bitmap bmpBill) {
    }

    public void addMes(String mes) {
        message += mes + "\n";
    }

    public void addError(String mes, Exception e) {
        message += "Error:" + mes + ": " + e.getMessage() + "\n";
    }

    /**
     * mesID is a string resource id. The Toast and the log line run on the UI thread through
     * runOnUiThread; Error003 is logged if posting fails.
     */
    public void showMes(final int mesID) {
        try {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addMes("mes: " + act.getString(mesID));
                    Toast.makeText(act, mesID, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            addError(Error003, e);
        }
    }

    /**
     * Creates a new queue and drops any queued bills; printBill needs the bills array made here.
     */
    public void startSetting() {
        isCompleteIndex = -1;
        indexBills = -1;
        // Initial capacity of 100 slots. The array grows when every slot holds a pending bill.
        bills = new TBill[100];
    }

    /**
     * Skips null bitmaps and bitmaps that are already recycled, so freeing the same bill twice is
     * harmless.
     */
    public void freeBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        } catch (Exception e) {
            addError(Error020, e);
        }
    }

    /**
     * Each resource string becomes an item whose constant is its array index, and then pos is
     * selected; pos has to be a valid position in that array.
     */
    public void loadModel2(Spinner mSpnSeries, int arrayID, int pos) {
        ArrayAdapter<SpnModelsItem> seriesAdapter =
                new ArrayAdapter<SpnModelsItem>(act, android.R.layout.simple_spinner_item);
        seriesAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        seriesAdapter.clear();


        String[] testArray = act.getResources().getStringArray(arrayID);

        for (int i = 0; i < testArray.length; i++) {
            seriesAdapter.add(new SpnModelsItem(testArray[i], i));
        }


        mSpnSeries.setAdapter(seriesAdapter);
        mSpnSeries.setSelection(pos);
    }
}
