/*
 * Turns the report rows into a trial balance over the whole account tree. getTreeAcccount walks
 * Accounts depth-first from the top level into a flat list, with each parent placed before its
 * children. endReloadAdapter then adds the period amounts from the adapter rows and the previous
 * amounts read by setSql2 into that list, matching by GUID. Each amount is also passed up through
 * the rows above the account at lower levels. Each debit/credit pair is then netted to one side,
 * and the closing balance is derived. Finally the rows are filtered by the three intent flags and
 * written back to the adapter with formatting and colors.
 */
package com.taldavik.accapp;

import android.graphics.Color;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class TrialBalancePreview extends ReportPreview
{
	@Override
	public void reloadExtras() 
	{
		super.reloadExtras();
		try
		{
			
			// These three flags decide which rows the final filter keeps: parent rows, child rows,
			// and rows whose closing balance is zero.
			isChilAaccounts = getIntent().getExtras().getBoolean("isChilAaccounts");
			isMainAccounts = getIntent().getExtras().getBoolean("isMainAccounts");
			isEmptyAccounts = getIntent().getExtras().getBoolean("isEmptyAccounts");
		
		}catch(Exception err){Global.addError("493",err);}
	}
	
	/**
	 * One account in the depth-first list. levelParent is 1 for top-level accounts and grows by
	 * one per nesting step; isParent is set when at least one child row was found.
	 */
	private class AccTree
	{
		
		String guid= "00000000-0000-0000-0000-000000000000";
		String code= "";
		String name= "";
		String latin= "";
		boolean isParent = false;
		int levelParent = 0;
	}
	
	/**
	 * Column indexes into the column-major tables: name, previous debit and credit, period debit
	 * and credit, and closing debit and credit.
	 */
	private final int accID = 0;
	private final int previousDebitID = 1;
	private final int previousCreditID = 2;
	private final int debitID = 3;
	private final int creditID = 4;
	private final int lastDebitID = 5; 
	private final int lastCreditID = 6;
	
	// the GUID shares the last credit column
	private final int guidID = 6;
	
	/**
	 * All three tables are indexed [column][row]. row0 is the working table of up to 10000
	 * accounts, row1 holds the rows that pass the filter, and row2 holds the previous-period rows
	 * read from sql2.
	 */
	private String[][] row0, row1, row2;
	private AccTree[] accTree;
	private boolean[] isParent0, isParent1;
	private String[] parentGuid;
	private int[] levelParent;
	private boolean isChilAaccounts = false, isMainAccounts= false, isEmptyAccounts= false;
	
	/**
	 * Shared write position for the recursive tree walk, reset to -1 before each walk so the first
	 * account lands at index 0.
	 */
	private int indexAccTree = -1;
	
	private void setSql2() 
	{
		ArbDbCursor c = null;
		try
		{
			
			c = Global.con.rawQuery(sql2);
			
			// The whole result of sql2 is copied into row2 as strings. Columns are kept in query
			// order, so later code reads them by position rather than by name.
			String[] fieldName = new String[c.getColumnCount()];
			for (int f=0; f<fieldName.length; f++) fieldName[f] = c.getColumnName(f);
			
			// The row dimension comes from getCountRow, so the copy loop below fills exactly that
			// many rows.
			int[] dim = {fieldName.length, c.getCountRow()};
			
			row2 = new String[dim[0]][dim[1]];
			
			int r = -1;
			c.moveToFirst();
			
			while (!c.isAfterLast())
			{
				r++;
				
				for (int f=0; f<fieldName.length; f++) row2[f][r] = c.getStr(fieldName[f]);
				
				c.moveToNext();
			}
			
		}catch(Exception err){Global.addError("027",err);} 
		finally{
			if (c != null) 
				try{c.close();}
				catch(Exception err){Global.addError("027",err);}
		}
	
	}
	
	@Override
	public void endReloadAdapter(PreviewAdapter adapter) 
	{
		super.endReloadAdapter(adapter);
		try
		{
			setSql2();
			int i, j, columnCount, rowCount;
			
			int rowColor = Global.getRowDefaultColor();
			
			
			// The working tables hold a fixed 10000 rows. Every cell starts as an empty string so
			// the StrToDouble sums below have a starting value.
			int[] dim = {adapter.Row.length, 10000};
			row0 = new String[dim[0]][dim[1]];
			isParent0 = new boolean[10000];
			parentGuid = new String[10000];
			levelParent = new int[10000];
			
			
			for (rowCount =0; rowCount<row0[1].length; rowCount++)
			{
				for (columnCount=0; columnCount<row0.length; columnCount++)
				{
					row0[columnCount][rowCount] = "";
					isParent0[rowCount] = false;
					parentGuid[rowCount] = "";
					levelParent[rowCount] = 0;
				}
			}
			
			accTree = new AccTree[10000];
			indexAccTree = -1;
			// Accounts whose ParentGUID equals the value passed here become level-1 rows, and the
			// walk descends from them.
			getTreeAcccount("00000000-0000-0000-0000-000000000000", 0);
			
			int index = -1;
			// The tree fills accTree from index 0 with no gaps, so this copy keeps the depth-first
			// order. Afterwards index is the last used row. Names show as code-latin when Latin
			// names are enabled and present, otherwise as code-name.
			for (rowCount=0; rowCount<accTree.length; rowCount++)
			{
				if (accTree[rowCount] != null)
				{
					index++;
					if (Setting.isUseLatinName && !accTree[rowCount].latin.equals("")) 
						row0[0][index] = accTree[rowCount].code+"-"+accTree[rowCount].latin;
					else row0[0][index] = accTree[rowCount].code+"-"+accTree[rowCount].name;
					
					row0[guidID][index] = accTree[rowCount].guid; 
					isParent0[index] = accTree[rowCount].isParent;
					levelParent[index] = accTree[rowCount].levelParent;
				}
			}
			
			double debit, credit, amount;
			
		
			for (rowCount=0; rowCount<adapter.Row[0].length; rowCount++)
			{
				// Column 6 of the incoming adapter rows holds the account GUID. It is matched
				// against every tree row with a linear scan.
				String guid = adapter.Row[guidID][rowCount];
				for (i=0; i<=index; i++)
				{
					if (row0[guidID][i].equals(guid))
					{
						debit = ArbConvert.StrToDouble(adapter.Row[debitID][rowCount]);
						credit = ArbConvert.StrToDouble(adapter.Row[creditID][rowCount]);
						if (debit > credit)
						{
							amount = debit - credit;
							row0[creditID][i] = Double.toString(ArbConvert.StrToDouble(row0[creditID][i]) + amount);	
						}
						else
						{
							amount = credit - debit;
							row0[debitID][i] = Double.toString(ArbConvert.StrToDouble(row0[debitID][i]) + amount);
						}
						
						// add the amounts to the parent accounts above this one
						boolean isStop = false;
						int level = levelParent[i] - 1;
						// Walking up, one parent row per lower level is updated, starting one level
						// above the account, e.g. levels 3, 2 and 1, and the walk stops once level 1
						// is done.
						for (j = i-1; j>=0; j--)
						{
							if (isStop) break;
							if (isParent0[j])
							{
								if  (level == -1 || levelParent[j] == level)
								{
									if (level == -1) level = levelParent[j];
									row0[debitID][j] = Double.toString(ArbConvert.StrToDouble(row0[debitID][j])  + credit);
									row0[creditID][j] = Double.toString(ArbConvert.StrToDouble(row0[creditID][j])  + debit);
									level--;
									if (level == 0) isStop = true;
								}
							}
						}
					}
				}
			}
			
			/////////// Previous ///////////
    		for (rowCount=0; rowCount < row2[0].length; rowCount++)
    		{
    			// Columns 0, 1 and 2 of sql2's result are taken as GUID, debit and credit by
    			// position.
    			String guid = row2[0][rowCount];
    			for (i=0; i<=index; i++)
    			{
    				if (row0[guidID][i].equals(guid))
    				{
    					debit = ArbConvert.StrToDouble(row2[1][rowCount]);
    					credit = ArbConvert.StrToDouble(row2[2][rowCount]);

    					if (debit > credit)
    					{
    						amount = debit - credit;
    						row0[previousCreditID][i] = Double.toString(ArbConvert.StrToDouble(row0[previousCreditID][i]) + amount);    						
    					}
    					else
    					{
    						amount = credit - debit;
    						row0[previousDebitID][i] = Double.toString(ArbConvert.StrToDouble(row0[previousDebitID][i]) + amount);
    					}
    					
    					boolean isStop = false;
    					int level = levelParent[i] - 1;
    					for (j = i-1; j>=0; j--)
						{
							if (isStop) break;
							if (isParent0[j])
							{
								if  (level == -1 || levelParent[j] == level)
								{
									if (level == -1) level = levelParent[j];
									row0[previousDebitID][j] = Double.toString(ArbConvert.StrToDouble(row0[previousDebitID][j])  + credit);
									row0[previousCreditID][j] = Double.toString(ArbConvert.StrToDouble(row0[previousCreditID][j])  + debit);
									level--;
									if (level == 0) isStop = true;
								}
							}
						}
    				}
    			}
    		}
			
    		// Each pair is netted to one side. For example, a debit of 150 and a credit of 40
    		// become a debit of 110 and an empty credit. Equal sides fall to the else branch,
    		// giving an empty debit and a credit of 0.0.
    		for (i=0; i<=index; i++)
			{
    			debit = ArbConvert.StrToDouble(row0[previousDebitID][i]);
    			credit = ArbConvert.StrToDouble(row0[previousCreditID][i]);
    			if (debit > credit)
				{
					amount = debit - credit;
					row0[previousDebitID][i] =Double.toString(amount); 
					row0[previousCreditID][i] = "";	
				}
				else
				{
					amount = credit - debit;
					row0[previousDebitID][i] = ""; 
					row0[previousCreditID][i] = Double.toString(amount);
				}
    			
    			debit = ArbConvert.StrToDouble(row0[debitID][i]);
    			credit = ArbConvert.StrToDouble(row0[creditID][i]);
    			if (debit > credit)
				{
					amount = debit - credit;
					row0[debitID][i] = Double.toString(amount);
					row0[creditID][i] = "";	
				}
				else
				{
					amount = credit - debit;
					row0[debitID][i] = "";
					row0[creditID][i] = Double.toString(amount);
				}
    			
    			// Closing equals previous plus period on each side, then is netted the same way.
    			// Writing column 6 here replaces the GUID it held, so all GUID matching above must
    			// be finished before this loop.
    			row0[lastDebitID][i] = Double.toString(ArbConvert.StrToDouble(row0[previousDebitID][i]) + ArbConvert.StrToDouble(row0[debitID][i]));
    			row0[lastCreditID][i] = Double.toString(ArbConvert.StrToDouble(row0[previousCreditID][i]) + ArbConvert.StrToDouble(row0[creditID][i]));
    			
    			debit = ArbConvert.StrToDouble(row0[lastDebitID][i]);
    			credit = ArbConvert.StrToDouble(row0[lastCreditID][i]);
    			if (debit > credit)
				{
					amount = debit - credit;
					row0[lastDebitID][i] = Double.toString(amount);
					row0[lastCreditID][i] = "";	
				}
				else
				{
					amount = credit - debit;
					row0[lastDebitID][i] = "";
					row0[lastCreditID][i] = Double.toString(amount);
				}
			}
			
			// Sized from the number of tree rows, which is also the most rows the filter can keep.
			int[] dim1 = {row0.length, index+1};
			row1 = new String[dim1[0]][dim1[1]];
			isParent1 = new boolean[index+1];
			
			index=-1;
			
			for (rowCount =0; rowCount<row1[1].length; rowCount++)
			{	
				
				debit = ArbConvert.StrToDouble(row0[lastDebitID][rowCount]);
    			credit = ArbConvert.StrToDouble(row0[lastCreditID][rowCount]);
				
				// A row is kept when its closing balance is non-zero, or when empty accounts are
				// requested, and when its kind is requested. For example, a parent with a closing
				// debit of 0 and a closing credit of 0 is kept only when both isEmptyAccounts and
				// isMainAccounts are true.
				if ((isEmptyAccounts || (debit != 0 || credit != 0)) && 
					((isParent0[rowCount] && isMainAccounts) || (!isParent0[rowCount] && isChilAaccounts)))
				{
					index++;
					for (columnCount=0; columnCount<row1.length; columnCount++)
					{
						row1[columnCount][index] = row0[columnCount][rowCount];
						
					}	
					
					isParent1[index] = isParent0[rowCount];
				}
			}
			
			int[] dim2 = {row0.length, index+1};
			// The adapter's rows are replaced by the filtered rows, so the row count comes from
			// index after filtering.
			adapter.Row = new String[dim2[0]][dim2[1]];
			
			for (rowCount=0; rowCount<adapter.Row[1].length; rowCount++)
			{
				for (columnCount=0; columnCount<adapter.Row.length; columnCount++)
				{
					adapter.Row[columnCount][rowCount] = row1[columnCount][rowCount];
				}
			}
			
			for (rowCount=0; rowCount<adapter.Row[1].length; rowCount++)
			{
				
				// Columns 1 through 6 hold amounts and get price formatting; column 0, the name,
				// is left as is.
				adapter.Row[1][rowCount] = ArbDbFormat.price(adapter.Row[1][rowCount]);
				adapter.Row[2][rowCount] = ArbDbFormat.price(adapter.Row[2][rowCount]);
				adapter.Row[3][rowCount] = ArbDbFormat.price(adapter.Row[3][rowCount]);
				adapter.Row[4][rowCount] = ArbDbFormat.price(adapter.Row[4][rowCount]);
				adapter.Row[5][rowCount] = ArbDbFormat.price(adapter.Row[5][rowCount]);
				adapter.Row[6][rowCount] = ArbDbFormat.price(adapter.Row[6][rowCount]);
			}
			
			adapter.color = new int[adapter.Row[1].length];
			adapter.background = new int[adapter.Row[1].length];
			adapter.rowCount = adapter.Row[1].length;
			
			for (rowCount = 0; rowCount<adapter.Row[1].length; rowCount++)
			{
				adapter.color[rowCount] = Color.WHITE;
				// Parent rows use the default row color with green text; child rows get background
				// -2 and black text.
				if (isParent1[rowCount]) 
				{
					adapter.background[rowCount] = rowColor;
					adapter.color[rowCount] = 0xff008001;
				}
				else 
				{
					adapter.background[rowCount] = -2;
					adapter.color[rowCount] = Color.BLACK;
				}
			}
			
			
			
		}catch(Exception err){Global.addError("367",err);}
	}
	
	/**
	 * Loads the children of parentGuid ordered by Code into accTree. Each child is placed at the
	 * next shared index and its own subtree is recursed right after, so parents always come before
	 * their descendants. Returns true when at least one child row was read.
	 */
	private boolean getTreeAcccount(String parentGuid, int levelParent)
	{
		if (accTree == null) accTree = new AccTree[10000];
		
		boolean res = false;
		String sql;
		String accID = "";
		String accName = "";
		String code = "";
		String latin = "";
        sql=" select GUID, Name, Code, LatinName from Accounts  where ParentGUID = '"+parentGuid+"'  order by Code ";
		try
		{
			ArbDbCursor c = Global.con.rawQuery(sql);
			try
			{
				c.moveToFirst();
				
				while (!c.isAfterLast())
				{
    					// Rows past index 9999 make this assignment throw; the catch below logs it
    					// and this call returns false.
    					indexAccTree++;
    					
    					accTree[indexAccTree] = new AccTree();
    					
    					accID = c.getGuid(c.getColumnIndex("GUID"));
    					code = c.getStr(c.getColumnIndex("Code")); 
    					accName = c.getStr(c.getColumnIndex("Name")); 
    					latin = c.getStr(c.getColumnIndex("LatinName")); 
    					
    					accTree[indexAccTree].guid = accID;
    					accTree[indexAccTree].code = code;
    					accTree[indexAccTree].name = accName;
    					accTree[indexAccTree].latin = latin;
    					accTree[indexAccTree].levelParent = levelParent+1;
    					
    					
    					// The recursive call moves indexAccTree forward past the whole subtree, so
    					// the child's own slot is kept in hold to set isParent.
    					int hold = indexAccTree;
    					if (getTreeAcccount(accTree[hold].guid, accTree[hold].levelParent))
    					{
    						accTree[hold].isParent = true;
    					}
    					
    					c.moveToNext();
    					// Set on every row read, so an account with any child is marked as a
    					// parent by its caller.
    					res = true;
					
				}
				
			}finally{
				if (c != null) c.close();
			}
			
			return res;
		} catch (Exception err) {Global.addError("312",err);} 
		
		// Reached only after an exception, so the caller does not mark that account as a parent.
		return false;
	}
	
}
