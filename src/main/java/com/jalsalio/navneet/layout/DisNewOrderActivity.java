/*
 * Lets the user build an order for a distributor out of product codes, quantities, units, schemes
 * and remarks, then sends it to the server as JSON. Each entry goes into several parallel lists at
 * the same index, and the add and remove handlers keep those lists in step and rebuild the list
 * view and totals. The product catalogue comes from the application object or is fetched through
 * RequestHelper2, and the schemes are fetched once into a static list; all server replies arrive
 * in requestListener and are routed by page name. A header button flips a ViewFlipper between the
 * entry page and the submit page. DistributorDetailActivity.isStockOrder switches between
 * stock-order mode, which uses a month/year field and fewer inputs, and normal order mode.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.PhotoListAdapter;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.DatePickerHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for entering and submitting a distributor order; all the state it keeps lives in the
 * fields below and is changed only by its listeners.
 */
public class DisNewOrderActivity extends Activity {

	
	// controls -----------------------------------------
	private ListView orderListView = null;

	/**
	 * Holds the entry page and the submit page; showNext and showPrevious are driven by
	 * headerClickListener.
	 */
	private ViewFlipper viewFlipper =  null;
	/**
	 * Shows the running quantity total and product count, in the form "Qty: 12     Products: 3".
	 */
	private TextView totalCountText = null;
	

	private Button helpProductButton = null;
	private Button addOrderButton = null;
	private Button orderDateButton = null;
	private Button deliveryDateButton = null;
	private Button monthYearButton = null;
	private Button sendOrderButton = null;
	private Button checkValueButton = null;
	private Button schemeHelpButton = null;
	private EditText productIdEdit = null;
	private EditText quantityEdit = null;
	private EditText schemeEdit = null;
	private EditText productRemarkEdit = null;
	private EditText remarksEdit = null;
	private EditText ptmEdit = null;
	private LinearLayout remarkLayout = null;
	private LinearLayout schemeLayout = null;
	private LinearLayout deliveryDateLayout = null;
	private LinearLayout monthYearLayout = null;
	private LinearLayout ptmLayout = null;
	private RadioGroup unitRadioGroup = null;
	//---------------------------------------------------
	
	
	private boolean orderFormShown = false;
	/**
	 * Parallel lists: index i in productIds, productNames, quantities, schemeIds, productRemarks
	 * and units describes the same order row. Product ids are stored upper-cased.
	 */
	public ArrayList<String> productIds = new ArrayList<String>();
	public ArrayList<String> productNames = new ArrayList<String>();
	public ArrayList<String> quantities = new ArrayList<String>();
	public ArrayList<String> schemeIds = new ArrayList<String>();
	public ArrayList<String> productRemarks = new ArrayList<String>();
	public ArrayList<String> units = new ArrayList<String>();
	/**
	 * Display strings for the list view, rebuilt from the parallel lists after every add or
	 * remove.
	 */
	public ArrayList<String> listItems = new ArrayList<String>();
	/**
	 * Quantity of each row as text, kept in step with productIds so totals can be recomputed after
	 * a removal.
	 */
	private ArrayList<String> itemQuantities = new ArrayList<String>();
	/**
	 * Catalogue price times quantity for each row, stored as text at the same index as
	 * itemQuantities.
	 */
	private ArrayList<String> itemAmounts = new ArrayList<String>();
	
	/**
	 * Sum of the whole-number quantities of all rows.
	 */
	private int totalQuantity = 0;
	/**
	 * Sum of itemAmounts; updated on add and recomputed from scratch on remove.
	 */
	private float totalValue = 0;
	/**
	 * Static, so it outlives this activity; onCreate fetches schemes only while it is null. Each
	 * map has at least "scn" (name) and "scid" (id).
	 */
	public static ArrayList<HashMap<String, String>> schemeList = null;
	/**
	 * Static catalogue: each category map holds under "listpord" a list of product maps with
	 * "pid", "amt" and "prd". Also handed to NewOrderExpListNew through its static field.
	 */
	public static ArrayList<HashMap<String, Object>> categoryList;

	/**
	 * Overwritten in onCreate from the current date and later by dateSetListener; sent as "year"
	 * and "month" in stock mode.
	 */
	private int selectedYear = 1;
	private int selectedMonth = 2014;

	/**
	 * Filled by the catalogue lookup in the add handler and copied into productNames.
	 */
	String productName = "";
	/**
	 * Set true by the radio group listener once any unit is checked; the add handler refuses to
	 * add a row until then.
	 */
	boolean unitSelected = false;
	
	/**
	 * Handles every server reply from this screen, choosing the branch by the page name that the
	 * request was sent to.
	 */
	private final ResponseListener requestListener = new ResponseListener() {
		
		@Override
		public void onResponse(String pageName, HashMap resObj)
		{
			try{
				// Reply to the "check value" request: shows the order value the server computed.
				if(pageName.equalsIgnoreCase(AppConstants.checkMrgOrderValuePage)){
					
					String oValue = "";
					// If "ordervalue" is missing, the alert shows "Order Value: " with nothing
					// after it.
					if(resObj.get("ordervalue") != null) {
						oValue = resObj.get("ordervalue").toString();
					}

					DialogUtil.showAlert(DisNewOrderActivity.this, AppConstants.appDisplayName, "Order Value: " + oValue, AppConstants.ALERT_BUTTON, null, null, null);
				} 
				else if(pageName.equalsIgnoreCase(AppConstants.updateSchemeAltPage))
				{
					// Stores the scheme list at class level, so later screens skip loadSchemes.
					schemeList = (ArrayList<HashMap<String, String>>) resObj.get("listscheme");
				}
				else if(pageName.equalsIgnoreCase(AppConstants.updateCategoryProductAltPage))
				{
					Log.d("DisNewOrderActivity", "requestListener > resObj: " + resObj.toString());
					
					// Replaces the catalogue and also stores it in the application object, which
					// is where onCreate looks first the next time.
					categoryList = (ArrayList<HashMap<String, Object>>) resObj.get("listcat");

					((NavneetApp)getApplication()).setItems(categoryList);
					
					// The catalogue has only just arrived, so the product id field's input type is
					// chosen here rather than in onCreate.
					applyProductInputType();
				}
				else if(pageName.equalsIgnoreCase(AppConstants.submitManagerOrderPage))
				{

					// Default text, kept if the detailed message below cannot be built.
					String aMsg = "Order Succesfully submited.";
					
					try{
						
						if (pageName.equalsIgnoreCase(AppConstants.submitManagerOrderPage)){
							// If any of "oid", "amt", "chq" or "outstand" is missing, toString
							// throws, the inner catch logs it, and the default message is used.
							aMsg = "Order id: "+ resObj.get("oid").toString() +" &  amount: "+resObj.get("amt").toString()+" & No. of Chq Avail: "+resObj.get("chq").toString()+" & Outstanding :"+ resObj.get("outstand").toString() +" rs.";
						}
							
					}catch (Exception e) {
						Log.e("DisNewOrderActivity", "Exception: " + e.getMessage());
					}
					
					// Closing this alert finishes the activity, so the reset below only affects
					// what shows while the alert is up.
					DialogUtil.showAlert(DisNewOrderActivity.this, AppConstants.appDisplayName, aMsg, AppConstants.ALERT_BUTTON, null, null, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							DisNewOrderActivity.this.finish();
						}
					});
					
					// Replaces the row lists with empty ones, so the send and header buttons now
					// see no products.
					productIds = new ArrayList<String>();
					productNames = new ArrayList<String>();
					quantities = new ArrayList<String>();
					schemeIds = new ArrayList<String>();
					productRemarks = new ArrayList<String>();
					
					totalCountText.setText("");
					
					productIdEdit.setText("");
					quantityEdit.setText("");
					schemeEdit.setText("");
					
					remarksEdit.setText("");
					
					// Swaps in a plain adapter with one blank row, which drops the remove buttons
					// of PhotoListAdapter.
					String[] intro = new String[]{""};
					ArrayAdapter<String> adapter_user = new ArrayAdapter<String>(DisNewOrderActivity.this,R.layout.simplelistitem, intro);
					orderListView.setAdapter(adapter_user);

				}
			}catch (Exception e) {
				// Any failure while handling a reply, such as a reply of the wrong type, is logged
				// and its message shown to the user.
				Log.e("DisNewOrderActivity", "Exception: " + e);
				
				DialogUtil.showAlert(DisNewOrderActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
			}
		}
	};
	
	//event implementaion --------------------------------------------------------------
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int arg2, long id) {
			// Row taps are only logged; rows are removed through removeItemListener instead.
			Log.e("DisNewOrderActivity", "onTaskComplete > position : " + arg2);
			
		}
	}; 

	
	// getting month/year
    private DatePickerDialog showMonthYearPicker() {

        // The dialog opens at these fixed values, not at selectedYear and selectedMonth.
        // DatePickerDialog counts months from 0, so 1 is February.
        int seletedDate = 1;
        final int year = 2014;
        final int month = 1;

        DatePickerDialog pickerDialog = null;

        try {
            int theme = R.style.AppDialogTheme;
            // The chosen year and month reach dateSetListener, which stores them and updates
            // monthYearButton.
            pickerDialog = new DatePickerDialog(this, theme,
                    dateSetListener, year, month, seletedDate);
            /** Remove the day field of the dialog*/
            Field[] fields = pickerDialog.getClass().getDeclaredFields();
            // Uses reflection to find the dialog's private DatePicker and hide its day spinner,
            // which is found under either of two field names, so only month and year stay visible.
            // If neither name exists, the day stays visible.
            for (Field field : fields) {
                if (field.getName().equals("mDatePicker")) {
                    field.setAccessible(true);
                    // setAccessible is needed because the field is private; without it, get throws
                    // and the catch below is reached.
                    DatePicker datePickerDialogInstance = (DatePicker) field.get(pickerDialog);
                    Field datePickerFields[] = field.getType().getDeclaredFields();
                    for (Field datePickerField : datePickerFields) {
                        if ("mDayPicker".equals(datePickerField.getName()) || "mDaySpinner".equals(datePickerField.getName())) {
                            datePickerField.setAccessible(true);
                            // The day control is hidden with GONE, which also removes the space it
                            // took.
                            Object dayPicker = datePickerField.get(datePickerDialogInstance);
                            ((View) dayPicker).setVisibility(View.GONE);
                        }
                    }
                }

            }

            // show runs inside the try, so any reflection failure above skips it and returns a
            // dialog that was never shown.
            pickerDialog.show();
        }catch(Exception e) {
            Log.e("DisNewOrderActivity", "Exception: " + e);
        }
        // return
        return pickerDialog;
    }

    
	
	/**
	 * One listener for all buttons on the page; it picks the action by view id.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Log.d("DisNewOrderActivity", "btnClickListener...");
			
			if(view.getId() == R.id.btnSendOrder){
				Log.e("DisNewOrderActivity", "btnClickListener > btnSendOrder");
				// With no rows added, the user is told there is nothing to submit and no request
				// is built.
				if(productIds == null || productIds.size() <= 0 ){
					DialogUtil.showAlert(DisNewOrderActivity.this, AppConstants.appDisplayName, "No order to submit.", "OK", null, null, null);
				}
				else{
					
					boolean chkBool = false;
					
					// Stock orders need only the order date; normal orders need both the order
					// date and the delivery date.
					if(DistributorDetailActivity.isStockOrder) {
						chkBool = orderDateButton.getText().length() > 0;
					} else {
						chkBool = orderDateButton.getText().length() > 0 && deliveryDateButton.getText().length() > 0;
					}
							
					
					if(chkBool){
						
						try {
							
							// One JSON object per row, read at the same index from each parallel
							// list; remark and scheme id are added only for normal orders.
							JSONArray prodlist = new JSONArray();
							
							for(int i = 0; i < productIds.size(); i++){
								
								JSONObject j = new JSONObject();
								j.put("pid", productIds.get(i));
								j.put("qty", quantities.get(i));
								j.put("unit", units.get(i));
								
								if(!DistributorDetailActivity.isStockOrder) {
									j.put("rmk", productRemarks.get(i));
									j.put("scid", schemeIds.get(i));
								}
								
								prodlist.put(j);
							}
							
							JSONObject data = new JSONObject();
							
							data.put("listprod", prodlist);
							
							// Stock mode sends the user name, the order date and the picked year
							// and month; normal mode sends credentials, both dates and the PTM
							// field.
							if(DistributorDetailActivity.isStockOrder) {
								
								data.put("un", SessionPreferences.getUserNameValue());
								data.put("dt", orderDateButton.getText());
								data.put("year", selectedYear);
								data.put("month", selectedMonth);
							}
							else {
								
								data.put("req", AppConstants.screenCode60);
								data.put("un", SessionPreferences.getUserNameValue());
								data.put("pwd", SessionPreferences.getPassword());
								data.put("dto", orderDateButton.getText());
								data.put("dtdel", deliveryDateButton.getText());
								data.put("ptm", ptmEdit.getText());
							}
							// Distributor id and remarks are common to both modes.
							data.put("did", SessionPreferences.getPreference(AppConstants.preDistributorIdKey));
							data.put("msg", remarksEdit.getText());
							
							// The server expects the whole payload under the single key
							// "json_data".
							HashMap params = new HashMap();
							params.put("json_data", data);
							
							
							// The request goes to submitManagerOrderPage only for normal orders,
							// and its reply is handled by the submit branch of requestListener.
							RequestHelper2 rh = new RequestHelper2(DisNewOrderActivity.this, requestListener);
							if(!DistributorDetailActivity.isStockOrder) {
								rh.sendRequest(AppConstants.submitManagerOrderPage, params);	
							}
							
							
						}
						catch (Exception e) {
							// JSON building errors are shown in an alert instead of crashing the
							// screen.
							DialogUtil.showAlert(DisNewOrderActivity.this, AppConstants.appDisplayName, e.getMessage(), "OK", null, null, null);
						}
						
					}
					else{
						
						// Shown when either required date button is empty.
						DialogUtil.showAlert(DisNewOrderActivity.this, AppConstants.appDisplayName, "Please enter order and delivary dates.", "OK", null, null, null);
					}
				}
				
			}
			else if (view.getId() == R.id.btnCheckValue)
			{
				
				try {
					
					// Builds the same per-row product list as the submit path, but sends it with
					// screenCode63 to the order-value page; the reply is shown by requestListener.
					if(productIds.size() > 0){
						
						JSONArray prodlist = new JSONArray();
						
						for(int i = 0; i < productIds.size(); i++){
							
							JSONObject j = new JSONObject();
							j.put("pid", productIds.get(i));
							j.put("qty", quantities.get(i));
							j.put("unit", units.get(i));
							
							if(!DistributorDetailActivity.isStockOrder) {
								j.put("rmk", productRemarks.get(i));
								j.put("scid", schemeIds.get(i));
							}
							
							prodlist.put(j);
						}
						
						JSONObject data = new JSONObject();
						
						data.put("listprod", prodlist);
						data.put("req", AppConstants.screenCode63);
						data.put("un", SessionPreferences.getUserNameValue());
						
						HashMap params = new HashMap();
						params.put("json_data", data);
						
						
						RequestHelper2 rh = new RequestHelper2(DisNewOrderActivity.this, requestListener);
						rh.sendRequest(AppConstants.checkMrgOrderValuePage, params);
					}
					else{
						DialogUtil.showAlert(DisNewOrderActivity.this, AppConstants.appDisplayName, "Add product first.", "OK", null, null, null);
					}
					
					
				}
				catch (Exception e) {
					DialogUtil.showAlert(DisNewOrderActivity.this, AppConstants.appDisplayName, e.getMessage(), "OK", null, null, null);
				}
			}
			else if(view.getId() == R.id.btnAddOrder){
				
				// Both fields must be non-empty before the unit is checked.
				if(productIdEdit.getText().length() > 0 && quantityEdit.getText().length() > 0 )
				{
					if(unitSelected)
					{
						int pos = -1;
						String qty = quantityEdit.getText().toString();
						ArrayList<HashMap<String, String>> group = null;
						float itemValue = 0;
						
						// Looks the code up in every category, case-insensitively. The break
						// leaves only the inner loop, so a match in a later category overwrites
						// the earlier one, and pos is only used as a found flag. Worked example:
						// "amt" "12.5" with quantity "4" gives itemValue 50.0.
						for (int grp = 0; categoryList != null && grp < categoryList.size(); grp++) {
							
							group = new ArrayList<HashMap<String,String>>();
							
							 try{
								// If the cast fails, group stays the empty list made above, so
								// that category is simply skipped.
								group = (ArrayList<HashMap<String, String>>) categoryList.get(grp).get("listpord");
							}catch(Exception e){
							}
							
							for(int i = 0; i < group.size(); i++)
							{
								if(group.get(i).get("pid").equalsIgnoreCase(productIdEdit.getText().toString())){
									itemValue = Float.parseFloat(group.get(i).get("amt")) * Float.parseFloat(qty);
									productName = group.get(i).get("prd");
									pos = i;
									break;
								}
							}
						}
						
						// A negative pos means no product in the catalogue matched the typed code.
						if (pos >=0 )
						{
							// The typed code is upper-cased before the duplicate check, so "ab12"
							// and "AB12" count as the same product.
							if(productIds.indexOf(productIdEdit.getText().toString().toUpperCase()) < 0)
							{
								int qtyValue;
								// Parsed before any list is changed, so a value like "2.5" shows
								// the alert and leaves every list untouched.
								try {
									qtyValue = Integer.parseInt(qty);
								} catch (NumberFormatException e) {
									DialogUtil.showAlert(DisNewOrderActivity.this, AppConstants.appDisplayName, "Enter a whole number quantity!", "OK", null, null, null);
									return;
								}
								productRemarks.add(productRemarkEdit.getText().toString());
								productIds.add(productIdEdit.getText().toString().toUpperCase());
								productNames.add(productName);
								quantities.add(quantityEdit.getText().toString());
								
								// An empty string keeps schemeIds at the same length as productIds
								// when no scheme is given.
								if(schemeEdit.getText().toString().length() > 0)
								{
									schemeIds.add(schemeEdit.getText().toString());
								}
								else
								{
									schemeIds.add("");
								}
								
								// Stored so that removeItemListener can recompute both totals
								// without looking at the catalogue again.
								itemQuantities.add(qty);
								itemAmounts.add(String.valueOf(itemValue));
								
								// The quantity must be a whole number here. "4" adds 4 to the
								// total, and a decimal quantity is rejected above.
								totalQuantity = totalQuantity + qtyValue;
								
								totalValue = totalValue + itemValue;
								
								// %1$-5s left-justifies the total in five characters: 12 becomes
								// "Qty: 12     Products: 3" when three rows exist.
								String countTxt = String.format("Qty: %1$-5s  ", totalQuantity) + "Products: "+ productIds.size();
								
								totalCountText.setText(countTxt);
								
								// Only the code and quantity are cleared; the scheme, remark and
								// unit carry over to the next row.
								productIdEdit.setText("");
								quantityEdit.setText("");
								productIdEdit.requestFocus();
								
								// The unit code is taken from the checked radio button: radio1 is
								// OPK, radio2 is IPK and radio3 is PCS.
								if (unitRadioGroup.getCheckedRadioButtonId() == R.id.radio1) {
									units.add("OPK");
								}
								else if (unitRadioGroup.getCheckedRadioButtonId() == R.id.radio2) {
									units.add("IPK");
								}
								else if (unitRadioGroup.getCheckedRadioButtonId() == R.id.radio3) {
									units.add("PCS");
								}
								
								// The display list is rebuilt in full, so it always matches the
								// parallel lists.
								listItems = new ArrayList<String>();
								
								for(int i = 0; i < productIds.size(); i++){
									
									listItems.add("Product Id: "+ productIds.get(i) +"\t\tQuantity: "+ quantities.get(i) +"\tUnit: "+ units.get(i) +"\nProduct Name: "+ productNames.get(i));
								}
								
								// The adapter is given removeItemListener, which is wired to the
								// remove control of each row.
								PhotoListAdapter adapter_user = new PhotoListAdapter(DisNewOrderActivity.this,removeItemListener,listItems);
								orderListView.setAdapter(adapter_user);
							}
							else
							{
								DialogUtil.showAlert(DisNewOrderActivity.this, AppConstants.appDisplayName, "Product code already added.", "OK", null, null, null);
							}
						}
						else
						{
							// Focus goes back to the code field so the user can correct it.
							DialogUtil.showAlert(DisNewOrderActivity.this, AppConstants.appDisplayName, "Product code is not valid.", "OK", null, null, null);
							productIdEdit.requestFocus();
						}
					}
					else
					{
						DialogUtil.showAlert(DisNewOrderActivity.this, AppConstants.appDisplayName, "Please Select Unit! -- OPK / IPK / PCS", "OK", null, null, null);
					}
				}
				else{
					DialogUtil.showAlert(DisNewOrderActivity.this, AppConstants.appDisplayName, "Enter Product Id and Quantity!", "OK", null, null, null);
				}
			}
			else if (view.getId() == R.id.btnOrderDate || view.getId() == R.id.btnDeliveryDate )
			{
				// Both date buttons share the helper. Picking an order date also sets the delivery
				// date to the next day through addDaysToDate, while picking a delivery date
				// changes only the delivery date.
				DatePickerHelper.showDatePicker(DisNewOrderActivity.this, new DatePickerHelper.DateSelectionCallback() {
					
					@Override
					public void onDateSelected(String dateValue) {
						
						if(view.getId() == R.id.btnOrderDate) {
							orderDateButton.setText(dateValue);
							deliveryDateButton.setText(NavneetApp.addDaysToDate(dateValue, 1));
						}
						else if(view.getId() == R.id.btnDeliveryDate) {
							deliveryDateButton.setText(dateValue);
						}
					}

					@Override
					public void onCancel() {
						
					}
				});
			}
			else if(view.getId() == R.id.btnMonthYear){
				// Showing month and year
				showMonthYearPicker();
			}
			else if(view.getId() == R.id.btnProducyIdHelp){
				
				// The catalogue is passed through a static field of the chooser; the chosen
				// product comes back in onActivityResult with request code 11.
				NewOrderExpListNew.categories = categoryList;
				Intent intent = new Intent(DisNewOrderActivity.this, NewOrderExpListNew.class);
				startActivityForResult(intent, 11);
				
			}
			else if(view.getId() == R.id.btnSchemeHelp){
				
				// Scheme names ("scn") are sent to the chooser as a string list; the result comes
				// back with request code 10.
				if(schemeList != null && schemeList.size() > 0)
				{
					ArrayList<String> list = new ArrayList<String>();
					
					for(int i = 0; i < schemeList.size(); i++)
					{
						list.add(schemeList.get(i).get("scn").toString());
					}
					
					Intent intent = new Intent(DisNewOrderActivity.this, NewOrderHelperActivity.class);
					intent.putStringArrayListExtra("ItemList", list);
					startActivityForResult(intent, 10);
				}
				else
				{
					DialogUtil.showAlert(DisNewOrderActivity.this, AppConstants.appDisplayName, "No scheme available.", AppConstants.ALERT_BUTTON, null, null, null);
				}
			}
		}
	};
	
	/**
	 * monthOfYear counts from 0, so a March pick arrives as 2 and is stored as 3.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        	selectedYear = year;
        	selectedMonth = monthOfYear + 1;
        	
        	monthYearButton.setText(selectedYear + "/" + selectedMonth);
        }
	};
	
	/**
	 * Removes one row at the index stored in the view's tag, then recomputes totals and the list.
	 */
	private View.OnClickListener removeItemListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// the tag holds the index of the row to remove
			int index = Integer.parseInt(view.getTag().toString());
			
			
			// The same index is removed from all eight lists so that the rows stay aligned.
			productIds.remove(index);
			productNames.remove(index);
			quantities.remove(index);
			units.remove(index);
			schemeIds.remove(index);
			productRemarks.remove(index);
			itemQuantities.remove(index);
			itemAmounts.remove(index);
					
					
			listItems = new ArrayList<String>();
			
			
			// Totals are rebuilt from the remaining rows instead of subtracting, which avoids
			// float drift in totalValue.
			totalQuantity = 0;
			totalValue = 0;
			
			for(int i =0; i < itemQuantities.size(); i++){
				
				// Integer.parseInt is enough here because the add handler accepts only
				// whole-number quantities.
				totalQuantity = totalQuantity + Integer.parseInt(itemQuantities.get(i));
				totalValue = totalValue + Float.parseFloat(itemAmounts.get(i));
				
			}
			
			String countTxt = String.format("Qty: %1$-5s  ", totalQuantity) + "Products: "+ productIds.size();
			
			totalCountText.setText(countTxt);
			
			for(int i = 0; i < productIds.size(); i++){
				
				// Rows are rebuilt from the lists that remain, so indexes in the new adapter start
				// again from 0.
				listItems.add("Product Id: "+ productIds.get(i) +"\t\tQuantity: "+ quantities.get(i) +"\nProduct Name: "+ productNames.get(i));
			}
			
			PhotoListAdapter adapter_user = new PhotoListAdapter(DisNewOrderActivity.this, removeItemListener, listItems);
			orderListView.setAdapter(adapter_user);
		}
	};
	
	
	
	// -- header buttons event

	private View.OnClickListener headerClickListener = new View.OnClickListener() {
		
		// Toggles between the entry page and the submit page and relabels the header button to
		// match the page now shown.
		@Override
		public void onClick(View v) {

			Log.e("DisNewOrderActivity", "btnHeaderClickListener...");
				
			if(orderFormShown)
			{
				((Button)v).setText("Submit");
				orderFormShown = false;
	
				// Going back slides the entry page in from the left and the submit page out to the
				// right.
				viewFlipper.setInAnimation(slideInFromLeft());
				viewFlipper.setOutAnimation(slideOutToRight());
				viewFlipper.showPrevious();
			}
			else
			{
				// The submit page opens only when at least one product has been added.
				if(productIds.size() > 0)
				{
					
					((Button)v).setText("Cancel");
					orderFormShown = true;

					viewFlipper.setInAnimation(slideInFromRight());
					viewFlipper.setOutAnimation(slideOutToLeft());
					viewFlipper.showNext();
				}
				else
				{
					DialogUtil.showAlert(DisNewOrderActivity.this, AppConstants.appDisplayName, "No order to submit.", "OK", null, null, null);
				}
			}
		}
	};
	
	/**
	 * Moves in from one parent width to the left (-1.0) to the resting place (0.0) over 350 ms,
	 * speeding up as it goes.
	 */
	public static Animation slideInFromLeft() {
		Animation inFromLeft = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
		        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		inFromLeft.setDuration(350);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
		}	
	/**
	 * Mirror of slideInFromLeft: starts one parent width to the right.
	 */
	public static Animation slideInFromRight() {
		Animation inFromRight = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT,  1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
		        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		inFromRight.setDuration(350);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
		}	
	
	/**
	 * Moves from the resting place to one parent width to the left.
	 */
	public static Animation slideOutToLeft() {
		Animation outToLeft = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
		        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
		);
		outToLeft.setDuration(350);
		outToLeft.setInterpolator(new AccelerateInterpolator());
		return outToLeft;
		}

	/**
	 * Moves from the resting place to one parent width to the right.
	 */
	public static Animation slideOutToRight() {
		Animation outToRight = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
		        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
		);
		outToRight.setDuration(350);
		outToRight.setInterpolator(new AccelerateInterpolator());
		return outToRight;
		}	

	
	// --------------------------------------
	private void applyProductInputType()
	{
		// If any product id in the catalogue is not numeric, the product id field is switched to
		// text input; otherwise it keeps the input type set by the layout. The break ends only the
		// current category.
		ArrayList<HashMap<String, String>> nChild = null;
		
		// apply input type
		for(int i = 0; i < categoryList.size(); i++)
		{
			nChild = new ArrayList<HashMap<String,String>>();
			
			 try{
				// A failed cast leaves nChild as the empty list above, so that category is
				// skipped.
				nChild = (ArrayList<HashMap<String, String>>) categoryList.get(i).get("listpord");
			}catch(Exception e){
			}
			
			for(int j = 0; j < nChild.size(); j++)
			{
				if(NavneetApp.isNotNumeric(nChild.get(j).get("pid").trim())) {
					productIdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
					break;
				}
			}
		}
	}
	
	//--------------------------------------------------------------------------------------------------
	private void updateRadioColors(int checkedId) {
		// The checked unit turns red and the other two turn black; an id that matches none of the
		// three changes nothing.
		if (checkedId == R.id.radio1) {
            ((RadioButton) findViewById(checkedId)).setTextColor(getResources().getColor(R.color.red));
            ((RadioButton) findViewById(R.id.radio2)).setTextColor(getResources().getColor(R.color.black));
            ((RadioButton) findViewById(R.id.radio3)).setTextColor(getResources().getColor(R.color.black));
		}
		else if (checkedId == R.id.radio2) {
			
			 ((RadioButton) findViewById(R.id.radio1)).setTextColor(getResources().getColor(R.color.black));
	            ((RadioButton) findViewById(checkedId)).setTextColor(getResources().getColor(R.color.red));
	            ((RadioButton) findViewById(R.id.radio3)).setTextColor(getResources().getColor(R.color.black));
			
		}
		else if (checkedId == R.id.radio3) {
			
			 ((RadioButton) findViewById(R.id.radio1)).setTextColor(getResources().getColor(R.color.black));
	            ((RadioButton) findViewById(R.id.radio2)).setTextColor(getResources().getColor(R.color.black));
	            ((RadioButton) findViewById(checkedId)).setTextColor(getResources().getColor(R.color.red));
			
		}
	}
	
	/**
	 * Requests the catalogue with "req" "16"; the reply fills categoryList in requestListener.
	 */
	public void loadCategories() {

		HashMap params = new HashMap();
		params.put("req", "16");
		params.put("un", SessionPreferences.getUserName());
		
		RequestHelper2 rh = new RequestHelper2(this, requestListener);
		rh.sendRequest(AppConstants.updateCategoryProductAltPage, params);
	}
	
	/**
	 * Requests schemes with "req" "6"; the reply fills schemeList in requestListener.
	 */
	public void loadSchemes() {
		
		HashMap params = new HashMap();
		params.put("req", "6");
		params.put("un", SessionPreferences.getUserName());
		
		RequestHelper2 rh = new RequestHelper2(this, requestListener);
		rh.sendRequest(AppConstants.updateSchemeAltPage, params);
	}
	
	/**
	 * Handles results from the scheme chooser (request code 10) and the product chooser (request
	 * code 11).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("DisNewOrderActivity", "onActivityResult > requestCode : " + requestCode);
		
		if(10 == requestCode){
			
			try{
				
				Bundle extras = data.getExtras();
				int naviRequestCode = extras.getInt("Position");
				
				schemeEdit.setText("");
				// Clearing the field and then appending leaves the cursor after the scheme id. Any
				// failure here, such as a null intent, is only logged.
				schemeEdit.append(schemeList.get(resultCode).get("scid").toString());
				
			}catch (Exception e) {
				Log.e("DisNewOrderActivity", "Exception: " + e);
			}
		}
		else{
			try{
				// If the product chooser returns without "GroupPosition", for example when closed
				// without a pick, the field is left as it was.
				if(11 == requestCode && data != null) {
					
					if(!data.hasExtra("GroupPosition"))
						return;
					
					Bundle extras = data.getExtras();
					int grp_pos = extras.getInt("GroupPosition");
					int child_pos = extras.getInt("ChildPosition");
					String prod_id = extras.getString("Product_id");

					ArrayList<HashMap<String, String>> nChild = null;
					try{
						nChild = new ArrayList<HashMap<String,String>>();
						productIdEdit.setText("");
						// Only "Product_id" is used; it goes into the code field with the cursor
						// after it, ready for the quantity.
						productIdEdit.append(prod_id);
						
					}catch(Exception e){}

				}
			}catch(Exception e){
				Log.e("DisNewOrderActivity", "Exception: " + e);
				
				DialogUtil.showAlert(DisNewOrderActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
			}
		}
	}
	
	// lifecycle methods
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dis_new_order);
		
		String headerTxt = "New Order";
		
		((Header)findViewById(R.id.header)).setButtonsVisibility(View.VISIBLE, View.VISIBLE);
		
		// Stock orders get their own header title; the header's right button drives
		// headerClickListener.
		if(DistributorDetailActivity.isStockOrder) {
			headerTxt = "Send Stock Order";
		}
		((Header)findViewById(R.id.header)).attachActivity(DisNewOrderActivity.this, headerClickListener, AppConstants.backLabel, "Submit", headerTxt);
		
		remarkLayout = ((LinearLayout)findViewById(R.id.linRemarkView));
		schemeLayout = (LinearLayout)findViewById(R.id.linSchemeLayout);
		deliveryDateLayout = (LinearLayout)findViewById(R.id.linDelDateLayout);
		monthYearLayout = (LinearLayout)findViewById(R.id.linMonthYearLayout);
		ptmLayout = (LinearLayout)findViewById(R.id.linPtmLayout);
		
		viewFlipper = (ViewFlipper)findViewById(R.id.switchlayout);
		totalCountText = ((TextView)findViewById(R.id.txtTotalCount));
		productRemarkEdit = ((EditText)findViewById(R.id.editProductRemark));
		productIdEdit = (EditText)findViewById(R.id.editProductId);
		quantityEdit = (EditText)findViewById(R.id.editQuantity);
		schemeEdit = (EditText)findViewById(R.id.editScheme);
		remarksEdit = (EditText)findViewById(R.id.editRemarks);
		ptmEdit = (EditText)findViewById(R.id.editPtm);
		
		helpProductButton = ((Button)findViewById(R.id.btnProducyIdHelp));
		addOrderButton = ((Button)findViewById(R.id.btnAddOrder));
		orderDateButton = ((Button)findViewById(R.id.btnOrderDate));
		deliveryDateButton = ((Button)findViewById(R.id.btnDeliveryDate));
		monthYearButton = ((Button)findViewById(R.id.btnMonthYear));
		sendOrderButton = ((Button)findViewById(R.id.btnSendOrder));
		schemeHelpButton = ((Button)findViewById(R.id.btnSchemeHelp));
		checkValueButton = ((Button)findViewById(R.id.btnCheckValue));
		
		// Both dates start at today, which is enough for the date check in the send handler.
		orderDateButton.setText(NavneetApp.getCurrentDate());
		deliveryDateButton.setText(NavneetApp.getCurrentDate());
		
		Calendar calendar = Calendar.getInstance();
		
		// Calendar.MONTH counts from 0, so one is added and January is stored as 1.
		selectedYear = calendar.get(Calendar.YEAR);
		// The current month is shown until the user picks another one from the month/year dialog.
		selectedMonth = calendar.get(Calendar.MONTH) + 1;
		
		monthYearButton.setText(selectedYear + "/" + selectedMonth);
		
		unitRadioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		
		helpProductButton.setOnClickListener(buttonClickListener);
		addOrderButton.setOnClickListener(buttonClickListener);
		orderDateButton.setOnClickListener(buttonClickListener);
		monthYearButton.setOnClickListener(buttonClickListener);
		deliveryDateButton.setOnClickListener(buttonClickListener);
		sendOrderButton.setOnClickListener(buttonClickListener);
		schemeHelpButton.setOnClickListener(buttonClickListener);
		checkValueButton.setOnClickListener(buttonClickListener);
		
		orderListView = (ListView)findViewById(R.id.listOrderItemView);
		orderListView.setOnItemClickListener(itemClickListener);
		
		// Reuses the catalogue kept by the application object and fetches it only when it is
		// missing or empty.
		categoryList = ((NavneetApp)getApplication()).getItems();
		
		if(categoryList != null && categoryList.size() > 0) {
			
			applyProductInputType();
		}
		else {
			loadCategories();
		}
		
		// Stock mode hides remarks, scheme, delivery date, PTM and value check, and shows the
		// month/year picker instead.
		if(DistributorDetailActivity.isStockOrder) {
			
			remarkLayout.setVisibility(View.GONE);
			schemeLayout.setVisibility(View.GONE);
			deliveryDateLayout.setVisibility(View.GONE);
			ptmLayout.setVisibility(View.GONE);
			checkValueButton.setVisibility(View.GONE);
			
			monthYearLayout.setVisibility(View.VISIBLE);
		}
		else {
			
			checkValueButton.setVisibility(View.VISIBLE);
			
			// Schemes are fetched only while the static list is still null.
			if(schemeList == null) {
				loadSchemes();
			}	
		}
		
		// Any check marks a unit as selected and recolors the three radio buttons.
		unitRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        { 
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
            	unitSelected = true;
                updateRadioColors(checkedId);
            }
        });
	}
	
}
