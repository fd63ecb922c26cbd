/*
 * Shows a dispatch summary in an expandable list, grouped either by invoice date or by distributor
 * name. onResume drives loading: with no channels cached it first fetches the channel list, whose
 * reply seeds channelFilter and then calls loadReport. The report reply fills reportRows, and
 * buildGroups turns those rows into parallel header and child lists for GroupListAdapter. Each
 * report request sends the static date range, employee id and filter lists. lastScreen and
 * needsReload decide whether returning to this screen fetches again.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyLog;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.GroupListAdapter;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DispatchActivity extends Activity
{
	TextView expandAllText;
	ExpandableListView dispatchList;
	private ImageView filterButton;
	private RadioGroup typeGroup;
	/**
	 * onCreate resets toDate and fromDate to today and yesterday before any request, so the first
	 * report covers those two days.
	 */
	public static String toDate="";
	public static String fromDate="";
	/**
	 * Raw channel rows from the last channel reply, also handed to the filter screen; when null or
	 * empty, onResume fetches channels again.
	 */
	private ArrayList<HashMap> channels=new ArrayList<HashMap>();
	private ArrayList<HashMap<String,String>> reportRows =new ArrayList<HashMap<String,String>>();
	public static String subEmployeeId="";
	GroupListAdapter adapter = null;
	/**
	 * Picks the grouping key: true groups by "invoicedate", false by "dnm"; the radio buttons
	 * switch it.
	 */
	boolean groupByDate=true;
	/**
	 * groups.get(i) holds the child rows for groupHeaders.get(i); alignGroupsToHeaders restores
	 * that pairing after the headers are sorted.
	 */
	ArrayList<ArrayList<HashMap<String, String>>> groups = new ArrayList<ArrayList<HashMap<String, String>>>();
	ArrayList<HashMap<String, String>> groupHeaders = new ArrayList<HashMap<String, String>>();
	/**
	 * Filled from the channel reply while it is empty. onResume fetches the channels while this
	 * screen has none, and loads the report otherwise.
	 */
	public static ArrayList<HashMap<String,Object>> channelFilter=new ArrayList<HashMap<String,Object>>();
	/**
	 * Static, so values set while this instance is in the background are still sent by loadReport.
	 */
	public static ArrayList<HashMap<String,Object>> distributorFilter=new ArrayList<HashMap<String,Object>>();
	/**
	 * "Filter" or "Detail", depending on which screen this one opened last; onResume reads it.
	 */
	String lastScreen="";
	/**
	 * True from the start of loadReport until buildGroups finishes with the report, so leaving
	 * mid-request or after a failed build reloads on return.
	 */
	boolean needsReload=true;

	private final ResponseListener responseCallback = new ResponseListener()
	{
		@Override
		public void onResponse(String responseAction, HashMap response)
		{
			try
			{
				// Both requests share this callback; the action name tells the channel reply from
				// the report reply.
				if(responseAction.equalsIgnoreCase(AppConstants.channelListPage))
				{
					channels = (ArrayList<HashMap>) response.get("listdchannel");
					// Entries are added only while the filter is empty, so they don't double and
					// channels chosen on the filter screen stay.
					boolean fill=channelFilter.size()==0;
					for(int i=0;fill && i<channels.size();i++)
					{
						HashMap<String,Object> m=new HashMap<String,Object>();
						// Filter entries use the key "dchannel", while the reply rows use
						// "channel".
						m.put("dchannel",channels.get(i).get("channel"));
						channelFilter.add(m);
					}
					loadReport();
				}
				else if(responseAction.equalsIgnoreCase(AppConstants.dispatchSummaryReportPage))
				{
					try
					{
						reportRows=(ArrayList<HashMap<String,String>>) response.get("listreport");
						buildGroups();
					}
					catch(Exception ex)
					{
						Log.e("DispatchActivity", "Exception: " + ex);
						DialogUtil.showAlert(DispatchActivity.this, AppConstants.appName,AppConstants.technicalErrorMessage+" "+ex.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
					}
				}
			}
			catch(Exception ex)
			{
				Log.e("DispatchActivity", "Exception: " + ex);
				DialogUtil.showAlert(DispatchActivity.this, AppConstants.appName,AppConstants.technicalErrorMessage+" "+ex.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
			}
		}
	};
	/**
	 * Current expand state behind the toggle label.
	 */
	boolean expanded=false;
	public void btnExpandClicked(View view)
	{
		if(adapter!=null)
		{
			expanded=!expanded;
			TextView tv=(TextView)view;
			// The label is set inside the loop, so with zero groups the flag flips but the text
			// stays as it was.
			for (int i = 0; i < adapter.getGroupCount(); i++) 
			{
				if(expanded)
				{
					dispatchList.expandGroup(i);
					tv.setText("Collapse All");
				}
				else
				{
					dispatchList.collapseGroup(i);
					tv.setText("Expand All");
				}
			}
		}
	}

	public void loadChannels()
	{
		HashMap<String, Object> dataToSend=new HashMap<String, Object>();

		dataToSend.put("req",AppConstants.screenCode120);
		dataToSend.put("un", SessionPreferences.getUserNameValue());

		RequestHelper2 reqHelper = new RequestHelper2(this, responseCallback);
		reqHelper.sendRequest(AppConstants.channelListPage, dataToSend);
	} 
	
	/**
	 * Opens DispatchDetailActivity with the adapter's child rows; lastScreen "Detail" means
	 * onResume reloads only if needsReload is still true. Returning false leaves the click not
	 * marked as consumed.
	 */
	ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener()
	{
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id)
		{
			try
			{
				lastScreen="Detail";
				ArrayList<HashMap<String, String>> childRows=adapter.getChildList(groupPosition, childPosition);
				Intent i=new Intent(DispatchActivity.this,DispatchDetailActivity.class);
				Bundle args = new Bundle();
				args.putSerializable("ARRAYLIST",childRows);
				i.putExtra("BUNDLE",args);
				i.putExtra("ChildPosition", childPosition);
				startActivity(i);
			}
			catch(Exception ex)
			{
				DialogUtil.showAlert(DispatchActivity.this, AppConstants.appName,AppConstants.technicalErrorMessage+" "+ex.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
			}
			return false;
		}
	};

	public void buildGroups()
	{
		try
		{
			ArrayList<Object> hash=new ArrayList<Object>();
			groups.clear();
			groupHeaders.clear();
			String groupField="";
			if(groupByDate)
			{
				groupField="invoicedate";
			}
			else
			{
				groupField="dnm";
			}
			hash.clear();
			for(int j=0;j<reportRows.size();j++)
			{
				// Keys are compared lowercased, so "Abc" and "abc" form one group; the first row
				// seen with a key becomes that group's header.
				if(!hash.contains(reportRows.get(j).get(groupField).toLowerCase(Locale.ROOT)))
				{
					hash.add(reportRows.get(j).get(groupField).toLowerCase(Locale.ROOT));
					ArrayList<HashMap<String, String>> tempList = new ArrayList<HashMap<String, String>>();
					tempList.add(reportRows.get(j));
					groupHeaders.addAll(tempList);
					ArrayList<HashMap<String, String>> tempParents = new ArrayList<HashMap<String, String>>();
					// Collects every row whose key matches ignoring case, row j included, so the
					// header map is also one of the group's children.
					for (int k = 0; k < reportRows.size(); k++)
					{
						if(reportRows.get(k).get(groupField).equalsIgnoreCase(reportRows.get(j).get(groupField)))
						{
							tempParents.add(reportRows.get(k));
						}
					}
					// Children are ordered by the other field: by "dnm" A to Z ignoring case when
					// grouping by date, and by "invoicedate" newest first when grouping by name.
					Collections.sort(tempParents,groupByDate?new Comparator<HashMap<String, String>>() {
						@Override
						public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
							return o1.get("dnm").compareToIgnoreCase(o2.get("dnm"));
						}
					}:new Comparator<HashMap<String, String>>() {
							@Override
							public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
								// Dates are parsed as dd.MM.yyyy; a pair that fails to parse
								// compares as equal, so the stable sort keeps their order.
								SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
								int ret=0;
								try {
									Date datestart = format.parse(o1.get("invoicedate"));
									Date dateend = format.parse(o2.get("invoicedate"));
									ret= dateend.compareTo(datestart);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								return ret;
							}
						});
					groups.add(tempParents);
					// Headers are re-sorted newest invoice date first after each new group, so
					// groups stop lining up by index until alignGroupsToHeaders runs. Example with
					// date grouping, D1 later than D2: rows r1 {D2,"b"}, r2 {D1,"a"}, r3 {D2,"A"}
					// give headers r2, r1, and groups [r3,r1], [r2] are realigned to
					// [[r2],[r3,r1]].
					Collections.sort(groupHeaders, new Comparator<HashMap<String, String>>()
					{
						@Override
						public int compare(HashMap<String, String> mapping1, HashMap<String, String> mapping2)
						{
							SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
							int ret=0;
							try {
								Date datestart = format.parse(mapping1.get("invoicedate"));
								Date dateend = format.parse(mapping2.get("invoicedate"));
								ret= dateend.compareTo(datestart);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							return ret;
						}
					});
				}
			}
			alignGroupsToHeaders();
			if(groupByDate)
			{	
				// Date grouping labels each group with its invoice date and shows name, invoice
				// number and amount in each child row.
				String childFrom[] = {"dnm", "invoiceno","sales"};
				int childTo[] = { R.id.txtDispatch_ch1, R.id.txtDispatch_in_no,R.id.txtAmt_dis };
			
				adapter = new  GroupListAdapter(
						DispatchActivity.this,
						groupHeaders,
						R.layout.mtp_list_item_group,
						new String[] { "invoicedate" },
						new int[] { R.id.groupname },
						groups,
						R.layout.dispatch_row_item,
						childFrom,
						childTo,
						false,
						-1
					);
			}
			else
			{
				String childFrom[] = {"invoicedate", "invoiceno","sales"};
				int childTo[] = { R.id.txtDispatch_ch1, R.id.txtDispatch_in_no,R.id.txtAmt_dis };
				// Name grouping replaces the date order of the headers with "dnm" A to Z, so the
				// groups must be realigned once more.
				Collections.sort(groupHeaders, new Comparator<HashMap<String, String>>()
				{
					@Override
					public int compare(HashMap<String, String> mapping1, HashMap<String, String> mapping2)
					{
						return mapping1.get("dnm").compareToIgnoreCase(mapping2.get("dnm"));
					}
				});
				alignGroupsToHeaders();
				adapter = new  GroupListAdapter(
						DispatchActivity.this,
						groupHeaders,
						R.layout.mtp_list_item_group,
						new String[] { "dnm" },
						new int[] { R.id.groupname },
						groups,
						R.layout.dispatch_row_two,
						childFrom,
						childTo,
						true,
						R.id.linearLayout1
					);
			}
			// Passing null removes the default expand arrow.
			dispatchList.setGroupIndicator(null);
			dispatchList.setOnChildClickListener(childClickListener);
			dispatchList.setAdapter(adapter);
			// Only a finished build clears the flag; an exception skips this line and leaves any
			// pending reload in place.
			needsReload=false;
		}
		catch(Exception ex)
		{
			Log.e("DispatchActivity", "Exception: " + ex);
			DialogUtil.showAlert(DispatchActivity.this, AppConstants.appName,AppConstants.technicalErrorMessage+" "+ex.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
		}
	}

	private void alignGroupsToHeaders()
	{
		ArrayList<ArrayList<HashMap<String, String>>> ordered = new ArrayList<ArrayList<HashMap<String, String>>>();
		// A header map also sits in its own group, and maps with equal content share a key and so
		// a group; contains therefore finds the header's own group.
		for (HashMap<String, String> header : groupHeaders)
		{
			for (ArrayList<HashMap<String, String>> group : groups)
			{
				if (group.contains(header))
				{
					ordered.add(group);
					break;
				}
			}
		}
		groups.clear();
		groups.addAll(ordered);
	}

	public void loadReport()
	{
		reportRows.clear();
		// Building with the emptied rows clears the list on screen while the request runs; because
		// buildGroups sets needsReload false, it is set true only after this call.
		buildGroups();
		needsReload=true;
		HashMap<String, Object> dataToSend = new HashMap<String, Object>();
		dataToSend.put("req", AppConstants.screenCode118);
		dataToSend.put("un", SessionPreferences.getUserNameValue());
		dataToSend.put("subempid", subEmployeeId);
		dataToSend.put("dtfrm", fromDate);
		dataToSend.put("dtto", toDate);
		dataToSend.put("listdist", distributorFilter);
		dataToSend.put("listchannel", channelFilter);
		
		RequestHelper2 reqHelper = new RequestHelper2(this, responseCallback);
		reqHelper.sendRequest(AppConstants.dispatchSummaryReportPage, dataToSend);
	}


	private OnClickListener headerClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The header's filter button opens the filter screen without the channel list and
			// without setting lastScreen, so the return goes through the needsReload path.
			Log.e(VolleyLog.TAG, "btnHeaderClickListener...");
			Intent i=new Intent(DispatchActivity.this,DispatchFilterActivity.class);
			startActivity(i);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dispatch);

		CommonUtils.applyStatusBarColor(this);

		Header header = (Header) findViewById(R.id.header);
		header.setButtonsVisibility(View.VISIBLE, View.GONE);
		header.showFilterButton();
		header.attachActivity(this, headerClickListener, AppConstants.backLabel,
				AppConstants.menuLabel, "Dispatch Summary");

		filterButton=(ImageView)findViewById(R.id.btnfilterItem);
		expandAllText=(TextView)findViewById(R.id.txtExpandAll);
		expandAllText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				btnExpandClicked(v);
			}
		});
		
		dispatchList = (ExpandableListView)findViewById(R.id.dispatchListView);

		// Nothing is loaded here; the first onResume sees needsReload true and starts the channel
		// request.
		toDate=NavneetApp.getCurrentDate();
		fromDate=NavneetApp.getYesterdayDate();
		typeGroup=(RadioGroup)findViewById(R.id.radioGrpType);
		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch (checkedId)
				{
				case R.id.radioDate:
					groupByDate=true;
					// Switching with no rows only changes the flag; the next report reply is
					// grouped by it.
					if(reportRows.size()>0)
						buildGroups();
					break;
				case R.id.radioName:
					groupByDate=false;
					if(reportRows.size()>0)
						buildGroups();
					break;
				}
			}
		});

		filterButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				lastScreen="Filter";
				Intent i=new Intent(DispatchActivity.this,DispatchFilterActivity.class);
				Bundle args = new Bundle();
				args.putSerializable("ARRAYLIST",channels);
				i.putExtra("BUNDLE",args);
				i.putExtra("Screen","DP");
				startActivity(i);
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Coming back from the filter screen always fetches again so the static filters are
		// resent; channels are fetched first only if none are cached.
		if(lastScreen.equalsIgnoreCase("Filter"))
		{
			if(channels==null || channels.size()==0)
				loadChannels();
			else
				loadReport();
		}
		else
		{
			if(needsReload)
			{
				if(channels==null || channels.size()==0)
					loadChannels();
				else
					loadReport();
			}
		}
	}
}
