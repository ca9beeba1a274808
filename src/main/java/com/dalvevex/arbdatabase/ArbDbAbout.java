package com.dalvevex.arbdatabase;

/**
 * About dialog: the ArbDbAgents dialog (version, web, email, share, rating, more) on its own
 * layout.
 */
public class ArbDbAbout {

	public void Execute(ArbDbMainActivity act) {
		try {
			new ArbDbAgents().Execute(act, "", "", true, R.layout.arb_db_about);
		} catch (Exception e) {
			ArbDbGlobal.addError("0278", e);
		}
	}

}
