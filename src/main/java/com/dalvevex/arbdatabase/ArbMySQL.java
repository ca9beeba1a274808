/*
 * Wraps one JDBC connection to a MySQL server. open loads the driver and then calls reconnect,
 * which builds the URL and sets con; execute and getValueSQL run SQL through con. Failures are not
 * thrown: each is added to the message text with an error code. After a failed statement,
 * isCheckConnect probes the link and reconnects if it is closed. If the connection fails because
 * the database is unknown, the class connects to the server without a database, creates the
 * database, and asks the user to connect again.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

// =====
// Đối tượng kết nối với mySQL.
// =====
public class ArbMySQL {
	/**
	 * Grows line by line through addMessage and is cleared only in open, after the driver has
	 * loaded.
	 */
	public String message = "";
	private boolean isConnection = false;
	/**
	 * Stays null until reconnect or setDatabaseMysql succeeds, so methods that use it end in their
	 * catch path before then.
	 */
	public Connection con = null;
	private String serverName = "";
	private String databaseName = "";
	private String userName = "";
	private String password = "";
	/**
	 * No setter is shown, so every URL uses this port.
	 */
	private String port = "3306";// MySql port default = 3306
	private final String Error000 = "ArbMySQL 000";
	private final String Error001 = "ArbMySQL 001";
	private final String Error002 = "ArbMySQL 002";
	private final String Error003 = "ArbMySQL 003";
	private final String Error004 = "ArbMySQL 004";
	private final String Error005 = "ArbMySQL 005";
	private final String Error006 = "ArbMySQL 006";
	private final String Error007 = "ArbMySQL 007";
	private String correctText1[] = { " Notes ", " Password " };
	private String correctText2[] = { " `Notes` ", " `Password` " };
	private Context activity;

	public ArbMySQL(Context acti, String server, String database, String user, String upass) {
		activity = acti;
		serverName = server;
		databaseName = database;
		userName = user;
		password = upass;
	}

	public void addMessage(String mes) {
		message += mes + "\n";
	}

	// =====
	// open connect to mySQL.
	// =====
	public boolean open() {
		try {
			String className = "com.mysql.jdbc.Driver";
			Class.forName(className).newInstance();
			isConnection = true;
		} catch (Exception e) {
			addMessage(Error000 + ": " + e.getMessage());
			isConnection = false;
		}

		if (isConnection) {
			try {
				message = "";

				return reconnect();
			} catch (Exception e) {
				addMessage(Error001 + ": " + e.getMessage());
			}
		}
		return false;
	}

	// =====
	// reopen reconnect to MySQL
	// =====
	public boolean reconnect() {
		String linkConnect = "";
		try {
			// ===== close connect before =====
			close();

			// ===== linkConnect =====
			linkConnect = "jdbc:mysql://" + serverName + ":" + port + "/" + databaseName + "?user=" + userName
					+ "&password=" + password + "&useUnicode=true&characterEncoding=UTF-8"
					+ "&sessionVariables=sql_mode='PIPES_AS_CONCAT'&jdbcCompliantTruncation=false";

			// ===== connect =====
			con = DriverManager.getConnection(linkConnect);

			// ===== connect Ok =====
			return true;
		} catch (Exception ex) {
			addMessage(Error006 + ": " + ex.getMessage());
			// the password is masked before the link goes into the message
			addMessage(linkConnect.replace("&password=" + password + "&", "&password=***&"));

			try {
				// After creating a missing database this still returns false, so the caller must
				// connect again. If the exception has no message, the resulting exception is
				// ignored here.
				if (ex.getMessage().trim().toLowerCase().indexOf("unknown database") >= 0) {
					setDatabaseMysql();
				}
			} catch (Exception ex1) {
			}
		}

		// ===== connect fail ===
		return false;
	}

	// =====
	// Create database in mySQL.
	// =====
	public void setDatabaseMysql() {
		try {
			String linkConnect = "jdbc:mysql://" + serverName + ":" + port + "?user=" + userName + "&password="
					+ password + "&useUnicode=true&characterEncoding=UTF-8";
			con = DriverManager.getConnection(linkConnect);

			// ===== create database =====
			String sql = " create database " + databaseName;
			if (execute(sql)) {
				ArbDbGlobal.showMes(R.string.android_please_connect_again);
			}

		} catch (Exception ex) {
			addMessage(Error007 + ": " + ex.getMessage());
		}
	}

	// =====
	// close connect to MySQL
	// =====
	public boolean close() {
		try {
			if (con != null)
				con.close();

			return true;
		} catch (Exception ex) {
			addMessage(Error002 + ": " + ex.getMessage());
		}
		return false;
	}

	// =====
	// check mysql is close
	// =====
	public boolean isClosed() {
		try {
			if (con.isClosed()) {
				return true;
			}

			PreparedStatement pre = null;
			ResultSet rs = null;
			try {
				String sql = "select Name from Options LIMIT 1";
				pre = con.prepareStatement(sql);
				rs = pre.executeQuery();
				if (rs.next()) {
					rs.getString(rs.findColumn("Name"));
				}
			} finally {
				if (pre != null)
					pre.close();
				if (rs != null)
					rs.close();
			}
		} catch (Exception ex) {
		}

		try {
			if (con.isClosed()) {
				return true;
			}
		} catch (Exception ex) {
			addMessage(Error003 + ": " + ex.getMessage());
			return true;
		}
		return false;
	}

	// =====
	// Query in Data table to get value field
	// =====
	public String getValueSQL(String sql, String field, String nullValue) {
		try {
			// ===== ckeck closed =====
			if (con.isClosed()) {
				addMessage("getValueSQL: Closed");
			}

			PreparedStatement pre = null;
			ResultSet rs = null;
			try {
				pre = con.prepareStatement(sql);
				rs = pre.executeQuery();
				if (rs.next()) {
					return rs.getString(rs.findColumn(field));
				}
			} finally {
				if (pre != null)
					pre.close();
				if (rs != null)
					rs.close();
			}
		} catch (Exception ex) {
			addMessage(Error005 + ": " + ex.getMessage());
			addMessage("field: " + field);
			addMessage("sql: ");
			addMessage(sql);
			addMessage("------------------------------");
			// ===== Check connect if ErrorOCur =====
			isCheckConnect();
		}

		return nullValue;
	}

	private void getValueClosed(String sql, String field) {
	}

	// =====
	// Check connect if ErrorOCur when get Value
	// =====
	public void isCheckConnect() {
		try {
			if (isClosed()) {
				ArbDbGlobal.showMes(R.string.meg_connect_again);
				addMessage("Connect again Mysql");
				reconnect();
			}
		} catch (Exception favEx) {
		}
	}

	// =====
	// Returns the sql unchanged
	// =====
	private String correctSQL(String sql) {
		for (int i = 0; i < correctText1.length; i++) {
			if (sql.indexOf(correctText1[i]) > 0) {
			}
		}
		return sql;
	}

	// =====
	// Execute sql : update, delete, insert into
	// =====
	public boolean execute(String sql) {
		PreparedStatement pre = null;
		Statement stmt = null;
		try {
			try {
				sql = correctSQL(sql);
				stmt = con.createStatement();
				stmt.execute(sql);
			} finally {
				if (pre != null)
					pre.close();
				if (stmt != null)
					stmt.close();
			}
			return true;
		} catch (Exception ex) {
			addMessage(Error004 + ": " + ex.getMessage());
			addMessage("");
			addMessage(sql);
			addMessage("------------------------------");

			// ===== Check connect if ErrorOCur =====
			isCheckConnect();
		}
		return false;
	}

}
