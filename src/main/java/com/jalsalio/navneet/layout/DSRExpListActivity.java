/*
 * Shows one day's actual DSR entries as an expandable list, with one group per entry and one child
 * row of route, HQ, sell values, call counts and remarks. onCreate reads a "Date" extra and sends
 * a request. webServiceCallback appends each returned item's fields to a set of parallel lists,
 * and buildGroupData and buildChildData turn those lists into adapter data. onResult is a second
 * input path that parses a marker-delimited string into the same lists. A button expands or
 * collapses every group at once.
 */
package com.jalsalio.navneet.layout;

import android.app.ExpandableListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SimpleExpandableListAdapter;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.MessageParser;
import com.jalsalio.navneet.util.ResponseCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DSRExpListActivity extends ExpandableListActivity implements ResponseCallback<String> {
	
	private Header header = null;
    /**
     * Only logs; the header's second button is made invisible in onCreate.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.e("","btnHeaderClickListener...");
		}
	};
    
	/**
	 * Parallel lists where index i in each belongs to entry i. buildGroupData iterates groupNames
	 * and buildChildData iterates dates, so the lists must stay the same length.
	 */
	public ArrayList<String> groupNames = new ArrayList<String>();
	public ArrayList<String> dates = new ArrayList<String>();
	public ArrayList<String> routes = new ArrayList<String>();
	public ArrayList<String> hqs = new ArrayList<String>();
	public ArrayList<String> sell1Values = new ArrayList<String>();
	public ArrayList<String> sell2Values = new ArrayList<String>();
	public ArrayList<String> sell3Values = new ArrayList<String>();
	public ArrayList<String> totalCalls = new ArrayList<String>();
	public ArrayList<String> prodCalls = new ArrayList<String>();
	public ArrayList<String> remarks = new ArrayList<String>();
	public ArrayList<String> actualCalls = new ArrayList<String>();

	private String date = "";
	
	private final ResponseListener webServiceCallback = new  ResponseListener() {

		@SuppressWarnings({ "unchecked", "null" })
		@Override
		public void onResponse(String url, HashMap jsonResult) {
			try {
				if(url.equalsIgnoreCase(AppConstants.viewActualDsrPage)) {
					ArrayList<HashMap<String,  String>> items = (ArrayList<HashMap<String,  String>>) jsonResult.get("listdata");
					
					// Each item appends exactly one value to every list, keeping indices aligned.
					// A missing key becomes "", except date and route, which take whatever get
					// returns.
					for(int index = 0; index < items.size(); index++) {
						
						HashMap<String,  String> item = items.get(index);
						
						dates.add(item.get("dtm"));
						routes.add(item.get("rt"));
						
						if(item.get("hq") != null) {
							hqs.add(item.get("hq"));
						} else {
							hqs.add("");
						}
						if(item.get("sell1") != null) {
							sell1Values.add(item.get("sell1"));
						} else {
							sell1Values.add("");
						}
						if(item.get("sell2") != null) {
							sell2Values.add(item.get("sell2"));
						} else {
							sell2Values.add("");
						}
						if(item.get("sell3") != null) {
							sell3Values.add(item.get("sell3"));
						}else {
							sell3Values.add("");
						}
						if(item.get("totalcall") != null) {
							totalCalls.add(item.get("totalcall"));
						} else {
							totalCalls.add("");
						}
						if(item.get("prodcall") != null) {
							prodCalls.add(item.get("prodcall"));
						} else {
							prodCalls.add("");
						}
						if(item.get("msg") != null) {
							remarks.add(item.get("msg"));
						} else {
							remarks.add("");
						}
						if(item.get("acalls") != null) {
							actualCalls.add(item.get("acalls"));
						} else {
							actualCalls.add("");
						}
						if(item.get("hedtxt") != null) {
							groupNames.add(item.get("hedtxt"));
						} else {
							groupNames.add("");
						}
					}
					
					// Keys pair with view ids by position. For example, "Range" fills
					// R.id.txtMtpRange, which buildChildData labels as "Total Call".
					String[] child = new String[] {"Route","HQ","Target","BossTarget","sell3","Range","ProdCallTarget","Remarks","ActualCall"};
					int[] childId = new int[] {R.id.txtMtpRout,R.id.txtMtpHQ,R.id.txtMtpTarget,R.id.txtMtpBossTarget,R.id.txtMtpSell,
							R.id.txtMtpRange,R.id.txtMtpProdCallTarget,R.id.txtMtpRemarks,R.id.txtMtpAcall};
					
					// Group rows show the "colorName" value, which buildGroupData fills from
					// groupNames.
					SimpleExpandableListAdapter expListAdapter = new SimpleExpandableListAdapter(  
							DSRExpListActivity.this,
							buildGroupData(),
							R.layout.group_row,
							new String[]{"colorName"},
							new int[]{R.id.groupname},
							buildChildData(),
							R.layout.dsr_child_row,
							child,
							childId);
					
					setListAdapter(expListAdapter);
				}				
			}catch (Exception e) {
				Log.e("DSRExpListActivity", "Exception: "+e);
				DialogUtil.showAlert(DSRExpListActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
			}
		}
	};
	
	private List<ArrayList<HashMap<String,String>>> buildChildData() {
		ArrayList<ArrayList<HashMap<String, String>>> childDataList = new ArrayList<ArrayList<HashMap<String, String>>>();

		for (int index = 0; index < dates.size(); index++) {
			ArrayList<HashMap<String, String>> children = new ArrayList<HashMap<String, String>>();
			
			// The step of 2 against a bound of 1 makes this run once, so each group gets exactly
			// one child map.
			for (int index2 = 0; index2 < 1; index2 += 2) {
				HashMap<String, String> colorMap = new HashMap<String, String>();
				// Each value is prefixed with its caption, e.g. route "R1" shows as "Route: R1".
				colorMap.put("Route","Route: "+ routes.get(index));
				colorMap.put("HQ", "HQ: "+ hqs.get(index));
				
				colorMap.put("Target","Sell 1: "+ sell1Values.get(index));
				colorMap.put("BossTarget","Sell 2: "+ sell2Values.get(index));
				colorMap.put("sell3","Sell 3: "+ sell3Values.get(index));
				
				colorMap.put("Range","Total Call: "+ totalCalls.get(index));
				colorMap.put("ProdCallTarget","Pro. Call : "+ prodCalls.get(index));
				colorMap.put("Remarks","Remarks: "+ remarks.get(index));				
				colorMap.put("ActualCall","Act. Call: "+ actualCalls.get(index));

				children.add(colorMap);
		}
		childDataList.add(children);
	}
	
	return childDataList;
}
	
	private List<HashMap<String, String>> buildGroupData() {
		ArrayList<HashMap<String, String>> groupDataList = new ArrayList<HashMap<String, String>>();

		for (int index2 = 0; index2 < groupNames.size(); index2++) {
			HashMap<String, String> color;
			color = new HashMap<String, String>();

			color.put("colorName", groupNames.get(index2));
			groupDataList.add(color);
		}

		return groupDataList;
	}
	
	public void btnExpandCollapsClicked(View view) {
		Button collapsExpandBtn = (Button) view;
		
		if (groupNames != null) {
			// The current button text chooses the action, compared case-insensitively with
			// AppConstants' labels. The text then flips so the next click does the opposite.
			if (collapsExpandBtn.getText().toString().equalsIgnoreCase(AppConstants.expandLabel)) {
				collapsExpandBtn.setText(AppConstants.collapseLabel);
				for (int i = 0; i < groupNames.size(); i++) {
					getExpandableListView().expandGroup(i);
				}
			} else {
				collapsExpandBtn.setText(AppConstants.expandLabel);
				for (int i = 0; i < groupNames.size(); i++) {
					getExpandableListView().collapseGroup(i);
				}
			}
		}
	}
	
	@Override
	public void onResult(String result, String webServiceCb) {
		Log.d("DSRExpListActivity", "onTaskComplete > webserviceCb : "+ webServiceCb + ", result : " + result);
		
		// The character right after the first ':' is the status flag; only "1" takes the parse
		// path.
		if (result.substring(result.indexOf(":")+1, result.indexOf(":")+2).equals("1")) {
		
			// Each field spans from just after its marker to the next marker, e.g. "^rt:R1#R2^hq:"
			// yields "R1#R2".
			String dtm = result.substring(result.indexOf("^dtm:")+5, result.indexOf("^rt:"));
			String rt = result.substring(result.indexOf("^rt:")+4, result.indexOf("^hq:"));
			String hq = result.substring(result.indexOf("^hq:")+4, result.indexOf("^navtgt:"));		
			String sell1 = result.substring(result.indexOf("^navtgt:")+8, result.indexOf("^bosstgt:"));
			// If "^target3:" is absent its indexOf is -1, which is less than the "^bosstgt:"
			// index, so sell2 ends at "^rangsell:" instead.
			String sell2 = result.substring(result.indexOf("^bosstgt:")+9,
					result.indexOf("^target3:") > result.indexOf("^bosstgt:") ? result.indexOf("^target3:") : result.indexOf("^rangsell:"));
			String sell3 = result.substring(result.indexOf("^target3:")+9, result.indexOf("^rangsell:"));
			String totalcall = result.substring(result.indexOf("^rangsell:")+10, result.indexOf("^prodcall:"));
			// The same fallback applies here: without "^acalls:", prodcall runs up to "^msg:".
			String prodcall = result.substring(result.indexOf("^prodcall:")+10,
					result.indexOf("^acalls:") > result.indexOf("^prodcall:") ? result.indexOf("^acalls:") : result.indexOf("^msg:"));
			String actualcall = result.substring(result.indexOf("^acalls:")+8, result.indexOf("^msg:"));
			// The message runs to one character before the end, dropping the final character of
			// the string.
			String msg = result.substring(result.indexOf("^msg:")+5, result.length()-1);
			
			// A limit of -1 keeps trailing empty strings, so "a#" gives ["a", ""] and each list
			// keeps one slot per entry. Unlike the web path, these lists are replaced rather than
			// appended to.
			dates = new ArrayList<String>(Arrays.asList(dtm.split("#", -1)));
			routes = new ArrayList<String>(Arrays.asList(rt.split("#", -1)));
			hqs = new ArrayList<String>(Arrays.asList(hq.split("#", -1)));
			sell1Values = new ArrayList<String>(Arrays.asList(sell1.split("#", -1)));
			sell2Values = new ArrayList<String>(Arrays.asList(sell2.split("#", -1)));
			sell3Values = new ArrayList<String>(Arrays.asList(sell3.split("#", -1)));
			totalCalls = new ArrayList<String>(Arrays.asList(totalcall.split("#", -1)));
			prodCalls = new ArrayList<String>(Arrays.asList(prodcall.split("#", -1)));
			remarks= new  ArrayList<String>(Arrays.asList(msg.split("#", -1)));
			actualCalls= new  ArrayList<String>(Arrays.asList(actualcall.split("#", -1)));
			
			String[] child = new String[] {"Route","HQ","Target","BossTarget","sell3","Range","ProdCallTarget","Remarks","ActualCall"};
			int[] childId = new int[] {R.id.txtMtpRout,R.id.txtMtpHQ,R.id.txtMtpTarget,R.id.txtMtpBossTarget,R.id.txtMtpSell,
					R.id.txtMtpRange,R.id.txtMtpProdCallTarget,R.id.txtMtpRemarks,R.id.txtMtpAcall};
			
			SimpleExpandableListAdapter expListAdapter = new SimpleExpandableListAdapter(
					this,
					buildGroupData(),
					R.layout.group_row,
					new String[]{"colorName"},
					new int[]{R.id.groupname},
					buildChildData(),
					R.layout.dsr_child_row,
					child,
					childId);
			
			this.setListAdapter(expListAdapter);
			
		} else {
			// Any flag other than "1" shows an alert with text from MessageParser, passing "MTP
			// not found." as the second argument.
			DialogUtil.showAlert(this, "Northwind", MessageParser.extractMessage(result, "MTP not found."), "OK", null, null, null);			
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mtpexplistactivity);			
				
		// The "Date" extra is required; it is sent to the service as "dtm".
		date = getIntent().getExtras().getString("Date");
		
		header = (Header) this.findViewById(R.id.headerMTPView);
		header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
		header.attachActivity(this, headerClickListener, "Back", "Back", "Actual DSR");
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The request code is a literal here rather than an AppConstants value.
		params.put("req", "47");
		params.put("un", SessionPreferences.getUserName());
		params.put("dtm", date);
		
		RequestHelper2 requestHelper = new RequestHelper2(DSRExpListActivity.this, webServiceCallback);
		requestHelper.sendRequest(AppConstants.viewActualDsrPage, params);	
	}
}
