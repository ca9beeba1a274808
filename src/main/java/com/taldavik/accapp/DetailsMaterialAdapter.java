/*
 * Edits one row of the `TListRow` array in a modal dialog. `editRow` fills the dialog from
 * `row[selectRow]` and wires listeners that keep quantity, price and total consistent. It also
 * reacts to a new material or unit by reloading units through `UnitsAdapter`. The `isLoadStartRow`
 * flag is true while the dialog is being filled and turns false only after `show`, so listener
 * callbacks fired during setup are ignored. The OK button copies material, quantity, price, unit
 * and notes back into `row[selectRow]`, then calls `reloadTotal` and `refresh`; Cancel only
 * dismisses.
 */
package com.taldavik.accapp;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.taldavik.acclib.MaterialsEdit;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbDialog;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbConvert;

public class DetailsMaterialAdapter extends BaseAdapter
{

	/**
	 * Index into `row` that `editRow` and `row_clicker` read and write; it must point at a valid
	 * row before `editRow` runs, otherwise the array access throws and the catch logs the error.
	 */
	public int							selectRow					= -1;
	public ArbDbStyleActivity			act1;
	public ListView						list;
	public TListRow[]					row;
	public boolean						isShowUnity					= true;
	public boolean						isShowPrice					= true;
	public boolean						isShowNotes					= true;

	/**
	 * Column of `Materials` used as the price; it is spliced into SQL, passed to `UnitsAdapter`,
	 * and the value "0" makes `changeMaterial` skip the price lookup and use 0.
	 */
	public String						priceField					= "";
	public int							rowCount					= 0;
	public int							sqlCount					= 0;
	public int							rowColor					= 0;
	public int							selectColor					= -1;
	private ArbDbDialog					dialogDetails;
	private MaterialsEdit				editMaterials;
	private UnitsAdapter				unitsAdapter;
	private Spinner						spinnerUnity;
	private EditText					editQty, editPrice, editTotal;
	/**
	 * Position of the chosen unit in `unitsAdapter`, or -1 when none has been chosen; the OK
	 * handler copies unit data only when it is not -1.
	 */
	private int							posUnity					= -1;
	/**
	 * Re-entrancy guard: when one watcher writes another field, that field's watcher sees true and
	 * returns, so qty and total don't keep rewriting each other.
	 */
	private boolean						isChangeDetails				= false;
	/**
	 * True while `editRow` is filling the dialog; every listener checks it so setup values don't
	 * trigger material, unit or total changes.
	 */
	private boolean						isLoadStartRow				= true;
	/**
	 * GUID of the material currently shown; `changeMaterial` ignores callbacks that report this
	 * same GUID.
	 */
	private String						guidHoldMaterial			= "00000000-0000-0000-0000-000000000000";

	public int							indexDeleteDetails			= -1;	// مؤشر الحذف بهذا الترتيب
	/**
	 * Fixed capacity of 1000 entries (100 * 10).
	 */
	public String[]						deleteDetailsRow			= new String[100 * 10];

	/**
	 * One detail line; `fact` is the unit factor taken from the chosen unit and defaults to 1.
	 */
	public static class TListRow
	{
		public String	guid		= "";
		public int		number		= 0;
		public int		numberOrder	= 1;
		public String	matName		= "";
		public String	matGUID		= "";
		public double	fact		= 1;
		public double	qty			= 0;
		public double	price		= 0;
		public String	taxName		= "";
		public double	taxPrice	= 0;
		public String	notes		= "";
		public String	unityName	= "";
		public int		unityID		= 0;
		public int		printer		= 0;
		public boolean	isNew		= false;
		public boolean	isModify	= false;
	}



	@Override
	public int getCount()
	{
		return 0;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return null;
	}

	// -------------------- التعديل -----------------------------------------------
	// reload Details
	public void refresh()
	{

	}

	// إعادة حساب المجموع
	public void reloadTotal()
	{

	}

	// أمر التعديل
	public void editRow()
	{
		try
		{
			// Builds a new dialog only when none is showing, so repeated edit requests don't stack
			// dialogs.
			if ((dialogDetails == null) || (dialogDetails.isShowing() == false))
			{
				isLoadStartRow = true;
				posUnity = -1;
				// Seeds the held GUID with the row's material so the `setGUID` call below counts
				// as no change.
				guidHoldMaterial = row[selectRow].matGUID;
				dialogDetails = new ArbDbDialog(act1, R.layout.edit_details_material, R.string.details);
				dialogDetails.gravityTextView(R.id.layoutTexts);

				editMaterials = (MaterialsEdit) dialogDetails.findViewById(R.id.editMaterials);
				editMaterials.execute(act1);
				editMaterials.setGUID(row[selectRow].matGUID);

				editQty = (EditText) dialogDetails.findViewById(R.id.editQty);
				editQty.setText(ArbDbFormat.qtyNone(row[selectRow].qty));
				// The qty field's tag carries the unit factor; 1 is the default until
				// `changeUnity` stores the unit's `fact`.
				editQty.setTag(1);

				editPrice = (EditText) dialogDetails.findViewById(R.id.editPrice);
				editPrice.setText(ArbDbFormat.priceNone(row[selectRow].price));

				editTotal = (EditText) dialogDetails.findViewById(R.id.editTotal);
				// Initial total is qty times price, e.g. 3 × 2.5 shows 7.5.
				editTotal.setText(ArbDbFormat.priceNone(row[selectRow].qty * row[selectRow].price));

				if (isShowPrice == false)
				{
					dialogDetails.findViewById(R.id.layoutPrice).setVisibility(View.GONE);
					dialogDetails.findViewById(R.id.layoutTotal).setVisibility(View.GONE);
				}

				if (isShowNotes == false)
				{
					dialogDetails.findViewById(R.id.layoutNotes).setVisibility(View.GONE);
				}

				if (isShowUnity == true)
				{
					spinnerUnity = (Spinner) dialogDetails.findViewById(R.id.spinnerUnity);
					// Must follow the `spinnerUnity` assignment, because `reloadUnits` sets the
					// adapter on that spinner.
					reloadUnits(row[selectRow].matGUID);
				}
				else
				{
					dialogDetails.findViewById(R.id.layoutUnity).setVisibility(View.GONE);
				}

				editMaterials.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid()
				{
					@Override
					public void onSetGuid(String guid, String name)
					{
						if (isLoadStartRow == false)
						{
							Global.addMes("changeMaterial: " + guid);
							changeMaterial(guid, name);
						}
					}
				});

				if (isShowUnity == true)
				{

					spinnerUnity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						public void onItemSelected(AdapterView<?> parent, View v, int pos, long id)
						{
							if (isLoadStartRow == false)
							{
								changeUnity(pos);
							}
						}

						public void onNothingSelected(AdapterView<?> parent)
						{

						}
					});

					// Selects the unit whose name equals the row's saved `unityName`; there is no
					// break, so the last match wins. Setting `posUnity` makes `changeUnity` ignore
					// a later selection event for that same position, which keeps the row's own
					// price.
					for (int i = 0; i < unitsAdapter.rowCount; i++)
					{
						if (unitsAdapter.row[i].name.equals(row[selectRow].unityName))
						{
							posUnity = i;
							spinnerUnity.setSelection(i);
						}
					}
				}

				EditText editNotes = (EditText) dialogDetails.findViewById(R.id.editNotes);
				editNotes.setText(row[selectRow].notes);

				// Quantity edits recompute the total, e.g. qty 4 with price 2.5 writes 10.
				editQty.addTextChangedListener(new TextWatcher()
				{
					@Override
					public void afterTextChanged(Editable arg0)
					{
						if (isLoadStartRow == false)
						{
							if (isChangeDetails == false)
							{
								isChangeDetails = true;
								double qty = ArbConvert.StrToDouble(editQty.getText().toString());
								double price = ArbConvert.StrToDouble(editPrice.getText().toString());
								double total = qty * price;
								Global.addMes("qty: " + Double.toString(qty));
								Global.addMes("price: " + Double.toString(price));
								Global.addMes("total: " + Double.toString(total));
								editTotal.setText(ArbDbFormat.priceNone(qty * price));
								isChangeDetails = false;
							}
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
					}
				});

				// Price edits recompute the total the same way.
				editPrice.addTextChangedListener(new TextWatcher()
				{
					@Override
					public void afterTextChanged(Editable arg0)
					{
						if (isLoadStartRow == false)
						{
							if (isChangeDetails == false)
							{
								isChangeDetails = true;
								double qty = ArbConvert.StrToDouble(editQty.getText().toString());
								double price = ArbConvert.StrToDouble(editPrice.getText().toString());
								double total = qty * price;
								editTotal.setText(ArbDbFormat.priceNone(total));
								isChangeDetails = false;
							}
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
					}
				});

				// Total edits back-compute quantity, e.g. total 10 / price 2.5 gives 4; this is
				// skipped when price is 0 to avoid dividing by zero.
				editTotal.addTextChangedListener(new TextWatcher()
				{
					@Override
					public void afterTextChanged(Editable arg0)
					{
						if (isLoadStartRow == false)
						{
							if (isChangeDetails == false)
							{
								isChangeDetails = true;
								double price = ArbConvert.StrToDouble(editPrice.getText().toString());
								double total = ArbConvert.StrToDouble(editTotal.getText().toString());
								if (price != 0)
									editQty.setText(ArbDbFormat.priceNone(total / price));
								isChangeDetails = false;
							}
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
					}
				});

				Button butOK = (Button) dialogDetails.findViewById(R.id.buttonOK);
				// Tags 1 and 0 let `row_clicker` tell OK from Cancel.
				butOK.setTag(1);
				butOK.setOnClickListener(new row_clicker());

				Button butCancel = (Button) dialogDetails.findViewById(R.id.buttonCancel);
				butCancel.setTag(0);
				butCancel.setOnClickListener(new row_clicker());

				// Stops a touch outside the dialog from dismissing it and losing the edits.
				dialogDetails.setCanceledOnTouchOutside(false);
				dialogDetails.show();

				// Enables the listeners only now, after every field and selection has been set.
				isLoadStartRow = false;
			}
		}
		catch (Exception e)
		{
			Global.addError("222", e);
		}
	}

	// تغيير الصنف
	private void changeMaterial(String guid, String barcode)
	{
		// Acts only when the picked material differs from the held one.
		if (guidHoldMaterial.equals(guid) == false)
		{
			guidHoldMaterial = guid;
			// Clears the unit position so the next unit selection applies its price.
			posUnity = -1;

			double price = 0;
			if (priceField.equals("0") == false)
				price = Global.con.getValueDouble("Materials", priceField, "GUID = '" + guid + "'", 0);

			editPrice.setText(ArbDbFormat.priceNone(price));
			double qty = 1;
			// A new material starts at quantity 1 with unit factor 1.
			editQty.setText(ArbDbFormat.qtyNone(qty));
			editQty.setTag(1);

			reloadUnits(guid);
			try
			{
				if ((unitsAdapter != null) && (isShowUnity == true))
				{
					// After the units are reloaded, selects the first unit whose barcode equals
					// the second argument. The search callback passes the material name in that
					// argument.
					for (int i = 0; i < unitsAdapter.rowCount; i++)
					{
						if (unitsAdapter.row[i].barcode.equals(barcode))
						{
							spinnerUnity.setSelection(i);
							break;
						}
					}
				}
			}
			catch (Exception e)
			{
				Global.addError("491", e);
			}
		}
	}

	// إعادة تحميل الوحدات
	private void reloadUnits(String guid)
	{
		try
		{
			// Replaces the adapter with the new material's units. Position 0 is already the
			// spinner's default, so `rowDef` is applied only when it is nonzero.
			unitsAdapter = new UnitsAdapter(act1, guid, priceField);
			if (isShowUnity == true)
			{
				spinnerUnity.setAdapter(unitsAdapter);
				if (unitsAdapter.rowDef != 0)
					spinnerUnity.setSelection(unitsAdapter.rowDef);
			}
		}
		catch (Exception e)
		{
			Global.addError("508", e);
		}
	}

	// تغيير الوحدة
	private void changeUnity(int pos)
	{
		// Re-selecting the current position, or having no units loaded, changes nothing.
		if ((posUnity != pos) && (unitsAdapter != null))
		{
			posUnity = pos;
			double price = unitsAdapter.row[pos].price;
			double fact = unitsAdapter.row[pos].fact;
			editQty.setTag(fact);

			// The unit's price replaces the typed price only when both its factor and its price
			// are nonzero; otherwise the current price is kept.
			if ((fact != 0) && (price != 0))
			{

				editPrice.setText(ArbDbFormat.priceNone(price));
			}
		}
	}

	private class row_clicker implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				// Tag 1 means OK: the row is updated from the dialog before it closes.
				if (((Integer) v.getTag()) == 1)
				{
					String sql = " select GUID, " + Global.getFieldName() + " as Name, " + priceField + " as Price from Materials " +
							" where GUID = '" + editMaterials.getGUID() + "' ";
					ArbDbCursor c = null;
					try
					{
						c = Global.con.rawQuery(sql);
						c.moveToFirst();
						// If no material matches, `matGUID` and `matName` keep their old values;
						// the cursor is closed in `finally` either way.
						if (c.isAfterLast() == false)
						{
							row[selectRow].matGUID = c.getGuid(c.getColumnIndex("GUID"));
							row[selectRow].matName = c.getStr(c.getColumnIndex("Name"));
						}
					}
					finally
					{
						if (c != null)
							c.close();
					}

					row[selectRow].qty = ArbConvert.StrToDouble(editQty.getText().toString());
					row[selectRow].price = ArbConvert.StrToDouble(editPrice.getText().toString());

					// Unit id, factor and name are copied only when a unit was actually chosen.
					if (posUnity != -1)
					{
						row[selectRow].unityID = unitsAdapter.row[posUnity].id;
						row[selectRow].fact = unitsAdapter.row[posUnity].fact;
						row[selectRow].unityName = unitsAdapter.row[posUnity].name;
					}

					EditText editNotes = (EditText) dialogDetails.findViewById(R.id.editNotes);
					row[selectRow].notes = editNotes.getText().toString();

					// The totals are recomputed, then the list is refreshed, before the dialog is
					// dismissed.
					reloadTotal();

					refresh();

					dialogDetails.dismiss();
				}
				else
				{
					dialogDetails.dismiss();
				}

				// Runs for both buttons, so the keyboard is hidden after either choice.
				if (act1 != null)
					act1.hideKeyboard();
			}
			catch (Exception e)
			{
				Global.addError("223", e);
			}
		}
	}

}
