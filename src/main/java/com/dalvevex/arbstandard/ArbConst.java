package com.dalvevex.arbstandard;

import android.content.Context;

import com.dalvevex.arbdatabase.ArbDbGlobal;

import java.util.Locale;

/**
 * The device language as the app's language index: 0 English, 1 Arabic, 2 French, 3 Turkish,
 * 4 Russian, 5 German, 6 Spanish, 7 Italian, 8 Chinese, 9 Portuguese (Brazil), 10 Indonesian,
 * 11 Japanese, 12 Dutch (ArbDbGlobal.reloadLang); any other language gives English.
 */
public class ArbConst {

	private static final String[] languages = {"en", "ar", "fr", "tr", "ru", "de", "es", "it", "zh", "pt", "id", "ja", "nl"};

	private static String getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale == null)
			locale = Locale.getDefault();
		String language = locale.getLanguage();
		// older Java names Indonesian "in"
		if (language.equals("in"))
			language = "id";
		return language;
	}

	public static int getIndexLang(Context context) {
		try {
			String language = getLanguage(context);
			for (int i = 0; i < languages.length; i++) {
				if (languages[i].equals(language))
					return i;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0910", e);
		}
		return 0;
	}

	public static boolean isAutoArabic(Context context) {
		try {
			return getLanguage(context).equals("ar");
		} catch (Exception e) {
			ArbDbGlobal.addError("0911", e);
		}
		return false;
	}
}
