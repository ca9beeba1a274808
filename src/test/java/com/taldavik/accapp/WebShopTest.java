/*
 * Drives the app through its screens against a WebShop running in the test JVM, created before
 * each test and stopped after it. visit sends HTTP GET requests to feed the shop or read its
 * lists, and settle waits until the app's background web jobs have finished. A typical test starts
 * with trial data, points the Server settings at the shop with webSettings, marks records for the
 * web, exports through SyncWeb, and then checks the shop or imports its registrations and orders.
 * Steps whose menu entries are built at login call relogin first. One test also runs an Apache
 * FtpServer on a free port to receive material images.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;

import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.taldavik.acclib.PriceSpinner;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;

import javax.imageio.ImageIO;

import webshop.WebShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web shop export, FTP images, web offers, web registrations and web orders. */
@RunWith(RobolectricTestRunner.class)
public class WebShopTest {
	/**
	 * GUID of the trial material Tea, as it is listed by the shop and used in orders.
	 */
	static final String TEA = "B7B163A7-C2B3-4644-881C-A257E2FB8DC4";
	/**
	 * Customer GUID that the web orders are placed for.
	 */
	static final String AHMAD = "5BAB9A02-318F-4829-8F93-D0A48BB024B5";
	/**
	 * A new shop is created for each test, so no test sees another test's rows.
	 */
	WebShop shop;

	@Before
	public void startShop() throws Exception {
		// Port 0; the port the shop serves on is read back with getPort.
		shop = new WebShop(0);
	}

	@After
	public void stopShop() {
		shop.stop();
	}

	/** A request to the shop as its visitors make it. */
	String visit(String params) throws Exception {
		// The response is read as UTF-8.
		Scanner in = new Scanner(new URL("http://127.0.0.1:" + shop.getPort() + "/?" + params).openStream(), "UTF-8");
		// The \A delimiter makes the whole body a single token; an empty body has no token and
		// gives "".
		String s = in.useDelimiter("\\A").hasNext() ? in.next() : "";
		in.close();
		return s;
	}

	/** Lets the UI run until no worker thread of the web jobs is left. */
	static void settle() throws Exception {
		// Up to 100 rounds with a 100 ms sleep each, so roughly ten seconds before the wait fails.
		for (int i = 0; i < 100; i++) {
			AppRun.idle(1);
			boolean busy = false;
			// A thread counts as busy while it is alive and its class is a numbered inner class of
			// an app class whose name ends in Web or POS, such as com.taldavik.accapp.SyncWeb$1.
			for (Thread t : Thread.getAllStackTraces().keySet())
				busy |= t.isAlive() && t.getClass().getName().matches("com\\.taldavik\\.accapp\\.\\w*(Web|POS)\\$\\d+");
			if (!busy) {
				// One more idle pass lets the UI run what the finished thread posted to it.
				AppRun.idle(1);
				return;
			}
			Thread.sleep(100);
		}
		// The log is included so a timeout shows what the job last reported.
		throw new AssertionError("web job still running; log: " + ArbDbGlobal.message);
	}

	static void topMenu(String text) {
		// The top menu is a dialog opened from imageMenu, and its items are found by their text.
		AppRun.app.findViewById(R.id.imageMenu).performClick();
		AppRun.idle(1);
		AppRun.clickText(AppRun.dialog().getWindow().getDecorView(), text);
	}

	/** The user turns the web shop on in Settings, Server tab, pointing at the shop and the FTP server. */
	void webSettings(int ftpPort) {
		topMenu("Settings");
		// The Setting activity that the menu click started.
		Setting s = AppRun.startNext(AppRun.app, Setting.class);
		((TabHost) s.findViewById(R.id.tab_host)).setCurrentTabByTag("tabServer");
		((CheckBox) s.findViewById(R.id.checkManagerWeb)).setChecked(true);
		// The shop address is written as host:port.
		DocumentsTest.type(s, R.id.editServerWeb, "127.0.0.1:" + shop.getPort());
		DocumentsTest.type(s, R.id.editServerFTP, "127.0.0.1");
		// This field takes the FTP port; tests that upload no images pass 21.
		DocumentsTest.type(s, R.id.editPortWeb, Integer.toString(ftpPort));
		DocumentsTest.type(s, R.id.editUserWeb, "shop");
		DocumentsTest.type(s, R.id.editPassWeb, "secret");
		DocumentsTest.click(s, R.id.imageMenu);
	}

	/** The POS part of the main menu is built at login: the user logs in again. */
	static void relogin() {
		// Logs out, then logs back in as admin with an empty password, so the menu is rebuilt with
		// the new settings.
		topMenu("Logout");
		AppRun.login("admin", "");
	}

	static SyncWeb syncWeb() {
		topMenu("Web sync");
		return AppRun.startNext(AppRun.app, SyncWeb.class);
	}

	/** Opens a card at its first record (Drinks, Tea), ticks Web and saves. */
	static void webFlag(String menu, Class<? extends Activity> cls) {
		Activity c = AppRun.openMenu(menu, cls);
		// Moves to the first record, then ticks Web; imageModified saves the change.
		DocumentsTest.click(c, R.id.imageFirst);
		((CheckBox) c.findViewById(R.id.checkIsWeb)).setChecked(true);
		DocumentsTest.click(c, R.id.imageModified);
	}

	/** Tea and the customers are on the shop: the user marks Tea for the web and exports. */
	void exportTea() throws Exception {
		webFlag("Material card", CardMaterials.class);
		// Export runs in a worker thread, so settle waits for it to finish.
		DocumentsTest.text(syncWeb(), "Export");
		settle();
	}

	@Test
	public void exportSendsChangedRowsThenAll() throws Exception {
		// Trial data supplies Tea, the Drinks group and the customer Ahmad.
		AppRun.start(R.id.buttonTrial);
		webSettings(21);
		webFlag("Group card", CardGroups.class);
		webFlag("Material card", CardMaterials.class);
		// the export starts a second after the edits, as a user's would
		Thread.sleep(1000);
		SyncWeb s = syncWeb();
		DocumentsTest.text(s, "Export");
		settle();
		String mats = visit("full_mats=ok");
		// Splitting on the shop's record separator gives one piece, so only Tea, the one material
		// ticked Web, reached the shop.
		assertEquals(mats, 1, mats.split("%\\^#@&\\^\\*").length);
		assertTrue(mats, mats.contains("name=Tea;") && mats.contains("price=500.0;") && mats.contains("guid=" + TEA + ";"));
		assertTrue(visit("full_groups=ok").contains("name=Drinks;"));
		String customers = visit("full_customers=ok");
		// Customers are sent along with the export, including their address.
		assertTrue(customers, customers.contains("name=Ahmad;") && customers.contains("address=Main street;"));

		// the shop's own edit of Tea stays: nothing changed in the app since the last export
		visit("set_mats=ok&name=Shop+tea&guid=" + TEA);
		// A plain Export sends only rows changed since the last one; Tea is unchanged, so the shop
		// keeps its own name.
		DocumentsTest.text(s, "Export");
		settle();
		assertTrue(visit("full_mats=ok").contains("name=Shop tea;"));
		// Export all resends every row, so Tea's name overwrites the shop's edit.
		DocumentsTest.text(s, "Export all");
		settle();
		assertTrue(visit("full_mats=ok").contains("name=Tea;"));
	}

	@Test
	public void exportUploadsImagesByFtp() throws Exception {
		// The temporary directory becomes the FTP user's home, where uploads land.
		File home = Files.createTempDirectory("ftp").toFile();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 picks a free port; the real port is read back from the listener when the settings
		// are written.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("shop");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		// Write permission is needed to store uploaded files.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer ftp = factory.createServer();
		ftp.start();
		// The finally block stops the FTP server even when an assertion fails.
		try {
			AppRun.start(R.id.buttonTrial);
			webSettings(((DefaultFtpServer) ftp).getListener("default").getPort());
			CardMaterials m = AppRun.openMenu("Material card", CardMaterials.class);
			DocumentsTest.click(m, R.id.imageFirst);
			// imageCard starts an image picker for a result; the next line captures that request.
			DocumentsTest.click(m, R.id.imageCard);
			Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
			// The PNG goes next to the FTP home, not into it, so the home holds only what the
			// export uploads.
			File png = new File(home.getParentFile(), "tea.png");
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
			// The picker's answer is faked with a file URI pointing at the 8×8 PNG.
			shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
			DocumentsTest.click(m, R.id.imageModified);
			// Saving the card stores the image under the images folder, named by the material
			// GUID.
			File image = new File(Environment.getExternalStorageDirectory() + ArbDbConst.defPath + "images//" + TEA);
			assertTrue(image.exists());

			DocumentsTest.text(syncWeb(), "Export");
			settle();
			// The image is uploaded under the material GUID with a .jpg name.
			File uploaded = new File(home, TEA + ".jpg");
			assertTrue(ArbDbGlobal.message, uploaded.exists());
			// Equal lengths show that the stored file was sent as it is.
			assertEquals(image.length(), uploaded.length());
			assertEquals(1, home.list().length);
		} finally {
			ftp.stop();
		}
	}

	@Test
	public void defaultOfferFollowsServerPatternPrice() throws Exception {
		AppRun.start(R.id.buttonTrial);
		webSettings(21);
		// the server POS pattern (Restaurant) sells at the Last price
		topMenu("Patterns");
		// Chooses the POS patterns in the patterns dialog.
		AppRun.clickInDialog(R.id.buttonPos);
		CardPosPatterns p = AppRun.startNext(AppRun.app, CardPosPatterns.class);
		DocumentsTest.click(p, R.id.imageFirst);
		((PriceSpinner) p.findViewById(R.id.spinnerDefPrice0)).setSelection(7);
		DocumentsTest.click(p, R.id.imageModified);

		DocumentsTest.text(syncWeb(), "Default offer");
		assertEquals(360, Global.con.getValueDouble("Materials", "Offer", "GUID = '" + TEA + "'", 0), 0.001);
		assertEquals(1080, Global.con.getValueDouble("Materials", "Offer", "Code = '103'", 0), 0.001);
	}

	@Test
	public void webRegistrationsBecomeCustomers() throws Exception {
		AppRun.start(R.id.buttonTrial);
		webSettings(21);
		// A registration with every field filled in.
		visit("register=ok&firstName=Sami&familyName=Haddad&password=pw&address=Hill+road&email=sami@example.com&phone=111&mobile=222&latitude=1.5&longitude=2.5");
		// A registration with only a mobile number and blank other fields.
		visit("register=ok&firstName=Rana&familyName=Khalil&password=&address=&email=&phone=&mobile=333&latitude=&longitude=");
		relogin();
		ImportCustomersWeb w = AppRun.openMenu("Web customer registrations", ImportCustomersWeb.class);
		// The registration list is loaded by a web job, so settle waits for it.
		settle();
		assertTrue(DocumentsTest.screen(w).containsAll(Arrays.asList("Sami Haddad", "Hill road", "Rana Khalil", "333")));
		// the user leaves Rana out, then saves
		ListView list = (ListView) w.findViewById(R.id.listCustomers);
		// Row 1 is Rana's; imageRemove drops it from the list before saving.
		list.getChildAt(1).findViewById(R.id.imageRemove).performClick();
		DocumentsTest.click(w, R.id.imageSave);
		settle();

		String where = "Name = 'Sami Haddad' and Mobile = '222' and Email = 'sami@example.com'";
		assertEquals(1, Global.con.getCount("Customers", where));
		assertEquals(0, Global.con.getCount("Customers", "Name = 'Rana Khalil'"));
		String account = Global.con.getValueGuid("Customers", "AccountGUID", where);
		// Lower-casing makes the comparison independent of the case of the returned GUID.
		assertEquals("efba0afc-7fac-43da-8aec-3a2fd1419c38", Global.con.getValueGuid("Accounts", "ParentGUID", "GUID = '" + account + "'").toLowerCase());
		// both left the shop's registrations; the new customer went to the shop's customers
		assertEquals("", visit("full_register=ok"));
		assertTrue(visit("full_customers=ok").contains("name=Sami Haddad;"));
	}

	@Test
	public void registrationCutShortLeavesTheOthersListed() throws Exception {
		AppRun.start(R.id.buttonTrial);
		webSettings(21);
		visit("register=ok&firstName=Sami&familyName=Haddad&password=pw&address=Hill+road&email=sami@example.com&phone=111&mobile=222&latitude=1.5&longitude=2.5");
		relogin();
		ImportCustomersWeb w = AppRun.openMenu("Web customer registrations", ImportCustomersWeb.class);
		settle();
		// the shop's list as the screen receives it, with an older record before Sami's that lacks the location fields
		w.reloadList("7;Rana;Khalil;;;;;333;" + WebShop.END + visit("full_register=ok"));
		// Lets the reloaded list draw before the screen is read.
		AppRun.idle(1);
		assertTrue(DocumentsTest.screen(w).toString(), DocumentsTest.screen(w).containsAll(Arrays.asList("Sami Haddad", "Hill road")));
	}

	@Test
	public void webOrderBecomesPosBill() throws Exception {
		AppRun.start(R.id.buttonTrial);
		webSettings(21);
		// Tea is exported first, so the order below names a material the shop lists.
		exportTea();
		// The item is given as GUID;quantity;note, and the shop answers with a number.
		assertTrue(visit("order=ok&customerGUID=" + AHMAD + "&notes=Door+2&item=" + TEA + ";2;no+sugar").matches("\\d+"));
		relogin();
		// Web orders is an entry among the main menu's parts.
		AppRun.clickText(AppRun.app.findViewById(R.id.layout_parts), "Web orders");
		settle();
		CardOrderWeb c = AppRun.startNext(AppRun.app, CardOrderWeb.class);
		// Importing the orders empties the shop's order list.
		assertEquals("", visit("full_orders=ok"));
		// The total is 2 × 500.0, the price of Tea seen in the export, shown as 1,000.00.
		assertTrue(DocumentsTest.screen(c).toString(), DocumentsTest.screen(c).containsAll(Arrays.asList("Tea", "no sugar", "Door 2", "1,000.00")));
		DocumentsTest.text(c, "Save");

		// The saved bill carries the web POS pattern together with the order's customer and notes.
		String where = "CustomerGUID = '" + AHMAD + "' and PosPatternsGUID = '" + Setting.posPatternsWeb + "' and Notes = 'Door 2'";
		assertEquals(ArbDbGlobal.message, 1, Global.con.getCount("Pos", where));
		String bill = Global.con.getValueGuid("Pos", "GUID", where);
		assertEquals(1, Global.con.getCount("PosItems", "ParentGUID = '" + bill + "' and MaterialGUID = '" + TEA + "' and Qty = 2"));
		// Saving the bill removes the order from OrdersWeb.
		assertEquals(0, Global.con.getCount("OrdersWeb", ""));
	}

	@Test
	public void posShowsWaitingWebOrders() throws Exception {
		AppRun.start(R.id.buttonTrial);
		webSettings(21);
		exportTea();
		// An order for one Tea with an empty note.
		visit("order=ok&customerGUID=" + AHMAD + "&item=" + TEA + ";1;");
		relogin();
		PosRestaurant pos = AppRun.openMenu("Restaurant", PosRestaurant.class);
		// Opening the Restaurant POS checks for waiting web orders in a worker thread and then
		// shows their count.
		settle();
		assertTrue(AppRun.texts(AppRun.dialog().getWindow().getDecorView()).contains("Web orders waiting: 1"));
		AppRun.clickText(AppRun.dialog().getWindow().getDecorView(), "OK");
		settle();
		// OK on the message opens the waiting order.
		CardOrderWeb c = AppRun.startNext(pos, CardOrderWeb.class);
		assertTrue(DocumentsTest.screen(c).contains("Tea"));
		// The order stays in OrdersWeb because it has not been saved here.
		assertEquals(1, Global.con.getCount("OrdersWeb", "CustomerGUID = '" + AHMAD + "'"));
	}
}
