/*
 * Builds and shows the dialog in its constructor, so creating an instance is the whole call; all
 * its texts pass through ArbDbGlobal.getLang.
 */
package com.dalvevex.arbstandard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.R;

/**
 * Asks the user to rate the app; OK opens the app's store page.
 */
public class ArbRating {

	public ArbRating(final Activity activity) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(ArbDbGlobal.getLang(R.string.arbstd_rate_app));
			builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Opens this app's store page, or the web store page when no store app handles
					// the link.
					ArbInternet.reatingApp(activity);
				}
			});
			// Cancel has no listener; the dialog just closes.
			builder.setNegativeButton(ArbDbGlobal.getLang(R.string.acc_cancel), null);
			builder.create().show();
		} catch (Exception e) {
			ArbDbGlobal.addError("0928", e);
		}
	}
}
