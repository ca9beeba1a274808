package com.dalvevex.arbactivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;

/**
 * Language-aware activity: relabels layouts from an ArbLang table and gives getLang to the screens.
 */
public class ArbLangActivity extends ArbStyleActivity {

	/**
	 * Translates the text and hint of every TextView (buttons, edits, check boxes included) under
	 * the layout. Arabic with "use right language" set lays the layout out right to left.
	 */
	public void setLayoutLang(ArbLang lang, LinearLayout layout) {
		try {
			if (lang == null || layout == null)
				return;
			setViewLang(lang, layout);

			if (lang.isArabic() && ArbDbSetting.isUseRightLang)
				layout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			else
				layout.setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);
		} catch (Exception e) {
			ArbDbGlobal.addError("0985", e);
		}
	}

	private void setViewLang(ArbLang lang, View view) {
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			CharSequence text = textView.getText();
			if (text != null && text.length() > 0) {
				String res = lang.getLang(text.toString());
				if (!res.equals(text.toString()))
					textView.setText(res);
			}
			CharSequence hint = textView.getHint();
			if (hint != null && hint.length() > 0) {
				String res = lang.getLang(hint.toString());
				if (!res.equals(hint.toString()))
					textView.setHint(res);
			}
		} else if ((view instanceof ViewGroup) && !(view instanceof AdapterView)) {
			// rows of lists and spinners hold data, not labels
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				setViewLang(lang, group.getChildAt(i));
		}
	}

	public String getLang(int textID) {
		try {
			if (ArbDbGlobal.lang == null)
				return getString(textID);
			return ArbDbGlobal.lang.getLang(textID);
		} catch (Exception e) {
			ArbDbGlobal.addError("0986", e);
		}
		return "";
	}

	public String getLang(String text) {
		try {
			if (ArbDbGlobal.lang == null)
				return text;
			return ArbDbGlobal.lang.getLang(text);
		} catch (Exception e) {
			ArbDbGlobal.addError("0987", e);
		}
		return text;
	}
}
