/*
 * Runs the restaurant point-of-sale bill screen on top of the POS base class. onCreate picks the
 * landscape or portrait layouts, adds the extra details strip and hands off to reloadSettingPos,
 * while startSetting binds the widgets, hides sections according to flags and Setting, loads the
 * groups list and attaches listeners. Any edit to the discount, extra or tax field runs
 * reloadTotal, which works out the net amount the same way saveBill later stores it. Saving runs
 * addRow or modifiedRow, then isCheckBeforeAddModified, then saveBill, and getRecord loads a
 * stored Pos row back into the form. The isChangeCustomers and isChangeTable flags keep editor
 * callbacks from reacting while the code itself is filling those editors.
 */
package com.taldavik.accapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PaymentSpinner;
import com.taldavik.acclib.PosNotesAdapter;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.TablesEdit;
import com.taldavik.acclib.TypeBillSpinner;
import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbLocation;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSearchTable;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbstandard.ArbConvert;

public class PosRestaurant extends POS{
	
	private Button butTax;
	private Button butDiscount;
	private ImageView imagePosDelete;

	private EditText editDiscount;
	private EditText editExtra;
	private EditText editTax;

	private TextView textDate;
	private TextView textNumber;
	private TextView textNumberDay;
	
	private EditText editNet;
	private EditText editTotal;
	
	private PaymentSpinner spinnerPayment;
	private TypeBillSpinner spinnerTypeBill;
	private StateBillSpinner spinnerState;
	
	private CustomersEdit editCustomers;
	private TablesEdit editTables;
	private CalendarEdit editDate;
	private CalendarEdit editDeliveryDate;
	
	private WaitersEdit editHosts;
	
	/**
	 * Guard flag: while it is true, changeCustomers ignores editor callbacks, so setting the
	 * customer from code in startSetting, clearRow or getRecord does not reset the payment
	 * spinner.
	 */
	private boolean isChangeCustomers = false;
	
	/**
	 * Tag values for the detail-row action buttons. reloadNoteRest stores them as view tags and
	 * details_click branches on them, so each one must stay distinct.
	 */
	private final int posAddID = 0;
	private final int posMinusID = 1;
	private final int posNotesID = 2;
	private final int posDeleteID = 3;
	private final int posOpenDrawerID = 4;
	private final int posGiftID = 5;
	private final int posUpID = 6;
	private final int posDownID = 7;
	private final int posMergeID = 8;
	private final int posLocationID = 9;
	
	@SuppressLint("SourceLockedOrientationActivity")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		
    	// Account mode always gets the landscape layouts, whatever the screen orientation. The two
    	// layout ids chosen here are later read by setDetailsTitalPos and by the base class.
    	if(getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account){
    		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			detailsID = R.layout.box_details_rest;
			detailsPosID = R.layout.include_pos_rest_details_landscape;
			setContentView(R.layout.pos_rest_landscape);
    	}else{
    		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			detailsID = R.layout.box_details_sales;
			detailsPosID = R.layout.include_pos_rest_details_portrait;
			setContentView(R.layout.pos_rest_portrait);
    	}
	    
		// ===== start details item =====
	    setDetailsTitalPos();
	    // ===== end details item =====		
		
		Global.posBase = this;
		// Runs after the content view is set and the details strip is added, so the views it needs
		// can be found.
		this.reloadSettingPos();
    }

	/**
	 * One-shot flag: only the first call to setDetailsTitalPos adds the strip, and any later call
	 * returns without adding another copy.
	 */
	private boolean isStartDetailsTitalPos = true;
	
	/**
	 * Inflates the layout chosen in onCreate (detailsPosID) and moves its layoutDetailsPos2 block
	 * into layoutPosRestDetails. It must run after detailsPosID is set.
	 */
	public void setDetailsTitalPos(){
	    if(isStartDetailsTitalPos){
	    	isStartDetailsTitalPos = false;
	    	try{
	    		LinearLayout layoutDetailsTitalPos = (LinearLayout) findViewById(R.id.layoutPosRestDetails);
			    LayoutInflater in = getLayoutInflater();
			    View convertView = in.inflate(detailsPosID, null);
			    LinearLayout linearLayout = (LinearLayout)convertView.findViewById(R.id.layoutDetailsPos2);
		        
		        layoutDetailsTitalPos.addView(linearLayout);
			}catch(Exception e){
				// The flag has already been cleared, so a failure here is logged once and never
				// retried.
				Global.addError("269", e);
			}
	    }
	}	

	@Override
	public void startSetting(){
		try {
			isEditRow = true;
			isSearchButton = true;
			
			// Records are identified by Number, and Date serves as both the local and the Latin
			// display field.
			codeField = "Number";
			nameField = "Date";
			latinNameField = "Date";
			
			tableName = "Pos";
			
			// Add, modify and delete rights all come from the user's permissions for
			// posPatternsGUID.
			isAdd = User.isAdd(posPatternsGUID);
			isModified = User.isModified(posPatternsGUID);
			isDelete = User.isDelete(posPatternsGUID);
			
			maxDemo = ArbDbConst.maxCountDemo();
			
			// ==== start initialize =====
			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);

			textDate = (TextView) findViewById(R.id.textDate);	
			// Shows the current short time until a bill is loaded or cleared. After that,
			// setTimeShow replaces it.
			textDate.setText(Global.getLang(R.string.date) + ": " + Global.getTimeNowShort());
			
			editDeliveryDate = (CalendarEdit) findViewById(R.id.editDeliveryDate);
			editDeliveryDate.execute(this);
			
			spinnerPayment = (PaymentSpinner) findViewById(R.id.spinnerPayment);
			spinnerPayment.execute(this);

			spinnerTypeBill = (TypeBillSpinner) findViewById(R.id.spinnerTypeBill);
			spinnerTypeBill.execute(this);
			
			editTables = (TablesEdit) findViewById(R.id.editTables);
			// The label id is given before execute so the editor can attach to its caption.
			editTables.textViewID = R.id.textTables;
			editTables.execute(this);
			
			// Each isShow flag hides its whole row, layout included, instead of disabling it.
			if(!isShowTable) findViewById(R.id.layoutTables).setVisibility(View.GONE);
			if(!isShowHost) findViewById(R.id.layoutHosts).setVisibility(View.GONE);
			if(!isShowType) findViewById(R.id.layoutTypeBill).setVisibility(View.GONE);
			if(!isShowDate) findViewById(R.id.layoutDate).setVisibility(View.GONE);
			if(!isShowDelivery) findViewById(R.id.layoutDeliveryDate).setVisibility(View.GONE);
			if(!isShowOrder) findViewById(R.id.layoutPrintOrders).setVisibility(View.GONE);
			if(!isShowState) findViewById(R.id.layoutDetailsNotes).setVisibility(View.GONE);
			
			// The guard is raised while the customer editor starts up. The listener is added only
			// when defPayType differs from defPayCust, because otherwise both branches of
			// changeCustomers would pick the same index.
			isChangeCustomers = true;
			editCustomers = (CustomersEdit) findViewById(R.id.editCustomers);
			editCustomers.textViewID = R.id.textCustomers;
			editCustomers.execute(this);
			if(defPayType != defPayCust){
				editCustomers.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
					@Override
					public void onSetGuid(String guid, String find) {
						changeCustomers(guid);
					}
				});
			}
			isChangeCustomers = false;
			
			editHosts = (WaitersEdit) findViewById(R.id.editHosts);
			editHosts.textViewID = R.id.textHosts;
			editHosts.execute(this);
			
			textNumber = (TextView) findViewById(R.id.textNumber);	
			textNumberDay = (TextView) findViewById(R.id.textNumberDay);
			
			editTotal = (EditText) findViewById(R.id.editTotal);
			
			editNet = (EditText) findViewById(R.id.editNet);
			
			editDiscount = (EditText) findViewById(R.id.editDiscount);		
			editExtra = (EditText) findViewById(R.id.editExtra);
			editTax = (EditText) findViewById(R.id.editTax);
			
			butTax = (Button) findViewById(R.id.butTax);
			butDiscount = (Button) findViewById(R.id.butDiscount);
			
			spinnerState = (StateBillSpinner) findViewById(R.id.spinnerState);
			spinnerState.execute(this, false);
			
			// ==== start initialize material =====
			TextView textGroups = (TextView) findViewById(R.id.textGroups);
			// Tags 0 and 1 tell card_click whether to open the groups card or the materials card.
			textGroups.setTag(Integer.valueOf(0));
			textGroups.setOnClickListener(new card_click());
			
			TextView textMats = (TextView) findViewById(R.id.textMats);
			textMats.setTag(Integer.valueOf(1));
			textMats.setOnClickListener(new card_click());
			// ==== end initialize material =====
			
			// ===== start details item =====
			reloadNoteRest();
			imagePosDelete = (ImageView) findViewById(R.id.imagePosDelete);
			// Delete-order mode starts off, and the delete image shows this through its enabled
			// state.
			setStateDeleteOrder(false);
			
			Button butPrint = (Button) findViewById(R.id.butPrint);
			// A long press prints with Latin names (isLatinName true) and honours
			// isCloseAfterPrint.
			butPrint.setOnLongClickListener(new print_latin_clicker());
			
			Button butPrintOrders = (Button) findViewById(R.id.butPrintOrders);
			butPrintOrders.setOnLongClickListener(new order_latin_clicker());
			
		    if(!Setting.isShowTax) findViewById(R.id.layoutTax).setVisibility(View.GONE);
		    if(!Setting.isShowDisc) findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
		    if(!Setting.isShowExtra) findViewById(R.id.layoutExtra).setVisibility(View.GONE);
		    
		    // The net row is hidden only when tax, discount and extra are all hidden.
		    if(!Setting.isShowTax && !Setting.isShowDisc && !Setting.isShowExtra) findViewById(R.id.layoutNet).setVisibility(View.GONE);
		    
		    TextView textExtra = (TextView) findViewById(R.id.textExtra);
		    textExtra.setText(Global.getNameExtra());
		    
		    // Only Branch mode shows the refresh strip, and tapping it calls reloadBillBranch.
		    if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Branch) {
		    	LinearLayout layoutRefresh = (LinearLayout) findViewById(R.id.layoutRefresh);
		    	layoutRefresh.setVisibility(View.VISIBLE);
		    	layoutRefresh.setOnClickListener(new refresh_click());
		    }
		    
		    if(isShowPrint) {
		    	LinearLayout layoutPrintTitle = (LinearLayout) findViewById(R.id.layoutPrintTitle);
		    	layoutPrintTitle.setVisibility(View.VISIBLE);
		    	layoutPrintTitle.setOnClickListener(new print_title_click());
		    }
			
		    // Passing 0 applies the stored Setting.indexViewRest without moving or saving it.
		    setViewRestBill(0);
		    // ===== end details item =====			    
			
			super.startSetting();

			// ==== start load groups & load material =====
			try {
				ListView listGroups = (ListView)findViewById(R.id.listGroups);
				// Selects visible groups with their localized name column aliased as Name, ordered
				// by Ord and then by name.
				String sql = " select GUID, Number, Code, "+Global.getFieldName()+" as Name, Color as Color from Groups ";
				sql += " where (IsView = 1) ";
				sql += " order by Ord, "+Global.getFieldName();
				GroupsAdapter adapter = new GroupsAdapter(this, null, Global.con, sql, false, Const.defPath, "Name");
				listGroups.setAdapter(adapter);
				adapter.setBox(0);
				// With no groups, both lists are hidden and their placeholder texts are shown, and
				// those texts open the card editors through card_click. Otherwise only the groups
				// list is shown, and the materials list waits for reloadMats.
				if(adapter.rowCount == 0) {
					listGroups.setVisibility(View.GONE);
					findViewById(R.id.textGroups).setVisibility(View.VISIBLE);

					findViewById(R.id.listMats).setVisibility(View.GONE);
					findViewById(R.id.textMats).setVisibility(View.VISIBLE);
				}else {
					listGroups.setVisibility(View.VISIBLE);
					findViewById(R.id.textGroups).setVisibility(View.GONE);
				}
			}catch(Exception e) {
				Global.addError("054", e);
			}
			// ==== end load groups & end load material =====
			
			if(!isUnity) findViewById(R.id.layoutUnity).setVisibility(View.GONE);
			if(!isNotes) findViewById(R.id.layoutNotes).setVisibility(View.GONE);
			
			// From here on, any change to these three fields recalculates the net amount through
			// editorChange.
			editDiscount.addTextChangedListener(editorChange);
			editExtra.addTextChangedListener(editorChange);
			editTax.addTextChangedListener(editorChange);

			// Picking a table may load the open bill already on that table (see changeTable).
			editTables.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				@Override
				public void onSetGuid(String guid, String find) {
					changeTable(guid);
				}
			});

			reloadDetails(true);
			
			getRowGuid();
			
			startChange();
			
			setGroupsView();
			
			setDetailsPosView();
			
			// The groups panel is shown first. reloadMats switches to materials once a group is
			// chosen.
			showMatsState(false);
			
			startWebOrders();
		} catch (Exception e) {
			Global.addError("269", e);
		}
	}	
	
	/**
	 * Opens CardGroups for tag 0 and CardMaterials for any other tag.
	 */
	private class card_click implements View.OnClickListener {
        public void onClick(View v) {
			int id = (Integer) v.getTag();
			if(id == 0){
				Intent intent = new Intent(PosRestaurant.this, CardGroups.class);
				startActivity(intent); 
			}else{
				Intent intent = new Intent(PosRestaurant.this, CardMaterials.class);
				startActivity(intent); 
			}
        }
    }	
	
	@SuppressWarnings("deprecation")
	private void clickLocation() {
		try {
			ArbDbLocation arbDbLocation = new ArbDbLocation();
			ArbDbLocation.DbLocation loc = arbDbLocation.getLocation(this);
			if (loc != null) {
				String sql = " Select GUID from Customers ";
				sql += " where Latitude = '"+Double.toString(loc.lat)+"' and Longitude = '"+Double.toString(loc.lon)+"' ";
				// The lookup returns the fallback given to it when no row matches, so comparing
				// with that same value tells whether a customer was found.
				String g = Global.con.getValueSQL(sql, "GUID", "00000000-0000-0000-0000-000000000000");
				if(!g.equals("00000000-0000-0000-0000-000000000000")){
					editCustomers.setGUID(g);
				}else{
					
					double latitudeStart = loc.lat - 0.00001;
					double longitudeStart = loc.lon - 0.00001;
					
					double latitudeEnd = loc.lat + 0.00001;
					double longitudeEnd = loc.lon + 0.00001;
					
					sql = " Select GUID from Customers ";
					sql += " where (Latitude > '"+Double.toString(latitudeStart)+"' and Longitude > '"+Double.toString(longitudeStart)+"') ";
					sql += " and (Latitude < '"+Double.toString(latitudeEnd)+"' and Longitude < '"+Double.toString(longitudeEnd)+"') ";
					sql += " order by Latitude, Longitude ";
					sql += " limit 1 ";
					
					g = Global.con.getValueSQL(sql, "GUID", "00000000-0000-0000-0000-000000000000");
					if(!g.equals("00000000-0000-0000-0000-000000000000")) {
						editCustomers.setGUID(g);
					}else {
						Global.showMes(R.string.not_found);
					}
				}
			}else{
				Global.showMes(R.string.not_found);
			}
		} catch (Exception e) {
			Global.addError("368", e);
		}	
	}
	
	/**
	 * The default customer gets the default payment type defPayType, and any other customer gets
	 * defPayCust. The flag keeps spinner changes made here from calling back into this method.
	 */
	private void changeCustomers(String guid){
		try {
			if(!isChangeCustomers){
				isChangeCustomers = true;
				if(guid.equals(defCustGUID)){
					spinnerPayment.setIndex(defPayType);
				}else{
					spinnerPayment.setIndex(defPayCust);
				}
				isChangeCustomers = false;
			}
		} catch (Exception e) {
			Global.addError("523", e);
		}
	}

	@Override
	public String getPriceField(){
		String ret = priceField0;
		try {
			int typeBill = spinnerTypeBill.getIndex();
			if(typeBill == 2) ret = priceField2;
			else if(typeBill == 1) ret = priceField1;
			else ret = priceField0;
		} catch (Exception e) {
			Global.addError("269", e);
		}
		return ret;
	}

	/**
	 * Wires every detail-row action button to a shared details_click through its tag. The notes
	 * button also gets a long press for Latin notes. The location button is shown and wired only
	 * in Distribution mode or when isShowLocation is set.
	 */
	private void reloadNoteRest(){
		try {
			LinearLayout layoutPosUpView = (LinearLayout)findViewById(R.id.layoutPosUpView);
			layoutPosUpView.setTag(Integer.valueOf(posUpID));
			layoutPosUpView.setOnClickListener(new details_click());
			
			LinearLayout layoutPosDownView = (LinearLayout)findViewById(R.id.layoutPosDownView);
			layoutPosDownView.setTag(Integer.valueOf(posDownID));
			layoutPosDownView.setOnClickListener(new details_click());
			
			LinearLayout layoutPosGift = (LinearLayout)findViewById(R.id.layoutPosGift);
			layoutPosGift.setTag(Integer.valueOf(posGiftID));
			layoutPosGift.setOnClickListener(new details_click());
			
			LinearLayout layoutPosAdd = (LinearLayout)findViewById(R.id.layoutPosAdd);
			layoutPosAdd.setTag(Integer.valueOf(posAddID));
			layoutPosAdd.setOnClickListener(new details_click());
			
			LinearLayout layoutPosMinus = (LinearLayout)findViewById(R.id.layoutPosMinus);
			layoutPosMinus.setTag(Integer.valueOf(posMinusID));
			layoutPosMinus.setOnClickListener(new details_click());
			
			LinearLayout layoutPosNotes = (LinearLayout)findViewById(R.id.layoutPosNotes);
			layoutPosNotes.setTag(Integer.valueOf(posNotesID));
			layoutPosNotes.setOnClickListener(new details_click());
			layoutPosNotes.setOnLongClickListener(new notes_show_clicker());
			
			LinearLayout layoutPosDelete = (LinearLayout)findViewById(R.id.layoutPosDelete);
			layoutPosDelete.setTag(Integer.valueOf(posDeleteID));
			layoutPosDelete.setOnClickListener(new details_click());
			
			LinearLayout layoutMerge = (LinearLayout)findViewById(R.id.layoutMerge);
			layoutMerge.setTag(Integer.valueOf(posMergeID));
			layoutMerge.setOnClickListener(new details_click());	

			LinearLayout layoutOpenDrawer = (LinearLayout)findViewById(R.id.layoutOpenDrawer);
			layoutOpenDrawer.setTag(Integer.valueOf(posOpenDrawerID));
			layoutOpenDrawer.setOnClickListener(new details_click());	
			
			if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution || isShowLocation) {
				LinearLayout layoutLocation = (LinearLayout)findViewById(R.id.layoutLocation);
				layoutLocation.setTag(Integer.valueOf(posLocationID));
				layoutLocation.setOnClickListener(new details_click());
				layoutLocation.setVisibility(View.VISIBLE);
			}
			
		} catch (Exception e) {
			Global.addError("269", e);
		}
	}	
	
    /**
     * Sends each click to the action that matches the view's tag. Tags are set in reloadNoteRest,
     * and a tag with no match does nothing.
     */
    private class details_click implements View.OnClickListener {
        public void onClick(View v) {
			int id = (Integer) v.getTag();
			if(id == posAddID)detailsAdapter.setAddQty();
			else if(id == posMinusID)detailsAdapter.setMinusQty();
			else if(id == posNotesID)showNotes(false);
			else if(id == posDeleteID)setStateDeleteOrder(!isDeleteOrder);
			else if(id == posOpenDrawerID)openCashDrawerNew();
			else if(id == posGiftID)detailsAdapter.setGiftQty();
			else if(id == posUpID)setViewRestBill(-1);
			else if(id == posDownID)setViewRestBill(+1);
			else if(id == posMergeID)mergeTable();
			else if(id == posLocationID) clickLocation();
        }
    }		
	
	/**
	 * Setting.groupHeight is in tenths and becomes the layout weight, with the height set to 0 so
	 * the weight decides the share. For example, 7 gives weight 0.7. A value of exactly 10 keeps
	 * the XML layout params.
	 */
	private void setGroupsView(){
		if(Setting.groupHeight != 10){
			try {
		    	LinearLayout layoutGroupsView = (LinearLayout)findViewById(R.id.layoutGroupsView);
		        LinearLayout.LayoutParams childParam1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            	float f = ((float)Setting.groupHeight)/10;
            	childParam1.weight = f;
            	layoutGroupsView.setLayoutParams(childParam1);
			} catch (Exception e) {
				Global.addError("269", e);
			}
		}
	}
	
	/**
	 * Works like setGroupsView, but sets the width of the details pane from Setting.detailsWidth,
	 * and only in landscape.
	 */
	private void setDetailsPosView(){
		if(Setting.detailsWidth != 10){
			if(getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE){
				try {
			    	LinearLayout layoutGroupsView = (LinearLayout)findViewById(R.id.layoutDetailsPos);
			        LinearLayout.LayoutParams childParam1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
	            	float f = ((float)Setting.detailsWidth)/10;
	            	childParam1.weight = f;
	            	layoutGroupsView.setLayoutParams(childParam1);
				} catch (Exception e) {
					Global.addError("269", e);
				}
			}
		}
	}	
	
	/**
	 * Characters 11 to 15 give the hour:minute part when the string starts with a 10-character
	 * date and one separator. A string shorter than 16 characters throws
	 * StringIndexOutOfBoundsException.
	 */
	private void setTimeShow(String datetime){
		textDate.setText(Global.getLang(R.string.date) + ": " + datetime.substring(11, 16));
	}
	
	/**
	 * Raised by getRecord for the whole load, so setting the table editor there does not start
	 * another lookup.
	 */
	private boolean isChangeTable = false;
	/**
	 * Runs only when the current record GUID equals the constant, the picked table GUID does not,
	 * and no detail row is selected (indexDetails == -1). It then looks for a Pos row on that
	 * table with StateBill below Const.stateBillClose and opens it through clickGetRecord.
	 */
	private void changeTable(String guid) {
		if(!isChangeTable) {
			isChangeTable = true;
			if(currentGuid.equals("00000000-0000-0000-0000-000000000000")
					&& !guid.equals("00000000-0000-0000-0000-000000000000") && indexDetails == -1) {
				String where = " TableGUID = '"+guid+"' and StateBill < "+Integer.toString(Const.stateBillClose);
				String posGuid = Global.con.getValueGuid("Pos", "GUID", where);
				if(!posGuid.equals("00000000-0000-0000-0000-000000000000")) {
					clickGetRecord(-1, posGuid);
				}
			}
			isChangeTable = false;
		}
	}
	
	private void mergeTable(){
		// Passes the table currently in the editor to the MergeTable dialog.
		new MergeTable(this, editTables.getGUID());
	}
	
	/**
	 * Setting.indexViewRest stays between 0 and 6, and a step past either end returns early.
	 * Section k (layoutViewBill00 to 05) is hidden when the index is greater than k. For example,
	 * index 3 hides sections 00 to 02 and shows 03 to 05.
	 */
	private void setViewRestBill(int add){
		if((add == 1 && Setting.indexViewRest >= 6) ||
				(add == -1 && Setting.indexViewRest == 0)) return;
		if(add == 1) Setting.indexViewRest += 1;
		if(add == -1) Setting.indexViewRest -= 1;
		
		if(Setting.indexViewRest > 0){findViewById(R.id.layoutViewBill00).setVisibility(View.GONE);}
	    else{findViewById(R.id.layoutViewBill00).setVisibility(View.VISIBLE);}
		if(Setting.indexViewRest > 1){findViewById(R.id.layoutViewBill01).setVisibility(View.GONE);}
	    else{findViewById(R.id.layoutViewBill01).setVisibility(View.VISIBLE);}
		if(Setting.indexViewRest > 2){findViewById(R.id.layoutViewBill02).setVisibility(View.GONE);}
	    else{findViewById(R.id.layoutViewBill02).setVisibility(View.VISIBLE);}
		if(Setting.indexViewRest > 3){findViewById(R.id.layoutViewBill03).setVisibility(View.GONE);}
	    else{findViewById(R.id.layoutViewBill03).setVisibility(View.VISIBLE);}
		if(Setting.indexViewRest > 4){findViewById(R.id.layoutViewBill04).setVisibility(View.GONE);}
	    else{findViewById(R.id.layoutViewBill04).setVisibility(View.VISIBLE);}
		if(Setting.indexViewRest > 5){findViewById(R.id.layoutViewBill05).setVisibility(View.GONE);}
	    else{findViewById(R.id.layoutViewBill05).setVisibility(View.VISIBLE);}
		
		// The up arrow is disabled at 0 and the down arrow at 6, matching the bounds checked at
		// the top.
		findViewById(R.id.imagePosUpView).setEnabled(Setting.indexViewRest != 0);
		findViewById(R.id.imagePosDownView).setEnabled(Setting.indexViewRest != 6);
		
		// The index is saved only when it actually moved. The initial call with 0 only applies it.
		if(add != 0) Setting.setIndexViewRest();
	}	
	
	/**
	 * Stores the mode in the isDeleteOrder field of the base class and shows it through the
	 * enabled state of the delete image.
	 */
	private void setStateDeleteOrder(boolean isDeleteOrder1){
		isDeleteOrder = isDeleteOrder1;
		imagePosDelete.setEnabled(isDeleteOrder);
	}
	
	private class notes_show_clicker implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			// A long press opens the notes picker with Latin names.
			showNotes(true);
			return true;
		}
	}

	private class refresh_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			reloadBillBranch();
		}
	}

	private class order_latin_clicker implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			// A long press prints orders with Latin names.
			clickOrders(true);
			return true;
		}
	}

	private class print_latin_clicker implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			clickPrintPos(true, isCloseAfterPrint);
			return true;
		}
	}

	private class print_title_click implements View.OnClickListener {
        public void onClick(View v) {
			// The print strip in the title always prints local names and never closes the bill.
			clickPrintPos(false, false);
		}
	}
	
	/**
	 * Lists visible notes in a search dialog, using the Latin or local name column depending on
	 * isLatin. Price is aliased as Hold. Picking a row sets the note text on the current detail,
	 * adds its price there, and closes the dialog.
	 */
	private void showNotes(boolean isLatin){
		try{
			
			String fieldName = Global.getFieldName();
			if(isLatin) fieldName = Global.getFieldLatinName();
			 
			String sql = " select GUID, Number, '' as Code, "+fieldName+" as Name, Color as Color, Price as Hold from Notes ";
			sql += " where IsView = 1 ";
			sql += " order by Ord ";
			
			final ArbDbSearchTable searchTable = new ArbDbSearchTable(this);
			PosNotesAdapter posNotesAdapter = new PosNotesAdapter(null, searchTable.dialog, Global.con, sql, true, Const.defPath, "Name");
			searchTable.execute(posNotesAdapter);
			
			posNotesAdapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
				@Override
				public void onSetRow(ArbDbGlobal.ArRow r) {
					detailsAdapter.setNotes(r.getName());
					detailsAdapter.addPrice(ArbConvert.StrToDouble(r.getHold()));
					searchTable.close();
				}
			});
		
		} catch (Exception e) {
			Global.addError("116", e);
		}
	}
	
	@Override
	public void reloadMats(String guid){
		try {
			String sql = "select GUID, Number, Code, ";
			if(Setting.isShowPrice){
				if(Global.con.typeSQL == ArbDbSQL.TypeSQL.MySQL)
					sql += "CONCAT("+Global.getFieldName()+" , ' - ' , "+getPriceField()+")";
				else
					sql += Global.getFieldName()+" || ' - ' || "+getPriceField();
			}else{
				sql += Global.getFieldName();
			}
			
			sql += " as Name, Color as Color from Materials ";
			sql += " where GroupGUID = '"+guid+"' and (IsView = 1) ";
			sql += " order by Ord, "+Global.getFieldName();
			MaterialsAdapter adapter = new MaterialsAdapter(this, null, Global.con, sql, false, Const.defPath, "Name");
			
			ListView listMats = (ListView)findViewById(R.id.listMats);
			listMats.setAdapter(adapter);
			if(adapter.rowCount == 0) {
				listMats.setVisibility(View.GONE);
				findViewById(R.id.textMats).setVisibility(View.VISIBLE);
			}else {
				listMats.setVisibility(View.VISIBLE);
				findViewById(R.id.textMats).setVisibility(View.GONE);
			}
			
			showMatsState(true);
		} catch (Exception e) {
			Global.addError("271", e);
		}
	}
	
	@Override
	public void clearRow(){
		Global.addMes("clearRow");
		
		// isHoldTotal stays true while the form resets, so the reloadTotal calls set off by
		// clearing the fields do not write textTitle. The finally block lowers it again even if
		// the reset fails.
		isHoldTotal = true;
		try {
			super.clearRow();
			
			indexDetails = -1;
			setStateDeleteOrder(false);
			reloadDetails(true);
			
			// Percent or amount mode for discount and tax goes back to the defaults in Setting.
			isRateDisc = Setting.isRateDisc;
			isRateTax = Setting.isRateTax;
			
			// The guard keeps changeCustomers from changing the payment spinner, because the
			// spinner is set to defPayType a few lines below anyway.
			isChangeCustomers = true;
			editCustomers.setGUID(defCustGUID);

			isChangeCustomers = false;
			
			editHosts.clear();
			editTables.clear();
			editDate.dateNow();
			setTimeShow(Global.getDateTimeNow());
			editDeliveryDate.dateNow();
			
			editNotes.setText("");
			
			editDiscount.setText("");
			editExtra.setText("");
			editTax.setText("");
			
			editTotal.setText("");
			editNet.setText("");
			
			spinnerState.setSelection(defStateBill);
			spinnerTypeBill.setSelection(defTypeBill);
			spinnerPayment.setSelection(defPayType);
			
			// A non-zero default tax or discount is filled in, and the key listener is removed, so
			// the field can no longer be typed into.
			if(Setting.taxDef != 0) {
				editTax.setText(ArbDbFormat.price(Setting.taxDef));
				editTax.setKeyListener(null);
			}
			
			if(Setting.discDef != 0) {
				editDiscount.setText(ArbDbFormat.price(Setting.discDef));
				editDiscount.setKeyListener(null);
			}
			
			String date = editDate.getDate();
			// The bill number comes from getNewNumber, and the daily number is computed for the
			// date now in the date editor.
			textNumber.setText(Global.lang.getLang(R.string.bill_number) +": "+Integer.toString(getNewNumber()));
			textNumberDay.setText(Global.lang.getLang(R.string.no_daily) +": "+Integer.toString(Global.getNumberDay(date, posPatternsGUID)));
			
			reloadTotal();
			startChange();
		} catch (Exception e) {
			Global.addError("272", e);
		}finally{
			isHoldTotal = false;
		}
	}

	/**
	 * Reads the form and passes everything to the addRow or modifiedRow overload of the base
	 * class. In percent mode the amount is derived: total 200 with a 10% discount gives disc 20,
	 * and with extra 5 and 15% tax, tax = (200-20+5)*15/100 = 27.75. In amount mode the percent is
	 * stored as 0, which getRecord relies on to restore the mode.
	 */
	public boolean saveBill(boolean isClear, boolean isAdd){
		boolean ret = false;
		try {
			double total = detailsAdapter.getTotal();

			double disc = 0;
			double discPercent = 0;
			if(isRateDisc) {
				discPercent = ArbConvert.StrToDouble( editDiscount.getText().toString());
				disc = (total*discPercent)/100D;
			}else {
				disc = ArbConvert.StrToDouble( editDiscount.getText().toString());
			}
			
			double extra = ArbConvert.StrToDouble( editExtra.getText().toString());
			// Extra is always stored as a plain amount with a zero percent.
			double extraPercent = 0;
			
			double tax = 0;
			double taxPercent = 0;
			if(isRateTax) {
				taxPercent = ArbConvert.StrToDouble( editTax.getText().toString());
				tax = ((total-disc+extra)*taxPercent)/100D;
			}else {
				tax = ArbConvert.StrToDouble( editTax.getText().toString());
			}

			// The net amount is taken from the field that reloadTotal fills in, not recomputed
			// here.
			double totalNet = ArbConvert.StrToDouble(editNet.getText().toString());
			
			String date = editDate.getDate();
			String dateTime = editDate.getDateTime();
			String deliveryDate = editDeliveryDate.getDate();
			
			String customerGuid = editCustomers.getGUID();
			String hostGuid = editHosts.getGUID();
			String tableGuid = editTables.getGUID();
			
			String notes = editNotes.getText().toString();
			
			int stateBill = spinnerState.getIndex();
			int typeBill = spinnerTypeBill.getIndex();
			int payType = spinnerPayment.getIndex();
		
			if(isAdd){
				ret = addRow(isClear, disc, discPercent, extra, extraPercent, tax, taxPercent, totalNet,
						date, dateTime, deliveryDate, customerGuid, hostGuid, tableGuid, typeBill, payType, notes, stateBill);
			}else{
				ret = modifiedRow(isClear, disc, discPercent, extra, extraPercent, tax, taxPercent, totalNet,
						date, dateTime, deliveryDate, customerGuid, hostGuid, tableGuid, typeBill, payType, notes, stateBill);
			}
		} catch (Exception e) { Global.addError("049", e); }
		// Returns false if anything above throws, and the error is logged.
		return ret;
	}
	
	@Override
	public boolean addRow(boolean isClear){
		boolean ret = false;
		if(!isCheckBeforeAddModified()) return ret;
		super.addRow(isClear);
		ret = saveBill(isClear, true);
		return ret;
	}
	
	
	@Override
	public boolean modifiedRow(boolean isClear){
		boolean ret = false;
		if(!isCheckBeforeAddModified()) return ret;
		// Same order as addRow: checks, then the base class, then saveBill with isAdd false.
		super.modifiedRow(isClear);
		ret = saveBill(isClear, false);
		return ret;
	}
	
	@Override
	public void setStateButton(boolean isEnable){
		super.setStateButton(isEnable);
		// The order-print and save buttons follow the same enabled state as the base class
		// buttons.
		findViewById(R.id.butPrintOrders).setEnabled(isEnable);
		findViewById(R.id.butSave).setEnabled(isEnable);
	}

	@Override
	public void getRecord(String guid){
		isChangeTable = true;
		try{
			super.getRecord(guid);
			
			setStateDeleteOrder(false);
			
			indexDetails = -1;
			try{
				String where = " where GUID = '"+guid+"'";

				String sql = " select Number, NumberDay, GUID, CustomerGUID, HostGUID, TableGUID, " + 	
						"Date, DateTime, StateBill, TypeBill, PayType, Notes, Total, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius from "+tableName;
				sql += where;

				ArbDbCursor c = null;
				try{
					c = Global.con.rawQuery(sql);
					c.moveToFirst();
					if(!c.isAfterLast()){
						// The customer is set under the guard, so the stored payment type (set
						// below) is not replaced by the default rule in changeCustomers.
						isChangeCustomers = true;
						editCustomers.setGUID(c.getGuid("CustomerGUID"));

						isChangeCustomers = false;
						
						editTables.setGUID(c.getGuid("TableGUID"));
						editHosts.setGUID(c.getGuid("HostGUID"));
						editDate.setDateTime(c.getDate("DateTime"));
						setTimeShow( c.getDateTime("DateTime"));
						editNotes.setText(c.getGuid("Notes"));
						
						textNumber.setText(Global.lang.getLang(R.string.bill_number) +": "+c.getStr("Number"));
						textNumberDay.setText(Global.lang.getLang(R.string.no_daily) +": "+c.getStr("NumberDay"));
						
						double disc = c.getDouble("Disc");
						double discPercent = c.getDouble("DiscCelsius");
						// A non-zero stored percent means the bill was saved in percent mode. The
						// mode is set before setText because the text watcher runs reloadTotal as
						// soon as the text changes.
						isRateDisc = ( discPercent != 0);
						if(isRateDisc) {
							editDiscount.setText(ArbDbFormat.price(discPercent));
						}else {
							editDiscount.setText(ArbDbFormat.price(disc));
						}

						editExtra.setText( ArbDbFormat.price(c.getDouble("Extra")));
						
						double tax = c.getDouble("Tax");
						double taxPercent = c.getDouble("TaxCelsius");
						isRateTax = ( taxPercent != 0);
						if(isRateTax) {
							editTax.setText(ArbDbFormat.price(taxPercent));
						}else {
							editTax.setText(ArbDbFormat.price(tax));
						}
						
						spinnerState.setSelection(c.getInt("StateBill"));
						spinnerPayment.setSelection(c.getInt("PayType"));
						
						spinnerTypeBill.setSelection(c.getInt("TypeBill"));
						
					}
				}finally{
					if(c != null)c.close();
				}

				reloadDetails(true);
				reloadTotal();
			} catch (Exception e) {
				Global.addError("050", e);
			}
			stateButton();
			
		} finally {
			isChangeTable = false;
		}
	}

	/**
	 * Only switches the meaning of the number already typed. For example, a discount of 10 read as
	 * an amount becomes 10% after this toggle, and nothing is converted.
	 */
	public void clickDiscount(View v) {
		isRateDisc = !isRateDisc;
		reloadTotal();
	}

	public void clickTax(View v) {
		isRateTax = !isRateTax;
		reloadTotal();
	}
	
	@Override
	public void reloadTotal(){
	
		try{
			if(isRateTax) {
				butTax.setText("%");
			}else {
				butTax.setText("$");
			}
			
			if(isRateDisc) {
				butDiscount.setText("%");
			}else {
				butDiscount.setText("$");
			}
		
			double total = detailsAdapter.getTotal();

			double discount = ArbConvert.StrToDouble( editDiscount.getText().toString());
			double extra = ArbConvert.StrToDouble( editExtra.getText().toString());
			double tax = ArbConvert.StrToDouble( editTax.getText().toString());

			editTotal.setText(ArbDbFormat.price(total));
			
			if(total != 0){
				double totalDiscount = 0;
				double totalTax = 0;
				
				if(isRateDisc) {
					totalDiscount = total*discount/100;
					total = total - totalDiscount; 
				}else {
					total = total - discount;
				}
				
				total = total + extra;
				
				if(isRateTax) {
					totalTax = total*tax/100;
					total = total + totalTax; 
				}else {
					total = total + tax;
				}
			
				editNet.setText(ArbDbFormat.price(total));
			}else{
				editNet.setText("");
			}
			
			// While clearRow holds the total, the title is left alone. Otherwise it shows the net
			// amount, or 0 when the total is zero.
			if(!isHoldTotal){
				textTitle.setText(ArbDbFormat.price(total));
			}
			
		} catch (Exception e) {
			Global.addError("274", e);
		}
	}
	
	/**
	 * Branch mode hands off to clickPrintBranch. Otherwise, with no pending changes
	 * (isModifiedHold false), the stored bill is printed as is. With pending changes, it saves
	 * first and prints only if the save succeeds.
	 */
	public void clickPrintPos(boolean isLatinName, boolean isCloseBill){
		try {
			if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Branch) {
				clickPrintBranch(isLatinName, isCloseBill);
				
			}else {
			
				if(!isModifiedHold){
					printPOS(currentGuid, false, this, isLatinName, Global.userGUID, isCloseBill);
				}else{
					if(Setting.isSaveDatePrinting){
						isSaveDatePrinting = true;
					}
					try{
						if(addOrModified(false)){
							// The total is read before clearRow runs, because clearRow empties
							// editTotal. The calculator gets this pre-adjustment total.
							double holdTotal = ArbConvert.StrToDouble(editTotal.getText().toString());
							printPOS(currentGuid, true, this, isLatinName, Global.userGUID, isCloseBill);
							
							if(isCloseBill || Setting.isNewAfterSave) clearRow();
							if(Setting.isShowCalculatorAfterPrinting){
								showCalculator(holdTotal);
							}
						}
					}finally{
						// The printing-date flag is turned on only for this save and is reset even
						// if the save throws.
						isSaveDatePrinting = false;
					}
				}
			}
		} catch (Exception e) {
			Global.addError("275", e);
		}
	}
	
	public void clickPrint(View view) {
		clickPrintPos(false, isCloseAfterPrint);
	}
	
	/**
	 * Outside Branch mode, order tickets print only after the bill is saved successfully.
	 */
	public void clickOrders(boolean isLatinName){
		try {
			if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Branch) {
				clickOrdersBranch(isLatinName);
				
			}else {
				
				if(addOrModified(false)){
					printOrder(this, isLatinName);
				}
			}
		} catch (Exception e) {
			Global.addError("276", e);
		}
	}
	
	public void clickPrintOrders(View v) {
		clickOrders(false);
	}

	@Override
	public boolean isCheckBeforeAddModified(){
		boolean ret = false;
		if(super.isCheckBeforeAddModified()) {
			try{
			
			if(isTableUsed){
				// === check table ===
				String tablesGUID = editTables.getGUID();
				if(!tablesGUID.equals("00000000-0000-0000-0000-000000000000")){
					String where = " TableGUID = '"+tablesGUID+"' and StateBill < "+Integer.toString(Const.stateBillClose);
					// The current bill is left out of the search only when its GUID differs from
					// the constant, so it does not block its own table.
					if(!currentGuid.equals("00000000-0000-0000-0000-000000000000")){
						where += " and GUID <> '"+currentGuid+"' ";
					}
					// -1 is the fallback for no matching row, so any other value means the table
					// is taken.
					int stateBill = Global.con.getValueInt("Pos", "StateBill", where, -1);
					if(stateBill != -1){
						Global.showMes(R.string.meg_table_used_save);
						return ret;
					}
				}
			}

			if(isTable){
				// === check table ===
				if(editTables.getGUID().equals("00000000-0000-0000-0000-000000000000")){
					Global.showMes(R.string.meg_check_table);
					return ret;
				}
			}
			
			}catch(Exception e){
				Global.addError("185", e);
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Tells which panel is shown when groups and materials share one screen.
	 */
	private boolean isShowMats = false;

	private void showMatsState(boolean isEnable){
		isShowMats = isEnable;
		showStateBox();
	}
	
	/**
	 * Acts only when Setting.isShowGroupsOneScreen is on, showing either the groups panel or the
	 * materials panel, never both. The groups button is made visible when materials are shown.
	 */
	private void showStateBox(){
		if(Setting.isShowGroupsOneScreen){
			if(isShowMats){
				findViewById(R.id.layoutGroupsView).setVisibility(View.GONE);
				findViewById(R.id.layoutMatsView).setVisibility(View.VISIBLE);

				findViewById(R.id.butGroups).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.layoutGroupsView).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutMatsView).setVisibility(View.GONE);
			}
		}
	}

	public void clickGroups(View v) {
		showMatsState(false);
	}

	@Override
	public void finish(){
		// In one-screen mode with materials showing, a finish request goes back to the groups
		// panel instead of closing the activity.
		if(Setting.isShowGroupsOneScreen && isShowMats) {
			showMatsState(false);
		}else {
			super.finish();
		}
	}
	
	/**
	 * Recalculates the net amount after each change to the discount, extra or tax text.
	 */
	private final TextWatcher editorChange = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		public void afterTextChanged(Editable s) {
			reloadTotal();
		}
	};
}
