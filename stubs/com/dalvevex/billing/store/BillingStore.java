package com.dalvevex.billing.store;

/**
 * Stand-in for the app store's in-app billing service (the store app and its billing API are not
 * rebuilt here), used by ArbBillingActivity. It answers "not purchased" for both products and
 * refuses every purchase, so the user stays unpaid.
 * Only TEST code may make the store report a product as owned, by setting isPaidPro / isPaidPart
 * (and back to false after the test); main code never writes them.
 */
public class BillingStore {
	public static final String productPro = "pro";
	public static final String productPart = "part";

	/** Test-only switches: the store reports the product as owned. */
	public static boolean isPaidPro = false;
	public static boolean isPaidPart = false;

	/** The owned-purchases answer for one product. */
	public static boolean isOwned(String product) {
		if (productPro.equals(product)) return isPaidPro;
		if (productPart.equals(product)) return isPaidPart;
		return false;
	}

	/** The purchase answer: always refused, nothing becomes owned. */
	public static boolean purchase(String product) {
		return false;
	}
}
