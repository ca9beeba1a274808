/*
 * A list adapter that reports no items and builds no views of its own, serving instead as a holder
 * for row data, a dialog and two callbacks that owners register and later fire. setCurrentRow and
 * setStartSetting pass their call to the registered listener and do nothing when none is set.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class ArbDbAdapter extends BaseAdapter {
    /**
     * The overrides below ignore rowCount and row, which are public state for owners or
     * subclasses.
     */
    public int rowCount = 0;
    public ArbDbGlobal.ArRow[] row;
    public Dialog dlg;
    public OnSetRow mOnSetRow;
    public OnStartSetting mOnStartSetting;

    public interface OnSetRow {
        public abstract void onSetRow(ArbDbGlobal.ArRow row);
    }

    public interface OnStartSetting {
        public abstract void onStartSetting();
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public void setOnSetRow(OnSetRow r) {
        mOnSetRow = r;
    }

    public void setCurrentRow(ArbDbGlobal.ArRow r) {
        if (mOnSetRow != null) mOnSetRow.onSetRow(r);
    }

    public void setOnStartSetting(OnStartSetting r) {
        mOnStartSetting = r;
    }

    public void setStartSetting() {
        if (mOnStartSetting != null) mOnStartSetting.onStartSetting();
    }

}
