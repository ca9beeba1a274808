/*
 * Rebuilds a bill's journal entry lines from the bill header, its pattern defaults and its items.
 * The public execute(billGUID) reads the bill's totals, payment type and accounts into the
 * instance fields. It then loads the pattern's default accounts through setBillsPatterns and reads
 * the items with their unit factors and tax rates. The item array goes to the private
 * execute(row), which deletes the entry's existing lines and inserts new ones. The fields carry
 * state from step to step, so the private overload only sees correct values after the public one
 * has filled them.
 */
package com.dalvevex.arbdatabase;

public class ArbDbEntryBondItems {
    /**
     * Holds one bill item for posting; execute fills only fact, qty, price, matName, taxName and
     * taxPrice, and the other members keep their defaults.
     */
    public static class TListRow {
        public String guid = "";
        public int number = 0;
        public int numberOrder = 1;
        public String matName = "";
        public String matGUID = "";
        public double fact = 1;
        public double qty = 0;
        public double price = 0;
        public String taxName = "";
        public double taxPrice = 0;
        public String notes = "";
        public String unityName = "";
        public int unityID = 0;
        public int printer = 0;
        public boolean isNew = false;
        public boolean isModify = false;
    }
    /**
     * Static, so every instance uses the connection most recently passed to any constructor.
     */
    public static ArbDbSQL con;
    /**
     * When the bill query finds no row this keeps its initial value, which the private execute
     * compares against before writing anything.
     */
    public String entryGUID = "00000000-0000-0000-0000-000000000000";
    public String accGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * True when the bill's PayType is 0; the customer account is then replaced by the pattern's
     * default cash account before posting.
     */
    public boolean isCash = true;
    public double total = 0;
    public double discount = 0;//Dis
    public double extra = 0;//Extra
    public double tax = 0;
    /**
     * Item count from the last item query; getTax and the private execute read only this many
     * array entries.
     */
    public int rowCount = 0;
    public boolean isAutoBonds = true;
    /**
     * Picks the sides: for input bills the main line is credited and the item lines are debited,
     * and other bills do the reverse.
     */
    public boolean isInput = true;

    public String defCashAccGUID = "00000000-0000-0000-0000-000000000000";
    public String defBillAccGUID = "00000000-0000-0000-0000-000000000000";
    public String defDiscAccGUID = "00000000-0000-0000-0000-000000000000";
    public String defExtraAccGUID = "00000000-0000-0000-0000-000000000000";
    public String defStoreGUID = "00000000-0000-0000-0000-000000000000";
    public String defTaxAccGUID = "00000000-0000-0000-0000-000000000000";
    public int billType = 0;

    public ArbDbEntryBondItems(ArbDbSQL conTemp) {
        con = conTemp;
    }

    /**
     * Copies a bill pattern's posting defaults into the fields; if no pattern row matches, the
     * fields keep their earlier values.
     */
    private void setBillsPatterns(String patGUID) {
        try {
            String sql = "";
            sql = " select IsInput, IsAutoEntry, DefPrice, DefCashAccGUID, DefStoreGUID, DefBillAccGUID, DefDiscAccGUID, DefExtraAccGUID, DefTaxAccGUID, Type from BillsPatterns ";
            // Only the first returned row is read, so the ordering matters only if several rows
            // share the GUID.
            sql += " where GUID = '" + patGUID + "'  order by Ord ";
            ArbDbCursor c = null;
            try {
                c = con.rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    c.getInt("DefPrice");
                    isInput = c.getBool("IsInput");
                    isAutoBonds = c.getBool("IsAutoEntry");
                    defCashAccGUID = c.getGuid("DefCashAccGUID");
                    defBillAccGUID = c.getGuid("DefBillAccGUID");
                    defDiscAccGUID = c.getGuid("DefDiscAccGUID");
                    defExtraAccGUID = c.getGuid("DefExtraAccGUID");
                    defTaxAccGUID = c.getGuid("DefTaxAccGUID");
                    defStoreGUID = c.getGuid("DefStoreGUID");
                    billType = c.getInt("Type");
                }
            } finally {
                if (c != null)
                    c.close();
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0145", e);
        }
    }

    /**
     * Adds up item tax by passing each item's price times qty, along with its tax price, to
     * ArbDbGlobal.getTax. For example, price 10, qty 3 and tax price 5 pass 30 and 5. Items whose
     * tax price is zero are skipped.
     */
    private double getTax(TListRow[] row) {
        double re=0;
        try {
            for(int i=0;i<rowCount;i++)
            {
                if(row[i].taxPrice!=0)
                    re+= ArbDbGlobal.getTax(row[i].price*row[i].qty, row[i].taxPrice);
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0119", e);
        }
        return re;
    }
    /**
     * If any query fails, the error is logged and processing stops, so the entry lines are not
     * rewritten.
     */
    public void execute(String billGUID) {
        String sql = "";
        ArbDbCursor c = null;
        String patGUID= "00000000-0000-0000-0000-000000000000";
        try {
            sql = " select Number, EntryGUID, BillsPatternsGUID, CustAccGUID, PayType, Total, Disc, Extra, Tax from Bills where GUID = '" + billGUID + "' ";
            try {
                c = con.rawQuery(sql);
                c.moveToFirst();
                // If no bill matches, the header fields keep their earlier values, entryGUID
                // included.
                if (!c.isAfterLast()) {
                    entryGUID = c.getGuid("EntryGUID");
                    accGUID = c.getGuid("CustAccGUID");
                    patGUID = c.getGuid("BillsPatternsGUID");
                    isCash = (c.getInt("PayType")==0);
                    total = c.getDouble("Total");
                    discount = c.getDouble("Disc");
                    extra = c.getDouble("Extra");
                    tax = c.getDouble("Tax");
                }
            } finally {
                if (c != null)
                    c.close();
            }
            // Runs after the header read because patGUID comes from the bill row.
            setBillsPatterns(patGUID);
            int index = -1;
            sql = " select it.Number as Number, it.Printer, it.GUID as GUID, it.MaterialGUID as MaterialGUID";
            // The column name from getFieldName chooses the name column in both Materials and
            // Taxes.
            sql += ", Materials." + ArbDbGlobal.getFieldName() + " as MaterialName";
            sql += ", it.Price as Price, it.Qty as Qty, it.Notes as Notes ";
            sql += " ,it.Unity as UnityID ";
            // Unity values 1 to 4 select the units Unit2 to Unit5 and their factors; any other
            // value, including 0, uses the base unit with factor 1.
            sql += " ,case it.Unity   ";
            sql += "   When 1 then Materials.Unit2  ";
            sql += "   When 2 then Materials.Unit3   ";
            sql += "   When 3 then Materials.Unit4  ";
            sql += "   When 4 then Materials.Unit5  ";
            sql += "   else Materials.Unity  end as UnityName ";
            sql += " ,case it.Unity   ";
            sql += "   When 1 then Materials.Unit2Fact  ";
            sql += "   When 2 then Materials.Unit3Fact   ";
            sql += "   When 3 then Materials.Unit4Fact  ";
            sql += "   When 4 then Materials.Unit5Fact  ";
            sql += "   else 1  end as Fact  ";

            sql += " , Coalesce(Taxes." + ArbDbGlobal.getFieldName() + ", '') as TaxName  ";
            sql += " , Coalesce(Taxes.Price, 0) as TaxPrice  ";
            sql += " from BillItems as it ";
            // The inner join drops items whose material row is missing. The left join keeps items
            // with no tax, and Coalesce gives them an empty name and a zero rate.
            sql += " inner join Materials on Materials.GUID = MaterialGUID ";
            sql += " left join Taxes as Taxes on Taxes.GUID = TaxGUID ";
            sql += " where it.ParentGUID = '" + billGUID + "' ";
            sql += " order by it.Number ";
            c = con.rawQuery(sql);
            rowCount = c.getCountRow();
            TListRow[] row = new TListRow[rowCount];
            c.moveToFirst();
            while (!c.isAfterLast()) {
                index++;
                row[index] = new TListRow();
                row[index].fact = c.getDouble("Fact");
                row[index].qty = c.getDouble("Qty");
                row[index].price = c.getDouble("Price");
                // The stored Qty is divided by the unit factor; qty 24 with factor 12 gives 2. A
                // zero factor leaves qty unchanged instead of dividing by zero.
                if (row[index].fact != 0)
                    row[index].qty =   row[index].qty/row[index].fact;
                row[index].matName = c.getStr("MaterialName");
                row[index].taxName = c.getStr("TaxName");
                row[index].taxPrice = c.getDouble("TaxPrice");
                c.moveToNext();
            }
            // The cursor is still open at this point, and the outer finally closes it after
            // posting ends.
            execute(row);
        } catch (Exception e) {
            ArbDbGlobal.addError("0134", e);
        } finally {
            if (c != null)
                try {
                    c.close();
                } catch (Exception ee) {
                }
        }
    }

    /**
     * Rewrites every line of entryGUID. The old lines are deleted, then new lines are inserted in
     * this order: the main bill line, one line per item, mirrored pairs for discount, extra and
     * bill tax, and a mirrored pair for the summed item tax. Numbers count up from 1 in insertion
     * order.
     */
    private void execute(TListRow[] row) {
        if(!entryGUID.equals("00000000-0000-0000-0000-000000000000"))
        {
            String sql = "";
            try {
                // The old lines are removed first, so running again for the same bill does not add
                // a second set.
                sql = "delete from EntryBondsItems where ParentGUID = '" + entryGUID +"'";
                con.execute(sql);

                sql = " insert into EntryBondsItems  (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, Notes, ParentGUID) values (?, ?, ?, ?, ?, ?, ?, ?) ";
                int num = 0;
                ArbDbStatement insert;
                num++;
                // For cash bills the accGUID field itself is overwritten, so every later line in
                // this call uses the cash account.
                if(isCash)
                    accGUID = defCashAccGUID;
                insert = con.compileStatement(sql);
                insert.bindInt(1, num);
                insert.bindGuid(2, ArbDbGlobal.newGuid());
                insert.bindGuid(3, accGUID);
                insert.bindGuid(4, defBillAccGUID);
                // The main line puts the whole bill total on the customer or cash account against
                // the bill account; an input bill with total 100 credits 100.
                if(isInput)
                {
                    insert.bindDouble(5, 0);
                    insert.bindDouble(6, total);
                }
                else
                {
                    insert.bindDouble(5, total);
                    insert.bindDouble(6, 0);
                }
                insert.bindStr(7, "");
                insert.bindStr(8, entryGUID);
                insert.executeInsert();

                for (int i = 0; i < rowCount; i++) {
                    num++;
                    insert = con.compileStatement(sql);
                    insert.bindInt(1, num);
                    insert.bindGuid(2, ArbDbGlobal.newGuid());
                    insert.bindGuid(3, defBillAccGUID);
                    insert.bindGuid(4, accGUID);
                    if(isInput)
                    {
                        // Each item line posts qty times price, with qty already divided by the
                        // unit factor; 2 units at 15 give 30.
                        insert.bindDouble(5, row[i].qty * row[i].price);
                        insert.bindDouble(6, 0);
                    }
                    else
                    {
                        insert.bindDouble(5, 0);
                        insert.bindDouble(6, row[i].qty * row[i].price);
                    }
                    insert.bindStr(7, row[i].matName);
                    insert.bindGuid(8, entryGUID);
                    insert.executeInsert();

                }
                // Discount posts two mirrored lines between accGUID and the discount account, each
                // on the opposite side to the other. Both lines are written only when a discount
                // account is set.
                if(discount!=0 && !defDiscAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    num++;
                    insert = con.compileStatement(sql);
                    insert.bindInt(1, num);
                    insert.bindGuid(2, ArbDbGlobal.newGuid());
                    insert.bindGuid(3, accGUID);
                    insert.bindGuid(4, defDiscAccGUID);
                    if (isInput) {
                        insert.bindDouble(5, discount);
                        insert.bindDouble(6, 0);
                    } else {
                        insert.bindDouble(5, 0);
                        insert.bindDouble(6, discount);
                    }
                    insert.bindStr(7, "");
                    insert.bindStr(8, entryGUID);
                    insert.executeInsert();

                    num++;
                    insert = con.compileStatement(sql);
                    insert.bindInt(1, num);
                    insert.bindGuid(2, ArbDbGlobal.newGuid());
                    insert.bindGuid(3, defDiscAccGUID);
                    insert.bindGuid(4, accGUID);
                    if (isInput) {
                        insert.bindDouble(5, 0);
                        insert.bindDouble(6, discount);
                    } else {
                        insert.bindDouble(5, discount);
                        insert.bindDouble(6, 0);
                    }
                    insert.bindStr(7, "");
                    insert.bindStr(8, entryGUID);
                    insert.executeInsert();
                }
                // Extra uses the opposite sides to discount: for input bills its first line
                // credits the amount instead of debiting it.
                if(extra!=0 && !defExtraAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    num++;
                    insert = con.compileStatement(sql);
                    insert.bindInt(1, num);
                    insert.bindGuid(2, ArbDbGlobal.newGuid());
                    insert.bindGuid(3, accGUID);
                    insert.bindGuid(4, defExtraAccGUID);
                    if (isInput) {
                        insert.bindDouble(5, 0);
                        insert.bindDouble(6, extra);
                    } else {
                        insert.bindDouble(5, extra);
                        insert.bindDouble(6, 0);
                    }
                    insert.bindStr(7, "");
                    insert.bindStr(8, entryGUID);
                    insert.executeInsert();

                    num++;
                    insert = con.compileStatement(sql);
                    insert.bindInt(1, num);
                    insert.bindGuid(2, ArbDbGlobal.newGuid());
                    insert.bindGuid(3, defExtraAccGUID);
                    insert.bindGuid(4, accGUID);
                    if (isInput) {
                        insert.bindDouble(5, extra);
                        insert.bindDouble(6, 0);
                    } else {
                        insert.bindDouble(5, 0);
                        insert.bindDouble(6, extra);
                    }
                    insert.bindStr(7, "");
                    insert.bindStr(8, entryGUID);
                    insert.executeInsert();
                }
                // Bill-level tax uses the same side layout as extra and needs a tax account to be
                // set.
                if(tax!=0 && !defTaxAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    num++;
                    insert = con.compileStatement(sql);
                    insert.bindInt(1, num);
                    insert.bindGuid(2, ArbDbGlobal.newGuid());
                    insert.bindGuid(3, accGUID);
                    insert.bindGuid(4, defTaxAccGUID);
                    if (isInput) {
                        insert.bindDouble(5, 0);
                        insert.bindDouble(6, tax);
                    } else {
                        insert.bindDouble(5, tax);
                        insert.bindDouble(6, 0);
                    }
                    insert.bindStr(7, "");
                    insert.bindStr(8, entryGUID);
                    insert.executeInsert();

                    num++;
                    insert = con.compileStatement(sql);
                    insert.bindInt(1, num);
                    insert.bindGuid(2, ArbDbGlobal.newGuid());
                    insert.bindGuid(3, defTaxAccGUID);
                    insert.bindGuid(4, accGUID);
                    if (isInput) {
                        insert.bindDouble(5, tax);
                        insert.bindDouble(6, 0);
                    } else {
                        insert.bindDouble(5, 0);
                        insert.bindDouble(6, tax);
                    }
                    insert.bindStr(7, "");
                    insert.bindStr(8, entryGUID);
                    insert.executeInsert();
                }
                // per-item taxes replace the bill's tax value from here on
                tax = getTax(row);

                // Uses the recalculated item tax, and the two lines mirror the bill-tax pair
                // above.
                if(tax!=0 && !defTaxAccGUID.equals("00000000-0000-0000-0000-000000000000"))
                {
                    num++;
                    insert = con.compileStatement(sql);
                    insert.bindInt(1, num);
                    insert.bindGuid(2, ArbDbGlobal.newGuid());
                    insert.bindGuid(3, accGUID);
                    insert.bindGuid(4, defTaxAccGUID);
                    if(isInput)
                    {
                        insert.bindDouble(5, 0);
                        insert.bindDouble(6, tax);
                    }
                    else
                    {
                        insert.bindDouble(5, tax);
                        insert.bindDouble(6, 0);
                    }
                    insert.bindStr(7, "");
                    insert.bindStr(8, entryGUID);
                    insert.executeInsert();

                    num++;
                    insert = con.compileStatement(sql);
                    insert.bindInt(1, num);
                    insert.bindGuid(2, ArbDbGlobal.newGuid());
                    insert.bindGuid(3, defTaxAccGUID);
                    insert.bindGuid(4, accGUID);
                    if(isInput)
                    {
                        insert.bindDouble(5, tax);
                        insert.bindDouble(6, 0);
                    }
                    else
                    {
                        insert.bindDouble(5, 0);
                        insert.bindDouble(6, tax);
                    }
                    insert.bindStr(7, "");
                    insert.bindStr(8, entryGUID);
                    insert.executeInsert();
                }

            } catch (Exception e) {
                ArbDbGlobal.addError("0148", e);
            }
        }
    }

}
