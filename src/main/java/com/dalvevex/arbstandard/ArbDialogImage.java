/*
 * Builds a title-less dialog whose only content is an ImageView with the bitmap, and shows it at
 * once.
 */
package com.dalvevex.arbstandard;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dalvevex.arbdatabase.ArbDbGlobal;

/**
 * Shows a picture in a dialog; a touch on it closes the dialog.
 */
public class ArbDialogImage {

	public void Execute(Activity activity, Bitmap bmp) {
		try {
			final Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ImageView image = new ImageView(activity);
			// The view's bounds follow the bitmap's aspect ratio, so a wide or tall picture does
			// not leave empty bands in the dialog.
			image.setAdjustViewBounds(true);
			image.setImageBitmap(bmp);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(image);
			// A touch outside the dialog closes it too, not only a touch on the picture.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} catch (Exception e) {
			ArbDbGlobal.addError("0927", e);
		}
	}
}
