package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Login dialog over the splash layout. The name field starts with the last user
 * (ArbDbSetting.getUser). OK hands name and password to ArbDbGlobal.activity.setUserSql; the
 * dialog closes when that accepts them.
 */
public class ArbDbLogin {

	private Dialog dialog;
	private EditText editUser, editPassword;

	public ArbDbLogin() {
		try {
			dialog = new Dialog(ArbDbGlobal.activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.arb_db_login);

			ArbDbGlobal.setLayoutLang(dialog, R.id.layout_main);
			ArbDbGlobal.setColorLayout(null, dialog, R.id.layout_main, true);

			((TextView) dialog.findViewById(R.id.textTitle)).setText(ArbDbGlobal.getLang(R.string.login));

			editUser = (EditText) dialog.findViewById(R.id.editUser);
			editUser.setText(ArbDbSetting.getUser("admin"));
			editPassword = (EditText) dialog.findViewById(R.id.editPassword);

			Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
			buttonOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					login();
				}
			});

			// the app cannot be used without a user
			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception e) {
			ArbDbGlobal.addError("0280", e);
		}
	}

	private void login() {
		try {
			String user = editUser.getText().toString().trim();
			String password = editPassword.getText().toString();
			if (ArbDbGlobal.activity.setUserSql(user, password))
				dialog.dismiss();
			else
				ArbDbGlobal.showMes(R.string.meg_sure_password);
		} catch (Exception e) {
			ArbDbGlobal.addError("0281", e);
		}
	}

}
