/*
 * Lists the retailers of one route, fetched with RequestHelper2 and shown in a RecyclerView
 * through filteredRetailers, the list the adapter holds. Typing in the search box and the static
 * class, shop-type and list-type filters rebuild filteredRetailers in place from the full
 * retailers list. The loaded flag steers onResume: while it is false the list is fetched again,
 * and while it is true only the filters are reapplied. Tapping a retailer opens NewRetailerAction
 * and clears loaded, so coming back triggers a fresh fetch. Header and footer actions pass the
 * route and the full list on to the filter, sell and sequence screens.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.RetailerAdapter;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.ItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class RetailerListActivity  extends Activity implements ItemClickListener {

	private RecyclerView recyclerView;
	private RetailerAdapter adapter;
	ArrayList<HashMap<String,String>> retailers;
	TextView submitSellView;
	TextView sequenceView;
	SearchView searchView;
	private Header header = null;
	/**
	 * These defaults are used when the RouteId or RouteName extras are absent.
	 */
	private String routeId = "0";
	private String routeName = "Outlets";
	/**
	 * Static, so the values stay in place across instances of this screen; an empty string means
	 * no filter on that field.
	 */
	static public String classFilter="",shopTypeFilter="",listTypeFilter="";
	/**
	 * The same object is handed to the adapter, so it is only ever changed with clear and addAll
	 * and never reassigned.
	 */
	ArrayList<HashMap<String,String>> filteredRetailers = new ArrayList<>();
	/**
	 * Becomes true once setupList has built an adapter; onItemClick clears it.
	 */
	boolean loaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retailerlistactivity);

		try {
			if (getIntent().hasExtra("RouteId"))
				routeId = getIntent().getExtras().getString("RouteId");

			if (getIntent().hasExtra("RouteName"))
				routeName = getIntent().getExtras().getString("RouteName");

		} catch (Exception e) {
			Log.e("RetailerListActivity", "onCreate > Exception : " + e);
		}

		submitSellView = (TextView)findViewById(R.id.tv_submit_sell);
		recyclerView = findViewById(R.id.recyclerSellList);
		sequenceView = (TextView)findViewById(R.id.tv_change_sequence);
		searchView = (SearchView)findViewById(R.id.searchRetailer);
		header = findViewById(R.id.headerRetailerList);
		header.setButtonsVisibility(View.VISIBLE, View.GONE);
		header.showFilterButton();
		header.attachActivity(this, btnHeaderClickListener, "Back", "",
				routeName);

		submitSellView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(RetailerListActivity.this, SellSelectionActivity.class);
				i.putExtra("retailerList",retailers);
				i.putExtra("routeID",routeId);
				startActivity(i);
			}
		});

		sequenceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(RetailerListActivity.this, ChangeRetailerSequenceActivity.class);
				i.putExtra("routeID",routeId);
				startActivity(i);
			}
		});


		// Add a listener to search field
		((SearchView) searchView).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Both submit and each text change filter immediately; returning false leaves the
				// SearchView's own handling in place.
				filterBySearch(query);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				filterBySearch(newText);
				return false;
			}
		});
	}


	private void fetchRetailers() {
		HashMap<String, Object> params = new HashMap<>();
		// Asks for the outlets of routeId for the session user.
		params.put("req", "3");
		params.put("rtid", routeId);
		params.put("un", SessionPreferences.getUserName());

		RequestHelper2 helper = new RequestHelper2(this, responseListener);
		helper.sendRequest(AppConstants.updateOutletsAltPage, params);
	}

	private final ResponseListener responseListener = new ResponseListener() {
		@Override
		public void onResponse(String transaction, HashMap map) {

			try{

				// Responses for any other transaction are ignored.
				if (transaction.equalsIgnoreCase(AppConstants.updateOutletsAltPage)) {
					Log.e("RESPONSE URL ==", "=> " + AppConstants.updateOutletsAltPage);
					Log.e("RESPONSE ==", "=> " + (ArrayList<HashMap<String, Object>>) map.get("listout"));
					retailers = (ArrayList<HashMap<String, String>>) map.get("listout");
					if (retailers != null) {
						// Cleared first because setupList adds the whole list again; without this,
						// every refetch would duplicate the rows.
						filteredRetailers.clear();
						setupList();
					}

				}
			}catch (Exception e){
				Log.e("RetailerListActivity", "Exception: " + e);
				DialogUtil.showAlert(RetailerListActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
			}
		}
	};

	private void applyFilters(){
		filteredRetailers.clear();
		try{
			// With no filter set, the full list is restored.
			if(classFilter.equalsIgnoreCase("") && shopTypeFilter.equalsIgnoreCase("") && listTypeFilter.equalsIgnoreCase("")){
				filteredRetailers.addAll(retailers);
				adapter.notifyDataSetChanged();
			}
			else {
				// The branch taken matches exactly which filters are set, and a row is kept only
				// when every set filter equals its code (case-sensitive). Example: class "A", shop
				// "", list "L" takes the class-plus-list branch, keeping a row with retclasscode
				// "A" and listtypecode "L" whatever its shop type.
				if(!classFilter.equalsIgnoreCase("") && !shopTypeFilter.equalsIgnoreCase("") && !listTypeFilter.equalsIgnoreCase("")){
					for(int i=0 ;i <retailers.size();i++){
						if(classFilter.equals(retailers.get(i).get("retclasscode")) && shopTypeFilter.equals(retailers.get(i).get("shoptypecode")) && listTypeFilter.equals(retailers.get(i).get("listtypecode")))
							filteredRetailers.add(retailers.get(i));
					}
				}
				else if(!classFilter.equalsIgnoreCase("") && !shopTypeFilter.equalsIgnoreCase("")){
					for(int i=0 ;i <retailers.size();i++){
						if(classFilter.equals(retailers.get(i).get("retclasscode")) && shopTypeFilter.equals(retailers.get(i).get("shoptypecode")))
							filteredRetailers.add(retailers.get(i));
					}
				}
				else if(!classFilter.equalsIgnoreCase("") && !listTypeFilter.equalsIgnoreCase("")){
					for(int i=0 ;i <retailers.size();i++){
						if(classFilter.equals(retailers.get(i).get("retclasscode")) && listTypeFilter.equals(retailers.get(i).get("listtypecode")))
							filteredRetailers.add(retailers.get(i));
					}
				}
				else if(!shopTypeFilter.equalsIgnoreCase("") && !listTypeFilter.equalsIgnoreCase("")){
					for(int i=0 ;i <retailers.size();i++){
						if(shopTypeFilter.equals(retailers.get(i).get("shoptypecode")) && listTypeFilter.equals(retailers.get(i).get("listtypecode")))
							filteredRetailers.add(retailers.get(i));
					}
				}
				else if(!classFilter.equalsIgnoreCase("")){
					for(int i=0 ;i <retailers.size();i++){
						if(classFilter.equals(retailers.get(i).get("retclasscode")))
							filteredRetailers.add(retailers.get(i));
					}
				}
				else if(!shopTypeFilter.equalsIgnoreCase("")){
					for(int i=0 ;i <retailers.size();i++){
						if(shopTypeFilter.equals(retailers.get(i).get("shoptypecode")))
							filteredRetailers.add(retailers.get(i));
					}
				}
				else if(!listTypeFilter.equalsIgnoreCase("")){
					for(int i=0 ;i <retailers.size();i++){
						if(listTypeFilter.equals(retailers.get(i).get("listtypecode")))
							filteredRetailers.add(retailers.get(i));
					}
				}
			}
			// Any exception is swallowed, leaving filteredRetailers as far as it was built.
			adapter.notifyDataSetChanged();

		}catch(Exception e){}
	}

	private void filterBySearch(String query){
		filteredRetailers.clear();
		try{
			// An empty query restores the full list without applying the class, shop-type or
			// list-type filters.
			if(query.isEmpty()){
				filteredRetailers.addAll(retailers);
				adapter.notifyDataSetChanged();
			}else{
				for(int i=0 ;i <retailers.size();i++){
					// Case-insensitive substring match on the name ("out") or the id ("outid");
					// for example, "ab" matches a retailer named "Abc Stores".
					if(retailers.get(i).get("out").toLowerCase().contains(query.toLowerCase()) || retailers.get(i).get("outid").toLowerCase().contains(query.toLowerCase()))
						filteredRetailers.add(retailers.get(i));
				}
			}
			adapter.notifyDataSetChanged();

		}catch(Exception e){}
	}

	/**
	 * The adapter holds filteredRetailers itself, so later changes only need adapter.notifyDataSetChanged(),
	 * not a new adapter.
	 */
	private void setupList() {
		try {
			// Each successful fetch creates a new adapter over the same filteredRetailers list.
			filteredRetailers.addAll(retailers);
			final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
			adapter = new RetailerAdapter(this, filteredRetailers, RetailerListActivity.this);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(adapter);
			// Set only after the adapter exists, because applyFilters calls adapter.notifyDataSetChanged().
			loaded = true;
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(RetailerAdapter.RetailerViewHolder holder, int position) {
		Intent intent = new Intent(this, NewRetailerAction.class);
		// Position indexes filteredRetailers, the list on screen, not the full retailers list.
		intent.putExtra("RetailerId", filteredRetailers.get(position).get("outid"));
		intent.putExtra("RetailerName", filteredRetailers.get(position).get("out"));
		intent.putExtra("RouteNAme", routeName);
		intent.putExtra("LocationApproval", filteredRetailers.get(position).get("Customer_Location_Approval_Flag"));

		startActivity(intent);
		// Forces onResume to fetch again when the user returns from the retailer screen.
		loaded = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When the list is already loaded, only the filters are reapplied, with no network call;
		// otherwise a fetch happens only while connected, so an offline first load leaves the list
		// empty.
		if(loaded){
			applyFilters();
		}else {
			if(NavneetApp.isNetworkConnected()){
				fetchRetailers();
			}
		}
	}

	private final View.OnClickListener btnHeaderClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Log.e("RetailerListActivity", "btnHeaderClickListener...");
			Intent intent = new Intent(RetailerListActivity.this, RoutFilterListActivity.class);
			intent.putExtra("RoutId", routeId);
			intent.putExtra("RouteName", routeName);
			// Sends the full, unfiltered list to the filter screen together with the route id and
			// name.
			intent.putExtra("retailerList", retailers);
			startActivity(intent);
		}
	};

}
