package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

/**
 * Pick-from-list dialog in box mode: the dialog exists from the constructor on, so it can be
 * handed to the adapter; execute shows the adapter, whose OnSetRow handles the choice and calls
 * close.
 */
public class ArbDbSearchTable {

	public Dialog dialog;

	public ArbDbSearchTable(ArbDbStyleActivity act) {
		try {
			dialog = new ArbDbDialog(act, R.layout.arb_db_search_table, 0);
			// box mode: no search field, every row is listed
			dialog.findViewById(R.id.layoutArbSearch).setVisibility(View.GONE);
			dialog.findViewById(R.id.layoutArbSearchBox).setVisibility(View.GONE);
			dialog.setCanceledOnTouchOutside(true);
		} catch (Exception e) {
			ArbDbGlobal.addError("0240", e);
		}
	}

	/**
	 * Shows the rows, or only a message when there are none.
	 */
	public void execute(ArbDbBoxAdapter adapter) {
		try {
			ListView listView = (ListView) dialog.findViewById(R.id.listArbSearch);
			listView.setAdapter(adapter);
			listView.setCacheColorHint(Color.TRANSPARENT);

			if (adapter.rowCount > 0)
				dialog.show();
			else
				ArbDbGlobal.showMes(R.string.meg_no_details);
		} catch (Exception e) {
			ArbDbGlobal.addError("0241", e);
		}
	}

	public void close() {
		try {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		} catch (Exception e) {
			ArbDbGlobal.addError("0242", e);
		}
	}

}
