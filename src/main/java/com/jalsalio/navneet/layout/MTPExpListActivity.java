/*
 * Loads a month's plan entries for the year and month passed in the intent and shows them in an
 * ExpandableListView. onCreate finds the views and calls loadMtpData, and onResume calls it again
 * each time the activity comes to the foreground. The reply reaches responseListener, which sets
 * up the remark area, groups the rows by hedtxt into headers and detailMap, and gives them to
 * MtpExpandableAdapter. onResult handles a string reply instead: it splits it into the parallel
 * column lists, which buildGroupData and buildChildData turn into a SimpleExpandableListAdapter.
 * Either path replaces the list's current adapter.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.adapter.MtpExpandableAdapter;
import com.jalsalio.navneet.model.ProfileData;
import com.jalsalio.navneet.model.ValueHolder;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.MessageParser;
import com.jalsalio.navneet.util.ResponseCallback;
import com.jalsalio.navneet.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Shows one month's MTP as an expandable list with one group per heading and its rows as children.
 * Data comes from the viewMtpPage request; onResult also parses the older caret-delimited
 * reply.
 */
public class MTPExpListActivity extends Activity implements
		ResponseCallback<String> {

	/**
	 * Bound in onCreate before loadMtpData runs; only its button setup and the Back title are used
	 * here.
	 */
	private Header header = null;
	MtpExpandableAdapter adapter;
	/**
	 * Filled by responseListener with one entry per row, duplicates included, and read by
	 * buildGroupData when onResult builds its adapter.
	 */
	public ArrayList<String> groupNames = new ArrayList<String>();
	/**
	 * dates through mccFlags are parallel lists that onResult fills, so index i in each belongs to
	 * the same entry; every list except dates and routes is padded with "" so that all stay the
	 * same length.
	 */
	public ArrayList<String> dates = new ArrayList<String>();
	public ArrayList<String> routes = new ArrayList<String>();
	public ArrayList<String> hqs = new ArrayList<String>();
	public ArrayList<String> target1s = new ArrayList<String>();
	public ArrayList<String> bossTargets = new ArrayList<String>();
	public ArrayList<String> target3s = new ArrayList<String>();
	public ArrayList<String> rangeSellings = new ArrayList<String>();
	public ArrayList<String> prodCallTargets = new ArrayList<String>();
	public ArrayList<String> remarks = new ArrayList<String>();
	public ArrayList<String> mccFlags = new ArrayList<String>();
	/**
	 * Bound in onCreate; responseListener shows or hides both according to remarkflg_visible.
	 */
	private TextView remarkText,remarkTitle;
	
	/**
	 * Both adapters are set on this view, and btnExpandCollapsClicked expands and collapses its
	 * groups by index.
	 */
	ExpandableListView listView;
	/**
	 * Year
	 */
	String year;
	/**
	 * Month
	 */
	String month;
	/**
	 * Group headers
	 */
	List<ValueHolder> headers;
	/**
	 * Child rows per header
	 */
	HashMap<ValueHolder, List<ProfileData>> detailMap = new HashMap<ValueHolder, List<ProfileData>>();

	/**
	 * Read from the "Date" extra and only logged.
	 */
	private String date = "";

	/**
	 * Handles the viewMtpPage reply. Any exception thrown while building the list, such as a
	 * NullPointerException from toString on a missing key or a ClassCastException from a row that
	 * is not a map of strings, is caught and shown as an alert with its message.
	 */
	private final ResponseListener responseListener = new ResponseListener() {
		@Override
		public void onResponse(String requestName, HashMap data) {

			try {
				if (requestName.equalsIgnoreCase(AppConstants.viewMtpPage)) {

					// Clears a static flag on MTPSumbitActivity each time this reply arrives.
					MTPSumbitActivity.mtpSubmitted = false;
					// Each element is cast to a map of reply keys such as hedtxt, dtm, hq and rt.
					ArrayList _listdata = (ArrayList) data.get("listdata");

					// Replaced on every reply, so btnExpandCollapsClicked works on the latest
					// group count; until the first reply it is null and the button does nothing.
					headers = new ArrayList<ValueHolder>();
					// Grouping filter...
					HashMap<ValueHolder, List<ProfileData>> detailMap = new HashMap<ValueHolder, List<ProfileData>>();

					// Both flags are passed unchanged to MtpExpandableAdapter.
					String editflg_visible = data.get("editflg_visible")
							.toString();
					String deleteflg_visible = data.get("deleteflg_visible")
							.toString();

					// Remark visibility
					String rmrkVisibilty = data.get("remarkflg_visible").toString();
					// The match ignores case. A non-empty remark is shown and made tappable to
					// open the full text in showRemarkDialog; otherwise "-" is shown.
					if(rmrkVisibilty.equalsIgnoreCase("Yes")){
						if(data.get("remark").toString() != null && !data.get("remark").toString().equals("")){
							remarkText.setText(data.get("remark").toString());
							bindRemarkClick(data.get("remark").toString ());
						}else{
							remarkText.setText("-");
						}
						remarkText.setVisibility(View.VISIBLE);
						remarkTitle.setVisibility(View.VISIBLE);
					}else{
						remarkText.setVisibility(View.GONE);
						remarkTitle.setVisibility(View.GONE);
					}

					// groupNames is only appended to, never cleared, so a repeated reply adds its
					// headings again after the earlier ones.
					for (int i = 0; i < _listdata.size(); i++) {
						String Item = (String) ((HashMap<String, Object>) _listdata
								.get(i)).get("hedtxt");
						groupNames.add(Item);
					}

					// For row i, a new ValueHolder is added to headers only when its heading is
					// new. In that case the inner loops collect every row with the same heading
					// into spdList. For example, with headings "W1", "W1", "W2", row 0 collects
					// both W1 rows, row 1 adds no header and gets an empty list, and row 2
					// collects the W2 row.
					for (int i = 0; i < _listdata.size(); i++) {
						ValueHolder vo = new ValueHolder();
						vo.setValue((String) ((HashMap<String, Object>) _listdata
								.get(i)).get("hedtxt"));
						// Only rows with a non-empty hedtxt not already listed become group
						// headers, so rows that share a heading make one group.
						boolean listed = false;
						for (ValueHolder header : headers)
							listed = listed || header.getValue().equals(vo.getValue());
						if (((HashMap<String, Object>) _listdata.get(i))
								.get("hedtxt") != null
								&& !((String) ((HashMap<String, Object>) _listdata
										.get(i)).get("hedtxt")).equals("") && !listed) {
							headers.add(vo);
						}

						// Because of the identity check against vo, this list is non-empty only
						// when row i just added vo to headers; otherwise it is stored empty under
						// a holder that is not in headers.
						List<ProfileData> spdList = new ArrayList<ProfileData>();
						for (int j = 0; j < _listdata.size(); j++) {
							for (int k = 0; k < headers.size(); k++) {

								if (((String) ((HashMap<String, Object>) _listdata
										.get(j)).get("hedtxt"))
										.equals(headers.get(k).getValue())
										&& headers.get(k) == vo) {
									// Each reply value is stored in a ProfileData setter by
									// position: dtm→token, hq→address, rt→phone, target1→city,
									// target2→state, target3→country, rangsell→zipCode,
									// prodcall→district, msg→street, mccflg→landmark,
									// recordno→fullName. A null or empty value leaves that field
									// unset.
									ProfileData spd = new ProfileData();


									if (((HashMap<String, Object>) _listdata
											.get(j)).get("dtm") != null
											&& !((String) ((HashMap<String, Object>) _listdata
													.get(j)).get("dtm"))
													.equals("")) {
										spd.setToken((String) ((HashMap<String, Object>) _listdata
												.get(j)).get("dtm"));
									}
									if (((HashMap<String, Object>) _listdata
											.get(j)).get("hq") != null
											&& !((String) ((HashMap<String, Object>) _listdata
													.get(j)).get("hq"))
													.equals("")) {
										spd.setAddress((String) ((HashMap<String, Object>) _listdata
												.get(j)).get("hq"));
									}
									if (((HashMap<String, Object>) _listdata
											.get(j)).get("rt") != null
											&& !((String) ((HashMap<String, Object>) _listdata
													.get(j)).get("rt"))
													.equals("")) {
										spd.setPhone((String) ((HashMap<String, Object>) _listdata
												.get(j)).get("rt"));
									}
									if (((HashMap<String, Object>) _listdata
											.get(j)).get("target1") != null
											&& !((String) ((HashMap<String, Object>) _listdata
													.get(j)).get("target1"))
													.equals("")) {
										spd.setCity((String) ((HashMap<String, Object>) _listdata
												.get(j)).get("target1"));
									}
									if (((HashMap<String, Object>) _listdata
											.get(j)).get("target2") != null
											&& !((String) ((HashMap<String, Object>) _listdata
													.get(j)).get("target2"))
													.equals("")) {
										spd.setState((String) ((HashMap<String, Object>) _listdata
												.get(j)).get("target2"));
									}
									if (((HashMap<String, Object>) _listdata
											.get(j)).get("target3") != null
											&& !((String) ((HashMap<String, Object>) _listdata
													.get(j)).get("target3"))
													.equals("")) {
										spd.setCountry((String) ((HashMap<String, Object>) _listdata
												.get(j)).get("target3"));
									}
									if (((HashMap<String, Object>) _listdata
											.get(j)).get("rangsell") != null
											&& !((String) ((HashMap<String, Object>) _listdata
													.get(j)).get("rangsell"))
													.equals("")) {
										spd.setZipCode((String) ((HashMap<String, Object>) _listdata
												.get(j)).get("rangsell"));
									}
									if (((HashMap<String, Object>) _listdata
											.get(j)).get("prodcall") != null
											&& !((String) ((HashMap<String, Object>) _listdata
													.get(j)).get("prodcall"))
													.equals("")) {
										spd.setDistrict((String) ((HashMap<String, Object>) _listdata
												.get(j)).get("prodcall"));
									}
									if (((HashMap<String, Object>) _listdata
											.get(j)).get("msg") != null
											&& !((String) ((HashMap<String, Object>) _listdata
													.get(j)).get("msg"))
													.equals("")) {
										spd.setStreet((String) ((HashMap<String, Object>) _listdata
												.get(j)).get("msg"));
									}
									if (((HashMap<String, Object>) _listdata
											.get(j)).get("mccflg") != null
											&& !((String) ((HashMap<String, Object>) _listdata
													.get(j)).get("mccflg"))
													.equals("")) {
										spd.setLandmark((String) ((HashMap<String, Object>) _listdata
												.get(j)).get("mccflg"));
									}
									if (((HashMap<String, Object>) _listdata
											.get(j)).get("recordno") != null
											&& !((String) ((HashMap<String, Object>) _listdata
													.get(j)).get("recordno"))
													.equals("")) {
										spd.setFullName((String) ((HashMap<String, Object>) _listdata
												.get(j)).get("recordno"));
									}

									spdList.add(spd);
								}

							}
						}
						detailMap.put(vo, spdList);

					}

					// The adapter receives the local detailMap built above, not the field with the
					// same name.
					adapter = new MtpExpandableAdapter(MTPExpListActivity.this,
							headers, detailMap, editflg_visible,
							deleteflg_visible);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();

				}
			} catch (Exception ex) {
				Log.e("MTPSumbitActivity", "Exception: " + ex);
				DialogUtil.showAlert(MTPExpListActivity.this,
						AppConstants.appDisplayName, ex.getMessage(),
						AppConstants.ALERT_BUTTON, null, null, null);

			}

		}
	};
	
	/**
	 * Shows the given text in a custom dialog whose OK text dismisses it.
	 */
	private void showRemarkDialog(String text) 
	{
		LayoutInflater mInflater ;
		 
	    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MTPExpListActivity.this,R.style.MyDialogTheme);
	    ViewGroup viewGroup = (ViewGroup) this.findViewById(android.R.id.content);
	    mInflater = LayoutInflater.from(this);
	    // The content view is passed only so the layout's parameters are resolved; with
	    // attachToRoot false, the dialog view is not added to the activity's layout.
	    View dialogView = mInflater.inflate(R.layout.custom_alert_dialog_remark_layout, viewGroup, false);
	    alertDialog.setView(dialogView);
	    
	    TextView remarkTextTemp = (TextView) dialogView.findViewById(R.id.tv_remark);
	    remarkTextTemp.setText(text);
	    // alertD is final so the OK listener below can dismiss this dialog instance.
	    final AlertDialog alertD=alertDialog.create();
		alertD.show();
		TextView tvOkText = (TextView) dialogView.findViewById(R.id.tv_ok);
		tvOkText.setOnClickListener(new View.OnClickListener() 
		{@Override
			public void onClick(View v) {
			alertD.dismiss();
                      
		}});
	}
	
	/**
	 * Passed to Header.attachActivity and only logs when invoked.
	 */
	private View.OnClickListener headerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.e("", "btnHeaderClickListener...");
		}
	};

	/**
	 * Create Child List
	 */
	private List<ArrayList<HashMap<String, String>>> buildChildData() {

		// Builds one group per date index, each holding a single child map whose keys match the
		// from array in onResult. An entry with route "R1" and target1 "5" gets "Route: R1" and
		// "Target 1: 5". dates drives the loop, so each other list must have at least dates.size()
		// entries or get(i) throws.
		List<ArrayList<HashMap<String, String>>> childData = new ArrayList<ArrayList<HashMap<String, String>>>();

		for (int i = 0; i < dates.size(); i++) {
			ArrayList<HashMap<String, String>> childDataItem = new ArrayList<HashMap<String, String>>();
			{
				HashMap<String, String> child = new HashMap<String, String>();
				child.put("Route", "Route: " + routes.get(i));
				child.put("HQ", "HQ: " + hqs.get(i));
				child.put("Target", "Target 1: " + target1s.get(i));
				child.put("BossTarget", "Target 2: " + bossTargets.get(i));
				child.put("Target3", "Target 3: " + target3s.get(i));
				child.put("Range", "Range Selling: " + rangeSellings.get(i));
				child.put("ProdCallTarget", "Pro. Call Target: "
						+ prodCallTargets.get(i));
				// These two lists are checked by size before use, while the others are not.
				if (mccFlags.size() > i) {
					child.put("MccFlage", "MCC: " + mccFlags.get(i));
				}
				if (remarks.size() > i) {
					child.put("Remarks", "Remarks: " + remarks.get(i));
				}
				childDataItem.add(child);

			}
			childData.add(childDataItem);
		}

		return childData;
	}

	/**
	 * Create Group List
	 */
	private List<HashMap<String, String>> buildGroupData() {

		// One group per groupNames entry under the "colorName" key, which onResult maps to
		// R.id.groupname. SimpleExpandableListAdapter pairs group i with child list i from
		// buildChildData.
		ArrayList<HashMap<String, String>> groupdata = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < groupNames.size(); i++) {
			HashMap<String, String> group = new HashMap<String, String>();
			group.put("colorName", groupNames.get(i));
			groupdata.add(group);
		}

		return groupdata;
	}
	
	/**
	 * The listener keeps the remark string it was given, so the dialog shows the text of the reply
	 * that set it.
	 */
	private void bindRemarkClick(final String data) {
		remarkText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showRemarkDialog(data);
			}
		});
	}

	/** Called when user click on Expand/Collapse Button */
	public void btnExpandCollapsClicked(View v) {
		// The current label decides the action: the expand label expands every group and switches
		// to the collapse label, and any other label collapses every group and switches back.
		Button btnExpCol = (Button) v;

		if (headers != null) {

			if (btnExpCol.getText().toString()
					.equalsIgnoreCase(AppConstants.expandLabel)) {
				btnExpCol.setText(AppConstants.collapseLabel);
				for (int i = 0; i < headers.size(); i++) {
					listView.expandGroup(i);
				}
			} else {
				btnExpCol.setText(AppConstants.expandLabel);
				for (int i = 0; i < headers.size(); i++) {
					listView.collapseGroup(i);
				}

			}
		}

	}

	/**
	 * On Task completed
	 */
	@Override
	public void onResult(String result, String callback) {
		Log.d("MTPSumbitActivity", "onTaskComplete > webserviceCb : " + callback
				+ ", result : " + result);

		// Takes the single character after the first ':' as the status; only "1" is parsed as
		// data. For example, "s:1^dtm:..." gives "1", and anything else goes to the message alert.
		String temp = result.substring(result.indexOf(":") + 1,
				result.indexOf(":") + 2);

		Log.d("MTPSumbitActivity", "onTaskComplete > temp: " + temp);

		if (temp.equals("1")) {

			// Each column is the text between its "^key:" marker and the next marker, and the
			// added number is the marker's length (for example, 5 for "^dtm:"). The columns are
			// parsed in a fixed order, so a missing marker gives indexOf -1 and a bad range that
			// throws StringIndexOutOfBoundsException.
			String tempDate = result.substring(result.indexOf("^dtm:") + 5,
					result.indexOf("^rt:"));
			String tempRoutes = result.substring(result.indexOf("^rt:") + 4,
					result.indexOf("^hq:"));
			String tempHQ = result.substring(result.indexOf("^hq:") + 4,
					result.indexOf("^navtgt:"));
			String temptgt1 = result.substring(
					result.indexOf("^navtgt:") + 8,
					result.indexOf("^bosstgt:"));
			// target3 may be absent. When "^target3:" is not found (-1) or comes before
			// "^bosstgt:", the boss column ends at "^rangsell:" instead.
			String tempBooss = result.substring(
					result.indexOf("^bosstgt:") + 9,
					result.indexOf("^target3:") > result.indexOf("^bosstgt:")
							? result.indexOf("^target3:")
							: result.indexOf("^rangsell:"));
			String tempTarget3 = result.substring(
					result.indexOf("^target3:") + 9,
					result.indexOf("^rangsell:"));
			String tempRange = result.substring(
					result.indexOf("^rangsell:") + 10,
					result.indexOf("^prodcall:"));
			String tempProdCall = result.substring(
					result.indexOf("^prodcall:") + 10, result.indexOf("^msg:"));
			String tempRemark = result.substring(result.indexOf("^msg:") + 5,
					result.indexOf("^mccflg:"));
			// The mccflg column runs to two characters before the end of the reply, dropping its
			// last two characters.
			String tempMccFlage = result.substring(
					result.indexOf("^mccflg:") + 8, result.length() - 2);

			// Each column holds '#'-separated values. StringTokenizer returns no empty token
			// between adjacent '#' characters, so token k of every column lines up only when each
			// value is present.
			StringTokenizer stkDate = new StringTokenizer(tempDate, "#");
			StringTokenizer stkRooutes = new StringTokenizer(tempRoutes, "#");
			StringTokenizer stkHQ = new StringTokenizer(tempHQ, "#");
			StringTokenizer stktgt1 = new StringTokenizer(temptgt1, "#");
			StringTokenizer stkBooss = new StringTokenizer(tempBooss, "#");
			StringTokenizer stkTarget3 = new StringTokenizer(tempTarget3, "#");
			StringTokenizer stkRange = new StringTokenizer(tempRange, "#");
			StringTokenizer stkProdCall = new StringTokenizer(tempProdCall, "#");
			StringTokenizer stkRemark = new StringTokenizer(tempRemark, "#");
			StringTokenizer stkMccFlage = new StringTokenizer(tempMccFlage, "#");

			// One entry is added per date/route pair and stops when either runs out. Shorter
			// columns are padded with "" so every list keeps the same length as dates.
			while (stkDate.hasMoreTokens() && stkRooutes.hasMoreTokens()) {

				dates.add(stkDate.nextToken());
				routes.add(stkRooutes.nextToken());
				if (stkHQ.hasMoreTokens()) {
					hqs.add(stkHQ.nextToken());
				} else {
					hqs.add("");
				}

				if (stktgt1.hasMoreTokens()) {
					target1s.add(stktgt1.nextToken());
				} else {
					target1s.add("");
				}

				if (stkBooss.hasMoreTokens()) {
					bossTargets.add(stkBooss.nextToken());
				} else {
					bossTargets.add("");
				}

				if (stkTarget3.hasMoreTokens()) {
					target3s.add(stkTarget3.nextToken());
				} else {
					target3s.add("");
				}

				if (stkRange.hasMoreTokens()) {
					rangeSellings.add(stkRange.nextToken());
				} else {
					rangeSellings.add("");
				}
				if (stkProdCall.hasMoreTokens()) {
					prodCallTargets.add(stkProdCall.nextToken());
				} else {
					prodCallTargets.add("");
				}

				if (stkRemark.hasMoreTokens()) {
					remarks.add(stkRemark.nextToken());
				} else {
					remarks.add("");
				}

				if (stkMccFlage.hasMoreTokens()) {
					mccFlags.add(stkMccFlage.nextToken());
				} else {
					mccFlags.add("");
				}

			}

			String[] from;
			int[] to;

			// from and to must match in order: key n fills the view with id n in mtp_child_row,
			// for example "HQ" goes to R.id.txtMtpHQ.
			from = new String[] { "Route", "HQ", "Target", "BossTarget",
					"Target3", "Range", "ProdCallTarget", "MccFlage", "Remarks" };
			to = new int[] { R.id.txtMtpRout, R.id.txtMtpHQ, R.id.txtMtpTarget,
					R.id.txtMtpBossTarget, R.id.txtMtpTraget3, R.id.txtMtpRange,
					R.id.txtMtpProdCallTarget, R.id.txtMccFlage,
					R.id.txtMtpRemarks };

			SimpleExpandableListAdapter mtpAdapter = new SimpleExpandableListAdapter(
					this, buildGroupData(), R.layout.group_row,
					new String[] { "colorName" },
					new int[] { R.id.groupname }, buildChildData(),
					R.layout.mtp_child_row, from, to);
			listView.setAdapter(mtpAdapter);

		} else {

			// MessageParser takes the message to show from the reply, with "MTP not found." passed
			// as the default.
			String Msg = MessageParser.extractMessage(result,"MTP not found.");
			DialogUtil.showAlert(this, "Field Planner", Msg, "OK", null, null, null);

		}

	}

	/**
	 * Sends the year and month from the intent extras, which are null if no extras were given. The
	 * reply arrives in responseListener under the viewMtpPage name.
	 */
	public void loadMtpData() {

		HashMap<String, Object> userInfo = new HashMap<String, Object>();
		userInfo.put("req", "40");
		userInfo.put("un", SessionPreferences.getUserName());
		userInfo.put("mtpyear", year);
		userInfo.put("mtpmonth", month);

		RequestHelper2 requestHelper2 = new RequestHelper2(MTPExpListActivity.this, responseListener);
		requestHelper2.sendRequest(AppConstants.viewMtpPage, userInfo);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.newmtpexplistactivity);

		// Views must be bound before loadMtpData, because the reply writes to remarkText and
		// listView.
		header = (Header) findViewById(R.id.headerMTPView);
		remarkText = (TextView) findViewById(R.id.tv_remark);
		remarkTitle =(TextView) findViewById(R.id.tv_title_remark);
		header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
		header.attachActivity(this, headerClickListener,
				"Back",
				"RGTBTNTITLE", "MTP");

		Bundle bundle = this.getIntent().getExtras();
		// Without extras, date stays "" and year and month stay null.
		if (bundle != null) {
			date = bundle.getString("Date");
			year = bundle.getString("Year");
			month = bundle.getString("Month");
		}
		Log.e("MTPSumbitActivity", "onCreate > date : " + date);

		listView = (ExpandableListView) findViewById(R.id.lvExp);
		loadMtpData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// On first start this follows onCreate, so loadMtpData is called once from each.
		loadMtpData();
	}

}
