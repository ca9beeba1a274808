/*
 * Builds the text lines of a point-of-sale bill for one record GUID, as an array of
 * ArbPrinterGlobal.TBillText rows. Excute runs the inherited top and bottom sections around three
 * sections of its own: the bill header, the item details and the totals. Every draw method takes
 * the index of the last filled row and returns the new last index, so one counter threads through
 * all calls and their order fixes the printed layout. Each section reads the database through
 * Global.con, fills rows in a shared 1000-slot scratch array, and logs its own exceptions through
 * Global.addError.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbprint.ArbPrinterGlobal;

public class PosPrintText extends PaperBillPrintText {

    /**
     * Returns only the filled rows, or null when an exception reaches this method's own catch;
     * pageHeight and print are not read here.
     */
    public ArbPrinterGlobal.TBillText[] Excute(String guid, int pageHeight, boolean print) {

        ArbPrinterGlobal.TBillText[] billText = null;

        try {

            // Scratch buffer shared by all the draw calls; rows past the last returned index are
            // never copied out.
            ArbPrinterGlobal.TBillText[] billTextTemp = new ArbPrinterGlobal.TBillText[1000];
            // Starts at -1 because each draw step increments before writing, so the first row
            // lands at index 0.
            int totalLines = -1;

            // Call order is the printed order, and each call continues from the index the previous
            // one returned.
            totalLines = drawInformationTop(billTextTemp, totalLines);
            totalLines = drawBill(guid, billTextTemp, totalLines);
            totalLines = drawDetails(guid, billTextTemp, totalLines);
            totalLines = drawTotal(guid, billTextTemp, totalLines);
            totalLines = drawInformationBottom(billTextTemp, totalLines);

            // Last index plus one is the row count; for example, a last index of 24 gives 25 rows,
            // copied from slots 0 to 24.
            billText = new ArbPrinterGlobal.TBillText[totalLines + 1];

            for (int i = 0; i <= billText.length - 1; i++) {
                billText[i] = billTextTemp[i];
            }

        } catch (Exception ex) {
            Global.addError("150", ex);
            billText = null;
        }

        return billText;

    }

    /**
     * Writes a centred title row, then one labelled row per header field of the Pos record;
     * optional fields get a row only when non-empty, so the row count varies per bill.
     */
    public int drawBill(String guid, ArbPrinterGlobal.TBillText[] billText, int totalLines) {
        try {

            // The title row is written before the query, so it appears even when no matching
            // record is found.
            totalLines = totalLines + 1;
            billText[totalLines] = new ArbPrinterGlobal.TBillText();
            billText[totalLines].textCenter = Global.getLang(R.string.bill);

            String sql = "";
            String sqlFilter = "";
            String number = "";
            String date = "";
            String host = "";
            String customer = "";
            String table = "";
            String notes = "";
            String numberDaily = "";

            // quotes are doubled so the GUID stays inside the SQL literal
            sqlFilter = " where Pos.GUID = '" + String.valueOf(guid).replace("'", "''") + "'";

            // Left joins keep the Pos row when no customer, table or host is linked; coalesce then
            // turns the missing name into an empty string, which the checks below skip.
            sql = " select Pos.Number, Pos.NumberDay, coalesce(Customers." + Global.getFieldName() + ", '') as CustomerName, coalesce(Tables." + Global.getFieldName() + ", '') as TableName, coalesce(Hosts." + Global.getFieldName() + ", '') as HostName, Pos.Date, Pos.Notes from Pos " +
                    " left join Customers on Customers.GUID = Pos.CustomerGUID " +
                    " left join Tables on Tables.GUID = Pos.TableGUID " +
                    " left join Hosts on Hosts.GUID = Pos.HostGUID ";


            sql = sql + sqlFilter;

            ArbDbCursor c = null;

            try {

                c = Global.con.rawQuery(sql);

                c.moveToFirst();

                // Only the first matching row is used; with no match the method returns after the
                // title row alone.
                if (!c.isAfterLast()) {

                    number = c.getStr(c.getColumnIndex("Number"));
                    numberDaily = c.getStr(c.getColumnIndex("NumberDay"));
                    // Keeps just the first ten characters of the value returned by getDate.
                    date = c.getDate(c.getColumnIndex("Date")).substring(0, 10);
                    customer = c.getStr(c.getColumnIndex("CustomerName"));
                    table = c.getStr(c.getColumnIndex("TableName"));
                    host = c.getStr(c.getColumnIndex("HostName"));
                    notes = c.getStr(c.getColumnIndex("Notes"));

                    totalLines = totalLines + 1;
                    billText[totalLines] = new ArbPrinterGlobal.TBillText();
                    billText[totalLines].textLeft = Global.getLang(R.string.no_daily) + ": " + numberDaily;

                    totalLines = totalLines + 1;
                    billText[totalLines] = new ArbPrinterGlobal.TBillText();
                    billText[totalLines].textLeft = Global.getLang(R.string.number) + ": " + number;

                    // Table, date, waiter, customer and notes rows are each added only for
                    // non-empty values, in this fixed order after the daily number and number
                    // rows.
                    if (!table.equals("")) {

                        totalLines = totalLines + 1;
                        billText[totalLines] = new ArbPrinterGlobal.TBillText();
                        billText[totalLines].textLeft = Global.getLang(R.string.table) + ": " + table;

                    }

                    if (!date.equals("")) {

                        totalLines = totalLines + 1;
                        billText[totalLines] = new ArbPrinterGlobal.TBillText();
                        billText[totalLines].textLeft = Global.getLang(R.string.date) + ": " + date;

                    }

                    if (!host.equals("")) {

                        totalLines = totalLines + 1;
                        billText[totalLines] = new ArbPrinterGlobal.TBillText();
                        billText[totalLines].textLeft = Global.getLang(R.string.waiter) + ": " + host;

                    }

                    if (!customer.equals("")) {

                        totalLines = totalLines + 1;
                        billText[totalLines] = new ArbPrinterGlobal.TBillText();
                        billText[totalLines].textLeft = Global.getLang(R.string.customer) + ": " + customer;

                    }

                    if (!notes.equals("")) {

                        totalLines = totalLines + 1;
                        billText[totalLines] = new ArbPrinterGlobal.TBillText();
                        billText[totalLines].textLeft = Global.getLang(R.string.notes) + ": " + notes;

                    }

                }

            } finally {
                // The cursor is closed even when reading or writing a row throws, and the outer
                // catch then logs the error.
                if (c != null) {
                    c.close();
                }
            }

        } catch (Exception ex) {
            Global.addError("150", ex);
        }

        return totalLines;
    }

    /**
     * Writes total, optional discount and extra, tax, and a centred net row, all read from a
     * single aggregate query on the Pos record.
     */
    public int drawTotal(String guid, ArbPrinterGlobal.TBillText[] billText, int totalLines) {
        try {

            String sql = "";
            String sqlFilter = "";
            String disc = "";
            String tax = "";
            String total = "";
            String totalNet = "";
            String extra = "";

            // quotes are doubled so the GUID stays inside the SQL literal
            sqlFilter = " where Pos.GUID = '" + String.valueOf(guid).replace("'", "''") + "'";

            // When the percentage column is non-zero the Disc and Tax columns return it with a %
            // suffix, otherwise the plain amount; for example, DiscCelsius 10 yields "10%", while
            // DiscCelsius 0 with Disc 5 yields 5.
            sql = " select" +
                    " Coalesce(Extra, 0) as Extra " +
                    ", Coalesce(Total, 0) as Total " +
                    ", Case Coalesce(Pos.DiscCelsius, 0) " +
                    "   When 0 then Coalesce(Pos.Disc, 0) " +
                    "   else Coalesce(Pos.DiscCelsius, 0) || '%' " +
                    "  end as Disc " +
                    ", Case Coalesce(Pos.TaxCelsius, 0) " +
                    "   When 0 then Coalesce(Pos.Tax, 0) " +
                    "   else Coalesce(Pos.TaxCelsius, 0) || '%' " +
                    "  end as Tax " +
                    ", sum(Coalesce(TotalNet, 0)) as TotalNet" +
                    " from Pos ";

            sql = sql + sqlFilter;

            ArbDbCursor c = null;

            try {

                c = Global.con.rawQuery(sql);

                c.moveToFirst();

                // If no row matches, the strings stay empty, and the rows below are still written
                // with empty values.
                if (!c.isAfterLast()) {

                    disc = c.getStr(c.getColumnIndex("Disc"));
                    extra = c.getStr(c.getColumnIndex("Extra"));
                    tax = c.getStr(c.getColumnIndex("Tax"));
                    total = c.getStr(c.getColumnIndex("Total"));
                    totalNet = c.getStr(c.getColumnIndex("TotalNet"));

                }

            } finally {
                if (c != null) {
                    c.close();
                }
            }

            totalLines = totalLines + 1;
            billText[totalLines] = new ArbPrinterGlobal.TBillText();
            billText[totalLines].textLeft = Global.getLang(R.string.total) + ": " + total;

            // Discount and extra rows are omitted only when their text is exactly "0"; total, tax
            // and net rows are always written.
            if (!disc.equals("0")) {
                totalLines = totalLines + 1;
                billText[totalLines] = new ArbPrinterGlobal.TBillText();
                billText[totalLines].textLeft = Global.getLang(R.string.discount1) + ": " + disc;
            }

            if (!extra.equals("0")) {
                totalLines = totalLines + 1;
                billText[totalLines] = new ArbPrinterGlobal.TBillText();
                billText[totalLines].textLeft = Global.getLang(R.string.acc_extra) + ": " + extra;
            }

            totalLines = totalLines + 1;
            billText[totalLines] = new ArbPrinterGlobal.TBillText();
            billText[totalLines].textLeft = Global.getLang(R.string.tax) + ": " + tax;

            totalLines = totalLines + 1;
            billText[totalLines] = new ArbPrinterGlobal.TBillText();
            billText[totalLines].textCenter = Global.getLang(R.string.net) + ": " + totalNet;

        } catch (Exception ex) {
            Global.addError("068", ex);
            // Returns the index reached so far, so Excute continues with whatever rows were
            // written before the failure.
            return totalLines;
        }

        return totalLines;
    }

    /**
     * Writes a two-column heading and a separator, then two or three rows per item line, and a
     * closing separator row.
     */
    public int drawDetails(String guid, ArbPrinterGlobal.TBillText[] billText, int totalLines) {
        try {

            // Heading row with the name label on the left and the total label on the right, marked
            // as a line row.
            totalLines = totalLines + 1;
            billText[totalLines] = new ArbPrinterGlobal.TBillText();
            billText[totalLines].textLeft = Global.getLang(R.string.name);
            billText[totalLines].textRight = Global.getLang(R.string.total);
            billText[totalLines].isLine = true;

            totalLines = totalLines + 1;
            billText[totalLines] = new ArbPrinterGlobal.TBillText();
            billText[totalLines].isLine = true;

            String sql = "";
            String sqlFilter = "";
            String materialName = "";
            double qty = 0;
            double price = 0;
            String notes = "";
            String unity = "";
            double fact = 0;

            // quotes are doubled so the GUID stays inside the SQL literal
            sqlFilter = " where PosItems.ParentGUID = '" + String.valueOf(guid).replace("'", "''") + "'";

            // Unity values 1 to 4 select the name and factor of Unit2 to Unit5; any other value
            // yields an empty unit name and a factor of 1.
            sql = " select Materials." + Global.getFieldName() + " as MaterialName, PosItems.Qty, PosItems.Price, PosItems.Qty * PosItems.Price as Total, PosItems.Notes  " +
                    ",PosItems.Unity as UnityID  " +
                    ",case PosItems.Unity " +
                    "   When 1 then Materials.Unit2 " +
                    "   When 2 then Materials.Unit3 " +
                    "   When 3 then Materials.Unit4 " +
                    "   When 4 then Materials.Unit5 " +
                    "   else '' " +
                    " end as UnityName  " +
                    ",case PosItems.Unity " +
                    "   When 1 then Materials.Unit2Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   When 3 then Materials.Unit4Fact " +
                    "   When 4 then Materials.Unit5Fact " +
                    "   else 1 " +
                    " end as Fact  " +
                    "from PosItems  " +
                    "left join Materials on Materials.GUID = PosItems.MaterialGUID ";

            sql = sql + sqlFilter;

            ArbDbCursor c = null;

            try {

                c = Global.con.rawQuery(sql);

                c.moveToFirst();

                while (!c.isAfterLast()) {

                    materialName = c.getStr(c.getColumnIndex("MaterialName"));

                    fact = c.getDouble(c.getColumnIndex("Fact"));

                    // A zero factor is replaced by 1 so the division below cannot produce an
                    // infinite or NaN quantity.
                    if (fact == 0) {
                        fact = 1;
                    }

                    // Converts the stored quantity into the chosen unit; for example, a stored Qty
                    // of 24 with Fact 12 prints as 2.
                    qty = c.getDouble(c.getColumnIndex("Qty")) / fact;
                    price = c.getDouble(c.getColumnIndex("Price"));
                    notes = c.getStr(c.getColumnIndex("Notes"));
                    unity = c.getStr(c.getColumnIndex("UnityName"));

                    // A unit name is merged into the notes: with no notes, this gives the unit
                    // label plus the name, otherwise "unit / notes", such as "Box / no ice".
                    if (!unity.equals("")) {
                        if (notes.equals("")) {
                            notes = Global.getLang(R.string.unity) + ": " + unity;
                        } else {
                            notes = unity + " / " + notes;
                        }
                    }

                    totalLines = totalLines + 1;
                    billText[totalLines] = new ArbPrinterGlobal.TBillText();
                    billText[totalLines].textLeft = materialName;
                    // Line total is computed here from the converted quantity and the price, not
                    // taken from the query's Total column.
                    billText[totalLines].textRight = ArbDbFormat.price(price * qty);

                    totalLines = totalLines + 1;
                    billText[totalLines] = new ArbPrinterGlobal.TBillText();
                    // Second row shows quantity times unit price; the single-space right text
                    // gives that column a non-empty value.
                    billText[totalLines].textLeft = ArbDbFormat.qty(qty) + " X " + ArbDbFormat.price(price);
                    billText[totalLines].textRight = " ";

                    // A third row is added only when the merged notes are non-empty.
                    if (!notes.equals("")) {
                        totalLines = totalLines + 1;
                        billText[totalLines] = new ArbPrinterGlobal.TBillText();
                        billText[totalLines].textLeft = notes;
                    }

                    // Advancing is required here, or the loop would never reach isAfterLast.
                    c.moveToNext();

                }

                // Closing separator is written even when the bill has no items.
                totalLines = totalLines + 1;
                billText[totalLines] = new ArbPrinterGlobal.TBillText();
                billText[totalLines].isLine = true;

            } finally {
                if (c != null) {
                    c.close();
                }
            }

        } catch (Exception ex) {
            Global.addError("070", ex);
        }

        return totalLines;
    }

}
