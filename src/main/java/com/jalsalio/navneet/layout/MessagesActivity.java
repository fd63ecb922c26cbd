/*
 * Shows a server-built messages page: onCreate posts a request to AppConstants.baseUrl plus
 * messagesPage through HttpPostTask, and onResult loads the returned HTML into the WebView.
 */
package com.jalsalio.navneet.layout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.util.HttpPostTask;
import com.jalsalio.navneet.util.ResponseCallback;

public class MessagesActivity extends DrawerBaseActivity implements ResponseCallback<String> {

	private WebView webView = null;
	
	/**
	 * Opens LeaveApplyActivity on top of this screen when the header button wired in onCreate is
	 * tapped.
	 */
	private View.OnClickListener leaveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(MessagesActivity.this,
					LeaveApplyActivity.class);
			startActivity(intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.messageactivity);

		header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
		header.attachActivity(this, leaveClickListener, "Back", "Back", "Messages");
		
		webView = (WebView) findViewById(R.id.webView);
		String udid = AppConstants.baseUrl + AppConstants.messagesPage;
        // Builds a caret-delimited string of the form ^req:46^un:<user name>, passed as
        // HttpPostTask's second argument.
        String params = "^" + "req" + ":" + "46" + "^"
            + "un" + ":" + SessionPreferences.getUserName();
		new HttpPostTask(this, this, "Messages" ).execute(udid,params);
		
	}

	@Override
	public void onResult(String result, String responseFor) {
		// JavaScript is turned on only when the reply arrives, just before the HTML is loaded.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadDataWithBaseURL("", result,
			    "text/html", "utf-8", "");
	}
}
