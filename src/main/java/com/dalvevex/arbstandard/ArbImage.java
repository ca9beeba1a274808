package com.dalvevex.arbstandard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.dalvevex.arbdatabase.ArbDbGlobal;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Card and company images, kept as files at external storage + path + "images//" + guid.
 */
public class ArbImage {

	/**
	 * The stored image, or null when there is none.
	 */
	public static Bitmap loadImage(Context context, String path, String guid) {
		try {
			File file = new File(Environment.getExternalStorageDirectory() + path + "images//" + guid);
			if (file.exists())
				return BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (Exception e) {
			ArbDbGlobal.addError("0914", e);
		}
		return null;
	}

	/**
	 * Shows the stored image in imageView; false (and the view unchanged) when there is none.
	 */
	public static boolean loadImage(Context context, ImageView imageView, String path, String guid) {
		try {
			Bitmap bmp = loadImage(context, path, guid);
			if (bmp != null) {
				imageView.setImageBitmap(bmp);
				return true;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0915", e);
		}
		return false;
	}

	/**
	 * Writes bmp as JPEG to external storage + path + extension, creating the folder first.
	 */
	public static void saveBitmap(Bitmap bmp, String path, String extension) {
		try {
			File file = new File(Environment.getExternalStorageDirectory() + path + extension);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0916", e);
		}
	}
}
