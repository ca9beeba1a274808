/*
 * Wraps one compiled statement for either SQLite, through SQLiteStatement, or MySQL, through a
 * JDBC PreparedStatement, chosen by typeSQL in the constructor. Each bind and execute method
 * dispatches on that type, with 1-based parameter indexes in both APIs. Callers create the
 * statement, bind values, execute it as often as needed and then close it.
 */
package com.dalvevex.arbdatabase;

import android.database.sqlite.SQLiteStatement;

import com.dalvevex.arbstandard.ArbSQLiteDB;

import java.sql.PreparedStatement;

public class ArbDbStatement {

	private SQLiteStatement insert = null;
	private PreparedStatement preparedStmt = null;

	private ArbDbSQL.TypeSQL typeSQL;

	/**
	 * Only the connection matching typeSQL is used, and any type other than SQLite takes the JDBC
	 * path.
	 */
	public ArbDbStatement(ArbDbSQL.TypeSQL typeSQL, ArbSQLiteDB conLite, ArbMySQL conMy, String sql) throws Exception {

		this.typeSQL = typeSQL;

		if (this.typeSQL == ArbDbSQL.TypeSQL.SQLite) {
			insert = conLite.con.compileStatement(sql);
		} else {
			preparedStmt  = conMy.con.prepareStatement(sql);
		}
	}

	public void bindGuid(int index, String value) throws Exception {
		if (typeSQL == ArbDbSQL.TypeSQL.SQLite) {
			insert.bindString(index, value);
		} else {
			preparedStmt.setString(index, value);
		}
	}

	public void bindStr(int index, String value) throws Exception {
		if (typeSQL == ArbDbSQL.TypeSQL.SQLite) {
			insert.bindString(index, value);
		} else {
			preparedStmt.setString(index, value);
		}
	}

	/**
	 * Dates and date-times are bound as plain text in both back ends.
	 */
	public void bindDate(int index, String value) throws Exception {
		if (typeSQL == ArbDbSQL.TypeSQL.SQLite) {
			insert.bindString(index, value);
		} else {
			preparedStmt.setString(index, value);
		}
	}

	public void bindDateTime(int index, String value) throws Exception {
		if (typeSQL == ArbDbSQL.TypeSQL.SQLite) {
			insert.bindString(index, value);
		} else {
			preparedStmt.setString(index, value);
		}
	}

	public void bindInt(int index, int value) throws Exception {
		if (typeSQL == ArbDbSQL.TypeSQL.SQLite) insert.bindLong(index, value);	else preparedStmt.setInt(index, value);
	}

	public void bindColor(int index, int value) throws Exception {
		if (typeSQL == ArbDbSQL.TypeSQL.SQLite) insert.bindLong(index, value);	else preparedStmt.setInt(index, value);
	}

	public void bindDouble(int index, double value) throws Exception {
		if (typeSQL == ArbDbSQL.TypeSQL.SQLite) insert.bindDouble(index, value);	else preparedStmt.setDouble(index, value);
	}

	/**
	 * Booleans are stored as the integers 1 and 0.
	 */
	public void bindBool(int index, boolean value) throws Exception {
		if (typeSQL == ArbDbSQL.TypeSQL.SQLite) {

			if (value) insert.bindLong(index, 1); else insert.bindLong(index, 0);
		} else {
			if (value) preparedStmt.setInt(index, 1); else preparedStmt.setInt(index, 0);
		}
	}

	/**
	 * On SQLite the new row id returned by executeInsert is discarded; JDBC uses execute for
	 * inserts and updates alike.
	 */
	public void executeInsert() throws Exception {
		if (typeSQL == ArbDbSQL.TypeSQL.SQLite) {
			insert.executeInsert();
		} else {
			preparedStmt.execute();
		}
	}

	public void executeUpdate() throws Exception {
		if (typeSQL == ArbDbSQL.TypeSQL.SQLite) {
			insert.execute();
		} else {
			preparedStmt.execute();
		}
	}

	/**
	 * Closes only the statement for the chosen type; the other one was never created.
	 */
	public void close() throws Exception {
		if (typeSQL == ArbDbSQL.TypeSQL.SQLite) {
			if (insert != null) {
				insert.close();
			}
		} else {
			if (preparedStmt != null) {
				preparedStmt.close();
			}
		}
	}

}
