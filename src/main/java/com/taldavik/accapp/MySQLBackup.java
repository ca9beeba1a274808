/*
 * Asks the user to confirm a backup, then exports a fixed list of tables into a folder on external
 * storage named after the database and the date. The constructor shows the dialog, and its OK
 * button calls the one-argument backupMysql. That method builds the folder path and looks for an
 * earlier backup before calling the two-argument overload, which does the exports on a background
 * thread. Errors at each stage go to Global.addError with a distinct code.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbDirctory;

import java.io.File;

public class MySQLBackup {
	/**
	 * The dialog cannot be cancelled, so it closes only through OK, which starts the backup, or
	 * Cancel, which does nothing.
	 */
	public MySQLBackup(final ArbDbStyleActivity activity) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(Global.getLang(R.string.meg_want_make_backup))
					.setCancelable(false)
					.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
										backupMysql(activity);
									}
							})
					.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
									}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			Global.addError("346", e);
		}
	}

	private void backupMysql(ArbDbStyleActivity activity) {
		try {
			String fileName = "auto_" + Global.connection.database + "_" + Global.getDateBackup();
			File sd = Environment.getExternalStorageDirectory();
			String backupDBPath = Const.defPath + "Backup//" + fileName + "//";
			// Accounts.csv in the target folder serves as the marker for an earlier backup with
			// the same name.
			File backupDB = new File(sd, backupDBPath + "Accounts.csv");
			// skip if a backup with this name already exists
			if (!backupDB.exists()) {
				backupMysql(activity, backupDBPath);
			}
		} catch (Exception e) {
			Global.addError("081", e);
		}
	}

	private void backupMysql(final ArbDbStyleActivity activity, final String backupPath) {
		final ProgressDialog dialogWait = ProgressDialog.show(activity, "", Global.getLang(R.string.backup_please_wait), true);
		// The exports run off the UI thread while the indeterminate wait dialog stays up. The
		// dialog is cancelled once the exports finish or fail.
		new Thread() {
			public void run() {
				try {
					sleep(1000);
					ArbDirctory.createDir(backupPath);
					// All nine tables go through one Excel instance into backupPath, in the order
					// listed. A failure in any export stops the remaining ones and skips the
					// success message, but the finally block still closes the dialog.
					Excel excel = new Excel(backupPath, false);
					excel.export("Accounts");
					Thread.sleep(100);
					excel.export("Customers");
					Thread.sleep(100);
					excel.export("Groups");
					Thread.sleep(100);
					excel.export("Materials");
					Thread.sleep(100);
					excel.export("Bills");
					Thread.sleep(100);
					excel.export("BillItems");
					Thread.sleep(100);
					excel.export("EntryBonds");
					Thread.sleep(100);
					excel.export("EntryBondsItems");
					Thread.sleep(100);
					excel.export("Bonds");
					Thread.sleep(100);
					Global.showMes(R.string.backup_successfully_process);
				} catch (Exception e) {
					Global.addError("351", e);
				} finally {
					dialogWait.cancel();
				}
			}
		}.start();
	}
}
