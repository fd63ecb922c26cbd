/*
 * Lets a user build an advance order for one outlet. It asks the server for categories with their
 * products, fills a category spinner from the reply, and shows the chosen category's products in a
 * filterable list. Spinner position i maps to categoryData index i, because populateCategories
 * reads the category names in the same order. Quantities live in the static CartSession.cartItems
 * list, which loadProducts copies into each freshly built row and addToCart updates. Done passes
 * the outlet id to the confirmation screen, and back and home both ask before closing.
 */
package com.jalsalio.navneet.layout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.adapter.AdvanceOrderAdapter;
import com.jalsalio.navneet.adapter.CategorySpinnerAdapter;
import com.jalsalio.navneet.model.ContactDetails;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.CartSession;
import com.jalsalio.navneet.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AdvanceOrderActivity extends AppCompatActivity {
    private TextView noDataText;
    private RecyclerView recyclerView;
    private AdvanceOrderAdapter adapter;
    private ImageButton homeButton;
    private SearchView searchView;
    /**
     * Starts as the list held by the application object in onCreate and is replaced by the
     * server's "listcat" array once the category reply arrives; loadProducts indexes it by spinner
     * position.
     */
    private ArrayList<HashMap<String, Object>> categoryData = new ArrayList<>();
    /**
     * Read from the launching intent and forwarded as "retailId" to the confirmation screen.
     */
    private String outletId = "";
    /**
     * Category names in server order; populateCategories appends to it, so spinner positions line
     * up with categoryData.
     */
    private ArrayList<String> categories = new ArrayList<>();
    private Spinner spinner;
    private TextView doneButton;
    private Toolbar toolbar;

    /**
     * Flat list of products across all categories, filled by the response listener; the visible
     * list is built per category by loadProducts.
     */
    ArrayList<ContactDetails> products = new ArrayList<>();

    /**
     * Handles the reply to the category request; an exception from a missing key or a wrong cast
     * is logged and shown as a message dialog.
     */
    private final ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onResponse(String action, HashMap status) {
            try {
                if (action.equalsIgnoreCase(AppConstants.advanceOrderCategoryPage)) {
                    // Unchecked cast: the reply must carry "listcat" as a list of maps, and if it
                    // is absent the size call throws into the catch.
                    categoryData = (ArrayList<HashMap<String, Object>>) status.get("listcat");
                    if (categoryData.size() > 0) {
                        populateCategories(categoryData);
                        for (int i = 0; i < categoryData.size(); i++) {
                            ArrayList<HashMap<String, Object>> list = new ArrayList<>();
                            // A category without products sends "listpord" as an empty string
                            // rather than a list, so the cast is tried only when the value's text
                            // is not empty.
                            if (!String.valueOf(categoryData.get(i).get("listpord")).equals("")) {
                                list = (ArrayList<HashMap<String, Object>>) categoryData.get(i).get("listpord");
                                if (list != null && list.size() > 0) {
                                    for (int j = 0; j < list.size(); j++) {
                                        ContactDetails user = new ContactDetails();
                                        // Field mapping shared with loadProducts: pid to code, prd
                                        // to label, amt to name, div to placeholder, mrp to
                                        // description; a missing key throws on toString.
                                        user.setCode(list.get(j).get("pid").toString());
                                        user.setLabel(list.get(j).get("prd").toString());
                                        user.setName(list.get(j).get("amt").toString());
                                        user.setPlaceholder(list.get(j).get("div").toString());
                                        user.setDescription(list.get(j).get("mrp").toString());
                                        products.add(user);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("AdvanceOrderActivity", "Exception: " + e);
                DialogUtil.showMessage(AdvanceOrderActivity.this, e.getMessage());
            }
        }
    };

    /**
     * Collects each category's "cat" text and binds the spinner only when at least one name
     * exists.
     */
    private void populateCategories(ArrayList<HashMap<String, Object>> returnValues) {
        if (returnValues != null && returnValues.size() > 0) {
            for (int i = 0; i < returnValues.size(); i++) {
                categories.add(returnValues.get(i).get("cat").toString());
            }
            if (categories != null && categories.size() > 0) {
                setupCategorySpinner(categories);
            }
        }
    }

    /**
     * Rebuilds the product rows for the category at this position and installs a new adapter each
     * time, so search filtering starts fresh per category.
     */
    private void loadProducts(int position) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        ContactDetails user;
        // The explicit null test matters because String.valueOf(null) yields "null", which would
        // pass the empty-string test and reach the cast; both null and "" show the no-data text
        // instead.
        if (categoryData.get(position).get("listpord") != null && !String.valueOf(categoryData.get(position).get("listpord")).equals("")) {
            list = (ArrayList<HashMap<String, Object>>) categoryData.get(position).get("listpord");
            ArrayList<ContactDetails> arrayList = new ArrayList<>();
            for (int j = 0; j < list.size(); j++) {
                user = new ContactDetails();
                user.setCode(list.get(j).get("pid").toString());
                user.setLabel(list.get(j).get("prd").toString());
                user.setName(list.get(j).get("amt").toString());
                user.setPlaceholder(list.get(j).get("div").toString());
                user.setDescription(list.get(j).get("mrp").toString());
                arrayList.add(user);
            }
            // Copies saved quantities onto rows by case-insensitive code, so a product already in
            // the cart shows its quantity again; e.g. cart code "ab12" with value "3" fills row
            // "AB12" with "3". If the cart holds a code twice, the later entry wins.
            if (CartSession.cartItems != null && CartSession.cartItems.size() > 0) {
                for (int i = 0; i < arrayList.size(); i++) {
                    for (int j = 0; j < CartSession.cartItems.size(); j++) {
                        if (CartSession.cartItems.get(j).getCode().equalsIgnoreCase(arrayList.get(i).getCode())) {
                            arrayList.get(i).setValue(CartSession.cartItems.get(j).getValue());
                        }
                    }
                }
            }

            adapter = new AdvanceOrderAdapter(AdvanceOrderActivity.this, arrayList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
            noDataText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noDataText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    public void setupCategorySpinner(ArrayList<String> items) {
        CategorySpinnerAdapter spinnerAdapter = new CategorySpinnerAdapter(getApplicationContext(), items);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        String selectedItemText = parent.getItemAtPosition(pos).toString();
                        loadProducts(pos);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                }
        );
    }

    /**
     * Merges one row into the shared cart. When an entry with the same code, ignoring case, exists
     * and the new value is non-null and not "0" or a single space, that entry's value is
     * overwritten and nothing is appended; e.g. cart "A1" with "3" plus row "A1" with "5" leaves
     * one entry with "5". In every other case, including a matching code with value "0", the row
     * itself is appended.
     */
    public void addToCart(ContactDetails user) {
        boolean code = true;
        if (CartSession.cartItems.size() != 0 && !CartSession.cartItems.isEmpty()) {
            for (int j = 0; j < CartSession.cartItems.size(); j++) {
                if (CartSession.cartItems.get(j).getCode().equalsIgnoreCase(user.getCode())) {
                    if (user.getValue() != null && !user.getValue().equals("0") && !user.getValue().equals(" ")) {
                        CartSession.cartItems.get(j).setValue(user.getValue());
                        code = false;
                    }
                }
            }
        }

        if (code) {
            CartSession.cartItems.add(user);
        }
    }

    /**
     * Request code 100 is the confirmation screen started from Done; the rows are redrawn from
     * their current values whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Back asks for confirmation instead of closing; only the non-"NO" button finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        DialogUtil.showConfirmDialog(AdvanceOrderActivity.this, "Quit Order", "Sure...want to quit?", "NO", "YES", new ExitDialogListener(1), null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_order);
        toolbar = findViewById(R.id.toolbar);
        spinner = findViewById(R.id.spinner_nav);
        doneButton = findViewById(R.id.buttonDone);
        homeButton = findViewById(R.id.homeButton);
        searchView = findViewById(R.id.search);
        noDataText = findViewById(R.id.no_data);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        recyclerView = findViewById(R.id.recyclerProList);
        categoryData = ((NavneetApp) getApplication()).getItems();
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; getExtras returns null when none were put, and
        // this call would then throw.
        outletId = extras.getString("OutLetId");

        // Request "16" with the signed-in user name fetches the categories; the reply arrives in
        // responseListener.
        HashMap<String, Object> dataSet = new HashMap<String, Object>();
        dataSet.put("req", "16");
        dataSet.put("un", SessionPreferences.getUserName());
        RequestHelper2 ajaxHelper = new RequestHelper2(AdvanceOrderActivity.this, responseListener);
        ajaxHelper.sendRequest(AppConstants.advanceOrderCategoryPage, dataSet);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showConfirmDialog(AdvanceOrderActivity.this, "Quit Order", "Sure...want to quit?", "NO", "YES", new ExitDialogListener(0), null, null);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CartSession.cartItems != null && CartSession.cartItems.size() > 0) {
                    Intent intent = new Intent(AdvanceOrderActivity.this, OrderConformationActivity.class);
                    intent.putExtra("retailId", outletId);
                    startActivityForResult(intent, 100);
                }
            }
        });

        // Keeps the search box expanded with its hint visible, then clears focus so the field is
        // not focused when the screen opens.
        searchView.setActivated(true);
        searchView.setQueryHint("Search by product code/name");
        searchView.onActionViewExpanded();
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing filters only the currently loaded category; before any category loads
                // there is no adapter and the text is ignored. Returning false keeps the default
                // handling.
                if (adapter != null) {
                    adapter.filter(newText);
                }
                return false;
            }
        });
    }

    /**
     * Confirms leaving the order screen. Home passes 0 and back passes 1, and both behave the
     * same, since only -1 skips handling.
     */
    private class ExitDialogListener implements DialogInterface.OnClickListener {
        int action = 0;

        public ExitDialogListener(int action) {
            this.action = action;
        }

        public void onClick(DialogInterface dialog, int which) {
            if (action != -1) {
                // The pressed button is found from which and compared by label, so this "NO" must
                // match the label passed to showConfirmDialog; any other label finishes the
                // activity.
                Button button = (Button) ((AlertDialog) dialog).getButton(which);
                if (button.getText().toString().equalsIgnoreCase("NO")) {
                    dialog.dismiss();
                } else {
                    finish();
                }
            }
        }
    }
}
