/*
 * Shows a diagnostics dialog on ArbDbGlobal.activity with two text fields. reload fills them from
 * ArbDbGlobal.con and ArbDbGlobal.message. Clear empties the logs and then calls reload again.
 * Close only dismisses the dialog. Errors are logged under their own codes, so a failure while
 * building the dialog leaves it unshown.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Developer diagnostics: the SQL call counters of ArbDbGlobal.con, its messages and SQL log, and
 * the app log ArbDbGlobal.message. Clear empties the messages and logs (the counters restart on
 * the next open).
 */
public class ArbDbProcessor {

	private Dialog dialog;

	public ArbDbProcessor() {
		try {
			dialog = new Dialog(ArbDbGlobal.activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.arb_db_processor);

			ArbDbGlobal.setLayoutLang(dialog, R.id.layout_main);
			ArbDbGlobal.setColorLayout(null, dialog, R.id.layout_main, true);

			Button buttonClear = (Button) dialog.findViewById(R.id.buttonClear);
			buttonClear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clear();
				}
			});

			Button buttonClose = (Button) dialog.findViewById(R.id.buttonClose);
			buttonClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// reload runs before show, so the dialog opens with its fields already filled.
			reload();
			dialog.show();
		} catch (Exception e) {
			ArbDbGlobal.addError("0275", e);
		}
	}

	/**
	 * When ArbDbGlobal.con is null, the counter field stays empty and only the app log is shown.
	 * Otherwise the connection's messages come first, then its SQL log, each followed by a
	 * newline.
	 */
	private void reload() {
		try {
			String processor = "";
			String message = "";
			ArbDbSQL con = ArbDbGlobal.con;
			if (con != null) {
				// There is one line per counter kind. Total is taken from getTotalProcessor, not
				// summed here from the four lines below it.
				processor = "Total: " + Integer.toString(con.getTotalProcessor())
						+ "\nSelect: " + Integer.toString(con.indexProcessorSelect)
						+ "\nExecute: " + Integer.toString(con.indexProcessorExecute)
						+ "\nStatement: " + Integer.toString(con.indexProcessorStatement)
						+ "\nQuery: " + Integer.toString(con.indexProcessorQuery);
				message = con.message() + "\n" + con.mesSQL + "\n";
			}
			message += ArbDbGlobal.message;

			((TextView) dialog.findViewById(R.id.textProcessor)).setText(processor);
			((TextView) dialog.findViewById(R.id.textMessage)).setText(message);
		} catch (Exception e) {
			ArbDbGlobal.addError("0276", e);
		}
	}

	private void clear() {
		try {
			// The null check lets Clear work before a database is opened; in that case only the
			// app log is emptied.
			if (ArbDbGlobal.con != null) {
				ArbDbGlobal.con.clearMessage();
				ArbDbGlobal.con.mesSQL = "";
			}
			ArbDbGlobal.message = "";
			// reload redraws both fields, so the emptied logs show at once, while the counter text
			// keeps its current numbers.
			reload();
		} catch (Exception e) {
			ArbDbGlobal.addError("0277", e);
		}
	}

}
