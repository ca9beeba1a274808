package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Dialog built the way the other dialogs of the app are: no window title, the layout translated
 * and coloured from layout_main, the title (a string id, 0 for none) in textTitle.
 */
public class ArbDbDialog extends Dialog {

	private ArbDbStyleActivity act;

	public ArbDbDialog(ArbDbStyleActivity act, int layoutID, int titleID) {
		super(act);
		this.act = act;
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(layoutID);

			ArbDbGlobal.setLayoutLang(this, R.id.layout_main);
			ArbDbGlobal.setColorLayout(null, this, R.id.layout_main, true);

			if (titleID != 0) {
				TextView textTitle = (TextView) findViewById(R.id.textTitle);
				if (textTitle != null)
					textTitle.setText(ArbDbGlobal.getLang(titleID));
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0245", e);
		}
	}

	/**
	 * Aligns the labels of that sub-layout for right-to-left languages.
	 */
	public void gravityTextView(int layoutID) {
		try {
			act.gravityTextView(this, layoutID);
		} catch (Exception e) {
			ArbDbGlobal.addError("0246", e);
		}
	}

	/**
	 * Keeps the soft keyboard hidden while this dialog shows.
	 */
	public void hideKeyboard() {
		try {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception e) {
			ArbDbGlobal.addError("0247", e);
		}
	}

}
