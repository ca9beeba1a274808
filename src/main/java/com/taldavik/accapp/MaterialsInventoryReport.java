/*
 * Builds the materials inventory report form: filters for dates, group, material, store and user,
 * plus price and unit choices and bill pattern options. From these, clickOK assembles one SQL
 * query that sums signed bill item quantities per material. The query, a semicolon list of visible
 * columns and the isCost and indexCost pair are passed by intent to MaterialsInventoryPreview,
 * which formats the rows. onCreate wires the editors, startOption loads the selectable bill
 * patterns, the chosen options are restored at creation and saved after each run, and a long press
 * on OK runs the same report with Latin names.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.PricePolicySpinner;
import com.taldavik.acclib.PriceSpinner;
import com.taldavik.acclib.StoresEdit;
import com.taldavik.acclib.UnitySpinner;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDbCursor;

public class MaterialsInventoryReport extends GeneralReport{

    private GroupsEdit editGroups;
    private MaterialsEdit editMaterials;
    private StoresEdit editStores;
    private UsersEdit editUsers;
    private CalendarEdit editStartDate;
    private CalendarEdit editEndDate;
    private PriceSpinner spinnerPrice;
    private PricePolicySpinner spinnerPricePolicy;
    /**
     * Index 0 follows each material's own default unit, and higher indexes pick a fixed unit slot;
     * see getUnity.
     */
    private UnitySpinner spinnerUntiy;

    /**
     * Used as the heading and also passed to Setting.settingCheckBox.
     */
    private String title = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.materials_inventory_report);

        try{

            title = getString(R.string.materials_inventory_report);
            ((TextView)findViewById(R.id.textTitle)).setText(title);

            editStartDate =(CalendarEdit)findViewById(R.id.editStartDate);
            editStartDate.execute(this);
            // Only the start date editor gets startYearReport; the end date editor keeps what
            // execute set.
            editStartDate.startYearReport();

            editEndDate =(CalendarEdit)findViewById(R.id.editEndDate);
            editEndDate.execute(this);

            editUsers =(UsersEdit)findViewById(R.id.editUsers);
            editUsers.execute(this);

            editGroups =(GroupsEdit)findViewById(R.id.editGroups);
            editGroups.execute(this);

            editMaterials =(MaterialsEdit)findViewById(R.id.editMaterials);
            editMaterials.execute(this);

            editStores =(StoresEdit)findViewById(R.id.editStores);
            editStores.execute(this);

            spinnerPrice =(PriceSpinner) findViewById(R.id.spinnerPrice);
            spinnerPrice.execute(this, true);
            spinnerPrice.setSelection(0);



            // Every price choice re-evaluates whether the price policy controls are usable.
            spinnerPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> parent,  View selectedItemView,
                                           int position, long id) {
                    changePrice();
                }
                @Override
                public void onNothingSelected(AdapterView<?>  parentView) {
                }
            });

            spinnerUntiy =(UnitySpinner) findViewById(R.id.spinnerUntis);
            spinnerUntiy.execute(this);

            spinnerPricePolicy = (PricePolicySpinner)findViewById(R.id.spinnerPricePolicy);
            spinnerPricePolicy .execute(this);
            // Default policy index, later sent to the preview as indexCost.
            spinnerPricePolicy.setSelection(2);

            startOption();
            startSeting();


            Setting.settingCheckBox(this, R.id.layout_option, title, false);

            // Preselects the inherited materialGUID in the material filter when it differs from
            // the fixed GUID it is compared with.
            if(!materialGUID.equals("00000000-0000-0000-0000-000000000000")){
                editMaterials.setGUID(materialGUID);
            }

            // Runs after startOption has built the pattern arrays and after startSeting and
            // settingCheckBox.
            loadOption();

            Button butPrintOrders = (Button) findViewById(R.id.arb_db_buttonOK);
            // Long-pressing OK runs the report with Latin names.
            butPrintOrders.setOnLongClickListener(new latin_clicker());



        } catch (Exception e) {
            Global.addError("255", e);
        }

    }

    /**
     * Price policy applies only to price index 0: there the policy spinner and its label are
     * enabled and given the normal text color, and for any other price both are disabled and given
     * another color.
     */
    private void changePrice(){


        TextView textPricePolicy = (TextView)findViewById(R.id.textPricePolicy);
        if(spinnerPrice.getIndex() == 0){
            spinnerPricePolicy.setEnabled(true);
            textPricePolicy.setEnabled(true);

            spinnerPricePolicy.adapter.setColorText(-16777216);
        }
        else{
            spinnerPricePolicy.setEnabled(false);
            textPricePolicy.setEnabled(false);

            spinnerPricePolicy.adapter.setColorText(-6250336);
        }
    }



    /**
     * Returns a SQL expression rather than a value: index 0 gives the column Materials.DefUnit, so
     * each row uses its material's default unit, and index n gives the literal n-1; e.g. index 3
     * gives "2", so the Case picks Unit3Fact, the price column ending in 3 and Unit3.
     */
    private String getUnity(){
        int indexUnity = spinnerUntiy.getIndex();

        if (indexUnity == 0)
            return "Materials.DefUnit";

        return Integer.toString(indexUnity-1);

    }

    public void clickOK(View v) {
        clickOK(false);
    }

    /**
     * isLatin swaps the name column used for materials, users and stores in the select, the
     * grouping and the ordering.
     */
    public void clickOK(boolean isLatin) {
        try{

            String fieldName = Global.getFieldName();
            if(isLatin)
                fieldName = Global.getFieldLatinName();

            boolean isCost  = false;


            String startDate = editStartDate.getDate();
            String endDate = editEndDate.getDateEnd();
            String groupGUID = editGroups.getGUID();
            String materialGUID = editMaterials.getGUID();
            String storeGUID = editStores.getGUID();
            String userGUID = editUsers.getGUID();

            CheckBox checkUsers = (CheckBox)findViewById(R.id.checkUsers);

            CheckBox box = (CheckBox)findViewById(R.id.checkStores);



            String fieldPrice = spinnerPrice.getGUID();
            // Sent to the preview unchanged; it affects prices only when isCost is set.
            int indexCost = spinnerPricePolicy.getIndex();

            // Without a price GUID the query falls back to Materials.Consumer, and isCost tells
            // the preview to replace prices with cost; otherwise the GUID is used as a Materials
            // column name.
            if(fieldPrice.equals("")){
                fieldPrice = "Materials.Consumer";
                isCost = true;
            }
            else
                fieldPrice = "Materials." + fieldPrice;

            String sql = " select ";
            sql += " Materials.Code, Materials." + fieldName +" as Name, ";
            // Output bill items (IsInput 0) count negatively, and each item is divided by the
            // chosen unit's factor before summing; e.g. 24 in and 6 out with Unit2Fact 12 gives 2
            // - 0.5 = 1.5.
            sql += " sum( ";
            sql += " Case BillsPatterns.IsInput " ;
            sql += "   When 0 then BillItems.Qty * -1 ";
            sql += "   else BillItems.Qty ";
            sql += " end  / Case " + getUnity();
            sql += "   When 1 then Materials.Unit2Fact ";
            sql += "   When 2 then Materials.Unit3Fact ";
            sql += "   When 3 then Materials.Unit4Fact ";
            sql += "   When 4 then Materials.Unit5Fact ";
            sql += "   else 1 ";
            sql += " end ) as Qty,";
            // Price takes the price column with the unit's suffix, e.g. Consumer2 for unit 1 in
            // the fallback case; Total is an empty column that the preview fills in.
            sql += "Case " + getUnity()  +
                    "   When 1 then " +   fieldPrice  + "2" +
                    "   When 2 then " +  fieldPrice  + "3" +
                    "   When 3 then " +  fieldPrice  + "4" +
                    "   When 4 then " +  fieldPrice  + "5" +
                    "   else " +  fieldPrice  + " end as Price  , '' as Total ";

            sql += ",Case " + getUnity() +
                    "   When 1 then Materials.Unit2 " +
                    "   When 2 then Materials.Unit3 " +
                    "   When 3 then Materials.Unit4 " +
                    "   When 4 then Materials.Unit5 " +
                    "   else Materials.Unity  end as Unity ";

            // When users are not shown, an empty UserName keeps the later column positions the
            // same for the preview.
            if(checkUsers.isChecked()){
                sql += " , Coalesce(Users." + fieldName + ", '') as UserName ";
            }
            else{
                sql += " , '' as UserName ";
            }

           // The preview reads MaterialGUID and UnitFact by position (columns 7 and 8), so the
           // order of the selected columns must not change.
           sql += " , Materials.Guid as MaterialGUID ";

            sql += ",Case " + getUnity() +
                    "   When 1 then Materials.Unit2Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   When 3 then Materials.Unit4Fact " +
                    "   When 4 then Materials.Unit5Fact " +
                    "   else 1 " +
                    " end as UnitFact";

            // StoreName is always selected, but it is shown only when the stores box adds it to
            // fields.
            sql += " , Coalesce(Stores." + fieldName + ", '') as StoreName ";

            // Inner joins drop items whose bill, pattern, material or store has no match; the
            // users join is a left join, so items without a user stay.
            sql += " from BillItems " ;
            sql += " inner join Bills on Bills.Guid = BillItems.ParentGUID " ;
            sql += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " ;
            sql += " inner join Materials on Materials.Guid = BillItems.MaterialGUID " ;
            sql += " inner join Stores on Stores.Guid = Bills.StoreGUID " ;
            sql += " left join Users on Users.Guid = BillItems.UserGUID " ;

            // Both bounds are inclusive, and the end comes from getDateEnd rather than getDate.
            String where = " where Bills.Date >= '" + startDate + "'";
            where += " and Bills.Date <= '" + endDate + "'";

            if(!groupGUID.equals("00000000-0000-0000-0000-000000000000")){
                where += " and Materials.GroupGUID = '" + groupGUID + "'";
            }

            if(!materialGUID.equals("00000000-0000-0000-0000-000000000000")){
                where += " and BillItems.MaterialGUID = '" + materialGUID + "'";
            }

            if(!userGUID.equals("00000000-0000-0000-0000-000000000000")){
                where += " and Bills.UserGUID = '" + userGUID + "'";
            }

            if(!storeGUID.equals("00000000-0000-0000-0000-000000000000")){
                where += " and Bills.StoreGUID = '" + storeGUID + "'";
            }

            sql += where;

            // getOption supplies the chosen bill patterns for an IN filter; when it returns
            // nothing, no pattern filter is added.
            String patternsWehere = getOption();
            if(!patternsWehere.equals("")){
                patternsWehere = " and BillsPatternsGUID in (" + patternsWehere + ")";
            }
            sql += patternsWehere;


            // Stores and users join the grouping only when their column is shown; otherwise the
            // quantities of all stores or users merge.
            sql += " group by Materials.Guid, Materials.Code, Materials." + fieldName;
            sql += ",Case Materials.DefUnit " +
                    "   When 1 then " + fieldPrice +  "2" +
                    "   When 2 then " + fieldPrice +  "3" +
                    "   When 3 then " + fieldPrice +  "4" +
                    "   When 4 then " + fieldPrice +  "5" +
                    "   else " + fieldPrice + " end ";

            if(checkUsers.isChecked()){
                sql += " , Users." + fieldName;
            }

            if(box.isChecked()){
                sql += " , Bills.StoreGUID";
            }

            // Rows are ordered by material name in the chosen language.
            sql += " order by Materials." + fieldName;


            sql += "";



            // Visible columns are listed by their SQL alias, each followed by a semicolon after a
            // leading one; e.g. with code and quantity checked the list is ";Code;Qty;".
            String fields = ";";



            CheckBox check = (CheckBox)findViewById(R.id.checkCode);
            if(check.isChecked()){
                fields += "Code;";
            }

            CheckBox check1 = (CheckBox)findViewById(R.id.checkMaterials);
            if(check1.isChecked()){
                fields += "Name;";
            }


            CheckBox check2 = (CheckBox)findViewById(R.id.checkQty);
            if(check2.isChecked()){
                fields += "Qty;";
            }

            CheckBox check3 = (CheckBox)findViewById(R.id.checkPrice);
            if(check3.isChecked()){
                fields += "Price;";
            }

            CheckBox check4 = (CheckBox)findViewById(R.id.checkTotal);
            if(check4.isChecked()){
                fields += "Total;";
            }

            CheckBox check5 = (CheckBox)findViewById(R.id.checkUnity);
            if(check5.isChecked()){
                fields += "Unity;";
            }

            CheckBox check6 = (CheckBox)findViewById(R.id.checkStores);
            if(check6.isChecked()){
                fields += "StoreName;";
            }

            if(checkUsers.isChecked()){
                fields += "UserName;";
            }




            // The preview receives its layouts, title, date range text, query, column list and
            // cost settings as extras.
            Intent intent = new Intent(this, MaterialsInventoryPreview.class);

            intent.putExtra("layout", R.layout.materials_inventory_preview);
            intent.putExtra("previewID", R.layout.box_materials_inventory_preview);
            intent.putExtra("title", Global.getLang(R.string.materials_inventory_preview));
            intent.putExtra("date", Global.getDateReport(startDate, endDate));

            intent.putExtra("sql", sql);
            intent.putExtra("fields", fields);
            intent.putExtra("isCost", isCost);
            intent.putExtra("indexCost", indexCost);


            startActivity(intent);


            // Reached only if startActivity did not throw, and called with true instead of the
            // false used in onCreate; saveOption then stores the current choices.
            Setting.settingCheckBox(this, R.id.layout_option, title, true);

            saveOption();

        } catch (Exception e) {
            Global.addError("257", e);
        }

    }

    public void clickCancel(View v) {

        finish();

    }

    /**
     * Reads the visible bill patterns (IsView = 1), ordered by Ord and then name, into optionGUID
     * and optionName, sized by the cursor's row count, and adds one part listing them to
     * layout_options_add.
     */
    public void startOption(){


        try{

            restartButtonMain();

            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_options_add);

            String sql = " select GUID, " + Global.getFieldName() +" as Name from BillsPatterns where IsView = 1 ";
            sql += " order by Ord, " + Global.getFieldName();

            ArbDbCursor c = null;

            try {

                // The cursor is closed in finally even if reading throws; the error still reaches
                // the outer catch and is logged under 509.
                c = Global.con.rawQuery(sql);

                int count = c.getCountRow();
                int i = -1;

                optionGUID = new String[count];
                optionName = new String[count];

                c.moveToFirst();
                while (!c.isAfterLast()) {
                    ++i;

                    optionGUID[i] = c.getGuid(c.getColumnIndex("GUID"));
                    optionName[i] = c.getStr(c.getColumnIndex("Name"));

                    c.moveToNext();
                }
            } finally {
                if (c != null) c.close();
            }

            linearLayout.addView(getPartMain(Global.getLang(R.string.bills_patterns), optionGUID, optionName, false).view);

        } catch (Exception e) {
            Global.addError("509", e);
        }
    }


    /**
     * Runs clickOK with Latin names and returns true, so the long press is consumed.
     */
    private class latin_clicker implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {

            clickOK(true);

            return true;
        }

    }


}
