/*
 * Builds one product order for an outlet, either a new order or an edit of an existing one, and
 * sends it to the server or saves it locally. When the screen opens, it requests the product
 * catalog (unless the application already caches it), the distributors of each division, and the
 * scheme list, all through RequestHelper2. Every reply arrives in webServiceCallback, which
 * branches on the page name. The user adds order lines by product id and quantity; each line is
 * spread across eight parallel lists that must stay index-aligned. The header button flips to a
 * detail page with dates and remarks, and btnSendOrderClicked posts the order as JSON or offers a
 * local database save when offline.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.network.NetworkChecker;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DatabaseHelper;
import com.jalsalio.navneet.util.CommonUtils;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.HttpPostTask;
import com.jalsalio.navneet.util.ItemListAdapter;
import com.jalsalio.navneet.util.PhotoListAdapter;
import com.jalsalio.navneet.util.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ResponseCallback only to close the screen when a task reports cancellation; all
 * server data arrives through webServiceCallback instead.
 */
public class NewOrdertActivity extends Activity implements ResponseCallback<String> {
	
	/**
	 * Action codes handed to PostSubmitClickListener. orderSavedCode closes the screen after a
	 * successful submit; orderExistCode offers to open the order the server already holds.
	 */
	private int orderSavedCode =1;
	private int orderExistCode =5;
	
	private Header header = null;
	private ViewFlipper viewFlipper = null;
    private LinearLayout detailView = null;
    private ListView orderListView = null;
    private TextView totalCountText = null;
	private Spinner distributorSpinner;

    private Button orderDateButton = null;
    private Button deliveryDateButton = null;
	private EditText productIdEdit = null;
	private EditText quantityEdit = null;
    private EditText schemeEdit = null;
    private EditText remarksEdit = null;
    /**
     * These four are filled from intent extras only in Edit mode and are copied into the fields
     * and buttons at the end of onCreate.
     */
    private String orderId = "";
    private String orderDateValue = "";
    private String deliveryDateValue = "";
    private String remarksText = "";
    
    /**
     * Catalog groups from the server or the application cache. The code reads each group's
     * "listpord" list, whose product maps carry "pid", "div", "amt" and "prd".
     */
    private ArrayList<HashMap<String, Object>> productGroups = new ArrayList<HashMap<String, Object>>();
    /**
     * Static, so it is shared by every instance of this screen. It is replaced by each scheme
     * response; the code reads "scn" for display names and "scid" for the id.
     */
    public static ArrayList<HashMap<String, Object>> schemeList = new ArrayList<HashMap<String, Object>>();
    /**
     * Each entry maps a division "div" to its "distlist" of distributor maps, which carry "did"
     * and "dnm"; filterDistributors reads it.
     */
    private ArrayList<HashMap<String, Object>> divisionList = new ArrayList<HashMap<String, Object>>();
    
    /**
     * Together with quantities, unitPrices and productNames, these lists hold one order line per
     * index. Every add inserts at index 0 in all eight lists, and every removal removes the same
     * position from all eight, so an index means the same line everywhere.
     */
    public ArrayList<String> productIds = new ArrayList<String>();
    public ArrayList<String> productQuantities = new ArrayList<String>();
    public ArrayList<String> schemeIds = new ArrayList<String>();
    public ArrayList<String> distributorIds = new ArrayList<String>();
    public ArrayList<String> distributorNames = new ArrayList<String>();
    
    /**
     * quantities mirrors productQuantities and feeds the totals. unitPrices holds each line's
     * catalog "amt" as text, and productNames holds the catalog "prd".
     */
    private ArrayList<String> quantities = new ArrayList<String>();
    private ArrayList<String> unitPrices = new ArrayList<String>();
    private ArrayList<String> productNames = new ArrayList<String>();

    /**
     * Replaced in onCreate by the "From" extra. "New" and "Edit" choose the request sent, the
     * local isnew flag and whether existing lines are loaded.
     */
    private String openMode = "NewOrEdit";
    private String outletName = "New Order";
    private String savedOrderId = "";
    
    private String outletId = "";
    /**
     * selDistributorId is the distributor stamped on the next added line. preDistributorId
     * remembers the user's last spinner pick so a rebuilt spinner can reselect it.
     */
    private String selDistributorId = "";
    String selProdDivisionId = "";
    String preDistributorId = "";
    /**
     * 1 means the order date, 2 the delivery date and 0 no pending pick; it is set before a date
     * dialog is shown and read in onDateSet.
     */
    private int dateTarget = 0;
    /**
     * True while the flipper shows the detail page; the header button toggles it.
     */
    private boolean detailsVisible = false;
    /**
     * Both helper activities are started with request code 0, so this records which one
     * onActivityResult is answering.
     */
    private String pendingResultType = "Product";
    /**
     * Running totals over all lines. They are kept up incrementally on add and on row tap, and
     * rebuilt from the lists on remove, on a catalog refresh and in Edit setup.
     */
    private int totalQty = 0;
    private float totalAmount = 0f;
    private String selDistributorName = "";
	
	/**
	 * Re-runs the distributor filter after each edit once the product id is longer than two
	 * characters. For example, typing "1234" filters at "123" and again at "1234", but the spinner
	 * is rebuilt only when the matched division changes.
	 */
	TextWatcher productIdWatcher = new TextWatcher() {
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		@Override
		public void afterTextChanged(final Editable s) {
			// At two characters or fewer nothing happens, and the spinner keeps the previous
			// division's distributors.
			if(productIdEdit.getText().toString().length() > 2){
				filterDistributors();
			}
		}
	};
	
	
	/**
	 * Tapping a row moves that line back into the editors: its id and quantity fill the fields,
	 * its share leaves the totals, and it is removed from all parallel lists. Setting the id text
	 * also fires productIdWatcher.
	 */
	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(productIds.size() > 0){
                productIdEdit.setText(productIds.get(position));
				quantityEdit.setText(productQuantities.get(position));
                // Subtracted before the removals, while the position still points at this line. A
                // line with quantity "3" and price "12.5" takes 3 off totalQty and 37.5 off
                // totalAmount.
                totalQty -= Integer.parseInt(quantities.get(position));
                totalAmount -= Float.parseFloat(unitPrices.get(position)) * Float.parseFloat(quantities.get(position));
	            productIds.remove(position);
	            productQuantities.remove(position);
                schemeIds.remove(position);
                distributorIds.remove(position);
	            distributorNames.remove(position);
                quantities.remove(position);
                unitPrices.remove(position);
                productNames.remove(position);
	            
	            refreshOrderSummary();
			}
		}
    };
    
    private View.OnClickListener removeItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row's tag is parsed as its index into the parallel lists; the same position is
            // removed from all eight.
            int pos = Integer.parseInt(v.getTag().toString());
            productIds.remove(pos);
            productQuantities.remove(pos);
            schemeIds.remove(pos);
            distributorIds.remove(pos);
            distributorNames.remove(pos);
            quantities.remove(pos);
            unitPrices.remove(pos);
            productNames.remove(pos);

            // Totals are rebuilt from the remaining lines instead of subtracted. With lines (2 at
            // 10.0) and (1 at 5.5) left, totalQty becomes 3 and totalAmount 25.5.
            totalQty = 0;
            totalAmount = 0f;
            for(int i = 0; i < quantities.size(); i++){
                totalQty += Integer.parseInt(quantities.get(i));
                totalAmount += Float.parseFloat(unitPrices.get(i)) * Float.parseFloat(quantities.get(i));
            }

            refreshOrderSummary();
        }
    };
	
    /**
     * Dispatches on the clicked view's id. The date buttons record dateTarget and build a dialog
     * through onCreateDialog. The two help buttons start helper activities with request code 0,
     * setting pendingResultType first so onActivityResult knows which result it gets.
     */
    private View.OnClickListener pickerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
                Dialog pickerDialog;
				if(v.getId() == R.id.btnOrderDate){
                    dateTarget = 1;
                    pickerDialog = onCreateDialog(1);

                } else if(v.getId() == R.id.btnDeliveryDate){
                    dateTarget = 2;
                    pickerDialog = onCreateDialog(2);

                } else if(v.getId() == R.id.btnProducyIdHelp){
                    // The catalog is handed over through a static field of NewOrderExpListNew
                    // rather than the intent.
                    NewOrderExpListNew.categories = productGroups;
                    pendingResultType = "Product";
                    Intent newIntent = new Intent(NewOrdertActivity.this, NewOrderExpListNew.class);
                    startActivityForResult(newIntent, 0);
                    return;

                }  else if(v.getId() == R.id.btnSchemeHelp){
                    // Names are added in schemeList order, so a position picked in the helper
                    // lines up with schemeList.
                    ArrayList<String> schemeNames = new ArrayList<String>();
                    for(int i = 0; i < schemeList.size(); i++){
                        schemeNames.add(schemeList.get(i).get("scn").toString());
                    }
                    Intent newIntent = new Intent(NewOrdertActivity.this, NewOrderHelperActivity.class);
                    newIntent.putStringArrayListExtra("ItemList", schemeNames);
                    pendingResultType = "Scheme";
                    startActivityForResult(newIntent, 0);
                    return;

                }  else {
                    // These returns skip pickerDialog.show(), which is reached only after one of
                    // the date branches has built a dialog.
                    return;
                }

                pickerDialog.show();

			} catch (Exception e) {
                DialogUtil.showMessage(NewOrdertActivity.this, e.getMessage());
			}
		}
    };

    /**
     * Toggles between the line list and the detail page. Going forward requires at least one line;
     * the button label swaps between "Submit" and "Cancel" to show which way the next tap goes.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("NewOrdertActivity", "btnHeaderClickListener...");
            if(detailsVisible){
                detailsVisible = false;
                ((Button) v).setText("Submit");
                detailView.setVisibility(View.GONE);
                // On the way back the new page slides in from the left and the old one leaves to
                // the right, the mirror of the forward step.
                viewFlipper.setInAnimation(slideInFromLeft());
                viewFlipper.setOutAnimation(slideOutToRight());
                viewFlipper.showPrevious();
            } else {
            	if(productIds.size() > 0){
	                detailsVisible = true;
	                ((Button) v).setText("Cancel");
	                detailView.setVisibility(View.VISIBLE);
	                viewFlipper.setInAnimation(slideInFromRight());
	                viewFlipper.setOutAnimation(slideOutToLeft());
	                viewFlipper.showNext();
            	} else {
            		DialogUtil.showMessage(NewOrdertActivity.this, "No order to submit.");
            	}
            }
        }
    };
    
	/**
	 * Writes the picked date to the button chosen by dateTarget. Picking an order date also resets
	 * the delivery date to one day after it through NavneetApp.addDaysToDate; picking a delivery
	 * date changes only that button.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener =
		new DatePickerDialog.OnDateSetListener() {
	    public void onDateSet(DatePicker view, int year, int month, int day) {
	        String formatedDate = NavneetApp.formatDate(day, month, year);
	        if(dateTarget == 1){
	        	orderDateButton.setText(formatedDate);
	            deliveryDateButton.setText(NavneetApp.addDaysToDate(formatedDate, 1));
	        }
	        else if(dateTarget == 2){
	            deliveryDateButton.setText(formatedDate);
	        }
	        // Cleared so a later date set without a target changes neither button.
	        dateTarget = 0;
	    }
	};
	
	@Override
	public void onResult(String result, String webserviceCb) {
		Log.e("NewOrdertActivity", "onTaskComplete > webserviceCb : " + webserviceCb + ", result : " + result);
		
		if(result.equalsIgnoreCase(HttpPostTask.CANCEL_TEXT)){
			finish();
		}
		
	}
  
  /**
   * One listener serves every request, and the page name passed as result picks the branch. A
   * catalog reply is always followed by the distributor request (req 59), so on a first open the
   * distributors arrive after the catalog.
   */
  private final ResponseListener webServiceCallback = new ResponseListener()
  {
      @Override
      public void onResponse(String result, HashMap dataHashMap)
      {

          try {

              if (result.equalsIgnoreCase(AppConstants.updateCategoryProductAltPage))
              {
                  // Caching the catalog in the application lets the next onCreate skip the catalog
                  // request and go straight to req 59.
                  productGroups = (ArrayList<HashMap<String, Object>>) dataHashMap.get("listcat");
                  ((NavneetApp)getApplication()).setItems(productGroups);
                  setNumericInputForProducts();
                  // In Edit mode, onCreate priced the loaded lines from whatever catalog was
                  // cached, using "0" for missing products, so prices and totals are redone now.
                  // The null check skips this if the list view has not been looked up yet.
                  if(openMode.equalsIgnoreCase("Edit") && orderListView != null){
                      updateUnitPricesFromCatalog();
                  }

                  HashMap<String, Object> requestMap = new HashMap<String, Object>();
                  requestMap.put("req", "59");
                  requestMap.put("outid", outletId);
                  requestMap.put("un", SessionPreferences.getUserName());
                  new RequestHelper2(NewOrdertActivity.this, webServiceCallback).sendRequest(AppConstants.updateDistributorSeDsrPage , requestMap);

              }
              else if (result.equalsIgnoreCase(AppConstants.updateSchemeAltPage))
              {
                  // Replaces the static list shared by all instances; the scheme help button reads
                  // it.
                  schemeList = (ArrayList<HashMap<String, Object>>) dataHashMap.get("listscheme");

              }
              else if (result.equalsIgnoreCase(AppConstants.updateDistributorSeDsrPage))
              {
                  divisionList = (ArrayList<HashMap<String, Object>>) dataHashMap.get("divlist");
              }

              else if (result.equalsIgnoreCase(AppConstants.submitOrderAltPage) || result.equalsIgnoreCase(AppConstants.updateOrderAltPage))
              {

                  // A "resp" of "2" means the server already holds an order, whose id comes back
                  // in "orderid". The dialog offers to open that order through
                  // PostSubmitClickListener. Any other refusal shows the server's msg and keeps the order.
                  if (dataHashMap.get("resp").toString().equals("2")) {
                      savedOrderId = dataHashMap.get("orderid").toString();
                      DialogUtil.showAlert(NewOrdertActivity.this, AppConstants.appDisplayName, "Order exist, order ID : " + savedOrderId + ". Do you want to edit?", AppConstants.ALERT_BUTTON, AppConstants.cancelLabel, null, new PostSubmitClickListener(orderExistCode));

                  }
                  else if (!dataHashMap.get("resp").toString().equalsIgnoreCase(AppConstants.screenCode1)) {
                      DialogUtil.showAlert(NewOrdertActivity.this, AppConstants.appDisplayName, dataHashMap.get("msg").toString(), AppConstants.ALERT_BUTTON, null, null, null);
                  }
                  else {
                      // Success path. Fresh lists replace productIds, productQuantities and
                      // distributorNames, the fields are cleared, and the list view gets a single
                      // empty row. The alert's listener then closes the screen.
                      productIds = new ArrayList<String>();
                      productQuantities = new ArrayList<String>();
                      distributorNames = new ArrayList<String>();

                      totalCountText.setText("");
                      productIdEdit.setText("");
                      quantityEdit.setText("");
                      remarksEdit.setText("");

                      String msg = "";
                      // The shown id comes from the reply's "oid" for a new order, and is the id
                      // this screen was opened with for an edit.
                      if (result.equalsIgnoreCase(AppConstants.submitOrderAltPage))
                          msg = dataHashMap.get("oid").toString();
                      else if (result.equalsIgnoreCase(AppConstants.updateOrderAltPage))
                          msg = orderId;

                      if (msg == null) {
                          msg = "";
                      }

                      ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(NewOrdertActivity.this, R.layout.simplelistitem, new String[]{""});
                      orderListView.setAdapter(arrayAdapter);

                      DialogUtil.showAlert(NewOrdertActivity.this, AppConstants.appDisplayName, "Order Succesfully submited. Order ID : " + msg, AppConstants.ALERT_BUTTON, null, null, new PostSubmitClickListener(orderSavedCode));
                  }

              }
          } catch (Exception e) {
              // A missing reply key fails at toString() with a NullPointerException; that and any
              // other exception end up here and are shown as the exception message.
              Log.e("NewOrdertActivity", "Exception: " + e);
              DialogUtil.showMessage(NewOrdertActivity.this, e.getMessage());
          }
      }
  };
  
  /**
   * Finds the division of the typed product id by scanning every catalog group. If that division
   * differs from the last one filtered, it rebuilds the distributor spinner with that division's
   * distributors. The first distributor becomes the default, and the one matching preDistributorId
   * is reselected if present.
   */
  private void filterDistributors()
  {
    String curSelDivId = "";
    if(productIdEdit.getText().toString().length() > 0)
   {
      for(int i = 0; i < productGroups.size(); i++)
     {
        ArrayList<HashMap<String,Object>> arrCurVal = new ArrayList<HashMap<String,Object>>();
       try
       {
          arrCurVal = (ArrayList<HashMap<String,Object>>)productGroups.get(i).get("listpord");
       } catch (Exception e) { }

        for(int j = 0; j < arrCurVal.size(); j++)
       {
          if((arrCurVal.get(j).get("pid").toString()).equalsIgnoreCase(productIdEdit.getText().toString()))
         {
            curSelDivId = arrCurVal.get(j).get("div").toString();
            // The break leaves only the inner loop, so a later group holding the same pid would
            // overwrite curSelDivId.
            break;
         }
       }
     }
   }

    Log.d("NewOrdertActivity", "filterDataForSpinner > divId: " + curSelDivId + ", selProdDivisionId: " + selProdDivisionId);
    // An unchanged division returns without touching the spinner, which keeps the user's current
    // pick. An unknown id yields "", and if the last division was non-empty the spinner is rebuilt
    // with no entries.
    if(!curSelDivId.equalsIgnoreCase(selProdDivisionId))
   {
        selProdDivisionId = curSelDivId;
        ArrayList<HashMap<String,Object>> curDistList = new ArrayList<HashMap<String,Object>>();
        if(curSelDivId != null && curSelDivId.length() > 0)
       {
          for(int i = 0; i < divisionList.size(); i++)
         {
            if((divisionList.get(i).get("div").toString()).equalsIgnoreCase(curSelDivId))
           {
              curDistList = (ArrayList<HashMap<String,Object>>)divisionList.get(i).get("distlist");
              break;
           }
         }
       }

        int curSelIndex = -1;

        Log.d("NewOrdertActivity", "filterDataForSpinner > selPreDistributorId: " + preDistributorId);
        Log.d("NewOrdertActivity", "filterDataForSpinner > arrCurDistList.size(): " + curDistList.size());

        ArrayList<String> distList = new ArrayList<String>();
        if(curDistList.size() > 0)
       {
          // A spinner with a new adapter starts on its first item, so that item's id and name are
          // stored up front in case onItemSelected is not fired.
          selDistributorId = curDistList.get(0).get("did").toString();
          selDistributorName = curDistList.get(0).get("dnm").toString();
          for(int i = 0; i < curDistList.size(); i++)
         {
            distList.add(curDistList.get(i).get("dnm").toString());
            if(preDistributorId != null && preDistributorId.length() > 0 && preDistributorId.equalsIgnoreCase(curDistList.get(i).get("did").toString()))
           {
              Log.d("NewOrdertActivity", "filterDataForSpinner > dnm: " + curDistList.get(i).get("dnm").toString());
              curSelIndex = i;
           }
         }
       }

        ItemListAdapter dataAdapter = new ItemListAdapter(this, distList);
        distributorSpinner.setAdapter(dataAdapter);

        // A final copy lets the anonymous listener capture this division's list; each rebuild
        // installs a new listener bound to the new list.
        final ArrayList<HashMap<String,Object>> arrCurDistList = curDistList;
        distributorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

           @Override
           public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
          {
              selDistributorId = arrCurDistList.get(position).get("did").toString();
              preDistributorId = arrCurDistList.get(position).get("did").toString();
              selDistributorName = arrCurDistList.get(position).get("dnm").toString();
              Log.d("NewOrdertActivity", "filterDataForSpinner > onItemSelected > selDistributorId: " + selDistributorId);
              Log.d("NewOrdertActivity", "filterDataForSpinner > onItemSelected > selPreDistributorId: " + preDistributorId);
           }

           @Override
           public void onNothingSelected(AdapterView<?> parent)
          {

           }
        });

        Log.d("NewOrdertActivity", "filterDataForSpinner > curSelIndex: " + curSelIndex);
        // Index 0 is already the spinner's default, and -1 means the remembered distributor is not
        // in this division, so only a positive index needs an explicit selection.
        if(curSelIndex > 0)
       {
          distributorSpinner.setSelection(curSelIndex);
       }
     }
  }
  
    /**
     * Builds the 350 ms accelerating slide used by the flipper. It starts one parent width to the
     * left (x -1.0) and ends in place (x 0.0), with no vertical movement.
     */
    public static Animation slideInFromLeft(){
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        inFromLeft.setDuration(350);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    /**
     * Same as slideInFromLeft, but it starts one parent width to the right (x 1.0); it is used
     * when moving forward to the detail page.
     */
    public static Animation slideInFromRight(){
        Animation inFromLeft = new TranslateAnimation(
        		Animation.RELATIVE_TO_PARENT,  1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
        		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        inFromLeft.setDuration(350);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    /**
     * Moves the outgoing page from its place to one parent width left over 350 ms.
     */
    public static Animation slideOutToLeft(){
        Animation outToLeft = new TranslateAnimation(
        		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
        		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        outToLeft.setDuration(350);
        outToLeft.setInterpolator(new AccelerateInterpolator());
        return outToLeft;
    }

    /**
     * Moves the outgoing page from its place to one parent width right over 350 ms; it is used
     * when returning to the line list.
     */
    public static Animation slideOutToRight(){
        Animation outToLeft = new TranslateAnimation(
        		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  1.0f,
        		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        outToLeft.setDuration(350);
        outToLeft.setInterpolator(new AccelerateInterpolator());
        return outToLeft;
    }
    
    /**
     * Offline save. It writes one "tblorder" row with the dates, remarks and outlet, then one
     * "product" row per order line, each pointing to the new order row through order_id. The line
     * list view is then reset to a single empty row.
     */
    private void saveOrderLocally(){
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
        dbHelper.open();
        ContentValues orderData = new ContentValues();
        orderData.put("order_date", orderDateButton.getText().toString());
        orderData.put("delivary_date", deliveryDateButton.getText().toString());
        orderData.put("remarks", remarksEdit.getText().toString());
        orderData.put("outlet_name", outletName);
        orderData.put("outlet_id", outletId);

        // New orders store an empty order_id, while edits keep the server id they were opened
        // with; isnew records which case it was.
        if(openMode.equalsIgnoreCase("New")){
            orderData.put("isnew", "New");
            orderData.put("order_id", "");
        } else {
            orderData.put("order_id", orderId);
            orderData.put("isnew", "Edit");
        }

        long orderRowId = dbHelper.insert("tblorder", null, orderData);
        
        // Line rows are written only when the order insert returned an id above -1.
        if(orderRowId > -1){
            for(int i = 0; i < productIds.size(); i++){
                ContentValues productData = new ContentValues();
                productData.put("order_id", "" + orderRowId);
                productData.put("product_id", productIds.get(i));
                productData.put("product_qty", productQuantities.get(i));
                productData.put("scheme_id", schemeIds.get(i));
                productData.put("distributor_id", distributorIds.get(i));
                dbHelper.insert("product", null, productData);
            }
        }
        
        DialogUtil.showMessage(this, "Order succesfully saved in database.");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.simplelistitem, new String[]{""});
        orderListView.setAdapter(arrayAdapter);
    }
    
    /**
     * Switches the product id field to plain text input as soon as any catalog pid fails
     * NavneetApp.isNotNumeric's check. It never switches back, so otherwise the field keeps the
     * input type it already has.
     */
    private void setNumericInputForProducts(){
        for(int i = 0; i < productGroups.size(); i++){
           ArrayList<HashMap<String,Object>> arrCurVal = new ArrayList<>();
           try
          {
             arrCurVal = (ArrayList<HashMap<String,Object>>)productGroups.get(i).get("listpord");
          } catch (Exception e) { }
           for(int j = 0; j < arrCurVal.size(); j++){
              if(NavneetApp.isNotNumeric(arrCurVal.get(j).get("pid").toString().trim())){
                    productIdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
              }
           }
        }
    }

    /**
     * Looks up each line's pid in the catalog and overwrites its unit price with the product's
     * "amt", then rebuilds both totals. There is no break, so the last matching product wins. It
     * relies on unitPrices having one entry per line, as built in onCreate.
     */
    private void updateUnitPricesFromCatalog(){
        totalQty = 0;
        totalAmount = 0f;
        for(int i = 0; i < productIds.size(); i++){
            for(int j = 0; j < productGroups.size(); j++){
                try
                {
                    ArrayList<HashMap<String,Object>> arrCurVal = (ArrayList<HashMap<String,Object>>)productGroups.get(j).get("listpord");
                    for(int k = 0; k < arrCurVal.size(); k++){
                        if((arrCurVal.get(k).get("pid").toString()).equalsIgnoreCase(productIds.get(i))){
                            unitPrices.set(i, arrCurVal.get(k).get("amt").toString());
                        }
                    }
                } catch (Exception e) { }
            }
            totalQty += Integer.parseInt(quantities.get(i));
            totalAmount += Float.parseFloat(unitPrices.get(i)) * Float.parseFloat(quantities.get(i));
        }
        refreshOrderSummary();
    }

    /**
     * Redraws the totals text and the line list from the parallel lists. Totals are left-aligned
     * in widths 5 and 6: totalQty 7 and totalAmount 87.5 give "Qty: 7      Amount: 87.5
     * Products: 2". Each call builds a new PhotoListAdapter wired to removeItemListener.
     */
    private void refreshOrderSummary(){
        totalCountText.setText("");
        if(productIds.size() > 0){
            String value = String.format("Qty: %1$-5s  Amount: %2$-6s  ", totalQty, totalAmount);
            totalCountText.setText(value + "Products: " + productIds.size());
        }
        ArrayList<String> items = new ArrayList<String>();
        for(int i = 0; i < productIds.size(); i++){
            // Each row shows the distributor name, the product name, then the id and quantity, all
            // taken from the same index.
            items.add(String.format("%s\n %s\n ID: %s\t\tQuantity: %s", distributorNames.get(i), productNames.get(i), productIds.get(i), productQuantities.get(i)));
        }
        PhotoListAdapter mListAdapter = new PhotoListAdapter(this, removeItemListener, items);
        orderListView.setAdapter(mListAdapter);
    }
	
    /**
     * Adds one line from the product id and quantity fields. The id must match a catalog pid,
     * ignoring case, and must not already be in the order. The line is inserted at index 0 of
     * every list, so the newest line is listed first, and the totals grow by quantity times the
     * catalog "amt".
     */
    public void btnAddOrderClicked(View v){
    	try{
            String errMsg = "";
            String productAmount = "0.0";
            // This placeholder is replaced by the catalog "prd" whenever the product is found; an
            // unknown id returns before it is used.
            String productName = "0.0";
            if(productIdEdit.getText().length() > 0 && quantityEdit.getText().length() > 0){
                int isProductExist = 0;
                for(int i = 0; i < productGroups.size(); i++){
                    ArrayList<HashMap<String,Object>> arrCurVal = new ArrayList<HashMap<String,Object>>();
                    try
                    {
                        arrCurVal = (ArrayList<HashMap<String,Object>>)productGroups.get(i).get("listpord");
                    } catch (Exception e) { }
                    for(int j = 0; j < arrCurVal.size(); j++){
                        if((arrCurVal.get(j).get("pid").toString()).equalsIgnoreCase(productIdEdit.getText().toString())){
                            isProductExist = 1;
                            productAmount = arrCurVal.get(j).get("amt").toString();
                            productName = arrCurVal.get(j).get("prd").toString();
                            break;
                        }
                    }
                }

                if(isProductExist == 0){
                    DialogUtil.showMessage(this, "Product code is not valid.");
                    productIdEdit.requestFocus();
                    return;
                }

                // Duplicates are matched ignoring case, like the catalog match above.
                if(!CommonUtils.containsIgnoreCase(productIds, productIdEdit.getText().toString())){
                    // The distributor recorded is the one selected for the typed id's division
                    // when the line is added. For example, "amt" "12.5" with quantity "4" adds 4
                    // to totalQty and 50.0 to totalAmount.
                    productIds.add(0, productIdEdit.getText().toString());
                    productQuantities.add(0, quantityEdit.getText().toString());
                    schemeIds.add(0, schemeEdit.getText().toString());
                    distributorIds.add(0, selDistributorId);
                    distributorNames.add(0, selDistributorName);
                    productNames.add(0, productName);
                    
                    String qty = quantityEdit.getText().toString();
                    quantities.add(0, qty);
                    unitPrices.add(0, productAmount);
                    
                    totalQty += Integer.parseInt(qty);
                    totalAmount += (Float.parseFloat(productAmount) * Float.parseFloat(qty));
                    
                    productIdEdit.setText("");
                    quantityEdit.setText("");
                    productIdEdit.requestFocus();
                    refreshOrderSummary();
                    
                    return;
                } else {
                    errMsg = "Product code already added.";
                }

            } else {
                errMsg = "Enter Product Id and Quantity!";
            }

            DialogUtil.showMessage(this, errMsg);

        } catch (Exception e) {
            DialogUtil.showMessage(this, e.getMessage());
            
        }
    }
    
    /**
     * Requires non-empty order and delivery date texts. With a working network it posts the order
     * as JSON; otherwise it asks whether to store the order through saveOrderLocally.
     */
    public void btnSendOrderClicked(View v){
        try{
            if(orderDateButton.getText().length() > 0 && deliveryDateButton.getText().length() > 0){
            	if(NetworkChecker.getNetworkStatus() == NetworkChecker.NetworkStatus.NETOK){
            		JSONArray jsonProdList = new JSONArray();

            		for(int i = 0; i < productIds.size(); i++){
                        JSONObject jsonOrderItem = new JSONObject();
                        jsonOrderItem.put("pid", productIds.get(i));
                        jsonOrderItem.put("qty", productQuantities.get(i));
                        jsonOrderItem.put("did", distributorIds.get(i));
                        // An empty scheme is sent as the string "null", and so are empty remarks.
                        jsonOrderItem.put("scid", (schemeIds.get(i).length() > 0 ? schemeIds.get(i) : "null"));
                        jsonProdList.put(jsonOrderItem);
                    }

                    String remarks = remarksEdit.getText().toString();
                    if(remarks.length() <= 0)
                        remarks = "null";

                    JSONObject jsonObj = new JSONObject();
                    // "New" sends req 7 to the submit page; "Edit" sends req 19 with the order id
                    // to the update page. Any other mode sends to the submit page with no "req"
                    // key.
                    String pageName = AppConstants.submitOrderAltPage;
                    if(openMode.equalsIgnoreCase("New")){
                        jsonObj.put("req", "7");
                        pageName = AppConstants.submitOrderAltPage;
                    } else if(openMode.equalsIgnoreCase("Edit")){
                        jsonObj.put("req", "19");
                        jsonObj.put("orderid", orderId);
                        pageName = AppConstants.updateOrderAltPage;
                    }

                    jsonObj.put("un", SessionPreferences.getUserName());
                    jsonObj.put("pwd", SessionPreferences.getPassword());
                    jsonObj.put("dto", orderDateButton.getText().toString());
                    jsonObj.put("dtdel", deliveryDateButton.getText().toString());
                    jsonObj.put("outid", outletId);
                    jsonObj.put("msg", remarks);
                    jsonObj.put("listprod", jsonProdList);

                    HashMap<String,Object> hMap = new HashMap<String, Object>();
                    // The whole order travels as a single "json_data" entry.
                    hMap.put("json_data", jsonObj);
                    
                    InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before the request so the server's reply dialog is not
                    // covered.
                    inputManager.hideSoftInputFromWindow(remarksEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            	
            		RequestHelper2 requestHelper = new RequestHelper2(NewOrdertActivity.this, webServiceCallback);
            		requestHelper.setShowErrors(true);
            		requestHelper.sendRequest(pageName, hMap);
            	} else {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setIcon(R.drawable.ic_launcher);
                    alertDialog.setTitle(AppConstants.appDisplayName);
                    alertDialog.setMessage("No internet Access. Save order?");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Save", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            saveOrderLocally();
                        }
                    });
    
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
    
                        }
                    });
    
                    alertDialog.show();
            	}
                
            } else {
                DialogUtil.showMessage(this, "Please enter order and delivary dates.");
            }
        } catch (Exception e){
            DialogUtil.showMessage(this, e.getMessage());
        }
    }

	/**
	 * Routes the result by pendingResultType, because both helpers return on request code 0. A
	 * product pick puts the returned "Product_id" into the id field, which also fires
	 * productIdWatcher, then moves focus to quantity and shows the keyboard. Exceptions here are
	 * silently ignored.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            if(pendingResultType.equalsIgnoreCase("Product")){
                if(data != null && data.hasExtra("GroupPosition")){
                    int groupPos = data.getExtras().getInt("GroupPosition");
                    int childPos = data.getExtras().getInt("ChildPosition");
                    String productId = data.getExtras().getString("Product_id");
                    ArrayList<HashMap<String, Object>> arrChildGroup = (ArrayList<HashMap<String, Object>>) productGroups.get(groupPos).get("listpord");
                    productIdEdit.setText("");
                    // Clearing and then appending, rather than calling setText, leaves the cursor
                    // at the end of the id.
                    productIdEdit.append(productId);
                    quantityEdit.requestFocus();
                    InputMethodManager imgr = (InputMethodManager) getSystemService(NewOrdertActivity.INPUT_METHOD_SERVICE);
                    imgr.showSoftInput(quantityEdit, InputMethodManager.SHOW_IMPLICIT);

                }
            } else if(pendingResultType.equalsIgnoreCase("Scheme")){
                if(data != null && data.hasExtra("Position")){
                    int position = data.getExtras().getInt("Position");
                    schemeEdit.setText("");
                    schemeEdit.append(schemeList.get(resultCode).get("scid").toString());
                }
            }
            
        } catch (Exception e){
            
        }
    }

    @Override 
    public void onCreate(Bundle savedInstanceState) { 
      super.onCreate(savedInstanceState);
      setContentView(R.layout.neworderactivity);

      try{
          // permitAll lets any operation, including network and disk access, run on the main
          // thread.
          StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
          StrictMode.setThreadPolicy(policy);
          
          totalCountText = (TextView) findViewById(R.id.txtTotalCount);
          productIdEdit = (EditText) findViewById(R.id.editProductId);
          productIdEdit.addTextChangedListener(productIdWatcher);
          quantityEdit = (EditText) findViewById(R.id.editQuantity);
          schemeEdit = (EditText) findViewById(R.id.editScheme);
          remarksEdit = (EditText) findViewById(R.id.editRemarks);
          orderDateButton = (Button) findViewById(R.id.btnOrderDate);
          deliveryDateButton = (Button) findViewById(R.id.btnDeliveryDate);
          
          distributorSpinner = (Spinner) findViewById(R.id.spnrDistributor);

          Bundle extras = getIntent().getExtras();
          openMode = extras.getString("From");
          if(openMode.equalsIgnoreCase("New")) {
              outletId = extras.getString("RetailerId");
              outletName = extras.getString("RetailerName");
          } else if(openMode.equalsIgnoreCase("Edit")) {
              orderId = extras.getString("OrderId");
              orderDateValue = extras.getString("OrderDt");
              deliveryDateValue = extras.getString("DeliveryDt");
              remarksText = extras.getString("Message");
              outletId = extras.getString("RetailerId");
              outletName = extras.getString("RetailerName");
          }
          
          // With a cached catalog only the distributor request (req 59) is sent. Without one, the
          // catalog request (req 16) goes out, and its reply sends req 59. The scheme request (req
          // 6) is sent in both cases.
          productGroups = ((NavneetApp)this.getApplication()).getItems();
          if(productGroups != null && productGroups.size() > 0){
              setNumericInputForProducts();
              HashMap<String, Object> requestMapProductGroup = new HashMap<String, Object>();
              requestMapProductGroup.put("req", "59");
              requestMapProductGroup.put("outid", outletId);
              requestMapProductGroup.put("un", SessionPreferences.getUserName());
              new RequestHelper2(NewOrdertActivity.this, webServiceCallback).sendRequest(AppConstants.updateDistributorSeDsrPage , requestMapProductGroup);
          } else {
              HashMap<String, Object> requestMapProductList = new HashMap<String, Object>();
              requestMapProductList.put("req", "16");
              requestMapProductList.put("un", SessionPreferences.getUserName());
              new RequestHelper2(NewOrdertActivity.this, webServiceCallback).sendRequest(AppConstants.updateCategoryProductAltPage , requestMapProductList);
          }
                    
          HashMap<String, Object> requestMapSchemeList = new HashMap<String, Object>();
          requestMapSchemeList.put("req", "6");
          requestMapSchemeList.put("un", SessionPreferences.getUserName());
          new RequestHelper2(NewOrdertActivity.this, webServiceCallback).sendRequest(AppConstants.updateSchemeAltPage , requestMapSchemeList);

      } catch (Exception e){
          Log.e("NewOrdertActivity", "onCreate > Exception : " + e);
      }
      
      header = (Header) this.findViewById(R.id.header);
      header.setButtonsVisibility(View.VISIBLE, View.VISIBLE);
      header.attachActivity(this, headerClickListener, "Back", "Submit", outletName);

      viewFlipper = (ViewFlipper) this.findViewById(R.id.switchlayout);
      detailView = (LinearLayout) this.findViewById(R.id.linDetailView);
      detailView.setVisibility(View.GONE);

      orderDateButton.setOnClickListener(pickerClickListener);
      deliveryDateButton.setOnClickListener(pickerClickListener);
        
      Button btnProdId = (Button) this.findViewById(R.id.btnProducyIdHelp);
      btnProdId.setOnClickListener(pickerClickListener);

      Button btnScheme = (Button) this.findViewById(R.id.btnSchemeHelp);
      btnScheme.setOnClickListener(pickerClickListener);

      orderListView = (ListView) this.findViewById(R.id.listOrderView);
      orderListView.setOnItemClickListener(listItemClickListener);
      
      // New orders default to today and tomorrow; Edit mode overwrites both with the stored dates
      // below and disables the buttons.
      orderDateButton.setText(NavneetApp.getCurrentDate());
      deliveryDateButton.setText(NavneetApp.addDaysToDate(NavneetApp.getCurrentDate(), 1));
      
      if(openMode.equalsIgnoreCase("Edit")){
          orderDateButton.setEnabled(false);
          deliveryDateButton.setEnabled(false);

          Bundle pngBundle = getIntent().getExtras();
          // Edit mode loads the order's lines from parallel string lists in the extras, which must
          // match in length.
          productIds = pngBundle.getStringArrayList("ProdIdList");
          productQuantities = pngBundle.getStringArrayList("ProdQtyList");
          distributorIds = pngBundle.getStringArrayList("DistIdList");
          schemeIds = pngBundle.getStringArrayList("SchemeIdList");
          distributorNames = pngBundle.getStringArrayList("DistNameList");
          // The clone gives quantities its own list object. If it shared productQuantities, each
          // parallel removal would remove two entries from that one list.
          quantities = (ArrayList<String>) productQuantities.clone();
          productNames = pngBundle.getStringArrayList("ProdNmList");
          
          
          remarksEdit.setText("");
          remarksEdit.append(remarksText);
          orderDateButton.setText(orderDateValue);
          deliveryDateButton.setText(deliveryDateValue);
          
          // Prices come from the cached catalog, defaulting to "0" when a pid is not found or no
          // catalog is cached; updateUnitPricesFromCatalog corrects them once a catalog reply
          // arrives.
          for(int i = 0; i < productIds.size(); i++){
        	  String productAmount = "0";
        	  String curVal = productIds.get(i);
              for(int j = 0; productGroups != null && j < productGroups.size(); j++){
                  try
                  {
                     ArrayList<HashMap<String,Object>> arrCurVal = (ArrayList<HashMap<String,Object>>)productGroups.get(j).get("listpord");
                     for(int k = 0; k < arrCurVal.size(); k++){
                         if((arrCurVal.get(k).get("pid").toString()).equalsIgnoreCase(curVal)){
                             productAmount = arrCurVal.get(k).get("amt").toString();
                         }
                     }
                  } catch (Exception e) { }
              }
              unitPrices.add(productAmount);
          }
          
          // For example, quantities "2" and "3" priced "10" and "0" give totalQty 5 and
          // totalAmount 20.0.
          for(int i = 0; i < quantities.size(); i++){
        	  totalQty += Integer.parseInt(quantities.get(i));
        	  totalAmount += Float.parseFloat(unitPrices.get(i)) * Integer.parseInt(quantities.get(i));
        	  
          }
          
          refreshOrderSummary();
          
      }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                return new DatePickerDialog(this, R.style.AppDialogTheme,
                        dateSetListener,
                        NavneetApp.getCurrentYear(),
                        NavneetApp.getCurrentMonth(),
                        NavneetApp.getCurrentDay());
                
            case 2:
                return new DatePickerDialog(this, R.style.AppDialogTheme,
                        dateSetListener,
                        NavneetApp.getCurrentYear(),
                        NavneetApp.getCurrentMonth(),
                        NavneetApp.getCurrentDay() + 1);
                
        }
        return new DatePickerDialog(this, R.style.AppDialogTheme,
                dateSetListener,
                NavneetApp.getCurrentYear(),
                NavneetApp.getCurrentMonth(),
                NavneetApp.getCurrentDay());
    }

    /**
     * Handles the buttons of the post-submit alerts according to the action code. For
     * orderExistCode, the positive button opens OrdersListActivity with the outlet name and the
     * server's existing order id, and any other button closes this screen. For orderSavedCode, any
     * button closes it.
     */
    private class PostSubmitClickListener implements DialogInterface.OnClickListener {
		int action = 0;
		public PostSubmitClickListener(int what){
			action = what;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(action == orderExistCode){
				if(which == Dialog.BUTTON_POSITIVE){
					Intent newIntent = new Intent(NewOrdertActivity.this, com.jalsalio.navneet.layout.OrdersListActivity.class);
	                newIntent.putExtra("RetailerName", outletName);
	                newIntent.putExtra("OrderId", savedOrderId);
	                startActivity(newIntent);
				}
				else{
					finish();
				}
			}
			
			if(action == orderSavedCode){
				finish();
			}
		}
    	
    }
}
