/*
 * Fetches the user's route list from the server and shows the route names in a list. Tapping a row
 * opens RetailerListActivity for that route, passing its id and name. onCreate also builds a Room
 * database with destructive migration fallback, sets up the header, and starts the request.
 */
package com.jalsalio.navneet.layout;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.Room.SEDatabase;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.HttpPostTask;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteListActivity extends DrawerBaseActivity {
	private ListView routeListView = null;
	/**
	 * This is replaced by the server's "listroute" rows. Each row maps "rt" to the route name and
	 * "rtid" to the route id.
	 */
	ArrayList<HashMap<String, String>> routes = new ArrayList<>();
	private HttpPostTask routeTask = null;
	private ArrayList<HashMap<String, String>> custOrderMap = new ArrayList<HashMap<String, String>>();


	/**
	 * Requests the list of routes from the server.
	 */
	private void loadRoutes() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// Request code "2" with the user name. The reply comes back through routeCallback, tagged
		// with updateRoutesPage.
		paramMap.put("req", "2");
		paramMap.put("un", SessionPreferences.getUserName());

		new RequestHelper2(this,routeCallback).sendRequest(AppConstants.updateRoutesPage,paramMap);
	}

	private final ResponseListener routeCallback = new ResponseListener() {

		@Override
		public void onResponse(final String requestTag, final HashMap data) {
			try {
				// Replies with any other tag are ignored.
				if (requestTag.equalsIgnoreCase(AppConstants.updateRoutesPage)) {
					routes = (ArrayList<HashMap<String, String>>) data.get("listroute");
					// A missing "listroute" leaves routes null, and any adapter already on the
					// list is kept.
					if (routes != null) {
						SimpleAdapter sAdap;
						sAdap = new SimpleAdapter(RouteListActivity.this, routes, R.layout.simplelistitem,
								new String[] { "rt" }, new int[] { R.id.txtListValue });
						routeListView.setAdapter(sAdap);
					}
				}
			} catch (final Exception iEx) {
				// Any exception here, including a failed cast of the reply data, is logged and
				// shown to the user in an alert.
				Log.e("RouteListActivity", "Exception: " + iEx);
				DialogUtil.showAlert(RouteListActivity.this, AppConstants.appDisplayName,
						iEx.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
			}

		}

	};

	/**
	 * Opens the retailer list of the selected route.
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			Log.e("RouteListActivity", "onTaskComplete > position : " + position);

			Intent retailerActivity = new Intent(RouteListActivity.this,
					RetailerListActivity.class);
			// The position indexes routes directly, because the adapter was built from that same
			// list.
			retailerActivity.putExtra("RouteId", routes.get(position).get("rtid"));
			retailerActivity.putExtra("RouteName", routes.get(position).get("rt"));
			startActivity(retailerActivity);

		}

	};

	@Override
	public void onBackPressed() {
		// routeTask is cancelled first only when one is held. The screen then finishes in either
		// case.
		if (routeTask != null) {
			Log.i("RouteListActivity", "onBackPressed caceling task...");
			routeTask.cancel(false);
		}
		finish();
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routelistactivity);

		RoomDatabase.Builder builder = Room.databaseBuilder(this, SEDatabase.class, "eSenseSFAS-db");

		// Room then drops and recreates the database when the schema version changes and no
		// migration is given, so the stored data is lost.
		builder.fallbackToDestructiveMigration();

		SEDatabase seDatabase = (SEDatabase) builder.build();

		// header is not declared in this class, so it is inherited from DrawerBaseActivity.
		header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
		header.attachActivity(this, null, "Back",
				"", "Routes");

		routeListView = (ListView) findViewById(R.id.listRoutesView);
		routeListView.setOnItemClickListener(itemClickListener);
		loadRoutes();

	}



    @Override
    protected void onResume() {
        super.onResume();

    }
}
