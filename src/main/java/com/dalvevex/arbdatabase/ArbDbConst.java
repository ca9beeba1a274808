package com.dalvevex.arbdatabase;

/**
 * Library constants: storage paths on external storage and the demo bill limit. The paths are
 * static and writable because TypeApp sets defPathDef per mode and MainApp.openDB sets defPath per
 * database. com.taldavik.accapp.Const extends this class.
 */
public class ArbDbConst {

	public static String defPathDef = "//GoldenAccount//";

	/**
	 * defPathDef + database name + "//", e.g. "//GoldenAccount//Account & POS//data//".
	 */
	public static String defPath = defPathDef + "data//";

	/**
	 * Folder and file of the migrated-bill counter (ArbDbSecurity.loadMigrateBill). It lies
	 * outside the per-database folders, so it outlives a database change.
	 */
	public static String defSecurity = "//GoldenAccount//Security//";
	public static String defSecurityFile = "migrate_bill.txt";

	/**
	 * Bills a demo install may hold in one table (ArbDbCardActivity.addRow refuses more while
	 * ArbDbSecurity.isDemo).
	 */
	private static final int countDemo = 100;

	/**
	 * The bill limit of the current licence: the part licence allows 5000 bills (the number
	 * ArbDbMainActivity.reloadTitle shows), a bought licence the amount it set in isDemoMarket,
	 * and the demo countDemo.
	 */
	public static int maxCountDemo() {
		if (ArbDbSecurity.isDemoBill)
			return 5000;
		if (!ArbDbSecurity.isDemo && ArbDbSecurity.isDemoMarket > 0)
			return ArbDbSecurity.isDemoMarket;
		return countDemo;
	}

}
