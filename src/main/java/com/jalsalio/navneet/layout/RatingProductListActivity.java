/*
 * Lists the products the user can rate. loadProducts posts screenCode57 through RequestHelper2
 * under the updateProductRatingPage action, and the listener fills the list from "listPrating",
 * showing each row's "hedtxt" value. Tapping a row puts that row's map into RatingSubmitActivity's
 * static selectedProduct field and then starts that activity.
 */
package com.jalsalio.navneet.layout;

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
import com.jalsalio.navneet.util.MapListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class RatingProductListActivity extends DrawerBaseActivity {
    private ListView listView = null;
    /**
     * Stays null until the response arrives. Item clicks read rows from it by position.
     */
    ArrayList<HashMap<String, Object>> productList = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);

        header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
        header.attachActivity(this, null, AppConstants.backLabel, AppConstants.menuLabel, "Product List");

        listView = (ListView) findViewById(R.id.simpleListView);

        loadProducts();
    }

    public void loadProducts() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("req", AppConstants.screenCode57);
        // The same session user name is sent again when a rating is submitted.
        params.put("un", SessionPreferences.getUserName());

        RequestHelper2 requestHelper = new RequestHelper2(RatingProductListActivity.this, responseListener);
        requestHelper.sendRequest(AppConstants.updateProductRatingPage, params);
    }

    private final ResponseListener responseListener = new ResponseListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onResponse(String action, HashMap data) {
            try {
                // Responses for any other action are ignored.
                if (action.equalsIgnoreCase(AppConstants.updateProductRatingPage)) {
                    // A missing key or a value of the wrong type ends in the catch below, which
                    // shows an alert and closes the screen.
                    productList = (ArrayList<HashMap<String, Object>>) data.get("listPrating");

                    MapListAdapter adapter = new MapListAdapter(RatingProductListActivity.this, "hedtxt", productList);
                    listView.setAdapter(adapter);
                    // The click listener is attached only after data arrives, so taps made before
                    // that do nothing.
                    listView.setOnItemClickListener(itemClickListener);
                }
            } catch (Exception e) {
                Log.e("DistributorListActivity", "Exception: " + e);
                DialogUtil.showAlert(RatingProductListActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);

                finish();
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Passes the row's own map, not a copy, so the rating and remark that
                // RatingSubmitActivity writes into it also show up in this list's data. It must be
                // set before startActivity.
                RatingSubmitActivity.selectedProduct = productList.get(position);

                Intent newIntent = new Intent(RatingProductListActivity.this, RatingSubmitActivity.class);
                startActivity(newIntent);
            } catch (Exception e) {
                Log.e("DistributorListActivity", "listItemClickListener > Exception: " + e);
                DialogUtil.showAlert(RatingProductListActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }
        }
    };
}
