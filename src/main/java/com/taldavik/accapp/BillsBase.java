/*
 * Runs a bill entry screen. The user picks a material by search or barcode scan, then a unit,
 * quantity, price and notes, and addItems appends each line to detailsRow, which BillsAdapter
 * shows in listDetails. reloadTotal works out the net from the adapter total and the discount,
 * extra and tax fields, each read as a rate or an amount. getTotal packs these figures for
 * addRowBill or modifiedRowBill, which write the Bills row, save its details and, when isAutoBonds
 * is set, an entry bond. startSetting must run first because it binds every view that the later
 * methods use.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbEntryBonds;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * The public flags and priceField are read in startSetting, startStateTotal, changeMaterial and
 * reloadUnits, so they need their values before those run.
 */
public class BillsBase extends ArbDbPrinterActivity {
	/**
	 * Made by reloadDetails; getTotal, saveDetails, getTotalRows and deleteRow all read from it.
	 */
	private BillsAdapter billsAdapter;
	private MaterialsEdit editMaterials;    
    private EditText editQty,
    				 editPrice,
    				 editNotesItems,
    				 editTotal,
    				 editNet, 
    				 editDiscount, 
    				 editExtra, 
    				 editTax;
    public CalendarEdit editDate;             
    private Button butTax, butDiscount;
    private Spinner spinnerUnity;
    private UnitsAdapter unitsAdapter;
    
 	/**
 	 * changeMaterial reads a material's default price from the Materials column named by
 	 * priceField, and the value "0" skips that lookup. When either account GUID is left all-zero,
 	 * startStateTotal hides its layout.
 	 */
 	public String priceField = "Consumer", //اسم حقل السعر من جدول المواد
 			      defDiscAccGUID = "00000000-0000-0000-0000-000000000000",
			      defExtraAccGUID = "00000000-0000-0000-0000-000000000000";
 	/**
 	 * isUnity, isPrice and isNotes hide their layouts in startSetting and are passed to
 	 * BillsAdapter. isAutoBonds controls writing an entry bond on save and, when false, hides
 	 * discount, extra and tax. isInput hides only tax.
 	 */
 	public boolean isUnity = true,
 			       isPrice = true,
  			       isNotes = true,                 
  			       isAutoBonds = true,
  			       isInput = false;
 	/**
 	 * Slot of the last row written to detailsRow, with -1 when no row has been added since
 	 * clearRow or getRecord. addItems increments it before writing, so the row count is
 	 * indexDetails + 1.
 	 */
 	private int indexDetails = -1;
 	/**
 	 * Holds 1000 slots, set in startSetting. The whole array is handed to the adapter together
 	 * with the count of used slots.
 	 */
 	private DetailsMaterialAdapter.TListRow[] detailsRow; //صفوف التفاصيل
    /**
     * True when the discount or tax field holds a percentage. clickDiscount and clickTax flip
     * these, clearRow resets them from Setting, and setRowTotal sets them from a stored bill.
     */
    private boolean isRateDisc = false, isRateTax = false;
    /**
     * Material last loaded by changeMaterial. A second callback for the same GUID is ignored, so
     * the user's price, qty and unit are not reset.
     */
    private String guidHoldMaterial = "00000000-0000-0000-0000-000000000000";
    /**
     * Spinner position of the chosen unit. While it is -1, addItems uses unit ID 0, factor 1 and
     * an empty unit name.
     */
    private int posUnity = -1;
    
    public String getDetailsGUID() {
    	return currentGuid;
    }
    
    /**
     * A fresh adapter is built when isStart is true or none exists yet. Otherwise excute is given
     * the rows up to indexDetails + 1, so a new row appears without rebuilding. Errors are logged
     * under 154 and not rethrown.
     */
    public void reloadDetails(boolean isStart) {
		try {
			final ListView list = (ListView)findViewById(R.id.listDetails);
			if(isStart || (billsAdapter == null)) {
				billsAdapter = new BillsAdapter(this, list, detailsRow, getDetailsGUID(), priceField, isUnity, isPrice, isNotes); 
			} else {
				billsAdapter.excute(detailsRow, indexDetails + 1, getDetailsGUID(), false);
			}
			list.setAdapter(billsAdapter);			
		} catch (Exception ex) {
			Global.addError("154", ex);
		}		
    }    
                           
	/**
	 * Binds the views and wires the material search, unit spinner and barcode icon. The discount,
	 * extra and tax watchers are attached only after super.startSetting, so text set during it
	 * does not call reloadTotal.
	 */
	@Override
	public void startSetting() {   
		// Number serves as the record's code and Date as both of its name fields for the inherited
		// record handling.
		codeField = "Number";
		nameField = "Date"; 
		latinNameField = "Date";
		detailsRow = new DetailsMaterialAdapter.TListRow[1000];
		editMaterials = (MaterialsEdit)findViewById(R.id.editMaterials);
		editMaterials.textViewID = R.id.textMaterials;
		editMaterials.execute(this);
		editQty = (EditText)findViewById(R.id.editQty);
		editPrice = (EditText)findViewById(R.id.editPrice);
		editNotesItems = (EditText)findViewById(R.id.editNotesItems);
		editTotal = (EditText)findViewById(R.id.editTotal);
		editNet = (EditText)findViewById(R.id.editNet);
		editDiscount = (EditText)findViewById(R.id.editDiscount);
		editExtra = (EditText)findViewById(R.id.editExtra);
		editTax = (EditText)findViewById(R.id.editTax);
		butTax = (Button)findViewById(R.id.butTax);
		butDiscount = (Button)findViewById(R.id.butDiscount);
		spinnerUnity = (Spinner)findViewById(R.id.spinnerUnity);
		// changeMaterial gets the searched text along with the GUID, so a text that equals a unit
		// barcode can preselect that unit.
		editMaterials.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {	
			@Override
			public void onSetGuid(String guid, String find) {
				changeMaterial(guid, find);               
			}  
		});
		// changeUnity stores the position and may replace the price with that unit's price.
		spinnerUnity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){    
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {            	
				changeUnity(pos);     
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {	            
			}
	    });	             
		//barcode
		ImageView imageBarcode = (ImageView)findViewById(R.id.imageBarcode);    
		imageBarcode.setOnClickListener(new barcode_click());
		super.startSetting();    
		// Reset after the superclass setup, so the first addItems writes slot 0.
		indexDetails = -1;
		editDiscount.addTextChangedListener(editorChange); 
		editExtra.addTextChangedListener(editorChange);
		editTax.addTextChangedListener(editorChange);
		//إخفاء واجهة الوحدة والسعر والملاحظات
		if(!isUnity) {
			findViewById(R.id.layoutUnity).setVisibility(View.GONE);
			findViewById(R.id.layoutUnityItems).setVisibility(View.GONE);
		}
		if(!isPrice) {
			findViewById(R.id.layoutPrice).setVisibility(View.GONE);
			findViewById(R.id.layoutTotal).setVisibility(View.GONE);
			findViewById(R.id.layoutPriceItems).setVisibility(View.GONE);
		}
		if(!isNotes) {
			findViewById(R.id.layoutNotes).setVisibility(View.GONE);
			findViewById(R.id.layoutNotesItems).setVisibility(View.GONE);
		}
		// Runs last so that the discount, extra and tax layouts reflect the account GUIDs and
		// flags in place at this point.
		startStateTotal();
	}	
	
	/**
	 * The save button and both hold flags always change together.
	 */
	public void setStateSave(boolean isSave) {
		if(isSave) {
		    findViewById(R.id.butSave).setEnabled(true);
		    isModifiedHold = true;
		    isDeleteHold = true;
		} else {
		    findViewById(R.id.butSave).setEnabled(false);
		    isModifiedHold = false;
		    isDeleteHold = false;                    
		}
	}
	
	//تفريغ الصف
	@Override
	public void clearRow() {
		// Superclass clearing runs first, then this method resets the bill-level state and the
		// item entry fields.
		super.clearRow();
		try {
			posUnity = -1;
		    //الفوتير
			isRateDisc = Setting.isRateDisc;
			isRateTax = Setting.isRateTax;  
		    //التفاصيل
		    indexDetails = -1;
		    // Each setText on discount, extra or tax below fires editorChange and so calls
		    // reloadTotal.
		    editNotes.setText("");
		    editDiscount.setText("");
		    editExtra.setText("");
		    editTax.setText("");
			// A nonzero default fills the field and sets its key listener to null, so the user
			// cannot type over the default.
			if(Setting.taxDef != 0) {
		    	editTax.setText(ArbDbFormat.price(Setting.taxDef));
				editTax.setKeyListener(null);
		    }
			if(Setting.discDef != 0) {
				editDiscount.setText(ArbDbFormat.price(Setting.discDef));
				editDiscount.setKeyListener(null);
			}    
		    guidHoldMaterial = "00000000-0000-0000-0000-000000000000";
		    editMaterials.clear();     
		    editQty.setText("");
		    editPrice.setText("");
		    editNotesItems.setText("");            
		    // Builds a new BillsAdapter for the current record GUID with indexDetails back at -1.
		    reloadDetails(true);
		} catch (Exception ex) {
			Global.addError("156", ex);
		}
	}
  
	//مراقبة تغيير حقول الخصم والإضافي والضريبة
	private final TextWatcher editorChange = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void afterTextChanged(Editable s) {
			reloadTotal();
		}
	};     
	//اعادة حساب النواقص في الفاتورة      
	public void reloadTotal() {
		try {
			//إعادة تغيير رمز الحقل
			if(isRateTax) {
				// The button label shows the current mode: "%" for a rate and "$" for an amount.
				butTax.setText("%");   
			} else {
				butTax.setText("$");
			}   
			if(isRateDisc) {
			    butDiscount.setText("%");
			} else {
			    butDiscount.setText("$");
			}  
			// If billsAdapter has not been created yet this call throws, and the error goes to the
			// catch with code 407 after the labels are already set.
			double 	total = billsAdapter.getTotal(),
					discount = ArbConvert.StrToDouble(editDiscount.getText().toString()),
					extra = ArbConvert.StrToDouble(editExtra.getText().toString()),
					tax = ArbConvert.StrToDouble(editTax.getText().toString());
			editTotal.setText(ArbDbFormat.price(total));
			//الصافي
			if(total != 0) {
				if(isRateDisc) {
					total = total - (total * discount / 100);
				} else {
					total = total - discount;
				}
				total = total + extra; //الإضافي
				if(isRateTax) {
					total = total + (total * tax / 100);
				} else {
					total = total + tax; 
				}
				editNet.setText(ArbDbFormat.price(total));                
			} else {
				editNet.setText("");                                              
			}
		} catch (Exception ex) {
			Global.addError("407", ex);
		}
	}
	
		
	//اضافة الصنف
	private boolean addItems(String guidMat,
			double qty,
			double price,
			int unityID,
			String unityName,
			double fact,
			String notes) {
		// Reads the material's name and tax. The left join with Coalesce gives an untaxed material
		// an empty TaxName and a TaxPrice of 0. A matching material gets a new row with a fresh
		// GUID and number = slot + 1, for example slot 2 gets number 3. An unknown GUID adds
		// nothing. Returns true on every path, including after a logged error.
		try {
        String sql = " select ";
        sql += " Materials.GUID, ";
        // Global.getFieldName chooses which name column is read. It is aliased to Name so
        // getStr("Name") works either way.
        sql += "Materials." + Global.getFieldName() + " as Name ";
        sql += " , Coalesce(Taxes." + Global.getFieldName() + ", '') as TaxName ";
        sql += " , Coalesce(Taxes.Price, 0) as TaxPrice ";
        sql += " from Materials ";
		sql += " left join Taxes as Taxes on Taxes.GUID = TaxGUID ";
        sql += " where Materials.GUID = '" + guidMat + "'";
        
        ArbDbCursor c = null;
        try {
            c = Global.con.rawQuery(sql);
            c.moveToFirst();
            // An empty result leaves the cursor after the last row, so no row is appended and
            // indexDetails is unchanged.
            if(!c.isAfterLast()) {
				indexDetails++;
				detailsRow[indexDetails] = new DetailsMaterialAdapter.TListRow();
				detailsRow[indexDetails].number = indexDetails + 1;
				detailsRow[indexDetails].guid = Global.newGuid();
				detailsRow[indexDetails].matGUID = c.getGuid("GUID");
				detailsRow[indexDetails].matName = c.getStr("Name");
				detailsRow[indexDetails].price = price;  
				detailsRow[indexDetails].qty = qty;
				detailsRow[indexDetails].fact = fact;
				detailsRow[indexDetails].unityID = unityID;
				detailsRow[indexDetails].unityName = unityName;
				detailsRow[indexDetails].notes = notes;            
				detailsRow[indexDetails].taxName = c.getStr("TaxName");
				detailsRow[indexDetails].taxPrice = c.getDouble("TaxPrice");
				// The adapter must receive the new row before setSelect can find it by GUID.
				reloadDetails(false);
				billsAdapter.setSelect(detailsRow[indexDetails].guid);
			}
        } finally {
            // The cursor is closed in finally, so it is released even when reading a column
            // throws.
            if(c != null) c.close();
        }				
	    reloadTotal();                              
		} catch (Exception ex) {
			Global.addError("116", ex);
		}   
		reloadTotal();
		return true;
	}              
	   
	//اضافة الصنف
	public void addItems(boolean isMes) {
		// With isMes false, an entry missing its material or quantity is dropped without a
		// message.
		try {
			double price = ArbConvert.StrToDouble(editPrice.getText().toString());
			// When prices are hidden, lines are stored at price 0, whatever the hidden field
			// holds.
			if(!isPrice) price = 0 ;
			double qty = ArbConvert.StrToDouble(editQty.getText().toString());
			int unityID = 0;
			double fact = 1;
			String unityName = "";
			// Unit data is read from the adapter at the stored spinner position; with no unit
			// chosen, the defaults above stand.
			if(posUnity != -1) {
				unityID = unitsAdapter.getID(posUnity);
				fact = unitsAdapter.getFact(posUnity);
				unityName = unitsAdapter.getName(posUnity);
			}
			String notes = editNotesItems.getText().toString();
			String guidMat = editMaterials.getGUID();
			if(guidMat.equals("00000000-0000-0000-0000-000000000000")) {
				if(isMes) Global.showMes(R.string.meg_check_material);
			} else if(qty == 0) {
				if(isMes) Global.showMes(R.string.meg_check_qty);    
			} else {
				addItems(guidMat, qty, price, unityID, unityName, fact, notes);
				// Resetting guidHoldMaterial lets the same material be picked again with its price
				// and unit reloaded.
				guidHoldMaterial = "00000000-0000-0000-0000-000000000000";
				editMaterials.clear();
				editPrice.setText("");
				editQty.setText("");
				editNotesItems.setText("");
				reloadTotal();  
			}
		} catch (Exception ex) {
			Global.addError("145", ex);
		}    
	}
	
	//عند تغيير الوحدات
	private void changeUnity(int pos) {
		// Does nothing until reloadUnits has made an adapter. The unit's factor is kept in
		// editQty's tag. The price is replaced only when both factor and price are nonzero, so a
		// unit without its own price keeps the material's price.
		try {
			if(unitsAdapter != null) {
				posUnity = pos;
				double price = unitsAdapter.getPrice(pos);
				double fact = unitsAdapter.getFact(pos); 
				editQty.setTag(fact);
				if((fact != 0) && (price != 0)) {
					editPrice.setText(ArbDbFormat.priceNone(price));        
				}
			}
		} catch (Exception ex) {
			Global.addError("147", ex);
		} 
	}
	
	//عند تغيير المواد
	private void changeMaterial(String guid, String find) {
	    // A zero GUID clears the price and quantity and reloads units for it. A new GUID loads the
	    // price from priceField, sets qty 1 and loads its units. The same GUID as guidHoldMaterial
	    // changes nothing.
	    try {               
			if(guid.equals("00000000-0000-0000-0000-000000000000")) {
				editPrice.setText("");
				editQty.setText("");
				editQty.setTag(0);
				guidHoldMaterial = "00000000-0000-0000-0000-000000000000";
				reloadUnits(guid);
			} else if(!guidHoldMaterial.equals(guid)) {
				guidHoldMaterial = guid;
				//السعر
				double price = 0;
				double qty = 1;
				// When the price is read, a material with no value in priceField gets the 0.0
				// default.
				if(!priceField.equals("0")) {
					price = Global.con.getValueDouble(
							"Materials",
							priceField,
							"GUID = '" + guid + "'",
							0.0);
				}
				editPrice.setText(ArbDbFormat.priceNone(price));
				editQty.setText(ArbDbFormat.qtyNone(qty));
				editQty.setTag(1);  
				reloadUnits(guid);
				// A failure while matching unit barcodes is logged under 491. The price and units
				// already loaded stay.
				try {
					if(unitsAdapter != null) {
						for (int i = 0; i < unitsAdapter.rowCount; i++) {
							//باركود الوحدة
							if(unitsAdapter.row[i].barcode.equals(find)) {
								spinnerUnity.setSelection(i);
								return;
							}                      
						}
					}                         
				} catch (Exception ex) {
					Global.addError("491", ex);
				}
			}              
	    } catch (Exception ex) {
			Global.addError("525", ex);
	    }
	}
	
	//تحميل واجهة الوحدات
	public void reloadUnits(String guid) {
		// A new adapter replaces the old one for each material. rowDef is selected only when it is
		// above 0 and below rowCount. With 3 units, a rowDef of 2 selects the third, while a
		// rowDef of 3 is ignored.
		try {
			Global.addMes("reloadUnits: " + guid);
			unitsAdapter = new UnitsAdapter(this, guid, priceField);
			spinnerUnity.setAdapter(unitsAdapter);
			if(unitsAdapter.rowDef != 0) {
				if(unitsAdapter.rowDef < unitsAdapter.rowCount) {
	            	spinnerUnity.setSelection(unitsAdapter.rowDef);    
	            } 
			}           
		} catch (Exception ex) {
			Global.addError("508", ex);
		}
	}
	   
	//بعد البحث عن الباركود
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {    	
		// Only request code 0 with RESULT_OK is handled; the scanned text comes from the
		// SCAN_RESULT extra.
		super.onActivityResult(requestCode, resultCode, data);
		// was our scanning activity
		if(requestCode == 0) {
			// a result was returned
			if(resultCode == Activity.RESULT_OK){
				try {                
					String contents = data.getStringExtra("SCAN_RESULT");                   
					searchBarcode(contents);
				} catch (Exception ex) {
					Global.addError("527", ex);
				}
			}
		}
	}	
	
	//البحث عن صنف
	private boolean searchBarcode(String barcode) {
	    // The match ignores case because both sides are upper-cased, and single quotes are doubled
	    // for the SQL literal, so "ab'1" is searched as 'AB''1'. A match is set into
	    // editMaterials; no match leaves the current material. Returns false in every case.
	    try {
	        barcode = barcode.trim();
	        if(!barcode.equals("")) {
	        	String guid = Global.con.getValueGuid("Materials",
        										  "GUID",
        										  "UPPER(Barcode) = '" + barcode.toUpperCase().replace("'", "''") + "'");
	            if(!guid.equals("00000000-0000-0000-0000-000000000000")) {                              
	                editMaterials.setGUID(guid);
	            } 
	        } 
	    } catch (Exception ex) {
	    	Global.addError("497", ex);
	    }
	    return false;
	}           	
	
	//تفريغ واجهة اضافة الصنف
	public void clearItems() {
		// Besides the entry fields, this drops the units adapter and empties the spinner, so
		// changeUnity ignores selections until reloadUnits runs again.
		editMaterials.clear();
	    editQty.setText("");
	    editPrice.setText("");
	    editNotesItems.setText("");  
	    unitsAdapter = null;
	    spinnerUnity.setAdapter(unitsAdapter); 
	}    
	
	//مسح السجل
	@Override
	public void deleteRow() {   
	    // The details of currentGuid are deleted before the superclass deletes the record.
	    billsAdapter.deleteDetails(currentGuid);
		super.deleteRow(); 
	}
	
	//جلب السجل
	@Override
	public void getRecord(String guid) {
	    // Resetting after the load makes rows added to a fetched bill start at slot 0.
	    super.getRecord(guid);
	    indexDetails = -1;
	}
    
    //حفظ التفاصيل
	public void saveDetails(String guid) {
	   // addRowBill and modifiedRowBill call this after writing the Bills row, with the same bill
	   // GUID.
	   billsAdapter.saveDetails(guid);
	}
	
	//مجموع الصفوف
	public int getTotalRows() {
	   // Row count and goods total come from the adapter, not from indexDetails.
	   return billsAdapter.getTotalRows();  
	}
	
	//مجموع البضائع
	public double getTotalAdapter() {
		return billsAdapter.getTotal();  
	}
    
	/********************************************************
	 * 						الأحداث
	 ********************************************************/
	//عند الضغط على اضافة مادة
	public void clickAddItems(View v) {
	   // Passing true makes a missing material or zero quantity show a message.
	   addItems(true);
	}
	    
	//الباركود
	private class barcode_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The scan result comes back through onActivityResult.
			Global.openBarcode(BillsBase.this);
		}
	}	
    
	//الخصومات والضرائب
	private void startStateTotal() {                      
	    // For example, with a discount account set, the extra account all-zero and isInput true,
	    // the discount and net layouts stay while extra and tax are hidden. With isAutoBonds
	    // false, all four are hidden.
	    boolean isDiscount = true,
		    isExtra = true,
		    isTax = true;
	    //تعريف الحسابات
	    if(defDiscAccGUID.equals("00000000-0000-0000-0000-000000000000"))
	    	isDiscount = false;
	    if(defExtraAccGUID.equals("00000000-0000-0000-0000-000000000000"))
	    	isExtra = false;
	    if(isInput)
	    	isTax = false;
	    //اخبار النظام عدم وجود ضرائب
	    if(!isAutoBonds) {
	    	isDiscount = false;
	    	isExtra = false;
	    	isTax = false;
	    }
	    //واجهة الخصم
	    if(!isDiscount)
            findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
	    //واجهة الاضافي
	    if(!isExtra)
            findViewById(R.id.layoutExtra).setVisibility(View.GONE);
	    //واجهة الضريبة
	    if(!isTax)
            findViewById(R.id.layoutTax).setVisibility(View.GONE);
	    //الصافي
	    if(!isDiscount &&
	       !isExtra &&
	       !isTax)
            findViewById(R.id.layoutNet).setVisibility(View.GONE);
	}                            
	   
	//الاجماليات
	public class BillTotal {
		/**
		 * The values written to Bills. The Celsius fields hold the entered rate in rate mode and
		 * stay 0 in amount mode.
		 */
		public double disc = 0, extra = 0, tax = 0;
		public double discCelsius = 0, extraCelsius = 0, taxCelsius = 0; 
		public double total = 0, totalNet = 0;
	}
	
	public BillTotal getTotal() {
		// With total 200, a 10% discount, extra 5 and 15% tax, this gives disc 20, discCelsius 10,
		// extra 5 and tax 15 * 185 / 100 = 27.75. totalNet is read back from editNet, so it
		// reflects the last reloadTotal.
		BillTotal res = new BillTotal();
	    //res.total
		res.total = getTotalAdapter();  
		Global.addMes("getTotal: " + Double.toString(res.total));
		//res.disc
		//res.discCelsius   
		if(isRateDisc) {
			res.discCelsius = ArbConvert.StrToDouble(editDiscount.getText().toString());
            res.disc = res.total * res.discCelsius / 100;
        } else {
            res.disc = ArbConvert.StrToDouble(editDiscount.getText().toString());  
        }
		//res.extra
		//res.extraCelsius
		res.extra = ArbConvert.StrToDouble(editExtra.getText().toString());
		// Extra is always treated as an amount, so its rate is stored as 0.
		res.extraCelsius = 0f;
		//res.tax   
		//res.taxCelsius       
		if(isRateTax) {
			res.taxCelsius = ArbConvert.StrToDouble(editTax.getText().toString());
            res.tax = res.taxCelsius * (res.total - res.disc + res.extra) / 100;
        } else {
            res.tax = ArbConvert.StrToDouble(editTax.getText().toString());  
        }
		//res.totalNet
		res.totalNet = ArbConvert.StrToDouble(editNet.getText().toString());
	    return res;
	}               

	//تغيير نوع الخصم
	public void clickDiscount(View v) {
	    // Only the mode flips; the entered number stays, so an amount of 10 becomes 10%.
	    isRateDisc = !(isRateDisc); 
	    reloadTotal(); 
	}
	
	//تغيير نوع الضريبة
	public void clickTax(View v) {
	    // Flips tax between rate and amount in the same way, and recalculates.
	    isRateTax = !(isRateTax); 
	    reloadTotal(); 
	}

	/**
	 * A nonzero stored rate puts the field in rate mode and shows the rate; otherwise the stored
	 * amount is shown. This matches getTotal, which leaves the Celsius fields 0 in amount mode.
	 * Each setText here also triggers reloadTotal.
	 */
	public void setRowTotal(ArbDbCursor c) {
		try {
			double disc = c.getDouble("Disc");
			double discCelsius = c.getDouble("DiscCelsius");
			//الخصم
			isRateDisc = (discCelsius != 0);
			if(isRateDisc) {
	            editDiscount.setText(ArbDbFormat.price(discCelsius));
	        } else {
	            editDiscount.setText(ArbDbFormat.price(disc));
	        }
			editExtra.setText(ArbDbFormat.price(c.getDouble("Extra")));
			//الضريبة   
			double tax = c.getDouble("Tax");
			double taxCelsius = c.getDouble("TaxCelsius");
			isRateTax = (taxCelsius != 0);
			if(isRateTax) {
	            editTax.setText(ArbDbFormat.price(taxCelsius));
	        } else {
	        	editTax.setText(ArbDbFormat.price(tax));
	        }
		} catch (Exception ex) {
			Global.addError("498", ex); 
		}    
	}
	
	//السند
	private String addEntryBonds() {  
	    // Creates a bond from the form's date and notes and returns its GUID, which addRowBill
	    // links to the bill.
	    String date = editDate.getDate();
	    String notes = editNotes.getText().toString();
	    return ArbDbEntryBonds.addEntryBonds(date, notes);
	}   
	
	//حركة السند
	private void setEntryBondItems() {
		try {
			// Builds the bond items for the record in currentGuid. Errors are logged under 458 and
			// swallowed, so the save still reports success.
			ArbDbEntryBondItems entryBondItems = new ArbDbEntryBondItems(Global.con);
			entryBondItems.execute(currentGuid);
		} catch (Exception e) {
			ArbDbGlobal.addError("458", e);
		}
	}

	//تعديل السند
	private boolean modifiedEntryBonds(String guid) {
		// Parameters are bound in placeholder order, with index advancing after each, so the bind
		// order must follow the SQL. Returns false after logging 485.
		try {
			String date = editDate.getDate();
			String notes = editNotes.getText().toString();
	        String sql;  
        
	        sql = " update EntryBonds set ";
	        sql += " Date = ?";
	        sql += ", Notes = ?";
	        sql += ", ModifiedDate = ?";
	        sql += ", UserGUID = ? ";
	        sql += " where GUID = ? "; 
	        
	        ArbDbStatement insert = Global.con.compileStatement(sql);
	        int index = 1;  
	        insert.bindDate(index, date); index++;                           
	        insert.bindStr(index, notes); index++;
	        insert.bindDateTime(index, Global.getDateTimeNow()); index++;
	        insert.bindGuid(index, Global.userGUID); index++;
	        insert.bindGuid(index, guid);  
	        insert.executeUpdate();     
	        
	        return true;
		} catch (Exception ex) {
			ArbDbGlobal.addError("485", ex);
			return false;
		}      
	}	
	
	
	/****************************************************************************
	 * 						الإضافة والتعديل
	 ***************************************************************************/
	//إضافة سجل المشتريات
	public boolean addRowBill(boolean isClear,
			String guid,
			String date,
			String billsPatternsGUID,
			int payment,
			String notes,
			String accGUID,
			String custGUID,
			String storeGUID,
            BillTotal billTotal) {
		// The bill row is inserted first with a zero EntryGUID, then its details are saved. When
		// isAutoBonds is set, a bond is then created and linked to it. On error the method logs
		// 401 and returns false, and steps already run are not undone here.
		try {
	        String sql;                                                               
	        int number;
	        Global.addMes("Total: " + Double.toString(billTotal.total));
	        Global.addMes("TotalNet: " + Double.toString(billTotal.totalNet)); 
	        //الرقم التسلسلي
	        number = ArbDbGlobal.getMaxNumber("Bills", "BillsPatternsGUID = '" + billsPatternsGUID + "'")+1;
	                      
	        sql = " insert into Bills ";
	        sql += " (";
	        sql += "Number";
	        sql += ", GUID";
	        sql += ", Date";
	        sql += ", BillsPatternsGUID";
	        sql += ", PayType";
	        sql += ", Notes";
	        sql += ", CustAccGUID";
	        sql += ", CustGUID";
	        sql += ", StoreGUID";
	        sql += ", Total";
	        sql += ", TotalNet";
	        sql += ", Disc";
	        sql += ", DiscCelsius";
	        sql += ", Extra";
	        sql += ", ExtraCelsius";
	        sql += ", Tax";
	        sql += ", TaxCelsius";
	        sql += ", IsPrinted";
	        sql += ", IsImport";
	        sql += ", EntryGUID";
	        sql += ", ModifiedDate";
	        sql += ", UserGUID";
	        sql += ") ";
	        sql += " values ";
	        // 22 placeholders match the 22 columns above, and the binds below fill them in the
	        // same order.
	        sql += " (?, ?, ?, ?, ?, ?,";   
	        sql += " ?, ?, ?, ?, ?, ?,";   
	        sql += " ?, ?, ?, ?, ?, ?,";    
	        sql += " ?, ?, ?, ?)";
	        ArbDbStatement insert = Global.con.compileStatement(sql);
	        int index = 1;    
	        insert.bindInt(index, number); index++;    
	        insert.bindGuid(index, guid); index++;
	        insert.bindDate(index, date); index++;
	        insert.bindGuid(index, billsPatternsGUID); index++;  //نوع الفاتورة
	        insert.bindInt(index, payment); index++; //نوع الدفع
	        insert.bindStr(index, notes); index++;
	        insert.bindGuid(index, accGUID); index++;
	        insert.bindGuid(index, custGUID); index++;
	        insert.bindGuid(index, storeGUID); index++;
	        insert.bindDouble(index, billTotal.total); index++;
	        insert.bindDouble(index, billTotal.totalNet); index++;   
	        insert.bindDouble(index, billTotal.disc); index++;
	        insert.bindDouble(index, billTotal.discCelsius); index++;
	        insert.bindDouble(index, billTotal.extra); index++;
	        insert.bindDouble(index, billTotal.extraCelsius); index++; 
	        insert.bindDouble(index, billTotal.tax); index++;
	        insert.bindDouble(index, billTotal.taxCelsius); index++;   
	        insert.bindInt(index, 0); index++; //isPrinted
	        insert.bindInt(index, 0); index++; //isImport
	        insert.bindGuid(index, "00000000-0000-0000-0000-000000000000"); index++; //EntryGUID
	        insert.bindDateTime(index, Global.getDateTimeNow()); index++;
	        insert.bindGuid(index, Global.userGUID);
	        insert.executeInsert(); 
	                      
	        saveDetails(guid);          
	                            
	        //الحركة المالية
	        if(isAutoBonds) {
	            // The new bond's GUID replaces the zero EntryGUID on the bill, before its items
	            // are built.
	            String entryGUID = addEntryBonds();
	            //ضبط السند
	            sql = " update Bills set ";      
	            sql += " EntryGUID = ? ";
	            sql += " where GUID = ? "; 
	            insert = Global.con.compileStatement(sql);
	            insert.bindGuid(1, entryGUID);
	            insert.bindGuid(2, guid);
	            insert.executeInsert();  
	            //ضبط حركة السند
	            setEntryBondItems();          
	        }                    
	        //الرسالة
	        Global.showMes(R.string.meg_added_successfully);	 
	        //تفريغ الواجهة
			if((isClear) && ArbDbSetting.isNewAfterSave) clearRow();     
		} catch (Exception ex) {
			ArbDbGlobal.addError("401", ex); 
			return false;
		}
		return true;
	}            
	
	//تعديل سجل المشتريات
	public boolean modifiedRowBill(boolean isClear,
            String guid,
            String date,
            String billsPatternsGUID,
            int payment,
            String notes,
            String accGUID,
            String custGUID,
            String storeGUID,
            BillTotal billTotal) {
		// Updates every bill column except Number, GUID, IsPrinted, IsImport and EntryGUID, so the
		// bill keeps its number and bond link. It then resaves the details and, when isAutoBonds
		// is set, updates the linked bond and rebuilds its items.
		try {
	        String sql;
        
	        sql = " update Bills set "; 
	        sql += " Date = ?";
	        sql += ", billsPatternsGUID = ?";
	        sql += ", PayType = ?";
	        sql += ", Notes = ?";
	        sql += ", CustAccGUID = ?";
	        sql += ", CustGUID = ?";
	        sql += ", StoreGUID = ?";
	        sql += ", Total = ?";
	        sql += ", TotalNet = ?";
	        sql += ", Disc = ?";
	        sql += ", DiscCelsius = ?";
	        sql += ", Extra = ?";
	        sql += ", ExtraCelsius = ?";
	        sql += ", Tax = ?";
	        sql += ", TaxCelsius = ?";
	        sql += ", ModifiedDate = ?";
	        sql += ", UserGUID = ? "; 
	        sql += " where GUID = ? "; 
	        
	        // 17 set placeholders plus the GUID in the where clause make 18 binds, in the order
	        // the SQL lists them.
	        ArbDbStatement insert = Global.con.compileStatement(sql);
	        int index = 1;  
	        insert.bindDate(index, date); index++;
	        insert.bindGuid(index, billsPatternsGUID); index++;
	        insert.bindInt(index, payment); index++;  
	        insert.bindStr(index, notes); index++;
	        insert.bindGuid(index, accGUID); index++;          
	        insert.bindGuid(index, custGUID); index++;
	        insert.bindGuid(index, storeGUID); index++;
	        insert.bindDouble(index, billTotal.total); index++;   
	        insert.bindDouble(index, billTotal.totalNet); index++;   
	        insert.bindDouble(index, billTotal.disc); index++;
	        insert.bindDouble(index, billTotal.discCelsius); index++;
	        insert.bindDouble(index, billTotal.extra); index++;
	        insert.bindDouble(index, billTotal.extraCelsius); index++; 
	        insert.bindDouble(index, billTotal.tax); index++;
	        insert.bindDouble(index, billTotal.taxCelsius); index++;   
	        insert.bindDateTime(index, Global.getDateTimeNow()); index++;    
	        insert.bindGuid(index, Global.userGUID); index++;    
	        insert.bindGuid(index, guid);     
	        insert.executeUpdate();
                      
	        saveDetails(guid);
	
	        //الحركة المالية
	        if(isAutoBonds) {
	            // The bond is found through the EntryGUID stored on the record in currentGuid.
	            String entryGUID = Global.con.getValueGuid("Bills",
													   "EntryGUID",
													   "GUID = '" + currentGuid + "'");
	            //تعديل السند
	        	modifiedEntryBonds(entryGUID);
	            //تعديل حركة السند 
	            setEntryBondItems();            
	        }
	                             
	        //الرسالة
	        Global.showMes(R.string.meg_update_successfully);
	        //الضبط
	        if((isClear) && ArbDbSetting.isNewAfterModified) clearRow();
		} catch (Exception ex) {
			ArbDbGlobal.addError("403", ex);
			return false;
		}
	    return true;
	}      
}
