/*
 * Builds the whole dialog view in code inside the constructor: a vertical layout of horizontal
 * rows, each swatch a plain View painted by its background and given a click listener that
 * captures its colour. The constructor does not show the dialog, so show() is left to the caller.
 */
package com.dalvevex.arbstandard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvevex.arbdatabase.ArbDbGlobal;

/**
 * Colour chooser: a grid of swatches, the first one being the current colour. A touch on a swatch
 * hands its colour to the listener and closes the dialog.
 */
public class ArbColorPickerDialog extends Dialog {

	public interface OnColorSelectedListener {
		void colorSelected(Integer color);
	}

	private static final int[] colors = {
			Color.WHITE, Color.LTGRAY, Color.GRAY, Color.DKGRAY, Color.BLACK,
			0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5,
			0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50,
			0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800,
			0xFFFF5722, 0xFF795548, 0xFF607D8B, 0xFFFFCDD2, 0xFFBBDEFB};

	private static final int columns = 5;

	public ArbColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
		super(context);
		try {
			// The swatch is 48 dp in pixels, and its margin an eighth of that: density 2 gives 96
			// px swatches with 12 px margins.
			int size = (int) (48 * context.getResources().getDisplayMetrics().density);
			int margin = size / 8;

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(margin, margin, margin, margin);

			LinearLayout row = null;
			// The loop runs colors.length + 1 times because index 0 is the initial colour and
			// every later index i shows colors[i - 1].
			for (int i = 0; i <= colors.length; i++) {
				final int color = (i == 0) ? initialColor : colors[i - 1];
				// A new row starts every 5 swatches, so the 26 swatches fill five rows of 5 and a
				// last row of 1.
				if (i % columns == 0) {
					row = new LinearLayout(context);
					row.setOrientation(LinearLayout.HORIZONTAL);
					layout.addView(row);
				}
				View swatch = new View(context);
				swatch.setBackgroundColor(color);
				swatch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The dialog is closed before the listener runs, so the listener may
							// open other windows without this one still on top.
							dismiss();
							listener.colorSelected(color);
						} catch (Exception e) {
							ArbDbGlobal.addError("0929", e);
						}
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
				params.setMargins(margin, margin, margin, margin);
				row.addView(swatch, params);
			}
			setContentView(layout);
		} catch (Exception e) {
			ArbDbGlobal.addError("0930", e);
		}
	}
}
