/*
 * Keeps the item lines of one point-of-sale bill in memory and shows them in a ListView. Rows are
 * loaded from PosItems and Materials by fillSQL, then excute appends held rows under a new, higher
 * order number. Rows whose numberOrder equals the current numberOrder, or that have isModify set,
 * can be edited through the select-then-tap flow, the calculator-driven click handlers and the
 * price dialog. Removal only marks a row's GUID in the inherited delete list; saveDetails, the
 * totals and both sendDetails payloads skip marked rows. Every change goes through refresh, which
 * redraws the list on the UI thread and asks the activity to recompute totals.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

import java.net.URLEncoder;

public class PosAdapter extends DetailsMaterialAdapter {
    private String tableName = "PosItems";
    /**
     * Layout resource id inflated for each new row view in getView.
     */
    private int detailsID = 0;
    /**
     * When true, the list's item click handles editing; when false, getView attaches per-cell
     * click listeners instead.
     */
    private boolean isEditRow = false;
    /**
     * Current order number. Rows carrying this value are the editable ones, and the first
     * sendDetails sends only them.
     */
    public int numberOrder = 0;
    private PosBase act;

    /**
     * Applies settings and loads the bill's saved rows through excute with no held rows, then
     * installs the item click handler. Failures while loading are logged, not thrown, and the
     * click handler is still attached.
     */
    public PosAdapter(PosBase activity, ListView list, DetailsMaterialAdapter.TListRow[] rowHold, String parentGUID,
                      int detailsID, String priceField, boolean editable, boolean isUnity, boolean isNotes) {
        isEditRow = editable;

        try {

            // Starts with no selection and an empty delete list, so a reused adapter state carries
            // no marks from a previous bill.
            selectRow = -1;
            clearDeleteDetails();
            this.detailsID = detailsID;

            this.list = list;
            act = activity;
            act1 = activity;
            isShowUnity = isUnity;
            isShowNotes = isNotes;

            this.priceField = priceField;

            rowColor = Global.getRowDefaultColor();
            selectColor = Global.getRowSelectColor();

            // Reset before loading, because fillSQL raises it to the largest stored order and
            // excute then adds one.
            numberOrder = 0;
            excute(rowHold, 0, parentGUID, priceField, true);

        } catch (Exception e) {
            Global.addError("477", e);
        }

        // The first tap on a row only selects it. A second tap on the selected row opens editRow
        // if editing is on and the row is still changeable: modify-after-print is allowed, it
        // belongs to the current order, it is flagged isModify, or it was never printed.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                if (selectRow != position) {
                    selectRow = position;
                    refresh();
                } else {

                    if (isEditRow && (Setting.isAllowModifyAfterPrinting || row[selectRow].numberOrder == numberOrder
                            || row[selectRow].isModify || row[position].printer == 0)) {
                        editRow();
                    }
                }
            }
        });

    }

    /**
     * Rebuilds the row array and appends countHold held rows from rowHold as a new order. With
     * isStart true the saved rows are read from the database. Otherwise the first sqlCount rows
     * already in memory are kept, so fillSQL must have run earlier for sqlCount to be set.
     */
    public void excute(DetailsMaterialAdapter.TListRow[] rowHold, int countHold, String parentGUID, String priceField, boolean isStart) {
        try {

            this.priceField = priceField;

            int index = -1;

            // For this parent value in Account or Distribution mode nothing is loaded. The array
            // holds only the held rows, and index stays -1, so they fill it from slot 0.
            if (parentGUID.equals("00000000-0000-0000-0000-000000000000")
                    && (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)) {
                rowCount = countHold;

                row = new DetailsMaterialAdapter.TListRow[rowCount];
            } else {

                if (isStart) {

                    index = fillSQL(parentGUID, countHold);

                } else {
                    index = fillHOLD(countHold);
                }
            }


            // Incremented after loading so held rows get an order above every stored one. Example:
            // loaded orders 1 and 2 leave numberOrder at 2, and the new rows get 3.
            numberOrder++;

            // held rows are appended as a new order
            for (int i = 0; i < countHold; i++) {
                // Each fill method returns the last slot it filled, so pre-incrementing writes the
                // first held row just after the loaded rows.
                index++;
                row[index] = rowHold[i];
                // Numbers follow array position, one-based, which overrides any number the held
                // row carried.
                row[index].number = index + 1;
                row[index].numberOrder = numberOrder;

                row[index].isNew = true;
            }
        } catch (Exception e) {
            Global.addError("040", e);
        }

    }


    /**
     * Reads the saved lines of parentGUID with their unit name and factor, sizes row for them plus
     * countHold empty slots, and returns the last filled index, or -1 if there were none. As a
     * side effect it sets sqlCount and raises numberOrder to the largest stored order.
     */
    public int fillSQL(String parentGUID, int countHold) {
        int index = -1;
        try {


            // The CASE on Unity chooses the alternate unit columns for values 1 to 4. Any other
            // value falls back to the base unit with factor 1.
            String sql = " select it.Number as Number, it.NumberOrder as NumberOrder, it.Printer, it.GUID as GUID, it.MaterialGUID as MaterialGUID, "
                    + "Materials." + Global.getFieldName() + " as MaterialName, it.Price as Price, it.Qty as Qty, it.Notes as Notes "
                    + " ,it.Unity as UnityID "
                    + " ,case it.Unity "
                    + "   When 1 then Materials.Unit2 "
                    + "   When 2 then Materials.Unit3 "
                    + "   When 3 then Materials.Unit4 "
                    + "   When 4 then Materials.Unit5 "
                    + "   else Materials.Unity "
                    + " end as UnityName "
                    + " ,case it.Unity "
                    + "   When 1 then Materials.Unit2Fact "
                    + "   When 2 then Materials.Unit3Fact "
                    + "   When 3 then Materials.Unit4Fact "
                    + "   When 4 then Materials.Unit5Fact "
                    + "   else 1 "
                    + " end as Fact "
                    + " from " + tableName + " as it "
                    + " inner join Materials on Materials.GUID = MaterialGUID "
                    + " where it.ParentGUID = " + quoteGuid(parentGUID) + " "
                    + " order by it.Number, it.NumberOrder ";


            ArbDbCursor c = null;

            try {
                c = Global.con.rawQuery(sql);


                sqlCount = c.getCountRow();
                rowCount = sqlCount + countHold;

                // Slots after the query rows stay null until excute copies the held rows into
                // them.
                row = new DetailsMaterialAdapter.TListRow[rowCount];

                c.moveToFirst();
                while (!c.isAfterLast()) {
                    index++;


                    row[index] = new DetailsMaterialAdapter.TListRow();
                    row[index].number = index + 1;
                    row[index].numberOrder = c.getInt("NumberOrder");
                    row[index].guid = c.getGuid("GUID");
                    row[index].matGUID = c.getGuid("MaterialGUID");
                    row[index].matName = c.getStr("MaterialName");


                    double fact = c.getDouble("Fact");
                    // A factor of 0 is treated as 1 so that the division below cannot produce
                    // infinity or NaN.
                    if (fact == 0) {
                        fact = 1;
                    }

                    // Stored quantities are in base units and are shown in the chosen unit.
                    // Example: Qty 12 with Fact 6 shows as 2, and saveDetails multiplies back to
                    // 12.
                    row[index].qty = c.getDouble("Qty") / fact;
                    row[index].fact = fact;

                    row[index].price = c.getDouble("Price");
                    row[index].notes = c.getStr("Notes");
                    row[index].printer = c.getInt("Printer");

                    row[index].unityID = c.getInt("UnityID");
                    row[index].unityName = c.getStr("UnityName");

                    if (row[index].numberOrder > numberOrder) {
                        numberOrder = row[index].numberOrder;
                    }

                    // With the setting on, every loaded row is flagged editable, so the
                    // order-number checks elsewhere let it through.
                    if (Setting.isAllowModifyAfterPrinting) {
                        row[index].isModify = true;
                    }


                    // Advance before the loop test, otherwise isAfterLast never turns true.
                    c.moveToNext();
                }

            } finally {
                if (c != null) {
                    c.close();
                }
            }

        } catch (Exception e) {
            Global.addError("215", e);
        }

        return index;
    }

    /**
     * Copies the first sqlCount rows field by field into a temporary array, reallocates row with
     * room for countHold more, and copies them back. Rows past sqlCount, such as held rows from an
     * earlier call, are not kept. Returns sqlCount - 1, or -1 when sqlCount is 0.
     */
    public int fillHOLD(int countHold) {
        int index = -1;
        try {


            DetailsMaterialAdapter.TListRow[] hold = new DetailsMaterialAdapter.TListRow[sqlCount];
            for (int i = 0; i < sqlCount; i++) {
                hold[i] = new DetailsMaterialAdapter.TListRow();
                hold[i].number = row[i].number;
                hold[i].numberOrder = row[i].numberOrder;
                hold[i].isModify = row[i].isModify;

                hold[i].guid = row[i].guid;
                hold[i].matGUID = row[i].matGUID;
                hold[i].matName = row[i].matName;
                hold[i].qty = row[i].qty;
                hold[i].fact = row[i].fact;
                hold[i].price = row[i].price;
                hold[i].notes = row[i].notes;
                hold[i].printer = row[i].printer;

                hold[i].unityID = row[i].unityID;
                hold[i].unityName = row[i].unityName;
                hold[i].taxName = row[i].taxName;
                hold[i].taxPrice = row[i].taxPrice;

            }

            rowCount = sqlCount + countHold;
            row = new DetailsMaterialAdapter.TListRow[rowCount];

            for (int i = 0; i < sqlCount; i++) {
                index++;

                row[index] = new DetailsMaterialAdapter.TListRow();

                row[index].number = hold[i].number;
                row[index].numberOrder = hold[i].numberOrder;
                row[index].isModify = hold[i].isModify;

                row[index].guid = hold[i].guid;
                row[index].matGUID = hold[i].matGUID;
                row[index].matName = hold[i].matName;
                row[index].qty = hold[i].qty;
                row[index].fact = hold[i].fact;
                row[index].price = hold[i].price;
                row[index].notes = hold[i].notes;
                row[index].printer = hold[i].printer;

                row[index].unityID = hold[i].unityID;
                row[index].unityName = hold[i].unityName;
                row[index].taxName = hold[i].taxName;
                row[index].taxPrice = hold[i].taxPrice;

            }

        } catch (Exception e) {
            Global.addError("215", e);
        }

        return index;
    }

    /**
     * Increments the print counter of the first row with this GUID and stops. A row with printer
     * above 0 that is outside the current order can no longer be removed and is drawn green.
     */
    public void setPrinter(String guid) {
        try {

            for (int i = 0; i < rowCount; i++) {

                if (row[i].guid.equals(guid)) {
                    row[i].printer++;

                    return;
                }
            }
        } catch (Exception e) {
            Global.addError("215", e);
        }
    }

    /**
     * Selects and scrolls to the first row with this GUID. It does not call refresh, so the
     * highlight appears on the next redraw.
     */
    public void setSelect(String guid) {
        try {

            for (int i = 0; i < rowCount; i++) {

                if (row[i].guid.equals(guid)) {
                    selectRow = i;
                    list.setSelection(i);

                    return;
                }
            }
        } catch (Exception e) {
            Global.addError("215", e);
        }
    }

    /**
     * Replaces the bill's stored lines: it deletes every PosItems row for the parent, then inserts
     * each unmarked row. Marked rows are left out, which is how a removal is persisted.
     */
    public void saveDetails(String parentGUID) {
        try {
            String sql = "delete from " + tableName + " where ParentGUID = " + quoteGuid(parentGUID);
            Global.con.execute(sql);

            sql = " insert into " + tableName
                    + "  (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, Notes, Printer, Unity, ModifiedDate, UserGUID, ParentGUID)"
                    + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

            for (int i = 0; i < rowCount; i++) {

                if (isDeleteDetails(row[i].guid) == -1) {

                    // Each save issues fresh GUIDs, which are also written back into the in-memory
                    // rows.
                    row[i].guid = Global.newGuid();

                    ArbDbStatement insert = Global.con.compileStatement(sql);

                    int index = 1;

                    insert.bindInt(index++, row[i].number);
                    insert.bindInt(index++, row[i].numberOrder);
                    insert.bindGuid(index++, row[i].guid);
                    insert.bindGuid(index++, row[i].matGUID);
                    insert.bindDouble(index++, row[i].price);
                    // Converts the displayed quantity back to base units, the reverse of the
                    // division in fillSQL.
                    insert.bindDouble(index++, row[i].qty * row[i].fact);
                    insert.bindStr(index++, row[i].notes);
                    insert.bindInt(index++, row[i].printer);
                    insert.bindInt(index++, row[i].unityID);
                    insert.bindDateTime(index++, Global.getDateTimeNow());
                    insert.bindGuid(index++, Global.userGUID);
                    insert.bindGuid(index++, parentGUID);
                    insert.executeInsert();
                    insert.close();

                }
            }
        } catch (Exception e) {
            Global.addError("501", e);
        }

    }

    /**
     * Sends only the rows of the current order. The payload is a header record followed by one
     * record per row. Each field ends with "," and each record ends with ";". Notes are URL-encoded,
     * so a comma or semicolon in them splits nothing. For example: "T,C,N,;M,2.0,no+ice%2C+hot,;".
     */
    public boolean sendDetails(String tableGUID, String customerGuid, String notes) {
        // Returns false if encoding or building fails, because the exception is logged and result
        // is left unchanged.
        boolean result = false;
        try {

            String data = "";

            data += tableGUID + ",";
            data += customerGuid + ",";
            data += URLEncoder.encode(notes, "UTF-8") + ",";

            data += ";";

            for (int i = 0; i < rowCount; i++) {

                if (isDeleteDetails(row[i].guid) == -1 && row[i].numberOrder == numberOrder) {

                    data += row[i].matGUID + ",";
                    data += Double.toString(row[i].qty) + ",";
                    data += URLEncoder.encode(row[i].notes, "UTF-8") + ",";

                    data += ";";

                }
            }

            result = Global.act.sendOrderClient(data);

        } catch (Exception e) {
            Global.addError("502", e);
        }

        return result;
    }

    /**
     * Sends the whole bill. The header has 17 fields, ending with URL-encoded notes; then each
     * unmarked row from every order follows with 8 fields. It uses the same comma and semicolon
     * framing as the overload above and returns what sendPosClient reports.
     */
    public boolean sendDetails(String parentGUID, String tableGuid, String customerGuid, String hostGuid, int stateBill,
                               int typeBill, int payType, double total, double disc, double discCelsius, double extra,
                               double extraCelsius, double tax, double taxCelsius, double totalNet, String posPatternsGUID, String notes) {
        boolean result = false;
        try {


            String data = "";

            data += parentGUID + ",";
            data += tableGuid + ",";
            data += customerGuid + ",";
            data += hostGuid + ",";
            data += Integer.toString(stateBill) + ",";
            data += Integer.toString(typeBill) + ",";
            data += Integer.toString(payType) + ",";

            data += Double.toString(total) + ",";
            data += Double.toString(disc) + ",";
            data += Double.toString(discCelsius) + ",";

            data += Double.toString(extra) + ",";
            data += Double.toString(extraCelsius) + ",";

            data += Double.toString(tax) + ",";
            data += Double.toString(taxCelsius) + ",";

            data += Double.toString(totalNet) + ",";
            data += posPatternsGUID + ",";
            data += URLEncoder.encode(notes, "UTF-8") + ",";

            data += ";";


            for (int i = 0; i < rowCount; i++) {

                if (isDeleteDetails(row[i].guid) == -1) {

                    data += row[i].matGUID + ",";
                    data += Integer.toString(row[i].number) + ",";
                    data += Integer.toString(row[i].numberOrder) + ",";
                    data += Double.toString(row[i].qty) + ",";
                    data += Double.toString(row[i].price) + ",";
                    // Written with Double.toString, so a unit id of 2 is sent as "2.0".
                    data += Double.toString(row[i].unityID) + ",";
                    data += Integer.toString(row[i].printer) + ",";
                    data += URLEncoder.encode(row[i].notes, "UTF-8") + ",";

                    data += ";";
                }
            }


            result = Global.act.sendPosClient(data);

        } catch (Exception e) {
            Global.addError("502", e);
        }

        return result;
    }

    /**
     * Counts unmarked rows. The count is returned as a double.
     */
    public double getTotalRows() {
        double result = 0;

        try {
            for (int i = 0; i < rowCount; i++) {

                if (isDeleteDetails(row[i].guid) == -1) {
                    result++;
                }
            }

            return result;
        } catch (Exception e) {
            Global.addError("506", e);
        }

        return result;
    }

    public int getCountRow() {
        return rowCount;
    }

    /**
     * Sum of price times displayed quantity over unmarked rows. Example: rows at 2.5 x 4 and 3 x 1
     * give 13.
     */
    public double getTotal() {
        double result = 0;

        try {
            for (int i = 0; i < rowCount; i++) {

                if (isDeleteDetails(row[i].guid) == -1) {
                    result += row[i].price * row[i].qty;
                }
            }

            return result;
        } catch (Exception e) {
            Global.addError("503", e);
        }

        return result;
    }

    /**
     * Adds up the displayed quantities of unmarked rows, so rows in different units are summed as
     * they are.
     */
    public double getTotalMats() {
        double result = 0;

        try {
            for (int i = 0; i < rowCount; i++) {

                if (isDeleteDetails(row[i].guid) == -1) {
                    result += row[i].qty;
                }
            }

            return result;
        } catch (Exception e) {
            Global.addError("504", e);
        }

        return result;
    }

    /**
     * Raises the selected row's quantity by the configured step, but only for an editable row.
     * Example: qty 2 with step 1 gives 3.
     */
    public void setAddQty() {
        if (selectRow == -1) {
            return;
        }

        try {

            if (row[selectRow].numberOrder == numberOrder || row[selectRow].isModify) {
                row[selectRow].qty += Setting.numberAddQty;

                refresh();
            }

        } catch (Exception e) {
            Global.addError("504", e);
        }
    }

    /**
     * Sets the selected row's price to 0 whatever its order or print state, so its line total
     * becomes 0.
     */
    public void setGiftQty() {
        if (selectRow == -1) {
            return;
        }

        try {

            row[selectRow].price = 0;
            refresh();

        } catch (Exception e) {
            Global.addError("504", e);
        }
    }

    public void setMinusQty() {
        if (selectRow == -1) {
            return;
        }

        try {

            if (row[selectRow].numberOrder == numberOrder || row[selectRow].isModify) {
                row[selectRow].qty -= Setting.numberAddQty;

                refresh();
            }

        } catch (Exception e) {
            Global.addError("504", e);
        }
    }

    /**
     * Empty notes are ignored. Otherwise the note is added after " / ": "no ice" then "hot" gives
     * "no ice / hot".
     */
    public void setNotes(String note) {
        if (selectRow == -1) {
            return;
        }

        try {
            if (note.equals("")) {
                return;
            }

            if (row[selectRow].numberOrder == numberOrder || row[selectRow].isModify) {

                if (row[selectRow].notes.equals("")) {
                    row[selectRow].notes = note;
                } else {
                    row[selectRow].notes += " / " + note;
                }

                refresh();
            }

        } catch (Exception e) {
            Global.addError("504", e);
        }
    }

    /**
     * Adds to the current price rather than replacing it, so a negative value lowers it. A zero
     * amount returns early.
     */
    public void addPrice(double price) {
        if (selectRow == -1 || price == 0) {
            return;
        }

        try {

            if (row[selectRow].numberOrder == numberOrder || row[selectRow].isModify) {

                row[selectRow].price += price;
                refresh();
            }

        } catch (Exception e) {
            Global.addError("504", e);
        }
    }

    /**
     * Derives quantity from a wanted line total: total 15 at price 2.5 sets qty 6. With price 0
     * the quantity is kept, but the list still refreshes.
     */
    public void setTotal(double total) {
        if (selectRow == -1) {
            return;
        }

        try {

            if (row[selectRow].numberOrder == numberOrder || row[selectRow].isModify) {


                if (row[selectRow].price != 0) {
                    row[selectRow].qty = total / row[selectRow].price;
                }

                refresh();
            }

        } catch (Exception e) {
            Global.addError("504", e);
        }
    }

    /**
     * Removes the stored lines of the bill without touching the in-memory rows.
     */
    public void deleteDetails(String parentGUID) {
        String sql = "delete from " + tableName + " where ParentGUID = " + quoteGuid(parentGUID);
        Global.con.execute(sql);
    }

    /**
     * Wraps the value in single quotes and doubles any quote inside it, so O'x becomes 'O''x'. A
     * null value becomes the text null through String.valueOf.
     */
    private static String quoteGuid(String guid) {
        return "'" + String.valueOf(guid).replace("'", "''") + "'";
    }

    @Override
    public int getCount() {
        return rowCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {

            LayoutInflater in = act.getLayoutInflater();

            LayoutView v;
            // A new view is inflated only when there is nothing to recycle. Its child views are
            // looked up once and kept in a LayoutView stored as the view's tag.
            if (convertView == null) {
                v = new LayoutView();
                convertView = in.inflate(detailsID, null);

                v.textNumber = (TextView) convertView.findViewById(R.id.textNumber);
                Global.setSizeTextView(v.textNumber);

                v.textName = (TextView) convertView.findViewById(R.id.textName);
                Global.setSizeTextView(v.textName);

                v.textQty = (TextView) convertView.findViewById(R.id.textQty);
                Global.setSizeTextView(v.textQty);

                v.textPrice = (TextView) convertView.findViewById(R.id.textPrice);
                Global.setSizeTextView(v.textPrice);

                v.textUnity = (TextView) convertView.findViewById(R.id.textUnity);
                Global.setSizeTextView(v.textUnity);

                v.textTotal = (TextView) convertView.findViewById(R.id.textTotal);
                Global.setSizeTextView(v.textTotal);


                v.textNotes = (TextView) convertView.findViewById(R.id.textNotes);
                Global.setSizeTextView(v.textNotes);


                v.imageRemove = (ImageView) convertView.findViewById(R.id.imageRemove);

                v.layoutName = (LinearLayout) convertView.findViewById(R.id.layoutName);
                v.layoutQty = (LinearLayout) convertView.findViewById(R.id.layoutQty);
                v.layoutPrice = (LinearLayout) convertView.findViewById(R.id.layoutPrice);
                v.layoutTotal = (LinearLayout) convertView.findViewById(R.id.layoutTotal);
                v.layoutUnity = (LinearLayout) convertView.findViewById(R.id.layoutUnity);
                v.layoutNotes = (LinearLayout) convertView.findViewById(R.id.layoutNotes);

                // Hiding happens only at inflate time. Recycled views keep it because these flags
                // do not change after construction.
                if (!isShowUnity) {
                    convertView.findViewById(R.id.layoutUnity).setVisibility(View.GONE);
                }

                if (!isShowNotes) {
                    convertView.findViewById(R.id.layoutNotes).setVisibility(View.GONE);
                }


                v.linearRemove = (LinearLayout) convertView.findViewById(R.id.linearRemove);
                v.imageRemove.setVisibility(View.VISIBLE);


                convertView.setTag(v);
            } else {
                v = (LayoutView) convertView.getTag();
            }

            if (row[position] != null) {

                v.textNumber.setText(Integer.toString(row[position].number));
                v.textName.setText(row[position].matName);
                v.textQty.setText(ArbDbFormat.qty(row[position].qty));
                v.textPrice.setText(ArbDbFormat.price(row[position].price));
                v.textTotal.setText(ArbDbFormat.price(row[position].price * row[position].qty));
                v.textUnity.setText(row[position].unityName);
                v.textNotes.setText(row[position].notes);

                // Positions are stored as tags because recycled views can show different rows.
                // Every click handler reads the tag to find its row.
                v.linearRemove.setTag(position);
                v.imageRemove.setTag(position);

                if (!isEditRow) {
                    v.layoutName.setTag(position);
                    v.layoutName.setOnClickListener(new edit_click());

                    v.layoutQty.setTag(position);
                    v.layoutQty.setOnClickListener(new qty_click());

                    v.layoutPrice.setTag(position);
                    v.layoutPrice.setOnClickListener(new price_click());

                    v.layoutTotal.setTag(position);
                    v.layoutTotal.setOnClickListener(new edit_click());

                    v.layoutUnity.setTag(position);
                    v.layoutUnity.setOnClickListener(new edit_click());

                    v.layoutNotes.setTag(position);
                    v.layoutNotes.setOnClickListener(new edit_click());
                }


                // Text color shows the row's state: black for editable rows, blue for older rows
                // never printed, green for printed ones. Removal stays available for the first
                // two.
                if (row[position].numberOrder == numberOrder || row[position].isModify) {
                    v.setTextColor(Color.BLACK);

                    v.imageRemove.setVisibility(View.VISIBLE);
                    v.imageRemove.setOnClickListener(new remove_click());

                    v.linearRemove.setOnClickListener(new remove_click());
                } else {
                    if (row[position].printer == 0) {
                        v.setTextColor(Color.BLUE);
                        v.imageRemove.setVisibility(View.VISIBLE);
                        v.imageRemove.setOnClickListener(new remove_click());

                        v.linearRemove.setOnClickListener(new remove_click());
                    } else {
                        // already printed rows can no longer be removed
                        v.setTextColor(Color.rgb(0, 150, 64));
                        v.imageRemove.setVisibility(View.INVISIBLE);
                        v.linearRemove.setOnClickListener(null);
                    }
                }
            } else {
                // An empty slot is blanked, and its removal listeners return early because
                // row[position] is null.
                v.textNumber.setText("");
                v.textName.setText("");
                v.textQty.setText("");
                v.textPrice.setText("");
                v.textTotal.setText("");
                v.textUnity.setText("");
                v.textNotes.setText("");


                v.linearRemove.setTag(position);
                v.linearRemove.setOnClickListener(new remove_click());

                v.imageRemove.setTag(position);
                v.imageRemove.setOnClickListener(new remove_click());

            }

            // Marked rows are painted red ahead of selection. Others get the selection color, or
            // alternate between white and rowColor by even or odd position.
            if (row[position] != null && isDeleteDetails(row[position].guid) != -1) {
                v.setBackgroundColor(Color.RED);
            } else {

                if (selectRow == position) {
                    v.setBackgroundColor(selectColor);
                } else if (position % 2 == 0) {
                    v.setBackgroundColor(Color.WHITE);
                } else {
                    v.setBackgroundColor(rowColor);
                }

            }

        } catch (Exception e) {
            Global.addError("216", e);
        }

        return convertView;
    }

    @Override
    public void reloadTotal() {
        act.reloadTotal();
    }

    @Override
    public void refresh() {
        try {

            // Posted to the UI thread so adapter methods can be called from any thread.
            // notifyDataSetChanged redraws through getView, then the activity recomputes totals
            // and runs startChange.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        PosAdapter.this.notifyDataSetChanged();
                        act.reloadTotal();
                        act.startChange();


                    } catch (Exception e) {
                        Global.addError("345", e);
                    }
                }
            });


        } catch (Exception e) {
            Global.addError("218", e);
        }
    }

    private class edit_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickEdit(v);

        }
    }

    private class price_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {

                // Selection is set first because clicker_price writes to row[selectRow] when a
                // dialog price is chosen.
                int pos = (Integer) v.getTag();
                if (pos < 0 || row[pos] == null || row[pos].guid.equals("")) {
                    return;
                }

                selectRow = pos;


                // A nonzero number on the activity's calculator is applied as the price directly.
                // Zero opens the price list dialog instead.
                double price = act.getNumberCal();
                if (price != 0) {

                    row[pos].price = price;
                    refresh();
                } else {


                    editPrice(row[pos].matGUID);


                }


            } catch (Exception e) {
                Global.addError("219", e);
            }

        }
    }

    /**
     * Builds the price choice dialog only when none is open, so repeated taps do not stack
     * dialogs. Every price defaults to 0 when the material is not found, and the last-purchase
     * cost is looked up only when it is.
     */
    private void editPrice(String guid) {
        try {

            if (dialogPrice == null || !dialogPrice.isShowing()) {
                dialogPrice = new Dialog(act);
                dialogPrice.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogPrice.setContentView(R.layout.edit_price);

                Global.setLayoutLang(dialogPrice, R.id.layout_main);
                Global.setColorLayout(null, dialogPrice, R.id.layout_main, true);


                TextView textTitle = (TextView) dialogPrice.findViewById(R.id.textTitle);
                textTitle.setText(Global.getLang(R.string.price));

                double priceWholesale = 0;
                double priceWholesaleHalf = 0;
                double priceDistributor = 0;
                double priceExport = 0;
                double priceMafraq = 0;
                double priceConsumer = 0;
                double priceLast = 0;

                String sql = " select Wholesale, WholesaleHalf, Distributor, Export, Mafraq, Consumer, Last from Materials "
                        + " where GUID = " + quoteGuid(guid) + " ";


                ArbDbCursor c = null;
                try {
                    c = Global.con.rawQuery(sql);

                    c.moveToFirst();

                    if (!c.isAfterLast()) {

                        priceWholesale = c.getDouble("Wholesale");
                        priceWholesaleHalf = c.getDouble("WholesaleHalf");
                        priceDistributor = c.getDouble("Distributor");
                        priceExport = c.getDouble("Export");
                        priceMafraq = c.getDouble("Mafraq");
                        priceConsumer = c.getDouble("Consumer");

                        priceLast = Materials.getCostLastPurchase(guid, 0);
                    }

                } finally {
                    if (c != null) {
                        c.close();
                    }
                }


                Button buttonWholesale = (Button) dialogPrice.findViewById(R.id.buttonWholesale);
                // Each button carries its price as a boxed Double tag, which clicker_price reads
                // back.
                buttonWholesale.setTag(priceWholesale);
                buttonWholesale.setText(Global.getLang(R.string.wholesale) + ": " + ArbDbFormat.priceNone(priceWholesale, true));
                buttonWholesale.setOnClickListener(new clicker_price());

                Button buttonWholesaleHalf = (Button) dialogPrice.findViewById(R.id.buttonWholesaleHalf);
                buttonWholesaleHalf.setTag(priceWholesaleHalf);
                buttonWholesaleHalf.setText(Global.getLang(R.string.wholesale_half) + ": " + ArbDbFormat.priceNone(priceWholesaleHalf, true));
                buttonWholesaleHalf.setOnClickListener(new clicker_price());

                Button buttonDistributor = (Button) dialogPrice.findViewById(R.id.buttonDistributor);
                buttonDistributor.setTag(priceDistributor);
                buttonDistributor.setText(Global.getLang(R.string.distributor) + ": " + ArbDbFormat.priceNone(priceDistributor, true));
                buttonDistributor.setOnClickListener(new clicker_price());


                Button buttonExport = (Button) dialogPrice.findViewById(R.id.buttonExport);
                buttonExport.setTag(priceExport);
                buttonExport.setText(Global.getLang(R.string.export) + ": " + ArbDbFormat.priceNone(priceExport, true));
                buttonExport.setOnClickListener(new clicker_price());


                Button buttonMafraq = (Button) dialogPrice.findViewById(R.id.buttonMafraq);
                buttonMafraq.setTag(priceMafraq);
                buttonMafraq.setText(Global.getLang(R.string.mafraq) + ": " + ArbDbFormat.priceNone(priceMafraq, true));
                buttonMafraq.setOnClickListener(new clicker_price());


                Button buttonConsumer = (Button) dialogPrice.findViewById(R.id.buttonConsumer);
                buttonConsumer.setTag(priceConsumer);
                buttonConsumer.setText(Global.getLang(R.string.consumer) + ": " + ArbDbFormat.priceNone(priceConsumer, true));
                buttonConsumer.setOnClickListener(new clicker_price());


                Button buttonLast = (Button) dialogPrice.findViewById(R.id.buttonLast);
                buttonLast.setTag(priceLast);
                buttonLast.setText(Global.getLang(R.string.the_last) + ": " + ArbDbFormat.priceNone(priceLast, true));
                buttonLast.setOnClickListener(new clicker_price());


                // -1 marks the cancel button
                Button buttonCancel = (Button) dialogPrice.findViewById(R.id.buttonCancel);
                buttonCancel.setTag((double) -1);
                buttonCancel.setOnClickListener(new clicker_price());

                dialogPrice.setCanceledOnTouchOutside(true);
                dialogPrice.show();
            }

        } catch (Exception e) {
            Global.addError("483", e);
        }
    }

    /**
     * Copies the tapped button's price into the selected row unless the tag is -1. The dialog is
     * dismissed in either case.
     */
    private class clicker_price implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {

                double price = (Double) v.getTag();
                if (price != -1) {
                    row[selectRow].price = price;
                    refresh();
                }

                dialogPrice.dismiss();

            } catch (Exception e) {
                Global.addError("488", e);
            }
        }
    }

    /**
     * Kept so that editPrice can tell whether a dialog is already showing and clicker_price can
     * dismiss it.
     */
    private Dialog dialogPrice;

    private class qty_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {

                // A nonzero calculator value replaces the quantity of the tapped row. Zero falls
                // back to clickEdit, which does its own position check.
                double qty = act.getNumberCal();
                if (qty != 0) {
                    int pos = (Integer) v.getTag();
                    if (pos < 0 || row[pos] == null || row[pos].guid.equals("")) {
                        return;
                    }

                    row[pos].qty = qty;
                    refresh();
                } else {
                    clickEdit(v);
                }

            } catch (Exception e) {
                Global.addError("069", e);
            }

        }
    }

    /**
     * Applies the same select-then-edit pattern as the list click. These cell listeners are
     * attached only when isEditRow is false, and this path calls editRow without checking the
     * row's order or print state.
     */
    public void clickEdit(View v) {
        try {

            int pos = (Integer) v.getTag();
            if (pos < 0 || row[pos] == null || row[pos].guid.equals("")) {
                return;
            }

            if (selectRow != pos) {
                selectRow = pos;
                refresh();
            } else {
                editRow();

            }

        } catch (Exception e) {
            Global.addError("069", e);
        }

    }

    /**
     * Only resets the count. Old entries stay in the array but fall outside the search range.
     */
    public void clearDeleteDetails() {
        indexDeleteDetails = -1;
    }

    /**
     * Linear search over slots 0 to indexDeleteDetails. Returns the slot holding the GUID, or -1
     * when the row is not marked.
     */
    public int isDeleteDetails(String guid) {
        try {

            for (int i = 0; i <= indexDeleteDetails; i++) {
                if (deleteDetailsRow[i].equals(guid)) {
                    return i;
                }
            }

        } catch (Exception e) {
            Global.addError("220", e);
        }

        return -1;
    }

    /**
     * This toggles removal. A restored slot gets the last mark moved into it, and
     * indexDeleteDetails shrinks by one.
     */
    public void addDeleteDetails(String guid) {
        try {

            // removing an already removed row restores it
            int index = isDeleteDetails(guid);
            if (index != -1) {
                // Example: marks a, b, c with index 2. Restoring a moves c into slot 0, leaving c,
                // b with index 1.
                deleteDetailsRow[index] = deleteDetailsRow[indexDeleteDetails];
                indexDeleteDetails--;
            } else {
                indexDeleteDetails++;
                deleteDetailsRow[indexDeleteDetails] = guid;
            }

        } catch (Exception e) {
            Global.addError("221", e);
        }
    }

    /**
     * Toggles the removal mark on the tapped row, so a second tap restores it, then redraws and
     * recomputes totals.
     */
    private class remove_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {

                int pos = (Integer) v.getTag();
                if (pos < 0 || row[pos] == null || row[pos].guid.equals("")) {
                    return;
                }

                addDeleteDetails(row[pos].guid);

                refresh();
                act.reloadTotal();

            } catch (Exception e) {
                Global.addError("217", e);
            }

        }
    }

    ;

    /**
     * View holder for one row, so getView can update the cells without looking them up again. Its
     * setters apply a color to all of the row's cells at once.
     */
    private class LayoutView {
        LinearLayout linearRemove;
        TextView textNumber;
        TextView textName;
        TextView textQty;
        TextView textPrice;
        TextView textTotal;
        TextView textUnity;
        TextView textNotes;

        ImageView imageRemove;

        LinearLayout layoutName;
        LinearLayout layoutQty;
        LinearLayout layoutPrice;
        LinearLayout layoutTotal;
        LinearLayout layoutUnity;
        LinearLayout layoutNotes;

        public void setBackgroundColor(int color) {
            linearRemove.setBackgroundColor(color);
            textNumber.setBackgroundColor(color);
            textName.setBackgroundColor(color);
            textQty.setBackgroundColor(color);
            textPrice.setBackgroundColor(color);
            textTotal.setBackgroundColor(color);
            textUnity.setBackgroundColor(color);
            textNotes.setBackgroundColor(color);
        }

        public void setTextColor(int color) {
            textNumber.setTextColor(color);
            textName.setTextColor(color);
            textQty.setTextColor(color);
            textPrice.setTextColor(color);
            textTotal.setTextColor(color);
            textUnity.setTextColor(color);
            textNotes.setTextColor(color);

        }
    }
    ;
}
