/*
 * Restyles a screen after its layout is set, starting from a layout id found in an activity or a
 * dialog. setSizeView and setColorView walk the view tree recursively and skip AdapterView
 * subtrees. Text sizes are scaled from the size a TextView had when it was first seen, held in a
 * static weak map shared by every activity. Colour pairs are resolved into parallel arrays once
 * per call, and then every view is matched against them. The keyboard helpers and the back key
 * override are independent of the styling passes.
 */
package com.dalvevex.arbactivity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;

import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Look-and-feel base: text sizes (TypeSize), colour styles (ColorLayout pairs) and the keyboard.
 */
public class ArbStyleActivity extends AppCompatActivity {

	/**
	 * Mapped by setSizeTextView to the factors 1.0, 1.2 and 1.4.
	 */
	public enum TypeSize {
		Small, Medium, Large
	}

	/**
	 * One source -> target pair of colour (R.color) or drawable (R.drawable) resources.
	 * Views showing the source get the target.
	 */
	public static class ColorLayout {
		public int colorSource;
		public int colorTarget;
		/**
		 * Resources are looked up through this context in setColorView, so each pair resolves its
		 * own ids.
		 */
		private Context context;

		public ColorLayout(Context context, int colorSource, int colorTarget) {
			this.context = context;
			this.colorSource = colorSource;
			this.colorTarget = colorTarget;
		}
	}

	// text size of each view as the layout gave it, so sizes never add up
	private static Map<TextView, Float> sizeStart = new WeakHashMap<TextView, Float>();

	/** The back key goes through finish(), where the screens ask before they close. */
	@Override
	public void onBackPressed() {
		finish();
	}

	//--------------------------------------- Keyboard ---------------------------------------
	public void hideKeyboard() {
		try {
			View view = getCurrentFocus();
			// With nothing focused, the decor view still supplies the window token that
			// hideSoftInputFromWindow needs.
			if (view == null)
				view = getWindow().getDecorView();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {
			ArbDbGlobal.addError("0980", e);
		}
	}

	public void hideKeyboardStart() {
		try {
			// Unlike hideKeyboard, this sets a window mode, so the keyboard stays hidden whenever
			// the window gains focus.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception e) {
			ArbDbGlobal.addError("0981", e);
		}
	}

	//--------------------------------------- Size -------------------------------------------
	public void setSizeLayout(ArbStyleActivity activity, int layout, TypeSize typeSize) {
		try {
			// The view is looked up in the activity that is passed in. A missing id gives null,
			// which setSizeView ignores because null is neither a TextView nor a ViewGroup.
			setSizeView(activity.findViewById(layout), typeSize);
		} catch (Exception e) {
			ArbDbGlobal.addError("0982", e);
		}
	}

	public void setSizeLayout(Dialog dialog, int layout, TypeSize typeSize) {
		try {
			setSizeView(dialog.findViewById(layout), typeSize);
		} catch (Exception e) {
			ArbDbGlobal.addError("0982", e);
		}
	}

	/**
	 * List and spinner rows are recycled views, so the walk does not descend into AdapterView
	 * children.
	 */
	private void setSizeView(View view, TypeSize typeSize) {
		if (view instanceof TextView) {
			setSizeTextView((TextView) view, typeSize);
		} else if ((view instanceof ViewGroup) && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				setSizeView(group.getChildAt(i), typeSize);
		}
	}

	/**
	 * Small keeps the layout's size, Medium and Large scale it.
	 */
	public void setSizeTextView(TextView textView, TypeSize typeSize) {
		try {
			// The first call records the layout size, and every later call scales from it. At
			// 20px, Medium gives 24px and a later Large gives 28px; without the map, Large would
			// give 24 × 1.4 = 33.6px.
			Float size = sizeStart.get(textView);
			if (size == null) {
				size = textView.getTextSize();
				sizeStart.put(textView, size);
			}
			float scale = 1.0f;
			if (typeSize == TypeSize.Medium)
				scale = 1.2f;
			else if (typeSize == TypeSize.Large)
				scale = 1.4f;
			// getTextSize returns pixels, so the new size is set in pixels; the default unit (sp)
			// would apply the density a second time.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * scale);
		} catch (Exception e) {
			ArbDbGlobal.addError("0983", e);
		}
	}

	//--------------------------------------- Colour -----------------------------------------
	public void setColorLayout(ArbStyleActivity activity, int layout, ColorLayout[] list) {
		try {
			// A null from findViewById is caught by the null check in setColorView.
			setColorView(activity.findViewById(layout), list);
		} catch (Exception e) {
			ArbDbGlobal.addError("0984", e);
		}
	}

	public void setColorLayout(Dialog dialog, int layout, ColorLayout[] list) {
		try {
			setColorView(dialog.findViewById(layout), list);
		} catch (Exception e) {
			ArbDbGlobal.addError("0984", e);
		}
	}

	private void setColorView(View root, ColorLayout[] list) throws Exception {
		if (root == null)
			return;
		// These arrays run parallel to list. A skipped pair keeps isColor false and a null
		// sourceDrawable, so it never matches a view.
		int count = list.length;
		int[] source = new int[count];
		int[] target = new int[count];
		Drawable[] sourceDrawable = new Drawable[count];
		boolean[] isColor = new boolean[count];
		for (int i = 0; i < count; i++) {
			if (list[i] == null || list[i].colorSource == 0 || list[i].colorTarget == 0)
				continue;
			Resources res = list[i].context.getResources();
			// The source's resource type picks the matching mode. For drawable pairs only the
			// source is loaded, because the target is applied later by resource id through
			// setBackgroundResource.
			if (res.getResourceTypeName(list[i].colorSource).equals("drawable")) {
				sourceDrawable[i] = res.getDrawable(list[i].colorSource);
			} else {
				isColor[i] = true;
				source[i] = res.getColor(list[i].colorSource);
				target[i] = res.getColor(list[i].colorTarget);
			}
		}
		// Resources are resolved once here rather than for every view in the walk.
		setColorView(root, list, isColor, source, target, sourceDrawable);
	}

	/**
	 * The first pair that matches a view wins, so one call never swaps a view twice.
	 */
	private void setColorView(View view, ColorLayout[] list, boolean[] isColor, int[] source, int[] target, Drawable[] sourceDrawable) {
		Drawable background = view.getBackground();
		if (background != null) {
			for (int i = 0; i < list.length; i++) {
				// For a colour pair sourceDrawable[i] is null, so isSameDrawable returns false and
				// the colour test below decides.
				if (isSameDrawable(background, sourceDrawable[i])) {
					view.setBackgroundResource(list[i].colorTarget);
					break;
				} else if (isColor[i] && (background instanceof ColorDrawable) && ((ColorDrawable) background).getColor() == source[i]) {
					view.setBackgroundColor(target[i]);
					break;
				}
			}
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			for (int i = 0; i < list.length; i++) {
				// Only colour pairs change the text colour; drawable pairs touch backgrounds only.
				if (isColor[i] && textView.getCurrentTextColor() == source[i]) {
					textView.setTextColor(target[i]);
					break;
				}
			}
		} else if ((view instanceof ViewGroup) && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				setColorView(group.getChildAt(i), list, isColor, source, target, sourceDrawable);
		}
	}

	/**
	 * A drawable from the same resource shares its constant state, but selectors and layers copy
	 * (and mutate) theirs, so those are compared by what they draw: colours, shape, bitmap.
	 */
	private boolean isSameDrawable(Drawable view, Drawable source) {
		// The classes must match exactly, so a ColorDrawable never equals a GradientDrawable of
		// the same colour.
		if (view == null || source == null || view.getClass() != source.getClass())
			return false;
		// A shared constant state means both come from the same loaded resource, which is the fast
		// path.
		if (view.getConstantState() != null && view.getConstantState() == source.getConstantState())
			return true;
		if (view instanceof ColorDrawable)
			return ((ColorDrawable) view).getColor() == ((ColorDrawable) source).getColor();
		if (view instanceof BitmapDrawable)
			return ((BitmapDrawable) view).getBitmap() == ((BitmapDrawable) source).getBitmap();
		if (view instanceof GradientDrawable) {
			GradientDrawable gradientView = (GradientDrawable) view;
			GradientDrawable gradientSource = (GradientDrawable) source;
			ColorStateList colorView = gradientView.getColor();
			ColorStateList colorSource = gradientSource.getColor();
			// When only one of the two has a solid colour, they differ.
			if ((colorView == null) != (colorSource == null))
				return false;
			if (colorView != null && colorView.getDefaultColor() != colorSource.getDefaultColor())
				return false;
			// Corner radii are compared as exact floats. Arrays.equals treats two null gradient
			// arrays as equal.
			return gradientView.getShape() == gradientSource.getShape()
					&& gradientView.getCornerRadius() == gradientSource.getCornerRadius()
					&& Arrays.equals(gradientView.getColors(), gradientSource.getColors());
		}
		if (view instanceof DrawableContainer) {
			// The children are compared in order and recursively, so nested selectors are handled
			// too.
			DrawableContainer.DrawableContainerState containerView = (DrawableContainer.DrawableContainerState) view.getConstantState();
			DrawableContainer.DrawableContainerState containerSource = (DrawableContainer.DrawableContainerState) source.getConstantState();
			if (containerView.getChildCount() != containerSource.getChildCount())
				return false;
			for (int i = 0; i < containerView.getChildCount(); i++)
				if (!isSameDrawable(containerView.getChild(i), containerSource.getChild(i)))
					return false;
			return true;
		}
		// Layers are compared by index, so the same layers in a different order do not match.
		if (view instanceof LayerDrawable) {
			LayerDrawable layerView = (LayerDrawable) view;
			LayerDrawable layerSource = (LayerDrawable) source;
			if (layerView.getNumberOfLayers() != layerSource.getNumberOfLayers())
				return false;
			for (int i = 0; i < layerView.getNumberOfLayers(); i++)
				if (!isSameDrawable(layerView.getDrawable(i), layerSource.getDrawable(i)))
					return false;
			return true;
		}
		// Any other drawable type matches only through the shared constant state checked above.
		return false;
	}
}
