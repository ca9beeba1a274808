/*
 * Runs the database picker as a dialog that cannot be cancelled. The constructor wires list clicks
 * to openDatabase, the type radios to setEnableServer and the Add button to addDatabase, then
 * fills the list through reloadDatabase. listConnection and listIndex are kept parallel, so a list
 * position leads to both the connection and the row's place in the db table. addDatabase inserts a
 * row and reloads the list; openDatabase hides the dialog and shows it again if opening fails.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the databases of the local table db (ArbDbGlobal.conDB), adds new ones and opens the one
 * chosen through ArbDbGlobal.activity.openDB. The dialog stays until a database opens.
 *
 * Row format (as ArbDbGlobal.loadDatabase and RecyclingDatabase write it): Text, Server,
 * Database, Username, Password (ArbDbGlobal.encrypt), Date, Type (0 SQLite, 1 MySQL), IsView,
 * GUID. An SQLite database file is named after the row's place in the table, as
 * ArbDbSQL.TConnection(index) builds it ("data", "data02", ...); a MySQL row names its own
 * database.
 */
public class ArbDbDatabaseManagement {

	private Dialog dialog;
	private ListView listDatabase;
	private EditText editName, editServer, editDatabase, editUsername, editPassword;
	private RadioButton radioSqlite;

	// the visible rows, in list order
	private ArrayList<ArbDbSQL.TConnection> listConnection = new ArrayList<ArbDbSQL.TConnection>();
	/**
	 * Holds the row's place in the db table, counting hidden rows. It differs from the list
	 * position whenever a hidden row comes earlier.
	 */
	private ArrayList<Integer> listIndex = new ArrayList<Integer>();

	public ArbDbDatabaseManagement() {
		try {
			dialog = new Dialog(ArbDbGlobal.activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.arb_db_database_management);

			// Translation runs before the title is set, and the title is then set from getLang
			// directly.
			ArbDbGlobal.setLayoutLang(dialog, R.id.layout_main);
			ArbDbGlobal.setColorLayout(null, dialog, R.id.layout_main, true);

			((TextView) dialog.findViewById(R.id.textTitle)).setText(ArbDbGlobal.getLang(R.string.databases_management));

			listDatabase = (ListView) dialog.findViewById(R.id.listDatabase);
			// Single choice lets reloadDatabase mark exactly one row as the last chosen database.
			listDatabase.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listDatabase.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openDatabase(position);
				}
			});

			editName = (EditText) dialog.findViewById(R.id.editName);
			editServer = (EditText) dialog.findViewById(R.id.editServer);
			editDatabase = (EditText) dialog.findViewById(R.id.editDatabase);
			editUsername = (EditText) dialog.findViewById(R.id.editUsername);
			editPassword = (EditText) dialog.findViewById(R.id.editPassword);
			radioSqlite = (RadioButton) dialog.findViewById(R.id.radioSqlite);

			// the server fields are for MySQL only
			RadioGroup groupType = (RadioGroup) dialog.findViewById(R.id.groupType);
			groupType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					setEnableServer(!radioSqlite.isChecked());
				}
			});
			// The listener only fires on a change, so the first state is set here from whichever
			// radio the layout checks.
			setEnableServer(!radioSqlite.isChecked());

			Button buttonAdd = (Button) dialog.findViewById(R.id.buttonAdd);
			buttonAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addDatabase();
				}
			});

			reloadDatabase();

			// The back key cannot close the dialog; only openDatabase dismisses it.
			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception e) {
			ArbDbGlobal.addError("0260", e);
		}
	}

	private void setEnableServer(boolean isEnable) {
		editServer.setEnabled(isEnable);
		editDatabase.setEnabled(isEnable);
		editUsername.setEnabled(isEnable);
		editPassword.setEnabled(isEnable);
	}

	/**
	 * Every row counts for the SQLite index, hidden ones ("-") too; only IsView = 1 rows are
	 * listed.
	 */
	private void reloadDatabase() {
		try {
			listConnection.clear();
			listIndex.clear();
			ArrayList<String> names = new ArrayList<String>();
			// Stays -1 when the stored choice is hidden or no longer exists, and then no row is
			// checked.
			int select = -1;

			Cursor c = null;
			try {
				// Ordering by rowid keeps the indexes in table order, which the SQLite file names
				// depend on.
				String sql = " select Text, Server, Database, Username, Password, Type, IsView from db order by rowid ";
				c = ArbDbGlobal.conDB.con.rawQuery(sql, null);
				// Starts at -1 and is incremented before use, so the first row is 0.
				int index = -1;
				c.moveToFirst();
				while (!c.isAfterLast()) {
					index++;
					// For rows visible, hidden, visible, the indexes are 0, 1 and 2. The list
					// shows two entries, and listIndex becomes [0, 2].
					if (c.getInt(c.getColumnIndex("IsView")) == 1) {
						ArbDbSQL.TConnection connection = new ArbDbSQL.TConnection(index);
						connection.text = c.getString(c.getColumnIndex("Text"));
						if (c.getInt(c.getColumnIndex("Type")) == 1) {
							connection.type = ArbDbSQL.TypeSQL.MySQL;
							connection.server = c.getString(c.getColumnIndex("Server"));
							connection.database = c.getString(c.getColumnIndex("Database"));
							connection.username = c.getString(c.getColumnIndex("Username"));
							// The password is copied as stored, that is, as encrypt wrote it in
							// addDatabase.
							connection.password = c.getString(c.getColumnIndex("Password"));
							names.add(connection.text + " (MySQL: " + connection.server + ")");
						} else {
							names.add(connection.text);
						}
						// Taken before the add, so size() is the position this row will get.
						if (index == ArbDbSetting.indexSelectDB)
							select = listConnection.size();
						listConnection.add(connection);
						listIndex.add(index);
					}
					c.moveToNext();
				}
			} finally {
				if (c != null)
					c.close();
			}

			// A new adapter on every reload shows added rows and clears the earlier check.
			listDatabase.setAdapter(new ArrayAdapter<String>(ArbDbGlobal.activity, android.R.layout.simple_list_item_single_choice, names));
			// the database chosen last time is marked
			if (select >= 0)
				listDatabase.setItemChecked(select, true);
		} catch (Exception e) {
			ArbDbGlobal.addError("0261", e);
		}
	}

	/**
	 * The choice is remembered in ArbDbSetting.indexSelectDB. If the database does not open, the
	 * list comes back.
	 */
	private void openDatabase(int position) {
		try {
			// The table index is stored rather than the list position, because hidden rows make
			// the two differ.
			ArbDbSetting.indexSelectDB = listIndex.get(position);
			ArbDbSetting.writeRegister();

			// The dialog is dismissed before openDB, and if openDB returns false it is shown again
			// so another database can be picked.
			dialog.dismiss();
			if (!ArbDbGlobal.activity.openDB(listConnection.get(position)))
				dialog.show();
		} catch (Exception e) {
			ArbDbGlobal.addError("0262", e);
		}
	}

	private void addDatabase() {
		try {
			String name = editName.getText().toString().trim();
			String server = editServer.getText().toString().trim();
			String database = editDatabase.getText().toString().trim();
			String username = editUsername.getText().toString().trim();
			String password = editPassword.getText().toString().trim();
			boolean isSqlite = radioSqlite.isChecked();

			if (name.equals("")) {
				ArbDbGlobal.showMes(R.string.meg_check_name);
				return;
			}
			// Duplicate names are counted by exact Text match over all rows, hidden ones included.
			SQLiteStatement count = ArbDbGlobal.conDB.con.compileStatement(" select count(*) from db where Text = ? ");
			long countName;
			try {
				count.bindString(1, name);
				countName = count.simpleQueryForLong();
			} finally {
				count.close();
			}
			if (countName > 0) {
				ArbDbGlobal.showMes(R.string.repeater_name);
				return;
			}
			// An SQLite entry needs only a name; MySQL also needs a server and a database.
			if (!isSqlite && (server.equals("") || database.equals(""))) {
				ArbDbGlobal.showMes(R.string.arb_db_meg_server_database);
				return;
			}

			String sql = " insert into db (Text, Server, Database, Username, Password, Date, Type, IsView, GUID) "
					+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			SQLiteStatement insert = ArbDbGlobal.conDB.con.compileStatement(sql);
			try {
				insert.bindString(1, name);
				if (isSqlite) {
					// as loadDatabase: the name stands in for the database
					insert.bindString(2, "");
					insert.bindString(3, name);
					insert.bindString(4, "");
					insert.bindString(5, "");
					insert.bindLong(7, 0);
				} else {
					insert.bindString(2, server);
					insert.bindString(3, database);
					insert.bindString(4, username);
					insert.bindString(5, ArbDbGlobal.encrypt(password));
					insert.bindLong(7, 1);
				}
				// IsView is set to 1 so the new row is listed, and each row gets a new GUID.
				insert.bindString(6, ArbDbGlobal.getDateNow());
				insert.bindLong(8, 1);
				insert.bindString(9, ArbDbGlobal.newGuid());
				insert.executeInsert();
			} finally {
				insert.close();
			}

			ArbDbGlobal.showMes(R.string.meg_added_successfully);
			// Only the name is cleared; the server fields keep their values for the next entry.
			editName.setText("");
			reloadDatabase();
		} catch (Exception e) {
			ArbDbGlobal.addError("0263", e);
		}
	}

}
