package com.dalvevex.arbstandard;

import android.os.Environment;

import com.dalvevex.arbdatabase.ArbDbGlobal;

import java.io.File;

/**
 * Folders on external storage.
 */
public class ArbDirctory {

	/**
	 * Creates the folder (with its parents) at external storage + path.
	 */
	public static void createDir(String path) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), path);
			if (!dir.exists())
				dir.mkdirs();
		} catch (Exception e) {
			ArbDbGlobal.addError("0909", e);
		}
	}
}
