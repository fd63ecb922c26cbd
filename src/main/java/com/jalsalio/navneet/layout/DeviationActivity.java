/*
 * Shows a report of retailer visit deviations for one visit date, which starts as today. onCreate
 * sets up the header and date button and makes the first load. Picking a new date writes it onto
 * the button and reloads. loadDeviations reads the date back from the button text and posts it
 * with the user name through Retrofit. A non-cancelable loading dialog blocks the screen
 * meanwhile, and each callback path closes it.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.jalsalio.navneet.ApiService;
import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.RetrofitClient;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.DeviationAdapter;
import com.jalsalio.navneet.model.RetailerListResponse;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.CommonUtils;
import com.jalsalio.navneet.util.DatePickerHelper;
import com.jalsalio.navneet.util.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviationActivity extends Activity
{
	/**
	 * Holds the last parsed reply body; every response overwrites it, and it may be null.
	 */
	RetailerListResponse response;
	public static String selectedDate="";
	Button dateButton;
	ListView deviationList;
	DeviationAdapter adapter;
	/**
	 * Rows shown in the list; a successful reply replaces them with the server list and any other
	 * reply code empties them.
	 */
	List<RetailerListResponse.RetailerCheckIn> deviationItems=new ArrayList<>();
	
	private void pickDate()
	{
		// The chosen date is kept only as the button text, which loadDeviations then sends;
		// cancelling leaves both the date and the list as they were.
		DatePickerHelper.showDatePicker(this, new DatePickerHelper.DateSelectionCallback(){
			@Override
			public void onDateSelected(String selectedDate1)
			{
				 dateButton.setText(selectedDate1);
				 loadDeviations();
			}
			
			@Override
			public void onCancel()
			{}
		});
	}
	
	public void loadDeviations()
	{
		HashMap<String, Object> params = new HashMap<String,Object>();
		params.put("req",AppConstants.screenCode128);
		params.put("un",SessionPreferences.getUserNameValue());
		// The button text is the only source of the visit date, so it must be set before this
		// method runs, as onCreate does.
		params.put("visitdate",dateButton.getText());
		ApiService webManager = RetrofitClient.getClient().create(ApiService.class);
	
		//invoking mobile service
		final LoadingDialog progressDialog=new LoadingDialog(DeviationActivity.this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Loading...please wait.");
		progressDialog.show();
		webManager.getRetailerVisitDeviationReport(params).enqueue(new Callback<RetailerListResponse>()
		{
			@Override
			public void onResponse(Call<RetailerListResponse> call,
					Response<RetailerListResponse> response2)
			{
				response=response2.body();
				// With no body (for example on an HTTP error status) the dialog is closed and the
				// list keeps its previous rows.
				if(response==null)
				{
					progressDialog.cancel();
					return;
				}
				// "1" marks success; any other code shows the server's message and swaps in an
				// empty adapter, so rows from an earlier date don't stay on screen.
				if(response.getResponse().equals("1"))
				{
					deviationItems=response.getRetailers();
					adapter=new DeviationAdapter(DeviationActivity.this, deviationItems);
				}
				else
				{
					DialogUtil.showAlert(DeviationActivity.this, "Alert !",response.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
					deviationItems.clear();
					adapter=new DeviationAdapter(DeviationActivity.this, deviationItems);	
				}
				deviationList.setAdapter(adapter);
				progressDialog.cancel();
			}
			@Override
			public void onFailure(Call<RetailerListResponse> call, Throwable t)
			{
				// A failure while the device reports a connection shows the exception text;
				// without a connection a fixed no-internet alert is shown instead.
				if(NavneetApp.isNetworkConnected())
				{
					Toast.makeText(DeviationActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				}
				else
				{
					DialogUtil.showAlert(DeviationActivity.this,"Alert !","No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);
				}
				progressDialog.cancel();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deviation);
		CommonUtils.applyStatusBarColor(this);
		Header header=(Header)findViewById(R.id.header);
		header.setButtonsVisibility(View.VISIBLE, View.GONE);
		header.attachActivity(this,null,AppConstants.backLabel, AppConstants.menuLabel,"Deviation Report");
		
		dateButton=(Button)findViewById(R.id.btnDate);
		deviationList=(ListView)findViewById(R.id.listDeviation);
		// Today's date seeds both the static field and the button, so the first request asks for
		// today.
		selectedDate=NavneetApp.getCurrentDate();
		dateButton.setText(selectedDate);
		dateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				pickDate();
			}
		});
		loadDeviations();
	}
}
