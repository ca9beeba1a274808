/*
 * Computes a material's unit cost from input bills in the local database. getCost picks a method
 * by index, and each method queries BillItems joined to its bill, bill pattern and material. Only
 * rows with IsInput = 1 are used, and all but the unit-specific overload divide by the unit
 * factor, so prices are per base unit. The average falls back to the last purchase when the summed
 * quantity is zero, and every method returns 0 when its query throws.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbCursor;

public class Materials {

	
	 public static double getCost(String matGUID, int indexCost){
		 // Stays 0 when the chosen method throws.
		 double cost = 0;
		 
		 try {

			 // 1 and 5: average cost, 0: maximum cost, otherwise last purchase
			 if ((indexCost == 1) || 
                 (indexCost == 5)	
                ) {
 			  cost = getCostMiddle(matGUID);
			 }else if (indexCost == 0) {
			  cost = getCostMaximum(matGUID);
			 }else{
			  cost = getCostLastPurchase(matGUID);
			 }
		 }catch (Exception e) {
    		  Global.addError("088", e);
		 }
		
		 return cost;
	 }

	 public static double getCostMiddle(String matGUID){
		 double cost = 0;
		 ArbDbCursor curCount = null;
		 
		 try {
		       // Prices are divided by the factor chosen by Unity: 1 to 4 map to
		       // Unit2Fact..Unit5Fact, anything else uses 1. Qty is already in the base unit. With
		       // factor 1, rows (price 10, qty 2) and (price 13, qty 1) give Total 33, Qty 3, cost 11.
		       String sql =  
			    " select sum( BillItems.Price / "  +
				" Case BillItems.Unity   " +
        	    "  When 1 then Materials.Unit2Fact "+   
        	    "  When 2 then Materials.Unit3Fact "+   
        	    "  When 3 then Materials.Unit4Fact "+   
        	    "  When 4 then Materials.Unit5Fact "+
				"  else 1 " +
       	        " end " +
				" * BillItems.Qty "  +
       	        " ) as Total " +
		        " , sum( BillItems.Qty ) as Qty " +
       	         " from BillItems " + 
           		 " inner join Bills on Bills.GUID = BillItems.ParentGUID " +
           		 " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID " +
				 " inner join Materials on Materials.GUID = BillItems.MaterialGUID " +
                 " where BillItems.MaterialGUID = '" + matGUID + "' and IsInput = 1 "  
				 ;
			 
		   // The aggregate query yields a single row; the isAfterLast check leaves cost at 0 if
		   // the cursor comes back empty.
		   curCount = Global.con.rawQuery(sql);
           curCount.moveToFirst();
           if (!curCount.isAfterLast()){
       	       double qty = curCount.getDouble("Qty");
       	       double total = curCount.getDouble("Total");
			   // With no purchased quantity there is no average, so the latest purchase price is
			   // used instead of dividing by zero.
			   if (qty == 0) {
				  cost = getCostLastPurchase(matGUID); 
			   }else{
               	  cost = total / qty;
			   }
           }
		  } catch (Exception e) {
    		  Global.addError("088", e);
		  } finally {
			try {
				// Closed in finally so the cursor is released on success and on failure; an error
				// while closing is ignored.
				if (curCount != null) curCount.close();
			} catch (Exception e2) {
			}
		  }

		  return cost;
	 }
	
	 public static double getCostMaximum(String matGUID){
		  double cost = 0;
		  String sql;
		  
		  try {
		        // Takes the highest price per base unit across all input rows; with Unit2Fact 12,
		        // a price of 120 entered in unit 1 counts as 10.
		        sql = 
			    		" select Max( BillItems.Price / "  +
						" Case BillItems.Unity   " +
 		        	    "  When 1 then Materials.Unit2Fact "+   
		        	    "  When 2 then Materials.Unit3Fact "+   
		        	    "  When 3 then Materials.Unit4Fact "+   
		        	    "  When 4 then Materials.Unit5Fact "+
						"  else 1 " +
		       	        " end " +
		       	        " ) as Price " +
		       	         " from BillItems " + 
	           		 " inner join Bills on Bills.GUID = BillItems.ParentGUID " +
		           	" inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID " +
					" inner join Materials on Materials.GUID = BillItems.MaterialGUID " +
                    " where BillItems.MaterialGUID = '" + matGUID + "' and IsInput = 1 ";
				 
		        // 0.0 is the fallback passed for when the query gives no value.
		        cost = Global.con.getDoubleSQL(sql, "Price", 0.0); 
           } catch (Exception e) {
    		  Global.addError("088", e);
		  }

		  return cost;
	 }
	
	 public static double getCostLastPurchase(String matGUID){
		 double cost = 0;
		 String sql;
		 
		 try {
		        // The row from the highest bill number is taken as the latest purchase, with its
		        // price reduced to the base unit.
		        sql = 
			    		" select  BillItems.Price / "  +
						" Case BillItems.Unity   " +
 		        	    "  When 1 then Materials.Unit2Fact "+   
		        	    "  When 2 then Materials.Unit3Fact "+   
		        	    "  When 3 then Materials.Unit4Fact "+   
		        	    "  When 4 then Materials.Unit5Fact "+
						"  else 1 " +
		       	        " end " +
		       	        " as Price " +
		       	        "  from BillItems " + 
	           		 "  inner join Bills on Bills.GUID = BillItems.ParentGUID " +
		           	"  inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID " +
					"  inner join Materials on Materials.GUID = BillItems.MaterialGUID " +
                    "  where BillItems.MaterialGUID = '" + matGUID + "' and IsInput = 1 " +
                    " order by Bills.Number DESC  " +
                    " LIMIT 1 "
					;
				 
		        cost = Global.con.getDoubleSQL(sql, "Price", 0.0); 
		        
           } catch (Exception e) {
    		  Global.addError("088", e);
		  }

		 return cost;
	 }

	 /**
	  * Unlike the one-argument form, this returns the stored price in the given unit without
	  * dividing by any factor, taken only from rows entered in that unit.
	  */
	 public static double getCostLastPurchase(String matGUID, int unity){
		 double cost = 0;
		 String sql;
		 
		 try {
		        sql = " select  BillItems.Price as Price from BillItems " + 
	           	" inner join Bills on Bills.GUID = BillItems.ParentGUID " +
	           	" inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID " +
				" inner join Materials on Materials.GUID = BillItems.MaterialGUID " +
                " where BillItems.MaterialGUID = '" + matGUID + "'" + 
                " and BillItems.Unity = " + Integer.toString(unity) + 
                " and IsInput = 1 " +
                " order by Bills.Number DESC  " +
                " LIMIT 1 "
				;
				 
		        cost = Global.con.getDoubleSQL(sql, "Price", 0.0); 
           } catch (Exception e) {
    		  Global.addError("088", e);
		  }

		 return cost;
	 }
}
