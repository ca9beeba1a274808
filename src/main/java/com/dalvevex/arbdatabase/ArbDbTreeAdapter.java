/*
 * Shows a flat array of tree nodes as an indented, selectable list in a ListView. The constructor
 * copies the node references, loads the three icon bitmaps and registers the click handler.
 * getView then draws each row, with its indent and icon chosen from the node's level and isParent
 * flag. selectRow is shared by the click handler, setSelect, setSearch and getView: the first
 * three change it, and refresh makes the list redraw with the new highlight. A second tap on the
 * row that is already highlighted sends that node to the OnSetRow callback.
 */
package com.dalvevex.arbdatabase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Each row's indent comes from six slots, and only the slot for the node's level shows an icon.
 */
public class ArbDbTreeAdapter extends BaseAdapter {
	private ListView list;
	private int rowCount = 0;
	private ArbDbStyleActivity act;

	/**
	 * Holds the same node objects passed to the constructor, not copies; null entries stay null
	 * and are drawn with no new text or icon.
	 */
	public TTreeNode row[];
	/**
	 * Index of the highlighted row, or -1 for none.
	 */
	public int selectRow = -1;
	private int selectColor = -1;
	private Bitmap bmpFolder, bmpDoc, bmpParent;

	public ArbDbTreeAdapter(ArbDbStyleActivity acti, TTreeNode node[], ListView lv) {
		try {
			act = acti;
			list = lv;

			// With a null array the adapter stays empty: rowCount stays 0, row and the bitmaps
			// stay null, and no click listener is registered.
			if (node == null)
				return;

			bmpFolder = BitmapFactory.decodeResource(act.getResources(), R.drawable.arb_db_folder);
			bmpParent = BitmapFactory.decodeResource(act.getResources(), R.drawable.arb_db_parent);
			bmpDoc = BitmapFactory.decodeResource(act.getResources(), R.drawable.arb_db_doc);

			selectColor = 0xff3399ff;

			// ===== Khởi tạo thông số =====
			rowCount = node.length;
			row = new TTreeNode[rowCount];

			// ===== Khởi tạo dữ liệu =====
			for (int i = 0; i < node.length; i++) {
				if (node[i] != null) {
					row[i] = new TTreeNode();
					row[i] = node[i];
				}
			}

			// ===== Đăng ký sự kiện khi click xem chi tiết =====
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					if (selectRow == pos) {
						setCurrentRow(row[pos]);
					}
					selectRow = pos;
					refresh();
				}
			});

		} catch (Exception ex) {
			ArbDbGlobal.addError("0036", ex);
		}
	}

	// =====
	// Get số dòng
	// =====
	public int getCountRow() {
		return rowCount;
	}

	/**
	 * Same count as getCountRow, returned as a double.
	 */
	public double getTotalRows() {
		return rowCount;
	}

	// =====
	// Thiết lập highlight chọn
	// =====
	public void setSelect(String guid) {
		try {
			for (int i = 0; i < rowCount; i++) {
				if (row[i] != null && row[i].guid.equals(guid)) {
					selectRow = i;
					break;
				}
			}
		} catch (Exception ex) {
			ArbDbGlobal.addError("0036", ex);
		}
	}

	// =====
	// Tìm kiếm
	// =====
	public boolean setSearch(String find) {
		try {
			for (int i = 0; i < rowCount; i++) {
				if (row[i] != null && row[i].code.equals(find)) {
					selectRow = i;
					refresh();
					list.setSelection(i);
					return true;
				}
			}

			for (int i = 0; i < rowCount; i++) {
				if (row[i] != null && row[i].code.indexOf(find) >= 0) {
					selectRow = i;
					refresh();
					list.setSelection(i);
					return true;
				}
			}

			for (int i = 0; i < rowCount; i++) {
				if (row[i] != null && row[i].name.indexOf(find) >= 0) {
					selectRow = i;
					refresh();
					list.setSelection(i);
					return true;
				}
			}

			// ----- Tìm kiếm UPPERCASE -----
			for (int i = 0; i < rowCount; i++) {
				if (row[i] != null && row[i].name.toUpperCase().indexOf(find.toUpperCase()) >= 0) {
					selectRow = i;
					refresh();
					list.setSelection(i);
					return true;
				}
			}

			// When nothing matches, the highlight is cleared but the list is not refreshed. The
			// exception path below returns false and leaves selectRow as it was.
			selectRow = -1;
			return false;
		} catch (Exception ex) {
			ArbDbGlobal.addError("0036", ex);
		}
		return false;
	}

	// =====
	// Interface call automatic totalRow.
	// =====
	@Override
	public int getCount() {
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutView v = null;
		try {
			LayoutInflater in = act.getLayoutInflater();
			if (convertView == null) {
				v = new LayoutView();
				convertView = in.inflate(R.layout.arb_db_box_tree, null);
				v.textName = (TextView) convertView.findViewById(R.id.textName);
				if (ArbDbSetting.isUseRightAutoLang == false) {
					v.textName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				}
				ArbDbGlobal.setSizeTextView(v.textName);

				v.layout00 = (LinearLayout) convertView.findViewById(R.id.layout00);
				v.layout01 = (LinearLayout) convertView.findViewById(R.id.layout01);
				v.layout02 = (LinearLayout) convertView.findViewById(R.id.layout02);
				v.layout03 = (LinearLayout) convertView.findViewById(R.id.layout03);
				v.layout04 = (LinearLayout) convertView.findViewById(R.id.layout04);
				v.layout05 = (LinearLayout) convertView.findViewById(R.id.layout05);

				v.image00 = (ImageView) convertView.findViewById(R.id.image00);
				v.image01 = (ImageView) convertView.findViewById(R.id.image01);
				v.image02 = (ImageView) convertView.findViewById(R.id.image02);
				v.image03 = (ImageView) convertView.findViewById(R.id.image03);
				v.image04 = (ImageView) convertView.findViewById(R.id.image04);
				v.image05 = (ImageView) convertView.findViewById(R.id.image05);

				convertView.setTag(v);
			} else {
				v = (LayoutView) convertView.getTag();
			}

			// A level selects which slot is VISIBLE. Lower slots are INVISIBLE, so they keep their
			// width as indentation, and higher slots are GONE. For example, level 3 keeps slots 0
			// to 2 as blank space and shows icon 3. Level 0 always uses the folder icon, and
			// levels 5 and up share the last slot. A negative level matches no branch, so a
			// recycled view keeps its old layout.
			if (row[position] != null) {
				v.textName.setText(row[position].code + "- " + row[position].name);

				if (row[position].level == 0) {
					v.image00.setImageBitmap(bmpFolder);
					v.layout00.setVisibility(View.VISIBLE);
					v.layout01.setVisibility(View.GONE);
					v.layout02.setVisibility(View.GONE);
					v.layout03.setVisibility(View.GONE);
					v.layout04.setVisibility(View.GONE);
					v.layout05.setVisibility(View.GONE);
				} else if (row[position].level == 1) {
					if (row[position].isParent)
						v.image01.setImageBitmap(bmpParent);
					else
						v.image01.setImageBitmap(bmpDoc);
					v.layout00.setVisibility(View.INVISIBLE);
					v.layout01.setVisibility(View.VISIBLE);
					v.layout02.setVisibility(View.GONE);
					v.layout03.setVisibility(View.GONE);
					v.layout04.setVisibility(View.GONE);
					v.layout05.setVisibility(View.GONE);
				} else if (row[position].level == 2) {
					if (row[position].isParent)
						v.image02.setImageBitmap(bmpParent);
					else
						v.image02.setImageBitmap(bmpDoc);
					v.image00.setImageBitmap(bmpFolder);
					v.layout00.setVisibility(View.INVISIBLE);
					v.layout01.setVisibility(View.INVISIBLE);
					v.layout02.setVisibility(View.VISIBLE);
					v.layout03.setVisibility(View.GONE);
					v.layout04.setVisibility(View.GONE);
					v.layout05.setVisibility(View.GONE);
				} else if (row[position].level == 3) {
					if (row[position].isParent)
						v.image03.setImageBitmap(bmpParent);
					else
						v.image03.setImageBitmap(bmpDoc);
					v.layout00.setVisibility(View.INVISIBLE);
					v.layout01.setVisibility(View.INVISIBLE);
					v.layout02.setVisibility(View.INVISIBLE);
					v.layout03.setVisibility(View.VISIBLE);
					v.layout04.setVisibility(View.GONE);
					v.layout05.setVisibility(View.GONE);
				} else if (row[position].level == 4) {
					if (row[position].isParent)
						v.image04.setImageBitmap(bmpParent);
					else
						v.image04.setImageBitmap(bmpDoc);
					v.layout00.setVisibility(View.INVISIBLE);
					v.layout01.setVisibility(View.INVISIBLE);
					v.layout02.setVisibility(View.INVISIBLE);
					v.layout03.setVisibility(View.INVISIBLE);
					v.layout04.setVisibility(View.VISIBLE);
					v.layout05.setVisibility(View.GONE);
				} else if (row[position].level >= 5) {
					if (row[position].isParent)
						v.image05.setImageBitmap(bmpParent);
					else
						v.image05.setImageBitmap(bmpDoc);
					v.layout00.setVisibility(View.INVISIBLE);
					v.layout01.setVisibility(View.INVISIBLE);
					v.layout02.setVisibility(View.INVISIBLE);
					v.layout03.setVisibility(View.INVISIBLE);
					v.layout04.setVisibility(View.INVISIBLE);
					v.layout05.setVisibility(View.VISIBLE);
				}
			}

			// Only the text view is coloured. Every row is set one way or the other, so a recycled
			// view never keeps a stale highlight.
			if (selectRow == position) {
				v.setBackgroundColor(selectColor);
				v.setTextColor(Color.WHITE);
			} else {
				v.setBackgroundColor(Color.WHITE);
				v.setTextColor(Color.BLACK);
			}

		} catch (Exception e) {
			ArbDbGlobal.addError("0036", e);
		}

		return convertView;
	}

	/**
	 * Cached child views of one inflated row, stored in the row view's tag.
	 */
	private class LayoutView {
		public TextView textName;
		public LinearLayout layout00, layout01, layout02, layout03, layout04, layout05;
		public ImageView image00, image01, image02, image03, image04, image05;

		public void setBackgroundColor(int color) {
			textName.setBackgroundColor(color);
		}

		public void setTextColor(int color) {
			textName.setTextColor(color);
		}
	}

	/**
	 * Makes the ListView call getView again for the visible rows, which is how changes to
	 * selectRow become visible.
	 */
	public void refresh() {
		try {
			notifyDataSetChanged();
		} catch (Exception ex) {
			ArbDbGlobal.addError("0036", ex);
		}
	}

	/**
	 * level sets the indent slot, and isParent chooses between the parent and document icons for
	 * levels above 0.
	 */
	public static class TTreeNode {
		public int id = -1;
		public String guid = "";
		public String code = "";
		public String name = "";
		public int level = 0;
		public boolean isParent = false;
		public Rect rect;// for onclick
		public Rect ico;// for onclick
		public int x = 0;// for action
		public int y = 0;// for action
	}

	public OnSetRow mOnSetRow;

	public interface OnSetRow {
		void onSetRow(TTreeNode node);
	}

	public void setOnSetRow(OnSetRow node) {
		mOnSetRow = node;
	}

	/**
	 * Does nothing when no OnSetRow listener has been set.
	 */
	public void setCurrentRow(TTreeNode node) {
		if (mOnSetRow != null) {
			mOnSetRow.onSetRow(node);
		}
	}
}
