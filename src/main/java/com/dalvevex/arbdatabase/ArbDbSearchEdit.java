/*
 * Binds a typed name or code to one row of a database table, and keeps that row's GUID and an
 * optional extra column as the field's value. Once execute supplies the activity and the ArbDbSQL
 * connection, checkValue resolves typed text with up to three queries: exact code or search field,
 * exact name, then name substring. A row is accepted only when exactly one matches; otherwise a
 * dialog list built by setAdapter can open, and clicking a row there fills the field. setGUID
 * works the other way, loading the display text for a given GUID. The isChangeText flag is set by
 * text watchers and reset after each programmatic fill; it decides whether these lookups run
 * again, and setCurrentGuid reports each GUID change to an optional OnSetGuid listener.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevex.arbstandard.ArbSQLiteDB;

/**
 * Set the public field names and tableName before calling execute, since every query is built from
 * them. A field name left empty drops its part of the query.
 */
public class ArbDbSearchEdit extends EditText {
    /**
     * Static, so it is shared by every instance; rawQuery adds one for each query it runs.
     */
    static public int indexProcessorSelect = 0;
    public ArbDbStyleActivity act;
    /**
     * Only one dialog exists at a time: showSearch builds a new one only when this is null or not
     * showing, and setAdapter and the row callback work on it.
     */
    private Dialog dialogSearch;

    private EditText editSearch;
    /**
     * Icon drawn inside the field; execute and changeEmpty swap it between the add and search
     * images, and init sets its bounds.
     */
    private Drawable bmpSearch = getResources().getDrawable(R.drawable.arb_db_search);
    /**
     * Connection set by execute; while it is null, checkValue and setGUID skip the database and
     * only reset the value.
     */
    private ArbDbSQL col = null;
    public String tableName = "";
    public String numberField = "Number";
    public String guidField = "GUID";
    public String codeField = "Code";
    public String nameField = "Name";
    /**
     * When set, search lists sort by this field first and by nameField second.
     */
    public String orderField = "";
    /**
     * Extra columns compared for exact equality with the typed text, both in checkValue's first
     * query and in the dialog filter.
     */
    public String searchField1 = "";
    public String searchField2 = "";
    public String searchField3 = "";
    /**
     * If set, getField shows this column in place of nameField wherever nameField holds an empty
     * string.
     */
    public String latinNameField = "";
    /**
     * Column fetched without an alias, so its value is read back under its own name into
     * currentHold.
     */
    public String holdField = "";
    /**
     * Raw SQL condition joined with AND onto every query, including the row counts.
     */
    public String whereField = "";
    public boolean isShowCode = true;
    /**
     * Guards the newline handler in init, so its own setText call cannot start a second
     * validation.
     */
    private boolean enableCheck = true;
    /**
     * Chooses the icon side: true puts the icon in the left drawable slot and moves the touch area
     * there.
     */
    public boolean isRight = false;
    /**
     * Set by execute; before that the icon is not attached and touches on it are ignored.
     */
    private boolean isExecute = false;
    /**
     * True while the table had no rows at the last check; the icon then shows the add image, and
     * tapping it opens a card instead of the search list.
     */
    private boolean isEmpty = false;
    /**
     * Selects the box adapter and hides the dialog's search input; isAutoBox can set it on each
     * call in showSearch.
     */
    public boolean isShowBox = false;
    public boolean isAutoBox = false;

    public String findLast = "";
    /**
     * True once the text has been edited; it makes checkValue and setGUID query again even when
     * GUID and text already look consistent.
     */
    private boolean isChangeText = false;
    public OnSetGuid mOnSetGuid;
    /**
     * Id of a view in the activity that opens the card for the current value when clicked; 0 means
     * no such view.
     */
    public int textViewID = 0;

    /**
     * Each constructor ends in init, which sizes the icon and installs the touch and text
     * listeners; the icon stays hidden until execute runs.
     */
    public ArbDbSearchEdit(Context context) {
        super(context);
        init();
    }

    public ArbDbSearchEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArbDbSearchEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Binds the field to its activity and connection, and must run before any lookup works. The
     * table's row count chooses the icon, and the field is validated, with the dialog allowed,
     * each time it loses focus.
     */
    public void execute(final ArbDbStyleActivity activity, ArbDbSQL mCol, int mode) {
        try {
            col = mCol;
            this.act = activity;
            isExecute = true;
            isEmpty = col.getCount(tableName, whereField) == 0;
            if (isEmpty) {
                // An empty table switches to the add icon; init runs again to size the new
                // drawable and attach it.
                bmpSearch = getResources().getDrawable(R.drawable.arb_db_add_search);
                init();
            }

            handleClearButton();

            setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focus changes also refresh the empty state, so rows added elsewhere bring
                    // back the search icon.
                    changeEmpty();
                    if (!hasFocus)
                        checkValue(true);
                }
            });

        } catch (Exception e) {
            ArbDbGlobal.addError("0137", e);
        }
        // Runs in its own try, so a failure above still lets the label's click handler be set.
        try {
            if (textViewID != 0) {
                TextView text = (TextView) activity.findViewById(textViewID);
                text.setOnClickListener(new card_click());
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0137", e);
        }

    }

    /**
     * Rechecks only while the table was last seen empty; once rows exist, the flag is never set
     * back to true here.
     */
    public void changeEmpty() {
        if (isEmpty) {
            isEmpty = col.getCount(tableName, whereField) == 0;
            if (!isEmpty) {
                bmpSearch = getResources().getDrawable(R.drawable.arb_db_search);
                init();
            }
        }
    }

    public void clear() {
        clear(false);
    }

    /**
     * With isCheck and exactly one row matching whereField, that row is selected instead of
     * clearing; otherwise the text, GUID and hold value are reset.
     */
    public void clear(boolean isCheck) {
        try {
            if (isCheck && col.getCount(tableName, whereField) == 1) {
                String g = col.getValueGuid(tableName, guidField, whereField);
                setGUID(g, "");
            } else {
                setText("");
                setCurrentGuid(ArbSQLiteDB.GuidNull, "");
                currentHold = "";
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0138", e);
        }
    }

    public String getName() {
        return getText().toString();
    }

    /**
     * Resolves any pending typed text without opening the dialog before returning, so the result
     * matches what was typed; with no unique match the value is the all-zero GUID literal.
     */
    public String getGUID() {
        checkValue(false);
        return currentGuid;
    }

    /**
     * Resolves pending text the same way as getGUID before returning the extra column's value.
     */
    public String getHold() {
        checkValue(false);
        return currentHold;
    }


    /**
     * Builds the SELECT column list with the fixed aliases Number, Code, Name and GUID, which the
     * cursor code reads by those names, and skips any field set to empty. With the defaults it
     * yields "Number as Number , Code as Code , Name as Name , GUID as GUID "; each entry after
     * the first gets a comma only because something came before it.
     */
    private String getField() {
        String field = "";
        try {
            if (!numberField.equals("")) {
                if (!field.equals("")) field = field + " , ";
                field = field + numberField + " as Number ";
            }

            if (!codeField.equals("")) {
                if (!field.equals("")) field = field + " , ";
                field = field + codeField + " as Code ";
            }

            if (!nameField.equals("")) {
                if (!field.equals("")) field = field + " , ";

                // With a Latin name column, the Name alias becomes a CASE that falls back to that
                // column when nameField holds an empty string.
                if (latinNameField.equals(""))
                    field = field + nameField + " as Name ";
                else
                    field = field + " Case " + nameField + "" +
                            "     When '' then " + latinNameField + "" +
                            "     else " + nameField + "" +
                            " end as Name ";

            }

            if (!guidField.equals("")) {
                if (!field.equals("")) field = field + " , ";
                field = field + guidField + " as GUID ";
            }
            if (!holdField.equals("")) {
                if (!field.equals("")) field = field + " , ";
                field = field + holdField;
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0139", e);
        }
        return field;
    }

    /**
     * Sets the text only when it differs, so an unchanged value does not fire the text watchers.
     */
    public void setTextCheck(String findText) {
        try {
            changeEmpty();
            if (!getText().toString().equals(findText))
                setText(findText);
        } catch (Exception e) {
        }
    }


    public void setGUID(String g) {
        setGUID(g, "");
    }

    /**
     * Every lookup query in this class goes through here.
     */
    public ArbDbCursor rawQuery(String query) throws Exception {
        indexProcessorSelect++;
        return col.rawQuery(query);
    }

    /**
     * Loads the row whose GUID is g and shows its code and name, or clears the field when g is
     * null, empty or the null GUID; findText is passed on to the OnSetGuid listener.
     */
    public void setGUID(String g, String findText) {
        // This local variable shadows the findLast field, which stays unchanged.
        String findLast = getText().toString().trim();
        // The query is skipped only when the text was not edited, g equals the current GUID, and
        // text and GUID already agree: the all-zero GUID with empty text, or a non-zero GUID with
        // non-empty text. For example, current GUID X, g X and text "7-Bolt" does nothing, while
        // the same GUIDs with empty text reload the row.
        if (isChangeText || (!currentGuid.equals("00000000-0000-0000-0000-000000000000") || !currentGuid.equals(g) || !findLast.equals("")) && (currentGuid.equals("00000000-0000-0000-0000-000000000000") || !currentGuid.equals(g) || findLast.equals(""))) {
            if (col != null && g != null && !tableName.equals("") && !g.equals("") && !g.equals(ArbSQLiteDB.GuidNull)) {
                changeEmpty();
                boolean enableFind = false;
                ArbDbCursor c = null;
                try {
                    try {
                        String field = getField();

                        String sql = " SELECT " + field + " from " + tableName;
                        // The whereField condition is joined after the GUID test with AND.
                        sql = sql + " where (" + guidField + " = '" + g + "')";
                        if (!whereField.equals(""))
                            sql = sql + " and " + whereField;

                        c = rawQuery(sql);
                        int count = c.getCountRow();

                        c.moveToFirst();
                        if (!c.isAfterLast()) {

                            // Only a single matching row is accepted; more than one is treated
                            // like no match.
                            if (count == 1) {
                                enableFind = true;
                                String name = "";
                                if (!codeField.equals("") && isShowCode) {
                                    name = c.getStr(c.getColumnIndex("Code"));
                                }
                                // Display text is "Code-Name" when the code is shown and
                                // non-empty, otherwise just the name, e.g. "7-Bolt" or "Bolt".
                                if (!name.equals(""))
                                    name = name + "-";
                                name = name + c.getStr(c.getColumnIndex("Name"));
                                setCurrentGuid(c.getGuid(c.getColumnIndex("GUID")), findText);
                                if (!holdField.equals(""))
                                    currentHold = c.getStr(c.getColumnIndex(holdField));
                                setTextCheck(name);
                                // Reset after setTextCheck because setText fires the field's
                                // watcher, which sets the flag again.
                                isChangeText = false;
                            }
                        }
                        // A GUID that matches no row, or several rows, empties the field and marks
                        // it red.
                        if (!enableFind) {
                            setCurrentGuid(ArbSQLiteDB.GuidNull, findText);
                            currentHold = "";
                            setText("");
                            setTextColor(Color.RED);
                        } else {
                            setTextColor(Color.BLACK);
                        }

                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                } catch (Exception e) {
                    ArbDbGlobal.addError("0140", e);
                }
            } else {
                // Without a connection, a table or a usable GUID, the value is cleared and shown
                // in the normal colour.
                setCurrentGuid(ArbSQLiteDB.GuidNull, findText);
                currentHold = "";
                setText("");
                setTextColor(Color.BLACK);
            }
        }
    }

    private String currentGuid = ArbSQLiteDB.GuidNull;
    private String currentHold = "";

    /**
     * Resolves the typed text to a single row. isShowWin decides what happens when nothing matches
     * uniquely: true opens the search dialog prefilled with the text; false keeps the text, sets
     * the all-zero GUID and turns the text red.
     */
    public void checkValue(boolean isShowWin) {
        String findText = getText().toString().trim();
        // Runs unless the text was not edited and GUID and text already agree: the all-zero GUID
        // with empty text, or a non-zero GUID with non-empty text. So leaving focus after picking
        // a row does not query again, while typing into the field always does.
        if (isChangeText || (!currentGuid.equals("00000000-0000-0000-0000-000000000000") || !findText.equals("")) && (currentGuid.equals("00000000-0000-0000-0000-000000000000") || findText.equals(""))) {
            // Records the text as typed, before a match replaces it with the row's display text.
            findLast = findText;
            if (col != null && !tableName.equals("") && !findText.equals("")) {
                try {
                    boolean enableFindCode = false;
                    String field = getField();
                    // quotes escaped for use inside SQL string literals
                    String findSql = findText.replace("'", "''");


                    ArbDbCursor c = null;
                    String sql;
                    /*Пробуем найти код*/

                    if (!codeField.equals(""))

                    {
                        // First query, used only when there is a code column: an exact match on
                        // the code, on each configured search field, or on code and name joined by
                        // a hyphen, so "7-Bolt" typed back matches the row it came from.
                        sql = " SELECT " + field + " from " + tableName;
                        sql = sql + " where ((" + codeField + " = '" + findSql + "')";

                        if (!searchField1.equals(""))
                            sql = sql + " or (" + searchField1 + " = '" + findSql + "')";
                        if (!searchField2.equals(""))
                            sql = sql + " or (" + searchField2 + " = '" + findSql + "')";
                        if (!searchField3.equals(""))
                            sql = sql + " or (" + searchField3 + " = '" + findSql + "')";
                        // The closing parenthesis here ends the OR group, so whereField applies to
                        // all the alternatives.
                        sql = sql + " or (" + ArbDbGlobal.con.sumFieldString(codeField, "'-'", nameField) + " = '" + findSql + "')) ";
                        if (!whereField.equals(""))
                            sql = sql + " and " + whereField;
                        try {
                            c = rawQuery(sql);

                            int count = c.getCountRow();

                            c.moveToFirst();
                            if (!c.isAfterLast()) {
                                if (count == 1) {
                                    enableFindCode = true;
                                    String name = "";
                                    if (!codeField.equals("") && isShowCode) {
                                        name = c.getStr(c.getColumnIndex("Code"));
                                    }
                                    if (!name.equals(""))
                                        name = name + "-";
                                    name = name + c.getStr(c.getColumnIndex("Name"));
                                    setCurrentGuid(c.getGuid(c.getColumnIndex("GUID")), findText);
                                    if (!holdField.equals(""))
                                        currentHold = c.getStr(c.getColumnIndex(holdField));
                                    setTextCheck(name);
                                    isChangeText = false;
                                }
                            }
                        } finally {
                            if (c != null) c.close();
                        }
                    }

                    /*Если не нашли код найдём по наименованию*/
                    if (!enableFindCode) {
                        // Second query: an exact name match. It is the first query run when there
                        // is no code column.
                        sql = " SELECT " + field + " from " + tableName;
                        sql = sql + " where (" + nameField + " = '" + findSql + "')";
                        if (!whereField.equals(""))
                            sql = sql + " and " + whereField;

                        c = null;
                        try {
                            c = rawQuery(sql);

                            int count = c.getCountRow();

                            c.moveToFirst();
                            if (!c.isAfterLast()) {
                                if (count == 1) {
                                    enableFindCode = true;
                                    String name = "";
                                    if (!codeField.equals("") && isShowCode) {
                                        name = c.getStr(c.getColumnIndex("Code"));
                                    }
                                    if (!name.equals(""))
                                        name = name + "-";
                                    name = name + c.getStr(c.getColumnIndex("Name"));
                                    setCurrentGuid(c.getGuid(c.getColumnIndex("GUID")), findText);
                                    if (!holdField.equals(""))
                                        currentHold = c.getStr(c.getColumnIndex(holdField));
                                    setTextCheck(name);
                                    isChangeText = false;
                                }
                            }
                        } finally {
                            if (c != null) c.close();
                        }
                    }

                    /*Если не нашли код найдём по наименованию*/
                    if (!enableFindCode) {
                        // Third query: the name contains the text anywhere. The row is still
                        // accepted only when exactly one row matches, so "ol" picks "Bolt" only if
                        // no other name contains "ol".
                        sql = " SELECT " + field + " from " + tableName;
                        sql = sql + " where (" + nameField + " LIKE '%" + findSql + "%')";
                        if (!whereField.equals(""))
                            sql = sql + " and " + whereField;

                        c = null;
                        try {
                            c = rawQuery(sql);

                            int count = c.getCountRow();

                            c.moveToFirst();
                            if (!c.isAfterLast()) {
                                if (count == 1) {
                                    enableFindCode = true;
                                    String name = "";
                                    if (!codeField.equals("") && isShowCode) {
                                        name = c.getStr(c.getColumnIndex("Code"));
                                    }
                                    if (!name.equals(""))
                                        name = name + "-";
                                    name = name + c.getStr(c.getColumnIndex("Name"));
                                    setCurrentGuid(c.getGuid(c.getColumnIndex("GUID")), findText);
                                    if (!holdField.equals(""))
                                        currentHold = c.getStr(c.getColumnIndex(holdField));
                                    setTextCheck(name);
                                    isChangeText = false;
                                }
                            }
                        } finally {
                            if (c != null) c.close();
                        }
                    }


                    // Reached when none of the queries returned exactly one row, including when
                    // several rows matched.
                    if (!enableFindCode) {
                        if (isShowWin) {
                            showSearch(findText);
                            setTextColor(Color.BLACK);
                        } else {
                            setCurrentGuid("00000000-0000-0000-0000-000000000000", findText);
                            currentHold = "";
                            setText(findText);
                            setTextColor(Color.RED);
                        }
                    } else {
                        setTextColor(Color.BLACK);
                    }

                } catch (Exception e) {
                    ArbDbGlobal.addError("0152", e);
                }
            } else {
                // Empty text, or no connection or table: the value becomes the all-zero GUID and
                // any typed text is left as it is.
                setCurrentGuid("00000000-0000-0000-0000-000000000000", "");
                currentHold = "";
                setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Icon tap: with an empty table it opens a card to create an entry from the typed text,
     * otherwise it opens the search dialog. It returns true for the card, and showSearch's result
     * otherwise.
     */
    public boolean clickButton(String guid, String code) {
        changeEmpty();
        if (isEmpty) {
            openCard(guid, code);
            return true;
        } else {
            return showSearch(code);
        }
    }


    private void openCard(String guid, String code) {
        openCard(guid, code, openCard());
    }

    /**
     * Returns the activity class opened as the card; it is null here, so openCard does nothing
     * unless a subclass overrides this.
     */
    public Class<?> openCard() {
        return null;
    }

    /**
     * The card gets the text under "Name" when guid is the all-zero literal or empty, and the GUID
     * under "GUID" otherwise.
     */
    private void openCard(String guid, String code, Class<?> cls) {
        try {
            if (cls != null) {
                Intent mInt = new Intent(act, cls);
                if (guid.equals("00000000-0000-0000-0000-000000000000") || guid.equals("")) {
                    mInt.putExtra("Name", code);
                } else {
                    mInt.putExtra("GUID", guid);
                }
                act.startActivity(mInt);
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0141", e);
        }
    }

    /**
     * Builds and shows the search list dialog filtered by findLast. It returns false only when the
     * field is not focusable or a dialog is already showing; otherwise it returns true, even when
     * there were no rows or an error was logged.
     */
    public boolean showSearch(String findLast) {
        try {
            if (isFocusable() && (dialogSearch == null || !dialogSearch.isShowing())) {
                // With isAutoBox, box mode is chosen on each call by comparing the table's row
                // count with ArbDbSetting.numberMaxBox.
                if (isAutoBox) {
                    isShowBox = ArbDbGlobal.con.getCount(tableName, whereField) <= ArbDbSetting.numberMaxBox;
                }
                dialogSearch = new Dialog(act);
                dialogSearch.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSearch.setContentView(R.layout.arb_db_search_table);

                ArbDbGlobal.setLayoutLang(dialogSearch, R.id.layout_main);
                ArbDbGlobal.setColorLayout(null, dialogSearch, R.id.layout_main, true);

                if (isShowBox) {
                    dialogSearch.findViewById(R.id.layoutArbSearch).setVisibility(View.GONE);
                    dialogSearch.findViewById(R.id.layoutArbSearchBox).setVisibility(View.GONE);
                    // Box mode hides the search input, so the filter is dropped and all rows are
                    // listed.
                    findLast = "";
                }

                if (!isShowCode)
                    dialogSearch.findViewById(R.id.textArbCode).setVisibility(View.GONE);

                editSearch = (EditText) dialogSearch.findViewById(R.id.editArbSearch);


                editSearch.setOnEditorActionListener(new edit_search());

                editSearch.setText(findLast);
                // The listener is added after setText, so the prefill is not counted as an edit.
                editSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        isChangeText = true;
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        isChangeText = true;
                        // The list refilters on each keystroke only on SQLite; other back ends
                        // refilter on the keyboard's search action, handled by edit_search.
                        if (col.typeSQL == ArbDbSQL.TypeSQL.SQLite) {
                            searchEdit();
                        }
                    }
                });

                dialogSearch.setCanceledOnTouchOutside(true);

                // The list is filled before show, so an empty result never opens a blank dialog.
                int count = setAdapter(findLast);
                dialogSearch.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        act.hideKeyboard();
                    }
                });

                if (count > 0) {
                    dialogSearch.show();
                } else {
                    // No rows: a message is shown instead, and the reference is cleared so the
                    // next call builds a new dialog.
                    ArbDbGlobal.showMes(R.string.meg_no_details);
                    dialogSearch.dismiss();
                    dialogSearch = null;
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0141", e);
        }
        return true;
    }

    private boolean searchEdit()
    {
        setAdapter(editSearch.getText().toString());
        return true;
    }

    /**
     * Builds the WHERE clause for the dialog list. Empty or blank text gives only whereField, or
     * nothing at all. Otherwise the name is matched as a substring twice, as typed and uppercased,
     * and the search fields, the code and code-name are matched exactly. With nameField Name and
     * text ab, the clause starts " where (  (Name LIKE '%ab%')  or (UPPER(Name) LIKE '%AB%') ".
     */
    public String getWhereAdapter(String findLast) {
        String where = "";
        try {
            if (findLast.trim().equals("")) {
                if (!whereField.equals(""))
                    where = " where " + whereField;
            } else {
                // quotes escaped for use inside SQL string literals
                String findSql = findLast.replace("'", "''");
                where = " (" + nameField + " LIKE '%" + findSql + "%') ";
                where = where + " or (UPPER(" + nameField + ") LIKE '%" + findSql.toUpperCase() + "%') ";

                if (!searchField1.equals(""))
                    where = where + " or (" + searchField1 + " = '" + findSql + "')";
                if (!searchField2.equals(""))
                    where = where + " or (" + searchField2 + " = '" + findSql + "')";
                if (!searchField3.equals(""))
                    where = where + " or (" + searchField3 + " = '" + findSql + "')";

                if (!codeField.equals("")) {
                    where = where + " or (" + codeField + " = '" + findSql + "') ";
                    where = where + " or (" + ArbDbGlobal.con.sumFieldString(codeField, "'-'", nameField) + " = '" + findSql + "') ";
                }

                where = " where ( " + where + " ) ";
                // The OR group is already wrapped in parentheses, so whereField restricts every
                // alternative.
                if (!whereField.equals(""))
                    where = where + " and " + whereField;
            }

        } catch (Exception e) {
            // On failure the clause is empty, and the list falls back to all rows.
            ArbDbGlobal.addError("0142", e);
            where = "";
        }
        return where;
    }

    /**
     * Runs the list query for findLast, loads the result into the dialog's ListView and returns
     * the row count, or 0 on error. dialogSearch must already exist; showSearch and searchEdit
     * only call this once it does.
     */
    public int setAdapter(String findLast) {
        int result = 0;
        try {
            // Unlike showSearch's parameter, this stores the filter in the field.
            this.findLast = findLast;
            String field = getField();
            String sql = " SELECT " + field + " from " + tableName;
            sql = sql + getWhereAdapter(findLast);
            if (orderField.equals(""))
                sql = sql + " order by " + nameField;
            else
                sql = sql + " order by " + orderField + ", " + nameField;

            ArbDbAdapter adapterSearch;
            // isShowBox picks which adapter factory receives the full SELECT statement.
            if (isShowBox)
                adapterSearch = getBoxAdapter(dialogSearch, col, sql);
            else
                adapterSearch = getEditAdapte(dialogSearch, col, sql);

            ListView listView = (ListView) dialogSearch.findViewById(R.id.listArbSearch);

            listView.setAdapter(adapterSearch);
            listView.setClickable(true);
            listView.setCacheColorHint(Color.TRANSPARENT);
            // A row click writes the chosen row into the field and closes the dialog.
            adapterSearch.setOnSetRow(new ArbDbAdapter.OnSetRow() {
                @Override
                public void onSetRow(ArbDbGlobal.ArRow row) {
                    String name = "";
                    // Display text is Code-Name when both exist and codes are shown, the code
                    // alone when the name is empty, and the name otherwise.
                    if (!row.getCode().equals("") && !row.getName().equals("") && isShowCode) {
                        name = row.getCode() + "-" + row.getName();
                    } else if (!row.getCode().equals("") && isShowCode) {
                        name = row.getCode();
                    } else {
                        name = row.getName();
                    }
                    isChangeText = false;
                    setCurrentGuid(row.getGuid(), "");
                    isChangeText = false;
                    setTextCheck(name);
                    // This last reset is the one that holds: setTextCheck's setText runs the
                    // watcher in init, which sets isChangeText back to true.
                    isChangeText = false;
                    dialogSearch.dismiss();
                }
            });

            result = adapterSearch.rowCount;
        } catch (Exception e) {
            // Errors appear as a toast naming the table and code column, and the method returns 0.
            Toast.makeText(act, " Error " + tableName + codeField + " " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return result;
    }

    /**
     * The third parameter receives the whole SELECT statement built by setAdapter; the method is
     * public so subclasses can supply their own adapter.
     */
    public ArbDbBoxAdapter getBoxAdapter(Dialog dialogSearch, ArbDbSQL col, String groupField) {
        return new ArbDbBoxAdapter(null, dialogSearch, col, groupField, isShowCode, "", nameField);
    }

    public ArbDbEditAdapter getEditAdapte(Dialog dialogSearch, ArbDbSQL col, String groupField) {
        return new ArbDbEditAdapter(dialogSearch, col, groupField, isShowCode, isRight);
    }

    public void setTypeface(Typeface tf, int style) {

    }

    /**
     * Does nothing before execute. The icon goes in the left slot when isRight and in the right
     * slot otherwise, keeping the other three drawables; setCompoundDrawables relies on the bounds
     * set in init.
     */
    private void handleClearButton() {
        if (isExecute)
            if (isRight) {
                this.setCompoundDrawables(bmpSearch, getCompoundDrawables()[1], getCompoundDrawables()[2], getCompoundDrawables()[3]);
            } else {
                this.setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], bmpSearch, getCompoundDrawables()[3]);
            }
    }

    /**
     * Icon size in pixels, used for both the drawable bounds and the touch area.
     */
    private int widthICO = 36;

    /**
     * The icon size comes from the edit_ico dimension, read from the view's own resources.
     */
    private void init() {
        try {
            // 36 remains only if reading the dimension throws, and in that case the catch also
            // skips the rest of init.
            widthICO = 36;
            widthICO = (int) (getResources().getDimension(R.dimen.edit_ico));

            bmpSearch.setBounds(0, 0, widthICO, widthICO);
            handleClearButton();

            // Returns false, so the EditText still handles every touch, including cursor
            // placement, after an icon tap.
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (isExecute) {
                        ArbDbSearchEdit et = ArbDbSearchEdit.this;
                        if (event.getAction() == MotionEvent.ACTION_UP ) {
                            if (isRight) {
                                // The icon's hit area is 1.5 icon widths, on the left or before
                                // the right padding.
                                if (event.getX() < widthICO * 1.5) {
                                    clickButton(currentGuid, getText().toString().trim());
                                    setTextColor(Color.BLACK);

                                }
                            } else {
                                // Example: width 400, right padding 8 and widthICO 36 make taps
                                // beyond x = 338 count as the icon.
                                if (event.getX() > et.getWidth() - (et.getPaddingRight() + widthICO * 1.5)) {
                                    clickButton(currentGuid, getText().toString().trim());
                                    setTextColor(Color.BLACK);
                                }
                            }

                        }
                    }
                    return false;
                }
            });


            // onTextChanged keeps the icon attached; afterTextChanged marks the text as edited and
            // treats a newline as Enter.
            this.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            handleClearButton();
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            isChangeText = true;
                            // A newline triggers trimming and validation with the dialog allowed.
                            if (getText().toString().indexOf("\n") >= 0) {
                                // The setText below fires this watcher again; the flag makes that
                                // nested call skip, and finally restores it even if validation
                                // throws.
                                if (enableCheck) {
                                    enableCheck = false;
                                    try {
                                        setText(getText().toString().trim());
                                        checkValue(true);
                                    } finally {
                                        enableCheck = true;
                                    }
                                }
                            }
                        }
                    }

            );

        } catch (Exception e) {
            ArbDbGlobal.addError("0143", e);
        }
    }

    /**
     * Receives the new GUID and the text that was being resolved, which is empty for selections
     * made in the dialog.
     */
    public interface OnSetGuid {
        public void onSetGuid(String guid, String currentName);
    }

    public void setOnSetGuid(OnSetGuid n) {
        this.mOnSetGuid = n;
    }

    /**
     * The listener fires only when the GUID actually changes, so repeated lookups of the same row
     * stay silent.
     */
    public void setCurrentGuid(String g, String findLast) {
        if (!currentGuid.equals(g)) {
            currentGuid = g;
            if (mOnSetGuid != null)
                mOnSetGuid.onSetGuid(g, findLast);
        }
    }

    /**
     * Handles the keyboard's search action in the dialog by refiltering the list and hiding the
     * keyboard; other actions are left to default handling.
     */
    private class edit_search implements TextView.OnEditorActionListener
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            if(actionId == EditorInfo.IME_ACTION_SEARCH)
            {
                if (searchEdit()) {
                    act.hideKeyboard();
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Click handler for the view named by textViewID; it passes the untrimmed text, which openCard
     * uses only when no GUID is selected.
     */
    private class card_click implements OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                openCard(currentGuid, getText().toString());
            } catch (Exception e) {
                ArbDbGlobal.addError("0117", e);
            }
        }

    }

}
