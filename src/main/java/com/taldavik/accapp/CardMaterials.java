/*
 * Provides the Materials card screen, extending a general database card base class. startSetting
 * binds every view, sets the base class's table, permission, search and delete settings, wires the
 * listeners, and then hands over to super.startSetting. setStartFields declares 65 columns, and
 * addAndModifiedRowFiled binds the same 65 values in the same order, while getRecordFiled copies a
 * cursor row back into the views. The five default-unit radio buttons are kept exclusive by code
 * through the isChangeUnits guard. Barcode scans start from image taps and come back through
 * onActivityResult, and the validation hooks run before a row is added or modified.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.PartsEdit;
import com.taldavik.acclib.PricesEdit;
import com.taldavik.acclib.TaxesEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

public class CardMaterials extends ArbDbCardGeneral {
	/**
	 * Public so code outside this screen can reach the parts picker; its row is hidden unless the
	 * restaurant setting is on.
	 */
	public PartsEdit editParts;
	private EditText editUnity, editUnit2, editUnit3, editUnit4, editUnit5, editUnit2Fact, editUnit3Fact, editUnit4Fact, editUnit5Fact;
	private EditText editWholesale, editWholesale2, editWholesale3, editWholesale4, editWholesale5, editWholesaleHalf, editWholesaleHalf2, editWholesaleHalf3, editWholesaleHalf4, editWholesaleHalf5, editDistributor, editDistributor2, editDistributor3, editDistributor4, editDistributor5;
	private EditText editExport, editExport2, editExport3, editExport4, editExport5, editMafraq, editMafraq2, editMafraq3, editMafraq4, editMafraq5;
	private EditText editConsumer2, editConsumer3, editConsumer4, editConsumer5, editLast, editLast2, editLast3, editLast4, editLast5;
	private EditText editOffer, editOffer2, editOffer3, editOffer4, editOffer5;
	private RadioButton radioDefaultUnity, radioDefaultUnit2, radioDefaultUnit3, radioDefaultUnit4, radioDefaultUnit5;
	/**
	 * Re-entrancy guard for the default-unit radio buttons: while true, the change listeners fired
	 * by programmatic setChecked calls do nothing.
	 */
	private boolean isChangeUnits = false;
	
	private TaxesEdit editTaxes;
	private EditText editBarcode, editBarcode2, editBarcode3, editBarcode4, editBarcode5, editFactory, editSize, editForm;
	private CheckBox checkIsExpire, checkIsSerial, checkIsWeb;
	/**
	 * When false, setCodeParent does nothing, so a code loaded from the database is not replaced
	 * by a generated one.
	 */
	private boolean isChangeParent = true;
	
	public EditText editConsumer;
	public GroupsEdit editGroups;
	private PricesEdit editPrices;
	
	/**
	 * Inflates the card layout before startSetting, because every findViewById in startSetting
	 * depends on it.
	 */
	public void loadCreate(){
		setContentView(R.layout.card_materials);
		startSetting();
	}
	
	/**
	 * Each field set here configures the base class and must be in place before super.startSetting
	 * runs at the end of this method.
	 */
	public void startSetting(){
		try {
			// Caps the number of records when running in demo mode, as the name maxDemo suggests.
			maxDemo = 1000;
			titleText = Global.lang.getLang(R.string.card_materials);
			tableName = "Materials";
			// Add, modify and delete rights all come from the user's permissions under the same
			// "card_materials" key.
			isAdd = User.isAdd("card_materials");
			isModified = User.isModified("card_materials");
			isDelete = User.isDelete("card_materials");
			
			// All five barcode columns are set as search fields, so a lookup can match any barcode
			// of a material.
			searchField1 = "Barcode"; searchField2 = "Barcode2"; searchField3 = "Barcode3"; searchField4 = "Barcode4"; searchField5 = "Barcode5";
			// The array length of 2 matches the indices 0 and 1 passed to addDeleteTable below;
			// adding another table means growing this array too.
			deleteTable = new ArbDbSearchActivity.DeleteTables[2];
			addDeleteTable(0, "PosItems");
			addDeleteTable(1, "BillItems");
		
			isImageCard = true; isColorCard = true; isOrderCard = true;
			
			editUnity = (EditText) findViewById(R.id.editUnity); editUnit2 = (EditText) findViewById(R.id.editUnit2); editUnit3 = (EditText) findViewById(R.id.editUnit3); editUnit4 = (EditText) findViewById(R.id.editUnit4); editUnit5 = (EditText) findViewById(R.id.editUnit5);
			editUnit2Fact = (EditText) findViewById(R.id.editUnit2Fact); editUnit3Fact = (EditText) findViewById(R.id.editUnit3Fact); editUnit4Fact = (EditText) findViewById(R.id.editUnit4Fact); editUnit5Fact = (EditText) findViewById(R.id.editUnit5Fact);
			editWholesale = (EditText) findViewById(R.id.editWholesale); editWholesale2 = (EditText) findViewById(R.id.editWholesale2); editWholesale3 = (EditText) findViewById(R.id.editWholesale3); editWholesale4 = (EditText) findViewById(R.id.editWholesale4); editWholesale5 = (EditText) findViewById(R.id.editWholesale5);
			editWholesaleHalf = (EditText) findViewById(R.id.editWholesaleHalf); editWholesaleHalf2 = (EditText) findViewById(R.id.editWholesaleHalf2); editWholesaleHalf3 = (EditText) findViewById(R.id.editWholesaleHalf3); editWholesaleHalf4 = (EditText) findViewById(R.id.editWholesaleHalf4); editWholesaleHalf5 = (EditText) findViewById(R.id.editWholesaleHalf5);
			editDistributor = (EditText) findViewById(R.id.editDistributor); editDistributor2 = (EditText) findViewById(R.id.editDistributor2); editDistributor3 = (EditText) findViewById(R.id.editDistributor3); editDistributor4 = (EditText) findViewById(R.id.editDistributor4); editDistributor5 = (EditText) findViewById(R.id.editDistributor5);
			editExport = (EditText) findViewById(R.id.editExport); editExport2 = (EditText) findViewById(R.id.editExport2); editExport3 = (EditText) findViewById(R.id.editExport3); editExport4 = (EditText) findViewById(R.id.editExport4); editExport5 = (EditText) findViewById(R.id.editExport5);
			editMafraq = (EditText) findViewById(R.id.editMafraq); editMafraq2 = (EditText) findViewById(R.id.editMafraq2); editMafraq3 = (EditText) findViewById(R.id.editMafraq3); editMafraq4 = (EditText) findViewById(R.id.editMafraq4); editMafraq5 = (EditText) findViewById(R.id.editMafraq5);
			editConsumer = (EditText) findViewById(R.id.editConsumer); editConsumer2 = (EditText) findViewById(R.id.editConsumer2); editConsumer3 = (EditText) findViewById(R.id.editConsumer3); editConsumer4 = (EditText) findViewById(R.id.editConsumer4); editConsumer5 = (EditText) findViewById(R.id.editConsumer5);
			editLast = (EditText) findViewById(R.id.editLast); editLast2 = (EditText) findViewById(R.id.editLast2); editLast3 = (EditText) findViewById(R.id.editLast3); editLast4 = (EditText) findViewById(R.id.editLast4); editLast5 = (EditText) findViewById(R.id.editLast5); 
			editOffer = (EditText) findViewById(R.id.editOffer); editOffer2 = (EditText) findViewById(R.id.editOffer2); editOffer3 = (EditText) findViewById(R.id.editOffer3); editOffer4 = (EditText) findViewById(R.id.editOffer4); editOffer5 = (EditText) findViewById(R.id.editOffer5); 
			checkIsExpire = (CheckBox) findViewById(R.id.checkIsExpire); checkIsSerial = (CheckBox) findViewById(R.id.checkIsSerial); checkIsWeb = (CheckBox) findViewById(R.id.checkIsWeb);
			
			// Each custom picker gets execute(this) right after lookup, which gives it this
			// activity before it is used.
			editTaxes = (TaxesEdit) findViewById(R.id.editTaxes); editTaxes.execute(this); 
			editBarcode = (EditText) findViewById(R.id.editBarcode); editBarcode2 = (EditText) findViewById(R.id.editBarcode2); editBarcode3 = (EditText) findViewById(R.id.editBarcode3); editBarcode4 = (EditText) findViewById(R.id.editBarcode4); editBarcode5 = (EditText) findViewById(R.id.editBarcode5);
			editFactory = (EditText) findViewById(R.id.editFactory); editSize = (EditText) findViewById(R.id.editSize); editForm = (EditText) findViewById(R.id.editForm); 
			
			editGroups = (GroupsEdit) findViewById(R.id.editGroups); editGroups.textViewID = R.id.textGroups; editGroups.execute(this);
			// Choosing a group proposes the next material code inside that group through
			// setCodeParent.
			editGroups.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {public void onSetGuid(String guid, String find) {setCodeParent(guid);}});
			
			editParts = (PartsEdit) findViewById(R.id.editParts); editParts.textViewID = R.id.textParts; editParts.execute(this);
			editPrices = (PricesEdit) findViewById(R.id.editPrices); editPrices.execute(this);
			
			// The parts row is only shown for restaurant setups; the parts value is still read and
			// saved either way.
			if (!Setting.isRestaurant()) findViewById(R.id.layoutParts).setVisibility(View.GONE);
			
			// The tags 10 to 50 are later used as request codes by barcode_click, so
			// onActivityResult can tell which of the five barcode fields a scan belongs to.
			ImageView imageBarcode = (ImageView) findViewById(R.id.imageBarcode); 		imageBarcode.setTag(10); imageBarcode.setOnClickListener(new barcode_click());
			ImageView imageBarcode2 = (ImageView) findViewById(R.id.imageBarcode2); 	imageBarcode2.setTag(20); imageBarcode2.setOnClickListener(new barcode_click());
			ImageView imageBarcode3 = (ImageView) findViewById(R.id.imageBarcode3); 	imageBarcode3.setTag(30); imageBarcode3.setOnClickListener(new barcode_click());
			ImageView imageBarcode4 = (ImageView) findViewById(R.id.imageBarcode4); 	imageBarcode4.setTag(40); imageBarcode4.setOnClickListener(new barcode_click());
			ImageView imageBarcode5 = (ImageView) findViewById(R.id.imageBarcode5); 	imageBarcode5.setTag(50); imageBarcode5.setOnClickListener(new barcode_click());
			
			ImageView imageDiscovery = (ImageView) findViewById(R.id.imageDiscovery);	imageDiscovery.setOnClickListener(new print_click()); 
			
			radioDefaultUnity = (RadioButton) findViewById(R.id.radioDefaultUnity); radioDefaultUnit2 = (RadioButton) findViewById(R.id.radioDefaultUnit2); radioDefaultUnit3 = (RadioButton) findViewById(R.id.radioDefaultUnit3); radioDefaultUnit4 = (RadioButton) findViewById(R.id.radioDefaultUnit4); radioDefaultUnit5 = (RadioButton) findViewById(R.id.radioDefaultUnit5); 
			// Each listener passes a unit index from 0 (Unity) to 4 (Unit5) and ignores isChecked,
			// so a button being unchecked also calls changeUnits.
			radioDefaultUnity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {changeUnits(0);}});
			radioDefaultUnit2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {changeUnits(1);}});
			radioDefaultUnit3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {changeUnits(2);}});
			radioDefaultUnit4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {changeUnits(3);}});
			radioDefaultUnit5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {changeUnits(4);}});
			
			setTab();
			
		} catch (Exception e) {Global.addError("003", e);}
		
		super.startSetting();
		// Applied after super.startSetting, on the general, price and unit layouts.
		gravityTextView(R.id.layoutGeneralFull);
		gravityTextView(R.id.layoutPriceFull);
		gravityTextView(R.id.layoutUnityFull);
		
		setBoldPrice();
	}
	
	/**
	 * Makes the chosen default unit the only one checked. Unchecking the other buttons fires their
	 * listeners again, and the isChangeUnits flag makes those nested calls return at once instead
	 * of recursing. For example, tapping Unit3 calls changeUnits(2), which clears all five buttons
	 * and checks only radioDefaultUnit3.
	 */
	private void changeUnits(int u){
		try{
			if (!isChangeUnits){
				isChangeUnits = true;
				radioDefaultUnity.setChecked(false); radioDefaultUnit2.setChecked(false); radioDefaultUnit3.setChecked(false); radioDefaultUnit4.setChecked(false); radioDefaultUnit5.setChecked(false);
				// Any index other than 1 to 4 falls through to Unity.
				if (u == 4){radioDefaultUnit5.setChecked(true);}
				else if (u == 3){radioDefaultUnit4.setChecked(true);}
				else if (u == 2){radioDefaultUnit3.setChecked(true);}
				else if (u == 1){radioDefaultUnit2.setChecked(true);}
				else {radioDefaultUnity.setChecked(true);}
				isChangeUnits = false;
			}
		}catch (Exception e) {Global.addError("538", e);}	
	}
	/**
	 * Turns the checked button back into the 0 to 4 index that is stored in DefUnit. Buttons are
	 * tested from Unit5 down, so if several were checked the highest wins, and if none is checked
	 * the result is 0.
	 */
	private int getDefUnit(){
		int i=0;
		try{
			if (radioDefaultUnit5.isChecked()){i=4;}
			else if (radioDefaultUnit4.isChecked()){i=3;}
			else if (radioDefaultUnit3.isChecked()){i=2;}
			else if (radioDefaultUnit2.isChecked()){i=1;}	
			else {i=0;}
		}catch (Exception e) {Global.addError("539", e);}
		return i;
	}
	/**
	 * Unlike changeUnits, this sets the guard without testing it, so it works even while a change
	 * is in progress. It is used when loading or clearing a row, so the listeners fired here stay
	 * silent. For example, setDefUnit(7) checks Unity, since only 1 to 4 select the other buttons.
	 */
	private void setDefUnit(int u){
		try{
			isChangeUnits = true;
			radioDefaultUnity.setChecked(false); radioDefaultUnit2.setChecked(false); radioDefaultUnit3.setChecked(false); radioDefaultUnit4.setChecked(false); radioDefaultUnit5.setChecked(false);
			if (u == 4){radioDefaultUnit5.setChecked(true);}
			else if (u == 3){radioDefaultUnit4.setChecked(true);}
			else if (u == 2){radioDefaultUnit3.setChecked(true);}
			else if (u == 1){radioDefaultUnit2.setChecked(true);}
			else {radioDefaultUnity.setChecked(true);}
			isChangeUnits = false;
		}catch (Exception e) {Global.addError("540", e);}	
	}
	/**
	 * Marks one price label bold and blue. The 1 to 6 chain picks Wholesale, WholesaleHalf,
	 * Distributor, Export, Mafraq or Consumer, and any other value picks Last; with defPricePOS at
	 * 6 the Consumer label is used.
	 */
	public void setBoldPrice(){
		try{
 			TextView textPrice;
 			int defPricePOS = 6;

				if (defPricePOS == 1){textPrice =  (TextView) findViewById(R.id.textWholesale);}else		
				if (defPricePOS == 2){textPrice =  (TextView) findViewById(R.id.textWholesaleHalf);}else	
				if (defPricePOS == 3){textPrice =  (TextView) findViewById(R.id.textDistributor);}else
				if (defPricePOS == 4){textPrice =  (TextView) findViewById(R.id.textExport);}else
				if (defPricePOS == 5){textPrice =  (TextView) findViewById(R.id.textMafraq);}else
				if (defPricePOS == 6){textPrice =  (TextView) findViewById(R.id.textConsumer);}else
					{textPrice =  (TextView) findViewById(R.id.textLast);}
		
			textPrice.setTypeface(null, Typeface.BOLD);
			textPrice.setTextColor(Color.BLUE);
 			
 		} catch (Exception e) {Global.addError("009", e);}	
	
	}
	/**
	 * Declares the columns in the exact order that addAndModifiedRowFiled binds them: 5 unit
	 * names, DefUnit, 4 factors, 8 price groups of 5, TaxGUID, 5 barcodes and 3 text fields, 3
	 * GUIDs, and 3 flags, 65 in all. Reordering either list alone shifts every later value into
	 * the wrong column.
	 */
	public void setStartFields(){
		try {
			addField("Unity", TTypeField.String);addField("Unit2", TTypeField.String); addField("Unit3", TTypeField.String); addField("Unit4", TTypeField.String); addField("Unit5", TTypeField.String);
			addField("DefUnit", TTypeField.Int);addField("Unit2Fact", TTypeField.Double); addField("Unit3Fact", TTypeField.Double); addField("Unit4Fact", TTypeField.Double); addField("Unit5Fact", TTypeField.Double);
			addField("Wholesale", TTypeField.Double); addField("Wholesale2", TTypeField.Double); addField("Wholesale3", TTypeField.Double); addField("Wholesale4", TTypeField.Double); addField("Wholesale5", TTypeField.Double);
			addField("WholesaleHalf", TTypeField.Double); addField("WholesaleHalf2", TTypeField.Double); addField("WholesaleHalf3", TTypeField.Double); addField("WholesaleHalf4", TTypeField.Double); addField("WholesaleHalf5", TTypeField.Double); 
			addField("Distributor", TTypeField.Double); addField("Distributor2", TTypeField.Double); addField("Distributor3", TTypeField.Double); addField("Distributor4", TTypeField.Double); addField("Distributor5", TTypeField.Double);
			addField("Export", TTypeField.Double); addField("Export2", TTypeField.Double); addField("Export3", TTypeField.Double); addField("Export4", TTypeField.Double); addField("Export5", TTypeField.Double);
			addField("Mafraq", TTypeField.Double); addField("Mafraq2", TTypeField.Double); addField("Mafraq3", TTypeField.Double); addField("Mafraq4", TTypeField.Double); addField("Mafraq5", TTypeField.Double);
			addField("Consumer", TTypeField.Double); addField("Consumer2", TTypeField.Double); addField("Consumer3", TTypeField.Double); addField("Consumer4", TTypeField.Double); addField("Consumer5", TTypeField.Double);
			addField("Last", TTypeField.Double); addField("Last2", TTypeField.Double); addField("Last3", TTypeField.Double); addField("Last4", TTypeField.Double); addField("Last5", TTypeField.Double); 
			addField("Offer", TTypeField.Double); addField("Offer2", TTypeField.Double); addField("Offer3", TTypeField.Double); addField("Offer4", TTypeField.Double); addField("Offer5", TTypeField.Double);
			
			addField("TaxGUID", TTypeField.Guid);
			addField("Barcode", TTypeField.String); addField("Barcode2", TTypeField.String); addField("Barcode3", TTypeField.String); addField("Barcode4", TTypeField.String); addField("Barcode5", TTypeField.String); addField("Factory", TTypeField.String); addField("Size", TTypeField.String); addField("Form", TTypeField.String);
			addField("PartGUID", TTypeField.Guid); addField("GroupGUID", TTypeField.Guid); addField("PriceGUID", TTypeField.Guid); addField("IsExpire", TTypeField.Boolean); addField("IsSerial", TTypeField.Boolean); addField("IsWeb", TTypeField.Boolean);
		} catch (Exception e) {Global.addError("540", e);}	
	}
	
	/**
	 * The base class clears its own fields first, and then every material field is reset.
	 */
	public void clearRow(boolean isFull){
		super.clearRow(isFull);
		
		try {
			setDefUnit(0);
			editUnity.setText("");  editUnit2.setText(""); editUnit3.setText(""); editUnit4.setText(""); editUnit5.setText("");
			editUnit2Fact.setText(""); editUnit3Fact.setText(""); editUnit4Fact.setText(""); editUnit5Fact.setText("");
			editWholesale.setText(""); editWholesale2.setText(""); editWholesale3.setText(""); editWholesale4.setText(""); editWholesale5.setText("");
			editWholesaleHalf.setText(""); editWholesaleHalf2.setText(""); editWholesaleHalf3.setText(""); editWholesaleHalf4.setText(""); editWholesaleHalf5.setText("");
			editDistributor.setText(""); editDistributor2.setText(""); editDistributor3.setText(""); editDistributor4.setText(""); editDistributor5.setText("");
			editExport.setText(""); editExport2.setText(""); editExport3.setText(""); editExport4.setText(""); editExport5.setText("");
			editMafraq.setText(""); editMafraq2.setText(""); editMafraq3.setText(""); editMafraq4.setText(""); editMafraq5.setText("");
			editConsumer.setText(""); editConsumer2.setText(""); editConsumer3.setText(""); editConsumer4.setText(""); editConsumer5.setText("");
			editLast.setText(""); editLast2.setText(""); editLast3.setText(""); editLast4.setText(""); editLast5.setText("");
			editOffer.setText(""); editOffer2.setText(""); editOffer3.setText(""); editOffer4.setText(""); editOffer5.setText("");
			
			editTaxes.clear();
			
			editBarcode.setText(""); editBarcode2.setText(""); editBarcode3.setText(""); editBarcode4.setText(""); editBarcode5.setText("");
			editFactory.setText(""); editSize.setText(""); editForm.setText("");
			// IsWeb starts checked on a new row, while the other two flags start unchecked.
			checkIsExpire.setChecked(false); checkIsSerial.setChecked(false); checkIsWeb.setChecked(true);
		     
			// Proposes a code for the new row in whatever group the picker still holds.
			setCodeParent(editGroups.getGUID());
		} catch (Exception e) {Global.addError("183", e);}
	}
	/**
	 * Fills the code field with the next code for the given group. It acts only when
	 * isChangeParent is true and the GUID differs from the all-zero GUID string. When
	 * Global.getCode returns "1", the code becomes the group's own code followed by "01"; for
	 * example, group code "12" gives "1201".
	 */
	private void setCodeParent(String guid){
		if (isChangeParent && !guid.equals("00000000-0000-0000-0000-000000000000")){
			String code = Global.getCode(tableName, codeField, " GroupGUID = '" + guid + "'");
			if (code.equals("1")){code = Global.con.getValueStr("Groups", codeField, " GUID = '" + guid + "'", "") + "01";}
			editCode.setText(code);			
		}	
	}
	/**
	 * Turns code generation off while the base class loads the record, so that a group change
	 * during loading cannot overwrite the stored code. It is turned back on afterwards.
	 */
	public void getRecord(String guid){
		isChangeParent = false;
		super.getRecord(guid);
		isChangeParent = true;
	}
	/**
	 * Copies one cursor row into the views, using the same column names declared in
	 * setStartFields. DefUnit goes through setDefUnit so that the radio listeners stay silent.
	 */
	public void getRecordFiled(ArbDbCursor c) {
		try {
			editUnity.setText(c.getStr("Unity"));  editUnit2.setText(c.getStr("Unit2")); editUnit3.setText(c.getStr("Unit3")); editUnit4.setText(c.getStr("Unit4")); editUnit5.setText(c.getStr("Unit5"));
			setDefUnit(c.getInt("DefUnit"));
			editUnit2Fact.setText(c.getStr("Unit2Fact")); editUnit3Fact.setText(c.getStr("Unit3Fact")); editUnit4Fact.setText(c.getStr("Unit4Fact")); editUnit5Fact.setText(c.getStr("Unit5Fact"));
			editWholesale.setText(c.getStr("Wholesale")); editWholesale2.setText(c.getStr("Wholesale2")); editWholesale3.setText(c.getStr("Wholesale3")); editWholesale4.setText(c.getStr("Wholesale4")); editWholesale5.setText(c.getStr("Wholesale5"));
			editWholesaleHalf.setText(c.getStr("WholesaleHalf")); editWholesaleHalf2.setText(c.getStr("WholesaleHalf2")); editWholesaleHalf3.setText(c.getStr("WholesaleHalf3")); editWholesaleHalf4.setText(c.getStr("WholesaleHalf4")); editWholesaleHalf5.setText(c.getStr("WholesaleHalf5"));
			editDistributor.setText(c.getStr("Distributor")); editDistributor2.setText(c.getStr("Distributor2")); editDistributor3.setText(c.getStr("Distributor3")); editDistributor4.setText(c.getStr("Distributor4")); editDistributor5.setText(c.getStr("Distributor5"));
			editExport.setText(c.getStr("Export")); editExport2.setText(c.getStr("Export2")); editExport3.setText(c.getStr("Export3")); editExport4.setText(c.getStr("Export4")); editExport5.setText(c.getStr("Export5"));
			editMafraq.setText(c.getStr("Mafraq")); editMafraq2.setText(c.getStr("Mafraq2")); editMafraq3.setText(c.getStr("Mafraq3")); editMafraq4.setText(c.getStr("Mafraq4")); editMafraq5.setText(c.getStr("Mafraq5"));
			editConsumer.setText(c.getStr("Consumer")); editConsumer2.setText(c.getStr("Consumer2")); editConsumer3.setText(c.getStr("Consumer3")); editConsumer4.setText(c.getStr("Consumer4")); editConsumer5.setText(c.getStr("Consumer5"));
			editLast.setText(c.getStr("Last")); editLast2.setText(c.getStr("Last2")); editLast3.setText(c.getStr("Last3")); editLast4.setText(c.getStr("Last4")); editLast5.setText(c.getStr("Last5"));
			editOffer.setText(c.getStr("Offer")); editOffer2.setText(c.getStr("Offer2")); editOffer3.setText(c.getStr("Offer3")); editOffer4.setText(c.getStr("Offer4")); editOffer5.setText(c.getStr("Offer5")); 
			
			editTaxes.setGUID(c.getStr("TaxGUID"));
			editBarcode.setText(c.getStr("Barcode")); editBarcode2.setText(c.getStr("Barcode2")); editBarcode3.setText(c.getStr("Barcode3")); editBarcode4.setText(c.getStr("Barcode4")); editBarcode5.setText(c.getStr("Barcode5"));
			editFactory.setText(c.getStr("Factory")); editSize.setText(c.getStr("Size")); editForm.setText(c.getStr("Form"));
			editParts.setGUID(c.getStr("PartGUID")); 
			editGroups.setGUID(c.getStr("GroupGUID")); 
			editPrices.setGUID(c.getStr("PriceGUID")); 
			// Any exception while reading is logged under "184", which leaves any fields after the
			// failing one with their previous contents.
			checkIsExpire.setChecked(c.getBool("IsExpire")); checkIsSerial.setChecked(c.getBool("IsSerial")); checkIsWeb.setChecked(c.getBool("IsWeb"));
			
			
		} catch (Exception e) {Global.addError("184", e);}
	}
	
	/**
	 * Binds the 65 values, each with a pre-increment, so the first value goes to slot index + 1.
	 * The method returns the last slot used, so the caller can keep binding after it. For example,
	 * if index arrives as 3, the slots filled are 4 to 68 and the method returns 68. Text from the
	 * number fields is converted with ArbConvert.StrToDouble.
	 */
	public int addAndModifiedRowFiled(ArbDbStatement insert, int index){
		try {

			insert.bindStr(++index, editUnity.getText().toString()); insert.bindStr(++index, editUnit2.getText().toString()); insert.bindStr(++index, editUnit3.getText().toString()); insert.bindStr(++index, editUnit4.getText().toString()); insert.bindStr(++index, editUnit5.getText().toString());
			// The default unit is stored as its 0 to 4 index, computed from the radio buttons.
			insert.bindInt(++index, getDefUnit());
			insert.bindDouble(++index, ArbConvert.StrToDouble(editUnit2Fact.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editUnit3Fact.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editUnit4Fact.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editUnit5Fact.getText().toString()));
			insert.bindDouble(++index, ArbConvert.StrToDouble(editWholesale.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editWholesale2.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editWholesale3.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editWholesale4.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editWholesale5.getText().toString()));
			insert.bindDouble(++index, ArbConvert.StrToDouble(editWholesaleHalf.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editWholesaleHalf2.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editWholesaleHalf3.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editWholesaleHalf4.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editWholesaleHalf5.getText().toString()));
			insert.bindDouble(++index, ArbConvert.StrToDouble(editDistributor.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editDistributor2.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editDistributor3.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editDistributor4.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editDistributor5.getText().toString())); 
			insert.bindDouble(++index, ArbConvert.StrToDouble(editExport.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editExport2.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editExport3.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editExport4.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editExport5.getText().toString()));
			insert.bindDouble(++index, ArbConvert.StrToDouble(editMafraq.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editMafraq2.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editMafraq3.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editMafraq4.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editMafraq5.getText().toString()));
			insert.bindDouble(++index, ArbConvert.StrToDouble(editConsumer.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editConsumer2.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editConsumer3.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editConsumer4.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editConsumer5.getText().toString()));
			insert.bindDouble(++index, ArbConvert.StrToDouble(editLast.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editLast2.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editLast3.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editLast4.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editLast5.getText().toString()));
			insert.bindDouble(++index, ArbConvert.StrToDouble(editOffer.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editOffer2.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editOffer3.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editOffer4.getText().toString())); insert.bindDouble(++index, ArbConvert.StrToDouble(editOffer5.getText().toString()));

			insert.bindGuid(++index, editTaxes.getGUID()); 
			insert.bindStr(++index, editBarcode.getText().toString()); insert.bindStr(++index, editBarcode2.getText().toString()); insert.bindStr(++index, editBarcode3.getText().toString()); insert.bindStr(++index, editBarcode4.getText().toString()); insert.bindStr(++index, editBarcode5.getText().toString()); insert.bindStr(++index, editFactory.getText().toString()); insert.bindStr(++index, editSize.getText().toString()); insert.bindStr(++index, editForm.getText().toString());
			insert.bindStr(++index, editParts.getGUID()); insert.bindStr(++index, editGroups.getGUID()); insert.bindStr(++index, editPrices.getGUID()); insert.bindBool(++index, checkIsExpire.isChecked()); insert.bindBool(++index, checkIsSerial.isChecked()); insert.bindBool(++index, checkIsWeb.isChecked());

		} catch (Exception e) {Global.addError("187", e);}
		// If a bind throws, the index returned is the one reached before the failure, not the full
		// count.
		return index;
	}
	/**
	 * Handles only the five scan request codes set up by the barcode images; other codes are left
	 * to the base class, which has already seen them through the super call. A successful scan's
	 * "SCAN_RESULT" text is trimmed and written into the matching barcode field, and a cancelled
	 * scan shows a message.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == 10 || requestCode == 20 || requestCode == 30 || requestCode == 40 || requestCode == 50){
				if (resultCode == RESULT_OK){
					String contents = data.getStringExtra("SCAN_RESULT");
					if (requestCode == 10) {editBarcode.setText(contents.trim());}
					else if (requestCode == 20) {editBarcode2.setText(contents.trim());}
					else if (requestCode == 30) {editBarcode3.setText(contents.trim());}
					else if (requestCode == 40) {editBarcode4.setText(contents.trim());}
					else if (requestCode == 50) {editBarcode5.setText(contents.trim());}  
				} else if (resultCode == RESULT_CANCELED) {Global.showMes(R.string.cancel_barcode);}
			}			
		}catch (Exception e) {Global.addError("347", e);}
	}
	/**
	 * Runs the material-specific checks before the base checks, and the first failure shows a
	 * message and returns false. A group must be chosen. For each of units 2 to 5, a barcode
	 * without a unit name is rejected, and a unit that has a name or is the default must have a
	 * factor that is not 0. For example, Unit3 named "Box" with factor "0" is rejected.
	 */
	public boolean isCheckBeforeAddModified(){
		
		try {

			if (editGroups.getGUID().equals("00000000-0000-0000-0000-000000000000")) {Global.showMes(R.string.meg_check_group);return false;}
			
			String unit2 = editUnit2.getText().toString().trim(); String  barcode2 = editBarcode2.getText().toString().trim();
			if (unit2.equals("") && !barcode2.equals("")) {Global.showMes(R.string.meg_make_second_factor);return false;}
			boolean isEnable = radioDefaultUnit2.isChecked(); double fact = ArbConvert.StrToDouble(editUnit2Fact.getText().toString());
			if ((!unit2.equals("") || isEnable) && ArbConvert.StrToDouble(editUnit2Fact.getText().toString()) == 0) {Global.showMes(R.string.meg_make_second_factor);return false;}
			
			String unit3 = editUnit3.getText().toString().trim(); String  barcode3 = editBarcode3.getText().toString().trim();
			if (unit3.equals("") && !barcode3.equals("")) {Global.showMes(R.string.meg_make_third_factor);return false;} 
			isEnable = radioDefaultUnit3.isChecked(); fact = ArbConvert.StrToDouble(editUnit3Fact.getText().toString());
			if ((!unit3.equals("") || isEnable) && fact == 0) {Global.showMes(R.string.meg_make_third_factor);return false;}
			
			String unit4 = editUnit4.getText().toString().trim(); String  barcode4 = editBarcode4.getText().toString().trim();
			if (unit4.equals("") && !barcode4.equals("")) {Global.showMes(R.string.meg_make_third_factor);return false;}
			isEnable = radioDefaultUnit4.isChecked(); fact = ArbConvert.StrToDouble(editUnit4Fact.getText().toString());
			if ((!unit4.equals("") || isEnable) && fact == 0) {Global.showMes(R.string.meg_make_third_factor);return false;}
		
			String unit5 = editUnit5.getText().toString().trim(); String  barcode5 = editBarcode5.getText().toString().trim();
			if (unit5.equals("") && !barcode5.equals("")) {Global.showMes(R.string.meg_make_third_factor);return false;}
			isEnable = radioDefaultUnit5.isChecked(); fact = ArbConvert.StrToDouble(editUnit5Fact.getText().toString());
			if ((!unit5.equals("") || isEnable) && fact == 0) {Global.showMes(R.string.meg_make_third_factor);return false;}
			
			
		} catch (Exception e) {Global.addError("185", e);}
		return super.isCheckBeforeAddModified();		
	}
	/**
	 * Only the first barcode is tested for repeats before an add; if it is empty, the base checks
	 * alone decide.
	 */
	public boolean isCheckBeforeAdd(){
		boolean isShow = true;
		
		String barcode = editBarcode.getText().toString().trim();
		if (!barcode.equals("") && !Global.checkBarcode(tableName, barcode)){isShow = false; Global.showMes(R.string.repeater_barcode);}
		else {isShow = super.isCheckBeforeAdd();}
		
		return isShow;	
	}
		
	/**
	 * Each barcode that is not empty is checked in turn, passing currentGuid as well as the table,
	 * and the first repeat stops with a message. If all pass, the result of the base class's
	 * checks is returned.
	 */
	public boolean isCheckBeforeModified(){
		boolean isShow = true;
		
		try {
			String b1 = editBarcode.getText().toString().trim(); String b2 = editBarcode2.getText().toString().trim(); String b3 = editBarcode3.getText().toString().trim(); String b4 = editBarcode4.getText().toString().trim(); String b5 = editBarcode5.getText().toString().trim();
			if (!b1.equals("")){if (!Global.checkBarcode(tableName, b1, currentGuid)){isShow = false; Global.showMes(R.string.repeater_barcode); return isShow;}}
			if (!b2.equals("")){if (!Global.checkBarcode(tableName, b2, currentGuid)){isShow = false; Global.showMes(R.string.repeater_barcode); return isShow;}}
			if (!b3.equals("")){if (!Global.checkBarcode(tableName, b3, currentGuid)){isShow = false; Global.showMes(R.string.repeater_barcode); return isShow;}}
			if (!b4.equals("")){if (!Global.checkBarcode(tableName, b4, currentGuid)){isShow = false; Global.showMes(R.string.repeater_barcode); return isShow;}}
			if (!b5.equals("")){if (!Global.checkBarcode(tableName, b5, currentGuid)){isShow = false; Global.showMes(R.string.repeater_barcode); return isShow;}}
		} catch (Exception e) {Global.addError("541", e);}
	
		isShow = super.isCheckBeforeModified();
		
		return isShow;	
	}

	
	/**
	 * Starts a barcode scan, using the view's Integer tag (10 to 50) as the request code that
	 * onActivityResult reads back.
	 */
	private class barcode_click implements View.OnClickListener{
		public void onClick(View v) {
			try {
				int id = (Integer) v.getTag();  
				Global.openBarcode(CardMaterials.this, id);
			}catch (Exception e) {Global.addError("368", e);}
			
		}
	}
	/**
	 * Opens the barcode printer for the first barcode. If that field is empty, a barcode is first
	 * made from the group's Code followed by the material code, written into the field and saved,
	 * and the printer is not opened when that save fails.
	 */
	private class print_click implements View.OnClickListener{
		public void onClick(View v) {
			
			String barcode = editBarcode.getText().toString();
			if (barcode.equals("")) {
				barcode = Global.con.getValueStr("Groups", "Code", "GUID = '" + editGroups.getGUID() + "'", "");
				barcode = barcode + editCode.getText().toString();
				
				// prefix digits until the barcode is free, at most 10 tries
				for (int i = 0; i < 10; i++) {
					if (barcode.equals("")) break;
					// Each try that is already taken puts the loop counter in front of the current
					// value. For example, if "1201" is taken it becomes "01201", and if that is
					// also taken it becomes "101201".
					if (!Global.checkBarcode(tableName, barcode)) {barcode = Integer.toString(i) + barcode;}
					else {break;}
				}
				// The new barcode has to be in the field before modifiedRow reads it for the save.
				editBarcode.setText(barcode);
				if (modifiedRow(false) == false) return;
			}
			if (!barcode.equals("")){Intent mInt = new Intent(CardMaterials.this, BarcodePrinter.class); mInt.putExtra("Barcode", barcode); startActivity(mInt);}
		}
		
	}
	/**
	 * Builds the tabs on the TabHost in the layout. setup() has to run before addTab when the host
	 * is used outside a TabActivity. General, Units and Price are added in that order, and index 0
	 * (General) is shown first.
	 */
	public void setTab(){
		try {
	        TabHost tabHost = (TabHost) findViewById(R.id.tab_host);
	        tabHost.setup();
	        TabHost.TabSpec tab;
	        
	        tab = tabHost.newTabSpec("tabGeneral"); tab.setIndicator(Global.lang.getLang(R.string.general)); tab.setContent(R.id.tabGeneral); tabHost.addTab(tab);
	        tab = tabHost.newTabSpec("tabUnity"); tab.setIndicator(Global.lang.getLang(R.string.units)); tab.setContent(R.id.tabUnity); tabHost.addTab(tab);
	        tab = tabHost.newTabSpec("tabPrice"); tab.setIndicator(Global.lang.getLang(R.string.price)); tab.setContent(R.id.tabPrice); tabHost.addTab(tab);
	        tab = tabHost.newTabSpec("tabQuick"); tab.setIndicator(Global.lang.getLang(R.string.smart_input)); tab.setContent(R.id.tabQuick);
	        
	        tabHost.setCurrentTab(0);

  		} catch (Exception e) {Global.addError("196", e);}
		
	}
}
