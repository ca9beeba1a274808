/*
 * Landscape point-of-sale menu screen that registers itself as Global.posBase on creation and
 * fills a list of visible groups. reloadMats then fills the materials list for a chosen group.
 * showInfoMaterial opens a dialog with one material's name, price, notes and stored image. Each
 * query escapes its GUID with sqlText, and errors are logged through Global.addError.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbstandard.ArbImage;

public class PosMenu extends PosBase {

    /**
     * Only one info dialog is kept; a new request cancels the one still showing before replacing
     * it.
     */
    private Dialog dialogInfo;

    private static String sqlText(String value) {
        if (value == null)
            return null;
        String text = value.replace("'", "''");
        if (Global.con.typeSQL == ArbDbSQL.TypeSQL.MySQL)
            text = text.replace("\\", "\\\\");
        return text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        this.setContentView(R.layout.pos_menu);

        // Makes this screen the one reachable through Global.posBase; it is set before
        // startSetting builds the lists.
        Global.posBase = this;
        startSetting();

        Global.setLayoutLang(this, R.id.layout_main);
        Global.setColorLayout(this, R.id.layout_main);
    }

    /**
     * Runs the inherited setup first, then lists only groups whose IsView is 1. The name column
     * chosen by Global.getFieldName is aliased as Name for the adapter.
     */
    public void startSetting()  {
        super.startSetting();

        try {

            // reloadGroups
            ListView listGroups = (ListView) findViewById(R.id.listGroups);
            String sql = "select GUID, Number, Code, " + Global.getFieldName() + " as Name, Color as Color from Groups where (IsView = 1)";
            GroupsAdapter adapter = new GroupsAdapter(PosMenu.this, null, Global.con, sql, false, Const.defPath, "Name");
            listGroups.setAdapter(adapter);
            adapter.setBox(0);

        } catch (Exception ex) {
            Global.addError("052", ex);
        }

    }

    /**
     * Builds the Name column from the field given by Global.getFieldName, optionally followed by
     * the consumer price, so a material named Tea priced 5 shows as Tea - 5. MySQL needs CONCAT
     * because || is not string concatenation there by default, while other engines use ||. Only
     * visible materials of the given group are listed, and each call sets a new adapter.
     */
    public void reloadMats(String groupGUID) {

        try {

            String sql = "select GUID, Number, Code, ";

            // add PriceField
            if (Setting.isShowPrice) {
                if (Global.con.typeSQL == ArbDbSQL.TypeSQL.MySQL)
                    sql += "CONCAT(" + Global.getFieldName() + " , ' - ' , Consumer)";
                else
                    sql += Global.getFieldName() + " || ' - ' || Consumer";
            }
            else
                sql += Global.getFieldName();

            sql += " as Name, Color as Color from Materials where GroupGUID = '" + sqlText(groupGUID) + "' and (IsView = 1)";
            ListView listMats = (ListView) findViewById(R.id.listMats);
            listMats.setAdapter(new MaterialsAdapter(PosMenu.this, null, Global.con, sql, false, Const.defPath, "Name"));

        } catch (Exception ex) {
            Global.addError("262", ex);
        }

    }

    /**
     * The dialog is built and styled before the query, so a failed lookup can just return. On an
     * exception the dialog is never shown, while a GUID with no row shows it with its layout
     * defaults.
     */
    public void showInfoMaterial(String matGUID) {

        if (dialogInfo != null && dialogInfo.isShowing())
            dialogInfo.cancel();

        dialogInfo = new Dialog(PosMenu.this);
        dialogInfo.setContentView(R.layout.mat_info);

        Global.setLayoutLang(dialogInfo, R.id.layout_main);
        Global.setColorLayout(null, dialogInfo, R.id.layout_main, true);

        try {

            String sql = " select " + Global.getFieldName() + " as Name, Consumer as Price, Notes from Materials " +
                    " where GUID = '" + sqlText(matGUID) + "'";

            ArbDbCursor c = null;
            try
            {

                c = Global.con.rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast()) {

                    String name = c.getStr(c.getColumnIndex("Name"));
                    String price = c.getStr(c.getColumnIndex("Price"));
                    String notes = c.getStr(c.getColumnIndex("Notes"));

                    dialogInfo.setTitle( name );

                    TextView textName = (TextView) dialogInfo.findViewById(R.id.textName);
                    textName.setText( name );

                    TextView textPrice = (TextView) dialogInfo.findViewById(R.id.textPrice);
                    textPrice.setText( price );

                    TextView textNotes = (TextView) dialogInfo.findViewById(R.id.textNotes);
                    textNotes.setText( notes );

                    ImageView image = (ImageView) dialogInfo.findViewById(R.id.imageView);
                    // The image is looked up by material GUID under Const.defPath; when none
                    // loads, the ImageView keeps its layout image.
                    Bitmap bmp = ArbImage.loadImage(this, Const.defPath, matGUID);
                    if (bmp != null)
                        image.setImageBitmap(bmp);
                }
            }
            finally
            {
                if (c != null)
                    c.close();
            }

        } catch (Exception ex) {
            Global.addError("348", ex);
            return;
        }

        dialogInfo.setCanceledOnTouchOutside(true);
        dialogInfo.show();

    }

}
