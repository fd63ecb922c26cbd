/*
 * Builds a display request for one retailer: the user adds product IDs with quantities, picks
 * start and end dates, and submits. Product IDs are checked against a category list taken from the
 * application cache or fetched from the server. When the server list arrives, its listener caches
 * it and adjusts the product ID keyboard. Four parallel lists hold the added items at matching
 * indexes, and the add, edit and remove handlers keep them in step while updating the quantity and
 * amount totals. submitRequest posts the order, and onResult shows the outcome; on success, OK
 * opens MCCImageActivity with the returned request ID.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.CommonUtils;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.HttpPostTask;
import com.jalsalio.navneet.util.PhotoListAdapter;
import com.jalsalio.navneet.util.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class MCCRequestActivity extends Activity implements ResponseCallback<String>  {

	//Static variables
	public static ArrayList<HashMap<String, Object>> categoryList;

	private Header header = null;
	private ListView orderListView = null;
	private Button productHelpButton = null, startDateButton = null, endDateButton = null, addOrderButton = null;
	private EditText productIdInput = null, quantityInput = null, personNumberInput = null;
	private TextView totalCountText = null;
	/**
	 * displayItems, productIds and quantities, together with quantityList and amountList below,
	 * are parallel: index i in each describes the same added item, so every add or remove must
	 * touch all of them at the same position.
	 */
	public ArrayList<String> displayItems = new ArrayList<String>();
	public ArrayList<String> productIds = new ArrayList<String>();
	public ArrayList<String> quantities = new ArrayList<String>();

	/**
	 * quantityList repeats the quantity text and amountList stores the unit price as a string;
	 * both feed the total calculations.
	 */
	private ArrayList<String> quantityList = new ArrayList<String>();
	private ArrayList<String> amountList = new ArrayList<String>();

	/**
	 * Running totals over all added items, shown in totalCountText after every change.
	 */
	private int totalQuantity = 0;
	private float totalAmount = 0.0f;
	/**
	 * Filled from a successful submit response and passed to the image screen as "SenderId".
	 */
	String mccRequestId = "";
	
	String retailerId = "", retailerName = "";


	/**
	 * 1 targets the start-date button, 2 the end-date button and 0 neither; it is set before a
	 * picker opens and read in dateSetListener.
	 */
	private int datePickerMode = 0;

	/**
	 * Handles the category download started by loadCategories. The list under "listcat" replaces
	 * the static list and is cached on the application, so a later visit skips the download; it
	 * then drives updateInputType.
	 */
	private final ResponseListener requestListener = new ResponseListener() {
		
		@Override
		public void onResponse(String webserviceCb, @SuppressWarnings("rawtypes") HashMap resObj) {
			try {
				if (webserviceCb.equalsIgnoreCase(AppConstants.updateCategoryProductAltPage)) {
					
					Log.d("MCCRequestActivity", "requestListener > resObj: "+resObj.toString());
					
					categoryList = (ArrayList<HashMap<String,Object>>)resObj.get("listcat");
					
					((NavneetApp)getApplication()).setItems(categoryList);
					updateInputType();
				}
			}
			catch (Exception ex) {
				Log.e("MCCRequestActivity", "Exception: "+ex);
				DialogUtil.showAlert(MCCRequestActivity.this, AppConstants.appDisplayName, ex.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
			}
		}
	};

	private View.OnClickListener headerClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.e("MCCRequestActivity","btnHeaderClickListener...");

			// An empty msg means both dates are set; when both are missing, the start-date message
			// is shown.
			String msg = "";
			if(startDateButton.getText().length() <= 0) {
				msg = "Please select start date.";
			}
			else if(endDateButton.getText().length() <= 0) {
				msg = "Please select end date.";
			}
			Log.d("MCCRequestActivity", "btnClickListener > msg: "+msg);

			if(msg.length() == 0) {
				submitRequest();
			}
			else {
				DialogUtil.showAlert(MCCRequestActivity.this, AppConstants.appDisplayName, msg, "OK", null, null, new ResultDialogListener(1));
			}
		}
	};

	/**
	 * Dialog button handler: mode 1 opens MCCImageActivity for the submitted request and closes
	 * this screen, while any other mode only dismisses the dialog.
	 */
	private class ResultDialogListener implements DialogInterface.OnClickListener {
		int mode = 0;

		public ResultDialogListener(int mode) {
			this.mode = mode;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(mode == 1) {
				Intent intent = new Intent(MCCRequestActivity.this, MCCImageActivity.class);
				intent.putExtra("RetailerId", retailerId);
				intent.putExtra("RetailerName", retailerName);
				intent.putExtra("SenderId", mccRequestId);
				intent.putExtra("Sender", "Request");
				startActivity(intent);
				finish();			
			}
		}
	}

	private void handleProductResult(String resultString) {
	}

	/**
	 * Tapping a row moves that item back into the inputs for editing: it leaves the lists and its
	 * share comes off the totals. For example, quantity "3" at unit price "12.5" takes 3 off the
	 * quantity and 37.5 off the amount.
	 */
	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.d("MCCRequestActivity", "listItemClickListener > position : "+position);

			if(productIds.size() > 0) {
				productIdInput.setText(productIds.get(position));
				quantityInput.setText(quantities.get(position));

				productIds.remove(position);
				quantities.remove(position);

				// The totals are reduced before the quantityList and amountList entries are
				// removed, because the subtraction reads them at this position.
				totalQuantity = totalQuantity - Integer.parseInt(quantityList.get(position));
				totalAmount = totalAmount - (Float.parseFloat(amountList.get(position)) * Float.parseFloat(quantityList.get(position)));
				quantityList.remove(position);
				amountList.remove(position);
				totalCountText.setText(String.format("Qty: %1$-5s  Amount: %2$-6s  ", totalQuantity, totalAmount)+
				"Products: "+productIds.size());

				// The display rows are rebuilt from the remaining items, and a new adapter
				// replaces the old one.
				displayItems = new ArrayList<String>();
				for(int i=0;i < productIds.size();i++) {
					displayItems.add("ID: "+productIds.get(i)+"\t\tQuantity: "+quantities.get(i));
				}

				PhotoListAdapter adapter = new PhotoListAdapter(MCCRequestActivity.this, removeItemClickListener, displayItems);
				orderListView.setAdapter(adapter);
			}
		}
	};

	/**
	 * Switches the product ID field to a text keyboard when any product in any category has a
	 * non-numeric "pid"; otherwise the field keeps the layout's input type. The break leaves only
	 * the inner loop, so the outer loop goes on and may set the same type again.
	 */
	private void updateInputType() {
		for(int loopcntr = 0; loopcntr < categoryList.size(); loopcntr++) {
			
			ArrayList<HashMap<String,Object>> prodList = new ArrayList<HashMap<String,Object>>();
			
			// A category without a product list leaves prodList empty, so it is skipped.
			try{
				prodList = (ArrayList<HashMap<String,Object>>)categoryList.get(loopcntr).get("listpord");
			}
			catch (Exception ex) {}
			
			for(int innercntr1 = 0; innercntr1 < prodList.size(); innercntr1++) {
				if(NavneetApp.isNotNumeric(((String)prodList.get(innercntr1).get("pid")))){
					productIdInput.setInputType(InputType.TYPE_CLASS_TEXT);
					break;
				}
			}
		}
	}

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			Log.d("MCCRequestActivity", "btnClickListener...");
			
			// Opens the product picker with request code 4; onActivityResult uses that code to
			// fill the ID field with the chosen product.
			if(v.getId() == R.id.btnProducyIdHelp) {
				NewOrderExpListNew.categories = categoryList;
				Intent intent = new Intent(MCCRequestActivity.this, NewOrderExpListNew.class);
				startActivityForResult(intent, 4);
			}
			else if(v.getId() == R.id.btnAddOrder){
				if(productIdInput.getText().length() > 0 && quantityInput.getText().length() > 0){

					boolean validProduct = false;
					int val = 0;
					String strQuantity = quantityInput.getText().toString();
					float amount = 0;

					// Searches every category for the entered ID, comparing case-insensitively;
					// with no category list loaded nothing matches and the ID is rejected.
					for(int loopcntr = 0; categoryList != null && loopcntr < categoryList.size(); loopcntr++) {
						
						ArrayList<HashMap<String,Object>> prodList = new ArrayList<HashMap<String,Object>>();
						
						try{
							prodList = (ArrayList<HashMap<String,Object>>)categoryList.get(loopcntr).get("listpord");
						}
						catch (Exception ex) {}
						
						for(int innercntr1 = 0; innercntr1 < prodList.size(); innercntr1++) {
							if(((String)prodList.get(innercntr1).get("pid")).equalsIgnoreCase(productIdInput.getText().toString())){
								// The unit price "amt"; the totals multiply it by the quantity.
								// Float.parseFloat throws if it is not a number.
								amount = Float.parseFloat((String)prodList.get(innercntr1).get("amt"));
								validProduct = true;
								val = innercntr1;
								break;
							}
						}
					}

					// A known ID is added only once; entering it again shows an alert and leaves
					// the lists unchanged.
					if(validProduct) {
						if(!CommonUtils.containsIgnoreCase(productIds, productIdInput.getText().toString())) {
							productIds.add(productIdInput.getText().toString());
							quantities.add(quantityInput.getText().toString());

							quantityList.add(strQuantity);
							amountList.add(String.valueOf(amount));

							// The quantity must parse as an int here.
							totalQuantity = totalQuantity + Integer.parseInt(strQuantity);
							// With a unit price of 12.5 and a quantity of "4", the amount grows by
							// 50.0 and the quantity by 4.
							totalAmount = totalAmount + (amount * Float.parseFloat(strQuantity));
							
							String txtInfo = String.format(" Qty: %1$-5s  Amount: %2$-6s  Products: %3$s", 
									totalQuantity, totalAmount, productIds.size());
							totalCountText.setText(txtInfo);

							// The inputs are cleared and focus returns to the ID field, ready for
							// the next item.
							productIdInput.setText("");
							quantityInput.setText("");
							productIdInput.requestFocus();

							String[] data = new String[productIds.size()];

							data[0] = "";
							int count = 0;
							displayItems = new ArrayList<String>();
							for(int i=0;i < productIds.size();i++) {
								data[count] = productIds.get(i)+"\t\t"+quantities.get(i);
								displayItems.add("ID: "+productIds.get(i)+"\t\tQuantity: "+quantities.get(i));
								count++;
							}

							PhotoListAdapter adapter = new PhotoListAdapter(MCCRequestActivity.this, removeItemClickListener, displayItems);
							orderListView.setAdapter(adapter);
						}
						else { 
							DialogUtil.showAlert(MCCRequestActivity.this, "OrderDesk", "Product code already added.", "OK", null, null, new ResultDialogListener(-1));
						}
					}
					else { 
						DialogUtil.showAlert(MCCRequestActivity.this, "OrderDesk", "Product code is not valid.", "OK", null, null, new ResultDialogListener(-1));
						productIdInput.requestFocus();
					}
				}
				else {
					DialogUtil.showAlert(MCCRequestActivity.this, "OrderDesk", "Enter Product Id and Quantity!", "OK", null, null, new ResultDialogListener(-1));
				}
			}
			else if(v.getId() == R.id.btnStartDate) {
				// The mode is set before the picker shows, so dateSetListener knows which button
				// receives the date.
				datePickerMode = 1;
				onCreateDialog(1).show();
			}
			else if(v.getId() == R.id.btnEndDate) {
				datePickerMode = 2;
				onCreateDialog(2).show();
			}
			else if(v.getId() == R.id.btnSubmit) {
				String msg = ""; 
				if(startDateButton.getText().length() <= 0) {
					msg = "Please select date.";
				}
				else if(personNumberInput.getText().length() <= 0) {
					msg = "Please enter number of persons.";
				}

				if(msg.length() == 0) {
					submitRequest();
				}
				else {
					DialogUtil.showAlert(MCCRequestActivity.this, AppConstants.appDisplayName, msg, "OK", null, null, new ResultDialogListener(1));
				}

			}
		}
	};

	//This click listener is used for displayItems list to remove added items from order.
	private View.OnClickListener removeItemClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The row's view tag holds its index in the parallel lists.
			int position = Integer.parseInt(v.getTag().toString());

			productIds.remove(position);
			quantities.remove(position);

			quantityList.remove(position);
			amountList.remove(position);

			displayItems = new ArrayList<String>();
			// The totals are rebuilt from the remaining entries rather than subtracted, so they
			// always match the lists after the removal.
			totalQuantity = 0; totalAmount = 0;

			for(int i=0; i < quantityList.size(); i++) {
				totalQuantity = totalQuantity + Integer.parseInt(quantityList.get(i));
				totalAmount = totalAmount + (Float.parseFloat(amountList.get(i)) * Float.parseFloat(quantityList.get(i)));
			}

			String txtInfo = String.format("Qty: %1$-5s  Amount: %2$-6s  ", totalQuantity, totalAmount)+
			"Products: "+productIds.size();
			totalCountText.setText(txtInfo);

			for(int i=0;i < productIds.size();i++) {
				displayItems.add("ID: "+productIds.get(i)+"\t\tQuantity: "+quantities.get(i));
			}

			PhotoListAdapter adapter = new PhotoListAdapter(MCCRequestActivity.this, removeItemClickListener, displayItems);
			orderListView.setAdapter(adapter);
		}
	};

	/**
	 * Writes the picked date into the button chosen by datePickerMode, in the format produced by
	 * NavneetApp.formatDate.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			String date_selected = NavneetApp.formatDate(dayOfMonth, monthOfYear, year);

			Log.e("MCCRequestActivity", "mDateSetListener > date_selected : "+date_selected);

			if(datePickerMode == 1) {
				startDateButton.setText(date_selected);
			}
			else if(datePickerMode == 2) {
				endDateButton.setText(date_selected);
			}
			// Resetting to 0 means a later callback with no mode set changes neither button.
			datePickerMode = 0;
		}
	};

	/**
	 * Joins the order into '#'-separated strings (IDs A1 and B2 give "A1#B2") and posts them with
	 * the user, retailer and dates as caret-separated key:value pairs. The "Submit" tag routes the
	 * reply to onResult. With no items added, get(0) throws, and the catch shows the
	 * technical-error alert instead of posting.
	 */
	private void submitRequest() {
		try {
			String productIdStr = "" + productIds.get(0);
			String productQuantStr = "" + quantities.get(0);
			for (int i = 1; i < productIds.size(); i++) {
				productIdStr = productIdStr+"#"+productIds.get(i);
				productQuantStr = productQuantStr+"#"+quantities.get(i);
			}

			String postUrl = AppConstants.baseUrl+AppConstants.mccRequestPage;
			String postData = "^req:49^un:"+SessionPreferences.getUserName()+
			"^outid:"+retailerId+
			"^startdt:"+startDateButton.getText().toString()+
			"^enddt:"+endDateButton.getText().toString()+
			"^pid:"+productIdStr+"^qty:"+productQuantStr+"^";
			new HttpPostTask(MCCRequestActivity.this, this, "Submit").execute(new String[]{postUrl, postData});
		}
		catch (Exception e) {
			Log.e("MCCRequestActivity", "onCreate > Date Exception : "+e);
			DialogUtil.showAlert(MCCRequestActivity.this, AppConstants.appDisplayName, "Technical error occured, try again later.", "OK", null, null, null);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("MCCRequestActivity", "onActivityResult > requestCode: "+requestCode+", resultCode: "+resultCode);
		// Only RESULT_OK is acted on, and within it only request code 4 from the product picker.
		switch (resultCode) {

		case RESULT_CANCELED:
			break;

		case RESULT_OK:
			if(requestCode == 4) {
				if(data != null){				
					if(data.hasExtra("GroupPosition")) {
						try {
							// The positions index into categoryList and then into that category's
							// "listpord" list; a bad index or a missing list is swallowed and
							// leaves the field as it was.
							int groupPosition = data.getExtras().getInt("GroupPosition");
							int childPosition = data.getExtras().getInt("ChildPosition");
							
							ArrayList<HashMap<String,Object>> prodList = new ArrayList<HashMap<String,Object>>();
							prodList = (ArrayList<HashMap<String,Object>>)categoryList.get(groupPosition).get("listpord");

							productIdInput.setText("");
							// The ID is uppercased; the add handler compares IDs
							// case-insensitively, so it still matches the catalogue.
							productIdInput.append(((String)prodList.get(childPosition).get("pid")).toString().toUpperCase());
						}
						catch (Exception ex) {}
					}
				}
			}
			break;

		default:
			break;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mccrequestactivity);

		try {
			// Without extras, the exception is logged and both retailer fields stay empty.
			Bundle bundle = getIntent().getExtras();
			retailerId = bundle.getString("RetailerId");
			retailerName = bundle.getString("RetailerName");
		}
		catch (Exception ex) {
			Log.e("MCCRequestActivity", "onCreate > Exception : "+ex);
		}

		header = (Header) findViewById(R.id.header);
		header.setButtonsVisibility(View.VISIBLE, View.VISIBLE);
		// The header's right-hand button submits through headerClickListener, which first checks
		// the dates.
		header.attachActivity(this, headerClickListener, "Back", "Submit", retailerName);

		orderListView = (ListView) findViewById(R.id.listOrderView);
		orderListView.setOnItemClickListener(listItemClickListener);

		productHelpButton = (Button) findViewById(R.id.btnProducyIdHelp);

		startDateButton = (Button) findViewById(R.id.btnStartDate);
		endDateButton = (Button) findViewById(R.id.btnEndDate);
		addOrderButton = (Button) findViewById(R.id.btnAddOrder);
		personNumberInput = (EditText) findViewById(R.id.editPersonNumber);

		totalCountText = (TextView) findViewById(R.id.txtTotalCount);
		productIdInput = (EditText) findViewById(R.id.editProductId);
		quantityInput = (EditText) findViewById(R.id.editQuantity);

		productHelpButton.setOnClickListener(buttonClickListener);
		startDateButton.setOnClickListener(buttonClickListener);
		endDateButton.setOnClickListener(buttonClickListener);
		addOrderButton.setOnClickListener(buttonClickListener);

		// Both dates default to today, so the date checks pass unless the text is cleared.
		startDateButton.setText(NavneetApp.getCurrentDate());
		endDateButton.setText(NavneetApp.getCurrentDate());
		
		// Reuses the application's cached categories; the server is asked only when none are
		// cached.
		categoryList = ((NavneetApp)getApplication()).getItems();

		if (categoryList == null || categoryList.size() <= 0) {
			loadCategories();
		}
		else{
			updateInputType();
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Id 2, used for the end date, preselects the day after today; any other id starts at
		// today.
		if( id == 1 ) {
			dialog = new DatePickerDialog(this, R.style.AppDialogTheme, dateSetListener, NavneetApp.getCurrentYear(),
					NavneetApp.getCurrentMonth(), NavneetApp.getCurrentDay());
		} 
		else if ( id == 2 ) {
			dialog = new DatePickerDialog(this, R.style.AppDialogTheme, dateSetListener, NavneetApp.getCurrentYear(),
					NavneetApp.getCurrentMonth(), (NavneetApp.getCurrentDay() + 1));
		}
		else {
			dialog = new DatePickerDialog(this, R.style.AppDialogTheme, dateSetListener, NavneetApp.getCurrentYear(),
					NavneetApp.getCurrentMonth(), NavneetApp.getCurrentDay());
		}
		return dialog;
	}
	
	/**
	 * Requests the categories with request code 16 for the logged-in user; the reply arrives in
	 * requestListener.
	 */
	public void loadCategories() {
		HashMap<String, Object> request = new HashMap<String, Object>();
		
		request.put("req", "16");
		request.put("un", SessionPreferences.getUserName());
		
		new RequestHelper2(this, requestListener).sendRequest(AppConstants.updateCategoryProductAltPage, request);
	}

	@Override
	public void onResult(String resultString, String webserviceCb) {
		Log.d("MCCRequestActivity","onTaskComplete > webserviceCb : "+webserviceCb+", result : "+resultString);

		// The status flag is the single character after the first colon; "1" means success.
		String temp = resultString.substring((resultString.indexOf(":")+1), (resultString.indexOf(":")+2));
		Log.d("MCCRequestActivity","onTaskComplete > temp: "+temp);

		if(webserviceCb.equalsIgnoreCase("Submit")){
			String title = AppConstants.appDisplayName, msg = "Technical error occured, try again later.";
			ResultDialogListener resultDialogListener = new ResultDialogListener(0);

			if(temp.equals("1")) {
				mccRequestId = "";
				resultString.contains("mccrequestid:");
				// The request ID is the text after "mccrequestid:", stopping before the response's
				// last two characters.
				mccRequestId = resultString.substring((resultString.indexOf("mccrequestid:")+"mccrequestid:".length()), (resultString.length() - 2));

				msg = "MCC Request submited successfully.";
				// Mode 1 makes the OK button open the image screen for this request; on failure,
				// mode 0 only dismisses the alert.
				resultDialogListener = new ResultDialogListener(1);
			}

			DialogUtil.showAlert(MCCRequestActivity.this, title, msg, "OK", null, null, resultDialogListener);
		}  
		else if(webserviceCb.equalsIgnoreCase("Product")){
			// The product response is stored in the session preferences before handleProductResult
			// runs.
			SessionPreferences.setItemResponse(resultString);
			handleProductResult(resultString);
		}
	}
}
