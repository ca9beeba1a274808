/*
 * Reshapes the article movement report after the base preview has loaded its rows. Rows are
 * grouped by material and store, and each group gets a header row and, when earlier totals exist,
 * a previous-balance row. Every movement line gets a running quantity and the last input price.
 * setSql2 runs first inside endReloadAdapter because getPreviousBalance reads the row2 grid it
 * fills, and previousQty/previousPrice carry each lookup back to the loop. The adapter's rows,
 * colours, backgrounds and source links are then replaced with the rebuilt arrays.
 */
package com.taldavik.accapp;

import android.graphics.Color;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class ArticleMovementPreview extends ReportPreview {
    /**
     * Prior-period totals indexed [column][row]; columns are read by position as material GUID,
     * input quantity, input total, output quantity and store GUID.
     */
    private String[][] row2; 	

    public void addMat() {

    }

    /**
     * Runs the inherited sql2 query and copies each value as a string into row2, sized from the
     * cursor's column and row counts. Errors are logged under "023" and the cursor is closed
     * either way.
     */
    private void setSql2() {
        ArbDbCursor cursor = null;
        try {
            cursor = Global.con.rawQuery(sql2);                   
            int countField = cursor.getColumnCount();
            String fieldName[] = new String[countField];	        	        
            for(int i = 0 ; i < countField; i ++)
                fieldName[i] = cursor.getColumnName(i);         

            row2 = new String[countField][cursor.getCountRow()];        
            cursor.moveToFirst();                   
            int i2 = -1;
            while (!cursor.isAfterLast()) {
                i2 += 1;                
                for(int i = 0 ; i < countField; i ++)
                    row2[i][i2] = cursor.getStr(fieldName[i]);                                            
                cursor.moveToNext();
            }
        }
        catch (Exception ex){     
            Global.addError("023", ex);
        }
        finally {
            try {
                if (cursor != null) 
                    cursor.close();
            }
            catch (Exception ex){ 
                Global.addError("023", ex);
            }
        }
    }
    
    /**
     * Written by getPreviousBalance and read only after it returns true.
     */
    private double previousQty = 0;
    private double previousPrice = 0;
        
    /**
     * Scans row2 for the first row matching both GUIDs. Quantity is input minus output and price
     * is the average input price: QtyIn 10, TotalIn 50 and QtyOut 4 give 6 at 5. Zero input
     * quantity gives price 0 instead of dividing; no matching row returns false.
     */
    private boolean getPreviousBalance(String materialGUID, String storeGUID) {
        boolean result = false;
        try {            
            for(int r = 0; r < row2[0].length; r ++)
                if (row2[0][r].equals(materialGUID)) 
                    if (row2[4][r].equals(storeGUID)) {
                        result = true;
                        previousQty = ArbConvert.StrToDouble(row2[1][r]) - ArbConvert.StrToDouble(row2[3][r]);
                        if (ArbConvert.StrToDouble(row2[1][r]) == 0)
                            previousPrice = 0;
                        else
                            previousPrice = ArbConvert.StrToDouble(row2[2][r]) / ArbConvert.StrToDouble(row2[1][r]);
                        break;
                    }                
        }
        catch (Exception ex){     
            result = false;
            Global.addError("519", ex);
        }    	
        return result;
    }
    
    @Override
    public void endReloadAdapter(PreviewAdapter previewAdapter) {
        super.endReloadAdapter(previewAdapter);   	
        try {	    		    
            this.setSql2();
            
            // Work arrays hold up to 10000 output rows, including header and balance rows, with
            // the adapter's column count. A larger report throws, and the catch below logs "361",
            // leaving the rows the base class loaded.
            String row[][] = new String[previewAdapter.Row.length][10000];				   
            int colorT[] = new int[10000];
            int backgroundT[] = new int[10000];		
        	
            String SourcePreviewMaterialGUID[] = new String[10000];		
            String SourcePreviewBillGUID[] = new String[10000];		
        	
            // Every slot starts with white text, a fixed background value and the all-zero GUID in
            // both source links, so unlinked rows still carry a value.
            for(int r = 0; r < colorT.length; r ++) {
                colorT[r] = Color.WHITE;                
                backgroundT[r] = 0xFFFFFFFE;
                SourcePreviewMaterialGUID[r] = "00000000-0000-0000-0000-000000000000";   
                SourcePreviewBillGUID[r] = "00000000-0000-0000-0000-000000000000";   
            }         
            
            // Cells start empty so header and balance rows show blanks in the columns they don't
            // set.
            for(int r = 0; r < row[1].length; r ++)        	
                for(int c = 0; c < row.length; c ++)        	
                    row[c][r] = "";

            // r2 is the index of the last output row written; each new row increments it first, so
            // it ends one below the output row count.
            int r2 = -1;
            String matGUID = "";
            String storeGUID = "";
                
            double balance = 0;	
            double priceLast = 0;		
                
            // Groups are detected only by comparison with the previous row, so input ordered by
            // material and store keeps each group contiguous.
            for(int r = 0; r < previewAdapter.Row[1].length; r ++) {
                // New material/store group: add a header row and, if any, the previous balance row
                if (!matGUID.equals(previewAdapter.Row[15][r]) || !storeGUID.equals(previewAdapter.Row[17][r])) {
                    matGUID = previewAdapter.Row[15][r];
                    storeGUID = previewAdapter.Row[17][r];
                    r2 += 1;
                    String strMat = previewAdapter.Row[1][r];
                    if (Setting.isShowCode)
                        strMat = previewAdapter.Row[0][r] + "-" + strMat;
                    row[1][r2] = strMat; 
                    colorT[r2] = Color.RED;
                    backgroundT[r2] = 0xFFF0FFFF;
                    SourcePreviewMaterialGUID[r2] = previewAdapter.Row[15][r];              	 
                    // Balance and last price restart per group so totals don't carry across
                    // materials or stores.
                    balance = 0;  
                    priceLast = 0;
                    // The previous-balance row seeds the running balance with its quantity and the
                    // last price with its average price.
                    if (getPreviousBalance(previewAdapter.Row[15][r], previewAdapter.Row[17][r])) {
                        r2 += 1;
                        row[1][r2] = Global.getLang(R.string.previous_balance); 
                        row[11][r2] = Double.toString(previousQty);
                        row[12][r2] = Double.toString(previousPrice);
                        colorT[r2] = 0xFF009640;
                        balance += previousQty;
                        priceLast = previousPrice;
                    }          		
                }
                // Column 1 is skipped because the name already appears on the group's header row.
                r2 += 1;
                for(int c = 0; c < row.length; c ++) 					
                    if (1 != c) 
                        row[c][r2] = previewAdapter.Row[c][r];              
                // Column 7 adds and column 9 subtracts: previous 6, then an input of 3 gives 9,
                // then an output of 2 gives 7.
                balance += ArbConvert.StrToDouble(row[7][r2]);
                balance -= ArbConvert.StrToDouble(row[9][r2]);				
                row[11][r2] = Double.toString(balance);
                if (row[11][r2].equals(""))
                    row[11][r2] = "0";				
                boolean isInput = ArbConvert.StrToBool(previewAdapter.Row[5][r], true);
                // Input lines are black and update the last price only when column 8 is non-zero,
                // so a zero-priced receipt keeps the earlier price; output lines get another
                // colour.
                if (isInput) {
                    colorT[r2] = Color.BLACK;  	
                    if (ArbConvert.StrToDouble(row[8][r2]) != 0)
                        priceLast = ArbConvert.StrToDouble(row[8][r2]);
                }
                else
                    colorT[r2] = 0xFF3939FF;    	
                row[12][r2] = Double.toString(priceLast);
            }
		
            // The grid is cut to the r2 + 1 rows written; with no input rows r2 stays -1 and the
            // grid is empty.
            previewAdapter.Row = new String[row.length][r2+1];
            for(int r = 0; r < previewAdapter.Row[1].length; r ++)        	
                for(int c = 0; c < previewAdapter.Row.length; c ++)
                    previewAdapter.Row[c][r] = row[c][r];      
		
            for(int r = 0; r < previewAdapter.Row[1].length; r ++) {
                // Rows with a bill name show "name: number" and link to the bill GUID in column
                // 16; header and balance rows keep the default link.
                if (!previewAdapter.Row[6][r].equals("")) {
                    previewAdapter.Row[6][r] = previewAdapter.Row[6][r] + ": " + previewAdapter.Row[3][r];
                    SourcePreviewBillGUID[r] = previewAdapter.Row[16][r];
                }
                // Zeros in the four quantity and price columns become blanks before formatting, so
                // each line shows only its own direction.
                for(int c = 7; c <= 10; c ++)
                    if (previewAdapter.Row[c][r].equals("0"))
                        previewAdapter.Row[c][r] = "";
                previewAdapter.Row[7][r] = ArbDbFormat.qty(previewAdapter.Row[7][r]);
                previewAdapter.Row[8][r] = ArbDbFormat.price(previewAdapter.Row[8][r]);
                previewAdapter.Row[9][r] = ArbDbFormat.qty(previewAdapter.Row[9][r]);
                previewAdapter.Row[10][r] = ArbDbFormat.price(previewAdapter.Row[10][r]);
                previewAdapter.Row[11][r] = ArbDbFormat.qty(previewAdapter.Row[11][r]);
                previewAdapter.Row[12][r] = ArbDbFormat.price(previewAdapter.Row[12][r]);
            }
		
            // Colour, background and source arrays are rebuilt at the new row count from the work
            // arrays, staying index-aligned with Row.
            previewAdapter.rowCount = previewAdapter.Row[1].length;
            previewAdapter.color = new int[previewAdapter.rowCount];
            previewAdapter.background = new int[previewAdapter.rowCount];
            previewAdapter.sourcePreview = new PreviewAdapter.SourcePreview[previewAdapter.rowCount];
		
            for(int r = 0; r < previewAdapter.rowCount; r ++) {
                previewAdapter.color[r] = colorT[r];		
                previewAdapter.background[r] = backgroundT[r];		
                previewAdapter.sourcePreview[r] = new PreviewAdapter.SourcePreview();
                previewAdapter.sourcePreview[r].materialGUID = SourcePreviewMaterialGUID[r]; 
                previewAdapter.sourcePreview[r].billGUID = SourcePreviewBillGUID[r]; 
            }		
        }
        catch (Exception ex){     
            Global.addError("361", ex);
        }                    	
    }
}
