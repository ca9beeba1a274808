package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;

/**
 * Shows customers registered on the web. Saving imports them locally, then asks the web side to
 * delete them.
 */
public class ImportCustomersWeb extends ArbDbStyleActivity { 
	private ImportCustomersAdapter adapter;	// آداپتر مشتریان ثبت نامی
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_customers_web);

		try {
			Global.setLayoutLang(this, R.id.layout_main);
			
			// عنوان صفحه
			TextView linkRef = (TextView) findViewById(R.id.textTitle);
			linkRef.setText(Global.getLang(R.string.web_customers_record));
			
			// منوی بالایی صفحه
			ImageView linkRef1 = (ImageView) findViewById(R.id.imageMenu);
			linkRef1.setOnClickListener(new menu_click());
			
			// عمل بروز رسانی
			ImageView linkRef2 = (ImageView) findViewById(R.id.imageRefresh);
			linkRef2.setOnClickListener(new refresh_click());
			
			// ذخیره کردن
			ImageView linkRef3 = (ImageView) findViewById(R.id.imageSave);
			linkRef3.setOnClickListener(new save_click());
			
			// رنگ بندی صفحه
			Global.setColorLayout(this, R.id.layout_main, true);
			
			// بارگذاری مشتریان ثبت نامی
			importWeb();
		} catch (Exception e) {Global.addError("337", e);}
	}
	
	// وارد کردن اطلاعات مشتریان از وب
	public void importWeb() {
		try {
			ImportWeb importWeb = new ImportWeb(this);
			importWeb.isImportCustomers = true;
			// The import runs asynchronously. reloadList builds the list from the returned text.
			importWeb.execute();
		} catch (Exception e) {Global.addError("337", e);}
	}
	
	// بارگزاری لیست آیتم ها
	public void reloadList(String result_text) {
		try {
			ListView listView = (ListView)findViewById(R.id.listCustomers);
			// A new adapter is built on every reload, so removal marks and the selection start
			// over.
			adapter = new ImportCustomersAdapter(this, listView, result_text);
			listView.setAdapter(adapter);
		} catch (Exception e) {Global.addError("337", e);}
	}

	// ارسال مشتریان به وب
	public void exportCustomers() {
		try{
			ExportWeb exportWeb = new ExportWeb(this, Global.getPriceField(6));
			exportWeb.isCustomers = true;
			exportWeb.isGroups = false;
			exportWeb.isMaterials = false;
			exportWeb.isImages = false;
			exportWeb.execute();
		}catch (Exception e){Global.addError("143", e);}
	}
	
	// بروزرسانی کردن
	private class refresh_click implements View.OnClickListener {public void onClick(View v) {
		importWeb();
    }}
	
	// ذخیره کردن
	private class save_click implements View.OnClickListener {public void onClick(View v) {
		try{
			// Before the first load, adapter is null; the resulting exception is caught and
			// logged.
			if(adapter.rowCount != 0){
				// The local insert runs before the delete request is sent.
				adapter.saveCustomers();
				
				ImportWeb importWeb = new ImportWeb(ImportCustomersWeb.this);
				importWeb.isDeleteCustomers = true;
				// The ids of all listed rows are sent, including rows marked for removal; a row that
				// failed to save has id -1 and stays on the server.
				importWeb.customersID = new int[adapter.rowCount];
				for(int i=0; i<importWeb.customersID.length; i++)
					importWeb.customersID[i] = adapter.row[i].id;
				importWeb.execute();
			}
		}catch (Exception e){Global.addError("337", e);}
    }}
	
	// بستن صفحه
	private class menu_click implements View.OnClickListener {public void onClick(View v) {
		finish();
    }}
}
