/*
 * Adds a searchable lookup dialog to an activity: a subclass sets the table and column names, and
 * each edit to the search text rebuilds a select over that table and reloads the list. getField
 * aliases the configured columns to fixed names Number, Code, Name, GUID and Hold, and
 * getSqlAdapter wraps them in a where clause that matches the text against name, code and optional
 * extra fields. A chosen row goes to clickGetRecord and then getRecord with its number and GUID,
 * and the dialog closes. isSearchButton switches from the plain search adapter to a box adapter
 * and hides the search box.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

public class ArbDbSearchActivity extends ArbDbChangeActivity {

    /**
     * One entry per table named through addDeleteTable; fieldName is empty when only the table is
     * given.
     */
    public class DeleteTables{
        String tableName = "";
        String fieldName = "";
    }
    public DeleteTables[] deleteTable;

    public boolean isSearchButton = false;

    public String tableName = "";
    public String numberField = "Number";//DefaultValue
    public String guidField = "GUID";//DefaultValue
    public String codeField = "Code";//DefaultValue
    public String nameField = "Name";//DefaultValue
    public String latinNameField = "LatinName";//DefaultValue
    public String holdField = "";//DefaultValue
    public String whereField = "";//DefaultValue

    public String searchField1 = "";
    public String searchField2 = "";
    public String searchField3 = "";
    public String searchField4 = "";
    public String searchField5 = "";
    
    public void addDeleteTable(int i, String tableName){
        addDeleteTable(i, tableName, "");
    }
    /**
     * Writes into slot i of deleteTable, so the array must already be allocated with room for i,
     * or a NullPointerException or ArrayIndexOutOfBoundsException follows.
     */
    public void addDeleteTable(int i, String tableName, String fieldName){
        deleteTable[i] = new DeleteTables();
        deleteTable[i].tableName = tableName;
        deleteTable[i].fieldName = fieldName;
    }
    
    /**
     * Every one of the five slots is emitted, using the configured column or an empty literal, so
     * the result always has Number, Code, Name, GUID and Hold columns in that order. The latin
     * name column replaces the name column only when the setting is on and latinNameField is set.
     */
    private String getField(){
        String result = "";
        try {
            if (!numberField.equals("")){
                if (!result.equals("")) result += " , ";
                result += numberField + " as "+"Number";
            }
            else{
                if (!result.equals("")) result += " , ";
                result += "'' as "+"Number";
            }
            
            if (!codeField.equals("")){
                if (!result.equals("")) result += " , ";
                result += codeField + " as "+"Code";
            }
            else{
                if (!result.equals("")) result += " , ";
                result += "'' as "+"Code";
            }
            
            if (ArbDbSetting.isUseLatinName && !latinNameField.equals("")){
                if (!result.equals("")) result += " , ";
                result += latinNameField + " as "+"Name ";                
            }
            else if (!nameField.equals("")){
                if (!result.equals("")) result += " , ";
                result += nameField + " as "+"Name ";                
            }
            else{
                if (!result.equals("")) result += " , ";
                result += "'' as "+"Name";
            }
            
            if (!guidField.equals("")){
                if (!result.equals("")) result += " , ";
                result += guidField + " as "+"GUID ";
            }
            else{
                if (!result.equals("")) result += " , ";
                result += "'' as "+"GUID";
            }
            
            if (!holdField.equals("")){
                if (!result.equals("")) result += " , ";
                result += holdField + " as "+"Hold ";
            }
            else{
                if (!result.equals("")) result += " , ";
                result += "'' as "+"Hold";
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0023", ex);
        }
        return result;
    }
    /**
     * Does nothing here; clickGetRecord calls it with the chosen row's number and GUID.
     */
    public void getRecord(int number, String guid){
    }
    /**
     * Builds the search query. The text matches the displayed name or the code with LIKE '%text%',
     * matches Code-Name exactly, e.g. "12-Apple" for Code 12 and Name Apple, and equals any
     * non-empty searchField. These alternatives are grouped in one where, then whereField and
     * getwhereAdapter are ANDed on and rows are ordered by the displayed name.
     */
    public String getSqlAdapter(String nameFind){
        String result = "";
        try {
            // Escape quotes so the search text stays a string literal
            if (nameFind != null) nameFind = nameFind.replace("'", "''");
            String Where = "";
            String sName = nameField;
            if (ArbDbSetting.isUseLatinName && !latinNameField.equals("")) sName = latinNameField;//LatinName
            
            Where = " ("+sName+" LIKE '%"+nameFind+"%') ";
            if (!codeField.equals("")){
                Where += " or ("+codeField+" LIKE '%"+nameFind+"%') ";//Code
                Where += " or ("+ArbDbGlobal.con.sumFieldString(codeField,"'-'",sName)+" = '"+nameFind+"') ";
            }
            if(!searchField1.equals("")) Where += " or (" + searchField1 + " = '" + nameFind + "')";
            if(!searchField2.equals("")) Where += " or (" + searchField2 + " = '" + nameFind + "')";
            if(!searchField3.equals("")) Where += " or (" + searchField3 + " = '" + nameFind + "')";
            if(!searchField4.equals("")) Where += " or (" + searchField4 + " = '" + nameFind + "')";
            if(!searchField5.equals("")) Where += " or (" + searchField5 + " = '" + nameFind + "')";
            Where = " where ( " + Where + " ) ";
            if(!whereField.equals("")) Where += " and " + whereField;

            String Field = getField();
            String SQL = " select " + Field + " from " + tableName;
            SQL += " "+Where;
            Where = getwhereAdapter();
            if (!Where.equals("")) SQL += " and " + Where;
            SQL += " order by " + sName;
            result = SQL;
        } catch (Exception ex) {
            ArbDbGlobal.addError("0135", ex);
        }
        return result;
    }
    /**
     * Returns an empty string here, so no extra condition is appended unless a subclass returns
     * one.
     */
    public String getwhereAdapter(){
        return "";
    }
    public void clickGetRecord(int number, String guid){
        getRecord(number, guid);
    }
    
    private ArbDbDialog dialogSearch;
    
    private ListView listSearch;
    /**
     * Rebuilds the list adapter for the given text and returns its row count; errors show a toast,
     * are logged and leave the count at 0.
     */
    private int setAdapterSearch(String nameFind){
        int result = 0;
        try {
            String SQL = getSqlAdapter(nameFind);
            if (!isSearchButton) {
                final ArbDbSearchAdapter adapter = getDBSearchAdapter(null, dialogSearch, SQL);
                listSearch.setAdapter(adapter);
                listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Rows can be null, so a click is ignored unless the row at that position
                        // holds data.
                        if (adapter.row[position] != null) {
                            clickGetRecord(adapter.row[position].getNumber(), adapter.row[position].getGuid());
                            dialogSearch.dismiss();
                        }
                    }
                });
                result = adapter.rowCount;
            }
            else{
                ArbDbBoxAdapter adapter = getDBBoxAdapter(null, dialogSearch, SQL);
                listSearch.setAdapter(adapter);

                result = adapter.rowCount;
            }
                
        } catch (Exception ex) {
            Toast.makeText(ArbDbSearchActivity.this, " Error: " + ex.getMessage(),
                    Toast.LENGTH_LONG).show();
            ArbDbGlobal.addError("0025", ex);
        }
        return result;
    }
    public ArbDbSearchAdapter getDBSearchAdapter(ArbDbStyleActivity act, Dialog dia, String SQL){
        return new ArbDbSearchAdapter(act, dia, ArbDbGlobal.con, SQL);
    }
    /**
     * The box adapter reports its picked row through onSetRow, which does the same as a list item
     * click in the other mode.
     */
    public ArbDbBoxAdapter getDBBoxAdapter(ArbDbStyleActivity act, Dialog dia, String SQL){
        ArbDbBoxAdapter adapter = new ArbDbBoxAdapter(act, dia, ArbDbGlobal.con, SQL, ArbDbSetting.isShowCode, ArbDbConst.defPath, nameField);
        adapter.setOnSetRow(new ArbDbAdapter.OnSetRow(){
            @Override
            public void onSetRow(ArbDbGlobal.ArRow row){
                clickGetRecord(row.getNumber(), row.getGuid());
                dialogSearch.dismiss();
            }
        });
        return adapter;
    }
    public void closeDialogSearch(){
        if (dialogSearch != null && dialogSearch.isShowing()){
            dialogSearch.dismiss();
        }
    }
    /**
     * Builds a dialog only when none is showing, and returns true only when one was built. With
     * zero matching rows the dialog is dismissed and dropped, and a no-details message is shown
     * instead.
     */
    public boolean dialogSearch(String nameFind) {
        boolean result = false;
        try{
            if (dialogSearch == null || !dialogSearch.isShowing()) {
                dialogSearch = new ArbDbDialog(ArbDbSearchActivity.this, R.layout.arb_db_search_table, 0);

                if (isSearchButton){
                    dialogSearch.hideKeyboard();
                    dialogSearch.findViewById( R.id.layoutArbSearchBox).setVisibility(View.GONE);
                }
                
                final EditText editSearch = (EditText) dialogSearch.findViewById(R.id.editArbSearch);
                // The initial text is set before the watcher is added, so it does not trigger a
                // query; the first load happens once, explicitly, further down.
                editSearch.setText(nameFind);

                listSearch = (ListView) dialogSearch.findViewById(R.id.listArbSearch);

                editSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every edit re-runs the whole query and replaces the list adapter.
                        setAdapterSearch(editSearch.getText().toString());
                    }
                });

                dialogSearch.setCanceledOnTouchOutside(true);
 
                int rowCount = setAdapterSearch(nameFind);
                if (rowCount>0){
                    dialogSearch.show();
                    hideKeyboard();
                }
                else{
                    ArbDbGlobal.showMes(R.string.meg_no_details);
                    dialogSearch.dismiss();
                    dialogSearch = null;
                }
                result = true;
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0024", ex);
        }
        return result;
    }

}
