/*
 * Edits rows of the Users table together with per-user permission lists grouped into tabs.
 * startSetting binds the views and builds the tabs through setTab according to TypeApp.modeApp.
 * getRecord and clearRow call reloadDetails, which rebuilds the six UsersAdapter lists (cards,
 * orders, bills, bonds, reports, general) for currentGuid. Inserts bind all four fields, while
 * updates take their SQL from modifiedRowSql and their values from modifiedRowFiled, which must
 * agree on whether Password is included. A loaded user's password boxes hold the holdPassword
 * placeholder, and saveDetails deletes the user's UserOptions rows and then calls saveDetails on
 * every adapter.
 */
package com.taldavik.accapp;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.taldavik.acclib.PrintersEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbstandard.ArbSecurity;

public class CardUsers extends ArbDbCardGeneral {
    // Placeholder shown in the password fields while the stored password is left unchanged
    private final String holdPassword = "{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}";
	private EditText editPassword;
	private EditText editConfirmPassword;
	private EditText editAddress;
	private PrintersEdit editPrinters;
	private CheckBox checkIsAdmin;

	/**
	 * These six adapters are replaced on every reloadDetails, and saveDetails uses all of them, so
	 * a save relies on a reload having built them first.
	 */
	public UsersAdapter cardsAdapter;
	public UsersAdapter ordersAdapter;
	public UsersAdapter billsAdapter;
	public UsersAdapter bondsAdapter;
	public UsersAdapter reportsAdapter;
	public UsersAdapter generalAdapter;

	@Override
	public void loadCreate() {
		//Write Open Form
		setContentView(R.layout.card_users);
		startSetting();
	}

	@Override
	public void startSetting() {
		try {

            maxDemo   = 2;


			//Write Edits
			titleText   = Global.lang.getLang(R.string.card_users);
			tableName  = "Users";
			isAdd       = User.isAdd("card_users");
			isModified   = User.isModified("card_users");
			isDelete = User.isDelete("card_users");
			


			// Four slots filled at indexes 0 to 3 below; the array size must match the number of
			// addDeleteTable calls.
			deleteTable = new ArbDbSearchActivity.DeleteTables[4];
			addDeleteTable(0, "Bills");
			addDeleteTable(1, "Pos");
			addDeleteTable(2, "Bonds");
			addDeleteTable(3, "EntryBonds");


			// codeField points the base class at the Number column as this card's code.
			codeField      = "Number";


			//Set Const
			editPassword        = (EditText) findViewById(R.id.editPassword);
			editConfirmPassword = (EditText) findViewById(R.id.editConfirmPassword);
			editAddress         = (EditText) findViewById(R.id.editAddress);
			checkIsAdmin        = (CheckBox) findViewById(R.id.checkIsAdmin);



			editPrinters       = (PrintersEdit) findViewById(R.id.editPrinters);
			editPrinters.textViewID   = R.id.textPrinters;
			// The printer picker gets its label view id before execute(this) is called with this
			// activity.
			editPrinters.execute(this);


			// The tabs are built once here, so which tabs exist depends on TypeApp.modeApp at the
			// time the screen starts.
			setTab();

		} catch (Exception error) {
			Global.addError("190", error);
		}
		/*--------------------------------------------------------------------------------------*/
		//go last
		super.startSetting();
	}

	@Override
	public void setStartFields() {
		//Write Database Fields
		addField("Address",       TTypeField.String);
        addField("Password",      TTypeField.String);
		addField("PrinterGUID",   TTypeField.Guid);
		addField("IsAdmin",       TTypeField.Boolean);

		/*------------------------------------------------*/
	}

	//Clear Fields
	@Override
	public void clearRow(boolean isAll) {
		super.clearRow(isAll);

		try {
			//Clear Fields
			editPassword.setText("");
			editConfirmPassword.setText("");
			editAddress.setText("");
			editPrinters.clear();
			checkIsAdmin.setChecked(false);
            // The admin box is re-enabled because getRecordFiled disables it for one fixed user
            // GUID, and a cleared record must be editable again.
            checkIsAdmin.setEnabled(true);

			/*------------------------------------------------*/

			//Clear Details
			reloadDetails();
			/*------------------------------------------------*/
		} catch (Exception error) {
			Global.addError("191", error);
		}
	}

	//Set Table to Filed
	@Override
    public void getRecordFiled(ArbDbCursor data) {
		try {
			//Set Cursor to Fields
			editAddress.setText(data.getStr("Address"));
			// The stored password is never shown. Both boxes get the same placeholder, so
			// isCheckBeforeAddModified passes and modifiedRowSql leaves Password out unless a new
			// password is typed.
			editPassword.setText(holdPassword);
			editConfirmPassword.setText(holdPassword);
			editPrinters.setGUID(data.getGuid("PrinterGUID"));
			checkIsAdmin.setChecked(data.getBool("IsAdmin"));
            // The admin box is locked for a single fixed GUID, and clickDeleteRow treats that
            // disabled state as the sign of the user whose deletion is refused.
            checkIsAdmin.setEnabled(!"8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2".equals(data.getGuid("GUID")));
			/*------------------------------------------------*/
		} catch (Exception error) {
			Global.addError("192", error);
		}
	}

	//Load record and its details
	@Override
	public void getRecord(String guid) {
		// The details are rebuilt after the base load so the permission lists follow the record
		// just loaded.
		super.getRecord(guid);
		reloadDetails();
	}

	//Fill Command
	@Override
	public void addRowFiled(ArbDbStatement command, int i) {
		// Insert binding follows the column order of setStartFields after the base class's slots.
		// Entering with i = 3, Address binds at 4, Password at 5, PrinterGUID at 6 and IsAdmin at
		// 7. Unlike modifiedRowFiled, this method returns nothing.
		i++;
		try {
			//Set Command to Fields
			command.bindStr(i,  editAddress.getText().toString());
            i++;
			// The typed password is trimmed, passed through Global.encrypt, and the result is
			// trimmed again before binding.
			command.bindStr(i,  Global.encrypt(editPassword.getText().toString().trim()).trim());
            i++;
			command.bindGuid(i, editPrinters.getGUID());
            i++;
			command.bindBool(i, checkIsAdmin.isChecked());

			/*------------------------------------------------*/
		} catch (Exception error) {
			Global.addError("194", error);
		}
	}

	@Override
	public String modifiedRowSql() {
		// The fragment lists columns in the exact order modifiedRowFiled binds them. With a new
		// password, Password comes first and four values are bound; with the placeholder only
		// Address, PrinterGUID and IsAdmin follow.
		return (!editPassword.getText().toString().equals(holdPassword)) ?
                ", Password = ?, Address = ?, PrinterGUID = ?, IsAdmin = ? " :
                ", Address = ?, PrinterGUID = ?, IsAdmin = ? ";
	}


	//Fill Command
	@Override
	public int modifiedRowFiled(ArbDbStatement command, int i) {
        try {
            //Set Command to Fields
            if(!editPassword.getText().toString().equals(holdPassword)) {
                command.bindStr(++i, Global.encrypt(editPassword.getText().toString()).trim());
            }
            command.bindStr(++i, editAddress.getText().toString());
            command.bindGuid(++i, editPrinters.getGUID());
            command.bindBool(++i, checkIsAdmin.isChecked());

			/*------------------------------------------------*/
		} catch (Exception error) {
			Global.addError("195", error);
		}
		return i;
	}


	@Override
	public boolean isCheckBeforeAddModified() {

		try {
			//Check Const
			String mygGuid = editPassword.getText().toString();
			final String holdPass = editConfirmPassword.getText().toString();
			if (!holdPass.equals(mygGuid)) {
				Global.addMes("------------------Error: Password----------------");
				Global.showMes(R.string.meg_check_Password);
				return false;
			}

		} catch (Exception error) {
			Global.addError("193", error);
		}
		/*--------------------------------------------------------------------------------------------------*/
		return true;
	}

	private void setTab() {
		try {
			TabHost tabs = (TabHost) findViewById(R.id.tab_host);
			// TabHost.setup must run before addTab on a TabHost taken from the layout by id.
			tabs.setup();

			//Main
			TabHost.TabSpec spec = tabs.newTabSpec("tabMain");
			spec.setIndicator(Global.lang.getLang(R.string.main));
			spec.setContent(R.id.tabMain);
			tabs.addTab(spec);

			//Orders
			spec = tabs.newTabSpec("tabOrders");
			spec.setIndicator(Global.lang.getLang(R.string.orders));
			spec.setContent(R.id.tabOrders);
			if((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) || (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution))
				tabs.addTab(spec);

			//Cards
			spec = tabs.newTabSpec("tabCards");
			spec.setIndicator(Global.lang.getLang(R.string.cards));
			spec.setContent(R.id.tabCards);
            if( (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) ||
                    (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) ||
                    (TypeApp.modeApp == ArbDbTypeApp.ModeApp.EMR) ||
                    (TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR) )
                tabs.addTab(spec);

			//Bills
			spec = tabs.newTabSpec("tabBills");
			spec.setIndicator(Global.lang.getLang(R.string.bills));
			spec.setContent(R.id.tabBills);
			if((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) || (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution))
				tabs.addTab(spec);

			//Bonds
			spec = tabs.newTabSpec("tabBonds");
			spec.setIndicator(Global.lang.getLang(R.string.bonds));
			spec.setContent(R.id.tabBonds);
			if((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) || (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution))
				tabs.addTab(spec);

			//Reports
			spec = tabs.newTabSpec("tabReports");
			spec.setIndicator(Global.lang.getLang(R.string.reports));
			spec.setContent(R.id.tabReports);
			if((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) || (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution))
				tabs.addTab(spec);

			//General
			spec = tabs.newTabSpec("tabGeneral");
			spec.setIndicator(Global.lang.getLang(R.string.general));
			spec.setContent(R.id.tabGeneral);
			tabs.addTab(spec);
		} catch (Exception error) {
			Global.addError("196", error);
		}
	}

	/**
	 * All six adapters are rebuilt from scratch. Each reload catches its own errors, so a failure
	 * in one list does not stop the ones after it.
	 */
	public void reloadDetails() {
		try {
			reloadDetailCards();
			reloadDetailOrders();
			reloadDetailBills();
			reloadDetailBonds();
			reloadDetailReports();
			reloadDetailGeneral();

		} catch (Exception error) {
			Global.addError("197", error);
		}
	}

	@Override
	public void saveDetails(final String guid) {
		// The base save runs first. The user's old UserOptions rows are then removed before each
		// adapter's saveDetails is called with the same guid, in the order orders, cards, bills,
		// bonds, reports, general.
		super.saveDetails(guid);

		try {
			//Delete Old setting
			String str = "delete from UserOptions where ParentGUID = '" + guid + "'";
			Global.con.execute(str);

			//Save Detail
			ordersAdapter.saveDetails(guid);
			cardsAdapter.saveDetails(guid);
			billsAdapter.saveDetails(guid);
			bondsAdapter.saveDetails(guid);
			reportsAdapter.saveDetails(guid);
			generalAdapter.saveDetails(guid);

		} catch (Exception error) {
			Global.addError("198", error);
		}
	}

    private void reloadDetailCards(){
        try {
            ListView listView = (ListView) findViewById(R.id.listUserCards);
            // The key and name arrays are parallel, so the entry at index n of one pairs with
            // index n of the other and both must change together. HR and EMR get their own short
            // lists, and every other mode gets the full card list.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR) {
                final String[] key = {"appointments", "card_employees", "card_salary_system", "card_users"};
                final String[] name = {Global.lang.getLang(R.string.appointments),
                        Global.lang.getLang(R.string.card_employees),
                        Global.lang.getLang(R.string.calculating_salary_system),
                        Global.lang.getLang(R.string.card_users)};

                cardsAdapter = new UsersAdapter(this, currentGuid, name, key, true);
            }
            else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.EMR) {
                final String[] key = {"appointments", "card_patients", "card_type_appointments", "reviews", "card_users"};
                final String[] name = {Global.lang.getLang(R.string.appointments),
                        Global.lang.getLang(R.string.card_patients),
                        Global.lang.getLang(R.string.types_appointments),
                        Global.lang.getLang(R.string.reviews),
                        Global.lang.getLang(R.string.card_users)};

                cardsAdapter = new UsersAdapter(this, currentGuid, name, key, true);
            }
            else {
                final String[] key = {"chart_accounts", "chart_materials", "card_accounts",
                        "card_customers", "card_waiters", "card_tables", "card_parts", "card_groups",
                        "card_materials", "card_stores", "card_taxes", "card_prices",
                        "card_printers", "card_notes", "card_appointments", "card_type_appointments",
                        "smart_materials", "barcode_printer",
                        "card_users"};
                final String[] name = {Global.getLang(R.string.chart_accounts),
                        Global.getLang(R.string.chart_materials),
                        Global.lang.getLang(R.string.card_accounts),
                        Global.lang.getLang(R.string.card_customers),
                        Global.lang.getLang(R.string.card_waiters),
                        Global.lang.getLang(R.string.card_tables),
                        Global.lang.getLang(R.string.card_parts),
                        Global.lang.getLang(R.string.card_groups),
                        Global.lang.getLang(R.string.card_materials),
                        Global.lang.getLang(R.string.card_stores),
                        Global.lang.getLang(R.string.card_taxes),
                        Global.lang.getLang(R.string.card_prices),
                        Global.lang.getLang(R.string.card_printers),
                        Global.lang.getLang(R.string.card_notes),
                        getLang(R.string.card_appointments),
                        getLang(R.string.types_appointments),
                        getLang(R.string.smart_input),
                        getLang(R.string.barcode_printer),
                        Global.lang.getLang(R.string.card_users)};

                cardsAdapter = new UsersAdapter(this, currentGuid, name, key, true);
            }
            // The adapter chosen above is always attached, because every branch assigns
            // cardsAdapter.
            listView.setAdapter(cardsAdapter);
        }catch (Exception error){
            Global.addError("199", error);
        }
    }

	private void reloadDetailOrders() {
		try {
            // Keys are pattern GUIDs and names come from the column that Global.getFieldName
            // returns, aliased as Name. Only patterns with IsView = 1 are listed, sorted by Type
            // and then Ord.
            String str = " select GUID, " + Global.getFieldName() +
                    " as Name from PosPatterns " +
                    " where IsView = 1 " +
                    " order by Type, Ord ";
			ArbDbCursor cursor = null;
			try {
				cursor = Global.con.rawQuery(str);

				// The arrays are sized by the row count, and i starts at -1 so the first row lands
				// at index 0. With no matching patterns both arrays are empty and the list shows
				// nothing.
				final int count = cursor.getCountRow();
				final String[] key = new String[count];
				final String[] name = new String[count];

				int i = -1;
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					key[++i] = cursor.getGuid("GUID");
					name[i] = cursor.getStr("Name");
				}
				final ListView listView = (ListView) findViewById(R.id.listUserOrders);
				ordersAdapter = new UsersAdapter(this, currentGuid, name, key, true);
				listView.setAdapter(ordersAdapter);
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception error) {
			Global.addError("201", error);
		}
	}

	private void reloadDetailBills() {
		try {
            // This follows the same query and fill pattern as the orders list, but reads
            // BillsPatterns.
            String str = " select GUID, " + Global.getFieldName() +
                    " as Name from BillsPatterns " +
                    " where IsView = 1 " +
                    " order by Type, Ord ";
			ArbDbCursor cursor = null;
			try {
				cursor = Global.con.rawQuery(str);

				final int count = cursor.getCountRow();
				final String[] key = new String[count];
				final String[] name = new String[count];

				int i = -1;
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					key[++i] = cursor.getGuid("GUID");
					name[i] = cursor.getStr("Name");
				}
				final ListView listView = (ListView) findViewById(R.id.listUserBills);
				billsAdapter = new UsersAdapter(this, currentGuid, name, key, true);
				listView.setAdapter(billsAdapter);
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception error) {
			Global.addError("201", error);
		}
	}

	private void reloadDetailBonds() {
		try {
            // This follows the same pattern as the orders and bills lists, but reads BondsPatterns
            // and puts two fixed entries before the patterns.
            String str = " select GUID, " + Global.getFieldName() +
                    " as Name from BondsPatterns " +
                    " where IsView = 1 " +
                    " order by Type, Ord ";
			ArbDbCursor cursor = null;
			try {
				cursor = Global.con.rawQuery(str);

				final int count = cursor.getCountRow();
				// The two extra slots hold the entry-bond and opening entry-bond items ahead of
				// the patterns. With 3 pattern rows the arrays hold 5 entries, and the patterns
				// sit at indexes 2 to 4.
				final String[] key = new String[count+2];
				final String[] name = new String[count+2];

				int i = -1;
				key[++i] = "entry_bonds";
				name[i] = getLang(R.string.entry_bonds);

				key[++i] = "entry_open_bond";
				name[i] = getLang(R.string.open_entry_bond);

				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					key[++i] = cursor.getGuid("GUID");
					name[i] = cursor.getStr("Name");
				}
				final ListView listView = (ListView) findViewById(R.id.listUserBonds);
				bondsAdapter = new UsersAdapter(this, currentGuid, name, key, true);
				listView.setAdapter(bondsAdapter);
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception error) {
			Global.addError("202", error);
		}
	}

    private void reloadDetailReports() {
        try {
            // Report codes and their display names are parallel arrays of eleven entries each, so
            // a report is added or removed in both.
            final String[] code = {"sales_report",
                    "materials_report",
                    "bills_report",
                    "customer_Account_statement",
                    "account_statement",
                    "daily_movement_report",
                    "article_movement_report",
                    "materials_inventory_report",
                    "report_ledger",
                    "trial_balance",
                    "final_accounts"};
            final String[] name = {Global.lang.getLang(R.string.sales_report),
                    Global.lang.getLang(R.string.materials_report),
                    Global.lang.getLang(R.string.bills_report),
                    Global.lang.getLang(R.string.customer_account_statement),
                    Global.lang.getLang(R.string.account_statement),
                    Global.lang.getLang(R.string.daily_movement_report),
                    Global.lang.getLang(R.string.article_movement_report),
                    Global.lang.getLang(R.string.materials_inventory_report),
                    Global.lang.getLang(R.string.report_ledger),
                    Global.lang.getLang(R.string.trial_balance),
                    Global.lang.getLang(R.string.final_accounts)};

            final ListView listView = (ListView) findViewById(R.id.listUserReports);
            // The last constructor argument is false for the reports and general lists and true
            // for the cards, orders, bills and bonds lists.
            reportsAdapter = new UsersAdapter(this, currentGuid, name, code, false);
            listView.setAdapter(reportsAdapter);
        } catch (Exception error) {
            Global.addError("203", error);
        }
    }

	private void reloadDetailGeneral() {
		try {
			String[] key;
			String[] name;
			final ListView listView = (ListView) findViewById(R.id.listUserGeneral);
            // HR, EMR and Pocket modes list only the setting entry. Every other mode lists nine
            // general keys with matching names.
            if((TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR) || (TypeApp.modeApp == ArbDbTypeApp.ModeApp.EMR) || (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket)) {
                key = new String[] {"setting"};
                name = new String[]{Global.lang.getLang(R.string.acc_setting)};

                generalAdapter = new UsersAdapter(this, currentGuid, name, key, false);
            }
            else {
                key = new String[] {"sync", "sync_web", "setting", "merger_and_send_billing",
                        "appointments", "bills_patterns", "move_stores", "rotate_year", "rebuild"};

                name = new String[]{Global.lang.getLang(R.string.sync)
                        , Global.lang.getLang(R.string.sync_web),
                        Global.lang.getLang(R.string.acc_setting)
                        , Global.lang.getLang(R.string.merger_and_send_billing)
                        , Global.lang.getLang(R.string.appointments)
                        , Global.lang.getLang(R.string.accounting_patterns_management)
                        , getLang(R.string.stock_transfer)
                        , getLang(R.string.recycling_database)
                        , getLang(R.string.rebuild_database)};

                generalAdapter = new UsersAdapter(this, currentGuid, name, key, false);
            }
			listView.setAdapter(generalAdapter);
		} catch (Exception error) {
			Global.addError("204", error);
		}
	}

    @Override
    public void clickDeleteRow(){
        // A disabled admin box marks the locked user. A message is shown and the delete stops,
        // unless ArbSecurity.isDeveloper reports true, in which case the base delete still runs.
        if(!checkIsAdmin.isEnabled()) {
            ArbDbGlobal.showMes(R.string.meg_manager_deleted);
            if (!ArbSecurity.isDeveloper(this))
                return;
        }
        super.clickDeleteRow();

    }

}
