package com.dalvevex.arbactivity;

import android.content.Context;
import android.os.Environment;

import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbstandard.ArbDirctory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Language table. The raw files are line-aligned: line N of the English file is an English text,
 * line N of the other files its translation; a newline inside a text is written as \n.
 */
public class ArbLang {

	public enum TConvertType {
		None, EngToArb, EngToLat
	}

	private Context context;
	private TConvertType type = TConvertType.None;
	// after setDefault, texts go back to English
	private boolean isDefault = false;
	private int[] rawID = new int[3];
	private ArrayList<ArrayList<String>> texts = new ArrayList<ArrayList<String>>();
	private HashMap<String, String> mapLang = new HashMap<String, String>();
	private HashMap<String, String> mapDefault = new HashMap<String, String>();

	public ArbLang(Context context) {
		this.context = context;
	}

	public void load(int rawEnglish, int rawArabic, int rawLatin, TConvertType type) {
		try {
			this.type = type;
			isDefault = false;
			rawID[0] = rawEnglish;
			rawID[1] = rawArabic;
			rawID[2] = rawLatin;
			texts.clear();
			mapLang.clear();
			mapDefault.clear();
			for (int i = 0; i < 3; i++)
				texts.add(readRaw(rawID[i]));

			ArrayList<String> english = texts.get(0);
			ArrayList<String> target = null;
			if (type == TConvertType.EngToArb)
				target = texts.get(1);
			else if (type == TConvertType.EngToLat)
				target = texts.get(2);
			if (target == null)
				return;

			int count = Math.min(english.size(), target.size());
			for (int i = 0; i < count; i++) {
				String en = english.get(i);
				String lang = target.get(i);
				if (en.equals("") || lang.equals(""))
					continue;
				if (!mapLang.containsKey(en))
					mapLang.put(en, lang);
				if (!mapDefault.containsKey(lang))
					mapDefault.put(lang, en);
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0988", e);
		}
	}

	private ArrayList<String> readRaw(int id) throws Exception {
		ArrayList<String> list = new ArrayList<String>();
		if (id == 0)
			return list;
		InputStream is = context.getResources().openRawResource(id);
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (list.size() == 0 && line.startsWith("\uFEFF"))
					line = line.substring(1);
				list.add(line.replace("\\n", "\n"));
			}
		} finally {
			reader.close();
		}
		return list;
	}

	/**
	 * English text -> the loaded language; after setDefault, a translated text -> English.
	 * A text not in the table comes back unchanged.
	 */
	public String getLang(String text) {
		try {
			if (text == null)
				return text;
			String res;
			if (isDefault)
				res = mapDefault.get(text);
			else
				res = mapLang.get(text);
			if (res != null)
				return res;
		} catch (Exception e) {
			ArbDbGlobal.addError("0989", e);
		}
		return text;
	}

	public String getLang(int textID) {
		try {
			String text = context.getString(textID);
			if (isDefault)
				return text;
			return getLang(text);
		} catch (Exception e) {
			ArbDbGlobal.addError("0990", e);
		}
		return "";
	}

	public void setDefault() {
		isDefault = true;
	}

	boolean isArabic() {
		return type == TConvertType.EngToArb && !isDefault;
	}

	/**
	 * Writes the loaded files, in the same line-aligned form, to external storage + defPath +
	 * "lang//" + the raw name + ".txt" (e.g. lang_en.txt, lang_ar.txt, lang_fr.txt).
	 */
	public void saveLang() {
		try {
			String path = ArbDbConst.defPath + "lang//";
			ArbDirctory.createDir(path);
			for (int i = 0; i < texts.size(); i++) {
				if (rawID[i] == 0)
					continue;
				String name = context.getResources().getResourceEntryName(rawID[i]) + ".txt";
				File file = new File(Environment.getExternalStorageDirectory(), path + name);
				OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
				try {
					for (String line : texts.get(i)) {
						writer.append(line.replace("\n", "\\n"));
						writer.append("\n");
					}
					writer.flush();
				} finally {
					writer.close();
				}
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0991", e);
		}
	}
}
