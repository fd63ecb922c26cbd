/*
 * Lists recent orders for the signed-in user and the distributor id kept in preferences, and opens
 * DisRecOrderDetailActivity for a tapped row. onCreate finds the list view before calling
 * loadOrders, because the reply callback writes into it. The reply's "listorder" rows both feed
 * the adapter and stay in orders. That lets a tapped position be mapped back to its order id.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.RecentOrderAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class DisRecOrderListActivity extends Activity 
{
	private ListView orderList = null;
	
	/**
	 * The same list the adapter shows; onItemClick relies on row positions being indexes into it.
	 */
	private ArrayList<HashMap<String, Object>> orders = null;
	
	public void loadOrders()
	{
		HashMap<String,Object> dataToSend = new HashMap<String,Object>();
		// Both the request code and the send itself depend on the static flag being false; when it
		// is true no request goes out and the list stays empty.
		if(DistributorDetailActivity.selfieUploaded==false)
		{
			dataToSend.put("req", AppConstants.screenCode61);
		}
		dataToSend.put("un", SessionPreferences.getUserNameValue());
		dataToSend.put("did", SessionPreferences.getPreference(AppConstants.preDistributorIdKey));
		
		RequestHelper2 reqHelper = new RequestHelper2(this, ordersCallback);
		if(DistributorDetailActivity.selfieUploaded==false)
		{
			reqHelper.sendRequest(AppConstants.recentManagerOrderPage, dataToSend);
		}
	}
	
	private final ResponseListener ordersCallback = new ResponseListener() 
	{
		@Override
		public void onResponse(String responseAction, HashMap response)
		{
			try
			{
				orders = (ArrayList<HashMap<String,Object>>) response.get("listorder");
				RecentOrderAdapter merchAdap = new RecentOrderAdapter(DisRecOrderListActivity.this, orders);
				
				orderList.setAdapter(merchAdap);
				// The click listener is attached only after a reply, so taps before then have no
				// handler and orders is not read while still null.
				orderList.setOnItemClickListener(itemClickListener);
			}
			catch(Exception ex)
			{
				Log.e("DisRecOrderListActivity", "Exception: " + ex);
				
				DialogUtil.showAlert(DisRecOrderListActivity.this, AppConstants.appDisplayName, ex.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
			}
		}
	};
	
	private android.widget.AdapterView.OnItemClickListener itemClickListener = new android.widget.AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int itemIdx,long id)
		{
			try
			{
				// A row without "oid" throws on toString and is reported through the catch instead
				// of opening the detail screen.
				String orderId = orders.get(itemIdx).get("oid").toString();
				
				Intent i = new Intent(DisRecOrderListActivity.this, DisRecOrderDetailActivity.class);
				
				// This key must match what DisRecOrderDetailActivity reads in onCreate.
				i.putExtra("order_id", orderId);
				
				startActivity(i);
			}
			catch(Exception ex)
			{
				Log.e("DisRecOrderListActivity", "listItemClickListener > Exception: " + ex);
				
				DialogUtil.showAlert(DisRecOrderListActivity.this, AppConstants.appDisplayName, ex.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_simple_list);
		
		Header header=(Header)findViewById(R.id.header);
		header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
		String menook="Recent Order";
		if(DistributorDetailActivity.selfieUploaded==true)
		{
			menook="Recent Stock Order";
		}
		header.attachActivity(this,null,AppConstants.backLabel, AppConstants.menuLabel,""+menook);
		
		orderList = (ListView)findViewById(R.id.simpleListView);
		
		loadOrders();
	}
}
