/*
 * An Android screen for entering a fund movement against one account, using a bond pattern picked
 * by the caller. onCreate reads the pattern row and sets the title and default account, then
 * startSetting wires the widgets and loads the detail lines. Each debit or credit line the user
 * adds goes into the shared detailsRow array. Every reload builds a new MovementFundAdapter over
 * that array, which lists the lines and supplies the totals, saving and printing. Changing the
 * header account or date, saving, and refreshing all reset the line count and reload from the
 * adapter.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDbChangeActivity;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbstandard.ArbConvert;

public class MovementFund extends ArbDbChangeActivity {
	public String bondGUID = "";
	public String bondName = "";
	public String accountDef = "";
	public boolean isDebit = true;
	public boolean isCredit = true;
	/**
	 * While true, the debit and credit watchers clear each other. It stays false until
	 * startSetting finishes, and it is turned off briefly during their own setText calls.
	 */
	private boolean isEditDetails=false;

	/**
	 * A compile-time constant, so card_click can use it as a switch case label against the menu
	 * image's tag.
	 */
	private final int menuID = 0;
	
	private MovementFundAdapter adapter;
    /**
     * Holds up to 1000 lines. Slots 0..indexDetails are in use, and each adapter is given
     * indexDetails + 1 as the row count.
     */
    private DetailsBondsAdapter.TListBonds detailsRow[];
	
    private AccountsEdit editAccount;
	private CalendarEdit editDate;

	private AccountsEdit editAccountsItems;
	private EditText editNotesItems;
    private EditText editDebitTotal;
	private EditText editCreditTotal;
	private EditText editDebit;
	private EditText editCredit;
	
	/**
	 * -1 means no in-memory lines. reload and startSetting reset it to -1, which drops added but
	 * unsaved lines from the next adapter.
	 */
	private int indexDetails = -1;	
	
	public MovementFund() {
		super();
		detailsRow = new DetailsBondsAdapter.TListBonds[1000];

	}
	

	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.movement_fund);
			setChangeLayout(this, R.id.layout_main);

	        try {
	            // getExtras() returns null when the intent has no extras. The exception is then
	            // caught below and logged as "287", and startSetting never runs.
	            bondGUID = getIntent().getExtras().getString("PatternsGUID");

				String sql = 
						  " select GUID, " + Global.getFieldName() + " as Name, IsFieldAccount, IsFieldDebit, IsFieldCredit, IsFieldNotes, DefAccGUID " ;
				sql = sql + " from BondsPatterns " +
						  " where GUID = '" + bondGUID + "' " +
						  " order by Ord " ;
	
				ArbDbCursor c=null;
				try
				{
					c = Global.con.rawQuery( sql);
					// Only the first row is read. If none matches, bondName and accountDef stay ""
					// and isDebit and isCredit stay true.
					c.moveToFirst();
					if (!c.isAfterLast()) {
						bondName = c.getStr(c.getColumnIndex("Name"));
				        isDebit = c.getBool(c.getColumnIndex("IsFieldDebit"));
				        isCredit = c.getBool(c.getColumnIndex("IsFieldCredit"));
				        accountDef = c.getGuid(c.getColumnIndex("DefAccGUID"));
					}
				}
				finally
				{
					if( c!=null)
						c.close();
				}
				
				((TextView) findViewById(R.id.textTitle)).setText(bondName);

				// startSetting must come after the query, because it puts accountDef into
				// editAccount and needs bondName already set.
				startSetting();
				startChange();

	        } catch (Exception e) {
	        	Global.addError("287",e);
	        }


	}

	public void startSetting() {
		ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
		imageMenu.setTag(menuID);
		imageMenu.setOnClickListener(new card_click());


        editAccount = (AccountsEdit) this.findViewById(R.id.editAccounts);
		editAccount.execute(this);
		// This sets the header account before the OnSetGuid listener is registered. The first
		// details load happens explicitly further down instead.
		editAccount.setGUID(accountDef);
		
		editDate = (CalendarEdit) this.findViewById(R.id.editDate);
        editDate.execute(this);

		editAccountsItems = (AccountsEdit) this.findViewById(R.id.editAccountsItems);
		editAccountsItems.execute(this);

		Button butPrint = (Button) findViewById(R.id.butPrint);
        butPrint.setOnLongClickListener(new print_latin_clicker());

		editDebitTotal = (EditText) findViewById(R.id.editDebitTotal);
		editCreditTotal = (EditText) findViewById(R.id.editCreditTotal);

		editDebit = (EditText) findViewById(R.id.editDebit);
		editCredit = (EditText) findViewById(R.id.editCredit);
		editNotesItems = (EditText) findViewById(R.id.editNotesItems);

		
		// The new guid is passed straight to reload(guid) instead of being read back from
		// editAccount.
		editAccount.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
			
			@Override
			public void onSetGuid(String guid,String find) {
				reload(guid);
			}
		});

		// The detail lines depend on editDate.getDate(), so any edit to the date text rebuilds the
		// list for the current account.
		editDate.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				reload();
			}
		});
		
		editDebit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Debit and credit exclude each other. Typing 50 in debit empties credit, and the
				// flag is dropped during that setText so the credit watcher does not empty debit
				// in return.
				if( isEditDetails) {
					isEditDetails = false;
					editCredit.setText("");
					isEditDetails = true;
				}
			}
		});
		
		editCredit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if( isEditDetails) {
					isEditDetails = false;
					editDebit.setText("");
					isEditDetails = true;
				}
			}
		});

        Global.setLayoutLang(this,R.id.layout_main);
        Global.setColorLayout(this,R.id.layout_main);
		
		super.startSetting();

		// The lines start empty, and the first load uses isStart = true. Only after that is the
		// mutual-clearing watcher enabled.
		indexDetails = -1;
		reloadDetails(true);
		
		isEditDetails = true;
		
        gravityTextView(R.id.layoutCards);
        gravityTextView(R.id.layoutCards1);


	}

	private class card_click implements View.OnClickListener {
		public void onClick(View v) {
			// The tag was set to menuID, which autoboxes to Integer, so the cast matches.
			int id = (Integer) v.getTag();
			switch (id) {
			case menuID:
				close();
				break;
		}
		}
	}
	
	@Override
	public void close()
	{
		finish();
	}

	public void reloadDetails(boolean isStart) {
		reloadDetails(editAccount.getGUID(),isStart);	
	}
	
	/**
	 * A new adapter is built on every call over the same detailsRow array, using the current date.
	 * Errors are logged as "154" and leave the previous adapter in place.
	 */
	public void reloadDetails(String accGUID,boolean isStart) {
		try {
			Global.addMes("reloadDetails: " + accGUID);
			ListView list = (ListView) findViewById(R.id.listDetails);

			adapter = new MovementFundAdapter(this, list, detailsRow, indexDetails + 1, accGUID, editDate.getDate(), isStart);
			list.setAdapter(adapter);

		} catch (Exception e) {
			Global.addError("154",e);
		}
		
	}
	
    public void clickAddItems(View v) {
    	addRowItems(true);
    }
    
    /**
     * Checks run in a fixed order: an account is chosen, then the amounts, then the account
     * differs from the header account. For amounts, debit 50 with credit 0 passes, while 30 and
     * 30, or 0 and 0, fail. isMes controls whether each rejection shows a message.
     */
    public boolean addRowItems(boolean isMes) {
    	boolean result = false;
    	try {
    		double debit = ArbConvert.StrToDouble(editDebit.getText().toString());
    		double credit = ArbConvert.StrToDouble(editCredit.getText().toString());
    		String notes = editNotesItems.getText().toString(); 

    		String guidAcc = editAccountsItems.getGUID();
    		if( guidAcc.equals("00000000-0000-0000-0000-000000000000"))
    			{
    				if( isMes)
    					Global.showMes(R.string.meg_check_account);
    			}
    		else
    		if( debit > 0 && credit > 0 || debit == credit)
    		{
				if( isMes)
					Global.showMes(R.string.meg_check_amount);
    		}
    			else
    		if( guidAcc.equals(editAccount.getGUID()))
    		{
				if( isMes)
					Global.showMes(R.string.meg_could_not_add_the_same_account);
    		}
    		else
    		{
    			// The entry fields are cleared only when addItems added the line; totals are refreshed either way.
    			result = addItems(guidAcc,debit,credit,notes);
    			if( result) {
    			editAccountsItems.setGUID("00000000-0000-0000-0000-000000000000");
        		editDebit.setText("");
        		editCredit.setText("");
        		editNotesItems.setText("");
    			}
    			reloadTotal();
    		}
    		
	    	
        } catch (Exception e) {
        	Global.addError("022",e);
        	result = false;
        }

    	return result;
    }
    
    
    /**
     * The account's name is read from Accounts. If the query returns no row, nothing is added and
     * the result stays false.
     */
    private boolean addItems(String guidAcc,double debit,double credit,String notes) {
		boolean result = false;

		try{
		
			String sql = 
					  " select GUID, " + Global.getFieldName() + " as Name " ;
			sql = sql + " from Accounts ";
			sql = sql +
					  " where GUID = '" + guidAcc + "'" ;
			
			ArbDbCursor c=null;
			try
			{
				c = Global.con.rawQuery( sql);
				c.moveToFirst();
				if (!c.isAfterLast()) {
					detailsRow[indexDetails + 1] = new DetailsBondsAdapter.TListBonds();
					indexDetails = indexDetails + 1;
					detailsRow[indexDetails].Number = indexDetails + 1;
					detailsRow[indexDetails].itemGUID = Global.newGuid();
					detailsRow[indexDetails].accGUID = c.getGuid(c.getColumnIndex("GUID"));
					detailsRow[indexDetails].accName = c.getStr(c.getColumnIndex("Name"));
					detailsRow[indexDetails].debit = debit;
					detailsRow[indexDetails].credit = credit;
					detailsRow[indexDetails].notes = notes;
					detailsRow[indexDetails].isNew = true;

					// The adapter is rebuilt with isStart = false so the new row is included, and
					// then that row is selected by its fresh itemGUID.
					reloadDetails(false);
					adapter.setSelect(detailsRow[indexDetails].itemGUID);
					result = true;
				}
			}
			finally
			{
				if( c!=null)
					c.close();
			}
			
			

			reloadTotal();
	
		} catch (Exception e) {
			Global.addError("116",e);
		}
		reloadTotal();
			
			
		// Returns true only when the row was added.
		return result;
    }

    /**
     * Shows the net balance in only one box. For example, credit 120 and debit 80 puts price(40)
     * in the credit box and empties the debit box. When the two are equal, the debit box shows
     * price(0).
     */
    public void reloadTotal() {
    	try {
            double credit = adapter.getTotalCredit();
            double debit = adapter.getTotalDebit();
            if(credit > debit) {
            	editCreditTotal.setText(ArbDbFormat.price(credit-debit));
            	editDebitTotal.setText("");
            } else {
            	editCreditTotal.setText("");
            	editDebitTotal.setText(ArbDbFormat.price(debit-credit));
            }
		    editCreditTotal.setTextColor(-14983909);
		    editDebitTotal.setTextColor(-16776961);

        } catch (Exception e) {
        	Global.addError("162",e);
        }

    }
    
    
    public void clickOriginItems(View v) {
    }
    
    public void clickSave(View v) {
    	save();
    }
    
    /**
     * A pending line whose account is not the cleared value is added first. If that add fails,
     * nothing is saved. After a successful saveDetails, the list is reloaded.
     */
    public boolean save() {
    	boolean result = false;
    	if( !editAccountsItems.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
    		result = addRowItems(true);
    	} else {
    		result = true;
    	}
    	if( result ) {
    		result = adapter.saveDetails();
    	}
    	if( result ) {
    		reload();
    	} 
    	return result;
    }
    
    public void clickRefresh(View v) {
    	reload();
    }

    public void reload() {
    	reload(editAccount.getGUID());
    }
    
    /**
     * Resetting indexDetails before reloadDetails makes the adapter start from zero in-memory
     * lines. startChange then runs after the new list and totals are in place.
     */
    public void reload(String accGUID) {
    	indexDetails = -1; 
		reloadDetails(accGUID,true);
		reloadTotal();
		startChange();
    }

	@Override
	public void saveChange() {
		super.saveChange();
    	// The screen quits only when save() reports success. Otherwise the user stays on the form.
    	if( save()) {
    		quit();
    	}
    };
    
    
	/**
	 * A long press prints with Latin names, while the plain click handler clickPrint passes false.
	 */
	private class print_latin_clicker implements View.OnLongClickListener {
		 public boolean onLongClick(View v){
			clickPrintFund(true);
		 return true;
		 }
	}
	public void clickPrintFund(boolean isLatinName) {
    	try {
    		// The result of save() is ignored, so printing goes ahead even if the save failed.
    		save();
    		printFund(isLatinName);
        } catch (Exception e) {
        	Global.addError("275",e);
        }
    }

    
    public void clickPrint(View v) {
    	clickPrintFund(false);
    }
	public void printFund(boolean isLatinName) {
		// Setting.countPrint values below 1 still produce one copy.
		int countPrint = Setting.countPrint;
		if( countPrint<1)
			countPrint = 1;

		// The header string is the bond name, the date text and the account name, each followed by
		// ";", so it ends with a semicolon.
		String operation = bondName + ";" + editDate.getText().toString() + ";" + editAccount.getName() + ";";
		for( int index=0;index<countPrint;index++) 
			Global.printerGlobal.printFund(adapter,operation,isLatinName,Global.userGUID);
	}

	
    

}
