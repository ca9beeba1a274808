/*
 * Checks the shared helpers the jobs build on: turning text into numbers, booleans and dates, AES
 * password round trips, running the table script, and the address the server scan starts from.
 * Each test stands alone; the script and address tests first start the app through AppRun.launch
 * under Robolectric.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbInternet;
import com.dalvevex.arbstandard.ArbAES;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDateTime;
import com.dalvevex.arbstandard.ArbSQLiteDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: number and date text, passwords, SQL scripts, the scan's start address. */
@RunWith(RobolectricTestRunner.class)
public class StandardTest {

	@Test
	public void numbersAndDatesFromText() {
		// Excel binds a cell as an int only when it is a whole number
		assertEquals(-1, ArbConvert.StrToInt("12.5", -1));
		// Spaces around a whole number are accepted.
		assertEquals(7, ArbConvert.StrToInt(" 7 ", -1));
		// The one-argument form falls back to 0.
		assertEquals(0, ArbConvert.StrToInt("abc"));
		// fields filled by ArbDbFormat read back with their thousands separators
		assertEquals(1500.5, ArbConvert.StrToDouble("1,500.50"), 0);
		assertEquals(0, ArbConvert.StrToDouble("x"), 0);
		assertTrue(ArbConvert.StrToBool("1"));
		assertTrue(ArbConvert.StrToBool("yes", true));
		// The day count rolls over the month end: 2024 is a leap year, so 28 February plus 2 days
		// passes 29 February and lands on 1 March, keeping the time.
		assertEquals("2024-03-01 10:30:00", ArbDateTime.incDay("2024-02-28 10:30:00", 2));
		// Text that is not a date comes back unchanged.
		assertEquals("bad", ArbDateTime.incDay("bad", 2));
	}

	@Test
	public void passwordsRoundTripOnlyWithTheirKey() throws Exception {
		ArbAES aes = new ArbAES();
		String stored = aes.encrypt("secret", "k1");
		assertNotEquals("secret", stored);
		assertEquals("secret", aes.decrypt(stored, "k1"));
		boolean refused;
		try {
			// A wrong key may either throw or return other text; both count as refused.
			refused = !"secret".equals(aes.decrypt(stored, "k2"));
		} catch (Exception e) {
			refused = true;
		}
		assertTrue(refused);
		// The one-argument pair must round trip without a key from the caller.
		assertEquals("secret", ArbDbGlobal.decrypt(ArbDbGlobal.encrypt("secret")));
	}

	@Test
	public void scriptRunsEveryGoBlockAndAgain() {
		MainApp app = AppRun.launch();
		ArbSQLiteDB db = new ArbSQLiteDB(app, "script");
		assertTrue(db.open());
		db.executeFile(R.raw.tables_db);
		// Running the script a second time must not fail on tables that already exist, and it must
		// leave them empty.
		db.executeFile(R.raw.tables_db);
		assertEquals(0, db.getCount("db", ""));
		assertEquals(0, db.getCount("Options", ""));
		// A failing statement is reported as false rather than thrown.
		assertFalse(db.execute("insert into NoSuchTable values (1)"));
	}

	@Test
	public void serverScanStartsFromLoopback() {
		assertEquals("127.0.0.1", ArbDbInternet.getLocalIpAddress(AppRun.launch()));
	}
}
