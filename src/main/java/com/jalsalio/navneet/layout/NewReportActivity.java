/*
 * Shows the report menu as two lists of labels and opens a report activity when a label is tapped.
 * Each click listener looks up the tapped label by position and compares it with fixed strings to
 * choose the activity. The labels added in onCreate and the strings in the listeners must
 * therefore match exactly, or a tap on that label does nothing. The header field is inherited from
 * DrawerBaseActivity and assigned here.
 */
package com.jalsalio.navneet.layout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.adapter.ReportMenuAdapter;
import com.jalsalio.navneet.util.NonScrollListView;

import java.util.ArrayList;

public class NewReportActivity extends DrawerBaseActivity {

	NonScrollListView primaryList;
	NonScrollListView secondaryList;
	/**
	 * Labels for the two menus, filled once per instance in onCreate.
	 */
	ArrayList<String> primaryItems = new ArrayList<>();
	ArrayList<String> secondaryItems = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		header = findViewById(R.id.header);
		
		header.setButtonsVisibility(View.VISIBLE, View.GONE);
		header.attachActivity(this, null, AppConstants.backLabel, AppConstants.menuLabel, "Report");
		primaryList = findViewById(R.id.listPrimary);
		secondaryList = findViewById(R.id.listSecondary);

		// The order of these calls sets the row order and the position each listener maps back to
		// a label.
		primaryItems.add("Dispatch Summary");
		primaryItems.add("Dispatch Summary With Material");
		primaryItems.add("Pending Order");

		secondaryItems.add("Key Report");
		secondaryItems.add("Deviation Report");
		secondaryItems.add("Category Productive Call");
		secondaryItems.add("Placement Summary");
		secondaryItems.add("Non Buyer Summary");
		secondaryItems.add("MCC Actual Summary");
		secondaryItems.add("Actual Display Summary");
		secondaryItems.add("Target vs Achievement");
		secondaryItems.add("Distributor Secondary Sales");
		// The adapter gets the same list the listener reads, so a row's position indexes straight
		// into primaryItems.
		ReportMenuAdapter reportMenuAdapter = new ReportMenuAdapter(NewReportActivity.this, primaryItems);
		primaryList.setAdapter(reportMenuAdapter);
		primaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				// Each branch starts its report activity with no extras.
				String selectedItem = primaryItems.get(position);
				Intent intent;
				if ("Dispatch Summary".equals(selectedItem)) {
					intent = new Intent(NewReportActivity.this, DispatchActivity.class);
					startActivity(intent);
				} else if ("Dispatch Summary With Material".equals(selectedItem)) {
					intent = new Intent(NewReportActivity.this, DispatchMaterialActivity.class);
					startActivity(intent);
				} else if ("Pending Order".equals(selectedItem)) {
					intent = new Intent(NewReportActivity.this, PendingOrderActivity.class);
					startActivity(intent);
				}
			}

		});

		// Same label-to-activity scheme as above, over secondaryItems.
		ReportMenuAdapter reportMenuAdapter2 = new ReportMenuAdapter(NewReportActivity.this, secondaryItems);
		secondaryList.setAdapter(reportMenuAdapter2);
		secondaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				String selectedItem = secondaryItems.get(position);
				Intent intent;

				// For example, tapping position 1 reads "Deviation Report" and starts
				// DeviationActivity.
				if ("Key Report".equals(selectedItem)) {
					intent = new Intent(NewReportActivity.this, ReportActivity.class);
					startActivity(intent);
				} else if ("Deviation Report".equals(selectedItem)) {
					intent = new Intent(NewReportActivity.this, DeviationActivity.class);
					startActivity(intent);
				} else if ("Category Productive Call".equals(selectedItem)) {
					intent = new Intent(NewReportActivity.this, CategoryProductiveCallActivity.class);
					startActivity(intent);
				} else if ("Placement Summary".equals(selectedItem)) {
					intent = new Intent(NewReportActivity.this, PlacementReportSEActivity.class);
					startActivity(intent);
				} else if ("Non Buyer Summary".equals(selectedItem)) {
					intent = new Intent(NewReportActivity.this, NonBuyerActivity.class);
					startActivity(intent);
				} else if ("MCC Actual Summary".equals(selectedItem)) {
					intent = new Intent(NewReportActivity.this, MCCActualSummaryActivity.class);
					startActivity(intent);
				} else if ("Actual Display Summary".equals(selectedItem)) {
					intent = new Intent(NewReportActivity.this, MCCDisplaySummeryActivity.class);
					startActivity(intent);
				} else if ("Target vs Achievement".equals(selectedItem)) {
					intent = new Intent(NewReportActivity.this, SecondayVsAchActivity.class);
					startActivity(intent);
				} else if ("Distributor Secondary Sales".equals(selectedItem)) {
					intent = new Intent(NewReportActivity.this, DistributorSecondarySells.class);
					startActivity(intent);
				}
			}

		});

	}

	/**
	 * Only calls the superclass. Nothing is refreshed when the user returns from a report.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

}
