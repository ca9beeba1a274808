/*
 * Prints a barcode from a small form. onCreate fills the barcode from the caller's "Barcode" extra
 * and sets defaults for width, height and copy count. clickPrint reads the four fields and hands
 * them to Global.printerGlobal.printBarcode.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbConvert;

public class BarcodePrinter extends ArbDbStyleActivity {
	private EditText editBarcode;
	private EditText editWidth;
	private EditText editHeight;
	private EditText editCount;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);	    
	    setContentView(R.layout.barcode_printer);			
	    try {
	        // * Language setting
	        Global.setLayoutLang(this, R.id.layout_main);
	        
	        TextView textTitle = (TextView) findViewById(R.id.textTitle);	
	        textTitle.setText(Global.getLang(R.string.barcode_printer));        	    	    
            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);								
			imageMenu.setOnClickListener(new menu_click());	
	    	    	        
	        // Defaults are width 2, height 100 and one copy; the barcode comes from the launching
	        // intent when given.
	        editBarcode = (EditText) findViewById(R.id.editBarcode);
	        editBarcode.setText(getBarcode());	        	        
	        editWidth = (EditText) findViewById(R.id.editWidth);
	        editWidth.setText("2");	        	        
	        editHeight = (EditText) findViewById(R.id.editHeight);
	        editHeight.setText("100");	        	        
	        editCount = (EditText) findViewById(R.id.editCount);
	        editCount.setText("1");	        	        
	        Global.setColorLayout(this, R.id.layout_main, true);
	    }
    	catch (Exception ex){
	        Global.addError("337", ex);
	    } 
	}
	/**
	 * Returns the "Barcode" extra, or an empty string when there are no extras, the key is absent
	 * or reading fails.
	 */
	public String getBarcode() {
		String result = "";
		try {
			Bundle extras = getIntent().getExtras(); 
			if(extras != null) {
				String barcode = extras.getString("Barcode");
				if (barcode != null)
					return barcode;
			}				
		}
		catch (Exception ex){ }
		return result;
	}
	
	/**
	 * Tapping the menu image closes the screen.
	 */
	private class menu_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();			
		}
	}	
	
	/**
	 * A blank or whitespace-only barcode prints nothing. The width, height and count text is
	 * trimmed and converted with ArbConvert.StrToInt before printing, and errors are logged under
	 * "337".
	 */
	public void clickPrint(View view) {
		try {
			String barcode = editBarcode.getText().toString().trim();
			if (!barcode.equals("")) {
				int _width = ArbConvert.StrToInt(editWidth.getText().toString().trim());
				int _height = ArbConvert.StrToInt(editHeight.getText().toString().trim());
				int count = ArbConvert.StrToInt(editCount.getText().toString().trim());
				Global.printerGlobal.printBarcode(barcode, _width, _height, count);			
			}
		}
		catch (Exception ex){
	        Global.addError("337", ex);
	    } 
	}
}
