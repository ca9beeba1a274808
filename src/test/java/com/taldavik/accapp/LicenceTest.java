/*
 * Robolectric tests of activation, online registration, purchase and the demo limits, run against
 * an ActivationServer that is started before each test and stopped after it. start points the
 * app's activation address at that server so the dialog's requests land in server.received;
 * openActive reaches the activation dialog through the app menu. The licence state lives in static
 * fields of ArbDbSecurity, BillingStore and ArbDbSetting, so reset returns them to demo after each
 * test and no test sees another's purchase or key.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.billing.store.BillingStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import example.vendor.ActivationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Activation dialog, online registration, in-app purchase, revocation check, demo limits. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

	/**
	 * A new server for each test instance; it keeps the request bodies it received.
	 */
	private final ActivationServer server = new ActivationServer();

	@Before
	public void startServer() throws Exception {
		server.start();
	}

	@After
	public void reset() {
		// Static fields outlive the activity, so each one is returned to its demo default here.
		server.stop();
		BillingStore.isPaidPro = false;
		BillingStore.isPaidPart = false;
		ArbDbSecurity.isDemo = true;
		ArbDbSecurity.isDemoBill = false;
		ArbDbSecurity.isDemoMarket = 0;
		ArbDbSetting.keyRegister = "";
	}

	/** Starts with the given start data and points the activation address at the stand-in. */
	private MainApp start(int startDataButton) {
		MainApp app = AppRun.start(startDataButton);
		// Stored as a setting after the app has started, so activation requests go to this test's
		// server.
		ArbDbSetting.setStr("urlActive", server.url(), Global.nullGUID);
		return app;
	}

	/** Opens the activation dialog from the menu. */
	private Dialog openActive() {
		AppRun.app.findViewById(R.id.imageMenu).performClick();
		AppRun.idle(1);
		AppRun.clickText(AppRun.dialog().getWindow().getDecorView(), "Active");
		return AppRun.dialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void wrongKeyIsRefusedAndAppStaysDemo() {
		MainApp app = start(R.id.buttonEmpty);
		View register = app.findViewById(R.id.imageRegisterNow);
		assertEquals(View.VISIBLE, register.getVisibility());
		register.performClick();
		AppRun.idle(1);
		Dialog d = AppRun.dialog();
		// The device ID field must be filled in and must match the ID that ArbDbSecurity reports
		// for the app.
		assertFalse(text(d, R.id.editDeviceID).isEmpty());
		assertEquals(ArbDbSecurity.getIMEI(app), text(d, R.id.editDeviceID));

		((EditText) d.findViewById(R.id.editKey)).setText("WRONG-KEY-1234");
		// A key that fails the check keeps the dialog open, stores no key and leaves the app in
		// demo.
		AppRun.clickInDialog(R.id.buttonOK);
		assertEquals("Please check the activation key", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		assertEquals("", ArbDbSetting.keyRegister);
		assertTrue(ArbDbSecurity.isDemo);
		assertTrue(((TextView) app.findViewById(R.id.textTitle)).getText().toString().contains("Demo 100 Bill"));
	}

	@Test
	public void registerOnlinePostsToStandInWhichRefuses() {
		MainApp app = start(R.id.buttonEmpty);
		Dialog d = openActive();
		((EditText) d.findViewById(R.id.editCustomer)).setText("Shop One");
		((EditText) d.findViewById(R.id.editPhone)).setText("555 01");
		((EditText) d.findViewById(R.id.editEmail)).setText("a@shop.test");
		AppRun.clickInDialog(R.id.buttonRegister);

		// the real form POST reached the stand-in; closing the dialog in demo asks nothing more
		assertEquals(1, server.received.size());
		// The body is URL-encoded, so spaces become + and @ becomes %40; only the part up to
		// imei2= is compared.
		String body = server.received.get(0);
		assertTrue(body, body.startsWith("ty=com.taldavik.account&imei=" + ArbDbSecurity.getIMEI(app)
				+ "&order_number=start&customer=Shop+One&phone=555+01&email=a%40shop.test&imei2="));
		assertFalse(d.isShowing());
		assertNotEquals("The version was activated successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(ArbDbSecurity.isDemo);
		assertEquals("", ArbDbSetting.keyRegister);
		// The customer name is kept as a setting even though activation did not succeed.
		assertEquals("Shop One", ArbDbSetting.getStr("customerBill", "", Global.nullGUID));
	}

	@Test
	public void storeRefusesPurchaseUntilTestMarksItPaid() {
		MainApp app = start(R.id.buttonEmpty);
		openActive();
		// With isPaidPro false the purchase fails, and the app stays in demo with its 100-record
		// quota.
		AppRun.clickInDialog(R.id.buttonBuyPro);
		assertTrue(ArbDbSecurity.isDemo);
		assertEquals(100, ArbDbConst.maxCountDemo());
		assertFalse(app.isFinishing());

		// Setting the static flag makes the next purchase attempt succeed.
		BillingStore.isPaidPro = true;
		AppRun.clickInDialog(R.id.buttonBuyPro);
		assertFalse(ArbDbSecurity.isDemo);
		assertFalse(ArbDbSecurity.isDemoBill);
		// Once licensed, the record quota rises to 1000000.
		assertEquals(1000000, ArbDbConst.maxCountDemo());
		// the app was in demo: it closes after the purchase
		assertTrue(app.isFinishing());
	}

	@Test
	public void copyIconSharesDeviceId() {
		MainApp app = start(R.id.buttonEmpty);
		Dialog d = openActive();
		// The copy icon shares the device ID through a chooser, and the shared text is inside the
		// chooser's EXTRA_INTENT.
		d.findViewById(R.id.imageCopy).performClick();
		Intent chooser = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(ArbDbSecurity.getIMEI(app), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void closingDialogWhenLicensedAsksRevocationAndClearsKey() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Account", 0);
		// commit writes synchronously, so the key is stored before the app starts and picks it up,
		// which is why the app is not in demo below.
		prefs.edit().putString("keyRegister", "STORED-KEY").commit();
		BillingStore.isPaidPro = true;
		start(R.id.buttonEmpty);
		assertFalse(ArbDbSecurity.isDemo);
		Dialog d = openActive();
		// While licensed, the key field is disabled.
		assertFalse(d.findViewById(R.id.editKey).isEnabled());
		AppRun.clickInDialog(R.id.buttonCancel);

		for (int i = 0; i < 50 && !prefs.getString("keyRegister", "").isEmpty(); i++)
			Thread.sleep(100);
		// The loop above waits up to five seconds for the check, which runs off the main thread,
		// to clear the stored key; exactly one request must reach the server.
		assertEquals(1, server.received.size());
		assertTrue(server.received.get(0).contains("&isblock=ok&"));
		assertTrue(server.received.get(0).endsWith("&hackers=1000000"));
		// Both the stored preference and the key in memory end up empty.
		assertEquals("", prefs.getString("keyRegister", null));
		assertEquals("", ArbDbSetting.keyRegister);
	}

	@Test
	public void migratedBillsInDemoAreCountedInSecurityFile() throws Exception {
		MainApp app = start(R.id.buttonTrial);
		AppRun.clickText(app.findViewById(R.id.layout_parts), "Merge and send bills");
		AppRun.clickText(AppRun.dialog().getWindow().getDecorView(), "All bills");
		// The migration count is kept in a file on external storage, at the path built from
		// ArbDbConst's constants.
		File file = new File(Environment.getExternalStorageDirectory(), ArbDbConst.defSecurity + ArbDbConst.defSecurityFile);
		// the two closed sales bills of the trial data, counted on the migration's own thread
		for (int i = 0; i < 50 && !read(file).equals("2"); i++) {
			Thread.sleep(100);
			AppRun.idle(1);
		}
		// Fails if the count has not reached 2 after the polling loop.
		assertEquals("2", read(file));
	}

	private static String read(File file) throws Exception {
		// A missing file reads as empty text, so the polling loop keeps waiting instead of
		// failing.
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8").trim() : "";
	}

	@Test
	public void demoQuotaRefusesFourthStore() {
		start(R.id.buttonEmpty);
		CardStores card = AppRun.openMenu("Store card", CardStores.class);
		// Four saves in an empty database: the first three are accepted and the fourth is refused
		// by the demo quota for stores.
		for (int i = 1; i <= 4; i++) {
			((EditText) card.findViewById(R.id.editName)).setText("Store " + i);
			AppRun.clickText(card.getWindow().getDecorView(), "Save");
		}
		assertEquals("The number of records is larger than the demo version allows", ShadowToast.getTextOfLatestToast());
		assertEquals(3, Global.con.getCount("Stores", ""));
	}
}
