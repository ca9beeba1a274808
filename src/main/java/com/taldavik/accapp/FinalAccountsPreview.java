/*
 * Builds a final-accounts statement from the per-account debit and credit rows the base class
 * loaded into the adapter. The chart of accounts is read depth-first into a flat list, and each
 * amount is rolled up into the account's ancestors. The rows are then regrouped under each final
 * account, with debit-side entries on the left and credit-side entries on the right. reloadExtras
 * must run first to supply the date range, inventory accounts, display flags and pricing choice.
 * endReloadAdapter then calls getEndPeriodInventory and getTreeAcccount and accumulates amounts
 * through addParentAmont, working in two string grids indexed by column then row, with parallel
 * StateRow arrays.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class FinalAccountsPreview extends ReportPreview{

  /**
   * Working grid indexed [column][row] with one row per account in tree order; column guidID holds
   * the account GUID and debit1ID/credit1ID accumulate amounts as decimal strings.
   */
  private String[][] row0;
  /**
   * Output grid in the same [column][row] layout; here guidID no longer holds a GUID but the name
   * of a credit-side entry, mirroring accID on the debit side.
   */
  private String[][] row1;
  
  /**
   * Flat pre-order list of the chart filled by getTreeAcccount; each account is followed directly
   * by all its descendants, which the upward search in addParentAmont relies on.
   */
  private AccTree[] accTree;
  /**
   * One account as read from Accounts; levelParent is 1 for top-level accounts and one more for
   * each step down.
   */
  private class AccTree{
    String guid               = "00000000-0000-0000-0000-000000000000";
    String finalGUID          = "00000000-0000-0000-0000-000000000000";
    String parentGUID         = "00000000-0000-0000-0000-000000000000";
    String code               = "";
    String name               = "";
    String latin              = "";
    boolean isParent          = false;
    boolean isFinal           = false;
    int levelParent           = 0;
  }
  
  /**
   * Per-row flags copied from AccTree so grid rows can be classified without the tree; stateRow1
   * entries are the same objects as the stateRow0 entries they came from.
   */
  private class StateRow{
    boolean isParent            = false;
    boolean isFinal             = false;
    String  finalGUID           = "00000000-0000-0000-0000-000000000000";
    String  guid                = "00000000-0000-0000-0000-000000000000";
    int     levelParent         = 0;
    String  parentGUID          = "00000000-0000-0000-0000-000000000000";
  }
  private StateRow[] stateRow0;
  private StateRow[] stateRow1;

  /**
   * Pricing options for getEndPeriodInventory: fieldPrice is an SQL expression placed verbatim in
   * the select list, and isCost with indexCost switches to Materials.getCost.
   */
  private boolean isCost          = false;
  private int indexCost           = 0;
  private String fieldPrice       = "";

  
  /**
   * Column indexes shared by adapter.Row, row0 and row1: names go in accID on the debit side and
   * guidID on the credit side, while debit1ID, debit2ID, totalDebitID, credit1ID, credit2ID and
   * totalCreditID carry amounts.
   */
  private final int accID         = 0;
  private final int debit1ID      = 1;
  private final int debit2ID      = 2;
  private final int totalDebitID  = 3;
  //------------------------------------
  private final int guidID        = 4;
  //------------------------------------
  private final int credit1ID     = 5;
  private final int credit2ID     = 6;
  private final int totalCreditID = 7;
    
  private String startDate            = "";
  private String endDate              = "";
  /**
   * GUIDs of the accounts that receive the computed stock value: for a positive value
   * accEndPeriodInventory gains it in its credit column and accLastTimeGoods in its debit column.
   */
  private String accLastTimeGoods     = "";
  private String accEndPeriodInventory= "";
  /**
   * Display filters for endReloadAdapter: isDetailsAccounts adds non-parent accounts under each
   * final account, isEmptyAccounts keeps accounts whose debit equals credit.
   */
  private boolean isDetailsAccounts   = true;
  private boolean isEmptyAccounts     = true;  
  /**
   * Reads the report parameters from the launching intent; Bundle yields false or 0 for absent
   * boolean and int keys and null for absent strings, so the field defaults are replaced either
   * way. Any exception is logged under 493, and fields already assigned keep their new values.
   */
  @Override
  public void reloadExtras() {
    super.reloadExtras();
    try {
      startDate             = getIntent().getExtras().getString("StartDate");
      endDate               = getIntent().getExtras().getString("EndDate");
      accLastTimeGoods      = getIntent().getExtras().getString("accLastTimeGoods");
      accEndPeriodInventory = getIntent().getExtras().getString("accEndPeriodInventory");      
      isDetailsAccounts     = getIntent().getExtras().getBoolean("isDetailsAccounts");
      isEmptyAccounts       = getIntent().getExtras().getBoolean("isEmptyAccounts");
      isCost                = getIntent().getExtras().getBoolean("isCost");      
      indexCost             = getIntent().getExtras().getInt("indexCost");      
      fieldPrice            = getIntent().getExtras().getString("fieldPrice");      
    }catch (Exception e) {
      Global.addError("493",e);
    }    
  }



  /**
   * Rebuilds the adapter rows, after the base class has filled them, into the final-accounts
   * layout; any exception is logged under 363.
   */
  @Override
  public void endReloadAdapter(PreviewAdapter adapter) {
    super.endReloadAdapter(adapter);
    try {      
      // Value of stock moved in the date range, booked further down to the two inventory accounts;
      // zero skips that step.
      double amountGoods = getEndPeriodInventory(); 
      Global.addMes("amount: "+Double.toString(amountGoods));
      
      int rowColor = Global.getRowDefaultColor();
      
      
      // All grids hold a fixed 10000 rows, and row0[1].length is used below as that row count, so
      // the adapter needs at least two columns.
      row0 = new String[adapter.Row.length][10000];
      stateRow0 = new StateRow[10000];
      stateRow1 = new StateRow[10000];
      // Blanks every cell and gives every row default flags with the zero GUID, so the comparisons
      // and parsing below work on empty text rather than null.
      for (int r=0; r<row0[1].length;r++){
        for (int c=0; c<row0.length; c++) {
          row0[c][r]    = "";
          stateRow0[r]  = new StateRow();
          stateRow1[r]  = new StateRow();
        }
      }
      accTree = new AccTree[10000];
      indexAccTree = -1;
      // Root accounts have the zero GUID as parent; starting at level 0 gives them levelParent 1.
      getTreeAcccount("00000000-0000-0000-0000-000000000000", 0);
      int index = -1;
      // Copies the tree into row0 in the same order; index ends as the last account row, so rows
      // 0..index are accounts and the rest stay blank.
      for (int r=0; r<accTree.length; r++){
        if (accTree[r] != null){
          index++;
          // The Latin name is shown only when the setting is on and the account has one.
          if (Setting.isUseLatinName && !accTree[r].latin.equals(""))
            row0[accID][index] = accTree[r].code+"-"+accTree[r].latin;
          else
            row0[accID][index] = accTree[r].code+"-"+accTree[r].name;
          
          row0[guidID][index]        = accTree[r].guid;
          stateRow0[index].isParent  = accTree[r].isParent;
          stateRow0[index].isFinal   = accTree[r].isFinal;
          stateRow0[index].finalGUID = accTree[r].finalGUID;
          stateRow0[index].guid      = accTree[r].guid;
          stateRow0[index].levelParent = accTree[r].levelParent;
          stateRow0[index].parentGUID = accTree[r].parentGUID;
        }
      }
      String guid       = "";
      double debit      = 0;
      double credit     = 0;
      // Each input row adds its debit1ID and credit1ID amounts to the account with the matching
      // GUID and to its ancestors.
      for (int r=0; r<adapter.Row[0].length;r++){
        guid    = adapter.Row[guidID][r];
        debit   = ArbConvert.StrToDouble(adapter.Row[debit1ID][r]);
        credit  = ArbConvert.StrToDouble(adapter.Row[credit1ID][r]);
        addParentAmont(guid, index, debit, credit);
      }
      //===========================================================================================================
      if (amountGoods != 0){
        for (int r=0; r<= index; r++){
          if (row0[guidID][r].equals(this.accEndPeriodInventory)){
            addParentAmont(row0[guidID][r], index, amountGoods, 0);
          }
          else if (row0[guidID][r].equals(this.accLastTimeGoods)){
            addParentAmont(row0[guidID][r], index, 0, amountGoods);
          }
        }        
      }
      //===========================================================================================================
      //Начисляем обороты верхней строке финального счета(информационный)
      for (int r=0; r<row0[1].length;r++){
        // Example: a final account whose non-parent members hold debit 100/credit 40 and debit
        // 0/credit 90 sums to 100/130 and gets 30 in credit1ID, while its debit column is left as
        // it was.
        if (stateRow0[r].isFinal){
          guid    = stateRow0[r].guid;
          debit   = 0;
          credit  = 0;
          for (int r1=0; r1<row0[1].length;r1++){
            if (!stateRow0[r1].isParent && stateRow0[r1].finalGUID.equals(guid)){
              debit   = debit   + ArbConvert.StrToDouble(row0[debit1ID][r1]);
              credit  = credit  + ArbConvert.StrToDouble(row0[credit1ID][r1]);
            }
          }
          if (debit > credit){
            row0[debit1ID][r] = Double.toString(debit - credit);
          }else
            row0[credit1ID][r] = Double.toString(credit - debit);
        }
      }
      //===============================================================
      //подготовка к расчету остатков финальных счетов
      for (int r=row0[1].length-1; r>=0; r--){
        // Walked from the last row up: in pre-order a nested final account comes after its parent,
        // so it is already netted when the parent adds it. Each final account keeps its net on one
        // side only, e.g. its own debit 30 plus a child's credit 50 gives credit 20.
        if (stateRow0[r].isFinal){
          guid    = stateRow0[r].guid;
          debit   = ArbConvert.StrToDouble(row0[debit1ID][r]);
          credit  = ArbConvert.StrToDouble(row0[credit1ID][r]);
          for (int r1=0; r1<row0[1].length; r1++){
            if (stateRow0[r1].isFinal && stateRow0[r1].parentGUID.equals(guid)){
              debit   = debit   + ArbConvert.StrToDouble(row0[debit1ID][r1]);
              credit  = credit  + ArbConvert.StrToDouble(row0[credit1ID][r1]);              
            }
          }
          if (debit > credit){
            row0[debit1ID][r] = Double.toString(debit - credit);
            row0[credit1ID][r] = "";
          }else{
            row0[credit1ID][r] = Double.toString(credit - debit);
            row0[debit1ID][r] = "";
          }
        }
      }
      // Output is sized to the account count, and index is reused as the last written output row.
      row1 = new String[row0.length][index+1];
      index = -1;
      String accountFinal = "";
      int lastAccID = -1;
      // Each final account gets a heading row: its name on the debit side with totalDebitID if its
      // net is a debit, otherwise on the credit side with totalCreditID when positive, or just the
      // name.
      for (int f=0; f<row0[1].length; f++){
        if (stateRow0[f].isFinal){
          if (ArbConvert.StrToDouble(row0[debit1ID][f]) > 0){
            index++;
            row1[accID][index]   = row0[accID][f];
            row1[totalDebitID][index] = row0[debit1ID][f];
            stateRow1[index] = stateRow0[f];
          }else if (ArbConvert.StrToDouble(row0[credit1ID][f]) > 0){
            index++;
            row1[guidID][index]   = row0[accID][f];
            row1[totalCreditID][index] = row0[credit1ID][f];
            stateRow1[index] = stateRow0[f];
          }else{
            index++;
            row1[guidID][index]   = row0[accID][f];
            stateRow1[index] = stateRow0[f];
          }
          // accountFinal remembers the side of the last parent member so detail accounts are
          // placed on that side; lastAccID (-1 none, 0 debit, 1 credit) tracks the side of the
          // previous parent entry.
          accountFinal = "debit";
          lastAccID   = -1;
          guid        = stateRow0[f].guid;
          // Scans account rows 0..index in tree order for those whose finalGUID is this final
          // account.
          for (int r1=0; r1<row1[1].length; r1++){          
            if (stateRow0[r1].finalGUID.equals(guid)){
              if (stateRow0[r1].isParent){
                if (ArbConvert.StrToDouble(row0[debit1ID][r1]) > ArbConvert.StrToDouble(row0[credit1ID][r1])){
                  // A new output row starts only when the previous entry was not on the credit
                  // side, so a debit parent that follows a credit parent shares that parent's
                  // line.
                  if (lastAccID == -1 || lastAccID == 0)
                    index++;
                  row1[accID][index]   = row0[accID][r1];
                  row1[debit2ID][index] = Double.toString(ArbConvert.StrToDouble(row0[debit1ID][r1]) - ArbConvert.StrToDouble(row0[credit1ID][r1]));
                  stateRow1[index] = stateRow0[r1];
                  lastAccID = 0;
                  accountFinal = "debit";
                }else if (ArbConvert.StrToDouble(row0[credit1ID][r1]) > ArbConvert.StrToDouble(row0[debit1ID][r1])){
                  // Same pairing for the credit side: a credit parent placed right after a debit
                  // parent reuses its row, with the net credit in credit2ID.
                  if (lastAccID == -1 || lastAccID == 1)
                    index++;
                  row1[guidID][index]   = row0[accID][r1];
                  row1[credit2ID][index] = Double.toString(ArbConvert.StrToDouble(row0[credit1ID][r1]) - ArbConvert.StrToDouble(row0[debit1ID][r1]));
                  stateRow1[index] = stateRow0[r1];
                  lastAccID = 1;
                  accountFinal = "credit";
                }else if (isEmptyAccounts){
                  index++;
                  row1[guidID][index]   = row0[accID][r1];
                  stateRow1[index] = stateRow0[r1];
                  lastAccID = -1;                  
                }
              }else if (isDetailsAccounts){
                // Non-parent members are listed only with isDetailsAccounts, and balanced ones
                // also need isEmptyAccounts.
                if (ArbConvert.StrToDouble(row0[debit1ID][r1]) == ArbConvert.StrToDouble(row0[credit1ID][r1])){
                  if (isEmptyAccounts){
                    index++;
                    row1[guidID][index]   = row0[accID][r1];
                    stateRow1[index] = stateRow0[r1];
                    lastAccID = -1;
                  }
                }else if (accountFinal.equals("debit")){
                  // Under a debit side the detail amount is debit minus credit, which can be
                  // negative; otherwise it is credit minus debit in credit2ID.
                  index++;
                  row1[accID][index]   = row0[accID][r1];
                  row1[debit1ID][index] = Double.toString(ArbConvert.StrToDouble(row0[debit1ID][r1]) - ArbConvert.StrToDouble(row0[credit1ID][r1]));
                  stateRow1[index] = stateRow0[r1];
                  lastAccID = -1;
                }else{
                  index++;
                  row1[guidID][index]   = row0[accID][r1];
                  row1[credit2ID][index] = Double.toString(ArbConvert.StrToDouble(row0[credit1ID][r1]) - ArbConvert.StrToDouble(row0[debit1ID][r1]));
                  stateRow1[index] = stateRow0[r1];
                  lastAccID = -1;
                }
              }
            }
          }//end loop
        }
      }//end loop
      
      adapter.Row = new String[row0.length][index+1];
      for (int r=0; r<adapter.Row[1].length; r++){
        for (int c=0; c<adapter.Row.length; c++){
          adapter.Row[c][r] = row1[c][r];
        }
      }
      // Formats the six amount columns for display; the names in accID and guidID stay as text.
      for (int r=0; r<adapter.Row[1].length; r++){
        adapter.Row[debit1ID][r] = ArbDbFormat.price(adapter.Row[debit1ID][r]);
        adapter.Row[credit1ID][r] = ArbDbFormat.price(adapter.Row[credit1ID][r]);
        adapter.Row[debit2ID][r] = ArbDbFormat.price(adapter.Row[debit2ID][r]);
        adapter.Row[credit2ID][r] = ArbDbFormat.price(adapter.Row[credit2ID][r]);
        adapter.Row[totalDebitID][r] = ArbDbFormat.price(adapter.Row[totalDebitID][r]);
        adapter.Row[totalCreditID][r] = ArbDbFormat.price(adapter.Row[totalCreditID][r]);
      }
      
      // Colours: final accounts get the default row colour with green text, non-parent accounts
      // blue text and parent accounts black text, both on a near-white background.
      adapter.color = new int[adapter.Row[1].length];
      adapter.background = new int[adapter.Row[1].length];
      adapter.rowCount = adapter.Row[1].length;
      for (int r=0; r<adapter.Row[1].length; r++){
        adapter.color[r] = 0xffffffff;  
        if (stateRow1[r].isFinal){          
          adapter.background[r] = rowColor;
          adapter.color[r] = 0xff008001;
        }
        else if (!stateRow1[r].isParent){
          adapter.background[r] = 0xfffffffe;          
          adapter.color[r] = 0xff4635D8;
        }else{
          adapter.background[r] = 0xfffffffe;          
          adapter.color[r] = 0xff000000;
        }
      }
      
    } catch (Exception e) {
      Global.addError("363",e);
    }          
  }//end
  
  
  /**
   * Books one movement to the account row with this GUID and to its ancestors in rows 0..index.
   * The account's own row gets only the net, in the opposite column: debit 100/credit 30 adds 70
   * to credit1ID. Ancestors get the gross amounts, also swapped, each adding 30 to debit1ID and
   * 100 to credit1ID.
   */
  private void addParentAmont(String guid, int index, double debit, double credit){
    for (int r=0; r<= index; r++){
      if (row0[guidID][r].equals(guid)){
        double total = 0;
        if (debit > credit)
        {
          total = debit - credit;
          row0[credit1ID][r] = Double.toString(ArbConvert.StrToDouble(row0[credit1ID][r]) + total);
        }        
        else{
          total = credit - debit;
          row0[debit1ID][r] = Double.toString(ArbConvert.StrToDouble(row0[debit1ID][r]) + total);
        }
        //----------------------------------
        int levelParent = stateRow0[r].levelParent - 1;
        // Climbs upward: in pre-order the nearest earlier parent at levelParent-1 is the direct
        // parent, then the next earlier one a level lower. A level-3 account updates its level-2
        // and level-1 ancestors and stops at level 0; a top-level account updates none.
        boolean isStop = false;
        for (int r1=r-1; r1>=0 && !isStop; r1--){
          if (stateRow0[r1].isParent){
            if (levelParent == -1 || stateRow0[r1].levelParent == levelParent){
              if (levelParent == -1)
                levelParent = stateRow0[r1].levelParent;
              row0[debit1ID][r1] = Double.toString(ArbConvert.StrToDouble(row0[debit1ID][r1]) + credit);
              row0[credit1ID][r1] = Double.toString(ArbConvert.StrToDouble(row0[credit1ID][r1]) + debit);
              levelParent--;
              if (levelParent == 0)
                isStop = true;
            }
          }
        }
      }
    }
  }

  /**
   * Last filled slot of accTree; reset to -1 before each build and advanced by every recursive
   * call.
   */
  private int indexAccTree            = -1;
  /**
   * Appends the children of parentGuid, ordered by Code, and recurses into each before moving to
   * the next, so descendants follow their parent directly. Returns true when at least one child
   * was read, which marks the caller's account as a parent; on an exception, including more than
   * 10000 accounts, it logs 554 and returns false.
   */
  private boolean getTreeAcccount(String parentGuid, int levelParent){
	    if (accTree == null)
	      accTree = new AccTree[10000];
	    boolean res = false;
	    String sql = " select GUID, Name, Code, LatinName, Type, FinalGUID from Accounts" +
	    		         (" "+
	    					 " where ParentGUID = "+"'" + parentGuid + "' " 
	    		  			  )+
	    		  			 " "+
	                  " order by Code ";
	    try {
	      ArbDbCursor c = Global.con.rawQuery(sql);
	      try{
  	      c.moveToFirst();
  	      while (!c.isAfterLast()) {
  	        indexAccTree++;
  	        accTree[indexAccTree] = new AccTree();
            accTree[indexAccTree].guid    = c.getGuid(c.getColumnIndex("GUID"));
            accTree[indexAccTree].code    = c.getStr(c.getColumnIndex("Code"));
            accTree[indexAccTree].name    = c.getStr(c.getColumnIndex("Name"));
  	        accTree[indexAccTree].latin    = c.getStr(c.getColumnIndex("LatinName"));
            // Type 2 marks a final account.
            accTree[indexAccTree].isFinal = c.getInt(c.getColumnIndex("Type")) == 2 ? true : false;
            accTree[indexAccTree].finalGUID = c.getGuid(c.getColumnIndex("FinalGUID"));
            accTree[indexAccTree].parentGUID = parentGuid;
            accTree[indexAccTree].levelParent = levelParent+1;
  	        // The recursion advances indexAccTree, so this row's slot is kept in hold.
  	        int hold = indexAccTree;
  	        if (getTreeAcccount(accTree[hold].guid, accTree[hold].levelParent))
  	          accTree[hold].isParent = true;
  	        c.moveToNext();
  	        res = true;
  	      }
	      }finally{
          // The cursor is closed even when reading fails, before the outer handler logs the error.
          if (c != null)
            c.close();
        }
	    } catch (Exception e) {
	      Global.addError("554",e);
	      return false;
	    }	    
	    return res;
  }

  /**
   * Sums quantity times price per material over bills dated from startDate to endDate inclusive,
   * counting input bill patterns as positive quantity and all others as negative. Example: 10 in
   * and 4 out at price 2.5 gives 6 × 2.5 = 15. Returns 0 if the query or the close fails, logging
   * 511.
   */
  private double getEndPeriodInventory(){
    ArbDbCursor c = null; 
    double res = 0;
    try {      
      String sql = " select Materials.GUID as MatGUID ," +
      		       "  sum(  " +
                   "  	  BillItems.Qty *  " +
                   "  	  case BillsPatterns.IsInput  " +
                   "  	    When 1 then 1  " +
                   "  	    else -1  " +
                   "  	  end   " +
                   "  	) as Qty " +
                   "  ,"+fieldPrice+" as Price  from Bills   " +
                   " inner join BillItems ON Bills.GUID = BillItems.ParentGUID   " +
                   " inner join BillsPatterns ON Bills.BillsPatternsGUID = BillsPatterns.GUID  " +
                   " inner join Materials ON Materials.GUID = BillItems.MaterialGUID  " +
                   " where Bills.Date >= '"+this.startDate+"' and Bills.Date <= '"+this.endDate+"'  "+
                   " group by Materials.GUID, Materials.Consumer ";
      c = Global.con.rawQuery(sql);
      c.moveToFirst();
      while (!c.isAfterLast()) {
        String matGUID = c.getGuid(c.getColumnIndex("MatGUID"));
        double qty = c.getDouble(c.getColumnIndex("Qty"));
        double price = c.getDouble(c.getColumnIndex("Price"));
        // With isCost the fieldPrice value is ignored and replaced by the material's cost for
        // indexCost.
        if (isCost)
          price = Materials.getCost(matGUID, indexCost);
        Global.addMes("qty: "+Double.toString(qty));
        Global.addMes("price: "+Double.toString(price));
        res = res + qty * price;
        c.moveToNext();
      }
    }catch (Exception e) {
      Global.addError("511",e);
      res = 0;
    } finally {
      try{
        if (c != null)
          c.close();
      }catch (Exception e) {
        Global.addError("511",e);
        res = 0;
      }      
    }
    return res;
  }  

}
