/*
 * Renders one bill, looked up by its GUID, into a bitmap for printing or preview. Excute sets the
 * shared layout fields inherited from PaperBillPrint, sizes a white page and then calls the draw
 * methods in a fixed order. Each draw method takes the current vertical offset `_top`, draws its
 * rows below it and returns the new offset. The finished bitmap is cropped to the final offset.
 * Each section query quotes the GUID with quoteValue, and each section logs its own error code, so
 * one failed section does not stop the rest.
 */
package com.taldavik.accapp;

import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbCursor;

public class BillPrint extends PaperBillPrint
{
	/**
	 * sqlEscapeString wraps the text in single quotes and doubles any embedded quote. A null GUID
	 * becomes the text 'null' through String.valueOf, so it matches no row.
	 */
	private static String quoteValue(String value)
	{
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	/**
	 * Returns the cropped bitmap, or null when any step outside the sections' own catch blocks
	 * throws; the error is logged as "150".
	 */
	public Bitmap Excute(String BillGUID, int Prot,
	                     boolean isBold, boolean isLatinName, int sizePage, int footerPrint)
	{
		try
		{
			// The size and style fields must be set before setPageHeight, which sizes the page
			// from the bill's BillItems rows before the bitmap is allocated.
			setBigSize(sizePage);
			this.isBold = isBold;
			this.previewSize = Prot;
			this.isLatinName = isLatinName;
			this.footerPrint = footerPrint;
			setPageHeight("BillItems", BillGUID);
			Bitmap myBitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(myBitmap);

			canvas.drawColor(Color.WHITE);

			int _top = 0;
			_top = drawLogo(canvas, _top);
			_top = drawInformationTop(canvas, _top);
			_top = drawBill(BillGUID, canvas, _top);
			_top = drawDetails(BillGUID, canvas, _top);
			_top = drawTotal(BillGUID, canvas, _top);

			if (Setting.isPrintCustInfo)
			{
				String custGUID = Global.con.getValueGuid("Bills", "CustGUID", "GUID = " + quoteValue(BillGUID));
				_top = drawCustInfo(canvas, custGUID, _top);
			}
			// Leaves one blank row between the body and the bottom information block.
			_top += pageRowHeight;
			_top = drawInformationBottom(canvas, _top);

			_top = drawSpace(canvas, _top);

			// print border line for paper
			if (sizePage != 0)
			{
				drawLine(canvas, 0, _top);
			}
			Global.addMes("PageHeight top: " + Integer.toString(_top));

			// Keeps only the rows actually drawn. If `_top` is larger than the allocated
			// pageHeight, createBitmap throws, and the method returns null.
			Bitmap _return = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), _top);

			return _return;
		}
		catch (Exception ex)
		{
			Global.addError("150", ex);
		}
		return null;
	}

	/**
	 * Draws the bill heading: the pattern name centred, then number, payment, customer or account,
	 * date and optional notes in two columns. Returns the offset below the last row.
	 */
	public int drawBill(String GUID, Canvas canvas, int _top)
	{
		try
		{
			ArbDbCursor c = null;
			boolean isBorder = false;

			String billName = "";
			String number = "";
			String payment = "";
			String date = "";
			String customer = "";
			String account = "";
			String notes = "";

			String where = " where Bills.GUID = " + quoteValue(GUID);
			String sql = " select Bills.Number, Bills.PayType, BillsPatterns." + getFieldName()
					+ " as BillName, coalesce(Customers." + getFieldName() + ", '') as CustomerName, coalesce(Accounts."
					+ getFieldName()
					+ ", '') as AccountName, Bills.Date, Bills.Notes from Bills  inner join BillsPatterns on BillsPatterns.GUID = BillsPatternsGUID  left join Customers on Customers.GUID = Bills.CustGUID  left join Accounts on Accounts.GUID = Bills.CustAccGUID ";
			sql += where;

			try
			{
				c = Global.con.rawQuery(sql);
				c.moveToFirst();
				// When no bill row is found, every field stays empty, and only empty labels are
				// drawn.
				if (!c.isAfterLast())
				{
					billName = c.getStr("BillName");
					number = c.getStr("Number");
					int payType = c.getInt("PayType");
					// PayType is used directly as an index into Const.itemsPayment, so a value
					// outside that array throws and falls into the outer catch.
					payment = Global.getLang(Const.itemsPayment[payType]);
					// Keeps the first 10 characters of the formatted date; a shorter string throws
					// here.
					date = c.getDate("Date").substring(0, 10);
					customer = c.getStr("CustomerName");
					account = c.getStr("AccountName");
					notes = c.getStr("Notes");
				}
				// For right-to-left languages, the pairs are swapped between halves and
				// right-aligned, so payment sits in the left half and number in the right half.
				if (isUseRightLang())
				{
					Rect rect = new Rect(0, _top, canvas.getWidth(), _top + pageRowHeight);
					rectTextCenter(canvas, rect, billName, isBorder, 2);

					// The centred title takes one and a half rows, e.g. with pageRowHeight 40, the
					// next row starts 60 below.
					_top = (int) (_top + pageRowHeight * 1.5);

					rect = new Rect(0, _top, canvas.getWidth() / 2, _top + pageRowHeight);
					rectTextRight(canvas, rect, getLangName(R.string.payment) + ": " + payment, isBorder);

					rect = new Rect(canvas.getWidth() / 2, _top, canvas.getWidth(), _top + pageRowHeight);
					rectTextRight(canvas, rect, getLangName(R.string.number) + ": " + number, isBorder);

					_top += pageRowHeight;

					rect = new Rect(0, _top, canvas.getWidth() / 2, _top + pageRowHeight);
					// The customer name takes priority; the account name is printed only when the
					// bill has no linked customer.
					if (customer.equals(""))
					{
						rectTextRight(canvas, rect, getLangName(R.string.account) + ": " + account, isBorder);
					}
					else
					{
						rectTextRight(canvas, rect, getLangName(R.string.customer) + ": " + customer, isBorder);
					}

					rect = new Rect(canvas.getWidth() / 2, _top, canvas.getWidth(), _top + pageRowHeight);
					rectTextRight(canvas, rect, getLangName(R.string.date) + ": " + date, isBorder);

					// The notes row is added only when notes exist, so bills without notes use one
					// row less.
					if (!notes.equals(""))
					{
						_top += pageRowHeight;
						rect = new Rect(0, _top, canvas.getWidth(), _top + pageRowHeight);
						rectTextRight(canvas, rect, getLangName(R.string.notes) + ": " + notes, isBorder);
					}

					_top += pageRowHeight;
				}
				else
				{
					Rect rect = new Rect(0, _top, canvas.getWidth(), _top + pageRowHeight);
					rectTextCenter(canvas, rect, billName, isBorder, 2);

					_top = (int) (_top + pageRowHeight * 1.5);

					rect = new Rect(0, _top, canvas.getWidth() / 2, _top + pageRowHeight);
					rectTextLeft(canvas, rect, getLangName(R.string.number) + ": " + number, isBorder);

					rect = new Rect(canvas.getWidth() / 2, _top, canvas.getWidth(), _top + pageRowHeight);
					rectTextLeft(canvas, rect, getLangName(R.string.payment) + ": " + payment, isBorder);

					_top += pageRowHeight;

					rect = new Rect(0, _top, canvas.getWidth() / 2, _top + pageRowHeight);
					rectTextLeft(canvas, rect, getLangName(R.string.date) + ": " + date, isBorder);

					rect = new Rect(canvas.getWidth() / 2, _top, canvas.getWidth(), _top + pageRowHeight);
					if (customer.equals(""))
					{
						rectTextLeft(canvas, rect, getLangName(R.string.account) + ": " + account, isBorder);
					}
					else
					{
						rectTextLeft(canvas, rect, getLangName(R.string.customer) + ": " + customer, isBorder);
					}


					if (!notes.equals(""))
					{
						_top += pageRowHeight;
						rect = new Rect(0, _top, canvas.getWidth(), _top + pageRowHeight);
						rectTextLeft(canvas, rect, getLangName(R.string.notes) + ": " + notes, isBorder);
					}

					_top += pageRowHeight;
				}
			}
			finally
			{
				if (c != null)
					c.close();
			}
		}
		catch (Exception ex)
		{
			Global.addError("459", ex);
			// Skips one row, so later sections still start below what was drawn.
			_top += pageRowHeight;
		}
		return _top;
	}

	/**
	 * Reads the bill's totals, with a default of "0" for each field when no row matches, and hands
	 * them to the inherited drawTotal overload for layout.
	 */
	public int drawTotal(String GUID, Canvas canvas, int _top)
	{
		try
		{
			String disc = "0";
			String extra = "0";
			String tax = "0";
			String total = "0";
			String totalNet = "0";

			ArbDbCursor c = null;

			String where = " where Bills.GUID = " + quoteValue(GUID);
			// percentage discounts and taxes are shown with a trailing '%'
			String sql = " select Extra, Total, TotalNet , Case Coalesce(Bills.DiscCelsius, 0)    When 0 then Coalesce(Bills.Disc, 0)    else Coalesce(Bills.DiscCelsius, 0) || '%'   end as Disc , Case Coalesce(Bills.TaxCelsius, 0)    When 0 then Coalesce(Bills.Tax, 0)    else Coalesce(Bills.TaxCelsius, 0) || '%'   end as Tax  from Bills ";
			sql += where;

			try
			{
				c = Global.con.rawQuery(sql);
				c.moveToFirst();
				if (!c.isAfterLast())
				{
					disc = c.getStr("Disc");
					extra = c.getStr("Extra");
					tax = c.getStr("Tax");
					total = c.getStr("Total");
					totalNet = c.getStr("TotalNet");
				}
			}
			finally
			{
				if (c != null)
					c.close();
			}
			_top = drawTotal(canvas, _top, disc, extra, tax, total, totalNet);
		}
		catch (Exception ex)
		{
			Global.addError("413", ex);
			// Skips one row, like drawBill.
			_top += pageRowHeight;
		}
		return _top;
	}

	/**
	 * Draws the item table: a header row, one row per item and then the tax summary from drawTax.
	 */
	public int drawDetails(String GUID, Canvas canvas, int _top)
	{
		try
		{
			startTax();
			ArbDbCursor c = null;
			boolean isBorder = true;
			startTax();

			String where = " where BillItems.ParentGUID = " + quoteValue(GUID);
			String sql = " select Materials." + getFieldName()
					+ " as MaterialName, BillItems.Qty, BillItems.Price, BillItems.Notes  ,BillItems.Unity as UnityID  ,case BillItems.Unity    When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else ''  end as UnityName  ,case BillItems.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as Fact  , Coalesce(Taxes."
					+ getFieldName()
					+ ", '') as TaxName  , Coalesce(Taxes.Price, 0) as TaxPrice  from BillItems  inner join Materials on Materials.GUID = BillItems.MaterialGUID  left join Taxes as Taxes on Taxes.GUID = TaxGUID ";
			sql += where;

			try
			{
				c = Global.con.rawQuery(sql);

				boolean isEnableNotes = false;
				boolean isEnableTax = false;

				c.moveToFirst();
				// The first pass only decides which optional columns exist. A notes column appears
				// if any item has notes or a non-base unit, and a tax column appears if any item
				// has a nonzero tax price. This is done before the header is drawn, so every row
				// uses the same columns.
				while (!c.isAfterLast())
				{
					if (!c.getStr("Notes").equals("") || !c.getStr("UnityName").equals(""))
					{
						isEnableNotes = true;
					}
					if (c.getDouble("TaxPrice") != 0)
					{
						isEnableTax = true;
					}
					c.moveToNext();
				}

				drawDetails(canvas, _top, isBorder,
						getLangName(R.string.name),
						getLangName(R.string.qty),
						getLangName(R.string.price),
						getLangName(R.string.total),
						getLangName(R.string.tax),
						getLangName(R.string.notes),
						isEnableNotes, isEnableTax, false, false);

				// The second pass rewinds the cursor and draws the rows.
				c.moveToFirst();
				while (!c.isAfterLast())
				{
					String materialName = c.getStr("MaterialName");
					double fact = c.getDouble("Fact");
					// A missing or zero unit factor is treated as 1 to avoid dividing by zero.
					if (fact == 0)
						fact = 1.0;
					// The stored quantity is divided by the unit factor, e.g. Qty 24 with Fact 12
					// prints as 2, and the line total becomes 2 × price.
					double qty = c.getDouble("Qty") / fact;
					double price = c.getDouble("Price");
					String notes = c.getStr("Notes");
					String unityName = c.getStr("UnityName");
					String TaxName = c.getStr("TaxName");
					double TaxPrice = c.getDouble("TaxPrice");

					// Adds this line to the running tax totals that drawTax prints after the last
					// row.
					addTax(price, qty, TaxPrice, TaxName);

					// A unit name is merged into the notes text, e.g. unit "Box" with notes
					// "fragile" prints as "Box / fragile".
					if (!unityName.equals(""))
					{
						if (notes.equals(""))
							notes = getLangName(R.string.unity) + ": " + unityName;
						else notes = unityName + " / " + notes;
					}


					// The header was drawn at the incoming offset, so each item row moves down one
					// row first.
					_top = _top + pageRowHeight;
					drawDetails(canvas, _top, isBorder,
							materialName,
							qty,
							price,
							qty * price,
							TaxName,
							notes,
							isEnableNotes,
							isEnableTax,
							false, false);

					c.moveToNext();
				}
				_top = drawTax(canvas, _top);
			}
			finally
			{
				if (c != null)
					c.close();
			}
		}
		catch (Exception ex)
		{
			Global.addError("412", ex);
			_top += pageRowHeight;
		}

		return _top;
	}
}
