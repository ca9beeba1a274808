/*
 * Downloads web orders on a background thread and stores them in the local OrdersWeb and
 * OrdersItemsWeb tables while a progress dialog is shown. execute starts the thread, which posts
 * the dialog to the UI thread, runs importOrders and then posts the dismissal. importOrders
 * fetches the order list, hands it to saveOrders and then opens CardOrderWeb. saveOrders inserts
 * each order header, then fetches and saves its items through saveOrderItems. It removes the local
 * copy of any order whose items fail, and finally asks the server to delete only the orders that
 * were saved whole.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.content.Intent;

import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbConvert;

import java.util.Arrays;

public class ImportOrderWeb {

	 /**
	  * The activity hosts the dialog's UI-thread work and is also the context for starting the
	  * next screen.
	  */
	 private ArbDbStyleActivity act;    
	 /**
	  * Assigned only on the UI thread in showDialog and read in dismissDialog; both runnables go
	  * to the same UI queue in order, so the dismissal runs after the assignment.
	  */
	 private ProgressDialog dialog ; 
	 
	 public ImportOrderWeb(ArbDbStyleActivity activity) {
		act = activity; 
	 }
	 
	 private void showDialog(final String title){
	        act.runOnUiThread(new Runnable() {
			public void run() {
	        dialog = ProgressDialog.show(act, "", 
	                        Global.getLang("Sync " + title + ". Please wait..."), true);
			}
			});
	 }

	 private void dismissDialog(){
	        act.runOnUiThread(new Runnable() {
			public void run() {
				dialog.dismiss();
			}
			});
	  }   
	 
	 public void execute() {
        Thread t = new Thread() {
			public void run() {
			   try {
		            sleep(1);
		            
		            showDialog("Orders");

		            // Runs on this worker thread; importOrders catches its own exceptions, so the
		            // dismissal below still runs when the download or parsing fails.
		            importOrders();
				      
		            dismissDialog();   	     
		   	     
				} catch (Exception e) {
					  Global.addError("139", e);
				}
			}
		 };
		 t.start();	 
	}
	
	private void importOrders() {
		try {
			GetUrlWeb getUrl = new GetUrlWeb();
			// The reply holds every order header as separator-terminated records; the same text is
			// logged after the next screen is posted.
			final String content = getUrl.getURL("&full_orders=ok");
			saveOrders(content);
	   	     // Posted only after saveOrders has returned, so CardOrderWeb opens with the rows
	   	     // already inserted.
	   	     act.runOnUiThread(new Runnable() {
				      public void run() {
				    	  act.startActivity(new Intent(act, CardOrderWeb.class));	
				      }
	   	     });
			Global.addMes(content);
		} catch (Exception e) {
			Global.addError("143", e);
		}
	}
   
	private void saveOrders(String content) {
		try {
			String guid;
			String sql;
			String date, notes, custGUID;
			int start;
			int i, num, index, indexID;
			
			sql = " insert into OrdersWeb  " +
			      " (Number, GUID, CustomerGUID, Date, DateTime, " +
			      "  Notes, WebID, ModifiedDate, UserGUID)  " +
			      " values  " +
			      " (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			
			// Local numbers continue from the highest existing Number: with a maximum of 40, three
			// imported orders get 41, 42 and 43.
			num = Global.getMaxNumber("OrdersWeb");
			
			// Holds the web IDs of the orders inserted so far, in insert order; indexID is the
			// last used slot, so -1 means none.
			int id[] = new int[1000];
			indexID = -1;
			
			// records are separated by "%^#@&^*", fields by ";"
			while (content.indexOf("%^#@&^*") >= 0) {
				 // Text after the last record separator is ignored. Each field, including notes,
				 // must end with ";", or substring gets a negative end and the record is skipped.
				 i = content.indexOf("%^#@&^*");
				 String hold = content.substring(0, i);
				 content = content.substring(i + "%^#@&^*".length(), content.length()); 
				 try {

				 start = hold.indexOf(";");
				 indexID++;
				 // Doubles the array when the next slot would fall past its end, so more than 1000
				 // orders fit: at indexID 1000 the length grows to 2000.
				 if (indexID == id.length) id = Arrays.copyOf(id, id.length * 2);
				 // A record such as 17; G; D; note; yields web ID 17, customer GUID G, date text D
				 // and notes note, each trimmed.
				 id[indexID] = ArbConvert.StrToInt(hold.substring(0, start).trim());
				 hold = hold.substring(start + 1, hold.length());

				 start = hold.indexOf(";");
				 custGUID = hold.substring(0, start).trim();
				 hold = hold.substring(start + 1, hold.length());

				 start = hold.indexOf(";");
				 date = hold.substring(0, start).trim();
				 hold = hold.substring(start + 1, hold.length());

				 start = hold.indexOf(";");
				 notes = hold.substring(0, start).trim();
				 
                 num++;
           	
				 ArbDbStatement insert = Global.con.compileStatement(sql);
				 index = 1;
				 insert.bindInt(index, num);	 index++;
				 insert.bindGuid(index, Global.newGuid());	 index++;
				 insert.bindGuid(index, custGUID);	 index++;
				 insert.bindDateTime(index, Global.getDateNow());	  index++;
				 insert.bindDate(index, date);	 index++;
				 insert.bindStr(index, notes);	 index++;
				 // WebID links the local row back to the server order; the item pass below finds
				 // the local GUID through it.
				 insert.bindInt(index, id[indexID]);	 index++;
				 insert.bindDateTime(index, Global.getDateTimeNow());	  index++;
				 insert.bindGuid(index, Global.userGUID);
				 insert.executeInsert();
				 insert.close();
				 } catch (Exception e) {
					 // Gives the slot back, so a record that fails to parse or insert never
					 // reaches the item or delete passes.
					 indexID--;
					 Global.addError("004", e);
				 }
			}   

				for (i = 0; i <= indexID; i++) {
					GetUrlWeb getUrl5 = new GetUrlWeb();
					// Each order's items come from a separate request keyed by its web ID.
					String innerContent = getUrl5.getURL("&full_orderitmes=ok&order_id=" + Integer.toString(id[i]));
					guid = Global.con.getValueGuid("OrdersWeb", "GUID", "WebID=" + Integer.toString(id[i]));
					if (!saveOrderItems(innerContent, guid)) {
						// The order stays on the server; its local copy goes, so the next import brings it whole.
						for (String where : new String[] {"OrdersItemsWeb where ParentGUID = ?", "OrdersWeb where GUID = ?"}) {
							ArbDbStatement delete = Global.con.compileStatement("delete from " + where);
							delete.bindGuid(1, guid);
							delete.executeUpdate();
							delete.close();
						}
						// Marks the order so the delete pass below leaves it on the server.
						id[i] = -1;
					}
				}
				
				
				// Runs only after every item request is handled, so a server order is deleted only
				// once its header and items are stored locally.
				for (i = 0; i <= indexID; i++) {
					GetUrlWeb getUrl6 = new GetUrlWeb();
					if (id[i] != -1) getUrl6.getURL("&delete_order=ok&order_id=" + Integer.toString(id[i]));
				}
				

		} catch (Exception e) {
    		  Global.addError("004", e);
		}
	}

	private boolean saveOrderItems(String content, String parentGUID) {
		try {
			String sql;
			String matGUID, notes;
			double qty;
			int start;
			int i, num, index;

			sql = " insert into OrdersItemsWeb  " +
			      " (Number, GUID, MaterialGUID, Qty, Price, Notes, " +
			      " ParentGUID, ModifiedDate, UserGUID)  " +
			      " values  " +
			      " (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			
			// Item Numbers restart at 1 for every order.
			num = 0;
			while (content.indexOf("%^#@&^*") >= 0) {
				 i = content.indexOf("%^#@&^*");
				 String hold = content.substring(0, i);
				 content = content.substring(i + "%^#@&^*".length(), content.length()); 

				 // The first field is skipped, then the material GUID, quantity and notes are
				 // read, so 5; M; 2.5; x; gives material M, quantity 2.5 and notes x.
				 start = hold.indexOf(";");
				 hold = hold.substring(start + 1, hold.length());

				 start = hold.indexOf(";");
				 matGUID = hold.substring(0, start).trim();
				 hold = hold.substring(start + 1, hold.length());

				 start = hold.indexOf(";");
				 qty = ArbConvert.StrToDouble(hold.substring(0, start).trim());
				 hold = hold.substring(start + 1, hold.length());

				 start = hold.indexOf(";");
				 notes = hold.substring(0, start).trim();
				
                 num++;
           	
				 ArbDbStatement insert = Global.con.compileStatement(sql);
				 index = 1;
				 insert.bindInt(index, num);	 index++;
				 insert.bindGuid(index, Global.newGuid());	 index++;
				 insert.bindGuid(index, matGUID);	 index++;
				 insert.bindDouble(index, qty);	 index++;
				 // Price is always stored as 0; no price field is read from the reply.
				 insert.bindDouble(index, 0);	 index++;
				 insert.bindStr(index, notes);	 index++;
				 insert.bindGuid(index, parentGUID);	 index++;
				 insert.bindDateTime(index, Global.getDateTimeNow());	  index++;
				 insert.bindGuid(index, Global.userGUID);	 
				 insert.executeInsert();
				 insert.close();
			}  
           // Reached once for each order whose items all saved, so an import of several orders
           // shows this message several times.
           Global.showMes(R.string.meg_added_successfully);
           return true;
		} catch (Exception e) {
    		  Global.addError("004", e);
    		  return false;
		}
	}
	
	
}
