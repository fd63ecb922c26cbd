/*
 * Builds a drill-down sales chart screen from monthly rows. At the retailer and category levels
 * the rows come from a server request, and at the outlet and product levels they come from the
 * launching intent. filterByDate sums the rows per id over the chosen month range and over the
 * same range one year earlier, then sorts the result into categories. ChartPagerAdapter turns
 * categories into a bar page and a pie page through buildBarItems and buildPieItems. Tapping a bar
 * starts this same activity one level down with the dates, flags and that id's rows. Dates are
 * yyyymm strings compared as integers, and all four must be set before filterByDate runs.
 */
package com.jalsalio.navneet.layout;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.chart.BarChartFragment;
import com.jalsalio.navneet.chart.ChartListener;
import com.jalsalio.navneet.chart.PieChartFragment;
import com.jalsalio.navneet.model.CategoryItem2;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class Retailer360ViewActivity extends FragmentActivity implements ChartListener {
    /**
     * Level codes read from the "view_type" extra. onCreate maps each one to the row keys for
     * titles and ids. onBarSelected moves RETAILER_VIEW to OUTLET_VIEW and CATEGORY_VIEW to
     * PRODUCT_VIEW; the other two levels do not drill further.
     */
    public static int RETAILER_VIEW = 0; //retailer overall view
    public static int OUTLET_VIEW = 1; // route overall view
    public static int CATEGORY_VIEW = 2; // view for a single outlet
    public static int PRODUCT_VIEW = 3; // view for a single category

    //UI Variables
    private Header header;
    private LinearLayout criteriaLayout;
    private Button btnStartDate, btnEndDate;
    private Button btnBarChart, btnPieChart;
    private Button btnAmount, btnQuantity;
    private TextView totalCurrentView, totalPreviousView;
    private CheckBox compareCheckBox;
    private ViewPager chartPager;
    /**
     * Replaced with a new instance whenever rows or dates change. refreshChart calls
     * notifyDataSetChanged on whichever instance is current.
     */
    ChartPagerAdapter pagerAdapter;

    // Fragments
    PieChartFragment pieChartFragment;

    //global variables
    private String retailerId = "";
    private String retailerName = "";
    /**
     * Row keys for the display name and the grouping id. The defaults match RETAILER_VIEW, and
     * onCreate overwrites them for the other levels.
     */
    private String titleKey = "rt";
    private String idKey = "rtid";
    private int viewType = RETAILER_VIEW;
    /**
     * Month strings in yyyymm form, for example "202403". They stay empty until picked or passed
     * in. The two previous-range values hold the same months one year earlier.
     */
    String startDate = "";
    String endDate = "";
    String startDatePrevious = "";
    String endDatePrevious = "";
    /**
     * Raw rows of string values keyed by "yymm", "amt", "qty", idKey and titleKey.
     */
    ArrayList<HashMap<String, String>> dataList = new ArrayList<>();
    /**
     * One map per id built by filterByDate, holding "id", "title", current-range sums
     * "amt1"/"qty1" and previous-range sums "amt2"/"qty2", sorted by the chosen metric from
     * largest to smallest.
     */
    ArrayList<HashMap<String, Object>> categories = new ArrayList<>();
    /**
     * Chooses the qty keys over the amt keys in sorting, bars, pie slices and totals.
     */
    private boolean byQuantity = false;
    /**
     * Remembers the visible page so a rebuilt adapter, which starts on page 0, can return to the
     * pie.
     */
    private boolean showBarChart = true;

    /**
     * The reply's page name picks the list key: "listsev" for view360SePage, "listretv" for
     * anything else. Any exception, including a failed cast, is logged and shown in an alert
     * instead of crashing.
     */
    private final ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onResponse(String page, HashMap hashMap) {
            try {
                if (page.equalsIgnoreCase(AppConstants.view360SePage))
                    dataList = (ArrayList) hashMap.get("listsev");
                else
                    dataList = (ArrayList) hashMap.get("listretv");
                // Dates may have been picked before the rows arrived, so build the chart now.
                if (dataList != null && dataList.size() > 0 && startDate.length() > 0 && endDate.length() > 0) {
                    // A new adapter rather than a notify, so both fragments are built again from
                    // the fresh categories.
                    filterByDate();
                    pagerAdapter = new ChartPagerAdapter(getSupportFragmentManager());
                    chartPager.setAdapter(pagerAdapter);
                    // A freshly set adapter opens on page 0, so the pie page is reselected here if
                    // it was the last one shown.
                    if (!showBarChart)
                        chartPager.setCurrentItem(1);
                }
            } catch (Exception e) {
                Log.e("Retailer360ViewActivity", "Exception: " + e);
                DialogUtil.showAlert(Retailer360ViewActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_360_retailer);
        header = findViewById(R.id.headerRetailer);
        header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);

        criteriaLayout = (LinearLayout) findViewById(R.id.linCriteriaView);
        btnStartDate = (Button) findViewById(R.id.btnSDate);
        btnEndDate = (Button) findViewById(R.id.btnEDate);
        btnBarChart = (Button) findViewById(R.id.btnBarChart);
        btnPieChart = (Button) findViewById(R.id.btnPeiChart);
        btnAmount = (Button) findViewById(R.id.btnAmt);
        btnQuantity = (Button) findViewById(R.id.btnQty);
        totalCurrentView = (TextView) findViewById(R.id.txtTotalCur);
        totalPreviousView = (TextView) findViewById(R.id.txtTotalPre);
        compareCheckBox = (CheckBox) findViewById(R.id.ckCompare);
        chartPager = (ViewPager) findViewById(R.id.chartPager);

        String headerTitle = "360 View";
        try {
            // A missing extra falls back to RETAILER_VIEW, and an unknown code keeps the default
            // "rt"/"rtid" keys.
            viewType = getIntent().getIntExtra("view_type", RETAILER_VIEW);
            // differ in title and id field for each request
            if (viewType == RETAILER_VIEW) {
                titleKey = "rt";
                idKey = "rtid";
            } else if (viewType == OUTLET_VIEW) {
                titleKey = "out";
                idKey = "outid";
            } else if (viewType == CATEGORY_VIEW) {
                titleKey = "cat";
                idKey = "cid";
            } else if (viewType == PRODUCT_VIEW) {
                titleKey = "prd";
                idKey = "pid";
            }

            // Only the retailer and category levels fetch from the server; they send different
            // request codes and pages. Their dates are still empty at this point, so the chart
            // waits for the user to pick a range.
            if (viewType == RETAILER_VIEW) {
                // load data for "360 Retailer View" API request
                HashMap<String, Object> metaData = new HashMap<>();
                metaData.put("req", "69");
                metaData.put("un", SessionPreferences.getUserName());

                RequestHelper2 requestHelper2 = new RequestHelper2(
                        Retailer360ViewActivity.this,
                        responseListener);
                requestHelper2.sendRequest(AppConstants.view360SePage, metaData);
            } else if (viewType == CATEGORY_VIEW) {
                // Get Retailer Id and Retailer Name
                Bundle param = getIntent().getExtras();
                // Supplied by whatever screen opens the category level. An empty id sends no
                // request and leaves the chart empty.
                retailerId = param.getString("RetailerId");
                retailerName = param.getString("RetailerName");
                headerTitle = retailerName;

                // load data for "360 Retailer View" API request
                if (retailerId.length() > 0) {
                    HashMap<String, Object> metaData = new HashMap<>();
                    metaData.put("req", "68");
                    metaData.put("outid", retailerId);
                    metaData.put("un", SessionPreferences.getUserName());

                    RequestHelper2 requestHelper2 = new RequestHelper2(
                            Retailer360ViewActivity.this,
                            responseListener);
                    requestHelper2.sendRequest(AppConstants.view360RetailerPage, metaData);
                }
            } else if (viewType == OUTLET_VIEW || viewType == PRODUCT_VIEW) {
                // get all the data from intent param
                startDate = getIntent().getStringExtra("start_date");
                endDate = getIntent().getStringExtra("end_date");
                startDatePrevious = getIntent().getStringExtra("start_date_pre");
                endDatePrevious = getIntent().getStringExtra("end_date_pre");
                compareCheckBox.setChecked(getIntent().getBooleanExtra("compare", false));
                byQuantity = getIntent().getBooleanExtra("is_qty", false);
                // Restores the parent's amount/quantity choice in both the flag and the button
                // styling.
                updateTypeView(byQuantity ? btnQuantity : btnAmount);
                // Turns yyyymm into the mm/yyyy button text the picker also writes. For example,
                // "202403" becomes "03" + "/" + "2024", which is "03/2024".
                String sTemp = startDate.substring(4) + "/" + startDate.substring(0, 4);
                btnStartDate.setText(sTemp);
                sTemp = endDate.substring(4) + "/" + endDate.substring(0, 4);
                btnEndDate.setText(sTemp);
                // These rows were already narrowed by the parent to the single id the user tapped.
                dataList = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("data_list");
                // Get the header title
                if (viewType == OUTLET_VIEW) {
                    // The parent sets "RoutName" only when opening the outlet level and
                    // "RetailerName" only when opening the product level, so each branch reads its
                    // own key.
                    headerTitle = getIntent().getStringExtra("RoutName");
                    retailerName = headerTitle;
                } else if (viewType == PRODUCT_VIEW) {
                    headerTitle = getIntent().getStringExtra("RetailerName");
                    retailerName = headerTitle;
                }
            }
        } catch (Exception e) {
            // Failures here are only logged. The header is still attached and the screen opens
            // without a chart.
            Log.e("Retailer360ViewActivity", "onCreate > Exception : " + e);
        }
        header.attachActivity(this, null, "Back", "", headerTitle);
        // Keeps showBarChart and the button styling in step when the user swipes between pages,
        // not only when the buttons are pressed.
        chartPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    showBarChart = true;
                    highlightChartButton(btnBarChart);
                } else if (i == 1) {
                    showBarChart = false;
                    highlightChartButton(btnPieChart);
                    if (pieChartFragment != null)
                        pieChartFragment.refreshChart();
                }
            }
        });

        // Child levels already have their rows and dates, so their chart is built at once. Top
        // levels get theirs later from responseListener.
        if (dataList != null && dataList.size() > 0 && startDate.length() > 0 && endDate.length() > 0) {
            filterByDate();
            pagerAdapter = new ChartPagerAdapter(getSupportFragmentManager());
            chartPager.setAdapter(pagerAdapter);
        }
    }

    /**
     * Sets byQuantity and swaps the filled and outlined styles of the two segment buttons. A view
     * matching neither button changes nothing.
     */
    public void updateTypeView(View clickedView) {
        if (clickedView.getId() == btnAmount.getId()) {
            byQuantity = false;
            btnAmount.setTextColor(Color.WHITE);
            btnAmount.setBackgroundResource(R.drawable.btn_bg_fill_left_round_corner);
            btnQuantity.setTextColor(getResources().getColor(R.color.app_btn_bg));
            btnQuantity.setBackgroundResource(R.drawable.btn_bg_border_right_round_corner);
        } else if (clickedView.getId() == btnQuantity.getId()) {
            byQuantity = true;
            btnAmount.setTextColor(getResources().getColor(R.color.app_btn_bg));
            btnAmount.setBackgroundResource(R.drawable.btn_bg_border_left_round_corner);
            btnQuantity.setTextColor(Color.WHITE);
            btnQuantity.setBackgroundResource(R.drawable.btn_bg_fill_right_round_corner);
        }
    }

    /**
     * Styling only: it does not move the pager, so callers switch pages themselves.
     */
    private void highlightChartButton(View clickedView) {
        if (clickedView.getId() == btnBarChart.getId()) {
            btnBarChart.setTextColor(Color.WHITE);
            btnBarChart.setBackgroundResource(R.drawable.btn_bg_fill_left_round_corner);
            btnPieChart.setTextColor(getResources().getColor(R.color.app_btn_bg));
            btnPieChart.setBackgroundResource(R.drawable.btn_bg_border_right_round_corner);
        } else if (clickedView.getId() == btnPieChart.getId()) {
            btnBarChart.setTextColor(getResources().getColor(R.color.app_btn_bg));
            btnBarChart.setBackgroundResource(R.drawable.btn_bg_border_left_round_corner);
            btnPieChart.setTextColor(Color.WHITE);
            btnPieChart.setBackgroundResource(R.drawable.btn_bg_fill_right_round_corner);
        }
    }

    /**
     * Id of the date button that opened the picker. dateSetListener reads it to decide which date
     * it is setting.
     */
    int pickerTarget = 0;

    /**
     * A date counts as unset while its button still shows the placeholder text, compared
     * case-insensitively. Refusing the end picker until a start exists means dateSetListener
     * always has a startDate to compare against.
     */
    public void btnClicked(View clickedView) {
        if (clickedView.getId() == R.id.btnSDate ||
                clickedView.getId() == R.id.btnEDate) {
            if (clickedView.getId() == R.id.btnEDate && btnStartDate.getText().toString().equalsIgnoreCase("Start Date")) {
                DialogUtil.showMessage(this, "Please select Start Date");
                return;
            }

            pickerTarget = clickedView.getId();
            Dialog dialog = createDatePickerDialog();
            dialog.show();
        } else if (clickedView.getId() == R.id.btnExpandCollapse) {
            // expand/collapse criteria view
            if (criteriaLayout.getVisibility() == View.VISIBLE) {
                criteriaLayout.setVisibility(View.GONE);
                ((ImageButton)clickedView).setBackgroundResource(R.drawable.ic_expand_more_black);
            } else {
                criteriaLayout.setVisibility(View.VISIBLE);
                ((ImageButton)clickedView).setBackgroundResource(R.drawable.up_arrow_black);
            }
        }
    }

    /**
     * Receives a month from 1 to 12 from the custom picker rather than the 0-based month a
     * DatePicker would send, and ignores day. For year 2024 and month 3, strMonth "3" is padded to
     * give "202403", "03/2024" and a previous month of "202303". An end date before the start, for
     * example 202402 against 202403, is rejected and leaves the old end date.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Log.d("Retailer360ViewActivity",
                    "mDateSetListener > year : " + year +
                            ", month : " + month +
                            ", day : " + day);
            String strMonth = String.valueOf(month);

            String dateText1 = String.valueOf(year) + (strMonth.length() < 2 ? "0" + strMonth : strMonth);
            String dateText2 = (strMonth.length() < 2 ? "0" + strMonth : strMonth) + "/" + String.valueOf(year);
            if (pickerTarget == R.id.btnSDate) {
                btnStartDate.setText(dateText2);
                startDate = dateText1;
                startDatePrevious = String.valueOf(year - 1) + (strMonth.length() < 2 ? "0" + strMonth : strMonth);
            } else if (pickerTarget == R.id.btnEDate) {
                if (Integer.parseInt(dateText1) >= Integer.parseInt(startDate)) {
                    btnEndDate.setText(dateText2);
                    endDate = dateText1;
                    endDatePrevious = String.valueOf(year - 1) + (strMonth.length() < 2 ? "0" + strMonth : strMonth);
                } else {
                    DialogUtil.showMessage(Retailer360ViewActivity.this, "End Date is not valid.");
                }
            }

            // Refresh chart (filter out and keep data. without network)
            if (!btnEndDate.getText().toString().equalsIgnoreCase("End Date")) {
                // Just filter data by date from api response
                filterByDate();

                // The chart is rebuilt only once the end button shows a date, so picking just a
                // start changes nothing on screen. The rows are refiltered locally, and the new
                // adapter starts on page 0, hence the pie reselect below.
                pagerAdapter = new ChartPagerAdapter(getSupportFragmentManager());
                chartPager.setAdapter(pagerAdapter);

                if (!showBarChart)
                    chartPager.setCurrentItem(1);
            }
        }
    };

    /**
     * Month and year pickers stand in for a full DatePickerDialog because only months matter. Ok
     * forwards the chosen values to dateSetListener with a null view and day 0, and Cancel does
     * nothing.
     */
    private Dialog createDatePickerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialogTheme);
        // Get the layout inflater
        LayoutInflater inflater = this.getLayoutInflater();
        final Calendar c = Calendar.getInstance();
        View v = inflater.inflate(R.layout.date_picker_dialog, null);
        final NumberPicker monthPicker = (NumberPicker) v.findViewById(R.id.picker_month);
        final NumberPicker yearPicker = (NumberPicker) v.findViewById(R.id.picker_year);
        // Blocks focus on the pickers' inner text fields, so values change by scrolling rather
        // than typing.
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar.MONTH counts from 0, so adding 1 matches the picker's 1 to 12 range.
        monthPicker.setValue(c.get(Calendar.MONTH) + 1);
        // The current year only sets the starting selection; the picker's range stays 2000 to
        // 2099.
        int maxYear = c.get(Calendar.YEAR);
        yearPicker.setMinValue(2000);
        yearPicker.setMaxValue(2099);
        yearPicker.setValue(maxYear);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(v)
                .setTitle("Select")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dateSetListener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 0);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        return builder.create();
    }

    /**
     * Toggling compare reuses the existing summary. Both pages are rebuilt and read the checkbox
     * again, which also shows or hides the previous-year total.
     */
    public void btnCheckClicked(View view) {
        // Refresh chart. without network
        if (!btnStartDate.getText().toString().equalsIgnoreCase("Start Date") &&
                !btnEndDate.getText().toString().equalsIgnoreCase("End Date")) {
            refreshChart();
        }

    }

    /**
     * Switches between amount and quantity, then re-sorts by the new metric once both dates are
     * set. Before that, only the flag and styling change.
     */
    public void btnTypeToggle(View view) {
        updateTypeView(view);

        if (!btnStartDate.getText().toString().equalsIgnoreCase("Start Date") &&
                !btnEndDate.getText().toString().equalsIgnoreCase("End Date")) {
            refreshChart();
        }
    }

    /**
     * Ignored until both dates are set and a chart exists. A press on the page already showing
     * does nothing, and setCurrentItem also fires onPageSelected, which restyles the buttons
     * again.
     */
    public void btnChartToggle(View view) {
        if (btnStartDate.getText().toString().equalsIgnoreCase("Start Date") ||
                btnEndDate.getText().toString().equalsIgnoreCase("End Date")) // date is not set
            return;

        // Change Chart Type
        if (view.getId() == btnBarChart.getId()) {
            if (chartPager.getCurrentItem() != 0) {
                showBarChart = true;
                highlightChartButton(view);
                chartPager.setCurrentItem(0);
            }
        } else if (view.getId() == btnPieChart.getId()) {
            if (chartPager.getCurrentItem() != 1) {
                showBarChart = false;
                highlightChartButton(view);
                chartPager.setCurrentItem(1);
            }
        }
    }

    /**
     * Re-sorts the current summary by the chosen metric without refiltering rows. Because
     * getItemPosition returns POSITION_NONE, the notify discards both fragments and builds them
     * again.
     */
    private void refreshChart() {
        Collections.sort(categories, new ValueComparator(byQuantity ? "qty1" : "amt1"));
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Drills down only from the retailer and category levels, and only when rows exist. The child
     * receives every row whose idKey equals the tapped id, so for id "12" it gets all of id 12's
     * months, and it refilters them itself.
     */
    @Override
    public void onBarSelected(String selectedId) {
        // Go to next view
        if (dataList.size() > 0 && (viewType == RETAILER_VIEW || viewType == CATEGORY_VIEW)) {
            Intent intent = new Intent(Retailer360ViewActivity.this, Retailer360ViewActivity.class);
            intent.putExtra("start_date", startDate);
            intent.putExtra("end_date", endDate);
            intent.putExtra("start_date_pre", startDatePrevious);
            intent.putExtra("end_date_pre", endDatePrevious);
            intent.putExtra("compare", compareCheckBox.isChecked());
            intent.putExtra("is_qty", byQuantity);

            ArrayList<HashMap<String, String>> filteredData = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).get(idKey).equals(selectedId)) {
                    filteredData.add(dataList.get(i));
                }
            }

            Bundle args = new Bundle();
            args.putSerializable("data_list", filteredData);
            intent.putExtras(args);
            if (viewType == RETAILER_VIEW) {
                intent.putExtra("view_type", OUTLET_VIEW);
                intent.putExtra("out_id", OUTLET_VIEW);
                // At the outlet level the header title is taken from the first matching row's
                // display name.
                intent.putExtra("RoutName", filteredData.get(0).get(titleKey));
            } else if (viewType == CATEGORY_VIEW) {
                intent.putExtra("view_type", PRODUCT_VIEW);
                intent.putExtra("cat_id", OUTLET_VIEW);
                // The product level keeps showing the same retailer's name in its header.
                intent.putExtra("RetailerId", retailerId);
                intent.putExtra("RetailerName", retailerName);
            }
            startActivity(intent);
        }
    }

    /**
     * Each row whose yymm falls in the current range adds to its id's amt1/qty1. A row in the
     * previous-year range adds to amt2/qty2. For a range of 202401 to 202403, a row of 202302 with
     * amt "150.5" adds 150.5 to amt2. An id whose rows are all from last year still gets an entry,
     * with amt1/qty1 absent, and every reader treats that as 0.
     */
    private void filterByDate() {
        HashMap<String, HashMap<String, Object>> summary = new HashMap<>();

        for (int i = 0; i < dataList.size(); i++) {
            HashMap<String, String> map = dataList.get(i);
            String amt, qty;
            // Filter
            if (Integer.parseInt(map.get("yymm")) >= Integer.parseInt(startDate) && Integer.parseInt(map.get("yymm")) <= Integer.parseInt(endDate)) {
                // Calculate
                if (summary.get(map.get(idKey)) != null) {
                    // The entry may have been created by the previous-range branch, so a null amt1
                    // or qty1 here starts from 0.
                    HashMap<String, Object> temp = summary.get(map.get(idKey));

                    // A missing amount or quantity counts as 0. qty must be a whole-number string,
                    // because Integer.parseInt throws on anything else and the exception reaches
                    // the caller.
                    amt = map.get("amt") == null ? "0" : map.get("amt");
                    qty = map.get("qty") == null ? "0" : map.get("qty");
                    Float fAmt = temp.get("amt1") == null ? 0f : (Float) temp.get("amt1");
                    Integer iQty = temp.get("qty1") == null ? 0 : (Integer) temp.get("qty1");

                    fAmt += Float.parseFloat(amt);
                    iQty += Integer.parseInt(qty);

                    temp.put("amt1", fAmt);
                    temp.put("qty1", iQty);
                } else {
                    HashMap<String, Object> temp = new HashMap<>();
                    amt = map.get("amt") == null ? "0" : map.get("amt");
                    qty = map.get("qty") == null ? "0" : map.get("qty");
                    Float fAmt = Float.parseFloat(amt);
                    Integer iQty = Integer.parseInt(qty);
                    temp.put("amt1", fAmt);
                    temp.put("qty1", iQty);
                    temp.put("id", map.get(idKey));
                    temp.put("title", map.get(titleKey));
                    summary.put(map.get(idKey), temp);
                }
            }

            // Mirrors the current-range block for the year-earlier months, filling amt2/qty2 on
            // the same per-id entry.
            if (Integer.parseInt(map.get("yymm")) >= Integer.parseInt(startDatePrevious) && Integer.parseInt(map.get("yymm")) <= Integer.parseInt(endDatePrevious)) {
                // Calculate
                if (summary.get(map.get(idKey)) != null) {
                    // The entry may exist from the current-range branch without amt2/qty2, so null
                    // again starts from 0.
                    HashMap<String, Object> temp = summary.get(map.get(idKey));

                    amt = map.get("amt") == null ? "0" : map.get("amt");
                    qty = map.get("qty") == null ? "0" : map.get("qty");
                    Float fAmt = temp.get("amt2") == null ? 0f : (Float) temp.get("amt2");
                    Integer iQty = temp.get("qty2") == null ? 0 : (Integer) temp.get("qty2");

                    fAmt += Float.parseFloat(amt);
                    iQty += Integer.parseInt(qty);

                    temp.put("amt2", fAmt);
                    temp.put("qty2", iQty);
                } else {
                    HashMap<String, Object> temp = new HashMap<>();
                    amt = map.get("amt") == null ? "0" : map.get("amt");
                    qty = map.get("qty") == null ? "0" : map.get("qty");
                    Float fAmt = Float.parseFloat(amt);
                    Integer iQty = Integer.parseInt(qty);
                    temp.put("amt2", fAmt);
                    temp.put("qty2", iQty);
                    temp.put("id", map.get(idKey));
                    temp.put("title", map.get(titleKey));
                    summary.put(map.get(idKey), temp);
                }
            }
        }

        // A new list each time, so refiltering never mixes in old sums. HashMap values have no set
        // order, so the sort alone decides the order.
        categories = new ArrayList<>();
        categories.addAll(summary.values());

        // Sort the array
        String fieldKey = byQuantity ? "qty1" : "amt1";
        // The loops before and after the sort only log values and do not change categories.
        for (int i = 0; i < categories.size(); i++)
            Log.d("before", i + " ===> " + (categories.get(i).get(fieldKey) != null ? categories.get(i).get(fieldKey).toString() : "0"));
        Collections.sort(categories, new ValueComparator(fieldKey));
        for (int i = 0; i < categories.size(); i++)
            Log.d("after", i + " ===> " + (categories.get(i).get(fieldKey) != null ? categories.get(i).get(fieldKey).toString() : "0"));

        Log.d("Retailer360ViewActivity", "filterByDate > arrCategories.size: " + categories.size());
    }

    /**
     * One bar per category in sorted order. Bar values are truncated to int, while the totals keep
     * float sums: an amt1 of 1234.7 gives a bar of 1234 but adds 1234.7 to the total. It also
     * updates the total labels, so it runs whenever page 0 is built.
     */
    private ArrayList<CategoryItem2> buildBarItems() {
        ArrayList<CategoryItem2> items = new ArrayList<>();

        String fieldKey1;
        String fieldKey2;
        if (byQuantity) {
            fieldKey1 = "qty1";
            fieldKey2 = "qty2";
        } else {
            fieldKey1 = "amt1";
            fieldKey2 = "amt2";
        }

        float totalCurrent = 0;
        float totalPrevious = 0;
        if (categories != null && categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                String amt1, amt2;
                amt1 = (categories.get(i).get(fieldKey1) != null ? categories.get(i).get(fieldKey1).toString() : "0");
                amt2 = (categories.get(i).get(fieldKey2) != null ? categories.get(i).get(fieldKey2).toString() : "0");
                int iAmt1 = (int) Float.parseFloat(amt1);
                int iAmt2 = (int) Float.parseFloat(amt2);
                totalCurrent += Float.parseFloat(amt1);
                totalPrevious += Float.parseFloat(amt2);

                CategoryItem2 item = new CategoryItem2(categories.get(i).get("title").toString(), iAmt1, iAmt2);
                item.setId(categories.get(i).get("id").toString());
                items.add(item);
            }
        }

        totalCurrentView.setText("This Year: " + totalCurrent);
        totalPreviousView.setText("Previous Year: " + totalPrevious);
        // The previous-year total stays invisible rather than gone, so the layout does not shift
        // when compare is toggled.
        if (!compareCheckBox.isChecked())
            totalPreviousView.setVisibility(View.INVISIBLE);
        else
            totalPreviousView.setVisibility(View.VISIBLE);

        return items;
    }

    /**
     * Because categories is sorted from largest to smallest, the first five are the largest and
     * get their own slices, and the rest are summed. Current values of 50, 40, 30, 20, 10, 5 and 3
     * give five slices plus Others at 8. Each value is truncated before summing, so 2.9 plus 2.9
     * adds 4, not 5.
     */
    private ArrayList<CategoryItem2> buildPieItems() {
        ArrayList<CategoryItem2> items = new ArrayList<>();

        String fieldKey1;
        String fieldKey2;
        if (byQuantity) {
            fieldKey1 = "qty1";
            fieldKey2 = "qty2";
        } else {
            fieldKey1 = "amt1";
            fieldKey2 = "amt2";
        }

        int sumCurrent = 0;
        int sumPrevious = 0;
        if (categories != null && categories.size() > 0) {
            String amt1, amt2;
            int limit = 5;
            for (int i = 0; i < categories.size() && i < limit; i++) {
                amt1 = (categories.get(i).get(fieldKey1) != null ? categories.get(i).get(fieldKey1).toString() : "0");
                amt2 = (categories.get(i).get(fieldKey2) != null ? categories.get(i).get(fieldKey2).toString() : "0");
                int iAmt1 = (int) Float.parseFloat(amt1);
                int iAmt2 = (int) Float.parseFloat(amt2);
                CategoryItem2 item = new CategoryItem2(categories.get(i).get("title").toString(), iAmt1, iAmt2);
                item.setId(categories.get(i).get("id").toString());
                items.add(item);
            }

            // Sum and Create Others item
            for (int i = limit; i < categories.size(); i++) {
                amt1 = (categories.get(i).get(fieldKey1) != null ? categories.get(i).get(fieldKey1).toString() : "0");
                amt2 = (categories.get(i).get(fieldKey2) != null ? categories.get(i).get(fieldKey2).toString() : "0");
                sumCurrent += (int) Float.parseFloat(amt1);
                sumPrevious += (int) Float.parseFloat(amt2);
            }

            // The "Others" slice is added only when there are more than five categories. Its id
            // "-1" does not come from any data row.
            CategoryItem2 item = new CategoryItem2("Others", sumCurrent, sumPrevious);
            item.setId("-1");
            if (categories.size() > limit) {
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Page 0 is the bar chart and page 1 the pie chart. Items are built inside getItem, so each
     * fragment reflects categories and the compare box at the moment it is created.
     */
    class ChartPagerAdapter extends FragmentStatePagerAdapter {
        public ChartPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch(position) {
                case 0:
                    return BarChartFragment.newInstance(
                            buildBarItems(),
                            compareCheckBox.isChecked());
                case 1:

                    // Keeps the newest pie fragment so onPageSelected can refresh it when it comes
                    // into view.
                    pieChartFragment = PieChartFragment.newInstance(
                            buildPieItems(),
                            compareCheckBox.isChecked());
                    return pieChartFragment;
                default:
                    // Not reached, since getCount reports only two pages.
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return "Page " + i;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object){
            // Marks every fragment as changed, so notifyDataSetChanged destroys and rebuilds them
            // instead of keeping stale charts.
            return POSITION_NONE;
        }
    }

    /**
     * Orders maps from largest to smallest by the integer part of the value under key, with a
     * missing value counting as 0. Values 10.9 and 10.2 both become 10 and compare equal, and the
     * stable Collections.sort keeps their earlier order.
     */
    class ValueComparator implements Comparator<Map<String, Object>> {
        private final String key;

        public ValueComparator(String key) {
            this.key = key;
        }

        @Override
        public int compare(Map<String, Object> first, Map<String, Object> second) {
            String amt1 = (first.get(key) != null ? first.get(key).toString() : "0");
            String amt2 = (second.get(key) != null ? second.get(key).toString() : "0");
            int iAmt1 = (int) Float.parseFloat(amt1);
            int iAmt2 = (int) Float.parseFloat(amt2);

            if (iAmt1 > iAmt2)
                return -1;
            else if (iAmt1 < iAmt2)
                return 1;
            else
                return 0;
        }
    }
}
