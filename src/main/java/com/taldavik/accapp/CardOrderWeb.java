/*
 * Shows one web order, records it as a point-of-sale bill, and prints it on request. startSetting
 * binds the widgets, lets POS set up the card, then moves to the first record; getRecord fills the
 * header and the adapter's item list, and reloadTotal works the net amount from the adapter total
 * and the discount, extra and tax fields. saveOrder writes a new Pos row under a fresh orderGUID,
 * has the adapter save the items under it, then deletes the web order and opens a new row.
 * clickPrint prints only after saveOrder reports success, using that same orderGUID.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.TimeEdit;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

public class CardOrderWeb extends POS {
	private CustomersEdit editCustomers;
	private CalendarEdit editDate;
	private TimeEdit editTime;

	private EditText editTotal, editNet;
	private EditText editDiscount, editExtra, editTax;
	private Button butDiscount, butTax;

	/**
	 * Made again by reloadDetails for each record; reloadTotal and saveOrder read the item totals
	 * and row count from it.
	 */
	private OrderWebAdapter orderAdapter;

	/**
	 * Handed to each new OrderWebAdapter; it starts empty here and nothing in this class changes
	 * it.
	 */
	public String priceField = "";

	/**
	 * Replaced with a fresh GUID on every save, so each save makes a separate Pos bill, and
	 * clickPrint prints the bill just written.
	 */
	private String orderGUID = Global.newGuid();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_order_web);
		try {
			titleText = Global.getLang(R.string.record_web_bills);

			// Set before reloadSettingPos and startSetting run, so the POS setup sees the web
			// pattern.
			posPatternsGUID = Setting.posPatternsWeb;

			reloadSettingPos(false);

			startSetting();

		} catch (Exception e) {
			Global.addError("284", e);
		}
	}

	public void reloadDetails() {
		try {
			ListView list = (ListView) findViewById(R.id.listDetails);
			// Builds a new adapter over the current record's items, dropping the one built for the
			// previous record.
			orderAdapter = new OrderWebAdapter(this, list, currentGuid,
					priceField);
			list.setAdapter(orderAdapter);

		} catch (Exception e) {
			Global.addError("154", e);
		}
	}

	@Override
	public void startSetting() {
		try {
			// The POS navigation uses these fields, so they must be set before super.startSetting.
			tableName = "OrdersWeb";
			codeField = "Number";
			nameField = "DateTime";
			latinNameField = "DateTime";

			// The card never adds, creates or edits web orders; it only turns them into bills.
			isAdd = false;
			isNew = false;
			isModified = false;

			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);

			editTime = (TimeEdit) findViewById(R.id.editTime);
			editTime.execute(this);

			editCustomers = (CustomersEdit) findViewById(R.id.editCustomers);
			editCustomers.textViewID = R.id.textCustomers;
			editCustomers.execute(this);

			editTotal = (EditText) findViewById(R.id.editTotal);
			editNet = (EditText) findViewById(R.id.editNet);

			editDiscount = (EditText) findViewById(R.id.editDiscount);
			editExtra = (EditText) findViewById(R.id.editExtra);
			editTax = (EditText) findViewById(R.id.editTax);

			butTax = (Button) findViewById(R.id.butTax);
			butDiscount = (Button) findViewById(R.id.butDiscount);

			findViewById(R.id.layoutUnity).setVisibility(View.GONE);

			Button butPrint = (Button) findViewById(R.id.butPrint);
			butPrint.setText(R.string.save_and_print);

			// Runs after every widget is found, so the base setup and the first() load below can
			// fill them.
			super.startSetting();

			reloadDetails(true);

			first();

			startChange();

		} catch (Exception e) {
			Global.addError("155", e);
		}
	}

	@Override
	public void getRecord(String guid) {
		super.getRecord(guid);
		try {
			// The GUID is pasted straight into the SQL text.
			String where = " where GUID = '" + guid + "'";

			String sql;

			sql = " select Number, Date, DateTime, Notes, CustomerGUID from "
					+ tableName;
			sql += where;

			ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(sql);
				c.moveToFirst();
				// When no row matches, the header widgets keep their previous values.
				if (!c.isAfterLast()) {
					// The DateTime column feeds both the date editor and the time editor.
					editDate.setDate(c.getDateTime(c.getColumnIndex("DateTime")));
					editTime.setTime(c.getDateTime(c.getColumnIndex("DateTime")));
					editNotes.setText(c.getStr(c.getColumnIndex("Notes")));
					String customerGUID = c.getGuid(c
							.getColumnIndex("CustomerGUID"));
					editCustomers.setGUID(customerGUID);

				}
			} finally {
				if (c != null) {
					c.close();
					c = null;
				}
			}

			// A nonzero default tax is written in and made read-only by removing the key listener;
			// the discount block below does the same.
			if (Setting.taxDef != 0) {
				editTax.setText(ArbDbFormat.price(Setting.taxDef));
				editTax.setKeyListener(null);
			}

			if (Setting.discDef != 0) {
				editDiscount.setText(ArbDbFormat.price(Setting.discDef));
				editDiscount.setKeyListener(null);
			}

			if (Setting.isRateTax)
				butTax.setText("%");
			else
				butTax.setText("$");

			if (Setting.isRateDisc)
				butDiscount.setText("%");
			else
				butDiscount.setText("$");

			reloadDetails();
		} catch (Exception e) {
			Global.addError("404", e);
		}

		// Outside the try, so the totals are worked out again even when loading the record fails.
		reloadTotal();
	}

	@Override
	public void reloadTotal() {
		try {
			if (Setting.isRateTax)
				butTax.setText("%");
			else
				butTax.setText("$");

			if (Setting.isRateDisc)
				butDiscount.setText("%");
			else
				butDiscount.setText("$");

			// The gross total is shown as it is; the net field is filled only when that total is
			// nonzero.
			double total = orderAdapter.getTotal();

			double discount = ArbConvert.StrToDouble(editDiscount.getText()
					.toString());
			double extra = ArbConvert.StrToDouble(editExtra.getText()
					.toString());
			double tax = ArbConvert.StrToDouble(editTax.getText().toString());

			editTotal.setText(ArbDbFormat.priceNone(total));
			// Discount comes off first, extra is added, and tax is worked on that result. For
			// example, 100 gross with 10% discount gives 90, plus 5 extra gives 95, plus 10% tax
			// gives 104.5.
			if (total != 0) {
				if (Setting.isRateDisc)
					total -= total * discount / 100;
				else
					total -= discount;

				total += extra;

				if (Setting.isRateTax)
					total += total * tax / 100;
				else
					total += tax;

				editNet.setText(ArbDbFormat.priceNone(total));
			} else
				editNet.setText("");

		} catch (Exception e) {
			Global.addError("407", e);
		}
	}

	public void clickDiscount(View v) {
		reloadTotal();
	}

	public void clickTax(View v) {
		reloadTotal();
	}

	@Override
	public void clickSave(View v) {
		saveOrder();
	}

	public void clickPrint(View v) {
		if (saveOrder())
			printPOS(orderGUID, true, this, false, Global.userGUID, true);
	}

	/**
	 * Returns false when the web pattern setting equals the all-zero GUID, when there are no item
	 * rows, when no customer is picked, or when an exception is caught; otherwise returns true
	 * after writing the bill.
	 */
	private boolean saveOrder() {
		try {

			if (Setting.posPatternsWeb
					.equals("00000000-0000-0000-0000-000000000000"))
				return false;

			if (orderAdapter.getTotalRows() == 0) {
				Global.showMes(R.string.meg_no_details);
				return false;
			}

			String custGUID = editCustomers.getGUID();
			if (custGUID
					.equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.meg_check_customer);
				return false;
			}

			byte payType;
			byte typeBill = 0;
			byte printer = 0;
			String tableGuid = "00000000-0000-0000-0000-000000000000";
			String hostGuid = "00000000-0000-0000-0000-000000000000";
			String customerGuid = editCustomers.getGUID();
			int number;
			int numberDay;
			String date;
			String dateTime;
			String notes = editNotes.getText().toString();

			orderGUID = Global.newGuid();

			String sql;

			double total;
			double disc, discCelsius = 0.0;
			double extra, extraCelsius = 0.0;
			double vat, vatCelsius = 0.0;
			double totalNet;

			total = orderAdapter.getTotal();

			if (Setting.isRateDisc) {
				discCelsius = ArbConvert.StrToDouble(editDiscount.getText()
						.toString());
				// In rate mode the percentage goes to DiscCelsius and the amount to Disc; in fixed
				// mode DiscCelsius stays 0.
				disc = total * discCelsius / 100;
			} else {
				disc = ArbConvert
						.StrToDouble(editDiscount.getText().toString());
			}

			extra = ArbConvert.StrToDouble(editExtra.getText().toString());

			if (Setting.isRateTax) {
				vatCelsius = ArbConvert.StrToDouble(editTax.getText()
						.toString());
				// Only in rate mode is total cut to the net-before-tax value, and that value is
				// bound as Total. For example, 200 gross, 10% discount and 5 extra give 185, and
				// 10% tax gives vat 18.5. In fixed mode Total stays the gross amount.
				total = total - disc + extra;
				vat = total * vatCelsius / 100;
			} else {
				vat = ArbConvert.StrToDouble(editTax.getText().toString());
			}

			// TotalNet is read back from the net field that reloadTotal filled, not worked out
			// again here.
			totalNet = ArbConvert.StrToDouble(editNet.getText().toString());

			payType = 0;

			date = Global.getDateNow();
			dateTime = Global.getDateTimeNow();

			// Save to Pos table
			number = Global.getMaxNumber("Pos"
					, "PosPatternsGUID = '" + posPatternsGUID
					+ "'") + 1;

			numberDay = Global.getNumberDay(date, posPatternsGUID);

			sql = " insert into Pos ";
			sql += " (Number, NumberDay, GUID, CustomerGUID, StateBill, HostGUID, TableGUID, Date, DateTime, DeliveryDate, Total, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Printer, TypeBill, PayType, Notes, PosPatternsGUID, IsExport, ExportGUID, ModifiedDate, UserGUID) ";
			sql += " values ";
			sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

			ArbDbStatement insert = Global.con
					.compileStatement(sql);
			try {

			// Each bind must follow the 27 columns in the column list in order; adding or moving a
			// column means moving every bind after it.
			int index = 1;

			insert.bindInt(index, number);
			index++; // 1

			insert.bindInt(index, numberDay);
			index++; // 2

			insert.bindGuid(index, orderGUID);
			index++; // 3

			insert.bindGuid(index, customerGuid);
			index++; // 4

			insert.bindInt(index, 0); // StateBill
			index++; // 5

			insert.bindGuid(index, hostGuid); // HostGUID
			index++; // 6

			insert.bindGuid(index, tableGuid);
			index++; // 7

			insert.bindDate(index, date);
			index++; // 8

			insert.bindDateTime(index, dateTime);
			index++; // 9

			// DeliveryDate gets the current date with no time part.
			insert.bindDateTime(index, Global.getDateNow());
			index++; // 10

			insert.bindDouble(index, total);
			index++; // 11

			insert.bindDouble(index, totalNet);
			index++; // 12

			insert.bindDouble(index, disc);
			index++; // 13

			insert.bindDouble(index, discCelsius);
			index++; // 14

			insert.bindDouble(index, extra);
			index++; // 15

			insert.bindDouble(index, extraCelsius);
			index++; // 16

			insert.bindDouble(index, vat);
			index++; // 17

			insert.bindDouble(index, vatCelsius);
			index++; // 18

			insert.bindInt(index, printer);
			index++; // 19

			insert.bindInt(index, typeBill);
			index++; // 20

			insert.bindInt(index, payType);
			index++; // 21

			insert.bindStr(index, notes);
			index++; // 22

			insert.bindGuid(index, Setting.posPatternsWeb);
			index++; // 23

			insert.bindInt(index, 0); // IsExport
			index++;

			insert.bindGuid(index,
					"00000000-0000-0000-0000-000000000000"); // ExportGUID
			index++;

			insert.bindDateTime(index, Global.getDateTimeNow()); // ModifiedDate
			index++;

			insert.bindGuid(index, Global.userGUID); // UserGUID

			insert.executeInsert();
			} finally {
				// The statement is closed even when a bind or the insert throws.
				insert.close();
			}

			// Save the order details
			orderAdapter.saveDetails(orderGUID);

			// Deletes by currentGuid, the web order shown, not by the new orderGUID.
			deleteOrder();

			// Leaves the card on an empty order after the web order is gone.
			newRow();

			return true;

		} catch (Exception e) {
			Global.addError("134", e);
		}
		return false;
	}

	@Override
	public void clearRow(boolean isFull) {
		// The base clears first, then the date and time reset to now and the list and totals are
		// rebuilt for the empty row.
		super.clearRow(isFull);

		try {
			editCustomers.clear();
			editDate.dateNow();
			editTime.timeNow();
			editNotes.setText("");

			reloadDetails();
			reloadTotal();

		} catch (Exception e) {
			Global.addError("183", e);
		}
	}

	private void deleteOrder() {
		// Removes the header row and its items, both keyed by currentGuid.
		Global.con.execute("delete from OrdersWeb where GUID = '" + currentGuid
				+ "'");
		Global.con.execute("delete from OrdersItemsWeb where ParentGUID = '"
				+ currentGuid + "'");
	}

}
