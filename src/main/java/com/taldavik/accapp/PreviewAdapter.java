/*
 * Turns the result of one SQL query into the rows of a report list and lets the user open the
 * records behind a row. The constructor reads every cell into a column-major string table and
 * decides from the first row which columns show. It hides the layouts of hidden columns on the
 * host screen and sizes the per-row color, background and source arrays to the row count. getView
 * draws each row from that table, with selection and alternating row colors. Tapping the row that
 * is already selected calls showSource, which builds a dialog whose buttons depend on the GUIDs
 * stored for that row, and source_clicker opens the matching screen for the row recorded in
 * sourceID.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbFile;

/**
 * The list's size is rowCount, not the size of Row, so Row's second dimension, color, background
 * and sourcePreview are all sized by the constructor from the same query result.
 */
public class PreviewAdapter extends BaseAdapter {

	/**
	 * Indexed as Row[column][row], so Row.length is the column count and Row[0].length is the
	 * number of rows the query returned.
	 */
	public String [][]  Row;
	/**
	 * One flag per column, set from the first row only. A false column has its layoutNN view
	 * hidden both on the screen and inside every row view.
	 */
	public boolean []   isView;
	/**
	 * Per-row text color override. A value of -1 means none, and getView then uses black.
	 */
	public int []       color;
	/**
	 * Per-row background override. A value of -1 means getView falls back to the alternating white
	 * and rowColor backgrounds.
	 */
	public int []       background;
	public int 		    rowCount =0;
	
	/**
	 * Position of the highlighted row, or -1 before the first tap.
	 */
	private int selectRow = -1;
	public  ReportPreview act;		
	/**
	 * Layout resource that getView inflates for every row.
	 */
	private int previewID=0;
    /**
     * Kept so a later showSource call can see whether the dialog is still open, and so
     * source_clicker can dismiss it.
     */
    private Dialog dialog;
    
    /**
     * colorRed, colorGreen and colorBlue hold column indexes whose text is painted in a fixed
     * color whatever the row color is; -1 matches no column. colorBlue becomes the index of an
     * AMOUNT column.
     */
    private int colorRed=-1;
    private int colorGreen = -1; 
    private int colorBlue = -1;
    public String sql2;
    
    private int rowColor=-1;
    private int selectColor=-1;

    /**
     * Tags put on the dialog buttons; source_clicker compares a button's tag with these to pick
     * the screen to open, so the values only need to be distinct.
     */
    private final int  entryBondsID = 1; 
    private final int  trialBalanceID = 2; 
    private final int  ledgerReportID = 3;
    private final int  cardAccountsID = 4;
    private final int  cardMaterialsID = 5;
    private final int  billID = 6; 
    private final int  materialsInventoryID = 7;
    private final int  posID = 8;
    private final int  cardCustomersID = 9;
    private final int  articleMovementReportID = 10;

    /**
     * Row whose sources the dialog shows. It is set by showSource and read by every source_clicker
     * branch.
     */
    private int  sourceID = -1;
    
	/**
	 * GUIDs of the records behind one row. Every field starts at the same default, and showSource
	 * treats a field still equal to it as absent and hides its option.
	 */
	public static class SourcePreview	{
		public String  materialGUID ="00000000-0000-0000-0000-000000000000";
		public String  accountGUID ="00000000-0000-0000-0000-000000000000";
		public String  customerGUID ="00000000-0000-0000-0000-000000000000";
		public String  enterGUID ="00000000-0000-0000-0000-000000000000";
		public String  posGUID ="00000000-0000-0000-0000-000000000000";
		public String  billGUID ="00000000-0000-0000-0000-000000000000";
		public String  bondGUID ="00000000-0000-0000-0000-000000000000";
	}

	/**
	 * One entry per row, created with defaults by the constructor and filled later through
	 * setPosGUID, setMaterialGUID or the public fields.
	 */
	public SourcePreview [] sourcePreview;	 
		
		
	/**
	 * fields lists the visible column names, each wrapped in semicolons: for example ";NAME;DATE;"
	 * shows only the Name and Date columns, and an empty string shows all of them. Any exception
	 * is logged together with the query.
	 */
	public PreviewAdapter(final ReportPreview act2, ListView listView2, int Id, String sql, String sql2, String fields ) 	{
        try {
		    this.sql2 = sql2;
		    this.previewID = Id;
		    this.act = act2;
		    rowColor =  Global.getRowDefaultColor();
		    selectColor = Global.getRowSelectColor();
            String fieldsUpper = fields.toUpperCase(); 
			
            ArbDbCursor cur = null;
            
            int j = -1;
	    	try {
	    		cur = Global.con.rawQuery(sql );
	    		int countRow = cur.getCountRow();
	    		int countFields = cur.getColumnCount(); 
	    		cur.moveToFirst();
	    		String [] field = new String [countFields];
                for (int f=0; f< countFields; f++) {
                    field[f] = cur.getColumnName(f);
                }
                
	    	    // Every cell starts as an empty string, so a cell the read loop never reaches
	    	    // shows as "".
	    	    Row = new String[countFields][countRow];
                for (int k = 0; k < Row.length; k++) 
                    for (int i = 0; i < Row[0].length; i++) 
                        Row[k][i] = "";

                
	    	    isView = new boolean[countFields];
                for (int k = 0; k < isView.length; k++) 
                    isView[k] = false;
				
	    		// For an empty result the screen is told that no column is shown. The read loop
	    		// below then never runs, so isView stays all false and every column layout is
	    		// hidden.
	    		if (cur.isAfterLast()) 
	    			act2.setViewNotFound(isView);
                

	    		cur.moveToFirst();
	    		while (!cur.isAfterLast()) {
	    			// j counts rows from 0, so after the loop j+1 is the number of rows read and
	    			// an empty result gives rowCount 0.
	    			j++;
	    			for (int i=0; i < countFields; i++) {
    			    	String s = cur.getStr(field[i]);
    			    	
    	    			// Column names are compared without regard to case. DATE and TOTAL values
    	    			// are reformatted through ArbDbFormat before they are stored, while an
    	    			// AMOUNT column only has its index recorded for blue text.
    	    			if (field[i].toUpperCase().equals("DATE")) {
    	    				s = ArbDbFormat.date(s);
    	    			} else
    	    			if (field[i].toUpperCase().equals("TOTAL")) {
    	    				s = ArbDbFormat.price(s);
    	    			} else
        	    		if (field[i].toUpperCase().equals("AMOUNT")) {
        	    			colorBlue = i;
                        }

    	    			Row[i][j] = s;    	    			
    	    			// Matching on the semicolon-wrapped name means a partial name does not
    	    			// match: fields ";SUBTOTAL;" does not show a column named TOTAL.
    	    			if (j==0) {
    	    				isView[i]= fieldsUpper.equals("") 
    		      				       || fieldsUpper.indexOf(";"+field[i].toUpperCase()+";") >= 0; 
    	    		    }
    	    		}   			
    	    		cur.moveToNext();
                }
				
	    	} 
			finally {
				if (cur != null) { 
					cur.close();
				}
			}
			// The screen-level view for each hidden column is named "layout" plus a two-digit
			// index, so column 3 gives layout03 and column 12 gives layout12. A name with no
			// resource returns id 0 and is skipped.
			for (int i=0; i < isView.length; i++){
				if (!isView[i]) {
					String name = "layout";
					if (i<=9) {
						name += "0";
					}
					name += Integer.toString(i);			
					int resId = ArbFile.getLayoutID(act, name);
					if (resId != 0) {
						View v = act2.findViewById(resId);
						v.setVisibility(View.GONE);
					}
				}
			}
			
			
			rowCount = j+1;	
			listView2.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			   public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
			       // a second tap on the selected row opens its sources
			       if (selectRow == position) {
			           showSource(position);
			       }

			       // selectRow is updated only after the check above, so the first tap on a row
			       // only highlights it. notifyDataSetChanged redraws the list so the new
			       // highlight shows and the old one clears.
			       selectRow=position;
			       notifyDataSetChanged();
			   }
			 });

			
			
			color = new int [rowCount];
			for (int i=0;i < rowCount; i++) {
				color[i] = -1;
			}
			background = new int [rowCount];
			for (int i=0;i < rowCount; i++) {
				background[i] = -1;
			}


			sourcePreview = new SourcePreview[rowCount ]; 
			for (int i=0;i < rowCount ; i++) {
				sourcePreview[i] = new SourcePreview();
			}
			    
			// Called only after every array is built, so the screen receives an adapter whose
			// getCount and getView can index all of them.
			act2.endReloadAdapter(this);
	    } catch (Exception e) {
	        Global.addError("016",e);
	        Global.addMes(sql);
	    }
		
	}
	
	 
	@Override
	public int getCount() {
		return rowCount ;
	}

	@Override
	public Object getItem(int position) {
		// Item and id are both just the position; getView reads the row's data from Row by that
		// position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	/**
	 * Stores the POS GUID for one row. A row at or beyond the array length is ignored, and any
	 * other failure is logged rather than thrown.
	 */
	public void setPosGUID(int row, String posGUID) {
		try {
			if (sourcePreview.length > row) {
				sourcePreview[row].posGUID = posGUID;
			}
		} catch (Exception e) {
			Global.addError("043",e);
		}
	}

	/**
	 * Same bounds rule as setPosGUID, applied to the material GUID.
	 */
	public void setMaterialGUID(int row, String materialGUID) {
		try {
			if (sourcePreview.length > row) {
				sourcePreview[row].materialGUID = materialGUID;
			}
		} catch (Exception e) {
			Global.addError("043",e);
		}
	}

	 
	/**
	 * Holder stored as the row view's tag, so the findViewById lookups run only when a row view is
	 * first inflated. textNumber has one slot per query column.
	 */
	private class LayoutView {
		TextView [] textNumber;	
		
	    public void setBackgroundColor(int color, int count_col){
	    	for (int i=0; i < count_col;i++) {
				textNumber[i].setBackgroundColor(color);
	    	}
	    }
		
	    public void setTextColor(int color, int count_col){
	    	for (int i=0; i < count_col;i++) {
	    	    // The fixed per-column colors override the color passed in, so an AMOUNT column
	    	    // stays blue even on the selected row.
	    	    if (colorRed == i ) {
	    	        textNumber[i].setTextColor(Color.RED);
                } else  if (colorGreen == i ) {
                    textNumber[i].setTextColor(Color.GREEN);
                } else if (colorBlue == i ) { 
                    textNumber[i].setTextColor(Color.BLUE);
                } else  {
                    textNumber[i].setTextColor(color);
                }
	    	}
	    }
	    
	}	 
	
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	LayoutView layoutView = null;
    	try {
    	  LayoutInflater inflater = act.getLayoutInflater();

    	    if (convertView == null) {
    	    	layoutView = new LayoutView();
    	      	layoutView.textNumber = new TextView[Row.length];

                convertView = inflater.inflate(previewID, null);
                
    			// Each column's TextView is named "text" plus a two-digit index. A missing name
    			// falls back to text00, so several columns can share that one TextView, and the
    			// last value written is the one shown.
    			for (int i=0; i < Row.length; i++) {
    				String name = "text";

    				if (i<=9) {
    					name += "0";
    				}
    				name += Integer.toString(i);			

    				int resId = ArbFile.getLayoutID(act, name);
    				if (resId != 0) {
    					layoutView.textNumber[i] = (TextView) convertView.findViewById(resId);
    				} else {
    					resId = ArbFile.getLayoutID(act, "text00");
    					layoutView.textNumber[i] = (TextView) convertView.findViewById(resId);
    				}

                    Global.setSizeTextView(layoutView.textNumber[i]);
    				
    				// Hidden columns get their row-level layoutNN view set to GONE, matching what
    				// the constructor did on the screen.
    				if (!isView[i]) {
    					name = "layout";
    					if (i<=9) {
    						name += "0";
    					}
    					name += Integer.toString(i);			
    					resId = ArbFile.getLayoutID(act, name);
    					if (resId != 0) {
    						View v = convertView.findViewById(resId);
    						v.setVisibility(View.GONE);
    					}
    				}
    			}                            

 
    	      	convertView.setTag(layoutView);

    	    } else {
    	    	// A recycled view already has its TextViews found and its column visibility set
    	    	// from when it was inflated.
    	    	layoutView = (LayoutView)convertView.getTag();
    	    }
    	    				
			 for (int i=0; i < Row.length; i++) {
  			   if (Row[i][position] != null) {
				   layoutView.textNumber[i].setText(Row[i][position]);
			   } else {
				   layoutView.textNumber[i].setText("");
			   }
			 }
    	      	
			// Background order: the selection color first, then the per-row override, then white
			// for even positions and rowColor for odd ones. For example, an unselected position 3
			// with no override gets rowColor.
			if (selectRow == position) {
				layoutView.setBackgroundColor(selectColor, Row.length);				
			} else
				if (background[position] != -1) {
					layoutView.setBackgroundColor(background[position], Row.length);				
				} else
					if (position % 2 == 0) {
						layoutView.setBackgroundColor(Color.WHITE, Row.length);	
					} else {
						layoutView.setBackgroundColor(rowColor, Row.length);
					}

			// The selected row always gets black text. Other rows use their color override if one
			// is set, and black otherwise.
			if (selectRow == position) {
				layoutView.setTextColor(Color.BLACK, Row.length);				
				} else {
					if (color[position] != -1) {
						layoutView.setTextColor(color[position], Row.length);
					} else {
						layoutView.setTextColor(Color.BLACK, Row.length);
					}
				}
			
    	} catch (Exception e) {
			Global.addError("302", e);
		}
	    // Returned even after an exception, so the list may receive a partly filled view.
	    return convertView ;
    }

    public void showSource (int pos ) {
      try {
    	  // Recorded before any early return, so source_clicker always reads the row that was last
    	  // tapped twice.
    	  sourceID = pos;
		  String materialGUID = sourcePreview[pos].materialGUID;
		  String accountGUID = sourcePreview[pos].accountGUID;
		  String customerGUID = sourcePreview[pos].customerGUID;
		  String enterGUID = sourcePreview[pos].enterGUID;
		  String posGUID = sourcePreview[pos].posGUID;
		  String billGUID = sourcePreview[pos].billGUID;
		  String bondGUID = sourcePreview[pos].bondGUID;
		  
		  // If all seven GUIDs still hold their initial default, no dialog opens.
		  if (customerGUID.equals("00000000-0000-0000-0000-000000000000") &&
			 materialGUID.equals("00000000-0000-0000-0000-000000000000") &&
			 accountGUID.equals("00000000-0000-0000-0000-000000000000") &&
			 enterGUID.equals("00000000-0000-0000-0000-000000000000") &&
			 posGUID.equals("00000000-0000-0000-0000-000000000000") &&
			 billGUID.equals("00000000-0000-0000-0000-000000000000") &&
			 bondGUID.equals("00000000-0000-0000-0000-000000000000")) return;
			  
		  // Returns while a dialog is still showing, so repeated taps do not stack dialogs; a
		  // dismissed dialog is replaced with a new one.
		  if (dialog != null) {
			 if (dialog.isShowing()) return;
		  }
		  dialog = new Dialog(act);
		  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		  
		  dialog.setContentView(R.layout.source_preview);

		  Global.setLayoutLang(dialog, R.id.layout_main); 
          Global.setColorLayout(null, dialog, R.id.layout_main, true);
		  
		  TextView tv = (TextView)dialog.findViewById(R.id.textTitle);
		  tv.setText(Global.act.getLang(R.string.resources));
		  
		  Button but;				
		  
		  // Each option is wired only when its GUID is set; otherwise its whole layout is hidden.
		  // The account GUID drives three options (trial balance, ledger and account card), and
		  // the material GUID drives three (material card, inventory and article movement).
		  if (!enterGUID.equals("00000000-0000-0000-0000-000000000000")) {
			  but = (Button) dialog.findViewById(R.id.butEntryBonds);
			  but.setTag(entryBondsID);
			  but.setOnClickListener(new source_clicker());
		  }
		  else {
			  View v = dialog.findViewById(R.id.layoutEntryBonds);
			  v.setVisibility(View.GONE);
		  }
		  
		  
		  if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
			  but = (Button) dialog.findViewById(R.id.butTrialBalance);
			  but.setTag(trialBalanceID);
			  but.setOnClickListener(new source_clicker());
		  }
		  else {
			  View v = dialog.findViewById(R.id.layoutTrialBalance);
			  v.setVisibility(View.GONE);
		  }
		  if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
			  but = (Button) dialog.findViewById(R.id.butLedgerReport);
			  but.setTag(ledgerReportID);
			  but.setOnClickListener(new source_clicker());
		  }
		  else {
			  View v = dialog.findViewById(R.id.layoutLedgerReport);
			  v.setVisibility(View.GONE);
		  }
		  if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
			  but = (Button) dialog.findViewById(R.id.butCardAccounts);
			  but.setTag(cardAccountsID);
			  but.setOnClickListener(new source_clicker());
		  }
		  else {
			  View v = dialog.findViewById(R.id.layoutCardAccounts);
			  v.setVisibility(View.GONE);
		  }
		  
		  if (!customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
			  but = (Button) dialog.findViewById(R.id.butCardCustomers);
			  but.setTag(cardCustomersID);
			  but.setOnClickListener(new source_clicker());
		  }
		  else {
			  View v = dialog.findViewById(R.id.layoutCardCustomers);
			  v.setVisibility(View.GONE);
		  }

		  if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
			  but = (Button) dialog.findViewById(R.id.butCardMaterials);
			  but.setTag(cardMaterialsID);
			  but.setOnClickListener(new source_clicker());
		  }
		  else {
			  View v = dialog.findViewById(R.id.layoutCardMaterials);
			  v.setVisibility(View.GONE);
		  }		  
		  
		  if (!billGUID.equals("00000000-0000-0000-0000-000000000000")) {
			  but = (Button) dialog.findViewById(R.id.butBill);
			  but.setTag(billID);
			  but.setOnClickListener(new source_clicker());
		  }
		  else {
			  View v = dialog.findViewById(R.id.layoutBill);
			  v.setVisibility(View.GONE);
		  }		  	  		  
		  if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
			  but = (Button) dialog.findViewById(R.id.butMaterialsInventory);
			  but.setTag(materialsInventoryID);
			  but.setOnClickListener(new source_clicker());
		  }
		  else {
			  View v = dialog.findViewById(R.id.layoutMaterialsInventory);
			  v.setVisibility(View.GONE);
		  }		  
		  if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
			  but = (Button) dialog.findViewById(R.id.butArticleMovementReport);
			  but.setTag(articleMovementReportID);
			  but.setOnClickListener(new source_clicker());
		  }
		  else {
			  View v = dialog.findViewById(R.id.layoutArticleMovementReport);
			  v.setVisibility(View.GONE);
		  }		  
		  if (!posGUID.equals("00000000-0000-0000-0000-000000000000")) {
			  but = (Button) dialog.findViewById(R.id.butPOS);
			  
			  but.setTag(posID);
			  but.setOnClickListener(new source_clicker());
		  }
		  else {
			  View v = dialog.findViewById(R.id.layoutPOS);
			  v.setVisibility(View.GONE);
		  } 
		  		  
		  // Touching outside the dialog closes it, and no option is opened.
		  dialog.setCanceledOnTouchOutside(true);
		  dialog.show();  

		 } catch (Exception e) {
		        Global.addError("273",e);
		 }			
		
	}	
	
	 private class source_clicker implements View.OnClickListener {
    	@Override
        public void onClick(View v) {
    		// The tag was set by showSource to one of the ID constants, so exactly one branch
    		// below runs.
    		int tag = (Integer)v.getTag();
    		int sub = 0;
    		    		
    		if (tag == entryBondsID) {
    			// Looks up the entry's Number by its GUID, with any quotes doubled for the SQL
    			// literal. A Number of 0 sends type 1 and any other value sends type 0, so Number
    			// 7 gives type 0.
    			sub = Global.con.getValueInt("EntryBonds", 
                        "Number", "GUID = '"+ String.valueOf(sourcePreview[sourceID].enterGUID).replace("'", "''") +"'", 0);
    			
    			Intent intent;
    			if (sub == 0) 
    				sub = 1;
    			else 
    				sub = 0;
    			
     			intent = new Intent(act, EntryBonds.class );
    			intent.putExtra("GUID", sourcePreview[sourceID].enterGUID );
    			intent.putExtra("type", sub);
    			
    			act.startActivity(intent);    		    		
    		}
    		
    		if (tag == cardAccountsID) {
    			Intent intent = new Intent(act, CardAccounts.class );
    			intent.putExtra("GUID", sourcePreview[sourceID].accountGUID );
    			act.startActivity(intent);
    		}
    		
    		if (tag == cardCustomersID) {
    			Intent intent = new Intent(act, CardCustomers.class );
    			intent.putExtra("GUID", sourcePreview[sourceID].customerGUID );
    			act.startActivity(intent);
    		}
    		
    		if (tag == trialBalanceID) {
    			Intent intent = new Intent(act, TrialBalanceReport.class );
    			intent.putExtra("AccountGUID", sourcePreview[sourceID].accountGUID );
    			act.startActivity(intent);    		    		
    		}
    		
    		if (tag == ledgerReportID) {
    			Intent intent = new Intent(act, LedgerReport.class );
    			intent.putExtra("AccountGUID", sourcePreview[sourceID].accountGUID );
    			act.startActivity(intent);    		    		
    		}
    		if (tag == cardMaterialsID) {
     			Intent intent = new Intent(act, CardMaterials.class );
    			intent.putExtra("GUID", sourcePreview[sourceID].materialGUID );
    			act.startActivity(intent);
    		}

    		if (tag == articleMovementReportID) {
     			Intent intent = new Intent(act, ArticleMovementReport.class );
    			intent.putExtra("MaterialGUID", sourcePreview[sourceID].materialGUID );
    			act.startActivity(intent);
    		}

    		    		
    		if (tag == billID) {
     			Intent intent = new Intent(act, Bills.class );
    			intent.putExtra("GUID", sourcePreview[sourceID].billGUID );
    			
    			// The bill's pattern GUID is read from Bills and passed along with the bill GUID.
    			String patternsGUID = Global.con.getValueGuid("Bills", "BillsPatternsGUID", 
    						"GUID = '"+String.valueOf(sourcePreview[sourceID].billGUID).replace("'", "''")+"'");
    			intent.putExtra("PatternsGUID", patternsGUID);
    			
    			
    			act.startActivity(intent);    		    		
    		}

    		if (tag == materialsInventoryID) {
     			Intent intent = new Intent(act, MaterialsInventoryReport.class);
    			intent.putExtra("MaterialGUID", sourcePreview[sourceID].materialGUID );
    			act.startActivity(intent);    		    		
    		}
    		if (tag == posID) {
    			Intent intent;
    			
    			String GUID = sourcePreview[sourceID].posGUID;
    			// Global.isTouch on the POS GUID chooses between the PosRestaurant and PosSales
    			// screens, and both receive the same extras.
    			if (Global.isTouch(GUID)) { 
    				intent = new Intent(act, PosRestaurant.class);
    			} else {
    				intent = new Intent(act, PosSales.class);
    			}

    			intent.putExtra("GUID", sourcePreview[sourceID].posGUID );
    			
    			String patternsGUID = Global.con.getValueGuid("Pos", "PosPatternsGUID", 
    						"GUID = '"+String.valueOf(sourcePreview[sourceID].posGUID).replace("'", "''")+"'");
    			intent.putExtra("PatternsGUID", patternsGUID);    			    			
    			
    			act.startActivity(intent);    		    		
    		}

    		// The dialog is dismissed after every click, whichever screen was opened.
    		dialog.dismiss();
    	}
    }
	    	
}
