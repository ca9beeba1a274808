/*
 * Extends the material card with a bulk "smart input" tab: five multi-line fields (name, latin
 * name, price, group, part) are split line by line into parallel arrays, so line i of every field
 * describes one material. Groups and parts named in the input that do not exist yet are inserted
 * first. Then each non-empty name creates a row through the inherited newRow and addRow, with its
 * group and part resolved to GUIDs by name. clickOK runs this on the UI thread behind a wait
 * dialog, and names whose rows fail to save are shown together at the end.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.dalvevex.arbdatabase.ArbDbMessage;

public class SmartMaterials extends CardMaterials {


    /**
     * The single-item title, code and name areas are hidden because names come from the bulk input
     * fields instead.
     */
    public void startSetting() {
        super.startSetting();

        findViewById(R.id.layoutTitle2).setVisibility(View.GONE);
        findViewById(R.id.layoutCode).setVisibility(View.GONE);
        findViewById(R.id.layoutName).setVisibility(View.GONE);
        findViewById(R.id.layoutLatinName).setVisibility(View.GONE);
    }

    public void clickOK(View v) {
        try {

            // The 100 ms sleep in the worker gives the wait dialog time to draw before the UI
            // thread gets busy. The work itself is posted back with runOnUiThread because it reads
            // and writes views.
            final ProgressDialog dialogWait = ProgressDialog.show(this, "", Global.getLang(R.string.sync_please_wait), true);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(100);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    addSmartMaterial();
                                } catch (Exception e) {
                                    Global.addError("351", e);
                                }
                            }
                        });
                        dialogWait.cancel();
                    } catch (Exception ex) {
                        Global.addError("351", ex);
                    }
                }
            };
            thread.start();

        } catch (Exception e) {
            Global.addError("541", e);
        }
    }

    // Splits the text into trimmed lines; returns the index of the last filled entry
    private int loadArray(String text, String[] aray) {
        int i = 0;
        // z starts at -1, so empty text returns -1 and only the cleared entries remain.
        int z = -1;
        try {
            // Every slot is reset to "", so callers can call equals on any entry without a null
            // check.
            for (i = 0; i < aray.length; i++) {
                aray[i] = "";
            }
            if (!text.equals("")) {
                String separator = "\n";
                String line = "";
                String temp1 = text.trim();

                // Example: "a\n b \nc" splits into "a", "b" and "c" in slots 0 to 2, and the
                // method returns 2. Blank lines in the middle become "" entries, which keeps the
                // line positions aligned across the parallel arrays. More lines than the array
                // holds throw, and the error is logged, but the entries already filled are kept.
                while (temp1.indexOf(separator) >= 0) {
                    i = temp1.indexOf(separator);
                    line = temp1.substring(0, i);
                    temp1 = temp1.substring(i + separator.length(), temp1.length());
                    z++;
                    aray[z] = line.trim();
                }
                if (!temp1.equals("")) {
                    z++;
                    aray[z] = temp1.trim();
                }
            }
        } catch (Exception e) {
            Global.addError("351", e);
        }
        return z;
    }

    private void checkGroup(String Name){
        // Single quotes are doubled so the name can sit inside a SQL string literal. The insert
        // only happens when no group with that name exists, so a name repeated on several lines
        // creates only one group.
        String sqlName = Name.replace("'", "''");
        if(Global.con.getCount("Groups", "Name='" + sqlName + "'") <= 0){
            // The new Number is the current maximum plus 1, and the Code comes from Global.getCode
            // for the Groups table.
            int Number = Global.getMaxNumber("Groups") + 1;
            String Code = Global.getCode("Groups", "Code", "");
            String Guid = Global.newGuid();

            String sql = " Insert into Groups " +
                    " (Number, Code, Name, LatinName, Notes, Ord, Color, IsView, ParentGUID, ModifiedDate, UserGUID, GUID) " +
                    " values (" +
                    Integer.toString(Number) +
                    ", '" + Code +
                    "', '" + sqlName +
                    "', '" + sqlName +
                    "', ''" + ", 0" + ", -1" + ", 1" +
                    ", '00000000-0000-0000-0000-000000000000'" +
                    ", '" + Global.getDateTimeNow() +
                    "', '" + Global.userGUID +
                    "', '" + Guid + "') ";
            Global.con.execute(sql);
        }
    }

    private void checkPart(String Name){
        // Same pattern as checkGroup, applied to the Parts table and its own column set.
        String sqlName = Name.replace("'", "''");
        if(Global.con.getCount("Parts", "Name='" + sqlName + "'") <= 0){
            int Number = Global.getMaxNumber("Parts") + 1;
            String Code = Global.getCode("Parts", "Code", "");
            String Guid = Global.newGuid();

            String sql = " Insert into Parts " +
                    " (Number, Code, Name, LatinName, Notes, IsView, PrinterGUID, HostGUID, ModifiedDate, UserGUID, GUID) " +
                    " values (" +
                    Integer.toString(Number) +
                    ", '" + Code +
                    "', '" + sqlName +
                    "', '" + sqlName +
                    "', ''" + ", 1" +
                    ", '00000000-0000-0000-0000-000000000000'" +
                    ", '00000000-0000-0000-0000-000000000000'" +
                    ", '" + Global.getDateTimeNow() +
                    "', '" + Global.userGUID +
                    "', '" + Guid + "') ";
            Global.con.execute(sql);
        }
    }

    private void addSmartMaterial() {
        String meg = "";
        try {
            EditText editName2 = (EditText) findViewById(R.id.editName2);
            EditText editLatinName2 = (EditText) findViewById(R.id.editLatinName2);
            EditText editPrice2 = (EditText) findViewById(R.id.editPrice2);
            EditText editGroup2 = (EditText) findViewById(R.id.editGroup2);
            EditText editPart2 = (EditText) findViewById(R.id.editPart2);

            // Each field is capped at 5000 lines, and the arrays are indexed by line position.
            final int MaxAray = 5000;
            String[] strName = new String[MaxAray];
            String[] strLatinName = new String[MaxAray];
            String[] strPrice = new String[MaxAray];
            String[] strGroup = new String[MaxAray];
            String[] strPart = new String[MaxAray];

            loadArray(editName2.getText().toString(), strName);
            loadArray(editLatinName2.getText().toString(), strLatinName);
            loadArray(editPrice2.getText().toString(), strPrice);
            loadArray(editGroup2.getText().toString(), strGroup);
            loadArray(editPart2.getText().toString(), strPart);

            int i;
            // The loop runs over all 5000 slots because loadArray's return value is not used, and
            // cleared slots are skipped by the empty check. Groups and parts are created before
            // any row, so the GUID lookups below can find them.
            for(i = 0; i < strGroup.length; i++){
                if(!strGroup[i].equals("")){
                    checkGroup(strGroup[i]);
                }
            }

            for(i = 0; i < strPart.length; i++){
                if(!strPart[i].equals("")){
                    checkPart(strPart[i]);
                }
            }

            for (i = 0; i < strName.length; i++) {
                if (!strName[i].equals("")) {
                    // newRow resets the inherited card editors, which are then filled from line i
                    // of each field before being saved.
                    newRow();
                    editName.setText(strName[i]);
                    editLatinName.setText(strLatinName[i]);
                    editConsumer.setText(strPrice[i]);

                    String GroupGUID = Global.con.getValueGuid("Groups", "GUID", "Name='" + strGroup[i].replace("'", "''") + "'" );
                    editGroups.setGUID(GroupGUID);

                    String PartGUID = Global.con.getValueGuid("Parts", "GUID", "Name='" + strPart[i].replace("'", "''") + "'" );
                    editParts.setGUID(PartGUID);

                    // When addRow returns false, the name is collected, and all failed names are
                    // shown together in a single message after the loop.
                    if (!addRow(true)) {
                        meg += "\n" + strName[i];
                        Global.addMes(strName[i]);
                    }
                }
            }
        } catch (Exception e) {
            Global.addError("351", e);
        }

        if (!meg.equals("")){
            new ArbDbMessage(this, true, Global.getLang(R.string.meg_check_name), meg);
        }
    }

    public void setTab() {
        try {
            TabHost tabHost = (TabHost) findViewById(R.id.tab_host);
            // setup() is required before adding tabs when the TabHost is found by id.
            tabHost.setup();

            TabHost.TabSpec spec;

            spec = tabHost.newTabSpec("tabGeneral");
            spec.setIndicator(Global.lang.getLang(R.string.general));
            spec.setContent(R.id.tabGeneral);

            spec = tabHost.newTabSpec("tabUnity");
            spec.setIndicator(Global.lang.getLang(R.string.units));
            spec.setContent(R.id.tabUnity);

            spec = tabHost.newTabSpec("tabPrice");
            spec.setIndicator(Global.lang.getLang(R.string.price));
            spec.setContent(R.id.tabPrice);


            spec = tabHost.newTabSpec("tabQuick");
            spec.setIndicator(Global.lang.getLang(R.string.smart_input));
            spec.setContent(R.id.tabQuick);
            tabHost.addTab(spec);


            tabHost.setCurrentTab(0);
        } catch (Exception e) {
            Global.addError("196", e);
        }
    }

}
