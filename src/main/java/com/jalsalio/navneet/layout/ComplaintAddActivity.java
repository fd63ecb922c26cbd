/*
 * Collects a suggestion or feedback entry (type, category, product, region, free-text fields and
 * picked images) and posts it to the server as one JSON payload. onCreate wires the views, takes
 * categories from the application-wide cache or requests them, and starts three independent
 * requests for regions, types and mandatory-field rules, each filling its own field when its reply
 * comes back. Each picker button opens NewOrderHelperActivity with a list of names, and
 * onActivityResult maps the returned position back to a code by request code. On submit, the rules
 * for the chosen type decide which selections are required before the request is built.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.ImagePickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplaintAddActivity extends Activity
{
    private Header                header         = null;
    private EditText              complaintEdit;
    private EditText              qtyEdit;
    private EditText              cityEdit;
    private EditText              territoryEdit;
    private EditText              feedbackEdit;
    private Button                typeButton;
    private Button                categoryButton;
    private Button                productButton;
    private Button                regionButton;
    private ImagePickerView       imagePicker    = null;
    /**
     * Category rows hold "cat", "cid" and a nested "listpord" product list, hence Object values;
     * the list is shared with the application through NavneetApp getItems and setItems.
     */
    ArrayList<HashMap<String, Object>>  categories     = null;
    /**
     * Products of the currently chosen category; null until a category is picked, so the product
     * picker opens nothing before then.
     */
    ArrayList<HashMap<String, String>>  productList    = null;
    ArrayList<HashMap<String, String>>  typeList       = null;
    /**
     * Rule rows from loadMandatoryRules, each keyed by "Complainttype_code" with a "listmandatory"
     * list of field names; null until that reply arrives.
     */
    ArrayList<HashMap<String, Object>>  complaintTypeRules = null;
    ArrayList<HashMap<String, String>>  regionList     = null;
    /**
     * The selected codes; an empty string means nothing has been picked, which is exactly what the
     * submit checks test for.
     */
    String                        categoryCode   = "";
    String                        productCode    = "";
    String                        regionCode     = "";
    String                        complaintTypeCode   = "";

    /**
     * Runs the checks in order: type, then complaint text, category and product. The first failing
     * check sets the message shown at the end, while a request that is actually sent returns
     * early.
     */
    private View.OnClickListener  submitClickListener  = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Log.d("ComplaintAddActivity", "btnHeaderClickListener...");

            String message = "";
            // With no type selected nothing else is checked, because the mandatory rules are
            // looked up by type.
            if(complaintTypeCode.length() > 0)
            {
                boolean isComplaintMandatory = false;
                boolean isCategoryMandatory = false;
                boolean isProductMandatory = false;

                // All flags start false, so while the rules are not loaded, or no rule matches the
                // chosen type, no further field is required.
                if(complaintTypeRules != null && complaintTypeRules.size() > 0)
                {
                    // Every matching rule is scanned and flags only ever switch on, so duplicate
                    // entries for one type combine their mandatory fields.
                    for (HashMap complaintTypeMap : complaintTypeRules)
                    {
                        if(complaintTypeCode.equalsIgnoreCase(complaintTypeMap.get("Complainttype_code").toString()))
                        {
                            ArrayList<HashMap<String, String>> mandatoryList = (ArrayList<HashMap<String, String>>) complaintTypeMap.get("listmandatory");
                            for (HashMap<String, String> mandatoryFieldsMap : mandatoryList)
                            {
                                String mandatoryField = mandatoryFieldsMap.get("mandatory_field").toString();
                                if(mandatoryField.equalsIgnoreCase("complaint"))
                                {
                                    isComplaintMandatory = true;
                                }
                                else if(mandatoryField.equalsIgnoreCase("category_code"))
                                {
                                    isCategoryMandatory = true;
                                }
                                else if(mandatoryField.equalsIgnoreCase("product_code"))
                                {
                                    isProductMandatory = true;
                                }
                            }
                        }
                    }
                }

                if(isComplaintMandatory == true && complaintEdit.getText().toString().length() <= 0)
                {
                    message = "Please add suggestion & feedback!";
                }
                else
                {
                    // A mandatory product also requires a category, since products come from the
                    // chosen category. Example: a type whose rule lists only "product_code", with
                    // no category chosen, gets "Please select category!" first.
                    if((isCategoryMandatory == false && isProductMandatory == false) || categoryCode.length() > 0)
                    {
                        if(isProductMandatory == false || productCode.length() > 0)
                        {
                            try {
                                // All fields go into one JSON object; the map sent to the helper
                                // holds only "json_data".
                                JSONObject jobj = new JSONObject();
                                jobj.put("req", AppConstants.screenCode86);
                                jobj.put("un", SessionPreferences.getUserNameValue());
                                jobj.put("Complainttype_code", complaintTypeCode);
                                jobj.put("complaint", complaintEdit.getText());
                                jobj.put("category_code", categoryCode);
                                jobj.put("product_code", productCode);
                                jobj.put("min_qty_req", qtyEdit.getText());
                                jobj.put("territory_name", territoryEdit.getText());
                                jobj.put("city_name", cityEdit.getText());
                                jobj.put("region_code", regionCode);
                                jobj.put("remarks", feedbackEdit.getText());

                                // Each picked image is loaded from its Uri, scaled with
                                // getImageDimension(), and Base64-encoded into an {"imagestr":
                                // ...} entry. Any image that fails to load aborts the whole submit
                                // through the catch below.
                                JSONArray listimage = new JSONArray();
                                List<Uri> imageList = imagePicker.getImageUris();
                                for (Uri uri : imageList)
                                {
                                    Bitmap b = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                                    b = NavneetApp.scaleBitmap(b, SessionPreferences.getImageDimension(), true);

                                    JSONObject imageObj = new JSONObject();
                                    imageObj.put("imagestr", NavneetApp.encodeBitmapToBase64(b));
                                    listimage.put(imageObj);
                                }
                                jobj.put("listimage", listimage);

                                HashMap<String, Object> sendMap = new HashMap<>();
                                sendMap.put("json_data", jobj);

                                RequestHelper2 helper = new RequestHelper2(ComplaintAddActivity.this, responseListener);
                                helper.sendRequest(AppConstants.complaintSubmitPage, sendMap);
                            }
                            catch (Exception ex) {
                                Log.e("ComplaintAddActivity", "Exception: " + ex);
                                DialogUtil.showAlert(ComplaintAddActivity.this, AppConstants.appDisplayName, ex.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
                            }
                            // Returning here skips the showMessage below, which is only for
                            // validation messages.
                            return;
                        }
                        else
                        {
                            message = "Please select product!";
                        }
                    }
                    else
                    {
                        message = "Please select category!";
                    }
                }
            }
            else
            {
                message = "Please select suggestion & feedback type.";
            }

            DialogUtil.showMessage(ComplaintAddActivity.this, message);
        }
    };

    /**
     * The request code in open (1 category, 2 product, 3 type, 4 region) tells onActivityResult
     * which list the returned position indexes. Names are added in list order, so a position maps
     * straight back to its row.
     */
    private View.OnClickListener pickerClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int open = 0;
            ArrayList<String> list = new ArrayList<String>();
            if (v == categoryButton)
            {
                open = 1;
                for(int i=0; categories != null && i<categories.size(); i++)
                {
                    list.add(categories.get(i).get("cat").toString());
                }
            }
            else if (v == productButton)
            {
                open = 2;
                for(int i=0; productList != null && i<productList.size(); i++)
                {
                    list.add(productList.get(i).get("prd"));
                }
            }
            else if (v == typeButton)
            {
                open = 3;
                for(int i=0; typeList != null && i<typeList.size(); i++)
                {
                    list.add(typeList.get(i).get("Complainttype"));
                }
            }
            else if (v == regionButton)
            {
                open = 4;
                for(int i=0; regionList != null && i<regionList.size(); i++)
                {
                    list.add(regionList.get(i).get("regionname"));
                }
            }

            // Nothing opens for an unrecognised view or for a list that is empty or not yet
            // loaded.
            if (open != 0 && list.size() > 0)
            {
                Intent items = new Intent(ComplaintAddActivity.this, NewOrderHelperActivity.class);
                items.putStringArrayListExtra("ItemList", list);
                startActivityForResult(items, open);
            }
        }
    };

    /**
     * Shared by the submit request and the category request, told apart by screen code; other
     * codes are ignored.
     */
    private final ResponseListener responseListener = new ResponseListener()
    {
        @Override
        public void onResponse(String screenCode, HashMap dataMap)
        {
            try
            {
                if (screenCode.equalsIgnoreCase(AppConstants.complaintSubmitPage))
                {
                    // The screen closes only when the success dialog is clicked.
                    DialogUtil.showMessage(ComplaintAddActivity.this, "Complaint added succesfully.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
                else if (screenCode.equalsIgnoreCase(AppConstants.updateCategoryProductAltPage))
                {
                    // Caching the categories in the application lets later openings of this screen
                    // skip the category request in onCreate.
                    categories = (ArrayList<HashMap<String, Object>>) dataMap.get("listcat");
                    ((NavneetApp)getApplication()).setItems(categories);
                }

            }
            catch(Exception ex)
            {
                Log.e("ComplaintAddActivity", "Exception: " + ex);
                DialogUtil.showAlert(ComplaintAddActivity.this, AppConstants.appDisplayName, ex.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }

        }
    };

    /**
     * The reply is stored without checking its screen code; a failed or missing reply leaves
     * complaintTypeRules null, so submit then requires nothing beyond the type.
     */
    private void loadMandatoryRules()
    {
        HashMap<String, Object> sendMap = new HashMap<String, Object>();
        sendMap.put("req", AppConstants.screenCode96);
        sendMap.put("un", SessionPreferences.getUserName());

        RequestHelper2 helper = new RequestHelper2(this, new ResponseListener()
        {
            @Override
            public void onResponse(String screenCode, HashMap dataMap)
            {
                try
                {
                    complaintTypeRules = (ArrayList<HashMap<String, Object>>) dataMap.get("listdata");
                }
                catch(Exception ex)
                {
                    Log.e("ComplaintAddActivity", "Exception: " + ex);
                    DialogUtil.showAlert(ComplaintAddActivity.this, AppConstants.appDisplayName, ex.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
                }
            }
        });
        helper.sendRequest(AppConstants.complaintMandatoryFieldUpdatePage, sendMap);
    }

    /**
     * Until this reply arrives the type picker opens nothing, and submit stops at "Please select
     * suggestion & feedback type."
     */
    private void loadComplaintTypes()
    {
        HashMap<String, Object> sendMap = new HashMap<String, Object>();
        sendMap.put("req", AppConstants.screenCode85);
        sendMap.put("un", SessionPreferences.getUserName());

        RequestHelper2 helper = new RequestHelper2(this, new ResponseListener()
        {
            @Override
            public void onResponse(String screenCode, HashMap dataMap)
            {
                try
                {
                    typeList = (ArrayList<HashMap<String, String>>) dataMap.get("listdata");
                }
                catch(Exception ex)
                {
                    Log.e("ComplaintAddActivity", "Exception: " + ex);
                    DialogUtil.showAlert(ComplaintAddActivity.this, AppConstants.appDisplayName, ex.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
                }
            }
        });
        helper.sendRequest(AppConstants.complaintTypeUpdatePage, sendMap);
    }

    /**
     * Fills regionList for the region picker; region is never a required field at submit.
     */
    private void loadRegions()
    {
        HashMap<String, Object> sendMap = new HashMap<String, Object>();
        sendMap.put("req", AppConstants.screenCode87);
        sendMap.put("un", SessionPreferences.getUserName());

        RequestHelper2 helper = new RequestHelper2(this, new ResponseListener()
        {
            @Override
            public void onResponse(String screenCode, HashMap dataMap)
            {
                try
                {
                    regionList = (ArrayList<HashMap<String, String>>) dataMap.get("listdata");
                }
                catch(Exception ex)
                {
                    Log.e("ComplaintAddActivity", "Exception: " + ex);
                    DialogUtil.showAlert(ComplaintAddActivity.this, AppConstants.appDisplayName, ex.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
                }
            }
        });
        helper.sendRequest(AppConstants.updateRegionPage, sendMap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null data intent is ignored whatever the result code; only the presence of data
        // decides whether a selection is applied.
        if (data != null) {
            // Code 412 is routed to the image picker, so the list request codes 1–4 must stay
            // distinct from it.
            if (requestCode == 412) {
                imagePicker.handleActivityResult(requestCode, resultCode, data);
            } else {
                try {
                    Bundle extras = data.getExtras();
                    int position = extras.getInt("Position");

                    if (requestCode == 1) {
                        // Picking a category swaps in its product list and clears the product code
                        // and label, so a product from the previous category is never submitted
                        // with the new one.
                        productList = (ArrayList<HashMap<String, String>>) categories.get(position).get("listpord");
                        categoryCode = categories.get(position).get("cid").toString();

                        categoryButton.setText(categories.get(position).get("cat").toString());

                        productCode = "";
                        productButton.setText("");
                    } else if (requestCode == 2) {
                        productCode = productList.get(position).get("pid").toString();
                        productButton.setText(productList.get(position).get("prd").toString());
                    } else if (requestCode == 3) {
                        complaintTypeCode = typeList.get(position).get("Complainttype_code").toString();

                        typeButton.setText(typeList.get(position).get("Complainttype").toString());
                        Log.d("ComplaintAddActivity", "Suggestion Type: " + complaintTypeCode + ", " + typeList.get(position).get("Complainttype").toString());
                    } else if (requestCode == 4) {
                        regionCode = regionList.get(position).get("regionid").toString();
                        regionButton.setText(regionList.get(position).get("regionname").toString());
                    }
                } catch (Exception ex) {
                    Log.e("ComplaintAddActivity", "Exception: " + ex);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.complaintaddactivity);

        header = (Header)findViewById(R.id.header);
        header.setButtonsVisibility(View.VISIBLE, View.VISIBLE);
        // The header's Submit button runs submitClickListener, and the form has no separate submit
        // view.
        header.attachActivity(ComplaintAddActivity.this, submitClickListener, "Back", "Submit", "Suggestion / Feedback");

        imagePicker = (ImagePickerView) findViewById(R.id.imagePickerView);
        typeButton = (Button)findViewById(R.id.btnComplaintType);
        categoryButton = (Button)findViewById(R.id.btnCategory);
        productButton = (Button)findViewById(R.id.btnProduct);
        regionButton = (Button)findViewById(R.id.btnRegion);
        complaintEdit = (EditText)findViewById(R.id.editComplaint);
        qtyEdit = (EditText)findViewById(R.id.editQtyReq);
        cityEdit = (EditText)findViewById(R.id.editCity);
        territoryEdit = (EditText)findViewById(R.id.editTerritory);
        feedbackEdit = (EditText)findViewById(R.id.editFeedBack);

        typeButton.setOnClickListener(pickerClickListener);
        categoryButton.setOnClickListener(pickerClickListener);
        productButton.setOnClickListener(pickerClickListener);
        regionButton.setOnClickListener(pickerClickListener);

        // Cached categories are reused; request "16" is sent only when the cache is null or empty,
        // and its reply goes to responseListener.
        categories = ((NavneetApp)getApplication()).getItems();
        if(categories == null || categories.size() <= 0)
        {
            HashMap<String, Object> sendMap = new HashMap<String, Object>();
            sendMap.put("req", "16");
            sendMap.put("un", SessionPreferences.getUserName());

            RequestHelper2 helper = new RequestHelper2(ComplaintAddActivity.this, responseListener);
            helper.sendRequest(AppConstants.updateCategoryProductAltPage, sendMap);
        }

        // The three loads run with no ordering between them; each picker or rule check works only
        // after its own reply has arrived.
        loadRegions();
        loadComplaintTypes();
        loadMandatoryRules();
    }
}
