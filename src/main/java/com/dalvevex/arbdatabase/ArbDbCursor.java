package com.dalvevex.arbdatabase;

import android.database.Cursor;

import com.dalvevex.arbstandard.ArbSQLiteDB;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;

/**
 * Read-only, forward-only query result over an SQLite Cursor or a MySQL ResultSet, chosen once by
 * typeSQL like ArbDbStatement. The MySQL rows are copied into memory when the query runs, so the
 * row count and isAfterLast work the same way for both backends. Column indexes are 0-based in
 * both. A SQL NULL reads as "" from getStr and as the null GUID from getGuid.
 */
public class ArbDbCursor {

	private Cursor cursor = null;

	private ArrayList<String[]> rows = null;
	private String[] columns = null;
	private int position = -1;

	private ArbDbSQL.TypeSQL typeSQL;

	public ArbDbCursor(ArbDbSQL.TypeSQL typeSQL, ArbSQLiteDB conLite, ArbMySQL conMy, String sql) throws Exception {

		this.typeSQL = typeSQL;

		if (this.typeSQL == ArbDbSQL.TypeSQL.SQLite) {
			cursor = conLite.con.rawQuery(sql, null);
		} else {
			PreparedStatement pre = null;
			ResultSet rs = null;
			try {
				pre = conMy.con.prepareStatement(sql);
				rs = pre.executeQuery();
				ResultSetMetaData meta = rs.getMetaData();
				columns = new String[meta.getColumnCount()];
				for (int i = 0; i < columns.length; i++) {
					// The label is the alias given with "as", which is the name callers ask for.
					columns[i] = meta.getColumnLabel(i + 1);
				}
				rows = new ArrayList<String[]>();
				while (rs.next()) {
					String[] row = new String[columns.length];
					for (int i = 0; i < columns.length; i++) {
						row[i] = rs.getString(i + 1);
					}
					rows.add(row);
				}
			} catch (Exception e) {
				conMy.addMessage("ArbDbCursor: " + e.getMessage());
				conMy.addMessage(sql);
				conMy.addMessage("------------------------------");
				conMy.isCheckConnect();
				throw e;
			} finally {
				if (rs != null)
					rs.close();
				if (pre != null)
					pre.close();
			}
		}
	}

	public void moveToFirst() throws Exception {
		if (typeSQL == ArbDbSQL.TypeSQL.SQLite) cursor.moveToFirst(); else position = 0;
	}

	public void moveToNext() throws Exception {
		if (typeSQL == ArbDbSQL.TypeSQL.SQLite) cursor.moveToNext(); else position++;
	}

	/**
	 * An empty result is after its last row as soon as it is opened.
	 */
	public boolean isAfterLast() throws Exception {
		if (typeSQL == ArbDbSQL.TypeSQL.SQLite) return cursor.isAfterLast();
		return rows.size() == 0 || position >= rows.size();
	}

	public int getCountRow() throws Exception {
		if (typeSQL == ArbDbSQL.TypeSQL.SQLite) return cursor.getCount();
		return rows.size();
	}

	public int getColumnCount() throws Exception {
		if (typeSQL == ArbDbSQL.TypeSQL.SQLite) return cursor.getColumnCount();
		return columns.length;
	}

	public String getColumnName(int index) throws Exception {
		if (typeSQL == ArbDbSQL.TypeSQL.SQLite) return cursor.getColumnName(index);
		return columns[index];
	}

	/**
	 * -1 when the column is missing; the getter that receives it then throws.
	 */
	public int getColumnIndex(String name) throws Exception {
		if (typeSQL == ArbDbSQL.TypeSQL.SQLite) return cursor.getColumnIndex(name);

		// MySQL column names are matched without regard to case, as ResultSet.findColumn does.
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equalsIgnoreCase(name))
				return i;
		}
		return -1;
	}

	// value of the current row as text, null for a SQL NULL
	private String getValue(int index) {
		if (typeSQL == ArbDbSQL.TypeSQL.SQLite) return cursor.getString(index);
		return rows.get(position)[index];
	}

	public String getStr(int index) throws Exception {
		String value = getValue(index);
		if (value == null)
			return "";
		return value;
	}

	public String getStr(String name) throws Exception {
		return getStr(getColumnIndex(name));
	}

	public String getGuid(int index) throws Exception {
		String value = getValue(index);
		if (value == null)
			return ArbDbGlobal.nullGUID;
		return value;
	}

	public String getGuid(String name) throws Exception {
		return getGuid(getColumnIndex(name));
	}

	/**
	 * A NULL or empty value reads as 0. MySQL text such as "12.0" is read through a double.
	 */
	public int getInt(int index) throws Exception {
		if (typeSQL == ArbDbSQL.TypeSQL.SQLite) return cursor.getInt(index);

		String value = getValue(index);
		if (value == null || value.trim().equals(""))
			return 0;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return (int) Double.parseDouble(value.trim());
		}
	}

	public int getInt(String name) throws Exception {
		return getInt(getColumnIndex(name));
	}

	public double getDouble(int index) throws Exception {
		if (typeSQL == ArbDbSQL.TypeSQL.SQLite) return cursor.getDouble(index);

		String value = getValue(index);
		if (value == null || value.trim().equals(""))
			return 0;
		return Double.parseDouble(value.trim());
	}

	public double getDouble(String name) throws Exception {
		return getDouble(getColumnIndex(name));
	}

	/**
	 * Booleans are stored as 1 or 0; "true" is also accepted.
	 */
	public boolean getBool(int index) throws Exception {
		String value = getStr(index).trim();
		if (value.equals("") || value.equals("0"))
			return false;
		if (value.equalsIgnoreCase("true") || value.equals("1"))
			return true;
		if (value.equalsIgnoreCase("false"))
			return false;
		return Double.parseDouble(value) != 0;
	}

	public boolean getBool(String name) throws Exception {
		return getBool(getColumnIndex(name));
	}

	public int getColor(int index) throws Exception {
		return getInt(index);
	}

	public int getColor(String name) throws Exception {
		return getColor(getColumnIndex(name));
	}

	/**
	 * Always "yyyy-MM-dd HH:mm:ss": a bare date gets " 00:00:00", and a fraction of a second
	 * (MySQL "2020-01-31 10:20:30.0") is cut off.
	 */
	public String getDateTime(int index) throws Exception {
		String value = getStr(index).trim();
		if (value.length() == 10)
			value = value + " 00:00:00";
		else if (value.length() > 19)
			value = value.substring(0, 19);
		return value;
	}

	public String getDateTime(String name) throws Exception {
		return getDateTime(getColumnIndex(name));
	}

	public String getDate(int index) throws Exception {
		return getDateTime(index);
	}

	public String getDate(String name) throws Exception {
		return getDate(getColumnIndex(name));
	}

	/**
	 * Only the SQLite cursor holds resources; the MySQL result was already closed when it was
	 * read.
	 */
	public void close() {
		try {
			if (cursor != null)
				cursor.close();
			rows = null;
		} catch (Exception e) {
			ArbDbGlobal.addError("0200", e);
		}
	}

}
