/*
 * Runs the EMR flavour end to end through its screens. After the first-start language choice and
 * login, it saves a patient card and enters a priced review for that patient. It then opens the
 * reviews report and checks the single preview row. Columns 0, 1, 2, 3 and 6 of that row hold the
 * patient, date, price, malady and the logged-in user name.
 */
package com.taldavik.accapp;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The EMR flavour's reviews: a review entered on its card shows in the reviews report. */
@RunWith(FlavourRunner.class)
@FlavourRunner.Flavour("com.taldavik.emc")
public class ReportsEmrTest {

	@Test
	public void reviewsReportListsTheVisits() {
		AppRun.launch();
		AppRun.clickInDialog(R.id.buttonEnglish);
		AppRun.login("admin", "");
		Activity patient = AppRun.openMenu("Patient card", CardPatients.class);
		ReportsTest.set(patient, R.id.editName, "Omar");
		AppRun.clickText(patient.getWindow().getDecorView(), "Save");
		Activity review = AppRun.openMenu("Reviews", CardReviews.class);
		ReportsTest.set(review, R.id.editMalady, "Flu");
		ReportsTest.set(review, R.id.editPrice, "2500");
		ReportsTest.set(review, R.id.editDate, "2024-03-05");
		ReportsTest.set(review, R.id.editPatients, "Omar");
		AppRun.clickText(review.getWindow().getDecorView(), "Save");

		// ReportsTest.form sets the start date early enough to include the review, and ok waits
		// until the preview list has its adapter.
		Activity p = ReportsTest.ok(ReportsTest.form("Reviews report", ReviewsReport.class), ReportPreview.class);
		assertEquals(Arrays.asList("Omar|2024-03-05|2500|Flu|admin"), ReportsTest.rows(p, 0, 1, 2, 3, 6));
	}
}
