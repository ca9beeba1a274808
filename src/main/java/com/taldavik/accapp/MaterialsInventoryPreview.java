/*
 * Rewrites each result row of the materials inventory report before display: it formats quantity
 * and price, computes the line total, colors the row by the sign of its quantity and shows the sum
 * of all line totals. The isCost flag and indexCost, read from the launching intent, switch the
 * price source from the query's Price column to Materials.getCost.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class MaterialsInventoryPreview extends ReportPreview {
    private boolean isCost = false;
    private int  indexCost = 0;

    @Override
    public void reloadExtras() {
        super.reloadExtras();

        // If reading the extras throws, the error is logged under 493 and the fields may keep
        // their defaults.
        try{
           isCost =  getIntent().getExtras().getBoolean("isCost");
           indexCost =  getIntent().getExtras().getInt("indexCost");
            if(isCost){
                Global.addMes("indexCost: " + Integer.toString(indexCost));
        }
        } catch (Exception e) {
            Global.addError("493", e);
        }

    }

    @Override
    public void endReloadAdapter(PreviewAdapter adapter) {
        super.endReloadAdapter(adapter);

        double total = 0;



        try {
            // Row is indexed by column and then row, in the select order built by
            // MaterialsInventoryReport: 2 is Qty, 3 Price, 4 Total, 7 MaterialGUID and 8 UnitFact.
            for (int i = 0; i < adapter.Row[1].length; ++i) {

                double qty = ArbConvert.StrToDouble(adapter.Row[2][i]);
                double price =ArbConvert.StrToDouble(adapter.Row[3][i]);

                if (isCost == true){
                    // Cost is scaled by the row's unit factor; e.g. a cost of 2.5 with UnitFact 12
                    // gives a price of 30.
                    price =   Materials.getCost(adapter.Row[7][i], indexCost) * ArbConvert.StrToInt( adapter.Row[8][i]);
                }


                // Zero, positive and negative quantities each get their own text color.
                if(qty==0)
                    adapter.color[i] = -16738752;
                else if(qty>0)
                    adapter.color[i] = -16777216;
                else
                    adapter.color[i] = -65536;

                adapter.Row[2][i] = ArbDbFormat.qty(qty);
                adapter.Row[3][i] = ArbDbFormat.price(price);
                adapter.Row[4][i] = ArbDbFormat.price(price*qty);

                adapter.setMaterialGUID(i,   adapter.Row[7][i]);

                // Uses the raw doubles, because the Row cells were just replaced by formatted
                // strings.
                total += price*qty;
            }

            setTotal(R.id.textTotal00, Global.lang.getLang(R.string.total) + ": " + ArbDbFormat.price(total));
        } catch (Exception e) {
            Global.addError("059", e);
        }


    }

}
