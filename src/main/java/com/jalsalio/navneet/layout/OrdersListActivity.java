/*
 * Loads one order by the "OrderId" extra and shows its outlet, dates, message and product rows,
 * then lets the user edit it. onResume sends request "18" each time; the reply sets the header
 * fields, rebuilds seven parallel lists (one entry per product) and fills the ListView. The
 * header's Edit button sends request "44", and that reply opens NewOrdertActivity in "Edit" mode
 * with the stored order data as extras. onResult handles plain string replies tagged
 * "CheckEditOrder" and opens the same editor only when the character after the first colon is "1".
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.HttpPostTask;
import com.jalsalio.navneet.util.ItemListAdapter;
import com.jalsalio.navneet.util.MessageParser;
import com.jalsalio.navneet.util.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class OrdersListActivity extends Activity implements ResponseCallback<String>
{
  private ListView orderListView = null;
  /**
   * Raw "listprod" rows from the last view reply; the editor opens only when this is non-null and
   * non-empty.
   */
  private ArrayList<HashMap<String, Object>> productRows = null;

  /**
   * These seven lists run in parallel: index i in each refers to the same product row, and all are
   * rebuilt on every view reply.
   */
  ArrayList<String> productIds = new ArrayList();
  ArrayList<String> productNames = new ArrayList();
  ArrayList<String> productQtys = new ArrayList();
  ArrayList<String> productAmounts = new ArrayList();
  ArrayList<String> schemeIds = new ArrayList();
  ArrayList<String> distributorIds = new ArrayList();
  ArrayList<String> distributorNames = new ArrayList();

  private String orderDate = "";
  private String deliveryDate = "";
  private String outletId = "";
  private String message = "";
  private String distributorId = "";
  private String distributorName = "";
  private String orderId = "";
  private String retailerName = "";

  /**
   * Edit button: asks the server to check order "oid" for the current user, and the reply is
   * handled in responseCallback.
   */
  private View.OnClickListener editClickListener = new View.OnClickListener()
  {

    public void onClick(View view)
    {
      HashMap<String, Object> map = new HashMap();
      map.put("req", "44");
      map.put("oid", OrdersListActivity.this.orderId);
      map.put("un", SessionPreferences.getUserName());

      new RequestHelper2(OrdersListActivity.this, responseCallback)
              .sendRequest(AppConstants.checkEditOrderPage, map);
    }
  };

  /**
   * Branches on the request URL; a reply for any other URL also opens the editor once product rows
   * are loaded.
   */
  private final ResponseListener responseCallback = new ResponseListener()
  {


    public void onResponse(String url, HashMap data)
    {
      try
      {
        if (url.equalsIgnoreCase(AppConstants.checkEditOrderPage))
        {
          // The reply data is not read in this branch; loaded rows alone decide whether the editor
          // opens.
          if ((OrdersListActivity.this.productRows != null) && (OrdersListActivity.this.productRows.size() > 0))
          {
            Intent intent = new Intent(OrdersListActivity.this, NewOrdertActivity.class);
            intent.putExtra("From", "Edit");
            intent.putStringArrayListExtra("ProdIdList", productIds);
            intent.putStringArrayListExtra("ProdNmList", productNames);
            intent.putStringArrayListExtra("ProdQtyList", productQtys);
            intent.putStringArrayListExtra("ProdAmtList", productAmounts);
            intent.putStringArrayListExtra("SchemeIdList", schemeIds);
            intent.putStringArrayListExtra("DistIdList", distributorIds);
            intent.putStringArrayListExtra("DistNameList", distributorNames);
            intent.putExtra("RetailerId", outletId);
            intent.putExtra("RetailerName", retailerName);
            intent.putExtra("OrderId", orderId);
            intent.putExtra("OrderDt", orderDate);
            intent.putExtra("DeliveryDt", deliveryDate);
            intent.putExtra("OutId", outletId);
            intent.putExtra("Message", message);
            intent.putExtra("DistId", distributorId);
            intent.putExtra("DistName", distributorName);

            startActivity(intent);
          }
        }
        else if (url.equalsIgnoreCase(AppConstants.viewOrderPage))
        {
          // New lists on each view reply, so a repeat onResume does not append duplicate products.
          productIds = new ArrayList();
          productNames = new ArrayList();
          productQtys = new ArrayList();
          productAmounts = new ArrayList();
          schemeIds = new ArrayList();
          distributorIds = new ArrayList();
          distributorNames = new ArrayList();

          orderDate = data.get("dto").toString();
          deliveryDate = data.get("dtdel").toString();
          outletId = data.get("outid").toString();
          message = data.get("msg").toString();

          // "distid" and "distnm" are optional; if either is absent, the value from an earlier
          // reply is kept.
          if (data.containsKey("distid")) {
            distributorId = data.get("distid").toString();
          }
          if (data.containsKey("distnm")) {
            distributorName = data.get("distnm").toString();
          }
          // A stored "null" message, which is how an empty remark is submitted, is shown as blank.
          if (OrdersListActivity.this.message.equalsIgnoreCase("null")) {
            OrdersListActivity.this.message = "";
          }
          ((TextView)OrdersListActivity.this.findViewById(R.id.txtOutId)).setText(": "+outletId);
          ((TextView)OrdersListActivity.this.findViewById(R.id.txtOrderDate)).setText(": "+OrdersListActivity.this.orderDate);
          ((TextView)OrdersListActivity.this.findViewById(R.id.txtDeliveryDate)).setText(": "+OrdersListActivity.this.deliveryDate);
          ((TextView)OrdersListActivity.this.findViewById(R.id.txtMessage)).setText(": "+OrdersListActivity.this.message);

          productRows = ((ArrayList)data.get("listprod"));
          ArrayList<String> array = new ArrayList();
          for (int i = 0; i < productRows.size(); i++)
          {
            HashMap<String, Object> product = (HashMap)productRows.get(i);
            String productName = "";
            // The display name comes from "prd", else from "distnm", else stays empty.
            if (product.containsKey("prd")) {
              productName = product.get("prd").toString();
            } else if (product.containsKey("distnm")) {
              productName = product.get("distnm").toString();
            }
            // Each row takes two lines; e.g. prd "Pen", pid 5, qty 2, amt 20 gives " Pen\n ID:
            // 5\t\tQty: 2\t\tAmt: 20".
            array.add(String.format(" %s\n %s", productName, String.format("ID: %s\t\tQty: %s\t\tAmt: %s", product.get("pid"), product.get("qty"), product.get("amt"))));

            // Every row needs pid, qty, amt, scid, did and dnm; a missing key throws, and the
            // catch below shows the exception message in an alert.
            productIds.add(product.get("pid").toString());
            productQtys.add(product.get("qty").toString());
            productNames.add(productName);
            productAmounts.add(product.get("amt").toString());
            schemeIds.add(product.get("scid").toString());
            distributorIds.add(product.get("did").toString());
            distributorNames.add(product.get("dnm").toString());
          }
          ItemListAdapter productAdapter = new ItemListAdapter(OrdersListActivity.this, array, false);
          orderListView.setAdapter(productAdapter);
        }
        else if ((productRows != null) && ((productRows.size() > 0)))
        {
           Intent intent = new Intent(OrdersListActivity.this, NewOrdertActivity.class);
           intent.putExtra("From", "Edit");
           intent.putStringArrayListExtra("ProdIdList", productIds);
           intent.putStringArrayListExtra("ProdNmList", productNames);
           intent.putStringArrayListExtra("ProdQtyList", productQtys);
           intent.putStringArrayListExtra("ProdAmtList", productAmounts);
           intent.putStringArrayListExtra("SchemeIdList", schemeIds);
           intent.putStringArrayListExtra("DistIdList", distributorIds);
            intent.putStringArrayListExtra("DistNameList", distributorNames);
           intent.putExtra("RetailerId", outletId);
           intent.putExtra("RetailerName", retailerName);
           intent.putExtra("OrderId", orderId);
           intent.putExtra("OrderDt", orderDate);
           intent.putExtra("DeliveryDt", deliveryDate);
           intent.putExtra("OutId", outletId);
          intent.putExtra("Message", message);
          intent.putExtra("DistId", distributorId);
          intent.putExtra("DistName", distributorName);

          startActivity(intent);
        }
      }
      catch (Exception e)
      {
        // Any failure in handling a reply is logged and then shown as an alert with the exception
        // message.
        Log.e("OrdersListActivity", "Exception: " + e);
        DialogUtil.showAlert(OrdersListActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
      }
    }
  };

  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setContentView(R.layout.orderlistactivity);

    try
    {
      Bundle extras = getIntent().getExtras();
      // Missing extras are only logged; orderId and retailerName then stay null and are still sent
      // and displayed.
      this.orderId = extras.getString("OrderId");
      this.retailerName = extras.getString("RetailerName");
    }
    catch (Exception e)
    {
      Log.e("OrdersListActivity", "onCreate > Exception : " + e);
    }

    // The header shows both buttons, Edit is bound to editClickListener, and the retailer name is
    // the title.
    Header header = (Header)findViewById(R.id.headerOrderList);
    header.setButtonsVisibility(View.VISIBLE, View.VISIBLE);
    header.attachActivity(this, this.editClickListener, "Back", "Edit", this.retailerName);

    this.orderListView = ((ListView)findViewById(R.id.listOrderListView));
  }

  /**
   * Runs on every resume, so coming back from the editor reloads the order.
   */
  protected void onResume()
  {
    super.onResume();

    HashMap<String, Object> map = new HashMap();
    map.put("req", "18");
    map.put("oid", orderId);

    new RequestHelper2(this, this.responseCallback).sendRequest(AppConstants.viewOrderPage, map);
  }

  @Override
  public void onResult(String result, String tag) {
    Log.d("OrdersListActivity", "onTaskComplete > webserviceCb : " + tag + ", result : " + result);
    if (result.equalsIgnoreCase(HttpPostTask.CANCEL_TEXT)){
        finish();
    } else {
    	String temp = result.substring(result.indexOf(":") + 1, result.indexOf(":") + 2);
	    Log.d("OrdersListActivity", "onTaskComplete > temp: " + temp);

	    if (tag.equalsIgnoreCase("CheckEditOrder")) {
	      Intent nxtScr = null;
	      if (temp.equals("1")) {
	        if ((productRows != null) && ((productRows.size() > 0))) {
	          nxtScr = new Intent(this, NewOrdertActivity.class);
	          nxtScr.putExtra("From", "Edit");
	          nxtScr.putStringArrayListExtra("ProdIdList", productIds);
	          nxtScr.putStringArrayListExtra("ProdNmList", productNames);
	          nxtScr.putStringArrayListExtra("ProdQtyList", productQtys);
	          nxtScr.putStringArrayListExtra("SchemeIdList", schemeIds);
	          nxtScr.putStringArrayListExtra("DistIdList", distributorIds);
	          nxtScr.putStringArrayListExtra("DistNameList", distributorNames);
	          nxtScr.putExtra("RetailerId", outletId);
	          nxtScr.putExtra("RetailerName", retailerName);
	          nxtScr.putExtra("OrderId", orderId);
	          nxtScr.putExtra("OrderDt", orderDate);
	          nxtScr.putExtra("DeliveryDt", deliveryDate);
	          nxtScr.putExtra("OutId", outletId);
	          nxtScr.putExtra("Message", message);
	          nxtScr.putExtra("DistId", distributorId);
	          nxtScr.putExtra("DistName", distributorName);
	          startActivity(nxtScr);
	        }
	      } else {
	        // The default text and the raw result go to MessageParser.extractMessage, and its
	        // return is what the toast shows.
	        String msg = "Can not edit order, Date is passed.";
	        msg = MessageParser.extractMessage(result, msg);

	        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	      }
	    }
    }
  }
}
