package com.taldavik.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

/**
 * Base of the POS screens (PosRestaurant, PosSales, CardOrderWeb): the settings of one PosPatterns
 * row, the detail rows of the bill (PosAdapter) and the save of a bill into Pos + PosItems. In
 * Branch mode bills are sent to the server instead of being written here.
 */
public class POS extends PosClient {

	public String posPatternsGUID = "00000000-0000-0000-0000-000000000000";

	public PosAdapter detailsAdapter;
	public int detailsID = 0;
	public int detailsPosID = 0;
	/**
	 * Last filled slot of detailsRow, -1 when the bill has no new rows.
	 */
	public int indexDetails = -1;
	public boolean isEditRow = false;

	public boolean isHoldTotal = false;
	public boolean isRateDisc = false;
	public boolean isRateTax = false;
	/**
	 * Set by the caller around a save-then-print: the save stamps the bill with the time of
	 * printing.
	 */
	public boolean isSaveDatePrinting = false;
	/**
	 * Delete mode: materials added while it is on are added with a negative quantity.
	 */
	public boolean isDeleteOrder = false;
	public boolean isCloseAfterPrint = false;

	public boolean isShowTable = false;
	public boolean isShowHost = false;
	public boolean isShowType = false;
	public boolean isShowDate = false;
	public boolean isShowDelivery = false;
	public boolean isShowOrder = false;
	public boolean isShowState = false;
	public boolean isShowPrint = false;
	public boolean isShowLocation = false;

	public int defPayCust = 0;

	public String priceField0 = "Consumer";
	public String priceField1 = "Consumer";
	public String priceField2 = "Consumer";

	public TextView textTitle;

	private DetailsMaterialAdapter.TListRow[] detailsRow = new DetailsMaterialAdapter.TListRow[1000];

	/**
	 * Answer of the card checks of ArbDbCardActivity.addRow (demo quota on Pos included). The
	 * 18-value addRow refuses the bill when they refused it.
	 */
	private boolean isAddChecked = false;

	/**
	 * Doubles single quotes for a quoted SQL literal, and also backslashes on MySQL.
	 */
	private static String sqlText(String value) {
		if (value == null)
			return null;
		String text = value.replace("'", "''");
		if (Global.con.typeSQL == ArbDbSQL.TypeSQL.MySQL)
			text = text.replace("\\", "\\\\");
		return text;
	}

	/**
	 * The pattern comes from the "PatternsGUID" extra when there is one. CardOrderWeb sets it
	 * itself after this runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (getIntent().getExtras() != null) {
				String guid = getIntent().getExtras().getString("PatternsGUID");
				if (guid != null && !guid.equals(""))
					posPatternsGUID = guid;
			}
		} catch (Exception e) {
			Global.addError("370", e);
		}
	}

	@Override
	public void reloadSettingPos() {
		reloadSettingPos(true);
	}

	/**
	 * Loads the PosPatterns row of posPatternsGUID and must run after setContentView. With isStart
	 * the bill list is limited to this pattern and startSetting runs; CardOrderWeb passes false,
	 * since it lists OrdersWeb and calls startSetting itself.
	 */
	public void reloadSettingPos(boolean isStart) {
		try {
			String sql = " select GUID, " + Global.getFieldName() + " as Name, IsTableUsed, IsUseQuickPrice, IsShowUserOnlyBills, IsShowHoldBills, IsShowCloseBills, IsShowDeleteBills, " +
					"IsTable, IsUnity, IsNotes, DefPrice0, DefPrice1, DefPrice2, DefCustGUID, DefPayType, DefPayCust, DefTypeBill, DefStateBill, Type, " +
					"IsCloseAfterPrint, IsShowPrint, IsShowTable, IsShowHost, IsShowType, IsShowDelivery, IsShowOrder, IsShowDate, IsShowLocation, IsShowState from PosPatterns " +
					" where GUID = '" + sqlText(posPatternsGUID) + "' ";

			ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(sql);
				c.moveToFirst();
				if (!c.isAfterLast()) {
					isTableUsed = c.getBool("IsTableUsed");
					isUseQuickPrice = c.getBool("IsUseQuickPrice");
					isShowUserOnlyBills = c.getBool("IsShowUserOnlyBills");
					isShowHoldBills = c.getBool("IsShowHoldBills");
					isShowCloseBills = c.getBool("IsShowCloseBills");
					isShowDeleteBills = c.getBool("IsShowDeleteBills");
					isTable = c.getBool("IsTable");
					isUnity = c.getBool("IsUnity");
					isNotes = c.getBool("IsNotes");
					posName = c.getStr("Name");
					defCustGUID = c.getGuid("DefCustGUID");
					posType = c.getInt("Type");
					defPayType = c.getInt("DefPayType");
					defPayCust = c.getInt("DefPayCust");
					defTypeBill = c.getInt("DefTypeBill");
					defStateBill = c.getInt("DefStateBill");

					priceField0 = Global.getPriceField(c.getInt("DefPrice0"));
					priceField1 = Global.getPriceField(c.getInt("DefPrice1"));
					priceField2 = Global.getPriceField(c.getInt("DefPrice2"));
					if (defTypeBill == 0)
						priceField = priceField0;
					else if (defTypeBill == 1)
						priceField = priceField1;
					else
						priceField = priceField2;

					isCloseAfterPrint = c.getBool("IsCloseAfterPrint");
					isShowPrint = c.getBool("IsShowPrint");
					isShowTable = c.getBool("IsShowTable");
					isShowHost = c.getBool("IsShowHost");
					isShowType = c.getBool("IsShowType");
					isShowDelivery = c.getBool("IsShowDelivery");
					isShowOrder = c.getBool("IsShowOrder");
					isShowDate = c.getBool("IsShowDate");
					isShowLocation = c.getBool("IsShowLocation");
					isShowState = c.getBool("IsShowState");
				}
			} finally {
				if (c != null)
					c.close();
			}

			if (defCustGUID == null)
				defCustGUID = "00000000-0000-0000-0000-000000000000";

			isRateDisc = Setting.isRateDisc;
			isRateTax = Setting.isRateTax;

			maxDemo = Const.maxCountDemo();
			// A title set by the screen before this call is kept.
			if (titleText.equals("") && posName != null)
				titleText = posName;

			textTitle = (TextView) findViewById(R.id.textTitle);
		} catch (Exception e) {
			Global.addError("371", e);
		}

		if (isStart) {
			try {
				// The same bill filter as the server's list for branch devices.
				whereField = " (PosPatternsGUID = '" + sqlText(posPatternsGUID) + "') and (IsExport = 0) ";
				if (!isShowDeleteBills)
					whereField += " and (StateBill <> " + Integer.toString(Const.stateBillDelete) + ") ";
				if (!isShowCloseBills)
					whereField += " and (StateBill <> " + Integer.toString(Const.stateBillClose) + ") ";
				if (!isShowHoldBills)
					whereField += " and (StateBill <> " + Integer.toString(Const.stateBillHold) + ") ";
				if (isShowUserOnlyBills)
					whereField += " and (Pos.UserGUID = '" + sqlText(Global.userGUID) + "') ";
			} catch (Exception e) {
				Global.addError("371", e);
			}

			startSetting();
		}
	}

	public String getPriceField() {
		return priceField;
	}

	public int getNewNumber() {
		return Global.getMaxNumber("Pos", "PosPatternsGUID = '" + sqlText(posPatternsGUID) + "'") + 1;
	}

	/**
	 * Opens the bill given in the "GUID" extra, unless it is already the current one (loadExtras of
	 * the card may have opened it).
	 */
	public void getRowGuid() {
		try {
			if (getIntent().getExtras() != null) {
				String guid = getIntent().getExtras().getString("GUID");
				if (guid != null && !guid.equals("") && !guid.equals("00000000-0000-0000-0000-000000000000") && !guid.equals(currentGuid)) {
					getRecord(guid);
					stateButton();
					startChange();
				}
			}
		} catch (Exception e) {
			Global.addError("372", e);
		}
	}

	/**
	 * In Branch mode a picked bill is asked from the server, which sends it back whole (get_pos);
	 * ClientActivity then writes it here and opens it.
	 */
	@Override
	public void clickGetRecord(int number, String guid) {
		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Branch && !guid.equals("00000000-0000-0000-0000-000000000000")) {
			try {
				Global.act.getPosClient(guid);
			} catch (Exception e) {
				Global.addError("373", e);
			}
		} else {
			super.clickGetRecord(number, guid);
		}
	}

	@Override
	public void stateButton() {
		super.stateButton();
		try {
			// A bill already moved to the bills (IsExport = 1) cannot be saved again.
			boolean isExport = false;
			if (!currentGuid.equals("00000000-0000-0000-0000-000000000000"))
				isExport = Global.con.getValueInt("Pos", "IsExport", "GUID = '" + sqlText(currentGuid) + "'", 0) == 1;
			setStateButton(!isExport);
		} catch (Exception e) {
			Global.addError("374", e);
		}
	}

	/**
	 * Hook: the screens enable or disable their save buttons.
	 */
	public void setStateButton(boolean isEnable) {
	}

	public void showMes(String mes) {
		Global.showMes(mes);
	}

	@Override
	public void reloadDetails(boolean isStart) {
		try {
			ListView list = (ListView) findViewById(R.id.listDetails);
			// A new adapter on start or when none exists; otherwise the new rows are handed over
			// again, indexDetails + 1 of them.
			if (isStart || detailsAdapter == null) {
				detailsAdapter = new PosAdapter(this, list, detailsRow, currentGuid, detailsID, getPriceField(), isEditRow, isUnity, isNotes);
			} else {
				detailsAdapter.excute(detailsRow, indexDetails + 1, currentGuid, getPriceField(), false);
			}
			list.setAdapter(detailsAdapter);
		} catch (Exception e) {
			Global.addError("375", e);
		}
	}

	@Override
	public void refreshDetails() {
		try {
			detailsAdapter.refresh();
		} catch (Exception e) {
			Global.addError("376", e);
		}
	}

	@Override
	public void setOrderPrinter(String guid) {
		try {
			detailsAdapter.setPrinter(guid);
		} catch (Exception e) {
			Global.addError("376", e);
		}
	}

	@Override
	public void addMaterial(String matGUID) {
		addMaterial(matGUID, 1, "", false);
	}

	@Override
	public void addMaterial(String matGUID, boolean updatePrice) {
		addMaterial(matGUID, 1, "", updatePrice);
	}

	/**
	 * Adds qty of the material. A barcode of one of its units (Barcode, Barcode2..5) selects that
	 * unit and its price. With updatePrice and the pattern's quick price, a number typed on the
	 * keypad becomes the price. With Setting.isAccumulationMaterial a new row of the same
	 * material and unit without notes is merged; rows added in delete mode are never merged.
	 */
	public void addMaterial(String matGUID, double qty, String barcode, boolean updatePrice) {
		try {
			if (isDeleteOrder)
				qty = -qty;

			String sql = " select GUID, " + Global.getFieldName() + " as Name, Unity, " + getPriceField() + " as Price from Materials ";
			sql += " where GUID = '" + sqlText(matGUID) + "'";

			ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(sql);
				c.moveToFirst();
				// An unknown material adds no row.
				if (!c.isAfterLast()) {
					double price = c.getDouble("Price");
					int unityID = 0;
					String unityName = c.getStr("Unity");
					double fact = 1;

					if (barcode != null && !barcode.equals("")) {
						UnitsAdapter units = new UnitsAdapter(this, matGUID, getPriceField());
						for (int i = 0; i < units.rowCount; i++) {
							if (units.row[i].barcode.equalsIgnoreCase(barcode)) {
								unityID = units.row[i].id;
								unityName = units.row[i].name;
								fact = units.row[i].fact;
								if (fact == 0)
									fact = 1;
								if (units.row[i].price != 0)
									price = units.row[i].price;
								break;
							}
						}
					}

					if (updatePrice && isUseQuickPrice) {
						double priceCal = getNumberCal();
						if (priceCal != 0)
							price = priceCal;
					}

					boolean isAdded = false;
					if (Setting.isAccumulationMaterial && !isDeleteOrder) {
						for (int i = 0; i <= indexDetails; i++) {
							if (detailsRow[i].matGUID.equals(matGUID) && detailsRow[i].unityID == unityID
									&& detailsRow[i].notes.equals("") && detailsRow[i].qty > 0) {
								detailsRow[i].qty += qty;
								reloadDetails(false);
								detailsAdapter.setSelect(detailsRow[i].guid);
								isAdded = true;
								break;
							}
						}
					}

					if (!isAdded) {
						indexDetails++;
						detailsRow[indexDetails] = new DetailsMaterialAdapter.TListRow();
						detailsRow[indexDetails].number = indexDetails + 1;
						detailsRow[indexDetails].guid = Global.newGuid();
						detailsRow[indexDetails].matGUID = c.getGuid("GUID");
						detailsRow[indexDetails].matName = c.getStr("Name");
						detailsRow[indexDetails].qty = qty;
						detailsRow[indexDetails].price = price;
						detailsRow[indexDetails].fact = fact;
						detailsRow[indexDetails].unityID = unityID;
						detailsRow[indexDetails].unityName = unityName;
						detailsRow[indexDetails].notes = "";
						reloadDetails(false);
						detailsAdapter.setSelect(detailsRow[indexDetails].guid);
					}
				}
			} finally {
				if (c != null)
					c.close();
			}
		} catch (Exception e) {
			Global.addError("377", e);
		}
		reloadTotal();
	}

	@Override
	public boolean addRow(boolean isClear) {
		isAddChecked = super.addRow(isClear);
		return isAddChecked;
	}

	/**
	 * Inserts the bill into Pos and its rows into PosItems (Branch mode: sends it to the server).
	 * On success currentGuid is the new bill, so it can be printed right after.
	 */
	public boolean addRow(boolean isClear, double disc, double discCelsius, double extra, double extraCelsius,
			double tax, double taxCelsius, double totalNet, String date, String dateTime, String deliveryDate,
			String customerGuid, String hostGuid, String tableGuid, int typeBill, int payType, String notes, int stateBill) {
		boolean isChecked = isAddChecked;
		isAddChecked = false;
		if (!isChecked)
			return false;
		try {
			if (detailsAdapter.getTotalRows() == 0) {
				Global.showMes(R.string.meg_no_details);
				return false;
			}
			if (isSaveDatePrinting) {
				date = Global.getDateNow();
				dateTime = Global.getDateTimeNow();
			}

			String guid = Global.newGuid();
			double total = detailsAdapter.getTotal();

			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Branch) {
				if (!detailsAdapter.sendDetails(guid, tableGuid, customerGuid, hostGuid, stateBill, typeBill, payType, total,
						disc, discCelsius, extra, extraCelsius, tax, taxCelsius, totalNet, posPatternsGUID, notes))
					return false;
			} else {
				int number = getNewNumber();

				String sql = " insert into Pos ";
				sql += " (Number, NumberDay, GUID, CustomerGUID, StateBill, HostGUID, TableGUID, Date, DateTime, DeliveryDate, Total, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Printer, TypeBill, PayType, Notes, PosPatternsGUID, IsExport, ExportGUID, ModifiedDate, UserGUID) ";
				sql += " values ";
				// One placeholder per column above, bound in the same order.
				sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

				ArbDbStatement insert = Global.con.compileStatement(sql);
				int index = 1;
				insert.bindInt(index, number); index++;
				insert.bindInt(index, Global.getNumberDay(date, posPatternsGUID)); index++;
				insert.bindGuid(index, guid); index++;
				insert.bindGuid(index, customerGuid); index++;
				insert.bindInt(index, stateBill); index++;
				insert.bindGuid(index, hostGuid); index++;
				insert.bindGuid(index, tableGuid); index++;
				insert.bindDate(index, date); index++;
				insert.bindDateTime(index, dateTime); index++;
				insert.bindDateTime(index, deliveryDate); index++;
				insert.bindDouble(index, total); index++;
				insert.bindDouble(index, totalNet); index++;
				insert.bindDouble(index, disc); index++;
				insert.bindDouble(index, discCelsius); index++;
				insert.bindDouble(index, extra); index++;
				insert.bindDouble(index, extraCelsius); index++;
				insert.bindDouble(index, tax); index++;
				insert.bindDouble(index, taxCelsius); index++;
				insert.bindInt(index, 0); index++; // Printer
				insert.bindInt(index, typeBill); index++;
				insert.bindInt(index, payType); index++;
				insert.bindStr(index, notes); index++;
				insert.bindGuid(index, posPatternsGUID); index++;
				insert.bindInt(index, 0); index++; // IsExport
				insert.bindGuid(index, "00000000-0000-0000-0000-000000000000"); index++; // ExportGUID
				insert.bindDateTime(index, Global.getDateTimeNow()); index++;
				insert.bindGuid(index, Global.userGUID);
				try { insert.executeInsert(); } finally { insert.close(); }

				detailsAdapter.saveDetails(guid);
				currentNumber = number;
			}

			currentGuid = guid;

			Global.showMes(R.string.meg_added_successfully);
			if (isClear && Setting.isNewAfterSave)
				clearRow();
			else
				stateButton();
			startChange();
			return true;
		} catch (Exception e) {
			Global.addError("378", e);
		}
		return false;
	}

	/**
	 * Updates the current bill in Pos and replaces its PosItems (Branch mode: sends it to the
	 * server).
	 */
	public boolean modifiedRow(boolean isClear, double disc, double discCelsius, double extra, double extraCelsius,
			double tax, double taxCelsius, double totalNet, String date, String dateTime, String deliveryDate,
			String customerGuid, String hostGuid, String tableGuid, int typeBill, int payType, String notes, int stateBill) {
		try {
			if (isSaveDatePrinting) {
				date = Global.getDateNow();
				dateTime = Global.getDateTimeNow();
			}

			double total = detailsAdapter.getTotal();

			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Branch) {
				if (!detailsAdapter.sendDetails(currentGuid, tableGuid, customerGuid, hostGuid, stateBill, typeBill, payType, total,
						disc, discCelsius, extra, extraCelsius, tax, taxCelsius, totalNet, posPatternsGUID, notes))
					return false;
			} else {
				String sql = " update Pos set ";
				sql += " CustomerGUID = ?";
				sql += ", StateBill = ?";
				sql += ", HostGUID = ?";
				sql += ", TableGUID = ?";
				sql += ", Date = ?";
				sql += ", DateTime = ?";
				sql += ", DeliveryDate = ?";
				sql += ", Total = ?";
				sql += ", TotalNet = ?";
				sql += ", Disc = ?";
				sql += ", DiscCelsius = ?";
				sql += ", Extra = ?";
				sql += ", ExtraCelsius = ?";
				sql += ", Tax = ?";
				sql += ", TaxCelsius = ?";
				sql += ", TypeBill = ?";
				sql += ", PayType = ?";
				sql += ", Notes = ?";
				sql += ", ModifiedDate = ?";
				sql += ", UserGUID = ? ";
				sql += " where GUID = ? ";

				ArbDbStatement update = Global.con.compileStatement(sql);
				int index = 1;
				update.bindGuid(index, customerGuid); index++;
				update.bindInt(index, stateBill); index++;
				update.bindGuid(index, hostGuid); index++;
				update.bindGuid(index, tableGuid); index++;
				update.bindDate(index, date); index++;
				update.bindDateTime(index, dateTime); index++;
				update.bindDateTime(index, deliveryDate); index++;
				update.bindDouble(index, total); index++;
				update.bindDouble(index, totalNet); index++;
				update.bindDouble(index, disc); index++;
				update.bindDouble(index, discCelsius); index++;
				update.bindDouble(index, extra); index++;
				update.bindDouble(index, extraCelsius); index++;
				update.bindDouble(index, tax); index++;
				update.bindDouble(index, taxCelsius); index++;
				update.bindInt(index, typeBill); index++;
				update.bindInt(index, payType); index++;
				update.bindStr(index, notes); index++;
				update.bindDateTime(index, Global.getDateTimeNow()); index++;
				update.bindGuid(index, Global.userGUID); index++;
				update.bindGuid(index, currentGuid);
				update.executeUpdate();

				detailsAdapter.saveDetails(currentGuid);
			}

			Global.showMes(R.string.meg_update_successfully);
			if (isClear && Setting.isNewAfterModified)
				clearRow();
			startChange();
			return true;
		} catch (Exception e) {
			Global.addError("379", e);
		}
		return false;
	}

	/**
	 * Same rule as the screens' own print paths: a saved bill that may not be modified
	 * (isModifiedHold false) is printed as it is; otherwise it is saved first. The screen's addRow
	 * or modifiedRow ends in the 18-value ones above, which send in Branch mode.
	 */
	private boolean sendBillBranch() {
		if (!currentGuid.equals("00000000-0000-0000-0000-000000000000") && !isModifiedHold)
			return true;
		return addOrModified(false);
	}

	/**
	 * Branch mode: the server prints the bill (print_bill;GUID,isLatin,;), closing it when asked.
	 */
	public void clickPrintBranch(boolean isLatinName, boolean isCloseBill) {
		try {
			if (sendBillBranch()) {
				Global.act.sendPrintBillClient(currentGuid + "," + Boolean.toString(isLatinName) + ",;", isCloseBill);
				if (isCloseBill || Setting.isNewAfterSave)
					clearRow();
			}
		} catch (Exception e) {
			Global.addError("380", e);
		}
	}

	/**
	 * Branch mode: the server prints the kitchen orders of the bill (print_order;GUID,isLatin,;).
	 */
	public void clickOrdersBranch(boolean isLatinName) {
		try {
			if (sendBillBranch())
				Global.act.sendPrintOrdersClient(currentGuid + "," + Boolean.toString(isLatinName) + ",;");
		} catch (Exception e) {
			Global.addError("381", e);
		}
	}

	/**
	 * Branch mode: asks the server for the bills of this pattern (open ones only when tables are
	 * required).
	 */
	public void reloadBillBranch() {
		try {
			Global.act.getAllPosClient(posPatternsGUID, isTable);
		} catch (Exception e) {
			Global.addError("382", e);
		}
	}

	/**
	 * Branch mode: the bill lives on the server, which deletes it too (delete_final_pos).
	 */
	@Override
	public void deleteRow() {
		try {
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Branch)
				Global.act.deleteFinalPosClient(currentGuid);
		} catch (Exception e) {
			Global.addError("385", e);
		}
		super.deleteRow();
	}

	public void openCashDrawerNew() {
		try {
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Branch)
				Global.act.openCashDrawer();
			else if (Global.printerGlobal != null)
				Global.printerGlobal.openCashDrawer(Global.userGUID);
		} catch (Exception e) {
			Global.addError("383", e);
		}
	}

	public void showCalculator(double total) {
		try {
			new Calculator(this, total);
		} catch (Exception e) {
			Global.addError("384", e);
		}
	}

	/**
	 * With the web shop on (Setting.isManagerWeb) and the right to record web bills, asks the shop
	 * for its waiting orders on a worker thread; when there are any, the POS tells their count and
	 * OK imports them (ImportOrderWeb, which opens CardOrderWeb).
	 */
	public void startWebOrders() {
		try {
			if (!Setting.isManagerWeb || !User.isView("register_order"))
				return;
			new Thread() {
				public void run() {
					String content = new GetUrlWeb().getURL("&full_orders=ok");
					final int count = content.split("%\\^#@&\\^\\*", -1).length - 1;
					if (count > 0)
						runOnUiThread(new Runnable() {
							public void run() {
								showWebOrders(count);
							}
						});
				}
			}.start();
		} catch (Exception e) {
			Global.addError("630", e);
		}
	}

	private void showWebOrders(int count) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getLang(R.string.meg_web_orders_waiting) + " " + count);
			builder.setPositiveButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					new ImportOrderWeb(POS.this).execute();
				}
			});
			builder.setNegativeButton(getLang(R.string.acc_cancel), null);
			builder.create().show();
		} catch (Exception e) {
			Global.addError("631", e);
		}
	}

	/**
	 * The total views keep the font of their layout.
	 */
	public void loadFontTotal() {
	}

}
