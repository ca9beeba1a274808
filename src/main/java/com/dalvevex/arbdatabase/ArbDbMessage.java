/*
 * Builds a titleless dialog from arb_db_message, gives it the app's language and colours through
 * ArbDbGlobal, fills in the title and message, and lets the OK button dismiss it. Any failure
 * while building it is logged under code "0272", and then no dialog appears.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Message box, shown by the constructor. isPlainText false renders the message as HTML (line
 * breaks kept), true shows it as it is.
 */
public class ArbDbMessage {

	private Dialog dialog;

	public ArbDbMessage(ArbDbStyleActivity act, boolean isPlainText, String title, String message) {
		try {
			dialog = new Dialog(act);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.arb_db_message);

			ArbDbGlobal.setLayoutLang(dialog, R.id.layout_main);
			ArbDbGlobal.setColorLayout(null, dialog, R.id.layout_main, true);

			((TextView) dialog.findViewById(R.id.textTitle)).setText(title);

			TextView textMessage = (TextView) dialog.findViewById(R.id.textMessage);
			// Html.fromHtml ignores raw newlines, so each "\n" becomes "<br>" first. In this mode,
			// "<" and "&" in the message are read as markup.
			if (isPlainText)
				textMessage.setText(message);
			else
				textMessage.setText(Html.fromHtml(message.replace("\n", "<br>")));

			Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
			buttonOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// The dialog stays cancelable, so touching outside it or pressing back also closes it,
			// unlike the login dialog.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} catch (Exception e) {
			ArbDbGlobal.addError("0272", e);
		}
	}

}
