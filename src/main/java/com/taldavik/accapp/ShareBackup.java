/*
 * Asks the user to confirm through a dialog that cannot be cancelled, and on OK backs up the
 * database into Const.defPath under a dated "share_backup_" name, then passes the resulting path
 * to ArbInternet.shareFile with "bak". Cancel only closes the dialog. Errors while building or
 * showing the dialog are logged with Global.addError.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbInternet;

public class ShareBackup {

	 public ShareBackup(final ArbDbStyleActivity activity) {
	        try {
	        	
	            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	            builder.setMessage(Global.getLang(R.string.meg_want_upload_backup));
	            // Back press and outside touches are ignored, so only the two buttons close the
	            // dialog.
	            builder.setCancelable(false);
	            builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {

	                	// This runs later, when OK is clicked, so errors here fall outside the
	                	// surrounding try block.
	                	String backUpAddress = Global.con.backupDB(Const.defPath, "share_backup_" + Global.getDateBackup());
		            	ArbInternet.shareFile(activity, backUpAddress, "bak");
	                }
	            });
	            builder.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {                   
	                }
	            });

	            AlertDialog alert = builder.create();
	            alert.show();
	        } catch (Exception e) {
	            Global.addError("346", e);
	        }
	    }
}
