/*
 * Shows the material lines of one bill in a ListView and keeps them in an array of TListRow that
 * can be loaded from the BillItems table, extended with new rows, edited, marked for deletion and
 * written back. excute builds the row array, through fillSQL for stored lines or fillHOLD to keep
 * already loaded ones, and then appends the passed rows. getView draws each row; a remove tap
 * toggles the row's GUID in a deletion list. That list is shared by the totals, by getView's
 * colouring and by saveDetails, which all skip marked rows. saveDetails replaces every stored line
 * of the parent with the unmarked rows in the array.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStatement;

public class BillsAdapter extends DetailsMaterialAdapter {
	/**
	 * Table read by fillSQL and rewritten by saveDetails and deleteDetails.
	 */
	private String tableName = "BillItems";

    /**
     * Owning activity, used for inflating rows, posting to the UI thread and reloading totals; the
     * inherited act1 is set to the same object.
     */
    private BillsBase act;

	/**
	 * The initial excute call passes a count of zero, so the rows argument adds nothing here and
	 * the list starts with the stored lines of parentGUID only. Deletion marks are cleared first
	 * so no mark from earlier use hides a row.
	 */
	public BillsAdapter(BillsBase activity, ListView listView, TListRow[] rows, String parentGUID, String field, boolean showUnity, boolean showPrice, boolean showNotes) {
        isShowUnity = showUnity;
        isShowPrice = showPrice;
        isShowNotes = showNotes;

    	priceField = field;

	    list = listView;

        act = activity;
	    act1 = act;

        rowColor = Global.getRowDefaultColor();
        selectColor = Global.getRowSelectColor();
        selectRow = -1;

		clearDeleteDetails();

		excute(rows, 0, parentGUID, true);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        // A first tap on a row selects and highlights it; a second tap on the already
		        // selected row opens it for editing through the inherited editRow.
		        if(selectRow != position) {
			        selectRow = position;
			        refresh();
		        } else
		            editRow();
	        }
        });
	}

	/**
	 * Rebuilds row so it holds the base rows followed by the first rowsCount entries of rows,
	 * renumbered and flagged as new. The fill methods return the last index they filled, so
	 * appending continues right after it. For example, 3 stored lines plus 2 new rows give an
	 * array of 5, with the new rows at indexes 3 and 4 numbered 4 and 5. When parentGUID equals
	 * the constant below, no base rows are loaded and index stays -1, so the array holds only the
	 * new rows.
	 */
	public void excute(TListRow[] rows, int rowsCount, String parentGUID, boolean fillFirst) {
		try {
            int index = -1;

            if (!parentGUID.equals("00000000-0000-0000-0000-000000000000")) {
                // fillFirst true reloads the base rows from the database; false keeps the first
                // sqlCount rows already in memory.
                if (fillFirst)
                    index = fillSQL(parentGUID, rowsCount);
                else
                    index = fillHOLD(rowsCount);
            } else {
                rowCount = rowsCount;
                row = new TListRow[rowCount];
            }

            for (int i = 0; i < rowsCount; i++) {
                index++;
                row[index] = rows[i];
                row[index].number = index + 1;
                row[index].isNew = true;
            }
        } catch (Exception ex) {
            Global.addError("041", ex);
        }
    }

	/**
	 * Runs one query for the lines of parentGUID, sizes row to the stored count plus rowsCount,
	 * fills the stored rows in Number order and returns the last filled index, or -1 when none
	 * were found. The free slots at the end are left for excute to fill. If the query fails the
	 * error is logged and the index reached so far is returned.
	 */
	public int fillSQL(String parentGUID, int rowsCount) {
		int index = -1;
		try {
            // UnityID 1 to 4 selects the alternative unit name and factor from Materials; any
            // other value falls back to the base unit with factor 1. Lines without a tax get an
            // empty tax name and rate 0.
            String sql = " select it.Number as Number, it.Printer, it.GUID as GUID, it.MaterialGUID as MaterialGUID," +
                    " Materials." + Global.getFieldName() + " as MaterialName, it.Price as Price, it.Qty as Qty, it.Notes as Notes " +
                    " ,it.Unity as UnityID " +
                    " ,case it.Unity " +
                    "   When 1 then Materials.Unit2" +
                    "   When 2 then Materials.Unit3" +
                    "   When 3 then Materials.Unit4" +
                    "   When 4 then Materials.Unit5" +
                    "   else Materials.Unity " +
                    " end as UnityName " +
                    " ,case it.Unity " +
                    "   When 1 then Materials.Unit2Fact" +
                    "   When 2 then Materials.Unit3Fact" +
                    "   When 3 then Materials.Unit4Fact" +
                    "   When 4 then Materials.Unit5Fact" +
                    "   else 1 " +
                    " end as Fact " +
                    " , Coalesce(Taxes." + Global.getFieldName() + ", '') as TaxName " +
                    " , Coalesce(Taxes.Price, 0) as TaxPrice " +

                    " from " + tableName + " as it " +
                    " inner join Materials on Materials.GUID = MaterialGUID " +
                    " left join Taxes as Taxes on Taxes.GUID = TaxGUID " +
                    " where it.ParentGUID = '" + parentGUID + "' " +
                    " order by it.Number ";

            ArbDbCursor cursor = null;
            try {
                cursor = Global.con.rawQuery(sql);

                // sqlCount is kept for fillHOLD, which needs to know how many leading rows came
                // from the database.
                sqlCount = cursor.getCountRow();

                rowCount = sqlCount + rowsCount;
                row = new TListRow[rowCount];

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    index++;
                    row[index] = new TListRow();
                    row[index].number = index + 1;
                    row[index].guid = cursor.getGuid("GUID");
                    row[index].matGUID = cursor.getGuid("MaterialGUID");
                    row[index].matName = cursor.getStr("MaterialName");
                    double fact = cursor.getDouble("Fact");
                    // A stored factor of 0 is treated as 1 so the division below never uses zero.
                    if (fact == 0)
                        fact = 1;
                    // Qty is stored in base units and shown in the line's unit; with a factor of
                    // 12, a stored 24 becomes 2. saveDetails multiplies by fact to get back 24.
                    row[index].qty = cursor.getDouble("Qty") / fact;
                    row[index].fact = fact;
                    row[index].price = cursor.getDouble("Price");
                    row[index].notes = cursor.getStr("Notes");
                    row[index].printer = cursor.getInt("Printer");
                    row[index].unityID = cursor.getInt("UnityID");
                    row[index].unityName = cursor.getStr("UnityName");
                    row[index].taxName = cursor.getStr("TaxName");
                    row[index].taxPrice = cursor.getDouble("TaxPrice");

                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
		} catch (Exception ex) {
			Global.addError("215", ex);
		}
        return index;
	}

    /**
     * Copies the first sqlCount rows into a temporary array, then rebuilds row at size sqlCount +
     * rowsCount and copies them back, returning sqlCount - 1. Only those leading rows survive, so
     * rows appended by an earlier excute are replaced by the new batch. Flags such as isNew are
     * not among the copied fields.
     */
    public int fillHOLD(int rowsCount) {
        int index = -1;
        try {
            TListRow[] holdRow = new TListRow[sqlCount];
            for (int i = 0; i < sqlCount; i++) {
                holdRow[i] = new TListRow();
                holdRow[i].number = row[i].number;
                holdRow[i].guid = row[i].guid;
                holdRow[i].matGUID = row[i].matGUID;
                holdRow[i].matName = row[i].matName;
                holdRow[i].qty = row[i].qty;
                holdRow[i].fact = row[i].fact;
                holdRow[i].price = row[i].price;
                holdRow[i].notes = row[i].notes;
                holdRow[i].printer = row[i].printer;
                holdRow[i].unityID = row[i].unityID;
                holdRow[i].unityName = row[i].unityName;
                holdRow[i].taxName = row[i].taxName;
                holdRow[i].taxPrice = row[i].taxPrice;
            }

            rowCount = sqlCount + rowsCount;
            row = new TListRow[rowCount];

            for (int i = 0; i < sqlCount; i++) {
                index++;
                row[index] = new TListRow();
                row[index].number = holdRow[i].number;
                row[index].guid = holdRow[i].guid;
                row[index].matGUID = holdRow[i].matGUID;
                row[index].matName = holdRow[i].matName;
                row[index].qty = holdRow[i].qty;
                row[index].fact = holdRow[i].fact;
                row[index].price = holdRow[i].price;
                row[index].notes = holdRow[i].notes;
                row[index].printer = holdRow[i].printer;
                row[index].unityID = holdRow[i].unityID;
                row[index].unityName = holdRow[i].unityName;
                row[index].taxName = holdRow[i].taxName;
                row[index].taxPrice = holdRow[i].taxPrice;
            }
        } catch (Exception ex) {
            Global.addError("215", ex);
        }
        return index;
    }

    /**
     * Increments the printer counter of the first row whose GUID matches; if none matches, nothing
     * changes.
     */
    public void setPrinter(String guid) {
        try {
            for (int i = 0; i < rowCount; i++) {
                if(row[i].guid.equals(guid)) {
                    row[i].printer++;
                    break;
                }
            }
        } catch (Exception ex) {
            Global.addError("215", ex);
        }
    }

	/**
	 * Selects the first row with the given GUID and scrolls the list to it; the highlight appears
	 * on the next redraw.
	 */
	public void setSelect(String guid) {
		try {
            for (int i = 0; i < rowCount; i++) {
                if(row[i].guid.equals(guid)) {
                    selectRow = i;
                    list.setSelection(selectRow);
                    break;
                }
            }
        } catch (Exception ex) {
        Global.addError("215", ex);
        }
    }

	/**
	 * Deletes every stored line of the parent, then inserts each row not marked for deletion.
	 * Marked rows are therefore removed from the table simply by being skipped.
	 */
	public void saveDetails(String parentGUID) {
		try {
			String sql = "delete from " + tableName + " where ParentGUID = '" + parentGUID + "'";
			Global.con.execute(sql);

			sql = " insert into " + tableName + " " +
                    " (Number, GUID, MaterialGUID, Price, Qty, Notes, Printer, Unity, ModifiedDate, UserGUID, ParentGUID) " +
                    " values " +
                    " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

            for (int i = 0; i < rowCount; i++) {
				if(isDeleteDetails(row[i].guid) != -1) continue;

				// Each saved row gets a fresh GUID, so after saving, a row's GUID no longer equals
				// the one it had before.
				row[i].guid = Global.newGuid();

				// A statement is compiled, bound and closed for every row. The bind order must
				// match the column list above.
				ArbDbStatement sb = Global.con.compileStatement(sql);
				int index = 1;
				sb.bindInt(index, row[i].number);
				index++;
				sb.bindGuid(index, row[i].guid);
				index++;
				sb.bindGuid(index, row[i].matGUID);
				index++;
				sb.bindDouble(index, row[i].price);
				index++;
				// Converts the quantity back to base units with the line's factor, the reverse of
				// the division in fillSQL.
				sb.bindDouble(index, row[i].qty * row[i].fact);
				index++;
				sb.bindStr(index, row[i].notes);
				index++;
				sb.bindInt(index, row[i].printer);
				index++;
				sb.bindInt(index, row[i].unityID);
				index++;
				sb.bindDateTime(index, Global.getDateTimeNow());
				index++;
				sb.bindGuid(index, Global.userGUID);
				index++;
				sb.bindGuid(index, parentGUID);
				sb.executeInsert();
				sb.close();
			}
		} catch (Exception ex) {
			Global.addError("505", ex);
		}
	}

    public int getCountRow() {
		return rowCount;
	}

	/**
	 * Sums price × qty over rows not marked for deletion, with qty in the line's own unit.
	 */
	public double getTotal() {
		double res = 0;
		try {
            for (int i = 0; i < rowCount; i++) {
                if (isDeleteDetails(row[i].guid) != -1)
                    continue;
                res += row[i].price * row[i].qty;
            }
        } catch (Exception ex) {
            Global.addError("506", ex);
        }
        return res;
	}

    /**
     * Groups the line totals of unmarked rows by exact tax rate and applies Global.getTax once per
     * group. For example, rates 5, 5 and 10 with line totals 100, 50 and 20 give the groups (5,
     * 150) and (10, 20). Rows with rate 0 are left out. The arrays hold at most 100 distinct
     * rates.
     */
    public double getTax() {
        double res = 0;

        // line totals grouped by distinct tax rate
        int countTaxes = 100;
        int indexTax = -1;
        double[] tax = new double[countTaxes];
        double[] total = new double[countTaxes];

        for (int m = 0; m < tax.length; m++) {
            tax[m] = 0;
            total[m] = 0;
        }

        try {
            for (int i = 0; i < rowCount; i++) {
                if (isDeleteDetails(row[i].guid) != -1)
                    continue;
                if(row[i].taxPrice == 0) continue;

                boolean isEnable = true;
                // Rates in tax are distinct, so at most one slot matches; if none does, the rate
                // opens a new slot.
                for(int m = 0; m <= indexTax; m++) {
                    if(tax[m] == row[i].taxPrice) {
                        isEnable = false;
                        total[m] += row[i].price * row[i].qty;
                    }
                }
                if(isEnable) {
                    indexTax++;
                    tax[indexTax] = row[i].taxPrice;
                    total[indexTax] += row[i].price * row[i].qty;
                }
            }
            for(int m = 0; m <= indexTax; m++)
                res += Global.getTax(total[m], tax[m]);
        } catch (Exception ex) {
            Global.addError("506", ex);
        }
        return res;
    }

	/**
	 * Adds up quantities in each line's own unit, not in base units, skipping marked rows.
	 */
	public double getTotalMats() {
		double res = 0;
		try {
            for (int i = 0; i < rowCount; i++) {
                if (isDeleteDetails(row[i].guid) != -1)
                    continue;
                res += row[i].qty;
            }
        } catch (Exception ex) {
            Global.addError("507", ex);
        }
        return res;
	}

    /**
     * Counts the rows not marked for deletion, whereas getCountRow and getCount include them.
     */
    public int getTotalRows() {
		int res = 0;
		try {
            for (int i = 0; i < rowCount; i++) {
                if (isDeleteDetails(row[i].guid) != -1)
                    continue;
                res++;
            }
        } catch (Exception ex) {
            Global.addError("506", ex);
        }
        return res;
	}

	/**
	 * Removes all stored lines of the parent at once. Unlike the other methods it has no catch, so
	 * a failure reaches the caller.
	 */
	public void deleteDetails(String parentGUID) {
		String sql = "delete from " + tableName + " where ParentGUID = '" + parentGUID + "'";
		Global.con.execute(sql);
	}

	public int getCount() {
        return rowCount;
	}

	/**
	 * Returns the position itself, boxed, rather than the row object.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

    /**
     * Reads the row position from the clicked view's tag and toggles that row's deletion mark. It
     * then redraws the list and has the activity reload its totals. Rows whose GUID equals the
     * empty string are left unmarked.
     */
    private class remove_click implements View.OnClickListener {
        public void onClick(View v) {
            try {
                int position = (Integer) v.getTag();
                if(position >= 0 && row[position] != null) {
                   if(!row[position].guid.equals("")) {
                       addDeleteDetails(row[position].guid);
                       refresh();
                       act.reloadTotal();
                   }

                }
            } catch (Exception ex) {
                Global.addError("217", ex);
            }
        }
    }

	/**
	 * Reuses the holder stored in the tag of a recycled view. Columns hidden by the show flags are
	 * hidden only when a view is inflated, and that is enough because the flags are fixed in the
	 * constructor. A null row is drawn blank but still gets remove listeners.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutView v;
        try {
            LayoutInflater inflater = act.getLayoutInflater();
            if (convertView == null) {
                v = new LayoutView();
                convertView = inflater.inflate(R.layout.box_details_bill, null);

                v.textNumber = (TextView) convertView.findViewById(R.id.textNumber);
                Global.setSizeTextView(v.textNumber);

                v.textName = (TextView) convertView.findViewById(R.id.textMaterial);
                Global.setSizeTextView(v.textName);

                v.textQty = (TextView) convertView.findViewById(R.id.textQty);
                Global.setSizeTextView(v.textQty);

                v.textPrice = (TextView) convertView.findViewById(R.id.textPrice);
                Global.setSizeTextView(v.textPrice);

                v.textTotal = (TextView) convertView.findViewById(R.id.textTotal);
                Global.setSizeTextView(v.textTotal);

                v.textUnity = (TextView) convertView.findViewById(R.id.textUnity);
                Global.setSizeTextView(v.textUnity);

                v.textNotes = (TextView) convertView.findViewById(R.id.textNotes);
                Global.setSizeTextView(v.textNotes);

                v.imageRemove = (ImageView) convertView.findViewById(R.id.imageRemove);

                if (!isShowUnity)
                    convertView.findViewById(R.id.layoutUnity).setVisibility(View.GONE);
                if (!isShowPrice) {
                    convertView.findViewById(R.id.layoutPrice).setVisibility(View.GONE);
                    convertView.findViewById(R.id.layoutTotal).setVisibility(View.GONE);
                }
                if (!isShowNotes)
                    convertView.findViewById(R.id.layoutNotes).setVisibility(View.GONE);

                v.linearRemove = (LinearLayout) convertView.findViewById(R.id.linearRemove);

                v.imageRemove.setVisibility(View.VISIBLE);

                convertView.setTag(v);
            } else {
                v = (LayoutView) convertView.getTag();
            }

            if (row[position] != null) {
                v.textNumber.setText(Integer.toString(row[position].number));
                v.textName.setText(row[position].matName);
                // New or modified rows are formatted with the qtyNone and priceNone variants, and
                // loaded rows with qty and price.
                if(row[position].isNew || row[position].isModify) {
                    v.textQty.setText(ArbDbFormat.qtyNone(row[position].qty));
                    v.textPrice.setText(ArbDbFormat.priceNone(row[position].price));
                    v.textTotal.setText(ArbDbFormat.priceNone(row[position].price * row[position].qty));
                } else {
                    v.textQty.setText(ArbDbFormat.qty(row[position].qty));
                    v.textPrice.setText(ArbDbFormat.price(row[position].price));
                    v.textTotal.setText(ArbDbFormat.price(row[position].price * row[position].qty));
                }
                v.textUnity.setText(row[position].unityName);
                v.textNotes.setText(row[position].notes);

                v.linearRemove.setTag(position);
                v.linearRemove.setOnClickListener(new remove_click());

                v.imageRemove.setTag(position);
                v.imageRemove.setOnClickListener(new remove_click());

                v.setTextColor(Color.BLACK);
            } else {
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

            // Background priority: a row marked for deletion is red, then the selected row uses
            // selectColor, and otherwise rows alternate between white at even positions and
            // rowColor.
            if (row[position] != null && isDeleteDetails(row[position].guid) != -1) {
                v.setBackgroundColor(Color.RED);
            } else if (selectRow == position) {
                v.setBackgroundColor(selectColor);
            } else {
                if ((position % 2) == 0)
                    v.setBackgroundColor(Color.WHITE);
                else
                    v.setBackgroundColor(rowColor);
            }

        } catch (Exception ex) {
            Global.addError("036", ex);
        }
        return convertView;
	}

    /**
     * Posts notifyDataSetChanged to the activity's UI thread, so it can be called from any thread.
     */
    public void refresh() {
        try {
            act.runOnUiThread(new Runnable() {
		            public void run() {
                        try {
                            notifyDataSetChanged();
                        } catch (Exception ex) {
                            Global.addError("345", ex);
                        }
                    }
                });
        } catch (Exception ex) {
            Global.addError("218", ex);
        }
    }

	/**
	 * Resets the count of marked GUIDs. Old entries stay in the array but are never read, because
	 * the lookups stop at indexDeleteDetails.
	 */
	public void clearDeleteDetails() {
		indexDeleteDetails = -1;
	}

	/**
	 * Returns the slot of guid among the first indexDeleteDetails + 1 entries, or -1 if it is not
	 * marked. Every total and the save loop call this once per row, so each pass is a nested
	 * linear search.
	 */
	public int isDeleteDetails(String guid) {
		try {
			for(int i = 0; i <= indexDeleteDetails; i++)
				if(deleteDetailsRow[i].equals(guid))
					return i;
		} catch (Exception ex) {
			Global.addError("220", ex);
		}
		return -1;
	}

	/**
	 * Calling this a second time with the same guid moves the last entry into its slot, so the row
	 * is no longer treated as deleted and the last slot is freed.
	 */
	public void addDeleteDetails(String guid) {
		try {
            int index = isDeleteDetails(guid);
            if (index != -1) {
                deleteDetailsRow[index] = deleteDetailsRow[indexDeleteDetails];
                indexDeleteDetails--;
            } else {
                // A new mark goes in the next free slot; there is no bound check here, and a
                // failure is logged by the catch.
                indexDeleteDetails++;
                deleteDetailsRow[indexDeleteDetails] = guid;
            }
		} catch (Exception ex) {
			Global.addError("221", ex);
		}
	}

	/**
	 * Lets callers refresh the activity's totals without holding a reference to it.
	 */
	public void reloadTotal() {
		act.reloadTotal();
	}

	/**
	 * Holds a row's views so getView looks them up only once per inflated view.
	 */
	private class LayoutView {
		TextView textNumber;
		TextView textName;
		TextView textQty;
        TextView textPrice;
        TextView textTotal;
        TextView textUnity;
        TextView textNotes;
        ImageView imageRemove;
        LinearLayout linearRemove;

        /**
         * Paints the container and every text view; the remove image keeps its own background.
         */
        public void setBackgroundColor(int color) {
            linearRemove.setBackgroundColor(color);
            textNumber.setBackgroundColor(color);
            textName.setBackgroundColor(color);
            textQty.setBackgroundColor(color);
            textPrice.setBackgroundColor(color);
            textUnity.setBackgroundColor(color);
            textTotal.setBackgroundColor(color);
            textNotes.setBackgroundColor(color);
        }

        public void setTextColor(int color) {
            textNumber.setTextColor(color);
            textName.setTextColor(color);
            textQty.setTextColor(color);
            textPrice.setTextColor(color);
            textUnity.setTextColor(color);
            textTotal.setTextColor(color);
            textNotes.setTextColor(color);
        }
	}
}
