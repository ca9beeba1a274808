/*
 * Builds an order slip for one part of a POS order as text lines for a printer. Excute fills a
 * 1000-entry scratch array through drawBill and drawDetails, then copies the used prefix into an
 * array of exact length. Each of those methods takes the index of the last filled entry and
 * returns the new last index. drawBill adds centered header lines from the Pos record. drawDetails
 * adds column headings and two or three lines per unprinted item of the part, increments each
 * item's Printer counter so a later call skips it, and refreshes the optional POS screen.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbprint.ArbPrinterGlobal;

public class OrderPrintText extends PaperBillPrintText
{
    /**
     * indx starts at -1, meaning no entry is filled yet. The method returns null if an exception
     * is thrown before the result array is created.
     */
    public ArbPrinterGlobal.TBillText[] Excute(
            String guid,
            String guidParts,
            String partName,
            int _previewSize,
            boolean _isBold,
            POS pos)
    {
        ArbPrinterGlobal.TBillText[] r = null;
        try
        {
            ArbPrinterGlobal.TBillText billText[] = new ArbPrinterGlobal.TBillText[1000];
            int indx = -1;

            indx = drawBill(billText, guid, partName, indx);
            r = new ArbPrinterGlobal.TBillText[drawDetails(billText, guid, guidParts, indx, pos) + 1];
            for (int i = 0; i < r.length; i++)
            {
                r[i] = billText[i];
            }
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
            ArbPrinterGlobal.TBillText[] billText,
            String guid,
            String partName,
            int indx)
    {
        // Returns the index of the last line added. It adds four lines, or five when the order has
        // a table, so starting from -1 it returns 3 or 4.
        int r;
        try
        {
            String number = "";
            String date = "";
            String time = "";
            String table = "";
            String where = " where Pos.GUID = '" + guid + "' ";
            // Only the table name is read, and coalesce turns a missing table into an empty string
            // that suppresses the table line.
            String sql = " select Pos.NumberDay, Pos.DateTime, coalesce(Tables." + Global.getFieldName() + ", '') as TableName from Pos " +
                    " left join Customers on Customers.GUID = Pos.CustomerGUID " +
                    " left join Tables on Tables.GUID = Pos.TableGUID " +
                    " left join Hosts on Hosts.GUID = Pos.HostGUID ";

            sql += where;

            ArbDbCursor c = null;
            try
            {
                c = Global.con.rawQuery(sql);

                c.moveToFirst();
                if (!c.isAfterLast()) {
                    number = c.getStr(c.getColumnIndex("NumberDay"));
                    // Date is the first ten characters of the stored DateTime, and time is
                    // characters 11 to 15. A shorter value throws, and the method returns indx as
                    // it was on entry, so no header lines are counted.
                    date = c.getDateTime(c.getColumnIndex("DateTime")).substring(0,10);
                    time = c.getDateTime(c.getColumnIndex("DateTime")).substring(11,16);
                    table = c.getStr(c.getColumnIndex("TableName"));
                }
            }
            finally
            {
                if (c != null)
                    c.close();
            }

            indx++;
            billText[indx] = new ArbPrinterGlobal.TBillText();
            billText[indx].textCenter = Global.getLang(R.string.part) + ": " + partName;

            indx++;
            billText[indx] = new ArbPrinterGlobal.TBillText();
            billText[indx].textCenter = Global.getLang(R.string.no_daily) + ": " + number;

            if (!table.equals(""))
            {
                indx++;
                billText[indx] = new ArbPrinterGlobal.TBillText();
                billText[indx].textCenter = Global.getLang(R.string.table) + ": " + table;
            }

            indx++;
            billText[indx] = new ArbPrinterGlobal.TBillText();
            billText[indx].textCenter = Global.getLang(R.string.date) + ": " + date;

            indx++;
            billText[indx] = new ArbPrinterGlobal.TBillText();
            billText[indx].textCenter = Global.getLang(R.string.time) + ": " + time;

            r = indx;
        }
        catch (Exception e)
        {
            Global.addError("063", e);
            // If a store fails partway, the lines already written are kept and counted.
            r = indx;
        }

        return r;
    }

    ////****************************************************************
    ////   Function drawDetails
    ////****************************************************************
    //
    public int drawDetails(
            ArbPrinterGlobal.TBillText[] billText,
            String guid,
            String guidParts,
            int indx,
            POS pos)
    {
        // Adds a headings entry (name on the left, total on the right) and a separator entry, then
        // per item a name and total line, a "qty X price" line and, when notes exist, a notes
        // line.
        int r;
        // The increment happens before the try, so a failure still counts the headings slot.
        indx++;
        try
        {
            billText[indx] = new ArbPrinterGlobal.TBillText();
            billText[indx].textLeft = Global.getLang(R.string.name);
            billText[indx].textRight = Global.getLang(R.string.total);
            billText[indx].isLine = true;

            indx++;
            billText[indx] = new ArbPrinterGlobal.TBillText();
            billText[indx].isLine = true;
            String sql = " select PosItems.GUID as GUID, Materials." + Global.getFieldName() + " as MaterialName, PosItems.Qty, PosItems.Price, PosItems.Qty * PosItems.Price as Total, PosItems.Notes " +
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
            // Only items not yet printed (Printer = 0) are listed, and each is marked below so a
            // later call skips it.
            sql += " and PosItems.Printer = 0 ";

            ArbDbCursor c = null;
            try
            {
                c = Global.con.rawQuery(sql);

                for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
                {
                    String guidItems = c.getGuid(c.getColumnIndex("GUID"));
                    String material = c.getStr(c.getColumnIndex("MaterialName"));
                    double fact = c.getDouble(c.getColumnIndex("Fact"));
                    if (fact == 0)
                    {
                        fact = 1;
                    }
                    // A factor of 0 becomes 1 above. Qty 12 with Fact 6 prints 2, and the line
                    // total is 2 times the price.
                    double qty = c.getDouble(c.getColumnIndex("Qty")) / fact;
                    double price = c.getDouble(c.getColumnIndex("Price"));
                    String notes = c.getStr(c.getColumnIndex("Notes"));
                    String unityName = c.getStr(c.getColumnIndex("UnityName"));
                    if (!unityName.equals(""))
                    {
                        if (notes.equals(""))
                        {
                            notes = Global.getLang(R.string.unity) + ": " + unityName;
                        }
                        else
                        {
                            notes = unityName + " / " + notes;
                        }
                    }

                    indx++;
                    billText[indx] = new ArbPrinterGlobal.TBillText();
                    billText[indx].textLeft = material;
                    billText[indx].textRight =  ArbDbFormat.price(price * qty);

                    indx++;
                    billText[indx] = new ArbPrinterGlobal.TBillText();
                    billText[indx].textLeft =  ArbDbFormat.qty(qty) + " X " + ArbDbFormat.price(price);

                    if (!notes.equals(""))
                    {
                        indx++;
                        billText[indx] = new ArbPrinterGlobal.TBillText();
                        billText[indx].textLeft = notes;
                    }

                    // Each item is marked printed right after its lines are added.
                    String sql1 = " update PosItems set " +
                            " Printer = Printer + 1 " +
                            " where GUID = '" + guidItems + "'";
                    Global.con.execute(sql1);
                    if (pos != null)
                    {
                        pos.setOrderPrinter(guidItems);
                    }
                }
            }
            finally
            {
                if (c != null)
                    c.close();
            }

            if (pos != null)
            {
                // The POS screen is refreshed once, after all items are marked and the cursor is
                // closed.
                pos.refreshDetails();
                pos.startChange();
            }
            r = indx;
        }
        catch (Exception e)
        {
            Global.addError("064", e);
            r = indx;
        }
        return r;
    }
}
