/*
 * Shows a filter screen for one route, where the user picks a retailer class, a shop type and a
 * listing type, and also links to the add-outlet, visit/sell and change-sequence screens. onCreate
 * starts a chain of three requests: retailer classes, then shop types, then listing types. Each
 * next request is started from the previous callback, whether that call succeeded or failed. Each
 * loaded list gets a "Select" item at index 0, and the spinner listeners turn position 0 into an
 * empty id. Apply copies the three ids into static fields of RetailerListActivity and closes the
 * screen.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsalio.navneet.ApiService;
import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.RetrofitClient;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.CategorySpinnerAdapter2;
import com.jalsalio.navneet.adapter.CategorySpinnerAdapter3;
import com.jalsalio.navneet.adapter.SpinnerAdapter;
import com.jalsalio.navneet.model.ListingResponse;
import com.jalsalio.navneet.model.RetailerClassResponse;
import com.jalsalio.navneet.model.ShopTypeResponse;
import com.jalsalio.navneet.util.DialogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class RoutFilterListActivity extends Activity {
	private Header header = null;
	/**
	 * These three lists stay empty until their responses arrive. Each is replaced by the server
	 * list plus the sentinel, so its indexes match the positions in its spinner.
	 */
	ArrayList<RetailerClassResponse.RetailerClassItem> retailers = new ArrayList<>();
	ArrayList<ShopTypeResponse.ShopType> shopTypes = new ArrayList<>();
	ArrayList<ListingResponse.ListingType> listingTypes = new ArrayList<>();
	CategorySpinnerAdapter2 retailerAdapter;
	CategorySpinnerAdapter3 shopTypeAdapter;
	SpinnerAdapter listingTypeAdapter;
	RetailerClassResponse retailerResponse;
	ShopTypeResponse shopTypeResponse;
	ListingResponse listingTypeResponse;
	/**
	 * These defaults stay in place when the launching intent has no "RoutId" or "RouteName" extra.
	 */
	private String routeId = "0", routeName = "Outlets";
	TextView addNewText;
	TextView visitSellText;
	TextView changeSequenceText;
	/**
	 * An empty string means no filter on that field. These values are what Apply copies out, so a
	 * spinner whose list never loaded leaves its id as "".
	 */
	String retailerId = "", shopTypeId = "", listingTypeId = "";
	Spinner retailerSpinner, listingTypeSpinner, shopTypeSpinner;
	Button applyButton;


	/**
	 * This is the last request in the chain and starts no further request. It sends request code
	 * screenCode101 with the session user name.
	 */
	public void loadListingTypes (){
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("req", AppConstants.screenCode101);
		paramMap.put("un", SessionPreferences.getUserNameValue());
		Call<ListingResponse> paraMeters = RetrofitClient.getClient().create(ApiService.class).updateListingType(paramMap);

		paraMeters.enqueue(new Callback<ListingResponse>() {
			@Override
			public void onResponse(Call<ListingResponse> call, Response<ListingResponse> response) {
				listingTypeResponse = response.body();

				// A null body or any code other than "1" leaves the spinner without a new adapter.
				// Note that this response type uses getResponseCode, while the other two use
				// getResponse.
				if (listingTypeResponse != null && listingTypeResponse.getResponseCode().equalsIgnoreCase("1")) {

					// The cast needs getDataList to return an ArrayList at runtime. The sentinel
					// inserted next moves every server item up one place, so spinner position i
					// maps to listingTypes.get(i).
					listingTypes = (ArrayList<ListingResponse.ListingType>) listingTypeResponse.getDataList();
					// "Select" entry at index 0 stands for no filter
					ListingResponse.ListingType item = new ListingResponse.ListingType();
					item.setListingTypeCode("0");
					item.setListingType("Select");
					listingTypes.add(0, item);
					listingTypeAdapter = new SpinnerAdapter(RoutFilterListActivity.this, listingTypes);
					listingTypeSpinner.setAdapter(listingTypeAdapter);

				}
			}


			@Override
			public void onFailure(Call<ListingResponse> call, Throwable t) {
				// Each onFailure in this class picks the message the same way. It shows the error
				// text in a toast when the device reports a connection, and shows a no-internet
				// alert otherwise.
				if(NavneetApp.isNetworkConnected()) {
					Toast.makeText(RoutFilterListActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				}
				else {
					DialogUtil.showAlert(RoutFilterListActivity.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);

				}

			}
		});
	}
	// Loads retailer classes, then shop types, then listing types
	public void loadRetailers() {
		// This request uses screenCode152.
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("req", AppConstants.screenCode152);
		paramMap.put("un", SessionPreferences.getUserNameValue());
		Call<RetailerClassResponse> paraMeters = RetrofitClient.getClient().create(ApiService.class).getRetailerClass(paramMap);

		paraMeters.enqueue(new Callback<RetailerClassResponse>() {
			@Override
			public void onResponse(Call<RetailerClassResponse> call, Response<RetailerClassResponse> response) {
				retailerResponse = response.body();

				// On success, the spinner gets the server classes with a "Select" item with id "0"
				// in front.
				if (retailerResponse != null && retailerResponse.getResponse().equalsIgnoreCase("1")) {

					retailers = (ArrayList<RetailerClassResponse.RetailerClassItem>) retailerResponse.getRetailerClasses();
					RetailerClassResponse.RetailerClassItem item = new RetailerClassResponse.RetailerClassItem();
					item.setRetailerClassId("0");
					item.setRetailerClassName("Select");
					retailers.add(0, item);
					retailerAdapter = new CategorySpinnerAdapter2(RoutFilterListActivity.this, retailers);
					retailerSpinner.setAdapter(retailerAdapter);

				}
				// This call sits outside the success check, so shop types still load when the body
				// is null or the code is not "1".
				loadShopTypes();
			}


			@Override
			public void onFailure(Call<RetailerClassResponse> call, Throwable t) {
				if(NavneetApp.isNetworkConnected()) {
					Toast.makeText(RoutFilterListActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				}
				else {
					DialogUtil.showAlert(RoutFilterListActivity.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);

				}
				// A failed request also moves the chain on, so one failure does not block the two
				// later spinners.
				loadShopTypes();
			}
		});

	}

	/**
	 * This is the second step of the chain, with request code screenCode100. It runs after the
	 * retailer callback and hands off to loadListingTypes.
	 */
	public void loadShopTypes () {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("req", AppConstants.screenCode100);
		paramMap.put("un", SessionPreferences.getUserNameValue());
		Call<ShopTypeResponse> paraMeters = RetrofitClient.getClient().create(ApiService.class).updateShopType(paramMap);

		paraMeters.enqueue(new Callback<ShopTypeResponse>() {
			@Override
			public void onResponse(Call<ShopTypeResponse> call, Response<ShopTypeResponse> response) {
				shopTypeResponse = response.body();

				if (shopTypeResponse != null && shopTypeResponse.getResponse().equalsIgnoreCase("1")) {

					shopTypes = (ArrayList<ShopTypeResponse.ShopType>) shopTypeResponse.getData();
					ShopTypeResponse.ShopType item = new ShopTypeResponse.ShopType();
					item.setShopTypeCode("0");
					item.setShopType("Select");
					shopTypes.add(0, item);
					shopTypeAdapter = new CategorySpinnerAdapter3(RoutFilterListActivity.this, shopTypes);
					shopTypeSpinner.setAdapter(shopTypeAdapter);

				}
				// The listing types load whether or not the shop type response was usable.
				loadListingTypes();

			}


			@Override
			public void onFailure(Call<ShopTypeResponse> call, Throwable t) {
				if(NavneetApp.isNetworkConnected()) {
					Toast.makeText(RoutFilterListActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				}
				else {
					DialogUtil.showAlert(RoutFilterListActivity.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);

				}
				// This keeps the chain going after a network error.
				loadListingTypes();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filterlist_activity);
		header = findViewById(R.id.headerFilter);
		header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);

		header.attachActivity(this, null, "Back", "" , "Filter");

		// If reading the extras throws, the error is only logged and the defaults are kept. An
		// extra that is missing is simply skipped.
		try {
			if (getIntent().hasExtra("RoutId")){
				routeId = getIntent().getExtras().getString("RoutId");
			}
			if (getIntent().hasExtra("RouteName")){
				routeName = getIntent().getExtras().getString("RouteName");
			}

		} catch (final Exception ex) {
			Log.e("RoutFilterActivity", "onCreate > Exception : " + ex);
		}
		addNewText = findViewById(R.id.txtAddnew);
		visitSellText = findViewById(R.id.txtVisitSell);
		changeSequenceText = findViewById(R.id.txtChangeSequence);
		retailerSpinner = findViewById(R.id.spinnRetailer);
		listingTypeSpinner = findViewById(R.id.spinnListingType);
		shopTypeSpinner = findViewById(R.id.spinnShopType);
		applyButton = findViewById(R.id.btnApply);
		// The listeners below are registered after this call. That is in time, because Retrofit on
		// Android delivers its callbacks on the main thread after onCreate returns, and only then
		// do the spinners get adapters.
		loadRetailers();


		addNewText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new outlet is started with empty retailer id and name, tagged "From" = "New",
				// and carries this route's id and name.
				Intent outletIntent = new Intent(RoutFilterListActivity.this, AddOutLetActivity.class);
				outletIntent.putExtra("From", "New");
				outletIntent.putExtra("RouteId", routeId);
				outletIntent.putExtra("RetailerId", "");
				outletIntent.putExtra("RetailerName", "");
				outletIntent.putExtra("RouteName", routeName);
				startActivity(outletIntent);
			}
		});

		visitSellText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The visit/sell and change-sequence screens get only the route id, under the key
				// "routeID".
				Intent visitIntent = new Intent(RoutFilterListActivity.this, SellSelectionActivity.class);
				visitIntent.putExtra("routeID", routeId);
				startActivity(visitIntent);
			}
		});

		changeSequenceText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent changeIntent = new Intent(RoutFilterListActivity.this, ChangeRetailerSequenceActivity.class);
				changeIntent.putExtra("routeID", routeId);
				startActivity(changeIntent);

			}
		});

		// Hands the selected filters back to the retailer list
		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// These are static fields, so the chosen ids outlive this activity. finish then
				// returns to the screen below.
				RetailerListActivity.classFilter = retailerId;
				RetailerListActivity.shopTypeFilter = shopTypeId;
				RetailerListActivity.listTypeFilter = listingTypeId;
				finish();
			}
		});
		AdapterView.OnItemSelectedListener retailListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Position 0 is the "Select" sentinel and gives "". For example, position 2 reads
				// retailers.get(2), which is the second class the server sent.
				retailerId = i == 0 ? "" : retailers.get(i).getRetailerClassId() ;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		};
		retailerSpinner.setOnItemSelectedListener(retailListener);
		AdapterView.OnItemSelectedListener shopTypeListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// This uses the same mapping as the retailer spinner, over shopTypes.
				shopTypeId = i == 0 ? "" : shopTypes.get(i).getShopTypeCode() ;

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		};
		shopTypeSpinner.setOnItemSelectedListener(shopTypeListener);
		AdapterView.OnItemSelectedListener listingTypeListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// This uses the same mapping, over listingTypes.
				listingTypeId = i == 0 ? "" : listingTypes.get(i).getListingTypeCode() ;

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		};
		listingTypeSpinner.setOnItemSelectedListener(listingTypeListener);

	}




}
