/*
 * Shows sales from the graph_data table as a bar chart and a pie chart, grouped by route,
 * retailer, category or product, with current and previous-year figures. onCreate reads the
 * drill-down level, the grouping and the earlier selections from Intent extras. It builds a
 * parameterized GROUP BY query, sorts the rows largest first and hands them to a two-page
 * ViewPager whose adapter builds each chart fragment from the shared rows list. A selection
 * reported through onBarSelected starts a new instance of this same activity one level deeper,
 * carrying every earlier filter plus the chosen id. The amount/quantity toggle re-sorts the rows,
 * and both that toggle and the compare checkbox rebuild the pages through reloadData.
 */
package com.jalsalio.navneet.layout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.chart.BarChartFragment;
import com.jalsalio.navneet.chart.ChartListener;
import com.jalsalio.navneet.chart.PieChartFragment;
import com.jalsalio.navneet.model.CategoryItem2;
import com.jalsalio.navneet.util.DatabaseHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class SE360GraphActivity extends androidx.fragment.app.FragmentActivity implements ChartListener {

    /**
     * Drill-down depth: a screen at LEVEL_n is filtered by n-1 earlier selections, which onCreate
     * reads from the extras.
     */
    public static int LEVEL_1 = 1;
    public static int LEVEL_2 = 2;
    public static int LEVEL_3 = 3;
    public static int LEVEL_4 = 4;

    /**
     * Dimension the rows are grouped and labelled by; onCreate maps each one to its label and id
     * columns, e.g. TYPE_RETAILER to out and outid.
     */
    public static int TYPE_ROUTE = 1;
    public static int TYPE_CATEGORY = 2;
    public static int TYPE_PRODUCT = 3;
    public static int TYPE_RETAILER = 4;

    private Header headerView = null;
    private ViewPager chartPager;
    private Button barChartButton;
    private Button pieChartButton;
    private Button amtButton;
    private Button qtyButton;
    private TextView currentTotalView;
    private TextView previousTotalView;
    private CheckBox compareCheck = null;
    private LinearLayout criteriaLayout;
    /**
     * One map per grouped query row, keyed by the column aliases of the SELECT in onCreate, with
     * numbers held as strings; both chart builders and the sort read this list.
     */
    private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

    /**
     * Column names chosen from viewType in onCreate: labelKey gives each chart item its text, and
     * idKey gives its id, the GROUP BY column and the filter column passed on when drilling down.
     */
    String labelKey = "";
    String idKey = "";

    /**
     * Column and value pairs of the earlier selections, filled from extras only up to the current
     * level and otherwise left empty.
     */
    String firstFilterBy = "";
    String firstFilterId = "";
    String secondFilterBy = "";
    String secondFilterId = "";
    String thirdFilterBy = "";
    String thirdFilterId = "";

    private int viewType = TYPE_ROUTE;
    private int viewLevel = LEVEL_1;
    /**
     * True when charts and sorting use qty and prv_qty, false when they use amt and prv_amt.
     */
    private boolean qtyMode = false;

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Keeps the chart toggle buttons in step with the shown page.
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                highlightToggle(barChartButton);
            } else if (position == 1) {
                highlightToggle(pieChartButton);
                // pieChartFragment is assigned only when the adapter builds page 1, so it can
                // still be null here.
                if (pieChartFragment != null) {
                    pieChartFragment.refreshChart();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(
                int position, float positionOffset, int positionOffsetPixels) {
        }
    };


    /**
     * Turns every row into a bar item for the active mode and, as a side effect, writes both
     * totals into the header views. Item values are truncated to int while the totals add the full
     * float, so rows of 12.7 and 3.6 give bars 12 and 3 but a total of 16.3. A missing value
     * counts as 0; a non-numeric string throws NumberFormatException.
     */
    private ArrayList<CategoryItem2> buildBarItems() {
        ArrayList<CategoryItem2> result = new ArrayList<CategoryItem2>();
        String currentValueKey;
        String previousValueKey;
        if (qtyMode) {
            currentValueKey = "qty";
            previousValueKey = "prv_qty";
        } else {
            currentValueKey = "amt";
            previousValueKey = "prv_amt";
        }
        Double currentTotal = 0.0, previousTotal = 0.0;
        if (rows != null && rows.size() > 0) {
            for (int i = 0; i < rows.size(); i++) {
                String currentValueStr = "0";
                String previousValueStr = "0";

                if (rows.get(i).get(currentValueKey) != null) {
                    currentValueStr = rows.get(i).get(currentValueKey);
                }
                if (rows.get(i).get(previousValueKey) != null) {
                    previousValueStr = rows.get(i).get(previousValueKey);
                }
                int currentValue = (int) Float.parseFloat(currentValueStr);
                int previousValue = (int) Float.parseFloat(previousValueStr);
                currentTotal = currentTotal + Float.parseFloat(currentValueStr);
                previousTotal = previousTotal + Float.parseFloat(previousValueStr);

                CategoryItem2 item = new CategoryItem2(rows.get(i).get(labelKey), currentValue, previousValue);
                item.setId(rows.get(i).get(idKey));
                result.add(item);
            }
        }
        DecimalFormat df = new DecimalFormat("0.0");
        currentTotalView.setText("C.Year: " + df.format(currentTotal));
        previousTotalView.setText("P.Year: " + df.format(previousTotal));
        // INVISIBLE rather than GONE keeps the previous-year total's space in the layout while
        // comparison is off.
        if (!compareCheck.isChecked()) {
            previousTotalView.setVisibility(View.INVISIBLE);
        } else {
            previousTotalView.setVisibility(View.VISIBLE);
        }
        return result;
    }

    /**
     * Builds at most six slices: the first five rows in list order, then one Others slice with id
     * -1 summing the rest. With seven rows valued 50, 40, 30, 20, 10, 5 and 3, the slices are 50,
     * 40, 30, 20, 10 and Others 8. A null or empty list yields an empty result.
     */
    private ArrayList<CategoryItem2> buildPieItems() {
        ArrayList<CategoryItem2> result = new ArrayList<CategoryItem2>();
        String currentValueKey;
        String previousValueKey;
        if (qtyMode) {
            currentValueKey = "qty";
            previousValueKey = "prv_qty";
        } else {
            currentValueKey = "amt";
            previousValueKey = "prv_amt";
        }

        if (rows != null && rows.size() > 0) {
            int importantValue = 0;
            int importantPreviousValue = 0;
            // Rows are sorted descending under the key in use, in onCreate and again whenever the
            // mode is toggled, so these five are the largest under the current key.
            for (int i = 0; i < rows.size() && i < 5; i++) {
                String currentValueStr = "0";
                String previousValueStr = "0";

                if (rows.get(i).get(currentValueKey) != null) {
                    currentValueStr = rows.get(i).get(currentValueKey);
                }
                if (rows.get(i).get(previousValueKey) != null) {
                    previousValueStr = rows.get(i).get(previousValueKey);
                }
                int currentValue = (int) Float.parseFloat(currentValueStr);
                int previousValue = (int) Float.parseFloat(previousValueStr);

                CategoryItem2 item = new CategoryItem2(rows.get(i).get(labelKey), currentValue, previousValue);
                item.setId(rows.get(i).get(idKey));
                result.add(item);
            }

            // Values are truncated to int before being summed, so two rows of 2.9 add up to 4, not
            // 5.8.
            for (int i = 5; i < rows.size(); i++) {
                String currentValueStr = "0";
                String previousValueStr = "0";

                if (rows.get(i).get(currentValueKey) != null) {
                    currentValueStr = rows.get(i).get(currentValueKey);
                }
                if (rows.get(i).get(previousValueKey) != null) {
                    previousValueStr = rows.get(i).get(previousValueKey);
                }
                int currentValue = (int) Float.parseFloat(currentValueStr);
                int previousValue = (int) Float.parseFloat(previousValueStr);
                importantValue += currentValue;
                importantPreviousValue += previousValue;
            }
            // Everything past the top five is summed into one slice.
            CategoryItem2 item = new CategoryItem2("Others", importantValue, importantPreviousValue);
            // The Others item is appended only when there are more than five rows.
            item.setId("-1");
            if (rows.size() > 5) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Relies on getItemPosition returning POSITION_NONE, so both fragments are created again and
     * the builders rerun with the current rows, qtyMode and compare state.
     */
    private void reloadData() {
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Serves position 0 as the bar chart and position 1 as the pie chart; each getItem call builds
     * a fresh fragment from rows as they are at that moment.
     */
    class ChartPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        public ChartPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0: {
                    return BarChartFragment.newInstance(buildBarItems(), compareCheck.isChecked());
                }
                case 1: {
                    // Kept in a field so onPageSelected can ask the shown pie chart to refresh.
                    pieChartFragment = PieChartFragment.newInstance(buildPieItems(), compareCheck.isChecked());
                    return pieChartFragment;
                }
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Page " + position;
        }

        @Override
        public int getCount() {
            // Two pages, matching the positions checked in onPageSelected and btnChartToggle.
            return 2;
        }

        // -2 (POSITION_NONE) makes the pager rebuild its pages on reload.
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }
    }

    /**
     * Offers the two target dimensions for a level-1 drill-down and starts a level-2 screen
     * filtered by the chosen item. The which index follows the labels passed by onBarSelected:
     * from routes, 0 is Retailer and 1 is Category; from categories or products, 0 is Route and 1
     * is Retailer.
     */
    private void showLevelPicker(CharSequence[] data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(data, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(SE360GraphActivity.this, SE360GraphActivity.class);
                intent.putExtra("compare", compareCheck.isChecked());
                intent.putExtra("is_qty", qtyMode);
                // The current grouping column and the chosen id become the next screen's first
                // filter; selectedFilterId is read when an entry is clicked, not when the dialog
                // is built.
                intent.putExtra("filter_by", idKey);
                intent.putExtra("filter_id", selectedFilterId);

                if (viewLevel == LEVEL_1) {
                    intent.putExtra("view_level", LEVEL_2);

                    if (viewType == TYPE_ROUTE) {
                        if (which == 0) {
                            intent.putExtra("view_type", TYPE_RETAILER);
                        } else {
                            intent.putExtra("view_type", TYPE_CATEGORY);
                        }
                    } else if (viewType == TYPE_CATEGORY || viewType == TYPE_PRODUCT) {
                        if (which == 0) {
                            intent.putExtra("view_type", TYPE_ROUTE);
                        } else {
                            intent.putExtra("view_type", TYPE_RETAILER);
                        }
                    }
                    // Nothing is started unless this screen is at level 1.
                    startActivity(intent);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Fills the given chart button and outlines the other one; a view that is neither button
     * changes nothing.
     */
    private void highlightToggle(View view) {
        if (view.getId() == barChartButton.getId()) {
            barChartButton.setTextColor(Color.WHITE);
            barChartButton.setBackgroundResource(R.drawable.btn_bg_fill_left_round_corner);
            pieChartButton.setTextColor(getResources().getColor(R.color.app_btn_bg));
            pieChartButton.setBackgroundResource(R.drawable.btn_bg_border_right_round_corner);
        } else if (view.getId() == pieChartButton.getId()) {
            barChartButton.setTextColor(getResources().getColor(R.color.app_btn_bg));
            barChartButton.setBackgroundResource(R.drawable.btn_bg_border_left_round_corner);
            pieChartButton.setTextColor(Color.WHITE);
            pieChartButton.setBackgroundResource(R.drawable.btn_bg_fill_right_round_corner);
        }
    }

    /**
     * Id of the last selected item, stored by onBarSelected so the picker dialog's click handler
     * can read it later.
     */
    String selectedFilterId = "";

    @Override
    public void onBarSelected(String filterKey) {
        selectedFilterId = filterKey;
        if (viewLevel == LEVEL_1) {
            if (viewType == TYPE_ROUTE) {
                showLevelPicker(new CharSequence[]{"Retailer", "Category"});
            } else if (viewType == TYPE_CATEGORY) {
                showLevelPicker(new CharSequence[]{"Route", "Retailer"});
            } else if (viewType == TYPE_PRODUCT) {
                showLevelPicker(new CharSequence[]{"Route", "Retailer"});
            }
        } else if (viewLevel == LEVEL_2) {
            Intent intent = new Intent(SE360GraphActivity.this, SE360GraphActivity.class);
            intent.putExtra("view_level", LEVEL_3);
            intent.putExtra("compare", compareCheck.isChecked());
            intent.putExtra("is_qty", qtyMode);

            // Earlier selections are copied forward unchanged so the next screen's query keeps
            // every filter.
            intent.putExtra("filter_by", firstFilterBy);
            intent.putExtra("filter_id", firstFilterId);

            intent.putExtra("filter_by_level_2", idKey);
            intent.putExtra("filter_id_level_2", selectedFilterId);

            // Each grouping moves to the next dimension: route to retailer, retailer to category,
            // category to product.
            if (viewType == TYPE_ROUTE) {
                intent.putExtra("view_type", TYPE_RETAILER);
            } else if (viewType == TYPE_RETAILER) {
                intent.putExtra("view_type", TYPE_CATEGORY);
            } else if (viewType == TYPE_CATEGORY) {
                intent.putExtra("view_type", TYPE_PRODUCT);
            }

            startActivity(intent);
        } else if (viewLevel == LEVEL_3 && viewType == TYPE_CATEGORY) {
            Intent intent = new Intent(SE360GraphActivity.this, SE360GraphActivity.class);
            intent.putExtra("view_level", LEVEL_4);
            intent.putExtra("view_type", TYPE_PRODUCT);
            intent.putExtra("compare", compareCheck.isChecked());
            intent.putExtra("is_qty", qtyMode);

            intent.putExtra("filter_by", firstFilterBy);
            intent.putExtra("filter_id", firstFilterId);

            intent.putExtra("filter_by_level_2", secondFilterBy);
            intent.putExtra("filter_id_level_2", secondFilterId);

            // The third filter is this screen's grouping column with the chosen id, giving the
            // level-4 product screen three conditions in its WHERE clause.
            intent.putExtra("filter_by_level_3", idKey);
            intent.putExtra("filter_id_level_3", selectedFilterId);

            startActivity(intent);
        }
    }


    /**
     * Rebuilds both charts so the compare flag passed to the fragments and the previous-total
     * visibility follow the checkbox.
     */
    public void btnCheckClicked(View view) {
        reloadData();
    }

    /**
     * Shows or hides the criteria panel for the expand button and swaps its arrow icon to match;
     * GONE also frees the panel's space.
     */
    public void btnClicked(View view) {
        if (view.getId() == R.id.btnExpandCollapse) {
            if (criteriaLayout.getVisibility() == View.VISIBLE) {
                criteriaLayout.setVisibility(View.GONE);
                ((ImageButton) view).setBackgroundResource(R.drawable.ic_expand_more_down);
            } else {
                criteriaLayout.setVisibility(View.VISIBLE);
                ((ImageButton) view).setBackgroundResource(R.drawable.up_arrow_black);
            }
        }
    }

    ChartPagerAdapter pagerAdapter;

    PieChartFragment pieChartFragment;

    /**
     * Switches page only when the chosen chart is not already shown; setCurrentItem then fires
     * onPageSelected, which highlights the button again and, for the pie page, refreshes it.
     */
    public void btnChartToggle(View view) {
        if (view.getId() == barChartButton.getId()) {
            if (chartPager.getCurrentItem() != 0) {
                highlightToggle(view);
                chartPager.setCurrentItem(0);
            }
        } else if (view.getId() == pieChartButton.getId()) {
            if (chartPager.getCurrentItem() != 1) {
                highlightToggle(view);
                chartPager.setCurrentItem(1);
            }
        }
    }

    /**
     * Order matters here: updateTypeView sets qtyMode first, so the sort uses the new key, and the
     * rebuild then reads the re-sorted rows. Sorting first would order the pie's top five by the
     * old measure.
     */
    public void btnTypeToggle(View view) {
        updateTypeView(view);
        Collections.sort(rows, new SortKeyComparator(qtyMode ? "qty" : "amt"));
        reloadData();
    }

    /**
     * Sets qtyMode from the given button and styles the pair; it neither sorts nor reloads, so
     * onCreate can call it before any data exists.
     */
    public void updateTypeView(View view) {
        if (view.getId() == amtButton.getId()) {
            qtyMode = false;
            amtButton.setTextColor(Color.WHITE);
            amtButton.setBackgroundResource(R.drawable.btn_bg_fill_left_round_corner);
            qtyButton.setTextColor(getResources().getColor(R.color.app_btn_bg));
            qtyButton.setBackgroundResource(R.drawable.btn_bg_border_right_round_corner);
        } else if (view.getId() == qtyButton.getId()) {
            qtyMode = true;
            amtButton.setTextColor(getResources().getColor(R.color.app_btn_bg));
            amtButton.setBackgroundResource(R.drawable.btn_bg_border_left_round_corner);
            qtyButton.setTextColor(Color.WHITE);
            qtyButton.setBackgroundResource(R.drawable.btn_bg_fill_right_round_corner);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_360_graph_se);

        headerView = (Header) findViewById(R.id.headerRetailer);
        headerView.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);

        criteriaLayout = (LinearLayout) findViewById(R.id.linCriteriaView);

        barChartButton = (Button) findViewById(R.id.btnBarChart);
        pieChartButton = (Button) findViewById(R.id.btnPeiChart);
        amtButton = (Button) findViewById(R.id.btnAmt);
        qtyButton = (Button) findViewById(R.id.btnQty);
        currentTotalView = (TextView) findViewById(R.id.txtTotalCur);
        previousTotalView = (TextView) findViewById(R.id.txtTotalPre);
        compareCheck = (CheckBox) findViewById(R.id.ckCompare);

        chartPager = (ViewPager) findViewById(R.id.chartPager);
        chartPager.addOnPageChangeListener(pageChangeListener);


        try {
            String titileStr = "360 View";
            compareCheck.setChecked(this.getIntent().getBooleanExtra("compare", false));
            qtyMode = this.getIntent().getBooleanExtra("is_qty", false);
            updateTypeView(qtyMode ? qtyButton : amtButton);
            viewType = this.getIntent().getIntExtra("view_type", TYPE_ROUTE);
            viewLevel = this.getIntent().getIntExtra("view_level", LEVEL_1);
            // The checks are cumulative, so a level-4 screen reads all three filter pairs, level 3
            // reads two and level 2 reads one.
            if (viewLevel >= LEVEL_4) {
                thirdFilterBy = this.getIntent().getStringExtra("filter_by_level_3");
                thirdFilterId = this.getIntent().getStringExtra("filter_id_level_3");
            }
            if (viewLevel >= LEVEL_3) {
                secondFilterBy = this.getIntent().getStringExtra("filter_by_level_2");
                secondFilterId = this.getIntent().getStringExtra("filter_id_level_2");
            }
            if (viewLevel >= LEVEL_2) {
                firstFilterBy = this.getIntent().getStringExtra("filter_by");
                firstFilterId = this.getIntent().getStringExtra("filter_id");
            }
            if (viewType == TYPE_ROUTE) {
                labelKey = "rt";
                idKey = "rtid";
                titileStr = "Route";
            } else if (viewType == TYPE_RETAILER) {
                labelKey = "out";
                idKey = "outid";
                titileStr = "Retailer";
            } else if (viewType == TYPE_CATEGORY) {
                labelKey = "cat";
                idKey = "cid";
                titileStr = "Category";
            } else if (viewType == TYPE_PRODUCT) {
                labelKey = "prd";
                idKey = "pid";
                titileStr = "Product";
            }
            DatabaseHelper datasource = DatabaseHelper.getInstance(this);
            datasource.open();
            // At level 1 there is no WHERE clause, so the sums cover the whole table.
            String dataQuery = "SELECT rtid, rt, outid, out, cid, cat, pid, prd, SUM(qty) qty, SUM(amt) amt, SUM(prv_qty) prv_qty, SUM(prv_amt) prv_amt "
                    + "FROM graph_data ";
            ArrayList<String> queryArgs = new ArrayList<String>();
            if (viewLevel >= LEVEL_2) {
                // Each level adds one equality condition. The column name goes through
                // filterColumn because identifiers cannot be bound, while the id values go in as ?
                // arguments in the same order. At level 3 with rtid then cid, the clause reads
                // WHERE rtid = ? AND cid = ?.
                dataQuery = "SELECT rtid, rt, outid, out, cid, cat, pid, prd, SUM(qty) qty, SUM(amt) amt, SUM(prv_qty) prv_qty, SUM(prv_amt) prv_amt "
                        + "FROM graph_data  WHERE " + filterColumn(firstFilterBy) + " = ?";
                queryArgs.add(String.valueOf(firstFilterId));
            }
            if (viewLevel >= LEVEL_3) {
                dataQuery += " AND " + filterColumn(secondFilterBy) + " = ?";
                queryArgs.add(String.valueOf(secondFilterId));
            }
            if (viewLevel >= LEVEL_4) {
                dataQuery += " AND " + filterColumn(thirdFilterBy) + " = ?";
                queryArgs.add(String.valueOf(thirdFilterId));
            }
            // Grouping by the id column sums qty, amt and their previous-year values per route,
            // retailer, category or product.
            dataQuery += " GROUP BY " + idKey;

            Log.d("SE360GraphActivity", "Data Query: " + dataQuery);


            // Passes null rather than an empty array when there are no arguments.
            rows = datasource.queryRows(dataQuery, queryArgs.isEmpty() ? null : queryArgs.toArray(new String[0]));

            // The initial sort key comes from the mode passed in. Toggling re-sorts with the new
            // key.
            Comparator<Map<String, String>> comparator = new SE360GraphActivity.SortKeyComparator(qtyMode ? "qty" : "amt");
            Collections.sort(rows, comparator);

            // The adapter is created only after rows are loaded and sorted, since its fragments
            // read rows when built.
            pagerAdapter = new ChartPagerAdapter(getSupportFragmentManager());

            chartPager.setAdapter(pagerAdapter);

            headerView.attachActivity(this, null, "Back", "", titileStr);
        } catch (Exception e) {
            Log.e("SE360GraphActivity", "onCreate > Exception : " + e);
        }

        System.gc();
    }

    /**
     * Admits only the four id columns as filter column names and throws IllegalArgumentException
     * for anything else, null included.
     */
    private static String filterColumn(String column) {
        if ("rtid".equals(column) || "outid".equals(column) || "cid".equals(column) || "pid".equals(column)) {
            return column;
        }
        throw new IllegalArgumentException("Unknown filter column: " + column);
    }

    /**
     * Orders rows by the integer part of the chosen key, largest first, counting a missing value
     * as 0. Because of the truncation, 12.3 and 12.9 compare equal, and since Collections.sort is
     * stable, such ties keep their query order.
     */
    class SortKeyComparator implements Comparator<Map<String, String>> {
        private final String sortKey;

        public SortKeyComparator(String sortKey) {
            this.sortKey = sortKey;
        }

        @Override
        public int compare(Map<String, String> o1, Map<String, String> o2) {
            String currentValueStr1 = "0";
            String currentValueStr2 = "0";

            if (o1.get(sortKey) != null) {
                currentValueStr1 = o1.get(sortKey);
            }
            if (o2.get(sortKey) != null) {
                currentValueStr2 = o2.get(sortKey);
            }

            int currentValue1 = (int) Float.parseFloat(currentValueStr1);
            int currentValue2 = (int) Float.parseFloat(currentValueStr2);

            if (currentValue1 > currentValue2) {
                return -1;
            } else if (currentValue1 < currentValue2) {
                return 1;
            }
            return 0;
        }
    }
}
