/*
 * Material grid adapter for the box dialog. It adjusts layout settings after the base setup and
 * forwards taps on a material to the open POS screen.
 */
package com.taldavik.accapp;

import android.app.Dialog;

import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class MaterialsAdapter extends ArbDbBoxAdapter {

      public MaterialsAdapter(ArbDbStyleActivity activity, Dialog d, ArbDbSQL con,
		       String sql, boolean isShowCode, String defPath, String nameField) {
		    super(activity, d, con, sql, isShowCode, defPath, nameField);
	  }
	  
	  @Override
	  public void startSetting(){
		  super.startSetting();
		  
		  // Menu mode swaps in the menu row and box layouts and turns on backgrounds; the column
		  // count and image below apply in every mode.
		  if 	(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Menu) {
			  	 rowID = R.layout.row_menu;
			  	 boxID = R.layout.box_menu;
			  	 isBackground = true;
		   }
		   columnCount = Setting.materialCount;
		   imageID = R.drawable.material;
 	  }

	  @Override
	  public void clickCell(String guid) {
		  super.clickCell(guid);

		  try {
			 // With no POS screen in Global.posBase, a tap does nothing beyond the base handling.
			 if (Global.posBase != null) {
				 Global.posBase.addMaterial(guid);
                 Global.posBase.showInfoMaterial(guid);
				 indexSelect = -1;
			 }
		  } catch (Exception e) {
			  Global.addError("254", e);
		  }
	  }

	  @Override
	  public void clickLongCell(String guid) {
		  super.clickLongCell(guid);

		  try {
			 if (Global.posBase != null) {
				 // A long press differs from a tap only in passing true to addMaterial.
				 Global.posBase.addMaterial(guid, true);
                 Global.posBase.showInfoMaterial(guid);
				 indexSelect = -1;
			 }
		  } catch (Exception e) {
			  Global.addError("254", e);
		  }
	  }

}
