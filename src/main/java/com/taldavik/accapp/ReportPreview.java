/*
 * Shows a report preview screen built from intent extras. The layout, a row layout ID, the title,
 * date, SQL text and a field list feed a PreviewAdapter bound to the list. Up to ten extras from
 * Total00 to Total09 fill a totals bar. onCreate reads the extras, lets subclasses adjust them
 * through reloadExtras, inflates the layout, then loads the list on the UI thread after a short
 * delay behind a wait dialog. The print button renders the list into page bitmaps through
 * ReportPrint on a worker thread and opens GeneralPreview with them and the default report
 * printer.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class ReportPreview extends ArbDbStyleActivity{
	private String title;
	private String date;
	private int previewID;
	private String sql;
	public String sql2 = "";
	private String fields;
	private ListView listReport;
	private PreviewAdapter detailsAdapter;
	
	@Override    
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			
			int layout = getIntent().getExtras().getInt("layout");
			previewID = getIntent().getExtras().getInt("previewID"); 
			title = getIntent().getExtras().getString("title"); 
			date = getIntent().getExtras().getString("date"); 
			sql = getIntent().getExtras().getString("sql"); 
			
			// Read in its own try so a failure here does not abort the rest of onCreate.
			try{
				sql2 = getIntent().getExtras().getString("sql2"); 
			}catch(Exception e){}
			
			fields = getIntent().getExtras().getString("fields"); 
			
			// Runs after every field above is filled and before setContentView, so an override can
			// change these values but cannot reach any view yet.
			reloadExtras();
			setContentView(layout);
			
	        TextView textTitle = (TextView)findViewById(R.id.textTitle);
	        textTitle.setText(title);

			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main, true);
			
	    	ImageView imageMenu = (ImageView)findViewById(R.id.imageMenu);
	    	imageMenu.setOnClickListener(new menu_click());
	    	
	    	ImageView imagePrint = (ImageView)findViewById(R.id.imagePrint);
	    	imagePrint.setOnClickListener(new print_click());
	    	
	    	reloadReportThred();
		}
		catch (Exception e){
			Global.addError("303", e); 
		}
	}
	
	private void reloadReportThred(){
		final ProgressDialog dialogWait = ProgressDialog.show(ReportPreview.this, "", Global.getLang(R.string.report_please_wait), true);
		Thread thrd = new Thread() {
			@Override
			public void run() {
				try {
					// The 250 ms pause runs off the UI thread, so the dialog can appear before
					// reloadReport runs. reloadReport is posted back to the UI thread because it
					// touches views.
					sleep(250);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								reloadReport();
							} catch (Exception e) {
								Global.addError("351", e);
							}
						}
					});
					dialogWait.cancel();
				} catch (Exception e) {
					Global.addError("351", e);
				}
			}
		};
		thrd.start();
	}
	
	private class menu_click implements View.OnClickListener {
		public void onClick(View v) {
	        finish();
		}
	}

	private class print_click implements View.OnClickListener {
		public void onClick(View v) {
			try {
				final ProgressDialog waitDialog = ProgressDialog.show(ReportPreview.this, "", "Loading. Please wait...", true);
				Thread thrd = new Thread() {
				    @Override
				    public void run() {
						try {
						    Thread.sleep(1);
						    
							// Rendering runs on this worker thread. If Excute fails it returns
							// null, bmp.length then throws, and the catch below logs the error and
							// closes the dialog.
							Bitmap[] bmp = getBitmapFromView();
							
							Intent mInt = new Intent(ReportPreview.this, GeneralPreview.class);
							
							// A single page goes in through setImageReport and its bitmap is freed
							// right after. Several pages are passed through the static
							// GeneralPreview.reportBmp array, with only the printer GUID as an
							// extra.
							if(bmp.length == 1){
								GeneralPreview.setImageReport(mInt, bmp[0], Setting.printerReportsDef);
								
								Global.freeBitmap(bmp[0]);
								bmp[0] = null;
							}else {
								GeneralPreview.reportBmp = new Bitmap[bmp.length];
								for(int i=0; i<bmp.length; i++){
									GeneralPreview.reportBmp[i] = bmp[i];
								}
								mInt.putExtra("printerGUID", Setting.printerReportsDef);
							}
							startActivity(mInt);
							waitDialog.cancel();
						}
						catch (Exception e) {
							Global.addError("454", e);
							waitDialog.cancel();
						}
				    }
				};
				thrd.start();
			}
			catch (Exception e) {
				Global.addError("454", e);
			}
		}
	}

	private void reloadReport(){
		listReport = (ListView)findViewById(R.id.listReport);
    	
    	// previewID is the layout used for each list row, and fields is a semicolon-separated
    	// column list such as the one ReviewsReport builds.
    	detailsAdapter = new PreviewAdapter(this, listReport, previewID, sql, sql2, fields);
    	listReport.setAdapter(detailsAdapter);

		// loadTotal reads only intent extras, not adapter data.
		loadTotal();
	}
	
	public void reloadExtras(){
		// hook for subclasses
	}
	
	
	public void setViewNotFound(boolean[] isView){
		for(int i=0; i<isView.length; i++)
			isView[i] = true;
	}
	
	/**
	 * Public counterpart of loadTotalExtras that takes the value directly instead of from an
	 * extra. Any call reveals the view and the totals bar, even for an empty value.
	 */
	public void setTotal(int id, String value){
		try {
			TextView text = (TextView)findViewById(id);
			text.setText(value);
			text.setVisibility(View.VISIBLE);
			findViewById(R.id.linearTotalMain).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Global.addError("304", e);
		}
	}
	
	/**
	 * Missing or empty extras leave the view untouched, so linearTotalMain is made visible only
	 * when at least one of the ten keys has text.
	 */
	private void loadTotalExtras(int id, String key) {
		try {
			String value = getIntent().getExtras().getString(key);
			if (value != null && !value.equals("")) {
				TextView text = (TextView) findViewById(id);
				text.setText(value);
				text.setVisibility(View.VISIBLE);
				findViewById(R.id.linearTotalMain).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Global.addError("304", e);
		}
	}
	
	private void loadTotal(){
		try{
			loadTotalExtras(R.id.textTotal00, "Total00");
			loadTotalExtras(R.id.textTotal01, "Total01");
			loadTotalExtras(R.id.textTotal02, "Total02");
			loadTotalExtras(R.id.textTotal03, "Total03");
			loadTotalExtras(R.id.textTotal04, "Total04");
			loadTotalExtras(R.id.textTotal05, "Total05");
			
			loadTotalExtras(R.id.textTotal06, "Total06");
			loadTotalExtras(R.id.textTotal07, "Total07");
			loadTotalExtras(R.id.textTotal08, "Total08");
			loadTotalExtras(R.id.textTotal09, "Total09");
		}catch (Exception e){
			Global.addError("305", e);
		}
	}
	
	/**
	 * Empty hook that SalesPreview overrides to reformat adapter columns; nothing in this class
	 * calls it.
	 */
	public void endReloadAdapter(PreviewAdapter adapter){
	}
	
	public Bitmap[] getBitmapFromView(){
		ReportPrint billReport = new ReportPrint();
		try {
			
			Global.addMes("getBitmapFromView: "+title);
	    	billReport.title = Global.getLang(title);
			billReport.date = date;
			billReport.details = detailsAdapter;
			
			// Keeps only non-empty totals and packs them in order. If just Total02 and Total05 are
			// set, total[0] and total[1] get their values and totalCount ends at 2. Ten keys match
			// the ten slots of ReportPrint.total.
			for(int i=0; i<10; i++){
				String value = getIntent().getExtras().getString("Total0"+Integer.toString(i)); 
				if(value != null && !value.equals("")){
					billReport.total[billReport.totalCount] = value;
					billReport.totalCount++;
				}
			}
		} catch (Exception e) {
			Global.addError("453", e);
		}
		// Reached even after a caught error, so a partly filled ReportPrint still renders. 15 is
		// stored as ReportPrint's previewSize.
		return billReport.Excute(15);
    } 
}
