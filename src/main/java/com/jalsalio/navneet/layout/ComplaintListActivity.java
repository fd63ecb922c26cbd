/*
 * Shows complaint records from a web service, filtered by a date range, a search type, a
 * suggestion type and a status. onCreate sets both dates to the current month's bounds and sends
 * three lookup requests. Each lookup callback stores its records in a field and fills the matching
 * spinner. Spinner selections and date picks write a code or date into shared state and then call
 * loadComplaints, which sends that state and rebinds the list in webServiceCallback. Tapping a row
 * opens a comments screen with that row's map, and a toggle swaps the filter panel for a label
 * summary of the chosen filters.
 */
package com.jalsalio.navneet.layout;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DatePickerHelper;
import com.jalsalio.navneet.util.DatePickerHelper.DateSelectionCallback;
import com.jalsalio.navneet.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ComplaintListActivity extends DrawerBaseActivity {
	
	private Header header2 = null;
	ListView complaintListView = null;
	/**
	 * Replaced by each search response. The item click listener indexes into it by list position,
	 * so it must stay the same list the current adapter was built from.
	 */
	ArrayList<HashMap<String, Object>> complaintRecords;
	Button startDateButton = null;
	Button endDateButton = null;
	
	TextView searchTypeText = null;
	TextView suggestionText = null;
	TextView statusText = null;	
	TextView datesText = null;
	
	ArrayList<HashMap<String, String>> searchTypeRecords;
	private Spinner searchTypeSpinner = null;
	private Spinner complaintTypeSpinner = null;
	private Spinner statusTypeSpinner = null;
	
	/**
	 * Filter codes sent by loadComplaints. A null complaint or status code means no filter, so the
	 * parameter is left out; the search type code is sent even when null.
	 */
	private String searchTypeCode = null;
	private String complaintTypeCode = null;
	private String statusTypeCode = null;
	
	ArrayList<HashMap<String, String>> complaintTypeRecords = null;
	ArrayList<HashMap<String, String>> statusTypeRecords = null;
	
	LinearLayout searchOptionLayout;
	LinearLayout searchLabelsLayout;
	
	private OnClickListener addClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent myIntent = new Intent(ComplaintListActivity.this, ComplaintAddActivity.class);
			startActivity(myIntent);
		}
	};
	
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Adapter positions match complaintRecords indices directly, because the adapter is
			// built from this list with no extra rows.
			HashMap<String, Object> record = complaintRecords.get(position);
			
			Intent outterIntent = new Intent(ComplaintListActivity.this, ComplaintCommentsListActivity.class);
			Bundle b = new Bundle();
			// The whole row map travels as a Serializable extra, so every value in it must be
			// serializable for the Bundle to carry it.
			b.putSerializable("complaint", record);
			outterIntent.putExtras(b);
			startActivity(outterIntent);
		}
	};
	
	private final ResponseListener webServiceCallback = new  ResponseListener() {

		@SuppressWarnings({ "unchecked", "null" })
		@Override
		public void onResponse(String url, HashMap param) {
			try {
				// Only the complaint search response is handled; a response for any other URL is
				// ignored.
				if(url.equalsIgnoreCase(AppConstants.complaintSearchViewPage)) {

					complaintRecords = (ArrayList<HashMap<String, Object>>) param.get("listComplaint");
					// Keys and view ids pair by index, so "header_text" fills R.id.txtHeader and
					// "complaint" fills R.id.txtComplaint.
					String[] from = new String[] {"header_text","Complainttype", "complaint"};
					int[] to = new int[] {R.id.txtHeader, R.id.txtComplaintType, R.id.txtComplaint};
										
					SimpleAdapter mtpAdptr = new SimpleAdapter(
							ComplaintListActivity.this, 
							complaintRecords, 
							R.layout.list_item_complaint,
							from, to);
					
					complaintListView.setAdapter(mtpAdptr);	
					
				}
			}catch (Exception e) {
				// Any failure here, including a bad cast of the response, is logged and shown to
				// the user as an alert with the exception's message.
				Log.e("ComplaintListActivity", "Exception: "+e);
				DialogUtil.showAlert(ComplaintListActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
			}
		}
	};

	/**
	 * Picks the record list and display key by comparing the spinner's identity against the three
	 * fields. The complaint and status spinners get a hint entry at index 0, which shifts their
	 * positions one past the record index; the search type spinner has no hint. For example, three
	 * status records give four items, and position 2 maps to status record 1.
	 */
	private void populateSpinner(Spinner uiSpinner)
	{
		String[] items = null;
		
		ArrayList<HashMap<String, String>> records = null;
		ArrayList<String> spinnerItems = new ArrayList<String>();
		
		if(uiSpinner == searchTypeSpinner) {
			records = searchTypeRecords;
		} else if(uiSpinner == complaintTypeSpinner) {
			records = complaintTypeRecords;
			spinnerItems.add("Select Suggestion Type");
		} else if(uiSpinner == statusTypeSpinner) {
			records = statusTypeRecords;
			spinnerItems.add("Select Status Type");
		}
		
		String code = null;
		for(int i=0; i<records.size(); i++) {
			HashMap<String, String> record = records.get(i);
			
			if(uiSpinner == searchTypeSpinner) {
				code = "Complaint_SearchType";
			} else if(uiSpinner == complaintTypeSpinner) {
				code = "Complainttype";
			} else if(uiSpinner == statusTypeSpinner) {
				code = "Complaint_StatusType";
			} else {
				continue;
			}
			
			spinnerItems.add(record.get(code).toString());
		}	
		
		items = spinnerItems.toArray(new String[spinnerItems.size()]);
 		
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
				ComplaintListActivity.this, R.layout.simple_spinner_item, items){
			
			@Override
		    public View getDropDownView(int position, View convertView,
		            ViewGroup parent) {
		        // List view item
		        View view = super.getDropDownView(position, convertView, parent);

		        TextView tv = (TextView) view;

		        // Only the hinted spinners grey out row 0; their other rows are drawn black, and
		        // the search type rows keep the default colour.
		        if(uiSpinner != searchTypeSpinner) {
			        if(position == 0) {
			            // Make hint color gray
			            tv.setTextColor(Color.GRAY);
			        } else {
			            tv.setTextColor(Color.BLACK);
			        }
		        }
		        
		        return view;
		    }
		};
		
		uiSpinner.setAdapter(spinnerAdapter);
		// The same listener serves all three spinners and branches on which one it was attached
		// to. A Spinner also reports its initial selection after the adapter is set, and that
		// report comes through here too.
		uiSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(uiSpinner == searchTypeSpinner) {
					// No hint entry, so the position indexes searchTypeRecords directly and a
					// reload follows every selection.
					searchTypeCode = searchTypeRecords.get(position).get("Complaint_SearchType_Code");					
					searchTypeText.setText(searchTypeRecords.get(position).get("Complaint_SearchType"));					
				} else if(uiSpinner == complaintTypeSpinner) {
					// Undo the hint offset. A result of -1 means the hint row is selected: the
					// label shows "-". If no filter was set, it returns without reloading;
					// otherwise it clears the code and reloads without that filter.
					position--;
					if(position < 0) {
						suggestionText.setText("-");
						if(complaintTypeCode == null) {
							return;
						}
						complaintTypeCode = null;
					} else {
						complaintTypeCode = complaintTypeRecords.get(position).get("Complainttype_code").toString();
						suggestionText.setText(complaintTypeRecords.get(position).get("Complainttype"));
					}
				} else if(uiSpinner == statusTypeSpinner) {
					// Same hint handling as the complaint type branch, applied to the status
					// filter.
					position--;
					if(position < 0) {
						statusText.setText("-");
						if(statusTypeCode == null) {
							return;
						}
						statusTypeCode = null;
					} else {
						statusTypeCode = statusTypeRecords.get(position).get("Complaint_StatusType_code");
						statusText.setText(statusTypeRecords.get(position).get("Complaint_StatusType"));
					}
				} else {
					return;
				}

				// Reached on every branch except the early returns above.
				loadComplaints();				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {				
			}
		});	
	}
	
    @SuppressWarnings("unchecked")
	private void loadSearchTypes() {
    	// Requests the search type lookup list with the user name.
    	HashMap<String, Object> param = new HashMap<String, Object>();	
    	param.put("req", AppConstants.screenCode90);
    	param.put("un", SessionPreferences.getUserName());
    	
    	ResponseListener webServiceCb = new  ResponseListener() {

    		@Override
    		public void onResponse(String url, HashMap jsonResult) {
    			try {
    				searchTypeRecords = (ArrayList<HashMap<String, String>>) jsonResult.get("listdata");
    				if(searchTypeRecords != null && searchTypeRecords.size() > 0) {
    					// The first search type becomes the default code and label before any
    					// selection is made. The spinner is only filled when the list is
    					// non-empty.
    					searchTypeCode = searchTypeRecords.get(0).get("Complaint_SearchType_Code");
    					searchTypeText.setText(searchTypeRecords.get(0).get("Complaint_SearchType"));
    					populateSpinner(searchTypeSpinner);
    				}
    			}catch (Exception e) {
    				Log.e("ComplaintListActivity", "Exception: "+e);
    				DialogUtil.showAlert(ComplaintListActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
    			}
    		}
    	};
    	
    	RequestHelper2 requestHelper = new RequestHelper2(ComplaintListActivity.this, webServiceCb);
		requestHelper.sendRequest(AppConstants.complaintSearchTypeUpdatePage, param);
	}
    
    
    @SuppressWarnings("unchecked")
	private void loadStatusTypes() {
    	HashMap<String, Object> param = new HashMap<String, Object>();
    	param.put("req", AppConstants.screenCode94);
    	param.put("un", SessionPreferences.getUserName());
    	
    	ResponseListener webServiceCb = new  ResponseListener() {

    		@Override
    		public void onResponse(String url, HashMap jsonResult) {
    			try {
    				// The field is replaced first because populateSpinner and the selection
    				// listener both read it.
    				statusTypeRecords = (ArrayList<HashMap<String, String>>) jsonResult.get("listdata");
    				populateSpinner(statusTypeSpinner);
    			}catch (Exception e) {
    				Log.e("ComplaintListActivity", "Exception: "+e);
    				DialogUtil.showAlert(ComplaintListActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
    			}
    		}
    	};
    	
    	RequestHelper2 requestHelper = new RequestHelper2(ComplaintListActivity.this, webServiceCb);
		requestHelper.sendRequest(AppConstants.complaintStatusSearchUpdatePage, param);
	}

    
    @SuppressWarnings("unchecked")
	private void loadComplaintTypes() {
    	HashMap<String, Object> param = new HashMap<String, Object>();
    	param.put("req", AppConstants.screenCode85);  
    	param.put("un", SessionPreferences.getUserName());
    	
    	ResponseListener webServiceCb = new  ResponseListener() {

    		@Override
    		public void onResponse(String url, HashMap jsonResult) {
    			try {
    				// Stored before populateSpinner, which reads complaintTypeRecords to build the
    				// items after the hint entry.
    				complaintTypeRecords = (ArrayList<HashMap<String, String>>) jsonResult.get("listdata");
    				populateSpinner(complaintTypeSpinner);
    			}catch (Exception e) {
    				Log.e("ComplaintListActivity", "Exception: "+e);
    				DialogUtil.showAlert(ComplaintListActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
    			}
    		}
    	};
    	
    	RequestHelper2 requestHelper = new RequestHelper2(ComplaintListActivity.this, webServiceCb);
		requestHelper.sendRequest(AppConstants.complaintTypeUpdatePage, param);
	}
	    
	/**
	 * The start and end date buttons share this handler, and the view id decides which button's
	 * text takes the picked date. The button texts are the date state that loadComplaints sends,
	 * so the summary label is rebuilt from both before reloading. Cancelling the picker changes
	 * nothing.
	 */
	public void btnClicked(final View view) {
		if(view.getId() == R.id.btnSDate || view.getId() == R.id.btnEDate) {
			DatePickerHelper.showDatePicker(this, new DateSelectionCallback() {
				
				@Override
				public void onDateSelected(String date) {
					if(view.getId() == R.id.btnSDate) {
						startDateButton.setText(date);
					} else if(view.getId() == R.id.btnEDate) {
						endDateButton.setText(date);
					}
					
					datesText.setText(startDateButton.getText()
							+ " - " + endDateButton.getText());

					loadComplaints();
				}

				@Override
				public void onCancel() { }
			});
		} else if(view.getId() == R.id.btnSubmit) {
			// The submit button reloads with the current filters and no other change.
			loadComplaints();
		}
	}
	
	/**
	 * True while the options panel is shown and the label panel is hidden; each click flips it.
	 */
	boolean filterShown = true;
	public void btnFitlerClicked(View view) {
		Button button = (Button) view;
		if(filterShown) {
			button.setText("Show Filter");
			button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.arrow_down_new);
			filterShown = false;
			// Slides the options panel up by its own height, then hides it. getHeight still
			// returns the last laid-out height because the GONE state has not been laid out yet.
			TranslateAnimation animate = new TranslateAnimation(0.0f, 0.0f, 0.0f,-searchOptionLayout.getHeight() );
			animate.setDuration(500);
			animate.setFillAfter(true);
			searchOptionLayout.startAnimation(animate);
			searchOptionLayout.setVisibility(View.GONE);
	
			// The labels start one panel height lower and move up into place over the same 500 ms.
			animate = new TranslateAnimation(0.0f, 0.0f, searchOptionLayout.getHeight(),0);
			animate.setDuration(500);
			animate.setFillAfter(true);
			searchLabelsLayout.startAnimation(animate);
			searchLabelsLayout.setVisibility(View.VISIBLE);
		} else {
			button.setText("Hide Filter");
			button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.up_arrow_new);
			filterShown = true;
			// Reverse of the hide path: the labels slide down out of view and the options panel
			// slides back down from one height above.
			TranslateAnimation animate = new TranslateAnimation(0.0f, 0.0f,0.0f,searchOptionLayout.getHeight() );
			animate.setDuration(500);
			animate.setFillAfter(true);
			searchLabelsLayout.startAnimation(animate);
			searchLabelsLayout.setVisibility(View.GONE);

			animate = new TranslateAnimation(0.0f, 0.0f,-searchOptionLayout.getHeight(),0.0f);
			animate.setDuration(500);
			animate.setFillAfter(true);
			searchOptionLayout.startAnimation(animate);
			searchOptionLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds the search request from shared state. The dates come from the button texts, and the
	 * optional codes are added only when set. The reply reaches webServiceCallback, which checks
	 * the URL before rebinding.
	 */
	public void loadComplaints() {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("req", AppConstants.screenCode91);
		param.put("un", SessionPreferences.getUserName());
		
		param.put("fromdate", startDateButton.getText().toString());
		param.put("todate", endDateButton.getText().toString());
		param.put("Complaint_SearchType_Code", searchTypeCode);
		
		if(complaintTypeCode != null) {
			param.put("Complainttype_code", complaintTypeCode);
		}
		if(statusTypeCode != null) {
			param.put("Complaint_StatusType_code", statusTypeCode);
		}
		
		RequestHelper2 requestHelper = new RequestHelper2(ComplaintListActivity.this, webServiceCallback);
		requestHelper.sendRequest(AppConstants.complaintSearchViewPage, param);	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.complaintlistactivity);
		
		header2 = (Header) this.findViewById(R.id.header);    
		header2.setButtonsVisibility(View.VISIBLE, View.VISIBLE);
		// The header's Add action opens ComplaintAddActivity through addClickListener.
		header2.attachActivity(this, addClickListener, "Back", "Add", "Suggestion / Feedback");
		
		FrameLayout layout = (FrameLayout) findViewById(R.id.ViewSwitcher);
		searchOptionLayout = (LinearLayout) findViewById(R.id.searchOptionView);
		searchLabelsLayout = (LinearLayout) findViewById(R.id.searchLabelsView);
		
		complaintListView = (ListView) findViewById(R.id.listComplaintView);
		complaintListView.setOnItemClickListener(itemClickListener);
		
		startDateButton = (Button) findViewById(R.id.btnSDate);
		endDateButton = (Button) findViewById(R.id.btnEDate);
		
		searchTypeText = (TextView) findViewById(R.id.txtSearch);
		suggestionText = (TextView) findViewById(R.id.txtSuggestion);
		statusText = (TextView) findViewById(R.id.txtStatus);		
		datesText = (TextView) findViewById(R.id.txtDates);
		
		searchTypeSpinner = (Spinner) findViewById(R.id.spnrSearchType);
		complaintTypeSpinner = (Spinner) findViewById(R.id.spnrComplaintType);
		statusTypeSpinner = (Spinner) findViewById(R.id.spnrStatusType);
		
		// The default range is the current month's start and end, mirrored in the summary label.
		startDateButton.setText(NavneetApp.getMonthStartDate());
		endDateButton.setText(NavneetApp.getMonthEndDate());
		datesText.setText(NavneetApp.getMonthStartDate()+" - "+NavneetApp.getMonthEndDate());

		// The three lookups run independently, and their replies may arrive in any order. Each
		// callback writes only its own records field and spinner, so their order does not matter.
		loadSearchTypes();
		loadComplaintTypes();
		loadStatusTypes();
	}
}
