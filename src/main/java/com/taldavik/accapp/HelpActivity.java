/*
 * Fills a help screen with a title, a text and a close-button label from Global.getLang, applies
 * the language layout and colours, and finishes when the button is tapped.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;

/**
 * Help page shown once after the first start (MainApp.showStartHelp): a title, a text and a
 * close button.
 */
public class HelpActivity extends ArbDbStyleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the findViewById calls below, or they find no views.
		setContentView(R.layout.help);
		try {
			Global.setLayoutLang(this, R.id.layout_main);

			((TextView) findViewById(R.id.textTitle)).setText(Global.getLang(R.string.help_title));
			((TextView) findViewById(R.id.textHelp)).setText(Global.getLang(R.string.help_text));
			Button buttonClose = (Button) findViewById(R.id.buttonClose);
			buttonClose.setText(Global.getLang(R.string.close));
			buttonClose.setOnClickListener(new close_click());

			Global.setColorLayout(this, R.id.layout_main, true);
		} catch (Exception e) {
			// A failing step skips the steps after it and is only logged.
			Global.addError("610", e);
		}
	}

	private class close_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Ends only this activity.
			finish();
		}
	}

}
