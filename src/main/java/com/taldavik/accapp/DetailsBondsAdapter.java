/*
 * Lets the user edit one entry line of an in-memory TListBonds array through a dialog. editRow
 * fills the dialog from row[selectRow], and row_clicker writes the edited values back on OK, marks
 * the row changed, then calls reloadTotal and refresh to notify the list. Two text watchers,
 * guarded by the shared isEditDetails flag, keep the debit and credit boxes mutually exclusive.
 * Callers must set act1, row and a valid selectRow before calling editRow.
 */
package com.taldavik.accapp;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.taldavik.acclib.AccountsEdit;
import com.dalvevex.arbdatabase.ArbDbDialog;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbConvert;

public class DetailsBondsAdapter extends BaseAdapter {
	public ArbDbStyleActivity act1;
	/**
	 * When false, the matching debit or credit input is hidden in the dialog.
	 */
	public boolean isDebit = true, isCredit = true;
	public TListBonds[] row;
	/**
	 * selectRow starts at -1; editRow indexes row[selectRow], so calling it before a row is
	 * selected throws, and the error is logged as 222.
	 */
	public int rowCount = 0, rowColor = 0, selectRow = -1, selectColor = -1;
	public ListView list;
	
	/**
	 * Guard for the text watchers: they clear the opposite box only while it is true, and they set
	 * it false during their own setText so the other watcher does not clear back.
	 */
	private boolean isEditDetails = false;
	private AccountsEdit editAccounts;
	private EditText editDebit, editCredit, editNotes;
	private ArbDbDialog dialogDetails;
	
	public static int indexDeleteDetails = -1;
	public static String[] deleteDetailsRow = new String[100];
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public int getCount() {
		return 0;
	}
	
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
    
    public void editRow() {
    	try {
	    	// A new dialog is built only when none is showing, so repeated calls do not stack
	    	// dialogs over the same row.
	    	if (dialogDetails == null || !dialogDetails.isShowing()) {
	    		dialogDetails = new ArbDbDialog(act1, R.layout.edit_details_bound, R.string.details);
	    		
	            dialogDetails.gravityTextView(R.id.layoutTexts);
            
	            if (!isDebit) dialogDetails.findViewById(R.id.layoutDebit).setVisibility(View.GONE);
	            if (!isCredit) dialogDetails.findViewById(R.id.layoutCredit).setVisibility(View.GONE);
	            
	            editAccounts = (AccountsEdit)dialogDetails.findViewById(R.id.editAccounts); editAccounts.execute(act1);
	            editAccounts.setGUID(row[selectRow].accGUID);
	            
	            editDebit = (EditText)dialogDetails.findViewById(R.id.editDebit); 
	            // The boxes are filled before the watchers are attached, so these initial texts do
	            // not clear each other.
	            editDebit.setText(ArbDbFormat.priceNone(row[selectRow].debit));
	            
	            editCredit = (EditText)dialogDetails.findViewById(R.id.editCredit); 
	            editCredit.setText(ArbDbFormat.priceNone(row[selectRow].credit));
            
	            editNotes = (EditText)dialogDetails.findViewById(R.id.editNotes);
                editNotes.setText(row[selectRow].notes);
                
                // Debit and credit are exclusive: typing in one clears the other
                editDebit.addTextChangedListener(new TextWatcher() {
            		public void afterTextChanged(Editable s) {
    	            	// Setting credit to "" fires the credit watcher; clearing the flag first
    	            	// stops that watcher from clearing debit in turn.
    	            	if (isEditDetails) {
	            			isEditDetails = false;
    	            		editCredit.setText(""); 
    	            		isEditDetails = true;
    	            	}
            		}
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {}
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {}
            	});
            	editCredit.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable s) {
						if (isEditDetails) {
							isEditDetails = false;
							editDebit.setText("");
	            			isEditDetails = true;
	            		}
            		}
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {}
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {}
            	});
                
                // Tag 1 marks OK and 0 marks Cancel; row_clicker reads the tag to choose the
                // action.
                Button butOK = (Button)dialogDetails.findViewById(R.id.buttonOK); butOK.setTag(1);
                butOK.setOnClickListener(new row_clicker());

                Button butCancel = (Button)dialogDetails.findViewById(R.id.buttonCancel); butCancel.setTag(0);
                butCancel.setOnClickListener(new row_clicker());
        	            
                dialogDetails.setCanceledOnTouchOutside(true);
                dialogDetails.show();
                
                // The flag is set only after setup, so the watchers act on user edits alone.
                isEditDetails = true;
	    	}
    	} catch (Exception ex) {
    		Global.addError("222", ex);
    	}
    }
    
    private class row_clicker implements View.OnClickListener {
		public void onClick(View v) {
        	try {
        		int id = (Integer)v.getTag();
        		if (id == 1) {
            		// On OK every field is copied back, changed or not, and isChange is set;
            		// Cancel only dismisses and leaves the row as it was.
            		row[selectRow].accGUID = editAccounts.getGUID();
            		row[selectRow].accName = editAccounts.getText().toString();
            		row[selectRow].debit = ArbConvert.StrToDouble(editDebit.getText().toString());
            		row[selectRow].credit = ArbConvert.StrToDouble(editCredit.getText().toString());
            		row[selectRow].notes = editNotes.getText().toString();
            		row[selectRow].isChange = true;

            		reloadTotal();
            		refresh();
            		dialogDetails.dismiss();
        		}
        		else
        			dialogDetails.dismiss();
        	} catch (Exception ex) {
        		Global.addError("223", ex);
        	}
		}
	}
	
	public void refresh() { notifyDataSetChanged(); }
	public void reloadTotal() {}
	
	/**
	 * One entry line; the edit dialog's OK sets isChange, and the other flags are left to callers.
	 */
	public static class TListBonds {
		public String guid = "";
		public String itemGUID = "";
		public String entryGUID = "";
		public int Number = 0;
		public String accName = "";
		public String accGUID = "";
		public double debit = 0.0;
		public double credit = 0.0;
		public String notes = "";
		public boolean isNew = false;
		public boolean isChange = false;
			public boolean isModified = true;
	}	
}
