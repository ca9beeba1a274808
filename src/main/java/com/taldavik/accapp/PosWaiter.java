/*
 * Runs a waiter's touch-screen order pad that builds an order in memory and sends it to a table
 * through the shared Global and Setting objects. Tapping a group loads its materials, and tapping
 * a material adds or accumulates a row in detailsRow. PosAdapter then renders that array and
 * computes the total. Sending or printing needs a table: when the table field holds the all-zero
 * GUID, a flag is set and the table search opens, and the selection callback resumes the pending
 * send or fetch. endReceiveOrder later decides whether to print before clearing the order.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PosNotesAdapter;
import com.taldavik.acclib.TablesEdit;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSearchTable;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbConvert;

import java.util.Timer;
import java.util.TimerTask;

public class PosWaiter extends PosClient {

	public final String currentGuid="56b62b9c-8498-5cf8-a693-9fb1ffde864a";


	/**
	 * Set while the table search is open because of a send, so onSetGuid knows to continue with
	 * sendOrders2.
	 */
	private boolean isSendOrder=false;
	/**
	 * Same role as isSendOrder, but the table selection continues with getOrder.
	 */
	private boolean isGetOrder=false;

    private ProgressDialog dialogSend;
    private Timer timerSend;

    private TablesEdit editTable;
	private CustomersEdit editCustomers;
	private EditText editNotes;


	/**
	 * Never changed in this class, so the unit layout is always hidden and the adapter always gets
	 * false.
	 */
	private boolean isShowUnityPOS=false;
	
	private final int posAddID=0;
	private final int posMinusID=1;
	private final int posNotesID=2;

	/**
	 * Row layout passed to PosAdapter; onCreate picks it from the screen orientation before
	 * startSetting builds the adapter.
	 */
	public int detailsID=0;

	public boolean isEditRow=true;

	/**
	 * Index of the last filled slot in detailsRow, so -1 means empty and indexDetails+1 is the row
	 * count handed to the adapter.
	 */
	public int indexDetails=-1;
	
	private DetailsMaterialAdapter.TListRow detailsRow[];
	public PosAdapter detailsAdapter;

	private boolean isShowMats=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		// The orientation decides both the activity layout and the row layout in detailsID, so the
		// two always match.
		if (getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			detailsID = R.layout.box_details_rest;
			setContentView(R.layout.pos_host_landscape);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			detailsID = R.layout.box_details_sales;
			setContentView(R.layout.pos_host_portrait);
		}

		if (! isShowUnityPOS){
			findViewById(R.id.layoutUnity).setVisibility(View.GONE);
		}

		if (Setting.isShowGroupsOneScreen){
			findViewById(R.id.layoutGroupsButton).setVisibility(View.VISIBLE);
		}

		// Registered before startSetting so that code run during setup can reach this activity
		// through Global.
		Global.posBase=this;
		
		reloadSettingPos();
		
		deleteHistory();			
		
		startSetting();
				    	

		
		reloadTitle();

		Global.setLayoutLang(this,R.id.layout_main);
		Global.setColorLayout(this, R.id.layout_main);

	
	}			
	
	 
	/**
	 * Does nothing until startSetting has assigned editCustomers. That check also protects
	 * editTable and editNotes, which are found in the same block.
	 */
	@Override
	public void clearRow() {
		try {
			if (editCustomers!=null){
				indexDetails=-1;
				editCustomers.setGUID(Setting.customerDef);		
				
				editTable.clear();						
				
				editNotes.setText("");
				
				deleteHistory();
								
				reloadDetails(true);	
				
				reloadTotal();				
			}
		} catch (Exception e) {
			Global.addError("044",e);
		}
	}
	
	private EditText editTotal;

	@Override
	public void startSetting() {		
		super.startSetting();



		// Fixed capacity of 1000 rows; addMaterial fills it from index 0 upward.
		detailsRow=new DetailsMaterialAdapter.TListRow[1000];

		try {

			TextView tvTitle=(TextView)findViewById(R.id.textTitle);
		   	tvTitle.setText(Global.getLang(R.string.touch_screen));

			ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new menu_click());

			ImageView imageNew = (ImageView) findViewById(R.id.imageNew);
			imageNew.setOnClickListener(new new_click());


			// Keeps only Tables rows whose HostGUID is the all-zero value or the current user's
			// GUID.
			Global.con.execute("delete from Tables where HostGUID <> '00000000-0000-0000-0000-000000000000' and HostGUID <> '" + Global.userGUID+"'");

			editTable = (TablesEdit) findViewById(R.id.editTables);
			editTable.execute(this);
			// Fires after a table is picked from the search. It continues whichever action opened
			// the search, and for a print it also records the picked table in printGuid.
			editTable.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				@Override
				public void onSetGuid(String GUID, String name) {
					if (isSendOrder) {
						if (isPrintOrder)
							printGuid = GUID;
						sendOrders2(GUID);
					}
					else if (isGetOrder)
						getOrder(GUID);
				}
			});

			editCustomers = (CustomersEdit) findViewById(R.id.editCustomers);
			editCustomers.execute(this);
			
			editNotes = (EditText) findViewById(R.id.editNotes);
		
			
			editTotal = (EditText) findViewById(R.id.editTotal);
			// Removing the key listener makes the total display-only; reloadTotal writes it.
			editTotal.setKeyListener(null);
		    		

			String sql;
			ListView listGroups = (ListView) findViewById(R.id.listGroups);
			sql = "select GUID, Number, Code, " + Global.getFieldName() + " as Name, ";
            sql = sql + " Color as Color ";
	    	sql = sql + " from Groups ";
	    	sql = sql + " where (IsView = 1) ";
	    	
	    	
			sql = sql + " order by Ord, "+ Global.getFieldName();
	
			GroupsAdapter adapter = new GroupsAdapter(this, null, Global.con, sql, false, Const.defPath, "Name");
			listGroups.setAdapter(adapter);				
			// When groups and materials share one screen, the box is not set here and ShowStateBox
			// toggles the panels instead.
			if (!Setting.isShowGroupsOneScreen)
				adapter.setBox(0);
		


			reloadNoteRest();

			showMatsState(false);

			// Must run after every editor above is assigned, because clearRow skips all work while
			// editCustomers is null.
			clearRow();
			
			
		    } catch (Exception e) {
		    	Global.addError("052",e);
		    }
		   reloadDetails(true);		    
	}
	
	/**
	 * Hides buttons this screen does not use and tags the add, minus and notes buttons with their
	 * IDs so one details_click listener can tell them apart.
	 */
	private void reloadNoteRest(){
		try {
				findViewById(R.id.layoutPosGift).setVisibility(View.GONE);
				findViewById(R.id.layoutOpenDrawer).setVisibility(View.GONE);	
				findViewById(R.id.layoutPosDelete).setVisibility(View.GONE);
				findViewById(R.id.layoutMerge).setVisibility(View.GONE);


		    	LinearLayout layoutPosAdd;
		    	layoutPosAdd = (LinearLayout)findViewById(R.id.layoutPosAdd);
		    	layoutPosAdd.setTag(posAddID);
		    	layoutPosAdd.setOnClickListener(new details_click());		  		    	
		    	
		    	LinearLayout layoutPosMinus;
		    	layoutPosMinus = (LinearLayout)findViewById(R.id.layoutPosMinus);
		    	layoutPosMinus.setTag(posMinusID);
		    	layoutPosMinus.setOnClickListener(new details_click());		 	
		    	
		    	LinearLayout layoutPosNotes;
		    	layoutPosNotes = (LinearLayout)findViewById(R.id.layoutPosNotes);
		    	layoutPosNotes.setTag(posNotesID);
		    	layoutPosNotes.setOnClickListener(new details_click());		    	
		    	
		} catch (Exception e) {
			Global.addError("269",e);
		}
	}   
	
	@Override
	public void reloadDetails(boolean isStart) {
		super.reloadDetails(isStart);
		try { 
			Global.addMes("reloadDetails");
	    	ListView list = (ListView)findViewById(R.id.listDetails);
	    	// A new adapter is built on start or first use. Otherwise the existing one is
	    	// refreshed with the current array and indexDetails+1 rows, e.g. three filled slots
	    	// (indexDetails 2) gives a count of 3.
	    	if ((isStart) || (detailsAdapter==null)){
	    		detailsAdapter = new PosAdapter(this,list,detailsRow,"00000000-0000-0000-0000-000000000000" ,detailsID,priceField,isEditRow,isShowUnityPOS,isNotes);
	    	}
	    	else
	    		detailsAdapter.excute(detailsRow,indexDetails+1, "00000000-0000-0000-0000-000000000000", priceField,false);
    		list.setAdapter(detailsAdapter);
	    }
		catch (Exception e) {
	    	Global.addError("133",e);
	    }
	}	
		
	
	@Override
	public void reloadMats(String groupGUID) {
		try { 				
			String sql;			
			sql = "select GUID, Number, Code, ";
			// When prices are shown, the display name becomes name, " - ", price, using CONCAT on
			// MySQL and the || operator on other engines.
			if (Setting.isShowPrice){
				if (Global.con.typeSQL==ArbDbSQL.TypeSQL.MySQL)
					sql = sql + "CONCAT(" + Global.getFieldName() + " , ' - '" + " , " + priceField + ")";
		    	else
		    		sql = sql + Global.getFieldName() + " || ' - '" + " || " + priceField;	    	
		    } else 
		    	sql = sql + Global.getFieldName();
			
			sql = sql + " as Name, Color as Color ";
	    	sql = sql + " from Materials ";
	    	sql = sql + " where GroupGUID = '" + groupGUID + "'";
	    	sql = sql + " and (IsView = 1) ";
	    			 
	    	
			sql = sql + " order by Ord, "+ Global.getFieldName();
			ListView listMats = (ListView) findViewById(R.id.listMats);
			
			listMats.setAdapter(new MaterialsAdapter(this, null, Global.con, sql,false,Const.defPath,"Name"));
			
			// Switches the one-screen layout to the materials panel once the list is filled.
			showMatsState(true);

	    } catch (Exception e) {
	    	Global.addError("262",e);
	    }
	}		

	@Override
	public void addMaterial(String guidMat) {
		try {
			boolean isEnable=true;			
			// With accumulation on, the first existing row for the same material with empty notes
			// gets its quantity raised, and no new row is added. For example, adding material A to
			// rows [A with qty 1, B] makes row 0 qty 2. Rows with notes never merge.
			if (Setting.isAccumulationMaterial){
				for (int i = 0; i<=indexDetails; i++) {
					if (isEnable){
						if ((detailsRow[i].matGUID.equals(guidMat)) && (detailsRow[i].notes.equals(""))){
							detailsRow[i].qty++;
							reloadDetails(false);
							isEnable=false;
							detailsAdapter.setSelect(detailsRow[i].guid);
						}				
					}
				}			
			}
			if (isEnable){
				String sql = " select GUID, " + Global.getFieldName() + " as Name, " +
						priceField + " as Price from Materials ";
				sql += " where GUID = '" + guidMat + "'";
			    
				ArbDbCursor cursor = null;				
				try {			
					cursor = Global.con.rawQuery(sql);  
					cursor.moveToFirst();	
					// A new row is added only if the material exists. Its number is one-based
					// (slot 0 shows as 1), and it gets a fresh GUID, quantity 1 and the price read
					// from priceField.
					if (!cursor.isAfterLast()) {
						indexDetails++;
						detailsRow[indexDetails]=new DetailsMaterialAdapter.TListRow();
						detailsRow[indexDetails].number=indexDetails+1;
						detailsRow[indexDetails].guid=Global.newGuid();
						detailsRow[indexDetails].matGUID=cursor.getGuid(cursor.getColumnIndex("GUID"));						
						detailsRow[indexDetails].matName=cursor.getStr(cursor.getColumnIndex("Name"));
						detailsRow[indexDetails].qty=1;  
						detailsRow[indexDetails].price=cursor.getDouble(cursor.getColumnIndex("Price"));
						detailsRow[indexDetails].notes="";
												

						reloadDetails(false);
						detailsAdapter.setSelect(detailsRow[indexDetails].guid);	
					}
				}finally{
					if (cursor != null)
						cursor.close();
				}
			}
		} catch (Exception e) {
			Global.addError("048",e);
		}
		reloadTotal();
	}

	@Override 
	public void reloadOrder(String orderGUID) {
	}
	
	@Override
	public double getNumberCal(){
		return 0;
	}

	@Override
	public void reloadTotal() {
		// The total comes from the adapter rather than detailsRow, so reloadDetails must have run
		// first.
		double total=detailsAdapter.getTotal();							
		editTotal.setText(ArbDbFormat.price(total));			
	}			
	
	 
	/**
	 * isCheckMat makes an empty order show a message instead of sending; clickPrint passes false
	 * to skip that check.
	 */
	public boolean sendOrders(boolean isCheckMat) {		
		isSendOrder=false;
		boolean result=false;
		if ((isCheckMat) && (detailsAdapter.getTotalRows()==0))
			Global.showMes(R.string.no_material);
		else {
			String tableGUID=editTable.getGUID();
			if (tableGUID.equals("00000000-0000-0000-0000-000000000000")) {
				isSendOrder=true;	
				Global.showMes(R.string.meg_check_table);
				editTable.requestFocus();
				editTable.showSearch("");
			}else
				result=sendOrders2(tableGUID);
		}
		return result;
	}	
	
	 
	public boolean sendOrders2(String tableGUID){
		boolean result=false;
		isSendOrder=false;
		if (!tableGUID.equals("00000000-0000-0000-0000-000000000000")){
			
			// The bill counter is advanced before the details are sent.
			Setting.incBill();
			
			showDialogSend();
			
			String customerGUID = editCustomers.getGUID();
			// Returns whatever sendDetails returns; the dialog stays open until closeDialogSend or
			// the timeout closes it.
			result = detailsAdapter.sendDetails(tableGUID,customerGUID,editNotes.getText().toString());
		}
			
		return result;
	}		
	
	
	private void showDialogSend() {
		try {
			// A new dialog and timer are created only if none is showing, and any earlier timer is
			// cancelled first.
			if (dialogSend == null || !dialogSend.isShowing()) {
				dialogSend = ProgressDialog.show(PosWaiter.this, "", Global
						.getLang(R.string.meg_send_server), true);
				// The Handler is created on the calling thread, so the timeout work runs there and
				// not on the Timer thread.
				final Handler handler = new Handler();
				if (timerSend != null)
					timerSend.cancel();
				final Timer timer = new Timer();
				timerSend = timer;
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						timer.cancel();
						handler.post(new Runnable() {
							public void run() {
								// The error is shown only if the dialog was still open after 10
								// seconds, meaning nothing had closed it first.
								if (closeDialogSend())
									Global.showMes(R.string.meg_error_send);
							}
						});
					}
				};
				timerSend.schedule(timerTask, 10000);
			}
		} catch (Exception e) {
			Global.addError("263", e);
		}
	}
	
	@Override 
	public boolean closeDialogSend(){		
		boolean result=false;
		// Returns true only when this call closed a visible dialog; the send timeout uses this to
		// decide whether to report an error.
		if ((dialogSend != null) && (dialogSend.isShowing())) {
			dialogSend.dismiss();
			result=true;
		}
		return result;
	}

	
	  
	public void clickGetOrders(View v) {
		try {
			isGetOrder = false;
			String tableGUID=editTable.getGUID();
			if (tableGUID.equals("00000000-0000-0000-0000-000000000000")) {
				isGetOrder = true;
				Global.showMes(R.string.meg_check_table);
				editTable.requestFocus();
				editTable.showSearch("");
			}
			else {
				getOrder(tableGUID);
			}
		} catch (Exception e) {
			Global.addError("264", e);
		}
	}	
	
	/**
	 * Always clears isGetOrder, so a later table selection does not fetch again.
	 */
	public void getOrder(String tableGUID){
		isGetOrder = false;
		if (!tableGUID.equals("00000000-0000-0000-0000-000000000000") ) {
			try { 
				Global.act.getOrderClient(tableGUID);
			}catch (Exception e) {
		    	Global.addError("264",e);
		    }	    	
		}	
	}
	
	
	private String printGuid;
	private boolean isPrintOrder=false;
  
	/**
	 * The all-zero printGuid tells endReceiveOrder to clear the order without printing.
	 */
	public void clickSendOrders(View v){
		try {
			printGuid = "00000000-0000-0000-0000-000000000000";
			isPrintOrder = false;
			sendOrders(true);
		}catch (Exception e) {
	    	Global.addError("264",e);
	    }			
	}
	
	 
	public void clickPrint(View v){
		try {
			// The current table GUID is stored as printGuid; if it is all-zero, onSetGuid replaces
			// it with the table the user then picks.
			printGuid = editTable.getGUID();
			isPrintOrder = true;
			sendOrders(false);
		}catch (Exception e) {
	    	Global.addError("265",e);
	    }			
	}	
	
	
	@Override
	public void endReceiveOrder() {
	try { 			
		// A print failure (printOrderClient returning false) leaves the order on screen; the print
		// uses the table field, not printGuid.
		if (printGuid.equals("00000000-0000-0000-0000-000000000000"))
			clearRow();
		else 
			if (Global.act.printOrderClient(editTable.getGUID() + ";"))
				clearRow();
		}catch (Exception e) {
    	Global.addError("266",e);
    }	
	}
	
	@Override
	public void deleteHistory() {
		try {			
			// Empties both POS tables; onCreate and clearRow call this so each order starts with
			// no stored history.
			Global.con.execute("delete from POS");
			Global.con.execute("delete from PosItems");		
	    } catch (Exception e) {
	    	Global.addError("267",e);
	    }	
	}	
	
	@Override
	public void setInfo(String customerGUID,String notes) {
		try {
			editCustomers.setGUID(customerGUID);
			editNotes.setText(notes);
	    } catch (Exception e) {
	    	Global.addError("268",e);
	    }	
	}	
		
	private void showNotes(){
	    try {
	    	String sql = " select GUID, Number, '' as Code, " + Global.getFieldName() + " as Name, "; 
            sql = sql + " Color as Color, Price as Hold from Notes ";
            sql = sql + " where IsView = 1 ";
            sql = sql + " order by Ord ";
            
            ArbDbSearchTable searchTable = new ArbDbSearchTable(this);
            // Each note row carries its Price column as Hold. On selection, the note text is set
            // on the current detail and that value is added to its price before the dialog closes.
            PosNotesAdapter adapter = new PosNotesAdapter(null, searchTable.dialog, Global.con, sql, true, Const.defPath, "Name");            
            searchTable.execute(adapter);	
            adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
			public void onSetRow(ArbDbGlobal.ArRow row) {
				detailsAdapter.setNotes(row.getName());
				detailsAdapter.addPrice(ArbConvert.StrToDouble(row.getHold()));
				searchTable.close();
			}
		});             
	    } catch (Exception e) {
	    	Global.addError("116",e);
	    }
	}
	
	private class details_click implements View.OnClickListener {
		public void onClick(View v) {			
			// The tag was set in reloadNoteRest; a view without an Integer tag would fail this
			// cast.
			int id=(Integer) v.getTag();	
			if (id==posAddID){
				detailsAdapter.setAddQty();
			}else if (id==posMinusID){
				detailsAdapter.setMinusQty();			
			}else if (id==posNotesID){
				showNotes();
			}
		}
	}	
	
	
	private class new_click implements View.OnClickListener {
		public void onClick(View v) {
			clearRow();
		}
	} 	
	
	
	private class menu_click implements View.OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}


	private void showMatsState(boolean isEnable) {
		isShowMats = isEnable;
		ShowStateBox();
	}

	/**
	 * Only acts in one-screen mode, showing exactly one of the groups and materials panels.
	 */
	private void ShowStateBox(){
		if (Setting.isShowGroupsOneScreen) {
			if (isShowMats) {
				findViewById(R.id.layout_pos_rest_groups).setVisibility(View.GONE);
				findViewById(R.id.layout_pos_rest_mats).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.layout_pos_rest_groups).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_pos_rest_mats).setVisibility(View.GONE);
			}
		}
	}

	public void clickGroups(View v){
		showMatsState(false);
	}

	@Override
	public void finish() {
		if (Setting.isShowGroupsOneScreen) {
			if (isShowMats){
				showMatsState(false);
			}else{
				super.finish();
			}
		}else{
			super.finish();
		}


	}

}
