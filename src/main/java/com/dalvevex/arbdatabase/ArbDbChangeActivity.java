package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * Base of the edit screens: tracks unsaved changes. setChangeLayout watches every input under a
 * layout, startChange marks the loaded state as clean, and finish asks to save a changed screen.
 */
public class ArbDbChangeActivity extends ArbDbStyleActivity {

	/**
	 * Set by any edit after startChange; also set directly after image or colour edits.
	 */
	public boolean isChangeCard = false;

	/**
	 * Gates the Modify button of card screens.
	 */
	public boolean isModifiedHold = true;

	private ArrayList<change_spinner> listSpinner = new ArrayList<change_spinner>();

	/**
	 * Listeners are added without removing the screen's own: text watchers are added, a spinner's
	 * listener is wrapped, and only check boxes and radio groups (which the screens leave free)
	 * get a listener of their own.
	 */
	public void setChangeLayout(ArbDbChangeActivity act, int layoutID) {
		try {
			setChangeView(act.findViewById(layoutID));
		} catch (Exception e) {
			ArbDbGlobal.addError("0230", e);
		}
	}

	private void setChangeView(View view) {
		if (view instanceof EditText) {
			((EditText) view).addTextChangedListener(new change_text());
		} else if (view instanceof CheckBox) {
			((CheckBox) view).setOnCheckedChangeListener(new change_check());
		} else if (view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			change_spinner listener = new change_spinner(spinner);
			spinner.setOnItemSelectedListener(listener);
			listSpinner.add(listener);
		} else if (view instanceof AdapterView) {
			// list rows are recycled views, not inputs of the screen
		} else if (view instanceof ViewGroup) {
			if (view instanceof RadioGroup)
				((RadioGroup) view).setOnCheckedChangeListener(new change_radio());

			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setChangeView(group.getChildAt(i));
			}
		}
	}

	/**
	 * The current values become the clean state; called after every load or clear.
	 */
	public void startChange() {
		try {
			isChangeCard = false;
			for (int i = 0; i < listSpinner.size(); i++) {
				listSpinner.get(i).position = listSpinner.get(i).spinner.getSelectedItemPosition();
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0231", e);
		}
	}

	/**
	 * Closes without asking (the real Activity.finish).
	 */
	public void quit() {
		super.finish();
	}

	/**
	 * The close action of the screen's menu button.
	 */
	public void close() {
		finish();
	}

	/**
	 * Hook for OK in the save prompt of finish: a screen saves here and then calls quit.
	 */
	public void saveChange() {
	}

	/**
	 * A changed screen asks: OK saves (saveChange), No closes without saving, Cancel stays.
	 */
	@Override
	public void finish() {
		try {
			if (!isChangeCard) {
				quit();
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(ArbDbGlobal.getLang(R.string.meg_want_save_changes1));
			builder.setCancelable(false);
			builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					saveChange();
				}
			});
			builder.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			builder.setNegativeButton(ArbDbGlobal.getLang(R.string.acc_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					quit();
				}
			});
			builder.create().show();
		} catch (Exception e) {
			ArbDbGlobal.addError("0232", e);
		}
	}

	private class change_text implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			isChangeCard = true;
		}
	}

	private class change_check implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			isChangeCard = true;
		}
	}

	private class change_radio implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			isChangeCard = true;
		}
	}

	/**
	 * A spinner reports its selection again after every layout, so only a position other than
	 * the one recorded by startChange counts as a change. The screen's own listener still gets
	 * every call.
	 */
	private class change_spinner implements AdapterView.OnItemSelectedListener {
		private Spinner spinner;
		private AdapterView.OnItemSelectedListener listener;
		private int position;

		change_spinner(Spinner spinner) {
			this.spinner = spinner;
			this.listener = spinner.getOnItemSelectedListener();
			this.position = spinner.getSelectedItemPosition();
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			if (listener != null)
				listener.onItemSelected(parent, view, pos, id);
			if (pos != position) {
				position = pos;
				isChangeCard = true;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			if (listener != null)
				listener.onNothingSelected(parent);
		}
	}

}
