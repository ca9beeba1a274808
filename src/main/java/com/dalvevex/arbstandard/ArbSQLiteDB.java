package com.dalvevex.arbstandard;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Toast;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

// =====
// Connection to a local SQLite database file (the SQLite twin of ArbMySQL). The file lives where
// Android keeps the Context's databases, under the name given.
// =====
public class ArbSQLiteDB {
	public static final String GuidNull = "00000000-0000-0000-0000-000000000000";
	public String message = "";
	public SQLiteDatabase con = null;
	private Context activity;
	private String databaseName = "";
	private final String Error001 = "ArbSQLiteDB 001";
	private final String Error002 = "ArbSQLiteDB 002";
	private final String Error003 = "ArbSQLiteDB 003";
	private final String Error004 = "ArbSQLiteDB 004";
	private final String Error005 = "ArbSQLiteDB 005";
	private final String Error006 = "ArbSQLiteDB 006";
	private final String Error007 = "ArbSQLiteDB 007";

	public ArbSQLiteDB(Context acti, String database) {
		activity = acti;
		databaseName = database;
	}

	public void addMessage(String mes) {
		message += mes + "\n";
	}

	// =====
	// open (and create when missing) the database file
	// =====
	public boolean open() {
		try {
			if (con != null && con.isOpen())
				con.close();
			con = activity.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
			return true;
		} catch (Exception ex) {
			addMessage(Error001 + ": " + ex.getMessage());
		}
		return false;
	}

	// =====
	// First row's value of field; a SQL NULL comes back as null, no row or an error as nullValue
	// (as ArbMySQL.getValueSQL).
	// =====
	public String getValueSQL(String sql, String field, String nullValue) {
		Cursor cursor = null;
		try {
			try {
				cursor = con.rawQuery(sql, null);
				if (cursor.moveToFirst())
					return cursor.getString(cursor.getColumnIndexOrThrow(field));
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception ex) {
			addMessage(Error002 + ": " + ex.getMessage());
			addMessage("field: " + field);
			addMessage("sql: ");
			addMessage(sql);
			addMessage("------------------------------");
		}
		return nullValue;
	}

	// =====
	// Execute sql : update, delete, insert into, create (one statement)
	// =====
	public boolean execute(String sql) {
		try {
			con.execSQL(sql);
			return true;
		} catch (Exception ex) {
			addMessage(Error003 + ": " + ex.getMessage());
			addMessage("");
			addMessage(sql);
			addMessage("------------------------------");
		}
		return false;
	}

	// =====
	// An empty where adds no filter (as ArbDbSQL.getValueStr).
	// =====
	public String getValueStr(String tableName, String field, String where, String def) {
		String result = def;
		try {
			String sql = " select " + field + " from " + tableName;
			if (!where.equals(""))
				sql += " where " + where;
			result = getValueSQL(sql, field, result);
		} catch (Exception ex) {
			addMessage(Error004 + ": " + ex.getMessage());
		}
		return result;
	}

	public int getCount(String tableName, String where) {
		int result = 0;
		try {
			String sql = " select Count(*) as Num from " + tableName;
			if (!where.equals(""))
				sql += " where " + where;
			result = ArbConvert.StrToInt(getValueSQL(sql, "Num", "0"));
		} catch (Exception ex) {
			addMessage(Error004 + ": " + ex.getMessage());
		}
		return result;
	}

	// =====
	// Runs a raw script (as ArbDbSQL.executeFile): lines are joined with no separator and each
	// line that is exactly "GO" runs the text gathered so far. Text after the last "GO" is not run.
	// =====
	public boolean executeFile(int fileRaw) {
		boolean result = false;
		try {
			String line = "";
			String lined = "";
			InputStream input = activity.getResources().openRawResource(fileRaw);
			BufferedReader buffered = new BufferedReader(new InputStreamReader(input, "UTF-8"));
			try {
				while ((line = buffered.readLine()) != null) {
					if (line.equals("GO")) {
						execute(lined);
						lined = "";
					} else {
						lined += line;
					}
				}
			} finally {
				buffered.close();
			}
			result = true;
		} catch (Exception ex) {
			addMessage(Error005 + ": " + ex.getMessage());
		}
		return result;
	}

	// =====
	// Copies the database file to external storage + dirPro + "Backup//" + name + ".bak" and
	// returns that path ("" on failure). A non-empty mesOk is shown when the copy is done.
	// =====
	public String backupDB(String dirPro, String name, String mesOk) {
		try {
			String path = dirPro + "Backup//";
			ArbDirctory.createDir(path);
			File backup = new File(Environment.getExternalStorageDirectory(), path + name + ".bak");

			// Closing first writes every pending change into the database file itself.
			if (con != null)
				con.close();
			try {
				copyFile(activity.getDatabasePath(databaseName), backup);
			} finally {
				open();
			}

			if (!mesOk.equals(""))
				Toast.makeText(activity, mesOk, Toast.LENGTH_SHORT).show();
			return backup.getAbsolutePath();
		} catch (Exception ex) {
			addMessage(Error006 + ": " + ex.getMessage());
		}
		return "";
	}

	public String backupDB(String dirPro, String name) {
		return backupDB(dirPro, name, "");
	}

	// =====
	// Replaces the database file with the SQLite file at path and opens it again. A file that is
	// not an SQLite database is refused and the current data stay.
	// =====
	public boolean restoreFile(String path) {
		try {
			File source = new File(path);
			if (!isSQLiteFile(source)) {
				addMessage(Error007 + ": not a database file: " + path);
				return false;
			}

			if (con != null)
				con.close();
			try {
				File target = activity.getDatabasePath(databaseName);
				new File(target.getPath() + "-journal").delete();
				new File(target.getPath() + "-wal").delete();
				new File(target.getPath() + "-shm").delete();
				copyFile(source, target);
			} finally {
				open();
			}
			// the settings kept in memory were read from the replaced file
			ArbDbSetting.clearMemorySetting();
			return true;
		} catch (Exception ex) {
			addMessage(Error007 + ": " + ex.getMessage());
		}
		return false;
	}

	private boolean isSQLiteFile(File file) throws Exception {
		if (!file.isFile())
			return false;
		byte[] header = new byte[16];
		InputStream in = new FileInputStream(file);
		try {
			if (in.read(header) != 16)
				return false;
		} finally {
			in.close();
		}
		return new String(header, "US-ASCII").equals("SQLite format 3\0");
	}

	private void copyFile(File source, File target) throws Exception {
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) > 0)
					out.write(buffer, 0, count);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
