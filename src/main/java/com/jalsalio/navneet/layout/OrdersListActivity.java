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

/**
 * Shows one order's header fields and product lines, loaded by OrderId on every onResume. Edit
 * asks the server whether the order can be edited and then opens NewOrdertActivity with the order
 * data.
 */
public class OrdersListActivity extends Activity implements ResponseCallback<String>
{
  private ListView orderListView = null;
  private ArrayList<HashMap<String, Object>> productRows = null;

  /**
   * Parallel lists: index i in each list describes the same product row from the last view
   * response.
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
   * Sends orderId to the edit-check page; the reply is handled in responseCallback.
   */
  private View.OnClickListener editClickListener = new View.OnClickListener()
  {

    public void onClick(View paramView)
    {
      HashMap<String, Object> map = new HashMap();
      map.put("req", "44");
      map.put("oid", OrdersListActivity.this.orderId);
      map.put("un", SessionPreferences.getUserName());

      new RequestHelper2(OrdersListActivity.this, responseCallback)
              .sendRequest(AppConstants.checkEditOrderPage, map);
    }
  };

  private final ResponseListener responseCallback = new ResponseListener()
  {


    public void onResponse(String paramString, HashMap paramHashMap)
    {
      try
      {
        if (paramString.equalsIgnoreCase(AppConstants.checkEditOrderPage))
        {
          // Opens the editor only after a view response has loaded product rows; an edit tapped
          // before that does nothing.
          if ((OrdersListActivity.this.productRows != null) && (OrdersListActivity.this.productRows.size() > 0))
          {
            Intent localIntent = new Intent(OrdersListActivity.this, NewOrdertActivity.class);
            localIntent.putExtra("From", "Edit");
            localIntent.putStringArrayListExtra("ProdIdList", productIds);
            localIntent.putStringArrayListExtra("ProdNmList", productNames);
            localIntent.putStringArrayListExtra("ProdQtyList", productQtys);
            localIntent.putStringArrayListExtra("ProdAmtList", productAmounts);
            localIntent.putStringArrayListExtra("SchemeIdList", schemeIds);
            localIntent.putStringArrayListExtra("DistIdList", distributorIds);
            localIntent.putStringArrayListExtra("DistNameList", distributorNames);
            localIntent.putExtra("RetailerId", outletId);
            localIntent.putExtra("RetailerName", retailerName);
            localIntent.putExtra("OrderId", orderId);
            localIntent.putExtra("OrderDt", orderDate);
            localIntent.putExtra("DeliveryDt", deliveryDate);
            localIntent.putExtra("OutId", outletId);
            localIntent.putExtra("Message", message);
            localIntent.putExtra("DistId", distributorId);
            localIntent.putExtra("DistName", distributorName);

            startActivity(localIntent);
          }
        }
        else if (paramString.equalsIgnoreCase(AppConstants.viewOrderPage))
        {
          // New lists on every view response, so onResume reloads do not append duplicate rows.
          productIds = new ArrayList();
          productNames = new ArrayList();
          productQtys = new ArrayList();
          productAmounts = new ArrayList();
          schemeIds = new ArrayList();
          distributorIds = new ArrayList();
          distributorNames = new ArrayList();

          // dto, dtdel, outid and msg must be present. A missing one throws, and the catch shows
          // the exception message in an alert.
          orderDate = paramHashMap.get("dto").toString();
          deliveryDate = paramHashMap.get("dtdel").toString();
          outletId = paramHashMap.get("outid").toString();
          message = paramHashMap.get("msg").toString();

          // distid and distnm are optional; when absent, the values from the previous load are
          // kept.
          if (paramHashMap.containsKey("distid")) {
            distributorId = paramHashMap.get("distid").toString();
          }
          if (paramHashMap.containsKey("distnm")) {
            distributorName = paramHashMap.get("distnm").toString();
          }
          // Undoes the "null" placeholder that OrderConformationActivity sends for a blank remark.
          if (OrdersListActivity.this.message.equalsIgnoreCase("null")) {
            OrdersListActivity.this.message = "";
          }
          ((TextView)OrdersListActivity.this.findViewById(R.id.txtOutId)).setText(": "+outletId);
          ((TextView)OrdersListActivity.this.findViewById(R.id.txtOrderDate)).setText(": "+OrdersListActivity.this.orderDate);
          ((TextView)OrdersListActivity.this.findViewById(R.id.txtDeliveryDate)).setText(": "+OrdersListActivity.this.deliveryDate);
          ((TextView)OrdersListActivity.this.findViewById(R.id.txtMessage)).setText(": "+OrdersListActivity.this.message);

          productRows = ((ArrayList)paramHashMap.get("listprod"));
          ArrayList<String> array = new ArrayList();
          for (int i = 0; i < productRows.size(); i++)
          {
            HashMap<String, Object> localHashMap1 = (HashMap)productRows.get(i);
            String str2 = "";
            // The row label comes from "prd", falls back to "distnm", and is otherwise empty.
            if (localHashMap1.containsKey("prd")) {
              str2 = localHashMap1.get("prd").toString();
            } else if (localHashMap1.containsKey("distnm")) {
              str2 = localHashMap1.get("distnm").toString();
            }
            // Each row is two lines, for example " Pen\n ID: 5\t\tQty: 2\t\tAmt: 40".
            array.add(String.format(" %s\n %s", new Object[] { str2, String.format("ID: %s\t\tQty: %s\t\tAmt: %s", new Object[] { localHashMap1.get("pid"), localHashMap1.get("qty"), localHashMap1.get("amt") }) }));

            // Every row must carry pid, qty, amt, scid, did and dnm. One missing key aborts the
            // whole list, and the error alert is shown.
            productIds.add(localHashMap1.get("pid").toString());
            productQtys.add(localHashMap1.get("qty").toString());
            productNames.add(str2);
            productAmounts.add(localHashMap1.get("amt").toString());
            schemeIds.add(localHashMap1.get("scid").toString());
            distributorIds.add(localHashMap1.get("did").toString());
            distributorNames.add(localHashMap1.get("dnm").toString());
          }
          ItemListAdapter localItemListAdapter = new ItemListAdapter(OrdersListActivity.this, array, false);
          orderListView.setAdapter(localItemListAdapter);
        }
        else if ((productRows != null) && ((productRows.size() > 0)))
        {
           Intent localIntent = new Intent(OrdersListActivity.this, NewOrdertActivity.class);
           localIntent.putExtra("From", "Edit");
           localIntent.putStringArrayListExtra("ProdIdList", productIds);
           localIntent.putStringArrayListExtra("ProdNmList", productNames);
           localIntent.putStringArrayListExtra("ProdQtyList", productQtys);
           localIntent.putStringArrayListExtra("ProdAmtList", productAmounts);
           localIntent.putStringArrayListExtra("SchemeIdList", schemeIds);
           localIntent.putStringArrayListExtra("DistIdList", distributorIds);
            localIntent.putStringArrayListExtra("DistNameList", distributorNames);
           localIntent.putExtra("RetailerId", outletId);
           localIntent.putExtra("RetailerName", retailerName);
           localIntent.putExtra("OrderId", orderId);
           localIntent.putExtra("OrderDt", orderDate);
           localIntent.putExtra("DeliveryDt", deliveryDate);
           localIntent.putExtra("OutId", outletId);
          localIntent.putExtra("Message", message);
          localIntent.putExtra("DistId", distributorId);
          localIntent.putExtra("DistName", distributorName);

          startActivity(localIntent);
        }
      }
      catch (Exception localException)
      {
        Log.e("OrdersListActivity", "Exception: " + localException);
        DialogUtil.showAlert(OrdersListActivity.this, AppConstants.appDisplayName, localException.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
      }
    }
  };

  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setContentView(R.layout.orderlistactivity);

    try
    {
      // With no extras, the exception is logged and orderId stays "", which is still sent by
      // onResume.
      Bundle extras = getIntent().getExtras();
      this.orderId = extras.getString("OrderId");
      this.retailerName = extras.getString("RetailerName");
    }
    catch (Exception e)
    {
      Log.e("OrdersListActivity", "onCreate > Exception : " + e);
    }

    Header header = (Header)findViewById(R.id.headerOrderList);
    header.setButtonsVisibility(View.VISIBLE, View.VISIBLE);
    header.attachActivity(this, this.editClickListener, "Back", "Edit", this.retailerName);

    this.orderListView = ((ListView)findViewById(R.id.listOrderListView));
  }

  /**
   * Reloads on every return to this screen, so changes made in the editor show up here.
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
    	// Takes the single character after the first colon as the status: "s:1,..." gives "1".
    	// With no colon, indexOf is -1, and the first character is used instead. An empty result
    	// throws StringIndexOutOfBoundsException.
    	String temp = result.substring(result.indexOf(":") + 1, result.indexOf(":") + 2);
	    Log.d("OrdersListActivity", "onTaskComplete > temp: " + temp);

	    if (tag.equalsIgnoreCase("CheckEditOrder")) {
	      Intent nxtScr = null;
	      // Status "1" allows editing, but only when product rows have already been loaded.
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
	        String msg = "Can not edit order, Date is passed.";
	        // The fixed text is used unless MessageParser finds a message in the result.
	        msg = MessageParser.extractMessage(result, msg);

	        // Duration 1 is Toast.LENGTH_LONG.
	        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	      }
	    }
    }
  }
}
