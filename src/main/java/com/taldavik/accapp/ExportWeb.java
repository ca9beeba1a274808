/*
 * Sends customers, groups, materials and image files from the local database to a web server.
 * execute runs each category whose public flag is set, in a fixed order, on one background thread,
 * showing a progress dialog around each. Each exported row becomes a parameter string passed to
 * getURL, and each image is copied to a .jpg file and uploaded over FTP. Unless isAll is set,
 * getWhere limits rows to those modified since the date returned by Setting.getDateExport, and
 * after all categories run the current time is stored through Setting.setDateExport1. The
 * isRunLoadImages field is shared between uploadImages, which waits on it, and MyTransferListener,
 * which sets and clears it.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.os.Environment;

import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExportWeb extends GetUrlWeb {
	/**
	 * The flags are read only when the thread started by execute reaches each category, so they
	 * should be set before calling execute.
	 */
	public boolean isCustomers = true;
	public boolean isGroups = true;
	public boolean isMaterials = true;
	public boolean isImages = true;
	public boolean isAll = false;
	
	private ProgressDialog dialog;
	private String priceField = "";
	private boolean isRunLoadImages = false;
	private ArbDbStyleActivity act;
	public ExportWeb(ArbDbStyleActivity activity, String priceField) {
		act = activity;
		this.priceField = priceField;
	}
	private void showDialog (final String title) {
		// Both show and dismiss are posted to the UI thread from the worker in that order, so
		// dismiss runs after the dialog it closes has been created.
		act.runOnUiThread(new Runnable() {
	    public void run() { 
	    	dialog = ProgressDialog.show(act, "", 
	    			Global.getLang("Sync " + title + ". Please wait..."), true);
	    }});
	}	
	
  private void dismissDialog () {
		act.runOnUiThread(new Runnable() {
	    public void run() { 
	    	dialog.dismiss();
	    }});
	}
	
	public void execute() {
		new Thread() {  
			public void run() { 
			try {
				// Each export method catches its own exceptions, so a failing category does not
				// stop the later ones. Only exceptions such as an interrupted sleep reach this
				// catch, and they also skip saving the export date.
				sleep(1);	
				if (isCustomers) {
	    		sleep(1); 
		    	showDialog("Customers");
	    		exportCustomers();
	    		dismissDialog();
	    	}	
				if (isGroups) {
	    		sleep(1);
 		    	showDialog("Groups");
	    		exportGroups();
	    		dismissDialog();
	    	}	
				if (isMaterials) {
					sleep(1);
					showDialog("Materials");
					exportMaterials();
					dismissDialog();
				}	
				if (isImages) {
					sleep(1); 
					showDialog("Images");
		    	exportImages();
	    		dismissDialog();
	    	}	
	    	Setting.setDateExport1(Global.getDateTimeNow());
	    	
			} catch (Exception e) {
	  			Global.addError("139", e);
			}
			}}.start();						
	}	
	
	/**
	 * Returns an empty string when isAll is set or no export date is stored. Otherwise it returns
	 * " and ModifiedDate >= '<date>'", which callers append after an existing Where condition.
	 */
	private String getWhere () {
		String where;
		if (isAll)
			where = "";
		else {
			where = Setting.getDateExport();
			if (!where.equals("")) where = " and ModifiedDate >= '" + where + "'";
		}
		return where;		
	}

	// export groups 
	private void exportGroups() {
		try {
			String sql = " select Number, GUID, Code, Name, LatinName, Ord, IsView from Groups "; 
			sql += " Where (IsView=1) and (IsWeb=1) ";
			sql += getWhere();
			ArbDbCursor c = null;
			
			try {
				c = Global.con.rawQuery(sql);
				c.moveToFirst();  
				while (!c.isAfterLast()) {
					
					String name = c.getStr(c.getColumnIndex("Name"));
					String latinName = c.getStr(c.getColumnIndex("LatinName"));
					// Every group is sent with the zero parent GUID.
					String parentGUID = "00000000-0000-0000-0000-000000000000"; 
					int isView = c.getInt(c.getColumnIndex("IsView"));
					int ord = c.getInt(c.getColumnIndex("Ord"));
					String guid = c.getStr(c.getColumnIndex("GUID"));
					
					String send = "&set_groups=ok";
					send += "&name=" + name;
					send += "&latinName=" + latinName;
					send += "&parentGUID=" + parentGUID;					
					send += "&isView=" + Integer.toString(isView);					
					send += "&ord=" + Integer.toString(ord);										
					send += "&guid=" + guid;					
					
					getURL(send);
						
					c.moveToNext();
				}
			} finally {	
				if (c != null) c.close();
			}		
		}
		catch(Exception e) {
			Global.addError("141", e);
		}	
		
	}	
	
	// export customers
	private void exportCustomers() {
		try {
			// IsView is sent under the name isActive, and flag is always sent as 0.
			String sql = " select Number, GUID, Code, Name, LatinName, Password, Address, Email, Phone, Mobile, Notes, IsView from Customers "; 
			sql += " Where (IsView=1) "; 
			sql += getWhere();
			ArbDbCursor c = null;
			
			try {
				c = Global.con.rawQuery(sql);
				c.moveToFirst();  
				while (!c.isAfterLast()) {
					int number = c.getInt(c.getColumnIndex("Number"));
					String name = c.getStr(c.getColumnIndex("Name"));
					String latinName = c.getStr(c.getColumnIndex("LatinName"));
					String password = c.getStr(c.getColumnIndex("Password"));
					int isView = c.getInt(c.getColumnIndex("IsView"));
					
					String address = c.getStr(c.getColumnIndex("Address"));
					String email = c.getStr(c.getColumnIndex("Email"));
					String phone = c.getStr(c.getColumnIndex("Phone"));
					String mobile = c.getStr(c.getColumnIndex("Mobile"));
					String notes = c.getStr(c.getColumnIndex("Notes"));
					String webSite = "";
					String guid = c.getGuid(c.getColumnIndex("GUID"));
					
					String send = "&set_customers=ok";
					send += "&number=" + Integer.toString(number);
					send += "&name=" + name;
					send += "&latinName=" + latinName;
					send += "&isActive=" + Integer.toString(isView);					
					send += "&password=" + password;										
					send += "&address=" + address;
					send += "&email=" + email;
					send += "&phone=" + phone;
					send += "&mobile=" + mobile;
					send += "&phone=" + phone;
					send += "&webSite=" + webSite;					
					send += "&notes=" + notes;					
					send += "&flag=0&guid=" + guid;					
					
					getURL(send);
					c.moveToNext();
				}
			} finally {	
				if (c != null) c.close();
			}		
		}
		catch(Exception e) {
			Global.addError("143", e);
		}	
		
	}	

	// export materials
	private void exportMaterials() {
		try {
			// The price column comes from the priceField given to the constructor and is aliased
			// to Price. The Offer column is sent as oldPrice.
			String sql = " select Number, GUID, Code, Name, LatinName, " + priceField + " as Price, Offer, Barcode, GroupGUID, Size, Notes, Ord, IsView from Materials "; 
			sql += " Where (IsView=1) and (IsWeb=1) ";	
			sql += getWhere();
			ArbDbCursor c = null;
			
			try {
				c = Global.con.rawQuery(sql);
				c.moveToFirst();  
				while (!c.isAfterLast()) {
					int number = c.getInt(c.getColumnIndex("Number"));
					String name = c.getStr(c.getColumnIndex("Name"));
					String latinName = c.getStr(c.getColumnIndex("LatinName"));
					int isView = c.getInt(c.getColumnIndex("IsView"));
					int ord = c.getInt(c.getColumnIndex("Ord"));
					
					String description = c.getStr(c.getColumnIndex("Notes"));
					String barcode = c.getStr(c.getColumnIndex("Barcode"));
					String groupGUID = c.getGuid(c.getColumnIndex("GroupGUID"));
						
					String guid = c.getGuid(c.getColumnIndex("GUID"));
					
					double price = c.getDouble(c.getColumnIndex("Price"));					
					double offer = c.getDouble(c.getColumnIndex("Offer"));											
					String size = c.getStr(c.getColumnIndex("Size"));
					
					String send = "&set_mats=ok";
					send += "&number=" + Integer.toString(number);
					send += "&name=" + name;					
					send += "&latinName=" + latinName;					
					send += "&description=" + description;
					send += "&barcode=" + barcode;
					send += "&groupGUID=" + groupGUID;
					send += "&price=" + Double.toString(price);
					send += "&oldPrice=" + Double.toString(offer);
					send += "&size=" + size;										
					send += "&isView=" + Integer.toString(isView);
					send += "&ord=" + Integer.toString(ord);					
					send += "&guid=" + guid;
					
					getURL(send);
					
					c.moveToNext();
				}
			} finally {	
				if (c != null) c.close();
			}		
		}
		catch(Exception e) {
			Global.addError("142", e);
		}			
	}
	
	// export images
  public void exportImages() {
  	exportImages("Groups");
  	exportImages("Materials");  	
  }	  
  
  /**
   * Copies in 1024-byte chunks until read returns -1 at end of file. The streams are closed only
   * if the loop finishes without an exception.
   */
  public void copyFile(File src, File dst) throws IOException {
    InputStream in = new FileInputStream(src);
    OutputStream out = new FileOutputStream(dst);
    byte[] buf = new byte[1024];
    int len;
    while ((len = in.read(buf)) > 0) {
    	out.write(buf, 0, len);
    }
    in.close();
    out.close();
  }	

	
  /**
   * Each image file is named by the record GUID alone, with no extension. A temporary copy with a
   * .jpg suffix is uploaded and then deleted, and GUIDs without a file are skipped.
   */
  public void exportImages(String tableName) {
		try {			
			// getWhere() starts with " and", so a where clause is needed before it
			String sql = "select GUID from " + tableName + " Where (1=1) ";
			sql += getWhere();
			ArbDbCursor c = null;
			
			try {
				c = Global.con.rawQuery(sql);
				c.moveToFirst();  
				while (!c.isAfterLast()) {							
					String guid = c.getGuid(c.getColumnIndex("GUID"));
	 				
					File sdCard = Environment.getExternalStorageDirectory();
					String fileImage = sdCard.getAbsolutePath() + ArbDbConst.defPath + "images//" + guid;							
	 		  		File tempFile = new File(fileImage);
			  			
					if (tempFile.exists()) {		
						File to = new File(fileImage + ".jpg");			
						copyFile(tempFile, to);
						uploadImages(to);
						to.delete();
					}

					c.moveToNext();
				}				                                                                           
			} finally {	
				if (c != null) c.close();
			}							
		} catch (Exception e) {
  			Global.addError("144", e);
		}		  		
  }
  
	public void uploadImages(File file) {
		// A new FTP connection is opened, logged in and set to binary mode for every file.
		FTPClient client = new FTPClient();
		
		try {
			client.connect(Setting.serverFTP, Setting.portWeb);					
		  client.login(Setting.userWeb, Setting.passWeb);
		  
		  client.setType(FTPClient.TYPE_BINARY);
		  client.upload(file, new MyTransferListener());
		  
		  // Polls every millisecond until the listener reports that the transfer completed, was
		  // aborted or failed.
		  while (isRunLoadImages) {
			  Thread.sleep(1);
			}			  
			
		} catch (Exception e) {
  		Global.addError("145", e);
		} finally {
			// The disconnect is attempted only if the client is still connected, and its errors
			// are logged under the same code "145".
			if (client.isConnected()) {
				try {
					client.disconnect(true);
				} catch (Exception e) {
					Global.addError("145", e);
				}
			}
		}		
	}
	
	/**
	 * started sets isRunLoadImages, and any of the three terminal callbacks clears it, which
	 * releases the wait loop in uploadImages.
	 */
	public class MyTransferListener implements FTPDataTransferListener {	
		public void started() {
			isRunLoadImages = true;	 
		}
	  	
	    public void transferred(int length) {	 
	    }	    
	    
	    public void completed() {
	        isRunLoadImages = false;	    	
	    }	    
	    
	    public void aborted() {
	        isRunLoadImages = false;
	    }	    
	    
	    public void failed() {
        isRunLoadImages = false;
        System.out.println(" failed ...");	    	
	    }
	 
	}
	
}
