/*
 * Runs the sync and backup screen: it builds three groups of buttons, which are per-table
 * checkboxes, per-table imports from a picked file, and sync actions, and it routes each press by
 * comparing the button's guid with the localized labels kept in the fields. Bulk actions (default,
 * import, export, demo) go through Excel for each checked table, while developer actions cover
 * every table in DbTables.tablesAll. Checkbox states persist through Setting: readSetting loads
 * them after startPart creates the checkboxes, and writeSetting saves them before each bulk action
 * and in finish. File picks return through onActivityResult, which either restores the database
 * or, after one second, imports one table on the UI thread.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbPartActivity;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbInternet;
import com.dalvevex.arbstandard.ArbSecurity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Sync extends ArbDbPartActivity {
	/**
	 * Localized table labels, assigned in startPart, which serve both as button captions and as
	 * the ids that clickPart and getCheckBoxPart match on.
	 */
	private	String accountsID = "", customersID = "", hostsID = "", tablesID = "",
	partsID = "", groupsID = "", materialsID = "", storesID = "",
	notesID = "", printersID = "", taxesID = "";

	/**
	 * Request codes for the per-table file chooser; onActivityResult passes them to loafFile,
	 * which maps each one back to its table name.
	 */
	private	final int	accountsIntID = 0, customersIntID = 1, hostsIntID = 2, tablesIntID = 3, partsIntID = 4,
	groupsIntID = 5, materialsIntID = 6, storesIntID = 7, notesIntID = 8, printersIntID = 9,
	taxesIntID = 10;

	// request code of the restore chooser, kept apart from the table import codes
	private	final int	restoreIntID = 11;

	/**
	 * Sync action labels; the four developer ones are filled only when ArbSecurity.isDeveloper
	 * allows, otherwise they keep their initial value.
	 */
	private	String defaultID = "", importID = "", exportID = "", backupID = "", restoreID ="",
	importDeveloperID = "", exportDeveloperID = "", exportAccountsID = "", demoID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync);	
		
		try{
			Global.setLayoutLang(this, R.id.layout_main);
			TextView textTitle = (TextView)findViewById(R.id.textTitle);
			textTitle.setText(Global.getLang(R.string.sync_and_backup));
			
			ImageView imageMenu = (ImageView)findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new menu_click());
		
			// startPart must run before readSetting, because readSetting finds each checkbox by a
			// label that startPart assigns.
			startPart();
			readSetting();
			
			Global.setColorLayout(this, R.id.layout_main, true);
		}catch(Exception e){
        	Global.addError("334", e);
        }
	}
	
	@Override
	public void startPart() {
		try{
			restartButtonMain();
			
			LinearLayout layoutParts = (LinearLayout)findViewById(R.id.layout_parts);
			
			accountsID = Global.getLang(R.string.accounts);
			customersID = Global.getLang(R.string.customers);
			hostsID = Global.getLang(R.string.waiters);
			tablesID = Global.getLang(R.string.tables) ;
			partsID = Global.getLang(R.string.parts) ;
			groupsID = Global.getLang(R.string.groups);
			materialsID = Global.getLang(R.string.materials);
			storesID = Global.getLang(R.string.stores);
			notesID = Global.getLang(R.string.notes);
			printersID = Global.getLang(R.string.printers) ;
			taxesID = Global.getLang(R.string.taxes);
			
			String [] but = new String [] {accountsID, customersID, hostsID, tablesID,
					partsID, groupsID, materialsID, storesID,
					notesID, printersID, taxesID};
			
			// The options group holds the checkboxes that the isX methods read; the import group
			// below reuses the same labels as ids.
			layoutParts.addView(getPartMain(Global.getLang(R.string.options), but, but, false).view);
			
			but = new String [] {accountsID, customersID, hostsID, tablesID,
					partsID, groupsID, materialsID, storesID,
					notesID, printersID, taxesID};
			
			layoutParts.addView(getPartMain(Global.getLang(R.string.import1), but, but).view);
			
			defaultID = Global.getLang(R.string.default1);
			importID = Global.getLang(R.string.import1);
			exportID = Global.getLang(R.string.export);
			backupID = Global.getLang(R.string.backup);
			restoreID = Global.getLang(R.string.restore);
			
			if (ArbSecurity.isDeveloper(Global.act)){
				importDeveloperID = Global.getLang(R.string.import_all);
				exportDeveloperID = Global.getLang(R.string.export_all);
				exportAccountsID = Global.getLang(R.string.export) + " " + Global.getLang(R.string.accounts);
				demoID = Global.getLang(R.string.demo);
			}
			
			// Developer entries stay in the array for every user but carry the labels set above
			// only for developers.
			but = new String [] {defaultID, importID, exportID, "-",
					backupID, restoreID, "-",
					importDeveloperID, exportDeveloperID, exportAccountsID, demoID};
			
			layoutParts.addView(getPartMain(Global.getLang(R.string.sync), but, but).view);
		}catch(Exception e){
        	Global.addError("119", e);
        }
	}
	
	@Override
	public void clickPart(TButton but, int accID) {
        try{
        	// The chain checks the action labels before the table labels, so if two labels are
        	// equal, the first branch in this order wins.
        	if (but.guid.equals(defaultID)){
        		clickDefault();
        	}else if (but.guid.equals(importID)){
        		clickImport();
        	}else if (but.guid.equals(exportID)){
        		clickExport();
        	}else if (but.guid.equals(importDeveloperID)){
        		clickImportDeveloper();
        	}else if (but.guid.equals(exportDeveloperID)){
        		clickExportDeveloper();
        	}else if (but.guid.equals(exportAccountsID)){
        		clickExportAccounts();
        	}else if (but.guid.equals(demoID)){
        		clickDemo();
        	}else if (but.guid.equals(backupID)){
        		clickBackup();
        	}else if (but.guid.equals(restoreID)){
        		clickRestore();
        	}else if (but.guid.equals(accountsID)){
        		openImport(accountsIntID);
        	}else if (but.guid.equals(customersID)){
        		openImport(customersIntID);
        	}else if (but.guid.equals(hostsID)){
        		openImport(hostsIntID);
        	}else if (but.guid.equals(tablesID)){
        		openImport(tablesIntID);
        	}else if (but.guid.equals(partsID)){
        		openImport(partsIntID);
        	}else if (but.guid.equals(groupsID)){
        		openImport(groupsIntID);
        	}else if (but.guid.equals(materialsID)){
        		openImport(materialsIntID);
        	}else if (but.guid.equals(storesID)){
        		openImport(storesIntID);
        	}else if (but.guid.equals(notesID)){
        		openImport(notesIntID);
        	}else if (but.guid.equals(printersID)){
        		openImport(printersIntID);
        	}else if (but.guid.equals(taxesID)){
        		openImport(taxesIntID);
        	}
        	
        }catch(Exception e){
        	Global.addError("334", e);
        }
    }
	
	private void openImport(final int requestCode){
		try{
			Intent intent = new Intent();
			// The requestCode given here comes back in onActivityResult and selects which table
			// the chosen file is imported into.
			intent.setType("file/bak");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "Select File"), requestCode);
			
		}catch(Exception e){
        	Global.addError("351", e);
        }
	}
	
	private void loafFile(final String file, final int requestCode){
		// The third argument makes the dialog indeterminate; it is shown on the UI thread before
		// the worker starts.
		ProgressDialog pg = ProgressDialog.show(this, "", "Please wait...", true);

		// The worker only waits, then posts the import back to the UI thread, so importTable and
		// checkMaterials run on the UI thread.
		Thread loaf = new Thread(){  public void run(){
			try{
				// 1 * 1000 milliseconds, a one-second pause before the import is posted.
				int timer=1 * 1000;
				sleep(timer);
				
				runOnUiThread(new Runnable() {
                    public void run() {
                        try{
                        	Excel excel = new Excel(Const.defPath, true);

                			// Codes 0 to 10 each import one table from the picked file; any other
                			// code imports nothing.
                			if (requestCode == accountsIntID){
                				excel.importTable(false, "Accounts", file);
                			}else if (requestCode == customersIntID){
                				excel.importTable(false, "Customers", file);
                			}else if (requestCode == hostsIntID){
                				excel.importTable(false, "Hosts", file);
                			}else if (requestCode == tablesIntID){
                				excel.importTable(false, "Tables", file);
                			}else if (requestCode == partsIntID){
                				excel.importTable(false, "Parts", file);
                			}else if (requestCode == groupsIntID){
                				excel.importTable(false, "Groups", file);
                			}else if (requestCode == materialsIntID){
                				excel.importTable(false, "Materials", file);
                				// Materials read from a file may lack a group or a part, so
                				// checkMaterials runs right after this import to fill them in.
                				checkMaterials();
                			}else if (requestCode == storesIntID){
                				excel.importTable(false, "Stores", file);
                			}else if (requestCode == notesIntID){
                				excel.importTable(false, "Notes", file);
                			}else if (requestCode == printersIntID){
                				excel.importTable(false, "Printers", file);
                			}else if (requestCode == taxesIntID){
                				excel.importTable(false, "Taxes", file);
                			}
                            
                        }catch(Exception e){
                        	Global.addError("351", e);
                        }
                    }
                    
                 });
                pg.cancel();
				}catch(Exception e){
		        	Global.addError("351", e);
		        }
			}
		};
		loaf.start();
		
	}

	/**
	 * Inserts one Groups row and returns its new GUID so the caller can link materials to it.
	 * Number is the current maximum plus one, so with a maximum of 7 the new row gets 8; Code
	 * comes from Global.getCode.
	 */
	private String createGroups(String name){
		int max = Global.getMaxNumber("Groups");
		int	number = max + 1;
		String code = Global.getCode("Groups", "Code", "");
		String guid = Global.newGuid();
		
		// escape quotes for the SQL literals
		name = name.replace("'", "''");
		
		// A clashing name is replaced by "Export" followed by the new code, for example Export12
		// if the code is 12.
		if (Global.con.getCount("Groups","Name='" + name + "'") > 0){
			name = "Export" + code;
		}
		
		String sql = 
				" Insert into Groups " + 
				" (Number, Code, Name, LatinName, Notes, Ord, Color, IsView, ParentGUID, ModifiedDate, UserGUID, GUID) " +
				" values (" + Integer.toString(number) + ", '" + code + "', '" + name + "', '" + name + "', '" + 
				"', 0, -1, 1, '00000000-0000-0000-0000-000000000000', '" + Global.getDateTimeNow() + "', '" + Global.userGUID + "', '" +
				guid + "') ";
		
		Global.con.execute(sql);
		
		return guid;
	}
	
	/**
	 * Inserts one Parts row named "Export" (or "Export" plus its code when that name is taken)
	 * with all-zero printer and host GUIDs, and returns its GUID. A failed insert is reported
	 * through Global.addMes with the connection's message.
	 */
	private String createParts(){
		int max = Global.getMaxNumber("Parts");
		int	number = max + 1;
		String code = Global.getCode("Parts", "Code", "");
		String guid = Global.newGuid();
		String name = "Export";
		
		if (Global.con.getCount("Parts","Name='" + name + "'") > 0){
			name = "Export" + code;
		}
		
		String sql = 
				" Insert into Parts " + 
				" (Number, Code, Name, LatinName, Notes, IsView, PrinterGUID, HostGUID, ModifiedDate, UserGUID, GUID) " +
				" values (" + Integer.toString(number) + ", '" + code + "', '" + name + "', '" + name + "', '" + 
				"', 1, '00000000-0000-0000-0000-000000000000', '00000000-0000-0000-0000-000000000000', '" + Global.getDateTimeNow() +
				"', '" + Global.userGUID + "', '" +
				guid + "') ";
		
		if(!Global.con.execute(sql))
			Global.addMes(Global.con.message());
		
		return guid;
	}
	
	/**
	 * Gives groups and a part to imported materials that lack them, in two passes. A null
	 * GroupGUID or PartGUID counts the same as the all-zero GUID through COALESCE. The first pass
	 * makes one group per distinct Notes value and the second pass makes a single part for all
	 * rows without one.
	 */
	private void checkMaterials(){
		try{
			
			String where = " COALESCE(GroupGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' ";
			
			if (Global.con.getCount("Materials", where) > 0){
				String sql, notes;
				ArbDbCursor c = null;
				
				try{
					// Grouping by Notes yields one row per distinct value, so materials with notes
					// "Drinks" and with empty notes produce two groups, named "Drinks" and
					// "Export".
					sql = " select COALESCE(Notes, '') as Notes from Materials " +
						 " where " + where +
						 " group by COALESCE(Notes, '') ";
				
					c = Global.con.rawQuery(sql);
					c.moveToFirst();
					while (!c.isAfterLast()) {
						notes = c.getStr(c.getColumnIndex("Notes"));
						String groupName = "Export";
						if (!notes.equals("")){
							groupName = notes;
						}
						
						// createGroups escapes the name itself, so the raw notes go in there,
						// while the WHERE literal needs its own escaping; Notes is cleared once
						// its value has become the group name.
						sql = " update Materials set " +
							  " GroupGUID = '" + createGroups(groupName) + "' " +
							  " , Notes = '' " +
							  " where " + where + " and COALESCE(Notes, '') = '" + notes.replace("'", "''") + "'";
						
						Global.con.execute(sql);
						
						c.moveToNext();
					}//while
				}catch (Exception e) {
		        	Global.addError("026", e);
		        }finally{
		        	// The cursor is closed in finally, so it is released even when a group insert
		        	// or update throws.
		        	if (c != null)
		        		c.close();
		        }
			}
			
			where = " COALESCE(PartGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' ";
			if (Global.con.getCount("Materials", where) > 0){
				// Every material still without a part gets the same newly created part.
				String sql = " update Materials set " +
					  " PartGUID = '" + createParts() + "' " +
					  " where " + where;
				
				Global.con.execute(sql);
			}
			
			
		}catch(Exception e){
        	Global.addError("473", e);
        }
	}
	
	
	/**
	 * Each isX method returns the live state of the checkbox found by that table's label.
	 */
	private boolean isAccounts(){
		return getCheckBoxPart(accountsID).isChecked();
	}

	private boolean isCustomers(){
		return getCheckBoxPart(customersID).isChecked();
	}

	private boolean isHosts(){
		return getCheckBoxPart(hostsID).isChecked();
	}

	private boolean isTables(){
		return getCheckBoxPart(tablesID).isChecked();
	}
	
	private boolean isParts (){
		return getCheckBoxPart(partsID).isChecked();
	}
	
	private boolean isGroups(){
		return getCheckBoxPart(groupsID).isChecked();
	}
	
	private boolean isMaterials(){
		return getCheckBoxPart(materialsID).isChecked();
	}
	
	private boolean isStores(){
		return getCheckBoxPart(storesID).isChecked();
	}
	
	private boolean isNotes(){
		return getCheckBoxPart(notesID).isChecked();
	}
	
	private boolean isPrinters(){
		return getCheckBoxPart(printersID).isChecked();
	}
	
	private boolean isTaxes(){
		return getCheckBoxPart(taxesID).isChecked();
	}
	
	
	
	/**
	 * Every table defaults to checked when its isSync key has not been saved yet.
	 */
	private void readSetting(){
		try{
			getCheckBoxPart(accountsID).setChecked(Setting.getBool("isSyncAccounts", true));
			getCheckBoxPart(customersID).setChecked(Setting.getBool("isSyncCustomers", true));
			getCheckBoxPart(hostsID).setChecked(Setting.getBool("isSyncHosts", true));
			getCheckBoxPart(tablesID).setChecked(Setting.getBool("isSyncTables", true));
			getCheckBoxPart(partsID).setChecked(Setting.getBool("isSyncParts", true));
			getCheckBoxPart(groupsID).setChecked(Setting.getBool("isSyncGroups", true));
			getCheckBoxPart(materialsID).setChecked(Setting.getBool("isSyncMaterials", true));
			getCheckBoxPart(storesID).setChecked(Setting.getBool("isSyncStores", true));
			getCheckBoxPart(notesID).setChecked(Setting.getBool("isSyncNotes", true));
			getCheckBoxPart(printersID).setChecked(Setting.getBool("isSyncPrinters", true));
			getCheckBoxPart(taxesID).setChecked(Setting.getBool("isSyncTaxes", true));
		
		}catch(Exception e){
        	Global.addError("334", e);
        }
	}
	
	/**
	 * Saves the current checkbox states under the same keys readSetting loads.
	 */
	private void writeSetting(){
		try{
			Setting.setBool("isSyncAccounts", isAccounts());
			Setting.setBool("isSyncCustomers", isCustomers());
			Setting.setBool("isSyncHosts", isHosts());
			Setting.setBool("isSyncTables", isTables());
			Setting.setBool("isSyncParts", isParts());
			Setting.setBool("isSyncGroups", isGroups());
			Setting.setBool("isSyncMaterials", isMaterials());
			Setting.setBool("isSyncStores", isStores());
			Setting.setBool("isSyncNotes", isNotes());
			Setting.setBool("isSyncPrinters", isPrinters());
			Setting.setBool("isSyncTaxes", isTaxes());
			
		}catch(Exception e){
        	Global.addError("335", e);
        }
	}
	
	/**
	 * Saves the choices first, then runs defaultTable for each checked table in a fixed order from
	 * Accounts to Taxes.
	 */
	private void clickDefault(){
		writeSetting();
		
        try{
        	Excel excel = new Excel(Const.defPath, true);
        	
        	if (isAccounts())
        		excel.defaultTable("Accounts");
        	if (isCustomers())
        		excel.defaultTable("Customers");
        	if (isHosts())
        		excel.defaultTable("Hosts");
        	if (isTables())
        		excel.defaultTable("Tables");
        	if (isParts ())
        		excel.defaultTable("Parts");
        	if (isGroups())
        		excel.defaultTable("Groups");
        	if (isMaterials())
        		excel.defaultTable("Materials");
        	if (isStores())
        		excel.defaultTable("Stores");
        	if (isNotes())
        		excel.defaultTable("Notes");
        	if (isPrinters())
        		excel.defaultTable("Printers");
        	if (isTaxes())
        		excel.defaultTable("Taxes");
        	
        }catch(Exception e){
        	Global.addError("088", e);
        }
		
	}
	
	/**
	 * Imports the checked tables without the assets flag.
	 */
	private void clickImport(){
		importTables(false);
	}
	
	/**
	 * Saves the choices, then exports each checked table in the same fixed order as clickDefault.
	 */
	private void clickExport(){
		writeSetting();
		
		try{
	        Excel excel = new Excel(Const.defPath, true);
	        
	        if (isAccounts())
	    		excel.export("Accounts");
	    	if (isCustomers())
	    		excel.export("Customers");
	    	if (isHosts())
	    		excel.export("Hosts");
	    	if (isTables())
	    		excel.export("Tables");
	    	if (isParts ())
	    		excel.export("Parts");
	    	if (isGroups())
	    		excel.export("Groups");
	    	if (isMaterials())
	    		excel.export("Materials");
	    	if (isStores())
	    		excel.export("Stores");
	    	if (isNotes())
	    		excel.export("Notes");
	    	if (isPrinters())
	    		excel.export("Printers");
	    	if (isTaxes())
	    		excel.export("Taxes");

		}catch (Exception e) {
        	Global.addError("078", e);
        }
    }
	
	
	/**
	 * Passing true makes importTables take all eleven tables regardless of the checkboxes.
	 */
	private void clickDemo(){
		importTables(true);
	}
	
	/**
	 * Imports every table listed in DbTables.tablesAll, in array order, using the overload that
	 * takes no file path; the checkboxes are ignored.
	 */
	private void clickImportDeveloper(){
		try{
	        Excel excel = new Excel(Const.defPath, true);
	        for (int i=0;i<DbTables.tablesAll.length;i++){
	        	excel.importTable(false, DbTables.tablesAll[i]);
	        }
		}catch (Exception e) {
        	Global.addError("082", e);
        }
    }
	
	/**
	 * Exports every table in DbTables.tablesAll in array order, ignoring the checkboxes.
	 */
	private void clickExportDeveloper(){
		try{
	        Excel excel = new Excel(Const.defPath, true);
	        for (int i=0;i<DbTables.tablesAll.length;i++){
	        	excel.export(DbTables.tablesAll[i]);
	        }
		}catch (Exception e) {
        	Global.addError("083", e);
        }
    }
	
	/**
	 * Uses exportName for the three tables Accounts, BillsPatterns and BondsPatterns.
	 */
	private void clickExportAccounts(){
		try{
	        Excel excel = new Excel(Const.defPath, true);
	        excel.exportName("Accounts");
	        excel.exportName("BillsPatterns");
	        excel.exportName("BondsPatterns");
        }catch (Exception e) {
	    	Global.addError("084", e);
	    }
	}
	
	/**
	 * With isAssets false only the checked tables are imported; with true all eleven are, and the
	 * flag is also passed to Excel. The order is fixed from Accounts through Taxes, and the first
	 * exception stops the tables after it.
	 */
	public void importTables(boolean isAssets){
		writeSetting();
		
		try{
			Excel excel = new Excel(Const.defPath, true);
			
			if (isAccounts() || isAssets)
				excel.importTable(isAssets, "Accounts");
	    	if (isCustomers() || isAssets)
	    		excel.importTable(isAssets, "Customers");
	    	if (isHosts() || isAssets)
	    		excel.importTable(isAssets, "Hosts");
	    	if (isTables() || isAssets)
	    		excel.importTable(isAssets, "Tables");
	    	if (isParts () || isAssets)
	    		excel.importTable(isAssets, "Parts");
	    	if (isGroups() || isAssets)
	    		excel.importTable(isAssets, "Groups");
	    	if (isMaterials() || isAssets)
	    		excel.importTable(isAssets, "Materials");
	    	if (isStores() || isAssets)
	    		excel.importTable(isAssets, "Stores");
	    	if (isNotes() || isAssets)
	    		excel.importTable(isAssets, "Notes");
	    	if (isPrinters() || isAssets)
	    		excel.importTable(isAssets, "Printers");
	    	if (isTaxes() || isAssets)
	    		excel.importTable(isAssets, "Taxes");
			
		}catch (Exception e) {
        	Global.addError("080", e);
        }
	}
	
	@Override
    public void finish(){
		writeSetting();
        
        super.finish();
    }
	
	private void clickBackup(){
		// Writes the backup under Const.defPath with a name of "data_" plus Global.getDateBackup,
		// then shares the returned path as a bak file.
		String backup = Global.con.backupDB(Const.defPath, "data_" + Global.getDateBackup());
		ArbInternet.shareFile(this, backup, "bak");
	}
	
	private void clickRestore(){
		try{
			Intent intent = new Intent();
			intent.setType("file/bak");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// restoreIntID is separate from codes 0 to 10, so onActivityResult can tell a restore
			// from a table import.
			startActivityForResult(Intent.createChooser(intent, "Select File"), restoreIntID);
			
		}catch(Exception e){
        	Global.addError("351", e);
        }
	}
	
	@Override 
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);

       // A cancelled or failed pick is ignored, and only RESULT_OK reaches the restore or the
       // import.
       if (resultCode == Activity.RESULT_OK)
            try{
            	
				if (requestCode == restoreIntID){
					// The chosen file is resolved to a local path before the restore.
					String filePath = getFilePath(data.getData());
					Global.con.restoreDB(filePath);
			
					// The second element of Setting.getVersion is converted to an int and passed
					// to Global.setUpdateFile; after that the session is logged out and this
					// screen is closed.
					int versionCode = ArbConvert.StrToInt(Setting.getVersion()[1]);
					Global.setUpdateFile(this, versionCode);//set current update file
					
					Global.act.logout();
					finish();
				}else{
					// Every request code other than restoreIntID is handed on to loafFile with the
					// resolved path.
					String file = getFilePath(data.getData());
					loafFile(file, requestCode);
				}
            }catch(Exception e){
            	Global.addError("352", e);
            }
    }
	
	/**
	 * Returns the URI's own path unless its scheme is content. A content URI is copied into a new
	 * temp file in the cache directory, named sync followed by a generated part and .bak, and that
	 * file's absolute path is returned.
	 */
	private String getFilePath(Uri uri) throws IOException {
		if (!"content".equals(uri.getScheme()))
			return uri.getPath();
		File file = File.createTempFile("sync", ".bak", getCacheDir());
		InputStream in = getContentResolver().openInputStream(uri);
		OutputStream out = new FileOutputStream(file);
		try{
			byte[] buf = new byte[8192];
			int len;
			// Copies in 8192-byte chunks until read returns 0 or -1.
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
		}finally{
			in.close();
			out.close();
		}
		return file.getAbsolutePath();
	}
	
	/**
	 * Tapping the menu image closes the screen through finish, which also saves the checkbox
	 * states.
	 */
	private class menu_click implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			finish();
		}
	}

}
