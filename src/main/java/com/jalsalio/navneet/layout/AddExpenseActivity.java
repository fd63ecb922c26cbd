/*
 * Drives a form for entering, or viewing, one expense claim. On creation it starts three
 * independent network loads: the category, sub category and field catalogue, the option lists for
 * drop-down fields, and the allowance limits. Each result is stored in a static list on
 * CommonUtils, which the populate and lookup methods read later. Choosing a category fills the sub
 * category spinner. Choosing a sub category hides every optional row and shows only the rows that
 * the catalogue names for that pair. On submit, local photos are uploaded first through a Volley
 * queue and the form values are then posted through Retrofit, while View mode hides submit and
 * pre-fills everything from a stored transaction.
 */
package com.jalsalio.navneet.layout;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.navneet.ApiService;
import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.RetrofitClient;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.ItemSpinnerAdapter;
import com.jalsalio.navneet.adapter.LabelSpinnerAdapter;
import com.jalsalio.navneet.adapter.OptionSpinnerAdapter;
import com.jalsalio.navneet.adapter.ShopPhotoAdapter;
import com.jalsalio.navneet.model.AllowanceResponse;
import com.jalsalio.navneet.model.FieldListResponse;
import com.jalsalio.navneet.model.FileUploadInfo;
import com.jalsalio.navneet.model.LabelTextHolder;
import com.jalsalio.navneet.model.LabelValuePair;
import com.jalsalio.navneet.model.ListStatusResponse;
import com.jalsalio.navneet.model.MessageResponse;
import com.jalsalio.navneet.model.StringPair;
import com.jalsalio.navneet.model.ThreePartRecord;
import com.jalsalio.navneet.model.TransactionDetailsResponse;
import com.jalsalio.navneet.model.UriPathResolver;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.AdapterCallback;
import com.jalsalio.navneet.util.AppHelper;
import com.jalsalio.navneet.util.CommonUtils;
import com.jalsalio.navneet.util.DatePickerHelper;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.ImageUploadRequest;
import com.jalsalio.navneet.util.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements AdapterCallback so that ShopPhotoAdapter can report delete and open taps on a photo
 * back through onShopImageAction.
 */
public class AddExpenseActivity extends Activity implements AdapterCallback {

    /**
     * Each option spinner's selected position indexes straight into its backing list (hqItems,
     * expenseOnItems, metroItems, gstItems), so a spinner's adapter and its list must always be
     * rebuilt together.
     */
    Spinner categorySpinner, subCategorySpinner, hqSpinner, expenseOnSpinner, metroSpinner, gstSpinner;


    Header header;
    /**
     * Backing lists for the spinners. In categoryItems and subCategoryItems, index 0 is a "Select"
     * entry with value "0" that the listeners skip. expenseItems holds the field rows shown for
     * the current category and sub category pair.
     */
    ArrayList<StringPair> categoryItems = new ArrayList<>();
    ArrayList<LabelValuePair> subCategoryItems = new ArrayList<>();
    ArrayList<LabelTextHolder> expenseItems = new ArrayList<>();
    ArrayList<FieldListResponse.FieldItem> hqItems = new ArrayList<>();
    ArrayList<FieldListResponse.FieldItem> expenseOnItems = new ArrayList<>();
    ArrayList<FieldListResponse.FieldItem> metroItems = new ArrayList<>();
    ArrayList<FieldListResponse.FieldItem> gstItems = new ArrayList<>();

    /**
     * Names already taken during the current rebuild, used to drop duplicate catalogue rows.
     * seenExpenseCodes holds field names, not codes.
     */
    ArrayList<String> categoryNames = new ArrayList<>();
    ArrayList<String> subCategoryNames = new ArrayList<>();
    ArrayList<String> seenExpenseCodes = new ArrayList<>();
    /**
     * Current selection ids. submitExpense sends these values, not the spinner views, and
     * isWithinExpenseLimit matches them against each allowance. companyCode holds the session
     * designation value.
     */
    String category = "", subCategory = "", companyCode = "";
    String hqStatus = "", gstStatus = "", metroStatus = "";
    /**
     * Upper limit found by the last isWithinExpenseLimit call, or empty when no allowance matched.
     */
    String expenseLimit="";
    String expenseOn = "";
    LoadingDialog progressDialog;

    Button invoiceDateButton,expenseDateButton,submitButton;
    TextView categoryLabel, subCategoryLabel, expenseAmountLabel,vendorLabel,invoiceAmountLabel,
    invoiceNoLabel,totalKmLabel,startKmLabel,endKmLabel,gstLabel,expenseOnLabel,
    metroLabel,hqLabel,invoiceDateLabel,imageLabel;
    EditText startKmEdit, endKmEdit, totalKmEdit,expenseAmountEdit,
            invoiceAmountEdit,invoiceNoEdit,vendorNameEdit;
    LinearLayout layoutHq, layoutExpenseOn,
            layoutGst, layoutMetro, layoutStartKm,
            layoutEndKm, layoutTotalKm, layoutInvoiceNo,
            layoutInvoiceAmount, layoutInvoiceDate,layoutVendorName,layoutExpenseAmount,layoutImage;
    /**
     * Photo bookkeeping. imageItems drives both the grid and the submission: its first part is the
     * generated file name, its second part is the id passed to deleteImage, and its third part is
     * a local path or an http(s) URL. imageFiles is rebuilt from imageItems on every submit.
     */
    private List<String> imagePaths = new ArrayList<>();
    private List<String> imageFileNames = new ArrayList<>();
    private List<ThreePartRecord> imageItems = new ArrayList<>();
    private ArrayList<File> imageFiles = new ArrayList<>();
    private RecyclerView imageRecycler;
    ShopPhotoAdapter imageAdapter;
    /**
     * Static, so the name returned by createImageFile can still be read in onActivityResult, which
     * parses it as a Uri.
     */
    public static String capturedImagePath;
    private File photoFile;
    private com.android.volley.RequestQueue requestQueue;
    private ImageUploadRequest multiRequest;
    /**
     * "New" unless the "Type" extra replaces it. The value "View" turns on the read-only and
     * pre-fill branches checked throughout the class.
     */
    String mode = "New";
    /**
     * Index into CommonUtils.productItems for the transaction shown in View mode; it defaults to 0
     * when the extra is absent.
     */
    int position = 0;
    TransactionDetailsResponse.TransactionDetail selectedExpense = null;

    /**
     * Handles replies from RequestHelper2 and acts only on the delete-image screen. The server's
     * "msg" is shown with finishListener, so dismissing that alert closes the screen. If "msg" is
     * absent, toString throws and the catch shows the exception's message instead.
     */
    private final ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onResponse(String screenCode, HashMap params) {
            try {
                if (screenCode.equalsIgnoreCase(AppConstants.deleteImagePage)) {
                    Log.e("RESPONSE URL ==", "=> " + AppConstants.deleteImagePage);
                    DialogUtil.showAlert(AddExpenseActivity.this, AppConstants.appDisplayName, params.get("msg").toString(), AppConstants.ALERT_BUTTON, null, null, finishListener);
                }
            } catch (Exception e) {
                Log.e("MCCActualActivity", "Exception: " + e);
                DialogUtil.showAlert(AddExpenseActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }
        }
    };
    /**
     * Ends the activity when the alert's button is pressed; it is attached only to the
     * delete-image reply.
     */
    private DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    /**
     * Rebuilds the sub category list for the given category id from the catalogue in
     * CommonUtils.imageItems. The optional rows are hidden first, because they belong to the
     * previous sub category. A "Select" placeholder with value "0" always sits at index 0. In View
     * mode, the stored sub category is then selected, which fires the sub category listener and
     * continues the cascade.
     */
    private void loadSubCategories(String category) {
        subCategoryItems.clear();
        subCategoryNames.clear();
        hideAllLayouts();
        LabelValuePair item;
        item = new LabelValuePair();
        item.setValue("0");
        item.setKey("Select");
        subCategoryItems.add(item);
        // The catalogue has one row per field, so a sub category repeats across rows. A name is
        // added only the first time it appears for this category. Example: rows (cat 3, "Taxi"),
        // (cat 3, "Taxi"), (cat 4, "Taxi") give a single "Taxi" entry when category is "3".
        for (int i = 0; i < CommonUtils.imageItems.size(); i++) {
            item = new LabelValuePair();
            if (subCategoryNames.size() > 0) {
                if (!subCategoryNames.contains(CommonUtils.imageItems.get(i).getSubCategoryName()) && category.equalsIgnoreCase(CommonUtils.imageItems.get(i).getCategoryId())) {
                    subCategoryNames.add(CommonUtils.imageItems.get(i).getSubCategoryName());
                    item.setValue(CommonUtils.imageItems.get(i).getSubCategoryId());
                    item.setKey(CommonUtils.imageItems.get(i).getSubCategoryName());
                    subCategoryItems.add(item);
                }
            } else {
                if (category.equalsIgnoreCase(CommonUtils.imageItems.get(i).getCategoryId())) {
                    subCategoryNames.add(CommonUtils.imageItems.get(i).getSubCategoryName());
                    item.setValue(CommonUtils.imageItems.get(i).getSubCategoryId());
                    item.setKey(CommonUtils.imageItems.get(i).getSubCategoryName());
                    subCategoryItems.add(item);
                }
            }
        }
        // The adapter is replaced on every call, so the spinner always reflects the lists that
        // were just rebuilt.
        LabelSpinnerAdapter subCategoryAdapter = new com.jalsalio.navneet.adapter.LabelSpinnerAdapter(this, subCategoryItems);
        subCategorySpinner.setAdapter(subCategoryAdapter);
        if(mode.equalsIgnoreCase("View")){
            // Matching compares ids case-insensitively and stops at the first hit. If nothing
            // matches, the spinner stays on "Select".
            for(int i=0;i < subCategoryItems.size();i++){
                if(subCategoryItems.get(i).getValue().equalsIgnoreCase(selectedExpense.getSubCategoryId())){
                    subCategorySpinner.setSelection(i);
                    break;
                }
            }
        }

    }



    /**
     * Offers camera, gallery or cancel. Each choice starts an activity whose result arrives in
     * onActivityResult: request code 1 is a camera shot written to a prepared file, and code 2 is
     * a gallery pick. Any exception while building or showing the dialog is swallowed.
     */
    private void showImagePicker() {
        try {
            final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};

            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDialogTheme);
            builder.setTitle("Add Photo!");
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (options[item].equals("Take Photo")) {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Only API levels above KitKat get a prepared output file. The older
                        // branch uses request code 2, so its result goes through the gallery
                        // handling.
                        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                            //create a file to write bitmap data
                            FileUploadInfo fileUploadInfo = null;
                            // If the image file cannot be created, the error is shown and the
                            // camera is not launched.
                            try {
                                fileUploadInfo = CommonUtils.createImageFile(Environment.DIRECTORY_DCIM);

                                // Stored before launching the camera because the activity result
                                // carries no path when EXTRA_OUTPUT is supplied.
                                capturedImagePath = fileUploadInfo.getName();
                                if (fileUploadInfo.getFile() != null) {
                                    // The authority string must match the FileProvider declared
                                    // for the app, or getUriForFile throws. The camera is started
                                    // only when a file was actually created.
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(AddExpenseActivity.this, "com.jalsalio.navneet.provider", fileUploadInfo.getFile()));
                                    startActivityForResult(takePictureIntent, 1);
                                }
                            } catch (IOException e) {
                                Toast.makeText(AddExpenseActivity.this, "Unable to open the camera.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            startActivityForResult(takePictureIntent, 2);
                        }
                    } else if (options[item].equals("Choose from Gallery")) {
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickPhoto, 2);
                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }


    /**
     * Hides every optional row, leaving category, sub category and expense date. showField then
     * makes visible only the rows the current sub category needs.
     */
    private void hideAllLayouts() {
        layoutHq.setVisibility(View.GONE);
        layoutExpenseOn.setVisibility(View.GONE);
        layoutGst.setVisibility(View.GONE);
        layoutMetro.setVisibility(View.GONE);
        layoutStartKm.setVisibility(View.GONE);
        layoutEndKm.setVisibility(View.GONE);
        layoutTotalKm.setVisibility(View.GONE);
        layoutInvoiceNo.setVisibility(View.GONE);
        layoutInvoiceAmount.setVisibility(View.GONE);
        layoutVendorName.setVisibility(View.GONE);
        layoutExpenseAmount.setVisibility(View.GONE);
        layoutInvoiceDate.setVisibility(View.GONE);
        layoutImage.setVisibility(View.GONE);
    }

    /**
     * Shows the row for one catalogue field, selected by its field name (item text), and applies
     * the mandatory flag held in the item label. In View mode it also copies the stored value into
     * that row. Names not listed here are ignored. The expense date is not an optional row, so in
     * View mode it is filled and made non-clickable on every call.
     */
    private void showField(LabelTextHolder item) {
        if(mode.equalsIgnoreCase("View")){
            expenseDateButton.setText(selectedExpense.getExpenseDate());
            expenseDateButton.setClickable(false);
        }
        if (item.getText().equalsIgnoreCase("HQ_STATUS")) {
            layoutHq.setVisibility(View.VISIBLE);
            // The label is stripped of any "*" before the flag is checked. A label reused across
            // sub categories therefore gets the required treatment only when this item's flag is
            // "Y".
            if (hqLabel.getText().toString().contains("*")) {
                hqLabel.setText(hqLabel.getText().toString().replace("*", ""));
            }
            // The options are filtered from CommonUtils.addressItems, so they depend on
            // loadExpenseOns having returned. loadExpenseOns repeats this pass in View mode for
            // that reason.
            populateHq();
            if(mode.equalsIgnoreCase("View")){
                // Setting the selection fires the HQ spinner's listener, which copies the option's
                // sub item id into hqStatus.
                for(int i=0;i < hqItems.size();i++){
                    if(hqItems.get(i).getSubItemId().equalsIgnoreCase(selectedExpense.getHqStatusId())){
                        hqSpinner.setSelection(i);
                        break;
                    }
                }
            }
            if (item.getLabel().equalsIgnoreCase("Y")) {
                CommonUtils.setRequiredText(hqLabel, hqLabel.getText().toString());
            }
        } else if (item.getText().equalsIgnoreCase("METRO_STATUS")) {
            layoutMetro.setVisibility(View.VISIBLE);
            if (metroLabel.getText().toString().contains("*")) {
                metroLabel.setText(metroLabel.getText().toString().replace("*", ""));
            }
            populateMetro();
            if(mode.equalsIgnoreCase("View")){
                for(int i=0;i < metroItems.size();i++){
                    if(metroItems.get(i).getSubItemId().equalsIgnoreCase(selectedExpense.getMetroStatusId())){
                        metroSpinner.setSelection(i);
                        break;
                    }
                }
            }
            if (item.getLabel().equalsIgnoreCase("Y")) {
                CommonUtils.setRequiredText(metroLabel, metroLabel.getText().toString());
            }
        } else if (item.getText().equalsIgnoreCase("EXPENCE ON")) {
            layoutExpenseOn.setVisibility(View.VISIBLE);
            if (expenseOnLabel.getText().toString().contains("*")) {
                expenseOnLabel.setText(expenseOnLabel.getText().toString().replace("*", ""));
            }
            populateExpenseOn();
            if(mode.equalsIgnoreCase("View")){
                for(int i=0;i < expenseOnItems.size();i++){
                    if(expenseOnItems.get(i).getSubItemId().equalsIgnoreCase(selectedExpense.getExpenseOnId())){
                        expenseOnSpinner.setSelection(i);
                        break;
                    }
                }
            }
            if (item.getLabel().equalsIgnoreCase("Y")) {
                CommonUtils.setRequiredText(expenseOnLabel, expenseOnLabel.getText().toString());
            }
        } else if (item.getText().equalsIgnoreCase("GST_STATUS")) {
            layoutGst.setVisibility(View.VISIBLE);
            if (gstLabel.getText().toString().contains("*")) {
                gstLabel.setText(gstLabel.getText().toString().replace("*", ""));
            }
            populateGst();
            if(mode.equalsIgnoreCase("View")){
                for(int i=0;i < gstItems.size();i++){
                    if(gstItems.get(i).getSubItemId().equalsIgnoreCase(selectedExpense.getGstBillStatusId())){
                        gstSpinner.setSelection(i);
                        break;
                    }
                }
            }
            if (item.getLabel().equalsIgnoreCase("Y")) {
                CommonUtils.setRequiredText(gstLabel, gstLabel.getText().toString());
            }
        } else if (item.getText().equalsIgnoreCase("START_KM")) {
            // The km, invoice, vendor and amount rows are plain text fields. Only their
            // visibility, their required marking and, in View mode, their stored text change here.
            layoutStartKm.setVisibility(View.VISIBLE);
            if (startKmLabel.getText().toString().contains("*")) {
                startKmLabel.setText(startKmLabel.getText().toString().replace("*", ""));
            }
            if(mode.equalsIgnoreCase("View")) startKmEdit.setText(selectedExpense.getStartKm());
            if (item.getLabel().equalsIgnoreCase("Y")) {
                CommonUtils.setRequiredText(startKmLabel, startKmLabel.getText().toString());
            }
        } else if (item.getText().equalsIgnoreCase("END_KM")) {
            layoutEndKm.setVisibility(View.VISIBLE);
            if (endKmLabel.getText().toString().contains("*")) {
                endKmLabel.setText(endKmLabel.getText().toString().replace("*", ""));
            }
            if(mode.equalsIgnoreCase("View")) endKmEdit.setText(selectedExpense.getEndKm());
            if (item.getLabel().equalsIgnoreCase("Y")) {
                CommonUtils.setRequiredText(endKmLabel, endKmLabel.getText().toString());
            }
        } else if (item.getText().equalsIgnoreCase("TOTAL_KM")) {
            layoutTotalKm.setVisibility(View.VISIBLE);
            if (totalKmLabel.getText().toString().contains("*")) {
                totalKmLabel.setText(totalKmLabel.getText().toString().replace("*", ""));
            }
            if(mode.equalsIgnoreCase("View")) totalKmEdit.setText(selectedExpense.getTotalKm());
            if (item.getLabel().equalsIgnoreCase("Y")) {
                CommonUtils.setRequiredText(totalKmLabel, totalKmLabel.getText().toString());
            }
        } else if (item.getText().equalsIgnoreCase("INVOICE_NO")) {
            layoutInvoiceNo.setVisibility(View.VISIBLE);
            if (invoiceNoLabel.getText().toString().contains("*")) {
                invoiceNoLabel.setText(invoiceNoLabel.getText().toString().replace("*", ""));
            }
            if(mode.equalsIgnoreCase("View")) invoiceNoEdit.setText(selectedExpense.getInvoiceNo());
            if (item.getLabel().equalsIgnoreCase("Y")) {
                CommonUtils.setRequiredText(invoiceNoLabel, invoiceNoLabel.getText().toString());
            }
        } else if (item.getText().equalsIgnoreCase("INVOICE_DATE")) {
            // The invoice date lives on a button's text, which submitExpense reads back as the
            // value.
            layoutInvoiceDate.setVisibility(View.VISIBLE);
            if (invoiceDateLabel.getText().toString().contains("*")) {
                invoiceDateLabel.setText(invoiceDateLabel.getText().toString().replace("*", ""));
            }
            if(mode.equalsIgnoreCase("View")) invoiceDateButton.setText(selectedExpense.getInvoiceDate());
            if (item.getLabel().equalsIgnoreCase("Y")) {
                CommonUtils.setRequiredText(invoiceDateLabel, invoiceDateLabel.getText().toString());
            }
        } else if (item.getText().equalsIgnoreCase("INVOICE_AMT")) {
            layoutInvoiceAmount.setVisibility(View.VISIBLE);
            if (invoiceAmountLabel.getText().toString().contains("*")) {
                invoiceAmountLabel.setText(invoiceAmountLabel.getText().toString().replace("*", ""));
            }
            if(mode.equalsIgnoreCase("View")) invoiceAmountEdit.setText(selectedExpense.getInvoiceAmount());
            if (item.getLabel().equalsIgnoreCase("Y")) {
                CommonUtils.setRequiredText(invoiceAmountLabel, invoiceAmountLabel.getText().toString());
            }
        } else if (item.getText().equalsIgnoreCase("VENDOR_NAME")) {
            layoutVendorName.setVisibility(View.VISIBLE);
            if (vendorLabel.getText().toString().contains("*")) {
                vendorLabel.setText(vendorLabel.getText().toString().replace("*", ""));
            }
            if(mode.equalsIgnoreCase("View")) vendorNameEdit.setText(selectedExpense.getVendorName());
            if (item.getLabel().equalsIgnoreCase("Y")) {
                CommonUtils.setRequiredText(vendorLabel, vendorLabel.getText().toString());
            }
        } else if (item.getText().equalsIgnoreCase("EXPENSE_AMT")) {
            layoutExpenseAmount.setVisibility(View.VISIBLE);
            if (expenseAmountLabel.getText().toString().contains("*")) {
                expenseAmountLabel.setText(expenseAmountLabel.getText().toString().replace("*", ""));
            }
            if(mode.equalsIgnoreCase("View")) expenseAmountEdit.setText(selectedExpense.getExpenseAmount());
            if (item.getLabel().equalsIgnoreCase("Y")) {
                CommonUtils.setRequiredText(expenseAmountLabel, expenseAmountLabel.getText().toString());
            }
        } else if (item.getText().equalsIgnoreCase("IMAGE")) {
            // No View-mode fill here: existing photos are not loaded into the grid by this method.
            layoutImage.setVisibility(View.VISIBLE);
            if (imageLabel.getText().toString().contains("*")) {
                imageLabel.setText(imageLabel.getText().toString().replace("*", ""));
            }
            if (item.getLabel().equalsIgnoreCase("Y")) {
                CommonUtils.setRequiredText(imageLabel, imageLabel.getText().toString());
            }
        }
    }
    /**
     * Posts the form through Retrofit. It is reached directly when there are no photos, or from
     * the upload's success callback. Only photos without an http or https address are listed, each
     * as a map holding its generated file name under "filename", so photos already on the server
     * are not resent. The progress dialog shown by the submit click is cancelled in every
     * callback.
     */
    private void submitExpense(){
        List<HashMap<String,String>> listImages = new ArrayList<>();
        HashMap<String,String> imageData;
        String filename = "";
        if(imageItems != null && imageItems.size() > 0){
            for(int i = 0; i < imageItems.size(); i++) {
                filename=imageItems.get(i).getThirdPart();
                if(filename.contains("https://") || filename.contains("http://")){
                    //do nothing.
                }else{
                    imageData = new HashMap();
                    imageData.put("filename", imageItems.get(i).getFirstPart());
                    listImages.add(imageData);
                }
            }
        }
        // Text fields are sent as typed, including empty strings for hidden rows. The id fields
        // hold whatever the spinners last set, or "" after a sub category change.
        HashMap<String, Object> req = new HashMap<String, Object>();
        req.put("req", AppConstants.screenCode146);
        req.put("un", SessionPreferences.getUserNameValue());
        req.put("expenseon", expenseOn);
        req.put("category", category);
        req.put("subcategory", subCategory);
        req.put("hqstatus", hqStatus);
        req.put("metrostatus", metroStatus);
        req.put("gstbillstatus", gstStatus);
        req.put("startkm", startKmEdit.getText().toString());
        req.put("endkm", endKmEdit.getText().toString());
        req.put("totalkm", totalKmEdit.getText().toString());
        req.put("invoiceno", invoiceNoEdit.getText().toString());
        req.put("invoicedate", invoiceDateButton.getText().toString());
        req.put("invoice_amt", invoiceAmountEdit.getText().toString());
        req.put("expense_date", expenseDateButton.getText().toString());
        req.put("expense_amt", expenseAmountEdit.getText().toString());
        req.put("lstimage_Expense", listImages);
        Call<MessageResponse> call = RetrofitClient
                .getClient()
                .create(ApiService.class)
                .getExpenseTransaction(req);

        // A null body means the server sent no parsable reply, so the HTTP status message is shown
        // instead. Otherwise the server's own message is shown, whether the claim succeeded or
        // not.
        call.enqueue(new Callback<MessageResponse>() {
                         @Override
                         public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                             MessageResponse checkinResponse = response.body();
                             if (checkinResponse == null) {
                                 DialogUtil.showAlert(AddExpenseActivity.this, "Alert !", response.message(), AppConstants.ALERT_BUTTON, null, null, null);
                                 progressDialog.cancel();
                                 return;
                             }
                             DialogUtil.showAlert(AddExpenseActivity.this, "Alert !", checkinResponse.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
                             progressDialog.cancel();
                         }

                         @Override
                         public void onFailure(Call<MessageResponse> call, Throwable t) {
                             // Failures are split by connectivity: with a network, the throwable's
                             // message is shown as a toast; without one, a fixed alert is shown.
                             if (NavneetApp.isNetworkConnected()) {
                                 Toast.makeText(AddExpenseActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                             } else {
                                 DialogUtil.showAlert(AddExpenseActivity.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);
                             }
                             progressDialog.cancel();
                         }
                     }
        );

    }

    /**
     * Returns false only when a matching allowance exists and the typed amount reaches or exceeds
     * its upper limit. It is re-run after every edit of the amount, and the result drives the
     * field's error text.
     */
    private boolean isWithinExpenseLimit() {
        expenseLimit = "";
        // Reads the allowances that loadExpenseLimits stores in CommonUtils.categoryItems. Before
        // that reply arrives, this check uses whatever that list currently holds.
        for (int i = 0; i < CommonUtils.categoryItems.size(); i++) {
            AllowanceResponse.AllowanceItem item = CommonUtils.categoryItems.get(i);
            // Every field must match, case-insensitively. If several allowances match, the last
            // one wins. expenseLimit is reset first, so no limit applies when nothing matches
            // now.
            if (companyCode.equalsIgnoreCase(item.getDesignation()) && category.equalsIgnoreCase(item.getCategoryId()) && subCategory.equalsIgnoreCase(item.getSubCategoryId()) && gstStatus.equalsIgnoreCase(item.getGstBillStatusId()) && hqStatus.equalsIgnoreCase(item.getHqStatusId()) && metroStatus.equalsIgnoreCase(item.getMetroStatusId())) {
                expenseLimit = item.getUpperLimit();
            }
        }
        // An empty amount or an empty limit skips the comparison and counts as within the limit.
        if (!expenseAmountEdit.getText().toString().equalsIgnoreCase("") && !expenseLimit.equalsIgnoreCase("")) {
            double limit = Double.parseDouble(expenseLimit);
            // The comparison is strict. With a limit of "500", an amount of "499" passes and "500"
            // fails. Both strings go through Double.parseDouble, so a decimal amount such as
            // "12.5" is accepted.
            return Double.parseDouble(expenseAmountEdit.getText().toString()) < limit;
        }
        return true;
    }
    /**
     * Both date pickers write the chosen text straight onto their button, and cancelling leaves
     * the previous text in place.
     */
    private void pickInvoiceDate() {
        DatePickerHelper.showDatePicker(this, new DatePickerHelper.DateSelectionCallback() {
            @Override
            public void onDateSelected(String date) {
                invoiceDateButton.setText(date);
            }

            @Override
            public void onCancel() {
            }
        });
    }
    private void pickExpenseDate() {
        DatePickerHelper.showDatePicker(this, new DatePickerHelper.DateSelectionCallback() {
            @Override
            public void onDateSelected(String date) {
                expenseDateButton.setText(date);
            }

            @Override
            public void onCancel() {
            }
        });
    }
    /**
     * Loads the option rows for drop-down fields into CommonUtils.addressItems. populateHq,
     * populateMetro, populateExpenseOn and populateGst each filter those rows by field id. The
     * reply can arrive before or after the catalogue reply, so no fixed order is assumed.
     */
    private void loadExpenseOns() {
        HashMap<String, Object> req = new HashMap<>();
        req.put("req", AppConstants.screenCode144);
        req.put("un", SessionPreferences.getUserNameValue());
        Call<FieldListResponse> call = RetrofitClient
                .getClient()
                .create(ApiService.class)
                .getExpenseFieldList(req);
        call.enqueue(new Callback<FieldListResponse>() {
            @Override
            public void onResponse(Call<FieldListResponse> call, Response<FieldListResponse> response) {
                FieldListResponse fieldResponse = response.body();
                if (fieldResponse == null) {
                    DialogUtil.showAlert(AddExpenseActivity.this, "Alert !", response.message(), AppConstants.ALERT_BUTTON, null, null, null);
                    return;
                }
                // Only the code "1" counts as success; any other code shows the server message and
                // leaves the old list in place.
                if (fieldResponse.getResponse().equals("1")) {
                    CommonUtils.addressItems = (ArrayList) fieldResponse.getFields();
                    // In View mode the fields may already be shown; fill their options again.
                    if (mode.equalsIgnoreCase("View") && !subCategory.equalsIgnoreCase("")) {
                        populateSubCategories();
                    }
                } else {
                    DialogUtil.showAlert(AddExpenseActivity.this, "Alert !", fieldResponse.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
                }
            }

            @Override
            public void onFailure(Call<FieldListResponse> call, Throwable t) {
                if (NavneetApp.isNetworkConnected()) {
                    Toast.makeText(AddExpenseActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else {
                    DialogUtil.showAlert(AddExpenseActivity.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);
                }
            }
        });
    }
    /**
     * Loads allowance rows into CommonUtils.categoryItems for isWithinExpenseLimit. Unlike
     * loadCategories, it neither shows nor cancels the progress dialog.
     */
    private void loadExpenseLimits() {
        HashMap<String, Object> req = new HashMap<>();
        req.put("req", AppConstants.screenCode150);
        req.put("un", SessionPreferences.getUserNameValue());
        Call<AllowanceResponse> call = RetrofitClient
                .getClient()
                .create(ApiService.class)
                .viewExpenseAllowance(req);
        call.enqueue(new Callback<AllowanceResponse>() {
            @Override
            public void onResponse(Call<AllowanceResponse> call, Response<AllowanceResponse> response) {
                AllowanceResponse allowanceResponse = response.body();
                if (allowanceResponse == null) {
                    DialogUtil.showAlert(AddExpenseActivity.this, "Alert !", response.message(), AppConstants.ALERT_BUTTON, null, null, null);
                    return;
                }
                // As with the other loads, only "1" is success, and a failure leaves the previous
                // allowance list untouched.
                if (allowanceResponse.getResponse().equals("1")) {
                    CommonUtils.categoryItems = (ArrayList) allowanceResponse.getAllowances();
                } else {
                    DialogUtil.showAlert(AddExpenseActivity.this, "Alert !", allowanceResponse.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
                }
            }

            @Override
            public void onFailure(Call<AllowanceResponse> call, Throwable t) {
                if (NavneetApp.isNetworkConnected()) {
                    Toast.makeText(AddExpenseActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else {
                    DialogUtil.showAlert(AddExpenseActivity.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);
                }
            }
        });
    }

    /**
     * Shows a non-cancellable progress dialog, then fetches the catalogue rows that link
     * categories, sub categories and fields. On success, populateCategories stores nothing itself
     * but cancels the dialog. Every other path cancels it here.
     */
    private void loadCategories() {
        progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...please wait.");
        progressDialog.show();
        HashMap<String, Object> req = new HashMap<>();
        req.put("req", AppConstants.screenCode145);
        req.put("un", SessionPreferences.getUserNameValue());
        Call<ListStatusResponse> call = RetrofitClient
                .getClient()
                .create(ApiService.class)
                .getExpenseStatus(req);
        call.enqueue(new Callback<ListStatusResponse>() {
            @Override
            public void onResponse(Call<ListStatusResponse> call, Response<ListStatusResponse> response) {
                ListStatusResponse lresponse = response.body();
                if (lresponse == null) {
                    DialogUtil.showAlert(AddExpenseActivity.this, "Alert !", response.message(), AppConstants.ALERT_BUTTON, null, null, null);
                    progressDialog.cancel();
                    return;
                }
                if (lresponse.getResponseCode().equals("1")) {
                    // Everything else in the cascade reads CommonUtils.imageItems: the category,
                    // sub category and field lists are all derived from it.
                    CommonUtils.imageItems = (ArrayList) lresponse.getStatuses();
                    populateCategories();
                } else {
                    DialogUtil.showAlert(AddExpenseActivity.this, "Alert !", lresponse.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
                    progressDialog.cancel();
                }
            }

            @Override
            public void onFailure(Call<ListStatusResponse> call, Throwable t) {
                if (NavneetApp.isNetworkConnected()) {
                    Toast.makeText(AddExpenseActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else {
                    DialogUtil.showAlert(AddExpenseActivity.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);
                }
                progressDialog.cancel();
            }
        });
    }
    /**
     * Asks the server to delete one stored photo by id, using request code "109" and the session
     * user name. The reply is handled by responseListener, which closes the screen after its
     * alert.
     */
    private void deleteImage(String id) {
        HashMap<String, Object> req = new HashMap<String, Object>();
        req.put("req", "109");
        req.put("un", SessionPreferences.getUserName());
        req.put("ImageID", id);

        new RequestHelper2(this, responseListener).sendRequest(AppConstants.deleteImagePage, req);
    }

    /**
     * Uploads every file in imageFiles as one multipart Volley request tagged "Expense". On
     * success it posts the form through submitExpense, so the claim is sent only after its photos
     * are stored. On an error it shows a toast and drops the progress dialog.
     */
    private void uploadImages() {
        try {
            requestQueue.start();
            multiRequest = new ImageUploadRequest(new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    Toast.makeText(AddExpenseActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    if (progressDialog.isShowing())
                        progressDialog.cancel();
                }
            }, new com.android.volley.Response.Listener() {
                @Override
                public void onResponse(Object obj) {
                    submitExpense();
                }
            }, imageFiles, imageFiles.size(), "Expense");
            // Volley can cancel requests by tag, so the tag lets this upload be found in the
            // shared queue.
            multiRequest.setTag("MultiRequest");
            // DefaultRetryPolicy takes a timeout in milliseconds, a retry count and a backoff
            // multiplier. Here that means one attempt with a timeout of 1,000,000 ms, about 16.7
            // minutes, and no retries.
            multiRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(1000000, 0, 1.0F));
            requestQueue.add(multiRequest);
        } catch (Exception e) {
            progressDialog.cancel();
        }
    }


    /**
     * Builds the category list from the catalogue, keeping the first row for each category name,
     * behind a "Select" entry with value "0". It then cancels the loading dialog. In View mode,
     * selecting the stored category starts the cascade: category listener, loadSubCategories, sub
     * category listener, then populateSubCategories.
     */
    private void populateCategories() {
        categoryItems.clear();
        categoryNames.clear();
        StringPair item;
        item = new StringPair();
        item.setValue("0");
        item.setKey("Select");
        categoryItems.add(item);
        for (int i = 0; i < CommonUtils.imageItems.size(); i++) {
            item = new StringPair();
            // Example: catalogue rows named Travel, Travel, Food produce Select, Travel, Food.
            // Each entry takes the category id of the first row with that name.
            if (categoryNames.size() > 0) {
                if (!categoryNames.contains(CommonUtils.imageItems.get(i).getCategoryName())) {
                    categoryNames.add(CommonUtils.imageItems.get(i).getCategoryName());
                    item.setValue(CommonUtils.imageItems.get(i).getCategoryId());
                    item.setKey(CommonUtils.imageItems.get(i).getCategoryName());
                    categoryItems.add(item);
                }
            } else {
                categoryNames.add(CommonUtils.imageItems.get(i).getCategoryName());
                item.setValue(CommonUtils.imageItems.get(i).getCategoryId());
                item.setKey(CommonUtils.imageItems.get(i).getCategoryName());
                categoryItems.add(item);
            }
        }
        progressDialog.cancel();
        ItemSpinnerAdapter categoryAdapter = new ItemSpinnerAdapter(this, categoryItems);
        categorySpinner.setAdapter(categoryAdapter);
        if(mode.equalsIgnoreCase("View")){
            for(int i=0;i < categoryItems.size();i++){
                if(categoryItems.get(i).getValue().equalsIgnoreCase(selectedExpense.getCategoryId())){
                    categorySpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Despite its name, this method builds the field rows for the selected category and sub
     * category pair. It keeps the first catalogue row per field name, copying that row's id,
     * mandatory flag, visibility, type and sub item id, and then shows each field through
     * showField. All optional rows are hidden first, so fields from an earlier sub category
     * disappear.
     */
    private void populateSubCategories() {
        LabelTextHolder expenseItem;
        expenseItems.clear();
        seenExpenseCodes.clear();
        hideAllLayouts();
        for (int i = 0; i < CommonUtils.imageItems.size(); i++) {
            expenseItem = new LabelTextHolder();
            if (seenExpenseCodes.size() > 0) {
                // A row counts only when both its category id and its sub category id match the
                // current selection. A field name seen twice for the same pair is shown once.
                if (!seenExpenseCodes.contains(CommonUtils.imageItems.get(i).getFieldName()) && category.equalsIgnoreCase(CommonUtils.imageItems.get(i).getCategoryId()) && subCategory.equalsIgnoreCase(CommonUtils.imageItems.get(i).getSubCategoryId())) {
                    seenExpenseCodes.add(CommonUtils.imageItems.get(i).getFieldName());
                    expenseItem.setPlaceholderOne(CommonUtils.imageItems.get(i).getFieldId());
                    expenseItem.setText(CommonUtils.imageItems.get(i).getFieldName());
                    expenseItem.setLabel(CommonUtils.imageItems.get(i).getMandatoryStatus());
                    expenseItem.setPlaceholderTwo(CommonUtils.imageItems.get(i).getVisibleStatus());
                    expenseItem.setPlaceholderThree(CommonUtils.imageItems.get(i).getFieldType());
                    expenseItem.setPlaceholderFour(CommonUtils.imageItems.get(i).getSubItemId());
                    expenseItems.add(expenseItem);
                }
            } else if (category.equalsIgnoreCase(CommonUtils.imageItems.get(i).getCategoryId()) && subCategory.equalsIgnoreCase(CommonUtils.imageItems.get(i).getSubCategoryId())) {
                seenExpenseCodes.add(CommonUtils.imageItems.get(i).getFieldName());
                expenseItem.setPlaceholderOne(CommonUtils.imageItems.get(i).getFieldId());
                expenseItem.setText(CommonUtils.imageItems.get(i).getFieldName());
                expenseItem.setLabel(CommonUtils.imageItems.get(i).getMandatoryStatus());
                expenseItem.setPlaceholderTwo(CommonUtils.imageItems.get(i).getVisibleStatus());
                expenseItem.setPlaceholderThree(CommonUtils.imageItems.get(i).getFieldType());
                expenseItem.setPlaceholderFour(CommonUtils.imageItems.get(i).getSubItemId());
                expenseItems.add(expenseItem);
            }
        }
        // Rows are shown in catalogue order. Each showField call rebuilds its own option spinner
        // where it has one.
        for (int i = 0; i < expenseItems.size(); i++) {
            showField(expenseItems.get(i));
        }
    }


    /**
     * Keeps the option rows whose field id is "5" and puts them on the metro spinner. No
     * placeholder is added, so setting the adapter lets position 0 set metroStatus through the
     * listener.
     */
    void populateMetro() {
        FieldListResponse.FieldItem item;
        metroItems.clear();
        for (int i = 0; i < CommonUtils.addressItems.size(); i++) {
            if( CommonUtils.addressItems.get(i).getFieldId().equalsIgnoreCase("5")){
                item = CommonUtils.addressItems.get(i);
                metroItems.add(item);
            }
        }
        com.jalsalio.navneet.adapter.OptionSpinnerAdapter metroAdapter = new com.jalsalio.navneet.adapter.OptionSpinnerAdapter(this, metroItems);
        metroSpinner.setAdapter(metroAdapter);
    }

    /**
     * Adds the chosen or captured photo to imageItems and rebuilds the photo grid. Request code 1
     * handles the camera file prepared in showImagePicker, and code 2 handles a gallery pick or an
     * older-platform camera shot. Every other result returns early, leaving the grid untouched. A
     * failure in the gallery branch shows a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only a successful camera result is used. A cancelled shot, which leaves an empty
            // file, is caught by the zero-length check below.
            if (requestCode == 1 && resultCode == RESULT_OK) {
                FileUploadInfo info = null;
                try {
                    // capturedImagePath is parsed as a Uri and its path handed to the media
                    // scanner. That makes the new file visible to other apps before its path is
                    // resolved.
                    Uri fileUri = Uri.parse(capturedImagePath);
                    CommonUtils.scanMediaFile(AddExpenseActivity.this, fileUri.getPath());
                    photoFile = null;
                    if (UriPathResolver.getPath(this, fileUri) != null) {
                        File finalFile = new File(UriPathResolver.getPath(this, fileUri));
                        // An empty file means the camera wrote nothing, so the result is dropped
                        // without a message.
                        if (finalFile.length() == 0) return;
                        photoFile = finalFile;

                        try {
                            info = CommonUtils.compressImage(UriPathResolver.getPath(this, fileUri), finalFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A compressed copy replaces the original only when compressImage returned
                        // one. If compression throws, the uncompressed file is kept.
                        if (info != null && info.getFile() != null)
                            photoFile = info.getFile();

                        if (info != null && info.getUri() != null)
                            fileUri = info.getUri();
                    }
                    // Any exception in this branch also returns silently, so a failed capture
                    // leaves the grid unchanged.
                    if (photoFile == null) return;

                    String imageName = "";
                    // File names are "Expense-" plus the user name, then a local timestamp down to
                    // milliseconds, then ".jpg". Two attachments in the same millisecond would
                    // share a name.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.US).format(new Date());
                    imageName = "Expense-" + SessionPreferences.getUserName() + "-" + timeStamp + ".jpg";
                    // The image is copied under the generated name, and the returned path becomes
                    // the record's third part. That path is what submit later turns into a File
                    // for upload.
                    String fpath = CommonUtils.saveImageFromUri(AddExpenseActivity.this, Uri.fromFile(new File(String.valueOf(photoFile))), imageName);
                    if (fpath != null) {
                        imagePaths.add(fpath);
                        if (imageName != null) {
                            imageFileNames.add(imageName);
                            ThreePartRecord dlrItem = new ThreePartRecord();
                            dlrItem.setThirdPart(fpath);
                            dlrItem.setFirstPart(imageName);
                            imageItems.add(dlrItem);
                        }
                    }
                    imageAdapter = new ShopPhotoAdapter(AddExpenseActivity.this, imageItems, imageFiles, AddExpenseActivity.this);
                } catch (Exception e) {
                    return;
                }
            } else if (requestCode == 2 && data != null) {
                // data.getData() is the content Uri of the gallery selection.
                Uri uri = data.getData();
                // The picked image's file is then copied under a generated name.
                String picturePath = CommonUtils.getGalleryImagePath(this, uri);
                BitmapFactory.decodeFile(picturePath);
                String imageName = "";
                String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.US).format(new Date());
                imageName = "Expense-" + SessionPreferences.getUserName() + "-" + timeStamp + ".jpg";
                String fpath = CommonUtils.saveImageFromUri(AddExpenseActivity.this, Uri.fromFile(new File(picturePath)), imageName);
                if (fpath != null) {
                    imagePaths.add(fpath);
                    if (imageName != null) {
                        imageFileNames.add(imageName);
                        ThreePartRecord dlrItem = new ThreePartRecord();
                        dlrItem.setThirdPart(fpath);
                        dlrItem.setFirstPart(imageName);
                        imageItems.add(dlrItem);
                    }
                }
                // As in the camera branch, the adapter is rebuilt from the updated imageItems
                // list.
                imageAdapter = new ShopPhotoAdapter(AddExpenseActivity.this, imageItems, imageFiles, AddExpenseActivity.this);
            } else {
                return;
            }
            // Reached only by the two branches above, because every other path returns first.
            imageRecycler.setAdapter(imageAdapter);
        } catch (Exception e) {
            Toast.makeText(AddExpenseActivity.this, "Unable to attach the image.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Binds the views and reads the optional "Type" and "Position" extras that set View mode. It
     * wires listeners that copy each spinner choice into the selection fields. Finally it starts
     * the three network loads, whose replies fill the spinners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_expense);
        header = (Header) findViewById(R.id.header_add_exp);
        header.setButtonsVisibility(View.VISIBLE, View.GONE);
        // The header shows only its first button, with back and menu labels and the title "Add
        // Expense".
        header.attachActivity(AddExpenseActivity.this, null, AppConstants.backLabel, AppConstants.menuLabel, "Add Expense");
        categorySpinner = (Spinner) findViewById(R.id.spinner_cat);
        subCategorySpinner = (Spinner) findViewById(R.id.spinner_sub);
        hqSpinner = (Spinner) findViewById(R.id.spinner_hq);
        expenseOnSpinner = (Spinner) findViewById(R.id.spinner_expon);
        metroSpinner = (Spinner) findViewById(R.id.spinner_metro);
        gstSpinner = (Spinner) findViewById(R.id.spinner_gst);
        layoutHq = (LinearLayout) findViewById(R.id.linearHq);
        layoutExpenseOn = (LinearLayout) findViewById(R.id.linearExp_on);
        layoutGst = (LinearLayout) findViewById(R.id.linearGst);
        layoutMetro = (LinearLayout) findViewById(R.id.linearMetro);
        layoutStartKm = (LinearLayout) findViewById(R.id.linearStartKm);
        layoutEndKm = (LinearLayout) findViewById(R.id.linearEndKm);
        layoutTotalKm = (LinearLayout) findViewById(R.id.linearTotalKm);
        layoutInvoiceNo = (LinearLayout) findViewById(R.id.linearInvNo);
        layoutInvoiceAmount = (LinearLayout) findViewById(R.id.linearInvAmount);
        layoutVendorName=(LinearLayout)findViewById(R.id.linearVenName);
        layoutExpenseAmount=(LinearLayout)findViewById(R.id.linearExpAmount);
        layoutInvoiceDate = (LinearLayout) findViewById(R.id.linearInvDate);
        layoutImage=(LinearLayout)findViewById(R.id.linearImage);
        categoryLabel = (TextView) findViewById(R.id.lblCat);
        subCategoryLabel = (TextView) findViewById(R.id.lblSub);
        expenseAmountLabel = (TextView) findViewById(R.id.lblExpAm);
        vendorLabel = (TextView) findViewById(R.id.lblVendor);
        invoiceAmountLabel = (TextView) findViewById(R.id.lblInvAm);
        invoiceNoLabel = (TextView) findViewById(R.id.lblInvNo);
        totalKmLabel = (TextView) findViewById(R.id.lblTotal);
        startKmLabel = (TextView) findViewById(R.id.lblStart);
        endKmLabel = (TextView) findViewById(R.id.lblEnd);
        gstLabel = (TextView) findViewById(R.id.lblGst);
        metroLabel = (TextView) findViewById(R.id.lblMetro);
        hqLabel = (TextView) findViewById(R.id.lblHq);
        expenseOnLabel = (TextView) findViewById(R.id.lblExpOn);
        invoiceDateLabel=(TextView) findViewById(R.id.lblInvDate);
        startKmEdit = (EditText) findViewById(R.id.editStartKm);
        endKmEdit = (EditText) findViewById(R.id.editEndKm);
        totalKmEdit = (EditText) findViewById(R.id.editTotalKm);
        expenseAmountEdit = (EditText) findViewById(R.id.editExpAmount);
        invoiceAmountEdit = (EditText) findViewById(R.id.editInvAmount);
        invoiceNoEdit = (EditText) findViewById(R.id.editInvoice);
        vendorNameEdit = (EditText) findViewById(R.id.editVendorName);
        imageLabel=(TextView)findViewById(R.id.lblImage);
        expenseDateButton=(Button)findViewById(R.id.btnExpDate);
        submitButton=(Button)findViewById(R.id.btnSubmitExp);
        invoiceDateButton =(Button)findViewById(R.id.btnInvDate);
        imageRecycler = (RecyclerView) findViewById(R.id.recyclerImg);
        imageRecycler.setHasFixedSize(true);
        // The photo grid shows four thumbnails per row.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(AddExpenseActivity.this, 4);
        imageRecycler.setLayoutManager(layoutManager);
        // Category and sub category are always required, unlike the catalogue rows, whose required
        // marking comes from their flags in showField.
        CommonUtils.setRequiredText(categoryLabel,categoryLabel.getText().toString());
        CommonUtils.setRequiredText(subCategoryLabel,subCategoryLabel.getText().toString());
        // Compared against each allowance's designation when looking up the upper limit.
        companyCode = SessionPreferences.getDesignationValue();
        if(getIntent().hasExtra("Type")){
            mode = getIntent().getStringExtra("Type");
            position = getIntent().getIntExtra("Position",0);
            // The transaction is read from CommonUtils.productItems at the given position, so that
            // list must already hold it when this screen opens with a "Type" extra.
            selectedExpense = CommonUtils.productItems.get(position);
            if(mode.equalsIgnoreCase("View")){
                submitButton.setVisibility(View.GONE);
            }
        }
        // Constructing AppHelper sets up the shared instance that getInstance returns. The Volley
        // queue used by uploadImages comes from it.
        new AppHelper(this);
        requestQueue = AppHelper.getInstance().getManager();

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                StringPair item = categoryItems.get(i);
                // Spinners also report their initial selection, so the "Select" placeholder (value
                // "0") is skipped instead of loading sub categories for id "0".
                if (!item.getValue().equalsIgnoreCase("0")) {
                    category = item.getValue();
                    loadSubCategories(category);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        subCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                LabelValuePair item = subCategoryItems.get(position);
                if (!item.getValue().equalsIgnoreCase("0")) {
                    subCategory = item.getValue();
                    // HQ, metro and GST statuses are cleared so that ids from the previous sub
                    // category are not sent or matched. Any option spinners shown for the new sub
                    // category set them again.
                    hqStatus = "";
                    metroStatus = "";
                    gstStatus = "";
                    populateSubCategories();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });





        hqSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // These option lists have no placeholder, so every position, including the initial
                // 0, is a real option whose sub item id is stored.
                FieldListResponse.FieldItem item = hqItems.get(position);
                hqStatus = item.getSubItemId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        metroSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                FieldListResponse.FieldItem item = metroItems.get(position);
                metroStatus = item.getSubItemId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        gstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                FieldListResponse.FieldItem item = gstItems.get(position);
                gstStatus = item.getSubItemId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        expenseOnSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                FieldListResponse.FieldItem item = expenseOnItems.get(position);
                expenseOn = item.getSubItemId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        expenseDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickExpenseDate();
            }
        });
        invoiceDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickInvoiceDate();
            }
        });
        // Tapping the photo label, not a separate button, opens the camera or gallery chooser.
        imageLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePicker();
            }
        });
        // Shows a blocking progress dialog, then splits the photos. URLs are already on the server
        // and are skipped; local paths become Files to upload. With no photos at all, the form is
        // posted at once, and submitExpense or the upload callbacks cancel the dialog.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog = new LoadingDialog(AddExpenseActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Loading...please wait.");
                progressDialog.show();
                // imageFiles is rebuilt from scratch so that a repeated submit does not upload the
                // same file twice.
                imageFiles.clear();
                String filename = "";
                if(imageItems != null && imageItems.size() > 0){
                    for(int i = 0; i < imageItems.size(); i++) {
                        filename=imageItems.get(i).getThirdPart();
                        if(filename.contains("https://") || filename.contains("http://")){
                            //do nothing.
                        }else{
                            imageFiles.add(new File(imageItems.get(i).getThirdPart()));
                        }
                    }
                    if(imageFiles != null && imageFiles.size() > 0){
                        for(int i = 0; i < imageFiles.size(); i++) {
                            // The loop calls uploadImages once, on its last index, so all local
                            // files go out in a single multipart request.
                            if(i == imageFiles.size() - 1){
                                uploadImages();
                            }
                        }
                    }
                }else{
                    submitExpense();
                }
            }
        });

        expenseAmountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            // Re-checks the upper limit after every change to the amount and shows or clears the
            // inline error. This only marks the field; submission is not blocked.
            @Override
            public void afterTextChanged(Editable s) {
                if (isWithinExpenseLimit()) {
                    expenseAmountEdit.setError(null);
                } else {
                    expenseAmountEdit.setError("Upper Limit Exceeded");
                }
            }
        });



        // The three requests run concurrently, and their replies can arrive in any order. Only
        // loadCategories shows the progress dialog.
        loadExpenseOns();
        loadCategories();
        loadExpenseLimits();

    }

    /**
     * Called by the photo adapter with the tapped position. Action 0 removes the photo. For a
     * server photo, it also requests deletion by its stored id, and the reply closes the screen.
     * Any other action opens ImageDetailActivity on the whole list at that position.
     */
    @Override
    public void onShopImageAction(ShopPhotoAdapter.ShopPhotoHolder holder, int pos, int action) {
        // 0 - delete, otherwise open
        String image = imageItems.get(pos).getThirdPart();
        String id = imageItems.get(pos).getSecondPart();
        if(action == 0){
            // A server photo is removed from the list without refreshing the adapter, because the
            // delete reply closes the screen anyway.
            if(image.contains("https://") || image.contains("http://")){
                imageItems.remove(pos);
                deleteImage(id);
            }else{
                // A local photo exists only on the device, so it is removed from the list and the
                // grid is refreshed, with no server call.
                imageItems.remove(pos);
                imageAdapter.notifyDataSetChanged();
            }
        }else{
            Intent imageViewer = new Intent(this, ImageDetailActivity.class);
            // The list itself is passed as a Serializable extra, so ImageDetailActivity receives
            // every photo and can page from the tapped one.
            imageViewer.putExtra("imageList", (Serializable) imageItems);
            imageViewer.putExtra("imagePosition", pos);
            startActivity(imageViewer);
        }
    }
    /**
     * Keeps the option rows whose field id is "10" for the expense-on spinner, which has no
     * placeholder.
     */
    void populateExpenseOn() {
        FieldListResponse.FieldItem item;
        expenseOnItems.clear();
        for (int i = 0; i < CommonUtils.addressItems.size(); i++) {
             if(CommonUtils.addressItems.get(i).getFieldId().equalsIgnoreCase("10")){
                 item = CommonUtils.addressItems.get(i);
                 expenseOnItems.add(item);
             }
        }
        OptionSpinnerAdapter expenseOnAdapter = new com.jalsalio.navneet.adapter.OptionSpinnerAdapter(this, expenseOnItems);
        expenseOnSpinner.setAdapter(expenseOnAdapter);
    }

    /**
     * Keeps the option rows whose field id is "15" for the GST spinner. Setting the adapter lets
     * position 0 set gstStatus through the listener.
     */
    void populateGst() {
        FieldListResponse.FieldItem item;
        gstItems.clear();
        for (int i = 0; i < CommonUtils.addressItems.size(); i++) {
            if(CommonUtils.addressItems.get(i).getFieldId().equalsIgnoreCase("15")){
                item = CommonUtils.addressItems.get(i);
                gstItems.add(item);
            }
        }
        com.jalsalio.navneet.adapter.OptionSpinnerAdapter gstAdapter = new com.jalsalio.navneet.adapter.OptionSpinnerAdapter(this, gstItems);
        gstSpinner.setAdapter(gstAdapter);
    }

    /**
     * Keeps the option rows whose field id is "1" for the HQ spinner. Like the other option
     * spinners, position 0 sets hqStatus as soon as the adapter is attached.
     */
    void populateHq() {
        FieldListResponse.FieldItem item;
        hqItems.clear();
        for (int i = 0; i < CommonUtils.addressItems.size(); i++) {
            if( CommonUtils.addressItems.get(i).getFieldId().equalsIgnoreCase("1")){
                item = CommonUtils.addressItems.get(i);
                hqItems.add(item);
            }
        }
        com.jalsalio.navneet.adapter.OptionSpinnerAdapter hqAdapter = new com.jalsalio.navneet.adapter.OptionSpinnerAdapter(this, hqItems);
        hqSpinner.setAdapter(hqAdapter);
    }

}
