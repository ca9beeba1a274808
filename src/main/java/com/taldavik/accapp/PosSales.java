/*
 * Runs a point-of-sale sales screen. A numeric keypad builds a value in editNumber, and the
 * discount, payment and barcode actions read that value. Scanned or searched materials are added
 * through the inherited addMaterial. Bill-level figures (percentage discount, fixed discount,
 * payment, bill number) live as tags on their TextViews; reloadTotal and saveBill read those tags
 * back, so the setters must run before any total is computed. clearRow resets the screen for a new
 * bill and getRecord loads a saved one. Saving reaches saveBill through the overridden addRow and
 * modifiedRow, with stateBill chosen beforehand by the cash, hold or print action.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.PosBillsAdapter;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbDialog;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchTable;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbGlobal;

public class PosSales extends POS {
	
	/**
	 * Tag values put on the three total layouts so the one shared total_click listener can tell
	 * which layout was tapped; the three must stay distinct.
	 */
	private final int discountCelsiusID = 0;
	private final int discountValueID = 1;
	private final int paymentID = 2;

	//Layouts
	public EditText editNumber;
	private TextView textTotal, textDiscount, textTax, textNetPayment, textPayment;
	private TextView textBill, textCustomers, textPayType;
	private TextView textDiscountCelsius, textDiscountValue;
	//Editors
	private EditText editBarcode;
	
	/**
	 * Bill state written with the saved row: clickCash sets 0, clickHoldBill sets 1 and
	 * clickPrintPos sets 2 before saving. getwhereAdapter lists held bills by StateBill = 1.
	 */
	private int stateBill = 0;
	/**
	 * Index into Const.itemsPayment, changed only through setPayType and passed to addRow or
	 * modifiedRow by saveBill.
	 */
	private int indexPayType = 0;
	/**
	 * True only when the intent's "Type" extra is 1; here it only picks the title text.
	 */
	private boolean isPharmacy = false;
	/**
	 * Customer saved with the bill. setCustomers replaces it only when its query finds a row, so
	 * an unknown GUID leaves the previous customer in place.
	 */
	private String currectCustomersGUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * Switches getwhereAdapter between the held-bills filter and the inherited whereField.
	 */
	private boolean isShowHoldBill = false;
	/**
	 * Created anew on each showPayType call and dismissed by paytype_clicker.
	 */
	private ArbDbDialog dialogPayType;
	
	//Dialog
	private Dialog dialogMaterials;
	/**
	 * These views are assigned only when searchMaterials builds the dialog, so setButton and
	 * setAdapterMaterial must not run before it.
	 */
	private ListView listMaterial;
	private EditText editSearch;
	private GroupsEdit editGroups;
	/**
	 * Button tags for the materials dialog: searchOK and searchCancel only close it, and the other
	 * four pick the column that setAdapterMaterial filters on.
	 */
	private final int searchOK = 0;
	private final int searchCancel = 1;
	private final int searchCode = 2;
	private final int searchName = 3;
	private final int searchBarcode = 4;
	private final int searchPrice = 5;
	private TextView textRemainingAmount;
	/**
	 * Name search is the default mode, and searchMaterials resets it on each open through
	 * setButton(searchName).
	 */
	private int typeSearch = searchName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pos_sales);
		// Everything up to the title is inside one try, so a failure is logged and the remaining
		// steps in the block are skipped.
		try{
			Global.posBase = this;
			reloadSettingPos();
			
			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main);
			setChangeLayout(this, R.id.layout_main);
			startChange();
			
			//Init
			ImageView imageBarcode = (ImageView)findViewById(R.id.imageBarcode);
			imageBarcode.setOnClickListener(new barcode_click());
			// On phones the separate POS title layout is hidden.
			if (!ArbGlobal.isTab(this))
				findViewById(R.id.layoutTitlePOS).setVisibility(View.GONE);
			Bundle bundle = getIntent().getExtras();
			// A missing "Type" extra reads as 0, which gives the sales title.
			int type = bundle.getInt("Type", 0);
			isPharmacy = (type == 1);
			maxDemo = ArbDbConst.maxCountDemo();
			if (isPharmacy) {
				titleText = Global.getLang(R.string.pharmacy);
			} else {
				titleText = Global.getLang(R.string.sales);
			}
			reloadTitle();
		} catch (Exception ex) {
			Global.addError("277", ex);
		}
		// Called outside the try, so the total font is loaded even if setup above failed.
		loadFontTotal();
	}

	@Override
	public void setStateButton(boolean isEnable) {
		super.setStateButton(isEnable);
		findViewById(R.id.butCash).setEnabled(isEnable);
		findViewById(R.id.butHoldBill).setEnabled(isEnable);
		findViewById(R.id.butDeleteBill).setEnabled(isEnable);
	}
	
	@Override
	public void startSetting() {
		try {
			//Setting
			isEditRow = false; //Not allow edit rows
			detailsID = R.layout.box_details_sales;
			isSearchButton = true;
			codeField = "Number"; 				//Fields from Tables
			nameField = "Date";
			latinNameField = "Date";
			tableName = "Pos";
			isAdd = User.isAdd(posPatternsGUID);
			isModified = User.isModified(posPatternsGUID);
			isDelete = User.isDelete(posPatternsGUID);
			//Init
			editNumber = (EditText)findViewById(R.id.editNumber);
			editBarcode = (EditText)findViewById(R.id.editBarcode);
			editBarcode.setOnKeyListener(new barcode_enter());
			ImageView imageMenu = (ImageView)findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new menu_click());
			
			LinearLayout layoutDiscountCelsius = (LinearLayout)findViewById(R.id.layoutDiscountCelsius);
			// Each layout gets its own tag but its own new total_click instance; the tag alone
			// decides the action.
			layoutDiscountCelsius.setTag(discountCelsiusID);
			layoutDiscountCelsius.setOnClickListener(new total_click());
			LinearLayout layoutDiscountValue = (LinearLayout)findViewById(R.id.layoutDiscountValue);
			layoutDiscountValue.setTag(discountValueID);
			layoutDiscountValue.setOnClickListener(new total_click());
			LinearLayout layoutPayment = (LinearLayout)findViewById(R.id.layoutPayment);
			layoutPayment.setTag(paymentID);
			layoutPayment.setOnClickListener(new total_click());
			Button butCashPrint = (Button)findViewById(R.id.butCashPrint);
			// A long press prints with latin names; print_latin_clicker consumes the press.
			butCashPrint.setOnLongClickListener(new print_latin_clicker());
			//Total
			textDiscountCelsius = (TextView)findViewById(R.id.textDiscountCelsius);
			textDiscountValue = (TextView)findViewById(R.id.textDiscountValue);
			textTax = (TextView)findViewById(R.id.textTax);
			textPayment = (TextView)findViewById(R.id.textPayment);

			textTotal = (TextView)findViewById(R.id.textTotal1);
			textDiscount = (TextView)findViewById(R.id.textDiscount);
			textNetPayment = (TextView)findViewById(R.id.textNetPayment);
			textRemainingAmount = (TextView)findViewById(R.id.textRemainingAmount);
			
			textPayType = (TextView)findViewById(R.id.textPayType);
			textPayType.setOnClickListener(new paytype_click());
			textBill = (TextView)findViewById(R.id.textBill);
			textCustomers = (TextView)findViewById(R.id.textCustomers);
			
			textCustomers.setOnClickListener(new customers_click());
			setPayType(0);
			
			// clearRow must follow the view lookups: its setters store the tags that reloadTotal
			// casts back to Double, and an unset tag would make the unboxing throw.
			clearRow();
			getRowGuid();
			startChange();
			if (!isUnity) {
				findViewById(R.id.layoutUnity).setVisibility(View.GONE);
			}
			if (!isNotes) {
				findViewById(R.id.layoutNotes).setVisibility(View.GONE);
			}
			// Users without delete rights do not see the delete-bill area at all.
			if (!isDelete) {
				findViewById(R.id.layoutDeleteBill).setVisibility(View.GONE);
			}
			
			startWebOrders();
		} catch (Exception ex) {
			Global.addError("278", ex);
		}
	}

	@Override
	public void clearRow() {
		// Keeps reloadTotal from writing the title while the reset is half done; the finally
		// clears it even when a step throws.
		isHoldTotal = true;
		super.clearRow();
		try {
			indexDetails = -1;
			isRateDisc = Setting.isRateDisc;
			isRateTax = Setting.isRateTax;
			
			// setCustomers sets the customer's pay type when it finds the row, and the next line
			// then overrides it with defPayType.
			setCustomers(defCustGUID);
			setPayType(defPayType);
			
			// A non-zero default discount goes to one field and the other is zeroed. Example:
			// discDef 5 with isRateDisc gives 5% and value 0; without isRateDisc it gives a fixed
			// 5 and 0%.
			if (Setting.discDef != 0) {
				if (Setting.isRateDisc) {
					setDiscountValue(0);
					setDiscountCelsius(Setting.discDef);
				} else {
					setDiscountCelsius(0);
					setDiscountValue(Setting.discDef);
				}
			} else {
				setDiscountCelsius(0);
				setDiscountValue(0);
			}
			
			setPayment(0);
			int number = getNewNumber();
			setBill(number);

			reloadDetails(true);
			reloadTotal();
			startChange();
		} catch (Exception ex) {
			Global.addError("279", ex);
		} finally {
			isHoldTotal = false;
		}
	}

	@Override
	public double getNumberCal() {
		double value = 0.0;
		try {
			String res = editNumber.getText().toString();
			editNumber.setText("");
			value = ArbConvert.StrToDouble(res);
		} catch (Exception E) {
			Global.addError("280", E);
		}
		return value;
	}

	public void setCustomers(String guid) {
		// Looks up the customer by GUID. On a hit it stores the GUID, shows the name (prefixed by
		// the code, e.g. "C01- Name", when Setting.isShowCode is set) and applies defPayCust. On
		// no row nothing changes.
		try {
			String sql = " select GUID, Code, " + Global.getFieldName() + " as Name from Customers as cust " +
					" where GUID = '" + guid + "' ";			
			ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(sql);
				c.moveToFirst();
				if (!c.isAfterLast()) {
					currectCustomersGUID = c.getGuid("GUID");
					String name = c.getStr("Name");
					if (Setting.isShowCode) {
						name = c.getStr("Code") + "- " + name;
					}
					textCustomers.setText(Global.getLang(R.string.customer) + ": " + name);
					
					setPayType(defPayCust);
				}
			} finally {
				// The cursor is closed even when reading a column throws.
				if (c != null) c.close();
			}
		} catch (Exception ex) {
			Global.addError("282", ex);
		}
	}
	
	public void setPayType(int index) {
		try {
			// indexPayType is assigned before the label lookup, so it holds the new index even if
			// Const.itemsPayment has no entry at that index.
			indexPayType = index;
			textPayType.setText(Global.getLang(R.string.payment) + ": " + Global.getLang(Const.itemsPayment[index]));
		} catch (Exception ex) {
			Global.addError("282", ex);
		}
	}

	public void setDiscountCelsius(double value) {
		// The tag keeps the raw double that reloadTotal and saveBill use; the text is only the
		// formatted label with a percent sign.
		try {
			textDiscountCelsius.setText(Global.lang.getLang(R.string.discount_celsius) + ": " + ArbDbFormat.price(value, true) + "%");
			textDiscountCelsius.setTag(value);
		} catch (Exception ex) {
			Global.addError("282", ex);
		}
	}

	public void setDiscountValue(double value) {
		// Tagged like the percentage discount. reloadTotal uses this value only when the
		// percentage tag is 0.
		try {
			textDiscountValue.setText(Global.lang.getLang(R.string.discount_value) + ": " + ArbDbFormat.price(value, true));
			textDiscountValue.setTag(value);
		} catch (Exception ex) {
			Global.addError("283", ex);
		}
	}
	
	public void setPayment(double value) {
		// reloadTotal subtracts this tag from the net total to show the remaining amount; saveBill
		// reads it but does not pass it to the saved row.
		try {
			textPayment.setText(Global.lang.getLang(R.string.payment) + ": " + ArbDbFormat.price(value, true));
			textPayment.setTag(value);
		} catch (Exception ex) {
			Global.addError("285", ex);
		}
	}
	
	public void setBill(int number) {
		// The tag keeps the bill number as an Integer.
		try {
			textBill.setText(Global.lang.getLang(R.string.bill) + ": " + Integer.toString(number));
			textBill.setTag(number);
		} catch (Exception ex) {
			Global.addError("291", ex);
		}
	}
	
	public void addNumber(String num) {
		// Edits the keypad string. "-" toggles a leading minus: "12" becomes "-12" and "-12"
		// becomes "12". A digit after a lone "0" replaces it, so "0" then "5" gives "5". A leading
		// point is padded: "0" then "." gives "." and then "0.".
		try {
			String s = editNumber.getText().toString();
			if (num.equals("-")) {
				if (s.indexOf("-") == 0) {
					s = s.substring(1, s.length());
				} else {
					s = "-" + s;
				}
			} else {
				if (s.equals("0")) {
					s = num;
				} else {
					s = s + num;
				}
				if (s.equals("00")) {
					s = "0";
				}
				if (s.equals(".")) {
					s = "0.";
				}
			}
			editNumber.setText(s);
		} catch (Exception ex) {
			Global.addError("292", ex);
		}
	}
	
	public void clickNumber1(View view) {
		addNumber("1");
	}
	
	public void clickNumber2(View view) {
		addNumber("2");
	}
	
	public void clickNumber3(View view) {
		addNumber("3");
	}
	
	public void clickNumber4(View view) {
		addNumber("4");
	}

	public void clickNumber5(View view) {
		addNumber("5");
	}
	
	public void clickNumber6(View view) {
		addNumber("6");
	}
	
	public void clickNumber7(View view) {
		addNumber("7");
	}
	
	public void clickNumber8(View view) {
		addNumber("8");
	}

	public void clickNumber9(View view) {
		addNumber("9");
	}
	
	public void clickNumber0(View view) {
		addNumber("0");
	}
	
	public void clickComma(View view) {
		// Allows only one decimal point per entry.
		if (editNumber.getText().toString().indexOf(".") < 0)
			addNumber(".");
	}

	public void clickMinus(View view) {
		addNumber("-");
	}
	
	public void clickClear(View view) {
		editNumber.setText("");
	}
	
	public void clickDeleteNum(View view) {
		// Drops the last character; an empty entry stays empty.
		try {
			String s = editNumber.getText().toString();
			if (s.length() == 1) {
				s = "";
			} else if (s.length() > 1) {
				s = s.substring(0, s.length()-1);
			}
			editNumber.setText(s);
		} catch (Exception ex) {
			Global.addError("293", ex);
		}
	}
	
	public void clickNext(View view) {
		
	}
	
	public void clickScreenClear(View view) {
		clearRow();
	}
	
	public void clickSearch(View view) {
		searchMaterials();
	}

	@Override
	public String getwhereAdapter() {
		super.getwhereAdapter();
		String where;
		if (isShowHoldBill) {
			where = " (PosPatternsGUID = '" + posPatternsGUID + "') and (IsExport = 0) ";
			where += " and (StateBill = " + Integer.toString(1) + ") ";
			where += " and (Pos.UserGUID = '" + Global.userGUID + "') ";
		} else {
			where = whereField;
		}
		return where;
	}
	
	public void clickBill(View view) {
		// clickBill and clickOutstandingBills differ only in the flag read by getwhereAdapter;
		// both open the search with no text.
		isShowHoldBill = false;
		dialogSearch("");
	}
	
	public void clickOutstandingBills(View view) {
		isShowHoldBill = true;
		dialogSearch("");
	}
	
	public void clickHoldBill(View view) {
		// Marks the bill as held before saving; clickCash below saves the same bill with state 0.
		stateBill = 1;
		addOrModified(true);
	}
	
	public void clickCash(View view) {
		stateBill = 0;
		addOrModified(true);
	}
	
	public void clickPrintPos(boolean isLatinName) {
		// In Branch mode printing is handed to clickPrintBranch. Otherwise an unmodified bill is
		// printed as stored. A modified one is first saved with stateBill 2 and printed only if
		// the save succeeded, then cleared when isCloseAfterPrint or Setting.isNewAfterSave is
		// set.
		try {
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Branch) {
				clickPrintBranch(isLatinName, true);

			} else {
				if (!isModifiedHold) {
					printPOS(currentGuid, false, this, isLatinName, Global.userGUID, isCloseAfterPrint);
				} else {
					stateBill = 2;
					if (addOrModified(false)) {
						printPOS(currentGuid, false, this, isLatinName, Global.userGUID, isCloseAfterPrint);
						if (isCloseAfterPrint || Setting.isNewAfterSave)
							clearRow();
					}
				}
			}
		} catch (Exception ex) {
			Global.addError("275", ex);
		}
	}

	public void clickCashPrint(View view) {
		clickPrintPos(false);
	}
	
	public void clickOpenStairs(View view) {
		openCashDrawerNew();
	}

	@Override
	public void getRecord(String guid) {
		super.getRecord(guid);
		indexDetails = -1;
		try {
			String where = " where GUID = '" + guid + "'";
			String sql = " select Number, NumberDay, GUID, CustomerGUID, HostGUID, TableGUID, Date, PayType, StateBill, Notes, Total, Disc, DiscCelsius, Extra, Tax from " + tableName;
			sql = sql + where;
			ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(sql);
				c.moveToFirst();
				if (!c.isAfterLast()) {
					setBill(c.getInt("Number"));
					setDiscountCelsius(c.getDouble("DiscCelsius"));
					setDiscountValue(c.getDouble("Disc"));
					setPayment(0);
					// The stored PayType is applied after setCustomers, so it overrides the
					// customer's default pay type.
					setCustomers(c.getGuid("CustomerGUID"));
					setPayType(c.getInt("PayType"));
				} 
			} finally {
				if (c != null) c.close();
			}
			// Details and totals reload even when no row matched, using whatever header values
			// were already shown.
			reloadDetails(true);
			reloadTotal();
		} catch (Exception E) {
			Global.addError("071", E);
		}
	}
	
	private class barcode_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Scan results are handled in onActivityResult, which reads SCAN_RESULT for request
			// code 0.
			Global.openBarcode(PosSales.this);
		}
	}
	
	private class barcode_enter implements View.OnKeyListener {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			try {
				// Only the key-down of Enter triggers a search, and returning true consumes it;
				// every other key returns false and is handled normally.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					String barcode = editBarcode.getText().toString().trim();
					searchBarcode(barcode);
					return true;
				}
			} catch (Exception ex) {
				Global.addError("294", ex);
			}
			return false;
		}
	}
	
	private boolean searchBarcode(String barcode) {
		// Looks the text up first in the three barcode columns, then in code, name and latin name,
		// all compared case-insensitively. A match adds the material with the keypad quantity and
		// clears both inputs; empty input returns false without a query.
		boolean found = false;
		String s = barcode.trim();
    	if (!s.equals("")) {
    		// Quotes doubled so the value stays a SQL string literal
    		String sqlValue = s.replace("'", "''");
    		String guid = Global.con.getValueGuid("Materials", "GUID", 
    				" UPPER(Barcode) = '" + sqlValue.toUpperCase() + "'" +
    				" or UPPER(Barcode2) = '" + sqlValue.toUpperCase() + "'" +
    				" or UPPER(Barcode3) = '" + sqlValue.toUpperCase() + "' ");
    		if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
    			double qty = ArbConvert.StrToDouble(editNumber.getText().toString());
				// A zero keypad quantity becomes 1, so a scan with an empty or zero entry adds one
				// unit; with "3" entered it adds three.
				if (qty == 0) qty = 1;
    			// The scanned text goes to addMaterial only for barcode matches; a code or name
    			// match passes an empty string.
    			addMaterial(guid, qty, s, false);
    			editBarcode.setText("");
    			editNumber.setText("");
    			found = true;
    		} else {
    			guid = Global.con.getValueGuid("Materials", "GUID", 
        				"UPPER(Code) = '" + sqlValue.toUpperCase() + "'" +
        				" or UPPER(Name) = '" + sqlValue.toUpperCase() + "'" +
        				" or UPPER(LatinName) = '" + sqlValue.toUpperCase() + "'");
    			if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
	    			double qty = ArbConvert.StrToDouble(editNumber.getText().toString());
					if (qty == 0) qty = 1;
	    			addMaterial(guid, qty, "", false);
	    			editBarcode.setText("");
	    			editNumber.setText("");
    				found = true;
    			} else {
					// On a miss the text stays selected, so the next scan or typing replaces it.
					editBarcode.selectAll();
					Global.addMes("searchBarcode: Select ALL");
				}
    		}
    	}
    	return found;
	}

	@Override
	public boolean addRow(boolean isClear) {
		super.addRow(isClear);
		// The bill is saved as a new row through saveBill, and saveBill's result is returned.
		return saveBill(isClear, true);
	}
	
	@Override
	public boolean modifiedRow(boolean isClear) {
		super.modifiedRow(isClear);
		// Same as addRow but saves over the current row.
		return saveBill(isClear, false);
	}
	
	private void searchMaterials() {
		// Builds and shows the materials search dialog. A new dialog is made only when none is
		// showing, so repeated taps do not stack dialogs.
		try {
			if (dialogMaterials == null || !dialogMaterials.isShowing()) {
				dialogMaterials = new Dialog(this);
				dialogMaterials.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogMaterials.setContentView(R.layout.search_materials);
				Global.setLayoutLang(dialogMaterials, R.id.layout_main);
				Global.setColorLayout(null, dialogMaterials, R.id.layout_main, true);
				dialogMaterials.setTitle(Global.act.getLang(R.string.search));
				
				listMaterial = (ListView)dialogMaterials.findViewById(R.id.listMaterial);
				
					Button butCode = (Button)dialogMaterials.findViewById(R.id.butCode);
					butCode.setTag(searchCode);
					butCode.setOnClickListener(new mat_clicker());
					Button butName = (Button)dialogMaterials.findViewById(R.id.butName);
					butName.setTag(searchName);
					butName.setOnClickListener(new mat_clicker());
					Button butBarcode = (Button)dialogMaterials.findViewById(R.id.butBarcode);
					butBarcode.setTag(searchBarcode);
					butBarcode.setOnClickListener(new mat_clicker());
					Button butPrice = (Button)dialogMaterials.findViewById(R.id.butPrice);
					butPrice.setTag(searchPrice);
					butPrice.setOnClickListener(new mat_clicker());
					
					Button butOK = (Button)dialogMaterials.findViewById(R.id.buttonOK);
					butOK.setTag(searchOK);
					butOK.setOnClickListener(new mat_clicker());
					Button butCancel = (Button)dialogMaterials.findViewById(R.id.buttonCancel);
					butCancel.setTag(searchCancel);
					butCancel.setOnClickListener(new mat_clicker());
				
				editSearch = (EditText)dialogMaterials.findViewById(R.id.editSearch);
				// Every edit of the search text re-runs the query.
				editSearch.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
						setAdapterMaterial(editSearch.getText().toString());
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}
				});
				
				editGroups = (GroupsEdit)dialogMaterials.findViewById(R.id.editGroups);
				editGroups.execute(this);
				// Changing the group also re-runs the query with the current search text.
				editGroups.addTextChangedListener(new TextWatcher() {				
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
						setAdapterMaterial(editSearch.getText().toString());
					}
				});
				dialogMaterials.setCanceledOnTouchOutside(true);
				dialogMaterials.show();
				// Called after show: it sets name mode, enables the other buttons and fills the
				// list for the first time.
				setButton(searchName);
			}
		} catch (Exception e) {
			Global.addError("298", e);
		}
	}
	
	/**
	 * Builds the materials query: visible items only, narrowed to the chosen group, plus one LIKE
	 * filter on the column picked by typeSearch. Empty text lists every visible item of the group;
	 * e.g. "ab" in code mode adds Code like '%ab%'.
	 */
	private void setAdapterMaterial(String find) {
		try {
			// Quotes doubled so the value stays a SQL string literal
			String findSql = find.replace("'", "''");
        	String sql = "select GUID, Code, " + Global.getFieldName() + " as Name, " + getPriceField() + " as Price, " +
        			"0 as Qty from Materials ";
			sql += " where (IsView = 1) ";
			String guidGroup = editGroups.getGUID();
			if (!guidGroup.equals("00000000-0000-0000-0000-000000000000")) {
				sql += " and (GroupGUID = '" + guidGroup + "') ";
			}
			if (!find.equals("")) {
				if (typeSearch == searchCode) {
					sql += " and (Code like '%" + findSql + "%') ";
				}
				if (typeSearch == searchName) {
					sql += " and (" + Global.getFieldName() + " like '%" + findSql + "%') ";
				}
				if (typeSearch == searchBarcode) {
					sql += " and (Barcode like '%" + findSql + "%') ";
				}
				if (typeSearch == searchPrice) {
					sql += " and (" + getPriceField() + " like '%" + findSql + "%') ";
				}
			}
        	final SearchMaterialAdapter adapter = new SearchMaterialAdapter(dialogMaterials, sql);
        	listMaterial.setAdapter(adapter);
        	listMaterial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					// A tap adds the tapped material through the one-argument addMaterial and
					// closes the dialog; a null row is ignored.
					if (adapter.row[pos] != null) {
						addMaterial(adapter.row[pos].guid);
						dialogMaterials.dismiss();
					}
				}
			});
		} catch (Exception ex) {
        	// Query errors are shown to the user as a toast and also logged.
        	Toast.makeText(PosSales.this, " Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        	Global.addError("103", ex);
		}
	}
	
	private class mat_clicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// The four mode tags switch the search column; OK and Cancel both just close the
				// dialog.
				int id = (Integer)v.getTag();
				if (id == searchCode) {
					setButton(searchCode);
				} else if (id == searchName) {
					setButton(searchName);
				} else if (id == searchBarcode) {
					setButton(searchBarcode);
				} else if (id == searchPrice) {
					setButton(searchPrice);
				} else if (id == searchOK) {
					dialogMaterials.dismiss();
				} else {
					dialogMaterials.dismiss();
				}
			} catch (Exception e) {
				Global.addError("300", e);
			}
		}
	}
	
	private void setButton(int searchType) {
		// The button of the active mode is disabled so it reads as selected. The mode is then
		// stored and the list re-queried with the current text.
		try {
			Button butCode = (Button)dialogMaterials.findViewById(R.id.butCode);
			butCode.setEnabled(searchType != searchCode);
			Button butName = (Button)dialogMaterials.findViewById(R.id.butName);
			butName.setEnabled(searchType != searchName);
			Button butBarcode = (Button)dialogMaterials.findViewById(R.id.butBarcode);
			butBarcode.setEnabled(searchType != searchBarcode);
			Button butPrice = (Button)dialogMaterials.findViewById(R.id.butPrice);
			butPrice.setEnabled(searchType != searchPrice);
			typeSearch = searchType;	
			setAdapterMaterial(editSearch.getText().toString());
		} catch (Exception e) {
			Global.addError("299", e);
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Scan results arrive with request code 0. A successful scan is searched like a typed
        // barcode, and a cancel shows a message.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                searchBarcode(contents);
            } else if (resultCode == RESULT_CANCELED) {
                showMes(Global.getLang(R.string.cancel_barcode));
            }
        }
    }
	
	@Override
	public void reloadTotal() {
		try {
			double total = detailsAdapter.getTotal();
			double payment = (Double)textPayment.getTag();
			double discountCelsius = (Double)textDiscountCelsius.getTag();
			double discount = (Double)textDiscountValue.getTag();
			double extra = 0;
			double tax = Setting.taxDef;
			
			textTotal.setText(Global.lang.getLang(R.string.total) + ": " + ArbDbFormat.price(total, true));
			
			if (total != 0) {
				if (discountCelsius != 0) {
					discount = total * discountCelsius / 100;
				}
				total = total - discount + extra;
				if (Setting.isRateTax) {
					total += total * tax / 100;
				} else {
					total += tax;
				}
			}
			
			// The tax label shows the rate with "%" in rate mode, otherwise the fixed amount.
			if (Setting.isRateTax) {
				textTax.setText(Global.lang.getLang(R.string.tax) + ": " + ArbDbFormat.price(tax, true) + "%");
			} else {
				textTax.setText(Global.lang.getLang(R.string.tax) + ": " + ArbDbFormat.price(tax, true));
			}
			textNetPayment.setText(Global.lang.getLang(R.string.net_payment) + ": " + ArbDbFormat.price(total, true));
			textDiscount.setText(Global.lang.getLang(R.string.discount) + ": " + ArbDbFormat.price(discount, true));
			textRemainingAmount.setText(Global.lang.getLang(R.string.remaining_amount) + ": " + ArbDbFormat.price((total - payment), true));
			// The title shows the remaining amount, except while clearRow holds it.
			if (!isHoldTotal) {
				textTitle.setText(ArbDbFormat.price(total - payment));
			}
		} catch (Exception ex) {
			Global.addError("107", ex);
		}
	}
	
	private class total_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				int id = (Integer)v.getTag();
				if (id == discountCelsiusID) {
					double value = getNumberCal();
					setDiscountValue(0);
					setDiscountCelsius(value);
				} else if (id == discountValueID) {
					double value = getNumberCal();
					setDiscountCelsius(0);
					setDiscountValue(value);
				} else if (id == paymentID) {
					double value = getNumberCal();
					setPayment(value);
				}
				reloadTotal();
			} catch (Exception ex) {
				Global.addError("281", ex);
			}
		}
	}
	
	private class menu_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			close();
		}
	}
	
	private class customers_click implements View.OnClickListener {
		@Override
		public void onClick(View view) {
        	try {
				String sql = " select GUID, Number, Code, " + Global.getFieldName() + " as Name from Customers";
				sql += " where IsView = 1 ";
				final ArbDbSearchTable searchCustomers = new ArbDbSearchTable(PosSales.this);
				final PosBillsAdapter adapter = new PosBillsAdapter(null, searchCustomers.dialog, Global.con, sql, true, "", "Name");
				searchCustomers.execute(adapter);
				adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
					@Override
					public void onSetRow(ArbDbGlobal.ArRow r) {
						setCustomers(r.getGuid());
						searchCustomers.close();
					}
				});
        	} catch (Exception e) {
        		Global.addError("116", e);
        	}
		}
	}
	
	private class paytype_click implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			showPayType();
        }
	}
	
	private class print_latin_clicker implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View view) {
			// Returning true consumes the long press.
			clickPrintPos(true);
            return true;
		}
	}
	
	/**
	 * Pay-type buttons carry their index into Const.itemsPayment (0, 1, 2), and Cancel carries -1.
	 */
	private void showPayType() {
		try {
			dialogPayType = new ArbDbDialog(this, R.layout.pay_type, R.string.payment);
			
			Button butCash = (Button)dialogPayType.findViewById(R.id.butCash);
			butCash.setTag(0);
			butCash.setOnClickListener(new paytype_clicker());
			Button butFutures = (Button)dialogPayType.findViewById(R.id.butFutures);
			butFutures.setTag(1);
			butFutures.setOnClickListener(new paytype_clicker());
			Button butBank = (Button)dialogPayType.findViewById(R.id.butBank);
			butBank.setTag(2);
			butBank.setOnClickListener(new paytype_clicker());
	        
	        Button butCancel = (Button)dialogPayType.findViewById(R.id.butCancel);
	        butCancel.setTag(-1);
	        butCancel.setOnClickListener(new paytype_clicker());
			dialogPayType.setCanceledOnTouchOutside(true);
			dialogPayType.show();
		} catch (Exception e) {
			Global.addError("273", e);
		}
	}
	
	private class paytype_clicker implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Cancel (-1) only closes the dialog; the other tags become the new pay type.
			int id = (Integer)view.getTag();
			if (id != -1) setPayType(id);
			dialogPayType.dismiss();
		}
	}
	
	/**
	 * Repeats reloadTotal's arithmetic but keeps tax as a separate amount and rate. In rate mode
	 * taxDef becomes taxCelsius and the amount is computed: 180 after discount at 15 gives tax 27
	 * and totalNet 207. Otherwise taxDef is the amount and the rate stays 0. Host, table and notes
	 * are saved empty and typeBill as 0.
	 */
	public boolean saveBill(boolean isClear, boolean isAdd) {
		boolean saved;
		try {
			double total = detailsAdapter.getTotal();
			double payment = (Double)textPayment.getTag();
			double discountCelsius = (Double)textDiscountCelsius.getTag();
			double discount = (Double)textDiscountValue.getTag();
			double extra = 0f;
			double extraCelsius = 0f;
			double tax = 0f;
			double taxCelsius = 0;
			
			if (Setting.isRateTax) {
				taxCelsius = Setting.taxDef;
			} else {
				tax = Setting.taxDef;
			}

			// A zero item total skips the discount, so a percentage-derived discount is not
			// computed and tax is not added.
			if (total != 0) {
				if (discountCelsius != 0) {
					discount = total * discountCelsius / 100;
				}
				total = total - discount + extra;
				if (Setting.isRateTax) {
					tax = total * taxCelsius / 100;
				}
				total += tax;
			}
        	
        	double totalNet = total;
			String date = Global.getDateNow();
			String dateTime = Global.getDateTimeNow();
			String deliveryDate = Global.getDateTimeNow();
			String customerGuid = currectCustomersGUID;
			String hostGuid = "00000000-0000-0000-0000-000000000000";
			String tableGuid = "00000000-0000-0000-0000-000000000000";
			String notes = "";
			int typeBill = 0;
			
			if (isAdd) {
				saved = addRow(
						isClear,
						discount, discountCelsius, 
						extra, extraCelsius, 
						tax, taxCelsius, 
						totalNet, date, dateTime, deliveryDate, customerGuid, 
						hostGuid, tableGuid, typeBill, indexPayType, notes, 
						stateBill);

			} else {
				saved = modifiedRow(
						isClear,
						discount, discountCelsius, 
						extra, extraCelsius,
						tax, taxCelsius,
						totalNet, date, dateTime, deliveryDate, customerGuid, 
						hostGuid, tableGuid, typeBill, indexPayType, notes, 
						stateBill);
			}
		} catch (Exception e) {
			Global.addError("049", e);
			// Any exception during the save is logged and reported as not saved.
			saved = false;
		}
		return saved;
	}
}
