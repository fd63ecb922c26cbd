/*
 * Shows the cart held in CartSession for one retailer and lets the user pick order and delivery
 * dates, a distributor and a remark, then submits the order. onCreate calls bindViews, which reads
 * the "retailId" extra, sets the dates to today and tomorrow, fills the totals and the product
 * list, and then requests the distributor list. One ResponseListener handles both server replies,
 * chosen by URL: the distributor reply fills the spinner and a default selection, and the submit
 * reply empties the cart and shows an alert whose button opens NewRetailerAction. The two date
 * buttons share one listener, one DatePickerDialog callback and the pickedDateTarget field.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.AdvanceOrderAdapter;
import com.jalsalio.navneet.model.ContactDetails;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.CartSession;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.ItemListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderConformationActivity extends Activity
{
	  EditText remarkInput;
	  Spinner distributorSpinner;
	  TextView headerTitleText,totalAmountText,productCountText;
	  Button confirmButton;
	  RecyclerView productRecycler;
	  ImageButton backButton;
	  private String retailerId;
	  private int selectedDistributorIndex;
	  private String selectedDistributorId,selectedDistributorName;
	  private String logTag = "OrderConformation";
	  /**
	   * Rows of the first division's "distlist", each a map with "did" (id) and "dnm" (name);
	   * spinner positions index straight into this list.
	   */
	  private ArrayList<HashMap<String, Object>> distributorList = null;
	  /**
	   * Set true once a distributor reply has been handled, even an empty one, so submitOrder can
	   * tell "not loaded yet" from "loaded with none".
	   */
	  private boolean distributorsLoaded = false;
	  /**
	   * Passed to RetailerRedirectListener after a submit; the redirect runs only when the
	   * listener's code equals this value.
	   */
	  private int retailerFlowCode = 1;

	  private Button orderDateButton = null;
	  private Button deliveryDateButton = null;
	  /**
	   * Reset to 0 after each date is set, so a stray callback changes neither button.
	   */
	  private int pickedDateTarget = 0;   //1 = order Date, 2 = delivery date
	  /**
	   * Returns result code 101 with the current cart under "listofDeleteData"; the hardware back
	   * key sends the same extra with 102, so the caller can tell the two apart.
	   */
	  private View.OnClickListener backClickListener = new View.OnClickListener()
	  {

	    public void onClick(View view)
	    {
	      Intent intent = new Intent();
	      intent.putExtra("listofDeleteData", CartSession.items);
	      OrderConformationActivity.this.setResult(101, intent);
	      OrderConformationActivity.this.finish();
	    }
	  };

	  /**
	   * Shared by fetchDistributors and submitOrder; the request URL decides which branch handles
	   * the data map.
	   */
	  private final ResponseListener webServiceCallback = new ResponseListener()
	  {

	    public void onResponse(String url, HashMap data)
	    {
	      try
	      {
	        if (url.equalsIgnoreCase(AppConstants.updateDistributorSeDsrPage))
	        {
	          // Only the first division is read; any others in "divlist" are ignored.
	          ArrayList divisions = (ArrayList)data.get("divlist");
	          ArrayList<String> distributorNames = new ArrayList();
	          if (divisions.size() > 0)
	          {
	            distributorList = (ArrayList)((HashMap)divisions.get(0)).get("distlist");
	            if ((distributorList.size() > 0) && (distributorList != null))
	            {
	              // Preselects the first distributor so submitOrder has an id even if the user
	              // never touches the spinner.
	              selectedDistributorId = ((HashMap)distributorList.get(0)).get("did").toString();
	              selectedDistributorName = ((HashMap)distributorList.get(0)).get("dnm").toString();
	              for (int i = 0; i < distributorList.size(); i++)
	              {
	                distributorNames.add(((HashMap)distributorList.get(i)).get("dnm").toString());
	                if ((selectedDistributorId != null) && (selectedDistributorId.length() > 0)) {
	                  selectedDistributorIndex = i;
	                }
	              }
	            }
	          }
	          if (distributorNames.size() > 0)
	          {
	            ItemListAdapter distributorAdapter = new ItemListAdapter(OrderConformationActivity.this, distributorNames);
	            distributorSpinner.setAdapter(distributorAdapter);
	            distributorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// Names were added in the same order as distributorList, so the spinner
						// position picks the matching id and name.
						selectedDistributorId = ((HashMap) OrderConformationActivity.this.distributorList.get(position)).get("did").toString();
						selectedDistributorName = ((HashMap) OrderConformationActivity.this.distributorList.get(position)).get("dnm").toString();
						Log.d(logTag, "filterDataForSpinner > onItemSelected > selDistributorId: " + selectedDistributorId);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
	          }
	          // An outlet that no distributor serves orders with none.
	          distributorsLoaded = true;
	        }
	        else if (url.equalsIgnoreCase(AppConstants.submitOrderAltPage))
	        {
	          // The cart is emptied as soon as the server returns an order id "oid"; the alert's
	          // button then leaves this screen through RetailerRedirectListener.
	          CartSession.items.clear();
	          DialogUtil.showAlert(OrderConformationActivity.this, AppConstants.appDisplayName,
	                  "Order Succesfully submited. Order ID : " + data.get("oid").toString(),
	                  AppConstants.ALERT_BUTTON, null, null, new OrderConformationActivity.RetailerRedirectListener(retailerFlowCode));
	        }
	        return;
	      }
	      catch (Exception e) {}
	    }
	  };

	  /**
	   * The target is stored before the dialog opens so dateSetListener knows which button to
	   * update.
	   */
	  private View.OnClickListener dateButtonClickListener = new View.OnClickListener()
	  {

	    public void onClick(View view)
	    {
	      try
	      {
	        if (view.getId() == R.id.btnOrderDate)
	        {
	          pickedDateTarget = 1;
	          // onCreateDialog is called directly rather than through showDialog, so each tap
	          // builds a new dialog.
	          onCreateDialog(1).show();
	        }
	        else if (view.getId() == R.id.btnDeliveryDate)
	        {
	          pickedDateTarget = 2;
	          onCreateDialog(2).show();
	        }
	        return;
	      }
	      catch (Exception e) {}
	    }
	  };

	  private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
	  {

		    public void onDateSet(DatePicker picker, int year, int month, int day)
	    {
	      String newDate = NavneetApp.formatDate(day, month, year);
	      if (pickedDateTarget == 1)
	      {
	        orderDateButton.setText(newDate);
	        // Choosing an order date also moves the delivery date to the following day via
	        // addDaysToDate; choosing a delivery date leaves the order date alone.
	        deliveryDateButton.setText(NavneetApp.addDaysToDate(newDate, 1));
	      }
	      else if (pickedDateTarget == 2)
	      {
	          deliveryDateButton.setText(newDate);;
	      }
	      pickedDateTarget = 0;
	    }
	  };

	  private void submitOrder()
	  {
	    // Blocks only while the reply is still pending and no id is set; it asks again and the
	    // user must tap Confirm again. Example: an outlet with an empty list has
	    // distributorsLoaded true and a null id, so the order goes ahead with a null "did".
	    if (selectedDistributorId == null && !distributorsLoaded)
	    {
	      Toast.makeText(this, "Distributor not loaded yet, please try again", Toast.LENGTH_SHORT).show();
	      fetchDistributors();
	      return;
	    }
	    ArrayList<ContactDetails> itemsList = CartSession.items;
	    JSONArray productArray = new JSONArray();
	    String remark = remarkInput.getText().toString();
	    String distributorId = selectedDistributorId;
	    // Each cart item becomes one product object carrying the same distributor id and an empty
	    // "scid".
	    for (int i = 0; i < itemsList.size(); i++)
	    {
	      JSONObject productObj = new JSONObject();
	      try
	      {
	        productObj.put("pid", itemsList.get(i).getCode().toString());
	        productObj.put("qty", itemsList.get(i).getValue());
	        productObj.put("did", distributorId);
	        productObj.put("scid", "");
	        productArray.put(productObj);
	      }
	      catch (JSONException e) {}
	    }
	    // An empty remark is sent as the literal text "null"; OrdersListActivity maps a "null"
	    // message back to "" when it shows an order.
	    if (remark.length() <= 0) {
	      remark = "null";
	    }
	    JSONObject orderObject = new JSONObject();
	    try
	    {
	      // Request "7" carries the session credentials, and the dates are read from the button
	      // labels, so they use whatever format NavneetApp produced.
	      orderObject.put("req", "7");
	      orderObject.put("un", SessionPreferences.getUserName());
	      orderObject.put("pwd", SessionPreferences.getPassword());
	      orderObject.put("dto", this.orderDateButton.getText().toString());
	      orderObject.put("dtdel", this.deliveryDateButton.getText().toString());
	      orderObject.put("outid", this.retailerId);
	      orderObject.put("msg", remark);
	      orderObject.put("listprod", productArray);
	    }
	    catch (JSONException e) {}
	    String requestType = AppConstants.submitOrderAltPage;
	    HashMap<String, Object> mapObject = new HashMap();
	    mapObject.put("json_data", orderObject);

	    ((InputMethodManager)getSystemService("input_method")).hideSoftInputFromWindow(this.remarkInput.getWindowToken(), 2);

	    new RequestHelper2(this, webServiceCallback).sendRequest(requestType, mapObject);
	  }

	  /**
	   * Request "59" for this outlet; the reply reaches the updateDistributorSeDsrPage branch of
	   * webServiceCallback, which fills the spinner.
	   */
	  private void fetchDistributors()
	  {
	    HashMap<String, Object> loginObject = new HashMap();
	    loginObject.put("req", "59");
	    loginObject.put("outid", retailerId);
	    loginObject.put("un", SessionPreferences.getUserName());

	    new RequestHelper2(this, webServiceCallback).sendRequest(AppConstants.updateDistributorSeDsrPage, loginObject);
	  }

	  /**
	   * The adapter and layout manager are set only when the cart has items; with an empty cart
	   * the RecyclerView keeps no adapter.
	   */
	  private void bindProductList()
	  {
	    ArrayList<ContactDetails> arrayList = CartSession.items;

	    if ((arrayList != null) && (arrayList.size() > 0))
	    {
	      AdvanceOrderAdapter adapter = new AdvanceOrderAdapter(this, CartSession.items);
	      LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
	      productRecycler.setLayoutManager(layoutManager);
	      productRecycler.setAdapter(adapter);
      }
	  }

	  /**
	   * The item count is shown in parentheses, and the total is price times quantity, with the
	   * price parsed from getName and the quantity from getValue; items with a null value are
	   * skipped. Example: ("12.5", "2") and ("10", "3") give 25 + 30, shown as "55.00".
	   */
	  public void refreshTotals()
	  {
	    productCountText.setText("(" + CartSession.items.size() + ")");
	    double totalAmount = 0.0;
	    for (int i = 0; i < CartSession.items.size(); i++)
	    {
	      if (CartSession.items.get(i).getValue() != null)
	      {
	        int qty = Integer.parseInt(CartSession.items.get(i).getValue());
	        totalAmount += Integer.parseInt("1") * Double.parseDouble(CartSession.items.get(i).getName()) * qty;
	      }
	    }
	    totalAmountText.setText(String.format("%.02f", totalAmount));
	  }

	  /**
	   * Result code 102, unlike the 101 sent by the on-screen back button.
	   */
	  public void onBackPressed()
	  {
	    Intent intent = new Intent();
	    intent.putExtra("listofDeleteData", CartSession.items);
	    setResult(102, intent);
	    super.onBackPressed();
	    finish();
	  }

	  protected void onCreate(Bundle bundle) {
	    super.onCreate(bundle);
	    setContentView(R.layout.activity_order_conformation);
	    bindViews();
	    confirmButton.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v)
	      {
	        OrderConformationActivity.this.submitOrder();
	      }
	    });
	  }

	  /**
	   * Id 2 opens the picker one day ahead of today, and any other id behaves like 1; the initial
	   * date is all that differs, since every dialog reports to dateSetListener.
	   */
	  protected Dialog onCreateDialog(int id)
	  {
	    Dialog dialog;
	    if (id == 1) {
	      dialog = new DatePickerDialog(this, R.style.AppDialogTheme, dateSetListener, NavneetApp.getCurrentYear(), NavneetApp.getCurrentMonth(), NavneetApp.getCurrentDay());
	    }
	    else if (id == 2) {
	      dialog = new DatePickerDialog(this, R.style.AppDialogTheme, dateSetListener, NavneetApp.getCurrentYear(), NavneetApp.getCurrentMonth(), NavneetApp.getCurrentDay() + 1);
	    }
	    else
	    {
	    	 dialog = new DatePickerDialog(this, R.style.AppDialogTheme, dateSetListener, NavneetApp.getCurrentYear(), NavneetApp.getCurrentMonth(), NavneetApp.getCurrentDay());
	    }
	    return dialog;
	  }

	  /**
	   * Views are bound before the extras are read and before the totals, list and distributor
	   * request run, so the spinner exists by the time the distributor reply arrives.
	   */
	  public void bindViews()
	  {
	    backButton = ((ImageButton)findViewById(R.id.btnHeaderLeft));
	    headerTitleText = ((TextView)findViewById(R.id.txtHeaderTitle));
	    totalAmountText = ((TextView)findViewById(R.id.tvTotalAmount));
	    productCountText = ((TextView)findViewById(R.id.tvTotalProduct));
	    confirmButton = ((Button)findViewById(R.id.btnConfirmOrder));
	    remarkInput = ((EditText)findViewById(R.id.etRemark));
	    productRecycler = ((RecyclerView)findViewById(R.id.recyclerListForConfrm));
	    distributorSpinner = ((Spinner) findViewById(R.id.distributor));
	    orderDateButton = ((Button)findViewById(R.id.btnOrderDate));
	    deliveryDateButton = ((Button)findViewById(R.id.btnDeliveryDate));

	    headerTitleText.setText("Order Confirmation");
	    backButton.setOnClickListener(this.backClickListener);

	    Bundle extras = getIntent().getExtras();
	    try
	    {
	      // If the extras are missing the exception is only logged and retailerId stays null, and
	      // that null is then sent as "outid".
	      retailerId = extras.getString("retailId");
	    }
	    catch (Exception e)
	    {
	      Log.e("OrderConformation", "" + e.getMessage());
	    }

	    orderDateButton.setOnClickListener(dateButtonClickListener);
	    deliveryDateButton.setOnClickListener(dateButtonClickListener);

	    orderDateButton.setText(NavneetApp.getCurrentDate());
	    deliveryDateButton.setText(NavneetApp.addDaysToDate(NavneetApp.getCurrentDate(), 1));

	    refreshTotals();
	    bindProductList();
	    fetchDistributors();
	  }

	  /**
	   * Button handler for the post-submit alert: it opens NewRetailerAction with the retailer id,
	   * name and route read from CartSession, then closes this screen.
	   */
	  private class RetailerRedirectListener
	          implements DialogInterface.OnClickListener
	  {
	    int requestCode = 0;
	    public RetailerRedirectListener(int code)
	    {
	      this.requestCode = code;
	    }

	    public void onClick(DialogInterface dialog, int which)
	    {
	        if (this.requestCode == retailerFlowCode)
	        {
	          Intent intent = new Intent(OrderConformationActivity.this, NewRetailerAction.class);
	          intent.putExtra("RetailerId", CartSession.getRetailerId());
	          intent.putExtra("RetailerName", CartSession.getRetailerName());
	          intent.putExtra("RouteNAme", CartSession.getRouteName());
	          OrderConformationActivity.this.startActivity(intent);
	          OrderConformationActivity.this.finish();
	        }
	    }
	  }
}
