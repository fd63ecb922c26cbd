/*
 * Key report screen: the user picks a report key from a spinner, fills in a remark and a date when
 * that key asks for them, and submits; the server's HTML answer is shown in a WebView. onCreate
 * finds the views, enqueues the summary report and then the key list, and both Retrofit calls
 * return asynchronously in no fixed order. Each of the three calls shows a non-cancelable loading
 * dialog and cancels it in both its response and failure callbacks. selectedKey links the spinner
 * listener to submitReport, and the visibility the listener sets on the remark and date views
 * decides which fields get sent. onResult renders HTML that arrives through the ResponseCallback
 * interface under a callback name.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsalio.navneet.ApiService;
import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.RetrofitClient;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.model.DetailsResponse;
import com.jalsalio.navneet.model.HtmlViewResponse;
import com.jalsalio.navneet.model.KeyIdResponse;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.DatePickerHelper;
import com.jalsalio.navneet.util.LoadingDialog;
import com.jalsalio.navneet.util.ResponseCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportActivity extends Activity implements ResponseCallback<String> {
	DetailsResponse reportResponse;
	HtmlViewResponse htmlResponse;
	KeyIdResponse keyResponse;
	Header header;
	Button fromDateButton;
	private EditText remarkInput = null;
	private Spinner keySpinner;
	private TextView remarkLabel;
	LinearLayout dateLayout;
	private WebView webView = null;
	private Button submitButton = null;
	/**
	 * keyNames[i] is the display name of keyItems[i], so a spinner position indexes keyItems
	 * directly; loadKeys appends to keyNames in that same order.
	 */
	private ArrayList<String> keyNames = new ArrayList<String>();
	private List<KeyIdResponse.HelpKeyItem> keyItems = new ArrayList<>();
	/**
	 * Starts as an empty item, so submitReport has an object to read before any selection; each
	 * spinner selection replaces it.
	 */
	KeyIdResponse.HelpKeyItem selectedKey = new KeyIdResponse.HelpKeyItem();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_key);

		header = (Header) findViewById(R.id.header);
		header.setButtonsVisibility(View.VISIBLE, View.GONE);
		header.attachActivity(this, null, AppConstants.backLabel, AppConstants.menuLabel, "Key Report");
		remarkInput = (EditText) findViewById(R.id.editKeyCode);
		webView = (WebView) findViewById(R.id.webView);
		submitButton = (Button) findViewById(R.id.btnSubmitReport);
		submitButton.setOnClickListener(submitClickListener);
		keySpinner = (Spinner) findViewById(R.id.spinner_key);
		dateLayout = (LinearLayout) findViewById(R.id.linearDate);
		remarkLabel = (TextView) findViewById(R.id.lblRemark);
		fromDateButton = (Button) findViewById(R.id.btnFrmDate);
		// Enqueued before the spinner listener is attached; that is harmless because the keys that
		// fill the spinner come from the separate loadKeys call.
		loadReport();
		
		keySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// The flags are compared with "Yes" ignoring case, and any other value hides the
				// field; submitReport later checks these visibilities to decide what to send.
				selectedKey = keyItems.get(position);
				if (selectedKey.getRemarkFlagVisible().equalsIgnoreCase("Yes")) {
					remarkInput.setVisibility(View.VISIBLE);
					remarkLabel.setVisibility(View.VISIBLE);
				} else {
					remarkInput.setVisibility(View.GONE);
					remarkLabel.setVisibility(View.GONE);
				}
				if (selectedKey.getDateFlagVisible().equalsIgnoreCase("Yes")) {
					dateLayout.setVisibility(View.VISIBLE);
				} else {
					dateLayout.setVisibility(View.GONE);
				}

			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		fromDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickFromDate();
			}
		});
		// Runs after the listener is attached, so the selection made when the keys load reaches
		// onItemSelected and sets the field visibility for the first key.
		loadKeys();
	}

	
	private final View.OnClickListener submitClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Log.d("ReportActivity", "btnClickListener...");
			submitReport();
		}
	};

	private void pickFromDate() {
		DatePickerHelper.showDatePicker(this, new DatePickerHelper.DateSelectionCallback() {
			@Override
			public void onDateSelected(String selectedDate) {
				fromDateButton.setText(selectedDate);
			}
			@Override
			public void onCancel() { }
		});
	}
	
	private void loadKeys() {
		HashMap<String, Object> req = new HashMap<>();
		// Request built from the AppConstants screen code and the session user name.
		req.put("req", AppConstants.screenCode122);
		req.put("un", SessionPreferences.getUserName());

        // Call API
		ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Loading...please wait.");
        loadingDialog.show();
        Call<KeyIdResponse> call = apiService.getReportKeycodeHelp(req);

        call.enqueue(new Callback<KeyIdResponse>() {
        	@Override
            public void onResponse(Call<KeyIdResponse> call, Response<KeyIdResponse> response) {
				keyResponse = response.body();
				// An empty body only closes the dialog, so the spinner stays empty with no alert
				// shown.
				if (keyResponse == null) {
					loadingDialog.cancel();
					return;
				}
				// A response code of "1" counts as success; any other code shows the server's
				// message and leaves the spinner unchanged.
				if (keyResponse.getResponseCode().equals("1")) {
					keyItems = keyResponse.getKeyList();

					for (int i = 0; i < keyItems.size();i++) {
						keyNames.add(keyItems.get(i).getHelpKeyName());
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(ReportActivity.this,
							android.R.layout.simple_spinner_item, keyNames);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					keySpinner.setAdapter(adapter);
					// Selects the first key explicitly so selectedKey and the visible fields match
					// what the spinner shows.
					keySpinner.setSelection(0);

				}else{
					DialogUtil.showAlert(ReportActivity.this, "Alert !", keyResponse.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
					
				}
                loadingDialog.cancel();
            }

        	@Override
            public void onFailure(Call<KeyIdResponse> call, Throwable t) {
                // If the device reports a connection, the failure's own message is shown as a
                // toast; otherwise the no-internet alert is shown.
                if (NavneetApp.isNetworkConnected())
                	android.widget.Toast.makeText(ReportActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                else{
                	DialogUtil.showAlert(ReportActivity.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);
                }
                loadingDialog.cancel();
            }
        });
    }
	private void loadReport() {
		HashMap<String, Object> req = new HashMap<>();
		req.put("req", AppConstants.summaryReportPage);
		req.put("un", SessionPreferences.getUserName());

        // Call API
		ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Loading...please wait.");
        loadingDialog.show();
        Call<HtmlViewResponse> call = apiService.getSummaryReport(req);

        call.enqueue(new Callback<HtmlViewResponse>() {
        	@Override
            public void onResponse(Call<HtmlViewResponse> call, Response<HtmlViewResponse> response) {
				htmlResponse = response.body();
				// The summary is rendered only when the body exists and its response is "1"; any
				// other outcome just closes the dialog and leaves the WebView as it was.
				if (htmlResponse != null && htmlResponse.getResponse().equals("1")) {
					webView.getSettings().setJavaScriptEnabled(true);
					// Loads the HTML string directly as text/html in UTF-8 with an empty base URL,
					// with JavaScript enabled first.
					webView.loadDataWithBaseURL("", htmlResponse.getHtmlView(), "text/html", "utf-8", "");
				}
                loadingDialog.cancel();
            }

        	@Override
            public void onFailure(Call<HtmlViewResponse> call, Throwable t) {
                if (NavneetApp.isNetworkConnected())
                	android.widget.Toast.makeText(ReportActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                else{
                	DialogUtil.showAlert(ReportActivity.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);
                }
                loadingDialog.cancel();
            }
        });
    }

	private void submitReport() {
		HashMap<String, Object> req = new HashMap<>();
		req.put("req", AppConstants.screenCode123);
		req.put("un", SessionPreferences.getUserName());
		// Sends the id of the key currently selected in the spinner.
		req.put("helpkeyid", selectedKey.getHelpKeyId());

		// Hidden fields are sent as empty strings, so the request always carries both "remark" and
		// "dtm".
		if (remarkInput.getVisibility() == View.VISIBLE) {
			req.put("remark", remarkInput.getText().toString());
		} else {
			req.put("remark", "");
		}
		if (dateLayout.getVisibility() == View.VISIBLE) {
			// The date sent is the text the button currently shows, which pickFromDate sets when
			// the user chooses a date.
			req.put("dtm", fromDateButton.getText().toString());
		} else {
			req.put("dtm", "");
		}

        // Call API
		ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Loading...please wait.");
        loadingDialog.show();
        Call<DetailsResponse> call = apiService.viewReport(req);

        call.enqueue(new Callback<DetailsResponse>() {
        	@Override
            public void onResponse(Call<DetailsResponse> call, Response<DetailsResponse> response) {
				reportResponse = response.body();
				if (reportResponse == null) {
					loadingDialog.cancel();
					return;
				}
				if (reportResponse.getResponseCode().equals("1")) {
					webView.getSettings().setJavaScriptEnabled(true);
					// On success the returned details HTML replaces whatever the WebView was
					// showing.
					webView.loadDataWithBaseURL("", reportResponse.getDetails(), "text/html", "utf-8", "");
				} else {
					DialogUtil.showAlert(ReportActivity.this, "Alert !", reportResponse.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
					webView.getSettings().setJavaScriptEnabled(true);
					// On failure an empty document is loaded, so the previous report does not stay
					// on screen next to the alert.
					webView.loadDataWithBaseURL("", "", "text/html", "utf-8", "");
				}

				// The remark is cleared after any parsed response, whether it succeeded or not.
				remarkInput.setText("");
                loadingDialog.cancel();
            }

        	@Override
            public void onFailure(Call<DetailsResponse> call, Throwable t) {
                if (NavneetApp.isNetworkConnected())
                	android.widget.Toast.makeText(ReportActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                else{
                	DialogUtil.showAlert(ReportActivity.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);
                }
                loadingDialog.cancel();
            }
        });
    }


	@Override
	public void onResult(String result, String webserviceCb) {
		// Same rendering as the Retrofit callbacks, selected by callback name: "Report" also
		// clears the remark, "SummaryReport" only renders, and any other name is ignored.
		Log.d("ReportActivity", "onTaskComplete > webserviceCb : "+webserviceCb+", result : "+result);
		if(webserviceCb.equalsIgnoreCase("Report")){
			// Logs the text after the first colon; with no colon, indexOf returns -1, the start
			// becomes 0, and the whole string is logged.
			Log.d("ReportActivity", "onTaskComplete > response: "+result.substring(result.indexOf(":") +1, result.length()));

			remarkInput.setText("");
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadDataWithBaseURL("", result, "text/html", "utf-8", "");

		}
		else if(webserviceCb.equalsIgnoreCase("SummaryReport")){
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadDataWithBaseURL("", result, "text/html", "utf-8", "");
		}
	}
}
