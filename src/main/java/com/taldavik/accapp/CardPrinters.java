/*
 * Edits rows of the Printers table by overriding the ArbDbCardGeneral hooks setStartFields,
 * clearRow, getRecordFiled and addAndModifiedRowFiled, which declare the columns, reset the form,
 * load a row and bind the form into a statement. The company spinner drives the rest of the
 * screen. changeCompany refills the model spinner from a throwaway printer object of the matching
 * family and picks a default paper size. The test and discovery buttons branch on the same company
 * index. Test prints use the unsaved form values, while discovery polls a printer object on a
 * background thread and then writes the found target and connection type back into the form.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldavik.acclib.CompanyPrinterSpinner;
import com.taldavik.acclib.ContactPrinterSpinner;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbprint.ArbPrinterBase;
import com.dalvevex.arbprint.ArbPrinterBixolon;
import com.dalvevex.arbprint.ArbPrinterCRS;
import com.dalvevex.arbprint.ArbPrinterESC;
import com.dalvevex.arbprint.ArbPrinterEpson;
import com.dalvevex.arbprint.ArbPrinterGlobal;
import com.dalvevex.arbstandard.ArbConvert;

public class CardPrinters extends ArbDbCardGeneral {
	private Spinner spinnerModel;
	private EditText editFooter, editServer;
	private CheckBox checkPrintImage,checkBuzzer,checkOpenDrawer;
	private CompanyPrinterSpinner spinnerCompany;
    private ContactPrinterSpinner spinnerContact;
    /**
     * The four radio buttons stand for paper sizes 0 to 3; getSize and setSize translate between
     * them and the integer kept in the Size column.
     */
    private RadioButton radioSize0,radioSize1,radioSize2,radioSize3;

	@Override
	public void loadCreate() {
		setContentView(R.layout.card_printers);
		startSetting();
	}

	@Override
	public void startSetting() {
		// View lookups and listeners are wired inside the try, so a failure is logged under code
		// 170, yet super.startSetting still runs afterwards.
		try {
			
			TextView tv = (TextView) findViewById(R.id.textTitle);
			tv.setText(Global.lang.getLang(R.string.card_printers));
			
			tableName = "Printers";
			isAdd = User.isAdd("card_printers");
			isModified = User.isModified("card_printers");
			isDelete = User.isDelete("card_printers"); 
			isOrderCard = true;
					
			// One delete-table slot is allocated and filled at index 0 with Parts.
			deleteTable = new ArbDbSearchActivity.DeleteTables[1];
			addDeleteTable(0,"Parts");
			
			spinnerModel = (Spinner)findViewById(R.id.spinnerModel);
			
			editServer = (EditText) findViewById(R.id.editServer);
			editFooter = (EditText) findViewById(R.id.editFooter);
			
			spinnerCompany = (CompanyPrinterSpinner) findViewById(R.id.spinnerCompany);
	        spinnerCompany.execute(this);
	        
	        spinnerContact = (ContactPrinterSpinner) findViewById(R.id.spinnerContact);
	        spinnerContact.execute(this);
	        
            checkOpenDrawer = (CheckBox) findViewById(R.id.checkOpenDrawer);        
            checkPrintImage = (CheckBox) findViewById(R.id.checkPrintImage);        
            checkBuzzer = (CheckBox) findViewById(R.id.checkBuzzer);    
            
            radioSize0 = (RadioButton) findViewById(R.id.radioSize0); 
            radioSize1 = (RadioButton) findViewById(R.id.radioSize1); 
            radioSize2 = (RadioButton) findViewById(R.id.radioSize2); 
            radioSize3 = (RadioButton) findViewById(R.id.radioSize3); 
           

            ImageView imageTest = (ImageView) findViewById(R.id.imageTest);
            imageTest.setOnClickListener(new tested_click());
            
            ImageView imageDiscovery = (ImageView) findViewById(R.id.imageDiscovery);
            imageDiscovery.setOnClickListener(new discovery_click());
            
            // Every company selection goes through changeCompany, which ignores a reselection of
            // the index already loaded.
            spinnerCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) { 
                	changeCompany();

                }
                
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            });
            
            
		} catch (Exception e) {
			Global.addError("170", e);
		}
		super.startSetting();
	}
	
	@Override
	public void setStartFields() {
		// addAndModifiedRowFiled binds in this exact column order, Company through IsOpenDrawer;
		// adding or moving a column here means moving its bind to match.
		addField("Company", TTypeField.Int);
		addField("Model", TTypeField.Int);
		addField("Server", TTypeField.String);
		addField("Footer", TTypeField.Int);
		addField("Contact", TTypeField.Int);
		
        addField("IsPrintImage", TTypeField.Boolean);
        addField("IsBuzzer", TTypeField.Boolean);			
        addField("Size", TTypeField.Int);	
        addField("IsOpenDrawer", TTypeField.Boolean);
	}

	
	@Override
	public void clearRow(boolean isFull) {
		super.clearRow(isFull);
		try {

			spinnerCompany.setSelection(0);
			editServer.setText(""); 
			// Defaults for a new printer are footer value 3, contact position 1 (the position the
			// discovery code uses for Network), image printing and cash drawer on, buzzer off and
			// size 0.
			editFooter.setText("3");
			spinnerContact.setSelection(1);
			checkPrintImage.setChecked(true);
			checkBuzzer.setChecked(false);
			checkOpenDrawer.setChecked(true);
			
			setSize(0);
			
		} catch (Exception e) {
			Global.addError("172", e);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {
			
			// Company is applied and changeCompany is run before Model and Size, because
			// changeCompany replaces the model adapter and resets the size; setting those two
			// afterwards keeps the stored values instead of the company defaults.
			spinnerCompany.setSelection(c.getInt("Company"));
			changeCompany();
			 
			editServer.setText(c.getStr("Server"));
			// Footer is stored as an integer and shown here as its decimal text.
			editFooter.setText(Integer.toString(c.getInt("Footer")));
			spinnerContact.setSelection(c.getInt("Contact"));
			checkPrintImage.setChecked(c.getBool("IsPrintImage"));
			checkBuzzer.setChecked(c.getBool("IsBuzzer"));
			
			setSize(c.getInt("Size"));
			
			checkOpenDrawer.setChecked(c.getBool("IsOpenDrawer"));
           
			spinnerModel.setSelection(c.getInt("Model"));
			            
		} catch (Exception e) {
			Global.addError("171", e);
		}
	}
	
	@Override
	public int addAndModifiedRowFiled(ArbDbStatement insert, int index) {
		
		// Each value is bound at the next parameter slot. With an incoming index of 3, Company
		// goes to 4 and IsOpenDrawer to 12, and 12 is returned. If a bind throws, the index
		// reached so far is returned.
		index++;
		try {
			
			insert.bindInt(index, spinnerCompany.getIndex());
			index++;
			insert.bindInt(index, getModel());
			index++;
			insert.bindStr(index, editServer.getText().toString().trim()); 
			index++;
			// The footer text goes through ArbConvert.StrToInt before it is bound as an integer.
			insert.bindInt(index, ArbConvert.StrToInt(editFooter.getText().toString()));
			index++;
			insert.bindInt(index, spinnerContact.getIndex());
			index++;
			insert.bindBool(index, checkPrintImage.isChecked());  
			index++;
			insert.bindBool(index, checkBuzzer.isChecked());    
			index++;
			insert.bindInt(index, getSize());
			index++;
			insert.bindBool(index, checkOpenDrawer.isChecked());
		} catch (Exception e) {
			Global.addError("174", e);
		}
		return index;
	}

	
	public ArbPrinterGlobal.TypeConnection getConnection() {
		// The contact spinner position is mapped to a connection type by ArbPrinterGlobal.
		return ArbPrinterGlobal.getTypeConnection(spinnerContact.getIndex());
	}
	
	public int getModel() {
		return spinnerModel.getSelectedItemPosition();
	}
	
	/**
	 * Holds the company index whose models are loaded. The start value -1 matches no spinner
	 * index, so the first changeCompany call always fills the model list.
	 */
	private int indexLoadCompany = -1;
	private void changeCompany() {

		int index = spinnerCompany.getIndex();
		
        // Rebuilding only on a real change keeps the model choice when the same company is
        // reselected or a record of that company is loaded again.
        if(indexLoadCompany != index) { 
        	
        	indexLoadCompany = index;
        	
        	if (index == 1) {// Epson
        		// The printer object only fills spinnerModel with its family's models; its empty
        		// server and Network connection are not used to print here.
        		ArbPrinterEpson printer = new ArbPrinterEpson(this, "", getModel(), ArbPrinterGlobal.TypeConnection.Network);
            	printer.loadModel(spinnerModel); 
            	setSize(0); 
    		} else if (index == 2) {// Bixolon 
    			ArbPrinterBixolon printer = new ArbPrinterBixolon(this, "", getModel(), ArbPrinterGlobal.TypeConnection.Network);
            	printer.loadModel(spinnerModel); 
            	setSize(0); 
    		} else if (index == 3) { // ESC
    			ArbPrinterESC printer = new ArbPrinterESC(this, "", getModel(), ArbPrinterGlobal.TypeConnection.Network);
            	printer.loadModel(spinnerModel); 
            	// ESC is the only family that defaults to size 2; Epson, Bixolon and CRS default
            	// to size 0.
            	setSize(2); 
    		} else if (index == 4) { // CRS
    			ArbPrinterCRS printer = new ArbPrinterCRS(this, "", getModel(), ArbPrinterGlobal.TypeConnection.Network);
            	printer.loadModel(spinnerModel); 
            	setSize(0); 
    		} else {
    			// Any other company index gets an empty adapter, so the model spinner has no items
    			// and no selected position.
    			ArrayAdapter<ArbPrinterBase.SpnModelsItem> seriesAdapter = new ArrayAdapter<ArbPrinterBase.SpnModelsItem>(this, 
        		   		android.R.layout.simple_spinner_item);
        		seriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		
        		seriesAdapter.clear();
        		spinnerModel.setAdapter(seriesAdapter);  
        		setSize(0); 
    		}
        }
    	
	}

	private Bitmap getTestBmp() {
		// Picks a Pos row GUID matching Number < 10 and renders it as a test receipt with the
		// form's current size and footer value.
		String guid =  Global.con.getValueGuid("Pos", "GUID", "Number < 10");
		return Global.printerGlobal.getBitmapPos(guid, false, getSize(), ArbConvert.StrToInt(editFooter.getText().toString()));
	}
	
	public void printTestedESC() {
		
		String server = editServer.getText().toString().trim();
		ArbPrinterGlobal.TypeConnection typeConnection = getConnection();
		// Server, model, connection and buzzer come straight from the form, so a printer can be
		// tried before the row is saved.
		ArbPrinterESC printer = new ArbPrinterESC(this, server, getModel(), typeConnection);     
    	printer.isBuzzer = checkBuzzer.isChecked();
    	printer.printTested(getTestBmp());
	}
	
	public void printTestedCRS() {
		
		String server = editServer.getText().toString().trim();
		ArbPrinterGlobal.TypeConnection typeConnection = getConnection();
		// This is the same sequence as printTestedESC, using the CRS driver.
		ArbPrinterCRS printer = new ArbPrinterCRS(this, server, getModel(), typeConnection);     
    	printer.isBuzzer = checkBuzzer.isChecked();
    	printer.printTested(getTestBmp());
	}
	
	public void printTestedBixolon() {
		
		String server = editServer.getText().toString().trim();
		ArbPrinterGlobal.TypeConnection typeConnection = getConnection();
		ArbPrinterBixolon printer = new ArbPrinterBixolon(this, server, getModel(), typeConnection);     
    	printer.isBuzzer = checkBuzzer.isChecked();
    	printer.printTested(getTestBmp());
	}
	
	public void printTestedEpson() {  
		
		String server = editServer.getText().toString().trim();
		ArbPrinterGlobal.TypeConnection typeConnection = getConnection();
		ArbPrinterEpson printer = new ArbPrinterEpson(this, server, getModel(), typeConnection);     
    	printer.isBuzzer = checkBuzzer.isChecked(); 
    	printer.printTested(getTestBmp());
	}
	 
	private class tested_click implements View.OnClickListener {

	   	@Override
		public void onClick(View v) { 
	   	 
	   		// Dispatches by company index: 1 is Epson, 2 is Bixolon, 3 is ESC and 4 is CRS. Any
	   		// other index prints the test bitmap through the generic ArbPrinterGlobal path under
	   		// the name Bill.
	   		int index = spinnerCompany.getIndex();
	   		
		   	if (index == 2) { // Bixolon 
	    			printTestedBixolon(); 
	    	} else if (index == 1) { // Epson  
	    			printTestedEpson(); 
	    	} else if (index == 3) { // ESC 
    			printTestedESC(); 
    		} else if (index == 4) { // CRS 
    			printTestedCRS(); 
	    	}	else {
	    		ArbPrinterGlobal print = new ArbPrinterGlobal(CardPrinters.this);
	    		print.printBitmap("Bill", getTestBmp()); 
	    	}			
			  
	   	}
	}
	
	public void printDiscoveryBixolon() {
		
		Global.addMes("printDiscoveryBixolon");
				
		// Discovery starts with no server; the result is read from printer.targetPrinter once the
		// search ends.
		String server = "";
		ArbPrinterGlobal.TypeConnection typeConnection = getConnection();
		final ArbPrinterBixolon printer = new ArbPrinterBixolon(this, server, getModel(), typeConnection);
			
		printer.startDiscovery();
		try {
			
		  
			// The indeterminate dialog stays up while the worker thread waits for discovery to
			// finish.
			final ProgressDialog dialog = ProgressDialog.show(this, "", "Discovery. Please wait...", true);

			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
			
						sleep(1);
						
						// Polls isDiscovery with a 1 ms sleep per pass. After more than 50000
						// passes, at least about 50 seconds, it clears the flag itself so the loop
						// ends even if discovery never finishes.
						int countEnd = 0;
						while(printer.isDiscovery){
							
							countEnd++;
							
							Thread.sleep(1);
							if (countEnd > 50000) {
								printer.isDiscovery = false;
							}
						}
						  
						// View updates are posted to the UI thread because this code runs on the
						// worker thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
								try {
								
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											
											editServer.setText(printer.targetPrinter);
											
											// The contact spinner is set from the discovered
											// connection: 0 for Bluetooth, 1 for Network, 2 for
											// USB, and 1 for anything else.
											if (printer.typeConnection == ArbPrinterGlobal.TypeConnection.Bluetooth) {
												spinnerContact.setSelection(0);
												Global.addMes("TypeConnection: Bluetooth");
											} else if (printer.typeConnection == ArbPrinterGlobal.TypeConnection.Network) {
												spinnerContact.setSelection(1);
												Global.addMes("TypeConnection: Network");
											}else if (printer.typeConnection == ArbPrinterGlobal.TypeConnection.USB) {
												spinnerContact.setSelection(2);
												Global.addMes("TypeConnection: USB");
											} else {
												spinnerContact.setSelection(1);
												Global.addMes("TypeConnection: None");
											}

											
										}
									});
			
								} catch (Exception e) {
									Global.addError("452", e);
								}
								
							}	
						});
						
						
						dialog.cancel();
					} catch (Exception e) {
						Global.addError("451", e);
					}
				}

			};
			thread.start();
		
			
			
		} catch (Exception e) {
			Global.addError("450", e);
		}
			
		
	 
	}
	
	public void printDiscoveryEpson() {
		
		Global.addMes("printDiscoveryEpson");
				
		String server = "";
		ArbPrinterGlobal.TypeConnection typeConnection = getConnection();
		final ArbPrinterEpson printer = new ArbPrinterEpson(this, server, getModel(), typeConnection);
			
		printer.startDiscovery();
		try {
			
			final ProgressDialog dialog = ProgressDialog.show(this, "", "Discovery. Please wait...", true);

			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
			
						sleep(1);
						
						int countEnd = 0;
						// Uses the same polling as the Bixolon version, but it watches
						// isRunDiscovery and calls endDiscovery on timeout instead of clearing a
						// flag.
						while(printer.isRunDiscovery){
							
							countEnd++;
							
							Thread.sleep(1);
							if (countEnd > 50000) {
								printer.endDiscovery();
							}
						}
						  
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
								try {
								
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											
											editServer.setText(printer.targetPrinter);
											
											if (printer.typeConnection == ArbPrinterGlobal.TypeConnection.Bluetooth) {
												spinnerContact.setSelection(0);
												Global.addMes("TypeConnection: Bluetooth");
												
											} else if (printer.typeConnection == ArbPrinterGlobal.TypeConnection.Network) {
												spinnerContact.setSelection(1);
												Global.addMes("TypeConnection: Network");
												// For network printers the TCP: prefix is removed,
												// and this overwrites the raw target written to
												// editServer just above.
												editServer.setText(printer.targetPrinter.replace("TCP:", ""));
												
											}else if (printer.typeConnection == ArbPrinterGlobal.TypeConnection.USB) {
												spinnerContact.setSelection(2);
												Global.addMes("TypeConnection: USB");
											} else {
												spinnerContact.setSelection(1);
												Global.addMes("TypeConnection: None");
											}

											
										}
									});
			
								} catch (Exception e) {
									Global.addError("452", e);
								}
								
							}	
						});
						
						
						dialog.cancel();
					} catch (Exception e) {
						Global.addError("451", e);
					}
				}

			};
			thread.start();
		
			
			
		} catch (Exception e) {
			Global.addError("450", e);
		}
			
		
	 
	}
		 
	private class discovery_click implements View.OnClickListener {

	   	@Override
		public void onClick(View v) {
			
			int index = spinnerCompany.getIndex();
			Global.addMes("discovery_click: index");
			
			// Only index 1 uses Epson discovery; every other index, including ESC, CRS and no
			// company, falls through to Bixolon discovery.
			if (index == 1) {
				printDiscoveryEpson();
			} else {
				printDiscoveryBixolon();
			}
			
		}
	}
	
	public int getSize() {
        // The buttons are checked in the order 1, 2, 3; if none of them is on, size 0 is returned.
        return radioSize1.isChecked() ? 1 : radioSize2.isChecked() ? 2 : radioSize3.isChecked() ? 3 : 0;
    }

    public void setSize(int index) {
            // Each button is set from its own comparison, so a value from 0 to 3 checks exactly
            // one. Any other value unchecks all four, and getSize then reads 0.
            radioSize0.setChecked(index == 0);
            radioSize1.setChecked(index == 1);
            radioSize2.setChecked(index == 2);
            radioSize3.setChecked(index == 3);
    }
}
