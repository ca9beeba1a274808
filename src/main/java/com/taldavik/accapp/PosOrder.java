/*
 * Shows the orders screen, a list bound to an OrderPartAdapter built over Const.defPath. onCreate
 * loads the layout, registers the activity as Global.posBase, wires the menu button to close the
 * screen and the refresh button to rebuild the list, then fills the list. reloadAdapter refreshes
 * the existing adapter in place, so it needs reloadDetails to have run first.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class PosOrder extends PosBase {

    private OrderPartAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pos_order);

        Global.setLayoutLang(this, R.id.layout_main);
        // Stored globally so code outside this activity can reach the screen as the current
        // PosBase.
        Global.posBase = this;

        ((TextView)findViewById(R.id.textTitle)).setText(Global.getLang(R.string.orders_screen));
        
        ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
        imageMenu.setOnClickListener(new menu_click());

        ImageView imageRefresh = (ImageView) findViewById(R.id.imageRefresh);
        imageRefresh.setOnClickListener(new refresh_click());

        Global.setColorLayout(this, R.id.layout_main, true);

        reloadDetails();
    }

    public void reloadDetails(){
        try {
            ListView listOrders = (ListView) findViewById(R.id.listOrders);
            // A new adapter replaces the old one each time, so a refresh rebuilds the list rather
            // than reloading it.
            adapter = new OrderPartAdapter(this, Const.defPath);
            listOrders.setAdapter(adapter);
        } catch (Exception ex) {
            Global.addError("271", ex);
        }
    }

    @Override
    public void reloadAdapter() {
        try {
            // Uses the adapter made by reloadDetails; if that call failed, adapter is null and the
            // exception is logged under the same code.
            adapter.reload();
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            Global.addError("271", ex);
        }
    }

    private class refresh_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            reloadDetails();
        }
    }
    
    private class menu_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

}
