/*
 * Runs a customer sync with the web service on a background thread under a progress dialog. Public
 * flags, set before execute, choose one job: download the customer list and pass it to the
 * activity's reloadList, or request server deletion of the customers in customersID. After a
 * deletion the object switches itself to importing and calls the activity's exportCustomers.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;

public class ImportWeb {

	 public boolean isImportCustomers = false;
	 public boolean isDeleteCustomers = false;
	 /**
	  * Holds the web IDs to delete; entries equal to -1 are skipped.
	  */
	 public int customersID[];

	 private ImportCustomersWeb act;    
	 private ProgressDialog dialog ; 
	 
	 public ImportWeb(ImportCustomersWeb activity) {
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
		            
			     // Import takes priority: when both flags are set, only importCustomers runs.
			     if (isImportCustomers) {
		            sleep(1);
		            
		            showDialog("Customers");
		            
		  	        importCustomers();
				      
		            dismissDialog();   	     
		   	     }else
		   	     if (isDeleteCustomers) {
		            sleep(1);
		            
		            showDialog("Customers");
		            
		  	        deleteCustomers();
				      
		            dismissDialog();   	     
		   	     }
		   	     
				} catch (Exception e) {
					  Global.addError("139", e);
				}
			}
		 };
		 t.start();	 
	}
	
	private void importCustomers() {
		try {
			GetUrlWeb getUrl = new GetUrlWeb();
			final String content = getUrl.getURL("&full_register=ok");

	   	     act.runOnUiThread(new Runnable() {
			      public void run() {
			    	  act.reloadList(content);	
			      }
	   	     });
		} catch (Exception e) {
			  Global.addError("143", e);
		}
	}
   


	private void deleteCustomers() {
		try {
			  for (int i = 0; i < customersID.length; i++) {
			    	GetUrlWeb getUrl = new GetUrlWeb();
			    	if (customersID[i] != -1) getUrl.getURL("&delete_register=ok&id=" + Integer.toString(customersID[i]));
			  }
			  // The flags flip to import, so a later execute on this object downloads the list
			  // instead of deleting again.
			  isDeleteCustomers = false;
			  isImportCustomers = true;
			  
	   	     act.runOnUiThread(new Runnable() {
			      public void run() {
			    	  // The list is emptied first, then exportCustomers runs on the activity, both
			    	  // on the UI thread.
			    	  act.reloadList("");
			    	  act.exportCustomers();
			      }
	   	     });

		} catch (Exception e) {
			  Global.addError("143", e);
		}
	}
	
	
}
