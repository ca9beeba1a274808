/*
 * Edits one row of the Prices table as twelve numeric text boxes, one for each of the columns
 * Price0 to Price11, on the ArbDbCardGeneral card base. loadCreate inflates the layout and calls
 * startSetting, which finds the boxes and sets the user's rights from Const.cardPricesID. Loading
 * formats each stored double with ArbDbFormat.price, and saving parses each box back with
 * ArbConvert.StrToDouble, binding them in the column order declared in setStartFields.
 */
package com.taldavik.accapp;

import android.widget.EditText;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

public class CardPrices extends ArbDbCardGeneral {
	/**
	 * Box n is loaded from and saved to the column Pricen, for n from 0 to 11.
	 */
	private EditText editPrice0,editPrice1,editPrice2,editPrice3;
	private EditText editPrice4,editPrice5,editPrice6,editPrice7;
	private EditText editPrice8,editPrice9,editPrice10,editPrice11;
	
	@Override
	public void loadCreate() {
		// The layout must be inflated before startSetting looks up the boxes, or every lookup
		// returns null.
		setContentView(R.layout.card_prices);
		startSetting();
	}

	@Override
	public void startSetting() {
		try {
			String titie = Global.lang.getLang(R.string.card_prices);
			TextView text = (TextView) findViewById(R.id.textTitle);
			text.setText(titie);
			tableName = "Prices";
			// Add, modify and delete rights all come from the same Const.cardPricesID key.
			isAdd = User.isAdd(Const.cardPricesID);
			isModified = User.isModified(Const.cardPricesID);
			isDelete =User.isDelete(Const.cardPricesID);
			editPrice0 = (EditText) findViewById(R.id.editPrice0);
			editPrice1 = (EditText) findViewById(R.id.editPrice1);
			editPrice2 = (EditText) findViewById(R.id.editPrice2);
			editPrice3 = (EditText) findViewById(R.id.editPrice3);
			editPrice4 = (EditText) findViewById(R.id.editPrice4);
			editPrice5 = (EditText) findViewById(R.id.editPrice5);
			editPrice6 = (EditText) findViewById(R.id.editPrice6);
			editPrice7 = (EditText) findViewById(R.id.editPrice7);
			editPrice8 = (EditText) findViewById(R.id.editPrice8);
			editPrice9 = (EditText) findViewById(R.id.editPrice9);
			editPrice10 = (EditText) findViewById(R.id.editPrice10);
			editPrice11 = (EditText) findViewById(R.id.editPrice11);
		} catch (Exception e) {
			Global.addError("189", e);
		}
		// Runs after the catch, so the base setup still happens when a lookup fails.
		super.startSetting();
	}

	@Override
	public void setStartFields() {
		// The order of these twelve columns must match the bind order in addAndModifiedRowFiled.
		addField("Price0", TTypeField.Double);
		addField("Price1", TTypeField.Double);
		addField("Price2", TTypeField.Double);
		addField("Price3", TTypeField.Double);
		addField("Price4", TTypeField.Double);
		addField("Price5", TTypeField.Double);
		addField("Price6", TTypeField.Double);
		addField("Price7", TTypeField.Double);
		addField("Price8", TTypeField.Double);
		addField("Price9", TTypeField.Double);
		addField("Price10", TTypeField.Double);
		addField("Price11", TTypeField.Double);
	}

	@Override
	public void clearRow(boolean isFull) {
		// The base clears first; then every price box is emptied for a new row.
		super.clearRow(isFull);
		try {
			
			editPrice0.setText("");
			editPrice1.setText("");
			editPrice2.setText("");
			editPrice3.setText("");
			editPrice4.setText("");
			editPrice5.setText("");
			editPrice6.setText("");
			editPrice7.setText("");
			editPrice8.setText("");
			editPrice9.setText("");
			editPrice10.setText("");
			editPrice11.setText("");
		} catch (Exception e) {
			Global.addError("183", e);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {			
			
			// Each stored double is shown through ArbDbFormat.price, so the text is the formatted
			// value, which is then parsed back on save.
			editPrice0.setText(ArbDbFormat.price(c.getDouble("Price0")));
			editPrice1.setText(ArbDbFormat.price(c.getDouble("Price1")));
			editPrice2.setText(ArbDbFormat.price(c.getDouble("Price2")));
			editPrice3.setText(ArbDbFormat.price(c.getDouble("Price3")));
			editPrice4.setText(ArbDbFormat.price(c.getDouble("Price4")));
			editPrice5.setText(ArbDbFormat.price(c.getDouble("Price5")));
			editPrice6.setText(ArbDbFormat.price(c.getDouble("Price6")));
			editPrice7.setText(ArbDbFormat.price(c.getDouble("Price7")));
			editPrice8.setText(ArbDbFormat.price(c.getDouble("Price8")));
			editPrice9.setText(ArbDbFormat.price(c.getDouble("Price9")));
			editPrice10.setText(ArbDbFormat.price(c.getDouble("Price10")));
			editPrice11.setText(ArbDbFormat.price(c.getDouble("Price11")));
		} catch (Exception e) {
			Global.addError("184", e);
		}
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement insert, int i) {
		try {
			
			// i is raised before each bind, so with i = 0 on entry the prices go to parameters 1
			// through 12.
			i++;
			insert.bindDouble(i, ArbConvert.StrToDouble(editPrice0.getText().toString()));
			i++;
			insert.bindDouble(i, ArbConvert.StrToDouble(editPrice1.getText().toString()));
			i++;
			insert.bindDouble(i, ArbConvert.StrToDouble(editPrice2.getText().toString()));
			i++;
			insert.bindDouble(i, ArbConvert.StrToDouble(editPrice3.getText().toString()));
			i++;
			insert.bindDouble(i, ArbConvert.StrToDouble(editPrice4.getText().toString()));
			i++;
			insert.bindDouble(i, ArbConvert.StrToDouble(editPrice5.getText().toString()));
			i++;
			insert.bindDouble(i, ArbConvert.StrToDouble(editPrice6.getText().toString()));
			i++;
			insert.bindDouble(i, ArbConvert.StrToDouble(editPrice7.getText().toString()));
			i++;
			insert.bindDouble(i, ArbConvert.StrToDouble(editPrice8.getText().toString()));
			i++;
			insert.bindDouble(i, ArbConvert.StrToDouble(editPrice9.getText().toString()));
			i++;
			insert.bindDouble(i, ArbConvert.StrToDouble(editPrice10.getText().toString()));
			i++;
			insert.bindDouble(i, ArbConvert.StrToDouble(editPrice11.getText().toString()));
		} catch (Exception e) {
			Global.addError("187", e);
		}
		// Returns the last bound index, 12 more than on entry, or the index reached when a bind
		// threw.
		return i;
	}

	
}
