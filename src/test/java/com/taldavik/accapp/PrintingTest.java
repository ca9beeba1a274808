/*
 * Sells through the POS screen and prints receipts, report pages, labels and test prints on each
 * printer company the app supports. It then reads what the printer libraries recorded in their
 * static sent lists: connection strings, commands, text blocks, bitmaps and "cut". printer inserts
 * a Printers row and makes it the default, sellAndPrint starts a sale, and until, await and
 * awaitText poll the lists while the main looper runs, since printing happens on the app's own
 * threads. The lists are static, so clear empties them before each test. ShadowPrint replaces
 * Android's PrintManager to catch what the general printer hands over.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbprint.ArbPrinterBase;
import com.dalvevex.arbprint.ArbPrinterEpson;
import com.dalvevex.arbprint.ArbPrinterGlobal;
import com.andprn.jpos.printer.ESCPOSPrinter;
import com.bixolon.printer.BixolonPrinter;
import com.epson.epos2.printer.Printer;

import HPRTAndroidSDK.HPRTPrinterHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Receipts, labels and test prints reaching the printer stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest {

	/**
	 * Limits Pos queries to the pattern with this GUID. lastNumber takes the highest bill number
	 * there, which is the bill just sold.
	 */
	private static final String POS_PATTERN = "PosPatternsGUID = '8DC7CE8C-1235-5CD9-B2DD-89FD4D713CF2'";

	private static int lastNumber() {
		return Global.getMaxNumber("Pos", POS_PATTERN);
	}

	@Before
	public void clear() {
		Printer.sent.clear();
		BixolonPrinter.sent.clear();
		HPRTPrinterHelper.sent.clear();
		ESCPOSPrinter.sent.clear();
	}

	/** Saves a Printers row as the card would and makes it the default bills printer; no preview. */
	private static String printer(int company, int contact, String server, boolean image, boolean buzzer, boolean drawer) throws Exception {
		String guid = Global.newGuid();
		// The seven bind indexes follow the placeholders in column order. Code 9, Model 0, Size 0
		// and Footer 3 are fixed.
		ArbDbStatement s = Global.con.compileStatement("insert into Printers (GUID, Code, Name, LatinName, Company, Model, Server, Footer, Contact, IsPrintImage, IsBuzzer, Size, IsOpenDrawer) values (?, '9', 'P', 'P', ?, 0, ?, 3, ?, ?, ?, 0, ?)");
		s.bindGuid(1, guid);
		s.bindInt(2, company);
		s.bindStr(3, server);
		s.bindInt(4, contact);
		s.bindBool(5, image);
		s.bindBool(6, buzzer);
		s.bindBool(7, drawer);
		s.executeInsert();
		// Becomes the default bills printer so that sales print on it. Preview is off, so printing
		// starts without the preview screen.
		Setting.printerBillsDef = guid;
		Setting.isPrintPreview = false;
		return guid;
	}

	/** Clicks the last main-menu entry with this text (the first may be its part's title). */
	private static <T extends Activity> T menu(String text, Class<T> cls) {
		List<View> found = new ArrayList<View>();
		find(AppRun.app.findViewById(R.id.layout_parts), text, found);
		// Clears earlier starts so that startNext returns the activity this click started.
		Shadows.shadowOf(AppRun.app).clearNextStartedActivities();
		found.get(found.size() - 1).performClick();
		AppRun.idle(1);
		return AppRun.startNext(AppRun.app, cls);
	}

	private static void find(View v, String text, List<View> found) {
		// Only an exact text match counts here. PosTest also matches single lines of a text.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				find(((ViewGroup) v).getChildAt(i), text, found);
	}

	/** Opens Sales, adds the first material by its code and presses Cash Print. */
	private static PosSales sellAndPrint() {
		PosSales pos = menu("Point of sale", PosSales.class);
		EditText barcode = (EditText) pos.findViewById(R.id.editBarcode);
		// Takes the Code of a material with IsView = 1. Enter adds it, and the print button is
		// pressed at once, without waiting for the print.
		barcode.setText(Global.con.getValueStr("Materials", "Code", "IsView = 1", ""));
		barcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		pos.findViewById(R.id.butCashPrint).performClick();
		return pos;
	}

	/** Lets the app's threads and the main looper run until done holds (at most 20 s). */
	private static void until(Callable<Boolean> done) throws Exception {
		// 1000 rounds of 20 ms give the 20 s. It returns on timeout without failing, so callers
		// assert afterwards.
		for (int i = 0; i < 1000 && !done.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** Waits until the printer got item. */
	private static void await(List<Object> sent, Object item) throws Exception {
		until(() -> sent.contains(item));
		assertTrue(item + " not in " + sent + "\nlog: " + ArbDbGlobal.message + ArbPrinterBase.message, sent.contains(item));
	}

	private static List<Bitmap> bitmaps(List<Object> sent) {
		List<Bitmap> list = new ArrayList<Bitmap>();
		// Iterates over a copy because print threads may add to the list in the meantime.
		for (Object o : new ArrayList<Object>(sent))
			if (o instanceof Bitmap)
				list.add((Bitmap) o);
		return list;
	}

	/** Waits until the printer got a text block holding part, and returns it. */
	private static String awaitText(List<Object> sent, String part) throws Exception {
		String[] text = {null};
		until(() -> {
			// Iterates over a copy as well. If several text blocks hold part, the last one found
			// is kept.
			for (Object o : new ArrayList<Object>(sent))
				if (o instanceof String && ((String) o).startsWith("text:") && ((String) o).contains(part))
					text[0] = (String) o;
			return text[0] != null;
		});
		assertTrue(part + " not printed: " + sent + "\nlog: " + ArbDbGlobal.message + ArbPrinterBase.message, text[0] != null);
		return text[0];
	}

	/**
	 * Sells on a printer row of this company, first as an image receipt, then with IsPrintImage off
	 * as text lines; checks the image, the cut and the extra commands, and the text of the sale.
	 */
	private static void receipts(int company, List<Object> sent, String... extra) throws Exception {
		AppRun.start(R.id.buttonTrial);
		// Network contact 1, with image, buzzer and drawer on, so the extra commands go out with
		// the receipt.
		String guid = printer(company, 1, "192.0.2.30", true, true, true);
		sellAndPrint();
		await(sent, "cut");
		for (String e : extra)
			await(sent, e);
		// One bitmap, the image receipt, and the bill's Printer column is 1 after one print.
		assertEquals(1, bitmaps(sent).size());
		assertEquals(1, Global.con.getValueInt("Pos", "Printer", "Number = " + lastNumber() + " and " + POS_PATTERN, 0));

		Global.con.execute("update Printers set IsPrintImage = 0 where GUID = '" + guid + "'");
		// Clearing between the two sales keeps the second check to the text sale alone.
		sent.clear();
		sellAndPrint();
		String name = Global.con.getValueStr("Materials", "Name", "IsView = 1", "");
		String text = awaitText(sent, name);
		// The text block carries the material name and the bill number.
		assertTrue(text, text.contains("Number: " + lastNumber()));
		assertEquals(0, bitmaps(sent).size());
	}

	@Test
	public void epsonReceipts() throws Exception {
		// Each company records its own connect string and drawer, buzzer or disconnect entries,
		// and the test waits for each in turn.
		receipts(1, Printer.sent, "connect:TCP:192.0.2.30", "command:1b700019fa", "command:0e", "disconnect");
	}

	@Test
	public void bixolonReceipts() throws Exception {
		receipts(2, BixolonPrinter.sent, "connect:192.0.2.30", "command:1b700019fa", "command:07");
	}

	@Test
	public void escReceipts() throws Exception {
		receipts(3, HPRTPrinterHelper.sent, "connect:WiFi,192.0.2.30,9100", "drawer", "buzzer", "disconnect");
	}

	@Test
	public void crsReceipts() throws Exception {
		receipts(4, ESCPOSPrinter.sent, "connect:192.0.2.30", "drawer", "disconnect");
	}

	/** Android's print system as far as the app reaches it: keeps the last job handed over. */
	@Implements(PrintManager.class)
	public static class ShadowPrint {
		static String job;
		static PrintDocumentAdapter adapter;

		@Implementation
		protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
			job = name;
			adapter = documentAdapter;
			return null;
		}
	}

	/** The receipt of the last sale as the app renders it for a printer of page size 0, footer 3. */
	private static Bitmap lastReceipt() {
		// Page size 0 and footer 3 match the row printer() inserts, so its width can be compared
		// with what was printed.
		return Global.printerGlobal.getBitmapPos(Global.con.getValueGuid("Pos", "GUID", "Number = " + lastNumber() + " and " + POS_PATTERN), false, 0, 3);
	}

	@Test
	@Config(shadows = ShadowPrint.class)
	public void generalPrinterHandsReceiptToAndroidPrinting() throws Exception {
		AppRun.start(R.id.buttonTrial);
		Setting.isPrintPreview = false;
		ShadowPrint.job = null;
		sellAndPrint();
		until(() -> ShadowPrint.job != null);
		assertEquals("Bill", ShadowPrint.job);
		// The adapter's bitmap sits in a private field and is read by reflection. Its size must
		// match the receipt rendered again.
		Field f = ShadowPrint.adapter.getClass().getDeclaredField("mBitmap");
		f.setAccessible(true);
		Bitmap bmp = (Bitmap) f.get(ShadowPrint.adapter);
		Bitmap receipt = lastReceipt();
		assertEquals(receipt.getWidth(), bmp.getWidth());
		assertEquals(receipt.getHeight(), bmp.getHeight());
	}

	@Test
	public void savePrintKeepsReceiptImage() throws Exception {
		AppRun.start(R.id.buttonTrial);
		printer(3, 1, "192.0.2.30", true, false, false);
		Setting.isSavePrint = true;
		sellAndPrint();
		await(HPRTPrinterHelper.sent, "cut");
		// The saved image is named after the bill number, in the images folder under the app's
		// path on external storage.
		File file = new File(Environment.getExternalStorageDirectory() + Const.defPath + "images//Pos_" + lastNumber() + ".jpg");
		assertTrue(file.getPath(), file.exists());
		assertEquals(lastReceipt().getWidth(), BitmapFactory.decodeFile(file.getPath()).getWidth());
	}

	@Test
	public void countPrintPrintsCopies() throws Exception {
		AppRun.start(R.id.buttonTrial);
		printer(3, 1, "192.0.2.30", true, false, false);
		// Two copies give two bitmaps, and the Printer column counts both.
		Setting.countPrint = 2;
		sellAndPrint();
		until(() -> bitmaps(HPRTPrinterHelper.sent).size() == 2);
		assertEquals(2, bitmaps(HPRTPrinterHelper.sent).size());
		assertEquals(2, Global.con.getValueInt("Pos", "Printer", "Number = " + lastNumber() + " and " + POS_PATTERN, 0));
	}

	@Test
	public void receiptPreviewPrintsOnlyWhenAsked() throws Exception {
		AppRun.start(R.id.buttonTrial);
		printer(3, 1, "192.0.2.30", true, false, false);
		Setting.isPrintPreview = true;
		PosSales pos = sellAndPrint();
		GeneralPreview preview = awaitStart(pos, GeneralPreview.class);
		// Nothing reaches the printer while the preview is only shown. Its print button sends the
		// receipt.
		assertTrue(HPRTPrinterHelper.sent.isEmpty());
		preview.findViewById(R.id.imagePrint).performClick();
		await(HPRTPrinterHelper.sent, "cut");
		assertEquals(lastReceipt().getWidth(), bitmaps(HPRTPrinterHelper.sent).get(0).getWidth());
	}

	/** Lets the app's threads run until from asked for an activity, then starts it. */
	private static <T extends Activity> T awaitStart(Activity from, Class<T> cls) throws Exception {
		// Peeks rather than takes, so that startNext can still take the activity.
		until(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
		return AppRun.startNext(from, cls);
	}

	@Test
	public void reportPagePrintsOnReportsPrinter() throws Exception {
		AppRun.start(R.id.buttonTrial);
		Setting.printerReportsDef = printer(3, 1, "192.0.2.31", true, false, false);
		// bills keep the General printer, so only the reports printer can get the page
		Setting.printerBillsDef = Const.defPrinterGUID;
		SalesReport report = menu("Sales report", SalesReport.class);
		report.clickOK(null);
		SalesPreview sales = AppRun.startNext(report, SalesPreview.class);
		// the preview fills its list from a thread of its own
		until(() -> ((ListView) sales.findViewById(R.id.listReport)).getAdapter() != null);
		sales.findViewById(R.id.imagePrint).performClick();
		GeneralPreview preview = awaitStart(sales, GeneralPreview.class);
		preview.findViewById(R.id.imagePrint).performClick();
		// The connect string carries the reports printer's server, which shows the page went to
		// that printer.
		await(HPRTPrinterHelper.sent, "connect:WiFi,192.0.2.31,9100");
		await(HPRTPrinterHelper.sent, "cut");
		assertEquals(1, bitmaps(HPRTPrinterHelper.sent).size());
	}

	@Test
	public void printerCardDiscoversSavesAndTestPrints() throws Exception {
		AppRun.start(R.id.buttonTrial);
		CardPrinters card = menu("Printer card", CardPrinters.class);
		card.findViewById(R.id.imageNew).performClick();
		((EditText) card.findViewById(R.id.editName)).setText("Bar");
		((Spinner) card.findViewById(R.id.spinnerCompany)).setSelection(1);
		// Company 1 is the Epson one, as the test print below shows on Printer.sent.
		AppRun.idle(1);
		EditText server = (EditText) card.findViewById(R.id.editServer);
		card.findViewById(R.id.imageDiscovery).performClick();
		// Discovery runs on another thread and fills the server field when it finds a printer.
		awaitServer(server, "192.0.2.10");
		// discovery takes the model from the device name: "TM-" and the series
		ArbPrinterEpson epson = new ArbPrinterEpson(card, "", 0, ArbPrinterGlobal.TypeConnection.Network);
		// The model index comes from the device name: "TM-m30" gives 1 and "TM-T88V" gives 11.
		assertEquals(1, epson.getModelIndex("TM-m30"));
		assertEquals(11, epson.getModelIndex("TM-T88V"));
		card.findViewById(R.id.imageTest).performClick();
		await(Printer.sent, "connect:TCP:192.0.2.10");
		// a test print always opens the drawer, with the pulse of the model chosen (TM-T70)
		await(Printer.sent, "command:1b70303779");
		assertEquals(1, bitmaps(Printer.sent).size());
		card.clickSave(null);
		// The card saves the row with Contact 1 and the discovered server.
		assertEquals("192.0.2.10", Global.con.getValueStr("Printers", "Server", "Name = 'Bar' and Company = 1 and Contact = 1", ""));

		((Spinner) card.findViewById(R.id.spinnerCompany)).setSelection(2);
		// Company 2, the one receipts checks on BixolonPrinter.sent, discovers a different server.
		AppRun.idle(1);
		card.findViewById(R.id.imageDiscovery).performClick();
		awaitServer(server, "192.0.2.20");
	}

	@Test
	public void offlinePrinterQueuesMoreThan100Bills() {
		// the base printer prints nothing, as an offline one: every bill stays pending
		ArbPrinterBase printer = new ArbPrinterBase();
		printer.startSetting();
		// Gives 101 bills, one more than it holds. printBill returns false for each, indexBills
		// stops at 100, and the buffer still reports pending bills.
		for (int i = 0; i < 101; i++)
			assertFalse(printer.printBill(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		assertEquals(100, printer.indexBills);
		assertTrue(printer.isBufferBill());
	}

	private static void awaitServer(EditText server, String text) throws Exception {
		until(() -> server.getText().toString().equals(text));
		assertEquals(text, server.getText().toString());
	}

	@Test
	public void barcodeLabelsFromMenuAndMaterialCard() throws Exception {
		AppRun.start(R.id.buttonTrial);
		printer(4, 1, "192.0.2.30", true, false, false);
		BarcodePrinter labels = menu("Barcode printer", BarcodePrinter.class);
		((EditText) labels.findViewById(R.id.editBarcode)).setText("6281000000017");
		((EditText) labels.findViewById(R.id.editCount)).setText("2");
		// A count of 2 gives two barcode entries and two cuts for one press.
		labels.clickPrint(null);
		await(ESCPOSPrinter.sent, "disconnect");
		assertEquals(2, Collections.frequency(ESCPOSPrinter.sent, "barcode:{B6281000000017"));
		assertEquals(2, Collections.frequency(ESCPOSPrinter.sent, "cut"));

		ESCPOSPrinter.sent.clear();
		CardMaterials card = menu("Material card", CardMaterials.class);
		card.findViewById(R.id.imageFirst).performClick();
		AppRun.idle(1);
		// On the material card, the discovery image opens the label screen with the card's own
		// barcode.
		card.findViewById(R.id.imageDiscovery).performClick();
		labels = AppRun.startNext(card, BarcodePrinter.class);
		String barcode = ((EditText) card.findViewById(R.id.editBarcode)).getText().toString();
		assertTrue(barcode.length() > 0);
		labels.clickPrint(null);
		await(ESCPOSPrinter.sent, "barcode:{B" + barcode);
	}
}
