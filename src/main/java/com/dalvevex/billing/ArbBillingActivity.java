package com.dalvevex.billing;

import com.dalvevex.arbactivity.ArbLangActivity;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbMainActivity;
import com.dalvevex.billing.store.BillingStore;

/**
 * In-app billing layer: buying the "Pro" and "Part" licences from the app store. The store is
 * BillingStore (a stand-in in stubs/ for the store's billing service). After each answer of the
 * store the owned purchases are read again and ArbDbMainActivity.updateBill() is called.
 */
public class ArbBillingActivity extends ArbLangActivity {
	/** The store's licence key, set before startBilling(); the stand-in store checks no signatures. */
	public String base64PublicKey = "";
	public boolean isBuyingPro = false;
	public boolean isBuyingPart = false;

	/** Hook for the screens' own setting up. */
	public void startSetting() {
	}

	/** Asks the store for the owned purchases (restore). */
	public void startBilling() {
		try {
			reloadPurchases();
		} catch (Exception e) {
			ArbDbGlobal.addError("0801", e);
		}
	}

	/** Buys the "Pro" licence. */
	public void autoBill() {
		autoBill(false);
	}

	/** Buys the "Part" licence when isPart, else the "Pro" licence. */
	public void autoBill(boolean isPart) {
		try {
			BillingStore.purchase(isPart ? BillingStore.productPart : BillingStore.productPro);
			reloadPurchases();
		} catch (Exception e) {
			ArbDbGlobal.addError("0802", e);
		}
	}

	private void reloadPurchases() {
		try {
			isBuyingPro = BillingStore.isOwned(BillingStore.productPro);
			isBuyingPart = BillingStore.isOwned(BillingStore.productPart);
			if (this instanceof ArbDbMainActivity) ((ArbDbMainActivity) this).updateBill();
		} catch (Exception e) {
			ArbDbGlobal.addError("0803", e);
		}
	}
}
