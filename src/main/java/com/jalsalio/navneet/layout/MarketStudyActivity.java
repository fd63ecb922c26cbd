/*
 * Sends free-text market study feedback and reports on screen whether the server accepted it.
 * onCreate binds the text box, the result label and the submit button. The submit listener posts
 * through HttpPostTask, tagged MarketStudy, with this activity as the callback, and onResult reads
 * the status from the reply to update the label.
 */
package com.jalsalio.navneet.layout;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.util.HttpPostTask;
import com.jalsalio.navneet.util.ResponseCallback;

public class MarketStudyActivity extends DrawerBaseActivity implements ResponseCallback<String> {

	
	private EditText feedbackEdit = null;
	private Button  submitButton = null;
	private TextView  resultText = null;
	
	private View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.e("MarketStudyActivity", "btnClickListener...");
			// Empty feedback sends nothing and shows nothing. The payload is caret-delimited: user
			// "u1" and text "ok" give "^req:12^un:u1^msg:ok^", with carets in the text sent as spaces.
			if (feedbackEdit.getText().toString().length() > 0) {
				String mainUrl = AppConstants.baseUrl+AppConstants.feedbackPage;
				String payloadStr = "^req:12^un:" + SessionPreferences.getUserName() + "^msg:" + feedbackEdit.getText().toString().replace('^', ' ') + "^";
				Log.e("MarketStudyActivity", "btnClickListener > mainUrl : " + mainUrl);
				Log.e("MarketStudyActivity", "btnClickListener > url : " + payloadStr);
				new HttpPostTask(MarketStudyActivity.this, MarketStudyActivity.this, "MarketStudy").execute(mainUrl, payloadStr);
			}
		};
	};
	/**
	 * Only logs; it is passed to the header together with the Back label, an empty right label and
	 * an invisible right button.
	 */
	private View.OnClickListener headerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.e("MarketStudyActivity", "btnHeaderClickListener...");
		
		};
	};
	
	@Override
	public void onResult(String result, String webserviceCb) {
		Log.e("MarketStudyActivity", "onTaskComplete > webserviceCb : " + webserviceCb + ", result : " + result);
		// The status is the character after the first colon. "1" clears the text box and reports
		// success; anything else shows "Server Error!" and leaves the typed feedback in place.
		String temp=result.substring(result.indexOf(":")+1,result.indexOf(":")+2);
		Log.e("MarketStudyActivity", "onTaskComplete > temp: " + temp);
		if (temp.equals("1")) {
			feedbackEdit.setText("");
			resultText.setText("successfully submitted");
		}
		else {
			Log.e("MarketStudyActivity", "onTaskComplete > else...");
			resultText.setText("Server Error!");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marketstudyactivity);
		
		header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
		
		header.attachActivity(this, headerListener, "Back", "", "Market Study");
		
		feedbackEdit = (EditText)findViewById(R.id.editFeedBack);
		resultText = (TextView)findViewById(R.id.txtMarketStudy);
		
		submitButton = (Button)findViewById(R.id.btnSubmitFeedBack);
		submitButton.setOnClickListener(submitListener);
		
	}
}
