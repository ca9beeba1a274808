/*
 * Robolectric tests that drive each card screen of the main menu on trial data as the admin user,
 * and check the results by reading the database back through Global.con. Each test first calls
 * AppRun.start and opens a card through AppRun.openMenu. It then fills fields with type or pick
 * and works the toolbar through add, walk, find, modify, refused and delete, which are defined at
 * the bottom. tap resets Robolectric's toast record before each click, so toast() reports what
 * that click showed. The usual order is add, then walk, then find and modify, then delete, because
 * walk expects the rows just added to be last.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The cards of the main menu, run on the trial data as the admin. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

	/**
	 * These must equal the app's toast texts exactly: add compares against ADDED and refused
	 * against USED, so any change to the wording breaks every card test.
	 */
	static final String ADDED = "Added successfully", USED = "This card is in use and cannot be deleted";

	/**
	 * Tree rows are clicked by position, so position 3 depends on the order of the trial chart;
	 * the asserts on name and code then show which card was opened.
	 */
	@Test
	public void chartOfAccountsOpensAccountCard() {
		AppRun.start(R.id.buttonTrial);
		ChartAccounts chart = AppRun.openMenu("Chart of accounts", ChartAccounts.class);
		ListView list = (ListView) chart.findViewById(R.id.listTree);
		assertTrue(AppRun.texts(list).contains("13- Customers"));
		// the first tap selects the row, the second opens its card
		list.performItemClick(null, 3, 3);
		list.performItemClick(null, 3, 3);
		// startNext takes the activity that chart started, expecting it to be of the given class,
		// and the fields read below come from that card.
		CardAccounts card = AppRun.startNext(chart, CardAccounts.class);
		assertEquals("Customers", text(card, R.id.editName));
		assertEquals("13", text(card, R.id.editCode));
	}

	@Test
	public void accountCard() {
		AppRun.start(R.id.buttonTrial);
		CardAccounts card = AppRun.openMenu("Account card", CardAccounts.class);
		// the parent suggests the next code under it, also for the next new card
		pick(card, R.id.editParent, "13");
		// The suggested code is the parent code 13 followed by three digits, here 003.
		assertEquals("13003", text(card, R.id.editCode));
		String a = add(card, "Accounts", "Partner A");
		// The code field is refilled after each save, so adding 13003 moves the suggestion on to
		// 13004.
		assertEquals("13004", text(card, R.id.editCode));
		add(card, "Accounts", "Partner B");
		// The new row's ParentGUID is the GUID of the account picked by code 13.
		assertEquals("efba0afc-7fac-43da-8aec-3a2fd1419c38", Global.con.getValueStr("Accounts", "ParentGUID", "GUID = '" + a + "'", ""));
		// Partner A and Partner B are the last two rows in navigation order, and Assets is the
		// first.
		walk(card, "Partner A", "Partner B", "Assets");

		find(card, "Partner A");
		// The parent field joins code and name with a bare hyphen, unlike the tree's "13-
		// Customers".
		assertEquals("13-Customers", text(card, R.id.editParent));
		assertEquals("13003", text(card, R.id.editCode));
		modify(card, "Partner C");
		// The GUID found by the new name equals the one saved at add, so modify rewrites the same
		// row instead of adding one.
		assertEquals(a, Global.con.getValueStr("Accounts", "GUID", "Name = 'Partner C'", ""));

		// an account with sub-accounts is in use
		find(card, "Customers");
		// Customers now has sub-accounts, including the two added above, so the delete tap must
		// end in the USED toast.
		refused(card);
		find(card, "Partner C");
		delete(card, "Accounts", a);
	}

	@Test
	public void customerCardLinksAccountAndLocation() {
		AppRun.start(R.id.buttonTrial);
		CardCustomers card = AppRun.openMenu("Customer card", CardCustomers.class);
		assertEquals("13-Customers", text(card, R.id.editParent));
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(31.5);
		loc.setLongitude(35.25);
		// Robolectric's location manager is given a last known GPS fix, and the location icon
		// copies its latitude and longitude into the two fields.
		Shadows.shadowOf((LocationManager) card.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		tap(card, R.id.imageLocation2);
		assertEquals("31.5", text(card, R.id.editLatitude));
		assertEquals("35.25", text(card, R.id.editLongitude));
		tap(card, R.id.imageWeb);
		// The web icon starts an activity whose data is a map link built from the two fields;
		// getNextStartedActivity takes that intent off Robolectric's queue.
		assertEquals("http://maps.google.com/maps?q=loc:31.5,35.25", Shadows.shadowOf(card).getNextStartedActivity().getDataString());
		type(card, R.id.editPhone, "555-1");
		String a = add(card, "Customers", "Omar");
		// a new account under the chosen parent, code = parent code + 3 digits
		String acc = Global.con.getValueStr("Customers", "AccountGUID", "GUID = '" + a + "'", "");
		// One query checks three things: the account is linked by AccountGUID, sits under the
		// chosen parent, and carries the customer's name. Its code 13003 is parent code 13 plus
		// 003.
		assertEquals("13003", Global.con.getValueStr("Accounts", "Code", "GUID = '" + acc + "' and ParentGUID = 'efba0afc-7fac-43da-8aec-3a2fd1419c38' and Name = 'Omar'", ""));
		add(card, "Customers", "Lina");
		walk(card, "Omar", "Lina", "Cash customer");

		find(card, "Omar");
		assertEquals("555-1", text(card, R.id.editPhone));
		assertEquals("31.5", text(card, R.id.editLatitude));
		// The account field shows the linked account as code, hyphen, name.
		assertEquals("13003-Omar", text(card, R.id.editAccount));
		modify(card, "Omar K");
		// the linked account follows the new name
		assertEquals("Omar K", Global.con.getValueStr("Accounts", "Name", "GUID = '" + acc + "'", ""));

		// Cash customer comes with the trial data and is in use, so deleting it is refused.
		find(card, "Cash customer");
		refused(card);
		find(card, "Omar K");
		delete(card, "Customers", a);
	}

	@Test
	public void waiterCardKeepsPasswordEncrypted() {
		AppRun.start(R.id.buttonTrial);
		CardWaiters card = AppRun.openMenu("Waiter card", CardWaiters.class);
		type(card, R.id.editPassword, "77");
		String a = add(card, "Hosts", "Ali");
		String stored = Global.con.getValueStr("Hosts", "Password", "GUID = '" + a + "'", "");
		// decrypt gives back 77, and the next check shows the stored text does not hold the
		// password in plain form.
		assertEquals("77", Global.decrypt(stored));
		assertFalse(stored.contains("77"));
		add(card, "Hosts", "Sara");
		// the demo keeps at most 3 waiters
		type(card, R.id.editName, "Omar");
		// tap is used here instead of add, because add would assert the ADDED toast that this
		// refused save does not show.
		tap(card, R.id.imageAdd);
		assertEquals("The number of records is larger than the demo version allows", toast());
		walk(card, "Ali", "Sara", "Waiter");

		find(card, "Ali");
		assertEquals("77", text(card, R.id.editPassword));
		modify(card, "Ali B");
		// Renaming leaves the Password column exactly as stored, so modify does not encrypt the
		// password a second time.
		assertEquals(stored, Global.con.getValueStr("Hosts", "Password", "Name = 'Ali B'", ""));

		find(card, "Waiter");
		refused(card);
		find(card, "Ali B");
		delete(card, "Hosts", a);
	}

	@Test
	public void tableCard() {
		AppRun.start(R.id.buttonTrial);
		CardTables card = AppRun.openMenu("Table card", CardTables.class);
		pick(card, R.id.editHosts, "Waiter");
		type(card, R.id.editPersons, "6");
		String a = add(card, "Tables", "Table 9");
		// HostGUID is the GUID of the waiter chosen by name in the picker.
		assertEquals("A49FCCCD-CCF8-41BE-998B-5D59ACAAF5C9", Global.con.getValueStr("Tables", "HostGUID", "GUID = '" + a + "'", ""));
		add(card, "Tables", "Terrace");
		walk(card, "Table 9", "Terrace", "Table 1");

		find(card, "Table 9");
		// The picker shows the chosen waiter as code, hyphen, name.
		assertEquals("1-Waiter", text(card, R.id.editHosts));
		assertEquals("6", text(card, R.id.editPersons));
		type(card, R.id.editPersons, "8");
		modify(card, "Table 9");
		// Persons was retyped before modify, so an update saves the other fields and not just the
		// name.
		assertEquals(8, Global.con.getValueInt("Tables", "Persons", "GUID = '" + a + "'", 0));

		find(card, "Table 1");
		refused(card);
		find(card, "Table 9");
		delete(card, "Tables", a);
	}

	@Test
	public void kitchenPartCard() {
		AppRun.start(R.id.buttonTrial);
		CardParts card = AppRun.openMenu("Section card", CardParts.class);
		pick(card, R.id.editHosts, "Waiter");
		pick(card, R.id.editPrinters, "Default printer");
		String a = add(card, "Parts", "Bar");
		// PrinterGUID comes from the printer picked by name.
		assertEquals("8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2", Global.con.getValueStr("Parts", "PrinterGUID", "GUID = '" + a + "'", ""));
		add(card, "Parts", "Grill");
		walk(card, "Bar", "Grill", "Kitchen");

		find(card, "Bar");
		assertEquals("1-Waiter", text(card, R.id.editHosts));
		assertEquals("1-Default printer", text(card, R.id.editPrinters));
		modify(card, "Bar 2");

		find(card, "Kitchen");
		refused(card);
		find(card, "Bar 2");
		delete(card, "Parts", a);
	}

	@Test
	public void groupCardAppliesColourToItsMaterials() {
		AppRun.start(R.id.buttonTrial);
		CardGroups card = AppRun.openMenu("Group card", CardGroups.class);
		pick(card, R.id.editParent, "Food");
		String a = add(card, "Groups", "Sweets");
		assertEquals("F9CE1226-4A3D-4791-BB64-659F94841F63", Global.con.getValueStr("Groups", "ParentGUID", "GUID = '" + a + "'", ""));
		add(card, "Groups", "Salads");
		walk(card, "Sweets", "Salads", "Drinks");

		find(card, "Sweets");
		assertEquals("2-Food", text(card, R.id.editParent));
		modify(card, "Cakes");

		find(card, "Drinks");
		// buttontColor (spelt so in the layout) opens the colour chooser dialog, and
		// buttontChangeColor below applies the chosen colour.
		tap(card, R.id.buttontColor);
		// the colour chooser: second row, second swatch is red
		ViewGroup swatches = (ViewGroup) ((ViewGroup) AppRun.dialog().findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) swatches.getChildAt(1)).getChildAt(1).performClick();
		// Applying the colour writes it to the group's materials; Drinks holds Tea, Coffee and
		// Orange juice, hence 3. The literal 0xFFF44336 is a negative int, since its top byte is
		// FF, so the query holds a negative decimal.
		tap(card, R.id.buttontChangeColor);
		assertEquals(3, Global.con.getCount("Materials", "Color = " + 0xFFF44336));
		// Drinks is still on screen and has items, so deleting it is refused.
		refused(card);
		find(card, "Cakes");
		delete(card, "Groups", a);
	}

	@Test
	public void materialCardUnitsPricesScannerImageAndBarcodePrint() throws Exception {
		AppRun.start(R.id.buttonTrial);
		CardMaterials card = AppRun.openMenu("Material card", CardMaterials.class);
		// The tab helper makes tab 0 visible; otherwise tap's isShown check would fail on the
		// fields in it.
		tab(card, 0);
		// the group gives the next code of its items
		pick(card, R.id.editGroups, "Drinks");
		// Drinks has code 1 and items 101 to 103, so the next item code offered is 104.
		assertEquals("104", text(card, R.id.editCode));
		// the scanner app answers the scan of the first barcode
		tap(card, R.id.imageBarcode);
		// The scan is started for a result; receiveResult answers that same intent, as the scanner
		// app would.
		Intent scan = Shadows.shadowOf(card).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// The result has spaces around the digits, and the field shows them trimmed.
		Shadows.shadowOf(card).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", " 6281000 "));
		assertEquals("6281000", text(card, R.id.editBarcode));
		// the gallery answers the image pick
		File png = File.createTempFile("item", ".png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		tap(card, R.id.imageCard);
		// The picked image is copied on save under the images folder, named by the new row's GUID,
		// as checked below.
		Shadows.shadowOf(card).receiveResult(Shadows.shadowOf(card).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		tab(card, 1);
		type(card, R.id.editUnity, "Can");
		type(card, R.id.editUnit2, "Box");
		// Choosing the second unit as the default is stored as DefUnit = 1.
		tap(card, R.id.radioDefaultUnit2);
		// a second unit needs its factor
		tap(card, R.id.imageAdd);
		assertEquals("Please enter the second unit and its factor", toast());
		// Once the factor 24 is filled in, the second unit passes the check that refused it above.
		type(card, R.id.editUnit2Fact, "24");
		tab(card, 2);
		type(card, R.id.editConsumer, "300");
		type(card, R.id.editConsumer2, "6500");
		String a = add(card, "Materials", "Cola");
		// A single count query checks every field of the saved row at once; GroupGUID is the GUID
		// of the Drinks group.
		assertEquals(1, Global.con.getCount("Materials", "GUID = '" + a + "' and Code = '104' and Barcode = '6281000' and Unit2 = 'Box' and Unit2Fact = 24 and DefUnit = 1 and Consumer2 = 6500 and GroupGUID = 'A293456B-1F34-477B-9FC6-D62CA99E393D'"));
		// The image path is external storage plus ArbDbConst.defPath plus "images//" plus the
		// GUID, with no file extension.
		assertTrue(new File(Environment.getExternalStorageDirectory() + ArbDbConst.defPath + "images//" + a).exists());

		// the group stays for the next item; a barcode in use is refused
		assertEquals("105", text(card, R.id.editCode));
		// Water is given Cola's barcode so that the repeat check on barcodes fires.
		type(card, R.id.editBarcode, "6281000");
		type(card, R.id.editName, "Water");
		tap(card, R.id.imageAdd);
		assertEquals("This barcode is already used", toast());
		// With the barcode emptied, Water saves, so an empty barcode is not caught by the repeat
		// check.
		type(card, R.id.editBarcode, "");
		add(card, "Materials", "Water");
		walk(card, "Cola", "Water", "Tea");

		// print barcode: made from group code and item code, saved, then the label screen opens
		tap(card, R.id.imageLast);
		tab(card, 0);
		tap(card, R.id.imageDiscovery);
		// Water is item 105 in group 1, and the printed barcode is group code then item code: "1"
		// + "105" = "1105". It is stored before the label screen opens.
		assertEquals("1105", Global.con.getValueStr("Materials", "Barcode", "Name = 'Water'", ""));
		// The label screen receives the same barcode as the Barcode intent extra.
		assertEquals("1105", AppRun.startNext(card, BarcodePrinter.class).getIntent().getStringExtra("Barcode"));

		find(card, "Cola");
		assertEquals("6281000", text(card, R.id.editBarcode));
		assertEquals("Box", text(card, R.id.editUnit2));
		// Finding Cola restores the default-unit radio from DefUnit.
		assertTrue(((CompoundButton) card.findViewById(R.id.radioDefaultUnit2)).isChecked());
		modify(card, "Cola Zero");

		// Pizza is a trial item that is in use, so deleting it is refused.
		find(card, "Pizza");
		refused(card);
		find(card, "Cola Zero");
		delete(card, "Materials", a);
	}

	@Test
	public void chartOfMaterialsOpensItemAndGroupCards() {
		AppRun.start(R.id.buttonTrial);
		ChartMaterials chart = AppRun.openMenu("Chart of materials", ChartMaterials.class);
		ListView list = (ListView) chart.findViewById(R.id.listTree);
		// The tree lists each group followed by its items, and each item's code starts with its
		// group's code.
		assertEquals("[1- Drinks, 101- Tea, 102- Coffee, 103- Orange juice, 2- Food, 201- Burger, 202- Pizza]", AppRun.texts(list).toString());
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 1, 1);
		// Row 1 is an item, so the chart opens the material card; row 0 below is a group, so it
		// opens the group card.
		assertEquals("Tea", text(AppRun.startNext(chart, CardMaterials.class), R.id.editName));
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 0, 0);
		assertEquals("Drinks", text(AppRun.startNext(chart, CardGroups.class), R.id.editName));
	}

	@Test
	public void smartInputAddsManyMaterials() throws Exception {
		AppRun.start(R.id.buttonTrial);
		SmartMaterials card = AppRun.openMenu("Smart input", SmartMaterials.class);
		// its only tab
		tab(card, 3);
		// Water's price is left blank: the blank line keeps 450 on Lemonade
		type(card, R.id.editName2, "Cola\nWater\nLemonade");
		// Prices are matched to names by line; Water's blank second line stores Consumer 0, and
		// Lemonade takes the third line, 450.
		type(card, R.id.editPrice2, "300\n\n450");
		// All three lines name the same group. The single GUID read below matches each item, so
		// one group is made and shared.
		type(card, R.id.editGroup2, "Soft drinks\nSoft drinks\nSoft drinks");
		// clickText presses the OK control found inside the tabQuick view.
		AppRun.clickText(card.findViewById(R.id.tabQuick), "OK");
		// The pause and the idle give the work started by OK time to finish before the rows are
		// read back.
		Thread.sleep(500);
		AppRun.idle(1);
		String group = Global.con.getValueStr("Groups", "GUID", "Name = 'Soft drinks'", "");
		assertEquals(1, Global.con.getCount("Materials", "Name = 'Cola' and Consumer = 300 and GroupGUID = '" + group + "'"));
		assertEquals(1, Global.con.getCount("Materials", "Name = 'Lemonade' and Consumer = 450 and GroupGUID = '" + group + "'"));
		assertEquals(1, Global.con.getCount("Materials", "Name = 'Water' and Consumer = 0 and GroupGUID = '" + group + "'"));
	}

	@Test
	public void storeCard() {
		AppRun.start(R.id.buttonTrial);
		CardStores card = AppRun.openMenu("Store card", CardStores.class);
		pick(card, R.id.editStores, "Main store");
		type(card, R.id.editOrder, "7");
		String a = add(card, "Stores", "Branch store");
		// Ord is saved from editOrder, and ParentGUID is the GUID of the Main store picked above.
		assertEquals(1, Global.con.getCount("Stores", "GUID = '" + a + "' and Ord = 7 and ParentGUID = '2B3FC330-B20B-4143-BC70-2EED1B00BD7B'"));
		// Only Branch store was added: Second store is the row just before it, and Main store is
		// the first.
		walk(card, "Second store", "Branch store", "Main store");

		find(card, "Branch store");
		assertEquals("1-Main store", text(card, R.id.editStores));
		assertEquals("7", text(card, R.id.editOrder));
		modify(card, "North store");

		find(card, "Main store");
		refused(card);
		find(card, "North store");
		delete(card, "Stores", a);
	}

	@Test
	public void taxCard() {
		AppRun.start(R.id.buttonTrial);
		CardTaxes card = AppRun.openMenu("Tax card", CardTaxes.class);
		type(card, R.id.editPrice, "16");
		// This radio is stored as Type = 1; Sales tax, saved next without tapping it again, gets
		// Type 0, so the choice is reset after a save.
		tap(card, R.id.radioPriceNotIncludeTax);
		String a = add(card, "Taxes", "GST");
		assertEquals(1, Global.con.getCount("Taxes", "GUID = '" + a + "' and Price = 16 and Type = 1"));
		add(card, "Taxes", "Sales tax");
		assertEquals(1, Global.con.getCount("Taxes", "Name = 'Sales tax' and Type = 0"));
		walk(card, "GST", "Sales tax", "VAT");

		find(card, "GST");
		// The tax card shows the price as 16.0, while the price and note cards below show two
		// decimals.
		assertEquals("16.0", text(card, R.id.editPrice));
		assertTrue(((CompoundButton) card.findViewById(R.id.radioPriceNotIncludeTax)).isChecked());
		modify(card, "GST 2");
		find(card, "GST 2");
		delete(card, "Taxes", a);

		// with no taxes left, the icon of an item's tax field opens this card
		Global.con.execute("delete from Taxes");
		CardMaterials item = AppRun.openMenu("Material card", CardMaterials.class);
		View taxes = item.findViewById(R.id.editTaxes);
		// An ACTION_UP at x = width − 1, y = 1 lands on the right edge of the tax field, where its
		// icon is; with the Taxes table empty, that touch opens the tax card.
		taxes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, taxes.getWidth() - 1, 1, 0));
		AppRun.startNext(item, CardTaxes.class);
	}

	@Test
	public void priceListCard() {
		AppRun.start(R.id.buttonTrial);
		CardPrices card = AppRun.openMenu("Price card", CardPrices.class);
		type(card, R.id.editPrice0, "1.5");
		type(card, R.id.editPrice11, "9");
		String a = add(card, "Prices", "Retail");
		// Price0 and Price11 are saved from the fields of the same numbers.
		assertEquals(1, Global.con.getCount("Prices", "GUID = '" + a + "' and Price0 = 1.5 and Price11 = 9"));
		add(card, "Prices", "Wholesale");
		walk(card, "Retail", "Wholesale", "Retail");

		find(card, "Retail");
		// The saved prices come back with two decimals: 1.5 shows as 1.50 and 9 as 9.00.
		assertEquals("1.50", text(card, R.id.editPrice0));
		assertEquals("9.00", text(card, R.id.editPrice11));
		modify(card, "Retail 2");
		find(card, "Retail 2");
		delete(card, "Prices", a);
	}

	@Test
	public void notesCard() {
		AppRun.start(R.id.buttonTrial);
		CardNotes card = AppRun.openMenu("Note card", CardNotes.class);
		type(card, R.id.editPrice, "250");
		String a = add(card, "Notes", "Less ice");
		assertEquals(250, Global.con.getValueInt("Notes", "Price", "GUID = '" + a + "'", 0));
		add(card, "Notes", "No salt");
		walk(card, "Less ice", "No salt", "No sugar");

		find(card, "Less ice");
		// 250 is read back with two decimals, as on the price card.
		assertEquals("250.00", text(card, R.id.editPrice));
		modify(card, "Less ice 2");
		find(card, "Less ice 2");
		delete(card, "Notes", a);
	}

	@Test
	public void usersCardSavesPasswordAndRights() {
		AppRun.start(R.id.buttonTrial);
		CardUsers card = AppRun.openMenu("User card", CardUsers.class);
		tab(card, 0);
		type(card, R.id.editPassword, "1");
		type(card, R.id.editConfirmPassword, "2");
		type(card, R.id.editName, "cashier");
		// The password and its confirmation differ, so the save is refused; tap is used because
		// add would expect ADDED.
		tap(card, R.id.imageAdd);
		assertEquals("Please check the password", toast());
		type(card, R.id.editConfirmPassword, "1");
		tab(card, 2);
		// grant clicks the View and Add boxes in the Store card row of the rights tab.
		grant(card, R.id.listUserCards, "Store card", R.id.checkView, R.id.checkAdd);
		String a = add(card, "Users", "cashier");
		assertEquals("1", Global.decrypt(Global.con.getValueStr("Users", "Password", "GUID = '" + a + "'", "")));
		// Rights are rows of UserOptions under the user's GUID; card_stores has IsModified = 0
		// because that box was left unticked.
		assertEquals(1, Global.con.getCount("UserOptions", "ParentGUID = '" + a + "' and Name = 'card_stores' and IsView = 1 and IsAdd = 1 and IsModified = 0"));
		// admin is both the row before cashier and the first row.
		walk(card, "admin", "cashier", "admin");

		find(card, "cashier");
		// row builds the view from the adapter, so the checkbox shows the rights loaded for the
		// found user.
		assertTrue(((CompoundButton) row(card, R.id.listUserCards, "Store card").findViewById(R.id.checkAdd)).isChecked());
		modify(card, "cashier 2");
		// After the rename, the user's rights row is still under the same GUID.
		assertEquals(1, Global.con.getCount("UserOptions", "ParentGUID = '" + a + "' and Name = 'card_stores' and IsAdd = 1"));

		find(card, "admin");
		// tap, not refused, because the admin's refusal shows its own message rather than USED.
		tap(card, R.id.imageDelete);
		assertEquals("The administrator cannot be deleted", toast());
		find(card, "cashier 2");
		delete(card, "Users", a);
	}

	@Test
	public void patternsShowInMenuAfterRelogin() {
		AppRun.start(R.id.buttonTrial);
		CardBillsPatterns bills = patterns(R.id.buttonBills, CardBillsPatterns.class);
		// Accounts are picked by code, 51 and 11, and the stored GUIDs are checked below.
		pick(bills, R.id.editDefBillAcc, "51");
		pick(bills, R.id.editDefCashAcc, "11");
		pick(bills, R.id.editDefStore, "Main store");
		String a = add(bills, "BillsPatterns", "Wholesale sales");
		assertEquals(1, Global.con.getCount("BillsPatterns", "GUID = '" + a + "' and Type = 1 and DefBillAccGUID = '432bf919-cb5b-4246-8ee9-2b6ef4f1c087' and DefStoreGUID = '2B3FC330-B20B-4143-BC70-2EED1B00BD7B'"));
		add(bills, "BillsPatterns", "Export sales");
		walk(bills, "Wholesale sales", "Export sales", "Purchases");
		find(bills, "Wholesale sales");
		assertEquals("51-Sales", text(bills, R.id.editDefBillAcc));
		pick(bills, R.id.editDefTaxAcc, "41");
		modify(bills, "Wholesale");
		// a new pattern starts without the tax account of the one on screen
		tap(bills, R.id.imageNew);
		String r = add(bills, "BillsPatterns", "Retail sales");
		assertEquals("00000000-0000-0000-0000-000000000000", Global.con.getValueStr("BillsPatterns", "DefTaxAccGUID", "GUID = '" + r + "'", ""));
		// Sales is in use, so deleting it is refused.
		find(bills, "Sales");
		refused(bills);
		find(bills, "Export sales");
		// Only the first pattern's GUID was kept, so Export sales is looked up by name.
		delete(bills, "BillsPatterns", Global.con.getValueStr("BillsPatterns", "GUID", "Name = 'Export sales'", ""));

		// patterns goes back through the main menu for each pattern type and returns the card it
		// opens.
		add(patterns(R.id.buttonBonds, CardBondsPatterns.class), "BondsPatterns", "Petty cash");
		add(patterns(R.id.buttonPos, CardPosPatterns.class), "PosPatterns", "Drive-through");

		// The admin logs back in with an empty password; the new patterns then show as menu
		// entries.
		List<String> menu = relogin("admin", "");
		assertTrue(menu.toString(), menu.contains("Wholesale") && menu.contains("Petty cash") && menu.contains("Drive-through"));
	}

	// ---------- rules the cards rest on ----------

	@Test
	public void emptyOrRepeatedCodeAndNameAreRefused() {
		AppRun.start(R.id.buttonTrial);
		CardAccounts card = AppRun.openMenu("Account card", CardAccounts.class);
		// The count taken here proves below that none of the refused saves added a row.
		int count = Global.con.getCount("Accounts", "");
		type(card, R.id.editCode, "");
		type(card, R.id.editName, "Petty cash");
		tap(card, R.id.imageAdd);
		assertEquals("Please enter the code", toast());
		// 13 is already the Customers account, so the code is refused as used.
		type(card, R.id.editCode, "13");
		tap(card, R.id.imageAdd);
		assertEquals("This code is already used", toast());
		type(card, R.id.editCode, "15");
		// A name of a single space is refused as empty, so the name is trimmed before it is
		// checked.
		type(card, R.id.editName, " ");
		tap(card, R.id.imageAdd);
		assertEquals("Please enter the name", toast());
		// Bank is an existing trial account, so the name is refused as used.
		type(card, R.id.editName, "Bank");
		tap(card, R.id.imageAdd);
		assertEquals("This name is already used", toast());
		assertEquals(count, Global.con.getCount("Accounts", ""));

		CardMaterials item = AppRun.openMenu("Material card", CardMaterials.class);
		type(item, R.id.editName, "Soap");
		tap(item, R.id.imageAdd);
		// A material with no group is refused before it is saved, and no Soap row exists
		// afterwards.
		assertEquals("Please choose the group", toast());
		assertEquals(0, Global.con.getCount("Materials", "Name = 'Soap'"));
	}

	@Test
	public void nonAdminSeesOnlyGrantedRights() {
		AppRun.start(R.id.buttonTrial);
		CardUsers card = AppRun.openMenu("User card", CardUsers.class);
		type(card, R.id.editPassword, "1");
		type(card, R.id.editConfirmPassword, "1");
		tab(card, 2);
		grant(card, R.id.listUserCards, "Store card", R.id.checkView, R.id.checkAdd);
		grant(card, R.id.listUserCards, "Tax card", R.id.checkView);
		grant(card, R.id.listUserCards, "Price card", R.id.checkView, R.id.checkAdd);
		// clerk is granted view and add on Store card and Price card, and view only on Tax card.
		add(card, "Users", "clerk");

		List<String> menu = relogin("clerk", "1");
		assertTrue(menu.contains("Store card"));
		assertFalse(menu.contains("Customer card") || menu.contains("User card") || menu.contains("Sales"));
		CardStores stores = AppRun.openMenu("Store card", CardStores.class);
		// Without the modify and delete rights, both toolbar groups are hidden; tap would fail on
		// them because of its isShown check.
		assertEquals(View.GONE, stores.findViewById(R.id.layoutModified).getVisibility());
		assertEquals(View.GONE, stores.findViewById(R.id.layoutDelete).getVisibility());
		add(stores, "Stores", "Kiosk");
		// Save keeps to the rights as the toolbar does
		find(stores, "Main store");
		type(stores, R.id.editName, "Depot");
		// The clerk lacks the modify right, so the rename to Depot is not saved; Levy is likewise
		// not added, since the clerk may only view taxes.
		AppRun.clickText(stores.getWindow().getDecorView(), "Save");
		CardTaxes taxes = AppRun.openMenu("Tax card", CardTaxes.class);
		type(taxes, R.id.editName, "Levy");
		AppRun.clickText(taxes.getWindow().getDecorView(), "Save");
		assertEquals(0, Global.con.getCount("Stores", "Name = 'Depot'") + Global.con.getCount("Taxes", "Name = 'Levy'"));
		// the Price card has rights of its own
		add(AppRun.openMenu("Price card", CardPrices.class), "Prices", "Staff");
	}

	@Test
	public void firstCustomerOfEmptyChartMakesCustomersAccount() {
		// buttonEmpty starts the app on an empty chart instead of the trial data.
		AppRun.start(R.id.buttonEmpty);
		// a parent left stored from an earlier chart
		Setting.setStr("parentCustomerDef", "0C5D50BD-8824-48DE-AB4D-EE65B93D833A");
		CardCustomers card = AppRun.openMenu("Customer card", CardCustomers.class);
		String a = add(card, "Customers", "Walk-in");
		// The stale setting is replaced by the GUID of the customers parent account made on this
		// save, whose code is 121.
		assertEquals("efba0afc-7fac-43da-8aec-3a2fd1419c38", Setting.getStr("parentCustomerDef", ""));
		assertEquals("121", Global.con.getValueStr("Accounts", "Code", "GUID = 'efba0afc-7fac-43da-8aec-3a2fd1419c38'", ""));
		String acc = Global.con.getValueStr("Customers", "AccountGUID", "GUID = '" + a + "'", "");
		// The first child code is parent 121 plus 000, while the trial chart gave 13003.
		assertEquals("121000", Global.con.getValueStr("Accounts", "Code", "GUID = '" + acc + "' and ParentGUID = 'efba0afc-7fac-43da-8aec-3a2fd1419c38'", ""));
	}

	/** Logs out through the main menu and in as user; returns the menu texts. */
	static List<String> relogin(String user, String password) {
		// imageMenu opens the main menu dialog, and idle lets it show before its Logout entry is
		// clicked.
		AppRun.app.findViewById(R.id.imageMenu).performClick();
		AppRun.idle(1);
		AppRun.clickText(AppRun.dialog().getWindow().getDecorView(), "Logout");
		AppRun.login(user, password);
		// The menu entries are read from the layout_parts view after the new login.
		return AppRun.texts(AppRun.app.findViewById(R.id.layout_parts));
	}

	/** Main menu, Patterns, one of its buttons: the pattern card it opens. */
	static <T extends Activity> T patterns(int button, Class<T> c) {
		AppRun.app.findViewById(R.id.imageMenu).performClick();
		AppRun.idle(1);
		AppRun.clickText(AppRun.dialog().getWindow().getDecorView(), "Patterns");
		// clickInDialog taps the given pattern-type button in the dialog shown by Patterns.
		AppRun.clickInDialog(button);
		return AppRun.startNext(AppRun.app, c);
	}

	/** The rights list row with this name, as its adapter draws it. */
	static View row(Activity a, int list, String name) {
		ListView l = (ListView) a.findViewById(list);
		// getView with a null convertView builds a new view for each position, so rows outside the
		// visible part of the list are found too.
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			if (name.equals(text(v, R.id.textName)))
				return v;
		}
		// If no row has the name, the test fails with this message.
		throw new AssertionError("no right " + name);
	}

	/**
	 * Each box is clicked once and a click toggles it, so granting a box that is already ticked
	 * would clear it.
	 */
	static void grant(Activity a, int list, String name, int... boxes) {
		View v = row(a, list, name);
		for (int box : boxes)
			v.findViewById(box).performClick();
	}

	// ---------- what a user does on a card ----------

	static void tap(Activity a, int id) {
		// Resetting the toast record first means toast() can only report a toast raised by this
		// click, not one left from an earlier step.
		View v = a.findViewById(id);
		ShadowToast.reset();
		// A hidden or disabled control fails the test with its resource name; this is how missing
		// rights or an unopened tab show up.
		assertTrue("not usable: " + a.getResources().getResourceEntryName(id), v.isShown() && v.isEnabled());
		v.performClick();
		// idle(1) runs the work the click posted, so toasts, dialogs and started activities exist
		// when the next line checks them.
		AppRun.idle(1);
	}

	/**
	 * type only sets the text, without key events or a focus change; picker fields need pick to be
	 * resolved.
	 */
	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		// The search starts from the decor view, so it reaches fields on every tab and in the
		// card's frame.
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Shows tab i as Android's TabHost does; Robolectric's TabHost only records the choice. */
	static void tab(Activity a, int i) {
		// The other tab contents are set to GONE so that isShown in tap matches what a user could
		// reach.
		TabHost host = (TabHost) a.findViewById(R.id.tab_host);
		host.setCurrentTab(i);
		for (int k = 0; k < host.getTabContentView().getChildCount(); k++)
			host.getTabContentView().getChildAt(k).setVisibility(k == i ? View.VISIBLE : View.GONE);
	}

	static String toast() {
		// The text of the latest toast recorded by Robolectric since the last reset in tap.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Types into a picker and leaves it, which resolves the text to a row. */
	static void pick(Activity a, int id, String s) {
		ArbDbSearchEdit e = (ArbDbSearchEdit) a.findViewById(id);
		e.setText(s);
		// Leaving the field is simulated by calling its focus listener with hasFocus false; that
		// call is what resolves the typed text to a row.
		e.getOnFocusChangeListener().onFocusChange(e, false);
		AppRun.idle(1);
	}

	/** Types the name and taps Save; returns the new row's GUID. */
	static String add(Activity card, String table, String name) {
		type(card, R.id.editName, name);
		tap(card, R.id.imageAdd);
		// ArbDbGlobal.message is given as the failure message, so a refused save shows the app's
		// own reason.
		assertEquals(ArbDbGlobal.message, ADDED, toast());
		// The GUID is looked up by name, so names must be unique in the table for this to return
		// the new row.
		return Global.con.getValueStr(table, "GUID", "Name = '" + name + "'", "");
	}

	/** After saving a then b: Last shows b, Prior a, Next b again, First the first row. */
	static void walk(Activity card, String a, String b, String first) {
		// Last, Prior, Next and First are tapped in this order; each step checks the name shown.
		tap(card, R.id.imageLast);
		assertEquals(b, text(card, R.id.editName));
		tap(card, R.id.imagePrior);
		assertEquals(a, text(card, R.id.editName));
		tap(card, R.id.imageNext);
		assertEquals(b, text(card, R.id.editName));
		tap(card, R.id.imageFirst);
		assertEquals(first, text(card, R.id.editName));
	}

	static void modify(Activity card, String name) {
		type(card, R.id.editName, name);
		tap(card, R.id.imageModified);
		// The app's last message is shown if the update toast does not match.
		assertEquals(ArbDbGlobal.message, "Updated successfully", toast());
	}

	/** Opens the search grid, types the name and picks the row of that name. */
	static void find(Activity card, String s) {
		tap(card, R.id.imageGrid);
		Dialog d = AppRun.dialog();
		((TextView) d.findViewById(R.id.editArbSearch)).setText(s);
		ListView list = (ListView) d.findViewById(R.id.listArbSearch);
		// The adapter's row array is scanned instead of the list's child views, so rows outside
		// the visible part of the list are found too.
		ArbDbGlobal.ArRow[] rows = ((ArbDbSearchAdapter) list.getAdapter()).row;
		for (int i = 0; i < rows.length; i++)
			if (rows[i] != null && s.equals(rows[i].getName()))
				list.performItemClick(null, i, i);
		// If no row matched, no card is loaded and the name check fails.
		AppRun.idle(1);
		assertEquals(s, text(card, R.id.editName));
	}

	static void refused(Activity card) {
		tap(card, R.id.imageDelete);
		assertEquals(USED, toast());
	}

	static void delete(Activity card, String table, String guid) {
		// The delete tap opens a confirm dialog; its positive button does the delete, and the
		// count afterwards shows the row is gone.
		tap(card, R.id.imageDelete);
		((AlertDialog) AppRun.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle(1);
		assertEquals(0, Global.con.getCount(table, "GUID = '" + guid + "'"));
	}
}
