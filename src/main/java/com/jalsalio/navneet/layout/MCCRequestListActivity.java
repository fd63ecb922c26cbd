/*
 * Lists the display requests already made for one retailer, and lets the user view their images or
 * start a new request. onCreate posts a request for the list. onResult parses the caret-delimited
 * reply into parallel arrays of IDs, statuses, dates and image names that share row indexes, and
 * passes all but the image names to the list adapter. Tapping a row builds image URLs from that
 * row's image names and the base path found in the reply.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.util.HttpPostTask;
import com.jalsalio.navneet.util.RequestListAdapter;
import com.jalsalio.navneet.util.ResponseCallback;

import java.util.ArrayList;

public class MCCRequestListActivity extends Activity implements ResponseCallback<String> {

	private Header header = null;
	private ListView requestListView = null;

	String[] requestIds = null;
	String[] statusList = null;
	String[] startDates = null, endDates = null;
	String[] imageNames = null;

	String imageBasePath = null;

	String retailerId = "", retailerName = "";

	/**
	 * Kept so that onBackPressed can cancel the list request.
	 */
	private HttpPostTask loadTask = null;

	/**
	 * The header's Add button opens MCCRequestActivity for the same retailer.
	 */
	private View.OnClickListener addRequestClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(MCCRequestListActivity.this, MCCRequestActivity.class);
			intent.putExtra("RetailerId", retailerId);
			intent.putExtra("RetailerName", retailerName);
			startActivity(intent);
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			Log.e("MCCRequestListActivity","onTaskComplete > position : "+position);
			
			// The bound check skips rows with no image entry, including the placeholder row shown
			// when there are no requests.
			if(imageNames != null && imageNames.length > position) {
				// One request's images are '#'-separated and "NA" entries are skipped; for
				// example, "a.jpg#NA#b.jpg" with base path P gives P+"a.jpg" and P+"b.jpg".
				String str[] = imageNames[position].split("#");
				if(str.length > 0) {
					
					ArrayList<String> str_items = new ArrayList<String>();
					
					for (int i = 0; i < str.length; i++) {
						if(!str[i].equalsIgnoreCase("NA")) {
							str_items.add((imageBasePath+str[i]));
						}
					}
					
					if(str_items.size() > 0) {
						Intent intent  = new Intent(MCCRequestListActivity.this, ImageViewActivity.class);
						// The viewer starts at the first image in the list.
						intent.putExtra("pos", 0);
						intent.putStringArrayListExtra("imgUrls", str_items);
						startActivity(intent);
					}
					else {
						Toast.makeText(MCCRequestListActivity.this, "No Image available.", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	};

	@Override
	public void onResult(String resultString, String webserviceCb) {
		Log.d("MCCRequestListActivity", "onTaskComplete > webserviceCb : "+webserviceCb+", result : "+resultString);

		// A cancelled load closes the screen instead of parsing.
		if(resultString.equalsIgnoreCase(HttpPostTask.CANCEL_TEXT)) {
			finish();
		}
		else {
			// The status flag is the single character after the first colon; "0" shows a single
			// placeholder row.
			String temp = resultString.substring((resultString.indexOf(":")+1), (resultString.indexOf(":")+2));
			Log.d("MCCRequestListActivity", "onTaskComplete > temp: "+temp);

			if(temp.equals("0")) {
				String[] data = {"No Request to Display\ufffd"};
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(MCCRequestListActivity.this,  R.layout.simplelistitem, data);
				requestListView.setAdapter(adapter);
			}
			else {

				// Each field runs from just after its marker to the start of the next one, and the
				// added offsets are the marker lengths (13 for "mccrequestid:"). Each marker must
				// be present, or the substring call throws.
				String strRequestIds = resultString.substring(resultString.indexOf("mccrequestid:")+13, resultString.indexOf("^status"));
				String strStatus = resultString.substring(resultString.indexOf("status:")+7, resultString.indexOf("^startdate"));
				String strStartDates = resultString.substring(resultString.indexOf("startdate:")+10, resultString.indexOf("^enddate"));
				String strEndDates = resultString.substring(resultString.indexOf("enddate:")+8, resultString.indexOf("^pid"));
				String strImgs = resultString.substring(resultString.indexOf("imagename:")+10, resultString.indexOf("^imagepath"));

				// The base path runs from after "imagepath:" to two characters before the end of
				// the reply.
				imageBasePath = resultString.substring(resultString.indexOf("imagepath:")+10, resultString.length() - 2);

				Log.d("MCCRequestListActivity", "onTaskComplete > else > strRequestIds: "+strRequestIds);
				Log.d("MCCRequestListActivity", "onTaskComplete > else > strStatus: "+strStatus);
				Log.d("MCCRequestListActivity", "onTaskComplete > else > strStartDates: "+strStartDates);
				Log.d("MCCRequestListActivity", "onTaskComplete > else > strEndDates: "+strEndDates);
				Log.d("MCCRequestListActivity", "onTaskComplete > else > strImgs: "+strImgs);

				requestIds = strRequestIds.split("#");
				statusList = strStatus.split("#");
				startDates = strStartDates.split("#");
				endDates = strEndDates.split("#");
				// Image names are grouped per request by '~', while the other fields use '#';
				// index i in each array belongs to the same row.
				imageNames = strImgs.split("~");

				RequestListAdapter requestListAdapter = new RequestListAdapter(MCCRequestListActivity.this, requestIds, statusList, startDates, endDates);
				requestListView.setAdapter(requestListAdapter);
				requestListView.setOnItemClickListener(itemClickListener);
			}
		}
	}

	public void onBackPressed() {
		if (loadTask != null) {
			Log.i("MCCRequestListActivity", "onBackPressed caceling task...");
			// cancel(false) marks the task cancelled without interrupting work already running.
			loadTask.cancel(false);
		}
		finish();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mccrequestlistactivity);

		try {
			Bundle bundle = getIntent().getExtras();
			retailerId = bundle.getString("RetailerId");
			retailerName = bundle.getString("RetailerName");
		}
		catch (Exception ex) {
			Log.e("MCCRequestListActivity", "onCreate > Exception : "+ex);
		}

		header = (Header) findViewById(R.id.header);
		header.setButtonsVisibility(View.VISIBLE, View.VISIBLE);
		header.attachActivity(this, addRequestClickListener, "Back", "Add", "View Display Request");

		requestListView = (ListView) findViewById(R.id.listMccRequestList);
		requestListView.setOnItemClickListener(itemClickListener);
		
		// Asks for this retailer's requests with request code 55; the page name doubles as the
		// callback tag passed to onResult.
		String postData = "^req:55^un:"+
		SessionPreferences.getUserName()+"^outid:"+retailerId+"^";
		
		loadTask = new HttpPostTask(MCCRequestListActivity.this, this, AppConstants.viewMccRequestPage);
		loadTask.execute(new String[]{AppConstants.baseUrl+AppConstants.viewMccRequestPage, postData});
	}
}
