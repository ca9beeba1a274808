package com.taldavik.accapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.epson.epos2.printer.Printer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Devices over TCP: an Account device (Server, run in a JVM of its own since one
 * Robolectric JVM holds one app) serves on a free port of 127.0.0.1 and the Waiter, Menu, Orders and
 * Branch flavours, each run as its own package, find it there, log in and work against it.
 * -Ddevices.log=1 prints the server's output.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({DevicesTest.Waiter.class, DevicesTest.Menu.class, DevicesTest.Orders.class, DevicesTest.Branch.class})
public class DevicesTest {

	static Process server;
	static int port = Integer.getInteger("devices.port", 0);

	@BeforeClass
	public static void startServer() throws Exception {
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		System.setProperty("devices.port", "" + port);
		// the client tests run in Robolectric's class loader: they reach the server through JDK objects
		BlockingQueue<String> fromServer = new LinkedBlockingQueue<String>();
		System.getProperties().put("devices.answers", fromServer);
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Ddevices.port=" + port, "-Drobolectric.usePreinstrumentedJars=false", "-Dfile.encoding=UTF-8", "-Xmx2g",
				"org.junit.runner.JUnitCore", Server.class.getName());
		pb.redirectErrorStream(true);
		server = pb.start();
		System.getProperties().put("devices.commands", new PrintStream(server.getOutputStream(), true, "UTF-8"));
		final BufferedReader r = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
		new Thread() {
			public void run() {
				try {
					for (String s; (s = r.readLine()) != null; )
						if (s.contains("=>"))
							fromServer.put(s.substring(s.indexOf("=>") + 2));
						else if (System.getProperty("devices.log") != null)
							System.out.println("server: " + s);
				} catch (Exception e) {
				}
			}
		}.start();
		assertEquals("ready", fromServer.poll(300, TimeUnit.SECONDS));
	}

	@AfterClass
	public static void stopServer() throws Exception {
		ask("stop");
		if (!server.waitFor(30, TimeUnit.SECONDS))
			server.destroy();
	}

	/**
	 * A command to the server device: "q <sql>" (rows as "a,b,;c,d,;" or ok), "sent" (what its printers got
	 * since the last ask), "clients" (its server dialog), "o <bill>" (its cashier prints the bill's kitchen orders).
	 */
	@SuppressWarnings("unchecked")
	static String ask(String command) throws Exception {
		((PrintStream) System.getProperties().get("devices.commands")).println(command);
		String answer = ((BlockingQueue<String>) System.getProperties().get("devices.answers")).poll(60, TimeUnit.SECONDS);
		assertNotNull("no answer to " + command, answer);
		return answer;
	}

	/** Lets the app's threads and looper run until cond holds. */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 300; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (cond.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out; log: " + ArbDbGlobal.message);
	}

	/**
	 * Launches the client flavour set up (as its Settings screen saves it) to find its server at
	 * 127.0.0.1 on the test's port, waits for the search to find it and logs in.
	 */
	static MainApp connect(String user, String password) throws Exception {
		if (AppRun.app != null)
			AppRun.app.closeClient();
		// as in a new process: undo what flavours run before in this JVM left in statics the screens read
		Setting.isShowPrice = false;
		Setting.isShowCode = true;
		MainApp app = Robolectric.buildActivity(MainApp.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		AppRun.app = app;
		app.openConnection();
		Setting.setServer("127.0.0.1");
		Setting.setInt("portClient", port);
		waitFor(() -> AppRun.hasDialog() && AppRun.dialog().findViewById(R.id.editUser) != null);
		AppRun.login(user, password);
		return app;
	}

	/** Logs in and waits until the automatic sync has ended (its progress dialog closes). */
	static MainApp connected(String user) throws Exception {
		MainApp app = connect(user, "");
		waitFor(() -> app.isContact && !AppRun.hasDialog());
		return app;
	}

	/** Taps the view showing text under root, as a finger does: the nearest view that listens gets the click. */
	static void tap(View root, String text) {
		View v = find(root, text);
		assertNotNull(text + " not in " + AppRun.texts(root), v);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		AppRun.idle(1);
	}

	/** The view showing text, or a box whose first line it is. */
	static View find(View root, String text) {
		if (root instanceof TextView && (((TextView) root).getText() + "\n").startsWith(text + "\n"))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), text);
			if (v != null)
				return v;
		}
		return null;
	}

	static View screen(Activity act) {
		return act.getWindow().getDecorView();
	}

	static View top() {
		return AppRun.dialog().getWindow().getDecorView();
	}

	static final String kitchen = "6B7E0C52-4F43-4E55-9C0A-2E51A4D9C3F1", cashier = "C45A1E2B-7D41-4E0A-9B1C-3F2E8D6A5B40";
	static final String table1 = "D1E97F74-B8FC-4C09-947E-7B9229A044BE", table2 = "1760B2E6-9E0C-402F-8D41-56BD5BAE4426",
			table3 = "587BAE31-AB7A-4907-95E2-0A16A5F8BEA8", pizza = "E4BEB3A3-9DDB-4D29-BE5C-113D81625CE3";

	@RunWith(FlavourRunner.class)
	@FlavourRunner.Flavour("com.taldavik.waiter")
	public static class Waiter {

		/** Orders a drink for a table from the touch screen: picks the group, the material, then the table. */
		static PosWaiter order(String material, String table, String notes) throws Exception {
			PosWaiter pos = AppRun.openMenu("Touch screen", PosWaiter.class);
			((TextView) pos.findViewById(R.id.editNotes)).setText(notes);
			tap(screen(pos), "Drinks");
			tap(screen(pos), material);
			tap(screen(pos), "Send Orders");
			tap(top(), table);
			return pos;
		}

		@Test
		public void loginRefusesWrongPasswordThenBuildsMenu() throws Exception {
			MainApp app = connect("Waiter", "x");
			waitFor(() -> Global.getLang(R.string.meg_sure_password).equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(app.isContact);
			AppRun.login("Waiter", "");
			waitFor(() -> app.isContact);
			assertEquals("A49FCCCD-CCF8-41BE-998B-5D59ACAAF5C9", Global.userGUID);
			assertTrue(AppRun.texts(app.findViewById(R.id.layout_parts)).contains("Touch screen"));
		}

		@Test
		public void serverShowsItsAddressAndClients() throws Exception {
			connected("Waiter");
			String info = ask("clients");
			assertTrue(info, info.contains("127.0.0.1") && info.contains("" + port) && info.contains("Waiter"));
		}

		@Test
		public void syncBringsTheServersMenuAndTables() throws Exception {
			connected("Waiter");
			for (String q : new String[] {"select Name, Consumer, GroupGUID from Materials order by Name", "select Name from Tables order by Name", "select Name from Groups order by Name"})
				assertEquals(ask("q " + q), rows(q));
		}

		@Test
		public void sendOrderOpensTheTablesBillAndPrintsTheKitchenTicket() throws Exception {
			connected("Waiter");
			ask("sent");
			PosWaiter pos = order("Tea", "Table 1", "");
			String where = " from Pos where StateBill = 0 and TableGUID = '" + table1 + "'";
			waitFor(() -> ask("q select count(*)" + where).equals("1,;"));
			// the server prints the ticket once the bill is whole
			waitFor(() -> ask("sent").matches(".*Section: Bar\\|.*Table: Table 1\\|.*"));
			assertEquals("1,500,;", ask("q select Qty, Price from PosItems where ParentGUID in (select GUID" + where + ")"));
			assertEquals("500,;", ask("q select TotalNet" + where));
			waitFor(() -> pos.detailsAdapter.getTotalRows() == 0);
		}

		@Test
		public void getOrderFillsTheTablesCurrentOrder() throws Exception {
			connected("Waiter");
			// notes are free text: their commas and semicolons stay in them both ways
			PosWaiter pos = order("Coffee", "Table 2", "no sugar, hot; now");
			waitFor(() -> ask("q select Pos.Notes, Qty from Pos inner join PosItems on ParentGUID = Pos.GUID where StateBill = 0 and TableGUID = '" + table2 + "'").equals("no sugar, hot; now,1,;"));
			waitFor(() -> pos.detailsAdapter.getTotalRows() == 0);
			((TextView) pos.findViewById(R.id.editNotes)).setText("");
			tap(screen(pos), "Get Orders");
			tap(top(), "Table 2");
			waitFor(() -> pos.detailsAdapter.getTotalRows() == 1);
			assertTrue(AppRun.texts(screen(pos)).contains("Coffee"));
			assertEquals("no sugar, hot; now", ((TextView) pos.findViewById(R.id.editNotes)).getText().toString());
		}

		@Test
		public void printPrintsTheTablesBill() throws Exception {
			connected("Waiter");
			PosWaiter pos = AppRun.openMenu("Touch screen", PosWaiter.class);
			((TextView) pos.findViewById(R.id.editTables)).setText("Table 3\n");
			tap(screen(pos), "Drinks");
			tap(screen(pos), "Tea");
			ask("sent");
			tap(screen(pos), "Print");
			waitFor(() -> ask("q select Printer from Pos where StateBill = 0 and TableGUID = '" + table3 + "'").equals("1,;"));
			waitFor(() -> ask("sent").contains("Net: 500"));
		}

		@Test
		public void serverIconShowsTheConnection() throws Exception {
			MainApp app = connected("Waiter");
			app.findViewById(R.id.imageServer).performClick();
			AppRun.idle(1);
			List<String> info = AppRun.texts(top());
			assertTrue(info.toString(), info.contains("127.0.0.1") && info.contains("" + port) && info.contains("Sync"));
		}
	}

	@RunWith(FlavourRunner.class)
	@FlavourRunner.Flavour("com.taldavik.menu")
	public static class Menu {

		@Test
		public void menuShowsTheServersGroupsMaterialsAndPrices() throws Exception {
			connected("Waiter");
			PosMenu menu = AppRun.openMenu("Restaurant menu", PosMenu.class);
			tap(screen(menu), "Food");
			tap(screen(menu), "Pizza - 4000.0");
			assertTrue(AppRun.texts(top()).toString(), AppRun.texts(top()).contains("4000"));
		}
	}

	@RunWith(FlavourRunner.class)
	@FlavourRunner.Flavour("com.taldavik.orders")
	public static class Orders {

		@Test
		public void kitchenOrderPushedToTheOrdersScreenIsMarkedDone() throws Exception {
			MainApp app = connected("Kitchen");
			PosOrder orders = AppRun.openMenu("Orders", PosOrder.class);
			// a held bill of table 2 on the server, whose cashier prints its kitchen orders
			String bill = Global.newGuid();
			ask("q insert into Pos (GUID, Number, NumberDay, StateBill, TableGUID, Date, DateTime, PosPatternsGUID) values ('" + bill + "', 90, 7, 1, '" + table2 + "', '2024-02-01 00:00:00', '2024-02-01 20:15:00', '8DC7CE8C-1234-5CD9-B2DD-89FD4D713CF2')");
			ask("q insert into PosItems (GUID, MaterialGUID, Qty, Price, Printer, ParentGUID) values ('" + Global.newGuid() + "', '" + pizza + "', 3, 4000, 0, '" + bill + "')");
			ask("o " + bill);
			waitFor(() -> AppRun.texts(screen(orders)).contains("Table: Table 2"));
			assertTrue(AppRun.texts(screen(orders)).contains("Date: 2024-02-01"));
			assertEquals("1,;", ask("q select Printer from PosItems where ParentGUID = '" + bill + "'"));
			assertEquals("3,4000,;", rows("select Qty, Price from OrderItems where MaterialGUID = '" + pizza + "'"));
			tap(screen(orders), "Details");
			tap(top(), "OK");
			assertEquals(0, Global.con.getCount("Orders", ""));
			assertFalse(AppRun.texts(screen(orders)).contains("Table: Table 2"));
		}
	}

	@RunWith(FlavourRunner.class)
	@FlavourRunner.Flavour("com.taldavik.branch")
	public static class Branch {

		/** Opens the restaurant POS and puts a material of the drinks on a new bill. */
		static PosRestaurant bill(String material) throws Exception {
			connected("cashier");
			PosRestaurant pos = AppRun.openMenu("Restaurant", PosRestaurant.class);
			tap(screen(pos), "Drinks");
			tap(screen(pos), material);
			return pos;
		}

		@Test
		public void syncAllBringsAccountsUsersAndPatterns() throws Exception {
			connected("cashier");
			for (String q : new String[] {"select Name from Accounts order by Name", "select Name, Password from Users order by Name", "select Name from PosPatterns order by Name"})
				assertEquals(ask("q " + q), rows(q));
		}

		@Test
		public void saveSendsTheWholeBillToTheServer() throws Exception {
			PosRestaurant pos = bill("Tea");
			String count = ask("q select count(*)" + mine);
			tap(screen(pos), "Save");
			waitFor(() -> !ask("q select count(*)" + mine).equals(count));
			assertEquals("500,500,0,8DC7CE8C-1234-5CD9-B2DD-89FD4D713CF2,;", ask("q select Total, TotalNet, StateBill, PosPatternsGUID" + last));
			assertEquals("B7B163A7-C2B3-4644-881C-A257E2FB8DC4,1,500,;", ask("q select MaterialGUID, Qty, Price from PosItems where ParentGUID in (select GUID" + last + ")"));
			assertEquals(0, pos.detailsAdapter.getTotalRows(), 0);
		}

		@Test
		public void refreshListsTheServersBillsAndOpensOne() throws Exception {
			PosRestaurant pos = bill("Tea");
			tap(screen(pos), "Save");
			waitFor(() -> pos.detailsAdapter.getTotalRows() == 0);
			String number = ask("q select Number" + last).replace(",;", "");
			open(pos, number);
			assertTrue(AppRun.texts(screen(pos)).contains("Bill No.: " + number));
			assertEquals("B7B163A7-C2B3-4644-881C-A257E2FB8DC4,1,500,;", rows("select MaterialGUID, Qty, Price from PosItems"));
		}

		@Test
		public void printClosesTheBillThenDrawerAndDeleteReachTheServer() throws Exception {
			PosRestaurant pos = bill("Tea");
			ask("sent");
			tap(screen(pos), "Print");
			waitFor(() -> ask("sent").contains("Net: 500"));
			assertEquals("2,1,;", ask("q select StateBill, Printer" + last));
			tap(screen(pos), "Drawer");
			waitFor(() -> ask("sent").contains("command:1b70"));
			String guid = ask("q select GUID" + last).replace(",;", "");
			open(pos, ask("q select Number" + last).replace(",;", ""));
			assertTrue(pos.findViewById(R.id.imageDelete).isEnabled());
			pos.findViewById(R.id.imageDelete).performClick();
			tap(top(), "OK");
			waitFor(() -> ask("q select count(*) from Pos where GUID = '" + guid + "'").equals("0,;"));
		}

		/** Refresh asks the server for this pattern's bills; the chosen one is fetched whole. */
		static void open(PosRestaurant pos, String number) throws Exception {
			tap(screen(pos), "Refresh");
			waitFor(() -> AppRun.hasDialog());
			tap(top(), number);
			waitFor(() -> pos.detailsAdapter.getTotalRows() == 1);
		}
	}

	static final String mine = " from Pos where UserGUID = '" + cashier + "'", last = mine + " order by Number desc limit 1";

	/** The rows of a query on this device, in the form the server's answers take. */
	static String rows(String sql) throws Exception {
		String answer = "";
		ArbDbCursor cur = Global.con.rawQuery(sql);
		for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
			for (int j = 0; j < cur.getColumnCount(); j++)
				answer += cur.getStr(j) + ",";
			answer += ";";
		}
		cur.close();
		return answer;
	}

	/** The Account device: serves on devices.port and answers the test's commands on stdin/stdout. */
	@RunWith(RobolectricTestRunner.class)
	public static class Server {

		@Test
		public void serve() throws Exception {
			AppRun.launch();
			AppRun.clickInDialog(R.id.buttonEnglish);
			Setting.portServer = Integer.getInteger("devices.port");
			AppRun.login("admin", "");
			AppRun.clickText(AppRun.dialog().getWindow().getDecorView(), "OK");
			AppRun.clickInDialog(R.id.buttonTrial);
			// the owner's set-up: tickets and bills print as text on the (Epson) default printer; the
			// kitchen (food) shows its orders on the orders screen of the host "Kitchen", the bar (drinks)
			// prints them; a cashier account for the branch device
			Setting.isPrintPreview = false;
			String bar = Global.newGuid();
			Global.con.execute("update Printers set Company = 1, IsPrintImage = 0, Server = '127.0.0.1'");
			Global.con.execute("insert into Hosts (GUID, Code, Name, LatinName, IsView, Password) values ('" + kitchen + "', '2', 'Kitchen', 'Kitchen', 1, '" + Global.encrypt("") + "')");
			Global.con.execute("update Parts set HostGUID = '" + kitchen + "'");
			Global.con.execute("insert into Parts (GUID, Code, Name, LatinName, IsView, PrinterGUID) values ('" + bar + "', '2', 'Bar', 'Bar', 1, '" + Setting.printerBillsDef + "')");
			Global.con.execute("update Materials set PartGUID = '" + bar + "' where GroupGUID = 'A293456B-1F34-477B-9FC6-D62CA99E393D'");
			Global.con.execute("insert into Users (GUID, Code, Name, LatinName, IsView, Password) values ('" + cashier + "', '2', 'cashier', 'cashier', 1, '" + Global.encrypt("") + "')");
			// serving before any client looks for it
			while (true) {
				try (Socket s = new Socket("127.0.0.1", Setting.portServer)) {
					break;
				} catch (Exception e) {
					Thread.sleep(100);
				}
			}
			final BlockingQueue<String> commands = new LinkedBlockingQueue<String>();
			new Thread() {
				public void run() {
					try {
						BufferedReader r = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
						for (String s; (s = r.readLine()) != null; )
							commands.put(s);
					} catch (Exception e) {
					}
					commands.add("stop");
				}
			}.start();
			System.out.println("=>ready");
			for (String c = ""; !"stop".equals(c); ) {
				c = commands.poll(50, TimeUnit.MILLISECONDS);
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				if (c == null)
					continue;
				String answer = "";
				try {
					if (c.startsWith("q select"))
						answer = rows(c.substring(2));
					else if (c.equals("sent")) {
						answer = Printer.sent.toString();
						Printer.sent.clear();
					} else if (c.startsWith("o ")) {
						Global.printerGlobal.printOrder(c.substring(2), null, false);
					} else if (c.equals("clients")) {
						AppRun.app.findViewById(R.id.imageServer).performClick();
						AppRun.idle(1);
						answer = AppRun.texts(top()).toString();
						AppRun.dialog().dismiss();
					} else if (c.startsWith("q ")) {
						Global.con.execute(c.substring(2));
						answer = "ok";
					}
				} catch (Exception e) {
					answer = "error " + e;
				}
				System.out.println("=>" + answer.replace('\n', '|'));
			}
		}
	}
}
