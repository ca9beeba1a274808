/*
 * Shows a web-sync screen with four option checkboxes (customers, groups, materials, images) and a
 * row of sync actions, and keeps the checkbox states in Setting between visits. onCreate builds
 * the parts, restores the saved checkbox states, then picks the price column from the server
 * pattern row in PosPatterns. The Export and Export All buttons save the options and pass them,
 * with the chosen price column, to an ExportWeb run. The offer button rewrites the Offer column of
 * Materials from that same price column.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbPartActivity;

public class SyncWeb  extends ArbDbPartActivity 
{
	/**
	 * Price column used by the export and the offer update. It keeps the index-6 value when
	 * loadSetting finds no pattern row or fails.
	 */
	private String priceField = Global.getPriceField(6);
	
	/**
	 * These hold the localized labels that startPart assigns. clickPart and getCheckBoxPart look
	 * parts up by these same strings, so they must be set before either is used.
	 */
	private String customersID = "", groupsID = "", materialsID = "", imagesID = "";
	private String exportAllID = "", offerID = "";
	private String exportID = "";
	
/////////// Main  ///////////////	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_web);
		try
		{		
			Global.setLayoutLang(this, R.id.layout_main);
			
			
			TextView textTitle = (TextView) findViewById(R.id.textTitle);
			textTitle.setText(Global.getLang(R.string.sync_web));	
			
			
			ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new menu_click());
			
			// startPart must run before readSetting, because readSetting finds each checkbox by
			// the label that startPart stores.
			startPart() ;
			
			
			readSetting();
			
			loadSetting();
			
			Global.setColorLayout(this, R.id.layout_main, true);
			
		}catch(Exception err){Global.addError("337",err);}
	}
	
	private void loadSetting()
	{
		try
		{
			String sql="";
			String posPatternsGUID=Setting.posPatternsServer;
			
			// Only the first matching row is read. DefTypeBill 0 uses DefPrice0, 1 uses DefPrice1,
			// and any other value uses DefPrice2; the chosen number is turned into a column name
			// by Global.getPriceField.
			sql=" select DefCustGUID, DefTypeBill, DefPrice0, DefPrice1, DefPrice2 from PosPatterns  where GUID = '"+posPatternsGUID+"'";
			ArbDbCursor c = null;
			try
			{
				c =Global.con.rawQuery(sql);
				c.moveToFirst();
				
				if (!c.isAfterLast()) 
				{
					int defTypeBill  = c.getInt("DefTypeBill");
					
					if (defTypeBill == 0) 
						priceField = Global.getPriceField(c.getInt("DefPrice0"));
					else if (defTypeBill == 1) 
						priceField = Global.getPriceField(c.getInt("DefPrice1"));
					else 
						priceField = Global.getPriceField(c.getInt("DefPrice2"));
				}
			}finally{
				if (c != null) c.close();
			}
			
			
		}catch(Exception err){Global.addError("138",err);}
		
	}

	////////////////// Buttons /////////////////
	
	@Override
	public void startPart() 
	{
		try
		{
			restartButtonMain();
			LinearLayout linearLayout = (LinearLayout)findViewById(R.id.layout_parts);
			////// options ///////
			customersID = Global.getLang(R.string.customers);
			groupsID = Global.getLang(R.string.groups);
			materialsID = Global.getLang(R.string.materials);
			imagesID = Global.getLang(R.string.images);
			
			String[] optionParts = {customersID, groupsID, materialsID, imagesID};
			
			// The label array is passed twice, so each part's id is its own label text; clickPart
			// and the is* checks compare against these strings.
			TBase option = getPartMain(Global.getLang(R.string.options), optionParts,  optionParts, false);
			linearLayout.addView(option.view);
			////// sync events ///////
			exportID = Global.getLang(R.string.export);
			exportAllID = Global.getLang(R.string.export_all);
			
			offerID = Global.getLang(R.string.default_offer);
			String[] syncParts = {offerID, exportID, "-", exportAllID};
			
			TBase syncEvents = getPartMain(Global.getLang(R.string.sync_web), syncParts, syncParts);
			linearLayout.addView(syncEvents.view);
		}catch(Exception err){Global.addError("138",err);}
	}
	
	
	@Override
	public void clickPart(TButton but, int pos) 
	{
		// A button is routed by comparing its guid to the stored labels in order, so export is
		// tested before export-all and the offer.
		if (but.guid.equals(exportID)) clickExport(false);
		else if (but.guid.equals(exportAllID)) clickExport(true);
		else if (but.guid.equals(offerID)) 
		{
			// Sets Offer to the price plus one fifth of it; for example, a price of 100 gives an
			// Offer of 120. With no where clause, every Materials row is updated.
			String sql = "update Materials set Offer = " + priceField + "+" + priceField + "/5 ";
			Global.con.execute(sql);	
		}
	}
	
	private boolean isCustomers()
	{
		CheckBox p = getCheckBoxPart(customersID);
		return p.isChecked();
	}
	
	private boolean isGroups()
	{
		CheckBox p = getCheckBoxPart(groupsID);
		return p.isChecked();
	}
	
	private boolean isMaterials()
	{
		CheckBox p = getCheckBoxPart(materialsID);
		return p.isChecked();
	}
	
	private boolean isImages()
	{
		CheckBox p = getCheckBoxPart(imagesID);
		return p.isChecked();
	}
	
	private void readSetting()
	{
		try
		{
			// Each option is read with true as the default passed to Setting.getBool, and pushed
			// into its checkbox.
			getCheckBoxPart(customersID).setChecked(Setting.getBool("isSyncCustomers", true));
			getCheckBoxPart(groupsID).setChecked(Setting.getBool("isSyncGroups", true));
			
			getCheckBoxPart(materialsID).setChecked(Setting.getBool("isSyncMaterials", true));
			getCheckBoxPart(imagesID).setChecked(Setting.getBool("isSyncImages", true));
		}catch(Exception err){Global.addError("338",err);}
	}
	
	private void writeSetting()
	{
		try
		{
			Setting.setBool("isSyncCustomers", isCustomers());
			Setting.setBool("isSyncGroups", isGroups());
			
			Setting.setBool("isSyncMaterials", isMaterials());
			Setting.setBool("isSyncImages", isImages());
		}catch(Exception err){Global.addError("148",err);}
	}

	private void clickExport(boolean isAll)
	{
		// The options are saved before the export is built, so they are kept even if the export
		// later fails.
		writeSetting();
		try
		{
			// ExportWeb gets the price column picked in loadSetting, the four checkbox states, and
			// isAll, which is true only from the Export All button.
			ExportWeb export = new ExportWeb(this, priceField);
			export.isCustomers = isCustomers(); 
			export.isGroups = isGroups();
			
			export.isMaterials = isMaterials();
			export.isImages = isImages();
			
			export.isAll = isAll;
			
			export.execute();
		}catch(Exception err){Global.addError("137",err);}
	}
	
	@Override
	public void finish() 
	{
		// Saving here keeps the checkbox choices for the next time the screen opens. The menu
		// image also closes the screen through this method.
		writeSetting();
		super.finish();
	}
	
	
	/**
	 * Tapping the menu image calls finish, so the options are written before the screen closes.
	 */
	private class menu_click implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			finish();
		}
	}
}
