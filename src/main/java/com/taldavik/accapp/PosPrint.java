/*
 * Renders one POS bill as a bitmap by stacking sections top to bottom on a canvas. Excute stores
 * the print options on the instance, sizes a tall page, then calls each section in turn; each draw
 * method takes the current y offset and returns the next one. drawBill, drawTotal and drawDetails
 * each query the database by the bill GUID and hand the values to inherited drawing helpers.
 * drawDetails brackets its rows with startTax, addTax and drawTax to add a tax summary. Finally
 * the bitmap is cropped to the last offset reached.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;

public class PosPrint extends PaperBillPrint{

    /**
     * Returns the cropped bill image, or null if any step throws; the options are kept in fields
     * so that every inherited drawing call in this pass sees the same settings.
     */
    public Bitmap Excute(String guid, int size, boolean isBold, boolean isLatinName, int sizePage, int footerPrint) {
        Bitmap bitmap;
        try{
            this.isBold = isBold;
            this.previewSize = size;
            this.isLatinName = isLatinName;
            this.footerPrint = footerPrint;

            setBigSize(sizePage);
            // The page height is computed from the bill's item rows before the bitmap is created;
            // the final crop below keeps only what was actually drawn.
            setPageHeight("PosItems", guid);

            Bitmap bmp = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);

            // fill white
            canvas.drawColor(Color.WHITE);

            // Running y offset in pixels; each section starts drawing here and returns where the
            // next section begins.
            int top = 0;

            top = drawLogo(canvas, top);

            top = drawInformationTop(canvas, top);

            top = drawBill(guid, canvas, top);

            top = drawDetails(guid, canvas, top);

            top = drawTotal(guid, canvas, top);

            // Customer details are drawn only when the setting is on, and are looked up through
            // the bill's CustomerGUID.
            if(Setting.isPrintCustInfo) {
                String g = Global.con.getValueGuid("Pos", "CustomerGUID", "GUID = '" + guid + "'");
                top = drawCustInfo(canvas, g, top);
            }

            // Leaves one empty row between the body and the bottom information block.
            top += pageRowHeight;

            top = drawInformationBottom(canvas, top);

            top = drawSpace(canvas, top);

            // A page size of 0 gets no closing line; any other value ends the bill with a line.
            if(sizePage != 0){
                drawLine(canvas, 0, top);
            }

            // Crops to the height used; Bitmap.createBitmap throws if top is zero or exceeds the
            // page height, and the catch then turns that into a null result.
            bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), top);

        } catch (Exception ex) {
            Global.addError("150", ex);
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Draws the bill header: title, numbers, table, date, time, waiter, customer and notes.
     * Right-to-left languages get right-aligned text and one slot order, others get left-aligned
     * text with the slots mirrored. Returns the next y offset, or 0 on error.
     */
    public int drawBill(String guid, Canvas canvas, int top){
        try {
            boolean isBorder = false;
            boolean isTime = true;
            
            // Empty defaults mean a bill with no matching row still prints the title, with every
            // optional line skipped.
            String number = "", no_daily = "", date = "", time = "", table = "", customer = "", host = "", notes = "";
            String where = " where Pos.GUID = '" + guid + "'";
            // The coalesce calls make a missing customer, table or host come back as an empty
            // string, which is what the equals("") checks below test to skip a line.
            String sql = " select Pos.Number, Pos.NumberDay, " +
                    "coalesce(Customers." + getFieldName() + ", '') as CustomerName, " +
                    "coalesce(Tables." + getFieldName() + ", '') as TableName, " +
                    "coalesce(Hosts." + getFieldName() + ", '') as HostName, Pos.Date, Pos.DateTime, Pos.Notes from Pos ";

            sql += " left join Customers on Customers.GUID = Pos.CustomerGUID ";
            sql += " left join Tables on Tables.GUID = Pos.TableGUID ";
            sql += " left join Hosts on Hosts.GUID = Pos.HostGUID ";
            sql += where;

            ArbDbCursor c = null;
            try {
                c = Global.con.rawQuery(sql);
                c.moveToFirst();
                // The break makes the loop read at most the first row; with no row the loop body
                // never runs.
                while (!c.isAfterLast()) {
                    number = c.getStr("Number");
                    no_daily = c.getStr("NumberDay");
                    date = ArbDbFormat.date(c.getDate("Date"));
                    time = ArbDbFormat.time(c.getDateTime("DateTime"));

                    customer = c.getStr("CustomerName");
                    table = c.getStr("TableName");
                    host = c.getStr("HostName");

                    notes = c.getStr("Notes");
                    break;
                }
            } finally {
                if(c != null) {
                    c.close();
                }
            }
            
            if(isUseRightLang()){
                Rect rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                // When bill numbers are shown the title stands alone and both numbers get their
                // own row; otherwise the title carries the daily number.
                if (Setting.isShowBillNumber) {
                    rectTextCenter(canvas, rect, getLangName(R.string.bill),
                            isBorder, 2, false);
                } else {
                    rectTextCenter(canvas, rect, getLangName(R.string.bill) + ": " + no_daily,
                            isBorder, 2, false);
                }

                // Compound assignment converts back to int, so with pageRowHeight 25 and top 100
                // the offset becomes 112, half a row below the title.
                top += pageRowHeight * 0.5;

                if (Setting.isShowBillNumber) {
                    top += pageRowHeight * 1;
                    rect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                    rectTextRight(canvas, rect, getLangName(R.string.no_daily) + ": " + no_daily, isBorder, false);

                    rect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextRight(canvas, rect, getLangName(R.string.number) + ": " + number, isBorder);
                }

                top += pageRowHeight;

                // Time goes into the first free slot: the left half of this row when there is no
                // table, else the waiter slot, else its own row; isTime records that it has been
                // drawn.
                if (!table.equals("")) {
                    rect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                    rectTextRight(canvas, rect, getLangName(R.string.table) + ": " + table, isBorder);
                }

                else if (!time.equals("")) {
                    rect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                    rectTextRight(canvas, rect, getLangName(R.string.time) + ": " + time, isBorder);
                    isTime = false;
                }

                if (!date.equals("")) {
                    rect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextRight(canvas, rect, getLangName(R.string.date) + ": " + date, isBorder);
                }

                top += pageRowHeight;

                if (!host.equals("")) {
                    rect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                    rectTextRight(canvas, rect, getLangName(R.string.waiter) + ": " + host, isBorder);
                }

                else if (!time.equals("") && isTime) {
                    rect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                    rectTextRight(canvas, rect, getLangName(R.string.time) + ": " + time, isBorder);
                    isTime = false;
                }

                if (!customer.equals("")) {
                    rect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextRight(canvas, rect, getLangName(R.string.customer) + ": " + customer, isBorder);
                }

                // Reached only when both the table and waiter slots were taken, so time is printed
                // once on a full-width row.
                if (!time.equals("") && isTime) {
                    top += pageRowHeight;
                    rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextRight(canvas, rect, getLangName(R.string.time) + ": " + time, isBorder);
                }

                // Notes take their own full-width row below everything else.
                if (!notes.equals("")) {
                    top += pageRowHeight;
                    rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextRight(canvas, rect, getLangName(R.string.notes) + ": " + notes, isBorder, true);
                }

                // Moves past the last row drawn, so the next section starts below the header.
                top += pageRowHeight;
            }

            else{
                // Left-to-right layout: date sits on the left and table or time on the right,
                // customer on the left and waiter or time on the right, with the same time
                // fallback chain as above.
                Rect rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                if (Setting.isShowBillNumber) {
                    rectTextCenter(canvas, rect, getLangName(R.string.bill),
                            isBorder, 2);
                } else {
                  rectTextCenter(canvas, rect, getLangName(R.string.bill) + ": " + no_daily,
                          isBorder, 2);
                }

                top += (pageRowHeight * 0.5);

                // In this branch the bill number comes before the daily number, the reverse of the
                // right-to-left order.
                if (Setting.isShowBillNumber) {
                    top += pageRowHeight * 1;
                    rect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                    rectTextLeft(canvas, rect, getLangName(R.string.number) + ": " + number, isBorder);

                    rect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, rect, getLangName(R.string.no_daily) + ": " + no_daily, isBorder);
                }
                
                top += pageRowHeight;

                if (!date.equals("")) {
                    rect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                    rectTextLeft(canvas, rect, getLangName(R.string.date) + ": " + date, isBorder);
                }

                if (!table.equals("")) {
                    rect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, rect, getLangName(R.string.table) + ": " + table, isBorder);
                }

                else if (!time.equals("")) {
                    rect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, rect, getLangName(R.string.time) + ": " + time, isBorder);
                    isTime = false;
                }

                top += pageRowHeight;

                if (!customer.equals("")) {
                    rect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                    rectTextLeft(canvas, rect, getLangName(R.string.customer) + ": " + customer, isBorder);
                }

                if (!host.equals("")) {
                    rect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, rect, getLangName(R.string.waiter) + ": " + host, isBorder);
                }

                else if (!time.equals("") && isTime) {
                    rect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, rect, getLangName(R.string.time) + ": " + time, isBorder);
                    isTime = false;
                }

                if (!time.equals("") && isTime) {
                    top += pageRowHeight;
                    rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, rect, getLangName(R.string.time) + ": " + time, isBorder);
                }

                if (!notes.equals("")) {
                    top += pageRowHeight;
                    rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, rect, getLangName(R.string.notes) + ": " + notes, isBorder, true);
                }

                top += pageRowHeight;
            }

        }catch (Exception ex){
            Global.addError("065", ex);
            top = 0;
        }

        return top;
    }

    /**
     * Reads the bill's discount, extra, tax, total and net total and passes them to the inherited
     * overload that draws the totals block. Returns the next y offset, or 0 on error.
     */
    public int drawTotal(String guid, Canvas canvas, int top){
        try {
            // With no matching row every amount stays "0".
            String disc = "0", extra = "0", tax = "0", total = "0", totalNet = "0";
            String where = " where Pos.GUID = '" + guid + "'";
            // Discount and tax come out as a percentage string when the percent column is nonzero,
            // otherwise as the plain amount: DiscCelsius 10 gives "10%", while DiscCelsius 0 with
            // Disc 5 gives "5".
            String sql = " select " +
                    "Extra, " +
                    "Total, " +
                    "TotalNet " +
                    ", Case Coalesce(Pos.DiscCelsius, 0)    When 0 then Coalesce(Pos.Disc, 0)    else Coalesce(Pos.DiscCelsius, 0) || '%'   end as Disc " +
                    ", Case Coalesce(Pos.TaxCelsius, 0)    When 0 then Coalesce(Pos.Tax, 0)    else Coalesce(Pos.TaxCelsius, 0) || '%'   end as Tax ";

            sql += " from Pos ";
            sql += where;

            ArbDbCursor c = null;
            try {
                c = Global.con.rawQuery(sql);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    disc = c.getStr("Disc");
                    extra = c.getStr("Extra");
                    tax = c.getStr("Tax");
                    total = c.getStr("Total");
                    totalNet = c.getStr("TotalNet");
                    break;
                }
            } finally {
                if(c != null) {
                    c.close();
                }
            }
            
            top = drawTotal(canvas, top, disc, extra, tax, total, totalNet);

        }catch (Exception ex){
            Global.addError("066", ex);
            top = 0;
        }
        return top;
    }

    /**
     * Draws the item table for the bill, then the tax summary. startTax is called before any
     * addTax, and drawTax closes the section, so the three calls bracket one pass over the items.
     * On error the offset advances one row instead of resetting.
     */
    public int drawDetails(String guid, Canvas canvas, int top){
        try{
            startTax();

            boolean isBorder = true;
            String where = " where PosItems.ParentGUID = '" + guid + "'";
            String sql;

            // In accumulated mode, matching lines are merged with summed quantity and line total;
            // the grouping includes the price, so the same material sold at two prices stays as
            // two rows.
            if(Setting.isAccumulationMaterialInPrinter) { // Total
                // Unity 1 to 4 select the name and factor of Unit2 to Unit5; any other value gives
                // an empty unit name and a factor of 1.
                sql = " select Materials." + getFieldName() + " as MaterialName, " +
                        "sum(PosItems.Qty) as Qty, " +
                        "sum(PosItems.Qty * PosItems.Price) as Total, " +
                        "PosItems.Notes " +

                        " ,PosItems.Unity as UnityID " +
                        " ,case PosItems.Unity " +
                        "   When 1 then Materials.Unit2 " +
                        "   When 2 then Materials.Unit3 " +
                        "   When 3 then Materials.Unit4 " +
                        "   When 4 then Materials.Unit5 " +
                        "   else ''" +
                        "  end as UnityName " +

                        " ,case PosItems.Unity " +
                        "   When 1 then Materials.Unit2Fact " +
                        "   When 2 then Materials.Unit3Fact " +
                        "   When 3 then Materials.Unit4Fact " +
                        "   When 4 then Materials.Unit5Fact " +
                        "   else 1" +
                        "  end as Fact " +

                        " , Coalesce(Taxes." + getFieldName() + ", '') as TaxName " +
                        " , Coalesce(Taxes.Price, 0) as TaxPrice " +

                        " from PosItems as PosItems " +
                        " inner join Materials as Materials on Materials.GUID = PosItems.MaterialGUID " +
                        " left join Taxes as Taxes on Taxes.GUID = TaxGUID ";
                sql += where;
                sql += " group by Materials." + getFieldName() + ", " +
                        "PosItems.Notes, PosItems.Unity, Materials.Unit2, Materials.Unit3, " +
                        "Materials.Unit2Fact, Materials.Unit3Fact, PosItems.Price, " +
                        "Coalesce(Taxes." + getFieldName() + ", ''), Coalesce(Taxes.Price, 0)  ";
            }else { //Details
                 sql = " select Materials." + getFieldName() + " as MaterialName, " +
                        "PosItems.Qty, " +
                        "(PosItems.Qty * PosItems.Price) as Total, " +
                        "PosItems.Notes " +

                        " ,PosItems.Unity as UnityID " +
                        " ,case PosItems.Unity " +
                        "   When 1 then Materials.Unit2 " +
                        "   When 2 then Materials.Unit3 " +
                        "   When 3 then Materials.Unit4 " +
                        "   When 4 then Materials.Unit5 " +
                        "   else ''" +
                        "  end as UnityName " +

                        " ,case PosItems.Unity " +
                        "   When 1 then Materials.Unit2Fact " +
                        "   When 2 then Materials.Unit3Fact " +
                        "   When 3 then Materials.Unit4Fact " +
                        "   When 4 then Materials.Unit5Fact " +
                        "   else 1" +
                        "  end as Fact " +

                        " , Coalesce(Taxes." + getFieldName() + ", '') as TaxName " +
                        " , Coalesce(Taxes.Price, 0) as TaxPrice " +

                        " from PosItems as PosItems " +
                        " inner join Materials as Materials on Materials.GUID = PosItems.MaterialGUID " +
                        " left join Taxes as Taxes on Taxes.GUID = TaxGUID ";
                sql += where;
            }

            // The cursor is read twice: the first pass only decides whether the notes and tax
            // columns are needed, so the header and every row share one column layout.
            ArbDbCursor c = null;
            try {
                c = Global.con.rawQuery(sql);
                boolean isEnableNotes = false ;
                boolean isEnableTax = false;

                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // The notes column is needed if any row has notes or a unit name, because the
                    // unit name is printed inside the notes.
                    if (!c.getStr("Notes").equals("") || !c.getStr("UnityName").equals(""))
                        isEnableNotes = true;

                    if(c.getDouble("TaxPrice") != 0)
                        isEnableTax = true;

                    c.moveToNext();
                }

                // The header is drawn at the current offset without advancing it; each item row
                // below advances the offset before it is drawn.
                drawDetails(canvas, top, isBorder,
                        getLangName(R.string.name),
                        getLangName(R.string.qty),
                        getLangName(R.string.price),
                        getLangName(R.string.total),
                        getLangName(R.string.tax),
                        getLangName(R.string.notes),
                        isEnableNotes, isEnableTax, false, false);


                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String material = c.getStr("MaterialName");

                    double fact = c.getDouble("Fact");
                    // Guards the division below, so a unit with a zero factor is treated as factor
                    // 1.
                    if(fact == 0)
                        fact = 1;

                    double qty = c.getDouble("Qty");
                    double price;
                    // The unit price is derived from the line total: Qty 3 and Total 15 give price
                    // 5; a zero quantity gives price 0 instead of dividing by zero.
                    if(qty != 0)
                        price = c.getDouble("Total") / qty;
                    else
                        price = 0;

                    // The quantity is then shown in the chosen unit, for example Qty 24 with Fact
                    // 12 prints as 2.
                    qty = qty / fact;

                    String notes = c.getStr("Notes");
                    String unityName = c.getStr("UnityName");
                    // A unit name is folded into the notes: with no notes it prints as the unit
                    // label, then ": ", then "Box"; with notes "hot" it prints as "Box / hot".
                    if(!unityName.equals("")){
                        if(notes.equals(""))
                            notes = getLangName(R.string.unity) + ": " + unityName;
                        else
                            notes = unityName + " / " + notes;
                    }

                    // Rows whose quantity is zero are skipped completely: no row space, no tax
                    // entry and no drawing.
                    if(qty != 0) {
                        top += pageRowHeight;
                        String taxName = c.getStr("TaxName");
                        double taxPrice = c.getDouble("TaxPrice");
                        // Each printed row adds its tax to the running summary, which drawTax
                        // prints after the last row.
                        addTax(price, qty, taxPrice, taxName);
                        drawDetails(canvas, top, isBorder, material, qty, price, qty * price,
                                taxName, notes, isEnableNotes, isEnableTax, false, false);
                    }
                    c.moveToNext();
                }

                // The tax summary is drawn below the last item row, and its end becomes the offset
                // returned.
                top = drawTax(canvas, top);
            } finally {
                if(c != null) {
                    c.close();
                }
            }
        }catch (Exception ex){
            Global.addError("067", ex);
            // Unlike the other sections, a failure here keeps the offset and adds one row, so the
            // sections after it still have room to draw.
            top += pageRowHeight;
        }
        return top;
    }

}
