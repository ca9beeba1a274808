/*
 * Renders an order slip for one part of a POS order as a bitmap. Excute sizes a white canvas,
 * drawBill draws the header from the Pos record and returns the y coordinate where item rows
 * begin, and drawDetails draws the not-yet-printed items of that part below it and returns the
 * next free y. A running top coordinate is passed from each step to the next, and Excute crops the
 * canvas at the last one. Drawing an item also increments its Printer counter in PosItems, so a
 * later call prints only items added since. The optional POS screen is told about each item and
 * refreshed at the end.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;

public class OrderPrint extends PaperBillPrint
{
    /**
     * Returns the cropped slip, or null if any step throws. The base-class fields are copied and
     * setBigSize and setPageHeight run before createBitmap, which reads pageWidth and pageHeight.
     */
    public Bitmap Excute(
            String guid,
            String partGUID,
            String partName,
            int _previewSize,
            boolean _isBold,
            POS posRest,
            boolean _isLatinName,
            int _isBigSize,
            int _footerPrint)
    {
        Bitmap r = null;
        try
        {
            isBold = _isBold;
            previewSize = _previewSize;
            isLatinName = _isLatinName;
            footerPrint = _footerPrint;

            setBigSize(_isBigSize);
            setPageHeight("PosItems", guid);

            Bitmap bmp = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);

            canvas.drawColor(Color.WHITE);
            int top = drawBill(canvas, guid, partName);
            top = drawDetails(
                    canvas,
                    guid,
                    partGUID,
                    top,
                    posRest);
            top = drawSpace(canvas, top);
            // The closing separator line is drawn only in big-size mode.
            if (_isBigSize != 0)
                drawLine(canvas, 0, top);
            // Keeps only the part of the canvas above the final top. createBitmap throws if top is
            // not positive or exceeds the canvas height, and the catch then leaves the result
            // null.
            r = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), top);
        }
        catch (Exception e)
        {
            Global.addError("150", e);
        }
        return r;
    }

    ////****************************************************************
    ////   Function drawBill
    ////****************************************************************
    //
    public int drawBill(
            Canvas canvas,
            String guid,
            String partName)
    {
        // Returns the y coordinate below the header block, or 0 on failure so that the item rows
        // start at the top of the page.
        int r;
        try
        {
            String number = "";
            String date = "";
            String time = "";
            String table = "";
            String customer = "";
            String host = "";
            String typeBill = "";
            String notes = "";
            String where = " where Pos.GUID = '" + guid + "' ";
            // Left joins with coalesce keep the order row when it has no customer, table or host,
            // and turn each missing name into an empty string, which the layout below tests to
            // drop that line.
            String sql = " select Pos.NumberDay, Pos.DateTime, coalesce(Customers." + getFieldName() + ", '') as CustomerName, coalesce(Tables." + getFieldName() + ", '') as TableName, coalesce(Hosts." + getFieldName() + ", '') as HostName, TypeBill, Pos.Notes from Pos " +
                    " left join Customers on Customers.GUID = Pos.CustomerGUID " +
                    " left join Tables on Tables.GUID = Pos.TableGUID " +
                    " left join Hosts on Hosts.GUID = Pos.HostGUID ";

            sql += where;
            ArbDbCursor c = null;
            try
            {
                c = Global.con.rawQuery(sql);

                c.moveToFirst();
                // With no matching Pos row every field stays empty, so only the labels are drawn.
                if (!c.isAfterLast()) {
                    number = c.getStr("NumberDay");
                    // Date and time come from the current clock, so the slip shows when it was
                    // printed.
                    date = ArbDbFormat.date(Global.getDateNow());
                    time = ArbDbFormat.time(Global.getDateTimeNow());
                    customer = c.getStr("CustomerName");
                    table = c.getStr("TableName");
                    host = c.getStr("HostName");
                    // TypeBill indexes Const.itemsTypeBill. A value outside the array throws, and
                    // the method returns 0.
                    typeBill = getLangName(Const.itemsTypeBill[c.getInt("TypeBill")]);
                    notes = c.getStr("Notes");
                }
            }
            finally
            {
                if (c != null)
                    c.close();
            }

            int top = 0;
            Rect rectTime;
            Rect rectDate;
            Rect rectCustomer;
            Rect rectTable;
            Rect rectWaiter;
            Rect rectNumber;
            Rect rectTypeBill;
            Rect rectNotes;
            // Right-to-left layout: text is right-aligned, the daily number sits in the right half
            // and the table or customer in the left half.
            if (isUseRightLang())
            {
                rectTypeBill = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                rectTextCenter(canvas, rectTypeBill, partName + ": " + typeBill, false, 2);
                top = (int)(top + (pageRowHeight * 1.5));

                // A table takes precedence over a customer, so at most one of them is shown.
                if (!table.equals(""))
                {
                    rectTable = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                    rectTextRight(canvas, rectTable, getLangName(R.string.table) + ": " + table, false, true);
                }
                else if (!customer.equals(""))
                {
                    rectCustomer = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                    rectTextRight(canvas, rectCustomer, getLangName(R.string.customer) + ": " + customer, false, true);
                }

                rectNumber = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                rectTextRight(canvas, rectNumber, getLangName(R.string.no_daily) + ": " + number, false);
                top += pageRowHeight;

                rectTime = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                rectTextRight(canvas, rectTime, getLangName(R.string.time) + ": " + time, false);
                rectDate = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                rectTextRight(canvas, rectDate, getLangName(R.string.date) + ": " + date, false);

                if (!host.equals(""))
                {
                    top += pageRowHeight;
                    rectWaiter = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextRight(canvas, rectWaiter, getLangName(R.string.waiter) + ": " + host, false);
                }

                if (!notes.equals(""))
                {
                    top += pageRowHeight;
                    // The notes box is 1.5 rows tall and top moves one more row after it. Example
                    // with pageRowHeight 30 and no host: the title is at 0, top becomes 45, the
                    // date row is at 75, notes span 105 to 150, top becomes 135 and the method
                    // returns 165. Without notes it returns 105.
                    rectNotes = new Rect(0, top, canvas.getWidth(), top + (int)(pageRowHeight * 1.5));
                    rectTextRight(canvas, rectNotes, notes, true, true);
                    top += pageRowHeight;
                }
                r = top + pageRowHeight;
            }
            else
            {
                // The title box is two rows tall but top advances only 1.5 rows, so the next row
                // overlaps its lower half.
                rectTypeBill = new Rect(0, top, canvas.getWidth(), top + pageRowHeight * 2);
                rectTextCenter(canvas, rectTypeBill, partName + ": " + typeBill, false, 2);
                top = (int)(top + (pageRowHeight * 1.5));

                rectNumber = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                rectTextLeft(canvas, rectNumber, getLangName(R.string.no_daily) + ": " + number, false);

                if (!table.equals(""))
                {
                    rectTable = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, rectTable, getLangName(R.string.table) + ": " + table, false, true);
                }
                else if (!customer.equals(""))
                {
                    rectCustomer = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, rectCustomer, getLangName(R.string.customer) + ": " + customer, false, true);
                }

                top += pageRowHeight;
                rectDate = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                rectTextLeft(canvas, rectDate, getLangName(R.string.date) + ": " + date, false);
                rectTime = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                rectTextLeft(canvas, rectTime, getLangName(R.string.time) + ": " + time, false);

                if (!host.equals(""))
                {
                    top += pageRowHeight;
                    rectWaiter = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, rectWaiter, getLangName(R.string.waiter) + ": " + host, false);
                }

                if (!notes.equals(""))
                {
                    // Notes start 1.1 rows below the date row, and then top moves 0.1 row more.
                    // Example with pageRowHeight 30 and no host: the date row is at 75, notes
                    // start at 108, top becomes 111 and the method returns 141.
                    top = (int)(top + (pageRowHeight * 1.1));
                    rectNotes = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, rectNotes, notes, true, true);
                    top = top + pageRowHeight / 10;
                }
                r = top + pageRowHeight;
            }
        }
        catch (Exception e)
        {
            Global.addError("060", e);
            r = 0;
        }

        return r;
    }

    ////****************************************************************
    ////   Function drawDetails
    ////****************************************************************
    //
    public int drawDetails(
            Canvas canvas,
            String guid,
            String guidParts,
            int top,
            POS posRest)
    {
        // Draws a header row at top and one row per unprinted item of the order whose material
        // belongs to guidParts. It returns the y coordinate one row below the last row. On failure
        // it returns one row below wherever top had reached, and items updated before the failure
        // stay marked as printed.
        int r;
        try
        {
            boolean isEnableNotes = false;
            boolean isEnableTax = false;
            String tax = "";
            String sql = " select PosItems.GUID as GUID, Materials." + getFieldName() + " as MaterialName, PosItems.Qty, PosItems.Price, PosItems.Qty * PosItems.Price as Total, PosItems.Notes " +
                    " ,PosItems.Unity as UnityID " +
                    " ,case PosItems.Unity " +
                    "   When 1 then Materials.Unit2 " +
                    "   When 2 then Materials.Unit3 " +
                    "   When 3 then Materials.Unit4 " +
                    "   When 4 then Materials.Unit5 " +
                    "   else '' " +
                    " end as UnityName " +
                    " ,case PosItems.Unity " +
                    "   When 1 then Materials.Unit2Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   When 3 then Materials.Unit4Fact " +
                    "   When 4 then Materials.Unit5Fact " +
                    "   else 1 " +
                    " end as Fact " +
                    " from PosItems " +
                    " inner join Materials on Materials.GUID = PosItems.MaterialGUID ";
            sql += " where PosItems.ParentGUID = '" + guid + "'";
            sql += " and Materials.PartGUID = '" + guidParts + "' ";
            // Only items with Printer = 0 are selected. The update below increments the counter,
            // so a later call skips items already printed.
            sql += " and PosItems.Printer = 0 ";

            ArbDbCursor c = null;
            try
            {
                c = Global.con.rawQuery(sql);

                // The first pass only decides whether the notes column is shown: it turns on when
                // any item has notes or a unit name, so every row shares one column layout. The
                // second loop's moveToFirst rewinds the cursor.
                for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
                {
                    if (!c.getStr("Notes").equals("") || !c.getStr("UnityName").equals(""))
                    {
                        isEnableNotes = true;
                    }
                }

                // The header row uses the same drawing overload as the item rows. The tax column
                // is off and its text is empty, and the price columns follow Setting.isPriceOrder.
                drawDetails(
                        canvas,
                        top,
                        true,
                        getLangName(R.string.name),
                        getLangName(R.string.qty),
                        getLangName(R.string.price),
                        getLangName(R.string.total),
                        getLangName(R.string.tax),
                        getLangName(R.string.notes),
                        isEnableNotes,
                        isEnableTax,
                        true,
                        Setting.isPriceOrder);

                for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
                {
                    String guidItems = c.getGuid("GUID");
                    String material = c.getStr("MaterialName");
                    double fact = c.getDouble("Fact");
                    // A factor of 0 becomes 1 so the division below never divides by zero.
                    if (fact == 0)
                    {
                        fact = 1;
                    }
                    // Converts the stored quantity into the line's chosen unit. Example: Qty 12
                    // with Fact 6 prints 2, and the row total is 2 times the price.
                    double qty = c.getDouble("Qty") / fact;
                    double price = c.getDouble("Price");
                    String notes = c.getStr("Notes");
                    String unityName = c.getStr("UnityName");
                    // The unit name is merged into the notes: with no notes it becomes the unit
                    // label and the name, otherwise the text is "unit / notes".
                    if (!unityName.equals(""))
                    {
                        if (notes.equals(""))
                        {
                            notes = getLangName(R.string.unity) + ": " + unityName;
                        }
                        else
                        {
                            notes = unityName + " / " + notes;
                        }
                    }

                    // top advances before each row is drawn, so the header keeps the incoming top.
                    top += pageRowHeight;
                    drawDetails(
                            canvas,
                            top,
                            true,
                            material,
                            qty,
                            price,
                            qty * price,
                            tax,
                            notes,
                            isEnableNotes,
                            isEnableTax,
                            true,
                            Setting.isPriceOrder);

                    // Each item is marked printed right after its row is drawn, before the bitmap
                    // is returned.
                    String sql1 = " update PosItems set " +
                            " Printer = Printer + 1 " +
                            " where GUID = '" + guidItems + "'";
                    Global.con.execute(sql1);
                    if (posRest != null)
                    {
                        posRest.setOrderPrinter(guidItems);
                    }
                }
            }
            finally
            {
                if (c != null)
                    c.close();
            }
            if (posRest != null)
            {
                // isHoldTotal is true only while refreshDetails and startChange run after all
                // items are marked.
                posRest.isHoldTotal = true;
                posRest.refreshDetails();
                posRest.startChange();
                posRest.isHoldTotal = false;
            }
            r = top + pageRowHeight;
        }
        catch (Exception e)
        {
            Global.addError("061", e);
            r = top + pageRowHeight;
        }
        return r;
    }
}
