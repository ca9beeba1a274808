/*
 * Loads at most 100 rows from a query supplied by the caller and shows them as code and name rows
 * in a dialog's list. The constructor appends the limit and reads the GUID, Number and Name
 * columns, plus Code, Color and Hold when they are wanted. It stores each row as an
 * ArbDbGlobal.ArRow and then calls setStartSetting. getView reuses row views through the WordView
 * holder and sets alignment, code visibility and alternating backgrounds. It also attaches a
 * row_click listener that passes the tapped row to setCurrentRow.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ArbDbEditAdapter extends ArbDbAdapter {
    private int rowColor = 0;
    private boolean isShowCode = true;
    private boolean isRight = false;

    public ArbDbEditAdapter(Dialog dialog, ArbDbSQL con, String sql, boolean ShowCode, boolean right) {
        super();
        boolean isFieldHold= false;
        // indexOf returns -1 when the alias is missing and 0 when the query starts with it, so in
        // both cases Hold is not read.
        if(sql.indexOf("as Hold")>0) isFieldHold=true;
        this.isShowCode = ShowCode;
        this.isRight = right;
        dlg = dialog;
        rowColor = ArbDbGlobal.getRowDefaultColor();
        ArbDbCursor c = null;
        try {
            try {
                // The limit goes after whatever the caller passed, which caps the array; a query
                // matching 250 rows gives rowCount 100.
                sql = sql + " limit 100 ";
                c = con.rawQuery(sql);
                this.rowCount = c.getCountRow();
                row = new ArbDbGlobal.ArRow[this.rowCount];
                int i = -1;
                // Stays -1 for every row when the query has no "as Color" alias; otherwise each
                // row replaces it with its own value.
                int color=-1;

                c.moveToFirst();

                while (!c.isAfterLast()) {
                    String guid = c.getGuid(c.getColumnIndex("GUID"));
                    int number = c.getInt(c.getColumnIndex("Number"));

                    String code="";
                    if(isShowCode)
                        code = c.getStr(c.getColumnIndex("Code"));

                    String name = c.getStr(c.getColumnIndex("Name"));
                    if(sql.indexOf("as Color")>0) color=c.getInt(c.getColumnIndex("Color"));
                    i++;
                    this.row[i] = new ArbDbGlobal.ArRow();
                    this.row[i].setRow(number ,  code,name, guid);

                    if(isFieldHold){
                       this.row[i].setHold(c.getStr(c.getColumnIndex("Hold")));
                    }

                    this.row[i].color = color;
                    c.moveToNext();
                }
            } finally {
                if (c != null)
                    c.close();
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0057", e);
            // Setting rowCount to zero hides any rows read before the failure, and the return
            // skips setStartSetting.
            this.rowCount = 0;
            return;
        }
        setStartSetting();
    }



    @Override
    public int getCount() {
        return this.rowCount;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public class row_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // The tag holds the position that getView stored on the row layout, so it indexes
                // straight into row.
                int pos = (int) v.getTag();
                setCurrentRow(row[pos]);
            }
            catch (Exception e)
            {
                ArbDbGlobal.addError("0058", e);
            }
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        WordView word_view = null;
        try {
            final LayoutInflater in = dlg.getLayoutInflater();
            if (convertView == null) {
                word_view = new WordView();
                // Inflation and the setup below run only for new views; reused views keep the
                // gravity and text size they were given when built.
                convertView = in.inflate(R.layout.arb_db_list_search, null);
                word_view.layoutRow = (LinearLayout) convertView.findViewById(R.id.layoutRow);

                word_view.textCode = (TextView) convertView.findViewById(R.id.textArbCode);
                if (isRight)
                    word_view.textCode.setGravity( Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                else
                    word_view.textCode.setGravity( Gravity.LEFT | Gravity.CENTER_VERTICAL );
                if(!isShowCode)
                    word_view.textCode.setVisibility(TextView.GONE);

                ArbDbGlobal.setSizeTextView(word_view.textCode);

                word_view.textName = (TextView) convertView.findViewById(R.id.textArbName);
                if (isRight)
                    word_view.textName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                else
                    word_view.textName.setGravity( Gravity.LEFT | Gravity.CENTER_VERTICAL );
                ArbDbGlobal.setSizeTextView(word_view.textName);

                // Checked when a view is first inflated and again below for every row, since a
                // reused view keeps the code column's visibility from the row it was built for.
                if(this.row[position] == null || this.row[position].getCode().toString().equals(""))
                    word_view.textCode.setVisibility(TextView.GONE);

                convertView.setTag(word_view);
            } else {
                word_view = (WordView) convertView.getTag();
            }
            // A null row or an empty code hides the code column even when codes are enabled.
            boolean noCode = this.row[position] == null || this.row[position].getCode().toString().equals("");
            word_view.textCode.setVisibility((!isShowCode || noCode) ? TextView.GONE : TextView.VISIBLE);
            if(this.row[position] != null)
            {
                word_view.textCode.setText(this.row[position].getCode());
                word_view.textName.setText(this.row[position].getName());
                word_view.layoutRow.setTag(position);
                // A new listener is attached at each bind, and it reads the position from the tag,
                // so a reused view reports its current row.
                word_view.layoutRow.setOnClickListener(new row_click());
            }
            else
            {
                word_view.textCode.setText("");
                word_view.textName.setText("");
            }
            // Even positions are white and odd ones use rowColor; for example, rows 0 and 2 are
            // white and rows 1 and 3 are tinted.
            if (position % 2 == 0) {
                word_view.setBackgroundColor(Color.WHITE);
            } else {
                word_view.setBackgroundColor(rowColor);
            }
            word_view.setTextColor(Color.BLACK);
        }
        catch (Exception e)
        {
            ArbDbGlobal.addError("0126", e);
        }
        return convertView;
    }

    /**
     * Holder kept in the row view's tag so that reused views skip the findViewById lookups.
     */
    private class WordView {
        LinearLayout layoutRow;
        TextView textCode;
        TextView textName;

        public void setTextColor(int color) {
            textCode.setTextColor(color);
            textName.setTextColor(color);
        }

        public void setBackgroundColor(int color) {
            textCode.setBackgroundColor(color);
            textName.setBackgroundColor(color);
        }
    }
}
