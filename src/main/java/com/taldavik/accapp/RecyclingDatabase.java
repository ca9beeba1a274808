/*
 * Builds a new accounting database from the one now open: the user names it, picks SQLite or MySQL
 * with server details, and ticks which parts to carry over. The new database is registered as a
 * row in the db table, opened through con, and given its schema from a raw script; rows are then
 * read from the current database through Global.con and written into con. Recycling copies users,
 * options and the ticked master tables, then writes opening account and material balances, while
 * export copies every table in DbTables.tablesAll. The tick states persist through Setting, read
 * after the parts list is built and written on OK and on finish. Both actions wait one second on a
 * worker thread, run the copy on the UI thread, close the current database and finish the
 * activity.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.taldavik.acclib.BillsPatternsEdit;
import com.taldavik.acclib.PricePolicySpinner;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbDatabaseManagement;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbPartActivity;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * Allows to recycling database.
 * 
 */
public class RecyclingDatabase extends ArbDbPartActivity
{
	/**
	 * Name stored in the Text column of the db table; checkNameDatabase rewrites it with a counter
	 * suffix until it is unique.
	 */
	private EditText editName;
	/**
	 * This and the next three inputs are only enabled while MySQL is chosen, and are read again by
	 * both createDatabase and openDatabase.
	 */
	private EditText editServer;
	private EditText editDatabase;
	private EditText editUsername;
	private EditText editPassword;
	private RadioButton radioSqlite;
	private RadioButton radioMysql;
	/**
	 * Its GUID picks the bills pattern whose default store and cash account setMaterialBalances
	 * copies into the opening bill.
	 */
	private BillsPatternsEdit editBillsPatterns;
	/**
	 * The selected index is passed to Materials.getCost to price each opening material line.
	 */
	private PricePolicySpinner spinnerPricePolicy;

	/**
	 * Connection to the newly created target database: importTable and the balance methods write
	 * through it, while all reads go through Global.con. It is set by openConnectionDB and read
	 * again when clickOK or clickExport logs its message.
	 */
	private ArbDbSQL con;
	/**
	 * Descriptor built by openDatabase from the inputs and consumed by openConnectionDB, which
	 * also chooses the schema script from its type.
	 */
	private ArbDbSQL.TConnection connection;
	
	/**
	 * These fields hold localized captions that double as keys for getCheckBoxPart. They stay
	 * empty until startPart fills them, so no checkbox can be looked up before that.
	 */
	private String materialBalancesID = "";
	private String accountBalancesID = "";
	private String accountsID = "";
	private String customersID = "";
	private String hostsID = "";
	private String tablesID = "";
	private String partsID = "";
	private String groupsID = "";
	private String materialsID = "";
	private String storesID = "";
	private String notesID = "";
	private String printersID = "";
	private String taxesID = "";
	private String pricesID = "";
	private String billsPatternsID = "";
	private String bondsPatternsID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recycling_database);

		try 
		{
			Global.setLayoutLang(this, R.id.layout_main);

			((TextView)findViewById(R.id.textTitle)).setText(Global.getLang(R.string.recycling_database));

			editName = (EditText)findViewById(R.id.editName);
			editServer = (EditText)findViewById(R.id.editServer);
			editDatabase = (EditText)findViewById(R.id.editDatabase);
			editUsername = (EditText)findViewById(R.id.editUsername);
			editPassword = (EditText)findViewById(R.id.editPassword);
			radioSqlite = (RadioButton)findViewById(R.id.radioSqlite);
			
			editBillsPatterns = (BillsPatternsEdit)findViewById(R.id.editBillsPatterns);
			editBillsPatterns.execute(this);
			// Preselects the bills pattern, so getGUID returns this value unless the user picks
			// another.
			editBillsPatterns.setGUID("8DC7CE8C-5275-5CD9-B2DD-89FD4D713CF2");
			
			spinnerPricePolicy = (PricePolicySpinner)findViewById(R.id.spinnerPricePolicy);
			spinnerPricePolicy.execute(this);
			// Preselects the third price policy entry as the default passed to Materials.getCost.
			spinnerPricePolicy.setSelection(2);

			radioSqlite = (RadioButton)findViewById(com.dalvevex.arbdatabase.R.id.radioSqlite);
			// Both listeners drive the same enable state: either event passes true only when MySQL
			// ends up selected, so the server inputs follow the chosen type.
			radioSqlite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{ 
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					changeTypeSQL(!radioSqlite.isChecked());
				}
			});      
			radioMysql = (RadioButton)findViewById(com.dalvevex.arbdatabase.R.id.radioMysql);
			radioMysql.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{ 
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					changeTypeSQL(radioMysql.isChecked());
				}
			});      

			ImageView imageMenu = (ImageView)findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new menu_click());

			// startPart must run before readSetting, because it sets the caption fields that
			// identify each checkbox.
			startPart();
			readSetting();

			Global.setColorLayout(this, R.id.layout_main, true);

			// Proposes a localized default name with the current year, then checkNameDatabase adds
			// a counter if that name is already taken.
			editName.setText(getTextDatabase());
			checkNameDatabase();

			// Starts with the server inputs disabled until a radio listener reports that MySQL is
			// selected.
			changeTypeSQL(false); 
		} 
		catch (Exception e) {Global.addError("334", e); }
	}

	/**
	 * Enables or disables the four MySQL connection inputs together; SQLite needs only the name.
	 */
	private void changeTypeSQL(boolean isEnable)
	{
		try
		{
			editServer.setEnabled(isEnable); 
			editDatabase.setEnabled(isEnable); 
			editUsername.setEnabled(isEnable); 
			editPassword.setEnabled(isEnable); 
		}
		catch (Exception e) {ArbDbGlobal.addError("0036", e);}
	}

	@Override
	public void startPart()
	{      
		try
		{
			restartButtonMain();

			LinearLayout linearLayout = (LinearLayout)findViewById(R.id.layout_parts);

			accountBalancesID = Global.getLang(R.string.account_balances);
			materialBalancesID = Global.getLang(R.string.material_balances);
			accountsID = Global.getLang(R.string.accounts);
			customersID = Global.getLang(R.string.customers);
			hostsID = Global.getLang(R.string.waiters);
			tablesID = Global.getLang(R.string.tables);
			partsID = Global.getLang(R.string.parts);
			groupsID = Global.getLang(R.string.groups);
			materialsID = Global.getLang(R.string.materials);
			storesID = Global.getLang(R.string.stores);
			notesID = Global.getLang(R.string.notes);
			printersID = Global.getLang(R.string.printers);
			taxesID = Global.getLang(R.string.taxes);
			pricesID = Global.getLang(R.string.quick_price);
			billsPatternsID = Global.getLang(R.string.bills_patterns);
			bondsPatternsID = Global.getLang(R.string.bonds_patterns);


			// The array order sets the order in which the sixteen options appear, and the captions
			// also serve as the keys for their checkboxes.
			String[] options = {accountBalancesID, materialBalancesID, accountsID, customersID, hostsID, tablesID, partsID, groupsID, materialsID, storesID, notesID, printersID, taxesID, pricesID, billsPatternsID, bondsPatternsID}; 
			linearLayout.addView(getPartMain(Global.getLang(R.string.options), options, options, false).view);
		}
		catch (Exception e) {Global.addError("119", e);}
	}

	/**
	 * These getters read the live checkbox state each time, so recyclingDatabase and writeSetting
	 * see whatever is ticked at that moment.
	 */
	private boolean isMaterialBalances() {return getCheckBoxPart(materialBalancesID).isChecked();}
	private boolean isAccountBalances() {return getCheckBoxPart(accountBalancesID).isChecked();}

	private boolean isAccounts() {return getCheckBoxPart(accountsID).isChecked();}
	private boolean isCustomers() {return getCheckBoxPart(customersID).isChecked();}
	private boolean isHosts() {return getCheckBoxPart(hostsID).isChecked();}
	private boolean isTables() {return getCheckBoxPart(tablesID).isChecked();}

	private boolean isParts() {return getCheckBoxPart(partsID).isChecked();}
	private boolean isGroups() {return getCheckBoxPart(groupsID).isChecked();}
	private boolean isMaterials() {return getCheckBoxPart(materialsID).isChecked();}
	private boolean isStores() {return getCheckBoxPart(storesID).isChecked();}

	private boolean isNotes() {return getCheckBoxPart(notesID).isChecked();}
	private boolean isPrinters() {return getCheckBoxPart(printersID).isChecked();}
	private boolean isTaxes() {return getCheckBoxPart(taxesID).isChecked();}
	private boolean isPrices() {return getCheckBoxPart(pricesID).isChecked();}
	private boolean isBillsPatterns() {return getCheckBoxPart(billsPatternsID).isChecked();}
	private boolean isBondsPatterns() {return getCheckBoxPart(bondsPatternsID).isChecked();}

	/**
	 * Restores each checkbox from its stored flag. Every flag defaults to true, so on first use
	 * all parts are ticked.
	 */
	private void readSetting()
	{
		try 
		{ 
			getCheckBoxPart(accountBalancesID).setChecked(Setting.getBool("isRecyclingAccountBalances", true)); 
			getCheckBoxPart(materialBalancesID).setChecked(Setting.getBool("isRecyclingMaterialBalances", true)); 

			getCheckBoxPart(accountsID).setChecked(Setting.getBool("isRecyclingAccounts", true)); 
			getCheckBoxPart(customersID).setChecked(Setting.getBool("isRecyclingCustomers", true)); 
			getCheckBoxPart(hostsID).setChecked(Setting.getBool("isRecyclingHosts", true)); 
			getCheckBoxPart(tablesID).setChecked(Setting.getBool("isRecyclingTables", true)); 

			getCheckBoxPart(partsID).setChecked(Setting.getBool("isRecyclingParts", true)); 
			getCheckBoxPart(groupsID).setChecked(Setting.getBool("isRecyclingGroups", true)); 
			getCheckBoxPart(materialsID).setChecked(Setting.getBool("isRecyclingMaterials", true)); 
			getCheckBoxPart(storesID).setChecked(Setting.getBool("isRecyclingStores", true)); 
			
			getCheckBoxPart(notesID).setChecked(Setting.getBool("isRecyclingNotes", true)); 
			getCheckBoxPart(printersID).setChecked(Setting.getBool("isRecyclingPrinters", true)); 
			getCheckBoxPart(taxesID).setChecked(Setting.getBool("isRecyclingTaxes", true)); 
			getCheckBoxPart(pricesID).setChecked(Setting.getBool("isRecyclingPrices", true)); 
			getCheckBoxPart(billsPatternsID).setChecked(Setting.getBool("isRecyclingBillsPatterns", true)); 
			getCheckBoxPart(bondsPatternsID).setChecked(Setting.getBool("isRecyclingBondsPatterns", true)); 
		}
		catch (Exception e) {Global.addError("334", e); }
	}  

	/**
	 * Stores every checkbox under the same keys that readSetting reads, so the choices return the
	 * next time the screen opens.
	 */
	private void writeSetting()
	{
		try 
		{   
			Setting.setBool("isRecyclingAccountBalances", isAccountBalances());
			Setting.setBool("isRecyclingMaterialBalances", isMaterialBalances());
			
			Setting.setBool("isRecyclingAccounts", isAccounts());
			Setting.setBool("isRecyclingCustomers", isCustomers());
			Setting.setBool("isRecyclingHosts", isHosts());
			Setting.setBool("isRecyclingTables", isTables());
			
			Setting.setBool("isRecyclingParts", isParts());
			Setting.setBool("isRecyclingGroups", isGroups());
			Setting.setBool("isRecyclingMaterials", isMaterials());
			Setting.setBool("isRecyclingStores", isStores());
			
			Setting.setBool("isRecyclingNotes", isNotes());
			Setting.setBool("isRecyclingPrinters", isPrinters());
			Setting.setBool("isRecyclingTaxes", isTaxes());
			Setting.setBool("isRecyclingPrices", isPrices());
			Setting.setBool("isRecyclingBillsPatterns", isBillsPatterns());
			Setting.setBool("isRecyclingBondsPatterns", isBondsPatterns());
		}
		catch (Exception e) {Global.addError("335", e);}
	}

	/**
	 * Saves the choices on every exit path, including the menu image and the finish call that
	 * follows a completed copy.
	 */
	@Override
	public void finish() 
	{
		writeSetting();
		super.finish();
	}

	/**
	 * Default database name: the localized word for database, a space, and the current year.
	 */
	private String getTextDatabase()
	{
		return Global.getLang(R.string.database) + " " + Global.getYearNow();
	}

	// Appends a counter to the entered name until no database with that name exists
	private String checkNameDatabase()
	{
		try 
		{      
			String database = editName.getText().toString().trim();
			String name = database;
			int i = 0;
			// Example: if Shop and Shop(1) already exist, the loop tries Shop, then Shop(1), and
			// stops at Shop(2). Single quotes are doubled so the name stays a valid SQL string
			// literal.
			while (ArbDbGlobal.conDB.getCount("db", "Text = '" + name.replace("'", "''") + "'") > 0) 
			{ 
				i++;
				name = database + "(" + Integer.toString(i) + ")";
			}
			editName.setText(name);
			return name;
		}
		catch (Exception e) 
		{
			// On failure it returns a fresh GUID as the name and leaves the text field unchanged.
			Global.addError("088", e); 
			return Global.newGuid();
		}
	}

	/**
	 * Registers the new database as one row in the db table of ArbDbGlobal.conDB. Errors are only
	 * logged, so the caller still goes on to openDatabase.
	 */
	private void createDatabase(String newName)
	{
		try 
		{
			String server = editServer.getText().toString().trim();
			String database = editDatabase.getText().toString().trim();
			String username = editUsername.getText().toString().trim();
			String password = editPassword.getText().toString().trim();

			String sql = " insert into db " + 
			" (Text, Server, Database, Username, Password, Date, Type, IsView, GUID) " +
			" values (?, ?, ?, ?, ?, ?, ?, ?, ?) ";

			SQLiteStatement insert = ArbDbGlobal.conDB.con.compileStatement(sql);
			insert.bindString(1, newName);
			insert.bindString(2, server);
			insert.bindString(3, database);
			insert.bindString(4, username);
			// The password is stored encrypted; openDatabase encrypts the same trimmed text again
			// for the connection descriptor.
			insert.bindString(5, ArbDbGlobal.encrypt(password));
			insert.bindString(6, ArbDbGlobal.getDateNow());

			// 0 = SQLite, 1 = MySQL
			if (radioSqlite.isChecked()) 
				insert.bindLong(7, 0L);
			else
				insert.bindLong(7, 1L);

			// IsView is always set to 1 for databases created here.
			insert.bindLong(8, 1);
			insert.bindString(9, Global.newGuid());

			insert.executeInsert();
			insert.close();
		} 
		catch (Exception e) {Global.addError("088", e);}
	}

	/**
	 * Opens the target through the connection built by openDatabase and runs the schema script for
	 * its type. Returns true only when open succeeds and the script call does not throw; otherwise
	 * the driver message is logged.
	 */
	private boolean openConnectionDB()
	{
		try 
		{
			con = new ArbDbSQL(this, connection);

			if (con.open()) 
			{
				Toast.makeText(this, com.dalvevex.arbdatabase.R.string.android_open_database, Toast.LENGTH_SHORT).show();
				if (connection.type == ArbDbSQL.TypeSQL.SQLite)
				{
					con.executeFile(R.raw.tables_sqlite);
				}
				else
				{
					con.executeFile(R.raw.tables_mysql);
				}

				return true;
			}
			else 
			{
				Global.addMes("openConnectionDB: Error"); 
				Global.addMes(con.message()); 
				Global.addMes("openConnectionDB: Error------------------------------------------------------"); 
			}
		}
		catch (Exception e) {ArbDbGlobal.addError("0036", e);}

		return false;
	}

	/**
	 * Must run after createDatabase: the id is derived from the db table's row count, which
	 * already includes the new row.
	 */
	private boolean openDatabase(String name)
	{
		try 
		{
			String server = editServer.getText().toString().trim();
			String database = editDatabase.getText().toString().trim();
			String username = editUsername.getText().toString().trim();
			String password = editPassword.getText().toString().trim();

			// Example: with three databases registered before createDatabase, the count is now
			// four and id becomes 3.
			int id = ArbDbGlobal.conDB.getCount("db", "") - 1;

			connection = new ArbDbSQL.TConnection(id);

			if (radioSqlite.isChecked())
				connection.type = ArbDbSQL.TypeSQL.SQLite;
			else
				connection.type = ArbDbSQL.TypeSQL.MySQL;

			connection.server = server;
			connection.username = username;
			connection.password = ArbDbGlobal.encrypt(password);
			// The database name is only set for MySQL; for SQLite the field keeps whatever
			// TConnection sets by default.
			if (!radioSqlite.isChecked()) connection.database = database;
			connection.text = name;

			return openConnectionDB(); 
		} 
		catch (Exception e) {ArbDbGlobal.addError("0036", e); return false;}
	}

	/**
	 * Returns the column names of a table in the target database, read from index 1 of each row of
	 * getColumnsName. The first pass only counts the rows to size the array, and the second pass
	 * fills it. Returns null on error.
	 */
	private String[] getFieldTable(String nameTable)
	{
		try 
		{
			ArbDbCursor c = null;
			int count = 0;

			try 
			{
				c = con.getColumnsName(nameTable);

				c.moveToFirst();
				while (c.isAfterLast() == false) 
				{					
					c.getStr(1);

					c.moveToNext();
					count++;
				}
			}
			finally
			{
				if (c != null) c.close();
			}

			String[] result = new String[count];

			try 
			{
				c = con.getColumnsName(nameTable);

				int i = -1;
				c.moveToFirst();
				while (c.isAfterLast() == false) 
				{					
					String nameFiled = c.getStr(1);
					i++;
					result[i] = nameFiled;

					c.moveToNext();
				}
			}
			finally
			{
				if (c != null) c.close();
			}

			return result;
		}
		catch (Exception e) { Global.addError("075", e); return null; }
	} 

	/**
	 * Ordinary tables are renumbered and restamped; see the two-argument form.
	 */
	private void importTable(String nameTable)
	{
		importTable(nameTable, false);
	}

	/**
	 * Copies every row of a table from the current database into the same-named table of the
	 * target. Only the columns present in the target schema are used in both the select and the
	 * insert.
	 */
	private void importTable(String nameTable, boolean isOption)
	{
		Global.addMes("importTable: " + nameTable); 

		String[] fields = getFieldTable(nameTable);

		String fieldSql = "";
		String valueSql = "";

		for (int i = 0; i < fields.length; i++)
		{
			if (i == 0)
			{
				fieldSql = fields[i];
				valueSql = "?";
			}
			else
			{
				fieldSql = fieldSql + ", " + fields[i];
				valueSql = valueSql + ", ?";
			}
		}

		// Example: for columns Number, Name and GUID this builds insert into T (Number, Name,
		// GUID) values (?, ?, ?).
		String sql = " insert into " + nameTable + " (" + fieldSql + ") values " + " (" + valueSql + ") ";

		ArbDbCursor c = null;
		try 
		{
			ArbDbStatement insert = con.compileStatement(sql);

			sql = " select " + fieldSql + " from " + nameTable;
			// Ordinary tables are read in Number order so the renumbering below follows the old
			// order; option tables have no such ordering.
			if (!isOption) sql = sql + " order by Number ";

			int number = 0;
			// Rows are read from the current database, while the prepared insert writes into the
			// target.
			c = Global.con.rawQuery(sql);
			c.moveToFirst();
			while (!c.isAfterLast()) 
			{
				number++;

				String value = "";
				int index =0; 
				for (int i = 0; i < fields.length; i++) 
				{
					index++;
					value = c.getStr(fields[i]);
					if (!isOption)
					{
						if (fields[i].equals("Number"))
						{
							// Ordinary rows get consecutive numbers starting at 1, so old numbers
							// 4, 9 and 12 become 1, 2 and 3. They are also stamped with the
							// current time and user.
							value = Integer.toString(number);
						}
						else if (fields[i].equals("ModifiedDate"))
						{
							value = Global.getDateTimeNow();
						}
						else if (fields[i].equals("UserGUID"))
						{
							value = Global.userGUID;
						}
					}
					// Values for which StrToInt returns -1 are bound as text, as is every Code
					// column, so a code such as 0042 keeps its leading zeros. Other values are
					// bound as integers: 15 is bound as the number 15. A stored -1 also takes the
					// text path, since it matches the fallback.
					if (ArbConvert.StrToInt(value, -1) == -1 || fields[i].toUpperCase().equals("CODE"))
					{
						insert.bindStr(index, value);
					}
					else
					{
						insert.bindInt(index, ArbConvert.StrToInt(value, 1));
					}

				}
				insert.executeInsert();

				c.moveToNext();
			} 
			insert.close();
		} 
		catch (Exception e) { Global.addError("088", e); }
		finally
		{
			try 
			{
				if (c != null) c.close();
			}
			catch (Exception e) { }
		}
	}

	/**
	 * Registers, names and opens the target, then fills it. Nothing is copied if openDatabase
	 * returns false.
	 */
	private void recyclingDatabase()
	{
		try 
		{      
			String name = checkNameDatabase();
			createDatabase(name);

			if (openDatabase(name))
			{
				
				// Users, user options and options are always copied, whatever is ticked.
				importTable("Users");
				importTable("UserOptions");
				// This update runs on the current database, not the target, so the copied Options
				// rows carry today's date and the source keeps it too.
				String sql = "update Options set Date = '" + Global.getDateNow() + "'";
				Global.con.execute(sql);
				importTable("Options", true);
				// Runs on the target after the copy, so it overrides the Version row's Name with
				// connection.database.
				sql = "update Options set Name = '" + connection.database + "' where KeyName = 'Version'";
				con.execute(sql);

				if (isAccounts()) importTable("Accounts");
				if (isParts()) importTable("Parts");
				if (isGroups()) importTable("Groups");
				if (isMaterials()) importTable("Materials");
				if (isCustomers()) importTable("Customers");
				if (isHosts()) importTable("Hosts");
				if (isTables()) importTable("Tables");
				if (isStores()) importTable("Stores");
				if (isNotes()) importTable("Notes");
				if (isPrinters()) importTable("Printers");
				if (isTaxes()) importTable("Taxes");
				if (isPrices()) importTable("Prices");
				if (isBillsPatterns()) importTable("BillsPatterns");
				if (isBondsPatterns()) importTable("BondsPatterns");
				// Balances come last: they sum entry and bill items from the current database and
				// write opening records into the target, referencing accounts and materials copied
				// above.
				if (isAccountBalances()) setAccountBalances();
				if (isMaterialBalances()) setMaterialBalances();
			}
		} 
		catch (Exception e) { Global.addError("088", e); }
	}
	
	/**
	 * Like recyclingDatabase, but copies every table in DbTables.tablesAll and writes no opening
	 * balances.
	 */
	private void exportDatabase()
	{
		try 
		{      
			String name = checkNameDatabase();
			createDatabase(name);

			if (openDatabase(name))
			{
				String sql = "update Options set Date = '" + Global.getDateNow() + "'";
				Global.con.execute(sql);
				importTable("Options", true);
				
				for (int i = 0; i < DbTables.tablesAll.length; i++)
				{
					// Options is copied separately above with its values unchanged, and Serial is
					// not copied.
					if(	!DbTables.tablesAll[i].equals("Options") &&
						!DbTables.tablesAll[i].equals("Serial"))
					{
						// Clearing the target table first means it ends up holding only the copied
						// rows.
						con.execute("delete from " + DbTables.tablesAll[i]);
						importTable(DbTables.tablesAll[i]);
					}
				}
				
				sql = "update Options set Name = '" + connection.database + "' where KeyName = 'Version'";
				con.execute(sql);
				
				// Remove items left without a parent record
				sql = "delete from EntryBondsItems where ParentGUID not in (select GUID from EntryBonds)";
				con.execute(sql);
				
				sql = "delete from BillItems where ParentGUID not in (select GUID from Bills)";
				con.execute(sql);
				
				sql = "delete from PosItems where ParentGUID not in (select GUID from Pos)";
				con.execute(sql);
			}
		} 
		catch (Exception e) { Global.addError("088", e); }
	}

	// Creates an opening entry bond holding each account's current balance
	private void setAccountBalances()
	{
		ArbDbCursor c = null;
		try 
		{
			String entryGUID = Global.newGuid();

			String sql = " insert into EntryBonds " + 
			" (Number, Date, Notes, GUID, ModifiedDate, UserGUID) " +
			" values " + 
			" (?, ?, ?, ?, ?, ?) ";

			ArbDbStatement insert = con.compileStatement(sql);

			// The opening entry header always gets Number 0, today's date and the localized
			// opening entry text. Its GUID becomes the ParentGUID of every item below.
			int i = 1;
			insert.bindInt(i, 0); i++;
			insert.bindDate(i, Global.getDateNow()); i++;
			insert.bindStr(i, Global.getLang(R.string.open_entry_bond)); i++;
			insert.bindGuid(i, entryGUID); i++;
			insert.bindDateTime(i, Global.getDateTimeNow()); i++;
			insert.bindGuid(i, Global.userGUID);
			insert.executeInsert();
			insert.close();

			sql = " insert into EntryBondsItems " + 
			" (Number, AccountGUID, ContraAccGUID, Debit, Credit, Notes, ParentGUID, GUID, ModifiedDate, UserGUID) " +
			" values " + 
			" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

			insert = con.compileStatement(sql);	
			int number = 0;

			// Balances are summed per account over all entry items in the current database.
			sql = " select sum(Debit - Credit) as Balance, AccountGUID from EntryBondsItems " +
			" group by AccountGUID ";

			c = Global.con.rawQuery(sql);
			c.moveToFirst();
			while (!c.isAfterLast()) 
			{
				String accountGUID = c.getStr("AccountGUID");
				double balance = c.getDouble("Balance");

				Global.addMes("-------------acc: " + accountGUID);
				Global.addMes("Balance: " + Double.toString(balance));
				
				// Accounts with a zero sum are skipped. A sum of 300, from debits of 500 and
				// credits of 200, becomes a debit of 300, and a sum of -150 becomes a credit of
				// 150. Item numbers count only the rows written.
				if (balance != 0)
				{
					number++;

					i = 1;
					insert.bindInt(i, number); i++;
					insert.bindGuid(i, accountGUID); i++;
					insert.bindGuid(i, "00000000-0000-0000-0000-000000000000"); i++;

					if (balance > 0) 
					{
						insert.bindDouble(i, balance); i++;
						insert.bindDouble(i, 0); i++;
					}
					else 
					{
						insert.bindDouble(i, 0); i++;
						insert.bindDouble(i, -1 * balance); i++;
					}

					insert.bindStr(i, ""); i++;
					insert.bindGuid(i, entryGUID); i++;
					insert.bindGuid(i, Global.newGuid()); i++;
					insert.bindDateTime(i, Global.getDateTimeNow()); i++;
					insert.bindGuid(i, Global.userGUID);
					insert.executeInsert();					
				}

				c.moveToNext();
			}
			insert.close();
		} 
		catch (Exception e) { Global.addError("088", e); }
		finally
		{
			try { if (c != null) c.close(); }
			catch (Exception e) { }
		}
	} 
	
	// Creates an opening bill holding each material's current quantity per unit
	private void setMaterialBalances()
	{
		ArbDbCursor c = null;
		try 
		{
			String billGUID = Global.newGuid();
			// The selected pattern's GUID is used as the bill's BillsPatternsGUID and for the
			// lookup below.
			String accFirstPeriodInventory = editBillsPatterns.getGUID();
			String defStoreGUID = "00000000-0000-0000-0000-000000000000";
			String defCashAccGUID = "00000000-0000-0000-0000-000000000000";
			String sql;
			
			// Reads the pattern's default store and cash account from the current database; if no
			// row matches, both keep their initial values.
			try
			{
				sql = " select DefStoreGUID, DefCashAccGUID, IsAutoEntry from BillsPatterns " +
				" where GUID = '" + accFirstPeriodInventory + "'"; 
				c = Global.con.rawQuery(sql);
				c.moveToFirst();
				if (!c.isAfterLast()) 
				{
					defStoreGUID = c.getGuid("DefStoreGUID");
					defCashAccGUID = c.getGuid("DefCashAccGUID");
				}
			}
			finally
			{
				if (c != null) c.close();
			}
			
			// If the cash account still equals its initial value, a fixed account GUID is used
			// instead.
			if (defCashAccGUID.equals("00000000-0000-0000-0000-000000000000")) defCashAccGUID = "7a6a6172-8912-405d-92a5-7059e5464f4f";

			sql = " insert into Bills " + 
			" (Number, Date, Notes, BillsPatternsGUID, PayType, CustGUID, CustAccGUID, StoreGUID, " +
			" Total, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, IsPrinted, IsImport, " + 
			" EntryGUID, GUID, ModifiedDate, UserGUID) " +
			" values " + 
			" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			ArbDbStatement insert = con.compileStatement(sql);

			int i = 1;
			// The opening bill always gets Number 1, and all its totals, discounts, extras and
			// taxes are set to 0.
			insert.bindInt(i, 1); i++;
			insert.bindDate(i, Global.getDateNow()); i++;
			insert.bindStr(i, ""); i++;
			insert.bindGuid(i, accFirstPeriodInventory); i++;
			insert.bindInt(i, 0); i++;
			insert.bindGuid(i, "00000000-0000-0000-0000-000000000000"); i++;
			insert.bindGuid(i, defCashAccGUID); i++;
			insert.bindGuid(i, defStoreGUID); i++;
			insert.bindDouble(i, 0); i++;
			insert.bindDouble(i, 0); i++;
			insert.bindDouble(i, 0); i++;
			insert.bindDouble(i, 0); i++;
			insert.bindDouble(i, 0); i++;
			insert.bindDouble(i, 0); i++;
			insert.bindDouble(i, 0); i++;
			insert.bindDouble(i, 0); i++;
			insert.bindInt(i, 0); i++;
			insert.bindInt(i, 0); i++;
			insert.bindGuid(i, "00000000-0000-0000-0000-000000000000"); i++;
			insert.bindGuid(i, billGUID); i++;
			insert.bindDateTime(i, Global.getDateTimeNow()); i++;
			insert.bindGuid(i, Global.userGUID);
			insert.executeInsert();
			insert.close();

			sql = " insert into BillItems " + 
			" (Number, GUID, MaterialGUID, Price, Qty, Unity, Notes, Printer, ModifiedDate, UserGUID, ParentGUID) " +
			" values " + 
			" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

			insert = con.compileStatement(sql);	
			int number = 0;

			// Quantities are summed per material and unit, so one material held in two units
			// produces two lines; rows of 10 and 5 in the same unit give one line of 15.
			sql = " select sum(Qty) as Qty, Unity, MaterialGUID from BillItems " +
			" group by Unity, MaterialGUID ";

			c = Global.con.rawQuery(sql);
			c.moveToFirst();
			while (!c.isAfterLast()) 
			{
				String matGUID = c.getStr("MaterialGUID");
				double qty = c.getDouble("Qty");
				int unit = c.getInt("Unity");
				// The unit price comes from Materials.getCost using the chosen price policy index,
				// and is looked up even for rows that are then skipped.
				double price = Materials.getCost(matGUID, spinnerPricePolicy.getIndex());

				Global.addMes("-------------mat: " + matGUID);
				Global.addMes("Qty: " + Double.toString(qty));

				// Zero quantities are skipped, and item numbers count only the lines written.
				if (qty != 0)
				{
					number++;

					i = 1;
					insert.bindInt(i, number); i++;
					insert.bindGuid(i, Global.newGuid()); i++;
					insert.bindGuid(i, matGUID); i++;
					insert.bindDouble(i, price); i++;
					insert.bindDouble(i, qty); i++;
					insert.bindInt(i, unit); i++;
					insert.bindStr(i, ""); i++;
					insert.bindInt(i, 0); i++;
					insert.bindDateTime(i, Global.getDateTimeNow()); i++;
					insert.bindGuid(i, Global.userGUID); i++;
					insert.bindGuid(i, billGUID);
					insert.executeInsert();					
				}

				c.moveToNext();
			}
			insert.close();
		} 
		catch (Exception e) { Global.addError("088", e); }
		finally
		{
			try { if (c != null) c.close(); }
			catch (Exception e) { }
		}
	} 
	
	/**
	 * Saves the choices first, even in demo mode, where the copy is refused.
	 */
	public void clickOK(View view)
	{
		writeSetting();
		
		if(ArbDbSecurity.isDemo || ArbDbSecurity.isDemoBill)
		{
			Global.showMesSupportedDemo();
		}
		else
		{
			// The wait dialog is shown before the worker thread starts, and the thread cancels it
			// right after posting the work to the UI thread.
			final ProgressDialog dialogWait = ProgressDialog.show(this, "", Global.getLang(R.string.sync_please_wait), true);
			new Thread()
			{
				public void run()
				{
					try 
					{
						// The worker only sleeps and then posts; recyclingDatabase itself runs on
						// the UI thread.
						sleep(1000);
						runOnUiThread(new Runnable()
						{
							public void run() 
							{
								try
								{  
									recyclingDatabase();
									
									Global.addMes("RecyclingDatabase: Start------------------------------------------------------"); 
									Global.addMes(con.message()); 
									Global.addMes("RecyclingDatabase: End------------------------------------------------------"); 
									
									// After the copy, the current database is closed and
									// ArbDbDatabaseManagement is constructed before the activity
									// finishes, which writes the settings again.
									Global.act.closeDB();
									new ArbDbDatabaseManagement();
									finish();
								}
								catch (Exception e) { Global.addError("351", e); }
							} 
						});
						dialogWait.cancel();
					}
					catch (Exception e) { Global.addError("351", e); }
				}
			}.start();
		}
	}
	
	private void rebuildBills()
	{
		ArbDbCursor c = null;
		try 
		{
			String holdGUID = "";
			
			String sql = " select sum(Debit-Credit) as Balance, ParentGUID from EntryBondsItems " +
			" group by ParentGUID";
			
			c = con.rawQuery(sql);
			c.moveToFirst();
			while (!c.isAfterLast()) 
			{
				double balance = c.getDouble("Balance");
				
				if (balance != 0)
				{
					ArbDbGlobal.addMes("Balance: " + Double.toString(balance));
					String entryGUID = c.getGuid("ParentGUID");
					String billGUID = con.getValueGuid("Bills", "GUID", "EntryGUID = '" + entryGUID + "'");
					
					ArbDbEntryBondItems entryBondItems = new ArbDbEntryBondItems(con);
					entryBondItems.execute(billGUID);
					
					if (holdGUID.equals(""))
						holdGUID = "'" + entryGUID + "'";
					else
						holdGUID = holdGUID + ", '" + entryGUID + "'";
					
				}
				c.moveToNext();
			}
		} 
		catch (Exception e) { ArbDbGlobal.addError("0150", e); }
		finally
		{
			try { if (c != null) c.close(); }
			catch (Exception e) { }
		}
	} 

	/**
	 * Runs exportDatabase with the same demo check, wait dialog and shutdown sequence as clickOK,
	 * but it does not save the checkbox choices before starting.
	 */
	public void clickExport(View view)
	{
		if(ArbDbSecurity.isDemo || ArbDbSecurity.isDemoBill)
		{
			Global.showMesSupportedDemo();
			return;
		}
		final ProgressDialog dialogWait = ProgressDialog.show(this, "", Global.getLang(R.string.sync_please_wait), true);
		new Thread()
		{
			public void run()
			{
				try 
				{
					sleep(1000);
					runOnUiThread(new Runnable()
					{
						public void run() 
						{
							try
							{  
								exportDatabase();
								
								Global.addMes("ExportDatabase: Start------------------------------------------------------"); 
								Global.addMes(con.message()); 
								Global.addMes("ExportDatabase: End------------------------------------------------------"); 
								
								Global.act.closeDB();
								new ArbDbDatabaseManagement();
								finish();
							}
							catch (Exception e) { Global.addError("351", e); }
						} 
					});
					dialogWait.cancel();
				}
				catch (Exception e) { Global.addError("351", e); }
			}
		}.start();
	}

	/**
	 * Closing through the menu image goes through finish, so the choices are saved there too.
	 */
	private class menu_click implements View.OnClickListener
	{
		public void onClick(View v) 
		{
			finish();
		}
	}
}
