/*
 * Backs a ListView of permanence entries for one date. The constructor runs one query joining
 * Permanences to Employees and copies each result row into a TListRow array. getView then paints
 * those cached rows into recycled box_permanence views. Rows alternate between white and the grid
 * background colour, except the row at selectRow, which is the last row after loading and uses the
 * selection colour.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSQL;

public class PermanenceAdapter extends BaseAdapter {

    private EmployeePermanence act;
    private int rowColor=0;
    private int selectRow = -1;
    private int selectColor = Color.WHITE;
    private int rowCount = 0;
    /**
     * Filled once by the constructor and sized by the cursor's row count. Slots the loop does not
     * reach stay null and show as blank rows.
     */
    public TListRow[] row;

    public static class TListRow
    {
        public String num = "";
        public String guid = "";
        public String name = "";
        public String date = "";
        public String time = "";
    }

    /**
     * The date is escaped with sqlText before it goes inside the quoted literal. Any failure while
     * querying or reading is logged and sets rowCount to 0, so the list shows nothing even if some
     * rows were already copied.
     */
    public PermanenceAdapter(EmployeePermanence employee, String date)
    {
        try {

            String sql = " select Permanences.Number, Permanences.GUID, Permanences.Date, Permanences.DateTime, Employees.Name, Employees.LatinName from Permanences " +
                    " inner join Employees on Employees.GUID = EmployeeGUID " +
                    " where Permanences.Date = '" + sqlText(date) + "'";

            rowColor  = Global.act.getResources().getColor(R.color.arb_db_back_grid);
            selectColor = Global.act.getResources().getColor(R.color.arb_db_select_row);
            act = employee;
            ArbDbCursor c = null;
            try
            {
                c = Global.con.rawQuery(sql);

                rowCount = c.getCountRow();
                row = new TListRow[rowCount];

                int i = -1;
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

                    i++;
                    row[i] = new TListRow();
                    row[i].num = c.getStr(c.getColumnIndex("Number"));
                    row[i].guid = c.getGuid(c.getColumnIndex("GUID"));
                    // The displayed name joins both name columns with a space.
                    row[i].name = c.getStr(c.getColumnIndex("Name")) + " " + c.getStr(c.getColumnIndex("LatinName"));
                    // Keeps the first 10 characters of the date text and characters 10 to 18 of
                    // the date-time text. A shorter string throws and sends the whole load to the
                    // catch.
                    row[i].date = c.getDate(c.getColumnIndex("Date")).substring(0, 10);
                    row[i].time = c.getDateTime(c.getColumnIndex("DateTime")).substring(10, 19);
                }
            }
            finally
            {
                if (c != null)
                    c.close();
            }
        } catch (Exception ex) {
            Global.addError("090", ex);
            rowCount = 0;
        }

        // Highlights the last loaded row; with no rows this is -1, which matches no position.
        selectRow = rowCount - 1;
    }

    /**
     * Doubles single quotes so the value cannot close the SQL literal. On MySQL it also doubles
     * backslashes, because MySQL treats them as escape characters inside strings.
     */
    private static String sqlText(String value) {
        if (value == null)
            return null;
        String text = value.replace("'", "''");
        if (Global.con.typeSQL == ArbDbSQL.TypeSQL.MySQL)
            text = text.replace("\\", "\\\\");
        return text;
    }

    public int getCount() {
        return rowCount;
    }

    /**
     * Returns the position itself rather than the TListRow, so callers index row themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when one is given, taking its WordView from the view tag set at first
     * inflation. A null row slot clears all four fields so a recycled view does not keep another
     * row's text.
     */
    public View getView(final int position, View convertView, final ViewGroup parent) {
        WordView v = null;

        try {
            LayoutInflater inflater = act.getLayoutInflater();

            if (convertView == null) {
                v = new WordView();
                convertView = inflater.inflate(R.layout.box_permanence, null);

                v.textNum = (TextView) convertView.findViewById(R.id.textNum);
                v.textName = (TextView) convertView.findViewById(R.id.textName);
                v.textDate = (TextView) convertView.findViewById(R.id.textDate);
                v.textTime = (TextView) convertView.findViewById(R.id.textTime);

                convertView.setTag(v);
            } else {
                v = (WordView) convertView.getTag();
            }

            if (row[position] != null) {
                v.textNum.setText(row[position].num);
                v.textName.setText(row[position].name);
                v.textDate.setText(row[position].date);
                v.textTime.setText(row[position].time);
            } else {
                v.textNum.setText("");
                v.textName.setText("");
                v.textDate.setText("");
                v.textTime.setText("");
            }

            if (selectRow == position) {
                v.setBackgroundColor(selectColor);
            }
            else {
                // Even positions are white and odd ones use the grid colour, so positions 0, 1 and
                // 2 give white, grid, white.
                if ((position % 2) == 0)
                    v.setBackgroundColor(Color.WHITE);
                else
                    v.setBackgroundColor(rowColor);
            }

            v.setTextColor(Color.BLACK);

        } catch (Exception ex) {
            Global.addError("308", ex);
        }

        return convertView;
    }

    /**
     * Holds the four text fields of one inflated row, so getView avoids repeated findViewById
     * calls and can recolour them together.
     */
    private class WordView {
        TextView textNum;
        TextView textName;
        TextView textDate;
        TextView textTime;

        public void setBackgroundColor(int color) {
            textNum.setBackgroundColor(color);
            textName.setBackgroundColor(color);
            textDate.setBackgroundColor(color);
            textTime.setBackgroundColor(color);
        }

        public void setTextColor(int color) {
            textNum.setTextColor(color);
            textName.setTextColor(color);
            textDate.setTextColor(color);
            textTime.setTextColor(color);
        }
    }

}
