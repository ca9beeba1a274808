/*
 * Builds and shows its dialog inside the constructor, so startMenu runs before any subclass field
 * initializer or constructor body; rows and the title in menu must therefore be set from within
 * startMenu itself. The static isClose is shared by every menu: it is cleared here and set again
 * when the dialog is dismissed, by a row click, a touch outside or back.
 */
package com.dalvevex.arbstandard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;

/**
 * Pop-up menu. The constructor lets the subclass add its rows in startMenu() (addRow), then shows
 * them as a list; clicking a row closes the menu and calls clickMenu(id). isClose is false while a
 * menu is shown.
 */
public abstract class ArbMenu {

	public static boolean isClose = true;
	public String menu = "";
	private Activity activity;
	private Dialog dialog;
	private LinearLayout layoutRows;

	public ArbMenu(Activity act) {
		try {
			activity = act;
			isClose = false;
			layoutRows = new LinearLayout(activity);
			layoutRows.setOrientation(LinearLayout.VERTICAL);

			startMenu();

			ScrollView scroll = new ScrollView(activity);
			scroll.addView(layoutRows);
			dialog = new Dialog(activity);
			// The title is read only after startMenu, so a value given to menu there is the one
			// shown.
			dialog.setTitle(menu);
			dialog.setContentView(scroll);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					isClose = true;
				}
			});
			dialog.show();
		} catch (Exception e) {
			// On failure no menu is on screen, so the flag is restored for callers that check it.
			isClose = true;
			ArbDbGlobal.addError("0924", e);
		}
	}

	public abstract void startMenu();

	public abstract void clickMenu(int id);

	/**
	 * A hook called for each row before it is added; the default leaves the text as it is.
	 */
	public void setSizeTextView(TextView textView) {
	}

	public void addRow(final int id, String text) {
		try {
			// 12 dp in pixels, doubled at the sides: density 1.5 gives 18 px at top and bottom and
			// 36 px left and right.
			int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
			TextView textView = new TextView(activity);
			textView.setText(text);
			textView.setPadding(pad * 2, pad, pad * 2, pad);
			setSizeTextView(textView);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						dialog.dismiss();
						// Set here as well so that clickMenu already sees the menu as closed,
						// without waiting for the dismiss listener.
						isClose = true;
						clickMenu(id);
					} catch (Exception e) {
						ArbDbGlobal.addError("0925", e);
					}
				}
			});
			layoutRows.addView(textView);
		} catch (Exception e) {
			ArbDbGlobal.addError("0926", e);
		}
	}
}
