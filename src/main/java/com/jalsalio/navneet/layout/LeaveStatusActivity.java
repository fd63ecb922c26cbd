/*
 * Shows the signed-in user's leave records in a RecyclerView, with a text view that replaces the
 * list when none come back. Each onResume posts a request carrying the session user name through
 * RequestHelper2. The response listener takes the "lstleave" list out of the reply map, swaps it
 * into the leaveList field and builds a new LeaveAdapter over it. The header's Apply button opens
 * LeaveApplyActivity, and coming back from it runs onResume again, which fetches a fresh list.
 */
package com.jalsalio.navneet.layout;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.LeaveAdapter;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class LeaveStatusActivity extends DrawerBaseActivity implements ResponseCallback<String> {

	private WebView webView = null;
	private TextView noDataView;
	/**
	 * Replaced outright by each response, so the adapter must be rebuilt in setupList after every
	 * swap to show the new list.
	 */
	private ArrayList<HashMap<String, Object>> leaveList = new ArrayList<HashMap<String, Object>>();

	private LeaveAdapter adapter;
	private RecyclerView recyclerView;

	/**
	 * Depends on recyclerView, which onCreate sets, so this may only run after onCreate.
	 */
	private void setupList() {
		adapter = new LeaveAdapter(this, leaveList);
		recyclerView.setAdapter(adapter);
	}

	private final ResponseListener responseListener = new ResponseListener() {
		@Override
		public void onResponse(String url, HashMap data) {
			try {
				// Only replies for the leave-status page are handled; a reply for any other URL
				// leaves the screen unchanged.
				if (url.equalsIgnoreCase(AppConstants.viewLeaveStatusPage)) {
					Log.e("Response URL ==>", "==" + AppConstants.viewLeaveStatusPage);
					Log.e("Response DATA ==> ", "" + data);
					try {
						// Unchecked cast. If "lstleave" is absent the list becomes null and the
						// empty view is shown. A value of another type throws ClassCastException,
						// which the inner catch logs without touching the views.
						leaveList = (ArrayList<HashMap<String, Object>>) data.get("lstleave");
						if (leaveList == null || leaveList.size() <= 0) {
							noDataView.setVisibility(View.VISIBLE);
						} else {
							noDataView.setVisibility(View.GONE);
							setupList();
						}
					} catch (Exception e) {
						Log.e("LeaveStatusActivity", "Exception: " + e);
					}
				}
			} catch (Exception e) {
				Log.e("LeaveStatusActivity", "Exception: " + e);
				DialogUtil.showAlert(LeaveStatusActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
			}
		}
	};

	/**
	 * Runs from onResume, so the list reloads each time the screen comes back to the foreground.
	 */
	public void fetchLeaves() {
		String url = AppConstants.viewLeaveStatusPage;
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("req", "45");
		data.put("un", SessionPreferences.getUserName());
		RequestHelper2 requestHelper2 = new RequestHelper2(LeaveStatusActivity.this, responseListener);
		requestHelper2.sendRequest(url, data);
	}

	@Override
	public void onResult(String result, String requestId) {
		// Shows the result string in the WebView as UTF-8 HTML with JavaScript turned on.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadDataWithBaseURL("", result, "text/html", "utf-8", "");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leavestatusactivity);
		header.setButtonsVisibility(View.VISIBLE, View.VISIBLE);
		header.attachActivity(this, applyClickListener, "Back", "Apply", " Leave ");
		webView = (WebView) findViewById(R.id.webView);
		noDataView = (TextView) findViewById(R.id.tv_no_data);

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		// Tells the RecyclerView that its own size does not change with the adapter's contents.
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(LeaveStatusActivity.this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);
		String url = AppConstants.baseUrl + AppConstants.viewLeaveStatusPage;
	}

	@Override
	public void onResume() {
		super.onResume();
		fetchLeaves();
	}

	/**
	 * Passed to header.attachActivity in onCreate; opens the leave application screen.
	 */
	private View.OnClickListener applyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(LeaveStatusActivity.this, LeaveApplyActivity.class);
			startActivity(intent);
		}
	};
}
