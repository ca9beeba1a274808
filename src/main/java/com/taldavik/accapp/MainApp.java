/*
 * Acts as the app's main screen: it opens a database, runs startup chores such as automatic
 * backups, and builds the menu of parts for the current TypeApp.modeApp and signed-in user.
 * openConnection or openDB pick and open the connection, reloadLanguageDB and showProgram prepare
 * settings, and setUser reloads balances and calls startPart to rebuild the menus. Each menu entry
 * gets a fresh GUID stored in one of the ID fields below, or an empty string when User.isView
 * denies it. clickPart later compares the tapped button's guid with those fields and the three
 * pattern arrays to open the matching activity, so the builders must run before any click is
 * handled.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbActive;
import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbDatabaseManagement;
import com.dalvevex.arbdatabase.ArbDbDeleteDemoDB;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbPartActivity;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbstandard.ArbDirctory;
import com.dalvevex.arbstandard.ArbRating;
import com.dalvevex.arbstandard.ArbSystem;

import java.io.File;

public class MainApp extends ClientActivity{
	// Pattern row loaded from the patterns tables
	public class BillsPatterns{
		/**
		 * Pattern GUID, which the menu builders also use as the User.isView key; it is blanked to
		 * an empty string when the user may not view the pattern, so the row keeps its slot but
		 * cannot match a click.
		 */
		String GUID = "";
		String Name = "";
		/**
		 * Pattern type read from the table, or -1 before loading; clickPart maps POS types 0 and
		 * 1, and bond types 0, 1 and 2, to different activities.
		 */
		int Type = -1;
	}

    /**
     * Set to true so that only the first openConnection call runs the default-database choice;
     * every later call goes straight to the base class.
     */
    private boolean isStartOpenConnection = true;

	/**
	 * Compared in clickPart, where a match opens PosRestaurant with a fixed pattern GUID instead
	 * of a loaded pattern.
	 */
	private String branchPosID = "";
    private String waiterPosID = "";
	private String menuRestaurantID = "";
	private String ordersPOSID = "";

    /**
     * Filled by reloadButtonPos each time the POS menu is built: a new GUID when the user may view
     * the report, otherwise an empty string.
     */
    private String salesReportID = "";
    private String materialsReportID = "";
    private String billsReportID = "";

	/**
	 * Also set by reloadButtonPos; mergerBillingID is only assigned in Account or Distribution
	 * mode, and registerCustomersID and registerOrderID also need Setting.isManagerWeb.
	 */
	private String mergerBillingID = "";
    private String registerCustomersID = "";
    private String registerOrderID = "";
    private String deleteDemoDbID = "";

			
	//card
	private String chartAccountsID = "";
	/**
	 * Chart and card IDs are written by reloadButtonCard and by the mode-specific builders, each
	 * of which sets only the entries its own menu shows.
	 */
	private String chartMaterialsID = "";
	
	/**
	 * In reloadButtonCard each card ID depends on its own User.isView key, and waiters, tables,
	 * parts and notes also require Setting.isRestaurant.
	 */
	private String cardAccountsID = "";
	private String cardCustomersID = "";
	private String cardWaitersID = "";
	private String cardTablesID = "";
	private String cardPartsID = "";
	private String cardGroupsID = "";
	private String cardMaterialsID = "";
	private String cardStoresID = "";
	private String cardTaxesID = "";
	private String cardPricesID = "";
    private String cardNotesID = "";
    private String cardPrintersID = "";
    private String barcodePrinterID = "";
    private String smartMaterialsID = "";
	private String cardUsersID = "";

	//Smart
	private String revenueID = "";
	/**
	 * Written only by startPartPocket: revenue, expenses and journal voucher hold fixed pattern
	 * GUIDs that clickPart passes on as PatternsGUID, while balanceID is a fresh GUID that opens
	 * LedgerReport with type 1.
	 */
	private String expensesID = "";
	private String journalVoucherID= "";
	private String balanceID = "";
	
	//bonds
	private String entryBondsID = "";
	/**
	 * entryBondsID opens EntryBonds with type 0 and entryOpenBondID with type 1; the opening entry
	 * is only offered in Account mode.
	 */
	private String entryOpenBondID = "";
	
	//Report
    private String reportLedgerID = "";
    /**
     * trialBalanceID and finalAccountsID are given a GUID by startPartAccount only in Account
     * mode, so Distribution never shows them.
     */
    private String trialBalanceID = "";
    private String finalAccountsID = "";
    private String accountStatementID = "";
    private String customerAccountStatementID = "";
    private String dailyMovementReportID = "";
    private String articleMovementReportID = "";
    private String materialsInventoryReportID = "";
				
	// Stores
	private String moveStoreID = "";

	// EMR
	private String appointmentsID = "";
	/**
	 * reviewsID and reviewsReportID are set by startPartEMR, or by the EMR section of
	 * startPartAccount when Setting.isPartEMR is on outside demo mode.
	 */
	private String reviewsID = "";
    private String reviewsReportID = "";

	// Cards
	private String cardPatientsID = "";

	private String cardAppointmentsID = "";
	private String cardTypeAppointmentsID = "";

	// HR
    private String employeePermanenceID = "";
    /**
     * HR IDs are filled either by startPartHR or by the HR section of startPartAccount;
     * employeePermanenceID uses the "appointments" view key in both.
     */
    private String cardEmployeesID = "";
    private String cardSalarySystemID = "";

	/**
	 * Rebuilt from the BillsPatterns, BondsPatterns and PosPatterns tables each time their menu is
	 * built; they stay null until then, which is why clickPart checks for null before looping.
	 */
	private BillsPatterns[] billsPatternsID;
	private BillsPatterns[] bondsPatternsID;
	private BillsPatterns[] posPatternsID;

	/**
	 * Calls TypeApp.startTypeApp before super.onCreate, so the mode is set before any base-class
	 * setup and before the orientation check below reads TypeApp.modeApp.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TypeApp.startTypeApp(this);
		super.onCreate(savedInstanceState); 
		ArbSystem.enableWeb4();

		setContentView(R.layout.main);
		
		try{
			// Only Waiter mode in portrait orientation swaps the splash background for the
			// portrait drawable; every other combination keeps the layout default.
			if (getOrientation() == ArbDbStyleActivity.OrientationScreen.PORTRAIT && 
					TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter){
				LinearLayout layoutSplash = findViewById(R.id.layoutSplash);
				layoutSplash.setBackgroundResource(R.drawable.splash_portrait);
			}			

			// Stores this activity in the shared Global.act field before the timer is started.
			Global.act = this;
			startTimer();
			
		}catch(Exception e){
			// Like every handler in this class, failures are logged through Global.addError with a
			// fixed code instead of being rethrown, so the activity stays open after an error.
			Global.addError("241", e);
		}		
	}	
	
	/**
	 * Reloads settings first and only then language and security, so the other two reloads read
	 * the fresh Setting values.
	 */
	@Override
	public void reloadLanguageDB(){
		super.reloadLanguageDB();
		
		try{
			Setting.reloadSetting();			
			reloadLang();
			reloadSecurity();
			
		}catch(Exception e){
			Global.addError("241", e);
		}
	}	

	/**
	 * Reads the db table for rows with IsView = 1 and looks only at the first one. If its Type is
	 * 1, it builds a MySQL TConnection from that row, stores it in Global.connection and points
	 * Const.defPath at the database folder. Every path ends by returning false, so openConnection
	 * always goes on to super.openConnection afterwards.
	 */
	public Boolean openDefaultDatebase(){
		Cursor c = null;
		try{
			// Date and IsView are selected but not read below; only Type, Server, Username,
			// Password, Text and Database are used.
			String sql = " select GUID, Text, Server, Database, Username, Password, Date, Type, IsView from db where IsView = 1 ";

			try{
			    c = ArbDbGlobal.conDB.con.rawQuery(sql, null);
			    c.moveToFirst();
			    // only the first visible database is considered
			    if (!c.isAfterLast()){
			    	// Rows whose Type is not 1 leave Global.connection untouched, and the base
			    	// openConnection then runs with whatever connection was already set.
			    	ArbDbSQL.TConnection connection = new ArbDbSQL.TConnection(0);

			    	if (c.getInt(c.getColumnIndex("Type")) == 1){
				    	connection.type = ArbDbSQL.TypeSQL.MySQL;
				    	connection.server = c.getString(c.getColumnIndex("Server"));
				    	connection.username = c.getString(c.getColumnIndex("Username"));
				    	connection.password = c.getString(c.getColumnIndex("Password"));
				    	connection.text = c.getString(c.getColumnIndex("Text"));
				    	if (connection.type == ArbDbSQL.TypeSQL.MySQL)
				    		connection.database = c.getString(c.getColumnIndex("Database"));

			    		Global.addMes("Open: " + connection.text);
			    		Global.connection = connection;

			    	    // Builds the per-database path, for example defPathDef followed by
			    	    // "shop//" for a database named shop; the backup paths in showProgram and
			    	    // the Excel imports are built under this folder.
			    	    Const.defPath = Const.defPathDef + connection.database + "//";

				    	return false;
			    	}
			    }
			}finally {
				// The cursor is closed in finally, so it is released even when the MySQL branch
				// returns early.
				if (c != null)
					c.close();
			}
		}catch(Exception e){
			Global.addError("510", e);
		}

		return false;
	}	

	/**
	 * Always calls Global.openConnectionDB first. On the first call it counts visible db rows:
	 * with zero or one it tries openDefaultDatebase and then returns the base openConnection
	 * result; with two or more it shows ArbDbDatabaseManagement and returns false. Later calls,
	 * including the one openDB makes, return super.openConnection directly.
	 */
	@Override
	public boolean openConnection(){
		Global.openConnectionDB(this);
	
		if (!isStartOpenConnection)
			return super.openConnection();
		else{
			try{
				// The flag is cleared before the database choice runs, so an openDB call that
				// comes back into openConnection takes the plain branch instead of repeating the
				// choice.
				isStartOpenConnection = false;
	
		    	// For example, a count of 0 makes openDefaultDatebase find no row and return
		    	// false, so the base class opens whatever connection it already holds.
		    	if (Global.conDB.getCount("db", "IsView = 1") <= 1){
		    		if (!openDefaultDatebase())
		    			return super.openConnection();
	    		}else{
		        	// With several visible databases the choice is left to
		        	// ArbDbDatabaseManagement, and this call reports false because nothing has
		        	// been opened here.
		        	new ArbDbDatabaseManagement();
		    	}

			}catch(Exception e){
				Global.addError("513", e);
			}			
		}
		
		return false;
	}

	/**
	 * Returns the screen to the splash layout and hides the main layout; isDoubleClose is reset so
	 * the base class treats the next close separately.
	 */
	public void closeDB(){
		this.isDoubleClose = false;
		
		try{
			findViewById(R.id.linearLayoutSplash).setVisibility(View.VISIBLE);
			findViewById(R.id.linearLayoutMain).setVisibility(View.GONE);
		
		}catch(Exception e){
			Global.addError("514", e);	
		}
	}
	
	/**
	 * Sets Global.connection and Const.defPath before calling openConnection, because the
	 * connection and the paths built during showProgram depend on them. Only a successful
	 * openConnection leads to reloadLanguageDB and showProgram; a failure or an exception returns
	 * false and leaves the screen unchanged.
	 */
	@Override
	public boolean openDB(ArbDbSQL.TConnection connection){
		try{
			Global.connection = connection;
		    Const.defPath = Const.defPathDef + connection.database + "//";

			if (openConnection()){
				reloadLanguageDB();

				Global.addMes("showProgram: openDB");
		    	showProgram();
		    	return true;
		    }
		
		}catch(Exception e){
			Global.addError("242", e);	
		}

		return false;
	}	
	
	/**
	 * Account mode uses the base startDB. Pocket mode runs the account_def raw script and then
	 * translates seed tables by Setting.indexLangDB: 1 translates Accounts, Customers and Stores,
	 * and 3 translates Accounts and then applies accounts_tr. Any other mode creates nothing here.
	 */
	@Override
	public void startDB(){
		try{
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
				super.startDB();
			else if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket){
				Global.con.executeFile(R.raw.account_def);
				
				if (Setting.indexLangDB == 1){		
					// table
					changeLanguageTable("Accounts");	
					changeLanguageTable("Customers");	
					changeLanguageTable("Stores");	
				}else if (Setting.indexLangDB == 3){		
					// table
					changeLanguageTable("Accounts");	
					changeLanguageTable("Accounts", R.raw.accounts_tr);
				}
			}

		}catch(Exception e){
			Global.addError("243", e);	
		}		
	}
	
	/**
	 * Runs after the base showProgram and performs the per-launch chores in order: permission
	 * request, backup counter, automatic backup, run counter, rating prompt, calculator shortcut,
	 * printer object, gravity change and default image folder.
	 */
	@Override
	public void showProgram(){	
		super.showProgram();

		int i = 0;
		
		try{
            permissionACCESS_COARSE_LOCATION();
			
			// The backup counter is increased and saved on every showProgram call; it later drives
			// sharing on every 7th value and ArbDbActive.isBlock1 on every 10th.
			Setting.indexBackup++;
			Setting.setIndexBackup();
			
			// Auto Backup
			if (Setting.isAutoBackup){
				// Automatic backup runs only in Account, Pocket, EMR and HR modes and only when
				// Setting.isAutoBackup is on.
				if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || 
						TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket || 
						TypeApp.modeApp == ArbDbTypeApp.ModeApp.EMR || 
						TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR){
					
					// The file name is "auto_" plus the database name, an underscore and
					// Global.getDateBackup(), so a database named shop gets one automatic backup
					// for each distinct date string; the existence checks below skip any day
					// already backed up.
					try{
						// Backup
						String fileName = "auto_" + Global.connection.database + "_" + Global.getDateBackup();
						
						//Sd
						File sd = Environment.getExternalStorageDirectory();
					
						// Switch Type
						if (Global.con.typeSQL == ArbDbSQL.TypeSQL.SQLite){
							// For SQLite the backup is a single .bak file under defPath/Backup on
							// external storage; if it already exists, neither the backup nor the
							// share prompt runs.
							String backupDBPath = Const.defPath + "Backup//" + fileName + ".bak";
							File backupDB = new File(sd, backupDBPath); 
							
							if (!backupDB.exists()){					
								// ShareBackup is offered only on runs where indexBackup is
								// divisible by 7, for example the 14th, and only when a new backup
								// was just written.
								Global.con.backupDB(Const.defPath, fileName, getLang(R.string.backup_successfully_process));

								// SharBackup
								if (Setting.indexBackup % 7 == 0)
									new ShareBackup(this);
							}
						}else{
							// For any other SQL type a folder is used, and its Accounts.csv marks
							// whether today's backup already exists; MySQLBackup runs only when
							// that file is absent.
							String backupDBPath = Const.defPath + "Backup//" + fileName + "//Accounts.csv";
							File backupDB = new File(sd, backupDBPath); 					
							if (!backupDB.exists())
								new MySQLBackup(this);
						}
						
					}catch(Exception e){
						Global.addError("350", e);
					}				
				}
			}
			
			// The run counter is saved on each call; the block check below is keyed to the backup
			// counter rather than to this one.
			Setting.indexRun++;
			Setting.setIndexRun();    				
			if (Setting.indexBackup % 10 == 0)			
				ArbDbActive.isBlock1();
			
			// setStartApp returns a launch value; exactly 10 opens the ArbRating prompt.
			i = Setting.setStartApp();
			if (i == 10)
				new ArbRating(this);

			// show calc
			if (i < 10){
				// Below 10 the calculator shortcut appears only when the com.taldavik.scientific
				// package is installed; at 10 or above it is shown unconditionally.
				if (ArbSystem.isPackageExisted(this, "com.taldavik.scientific"))
					findViewById(R.id.linearCalc).setVisibility(View.VISIBLE);
			}else
				findViewById(R.id.linearCalc).setVisibility(View.VISIBLE);
			
			// correctDatabase
			correctDatabase();

			// A previous one is closed here; the last is released in onDestroy.
			if (Global.printerGlobal != null)
				Global.printerGlobal.close();
			// Global.printerGlobal is replaced with a new printer bound to this activity each time
			// the program is shown.
			Global.printerGlobal = new ArbDbPrinterGlobal(this);

            // With automatic right-to-left language on, the server panel is aligned to the left
            // and vertically centred.
            if (Setting.isUseRightAutoLang){
                LinearLayout layoutServer = findViewById(R.id.layoutServer);
                layoutServer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }

            createPathDef();

		}catch (Exception e){
			Global.addError("244", e);
		}
	}

	/**
	 * Asks for write permission, then creates the images folder under ArbDbConst.defPath only when
	 * external storage reports it can be written. Errors are passed to ArbDbGlobal.addMes instead
	 * of the error log.
	 */
	public void createPathDef(){
		try{
            permissionWRITE_EXTERNAL_STORAGE();

            File sd = Environment.getExternalStorageDirectory();
            if (sd.canWrite()){
                ArbDirctory.createDir(ArbDbConst.defPath + "images//");
            }

        }catch(Exception e){
            ArbDbGlobal.addMes(e.getMessage());
        }
    }

	public void correctDatabase(){
		
	}
			
	/**
	 * Resets the main buttons and then builds the part menus for TypeApp.modeApp; Account and
	 * Distribution share startPartAccount. reloadStyle sits outside the try block, so the style is
	 * reapplied even when building the menus throws.
	 */
	@Override
	public void startPart(){
		try{			
			Global.addMes("startPart");
			
			// restartButtonMain
			restartButtonMain();
	
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
				startPartAccount();
			else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket)
				startPartPocket();
	    	else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Branch)
	    		startPartBranch();
	    	else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter)
	    		startPartWaiter();		
	    	else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Menu)
	    		startPartMenu();		
	    	else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Part)
	    		startPartPart();		
			else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.EMR)
				startPartEMR();
			else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR)
				startPartHR();
			
		}catch(Exception e){
			Global.addError("118", e);
		}			
		
		// Runs after every mode branch, including modes with no builder, so new views pick up the
		// current style.
		reloadStyle();
	}	

	/**
	 * Builds, in this order, POS, cards, bills, bonds, reports, and the optional HR and EMR
	 * sections for Account and Distribution modes. Every report ID is either a fresh GUID or an
	 * empty string when User.isView denies it.
	 */
	private void startPartAccount(){
		ArbDbPartActivity.ButtonPart buttonPart;
		
		try{
			LinearLayout linearLayout = findViewById(R.id.layout_parts);	
			// Bills and bonds are built first but returned instead of added, so the code here
			// places both after the card section, bills before bonds; a null return means that
			// section is left out.
			linearLayout.removeAllViews();

			// pos
			reloadButtonPos(linearLayout);

			// Card
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
                reloadButtonCard(linearLayout, false);
            else
                reloadButtonCard(linearLayout, true);

			// reloadButtonBills
			buttonPart = reloadButtonBills(linearLayout);

			// reloadButtonBonds
			ArbDbPartActivity.ButtonPart buttonPartBond = reloadButtonBonds(linearLayout);

			// warehouse transactions
            if (buttonPart != null)
                linearLayout.addView(buttonPart.view);

			// Accounting transactions
            if (buttonPartBond != null)
                linearLayout.addView(buttonPartBond.view);

			// Report
			if (User.isView("account_statement"))
                accountStatementID = Global.newGuid();
			else
				accountStatementID = "";

			// Each report key gives a new GUID on every rebuild, so a button left over from an
			// older menu no longer matches in clickPart.
			if (User.isView("customer_Account_statement"))
                customerAccountStatementID = Global.newGuid();
			else
				customerAccountStatementID = "";

			if (User.isView("daily_movement_report"))
                dailyMovementReportID = Global.newGuid();
			else
				dailyMovementReportID = "";

			if (User.isView("article_movement_report"))
                articleMovementReportID = Global.newGuid();
			else
				articleMovementReportID = "";

			if (User.isView("materials_inventory_report"))
                materialsInventoryReportID = Global.newGuid();
			else
				materialsInventoryReportID = "";

			if (User.isView("report_ledger"))
                reportLedgerID = Global.newGuid();
			else
				reportLedgerID = "";

			// Trial balance and final accounts also require Account mode, so in Distribution their
			// slots stay empty strings.
			if (User.isView("trial_balance") && TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
                trialBalanceID = Global.newGuid();
			else
				trialBalanceID = "";

			if (User.isView("final_accounts") && TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
                finalAccountsID = Global.newGuid();
			else
				finalAccountsID = "";
					
			// reportGUID and reportName are parallel arrays: index n of one names index n of the
			// other, and "-" at the same index in both marks a separator. Any new entry must go
			// into both at the same position.
			String[] reportGUID = {accountStatementID, customerAccountStatementID, "-",
                    dailyMovementReportID, articleMovementReportID, materialsInventoryReportID,
                    "-", reportLedgerID, trialBalanceID, finalAccountsID};

            String[] reportName = {getLang(R.string.account_statement), getLang(R.string.customer_account_statement), "-",
                    getLang(R.string.daily_movement_report), getLang(R.string.article_movement_report),
                    getLang(R.string.materials_inventory_report), "-", getLang(R.string.report_ledger),
                    getLang(R.string.trial_balance), getLang(R.string.final_accounts)};

			// The reports button is added only when checkPartMain accepts the GUID list, while the
			// HR and EMR sections below are added without that check.
			if (checkPartMain(reportGUID)){
				buttonPart = getPartMain(getLang(R.string.reports), reportGUID, reportName);
                linearLayout.addView(buttonPart.view);
            }

			// HR
            if (Setting.isPartHR && !ArbDbSecurity.isDemo){
                if (User.isView("appointments"))
                    employeePermanenceID = Global.newGuid();
                else
                    employeePermanenceID = "";

                if (User.isView("card_employees"))
                    cardEmployeesID = Global.newGuid();
                else
                    cardEmployeesID = "";

                if (User.isView("card_salary_system"))
                    cardSalarySystemID = Global.newGuid();
                else
                    cardSalarySystemID = "";

                String[] hrGUID = {employeePermanenceID, cardEmployeesID, cardSalarySystemID};
                String[] hrName = {getLang(R.string.employee_permanence), getLang(R.string.card_employees),
                        getLang(R.string.calculating_salary_system)};
                buttonPart = getPartMain(getLang(R.string.human_resources), hrGUID, hrName);
                linearLayout.addView(buttonPart.view);
            }

			// EMR
            if (Setting.isPartEMR && !ArbDbSecurity.isDemo){
                // The EMR section needs Setting.isPartEMR and no demo licence, and is built on the
                // same pattern as the HR section.
                if (User.isView("reviews"))
                    reviewsID = Global.newGuid();
                else
                    reviewsID = "";

                if (User.isView("revisions_report"))
                    reviewsReportID = Global.newGuid();
                else
                    reviewsReportID = "";

                if (User.isView("card_patients"))
                    cardPatientsID = Global.newGuid();
                else
                    cardPatientsID = "";

                String[] emrGUID = {reviewsID, reviewsReportID, cardPatientsID};
                String[] emrName = {getLang(R.string.reviews), getLang(R.string.reviews_report),
                        getLang(R.string.card_patients)};
                buttonPart = getPartMain(getLang(R.string.emr), emrGUID, emrName);
                linearLayout.addView(buttonPart.view);
            }
			
		}catch(Exception e){
			Global.addError("118", e);
		}					
	}

    /**
     * Assigns card IDs from User.isView and builds the cards button from two parallel arrays of 20
     * entries. With isCustomers true, as in Distribution, only the charts, accounts, customers and
     * printers entries are reassigned, and the other card fields are left as they are.
     */
    private void reloadButtonCard(LinearLayout linearLayout, boolean isCustomers){
        ArbDbPartActivity.ButtonPart buttonPart;

        if (User.isView("chart_accounts"))
            chartAccountsID = Global.newGuid();
        else
            chartAccountsID = "";

        if (User.isView("chart_materials"))
            chartMaterialsID = Global.newGuid();
        else
            chartMaterialsID = "";

        if (User.isView("card_accounts"))
            cardAccountsID = Global.newGuid();
        else
            cardAccountsID = "";

        if (User.isView("card_customers"))
            cardCustomersID = Global.newGuid();
        else
            cardCustomersID = "";

        // The restaurant-only cards (waiters, tables, parts and notes) need both the view right
        // and Setting.isRestaurant.
        if (!isCustomers){
            // In these unbraced nested ifs each inner else belongs to the isRestaurant test, and
            // the outer else handles a denied view right; both paths store an empty string.
            if (User.isView("card_waiters"))
                if (Setting.isRestaurant())
                    cardWaitersID = Global.newGuid();
                else
                    cardWaitersID = "";
            else
                cardWaitersID = "";

            if (User.isView("card_tables"))
                if (Setting.isRestaurant())
                    cardTablesID = Global.newGuid();
                else
                    cardTablesID = "";
            else
                cardTablesID = "";

            if (User.isView("card_parts"))
                if (Setting.isRestaurant())
                    cardPartsID = Global.newGuid();
                else
                    cardPartsID = "";
            else
                cardPartsID = "";

            if (User.isView("card_groups"))
                cardGroupsID = Global.newGuid();
            else
                cardGroupsID = "";

            if (User.isView("card_materials"))
                cardMaterialsID = Global.newGuid();
            else
                cardMaterialsID = "";

            if (User.isView("card_stores"))
                cardStoresID = Global.newGuid();
            else
                cardStoresID = "";

            if (User.isView("card_taxes"))
                cardTaxesID = Global.newGuid();
            else
                cardTaxesID = "";

            if (User.isView("card_prices"))
                cardPricesID = Global.newGuid();
            else
                cardPricesID = "";

            if (User.isView("card_notes"))
                if (Setting.isRestaurant())
                    cardNotesID = Global.newGuid();
                else
                    cardNotesID = "";
            else
                cardNotesID = "";

            if (User.isView("card_printers"))
                cardPrintersID = Global.newGuid();
            else
                cardPrintersID = "";

            if (User.isView("barcode_printer"))
                barcodePrinterID = Global.newGuid();
            else
                barcodePrinterID = "";

            if (User.isView("smart_materials"))
                smartMaterialsID = Global.newGuid();
            else
                smartMaterialsID = "";

            if (User.isView("card_appointments"))
                cardAppointmentsID = Global.newGuid();
            else
                cardAppointmentsID = "";

            if (User.isView("card_type_appointments"))
                cardTypeAppointmentsID = Global.newGuid();
            else
                cardTypeAppointmentsID = "";

            if (User.isView("card_users"))
                cardUsersID = Global.newGuid();
            else
                cardUsersID = "";
        }else{
            if (User.isView("card_printers"))
                cardPrintersID = Global.newGuid();
            else
                cardPrintersID = "";
        }

        // The order here must stay aligned with cardName below, one name per GUID, and the "-"
        // separator sits at index 2 in both arrays.
        String[] cardGUID = {chartAccountsID, chartMaterialsID, "-",
                cardAccountsID, cardCustomersID, cardWaitersID, cardTablesID,
                cardPartsID, cardGroupsID, cardMaterialsID, cardStoresID,
                cardNotesID, cardPrintersID, barcodePrinterID,
                cardTaxesID, cardPricesID, cardAppointmentsID,
                cardTypeAppointmentsID, smartMaterialsID, cardUsersID};

        String[] cardName = {getLang(R.string.chart_accounts), getLang(R.string.chart_materials), "-",
                getLang(R.string.card_accounts), getLang(R.string.card_customers),
                getLang(R.string.card_waiters), getLang(R.string.card_tables),
                getLang(R.string.card_parts), getLang(R.string.card_groups),
                getLang(R.string.card_materials), getLang(R.string.card_stores),
                getLang(R.string.card_notes), getLang(R.string.card_printers),
                getLang(R.string.barcode_printer),getLang(R.string.card_taxes),
                getLang(R.string.card_prices), getLang(R.string.card_appointments),
                getLang(R.string.types_appointments), getLang(R.string.smart_input), getLang(R.string.card_users)};

        // The cards button is added only when checkPartMain accepts the list.
        if (checkPartMain(cardGUID)){
            buttonPart = getPartMain(getLang(R.string.cards), cardGUID, cardName);
            linearLayout.addView(buttonPart.view);
        }

    }

    /**
     * Builds the POS menu only when Setting.isPartPos is on. The loaded PosPatterns rows come
     * first, then a separator, three sales reports, a separator, an optional demo-delete entry,
     * the web entries, merger billing and appointments. Any slots left over are filled with empty
     * strings.
     */
    private void reloadButtonPos(LinearLayout linearLayout){
        ArbDbPartActivity.ButtonPart buttonPart;

        if (Setting.isPartPos){
            try{
                // getFieldName chooses the name column, aliased as Name so the loop below can read
                // it with a single column name.
                String sql = " select GUID, " + Global.getFieldName() + " as Name, Type from PosPatterns ";
                sql += " where IsView = 1 ";

                // Unless Setting.isFull is on, only one pattern type is listed: Type 0 in
                // restaurant setups and Type 1 otherwise.
                if (!Setting.isFull()){
                    if (Setting.isRestaurant()) sql += " and Type = 0 ";
                    else sql += " and Type = 1 ";
                }

                // Ordering by Type and then Ord keeps each type's patterns together in the menu.
                sql += " order by Type, Ord ";

                ArbDbCursor c = null;

                try{
					int i = -1;

                    c = Global.con.rawQuery(sql);

                    // The array is sized from getCountRow before iterating, and i starts at -1
                    // because it is increased before each write.
                    posPatternsID = new BillsPatterns[c.getCountRow()];
                    c.moveToFirst();
                    while (!c.isAfterLast()){
                        i++;

                        posPatternsID[i] = new BillsPatterns();
                        posPatternsID[i].GUID = c.getGuid("GUID");
                        posPatternsID[i].Name = c.getStr("Name");
                        posPatternsID[i].Type = c.getInt("Type");

                        // A pattern the user may not view keeps its array slot with an empty GUID
                        // and name, so the array still lines up with the cursor rows.
                        if (!User.isView(posPatternsID[i].GUID)){
                            posPatternsID[i].GUID = "";
                            posPatternsID[i].Name = "";
                        }

                        c.moveToNext();
                    }

                }finally {
                    if (c != null) c.close();
                }

                //GUID
                String[] posGUID = new String[posPatternsID.length + 12];
                // The 12 extra slots cover the fixed entries after the patterns, which number 11
                // at most. With 3 patterns in Branch mode on a non-demo database, patterns fill
                // 0-2, the separator 3, the reports 4-6, the separator 7, the web entries 8-9 and
                // appointments 10, leaving slots 11-14 for the final fill loop.
                String[] posName = new String[posPatternsID.length + 12];

                int i = -1;
                int j = 0;

                // The loop counter j reads the pattern array while i tracks the next menu slot;
                // both start together here, but i keeps counting through the fixed entries.
                for (j = 0; j < posPatternsID.length; j++){
                    i++;
                    posGUID[i] =  posPatternsID[j].GUID;
                    posName[i] = posPatternsID[j].Name;
                }

                i++;
                posGUID[i] = "-";
                posName[i] = "-";

                //Reports
                i++;
                if (User.isView("sales_report"))
                    salesReportID = Global.newGuid();
                else
                    salesReportID = "";
                posGUID[i] = salesReportID;
                posName[i] = getLang(R.string.sales_report);

                i++;
                if (User.isView("materials_report"))
                    materialsReportID = Global.newGuid();
                else
                    materialsReportID = "";
                posGUID[i] = materialsReportID;
                posName[i] = getLang(R.string.materials_report);

                i++;
                if (User.isView("bills_report"))
                    billsReportID = Global.newGuid();
                else
                    billsReportID = "";
                posGUID[i] = billsReportID;
                posName[i] = getLang(R.string.bills_report);

                i++;
                posGUID[i] = "-";
                posName[i] = "-";

                // A demo database adds the delete-demo entry and its own separator; deleteDemoDbID
                // gets a GUID without any User.isView check.
                if (Setting.isDemoDB()){
                    i++;
                    deleteDemoDbID = Global.newGuid();
                    posGUID[i] =  deleteDemoDbID;
                    posName[i] = getLang(R.string.delete_demo_example);

                    i++;
                    posGUID[i] = "-";
                    posName[i] = "-";
                }else
                    deleteDemoDbID = "";

                i++;
                // Web customer and order import require both the view right and
                // Setting.isManagerWeb.
                if (User.isView("register_customers") && Setting.isManagerWeb)
                    registerCustomersID = Global.newGuid();
                else
                    registerCustomersID = "";
                posGUID[i] =  registerCustomersID;
                posName[i] = getLang(R.string.web_customers_record);

                i++;
                if (User.isView("register_order") && Setting.isManagerWeb)
                    registerOrderID = Global.newGuid();
                else
                    registerOrderID = "";
                posGUID[i] =  registerOrderID;
                posName[i] = getLang(R.string.record_web_bills);

                // Merger and send billing takes a slot only in Account and Distribution modes; in
                // other modes appointments moves up one slot.
                if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution){
                    i++;
                    if (User.isView("merger_and_send_billing"))
                        mergerBillingID = Global.newGuid();
                    else
                        mergerBillingID = "";
                    posGUID[i] =  mergerBillingID;
                    posName[i] = getLang(R.string.merger_and_send_billing);
                }

                i++;
                if (User.isView("appointments"))
                    appointmentsID = Global.newGuid();
                else
                    appointmentsID = "";
                posGUID[i] =  appointmentsID;
                posName[i] = getLang(R.string.appointments);

                // Slots after the last written entry are set to empty strings, so no null reaches
                // checkPartMain or getPartMain.
                for (j = i+1; j < posGUID.length; j++) {
                    posGUID[j] =  "";
                    posName[j] = "";
                }

                if (checkPartMain(posGUID)){
                    buttonPart = getPartMain(getLang(R.string.pos), posGUID, posName);
                    linearLayout.addView(buttonPart.view);
                }

            }catch (Exception e){
                Global.addError("481",e);
            }
        }
	}	
	
	/**
	 * Loads visible BillsPatterns rows, limited to Type 1 in Distribution, into billsPatternsID
	 * and returns a bills button, or null when checkPartMain rejects the list or an error occurs.
	 * Patterns are grouped by type, with a "-" placed before each new type and a trailing
	 * separator and stock transfer at the end.
	 */
	private ArbDbPartActivity.ButtonPart reloadButtonBills(LinearLayout linearLayout){
		try {
			String sql = " select GUID, " + Global.getFieldName() + " as Name, Type from BillsPatterns ";
			sql += " where (IsView = 1) ";

			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
                sql += " and (Type = 1) ";

			sql += " order by Type, Ord ";

			ArbDbCursor c = null;

			try{
				int i = -1;

				c = Global.con.rawQuery(sql);

				// billsPatternsID is replaced on every call, so clickPart only ever compares
				// against the patterns of the latest build.
				billsPatternsID = new BillsPatterns[c.getCountRow()];
				c.moveToFirst();
				while (!c.isAfterLast()) {
					i++;

					billsPatternsID[i] = new BillsPatterns();
					billsPatternsID[i].GUID = c.getGuid("GUID");
					billsPatternsID[i].Name = c.getStr("Name");
					billsPatternsID[i].Type = c.getInt("Type");

					// A pattern without view rights keeps its slot with an empty GUID and name,
					// which keeps indices aligned with the cursor rows.
					if (!User.isView(billsPatternsID[i].GUID)){
						billsPatternsID[i].GUID = "";
						billsPatternsID[i].Name = "";
					}

					c.moveToNext();
				}

			}finally {
				if (c != null) c.close();
			}

			//GUID
			String[] billGUID = new String[billsPatternsID.length + 5];
			// The five extra slots hold the type separators plus the trailing separator and stock
			// transfer. With rows of types 0, 0 and 1 the layout is "-", p, p, "-", p, "-", move,
			// with i ending at 6 in an array of length 8; slot 7 is filled by the loop below.
			String[] billName = new String[billsPatternsID.length + 5];

			int i = -1;
			int j;
            // k starts at 1, so a first group of Type 1 gets no leading separator while a first
            // group of any other type does.
            int k = 1;
			for (j = 0; j < billsPatternsID.length; j++) {

				// Because rows are ordered by Type, a separator is inserted only where the type
				// changes from the previous row.
				if (k != billsPatternsID[j].Type) {
					i++;
					billGUID[i] = "-";
					billName[i] = "-";

					k = billsPatternsID[j].Type;
				}

				i++;
				billGUID[i] = billsPatternsID[j].GUID;
				billName[i] = billsPatternsID[j].Name;
			}

			i++;
			billGUID[i] = "-";
			billName[i] = "-";

			i++;
			// Stock transfer is offered only in Account mode with the move_stores right; otherwise
			// its slot keeps the label with an empty GUID.
			if (User.isView("move_stores") && TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
				moveStoreID = Global.newGuid();
			else
				moveStoreID = "";

			billGUID[i] =  moveStoreID;
			billName[i] = getLang(R.string.stock_transfer);


			for (j = i+1; j < billGUID.length; j++) {
                billGUID[j] =  "";
                billName[j] = "";
            }

			if (checkPartMain(billGUID))
				return getPartMain(getLang(R.string.bills), billGUID, billName);

		}catch (Exception e){
			Global.addError("481",e);
		}

        return null;
	}

    /**
     * Loads every visible BondsPatterns row into bondsPatternsID and returns a bonds button, or
     * null. Two fixed entries and a separator slot come first, followed by the patterns grouped by
     * type with a "-" at each type change.
     */
    private ArbDbPartActivity.ButtonPart reloadButtonBonds(LinearLayout linearLayout){
        try{
            String sql = " select GUID, " + Global.getFieldName() + " as Name, Type from BondsPatterns ";
            sql += " where IsView = 1 ";
            sql += " order by Type, Ord ";

            ArbDbCursor c = null;

            try{
				int i = -1;

                c = Global.con.rawQuery(sql);

                // bondsPatternsID is replaced on each build; clickPart picks BondsSmart, Bonds or
                // MovementFund from each row's Type.
                bondsPatternsID = new BillsPatterns[c.getCountRow()];
                c.moveToFirst();
                while (!c.isAfterLast()){
                    i++;

                    bondsPatternsID[i] = new BillsPatterns();
                    bondsPatternsID[i].GUID = c.getGuid("GUID");
                    bondsPatternsID[i].Name = c.getStr("Name");
                    bondsPatternsID[i].Type = c.getInt("Type");

                    if (!User.isView(bondsPatternsID[i].GUID)){
                        bondsPatternsID[i].GUID = "";
                        bondsPatternsID[i].Name = "";
                    }

                    c.moveToNext();
                }

            }finally {
                if (c != null) c.close();
            }

            //GUID
            String[] bondGUID = new String[bondsPatternsID.length + 6];
            // Six extra slots cover the three fixed entries plus the type separators. In Account
            // mode, with one row each of types 0, 1 and 2, the fixed entries fill 0-2, the type-0
            // row 3, a separator 4 and row 5, a separator 6 and row 7; slot 8 stays an empty
            // string.
            String[] bondName = new String[bondsPatternsID.length + 6];

            // k is the type that gets no leading separator: 0 by default and 1 in Distribution,
            // matching the first group expected in each mode.
            int k = 0;

            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
                k = 1;

            int i = -1;
            i++;
            if (User.isView("entry_bonds"))
                entryBondsID = Global.newGuid();
            else
                entryBondsID = "";

            bondGUID[i] =  entryBondsID;
            bondName[i] = getLang(R.string.entry_bonds);

            i++;
            if (User.isView("entry_open_bond") && TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
                entryOpenBondID = Global.newGuid();
            else
                entryOpenBondID = "";

            bondGUID[i] =  entryOpenBondID;
            bondName[i] = getLang(R.string.open_entry_bond);

            // The third fixed slot is named "-", but its GUID becomes "-" only when the user may
            // view either entry-bond item; otherwise the GUID stays an empty string.
            i++;
            bondGUID[i] = "";
            bondName[i] = "-";

            // Both checks call User.isView again with the same keys used above for the two fixed
            // entries.
            if (User.isView("entry_bonds") || User.isView("entry_open_bond"))
                bondGUID[i] =  "-";

            int j;
            for (j = 0; j < bondsPatternsID.length; j++) {
                if (k != bondsPatternsID[j].Type) {
                    i++;
                    bondGUID[i] = "-";
                    bondName[i] = "-";

                    k = bondsPatternsID[j].Type;
                }

                i++;
                bondGUID[i] = bondsPatternsID[j].GUID;
                bondName[i] = bondsPatternsID[j].Name;
            }

            // Slots after the last written entry are set to empty strings so the arrays passed on
            // contain no null.
            for (j = i+1; j < bondGUID.length; j++) {
                bondGUID[j] =  "";
                bondName[j] = "";
            }

            // Only a list that checkPartMain accepts produces a button; otherwise the method
            // returns null and startPartAccount leaves the section out.
            if (checkPartMain(bondGUID))
                return getPartMain(getLang(R.string.bonds), bondGUID, bondName);

        }catch (Exception e){
            Global.addError("495",e);
        }

        return null;
    }

	/**
	 * Branch mode shows only the POS menu and the full card menu, both filtered by the same
	 * permission checks as in Account mode.
	 */
	private void startPartBranch(){
		try{
			LinearLayout linearLayout = findViewById(R.id.layout_parts);	
			linearLayout.removeAllViews();
			
			// Pos
            reloadButtonPos(linearLayout);
	
			// Card
            reloadButtonCard(linearLayout, false);
				
		}catch(Exception e){
			Global.addError("118", e);	
		}					
	}			

	/**
	 * Waiter mode assigns a fresh GUID to every entry without any User.isView check, so the waiter
	 * menu never depends on user rights before checkPartMain.
	 */
	private void startPartWaiter(){
		ArbDbPartActivity.ButtonPart buttonPart;
		
		try{
			LinearLayout linearLayout = findViewById(R.id.layout_parts);	
			linearLayout.removeAllViews();

			// Parts ID	
			chartMaterialsID = Global.newGuid();
			waiterPosID = Global.newGuid();
	
			cardCustomersID = Global.newGuid();
			cardTablesID = Global.newGuid();
			cardGroupsID = Global.newGuid();
			cardMaterialsID = Global.newGuid();
	
			cardNotesID = Global.newGuid();
			
			// Pos
			String[] waiterGUID = {waiterPosID, "-", chartMaterialsID, cardCustomersID, cardTablesID, 
					cardGroupsID, cardMaterialsID, cardNotesID};
			
			String[] waiterName = {getLang(R.string.touch_screen), "-", getLang(R.string.chart_materials), 
					getLang(R.string.card_customers), getLang(R.string.card_tables), 
					getLang(R.string.card_groups), getLang(R.string.card_materials),
					getLang(R.string.card_notes)};
	
			// Names are kept parallel to waiterGUID, with the separator at index 1 in both arrays.
			if (checkPartMain(waiterGUID)){
				buttonPart = getPartMain(getLang(R.string.waiter), waiterGUID, waiterName);
                linearLayout.addView(buttonPart.view);
            }

		}catch(Exception e){
			Global.addError("118", e);				
		}					
	}	

	/**
	 * Menu mode builds one section from four entries, a restaurant menu followed by material
	 * charts and cards, all without permission checks.
	 */
	private void startPartMenu(){
		ArbDbPartActivity.ButtonPart buttonPart;
		
		try{
			LinearLayout linearLayout = findViewById(R.id.layout_parts);	
			linearLayout.removeAllViews();

			// Parts ID	
			chartMaterialsID = Global.newGuid();
			menuRestaurantID = Global.newGuid();
			cardGroupsID = Global.newGuid();
			cardMaterialsID = Global.newGuid();
			
			// Pos
			String[] menuGUID = {menuRestaurantID, "-", chartMaterialsID, cardGroupsID, cardMaterialsID};
			
			String[] menuName = {getLang(R.string.menu_restaurant), "-", getLang(R.string.chart_materials), 
					getLang(R.string.card_groups), getLang(R.string.card_materials)};
	
			if (checkPartMain(menuGUID)){
				buttonPart = getPartMain(getLang(R.string.acc_menu), menuGUID, menuName);
                linearLayout.addView(buttonPart.view);
            }

		}catch(Exception e){
			Global.addError("118", e);	
		}					
	}	
	
	/**
	 * Part mode mirrors the waiter menu, except that the first entry opens PosOrder through
	 * ordersPOSID instead of the waiter screen.
	 */
	private void startPartPart(){
		ArbDbPartActivity.ButtonPart buttonPart;
		
		try{
			LinearLayout linearLayout = findViewById(R.id.layout_parts);	
			linearLayout.removeAllViews();

			// Parts ID	
			chartMaterialsID = Global.newGuid();
			ordersPOSID = Global.newGuid();
	
			cardCustomersID = Global.newGuid();
			cardTablesID = Global.newGuid();
			cardGroupsID = Global.newGuid();
			cardMaterialsID = Global.newGuid();
	
			cardNotesID = Global.newGuid();
			
			// Pos
			String[] waiterGUID = {ordersPOSID, "-", chartMaterialsID, cardCustomersID, cardTablesID, 
					cardGroupsID, cardMaterialsID, cardNotesID};
			
			String[] waiterName = {getLang(R.string.orders), "-", getLang(R.string.chart_materials), 
					getLang(R.string.card_customers), getLang(R.string.card_tables), 
					getLang(R.string.card_groups), getLang(R.string.card_materials), getLang(R.string.card_notes)};
	
			if (checkPartMain(waiterGUID)){
				buttonPart = getPartMain(getLang(R.string.waiter), waiterGUID, waiterName);
                linearLayout.addView(buttonPart.view);
            }

		}catch(Exception e){
			Global.addError("118", e);			
		}					
	}	

	/**
	 * Pocket mode builds three sections with icons, each using parallel GUID, name and icon arrays
	 * of equal length: smart input, appointments and accounts. No entry here is checked against
	 * User.isView.
	 */
	private void startPartPocket(){
		ArbDbPartActivity.ButtonPart buttonPart;
	
		try{			
			LinearLayout linearLayout = findViewById(R.id.layout_parts);	
			linearLayout.removeAllViews();
			
			// These three IDs are fixed pattern GUIDs rather than fresh ones, because clickPart
			// passes the ID itself as PatternsGUID to BondsSmart or Bonds.
			revenueID = "8DD7CE8C-6275-6CD1-B2DD-89FD4D713CF2";
			expensesID = "8DD7CE8C-6276-6CD1-B2DD-89FD4D713CF2";
			journalVoucherID= "8DD7CE8C-6273-6CD1-B2DD-89FD4D713CF2";
			// balanceID has no pattern behind it; clickPart sends it to LedgerReport with type 1.
			balanceID = Global.newGuid();

			String[] smartGUID = {revenueID, expensesID, journalVoucherID, balanceID};
			String[] smartName = {getLang(R.string.revenue), getLang(R.string.expenses), 
										getLang(R.string.journal_voucher), getLang(R.string.balance)};
            int[] smartICO = {R.drawable.but_revenue, R.drawable.but_expenses,
                    R.drawable.but_journal_voucher, R.drawable.but_balance};

			if (checkPartMain(smartGUID)){
                buttonPart = getPartMain(getLang(R.string.smart_input), smartGUID, smartName, smartICO);
                linearLayout.addView(buttonPart.view);
            }

            appointmentsID = Global.newGuid();

			cardAppointmentsID = Global.newGuid();
			cardTypeAppointmentsID = Global.newGuid();

			String[] appointmentGUID = {appointmentsID,
			        cardAppointmentsID, cardTypeAppointmentsID};
			String[] appointmentName = {getLang(R.string.appointments),
                    getLang(R.string.card_appointments), getLang(R.string.types_appointments)};
            int[] appointmentICO = {R.drawable.but_appointments,
                    R.drawable.but_card_appointments, R.drawable.but_types_appointments};

            if (checkPartMain(appointmentGUID)){
                buttonPart = getPartMain(getLang(R.string.appointments), appointmentGUID, appointmentName, appointmentICO);
                linearLayout.addView(buttonPart.view);
            }

			// Accounts
			chartAccountsID = Global.newGuid();
	
			cardAccountsID = Global.newGuid();
			cardCustomersID = Global.newGuid();
			cardCustomersID = Global.newGuid();
			cardUsersID = Global.newGuid();
		
			entryBondsID = Global.newGuid(); 
			reportLedgerID = Global.newGuid();
            trialBalanceID = Global.newGuid();
            finalAccountsID = Global.newGuid();

			// Only these four entries are shown in the accounts section, while the other IDs
			// assigned above can still match in clickPart if a button carries them.
			String[] reportGUID = {chartAccountsID, cardAccountsID, cardCustomersID, entryBondsID};
			String[] reportName = {getLang(R.string.chart_accounts), getLang(R.string.card_accounts),
										getLang(R.string.card_customers), getLang(R.string.entry_bonds)};
			int[] reportICO = {R.drawable.but_chart_accounts, R.drawable.but_accounts,
								R.drawable.but_customers, R.drawable.but_entry_bonds};

			if (checkPartMain(reportGUID)){
                buttonPart = getPartMain(getLang(R.string.accounts), reportGUID, reportName, reportICO);
                linearLayout.addView(buttonPart.view);
            }

		}catch(Exception e){
			Global.addError("120", e);			
		}					
	}	

	/**
	 * EMR mode builds an appointments section and a cards section, each entry gated by its own
	 * view key. Both buttons are added without checkPartMain, so they appear even when every GUID
	 * is an empty string.
	 */
	private void startPartEMR(){
		ArbDbPartActivity.ButtonPart buttonPart;

		try{			
			LinearLayout linearLayout = findViewById(R.id.layout_parts);	
			linearLayout.removeAllViews();

            if (User.isView("appointments"))
                appointmentsID = Global.newGuid();
            else
                appointmentsID = "";

			if (User.isView("reviews"))
                reviewsID = Global.newGuid();
			else
				reviewsID = "";

            if (User.isView("revisions_report"))
                reviewsReportID = Global.newGuid();
            else
                reviewsReportID = "";

            String[] appointmentGUID = {appointmentsID, reviewsID, "-", reviewsReportID};
            String[] appointmentName = {getLang(R.string.appointments),
					getLang(R.string.reviews), "-", getLang(R.string.reviews_report)};
            // The names array stays parallel to appointmentGUID, with the separator at index 2.
            buttonPart = getPartMain(getLang(R.string.appointments), appointmentGUID, appointmentName);
            linearLayout.addView(buttonPart.view);

			// Card
			if (User.isView("card_appointments"))
                cardAppointmentsID = Global.newGuid();
			else
				cardAppointmentsID = "";

			if (User.isView("card_patients"))
                cardPatientsID = Global.newGuid();
			else
				cardPatientsID = "";

			if (User.isView("card_type_appointments"))
                cardTypeAppointmentsID = Global.newGuid();
			else
				cardTypeAppointmentsID = "";

			if (User.isView("card_users"))
                cardUsersID = Global.newGuid();
			else
				cardUsersID = "";

			String[] cardGUID = {cardAppointmentsID, "-", cardPatientsID,
                                        cardTypeAppointmentsID, "-", cardUsersID};
            String[] cardName = {getLang(R.string.card_appointments), "-",
					getLang(R.string.card_patients),
                                    getLang(R.string.types_appointments), "-", getLang(R.string.card_users)};
            // Separators sit at indices 1 and 4 of both card arrays.
            buttonPart = getPartMain(getLang(R.string.cards), cardGUID, cardName);
            linearLayout.addView(buttonPart.view);

		}catch(Exception e){
			Global.addError("120", e);
		}
	}


	/**
	 * HR mode builds an appointments section and a cards section. Both employee permanence and
	 * appointments depend on the same "appointments" view key.
	 */
	private void startPartHR(){
		ArbDbPartActivity.ButtonPart buttonPart;

		try{
			LinearLayout linearLayout = findViewById(R.id.layout_parts);
			linearLayout.removeAllViews();

			if (User.isView("appointments"))
                employeePermanenceID = Global.newGuid();
			else
                employeePermanenceID = "";

            // Each entry still gets its own fresh GUID, so the two buttons stay distinct in
            // clickPart even though they share one permission.
            if (User.isView("appointments"))
                appointmentsID = Global.newGuid();
            else
                appointmentsID = "";

            String[] appointmentGUID = {employeePermanenceID, "-", appointmentsID};
            String[] appointmentName = {getLang(R.string.employee_permanence), "-",
					getLang(R.string.appointments)};
            // Like EMR, both HR sections are added without checkPartMain.
            buttonPart = getPartMain(getLang(R.string.appointments), appointmentGUID, appointmentName);
            linearLayout.addView(buttonPart.view);

			if (User.isView("card_employees"))
                cardEmployeesID = Global.newGuid();
			else
                cardEmployeesID = "";

			if (User.isView("card_salary_system"))
                cardSalarySystemID = Global.newGuid();
			else
                cardSalarySystemID = "";

            if (User.isView("card_appointments"))
                cardAppointmentsID = Global.newGuid();
            else
                cardAppointmentsID = "";

            if (User.isView("card_users"))
                cardUsersID = Global.newGuid();
            else
                cardUsersID = "";

            String[] cardGUID = {cardEmployeesID, cardSalarySystemID, cardAppointmentsID, "-", cardUsersID};
            String[] cardName = {getLang(R.string.card_employees), getLang(R.string.calculating_salary_system),
                        getLang(R.string.card_appointments), "-", getLang(R.string.card_users)};
            buttonPart = getPartMain(getLang(R.string.cards), cardGUID, cardName);
            linearLayout.addView(buttonPart.view);

		}catch(Exception e){
			Global.addError("120", e);
		}
	}

	/**
	 * Compares the tapped guid with every ID field and pattern array in turn, using separate ifs
	 * rather than else-if, so each match opens its activity. Bill patterns open Bills. Bond
	 * patterns open BondsSmart for Type 0, Bonds for Type 1 and MovementFund for Type 2, and any
	 * other type opens nothing. The pattern GUID is passed as PatternsGUID.
	 */
	@Override
	public void clickPart(ArbDbPartActivity.TButton but, int id){
		// POS patterns of Type 0 open PosRestaurant and Type 1 opens PosSales, each receiving the
		// pattern GUID; other types open nothing.
		try{
			// Pos
			if (posPatternsID != null)
                for(int i = 0; i < posPatternsID.length; i++)
					if (but.guid.equals(posPatternsID[i].GUID))
						if (posPatternsID[i].Type == 0)
						    showActivityReconnect(PosRestaurant.class, getParameterGUID("PatternsGUID", posPatternsID[i].GUID));
						else if (posPatternsID[i].Type == 1)
						    showActivityReconnect(PosSales.class, getParameterGUID("PatternsGUID", posPatternsID[i].GUID));

			// A match opens the restaurant POS with a fixed PatternsGUID instead of one taken from
			// posPatternsID.
			if(but.guid.equals(branchPosID))
			    showActivityReconnect(PosRestaurant.class, getParameterGUID("PatternsGUID", "8DC7CE8C-1234-5CD9-B2DD-89FD4D713CF2"));
			if(but.guid.equals(waiterPosID))
				showActivityReconnect(PosWaiter.class);
			if(but.guid.equals(menuRestaurantID))
				showActivityReconnect(PosMenu.class);
			if(but.guid.equals(ordersPOSID))
            	showActivityReconnect(PosOrder.class);
			
			// Cards
			if(but.guid.equals(cardCustomersID))
				showActivityReconnect(CardCustomers.class);
			if(but.guid.equals(cardWaitersID))
				showActivityReconnect(CardWaiters.class);
			if(but.guid.equals(cardTablesID))
				showActivityReconnect(CardTables.class);
			if(but.guid.equals(cardPartsID))
				showActivityReconnect(CardParts.class);
			if(but.guid.equals(cardGroupsID))
				showActivityReconnect(CardGroups.class);
			if(but.guid.equals(cardMaterialsID))
				showActivityReconnect(CardMaterials.class);
			if(but.guid.equals(cardStoresID))
				showActivityReconnect(CardStores.class);
			if(but.guid.equals(cardTaxesID))
				showActivityReconnect(CardTaxes.class);
			if(but.guid.equals(cardPricesID))
				showActivityReconnect(CardPrices.class);
			if(but.guid.equals(cardNotesID))
				showActivityReconnect(CardNotes.class);
			if(but.guid.equals(cardPrintersID))
				showActivityReconnect(CardPrinters.class);
			if(but.guid.equals(barcodePrinterID))
				showActivityReconnect(BarcodePrinter.class);
			if(but.guid.equals(smartMaterialsID))
            	showActivityReconnect(SmartMaterials.class);
			if(but.guid.equals(cardUsersID))
				showActivityReconnect(CardUsers.class);

			// EMR
			if (but.guid.equals(cardPatientsID))
				showActivityReconnect(CardPatients.class);
			if (but.guid.equals(cardTypeAppointmentsID))
				showActivityReconnect(CardTypeAppointments.class);
			if (but.guid.equals(cardAppointmentsID))
				showActivityReconnect(CardAppointments.class);

			// HR
			if (but.guid.equals(cardEmployeesID))
				showActivityReconnect(CardEmployees.class);


			// appointmentsID is set by several builders, and a match always opens the same
			// Appointments activity whichever mode assigned it.
			if (but.guid.equals(appointmentsID))
				showActivityReconnect(Appointments.class);
			if (but.guid.equals(reviewsID))
				showActivityReconnect(CardReviews.class);
            if (but.guid.equals(reviewsReportID))
                showActivityReconnect(ReviewsReport.class);

			if (but.guid.equals(cardSalarySystemID))
				showActivityReconnect(CardSalarySystem.class);
            if (but.guid.equals(employeePermanenceID))
                showActivityReconnect(EmployeePermanence.class);

            // Report
            if (but.guid.equals(salesReportID))
                showActivityReconnect(SalesReport.class);
            if (but.guid.equals(billsReportID))
                showActivityReconnect(BillsReport.class);
            if (but.guid.equals(materialsReportID))
                showActivityReconnect(MaterialsReport.class);

            // MigrateBilling
			if (but.guid.equals(mergerBillingID))
                new MigrateBilling(this);

			if (but.guid.equals(registerCustomersID))
				showActivityReconnect(ImportCustomersWeb.class);

            // Web order import runs as an ImportOrderWeb task started with execute, not as an
            // activity.
            if (but.guid.equals(registerOrderID)){
                ImportOrderWeb importOrder = new ImportOrderWeb(this);
                importOrder.execute();
			}

            // Deleting the demo database starts ArbDbDeleteDemoDB with this activity.
            if (but.guid.equals(deleteDemoDbID))
                new ArbDbDeleteDemoDB(this);

			// Smart
			if(but.guid.equals(revenueID))
				showActivityReconnect(BondsSmart.class, getParameterGUID("PatternsGUID", revenueID));
			if(but.guid.equals(expensesID))
				showActivityReconnect(BondsSmart.class, getParameterGUID("PatternsGUID", expensesID));
			if(but.guid.equals(journalVoucherID)){
			    // In Pocket mode with a demo licence, the journal voucher, the chart of accounts
			    // and entry bonds show the demo message and return, which also skips every check
			    // further down.
			    if (ArbDbSecurity.isDemo && TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket){
			        Global.showMesSupportedDemo();
			        return;
			    }
			    showActivityReconnect(Bonds.class, getParameterGUID("PatternsGUID", journalVoucherID));
			}
            // ChartAccounts
            if(but.guid.equals(chartAccountsID)){
                if (ArbDbSecurity.isDemo && TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket){
                    Global.showMesSupportedDemo();
                    return;
                }
                showActivityReconnect(ChartAccounts.class);
            }

			if(but.guid.equals(chartMaterialsID))
				showActivityReconnect(ChartMaterials.class);	
			if(but.guid.equals(cardAccountsID))
				showActivityReconnect(CardAccounts.class);
			if (but.guid.equals(entryBondsID)) {
				if (ArbDbSecurity.isDemo && TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket){
					Global.showMesSupportedDemo();
					return;
				}
				// The type parameter separates the two entry-bond screens: 0 for normal entries
				// and 1 for the opening entry.
				showActivityReconnect(EntryBonds.class, getParameterInt("type", 0));
			}
			if (but.guid.equals(entryOpenBondID))
				showActivityReconnect(EntryBonds.class, getParameterInt("type", 1));

			if(but.guid.equals(moveStoreID))
                showActivityReconnect(MoveStores.class);

			// EntryReports
			if (but.guid.equals(reportLedgerID) || but.guid.equals(balanceID)){
				if (but.guid.equals(balanceID))
                    showActivityReconnect(LedgerReport.class, getParameterInt("type", 1));
				else
                    showActivityReconnect(LedgerReport.class, getParameterInt("type", 0));
			}

			// Bills
			if (billsPatternsID != null)
                for(int i = 0; i < billsPatternsID.length; i++)
					if (but.guid.equals(billsPatternsID[i].GUID))
					    showActivityReconnect(Bills.class, getParameterGUID("PatternsGUID", billsPatternsID[i].GUID));

			// Bonds
			if (bondsPatternsID != null)
                for(int i = 0; i < bondsPatternsID.length; i++)
					if (but.guid.equals(bondsPatternsID[i].GUID))
						if (bondsPatternsID[i].Type == 0)
							showActivityReconnect(BondsSmart.class, getParameterGUID("PatternsGUID", bondsPatternsID[i].GUID));
						else if (bondsPatternsID[i].Type == 1)
							showActivityReconnect(Bonds.class, getParameterGUID("PatternsGUID", bondsPatternsID[i].GUID));
						else if (bondsPatternsID[i].Type == 2)
							showActivityReconnect(MovementFund.class, getParameterGUID("PatternsGUID", bondsPatternsID[i].GUID));

            // Both account-statement buttons open the same report; isCustomer false lists accounts
            // and true lists customers.
            if (but.guid.equals(accountStatementID))
                showActivityReconnect(CustomerAccountStatementReport.class, getParameterBool("isCustomer", false));

            if (but.guid.equals(customerAccountStatementID))
                showActivityReconnect(CustomerAccountStatementReport.class, getParameterBool("isCustomer",true
            ));

            if (but.guid.equals(dailyMovementReportID))
                showActivityReconnect(DailyMovementReport.class);

            if (but.guid.equals(articleMovementReportID))
                showActivityReconnect(ArticleMovementReport.class);
            if (but.guid.equals(materialsInventoryReportID))
                showActivityReconnect(MaterialsInventoryReport.class);

            if (but.guid.equals(trialBalanceID))
                showActivityReconnect(TrialBalanceReport.class);

            if (but.guid.equals(finalAccountsID))
                showActivityReconnect(FinalAccountsReport.class);

		}catch(Exception e){
			Global.addError("245", e);
		}		
	}

	/**
	 * Saves the chosen style through Setting.setStyle before reloadStyle, so the reload applies
	 * the new index.
	 */
	@Override
	public void setStyle(int id){
		try{
			Setting.setStyle(id);
			reloadStyle();
				
		}catch(Exception e){
			Global.addError("246", e);
		}			
	}	
	
	@Override
	public void showMenu(){
		// A new AppMenu is created only when AppMenu.isClose is true, so a second tap while the
		// menu is open does nothing.
		if (AppMenu.isClose)
			new AppMenu(this);
	}		
	
	/**
	 * Runs the base handler first and then opens the Setting activity through
	 * showActivityReconnect.
	 */
	@Override
	public void showSetting(){
		super.showSetting();
		showActivityReconnect(Setting.class);
	}		

	public void showRotateYear(){
		showActivityReconnect(RecyclingDatabase.class);
	}

	/**
	 * The Sync screen opens only in Account mode, but reloadSync runs in any mode whenever
	 * Global.isAppSync is true.
	 */
	public void showSync(){
		try{
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
				showActivityReconnect(Sync.class);
			
			// check isApp
			if (Global.isAppSync())
				reloadSync();
			
		}catch(Exception e){
			Global.addError("247", e);
		}		
	}			

	/**
	 * Web sync has no other path: outside Account mode this method does nothing.
	 */
	public void showSyncWeb(){
		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
			showActivityReconnect(SyncWeb.class);
	}			

	/**
	 * In demo mode the register image is made visible and clickable, opening ArbDbActive through
	 * active_click, and the settings image is hidden.
	 */
	@Override
	public void setDemo(){
		super.setDemo();
		
		try{
			// Register	
			ImageView imageRegisterNow = findViewById(R.id.imageRegisterNow);
			imageRegisterNow.setTag(5);
			imageRegisterNow.setVisibility(View.VISIBLE);		        
			imageRegisterNow.setOnClickListener(new active_click());
					
			findViewById(R.id.imageSetting).setVisibility(View.GONE);
					
		}catch(Exception e){
			Global.addError("248", e);
		}			
	}	

	/**
	 * Click handler for the register image; each click creates a new ArbDbActive bound to the
	 * outer activity.
	 */
	public class active_click implements View.OnClickListener{
		@Override
		public void onClick(View v){	
			new ArbDbActive(MainApp.this);
		}			
	}

	/**
	 * Fills a new demo database from bundled asset tables through Excel, clearing data before
	 * syncing, then translates the seed tables as startDB does and records the demo flag. Header
	 * tables are imported before their item tables, such as Bills before BillItems.
	 */
	@Override
	public void startDemoDB(){
		try{
			boolean isAssets = true;

			// isAssets is true for every import, so each table is read from the app's assets
			// instead of the defPath folder.
			Excel excel = new Excel(Const.defPath, true);
            excel.isClearSatabaseBeforeSyncing = true;

			excel.importTable(isAssets, "Accounts");
    		excel.importTable(isAssets, "Customers");
			excel.importTable(isAssets, "Hosts");
			excel.importTable(isAssets, "Tables");
			excel.importTable(isAssets, "Parts");
    		excel.importTable(isAssets, "Groups");
			excel.importTable(isAssets, "Materials");
    		excel.importTable(isAssets, "Stores");
			excel.importTable(isAssets, "Notes");
            excel.importTable(isAssets, "Printers");
			excel.importTable(isAssets, "Taxes");
			excel.importTable(isAssets, "Bills");
			excel.importTable(isAssets, "BillItems");
			excel.importTable(isAssets, "EntryBonds");
			excel.importTable(isAssets, "EntryBondsItems");
			excel.importTable(isAssets, "Bonds");
			excel.importTable(isAssets, "Pos");
			excel.importTable(isAssets, "PosItems");

            if (Setting.indexLangDB == 1){		
				// table
				changeLanguageTable("Accounts");	
				changeLanguageTable("Customers");	
				changeLanguageTable("Hosts");	
				changeLanguageTable("Tables");	
				changeLanguageTable("Parts");	
				changeLanguageTable("Groups");	
				changeLanguageTable("Materials");	
				changeLanguageTable("Stores");	
				changeLanguageTable("Notes");	
                changeLanguageTable("Printers");
				changeLanguageTable("Taxes");
			}else if (Setting.indexLangDB == 3){		
				// table
				changeLanguageTable("Accounts");	
				changeLanguageTable("Accounts", R.raw.accounts_tr);
			}

			// The demo flag is saved only after all imports and translations succeed; an exception
			// skips it.
			Setting.setDemoDB(true);
		
		}catch(Exception e){
			Global.addError("077", e);
		}				
	}
	
	// startAccountDef
	@Override
	public void startAccountDef(){
		// After the base setup, the seed tables are translated by Setting.indexLangDB: 1
		// translates Accounts, Customers and Stores, and 3 translates Accounts and then applies
		// accounts_tr. Any other value leaves the tables as created.
		super.startAccountDef();

		if (Setting.indexLangDB == 1){
			// table
			changeLanguageTable("Accounts");
			changeLanguageTable("Customers");
			changeLanguageTable("Stores");
		}else if (Setting.indexLangDB == 3){
			// table
			changeLanguageTable("Accounts");
			changeLanguageTable("Accounts", R.raw.accounts_tr);
		}
	}	

	/**
	 * Builds a new Excel helper on Const.defPath for each call and applies the given raw resource
	 * to the table; failures are logged under their own code and do not stop the caller's
	 * sequence.
	 */
	public void changeLanguageTable(String table, int fileID){
		
		try{
            Excel excel = new Excel(Const.defPath, true);
            excel.changeLanguageTable(table, fileID);

        }catch(Exception e){
			ArbDbGlobal.addError("0151", e);
		}
	}		
	
	/**
	 * Sums Debit and Credit over every entry-bond item whose account is in the list
	 * Global.getParentAcccount returns for Setting.accountBox, and returns debit minus credit. For
	 * example, debits of 500 and credits of 120 give 380; no rows or an error give 0.0.
	 */
	private double getBalanceBox(){
		ArbDbCursor c = null;
		
		try{			
	    	String sql = " select EntryBondsItems.Debit, EntryBondsItems.Credit from EntryBonds ";
    		sql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
    		// The account list is inserted into the IN clause as returned, so getParentAcccount
    		// must yield a valid SQL value list.
    		sql += " where EntryBondsItems.AccountGUID in (" + Global.getParentAcccount(Setting.accountBox) + ") ";	
		    
	    	try {
		    	c = Global.con.rawQuery(sql);

		    	double debit = 0;
		    	double credit = 0;
		    	
				c.moveToFirst();
				while (!c.isAfterLast()) {
					debit += c.getDouble("Debit");
					credit += c.getDouble("Credit");
				    c.moveToNext();
		    	}
				
				double balance = debit - credit;
				
				if (balance == 0) return 0.0;
				else return balance;
	    		
	    	}finally {
	    		if (c != null) c.close();
	    	}							
	    
		}catch(Exception e){
	    	Global.addError("249", e);
		}	
	    
	    // Reached only after an exception, since both paths inside the try return.
	    return 0.0;
	}		

	/**
	 * Works like getBalanceBox but uses Setting.accountBank; for example, debits of 200 and
	 * credits of 350 give -150.
	 */
	private double getBalanceBank(){
		ArbDbCursor c = null;
		
		try{			
	    	String sql = " select EntryBondsItems.Debit, EntryBondsItems.Credit from EntryBonds ";
    		sql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
    		sql += " where EntryBondsItems.AccountGUID in (" + Global.getParentAcccount(Setting.accountBank) + ") ";	
		    
	    	try {
		    	c = Global.con.rawQuery(sql);

		    	double debit = 0;
		    	double credit = 0;
		    	
				c.moveToFirst();
				while (!c.isAfterLast()) {
					debit += c.getDouble("Debit");
					credit += c.getDouble("Credit");
				    c.moveToNext();
		    	}
				
				double balance = debit - credit;
				
				if (balance == 0) return 0.0;
				else return balance;
	    		
	    	}finally {
	    		if (c != null) c.close();
	    	}							
	    
		}catch(Exception e){
	    	Global.addError("249", e);
		}	
	    
	    return 0.0;
	}		
	
	/**
	 * Returns the sum of TotalNet over POS bills with StateBill 2 that are not exported and belong
	 * to the current Global.userGUID, or 0.0 when no row comes back or the query fails.
	 */
	private double getBalancePOS(){
		ArbDbCursor c = null;
		
		try{			
	    	String sql =  " select sum(TotalNet) as Total from Pos ";
	    		sql += " where (StateBill = " + Integer.toString(2) + ") ";
	    		sql += " and (IsExport = 0) ";
	    		// The user GUID is put straight into the SQL, so only the current user's bills are
	    		// summed.
	    		sql += " and (UserGUID = '" + Global.userGUID + "') ";

	    	try {
		    	c = Global.con.rawQuery(sql);
	    		
		    	c.moveToFirst();
				if (!c.isAfterLast()) {
					return c.getDouble("Total");
		    	}
	    		
	    	}finally {
	    		if (c != null) c.close();
	    	}							
	    
		}catch(Exception e){
	    	Global.addError("249", e);
		}	
	    
	    return 0.0;
	}		
		
    /**
     * Captures the style index before the reloads, refreshes user rights before the base setUser,
     * then reloads language, balances and status, rebuilds the menus, changes the server and
     * reapplies the style. Permission requests follow, and the start message shows only in Account
     * mode while Setting.getStartApp is below 2.
     */
    @Override
	public void setUser(String userGUID, String userName, boolean isAdmin){
    	try{
    		int i = Setting.styleIndex;
			// User rights must be reloaded before startPart below, because every menu builder
			// calls User.isView.
			User.reload(isAdmin);
				
			super.setUser(userGUID, userName, isAdmin);
			
			// Per-user settings are reloaded only when Global.isApplication is true.
			if (Global.isApplication())
				Setting.reloadSettingUser();

			reloadLang();
			reloadBalance();
			setStatusMain(userName);
			
			// Load parts
			startPart();

			// change server web
			changeServer();

			// enableStyle
			reloadStyleInforce(i);

			permissionREAD_PHONE_STATE();
			permissionBLUETOOTH();
            permissionFullWifi();

			// showMessageStart
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account && Setting.getStartApp() < 2)
				showMessageStart(); 
   
		}catch(Exception e){
	    	Global.addError("250", e);
		}				
	}
	
    /**
     * Runs reloadStyle twice: first with styleIndex 0 and styleIndexOld set to the captured value,
     * then with the current index and styleIndexOld 0. For example, a captured 3 and a current 5
     * give passes of (old 3, new 0) and then (old 0, new 5).
     */
    private void reloadStyleInforce(int i){
    	try{
	    	int j = Setting.styleIndex;
	    	
	    	Setting.styleIndexOld = i;
	    	Setting.styleIndex = 0;
	    	reloadStyle();
	    	
	    	// setStyle
	    	Setting.styleIndexOld = 0;
	    	Setting.styleIndex = j;
	    	reloadStyle();

	   	}catch(Exception e){
	    	Global.addError("250", e);
		}				
	}
    
    /**
     * Hides all three quick-balance labels when Setting.isShowBalancesQuick is off. Otherwise the
     * box balance shows in Account, Distribution and Pocket modes, while the bank and POS sales
     * totals show only in Account and Distribution. Each label is hidden when its value is exactly
     * zero.
     */
    @Override
    public void reloadBalance(){
    	try{
    		if (!Setting.isShowBalancesQuick){
    			findViewById(R.id.textBalanceAcc).setVisibility(View.GONE);
    			findViewById(R.id.textBalanceBank).setVisibility(View.GONE);
    			findViewById(R.id.textBalancePOS).setVisibility(View.GONE);
    		}else{
    			// Show Balance
    			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account ||
						TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution ||
    					TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket){
	    			// The label text is the account's name, read from Accounts by GUID with an
	    			// empty-string default, then ": " and the balance formatted by
	    			// ArbDbFormat.price.
	    			TextView textBalanceAcc = findViewById(R.id.textBalanceAcc);
	    			
					double balance = getBalanceBox();
	    			String name = Global.con.getValueStr("Accounts", Global.getFieldName(),
                            "GUID = '" + Setting.accountBox + "'", "");
					textBalanceAcc.setText(name + ": " + ArbDbFormat.price(balance));

					if (balance == 0) textBalanceAcc.setVisibility(View.GONE);
					else textBalanceAcc.setVisibility(View.VISIBLE);
    			}
 	    		
    			// Bank balance uses the same lookup and zero-hiding rule as the box balance, but
    			// with Setting.accountBank.
    			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || 
						TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution){    
    				TextView textBalanceBank = findViewById(R.id.textBalanceBank);
    	    			
					double balance = getBalanceBank();
	    			String name = Global.con.getValueStr("Accounts", Global.getFieldName(),
                            "GUID = '" + Setting.accountBank + "'", "");
					textBalanceBank.setText(name + ": " + ArbDbFormat.price(balance));

					if (balance == 0) textBalanceBank.setVisibility(View.GONE);
					else textBalanceBank.setVisibility(View.VISIBLE);
    			}
 	    		
    			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || 
						TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution){   				
	    			TextView textBalancePOS = findViewById(R.id.textBalancePOS);
	    			
					// The POS label shows the current user's unexported sales total from
					// getBalancePOS.
					double balance = getBalancePOS();
					textBalancePOS.setText(getLang(R.string.sales) + ": " + ArbDbFormat.price(balance));

					if (balance == 0) textBalancePOS.setVisibility(View.GONE);
					else textBalancePOS.setVisibility(View.VISIBLE);
    			} 			
    		}
    		
		}catch(Exception e){
	    	Global.addError("251", e);
		}				
    }	
    
	/**
	 * Applies first-run language changes by Setting.indexLangDB. A value of 1 turns on
	 * right-to-left and Latin names, saves both flags and translates printers, patterns and users.
	 * A value of 3 translates the pattern tables and applies the Turkish resource files, then
	 * shows a thank-you dialog. Any other value only logs English.
	 */
	@Override
	public void setStartLang(){
		try{		
			if (Setting.indexLangDB == 1){
				Global.addMes("setStartLang: Arabic");
				
				Setting.isUseRightLang = true;
				Setting.isShowLatinName = true;

				Setting.setBool("isUseRightLang", Setting.isUseRightLang);
				Setting.setBool("isShowLatinName", Setting.isShowLatinName);

				changeLanguageTable("Printers");

				changeLanguageTable("BillsPatterns");
                changeLanguageTable("BondsPatterns");
				changeLanguageTable("PosPatterns");
	
				changeLanguageTable("Users");
			}else if (Setting.indexLangDB == 3){
				Global.addMes("setStartLang: Turkish");

				changeLanguageTable("BillsPatterns");
                changeLanguageTable("BondsPatterns");
                // Each pattern table is translated first and then overwritten from its Turkish
                // resource file.
                changeLanguageTable("BillsPatterns", R.raw.bills_patterns_tr);
                changeLanguageTable("BondsPatterns", R.raw.bonds_patterns_tr);

                showMessageDialog(R.string.thank_translation_tr);
			}else
				Global.addMes("setStartLang: English");

		}catch (Exception e) {
			Global.addError("252", e);
	    }		
	}	
	
	/**
	 * Reloads the layout language and the style after settings change; when Global.isAppSync is on
	 * and isContact is off, it returns to the login screen.
	 */
	public void changeSetting(){
		try {
			reloadLanguageLayout();
			
			reloadStyle();

			// if save sync
			if (Global.isAppSync() && !isContact){
				Global.addMes("changeSetting: logout");
				
				showLogin();
			}
		}catch (Exception e) {
			Global.addError("253", e);
	    }
	}			

	/**
	 * The help activity opens only when Setting.isStartHelp is on in Account mode, and
	 * Setting.setStartHelp is called before the activity starts.
	 */
	@Override
	public void showStartHelp(){
        try{
            if (Setting.isStartHelp && TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account){
                Setting.setStartHelp();
                startActivity(new Intent(this, HelpActivity.class));
            }

        }catch (Exception e) {
            Global.addError("515", e);
        }
	}

    /**
     * Closes the shared printer before the base onDestroy, so the printer created in showProgram
     * is released when the activity goes away.
     */
    @Override
    public void onDestroy(){
        if (Global.printerGlobal != null){
            Global.printerGlobal.close();
            Global.addMes("printerGlobal: Destroy");
        }

        super.onDestroy();
    }
}
