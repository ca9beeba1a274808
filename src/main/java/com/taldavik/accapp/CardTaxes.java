/*
 * Edits rows of the Taxes table through a price box and a pair of radio buttons that record
 * whether the price includes tax. setStartFields declares Price and Type, getRecordFiled maps a
 * cursor row onto the views, and addAndModifiedRowFiled binds Price then Type in that declared
 * order. getType turns the radio pair into the stored code, 0 for price including tax and 1 for
 * not including, and getRecordFiled applies the reverse mapping. clearRow returns the screen to
 * the including-tax choice.
 */
package com.taldavik.accapp;

import android.widget.EditText;
import android.widget.RadioButton;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

public class CardTaxes extends ArbDbCardGeneral {

	//-------------------------  Fields  -----------------------------------------//
	private EditText     editPrice;
	private RadioButton  radioPriceIncludeTax;
	private RadioButton  radioPriceNotIncludeTax;
    //----------------------------------------------------------------------------//

	@Override
	public void loadCreate() {
		//Write Open Form
		setContentView(R.layout.card_taxes);
		startSetting();
	}

	@Override
	public void startSetting() {
		try {

			//Set Const
			titleText   = Global.lang.getLang(R.string.card_taxes);
			tableName    = "Taxes";
			isAdd       = User.isAdd("card_taxes");
			isModified   = User.isModified("card_taxes");
			isDelete = User.isDelete("card_taxes");
			isOrderCard  = true;



			deleteTable = new ArbDbSearchActivity.DeleteTables[1];
			// Taxes rows are linked from Materials through its TaxGUID column, registered in the
			// single slot of deleteTable.
			addDeleteTable(0,"Materials", "TaxGUID");



			editPrice   = (EditText) findViewById(R.id.editPrice);
            radioPriceIncludeTax = (RadioButton) findViewById(R.id.radioPriceIncludeTax);
            radioPriceNotIncludeTax = (RadioButton) findViewById(R.id.radioPriceNotIncludeTax);
			/*------------------------------------------------*/
		} catch (Exception error) {
			Global.addError("189", error);
		}
		/*--------------------------------------------------------------------------------------*/
		//go last
		super.startSetting();
	}

	@Override
	public void setStartFields() {
		//Write Database Fields
        addField("Price",  TTypeField.String);
        addField("Type",   TTypeField.Int);
		/*------------------------------------------------*/
	}

	//Clear Fields
	@Override
	public void clearRow(boolean isAll) {
		super.clearRow(isAll);

		try {
			//Clear Fields
			editPrice.setText("");
            // Both buttons are set explicitly so that a cleared screen matches getType's code 0.
            radioPriceIncludeTax.setChecked(true);
            radioPriceNotIncludeTax.setChecked(false);

			/*------------------------------------------------*/
		} catch (Exception error) {
			Global.addError("183", error);
		}
	}

	//Set Table to Filed
	@Override
    public void getRecordFiled(ArbDbCursor data) {
		try {
			//Set Cursor to Fields
            editPrice.setText(Double.toString(data.getDouble("Price")));

            // Type is read by column index, unlike Price. A value other than 0 or 1 leaves both
            // buttons unchecked, and getType would then return 1 on save.
            int type = data.getInt(data.getColumnIndex("Type"));
            radioPriceIncludeTax.setChecked((type == 0));
            radioPriceNotIncludeTax.setChecked((type == 1));

			/*------------------------------------------------*/
		} catch (Exception error) {
			Global.addError("184", error);
		}
	}

	//Fill Command
	@Override
	public int addAndModifiedRowFiled(ArbDbStatement command, int i) {
		// The index is advanced past the slots the base class already bound. Entering with i = 3,
		// Price binds at 4 and Type at 5, and 5 is returned.
		i++;
		try {
			//Set Command to Fields
            command.bindDouble(i,  ArbConvert.StrToDouble(editPrice.getText().toString()));
            i++;
            command.bindInt(i,     getType());

			/*------------------------------------------------*/
		} catch (Exception error) {
			Global.addError("187", error);
		}

		return i;
	}

	/*----------------------------------------------------------------------------------------------------*/

    public int getType(){
        // Only the including-tax button is consulted: when it is unchecked the result is 1,
        // whatever the other button shows.
        return radioPriceIncludeTax.isChecked() ? 0 : 1;
    }

    /*----------------------------------------------------------------------------------------------------*/
}
