/*
 * Shows a list of orders, either for one retailer (when the "From" extra is "View", ignoring case)
 * or for a chosen date (any other value), and opens OrdersListActivity for a tapped row. onCreate
 * reads the extras, sets up the header, and sends one RequestHelper2 request whose page and
 * parameters depend on the mode. responseListener stores the returned orders and builds one text
 * row per order. fromMode is shared by all three steps: it picks the request, the row format, and
 * the retailer name handed to the next screen.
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
import com.jalsalio.navneet.util.ItemListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class RecentOrderActivity extends Activity {

	private ListView orderListView = null;
	/**
	 * Replaced in onCreate by the "From" extra; only "View" (any case) selects the retailer
	 * branch, and every other value is treated as a date search.
	 */
	private String fromMode = "ViewOrSearch";
	private String orderDate = "";
	private String title="View Order";
	private String retailerId="";
	/**
	 * Stays null until a response arrives; rows are built in the same order as this list, so a
	 * list position indexes straight into it on click.
	 */
	private ArrayList<HashMap<String,Object>> orders = null;

	@Override
	public void onBackPressed(){
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recentorderactivity);
		
		// The try covers only the extras and header setup: a failure is logged, and onCreate still
		// goes on to attach the list and send the request.
		try{
			Bundle bundle = getIntent().getExtras();
			fromMode = bundle.getString("From");
			if(fromMode.equalsIgnoreCase("View"))
			{
				retailerId = bundle.getString("RetailerId");
				title = bundle.getString("RetailerName");
			}
			else
				orderDate = bundle.getString("Date");
			
			Header header = (Header) findViewById(R.id.header);
			header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
			String backLabel;
			if(fromMode.equalsIgnoreCase("View"))
			{
				setTitle(title);
				backLabel = title;
			}
			else
			{
				setTitle("Search Order");
				backLabel = "Search Order";
			}
			header.attachActivity(this, null, "Back", "Back", backLabel);

		}catch(Exception e){
			Log.e("RecentOrderActivity", "onCreate > Exception : "+e);
		}
		
		orderListView = (ListView) findViewById(R.id.listOrderView);
		orderListView.setOnItemClickListener(itemClickListener);
		
		RequestHelper2 helper;
		HashMap<String, Object> params;
		// The retailer branch sends the retailer id as "outid"; the date branch sends the date as
		// "dto"; both include the session user name.
		if(fromMode.equalsIgnoreCase("View")){
			params = new HashMap<>();
			params.put("req", "34");
			params.put("un", SessionPreferences.getUserName());
			params.put("outid", retailerId);

			helper = new RequestHelper2(this, responseListener);
			helper.sendRequest(AppConstants.recentOrderPage, params);

		}else {
			params = new HashMap<>();
			params.put("req", "39");
			params.put("un", SessionPreferences.getUserName());
			params.put("dto", orderDate);

			helper = new RequestHelper2(this, responseListener);
			helper.sendRequest(AppConstants.searchOrderByDatePage, params);
		}
	}

	private final ResponseListener responseListener = new ResponseListener() {

		@Override
		public void onResponse(String transaction, HashMap map) {
			try {
				// A missing "listorder" leaves orders null, so size() below throws and the catch
				// shows the message in an alert.
				orders = (ArrayList<HashMap<String, Object>>) map.get("listorder");

				ArrayList<String> mRList = new ArrayList<>();
				for (int i = 0; i < orders.size(); i++) {
					HashMap<String, Object> order = orders.get(i);
					// Example in View mode: oid 12, amt 500, qty 3, dto D gives " Id:
					// 12\t\tAmount: 500\n Quantity: 3\t\t\tDate: D"; date mode shows the retailer
					// ("out") instead of quantity and date.
					String value = " Id: " + order.get("oid") + "\t\tAmount: " + order.get("amt");

					if (fromMode.equalsIgnoreCase("View"))
						value += "\n Quantity: " + order.get("qty");
					else
						value += "\n Retailer: " + order.get("out");

					if (fromMode.equalsIgnoreCase("View"))
						value += "\t\t\tDate: " + order.get("dto");

					mRList.add(value);
				}

				ItemListAdapter adapter = new ItemListAdapter(RecentOrderActivity.this, mRList);
				orderListView.setAdapter(adapter);

			} catch (Exception e) {
				Log.e("RecentOrderActivity", "Exception: " + e);
				DialogUtil.showAlert(RecentOrderActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
			}
		}
	};

	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try{
				if(orders.size()>0){
					HashMap<String, Object> map = orders.get(position);
					Intent intent = new Intent(RecentOrderActivity.this, OrdersListActivity.class);
					// In View mode every order belongs to the retailer named by title; in date
					// mode each row carries its own retailer name in "out".
					intent.putExtra("RetailerName", fromMode.equalsIgnoreCase("View")? title : map.get("out").toString());
					intent.putExtra("OrderId", map.get("oid").toString());
					startActivity(intent);
				}
			}catch(Exception e){
				DialogUtil.showAlert(RecentOrderActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
			}
		}
	};

}
