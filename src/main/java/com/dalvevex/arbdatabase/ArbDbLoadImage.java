package com.dalvevex.arbdatabase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Decodes a picked image (e.g. the gallery's answer in onActivityResult), scaled down so that
 * neither side is above maxSize.
 */
public class ArbDbLoadImage {

	private final int maxSize = 512;

	/**
	 * null when the image cannot be read.
	 */
	public Bitmap execute(Uri uri, ArbDbStyleActivity act) {
		InputStream input = null;
		try {
			// first pass: only the size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			input = act.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(input, null, options);
			input.close();

			int sample = 1;
			while (options.outWidth / sample > maxSize || options.outHeight / sample > maxSize) {
				sample *= 2;
			}

			BitmapFactory.Options optionsLoad = new BitmapFactory.Options();
			optionsLoad.inSampleSize = sample;
			input = act.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(input, null, optionsLoad);
		} catch (Exception e) {
			ArbDbGlobal.addError("0270", e);
		} finally {
			try {
				if (input != null)
					input.close();
			} catch (Exception e) {
				ArbDbGlobal.addError("0270", e);
			}
		}
		return null;
	}

}
