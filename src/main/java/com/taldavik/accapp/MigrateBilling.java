/*
 * Merges closed point-of-sale bills into summary purchase bills after the user confirms in a
 * dialog. The constructor shows the dialog. A button passes a today flag to migrateBilling1, which
 * runs migrateBilling2 on a background thread behind a progress dialog. migrateBilling2 groups
 * unexported Pos rows by bill pattern, and optionally by customer, pay type and user. For each
 * group and each distinct date it calls migrateBillDate, which writes one Bills row with its
 * BillItems, can add an accounting entry, and flags the covered Pos rows as exported. The running
 * count of created bills is passed through every migrateBillDate call and picks the final message.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbEntryBonds;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbDateTime;
import com.dalvevex.arbstandard.ArbSecurity;

public class MigrateBilling
{
	
	/**
	 * Parent activity for the dialogs, also used by migrateBillDate to post the balance refresh
	 * back to the UI thread; it is assigned before any dialog is built.
	 */
	private ArbDbStyleActivity act;


	/**
	 * Only builds and shows the dialog; all migration work starts from the button handlers, so
	 * creating this object has no effect on the data until a button is pressed.
	 */
	public MigrateBilling(ArbDbStyleActivity act)
	{
		try
		{
			this.act = act;
			if(ArbSecurity.isDeveloper(Global.act))
			{
				
			}
			
			// Create the Migrate Dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setMessage(Global.getLang(R.string.meg_merge_closed_bills));
			// The dialog cannot be dismissed by back or outside taps, so it closes only through
			// one of its three buttons.
			builder.setCancelable(false);
			
			// Add Function All Bill
			builder.setPositiveButton(ArbDbGlobal.getLang(R.string.all_bills), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					
					// Migrates every qualifying closed bill, including today's.
					migrateBilling1(false);
				}
			});
			
			// Add Function Cancel
			builder.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel), new DialogInterface.OnClickListener()
			{
				// Does nothing; the dialog closes and no migration runs.
				public void onClick(DialogInterface dialog, int id)
				{
					
				}
			});
			
			// Add Function Without Today Bill
			builder.setNegativeButton(ArbDbGlobal.getLang(R.string.without_today), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					
					// Migrates only bills dated before today, as returned by Global.getDateNow.
					migrateBilling1(true);
					Global.addMes("without_today");
					
				}
			});
			
			// Show Dialog
			AlertDialog alert = builder.create();
			alert.show();
		}
		catch(Exception ex)
		{
			Global.addError("346", ex);
		}
		
	}
	
	/**
	 * Shows an indeterminate progress dialog and moves the database work off the UI thread; the
	 * dialog is cancelled by the worker once migrateBilling2 returns.
	 */
	private void migrateBilling1(final boolean isWithoutToday)
	{
		try
		{
			final ProgressDialog dialog1 = ProgressDialog.show(act, "", "Loading. Please wait...", true);
			Thread homeThread = new Thread()
			{
				public void run()
				{
					try
					{
						Thread.sleep(1);
						
						// Call This Function From Background
						migrateBilling2(isWithoutToday);
						
						// Cancel Progress Dialog
						dialog1.cancel();
					}
					catch(Exception ex)
					{
						Global.addError("346", ex);
					}
				}
			};
			// Returns at once; the caller's click handler finishes while migration runs on this
			// thread.
			homeThread.start();

		}
		catch(Exception ex)
		{
			Global.addError("346", ex);
		}
		
	}
	/**
	 * Builds one grouping query, then for each group loads its pattern defaults and calls
	 * migrateBillDate once per distinct Pos date, oldest first. The bill count accumulates across
	 * all groups and dates.
	 */
	private void migrateBilling2(boolean isWithoutToday)
	{
		try
		{
			
			// Runs before grouping, so Pos rows whose CustomerGUID is the all-zero GUID fall into
			// the group of this fixed customer GUID.
			Global.con.execute("update Pos set CustomerGUID = 'e7f21f09-86ba-4784-be31-7e13bb6a9492' where CustomerGUID = '00000000-0000-0000-0000-000000000000'");

			// Declar Integer
			int posPatternCount = 0;
			
			// Declar String
			String custGUID, userGUID, billsPatternsGUID, date;
			String defCustGUID , defCashAccGUID, defBankAccGUID , defStoreGUID , whereSql , whereSqlDate;
	
			// Declar Boolean
			boolean isFirstDate, isNotMigrate;
			
			// Declar Int
			int payType;
			
			// Declar Cursor
			ArbDbCursor billsCursor = null, posCursor = null, billsPatternCursor = null;
			
			// Overwritten by each pattern's IsAutoEntry flag when its BillsPatterns row is found.
			boolean isAutoEntry = true;
			
			// Initialize Value
			isNotMigrate = false;
			isAutoEntry = true;
			
			// Count of Exported Bills
			posPatternCount = 0;
			
			// Initialize Default GUID
			defCashAccGUID = "00000000-0000-0000-0000-000000000000";
			defBankAccGUID = "00000000-0000-0000-0000-000000000000";
			defStoreGUID = "00000000-0000-0000-0000-000000000000";
			
			// Declar String Query
			String strQuery;
			
			// Check is to Sum Orders
			if(Setting.isMergeOneBill)
			{
				// Initialize String Query
				strQuery = " select PosPatterns.BillsPatternsGUID, PosPatterns.DefCustGUID, '00000000-0000-0000-0000-000000000000' as CustomerGUID, -1 as PayType, '00000000-0000-0000-0000-000000000000' as UserGUID from Pos ";
				// In merge-one-bill mode customer and user are selected as the all-zero GUID and
				// PayType as -1, so the per-group filter below adds no customer, user or pay-type
				// condition.
				strQuery += " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID ";
				strQuery += " where (Pos.IsExport = 0) and (Pos.StateBill = " + Integer.toString(2) + ") ";
				
				// Same today cut-off as the per-group filter, so groups that only have today's
				// rows are not returned.
				if(isWithoutToday)
					strQuery += " and (Pos.Date < '" + Global.getDateNow() + "') ";
				
				strQuery += " group by PosPatterns.BillsPatternsGUID, PosPatterns.DefCustGUID ";
			
			} // if(Setting.isMergeOneBill)
			else
			{
				// Initialize String Query
				strQuery = " select PosPatterns.BillsPatternsGUID, PosPatterns.DefCustGUID, Pos.CustomerGUID, Pos.PayType, Pos.UserGUID from Pos ";
				// Without merge-one-bill, each distinct customer, pay type and user combination
				// becomes its own group and so its own bill.
				strQuery += " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID ";
				strQuery += " where (Pos.IsExport = 0) and (Pos.StateBill = " + Integer.toString(2) + ") ";

				// Check if Is Merge According Users
				if(Setting.isMergeUsers)
				{
					// Restricts the groups to bills of the currently signed-in user.
					strQuery += " and (Pos.UserGUID = '" + Global.userGUID + "' )"; 
				} // if(Setting.isMergeUsers)
				
				if(isWithoutToday)
					strQuery += " and (Pos.Date < '" + Global.getDateNow() + "') ";
				
				strQuery += " group by PosPatterns.BillsPatternsGUID, PosPatterns.DefCustGUID, Pos.CustomerGUID, Pos.PayType, Pos.UserGUID ";
				
			} // End Else Of if(Setting.isMergeOneBill)

			try
			{
				Global.addMes(strQuery);
				
				// Open Cursor
				billsCursor = Global.con.rawQuery(strQuery);
				// Each row is one group; the filter is rebuilt from scratch for every row.
				billsCursor.moveToFirst();
		
				while(!billsCursor.isAfterLast())
				{
					// Initialize String
					whereSql = "";
					
					// Set The Value
					billsPatternsGUID = billsCursor.getGuid("BillsPatternsGUID");
					custGUID = billsCursor.getGuid("CustomerGUID");
					userGUID = billsCursor.getGuid("UserGUID");
					
					
					// Pattern Default
					defCustGUID = billsCursor.getGuid("DefCustGUID");
					
					
					// -1 only in merge-one-bill mode; it is replaced by 0 once the group's dates
					// are processed.
					payType = billsCursor.getInt("PayType");
					
					
					// Where Statement
					whereSql = " where (Pos.IsExport = 0) and (Pos.StateBill = " + Integer.toString(2) + ") ";
					whereSql += " and Pos.PosPatternsGUID ";
					whereSql += " in (select GUID from PosPatterns where BillsPatternsGUID = '"+ billsPatternsGUID +"') ";
					
					// The all-zero GUID skips the customer condition, so all customers of the
					// pattern are merged.
					if(!custGUID.equals("00000000-0000-0000-0000-000000000000"))
						whereSql += " and (Pos.CustomerGUID = '" + custGUID + "') ";
					
					if(!userGUID.equals("00000000-0000-0000-0000-000000000000"))
						whereSql += " and (Pos.UserGUID = '" + userGUID + "') ";
					
					if(isWithoutToday)
						whereSql += " and (Date < '" + Global.getDateNow() + "') ";
					
					// PayType -1 skips the pay-type condition.
					if(payType != -1)
						whereSql += " and (Pos.PayType = " + Integer.toString(payType) + ") ";
					
					// Filter without any day window; migrateBillDate adds its own DateTime range
					// on top of it.
					whereSqlDate = whereSql;
					
					// Initialize String Query
					strQuery  = " select Date from Pos ";
					strQuery += whereSql;
					strQuery += " group by Date ";
					// Distinct dates in ascending order, so the first row is the earliest date of
					// the group.
					strQuery += " order by Date ";
			
					// Open Cursor
					billsPatternCursor = null;
					try
					{
						String strQuerySP = "";
						strQuerySP  = " select DefStoreGUID, DefCashAccGUID, DefBankAccGUID, IsAutoEntry from BillsPatterns ";
						strQuerySP += " where GUID = '"+ billsPatternsGUID +"'";
						billsPatternCursor = Global.con.rawQuery(strQuerySP);
						billsPatternCursor.moveToFirst();
						
						// Check if Is After Last
						if(!billsPatternCursor.isAfterLast())
						{
							// When the pattern has no BillsPatterns row, these keep the values
							// from the previous group or the all-zero initial GUIDs.
							defStoreGUID = billsPatternCursor.getGuid("DefStoreGUID");
							defCashAccGUID = billsPatternCursor.getGuid("DefCashAccGUID");
							defBankAccGUID = billsPatternCursor.getGuid("DefBankAccGUID");
							isAutoEntry = billsPatternCursor.getBool("IsAutoEntry");
						}
					}
					finally
					{
						if(billsPatternCursor != null)
							billsPatternCursor.close();
					}
					
					posCursor = null;
					try
					{
						// Open Cursor
						posCursor = Global.con.rawQuery(strQuery);
						posCursor.moveToFirst();
				
						isFirstDate = true;
						// Each date produces at most one bill through migrateBillDate.
						while(!posCursor.isAfterLast())
						{
							// Default Pay Type and Customer
							if(payType == -1)
								payType = 0;
							
							// Substitutes the pattern's default customer, so the bill always names
							// a customer even when grouping did not.
							if(custGUID.equals("00000000-0000-0000-0000-000000000000"))
								custGUID = defCustGUID;
							
							date = posCursor.getDate("Date");
							
							// Check if Is First Date
							if(isFirstDate)
							{
								// Initialize Export
								isFirstDate = false;
								
								// Export the Previous Day
								String exportBillFirstDate = ArbDateTime.incDay(date, -1);
								// Runs once per group for the day before the earliest date: with
								// earliest date D, the day before D is migrated first, then D. Pos
								// rows whose DateTime falls in that earlier window are merged too.
								posPatternCount = migrateBillDate(exportBillFirstDate, whereSqlDate, userGUID, payType, custGUID, defCashAccGUID, defBankAccGUID, defStoreGUID, isAutoEntry, posPatternCount, billsPatternsGUID );
							}
							
							// Date Export
							posPatternCount = migrateBillDate(date, whereSqlDate, userGUID, payType, custGUID, defCashAccGUID, defBankAccGUID, defStoreGUID, isAutoEntry, posPatternCount, billsPatternsGUID );
							
							// Go to Next Record
							posCursor.moveToNext();
						}
						
					}
					finally
					{
						if(posCursor != null)
							posCursor.close();
					}// End Finally of Send Query
		
					// Go to Next Record
					billsCursor.moveToNext();
					
				} // while(!billsCursor.isAfterLast()) 
			}
			finally
			{
				// Closed even when a group throws, so the outer catch only logs.
				if(billsCursor != null)
					billsCursor.close();
			}
			
			// Show the Result Message
			if(posPatternCount > 0)
			{
				// The message comes from the running bill count and isNotMigrate; a count of zero
				// with isNotMigrate false reports that no bills were found.
				if(isNotMigrate)
					Global.showMes(R.string.meg_some_bills_not_merge);
				else
					Global.showMes(R.string.meg_export_success);
			}
			else if(isNotMigrate)
				Global.showMes(R.string.meg_some_bills_not_merge);
			else
				Global.showMes(R.string.meg_not_found_bills);
			
		}
		catch(Exception ex)
		{
			Global.addError("408", ex);
		}
	}
	
	/**
	 * Migrates one day window for one group. It sums the header totals, groups item lines by
	 * material and unit, inserts one bill on the first non-zero quantity, and marks the window's
	 * Pos rows exported. It returns posPatternCount plus one when a bill was created; after an
	 * exception it returns the count reached so far.
	 */
	private int migrateBillDate(String date, String whereSql, String userGUID, int payType, String custGUID, String defCashAccGUID, String defBankAccGUID, String defStoreGUID, boolean isAutoEntry, int posPatternCount, String billsPatternsPOS)
	{
		String strQuery;
		try
		{
			String fieldDate = "DateTime";
			
			// Get The Start Date
			String dateStart = Global.getStartDateMigrate(date);
			// The window is one day long, starting at whatever Global.getStartDateMigrate returns
			// for the date.
			String dateEnd = ArbDateTime.incDay(dateStart, 1);
			
			Global.addMes("-------------migrateBillDate: " + date);
			Global.addMes("dateStart: " + dateStart);
			Global.addMes("dateEnd: " + dateEnd);
			
			// Export Bills
			strQuery  = " update Pos set ";
			strQuery += "  IsExport = 1 ";
			// Applies to every Pos row with StateBill 3 before the window end, regardless of the
			// group filter.
			strQuery += " where (" + fieldDate + " < '" + dateEnd + "')";
			strQuery += " and (StateBill = " + Integer.toString(3) + ") ";
			Global.con.execute(strQuery);
				
			// Declare Value
			double total, disc, extra, tax, discCelsius, extraCelsius, taxCelsius, totalNet, qty, val;
			String guidBills , notesBill;
			String matGUID, entryGUID, notes;
			int unity, billsIndex, index, number;
			
			// Intiaize Value
			total = 0;
			disc = 0;
			extra = 0;
			tax = 0;
			discCelsius = 0;
			extraCelsius = 0;
			taxCelsius = 0;
			totalNet = 0;
			
			// Initialize String Query
			strQuery  = " select ";
			strQuery += " sum(Pos.Total) as Total, ";
			strQuery += " sum(Pos.Disc) as Disc, ";
			strQuery += " sum(Pos.Extra) as Extra, ";
			strQuery += " sum(Pos.Tax) as Tax, ";
			// Header totals for the window; they stay 0 when the query returns no row.
			strQuery += " sum(Pos.TotalNet) as TotalNet ";
			strQuery += " from Pos as Pos ";
			strQuery += whereSql;
			strQuery += " and (Pos." + fieldDate + " >= '" + dateStart + "') ";
			strQuery += " and (Pos." + fieldDate + " < '" + dateEnd + "') ";
			
			// Open Cursors
			ArbDbCursor posCursor = null;
			try
			{
				posCursor = Global.con.rawQuery(strQuery);
				
				// Move To First
				posCursor.moveToFirst();
				
				// Go Through Inputs
				if(!posCursor.isAfterLast())
				{
					total = posCursor.getDouble("Total");
					disc = posCursor.getDouble("Disc");
					extra = posCursor.getDouble("Extra");
					tax = posCursor.getDouble("Tax");
					totalNet = posCursor.getDouble("TotalNet");
				}
			}
			finally
			{
				if(posCursor != null)
					posCursor.close();
			}
			
			// Line amount is Qty times Price summed per group, so the unit price is recovered
			// later as Total divided by Qty.
			strQuery  = " select MaterialGUID as MatGuid, sum(PosItems.Qty) as Qty , sum(PosItems.Qty * PosItems.Price) as Total, PosItems.Unity as Unity ,";
			// Unity 1 to 4 picks Unit2Fact to Unit5Fact; any other value gives factor 1.
			strQuery += " Case PosItems.Unity ";
			strQuery += "   When 4 then Materials.Unit5Fact ";
			strQuery += "   When 3 then Materials.Unit4Fact ";
			strQuery += "   When 2 then Materials.Unit3Fact ";
			strQuery += "   When 1 then Materials.Unit2Fact ";
			strQuery += " else 1 ";
			strQuery += " end as Fact ";

			strQuery += " from Pos as Pos ";
			strQuery += " inner join PosItems on PosItems.ParentGUID = Pos.GUID ";
			strQuery += " inner join Materials on MaterialGUID = Materials.GUID ";
			strQuery += whereSql;
			strQuery += " and (Pos." + fieldDate + " >= '" + dateStart + "') ";
			strQuery += " and (Pos." + fieldDate + " < '" + dateEnd + "') ";
			strQuery += " group by MaterialGUID, PosItems.Unity ";
			// When prices are not merged, the same material sold at two prices becomes two bill
			// lines.
			if(!Setting.isMergePrice)
				strQuery += " , PosItems.Price ";
			// Orders the lines by the material column named by Global.getFieldName.
			strQuery += " order by Materials." + Global.getFieldName();
			
			// Initialize  Value
			notesBill = Global.getLang(R.string.integrate_user_bills);
			// Initialize Notes
			if(!userGUID.equals("00000000-0000-0000-0000-000000000000"))
			{
				// Appends the user's name to the bill notes when the group is tied to one user.
				String userName = Global.con.getValueStr("Users", Global.getFieldName(), " GUID = '" + userGUID + "' ", "");
				notesBill += ": " + userName;
			}
			
			// Initialize Bills Index
			billsIndex = 0;

			// Initialize Per Bill
			guidBills = Global.newGuid();
			
			// guidBills is created once per call, before the loop, so the bill, its items, the
			// entry link and the Pos ExportGUID all share it.
			try
			{
				// Open Cursor
				posCursor = Global.con.rawQuery(strQuery);
				posCursor.moveToFirst();
				
				while(!posCursor.isAfterLast())
				{
					// Get the Quantity
					qty = posCursor.getDouble("Qty");
					
					// Check if there is Items
					if(qty != 0)
					{
						// Rows with zero quantity are skipped entirely; they neither create the
						// bill nor add a line.
						ArbDbStatement stm;
						
						// Create the Bill on the First Item
						if(billsIndex == 0)
						{
							// Initialize Number
							number = ArbDbGlobal.getMaxNumber("Bills", "BillsPatternsGUID = '" + billsPatternsPOS + "'") + 1;
							
							// Number is one above the highest Bills number of this pattern: with a
							// maximum of 12 the new bill is 13.
							String str = "createBills: " + Integer.toString(number);
							Global.addMes(str);
							
							String modifiedDate = Global.getDateTimeNow();
							
							// Initialize String Query
							strQuery  = " insert into Bills ";
							strQuery += " (Number, Date, Notes, BillsPatternsGUID, PayType, CustGUID, CustAccGUID, StoreGUID, ";
							strQuery += " Total, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, ";
							strQuery += " IsPrinted, IsImport, EntryGUID, GUID, ModifiedDate, UserGUID) ";
							strQuery += " values ";
							// 22 placeholders, bound in column order by the incrementing index
							// below.
							strQuery += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
							
							stm = Global.con.compileStatement(strQuery);
							
							index = 1;
							stm.bindInt(index, number);
							index++;
							stm.bindDate(index, date);
							index++;
							stm.bindStr(index, notesBill);
							index++; 
							stm.bindGuid(index, billsPatternsPOS);
							index++;
							stm.bindInt(index, payType);
							index++;
							stm.bindGuid(index, custGUID);
							index++;
							// Pay type 0 posts to the pattern's cash account and 2 to its bank
							// account; any other type uses the customer's own AccountGUID.
							if(payType == 0)
								stm.bindGuid(index, defCashAccGUID);
							else if(payType == 2)
								stm.bindGuid(index, defBankAccGUID);
							else
							{
								String custAccountGUID = Global.con.getValueGuid("Customers", "AccountGUID", "GUID = '"+ custGUID +"'");
								stm.bindGuid(index, custAccountGUID);
							}
							index++;
							stm.bindGuid(index, defStoreGUID);
							index++;
							stm.bindDouble(index, total);
							index++;
							stm.bindDouble(index, totalNet);
							index++;
							stm.bindDouble(index, disc);
							index++;
							stm.bindDouble(index, discCelsius);
							index++;
							stm.bindDouble(index, extra);
							index++;
							stm.bindDouble(index, extraCelsius);
							index++;
							stm.bindDouble(index, tax);
							index++;
							stm.bindDouble(index, taxCelsius);
							index++;
							stm.bindInt(index, 0);
							index++;
							stm.bindInt(index, 1);
							index++;
							// Bound as the all-zero GUID here and replaced by the entry GUID once
							// an entry is created.
							stm.bindGuid(index, "00000000-0000-0000-0000-000000000000");
							index++;
							stm.bindGuid(index, guidBills);
							index++;
							stm.bindDateTime(index, modifiedDate);
							index++;
							// A group without a user records the signed-in user as the owner.
							if(userGUID.equals("00000000-0000-0000-0000-000000000000"))
							{
								stm.bindGuid(index, Global.userGUID);
							}
							else
							{
								stm.bindGuid(index, userGUID);
								
							}
							
							// The bill is counted once, on its first line only.
							stm.executeInsert();
							
							// Increase Bills Count
							posPatternCount++;
						}
						
						matGUID = posCursor.getGuid("MatGuid");
						posCursor.getDouble("Fact");
						val = posCursor.getDouble("Total");
						unity = posCursor.getInt("Unity");
						
						// Increase Bills Index
						billsIndex++;
						
						// Initialize String Query
						strQuery  = " insert into BillItems ";
						strQuery += " (Number, GUID, MaterialGUID, Price, Qty, Unity, Notes, Printer, ModifiedDate, UserGUID, ParentGUID) ";
						strQuery += " values ";
						strQuery += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
						
						stm = Global.con.compileStatement(strQuery);
						
						index = 1;
						// Line numbers start at 1 because billsIndex is incremented before
						// binding.
						stm.bindInt(index, billsIndex);
						index++;
						stm.bindGuid(index, Global.newGuid());
						index++;
						stm.bindGuid(index, matGUID);
						index++;
						// Unit price is the summed amount over the summed quantity: amount 30 over
						// quantity 4 gives 7.5. Qty is non-zero here.
						stm.bindDouble(index, val / qty);
						index++;
						stm.bindDouble(index, qty);
						index++;
						stm.bindInt(index, unity);
						index++;
						stm.bindStr(index, "");
						index++;
						stm.bindInt(index, 0);
						index++;
						stm.bindDateTime(index, Global.getDateTimeNow());
						index++;
						if(userGUID.equals("00000000-0000-0000-0000-000000000000"))
						{
							stm.bindGuid(index, Global.userGUID);
						}
						else
						{
							stm.bindGuid(index, userGUID);
							
						}
						index++;
						stm.bindGuid(index, guidBills);
						
						stm.executeInsert();

					} // if(qty != 0)
						
					// Go to Next Position
					posCursor.moveToNext();
				}
				
				// Create the Entry only when Items were Added
				if(isAutoEntry && billsIndex != 0)
				{
					// Only for patterns with automatic entries and only when at least one line was
					// written, so an empty window leaves no entry behind.
					notes = "";
							
					if(userGUID.equals("00000000-0000-0000-0000-000000000000"))
						entryGUID = ArbDbEntryBonds.addEntryBonds(date, notes, Global.userGUID);
					else
						entryGUID = ArbDbEntryBonds.addEntryBonds(date, notes, userGUID);
					
					// The bill is linked to the entry, and entry lines are generated, only when
					// addEntryBonds returns a non-zero GUID.
					if(!entryGUID.equals("00000000-0000-0000-0000-000000000000"))
					{
						strQuery  = " update Bills set ";
						strQuery += "  EntryGUID = ? ";
						strQuery += " where GUID = ? ";
						ArbDbStatement stm = Global.con.compileStatement(strQuery);
						
						stm.bindGuid(1, entryGUID);
						stm.bindGuid(2, guidBills);
						
						stm.executeUpdate();
						
						ArbDbEntryBondItems entryBondItems = new ArbDbEntryBondItems(Global.con);
						// Builds the entry's lines from the bill, so it must run after the bill
						// and all its items exist.
						entryBondItems.execute(guidBills);
					}
					
				}
				
					
				
				// Same group filter and window as the queries above, so exactly the rows that were
				// summed are flagged.
				String whereMigrate = whereSql + " and (Pos." + fieldDate + " >= '" + dateStart + "') ";
				whereMigrate += " and (Pos." + fieldDate + " < '" + dateEnd + "') ";
				
				// Initialize String Query
				strQuery  = " update Pos set ";
				strQuery += "  IsExport = 1 ";
				// Rows are stamped with guidBills even when no bill was inserted for this window.
				strQuery += " ,ExportGUID = '" + guidBills + "' ";
				strQuery += whereMigrate;
				
				Global.con.execute(strQuery);
				
				// Counts the Pos rows just tied to this bill; the count drives demo bookkeeping
				// and printing.
				int bills = Global.con.getCount("Pos", " ExportGUID = '" + guidBills + "'");
				
				// Record the Migrated Count in Demo Mode
				if(ArbDbSecurity.isDemo || ArbDbSecurity.isDemoBill)
				{
					// In demo mode the number of merged Pos rows is recorded.
					ArbDbSecurity.saveMigrateBill(bills);
				}
				
				// Print the Migrated Bill
				if(Setting.isMigrateBill && bills > 0 && billsIndex != 0)
				{
					// Prints only when a bill with lines exists; the second call, with the Latin
					// setting, prints the same bill again with its flag set to true.
					Global.printerGlobal.printMigrate(guidBills, false, Global.userGUID);
					
					if(Setting.isMigrateBillLatin)
						Global.printerGlobal.printMigrate(guidBills, true, Global.userGUID);
				}
				
				// This method runs on the worker thread, so the balance reload is posted to the UI
				// thread.
				act.runOnUiThread(new Runnable()
				{
					public void run()
					{
						// Refresh the Main Activity
						Global.act.reloadBalance();
					}
				});
				

			}
			finally
			{
				if(posCursor != null)
					posCursor.close();
			}
			
			
		}
		catch (Exception ex)
		{
			Global.addError("408", ex);
		}
		// Also reached after an exception, so bills created before a failure are still counted.
		return posPatternCount;
	}

	
	
}
