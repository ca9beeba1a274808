/*
 * Creates rows in the Accounts table through Global.con. setAccountCustomer inserts one fixed
 * top-level account with code '121' and a fixed GUID. getAccountNew adds a child under a given
 * parent: it takes the next global Number, finds a free three-digit code suffix under the parent's
 * code, and copies the parent's FinalGUID and Type. On an exception, both methods log through
 * Global.addError with code "349" and return the fixed fallback GUID instead of throwing.
 */
package com.taldavik.accapp;

public class AccountNew {

	public String setAccountCustomer() {
		String account;
		try {
			// This GUID is returned to the caller. Only an exception, not a false result from
			// execute, makes the method return the fallback GUID instead.
			account = "efba0afc-7fac-43da-8aec-3a2fd1419c38";
			String sql = " insert into Accounts "
					+ " ( Number,  Code,  Name,  LatinName,  ParentGUID,  FinalGUID,  Type,  Notes,  "
					+ "IsView,  ModifiedDate,  UserGUID,  Guid  ) "
					+ " values ( 1, '121', 'Customers', '\u0627\u0644\u0632\u0628\u0627\u0626\u0646', '00000000-0000-0000-0000-000000000000', '00000000-0000-0000-0000-000000000000', 1, '', "
					+ "1, '" + Global.getDateTimeNow() + "', '" + Global.userGUID + "', '" + account + "'  ) ";

			Global.con.execute(sql);
		} catch (Exception e) {
			Global.addError("349", e);
			account = "00000000-0000-0000-0000-000000000000";
		}
		return account;
	}

	public String getAccountNew(String accountParentGUID, String accountNewName, String accountNewLatinName) {
		String accountGUID;
		try {
			// A blank Latin name falls back to the Name; a null one throws here and ends in the
			// catch below.
			if (accountNewLatinName.equals(""))
				accountNewLatinName = accountNewName;
			String sql = " select Max(Number) As Num from Accounts ";
			// Numbers are unique across the whole table, not per parent: if the max is 41, the new
			// row gets 42, and an empty table gives 0 + 1 = 1.
			int num = Global.con.getIntSQL(sql, "Num", 0) + 1;
			sql = " select Count(*) As Count from Accounts "
					+ " where ParentGuid = '" + accountParentGUID + "'";
			// The search for a free code starts at the current child count, so a parent with 3
			// children first tries suffix "003".
			int i = Global.con.getIntSQL(sql, "Count", 0);
			String codeStr = "";
			sql = " select Code from Accounts "
					+ " where GUID = '" + accountParentGUID + "'";
			String code = Global.con.getValueSQL(sql, "Code", "");
			int n = 0;
			boolean isEnable = true;
			// find the first free three-digit child code under the parent's code
			while (isEnable) {
				n = i;
				codeStr = Integer.toString(n);
				// The suffix is left-padded to three digits (7 becomes "007"); values of 1000 or
				// more stay longer.
				while (codeStr.length() < 3)
					codeStr = "0" + codeStr;
				sql = " select Count(*) as Num from Accounts "
						+ " where ParentGUID = '" + accountParentGUID + "' and Code = '" + code + codeStr + "'";
				// For parent code "121" and i = 3, this checks "121003"; if it is taken, the loop
				// tries "121004", and so on.
				if (Global.con.getIntSQL(sql, "Num", 0) == 0)
					isEnable = false;
				i = i + 1;
			}
			// INSERT ... SELECT reads the parent row itself, so if accountParentGUID matches no
			// row, nothing is inserted.
			sql = " insert into Accounts "
					+ " ( Number,  Code,  Name,  LatinName,  ParentGUID,  FinalGUID,  Type,  Notes,  "
					+ "IsView,  ModifiedDate,  UserGUID,  Guid  ) "
					+ " Select " + Integer.toString(num) + ", '" + code + codeStr + "', '" + sqlText(accountNewName) + "', '" + sqlText(accountNewLatinName)
					+ "', GUID,  FinalGUID,  Type,  '', 1, '" + Global.getDateTimeNow() + "', '" + Global.userGUID + "', '" + Global.newGuid() + "'  "
					+ "from Accounts "
					+ " where GUID = '" + accountParentGUID + "'";

			if (Global.con.execute(sql)) {
				// The GUID from Global.newGuid is not kept, so the new row is looked up again by
				// its parent and full code.
				sql = " select GUID from Accounts "
						+ " where ParentGUID = '" + accountParentGUID + "' and Code Like '" + code + codeStr + "'";
				accountGUID = Global.con.getValueSQL(sql, "GUID", "00000000-0000-0000-0000-000000000000");
			} else
				accountGUID = "00000000-0000-0000-0000-000000000000";
		} catch (Exception e) {
			Global.addError("349", e);
			accountGUID = "00000000-0000-0000-0000-000000000000";
		}
		return accountGUID;
	}

	// escapes single quotes for use inside an SQL string literal
	private static String sqlText(String text) {
		if (text == null)
			return null;
		// For example, O'Neil becomes O''Neil; null is passed through unchanged.
		return text.replace("'", "''");
	}

}
