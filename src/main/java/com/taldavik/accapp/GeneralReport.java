/*
 * Provides the shared base for report screens. startSeting applies layout language and colors,
 * makes the menu icon close the screen, and adopts the AccountGUID and MaterialGUID extras when
 * present. The option helpers use the parallel optionGUID and optionName arrays to find part check
 * boxes by name. getOption joins the checked GUIDs into a quoted, comma-separated list; loadOption
 * and saveOption read and write each box under the key title, "_", and its name.
 */
package com.taldavik.accapp;

import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbPartActivity;

public class GeneralReport extends ArbDbPartActivity {
	public String title = "";	
	
	public String accountGUID = "00000000-0000-0000-0000-000000000000";
	public String materialGUID = "00000000-0000-0000-0000-000000000000";
	

	public void startSeting() {
		try {
			Global.setLayoutLang(this, R.id.layout_main);	
			Global.setColorLayout(this, R.id.layout_main, true);
			
			ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new menu_click());
		}
    	catch (Exception e){
    		Global.addError("238",e);			
    	}	         

		// When gravityTextView returns true for the reports layout, the option label is
		// right-aligned.
		if (gravityTextView(R.id.layoutReports)) {
			TextView textOption = (TextView) findViewById(R.id.textOption);			
			textOption.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
		
    	try{
    		if (getIntent().getExtras() != null){     		
    			String guid = getIntent().getExtras().getString("AccountGUID");    		
    			// A missing extra makes guid null, so equals throws and the empty catch keeps the
    			// default. Only a value that is neither empty nor the defaults' own value replaces
    			// it.
    			if (!guid.equals("") && !guid.equals("00000000-0000-0000-0000-000000000000")) {
    				accountGUID = guid;    				
    			}    			
    		}
    	}
    	catch (Exception e){
    	}	  
		

    	try{
    		if (getIntent().getExtras() != null){     		
    			String guid = getIntent().getExtras().getString("MaterialGUID");    		
    			if (!guid.equals("") && !guid.equals("00000000-0000-0000-0000-000000000000")) {
    				materialGUID = guid;    				
    			}    			
    		}
    	}
    	catch (Exception e){
    	}	
	}
    
    public class menu_click implements View.OnClickListener {
    	@Override
    	public void onClick(View v)  {
    		finish();    		
    	}
    }
    
    
    public void clickCancel(View v) {
    	finish();
    }        

    public void startOption() {
    }
    
    /**
     * Both arrays must be set, with matching lengths, before the option helpers run; a null array
     * throws inside their try blocks and is logged.
     */
    public String[] optionGUID;
    public String[] optionName;
    
    public String getOption() {
    	int i;
    	String strOption = "";
    	try {
    		// Example: with boxes for ids a and b both checked, the result is "'a', 'b'"; with
    		// none checked it is "". Unlike loadOption and saveOption, a box that cannot be found
    		// throws here, and the whole result becomes "".
    		for (i = 0; i < optionGUID.length; i++) {
    			CheckBox checkBox = getCheckBoxPart(optionName[i]);            				
    			if (checkBox.isChecked()) {
    				if (!strOption.equals("")) {
    					strOption += ", ";
    				}
    				
    				strOption += "'" + optionGUID[i] + "'";
    			}
    		}
		} 
		catch (Exception e) {
			Global.addError("499",e);			
			strOption = "";
		}	

    	return strOption;
    }
    
    public void loadOption() {
    	int i;
    	try {
    		for (i = 0; i < optionGUID.length; i++) {
    			CheckBox checkBox = getCheckBoxPart(optionName[i]);            					
    			if (checkBox != null) {
    				// Every box is restored, with its current state as the default.
    				checkBox.setChecked(Setting.getBool(title + "_" + optionName[i],checkBox.isChecked()));
    			}	    			
    		}
		} 
		catch (Exception e) {
			Global.addError("489",e);			
		}    	
    }
    
    public void saveOption() {
    	int i;
    	try {
    		// A box that cannot be found is skipped, so its saved value stays as it was.
    		for (i = 0; i < optionGUID.length; i++) {
    			CheckBox checkBox = getCheckBoxPart(optionName[i]);            					
    			if (checkBox != null) {    				
					Setting.setBool(title + "_" + optionName[i],checkBox.isChecked());
    			}	    			
    		}
		} 
		catch (Exception e) {
			Global.addError("490",e);			
		}    	
    }
}
