/*
 * Shows one database record at a time as an editable card, on top of the search activity it
 * extends, for a table whose tableName, numberField, guidField and whereField fields are
 * inherited. startSetting binds the views and click handlers, clears the card and then applies any
 * record GUID or name passed in the intent extras. The first, prior, next and last methods build a
 * one-row SQL query and hand it to getSql, which reads the number and GUID and passes them to
 * getRecord; every load then calls stateButton to enable or disable the toolbar for the new
 * position. The state shared by all methods is currentNumber and currentGuid, where -1 and the
 * all-zero GUID mean an unsaved new card. The image and color helpers keep a picked bitmap or a
 * pending deletion until saveImage writes it under the card's GUID.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbColorPickerDialog;
import com.dalvevex.arbstandard.ArbDialogImage;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbImage;

import java.io.File;

public class ArbDbCardActivity extends ArbDbSearchActivity {
    /**
     * Integer tags stored on the toolbar views with setTag; card_click reads the tag back to pick
     * the action, so each view must carry a distinct value.
     */
    private final int menuID = 0;
    private final int addID = 1;
    private final int gridID = 2;
    private final int lastID = 3;
    private final int nextID = 4;
    private final int priorID = 5;
    private final int firstID = 6;
    private final int deleteID = 7;
    private final int modifiedID = 8;
    private final int newID = 9;
    /**
     * Row limit used when ArbDbSecurity.isDemo is on; -1 turns the limit and the title suffix off.
     */
    public int maxDemo = -1;
    public boolean isDemo = false;
    /**
     * These four flags control which edit buttons startSetting shows; startSetting clears isAdd
     * and isModified, and sometimes isDelete, when the app syncs.
     */
    public boolean isNew = true;
    public boolean isAdd = true;
    public boolean isModified = true;
    public boolean isDelete = true;
    /**
     * -1 together with the all-zero GUID below marks a card with no stored record; addOrModified,
     * stateButton and finish test these values to tell adding from modifying.
     */
    public int currentNumber = -1;
    public String currentGuid = "00000000-0000-0000-0000-000000000000";
    public String titleText = "";
    private EditText editNumber;
    private ImageView imageFirst;
    private ImageView imagePrior;
    private ImageView imageNext;
    private ImageView imageLast;
    private ImageView imageNew;
    private ImageView imageAdd;
    private ImageView imageModified;
    private ImageView imageDelete;
    public ImageView imageGrid;
    /**
     * When true, records that share the same number are ordered by GUID as a tie-breaker during
     * navigation.
     */
    private boolean isCheckGUID = false;
    /**
     * Subclasses set isImageCard and isColorCard before startSetting runs, because startSetting
     * reads them once to bind the image and color views.
     */
    public boolean isImageCard = false;
    public boolean isColorCard = false;
    public boolean isLatinName = true;
    public EditText editCode;
    public EditText editName;
    public EditText editLatinName;
    public EditText editNotes;
    public EditText editOrder;
    public EditText editField;
    public CheckBox checkIsView;
    private ImageView imageCard;
    /**
     * Bitmap picked from the gallery and not yet saved; loadImage resets it to null and saveImage
     * writes it.
     */
    private Bitmap bmpCard;
    public int colorCard = Color.WHITE;
    private Button buttontColor;
    /**
     * Combined with the delete state in stateButton, so false keeps the delete button disabled
     * even while a record is shown.
     */
    public boolean isDeleteHold = true;
    /**
     * Tags for the two image views handled by image_click; they reuse the values 0 and 1 but
     * belong to a different listener than the toolbar tags.
     */
    private final int addImageID = 0;
    private final int deleteImageID = 1;
    /**
     * Set when the user removes the picture, so the next saveImage deletes the stored file instead
     * of writing bmpCard.
     */
    private boolean isDeleteImage = false;
    public enum TypeActivityResult
    {
        Image,
        Barcode
    }


    @Override
    public void startSetting() {
        // Language, colors and layout changes are applied to the root layout before any child view
        // is looked up.
        ArbDbGlobal.setLayoutLang(this, R.id.layout_main);
        ArbDbGlobal.setColorLayout(this, R.id.layout_main);
        setChangeLayout(this, R.id.layout_main);

        try {
            // region Access Button
            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setTag(menuID);
            imageMenu.setOnClickListener(new card_click());
            imageGrid = (ImageView) findViewById(R.id.imageGrid);
            imageGrid.setTag(gridID);
            imageGrid.setOnClickListener(new card_click());
            imageAdd = (ImageView) findViewById(R.id.imageAdd);
            imageAdd.setTag(addID);
            imageAdd.setOnClickListener(new card_click());
            imageDelete = (ImageView) findViewById(R.id.imageDelete);
            imageDelete.setTag(deleteID);
            imageDelete.setOnClickListener(new card_click());
            imageNew = (ImageView) findViewById(R.id.imageNew);
            imageNew.setTag(newID);
            imageNew.setOnClickListener(new card_click());
            imageModified = (ImageView) findViewById(R.id.imageModified);
            imageModified.setTag(modifiedID);
            imageModified.setOnClickListener(new card_click());
            // endregion

            // region Standard
            editCode = (EditText) findViewById(R.id.editCode);
            editName = (EditText) findViewById(R.id.editName);
            editLatinName = (EditText) findViewById(R.id.editLatinName);
            editNotes = (EditText) findViewById(R.id.editNotes);
            editOrder = (EditText) findViewById(R.id.editOrder);
            editField = (EditText) findViewById(R.id.editField);
            checkIsView = (CheckBox) findViewById(R.id.checkIsView);
            // endregion

            imageLast = (ImageView) findViewById(R.id.imageLast);
            imageLast.setTag(lastID);
            imageLast.setOnClickListener(new card_click());
            imageNext = (ImageView) findViewById(R.id.imageNext);
            imageNext.setTag(nextID);
            imageNext.setOnClickListener(new card_click());
            editNumber = (EditText) findViewById(R.id.editNumber);
            imagePrior = (ImageView) findViewById(R.id.imagePrior);
            imagePrior.setTag(priorID);
            imagePrior.setOnClickListener(new card_click());
            imageFirst = (ImageView) findViewById(R.id.imageFirst);
            imageFirst.setTag(firstID);
            imageFirst.setOnClickListener(new card_click());

            // The image views are looked up only for image cards, so imageCard stays null
            // otherwise and loadImage falls back to clearing bmpCard.
            if (isImageCard) {
                imageCard = (ImageView) findViewById(R.id.imageCard);
                imageCard.setTag(addImageID);
                imageCard.setOnClickListener(new image_click());

                ImageView imageDeleteImage = (ImageView) findViewById(R.id.imageDeleteImage);
                imageDeleteImage.setTag(deleteImageID);
                imageDeleteImage.setOnClickListener(new image_click());

                // Loading the all-zero GUID shows the placeholder picture and hides the
                // delete-image row.
                loadImage("00000000-0000-0000-0000-000000000000");
                findViewById(R.id.textCardImage).setVisibility(View.GONE);
            }

            if (isColorCard) {
                findViewById(R.id.layoutColor).setVisibility(View.VISIBLE);

                buttontColor = (Button) findViewById(R.id.buttontColor);
                buttontColor.setOnClickListener(new color_clicker());
                setColor(Color.WHITE);
            }

            // In sync mode the card is read-only for adding and modifying; deleting is still
            // allowed only in Branch mode.
            if (ArbDbGlobal.isAppSync()) {
                isAdd = false;
                isModified = false;
                if (ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Branch) {
                    isDelete = false;
                }
            }

            if (isNew == false)
                findViewById(R.id.layoutNew).setVisibility(View.GONE);
            if (isAdd == false)
                findViewById(R.id.layoutAdd).setVisibility(View.GONE);
            if (isModified == false)
                findViewById(R.id.layoutModified).setVisibility(View.GONE);
            // When all three edit buttons are off they are made INVISIBLE instead of GONE, so the
            // toolbar keeps their space rather than collapsing.
            if (isNew == false && isAdd == false && isModified == false) {
                findViewById(R.id.layoutNew).setVisibility(View.INVISIBLE);
                findViewById(R.id.layoutAdd).setVisibility(View.INVISIBLE);
                findViewById(R.id.layoutModified).setVisibility(View.INVISIBLE);
            }
            if (isDelete == false)
                findViewById(R.id.layoutDelete).setVisibility(View.GONE);
        } catch (Exception e) {
            ArbDbGlobal.addError("0001", e);
        }

        try {
            // The Latin name row is hidden only when the global setting turns it off and this card
            // uses a Latin name; a missing layout is ignored.
            if (ArbDbSetting.isShowLatinName == false) {
                if (isLatinName)
                    findViewById(R.id.layoutLatinName).setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        // The card is cleared first so that loadExtras, which runs last, can overwrite the cleared
        // state with a requested record or name.
        clearRow();
        startChange();

        reloadTitle();

        try {
            gravityTextView(R.id.layoutCards);
        } catch (Exception e) {
            ArbDbGlobal.addError("0045", e);
        }

        loadExtras();
    }

    /**
     * Reads two optional intent extras: "GUID" loads that record, and "Name" prefills the name
     * field, trimmed; an empty string or the all-zero GUID is ignored.
     */
    public void loadExtras() {
        try {
            if (getIntent().getExtras() != null) {
                String guid = getIntent().getExtras().getString("GUID");
                if (guid != null) {
                    if (!guid.equals("") && !guid.equals("00000000-0000-0000-0000-000000000000")) {
                        // getRecord(String) only sets the number, GUID and image, so the buttons
                        // and change tracking are refreshed by the two calls after it.
                        getRecord(guid);
                        stateButton();
                        startChange();
                    }
                }

                if (editName != null) {
                    // The guid variable is reused here to hold the Name extra.
                    guid = getIntent().getExtras().getString("Name");
                    if (guid != null) {
                        if (!guid.equals("")) {
                            editName.setText(guid.trim());
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the title as HTML; for example, with maxDemo 50 in demo mode the title gets a cyan
     * suffix made of " - ", the demo text, "50" and the record text.
     */
    public void reloadTitle() {
        try {
            // An empty titleText leaves the title view unchanged.
            if (titleText.equals("") == false) {
                TextView textTitle = (TextView) findViewById(R.id.textTitle);
                String title = titleText;

                if (ArbDbSecurity.isDemo && maxDemo != -1) {
                    title = title + "<font color='#00FFFF'>" + " - " + ArbDbGlobal.getLang(R.string.demo) + " " + Integer.toString(maxDemo) + " " + ArbDbGlobal.getLang(R.string.record) + " " + "</font>";
                }

                textTitle.setText(Html.fromHtml(title, null, null));
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0031", e);
        }
    }

    /**
     * Sends every toolbar click to an action by the integer tag set in startSetting; an unknown
     * tag does nothing, and failures are logged under code 0117.
     */
    private class card_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                int id = (Integer) v.getTag();
                if (id == menuID) {
                    close();
                } else if (id == addID) {
                    addRow(true);
                } else if (id == gridID) {
                    clickDialogSearch();
                } else if (id == firstID) {
                    first();
                } else if (id == priorID) {
                    prior();
                } else if (id == nextID) {
                    next();
                } else if (id == lastID) {
                    last();
                } else if (id == newID) {
                    newRow();
                } else if (id == modifiedID) {
                    modifiedRow(true);
                } else if (id == deleteID) {
                    clickDeleteRow();
                }
            } catch (Exception e) {
                ArbDbGlobal.addError("0117", e);
            }
        }
    }

    /**
     * Opens the inherited search dialog with an empty filter; subclasses can override this to pass
     * one.
     */
    public void clickDialogSearch()
    {
        dialogSearch("");
    }

    /**
     * Returns false and shows a message when any table listed in deleteTable still refers to the
     * current GUID, which blocks the delete.
     */
    public boolean isCheckBeforeDelete() {
        if (deleteTable != null) {
            for (int i = 0; i < deleteTable.length; i++) {
                String fieldName = deleteTable[i].fieldName;
                // An empty fieldName is derived from this table's name by dropping its last
                // character and adding "GUID"; for a table named "Items" it becomes "ItemGUID".
                if (fieldName.equals("")) {
                    fieldName = tableName.substring(0, tableName.length() - 1) + "GUID";
                }

                if (ArbDbGlobal.con.getCount(deleteTable[i].tableName, fieldName + " = '" + escapeSql(currentGuid) + "'") > 0) {
                    ArbDbGlobal.showMes(R.string.meg_card_can_not_delete_used);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Demo builds only show a message; otherwise the reference check runs first, and the
     * confirmation dialog appears only if it passes, with OK calling deleteRow.
     */
    public void clickDeleteRow()
    {
        try
        {
            if (isDemo)
                ArbDbGlobal.showMesSupportedDemo();
            else {
                if (isCheckBeforeDelete()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getLang(R.string.meg_delete_record));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getLang(R.string.acc_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    deleteRow();
                                }
                            }
                    );
                    builder.setNegativeButton(getLang(R.string.acc_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }
                    );
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
        catch (Exception e)
        {
            ArbDbGlobal.addError("0029", e);
        }
    }

    public void clearRow() {
        clearRow(true);
    }

    /**
     * Resets every bound field to an empty new card, then refreshes the buttons and change
     * tracking; fields that this card's layout lacks are null and skipped.
     */
    public void clearRow(boolean isFull) {
        try {
            if (editCode != null) {
                editCode.setText("");
                // The code field is filled with the next code for this table, limited by
                // whereField, so a new card starts with a proposed code instead of an empty one.
                editCode.setText(ArbDbGlobal.getCode(tableName, codeField, whereField));
            }
            if (editName != null)
                editName.setText("");
            if (editLatinName != null)
                editLatinName.setText("");
            if (editNotes != null)
                editNotes.setText("");
            if (editOrder != null)
                editOrder.setText("");
            if (editField != null)
                editField.setText("");
            if (checkIsView != null) {
                // New cards start visible, so the view checkbox defaults to checked.
                checkIsView.setChecked(true);
            }
            currentNumber = -1;
            currentGuid = "00000000-0000-0000-0000-000000000000";
            if (isImageCard) {
                loadImage("00000000-0000-0000-0000-000000000000");
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0002", e);
        }

        try {
            stateButton();
            if (editName != null)
                editName.requestFocus();
            // startChange runs after the fields are filled, so these programmatic changes are not
            // counted as user edits.
            startChange();
        } catch (Exception e) {
            ArbDbGlobal.addError("0033", e);
        }
    }

    /**
     * Returns false when the demo build blocks the add, when the demo row limit is reached or when
     * isCheckBeforeAdd refuses; subclasses override this to do the actual insert after calling it.
     */
    public boolean addRow(boolean isClear) {
        try {
            if (isDemo) {
                ArbDbGlobal.showMesSupportedDemo();
                return false;
            } else {
                if (ArbDbSecurity.isDemo && maxDemo != -1) {
                    // The demo limit counts every row of the table without whereField; with
                    // maxDemo 20 and 20 rows, a new add is refused.
                    int c = ArbDbGlobal.con.getCount(tableName, "");
                    if (c >= maxDemo) {
                        ArbDbGlobal.showMesLargerDemo();
                        return false;
                    }
                }

                if (isCheckBeforeAdd() == false)
                    return false;
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0118", e);
        }

        return true;
    }

    public boolean modifiedRow(boolean isClear) {
        return isCheckBeforeModified();
    }

    /**
     * Chooses the path by the current GUID: the all-zero GUID means a new card and goes to addRow,
     * any other GUID goes to modifiedRow; it returns false when nothing was saved.
     */
    public boolean addOrModified(boolean isClear) {
        boolean checkResult = false;

        try {
            if (isDemo)
                ArbDbGlobal.showMesSupportedDemo();
            else {
                if (currentGuid.equals("00000000-0000-0000-0000-000000000000"))
                    checkResult = addRow(isClear);
                else
                    checkResult = modifiedRow(isClear);
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0034", e);
        }

        return checkResult;
    }

    @Override
    public void getRecord(int number, String guid) {
        // The parent implementation runs first, and this class then fills in the number, the GUID
        // and the image.
        super.getRecord(number, guid);

        try {
            // The all-zero GUID, which getSql passes when a query finds no row, only clears the
            // number box and leaves currentNumber and currentGuid as they were.
            if (guid.equals("00000000-0000-0000-0000-000000000000")) {
                if (editNumber != null)
                    editNumber.setText("");
            } else {
                currentNumber = number;
                currentGuid = guid;
                if (editNumber != null)
                    editNumber.setText(Integer.toString(number));

                getRecord(guid);
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0003", e);
        }

        stateButton();
        startChange();
    }

    /**
     * Sets currentGuid and reads the record number back from the table by GUID; a GUID with no row
     * gives -1.
     */
    public void getRecord(String guid) {
        try {
            currentGuid = guid;
            currentNumber = ArbDbGlobal.con.getValueInt(tableName, numberField, guidField + " = '" + escapeSql(guid) + "'", -1);
            if (editNumber != null)
                editNumber.setText(Integer.toString(currentNumber));

            if (isImageCard) {
                loadImage(guid);
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0004", e);
        }
    }

    /**
     * Runs a navigation query and uses only its first row; with no row, number stays -1 and the
     * GUID stays all-zero, so getRecord clears the number box.
     */
    public void getSql(String aSql) {
        try {
            int number = -1;
            String guid = "00000000-0000-0000-0000-000000000000";
            ArbDbCursor c = null;

            try {
                c = ArbDbGlobal.con.rawQuery(aSql);
                c.moveToFirst();
                if (c.isAfterLast() == false) {
                    if (numberField.equals("") == false)
                        number = c.getInt(numberField);
                    if (guidField.equals("") == false) {
                        guid = c.getGuid(guidField);
                        // An empty GUID column is turned into the all-zero GUID so later
                        // comparisons with that value still detect a missing record.
                        if (guid.equals(""))
                            guid = "00000000-0000-0000-0000-000000000000";
                    }
                }
            } finally {
                // The cursor is closed in finally so it is released even when reading a column
                // fails.
                if (c != null) c.close();
            }

            getRecord(number, guid);
        } catch (Exception e) {
            ArbDbGlobal.addError("0005", e);
        }
    }

    /**
     * Appends whereField as an extra condition, using "and" when the text already contains WHERE
     * past its first character and "where" otherwise; callers add it before order by and limit.
     */
    private String addWhereSql(String sql1) {
        if (whereField.equals("") == false) {
            if (sql1.toUpperCase().indexOf("WHERE") > 0) {
                sql1 += " and " + whereField;
            } else {
                sql1 += " where " + whereField;
            }
        }

        return sql1;
    }

    /**
     * Doubles single quotes so a GUID can be placed inside a quoted SQL literal.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Counts rows that share the current number but have a smaller GUID; true means the previous
     * record is among records with the same number.
     */
    private boolean checkPriorGUID() {
        boolean result = false;

        try {
            String sql1 = " select count(*) as Num from " + tableName + " ";
            sql1 += " Where (" + numberField + " = " + Integer.toString(currentNumber) + " and " + guidField + " < '" + escapeSql(currentGuid) + "') ";
            sql1 = addWhereSql(sql1);

            if (ArbDbGlobal.con.getIntSQL(sql1, "Num", 0) > 0) {
                result = true;
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0006", e);
        }

        return result;
    }

    /**
     * The mirror of checkPriorGUID, counting rows with the same number and a larger GUID.
     */
    private boolean checkNextGUID() {
        boolean result = false;

        try {
            String sql1 = " select count(*) as Num from " + tableName + " ";
            sql1 += " Where (" + numberField + " = " + Integer.toString(currentNumber) + " and " + guidField + " > '" + escapeSql(currentGuid) + "') ";
            sql1 = addWhereSql(sql1);

            if (ArbDbGlobal.con.getIntSQL(sql1, "Num", 0) > 0) {
                result = true;
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0007", e);
        }

        return result;
    }

    /**
     * Loads the record with the lowest number that matches whereField; when isCheckGUID is on, the
     * lowest GUID breaks ties.
     */
    public void first() {
        try {
            String sql1 = "Select " + numberField;
            if (guidField.equals("") == false)
                sql1 += ", " + guidField;
            sql1 += " from " + tableName;
            sql1 = addWhereSql(sql1);
            sql1 += " order by " + numberField;
            if (isCheckGUID)
                sql1 += " , " + guidField;
            sql1 += " limit 1 ";

            getSql(sql1);
        } catch (Exception e) {
            ArbDbGlobal.addError("0008", e);
        }
    }

    /**
     * Clears the card and loads the empty record, so the number box is cleared and the buttons
     * show the new-card state.
     */
    public boolean newRow() {
        boolean result = false;

        try {
            currentNumber = -1;
            currentGuid = "00000000-0000-0000-0000-000000000000";
            clearRow();
            getRecord(currentNumber, currentGuid);
            startChange();

            result = true;
        } catch (Exception e) {
            ArbDbGlobal.addError("0009", e);
        }

        return result;
    }

    /**
     * Deletes the row whose GUID column matches the current GUID, then clears the card to a new
     * one.
     */
    public void deleteRow() {
        try {
            String sql1 = "delete from " + tableName + " where GUID = '" + escapeSql(currentGuid) + "'";
            ArbDbGlobal.con.execute(sql1);
            clearRow();
            startChange();
        } catch (Exception e) {
            ArbDbGlobal.addError("0010", e);
        }
    }

    /**
     * Loads the record with the highest number, with ties broken by the highest GUID when
     * isCheckGUID is on.
     */
    public void last() {
        try {
            String sql1 = "Select " + numberField;
            if (guidField.equals("") == false)
                sql1 += ", " + guidField;

            sql1 += " from " + tableName;
            sql1 = addWhereSql(sql1);
            sql1 += " order by " + numberField + " DESC";
            if (isCheckGUID)
                sql1 += " , " + guidField + " DESC";
            sql1 += " limit 1 ";

            getSql(sql1);
        } catch (Exception e) {
            ArbDbGlobal.addError("0011", e);
        }
    }

    /**
     * With no record loaded there is nothing before the card, so prior falls back to first.
     */
    public void prior() {
        try {
            if (currentNumber == -1)
                first();
            else {
                String sql1 = "select " + numberField;
                if (guidField.equals("") == false)
                    sql1 += ", " + guidField;
                sql1 += " from " + tableName;

                // When isCheckGUID is on and checkPriorGUID finds a smaller GUID under the same
                // number, the query stays within that number; otherwise it moves to the largest
                // number below the current one.
                boolean isEnable = false;
                if (isCheckGUID)
                    isEnable = checkPriorGUID();
                if (isEnable) {
                    sql1 += " Where (" + numberField + " = " + Integer.toString(currentNumber) + " and " + guidField + " < '" + escapeSql(currentGuid) + "') ";
                } else {
                    sql1 += " Where " + numberField + " < " + Integer.toString(currentNumber);
                }
                sql1 = addWhereSql(sql1);

                sql1 += " order by " + numberField + " DESC";
                if (isEnable)
                    sql1 += " , " + guidField + " DESC";
                sql1 += " limit 1 ";

                getSql(sql1);
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0012", e);
        }
    }

    /**
     * With no record loaded, currentNumber is -1, so the query "number > -1" returns the
     * lowest-numbered record and next behaves like first.
     */
    public void next() {
        try {
            String sql1 = "select " + numberField;
            if (guidField.equals("") == false)
                sql1 += ", " + guidField;
            sql1 += " from " + tableName;

            // The same choice as prior, mirrored: stay within the current number for a larger
            // GUID, or else move to the smallest number above it.
            boolean isEnable = false;
            if (isCheckGUID)
                isEnable = checkNextGUID();
            if (isEnable) {
                sql1 += " Where (" + numberField + " = " + Integer.toString(currentNumber) + " and " + guidField + " > '" + escapeSql(currentGuid) + "') ";
            } else {
                sql1 += " Where " + numberField + " > " + Integer.toString(currentNumber);
            }
            sql1 = addWhereSql(sql1);

            sql1 += " order by " + numberField;
            if (isEnable)
                sql1 += " , " + guidField;
            sql1 += " limit 1 ";

            getSql(sql1);
        } catch (Exception e) {
            ArbDbGlobal.addError("0013", e);
        }
    }

    /**
     * Does nothing until startSetting has bound imageFirst; it computes each button's enabled
     * state from currentNumber and row counts, and then may hide the navigation layouts.
     */
    public void stateButton() {
        if (imageFirst != null) {
            boolean firstButton = true;
            boolean priorButton = true;
            boolean nextButton = true;
            boolean lastButton = true;

            try {
                // On a new card the navigation buttons stay enabled unless the table has no rows
                // that match whereField.
                if (currentNumber == -1) {
                    if (ArbDbGlobal.con.getCount(tableName, whereField) == 0) {
                        firstButton = false;
                        priorButton = false;
                        nextButton = false;
                        lastButton = false;
                    }
                } else if (currentNumber != -1) {
                    String where = "";
                    boolean isEnable = false;
                    if (isCheckGUID)
                        isEnable = checkPriorGUID();
                    if (isEnable) {
                        where = " (" + numberField + " = " + Integer.toString(currentNumber) + " and " + guidField + " < '" + escapeSql(currentGuid) + "') ";
                    } else {
                        where = " " + numberField + " < " + Integer.toString(currentNumber);
                    }
                    if (whereField.equals("") == false)
                        where += " and " + whereField;

                    // First and prior are enabled together when at least one row sorts before the
                    // current record, using the same test that prior uses to build its query.
                    if (ArbDbGlobal.con.getCount(tableName, where) == 0)
                        firstButton = false;
                    else
                        firstButton = true;
                    priorButton = firstButton;

                    isEnable = false;
                    if (isCheckGUID)
                        isEnable = checkNextGUID();
                    if (isEnable) {
                        where = " (" + numberField + " = " + Integer.toString(currentNumber) + " and " + guidField + " > '" + escapeSql(currentGuid) + "') ";
                    } else {
                        where = " " + numberField + " > " + Integer.toString(currentNumber);
                    }
                    if (whereField.equals("") == false)
                        where += " and " + whereField;

                    // Next and last are enabled together when at least one row sorts after the
                    // current record.
                    if (ArbDbGlobal.con.getCount(tableName, where) == 0)
                        lastButton = false;
                    else
                        lastButton = true;
                    nextButton = lastButton;
                }

                boolean newButton = true;
                boolean addButton = false;
                boolean modifiedButton = false;
                boolean deleteButton = false;

                // Add is enabled only on a new card, while modify and delete are enabled only when
                // a record is loaded.
                if (currentNumber < 0)
                    addButton = true;
                if (currentNumber < 0)
                    modifiedButton = false;
                else
                    modifiedButton = true;

                if (currentNumber < 0)
                    deleteButton = false;
                else
                    deleteButton = true;

                imageFirst.setEnabled(firstButton);
                imagePrior.setEnabled(priorButton);
                imageNext.setEnabled(nextButton);
                imageLast.setEnabled(lastButton);
                imageAdd.setEnabled(addButton);
                // The non-short-circuit & combines each state with its hold flag, so either one
                // being false disables the button.
                imageModified.setEnabled(modifiedButton & isModifiedHold);
                imageDelete.setEnabled(deleteButton & isDeleteHold);
                imageNew.setEnabled(newButton);

                // The search button is enabled only when at least one navigation button is, so it
                // is off when there is nothing to search.
                imageGrid.setEnabled(firstButton || priorButton || nextButton || lastButton);
            } catch (Exception e) {
                ArbDbGlobal.addError("0014", e);
            }

            ArbDbGlobal.addMes("-+++++-----Start Burrom: 00");
            // On phones in portrait mode the navigation buttons are hidden, except in Account mode
            if (ArbGlobal.isTab(this) == false && getOrientation() == ArbDbStyleActivity.OrientationScreen.PORTRAIT && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Account)
            {
                ArbDbGlobal.addMes("-+++++-----Start Burrom: 01");
                try {
                    findViewById(R.id.layoutLast).setVisibility(View.GONE);
                    findViewById(R.id.layoutNext).setVisibility(View.GONE);
                    findViewById(R.id.layoutNumber).setVisibility(View.GONE);
                    findViewById(R.id.layoutPrior).setVisibility(View.GONE);
                    findViewById(R.id.layoutFirst).setVisibility(View.GONE);
                }
                catch (Exception e)
                {
                    ArbDbGlobal.addError("0149", e);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the gallery chooser started in image_click; other codes are left
        // to the parent class.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                isDeleteImage = false;
                // A new picture cancels any pending deletion and marks the card as changed, so
                // finish will offer to save it.
                bmpCard = new ArbDbLoadImage().execute(data.getData(), this);
                if (bmpCard != null) {
                    imageCard.setImageBitmap(bmpCard);
                    findViewById(R.id.linearDeleteImage).setVisibility(View.VISIBLE);

                    isChangeCard = true;
                }
            } catch (Exception e) {
                ArbDbGlobal.addError("0018", e);
            }
        }
    }

    /**
     * Shows the stored picture for the GUID, or the placeholder when the GUID is all-zero or no
     * picture loads, and also discards any picked bitmap or pending deletion.
     */
    private void loadImage(String guid) {
        try {
            if (imageCard == null) {
                bmpCard = null;
            } else {
                if ("00000000-0000-0000-0000-000000000000".equals(guid) == false && ArbImage.loadImage(this, imageCard, ArbDbConst.defPath, guid) == true) {
                    findViewById(R.id.linearDeleteImage).setVisibility(View.VISIBLE);
                } else {
                    imageCard.setImageResource(R.drawable.arb_db_image_card);
                    findViewById(R.id.linearDeleteImage).setVisibility(View.GONE);
                }

                bmpCard = null;
                isDeleteImage = false;
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0018", e);
        }
    }

    private void deleteImage(String guid) {
        try {
            // The file path matches the one saveImage uses, so the file deleted here is the one
            // saved for the same GUID.
            String tempFilePath = Environment.getExternalStorageDirectory() + ArbDbConst.defPath + "images//" + guid;
            File tempFile = new File(tempFilePath);
            if (tempFile.exists()) {
                isChangeCard = true;

                tempFile.delete();
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0035", e);
        }
    }

    /**
     * Must be called with the record's GUID after it has been saved; a pending deletion takes
     * priority over a picked bitmap, and with neither nothing is written.
     */
    public void saveImage(String guid) {
        try {
            if (isDeleteImage)
                deleteImage(guid);
            else {
                if (bmpCard != null) {
                    ArbImage.saveBitmap(bmpCard, ArbDbConst.defPath + "images//" + guid, "");
                }
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0019", e);
        }
    }

    public void setColor(int color) {
        // A color of 0 is replaced by opaque white, 0xff000000 | 0x00ffffff = 0xffffffff, so the
        // button never shows fully transparent.
        if (color == 0) {
            color = 0xff000000 | 0x00ffffff;
        }

        try {
            buttontColor.setBackgroundColor(color);
            colorCard = color;
        } catch (Exception e) {
            ArbDbGlobal.addError("0037", e);
        }
    }

    /**
     * Closing without changes, or with changes that the current mode may not save, quits at once;
     * otherwise a dialog asks whether to save first.
     */
    @Override
    public void finish() {
        try {
            if (isChangeCard == false)
                quit();
            else {
                if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    if (isAdd == false) {
                        quit();
                        return;
                    }
                } else {
                    if (isModified == false) {
                        quit();
                        return;
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(ArbDbGlobal.getLang(R.string.meg_want_save_changes1));
                builder.setCancelable(false);
                builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // OK saves through addOrModified and quits only if the save
                                // succeeds, so a refused save leaves the card open.
                                if (addOrModified(false))
                                    quit();
                            }
                        }
                );

                // Cancel has an empty handler, so the dialog closes and the activity stays open
                // with its changes.
                builder.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }
                );

                builder.setNegativeButton(ArbDbGlobal.getLang(R.string.acc_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                quit();
                            }
                        }
                );
                AlertDialog alert = builder.create();
                alert.show();
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0036", e);
        }
    }

    // Returning false cancels the add or modification.
    public boolean isCheckBeforeAdd() {
        return isCheckBeforeAddModified();
    }

    public boolean isCheckBeforeModified() {
        return isCheckBeforeAddModified();
    }

    public boolean isCheckBeforeAddModified() {
        return true;
    }

    /**
     * Image clicks are ignored unless adding or modifying is allowed; the add tag shows the stored
     * picture if there is one, or otherwise opens a gallery picker.
     */
    private class image_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                if (isAdd || isModified) {
                    int id = (Integer) v.getTag();
                    if (id == addImageID) {
                        Bitmap bmp = null;
                        try {
                            // A stored picture is shown only for a saved record with no pending
                            // deletion; otherwise the chooser opens so a new picture can be
                            // picked.
                            if ("00000000-0000-0000-0000-000000000000".equals(currentGuid) == false && isDeleteImage == false)
                                bmp = ArbImage.loadImage(ArbDbCardActivity.this, ArbDbConst.defPath, currentGuid);

                            if (bmp != null) {
                                ArbDialogImage dialogImage = new ArbDialogImage();
                                dialogImage.Execute(ArbDbCardActivity.this, bmp);
                            } else {
                                // Create an intent to pick an image from the gallery
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
                            }
                        } catch (Exception e) {
                            ArbDbGlobal.addError("0028", e);
                        }
                    } else if (id == deleteImageID) {
                        // loadImage resets isDeleteImage, so the flag has to be set after it, or
                        // the deletion would be lost before saveImage.
                        loadImage("00000000-0000-0000-0000-000000000000");
                        isDeleteImage = true;
                    }
                }
            } catch (Exception e) {
                ArbDbGlobal.addError("0120", e);
            }
        }
    }

    /**
     * Opens a color picker preset to colorCard when editing is allowed; a picked color marks the
     * card as changed and updates the button through setColor.
     */
    private class color_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                if (isAdd || isModified) {
                    ArbColorPickerDialog cpd = new ArbColorPickerDialog(ArbDbCardActivity.this, colorCard,
                            new ArbColorPickerDialog.OnColorSelectedListener() {
                                @Override
                                public void colorSelected(Integer color) {
                                    isChangeCard = true;

                                    setColor(color);
                                }
                            });
                    cpd.setTitle(ArbDbGlobal.getLang(R.string.pick_color));
                    cpd.show();
                }
            } catch (Exception e) {
                ArbDbGlobal.addError("0037", e);
            }
        }
    }

    /**
     * Saves only when the current mode allows it: isAdd for a new card, isModified for a loaded
     * one.
     */
    public void clickSave(View v) {
        if (currentGuid.equals("00000000-0000-0000-0000-000000000000") ? isAdd : isModified)
            addOrModified(true);
    }

}
