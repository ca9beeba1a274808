/*
 * Rewrites each materials preview row: it optionally prefixes the name with its code, computes the
 * line total from quantity and price, formats both, and copies the material and position GUIDs
 * into that row's sourcePreview entry.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class MaterialsPreview extends ReportPreview{

    @Override
    public void endReloadAdapter(PreviewAdapter adapter) {
        super.endReloadAdapter(adapter);

        try {
            for (int i = 0; i < adapter.Row[1].length; ++i) {
                if(Setting.isShowCode)
                    adapter.Row[7][i] = adapter.Row[6][i] + "-" + adapter.Row[7][i];

                // Runs before the next two lines so the product uses the raw strings and not the
                // formatted text.
                adapter.Row[10][i] = ArbDbFormat.price(ArbConvert.StrToDouble(adapter.Row[8][i])*ArbConvert.StrToDouble(adapter.Row[9][i]));
                adapter.Row[8][i] = ArbDbFormat.qty(adapter.Row[8][i]);
                adapter.Row[9][i] = ArbDbFormat.price(adapter.Row[9][i]);

                adapter.sourcePreview[i].materialGUID = adapter.Row[13][i];
                adapter.sourcePreview[i].posGUID = adapter.Row[14][i];
            }
        } catch (Exception e) {
            Global.addError("366", e);
        }



    }

}
