/*
 * Shows the sales dashboard and sends orders that were saved locally in the tblorder and product
 * tables. On creation, and again on restart or on a SyncPendingOrder broadcast, checkPendingOrders
 * reads tblorder. When it finds rows, loadPendingOrders builds one caret-separated string and one
 * JSON body per order, stored in parallel lists indexed by currentOrderIndex, and offers a dialog
 * to submit them or delete them all. Submitting sends the orders one at a time in list order: each
 * reply deletes that order's local rows and advances the index, while an "order exists" reply
 * stops the chain and offers an edit screen through OrderExistListener. The date buttons fill a
 * from/to range for a report that is shown in the WebView, or open a search, and the other buttons
 * open further screens.
 */
package com.jalsalio.navneet.layout;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Toast;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.Room.SEDatabase;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.network.HttpRequestTask;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.CommonUtils;
import com.jalsalio.navneet.util.DatabaseHelper;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.HttpPostTask;
import com.jalsalio.navneet.util.ResponseCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both ResponseCallback types. The tasks built here receive this activity as their
 * callback, and their replies arrive in onComplete or onResult.
 */
public class UserHomeActivity extends DrawerBaseActivity implements
		com.jalsalio.navneet.network.ResponseCallback<String>, ResponseCallback<String>{
	/**
	 * Holds the last date chosen in the picker, as formatted by NavneetApp.formatDate.
	 */
	private String selectedDate = "";
	Button startDateButton, endDateButton;

	private WebView webView = null;

	private DatabaseHelper dbHelper = null;

	/**
	 * Rows of tblorder, each a list of column strings. checkPendingOrders refreshes it and
	 * loadPendingOrders reads it.
	 */
	private ArrayList<ArrayList<String>> pendingOrderRows = null;
	/**
	 * arrParamList, arrOrderIdList, arrTypeList, arrSubmitUrls and arrRetailerNameList are read in
	 * parallel by currentOrderIndex. arrParamList holds one map per order with the JSON body under
	 * "json_data", and arrSubmitUrls holds the caret string form of the same order.
	 */
	private ArrayList<Object> arrParamList = new ArrayList<Object>();
	private ArrayList<String> arrOrderIdList = new ArrayList<String>();
	private ArrayList<String> arrTypeList = new ArrayList<String>();
	private ArrayList<String> arrSubmitUrls = new ArrayList<String>();
	private ArrayList<String> arrRetailerNameList = new ArrayList<String>();
	private String currentOrderType = "", savedOrderId = "", retailerName = "";

	/**
	 * Position of the order being sent. loadPendingOrders resets it to 0, and the reply handlers
	 * advance it by one.
	 */
	private int currentOrderIndex = 0;

	private int defaultPage = 1;
	/**
	 * OrderExistListener acts only when its request code equals this value (5). Any other code
	 * makes its click do nothing beyond closing the dialog.
	 */
	private int editRequestCode = 5;

	/**
	 * Set by submitNextUrl. While it is non-null, onBackPressed cancels it instead of asking to
	 * exit.
	 */
	private HttpPostTask submitTask = null;

	private View.OnClickListener headerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("UserHomeActivity", "btnHeaderClickListener...");
			confirmExit();
		}
	};

	public UserHomeActivity() {
		new ArrayList<String>();
		new ArrayList<String>();
		new ArrayList<String>();
		new ArrayList<String>();
		String downloadDir = Environment.getExternalStorageDirectory() + "/";
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// OrderExistListener(1) does nothing on click, because 1 differs from
				// editRequestCode.
				DialogUtil.showAlert(UserHomeActivity.this, AppConstants.appDisplayName,
						"Could not download the app, try again later.", "OK", null, null,
						new OrderExistListener(1));
			}
		};
	}

	/**
	 * Registered in onCreate for the SyncPendingOrder action. When there are pending orders,
	 * checkPendingOrders has already shown the submit dialog, so the toast appears only when
	 * tblorder is empty.
	 */
	public class SyncReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("SyncBroadcastReceiver","onReceive...");
			if(!checkPendingOrders())
				Toast.makeText(UserHomeActivity.this, "No pending order", Toast.LENGTH_LONG).show();
		}
	}

	SyncReceiver syncReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SessionPreferences.setIntPreference("selected_menu", 0);

		setContentView(R.layout.userhomeactivity);

		RoomDatabase.Builder dbBuilder = Room.databaseBuilder(this, SEDatabase.class, "eSenseSFAS-db");
		// fallbackToDestructiveMigration lets Room drop and recreate its tables when the schema
		// version changes and no migration is provided.
		dbBuilder.fallbackToDestructiveMigration();
		SEDatabase db = (SEDatabase) dbBuilder.build();

		// permitAll turns off StrictMode thread checks, so the synchronous database work below is
		// not flagged on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// setup custom header action bar
		header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
		// The header's Exit button goes through confirmExit, the same prompt the back key uses.
		header.attachActivity(UserHomeActivity.this, headerClickListener,
				"Exit", "", "Dashboard");

		webView = (WebView) this.findViewById(R.id.webView);
		// Enabled so that scripts in the report HTML loaded by onComplete can run.
		webView.getSettings().setJavaScriptEnabled(true);

		startDateButton = (Button) findViewById(R.id.btnSDate);
		endDateButton = (Button) findViewById(R.id.btnEDate);
		// The default range runs from the first day of the current month to today. formatDate
		// takes its arguments as day, month, year, the same order onDateSet uses.
		startDateButton.setText(NavneetApp.formatDate(1, NavneetApp.getCurrentMonth(),
				NavneetApp.getCurrentYear()));
		endDateButton.setText(NavneetApp.getCurrentDate());

		dbHelper = DatabaseHelper.getInstance(this);
		// An IOException here is only logged, and the activity goes on to query the database
		// anyway.
		try {
			dbHelper.createDatabase();
		} catch (IOException e) {
			Log.e("UserHomeActivity", e.getMessage());
		}

		// Must run after dbHelper is assigned, because it opens dbHelper. When orders exist, it
		// also shows the submit dialog.
		checkPendingOrders();

		SessionPreferences.setItemResponse("");
		// When launched with a push_key extra, the activity opens MessagesActivity on top of
		// itself.
		if (this.getIntent().hasExtra("push_key")) {
			Intent intent = new Intent(UserHomeActivity.this,
					MessagesActivity.class);
			startActivity(intent);
		}

		syncReceiver = new SyncReceiver();
		// Registered here and unregistered in onDestroy. The pairing matters because unregistering
		// a receiver that was never registered throws IllegalArgumentException.
		registerReceiver(syncReceiver, new IntentFilter(
				"SyncPendingOrder"));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(syncReceiver);
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		// Re-checks when the user returns, so that orders saved on other screens are offered at
		// once.
		checkPendingOrders();
		super.onRestart();
	}

	// check for any pending order in database
	private boolean checkPendingOrders() {
		// Returns false only when tblorder has no rows, after disabling btnSyncOrder. Otherwise it
		// enables btnSyncOrder, builds the requests and shows the dialog, then returns true.
		Log.e("UserHomeActivity", "checkDatabase...");

		dbHelper.openDatabase();
		String query = "SELECT * FROM tblorder;";
		pendingOrderRows = dbHelper.executeQuery(query, null);
		// The database is closed before loadPendingOrders, which opens it again for its own
		// queries.
		dbHelper.close();
		Log.e("UserHomeActivity", "checkDatabase > stringList: " + pendingOrderRows);

		if (pendingOrderRows.size() > 0) {
			Button btnSyncOrder = (Button) this.findViewById(R.id.btnSyncOrder);
			btnSyncOrder.setEnabled(true);
			loadPendingOrders();
		} else {
			Button btnSyncOrder = (Button) this.findViewById(R.id.btnSyncOrder);
			btnSyncOrder.setEnabled(false);
			return false;
		}
		return true;
	}

	// load the pending orders from local database
	private void loadPendingOrders() {
		this.arrSubmitUrls = new ArrayList<String>();
		this.arrParamList = new ArrayList<Object>();
		this.arrOrderIdList = new ArrayList<String>();
		this.arrTypeList = new ArrayList<String>();
		ArrayList<String> arrColumnList = new ArrayList<String>();
		ArrayList<String> arrRequestDateList = new ArrayList<String>();
		ArrayList<String> arrDeliveryDateList = new ArrayList<String>();
		ArrayList<String> arrOutletIdList = new ArrayList<String>();
		ArrayList<String> arRReportList = new ArrayList<String>();
		ArrayList<String> arrOutletNameList = new ArrayList<String>();
		// arrRetailerNameList now refers to the same list object as arrOutletNameList, so the
		// names added below fill the field as well.
		this.arrRetailerNameList = arrOutletNameList;
		ArrayList<String> arrSId = new ArrayList<String>();


		this.arrSubmitUrls = new ArrayList<String>();
		// Resets the index so that a new submission starts from the first order.
		currentOrderIndex = 0;

		// tblorder columns are read as: 0 local id, 1 request date, 2 delivery date, 3 message, 4
		// outlet id, 5 type ("New" or other), 6 outlet name, 7 the order id sent for updates.
		for (int j = 0; j < pendingOrderRows.size(); j++) {

			arrColumnList = (ArrayList<String>) pendingOrderRows.get(j);
			try {
				arrOrderIdList.add(arrColumnList.get(0));
				arrRequestDateList.add(arrColumnList.get(1));
				arrDeliveryDateList.add(arrColumnList.get(2));
				arRReportList.add(arrColumnList.get(3));
				arrOutletIdList.add(arrColumnList.get(4));
				arrOutletNameList.add(arrColumnList.get(6));
				arrTypeList.add(arrColumnList.get(5));
				arrSId.add(arrColumnList.get(7));
			} catch (Exception e) {
			}
		}

		dbHelper.openDatabase();
		for (int n = 0; n < arrOrderIdList.size(); n++) {
			String requestDate = arrRequestDateList.get(n);
			String deliveryDate = arrDeliveryDateList.get(n);
			String outletId = arrOutletIdList.get(n);
			String orderId = arrSId.get(n);
			String message = arRReportList.get(n);
			retailerName = arrOutletNameList.get(n);
			currentOrderType = arrTypeList.get(n);

			// Product rows are matched on order_id equal to the local id from column 0.
			String query1 = "SELECT * FROM product WHERE order_id='" + arrOrderIdList.get(n) + "';";
			ArrayList<ArrayList<String>> stringList1 = dbHelper.executeQuery(query1, null);

			ArrayList<String> arrColumnList1;
			ArrayList<String> proIdList = new ArrayList<String>();
			ArrayList<String> qtyIdList = new ArrayList<String>();
			ArrayList<String> cIdList = new ArrayList<String>();
			ArrayList<String> didIdList = new ArrayList<String>();

			// Product columns are read as: 2 product id, 3 crate id, 4 quantity, 5 the value sent
			// as "did".
			for (int m = 0; m < stringList1.size(); m++) {

				arrColumnList1 = stringList1.get(m);
				try {
					proIdList.add(arrColumnList1.get(2));
					qtyIdList.add(arrColumnList1.get(4));
					cIdList.add(arrColumnList1.get(3));
					didIdList.add(arrColumnList1.get(5));

				} catch (Exception e) {
				}
			}

			// Values are joined with '#'. For example, products 11 and 12 with quantities 3 and 5
			// give productIds "11#12" and qty "3#5".
			String productIds = "" + proIdList.get(0);
			String qty = "" + qtyIdList.get(0);
			String crateIds = "" + cIdList.get(0);

			for (int i = 1; i < proIdList.size(); i++) {
				productIds += "#" + proIdList.get(i);
				qty += "#" + qtyIdList.get(i);
				crateIds += "#" + cIdList.get(i);
			}
			String url = "";
			// An empty message is sent as the literal text "null".
			if (message.length() <= 0)
				message = "null";

			crateIds += "^";
			String h = "";
			// A New order becomes req 7 with the user name, password and outlet id. Any other type
			// becomes req 19 with the order id, for example
			// "^req:19^oid:42^dto:..^dtdel:..^msg:null^pid:11#12^qty:3#5^scid:7#8^".
			if (currentOrderType.equalsIgnoreCase("New")) {
				h = "^req:7^un:" + SessionPreferences.getUserName() + "^pwd:"
						+ SessionPreferences.getPassword();
				h += "^dto:" + requestDate;

				h += "^dtdel:" + deliveryDate;
				h += "^outid:" + outletId;
			} else {
				h = "^req:19^oid:" + orderId;

				h += "^dto:" + requestDate;
				h += "^dtdel:" + deliveryDate;

			}
			h += "^msg:" + message;
			h += "^pid:" + productIds + "^qty:" + qty + "^scid:" + crateIds;
			// submitNextUrl reads this entry and posts it to the page chosen by currentOrderType.
			arrSubmitUrls.add(h);
			try {
				// Build HashMap
				JSONArray jPArray = new JSONArray();
				for (int k = 0; k < proIdList.size(); k++) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("pid", proIdList.get(k));
					jsonObject.put("qty", qtyIdList.get(k));
					jsonObject.put("did", didIdList.get(k));
					jsonObject.put("scid", (cIdList.get(k).length() > 0 ? cIdList
							.get(k) : "null"));
					jPArray.put(jsonObject);
				}

				JSONObject jsonParams = new JSONObject();
				url = AppConstants.submitOrderAltPage;
				// A New order sends req 7. Any other type sends req 19 and adds the orderid field.
				if (currentOrderType.equalsIgnoreCase("New")) {
					jsonParams.put("req", "7");
					url = AppConstants.submitOrderAltPage;
				} else {
					jsonParams.put("req", "19");
					jsonParams.put("orderid", orderId);
					url = AppConstants.updateOrderAltPage;
				}
				jsonParams.put("un", SessionPreferences.getUserName());
				jsonParams.put("pwd", SessionPreferences.getPassword());
				jsonParams.put("dto", requestDate);

				jsonParams.put("dtdel", deliveryDate);
				jsonParams.put("outid", outletId);
				jsonParams.put("msg", message);
				jsonParams.put("listprod", jPArray);
				HashMap<String, JSONObject> postData = new HashMap<String, JSONObject>();
				// submitNextOrder casts this map back and hands it to RequestHelper2 as the
				// request body.
				postData.put("json_data", jsonParams);
				arrParamList.add(postData);

				Log.d("loadOrderData", "arrParamList.size: " + arrParamList.size());
			} catch (Exception e) {
			}
		}
		dbHelper.close();

		// The dialog appears only when at least one order was built.
		if (this.arrSubmitUrls.size() > 0) {
			CharSequence[] charList = new CharSequence[arrOrderIdList.size()];
			String[] stringList = new String[arrOrderIdList.size()];

			for (int i = 0; i < arrOrderIdList.size(); i++) {
				// Each item reads like "1)\tOutlet: <name>\t\n\t   Order Dt: <date>", numbered
				// from 1.
				String dateString = (i + 1) + ")\tOutlet: " + arrOutletNameList.get(i) + "\t\n\t   Order Dt: " + arrRequestDateList.get(i);
				charList[i] = dateString;
				stringList[i] = dateString;
			}

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("There are pending orders. Do you want to submit?");

			final ListView lv = new ListView(this);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.simplelistitem, R.id.txtListValue,
					stringList);
			lv.setAdapter(adapter);
			builder.setView(lv);

			// Submit starts the JSON chain at currentOrderIndex, which loadPendingOrders has just
			// set to 0.
			builder.setPositiveButton("Submit",
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
											int id) {
							submitNextOrder();
						}
					});

			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
											int id) {
						}
					});
			// Delete All asks again before it empties both tables completely. The in-memory lists
			// and the sync button change only on the next checkPendingOrders.
			builder.setNeutralButton("Delete All",
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
											int id) {

							AlertDialog alertDialog = new AlertDialog.Builder(UserHomeActivity.this).create();
							alertDialog.setIcon(R.drawable.ic_launcher);
							alertDialog.setTitle(AppConstants.appDisplayName);
							alertDialog.setMessage("It will clear all saved order data, Are you sure want to delete?");
							alertDialog.setButton(Dialog.BUTTON_POSITIVE, "Delete",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											try {

												dbHelper.openDatabase();

												dbHelper.delete("tblorder",
														null, null);
												dbHelper.delete("product",
														null, null);
												dbHelper.close();
											} catch (Exception e) {
											}
										}
									});
							alertDialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

										}
									});

							alertDialog.show();
						}
					});

			final AlertDialog alert = builder.create();

			alert.show();

		}
	}

	private Dialog createDatePickerDialog() {
		// The picker opens on today's date and reports its result to dateSetListener.
		DatePickerDialog dlg = new DatePickerDialog(this, R.style.AppDialogTheme, dateSetListener, NavneetApp.getCurrentYear(), NavneetApp.getCurrentMonth(), NavneetApp.getCurrentDay());
		return dlg;
	}

	/**
	 * dateButtonId decides where the date goes: the start button text, the end button text, or,
	 * for any other id, a RecentOrderActivity search with From="Search" and Date set to the chosen
	 * date.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			Log.e("", "mDateSetListener > year : " + year + ", month : " + monthOfYear + ", day : " + dayOfMonth);
			// monthOfYear is zero-based as DatePicker reports it, and it is passed to formatDate
			// unchanged.
			selectedDate = NavneetApp.formatDate(dayOfMonth, monthOfYear, year);
			Log.e("", "mDateSetListener > selectedDate : " + selectedDate);
			if (dateButtonId == R.id.btnSDate) {
				startDateButton.setText(selectedDate);
			} else if (dateButtonId == R.id.btnEDate) {
				endDateButton.setText(selectedDate);
			} else {
				Intent intent = new Intent(UserHomeActivity.this, RecentOrderActivity.class);
				intent.putExtra("From", "Search");
				intent.putExtra("Date", selectedDate);
				startActivity(intent);
			}
		}
	};


	/**
	 * Sends the string form of the order at currentOrderIndex. Results come back through
	 * onResult with the "Submit" tag.
	 */
	private void submitNextUrl() {

		if (currentOrderIndex < this.arrSubmitUrls.size()) {

			// currentOrderType is not read from arrTypeList here. It holds whatever value
			// loadPendingOrders or submitNextOrder last assigned.
			String url = AppConstants.baseUrl
					+ (currentOrderType.equalsIgnoreCase("New") ? AppConstants.submitOrderPage
					: AppConstants.updateOrderPage);

			String postData = (String) this.arrSubmitUrls.get(this.currentOrderIndex);
			// Kept in a field so that the back key can cancel it.
			submitTask = new HttpPostTask(UserHomeActivity.this, this, "Submit");
			submitTask.execute(url, postData);
		}
	}

	/**
	 * Sends the JSON body at currentOrderIndex and does nothing once the index reaches the size of
	 * arrParamList. The reply handler advances the index and calls this method again, which forms
	 * the one-at-a-time chain.
	 */
	private void submitNextOrder() {
		if (currentOrderIndex < this.arrParamList.size()) {


			// The assignment inside the condition also updates currentOrderType for the order
			// being sent.
			String submitUrl = (currentOrderType = arrTypeList.get(currentOrderIndex))
					.equalsIgnoreCase("New") ? AppConstants.submitOrderAltPage
					: AppConstants.updateOrderAltPage;

			HashMap<String, Object> postData = (HashMap<String, Object>) this.arrParamList.get(this.currentOrderIndex);

			RequestHelper2 rh = new RequestHelper2(this,
					new ResponseListener() {
						@Override
						public void onResponse(String requestTag, HashMap data) {
							// If a reply lacks "resp", toString throws. The outer catch then shows
							// the exception message and the index is not advanced, so the chain
							// stops.
							try {
								// Any resp other than screenCode1 or "2" shows the server's message and
								// skips to the next order on OK, leaving this order's local rows
								// in place.
								if (!data.get("resp").toString().equalsIgnoreCase(AppConstants.screenCode1) && !data.get("resp").toString().equals("2")) {
									DialogUtil.showAlert(UserHomeActivity.this, AppConstants.appDisplayName, data.get("msg").toString(), AppConstants.ALERT_BUTTON, null, null, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											UserHomeActivity.this.currentOrderIndex++;
											UserHomeActivity.this.submitNextOrder();
										}
									});
									return;
								}
								// Local rows are deleted only for replies tagged with one of the
								// two alt pages. Other tags still advance to the next order.
								if(requestTag.equalsIgnoreCase(AppConstants.submitOrderAltPage)
									|| requestTag.equalsIgnoreCase(AppConstants.updateOrderAltPage)) {
									// A resp of "2" means the order already exists on the server,
									// as the prompt below tells the user.
									boolean existsOrder = data.get("resp").toString().equals("2");
									// failures while clearing the local copy do not stop the next submission
									try {
										if(existsOrder){
											dbHelper.openDatabase();

											long deletedCount;
											String whereClause = "id = ?";
											// Deletes the tblorder row by its local id and the
											// product rows that carry it as order_id.
											deletedCount = dbHelper.delete("tblorder",
													whereClause,
													new String[]{"" + UserHomeActivity.this.arrOrderIdList.get(UserHomeActivity.this.currentOrderIndex)});
											Log.e("UserHomeActivity",
													"deleted row tblorder id: " + deletedCount);
											whereClause = "order_id = ?";
											deletedCount = dbHelper.delete("product",
													whereClause,
													new String[]{"" + UserHomeActivity.this.arrOrderIdList.get(UserHomeActivity.this.currentOrderIndex)});
											Log.e("UserHomeActivity",
													"deleted row product id: " + deletedCount);
											dbHelper.close();

											// On an existing order the server's "orderid" is kept
											// for the Edit prompt, and the chain stops here as it
											// does for a "2" reply in onResult.
											UserHomeActivity.this.savedOrderId = data.get("orderid").toString();
											UserHomeActivity.this.retailerName = UserHomeActivity.this.arrRetailerNameList.get(UserHomeActivity.this.currentOrderIndex);

											DialogUtil.showAlert(UserHomeActivity.this, "Orderly",
													"Order exist, order ID : " + UserHomeActivity.this.savedOrderId + ". Do you want to edit?",
													"Edit", "Cancel", null, new OrderExistListener(UserHomeActivity.this.editRequestCode));
											return;

										} else {
											String sOrderId = "";
											// The server id is read from "oid" only for new
											// submissions, so an update shows an empty id in the
											// toast.
											if(requestTag.equalsIgnoreCase(AppConstants.submitOrderAltPage))
												sOrderId = data.get("oid").toString();
											if (sOrderId == null)
												sOrderId = "";
											Toast.makeText(UserHomeActivity.this,
													"Order Succesfully submited. Order ID : " + sOrderId, Toast.LENGTH_LONG).show();

											// After a successful submission, the order's local
											// rows are removed so that checkPendingOrders no
											// longer offers them.
											dbHelper.openDatabase();
											long deletedCount;
											String whereClause = "id = ?";
											deletedCount = dbHelper.delete("tblorder",
													whereClause,
													new String[]{"" + UserHomeActivity.this.arrOrderIdList.get(UserHomeActivity.this.currentOrderIndex)});
											Log.e("UserHomeActivity",
													"deleted row tblorder id: " + deletedCount);
											whereClause = "order_id = ?";
											deletedCount = dbHelper.delete("product",
													whereClause,
													new String[]{"" + UserHomeActivity.this.arrOrderIdList.get(UserHomeActivity.this.currentOrderIndex)});
											Log.e("UserHomeActivity",
													"deleted row product id: " + deletedCount);
											dbHelper.close();
										}
									} catch (Exception e) {
									}
								}

								// Each other response triggers the next request, so orders go out one at
								// a time in list order until the index reaches the list size.
								UserHomeActivity.this.currentOrderIndex++;
								UserHomeActivity.this.submitNextOrder();

							} catch (Exception ex) {
								Log.e("UserHomeActivity", "Exception: " + ex);
								DialogUtil.showMessage(UserHomeActivity.this, ex.getMessage());
							}

						}
					});

			rh.setShowErrors(true);
			rh.sendRequest(submitUrl, postData);
		}
	}

	/**
	 * Handles the buttons of alerts shown by this activity. With editRequestCode, the positive
	 * button opens OrdersListActivity for retailerName and savedOrderId, and any other button
	 * finishes the activity. Other codes leave the click with no effect.
	 */
	private class OrderExistListener implements DialogInterface.OnClickListener {
		int requestCode = 0;

		public OrderExistListener(int requestCode) {
			this.requestCode = requestCode;
		}


		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			if (this.requestCode == editRequestCode) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					Intent intent = new Intent(UserHomeActivity.this, OrdersListActivity.class);
					intent.putExtra("RetailerName", retailerName);
					intent.putExtra("OrderId", savedOrderId);
					startActivity(intent);
				} else {
					UserHomeActivity.this.finish();
				}
			}
			int page = defaultPage;
		}

	}

	/**
	 * Records which button opened the date picker. It defaults to the search button.
	 */
	int dateButtonId = R.id.btnSearchOrder;
	public void btnClicked(View v) {
		Intent frmIntent;
		// A date button stores its own id. The search button stores the search id, so the chosen
		// date opens a search instead of filling a button.
		if(v.getId() == R.id.btnSDate || v.getId() == R.id.btnEDate || v.getId() == R.id.btnSearchOrder) {
			if(v.getId() != R.id.btnSearchOrder)
				dateButtonId = v.getId();
			else
				dateButtonId = R.id.btnSearchOrder;
			createDatePickerDialog().show();
		} else if(v.getId() == R.id.btnSubmit) {
			// req 67 asks for the report over the dates shown on the two buttons. The HTML reply
			// is rendered in the web view by onComplete.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("req", "67");
			params.put("un", SessionPreferences.getUserName());
			params.put("pwd", SessionPreferences.getPassword());
			params.put("fromdate", startDateButton.getText().toString());
			params.put("todate", endDateButton.getText().toString());

			// The report is requested from the rankHomePage URL with the dates exactly as the
			// buttons show them.
			HttpRequestTask task = new HttpRequestTask(UserHomeActivity.this,
					UserHomeActivity.this, AppConstants.rankHomePage, params,
					2, true);
			task.setShowDialog(true);

			task.execute(new String[]{AppConstants.baseUrl
					+ AppConstants.rankHomePage});

		} else if(v.getId() == R.id.btnRouts) {
			frmIntent = new Intent(this, RouteListActivity.class);
			startActivity(frmIntent);
		} else if(v.getId() == R.id.btnMtp) {
			frmIntent = new Intent(this, MTPActivity.class);
			startActivity(frmIntent);
		} else if(v.getId() == R.id.btnDistributor) {
			frmIntent = new Intent(this, DistributorListActivity.class);
			startActivity(frmIntent);
		} else if(v.getId() == R.id.btnMarketStudy) {
			frmIntent = new Intent(this, MarketStudyActivity.class);
			startActivity(frmIntent);
		} else if(v.getId() == R.id.btnExpenses) {
			frmIntent = new Intent(this, ExpensesActivity.class);
			startActivity(frmIntent);
		} else if(v.getId() == R.id.btnLeave){
			frmIntent = new Intent(this, LeaveStatusActivity.class);
			startActivity(frmIntent);
		} else if (v.getId() == R.id.btnReport) {
			frmIntent = new Intent(this, NewReportActivity.class);
			startActivity(frmIntent);
		} else if (v.getId() == R.id.btnNewProduct) {
			frmIntent = new Intent(this, RatingProductListActivity.class);
			startActivity(frmIntent);
		} else if(v.getId() == R.id.btnMessages) {
			frmIntent = new Intent(this, MessagesActivity.class);
			startActivity(frmIntent);
		} else if(v.getId() == R.id.btnSyncOrder) {
			Log.e("", "btnSyncOrder clicked...");
			// load the pending order
			loadPendingOrders();
		}
		else if(v.getId() == R.id.btnUpgrade) {
			// The update dialog opens only when the stored update flag equals "yes", ignoring
			// case. Otherwise a short toast says no update is available.
			if(SessionPreferences.getUpdated().equalsIgnoreCase("yes")){
				CommonUtils.showUpdateDialog(this, SessionPreferences.getUpdated(), false);
			}
			else{
				Toast.makeText(UserHomeActivity.this, R.string.no_update_available, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press while submitTask is set cancels it with cancel(false) and clears
		// the field. A later press asks to exit. The shown code never clears submitTask when a
		// submission completes.
		if (this.submitTask != null) {
			Log.i("UserHomeActivity", "onBackPressed caceling task...");
			this.submitTask.cancel(false);
			this.submitTask = null;
		} else {

			confirmExit();
		}
	}

	private void confirmExit() {
		// Only the positive (exit) button closes the activity. Cancel just closes the prompt.
		DialogUtil.showAlert(this, AppConstants.appDisplayName, "Are you sure want to exit?\n", AppConstants.exitLabel, AppConstants.cancelLabel, null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
								int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					UserHomeActivity.this.finish();
				}
			}
		});
	}

	@Override
	public void onComplete(int taskId, String result, String webserviceCb) {
		Log.d("", "onTaskComplete >>>>> webserviceCb : " + webserviceCb + ", result:" + result);

		try {
			webView.getSettings().setJavaScriptEnabled(true);
			// The result is loaded as HTML with an empty base URL. Any exception is shown in an
			// alert and the view keeps its previous content.
			webView.loadDataWithBaseURL("", result, "text/html", "utf-8", "");
		} catch (Exception e) {
			Log.e("", "Exception: " + e);
			DialogUtil.showAlert(UserHomeActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
		}
	}

	@Override
	public void onResult(String jsonResult, String webserviceCb) {
		Log.d("UserHomeActivity", "onTaskComplete > webserviceCb : " + webserviceCb + ", result : " + jsonResult);

		// A cancel reply from HttpPostTask closes the whole activity.
		if(jsonResult.equalsIgnoreCase(HttpPostTask.CANCEL_TEXT)){
			this.finish();
		}
		else if (webserviceCb.equalsIgnoreCase("Submit")) {
			// The status is the single character after the first ':'. For a reply such as
			// "[{r:1,id:77}]", temp is "1", and the id below is taken from after the last ':' up
			// to two characters before the end, giving "77".
			String temp = jsonResult.substring(jsonResult.indexOf(":") + 1,
					jsonResult.indexOf(":") + 2);
			Log.d("UserHomeActivity", "onTaskComplete > Submit > temp: " + temp);
			if(temp.equals("0")) {
				// A "0" reply shows a retry alert with code -1, whose click does nothing, so the
				// chain stops at this order.
				DialogUtil.showAlert(UserHomeActivity.this, "Orderly", "Could not submit order, try again!", "OK", null, null, new OrderExistListener(-1));
			}
			// order exist
			if (temp.equals("2")) {

				try {
					dbHelper.openDatabase();

					long deletedCount;
					String whereClause = "id = ?";
					deletedCount = dbHelper.delete("tblorder",
							whereClause,
							new String[] {"" + this.arrOrderIdList.get(this.currentOrderIndex) });
					Log.e("UserHomeActivity",
							"deleted row tblorder id: " + deletedCount);
					whereClause = "order_id = ?";
					deletedCount = dbHelper.delete("product",
							whereClause,
							new String[] { "" + this.arrOrderIdList.get(this.currentOrderIndex) });
					Log.e("UserHomeActivity",
							"deleted row product id: " + deletedCount);
					dbHelper.close();

					this.savedOrderId = jsonResult.substring(jsonResult.lastIndexOf(":") + 1, jsonResult.length() - 2);
					this.retailerName = this.arrRetailerNameList.get(this.currentOrderIndex);

					DialogUtil.showAlert(UserHomeActivity.this, "Orderly",
							"Order exist, order ID : " + this.savedOrderId + ". Do you want to edit?",
							"Edit", "Cancel", null, new OrderExistListener(this.editRequestCode));

				} catch (Exception ex) {
				}
			}
			if (temp.equals("1")) {
				Log.e("UserHomeActivity", "onTaskComplete > else..." );
				try {
					Toast.makeText(
							UserHomeActivity.this,
							"Order Succesfully submited. Order ID : "
									+ jsonResult.substring(
									jsonResult.lastIndexOf(":") + 1,
									jsonResult.length() - 2),
							Toast.LENGTH_LONG).show();

					long deletedCount;
					dbHelper.openDatabase();
					String whereClause = "id = ?";
					deletedCount = dbHelper.delete("tblorder",
							whereClause,
							new String[] {"" + this.arrOrderIdList.get(this.currentOrderIndex) });
					Log.e("UserHomeActivity",
							"deleted row tblorder id: " + deletedCount);
					whereClause = "order_id = ?";
					deletedCount = dbHelper.delete("product",
							whereClause,
							new String[] { "" + this.arrOrderIdList.get(this.currentOrderIndex) });
					Log.e("UserHomeActivity",
							"deleted row product id: " + deletedCount);
					dbHelper.close();

					// Only a "1" reply advances the index and sends the next caret string.
					this.currentOrderIndex = (this.currentOrderIndex + 1);
					this.submitNextUrl();
				} catch (Exception ex) {

				}
			}
		}

	}


}
