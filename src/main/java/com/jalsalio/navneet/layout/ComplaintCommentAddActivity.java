/*
 * Lets the user post text and optional images against one complaint, either as a plain comment
 * (sender 1) or as an approval with a chosen status (any other sender). onCreate reads the mode
 * and complaint ID from the launching Intent; outside comment mode it asks the server for the
 * status list, and the reply fills the spinner through populateStatusSpinner. The submit listener
 * validates the input, builds one JSON payload with Base64 images and posts it to the comment or
 * approve page. The shared responseListener routes each reply by page type and closes the screen
 * after a successful post, while statusList and selectedStatusCode carry state from the spinner
 * callbacks to submit.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.ImagePickerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplaintCommentAddActivity extends Activity{
	
	//UI
	private Header header = null;
	/**
	 * Row holding the status spinner; it is hidden in comment mode, where no status is needed.
	 */
	private LinearLayout approveTypeLayout = null;
	private Spinner statusSpinner  = null;
	private ImagePickerView imagePicker = null;
	private EditText feedbackEdit = null;
	private Button submitButton = null;;
	
	//Values
	ArrayList<HashMap<String,String>> statusList = null;
	
	//Values
	private String complaintId = null;
	/**
	 * Stays 0 when the Intent has no "Sender" extra, and every value other than 1 takes the
	 * approve path: status required, approve request code and page.
	 */
	private int sender = 0;
	/**
	 * Null until a real status is picked, and set back to null whenever the placeholder row is
	 * chosen.
	 */
	private String selectedStatusCode = null;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Call the superclass method first
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results with any other request code are ignored here, so the picker only sees the result
		// it asked for.
		if (requestCode == 412){
			imagePicker.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Validates the input, then either sends one request or shows the first failing message; it
	 * never does both.
	 */
	private OnClickListener submitClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			String strMsg = null;
			
			// Checks run in this order and stop at the first failure: complaint ID, then status
			// (only when sender is not 1), then non-empty text.
			if(complaintId == null || complaintId.length() <= 0){
				strMsg = "Error: Complaint ID not found!";
			}else if(sender != 1 && (selectedStatusCode == null || selectedStatusCode.length() <= 0)){
				strMsg = "Please select status!";
			}else if(feedbackEdit.getText().toString().length() <= 0){
				strMsg = "Please add your comments!";
			}else{
				try {
					
					// Both modes share "un", "Complaintid" and "listimage"; comment mode adds
					// "Comments", while approve mode adds the status code and sends the text as
					// "remarks".
					JSONObject params = new JSONObject();
					
					params.put("un",SessionPreferences.getUserNameValue());
					params.put("Complaintid",complaintId);
					if(sender == 1){
						params.put("req",AppConstants.screenCode89);
						params.put("Comments",feedbackEdit.getText());
					}else{
						params.put("req",AppConstants.screenCode88);
						params.put("Complaint_StatusType_code",selectedStatusCode);
						params.put("remarks",feedbackEdit.getText());
					}
					
					JSONArray listImage = new JSONArray();			
					
					// Each picked Uri is decoded, scaled to the session image dimension and
					// Base64-encoded into {"imagestr": ...}; with no images an empty array is
					// still sent, and one unreadable image aborts the whole submit into the catch
					// below.
					for (Uri uri : imagePicker.getImageUris()) {
						
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);				
						bitmap = NavneetApp.scaleBitmap(bitmap, SessionPreferences.getImageDimension(), true);
						
						JSONObject imgParam = new JSONObject();
						imgParam.put("imagestr", NavneetApp.encodeBitmapToBase64(bitmap));
						
						listImage.put(imgParam);
					}
					params.put("listimage", listImage);			
					
					// The server receives the JSON object wrapped under the single key
					// "json_data".
					HashMap<String, Object> request = new HashMap<String, Object>();		
					request.put("json_data", params);
					
					RequestHelper2 requestHelper2 = new RequestHelper2(ComplaintCommentAddActivity.this, responseListener);
					// The page is chosen by the same sender test as the request code, so the reply
					// type matches one of responseListener's branches.
					requestHelper2.sendRequest((sender == 1) ? AppConstants.complaintCommentAddPage:AppConstants.complaintApprovePage, request);						
					
				} catch (Exception e) {
					Log.e("ComplaintCommentAddAct", "Exception: " + e);
					DialogUtil.showAlert(ComplaintCommentAddActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
				}
				// Returning here keeps the validation message below from showing after a request
				// was sent or an alert was shown.
				return;
			}
			
			DialogUtil.showMessage(ComplaintCommentAddActivity.this, strMsg);
		}
	};
	

	/**
	 * Shared by the status-list fetch and the submit; it decides what to do from the page type
	 * passed back, and any other type is ignored.
	 */
	private final ResponseListener responseListener = new ResponseListener() {
		
		@Override
		public void onResponse(String type, HashMap result)
		{			
			try {
				if (type.equalsIgnoreCase(AppConstants.complaintStatusApproveUpdatePage)) {				
					
					// An unchecked cast; a reply without a usable "listdata" list fails inside the
					// try and surfaces as an alert.
					statusList = (ArrayList<HashMap<String,String>>)result.get("listdata");
					populateStatusSpinner(statusSpinner, statusList);
				}else if(type.equalsIgnoreCase(AppConstants.complaintCommentAddPage)){
					
					DialogUtil.showMessage(ComplaintCommentAddActivity.this, "Comment added succesfully.", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
				}
				else if (type.equalsIgnoreCase(AppConstants.complaintApprovePage)) {
					DialogUtil.showMessage(ComplaintCommentAddActivity.this, "Status updated succesfully.", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
				}
			}catch (Exception e) {
				Log.e("ComplaintCommentAddAct", "Exception: " + e);
				DialogUtil.showAlert(ComplaintCommentAddActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
			}	
			
		}	
	
	};
	
	/**
	 * Index 0 is a placeholder and the server rows follow in order, so spinner position i+1 shows
	 * list row i.
	 */
	private void populateStatusSpinner(Spinner spin, ArrayList<HashMap<String,String>> list){
		
		ArrayList<String>statusNames = new ArrayList<String>();
		
		statusNames.add("Select Status");
		
		for (int i = 0; i < list.size(); i++) {
			statusNames.add(list.get(i).get("Complaint_StatusType").toString());
		}
		
		String strArray[] = statusNames.toArray(new String[statusNames.size()]);
			
		spin.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item,strArray) {
			
			@Override
		    public View getDropDownView(int position, View convertView,ViewGroup parent) {
		        View v = super.getDropDownView(position, convertView, parent);
		        
		        ((TextView) v).setTextColor((position == 0) ? Color.GRAY : Color.BLACK);
		       
		        return v;
		    }
		});
		
		spin.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> dialog, View v, int pos,
					long arg3) {
				
				// Shift past the placeholder: position 3 reads statusList.get(2), while position 0
				// gives -1 and clears the code, which submit rejects for any sender but 1.
				pos--;
				
				// Reads the field statusList, not the list parameter; they are the same object
				// when called from responseListener.
				selectedStatusCode = (pos < 0) ? null : statusList.get(pos).get("Complaint_StatusType_code").toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
	}
	
	/**
	 * The reply arrives in responseListener under complaintStatusApproveUpdatePage and fills the
	 * spinner.
	 */
	public void requestStatusList(){	
		
		HashMap<String, Object> params = new HashMap<String, Object>();		
		params.put("req", AppConstants.screenCode95);	
		params.put("un", SessionPreferences.getUserName());		
		
		RequestHelper2 requestHelper = new RequestHelper2(ComplaintCommentAddActivity.this, responseListener);
		requestHelper.sendRequest(AppConstants.complaintStatusApproveUpdatePage, params);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.complaintcommentaddactivity);
		
		try {
			
			// Sender: 1 = add comment, 2 = approve
			if (getIntent().hasExtra("Sender")) {
				// The default of 1 applies only if the extra exists but is not an int; a missing
				// extra leaves sender at 0.
				sender = getIntent().getIntExtra("Sender", 1);
			}
			
			if (getIntent().hasExtra("Complaintid")) {
				complaintId = getIntent().getStringExtra("Complaintid");
			}
			
		} catch (Exception e) {
			// Clearing the ID makes submit stop at the "Complaint ID not found" check instead of
			// posting.
			complaintId = null;
		}
		
		header = (Header)findViewById(R.id.header);
		header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
		
		if(sender == 1){
			header.attachActivity(this, null, "Back", "", "Add Comments");
		}else{
			header.attachActivity(this, null, "Back", "", "Approve");
		}
		
		approveTypeLayout = (LinearLayout) findViewById(R.id.linApproveType);
		statusSpinner = (Spinner)findViewById(R.id.spnrApproveType);
		imagePicker = (ImagePickerView)findViewById(R.id.imagePickerView);
		feedbackEdit = (EditText)findViewById(R.id.editFeedBack);
		
		submitButton = (Button)findViewById(R.id.btnSubmitFeedBack);	
		submitButton.setOnClickListener(submitClickListener);
		
		// Comment mode never fetches statuses, which matches submit skipping the status check when
		// sender is 1.
		if(sender == 1){
			approveTypeLayout.setVisibility(View.GONE);
		}else{
			requestStatusList();
		}
		
	}
}
