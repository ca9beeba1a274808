package com.dalvevex.arbstandard;

import android.content.Context;
import android.content.res.Resources;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.R;

/**
 * Resource ids looked up by name; 0 when there is no such resource.
 */
public class ArbFile {

	public static int getRawID(Context context, String name) {
		return getID(context, name, "raw");
	}

	public static int getLayoutID(Context context, String name) {
		return getID(context, name, "id");
	}

	/**
	 * The app may run under another package name than the one its resources were built with (a
	 * flavour renamed at build time), so when the run-time name finds nothing the resource table's
	 * own package name is tried (read from one of this package's own resources).
	 */
	private static int getID(Context context, String name, String type) {
		try {
			Resources res = context.getResources();
			int id = res.getIdentifier(name, type, context.getPackageName());
			if (id == 0)
				id = res.getIdentifier(name, type, res.getResourcePackageName(R.string.arbstd_install_app));
			return id;
		} catch (Exception e) {
			ArbDbGlobal.addError("0903", e);
		}
		return 0;
	}
}
