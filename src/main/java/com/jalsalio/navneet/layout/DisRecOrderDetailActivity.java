/*
 * Shows one order's header fields and product lines, fetched by the id passed in the "order_id"
 * extra. onCreate picks the title from the static DistributorDetailActivity.selfieUploaded flag
 * and sends the detail request only when that flag is false. The reply arrives in
 * responseCallback, which fills the text views and the product list. The same flag also picks
 * which reply keys the callback reads, so its value at reply time decides the layout.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.DistributorOrderAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class DisRecOrderDetailActivity extends Activity 
{
	private String logTag = "DisRecOrderDetailActivity";
	
	/**
	 * Any missing key makes get return null and toString throw; that lands in the catch, which
	 * shows an alert and closes the screen.
	 */
	private final ResponseListener responseCallback = new ResponseListener() 
	{
		@Override
		public void onResponse(String responseAction, HashMap response)
		{
			try
			{
				Log.d(logTag, ""+response.toString());
				
				// With the flag set the reply is read as a stock order: "dt" is the order date,
				// the delivery row is hidden, and month M with year Y shows as "M:Y".
				if(DistributorDetailActivity.selfieUploaded==true)
				{
					((TextView)findViewById(R.id.txtOrderDate)).setText(response.get("dt").toString());
					((TextView)findViewById(R.id.txtDeliveryDate)).setText("");
					
					findViewById(R.id.linDelDateView).setVisibility(View.GONE);
					findViewById(R.id.linJCMonthYearView).setVisibility(View.VISIBLE);
					
					((TextView)findViewById(R.id.txtJcMonthYear)).setText(response.get("month").toString()+":"+response.get("year").toString());
				}
				else
				{
					((TextView)findViewById(R.id.txtOrderDate)).setText(response.get("dto").toString());
					((TextView)findViewById(R.id.txtDeliveryDate)).setText(response.get("dtdel").toString());
				}
				
				
				((TextView)findViewById(R.id.txtOrderAmt)).setText(response.get("amt").toString());
				findViewById(R.id.linAmountView).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.txtOrderDesc)).setText(response.get("msg").toString());
				
				// Unchecked cast; each HashMap in "listprod" is one product row handed to
				// DistributorOrderAdapter.
				ArrayList<HashMap<String, Object>> productsList = (ArrayList<HashMap<String, Object>>) response.get("listprod");
				
				DistributorOrderAdapter merchAdap = new DistributorOrderAdapter(DisRecOrderDetailActivity.this, productsList);
				ListView orderList = (ListView)findViewById(R.id.listOrderItems);
				orderList.setAdapter(merchAdap);
			}
			catch(Exception ex)
			{
				Log.e(logTag, "Exception: " + ex);
				// The alert is built on the application context rather than this activity, and
				// finish() follows so no half-filled screen remains.
				DialogUtil.showAlert(NavneetApp.getAppContext(), AppConstants.appDisplayName, ex.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
				finish();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_order_detail);
		
		Header header=(Header)findViewById(R.id.header);
		header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
		String menook="Order Detail";
		if(DistributorDetailActivity.selfieUploaded==true)
		{
			menook="Stock Order Detail";
		}
		header.attachActivity(this,null,AppConstants.backLabel, AppConstants.menuLabel,""+menook);
		
		
		try
		{
			Intent i = getIntent();
			
			// This extra name matches the one DisRecOrderListActivity puts; a missing extra gives
			// null, which is still put under "oid".
			String orderId = i.getStringExtra("order_id");
			
			HashMap<String,Object> dataToSend = new HashMap<String,Object>();
			if(DistributorDetailActivity.selfieUploaded==false)
			{
				dataToSend.put("req", AppConstants.screenCode62);
			}
			dataToSend.put("oid", orderId);
	
			RequestHelper2 reqHelper = new RequestHelper2(this, responseCallback);
			if(DistributorDetailActivity.selfieUploaded==false)
			{
				reqHelper.sendRequest(AppConstants.viewManagerOrderPage, dataToSend);
			}
		}
		catch(Exception ex)
		{
			DialogUtil.showAlert(this, AppConstants.appDisplayName, ex.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
		}
	}
}
