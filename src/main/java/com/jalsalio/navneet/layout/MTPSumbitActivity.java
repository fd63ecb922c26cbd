/*
 * Collects one MTP entry (date, HQ, route, three targets, range selling, call target, remarks and
 * an MCC flag) and posts it either as a new record or, when an Edit extra is present, as an update
 * to an existing record. onCreate binds the views and copies any records from the Header extra
 * into mtpRecords. It then fills the form from them and requests the route list (req 37) and the
 * target brand list (req 116). Route and new-record replies go to submitCallback, update replies
 * to updateCallback and brand replies to targetsCallback, while onResult parses caret-delimited
 * replies tagged UpdateRoutes or Submit. The spinner listener writes selectedHq and
 * selectedRouteId, which the submit listener reads when it builds the post.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.model.ProfileData;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.MessageParser;
import com.jalsalio.navneet.util.ResponseCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Form for entering one MTP record, or for updating an existing one when started with an "Edit"
 * extra. Route lists and results arrive through submitCallback, updateCallback and
 * targetsCallback, as well as through onResult.
 */
public class MTPSumbitActivity extends Activity implements ResponseCallback<String> {
	private Button dateButton = null;
	private ArrayList<ProfileData> headerRecords = new ArrayList<>();
	Map headerMap = new HashMap();
	/**
	 * Compared against a CloseClickListener's action; only an action equal to 22 can set RESULT_OK
	 * before finishing.
	 */
	private int closeRequestCode = 22;
	/**
	 * Static, so it outlives this instance; it is set true only when a dialog whose action equals
	 * closeRequestCode is answered with the positive button.
	 */
	public static boolean mtpSubmitted = false;
	private CheckBox mccCheckBox =null;
	/**
	 * Brand text for each target, filled by targetsCallback and shown by the matching info icon;
	 * it stays empty until that reply arrives, so an earlier tap shows an empty alert.
	 */
	private String target1Brand="";
	private String target2Brand="";
	private String target3Brand="";
	private ImageView targetInfoIcon1;
	private ImageView targetInfoIcon2;
	private ImageView targetInfoIcon3;

	/**
	 * One listener serves both spinners and tells them apart by reference. The position indexes
	 * hqOptions or routeIds, so routeIds must be the array the route adapter was built from; both
	 * places that set a route adapter assign routeIds and routeNames together to keep them
	 * aligned.
	 */
	private AdapterView.OnItemSelectedListener routeSelectListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View selectedView, int position, long id) {
			Log.d("MTPSumbitActivity", "onItemSelected > position: " + position);
			if (adapterView == hqSpinner) {
				selectedHq = hqOptions[position];
			}
			else
				if (adapterView == routeSpinner) {
					selectedRouteId = routeIds[position];
				}
			Log.d("MTPSumbitActivity", "onItemSelected > selHQ : " + selectedHq + ", selMTPRoute : " + selectedRouteId);
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	};
	
	/**
	 * Builds the form post from the current widgets plus selectedRouteId and selectedHq. The MCC
	 * checkbox becomes "Y" or "N", and the date is sent as the button's text.
	 */
	private View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			HashMap postData = new HashMap();
			postData.put("un", SessionPreferences.getUserName());
			postData.put("rtid", selectedRouteId);
			postData.put("hq", selectedHq);
			postData.put("target1", targetEdit.getText().toString());
			postData.put("target2", bossTargetEdit.getText().toString());
			postData.put("target3", bossTarget3Edit.getText().toString());
			postData.put("rangsell", rangeSellingEdit.getText().toString());
			postData.put("prodcall", callTargetEdit.getText().toString());
			postData.put("msg", remarksEdit.getText().toString());
			String mccValue = "N";
			if (mccCheckBox.isChecked()) {
				mccValue = "Y";
			}
			postData.put("mccflg", mccValue);
			// editFlag starts as "" and is then replaced by the Edit extra, which is null when the
			// intent has none; only null sends a new record, and any other value, even empty,
			// sends an update.
			if (editFlag!=null)
			{

				// The update uses req 113, sends the date under mtpdate and the recordNo taken
				// from the record in fillForm, and its reply goes to updateCallback.
				postData.put("req", "113");
				postData.put("mtpdate", dateButton.getText().toString());
				postData.put("recordno", recordNo);
				RequestHelper2 request = new RequestHelper2(MTPSumbitActivity.this, updateCallback);
				request.sendRequest(AppConstants.editMtpPage,postData);
			}
			else {
				// A new record uses req 38 and sends the date under dtm; its reply goes to
				// submitCallback, which matches it by submitMtpPage.
				postData.put("req", "38");
				postData.put("dtm", dateButton.getText().toString());
				RequestHelper2 request = new RequestHelper2(MTPSumbitActivity.this, submitCallback);
				request.sendRequest(AppConstants.submitMtpPage,postData);
			}
		}
	};
	/**
	 * Every iteration overwrites the same widgets, so when several records were passed the last
	 * one is what shows. The date comes from getToken, the HQ from getAddress, the three targets
	 * from getCity, getState and getCountry, range selling from getZipCode, call target from
	 * getDistrict and remarks from getStreet.
	 */
	private void fillForm() {
		for (int i=0;i<mtpRecords.size();i++){
			dateButton.setText(mtpRecords.get(i).getToken());
			// setPrompt only sets the dropdown title; the HQ is selected here and the route once the
			// route list arrives, and the spinner listener then sets selectedRouteId and selectedHq.
			routeSpinner.setPrompt(mtpRecords.get(i).getPhone());
			hqSpinner.setPrompt(mtpRecords.get(i).getAddress());
			// Selects the HQ by matching the record's text exactly against hqOptions.
			hqSpinner.setSelection(Arrays.asList(hqOptions).indexOf(mtpRecords.get(i).getAddress()));
			targetEdit.setText(mtpRecords.get(i).getCity());
			bossTargetEdit.setText(mtpRecords.get(i).getState());
			bossTarget3Edit.setText(mtpRecords.get(i).getCountry());
			bossTarget3Edit.setText(mtpRecords.get(i).getCountry());
			rangeSellingEdit.setText(mtpRecords.get(i).getZipCode());
			callTargetEdit.setText(mtpRecords.get(i).getDistrict());
			remarksEdit.setText(mtpRecords.get(i).getStreet());
			// Kept for the update post, where it is sent as recordno.
			recordNo=mtpRecords.get(i).getFullName();
			// A value of "Y" checks the box and any other value unchecks it; null or the literal
			// text "null" leaves the checkbox unchanged.
			if (mtpRecords.get(i).getLandmark()!=null&& !mtpRecords.get(i).getLandmark().equals("null"))
			{
				if (mtpRecords.get(i).getLandmark().equals("Y"))
					mccCheckBox.setChecked(true);
				else
					mccCheckBox.setChecked(false);
			}

		}


	}
	/**
	 * Handles both the route list reply and the new-record reply, matched by page name. Any
	 * exception, including a failed cast on a reply of unexpected shape, is logged and shown as an
	 * alert with its message.
	 */
	private final ResponseListener submitCallback = new ResponseListener() {
		@Override
		public void onResponse(String page, HashMap data) {
			try {
				if (page.equalsIgnoreCase(AppConstants.updateMtpRoutesPage) == true) {
					// Each list entry is a map holding "rtid" and "rt"; if listroute is missing,
					// the previous arrays and adapter stay as they were.
					ArrayList listRoutes = (ArrayList)data.get("listroute");
					if (listRoutes != null)
					{
						routeIds = new String[listRoutes.size()];
						routeNames = new String[listRoutes.size()];
						
						for (int i=0; i<listRoutes.size(); i++) {
							HashMap rt = (HashMap)listRoutes.get(i);
							routeIds[i] = (String)rt.get("rtid");
							routeNames[i] = (String)rt.get("rt");
						}
						ArrayAdapter adapterMTPRoutes = new ArrayAdapter(MTPSumbitActivity.this, android.R.layout.simple_spinner_item, routeNames);
						adapterMTPRoutes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						routeSpinner.setAdapter(adapterMTPRoutes);
						routeSpinner.setOnItemSelectedListener(routeSelectListener);
						if (editFlag != null) {
							// In edit mode fillForm stored the record's route name as the route
							// spinner's prompt before this request was sent, so here the route
							// with that exact name is selected once the names exist.
							routeSpinner.setSelection(Arrays.asList(routeNames).indexOf(routeSpinner.getPrompt().toString()));
						}
					}
				}
				else
					if (page.equalsIgnoreCase(AppConstants.submitMtpPage) == true) {
						// On success the target, range selling and call fields are cleared, while
						// remarks, MCC, HQ and route keep their values. The date then moves
						// forward one day through addDaysToDate.
						targetEdit.setText("");
						bossTargetEdit.setText("");
						rangeSellingEdit.setText("");
						callTargetEdit.setText("");
						bossTarget3Edit.setText("");
						dateButton.setText(NavneetApp.addDaysToDate(dateButton.getText().toString(), 1));

						DialogUtil.showAlert(MTPSumbitActivity.this, "Navneet", "MTP succesfully submitted.", "OK", null,null,null);
					}
			} catch (Exception e) {
				Log.e("MTPSumbitActivity", "Exception: " + e);
				DialogUtil.showAlert(MTPSumbitActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
			}
		}
	};
	/**
	 * Dispatches by view id. The date button builds a fresh picker through onCreateDialog on every
	 * tap, and each info icon shows its stored brand text.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.e("MTPSumbitActivity", "btnClickListener...");
			if(v.getId()==R.id.btnMtpDate)
				onCreateDialog(1).show();
			else if(v.getId()==R.id.iv_info_target1)
				DialogUtil.showAlert(MTPSumbitActivity.this, "Navneet", target1Brand, "OK", null,null,null);
			else if(v.getId()==R.id.iv_info_target2)
				DialogUtil.showAlert(MTPSumbitActivity.this, "Navneet", target2Brand, "OK", null,null,null);
			else if(v.getId()==R.id.iv_info_target3)
				DialogUtil.showAlert(MTPSumbitActivity.this, "Navneet", target3Brand, "OK", null,null,null);
		};
	};
	
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// DatePicker reports the month zero-based, and it is passed to formatDate unchanged.
			String dateStr = NavneetApp.formatDate(dayOfMonth, monthOfYear, year);
			dateButton.setText(dateStr);
		}
	};
	
	private Header header = null;
	/**
	 * Index 0 is the default that onCreate assigns to selectedHq before any selection.
	 */
	private String[] hqOptions = {"HQ", "Ex. HQ", "NH"};
	private String[] routeIds=null;
	private String[] routeNames=null;
	private Spinner hqSpinner = null;
	private Spinner routeSpinner = null;
	private EditText targetEdit = null;
	private EditText bossTargetEdit = null;
	private EditText rangeSellingEdit = null;
	private EditText callTargetEdit = null;
	private EditText remarksEdit = null;
	private EditText bossTarget3Edit = null;
	private String selectedHq = "";
	private String selectedRouteId = "";
	private String recordNo="";
	private String editFlag="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mtpsubmitactivity);
		
		header = (Header)findViewById(R.id.headerMTP);
		header.setButtonsVisibility(View.VISIBLE, View.VISIBLE);
		header.attachActivity(this, submitListener,  "Back", "Submit", "MTP");
		
		dateButton = (Button)findViewById(R.id.btnMtpDate);
		dateButton.setOnClickListener(clickListener);
		dateButton.setText(NavneetApp.getCurrentDate());
		
		mccCheckBox = (CheckBox)findViewById(R.id.cbMcc);
		targetEdit = (EditText)findViewById(R.id.editMTPTarget);
		bossTargetEdit = (EditText)findViewById(R.id.editMTPBossTarget);
		rangeSellingEdit = (EditText)findViewById(R.id.editMTPRangeSelling);
		callTargetEdit  = (EditText)findViewById(R.id.editMTPCallTarget);
		remarksEdit = (EditText)findViewById(R.id.editMTPRemarks);
		bossTarget3Edit = (EditText)findViewById(R.id.editMTPBossTarget3);

		targetInfoIcon1 = (ImageView)findViewById(R.id.iv_info_target1);
		targetInfoIcon2 = (ImageView)findViewById(R.id.iv_info_target2);
		targetInfoIcon3 = (ImageView)findViewById(R.id.iv_info_target3);
		
		targetInfoIcon1.setOnClickListener(clickListener);
		targetInfoIcon2.setOnClickListener(clickListener);
		targetInfoIcon3.setOnClickListener(clickListener);
		
		hqSpinner = (Spinner)findViewById(R.id.spinnerHQ);
		routeSpinner = (Spinner)findViewById(R.id.spinnerMTPRoutes);
		
		// selectedHq gets a value before any spinner event; selectedRouteId stays "" until a route
		// list loads.
		selectedHq = hqOptions[0];
		ArrayAdapter adapterHQ = new ArrayAdapter(this, android.R.layout.simple_spinner_item, hqOptions);
		adapterHQ.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		hqSpinner.setAdapter(adapterHQ);
		hqSpinner.setOnItemSelectedListener(routeSelectListener);
		Bundle extra = getIntent().getExtras();
		try {
			if (getIntent() != null){
				// If the Header extra is absent, headerMap is null and values() throws on the next
				// line, and the catch below absorbs it. By then editFlag has already been read,
				// and the route and target requests below still go out.
				headerMap = (Map) getIntent().getSerializableExtra("Header");
				 editFlag = getIntent().getStringExtra("Edit");
				headerRecords = new ArrayList<ProfileData>(headerMap.values());
				// Copies the eleven fields that fillForm and the spinners use into fresh
				// ProfileData objects, adding each one to mtpRecords.
				for (int j = 0; j < headerRecords.size(); j++) {
					ProfileData profile = new ProfileData();
					profile.setToken(headerRecords.get(j).getToken());
					profile.setFullName(headerRecords.get(j).getFullName());
					profile.setLandmark(headerRecords.get(j).getLandmark());
					profile.setStreet(headerRecords.get(j).getStreet());
					profile.setDistrict(headerRecords.get(j).getDistrict());
					profile.setZipCode(headerRecords.get(j).getZipCode());
					profile.setPhone(headerRecords.get(j).getPhone());
					profile.setAddress(headerRecords.get(j).getAddress());
					profile.setCity(headerRecords.get(j).getCity());
					profile.setState(headerRecords.get(j).getState());
					profile.setCountry(headerRecords.get(j).getCountry());
					mtpRecords.add(profile);

				}
				// Runs before the route request is sent, so the route prompt is already set for
				// the edit-mode lookup in submitCallback.
				fillForm();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
			
		// The route list request (req 37) is answered under updateMtpRoutesPage, which
		// submitCallback checks for.
		HashMap postData = new HashMap();
		postData.put("req", "37");
		postData.put("un", SessionPreferences.getUserName());

		RequestHelper2 request = new RequestHelper2(MTPSumbitActivity.this, submitCallback);
		request.sendRequest(AppConstants.updateMtpRoutesPage,postData);
		loadTargets();
	}
	/**
	 * Requests brand details for the three targets (req 116); the reply goes to targetsCallback.
	 */
	private void loadTargets(){
		HashMap postData = new HashMap();
		postData.put("req", "116");
		postData.put("un", SessionPreferences.getUserName());

		RequestHelper2 request = new RequestHelper2(MTPSumbitActivity.this, targetsCallback);
		request.sendRequest(AppConstants.targetInfoPage,postData);
	}
	private final ResponseListener targetsCallback = new ResponseListener() {
		@Override
		public void onResponse(String page, HashMap data) {
			try {
				if (page.equalsIgnoreCase(AppConstants.targetInfoPage) == true) {
					ArrayList listData = (ArrayList)data.get("listdata");
					if (listData != null)
					{
						for (int i=0; i<listData.size(); i++) {
							// Each entry's target label chooses which brand field to fill, and
							// labels other than the three are ignored. A later entry with the same
							// label overwrites an earlier one, and an entry without "target"
							// throws, which the catch turns into an alert.
							if (((String)((HashMap)listData.get(i)).get("target")).equals("Target 1")){
								target1Brand=(String)((HashMap)listData.get(i)).get("brand");
							}

							else
							if (((String)((HashMap)listData.get(i)).get("target")).equals("Target 2")){
								target2Brand=(String)((HashMap)listData.get(i)).get("brand");
							}

							else
							if (((String)((HashMap)listData.get(i)).get("target")).equals("Target 3")){
								target3Brand=(String)((HashMap)listData.get(i)).get("brand");
							}

						}

					}
				}

			} catch (Exception e) {
				Log.e("MTPSumbitActivity", "Exception: " + e);
				DialogUtil.showAlert(MTPSumbitActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
			}
		}
	};
	/**
	 * Handles only the editMtpPage reply: it clears the fields and advances the date like a new
	 * submit, then shows a success alert with a close handler.
	 */
	private final ResponseListener updateCallback = new ResponseListener() {
		@Override
		public void onResponse(String page, HashMap data) {
			try {
				if (page.equalsIgnoreCase(AppConstants.editMtpPage) == true) {
					targetEdit.setText("");
					bossTargetEdit.setText("");
					rangeSellingEdit.setText("");
					callTargetEdit.setText("");
					bossTarget3Edit.setText("");
					dateButton.setText(NavneetApp.addDaysToDate(dateButton.getText().toString(), 1));

					// Action 1 matches neither closeRequestCode nor -1, so when DialogUtil invokes
					// this handler the activity finishes without setting a result or mtpSubmitted.
					DialogUtil.showAlert(MTPSumbitActivity.this, "Navneet", "MTP Update Successfully.", "OK", null,null,new CloseClickListener(1));
				}
			} catch (Exception e) {
				Log.e("MTPSumbitActivity", "Exception: " + e);
				DialogUtil.showAlert(MTPSumbitActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
			}
		}
	};
	@Override
	protected Dialog onCreateDialog(int id) {
		return new DatePickerDialog(this,R.style.AppDialogTheme,dateSetListener ,
				NavneetApp.getCurrentYear(),
				NavneetApp.getCurrentMonth(),
				NavneetApp.getCurrentDay());
	}
	/**
	 * Declared after onCreate in the source, but like every field initializer it runs during
	 * construction, before onCreate adds to it.
	 */
	private ArrayList<ProfileData> mtpRecords = new ArrayList <ProfileData>();
	@Override
	public void onResult(String result, String webserviceCb) {
		Log.d("MTPSumbitActivity", "onTaskComplete > webserviceCb : " + webserviceCb + ", result : " + result);
		// The status is the single character right after the first colon: a reply such as
		// "^res:1^..." gives "1". With no colon, indexOf returns -1 and the first character is
		// taken instead.
		String temp=result.substring(result.indexOf(":")+1,result.indexOf(":")+2); 
		Log.d("MTPSumbitActivity", "onTaskComplete > temp: " + temp);
		if (temp.equals("1")) {
			if (webserviceCb.equalsIgnoreCase("UpdateRoutes")) {
				// The ids lie between "rtid:" and "^rt:", and the names run from after the first
				// "rt:" to the second-last character, dropping the closing delimiter. Both are
				// split on "#", so "rtid:7#9^rt:A#B^" gives ids [7, 9] and names [A, B].
				int indx1= result.indexOf("rtid:");
				int indx2 = result.indexOf("^rt:");
				String rtid = result.substring(indx1+5,indx2);
				int indx3 = result.indexOf("rt:");
				String rt = result.substring(indx3+3,result.length()-1);
				routeIds=rtid.split("#");
				routeNames=rt.split("#");
				// Defaults to the first id, which matches position 0 of the new adapter.
				selectedRouteId = routeIds[0];
				ArrayAdapter adapterMTPRoutes = new ArrayAdapter(this, android.R.layout.simple_spinner_item, routeNames);
				adapterMTPRoutes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				routeSpinner.setAdapter(adapterMTPRoutes);
				routeSpinner.setOnItemSelectedListener(routeSelectListener);
			}
			else if (webserviceCb.equalsIgnoreCase("Submit")) {
				targetEdit.setText("");
				bossTargetEdit.setText("");
				rangeSellingEdit.setText("");
				callTargetEdit.setText("");
				bossTarget3Edit.setText("");
				dateButton.setText(NavneetApp.addDaysToDate(dateButton.getText().toString(), 1));
				DialogUtil.showAlert(MTPSumbitActivity.this, "Navneet", "MTP succesfully submitted.", "OK", null,null,null);
			}
		}
		else {
			Log.e("MTPSumbitActivity", "onTaskComplete > else...");
			// Any status other than "1" shows the message that MessageParser extracts from the
			// reply.
			DialogUtil.showAlert(MTPSumbitActivity.this, "Navneet", MessageParser.extractMessage(result, ""), "OK", null,null,null);
		}
	}
	/**
	 * With action equal to closeRequestCode, the positive button sets mtpSubmitted and RESULT_OK
	 * and then finishes, while any other button does nothing. An action of -1 does nothing, and
	 * every other action finishes at once.
	 */
	private class CloseClickListener implements DialogInterface.OnClickListener {
		 int dialogAction = 0;

		public CloseClickListener(int action) {
			this.dialogAction = action;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (dialogAction == closeRequestCode) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					mtpSubmitted = true;
					Intent anIntent = new Intent();
					setResult(Activity.RESULT_OK, anIntent);
				} else
					return;
			} else if (dialogAction == -1) {
				return;
			}
			finish();
		}
	}

}
