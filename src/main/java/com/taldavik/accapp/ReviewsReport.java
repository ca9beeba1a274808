/*
 * Collects a date range, a patient, a user and a set of column checkboxes, then opens
 * ReportPreview on a query over the Reviews table. onCreate binds the picker widgets to this
 * activity and calls Setting.settingCheckBox on the option layout with false. clickOK builds the
 * SQL and the field list, starts the preview, then repeats that call with true.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.PatientsEdit;
import com.taldavik.acclib.UsersEdit;

public class ReviewsReport  extends GeneralReport{
	private CalendarEdit editStartDate;
	private CalendarEdit editEndDate;
	private PatientsEdit editPatients;
	private UsersEdit editUsers;
	private String title = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reviews_report);
		try {
			title = getString(R.string.reviews_report);
	        ((TextView)findViewById(R.id.textTitle)).setText(title);
	        
	        editStartDate = (CalendarEdit)findViewById(R.id.editStartDate);
	        // Each picker is bound to this activity with execute(this); the start date is then
	        // adjusted by startYearReport.
	        editStartDate.execute(this);
	        editStartDate.startYearReport();

	        editEndDate = (CalendarEdit)findViewById(R.id.editEndDate);
	        editEndDate.execute(this);
	        
	        editPatients = (PatientsEdit)findViewById(R.id.editPatients);
	        editPatients.execute(this);
	        
	        editUsers = (UsersEdit)findViewById(R.id.editUsers);
	        editUsers.execute(this);

	        startSeting();
	        Setting.settingCheckBox(this, R.id.layout_option, title, false);
		} catch (Exception e) {
			Global.addError("306", e);
		}
	}
	
	public void clickOK(View view)
	{
		try {
			String startDate = editStartDate.getDate();
			String endtDate = editEndDate.getDateEnd();
			String patientGuid = editPatients.getGUID();

			String userGuid = editUsers.getGUID();

			// Left joins keep reviews whose patient or user row is missing, and Coalesce turns a
			// missing user name into an empty string. The user name column comes from
			// Global.getFieldName().
			String sql = " select Patients.Name as PatientName, Reviews.Date, Reviews.Price, Reviews.Malady, Reviews.Treatment, Reviews.Drug  , Coalesce(Users."+Global.getFieldName()+", '') as UserName ";
			sql += " from Reviews  ";
			sql += " left join Patients on Patients.Guid = Reviews.PatientGUID  ";
			sql += " left join Users on Users.Guid = Reviews.UserGUID ";
			
			// Both dates are inclusive bounds, and the end comes from getDateEnd. The patient and
			// user conditions are added only when the picker's GUID differs from the constant it
			// is compared with.
			String where = " where Reviews.Date >= '"+startDate+"' ";
			where += " and Reviews.Date <= '"+endtDate+"'";
			if(!patientGuid.equals("00000000-0000-0000-0000-000000000000") )
				where += " and Reviews.PatientGUID = '"+patientGuid+"' ";
			if(!userGuid.equals("00000000-0000-0000-0000-000000000000") )
				where += " and Reviews.UserGUID = '"+userGuid+"' ";
			sql += where;

			sql += " order by Reviews.Date ";
			
			
			// The list starts with ';' and each name ends with ';' and matches a select alias. For
			// example, checking patient and price gives ;PatientName;Price;.
			String fields = ";";

			CheckBox check = (CheckBox)findViewById(R.id.checkPatient);
			if(check.isChecked())
				fields += "PatientName;";
			
			check = (CheckBox)findViewById(R.id.checkDate);
			if(check.isChecked())
				fields += "Date;";
			
			check = (CheckBox)findViewById(R.id.checkPrice);
			if(check.isChecked())
				fields += "Price;";
			
			check = (CheckBox)findViewById(R.id.checkMalady);
			if(check.isChecked())
				fields += "Malady;";
			
			check = (CheckBox)findViewById(R.id.checkTreatment);
			if(check.isChecked())
				fields += "Treatment;";
			
			check = (CheckBox)findViewById(R.id.checkDrug);
			if(check.isChecked())
				fields += "Drug;";
			
			check = (CheckBox)findViewById(R.id.checkUsers);
			if(check.isChecked())
				fields += "UserName;";
			
			// No Total0x extras are sent, so ReportPreview never reveals its totals bar for this
			// report.
			Intent intent = new Intent(this, ReportPreview.class);
			intent.putExtra("layout", R.layout.reviews_preview);
			intent.putExtra("previewID", R.layout.box_reviews_preview);
			intent.putExtra("title", Global.getLang(R.string.reviews_preview));
			intent.putExtra("date", Global.getDateReport(startDate, endtDate));
			intent.putExtra("sql", sql);
			intent.putExtra("fields", fields);
			startActivity(intent);
			
	        Setting.settingCheckBox(this, R.id.layout_option, title, true);
		} catch (Exception e) {
			Global.addError("307", e);
		}
	}

	@Override
	public void clickCancel(View view)
	{
		finish();
	}
}
