/*
 * Suggestion form: onCreate requests the suggestion types (req "82"), and the reply fills a
 * spinner whose selection sets selectedTypeCode. Submit sends a JSON object holding the text, the
 * type code and each picked image scaled and base64-encoded, wrapped under "json_data". One
 * responseListener handles both replies by tag, and a successful send shows a message whose button
 * closes the screen. The header field comes from DrawerBaseActivity and is used after
 * setContentView.
 */
package com.jalsalio.navneet.layout;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class SuggestionActivity extends DrawerBaseActivity {

    private ImagePickerView imagePicker = null;
    private Spinner typeSpinner = null;
    private EditText feedbackInput = null;
    private Button submitButton = null;
    /**
     * Stays empty until the spinner's listener fires, and submit sends whatever it holds at that
     * moment.
     */
    private String selectedTypeCode="";
    ArrayList<HashMap<String, String>> suggestionTypes = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.suggestionactivity);
        header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
        header.attachActivity(SuggestionActivity.this, headerClickListener, "Back", "", "Suggestion Box");

        imagePicker = (ImagePickerView) findViewById(R.id.imagePickerView);
        typeSpinner = (Spinner) findViewById(R.id.spnrSuggestionType);
        feedbackInput = (EditText) findViewById(R.id.editFeedBack);
        submitButton = (Button) findViewById(R.id.btnSubmitFeedBack);
        submitButton.setOnClickListener(submitClickListener);
        // The picker's limit is set to 5 images.
        imagePicker.setMax(5);

        HashMap<String, Object> input = new HashMap<String, Object>();
        input.put("req", "82");
        input.put("un", SessionPreferences.getUserName());

        RequestHelper2 pageLoadHelper = new RequestHelper2(SuggestionActivity.this, responseListener);
        pageLoadHelper.sendRequest(AppConstants.updateSuggestionTypePage, input);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageData) {
        super.onActivityResult(requestCode, resultCode, imageData);
        // Only results with request code 412 are passed on to the image picker.
        if (requestCode == 412) {
            imagePicker.handleActivityResult(requestCode, resultCode, imageData);
        }
    }

    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e("MarketStudyActivity", "btnHeaderClickListener...");
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String feedBack = feedbackInput.getText().toString();
            // Empty text does nothing, with no alert shown.
            if (feedBack.length() > 0) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("req", AppConstants.screenCode83);
                    json.put("un", SessionPreferences.getUserNameValue());
                    json.put("suggestiontype_code", selectedTypeCode);
                    json.put("suggestion", feedbackInput.getText());

                    JSONArray list = new JSONArray();
                    ArrayList<Uri> imgUris = imagePicker.getImageUris();
                    for (Uri imgUri : imgUris) {
                        // Each image is decoded at full size and then scaled by getImageDimension
                        // before encoding. Any failure here aborts the whole send and shows the
                        // exception in an alert.
                        Bitmap image = MediaStore.Images.Media.getBitmap(getContentResolver(), imgUri);
                        image = NavneetApp.scaleBitmap(image, SessionPreferences.getImageDimension(), true);
                        JSONObject jObject = new JSONObject();
                        jObject.put("imagestr", NavneetApp.encodeBitmapToBase64(image));
                        list.put(jObject);
                    }

                    json.put("listimage", list);

                    HashMap<String, Object> input = new HashMap<String, Object>();
                    input.put("json_data", json);

                    RequestHelper2 requestHelper = new RequestHelper2(SuggestionActivity.this, responseListener);
                    requestHelper.sendRequest(AppConstants.sendSuggestionPage, input);
                } catch (Exception ex) {
                    Log.e("MarketStudyActivity", "Exception: " + ex);
                    DialogUtil.showAlert(SuggestionActivity.this, AppConstants.appDisplayName, ex.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
                }
            }
        }
    };

    private final ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onResponse(String tag, HashMap response) {

            try {

                if (tag.equalsIgnoreCase(AppConstants.updateSuggestionTypePage)) {

                    // The reply is expected to carry "listdata" as a list of maps with
                    // "suggestiontype" and "suggestiontype_code". A missing list leaves the
                    // spinner empty.
                    suggestionTypes = (ArrayList<HashMap<String, String>>)response.get("listdata");
                    if(suggestionTypes!=null) {
                        ArrayList<String> listTypes = new ArrayList<>();
                        for(int i=0;i<suggestionTypes.size();i++) {
                            // Labels are added in list order, so a spinner position is also the
                            // index into suggestionTypes used by onItemSelected. A missing label
                            // throws, and the catch below shows it.
                            listTypes.add(suggestionTypes.get(i).get("suggestiontype").toString());
                        }
                        String[] listItems = listTypes.toArray(new String[listTypes.size()]);
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(SuggestionActivity.this, android.R.layout.simple_spinner_item, listItems);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        typeSpinner.setPrompt("Select suggestion type");
                        typeSpinner.setAdapter(adapter);
                        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                selectedTypeCode = suggestionTypes.get(position).get("suggestiontype_code");
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                }
                else if (tag.equalsIgnoreCase(AppConstants.sendSuggestionPage)) {
                    // Tapping the message's button finishes the activity and returns to the
                    // previous screen.
                    DialogUtil.showMessage(SuggestionActivity.this,
                                    "Suggestion sent succesfully.", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            SuggestionActivity.this.finish();
                                        }
                                    });
                }
            }
            catch(Exception ex) {
                Log.e("MarketStudyActivity", "Exception: " + ex);
                DialogUtil.showAlert(SuggestionActivity.this, AppConstants.appDisplayName, ex.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }
        }
    };
}
