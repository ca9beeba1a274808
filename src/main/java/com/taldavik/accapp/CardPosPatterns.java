/*
 * Edits one row of the PosPatterns table through an Android form of customer and pattern pickers,
 * spinners and check boxes, built on the ArbDbCardGeneral card base. loadCreate inflates the
 * layout and calls startSetting, which looks up the widgets, sets the table name, the linked Pos
 * table and the user's rights, then hands over to the base. setStartFields declares thirty columns
 * in the same order that addAndModifiedRowFiled binds them, while getRecordFiled reads those
 * columns back by name. clearRow fills the defaults for a new row, and isCheckBeforeAddModified
 * refuses a save while either GUID picker holds the all-zero GUID.
 */
package com.taldavik.accapp;

import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.BillsPatternsEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PaymentSpinner;
import com.taldavik.acclib.PosTypeSpinner;
import com.taldavik.acclib.PriceSpinner;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.TypeBillSpinner;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbStatement;

/**
 * Card for one PosPatterns record; each widget field below maps to one column declared in
 * setStartFields.
 */
public class CardPosPatterns extends ArbDbCardGeneral {
	private CustomersEdit editDefCustGUID;
	private PosTypeSpinner spinnerPosType;
	private PaymentSpinner spinnerPayType;
	private PaymentSpinner spinnerPayCust;
	private TypeBillSpinner spinnerTypeBill;
	private TypeBillSpinner spinnerTypeBillHost;
	private StateBillSpinner spinnerState;
	private BillsPatternsEdit editBillsPatterns;
	private PriceSpinner spinnerDefPrice0;
	private PriceSpinner spinnerDefPrice1;
	private PriceSpinner spinnerDefPrice2;
	private CheckBox checkTableUsed;
	private CheckBox checkUseQuickPrice;
	private CheckBox checkShowUserOnlyBills;
	/**
	 * This box and the next two are stored in IsShowHoldBills, IsShowCloseBills and
	 * IsShowDeleteBills, whose names differ from the field names, so match them by position in
	 * setStartFields.
	 */
	private CheckBox checkShowHangingBills;
	private CheckBox checkShowClosedBills;
	private CheckBox checkShowDeletedBills;
	private CheckBox checkCloseAfterPrint;
	private CheckBox checkShowPrint;
	private CheckBox checkTable;
	private CheckBox checkShowTable;
	private CheckBox checkShowHost;
	private CheckBox checkShowType;
	private CheckBox checkShowDelivery;

	private CheckBox checkUnity;
	private CheckBox checkNotes;
	private CheckBox checkShowOrder;
	private CheckBox checkShowDate;
	private CheckBox checkShowLocation;
	private CheckBox checkShowState;
	
	@Override
	public void loadCreate() {
		// The layout must be set before startSetting, because findViewById only searches the
		// inflated content; without it every lookup returns null and the first execute call throws
		// into the catch.
		setContentView(R.layout.card_pospatterns);
		startSetting();
	}

	@Override
	public void startSetting() {
		try {
			String titie = Global.lang.getLang(R.string.pos_patterns);
			TextView text = (TextView) findViewById(R.id.textTitle);
			text.setText(titie);
			// tableName selects the table the base card reads and writes; the one-slot deleteTable
			// array is filled at index 0 with the Pos table and its PosPatternsGUID column.
			tableName = "PosPatterns";
			deleteTable = new ArbDbSearchActivity.DeleteTables[1];
			addDeleteTable(0, "Pos", "PosPatternsGUID");

			// All three rights are read from User under the key "bills_patterns", not a
			// card-specific id.
			isAdd = User.isAdd("bills_patterns");
			isModified = User.isModified("bills_patterns");
			isDelete = User.isDelete("bills_patterns");
			isOrderCard = true;
			editDefCustGUID = (CustomersEdit) findViewById(R.id.editDefCustGUID);
			// Each picker and spinner gets the card through execute before any value is set on it,
			// so clearRow and getRecordFiled can only run after this method.
			editDefCustGUID.execute(this);
			spinnerPosType=(PosTypeSpinner)findViewById(R.id.spinnerPosType);
			spinnerPosType.execute(this);
			spinnerPayType=(PaymentSpinner)findViewById(R.id.spinnerPayType);
			spinnerPayType.execute(this);
			spinnerPayCust=(PaymentSpinner)findViewById(R.id.spinnerPayCust);
			spinnerPayCust.execute(this);
			
			spinnerDefPrice0 = (PriceSpinner) findViewById(R.id.spinnerDefPrice0);
			// The three price spinners and the state spinner use the two-argument execute with
			// false; the others take only the card.
			spinnerDefPrice0.execute(this,false);
			spinnerDefPrice1 = (PriceSpinner) findViewById(R.id.spinnerDefPrice1);
			spinnerDefPrice1.execute(this,false);
			spinnerDefPrice2 = (PriceSpinner) findViewById(R.id.spinnerDefPrice2);
			spinnerDefPrice2.execute(this,false);
			
			spinnerTypeBill=(TypeBillSpinner)findViewById(R.id.spinnerTypeBill);
			spinnerTypeBill.execute(this);
			spinnerTypeBillHost=(TypeBillSpinner)findViewById(R.id.spinnerTypeBillHost);
			spinnerTypeBillHost.execute(this);
			spinnerState=(StateBillSpinner)findViewById(R.id.spinnerState);
			spinnerState.execute(this, false);
			editBillsPatterns=(BillsPatternsEdit)findViewById(R.id.editBillsPatterns);
			editBillsPatterns.execute(this);
			checkTableUsed = (CheckBox) findViewById(R.id.checkTableUsed);
			checkUseQuickPrice = (CheckBox) findViewById(R.id.checkUseQuickPrice);
			checkShowUserOnlyBills = (CheckBox) findViewById(R.id.checkShowUserOnlyBills);
			checkShowHangingBills = (CheckBox) findViewById(R.id.checkShowHangingBills);
			checkShowClosedBills = (CheckBox) findViewById(R.id.checkShowClosedBills);
			checkShowDeletedBills = (CheckBox) findViewById(R.id.checkShowDeletedBills);
			checkCloseAfterPrint = (CheckBox) findViewById(R.id.checkCloseAfterPrint);
			checkShowPrint = (CheckBox) findViewById(R.id.checkShowPrint);
			checkTable = (CheckBox) findViewById(R.id.checkTable);
			checkShowTable = (CheckBox) findViewById(R.id.checkShowTable);
			checkShowHost = (CheckBox) findViewById(R.id.checkShowHost);
			checkShowType = (CheckBox) findViewById(R.id.checkShowType);
			checkShowDelivery = (CheckBox) findViewById(R.id.checkShowDelivery);
			
			checkUnity = (CheckBox) findViewById(R.id.checkUnity);
			checkNotes = (CheckBox) findViewById(R.id.checkNotes);
			checkShowOrder = (CheckBox) findViewById(R.id.checkShowOrder);
			checkShowDate = (CheckBox) findViewById(R.id.checkShowDate);
			checkShowLocation = (CheckBox) findViewById(R.id.checkShowLocation);
			checkShowState = (CheckBox) findViewById(R.id.checkShowState);
		} catch (Exception e) {
			// A failure while setting up is logged with this code and swallowed, so any widgets
			// after the failing line stay null.
			Global.addError("170", e);
		}
		// Runs after the catch, so the base setup happens even when a widget lookup failed.
		super.startSetting();
	}

	@Override
	public void setStartFields() {
		// The order here must match the bind order in addAndModifiedRowFiled: two GUIDs, nine
		// ints, then nineteen booleans, thirty columns in all.
		addField("DefCustGUID", TTypeField.Guid);
		addField("BillsPatternsGUID", TTypeField.Guid);
		addField("Type", TTypeField.Int);
		addField("DefPayType", TTypeField.Int);
		addField("DefPayCust", TTypeField.Int);
		addField("DefTypeBill", TTypeField.Int);
		addField("DefTypeBillHost", TTypeField.Int);
		addField("DefStateBill", TTypeField.Int);
		addField("DefPrice0", TTypeField.Int);
		addField("DefPrice1", TTypeField.Int);
		addField("DefPrice2", TTypeField.Int);
		addField("IsTableUsed", TTypeField.Boolean);
		addField("IsUseQuickPrice", TTypeField.Boolean);
		addField("IsShowUserOnlyBills", TTypeField.Boolean);
		addField("IsShowHoldBills", TTypeField.Boolean);
		addField("IsShowCloseBills", TTypeField.Boolean);
		addField("IsShowDeleteBills", TTypeField.Boolean);
		addField("IsCloseAfterPrint", TTypeField.Boolean);
		addField("IsShowPrint", TTypeField.Boolean);
		addField("IsTable", TTypeField.Boolean);
		addField("IsShowTable", TTypeField.Boolean);
		addField("IsShowHost", TTypeField.Boolean);
		addField("IsShowType", TTypeField.Boolean);
		addField("IsShowDelivery", TTypeField.Boolean);
		
		addField("IsShowOrder", TTypeField.Boolean);
		addField("IsShowDate", TTypeField.Boolean);
		addField("IsShowLocation", TTypeField.Boolean);
		addField("IsShowState", TTypeField.Boolean);
		
		addField("IsUnity", TTypeField.Boolean);
		addField("IsNotes", TTypeField.Boolean);
	}

	@Override
	public void clearRow(boolean isFull) {
		// The base clears its own state first, then every widget gets a fixed default for a new
		// row.
		super.clearRow(isFull);
		try {			
			// Fixed GUIDs preselect a default customer and a default bills pattern, so a new row
			// passes isCheckBeforeAddModified without picking either.
			editDefCustGUID.setGUID("e7f21f09-86ba-4784-be31-7e13bb6a9492");
			editBillsPatterns.setGUID("8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2");
			spinnerPosType.setSelection(0);
			spinnerPayType.setSelection(0);
			// Unlike the other spinners, the customer payment spinner starts at index 1.
			spinnerPayCust.setSelection(1);
			spinnerTypeBill.setSelection(0);
			spinnerTypeBillHost.setSelection(0);
			spinnerState.setSelection(0);
			checkTableUsed.setChecked(true);
			checkUseQuickPrice.setChecked(false);
			checkShowUserOnlyBills.setChecked(true);
			checkShowHangingBills.setChecked(true);
			checkShowClosedBills.setChecked(true);
			checkShowDeletedBills.setChecked(false);
			checkCloseAfterPrint.setChecked(true);
			checkShowPrint.setChecked(false);
			checkTable.setChecked(false);
			checkShowTable.setChecked(true);
			checkShowHost.setChecked(true);
			checkShowType.setChecked(true);
			checkShowDelivery.setChecked(true);
			
			checkShowOrder.setChecked(true);
			checkShowDate.setChecked(true);
			checkShowLocation.setChecked(false);
			checkShowState.setChecked(true);
			
			checkUnity.setChecked(true);
			checkNotes.setChecked(true);
			
			// All three default price spinners start at index 6.
			spinnerDefPrice0.setSelection(6);
			spinnerDefPrice1.setSelection(6);
			spinnerDefPrice2.setSelection(6);
		} catch (Exception e) {
			Global.addError("172", e);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {			
			
			// Values are read by column name, so the order of these lines does not have to follow
			// setStartFields.
			editDefCustGUID.setGUID(c.getGuid("DefCustGUID"));
			editBillsPatterns.setGUID(c.getGuid("BillsPatternsGUID"));
			// The spinner index is stored directly as the int column value, so spinner order and
			// stored numbers must stay aligned.
			spinnerPosType.setSelection(c.getInt("Type"));
			spinnerPayType.setSelection(c.getInt("DefPayType"));
			spinnerPayCust.setSelection(c.getInt("DefPayCust"));
			spinnerTypeBill.setSelection(c.getInt("DefTypeBill"));
			spinnerTypeBillHost.setSelection(c.getInt("DefTypeBillHost"));
			spinnerState.setSelection(c.getInt("DefStateBill"));
			spinnerDefPrice0.setSelection(c.getInt("DefPrice0"));
			spinnerDefPrice1.setSelection(c.getInt("DefPrice1"));
			spinnerDefPrice2.setSelection(c.getInt("DefPrice2"));
			checkTableUsed.setChecked(c.getBool("IsTableUsed"));
			checkUseQuickPrice.setChecked(c.getBool("IsUseQuickPrice"));
			checkShowUserOnlyBills.setChecked(c.getBool("IsShowUserOnlyBills"));
			checkShowHangingBills.setChecked(c.getBool("IsShowHoldBills"));
			checkShowClosedBills.setChecked(c.getBool("IsShowCloseBills"));
			checkShowDeletedBills.setChecked(c.getBool("IsShowDeleteBills"));
			checkCloseAfterPrint.setChecked(c.getBool("IsCloseAfterPrint"));
			checkShowPrint.setChecked(c.getBool("IsShowPrint"));
			checkTable.setChecked(c.getBool("IsTable"));
			checkShowTable.setChecked(c.getBool("IsShowTable"));
			checkShowHost.setChecked(c.getBool("IsShowHost"));
			checkShowType.setChecked(c.getBool("IsShowType"));
			checkShowDelivery.setChecked(c.getBool("IsShowDelivery"));
			
			checkShowOrder.setChecked(c.getBool("IsShowOrder"));
			checkShowDate.setChecked(c.getBool("IsShowDate"));
			checkShowLocation.setChecked(c.getBool("IsShowLocation"));
			checkShowState.setChecked(c.getBool("IsShowState"));
			
			checkUnity.setChecked(c.getBool("IsUnity"));
			checkNotes.setChecked(c.getBool("IsNotes"));
		} catch (Exception e) {
			Global.addError("171", e);
		}
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement insert, int i) {
		try {		
			// i is raised before each bind, so with i = 0 on entry the thirty values go to
			// parameters 1 through 30.
			i++;
			insert.bindGuid(i, editDefCustGUID.getGUID());
			i++;
			insert.bindGuid(i, editBillsPatterns.getGUID());
			i++;
			insert.bindInt(i, spinnerPosType.getIndex());
			i++;
			insert.bindInt(i, spinnerPayType.getIndex());
			i++;
			insert.bindInt(i, spinnerPayCust.getIndex());
			i++;
			insert.bindInt(i, spinnerTypeBill.getIndex());
			i++;
			insert.bindInt(i, spinnerTypeBillHost.getIndex());
			i++;
			insert.bindInt(i, spinnerState.getIndex());
			i++;
			insert.bindInt(i, spinnerDefPrice0.getIndex());
			i++;
			insert.bindInt(i, spinnerDefPrice1.getIndex());
			i++;
			insert.bindInt(i, spinnerDefPrice2.getIndex());
			i++;
			insert.bindBool(i, checkTableUsed.isChecked());
			i++;
			insert.bindBool(i, checkUseQuickPrice.isChecked());
			i++;
			insert.bindBool(i, checkShowUserOnlyBills.isChecked());
			i++;
			insert.bindBool(i, checkShowHangingBills.isChecked());
			i++;
			insert.bindBool(i, checkShowClosedBills.isChecked());
			i++;
			insert.bindBool(i, checkShowDeletedBills.isChecked());
			i++;
			insert.bindBool(i, checkCloseAfterPrint.isChecked());
			i++;
			insert.bindBool(i, checkShowPrint.isChecked());
			i++;
			insert.bindBool(i, checkTable.isChecked());
			i++;
			insert.bindBool(i, checkShowTable.isChecked());
			i++;
			insert.bindBool(i, checkShowHost.isChecked());
			i++;
			insert.bindBool(i, checkShowType.isChecked());
			i++;
			insert.bindBool(i, checkShowDelivery.isChecked());
			
			i++;
			insert.bindBool(i, checkShowOrder.isChecked());
			i++;
			insert.bindBool(i, checkShowDate.isChecked());
			i++;
			insert.bindBool(i, checkShowLocation.isChecked());
			i++;
			insert.bindBool(i, checkShowState.isChecked());
			
			i++;
			insert.bindBool(i, checkUnity.isChecked());
			i++;
			insert.bindBool(i, checkNotes.isChecked());
		} catch (Exception e) {
			Global.addError("174", e);
		}
		// Returns the last index bound (30 more than on entry), letting the caller go on binding
		// after these columns; if a bind throws, it returns the index reached at that point.
		return i;
	}

	@Override
	public boolean isCheckBeforeAddModified() {
		// The base check runs first; then the customer is checked before the bills pattern, so
		// only the first failing message is shown.
		if (!super.isCheckBeforeAddModified()) return false;
		// An all-zero GUID from the customer picker stops the save with the customer message.
		if (editDefCustGUID.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
			Global.showMes(R.string.meg_check_customer);
			return false;
		}
		if (editBillsPatterns.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
			Global.showMes(R.string.meg_check_bill);
			return false;
		}
		return true;
	}

	
}
