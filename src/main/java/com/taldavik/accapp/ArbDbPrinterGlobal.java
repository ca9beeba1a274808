/*
 * Sends the app's printed output to the printer set up for a user or for a product part. That
 * output covers POS receipts, bills, bonds, fund movements, migrations, part orders, barcodes,
 * reports and cash-drawer commands. Each public entry point starts a background thread, which
 * reads the Printers row into a TPrinter, updates the document's row where needed, and renders a
 * Bitmap or a TBillText array. The send itself is posted with act.runOnUiThread. Device objects
 * are cached per instance: up to ten Bixolon and ten Epson devices, matched by connection or
 * server plus model, and one ESC and one CRS device. With Setting.isPrintPreview on, rendered
 * images open in GeneralPreview instead of going to a printer.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Bitmap;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbprint.ArbPrinterBixolon;
import com.dalvevex.arbprint.ArbPrinterCRS;
import com.dalvevex.arbprint.ArbPrinterESC;
import com.dalvevex.arbprint.ArbPrinterEpson;
import com.dalvevex.arbprint.ArbPrinterGlobal;
import com.dalvevex.arbstandard.ArbImage;

/**
 * The device caches live in the instance, so a new instance builds new device objects. Every call
 * to the getPrinterBixolon, getPrinterEpson, getPrinterESC and getPrinterCRS factories in this
 * class is made from a Runnable run on the activity's UI thread.
 */
public class ArbDbPrinterGlobal {
    /**
     * Values come from the integer Printers.Company column through getPrinterName. General is the
     * fallback, and it prints bitmaps through a fresh ArbPrinterGlobal rather than a cached
     * device.
     */
    public enum PrinterCompany{General, Epson, Bixolon, ESC, CRS}
    /**
     * Ten-slot cache, filled from slot 0 upward by getPrinterBixolon. It stays null until the
     * first Bixolon job and is set back to null by close().
     */
    private ArbPrinterBixolon[] printerBixolon;
    /**
     * Ten-slot Epson cache with the same filling and reset rules as printerBixolon.
     */
    private ArbPrinterEpson[] printerEpson;
    /**
     * Single ESC device, built and opened by the first ESC job with that job's server and model,
     * then returned for every later ESC job.
     */
    private ArbPrinterESC printerESC;
    /**
     * Single CRS device with the same create-once rule as printerESC.
     */
    private ArbPrinterCRS printerCRS;

    /**
     * Adapter handed over by printFund for the Fund layout. printFund writes it while holding the
     * instance lock, and printBillNew reads it into a local at its start.
     */
    private MovementFundAdapter movementFundAdapter;

    /**
     * Compares the Company value with the four Const IDs in turn and returns the first match. A
     * value matching none of them yields General.
     */
    public PrinterCompany getPrinterName(int index){
        if (index == Const.printerBixolonID){
            return PrinterCompany.Bixolon;
        }else if (index == Const.printerEpsonID){
            return PrinterCompany.Epson;
        }else if (index == Const.printerEscID){
            return PrinterCompany.ESC;
        }else if (index == Const.printerCrsID){
            return PrinterCompany.CRS;
        }else
            return PrinterCompany.General;
    }

    /**
     * Activity used to build device objects, to launch GeneralPreview and to post every send with
     * runOnUiThread.
     */
    public ArbDbStyleActivity act;
    public ArbDbPrinterGlobal(ArbDbStyleActivity a){
        act = a;
    }

    /**
     * Reads the PrinterGUID column of the user's Users row. When the lookup returns the zero GUID,
     * Setting.printerBillsDef is returned instead, so the result can go straight to getPrinter.
     */
    public String getPrinterBillsUser(String userGUID){
        String g;
        g = Global.con.getValueGuid("Users", "PrinterGUID", "GUID = '" + userGUID + "'");
        if (g.equals("00000000-0000-0000-0000-000000000000"))
            g = Setting.printerBillsDef;
        return g;
    }

    /**
     * Holds one Printers row. The constructor values are what callers get when the GUID has no row
     * or the query fails: a General network printer that prints images, opens the drawer, has no
     * buzzer and uses footer 3.
     */
    private class TPrinter{
        PrinterCompany company;
        ArbPrinterGlobal.TypeConnection contact;
        String guid;
        String server;
        int model;
        boolean isChinese;
        boolean isPrintImage;
        int sizePage;
        public boolean isBuzzer;
        public boolean isOpenDrawer;
        int footer;
        public TPrinter(){
            company = PrinterCompany.General;
            contact = ArbPrinterGlobal.TypeConnection.Network;
            guid = "";
            server = "";
            model = 0;
            isChinese = false;
            isPrintImage = true;
            sizePage = 0;
            isBuzzer = false;
            isOpenDrawer = true;
            footer = 3;
        }
    }
    /**
     * Reads the Printers row for the GUID into a new TPrinter. Only the first row is used, and an
     * empty result leaves the constructor values in place. An exception is logged as 346, and the
     * TPrinter is still returned with whatever fields were set before the failure.
     */
    private TPrinter getPrinter(String printerGUID){
        TPrinter ret;
        ArbDbCursor c;
        ret = new TPrinter();
		c = null;
		// Any error from the query or a column read ends up here, so callers never see an
		// exception from this method, only a TPrinter with default values.
		try {
            String sql;
            sql = "select GUID, Company, Model, Server, Contact, IsBuzzer," +
                    " IsOpenDrawer, IsPrintImage, Size, Footer " +
                    "from Printers where GUID = '" + printerGUID + "'";
            c = Global.con.rawQuery(sql);
            c.moveToFirst();
            // isAfterLast right after moveToFirst means the query returned no rows.
            if (!c.isAfterLast()) {
                ret.guid = c.getGuid("GUID");
                ret.company = getPrinterName(c.getInt("Company"));
                ret.model = c.getInt("Model");
                ret.server = c.getStr("Server");
                // Contact is mapped by ArbPrinterGlobal.getTypeConnection. Its USB value decides
                // how the Bixolon and Epson caches match a device.
                ret.contact = ArbPrinterGlobal.getTypeConnection(c.getInt("Contact"));
                ret.isPrintImage = c.getBool("IsPrintImage");

                ret.isBuzzer = c.getBool("IsBuzzer");
                ret.isOpenDrawer = c.getBool("IsOpenDrawer");
                ret.sizePage = c.getInt("Size");
                ret.footer = c.getInt("Footer");
            }
		}catch (Exception e) { Global.addError("346", e);
		}finally {
	        // Closing in finally releases the cursor on the found, the empty and the failing path
	        // alike. A failing close is logged under the same code.
	        if (c != null) {
	        	try {
					c.close();
				} catch (Exception e) { Global.addError("346", e);
				}
	        }
		}
        return ret;
    }

    /**
     * Returns a cached Bixolon device for the printer, or creates one in the first free slot. A
     * new device gets the drawer, buzzer and footer settings, plus right alignment when
     * Setting.isUseRightLang is set. These settings are copied only at creation, so later edits to
     * the Printers row do not reach a cached device until close() clears the cache.
     */
    private ArbPrinterBixolon getPrinterBixolon(TPrinter printer){
        int index;
        int i;
        if (printerBixolon == null){
            printerBixolon = new ArbPrinterBixolon[10];
        }
        // reuse a cached printer with the same connection and model
        index = -1;
        // USB devices match on connection type and model. Other connections match on the server
        // string and model. The loop does not stop at a hit, so the last matching slot wins: with
        // matches in slots 1 and 4, index ends at 4.
        if (printer.contact == ArbPrinterGlobal.TypeConnection.USB) {
            for (i = 0; i < printerBixolon.length; i++) {
                if (printerBixolon[i] != null)
                    if (printerBixolon[i].typeConnection == ArbPrinterGlobal.TypeConnection.USB)
                        if (printerBixolon[i].modelPrinter == printer.model)
                            index = i;
            }
        }else {
            for (i = 0; i < printerBixolon.length; i++) {
                if (printerBixolon[i] != null)
                    if (printerBixolon[i].serverPrinter.equals(printer.server))
                        if (printerBixolon[i].modelPrinter == printer.model)
                            index = i;
            }
        }

        // With no match, the scan starts at slot 0 and stops at the first null entry. Slots are
        // filled in order and only cleared all at once by close(), so with slots 0 to 2 in use the
        // new device goes into slot 3.
        if (index == -1){
            index = 0;
            while (printerBixolon[index] != null) index++;
            // These two messages log the chosen slot, server and model each time a Bixolon device
            // is created, not when one is reused.
            Global.addMes("--------------------------------CreateBixolon: " + Integer.toString(index));
            Global.addMes("--------Server: " + printer.server + " model: " + Integer.toString(printer.model));

            // The constructor gets the shared activity plus the row's server, model and
            // connection. The same three values are the match keys used on later lookups.
            printerBixolon[index] = new ArbPrinterBixolon(act, printer.server, printer.model, printer.contact);
            printerBixolon[index].isAutoOpenDrawer = printer.isOpenDrawer;
            printerBixolon[index].isBuzzer = printer.isBuzzer;
            printerBixolon[index].footerPrint = printer.footer;
            if (Setting.isUseRightLang){
                printerBixolon[index].alignmentDef = ArbPrinterGlobal.TAlignment.Right;
            }
        }
        return printerBixolon[index];
    }
    /**
     * Same lookup and creation rules as getPrinterBixolon, applied to the Epson cache. The copied
     * settings are drawer, footer, buzzer and right alignment.
     */
    private ArbPrinterEpson getPrinterEpson(TPrinter printer){
        int index;
        int i;
        if (printerEpson == null){
            printerEpson = new ArbPrinterEpson[10];
        }
        index = -1;
        // USB compares connection type and model, and other connections compare server and model.
        // The last matching slot wins, as in the Bixolon lookup.
        if (printer.contact == ArbPrinterGlobal.TypeConnection.USB) {
            for (i = 0; i < printerEpson.length; i++) {
                if (printerEpson[i] != null)
                    if (printerEpson[i].typeConnection == ArbPrinterGlobal.TypeConnection.USB)
                        if (printerEpson[i].modelPrinter == printer.model)
                            index = i;
            }
        }else {
            for (i = 0; i < printerEpson.length; i++) {
                if (printerEpson[i] != null)
                    if (printerEpson[i].serverPrinter.equals(printer.server))
                        if (printerEpson[i].modelPrinter == printer.model)
                            index = i;
            }
        }
        // No cached match, so the first null slot is found by scanning from 0, and the device is
        // created there.
        if (index == -1){
            index = 0;
            while (printerEpson[index] != null) index++;
            Global.addMes("CreateEpson: " + Integer.toString(index));
            Global.addMes("--------Server: " + printer.server + " model: " + Integer.toString(printer.model));
            printerEpson[index] = new ArbPrinterEpson(act, printer.server, printer.model, printer.contact);
            printerEpson[index].isAutoOpenDrawer = printer.isOpenDrawer;
            printerEpson[index].footerPrint = printer.footer;
            printerEpson[index].isBuzzer = printer.isBuzzer;
            if (Setting.isUseRightLang){
                printerEpson[index].alignmentDef = ArbPrinterGlobal.TAlignment.Right;
            }


        }
        return printerEpson[index];
    }
    /**
     * There is one ESC device, created and opened on first use with the first ESC printer's
     * server, model and flags. A later ESC printer with another server or model still gets this
     * instance, and the callers pass printer.server and the flags with each print call.
     */
    private ArbPrinterESC getPrinterESC(TPrinter printer){
        if (printerESC == null){
            Global.addMes("--------------------------------CreateESC: " + Integer.toString(0));
            Global.addMes("--------Server: " + printer.server + " model: " + Integer.toString(printer.model));
            printerESC = new ArbPrinterESC(act, printer.server, printer.model, printer.contact);
            printerESC.isAutoOpenDrawer = printer.isOpenDrawer;
            printerESC.footerPrint = printer.footer;
            printerESC.isBuzzer = printer.isBuzzer;
            if (Setting.isUseRightLang)
                printerESC.alignmentDef = ArbPrinterGlobal.TAlignment.Right;

            // open() runs once, right after creation. Later calls return the opened instance
            // without opening it again.
            printerESC.open();
        }
        return printerESC;

    }
    /**
     * Single CRS device with the same create-once, open-once rule as getPrinterESC. Its settings
     * come from whichever CRS printer is printed to first.
     */
    private ArbPrinterCRS getPrinterCRS(TPrinter printer){
        if (printerCRS == null){
            Global.addMes("--------------------------------CreateCRS: " + Integer.toString(0));
            Global.addMes("--------Server: " + printer.server + " model: " + Integer.toString(printer.model));
            printerCRS = new ArbPrinterCRS(act, printer.server, printer.model, printer.contact);
            printerCRS.isAutoOpenDrawer = printer.isOpenDrawer;
            printerCRS.footerPrint = printer.footer;
            printerCRS.isBuzzer = printer.isBuzzer;
            if (Setting.isUseRightLang)
                printerCRS.alignmentDef = ArbPrinterGlobal.TAlignment.Right;

            printerCRS.open();
        }
        return printerCRS;
    }

    /**
     * Posts the bitmap send to the UI thread. A null or recycled bitmap returns before anything is
     * posted. Errors inside the Runnable are logged as 345, and errors while posting are logged as
     * 346.
     */
    private void printBitmapNew(final Bitmap bmp, final TPrinter printer){
        if (bmp == null){
            return;
        }
        if (bmp.isRecycled()) return;
        try {
            // The device lookup runs inside this Runnable, so cache reads and writes happen on the
            // UI thread, even though the caller is a background thread.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (printer.company == PrinterCompany.General) {
                            // General printers get a new ArbPrinterGlobal per job, with the job
                            // name Bill, instead of a cached device.
                            ArbPrinterGlobal print = new ArbPrinterGlobal(act);
                            print.printBitmap("Bill", bmp);

                        } else {
                            if (printer.company == PrinterCompany.Bixolon) {
                                getPrinterBixolon(printer).printBill(bmp);

                            } else if (printer.company == PrinterCompany.Epson) {
                                getPrinterEpson(printer).printBill(bmp);

                            } else if (printer.company == PrinterCompany.ESC) {
                                // ESC and CRS receive the server, buzzer and drawer flags on each
                                // call because one instance serves every printer of that company.
                                getPrinterESC(printer).printBill(bmp, printer.server, printer.isBuzzer, printer.isOpenDrawer);

                            } else if (printer.company == PrinterCompany.CRS) {
                                getPrinterCRS(printer).printBill(bmp, printer.server, printer.isBuzzer, printer.isOpenDrawer);
                            }
                        }
                    } catch (Exception e) {
                        Global.addError("345", e);
                    }

                }
            });
        }catch (Exception e) { Global.addError("346", e);
        }
    }
    /**
     * Posts barcode printing to the cached device of the printer's company, passing the value,
     * width, height and count through unchanged. There is no General branch, so nothing is sent
     * for a General printer.
     */
    private void printBarcode(final String barocde, final int barcodeWidth,
                              final int barcodeHeight, final TPrinter printer, final int count){
        try {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A General printer skips every branch, and the Runnable ends without
                        // output or error.
                        if (printer.company != PrinterCompany.General) {
                            if (printer.company == PrinterCompany.Bixolon) {
                                getPrinterBixolon(printer).printBarcode(
                                        barocde, barcodeWidth, barcodeHeight, count);
                            } else if (printer.company == PrinterCompany.Epson) {
                                getPrinterEpson(printer).printBarcode(
                                        barocde, barcodeWidth, barcodeHeight, count);
                            } else if (printer.company == PrinterCompany.ESC) {
                                getPrinterESC(printer).printBarcode(
                                        barocde, barcodeWidth, barcodeHeight, count,
                                        printer.server, printer.isBuzzer, printer.isOpenDrawer);
                            } else if (printer.company == PrinterCompany.CRS) {
                                getPrinterCRS(printer).printBarcode(
                                        barocde, barcodeWidth, barcodeHeight, count,
                                        printer.server, printer.isBuzzer, printer.isOpenDrawer);
                            }
                        }
                    } catch (Exception e) {
                        Global.addError("345", e);
                    }

                }
            });
        }catch (Exception e) { Global.addError("346", e);
        }
    }
    /**
     * Sends text lines built in advance instead of an image. The callers use it for device
     * printers that have IsPrintImage off. A null array returns before posting, and General
     * printers get nothing because this method has no General branch.
     */
    private void printTextNew(final ArbPrinterGlobal.TBillText[] billText, final TPrinter printer){
        if (billText == null){
            return;
        }
        try {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (printer.company != PrinterCompany.General) {
                            if (printer.company == PrinterCompany.Bixolon) {
                                getPrinterBixolon(printer).printBillText(billText);
                            } else if (printer.company == PrinterCompany.Epson) {
                                getPrinterEpson(printer).printBillText(billText);
                            } else if (printer.company == PrinterCompany.ESC) {
                                // The ESC and CRS text calls take the server and buzzer flag but
                                // no drawer flag, unlike their bitmap and barcode calls.
                                getPrinterESC(printer).printBillText(billText, printer.server, printer.isBuzzer);
                            } else if (printer.company == PrinterCompany.CRS) {
                                getPrinterCRS(printer).printBillText(billText, printer.server, printer.isBuzzer);
                            }
                        }
                    } catch (Exception e) {
                        Global.addError("345", e);
                    }

                }
            });
        }catch (Exception e) { Global.addError("346", e);
        }
    }

    /**
     * Posts a drawer-open command to the cached device of the printer's company. A General printer
     * matches no branch, so nothing is sent.
     */
    private void openCashDrawerNew(final TPrinter printer){
        try {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (printer.company == PrinterCompany.Bixolon) {
                            getPrinterBixolon(printer).openCashDrawerConnected();

                        } else if (printer.company == PrinterCompany.Epson) {
                            getPrinterEpson(printer).openCashDrawerConnected();

                        } else if (printer.company == PrinterCompany.ESC) {
                            getPrinterESC(printer).openCashDrawerConnected(printer.server);

                        } else if (printer.company == PrinterCompany.CRS) {
                            getPrinterCRS(printer).openCashDrawerConnected(printer.server);
                        }
                    } catch (Exception e) {
                        Global.addError("345", e);
                    }

                }
            });
        }catch (Exception e) { Global.addError("346", e);
        }
    }


    /**
     * Renders one part's share of an order with OrderPrint. It uses the global Setting.printSize
     * and Setting.isPrintBold with the printer's page size and footer.
     */
    private Bitmap getOrderBitmap(String guid, String partGUID, String partName, POS posRest, boolean isLatinName, int sizePage, int footerPrint){
        OrderPrint order;

        order = new OrderPrint();
        return order.Excute(guid, partGUID, partName, Setting.printSize, Setting.isPrintBold, posRest, isLatinName, sizePage, footerPrint);
    }
    /**
     * Runs on a background thread in two passes. The first query gives one row per part in the
     * order that has a printer and has items with PosItems.Printer = 0; each row becomes one job
     * on that part's printer. The second pass finds parts with a HostGUID and hands each one to
     * Global.act.sendPart. An exception in either pass stops the rest and is logged as 354.
     */
    private void printOrderNew(final String guid, final POS posRest, final boolean isLatinName){
        ArbDbCursor c;
        String sql;

        try {
            String fieldName;
            // Part names come from the latin name column when isLatinName is set. The same field
            // is used in both select lists and group by clauses.
            fieldName = Global.getFieldName();
            if (isLatinName){
                fieldName = Global.getFieldLatinName();
            }
            // The zero-GUID filter drops parts without a printer. The group by turns, for example,
            // five items from two materials of one part into a single row, and so a single ticket.
            sql = " select Parts.GUID as PartGUID, Parts.PrinterGUID, Parts." + fieldName + " as PartName from PosItems ";
            sql += " inner join Materials on Materials.GUID = PosItems.MaterialGUID ";
            sql += " inner join Parts on Parts.GUID = Materials.PartGUID ";
            sql += " where PosItems.ParentGUID = '" + guid + "'";
            sql += " and (Parts.PrinterGUID <> '00000000-0000-0000-0000-000000000000') ";
            sql += " and PosItems.Printer = 0 ";
            sql += " group by Parts.GUID, Parts.PrinterGUID, Parts." + fieldName ;
            c = null;

            try {
                c = Global.con.rawQuery(sql);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    final String partGUID = c.getGuid("PartGUID");
                    final String partName = c.getStr("PartName");
                    final String printerGUID = c.getGuid("PrinterGUID");
                    // Each part may name a different printer, so the row is read per part. The
                    // final locals let the preview Runnable capture the part and printer values.
                    final TPrinter printer = getPrinter(printerGUID);

                    if (Setting.isPrintPreview){
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // In preview mode the bitmap is rendered on the UI thread,
                                    // stored in the intent with the part's printer GUID and freed
                                    // after setImageReport. One GeneralPreview is opened per part.
                                    Bitmap bmp = getOrderBitmap(guid, partGUID, partName, posRest, isLatinName, printer.sizePage, printer.footer);
                                    Intent mInt = new Intent(act, GeneralPreview.class);
                                    GeneralPreview.setImageReport(mInt, bmp, printerGUID);
                                    act.startActivity(mInt);
                                    Global.freeBitmap(bmp);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else {
                        // Text output is chosen only for the four device companies with
                        // IsPrintImage off. General printers and image-enabled printers get a
                        // rendered bitmap. The text renderer is not given isLatinName.
                        if ((printer.company == PrinterCompany.CRS || printer.company == PrinterCompany.ESC || printer.company == PrinterCompany.Bixolon ||
                                printer.company == PrinterCompany.Epson) && !printer.isPrintImage) {
                            OrderPrintText orderText;
                            ArbPrinterGlobal.TBillText[] res;
                            orderText = new OrderPrintText();
                            res = orderText.Excute(guid, partGUID, partName, Setting.printSize, Setting.isPrintBold, posRest);
                            printTextNew(res, printer);
                        }else {
                            Bitmap bmpBill;
                            bmpBill = getOrderBitmap(guid, partGUID, partName, posRest, isLatinName, printer.sizePage, printer.footer);
                            printBitmapNew(bmpBill, printer);
                        }
                    }

                    c.moveToNext();
                }
            }finally {
                // The finally block closes the first cursor even when a print call throws, before
                // the outer catch logs the error and skips the host pass.
                if (c != null)
                    c.close();
            }


            sql = " select Parts.GUID as PartGUID, Parts.HostGUID, Parts." + fieldName + " as PartName from PosItems ";
            sql += " inner join Materials on Materials.GUID = PosItems.MaterialGUID ";
            sql += " inner join Parts on Parts.GUID = Materials.PartGUID ";
            sql += " where PosItems.ParentGUID = '" + guid + "'";
            sql += " and (Parts.HostGUID <> '00000000-0000-0000-0000-000000000000') ";
            sql += " and PosItems.Printer = 0 ";
            sql += " group by Parts.GUID, Parts.HostGUID, Parts." + fieldName;
            c = null;

            try {
                c = Global.con.rawQuery(sql);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String hostGUID = c.getGuid("HostGUID");
                    String partGUID = c.getGuid("PartGUID");
                    String partName = c.getStr("PartName");
                    // sendPart is called on this background thread, once for each grouped part
                    // that has a host.
                    Global.act.sendPart(guid, hostGUID, partGUID, partName);
                    c.moveToNext();
                }
            }finally {
                if (c != null)
                    c.close();
            }


        } catch (Exception e) {
            Global.addError("354", e);
        }
    }



    /**
     * Renders a POS receipt with PosPrint, using the global size and bold settings. Unlike the
     * other renderers it is public.
     */
    public Bitmap getBitmapPos(String guid, boolean isLatinName, int sizePage , int footerPrint){
        PosPrint posRec;

        posRec = new PosPrint();
        return posRec.Excute(guid, Setting.printSize, Setting.isPrintBold, isLatinName, sizePage, footerPrint);
    }

    /**
     * Renders a bill with BillPrint, taking the same parameters as getBitmapPos.
     */
    private Bitmap getBitmapBill(String guid, boolean isLatinName , int sizePage , int footerPrint){
        BillPrint billRec;

        billRec = new BillPrint();
        return billRec.Excute(guid, Setting.printSize, Setting.isPrintBold, isLatinName, sizePage, footerPrint);
    }
    /**
     * Renders a bond with BondPrint, taking the same parameters as getBitmapPos.
     */
    private Bitmap getBitmapBond(String guid, boolean isLatinName, int sizePage , int footerPrint){
        BondPrint bondRec;

        bondRec = new BondPrint();
        return bondRec.Excute(guid, Setting.printSize, Setting.isPrintBold, isLatinName, sizePage, footerPrint);
    }

    /**
     * Uses the movementFundAdapter field. printBillNew instead calls the overload below with the
     * adapter it copied at its start.
     */
    private Bitmap getBitmapFund(String guid, boolean isLatinName, int sizePage , int footerPrint){
        MovementFundPrint fundRec;

        fundRec = new MovementFundPrint();
        return fundRec.Excute(movementFundAdapter, guid, Setting.printSize, Setting.isPrintBold, isLatinName, sizePage, footerPrint);
    }

    /**
     * Renders a fund movement with MovementFundPrint from the given adapter.
     */
    private Bitmap getBitmapFund(MovementFundAdapter adapter, String guid, boolean isLatinName, int sizePage , int footerPrint){
        MovementFundPrint fundRec;

        fundRec = new MovementFundPrint();
        return fundRec.Excute(adapter, guid, Setting.printSize, Setting.isPrintBold, isLatinName, sizePage, footerPrint);
    }

    /**
     * Renders a migration with MigratePrint. printBillNew uses it for the Migrate type, which is
     * its else branch.
     */
    private Bitmap getBitmapMigrate(String guid, boolean isLatinName, int sizePage , int footerPrint){
        MigratePrint migrateRec;

        migrateRec = new MigratePrint();
        return migrateRec.Excute(guid, Setting.printSize, Setting.isPrintBold, isLatinName, sizePage, footerPrint);
    }

    /**
     * Text form of the POS receipt. No other bill type has a text form here, which is why
     * printBillNew offers text output only for POS.
     */
    private ArbPrinterGlobal.TBillText[] getBillTextPos(String guid){
        PosPrintText posRec;

        posRec = new PosPrintText();
        return posRec.Excute(guid, Setting.printSize, Setting.isPrintBold);
    }



    /**
     * When Setting.isSavePrint is on, saves the bitmap as a JPEG named after the table and the
     * row's Number. For example, table Pos with Number 57 gives images//Pos_57.jpg under
     * Const.defPath. Failures are logged as 369 and do not stop the print that follows.
     */
    private void savePrintBill(Bitmap bmp, String table, String guid){
        int number;

        try {
            if (Setting.isSavePrint) {
                number = Global.con.getValueInt(table, "Number", "GUID = '" + guid + "'", 0);
                ArbImage.saveBitmap(bmp, Const.defPath + "images//" + table + "_" + Integer.toString(number) + ".jpg", "");
            }
        } catch (Exception e) {

            Global.addError("369", e);
        }
    }
    /**
     * Shared path for POS, Bill, Bond, Fund and Migrate output. It resolves the user's printer,
     * then either renders on the UI thread and opens GeneralPreview, or renders on the calling
     * thread and sends. Setting.isPrintBill is checked only on the non-preview path, so previews
     * open even with bill printing off.
     */
    private void printBillNew(final ArbDbStyleActivity a, final String guid, final TypeBillPrint typeBillPrint,
                              final boolean isLatinName, String userGUID){

        String printerGUID;
        // Copied into a final local so the preview Runnable renders with the adapter that was
        // current when this call started, even if it runs later.
        final MovementFundAdapter fundAdapter = movementFundAdapter;

        try {

            printerGUID = getPrinterBillsUser(userGUID);
            final TPrinter printer = getPrinter(printerGUID);

            if (Setting.isPrintPreview){
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent mInt = new Intent(a, GeneralPreview.class);
                            Bitmap bmp;
                            // Chooses the renderer by type, mirroring the non-preview branch
                            // below. Migrate is the else case.
                            if (typeBillPrint == TypeBillPrint.POS){
                                bmp = getBitmapPos(guid, isLatinName, printer.sizePage, printer.footer);
                                savePrintBill(bmp, "Pos", guid);
                            }else if (typeBillPrint == TypeBillPrint.Bill){
                                bmp = getBitmapBill(guid, isLatinName, printer.sizePage, printer.footer);
                            }else if (typeBillPrint == TypeBillPrint.Bond){
                                bmp = getBitmapBond(guid, isLatinName, printer.sizePage, printer.footer);

                            }else if (typeBillPrint == TypeBillPrint.Fund){
                                bmp = getBitmapFund(fundAdapter, guid, isLatinName, printer.sizePage, printer.footer);
                            }else{
                                bmp = getBitmapMigrate(guid, isLatinName, printer.sizePage, printer.footer);
                            }
                            // The preview intent gets Setting.printerBillsDef, not the user's
                            // printer GUID resolved above, together with the image.
                            GeneralPreview.setImageReport(mInt, bmp, Setting.printerBillsDef);
                            Global.freeBitmap(bmp);
                            a.startActivity(mInt);

                            // For POS receipts with Setting.isPrintRemoteSystem1 on, a second
                            // image from RemoteSystemPrint opens in its own preview after the
                            // receipt.
                            if (typeBillPrint == TypeBillPrint.POS){
                                if (Setting.isPrintRemoteSystem1) {
                                    Intent aInt = new Intent(a, GeneralPreview.class);
                                    Bitmap b = new RemoteSystemPrint().Excute(guid, printer.sizePage, printer.footer);
                                    GeneralPreview.setImageReport(aInt, b, Setting.printerBillsDef);
                                    Global.freeBitmap(b);
                                    a.startActivity(aInt);
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }else {
                if (Setting.isPrintBill) {
                    // Text mode needs all three conditions: POS type, IsPrintImage off, and one of
                    // the four device companies. Every other combination renders a bitmap.
                    if ((typeBillPrint == TypeBillPrint.POS) && !printer.isPrintImage &&
                            (printer.company == PrinterCompany.CRS || printer.company == PrinterCompany.ESC ||
                                    printer.company == PrinterCompany.Bixolon ||
                                    printer.company == PrinterCompany.Epson)) {
                        ArbPrinterGlobal.TBillText[] res;
                        res = getBillTextPos(guid);
                        printTextNew(res, printer);
                    } else {
                        Bitmap bmp;
                        if (typeBillPrint == TypeBillPrint.POS) {
                            bmp = getBitmapPos(guid, isLatinName, printer.sizePage, printer.footer);
                            // Only POS bitmaps are archived through savePrintBill, on both the
                            // preview path and the print path.
                            savePrintBill(bmp, "Pos", guid);
                        } else if (typeBillPrint == TypeBillPrint.Bill) {
                            bmp = getBitmapBill(guid, isLatinName, printer.sizePage, printer.footer);
                        } else if (typeBillPrint == TypeBillPrint.Bond) {
                            bmp = getBitmapBond(guid, isLatinName, printer.sizePage, printer.footer);

                        } else if (typeBillPrint == TypeBillPrint.Fund) {
                            bmp = getBitmapFund(fundAdapter, guid, isLatinName, printer.sizePage, printer.footer);
                        } else {
                            bmp = getBitmapMigrate(guid, isLatinName, printer.sizePage, printer.footer);
                        }

                        // printBitmapNew returns at once for a null bitmap, so a renderer that
                        // returns null prints nothing and raises no error.
                        printBitmapNew(bmp, printer);

                        if (typeBillPrint == TypeBillPrint.POS) {
                            // The RemoteSystemPrint image goes to the same printer as a second,
                            // separately posted job.
                            if (Setting.isPrintRemoteSystem1) {
                                Bitmap b = new RemoteSystemPrint().Excute(guid, printer.sizePage, printer.footer);
                                printBitmapNew(b, printer);
                            }
                        }
                    }
                }
            }
        }catch (Exception e) { Global.addError("365", e);
        }

    }

    /**
     * Selects the renderer in printBillNew, which tests POS, Bill, Bond and Fund and treats
     * anything else as Migrate.
     */
    public enum TypeBillPrint{POS, Bill, Bond, Migrate, Fund}
    /**
     * Prints the order's parts through printOrderNew on a new thread, so the database reads and
     * rendering run off the caller's thread. Failures inside the thread are logged as 276, and
     * failures starting it as 275.
     */
    public void printOrder(final String guid, final POS posRest, final boolean isLatinName){
        try {
            Thread mThread = new Thread(){
                public void run(){
                    try {
                        // The one-millisecond sleep runs first. An interruption lands in the catch
                        // and skips the print.
                        sleep(1);
                        Global.addMes("printOrder: " + guid);
                        printOrderNew(guid,posRest, isLatinName);
                    } catch (Exception e) {
                        Global.addError("276", e);
                    }
                }
            };
            mThread.start();
        }catch (Exception e) { Global.addError("275", e);
        }
    }

    /**
     * On a new thread, this may first print the part orders. It then increments Pos.Printer, and
     * with isCloseAfterPrint also sets StateBill to 2 in the same update. Last, it prints the
     * receipt. The counter changes before rendering, so it rises even when rendering fails or
     * Setting.isPrintBill is off.
     */
    public void printPOS(final String guid, final boolean isPrintOrder, final POS posRest, final boolean isLatinName,
                         final String userGUID, final boolean isCloseAfterPrint){

        try {
            Thread mThread = new Thread(){
                public void run(){
                    try {
                        String sql;
                        sleep(1);
                        // Orders print here only when both the caller's flag and
                        // Setting.isPrintingOrdersAutomatically are set.
                        if (isPrintOrder && Setting.isPrintingOrdersAutomatically){
                            printOrderNew(guid,posRest, isLatinName);
                        }

                        // Printer + 1 counts the prints in the database itself. Calling twice for
                        // one receipt gives 2.
                        sql = " update Pos set  Printer = Printer + 1 ";
                        if (isCloseAfterPrint) {
                            sql += ", StateBill = " + Integer.toString(2) ;
                        }
                        sql += " where GUID = '" + guid + "'";
                        Global.con.execute(sql);

                        printBillNew(act, guid, TypeBillPrint.POS, isLatinName, userGUID);
                    } catch (Exception e) {
                        Global.addError("276", e);
                    }
                }
            };
            mThread.start();
        }catch (Exception e) { Global.addError("275", e);
        }
    }
    /**
     * Marks the bill with IsPrinted = 1 before rendering, then prints the Bill layout on the
     * user's printer.
     */
    public void printBill(final String guid, final boolean isLatinName, final String userGUID){
        try {
            Thread mThread = new Thread(){
                public void run(){
                    try {
                        String sql;
                        sleep(1);
                        Global.addMes("printBill: " + guid);
                        sql = " update Bills set  IsPrinted = 1 " ;
                        sql += " where GUID = '" + guid + "'";
                        Global.con.execute(sql);

                        printBillNew(act, guid, TypeBillPrint.Bill, isLatinName, userGUID);
                    } catch (Exception e) {
                        Global.addError("276", e);
                    }
                }
            };
            mThread.start();
        }catch (Exception e) { Global.addError("275", e);
        }
    }



    /**
     * Prints the Bond layout on a new thread, with no database update.
     */
    public void printBond(final String guid, final boolean isLatinName, final String userGUID){
        try {
            Thread mThread = new Thread(){
                public void run(){
                    try {
                        sleep(1);
                        printBillNew(act, guid, TypeBillPrint.Bond, isLatinName, userGUID);
                    } catch (Exception e) {
                        Global.addError("276", e);
                    }
                }
            };
            mThread.start();
        }catch (Exception e) { Global.addError("275", e);
        }
    }

    /**
     * Prints a fund movement with the given adapter on a new thread. Because printBillNew runs
     * inside the lock, two fund prints on one instance run one after the other.
     */
    public void printFund(final MovementFundAdapter adapter, final String guid, final boolean isLatinName, final String userGUID){
        // The adapter is stored in the field under a lock on the print thread, and printBillNew
        // takes its own copy before the lock is released, so each print keeps its own adapter.
        try {
            Thread mThread = new Thread(){
                public void run(){
                    try {
                        sleep(1);
                        // The lock covers both the field write and the whole printBillNew call.
                        // Other print methods never take it.
                        synchronized (ArbDbPrinterGlobal.this) {
                            movementFundAdapter = adapter;
                            printBillNew(act, guid, TypeBillPrint.Fund, isLatinName, userGUID);
                        }
                    } catch (Exception e) {
                        Global.addError("276", e);
                    }
                }
            };
            mThread.start();
        }catch (Exception e) { Global.addError("275", e);
        }
    }

    /**
     * Barcodes go to Setting.printerBillsDef rather than to a per-user printer. guid is passed on
     * as the barcode value.
     */
    public void printBarcode(final String guid, final int barcodeWidth, final int barcodeHeight, final int count){
        try {
            Thread mThread = new Thread(){
                public void run(){
                    try {
                        sleep(1);
                        // The Printers lookup runs on this background thread, and only the device
                        // call is posted to the UI thread.
                        TPrinter printer = getPrinter(Setting.printerBillsDef);
                        printBarcode(guid, barcodeWidth, barcodeHeight,printer, count);

                    } catch (Exception e) {
                        Global.addError("276", e);
                    }
                }
            };
            mThread.start();
        }catch (Exception e) { Global.addError("275", e);
        }
    }


    /**
     * Prints the Migrate layout on a new thread, with no database update.
     */
    public void printMigrate(final String guid, final boolean isLatinName, final String userGUID){
        try {
            Thread mThread = new Thread(){
                public void run(){
                    try {
                        sleep(1);
                        printBillNew(act, guid, TypeBillPrint.Migrate, isLatinName, userGUID);
                    } catch (Exception e) {
                        Global.addError("276", e);
                    }
                }
            };
            mThread.start();
        }catch (Exception e) { Global.addError("275", e);
        }
    }



    /**
     * Sends a bitmap that is already rendered to the given printer GUID. The Printers lookup runs
     * on the new thread and the send on the UI thread. A null or recycled bitmap is dropped by
     * printBitmapNew.
     */
    public void printReport(final Bitmap bmp, final String printerGUID){
        try {
            Thread mThread = new Thread(){
                public void run(){
                    try {
                        sleep(1);
                        final TPrinter printer = getPrinter(printerGUID);
                        printBitmapNew(bmp, printer);
                    } catch (Exception e) { Global.addError("276", e);
                    }
                }
            };
            mThread.start();
        }catch (Exception e) { Global.addError("275", e);
        }
    }
    /**
     * Unlike the print methods, this runs the Users and Printers lookups on the calling thread.
     * Only the device call is posted to the UI thread.
     */
    public void openCashDrawer(final String userGUID){
        try {
            String printerGUID;
            printerGUID = getPrinterBillsUser(userGUID);
            TPrinter printer = getPrinter(printerGUID);
            openCashDrawerNew(printer);
        }catch (Exception e) { Global.addError("275", e);
        }
    }

    /**
     * Disconnects every cached Bixolon and Epson device and drops both arrays, so the next job
     * creates new devices. The ESC and CRS fields stay as they are. An exception in one disconnect
     * skips the remaining steps, including the array resets, and is logged as 275.
     */
    public void close(){
        int i;

        try {
            if (printerBixolon != null){
                for (i = 0; i < printerBixolon.length; i++){
                    if (printerBixolon[i] != null){
                        printerBixolon[i].disconnect();
                    }
                }
                printerBixolon = null;
            }
            if (printerEpson != null){
                for (i = 0; i < printerEpson.length; i++){
                    if (printerEpson[i] != null){
                        printerEpson[i].disconnectPrinter();
                    }
                }
                printerEpson = null;
            }

        } catch (Exception e) { Global.addError("275", e);
        }
    }

}
