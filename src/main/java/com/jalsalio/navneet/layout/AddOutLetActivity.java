/*
 * Builds the outlet form, fills it and posts it back to the server. onCreate reads the extras into
 * the text fields, the stored codes and the three image lists, and hands those lists to the image
 * adapters. It then starts five Retrofit lookups and one RequestHelper2 request, whose replies
 * arrive in any order. Each reply rebuilds its list with a "Select" entry at index 0, sets its
 * spinner's adapter and selects the entry that matches the stored code. submitOutlet turns the
 * selected positions back into codes through those same lists, and responseListener handles the
 * designation, save and delete replies.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.navneet.ApiService;
import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.RetrofitClient;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.CategorySpinnerAdapter3;
import com.jalsalio.navneet.adapter.CityAdapter;
import com.jalsalio.navneet.adapter.CityArrayAdapter;
import com.jalsalio.navneet.adapter.CitySpinnerAdapter;
import com.jalsalio.navneet.adapter.OutletImageAdapter;
import com.jalsalio.navneet.adapter.OutletPhotoAdapter;
import com.jalsalio.navneet.adapter.SpinnerAdapter;
import com.jalsalio.navneet.model.CityResponse;
import com.jalsalio.navneet.model.DistrictResponse;
import com.jalsalio.navneet.model.ListingResponse;
import com.jalsalio.navneet.model.NamedValue;
import com.jalsalio.navneet.model.RegionResponse;
import com.jalsalio.navneet.model.ShopTypeResponse;
import com.jalsalio.navneet.model.ThreePartRecord;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DatePickerHelper;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.OutletImageListener;
import com.jalsalio.navneet.util.OutletPhotoListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adds a new outlet to a route (From=New, from the route filter screen) or edits an existing one
 * (From=Edit, from the outlet screen, with the details getoutlet.aspx gave as extras). The pickers
 * are filled from the server and preselect the codes the outlet already has; in edit mode the
 * outlet's shop, visiting card and logo images are shown, and can be opened or deleted.
 */
public class AddOutLetActivity extends Activity implements OutletImageListener, OutletPhotoListener {
    private static final String TAG = "AddOutLetActivity";

    private Header header = null;
    /**
     * Only "Edit", in any case, turns on edit mode. Any other value, or no extras at all, leaves
     * the screen adding an outlet.
     */
    private String from = "New";
    /**
     * routeId is set only when adding, and retailerId is sent only when editing. routeName only
     * feeds the route label.
     */
    private String routeId = "", routeName = "", retailerId = "", retailerName = "";
    /**
     * Filled only from the edit extras and sent back unchanged, so a new outlet posts empty
     * coordinates.
     */
    private String latitude = "", longitude = "";
    /**
     * These are the codes the pickers preselect once their lists arrive. They are also the values
     * submitted for a picker that has not loaded yet, and they stay empty when adding.
     */
    private String cityCode = "", districtCode = "", regionCode = "", designationCode = "", shopTypeCode = "", listingCode = "";

    EditText outletNameEdit, address1Edit, address2Edit, address3Edit, pincodeEdit, contactPersonEdit, contactNumberEdit, emailEdit;
    TextView birthDateView, marriageDateView;
    Spinner citySpinner, districtSpinner, regionSpinner, designationSpinner, shopTypeSpinner, listingTypeSpinner;
    RecyclerView shopImageView, visitCardImageView, logoImageView;

    /**
     * Index i of each list matches position i of its spinner, because every adapter is built from
     * its list after "Select" is inserted at 0. submitOutlet relies on this.
     */
    ArrayList<CityResponse.CityItem> cities = new ArrayList<>();
    ArrayList<DistrictResponse.DistrictItem> districts = new ArrayList<>();
    ArrayList<NamedValue> regions = new ArrayList<>();
    ArrayList<NamedValue> designations = new ArrayList<>();
    ArrayList<ShopTypeResponse.ShopType> shopTypes = new ArrayList<>();
    ArrayList<ListingResponse.ListingType> listingTypes = new ArrayList<>();

    /**
     * Replaced in onCreate before the adapters are made, so the adapters hold these same list
     * objects. onImageAction removes from them and passes them to the full-screen viewer.
     */
    private List<ThreePartRecord> shopImages = new ArrayList<>();
    private List<ThreePartRecord> visitCardImages = new ArrayList<>();
    private List<ThreePartRecord> logoImages = new ArrayList<>();

    /**
     * One listener serves every RequestHelper2 call on this screen, and the branches are told
     * apart by the page URL. A missing key or a bad cast in any branch lands in the catch and is
     * shown as an alert.
     */
    private final ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onResponse(String url, HashMap data) {
            try {
                // Unlike the typed Retrofit replies of the other pickers, the designation reply is
                // a plain HashMap, with its rows under listdata.
                if (url.equalsIgnoreCase(AppConstants.updateContactDesignationTypePage)) {
                    // Each entry of listdata needs both Contact_desig_code and Contact_desig; a
                    // missing one throws, and the alert shows the exception message.
                    ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) data.get("listdata");
                    // Cleared first so that a repeated reply does not add a second Select entry or
                    // duplicate designations.
                    designations.clear();
                    designations.add(new NamedValue("", "Select"));
                    for (int i = 0; i < list.size(); i++) {
                        designations.add(new NamedValue(list.get(i).get("Contact_desig_code").toString(), list.get(i).get("Contact_desig").toString()));
                    }
                    designationSpinner.setAdapter(new CityAdapter(AddOutLetActivity.this, designations));
                    // setSelection runs for every match, so if several entries match
                    // designationCode, the last one stays selected.
                    for (int i = 0; i < designations.size(); i++) {
                        if (designations.get(i).getName().equalsIgnoreCase(designationCode))
                            designationSpinner.setSelection(i);
                    }
                } else if (url.equalsIgnoreCase(AppConstants.addOutletPage) || url.equalsIgnoreCase(AppConstants.editOutletPage)) {
                    // The reply's message is shown, and its OK button closes the screen.
                    DialogUtil.showAlert(AddOutLetActivity.this, AppConstants.appDisplayName, data.get("msg").toString(), AppConstants.ALERT_BUTTON, null, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else if (url.equalsIgnoreCase(AppConstants.deleteImagePage)) {
                    // The image was already dropped from its list before this request was sent, so
                    // this reply only reports the outcome.
                    DialogUtil.showAlert(AddOutLetActivity.this, AppConstants.appDisplayName, data.get("msg").toString(), AppConstants.ALERT_BUTTON, null, null, null);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e);
                DialogUtil.showAlert(AddOutLetActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below can find these views.
        setContentView(R.layout.activity_add_outlet);

        outletNameEdit = findViewById(R.id.editOutletName);
        address1Edit = findViewById(R.id.editAddress1);
        address2Edit = findViewById(R.id.editAddress2);
        address3Edit = findViewById(R.id.editAddress3);
        pincodeEdit = findViewById(R.id.editPincode);
        contactPersonEdit = findViewById(R.id.editContactPerson);
        contactNumberEdit = findViewById(R.id.editContactNumber);
        emailEdit = findViewById(R.id.editEmail);
        birthDateView = findViewById(R.id.txtBirthDate);
        marriageDateView = findViewById(R.id.txtMarriageDate);
        citySpinner = findViewById(R.id.spinnCity);
        districtSpinner = findViewById(R.id.spinnDistrict);
        regionSpinner = findViewById(R.id.spinnRegion);
        designationSpinner = findViewById(R.id.spinnDesignation);
        shopTypeSpinner = findViewById(R.id.spinnShopType);
        listingTypeSpinner = findViewById(R.id.spinnListingType);
        shopImageView = findViewById(R.id.recyclerShopImage);
        visitCardImageView = findViewById(R.id.recyclerVisitCardImage);
        logoImageView = findViewById(R.id.recyclerLogoImage);

        // Without extras, the screen opens in add mode with an empty route id.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getString("From", "New");
            retailerId = bundle.getString("RetailerId", "");
            retailerName = bundle.getString("RetailerName", "");
            // Edit mode fills the form from the extras and keeps the codes and coordinates for the
            // pickers and for submit.
            if (from.equalsIgnoreCase("Edit")) {
                routeName = bundle.getString("RouteNAME", "");
                outletNameEdit.setText(retailerName);
                address1Edit.setText(bundle.getString("address1", ""));
                address2Edit.setText(bundle.getString("address2", ""));
                address3Edit.setText(bundle.getString("address3", ""));
                pincodeEdit.setText(bundle.getString("Pincode", ""));
                contactPersonEdit.setText(bundle.getString("ContactPerson", ""));
                contactNumberEdit.setText(bundle.getString("ContactNumber", ""));
                emailEdit.setText(bundle.getString("ContactEmail", ""));
                birthDateView.setText(bundle.getString("BirthDate", ""));
                marriageDateView.setText(bundle.getString("MarriageDate", ""));
                latitude = bundle.getString("latitude", "");
                longitude = bundle.getString("longitude", "");
                cityCode = bundle.getString("city", "");
                districtCode = bundle.getString("district", "");
                regionCode = bundle.getString("region", "");
                designationCode = bundle.getString("designationCode", "");
                shopTypeCode = bundle.getString("shopeCode", "");
                listingCode = bundle.getString("listingCode", "");
                // These lists are read before the image adapters are created below, so the
                // adapters show these images.
                shopImages = readImages(bundle.getSerializable("shopTypeImage"));
                visitCardImages = readImages(bundle.getSerializable("visitTypeImage"));
                logoImages = readImages(bundle.getSerializable("logoTypeImage"));
                // The image section is made visible only in edit mode; when adding, it keeps the
                // visibility set in the layout.
                findViewById(R.id.linOutletImages).setVisibility(View.VISIBLE);
            } else {
                routeId = bundle.getString("RouteId", "");
                routeName = bundle.getString("RouteName", "");
            }
        }

        header = findViewById(R.id.headerAddOutlet);
        header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
        // The title depends on the mode, and the right header button was hidden by the call above.
        header.attachActivity(this, null, "Back", "", from.equalsIgnoreCase("Edit") ? "Edit Outlet" : "Add Outlet");
        ((TextView) findViewById(R.id.txtRouteName)).setText(routeName);

        // Three horizontal strips. Shop and logo share OutletImageAdapter, and onOutletImageAction
        // tells them apart by the recycler a row sits in.
        shopImageView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        shopImageView.setAdapter(new OutletImageAdapter(this, shopImages, this));
        visitCardImageView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        visitCardImageView.setAdapter(new OutletPhotoAdapter(this, visitCardImages, new ArrayList<File>(), this));
        logoImageView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        logoImageView.setAdapter(new OutletImageAdapter(this, logoImages, this));

        // Each date view has its own listener, so the picked date lands in the view that was
        // tapped.
        birthDateView.setOnClickListener(new DateClickListener(birthDateView));
        marriageDateView.setOnClickListener(new DateClickListener(marriageDateView));
        findViewById(R.id.btnSubmitOutlet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitOutlet();
            }
        });

        // The five lookups run at the same time. Each reply touches only its own list and spinner,
        // so the order of the replies does not matter.
        loadCities();
        loadDistricts();
        loadRegions();
        loadShopTypes();
        loadListingTypes();
        // Designations come through RequestHelper2 with req 99, and the reply goes to
        // responseListener instead of a Retrofit callback.
        HashMap<String, Object> param = new HashMap<>();
        param.put("req", "99");
        param.put("un", SessionPreferences.getUserName());
        new RequestHelper2(this, responseListener).sendRequest(AppConstants.updateContactDesignationTypePage, param);
    }

    /**
     * The image lists of getoutlet.aspx ([{FilePathName, Fileid}]) as records with the address in
     * the third part and the file id in the second.
     */
    private List<ThreePartRecord> readImages(Serializable extra) {
        List<ThreePartRecord> records = new ArrayList<>();
        // A null extra gives an empty list. A non-null one must be a list of maps that carry both
        // keys; a missing key throws.
        if (extra != null) {
            ArrayList<HashMap<String, Object>> images = (ArrayList<HashMap<String, Object>>) extra;
            for (int i = 0; i < images.size(); i++) {
                ThreePartRecord record = new ThreePartRecord();
                record.setThirdPart(images.get(i).get("FilePathName").toString());
                record.setSecondPart(images.get(i).get("Fileid").toString());
                records.add(record);
            }
        }
        return records;
    }

    /**
     * Every request from this screen carries its req code and the session's user name. For
     * example, userParam("103") gives {req=103, un=<user name>}, and callers then add their own
     * fields.
     */
    private HashMap<String, Object> userParam(String req) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("req", req);
        param.put("un", SessionPreferences.getUserName());
        return param;
    }

    private void showFailure(Throwable t) {
        // Used by all five lookups for transport failures. With a connection, the error text is
        // shown as a toast; without one, a fixed no-internet alert is shown instead.
        if (NavneetApp.isNetworkConnected()) {
            Toast.makeText(AddOutLetActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        } else {
            DialogUtil.showAlert(AddOutLetActivity.this, "Alert !", "No internet connection available.", AppConstants.ALERT_BUTTON, null, null, null);
        }
    }

    /**
     * Fetches cities with req 103. Only a reply whose response is "1" changes the picker; any
     * other code leaves it as it was.
     */
    public void loadCities() {
        RetrofitClient.getClient().create(ApiService.class).getCities(userParam("103")).enqueue(new Callback<CityResponse>() {
            @Override
            public void onResponse(Call<CityResponse> call, Response<CityResponse> response) {
                // Retrofit gives a null body for an unsuccessful HTTP reply, which this check
                // turns into a silent no-op.
                if (response.body() != null && response.body().getResponse().equalsIgnoreCase("1")) {
                    // The field is replaced by the reply's list, which must be an ArrayList for
                    // the cast to succeed. "Select" then goes in at index 0.
                    cities = (ArrayList<CityResponse.CityItem>) response.body().getCities();
                    CityResponse.CityItem item = new CityResponse.CityItem();
                    item.setCityCode("");
                    item.setCityName("Select");
                    cities.add(0, item);
                    citySpinner.setAdapter(new CityArrayAdapter(AddOutLetActivity.this, cities));
                    // Example: with the list [Select, city 12, city 15] and cityCode "15",
                    // position 2 is selected. When adding, cityCode "" matches the Select entry at
                    // 0.
                    for (int i = 0; i < cities.size(); i++) {
                        if (cities.get(i).getCityCode().equalsIgnoreCase(cityCode))
                            citySpinner.setSelection(i);
                    }
                }
            }

            @Override
            public void onFailure(Call<CityResponse> call, Throwable t) {
                showFailure(t);
            }
        });
    }

    public void loadDistricts() {
        RetrofitClient.getClient().create(ApiService.class).getDistricts(userParam("104")).enqueue(new Callback<DistrictResponse>() {
            @Override
            public void onResponse(Call<DistrictResponse> call, Response<DistrictResponse> response) {
                // Same flow as loadCities, applied to the district list and picker with req 104.
                if (response.body() != null && response.body().getResponse().equalsIgnoreCase("1")) {
                    districts = (ArrayList<DistrictResponse.DistrictItem>) response.body().getDistricts();
                    DistrictResponse.DistrictItem item = new DistrictResponse.DistrictItem();
                    item.setDistrictCode("");
                    item.setDistrictName("Select");
                    districts.add(0, item);
                    districtSpinner.setAdapter(new CitySpinnerAdapter(AddOutLetActivity.this, districts));
                    for (int i = 0; i < districts.size(); i++) {
                        if (districts.get(i).getDistrictCode().equalsIgnoreCase(districtCode))
                            districtSpinner.setSelection(i);
                    }
                }
            }

            @Override
            public void onFailure(Call<DistrictResponse> call, Throwable t) {
                showFailure(t);
            }
        });
    }

    /**
     * Same flow with req 105, except the reply is copied into regions as NamedValue entries. Both
     * the selection and submit go through getName.
     */
    public void loadRegions() {
        RetrofitClient.getClient().create(ApiService.class).getRegions(userParam("105")).enqueue(new Callback<RegionResponse>() {
            @Override
            public void onResponse(Call<RegionResponse> call, Response<RegionResponse> response) {
                if (response.body() != null && response.body().getResponse().equalsIgnoreCase("1")) {
                    // Cleared first, because regions is refilled in place instead of being
                    // replaced.
                    regions.clear();
                    regions.add(new NamedValue("", "Select"));
                    for (RegionResponse.RegionItem region : response.body().getRegions()) {
                        regions.add(new NamedValue(region.getRegionCode(), region.getRegionName()));
                    }
                    regionSpinner.setAdapter(new CityAdapter(AddOutLetActivity.this, regions));
                    for (int i = 0; i < regions.size(); i++) {
                        if (regions.get(i).getName().equalsIgnoreCase(regionCode))
                            regionSpinner.setSelection(i);
                    }
                }
            }

            @Override
            public void onFailure(Call<RegionResponse> call, Throwable t) {
                showFailure(t);
            }
        });
    }

    /**
     * Same flow for shop types, using the request code in AppConstants.screenCode100.
     */
    public void loadShopTypes() {
        RetrofitClient.getClient().create(ApiService.class).updateShopType(userParam(AppConstants.screenCode100)).enqueue(new Callback<ShopTypeResponse>() {
            @Override
            public void onResponse(Call<ShopTypeResponse> call, Response<ShopTypeResponse> response) {
                if (response.body() != null && response.body().getResponse().equalsIgnoreCase("1")) {
                    shopTypes = (ArrayList<ShopTypeResponse.ShopType>) response.body().getData();
                    ShopTypeResponse.ShopType item = new ShopTypeResponse.ShopType();
                    item.setShopTypeCode("");
                    item.setShopType("Select");
                    shopTypes.add(0, item);
                    shopTypeSpinner.setAdapter(new CategorySpinnerAdapter3(AddOutLetActivity.this, shopTypes));
                    for (int i = 0; i < shopTypes.size(); i++) {
                        if (shopTypes.get(i).getShopTypeCode().equalsIgnoreCase(shopTypeCode))
                            shopTypeSpinner.setSelection(i);
                    }
                }
            }

            @Override
            public void onFailure(Call<ShopTypeResponse> call, Throwable t) {
                showFailure(t);
            }
        });
    }

    /**
     * Same flow for listing types; this reply's status is read with getResponseCode.
     */
    public void loadListingTypes() {
        RetrofitClient.getClient().create(ApiService.class).updateListingType(userParam(AppConstants.screenCode101)).enqueue(new Callback<ListingResponse>() {
            @Override
            public void onResponse(Call<ListingResponse> call, Response<ListingResponse> response) {
                if (response.body() != null && response.body().getResponseCode().equalsIgnoreCase("1")) {
                    listingTypes = (ArrayList<ListingResponse.ListingType>) response.body().getDataList();
                    ListingResponse.ListingType item = new ListingResponse.ListingType();
                    item.setListingTypeCode("");
                    item.setListingType("Select");
                    listingTypes.add(0, item);
                    listingTypeSpinner.setAdapter(new SpinnerAdapter(AddOutLetActivity.this, listingTypes));
                    for (int i = 0; i < listingTypes.size(); i++) {
                        if (listingTypes.get(i).getListingTypeCode().equalsIgnoreCase(listingCode))
                            listingTypeSpinner.setSelection(i);
                    }
                }
            }

            @Override
            public void onFailure(Call<ListingResponse> call, Throwable t) {
                showFailure(t);
            }
        });
    }

    /**
     * Sends the form: addoutlet.aspx with the route for a new outlet, editoutlet.aspx with the
     * outlet id otherwise. "Select" sends an empty code; a picker whose list has not loaded keeps
     * the code the outlet had.
     */
    private void submitOutlet() {
        // Edit sends req 5 with the outlet id as outid, and add sends req 4 with the route id as
        // rtid. The rest of the form is the same for both.
        HashMap<String, Object> param;
        if (from.equalsIgnoreCase("Edit")) {
            param = userParam("5");
            param.put("outid", retailerId);
        } else {
            param = userParam("4");
            param.put("rtid", routeId);
        }
        // Typed fields are trimmed, while the dates are taken as shown, from the picker or the
        // extras.
        param.put("out", outletNameEdit.getText().toString().trim());
        param.put("add1", address1Edit.getText().toString().trim());
        param.put("add2", address2Edit.getText().toString().trim());
        param.put("add3", address3Edit.getText().toString().trim());
        param.put("pin", pincodeEdit.getText().toString().trim());
        param.put("cp", contactPersonEdit.getText().toString().trim());
        param.put("cno", contactNumberEdit.getText().toString().trim());
        param.put("cemail", emailEdit.getText().toString().trim());
        param.put("cbirthdate", birthDateView.getText().toString());
        param.put("cmarriagedate", marriageDateView.getText().toString());
        param.put("latitude", latitude);
        param.put("longitude", longitude);
        // getSelectedItemPosition is -1 while a spinner has no items, so the stored code is sent
        // instead. Example: editing with cityCode "15" before the cities arrive sends "15"; after
        // they arrive, leaving Select chosen sends "".
        param.put("citycode", citySpinner.getSelectedItemPosition() >= 0 ? cities.get(citySpinner.getSelectedItemPosition()).getCityCode() : cityCode);
        param.put("districtcode", districtSpinner.getSelectedItemPosition() >= 0 ? districts.get(districtSpinner.getSelectedItemPosition()).getDistrictCode() : districtCode);
        // Regions and designations send the value getName returns, which is the same value their
        // preselection matches against.
        param.put("regioncode", regionSpinner.getSelectedItemPosition() >= 0 ? regions.get(regionSpinner.getSelectedItemPosition()).getName() : regionCode);
        param.put("Contact_desig_code", designationSpinner.getSelectedItemPosition() >= 0 ? designations.get(designationSpinner.getSelectedItemPosition()).getName() : designationCode);
        param.put("shoptypecode", shopTypeSpinner.getSelectedItemPosition() >= 0 ? shopTypes.get(shopTypeSpinner.getSelectedItemPosition()).getShopTypeCode() : shopTypeCode);
        param.put("listtypecode", listingTypeSpinner.getSelectedItemPosition() >= 0 ? listingTypes.get(listingTypeSpinner.getSelectedItemPosition()).getListingTypeCode() : listingCode);
        // The page is chosen by the same mode test as the req code, so add and edit fields never
        // mix.
        new RequestHelper2(this, responseListener).sendRequest(from.equalsIgnoreCase("Edit") ? AppConstants.editOutletPage : AppConstants.addOutletPage, param);
    }

    @Override
    public void onOutletImageAction(OutletImageAdapter.OutletImageHolder holder, int position, int action) {
        // A row inside logoImageView acts on logoImages; any other row from OutletImageAdapter
        // acts on shopImages.
        onImageAction(holder.itemView.getParent() == logoImageView ? logoImages : shopImages, position, action);
    }

    @Override
    public void onOutletPhotoAction(OutletPhotoAdapter.OutletPhotoHolder holder, int position, int action) {
        // On this screen only the visiting card strip uses OutletPhotoAdapter, so these actions
        // target visitCardImages.
        onImageAction(visitCardImages, position, action);
    }

    /**
     * Action 0 deletes the image on the server (by its file id) and drops it from the list; action
     * 1 opens the list full screen at this image.
     */
    private void onImageAction(List<ThreePartRecord> images, int position, int action) {
        if (action == 0) {
            // The file id is read before the removal, because removing an image shifts every later
            // image down one position.
            HashMap<String, Object> param = userParam("109");
            param.put("ImageID", images.get(position).getSecondPart());
            images.remove(position);
            // Sent after the list has changed; the reply is handled in responseListener's delete
            // branch.
            new RequestHelper2(this, responseListener).sendRequest(AppConstants.deleteImagePage, param);
        } else {
            // Any action other than 0 opens the viewer, passing the whole list and the tapped
            // index.
            Intent intent = new Intent(this, ImageDetailActivity.class);
            // The cast needs the list to be Serializable, which holds for the ArrayList objects
            // this screen creates.
            intent.putExtra("imageList", (Serializable) images);
            intent.putExtra("imagePosition", position);
            startActivity(intent);
        }
    }

    /**
     * Opens the date picker and writes the picked date (dd/MM/yyyy) into the view.
     */
    private class DateClickListener implements View.OnClickListener, DatePickerHelper.DateSelectionCallback {
        /**
         * The view this listener writes to; it is fixed for the life of the listener.
         */
        TextView dateView;

        public DateClickListener(TextView dateView) {
            this.dateView = dateView;
        }

        @Override
        public void onClick(View view) {
            // The picker reports back through onDateSelected or onCancel on this same object.
            DatePickerHelper.showDatePicker(AddOutLetActivity.this, this);
        }

        @Override
        public void onDateSelected(String date_selected) {
            // Overwrites whatever text the view had, including a date that came from the extras.
            dateView.setText(date_selected);
        }

        /**
         * Cancelling leaves the view's current text in place.
         */
        @Override
        public void onCancel() {
        }
    }
}
