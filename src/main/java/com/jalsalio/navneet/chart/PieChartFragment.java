/*
 * Shows category counts as one or two pie charts from entries passed in the fragment's arguments:
 * current period and, in comparison mode, previous period. onCreateView sums the current and
 * previous counts. setupChart then builds each chart's slices as whole-number percents of the
 * matching total and styles the chart, picking values and layout by the chart view's id.
 * refreshChart repeats only that last step, using the stored entries and totals. The host must
 * implement ChartListener, though taps are not reported to it.
 */
package com.jalsalio.navneet.chart;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.CategoryItem2;

import java.util.ArrayList;

public class PieChartFragment extends Fragment {
    PieChart currentChart;
    boolean isCompare;
    PieChart previousChart;
    View scrollView;
    TextView noDataView;
    private ArrayList<CategoryItem2> entries = new ArrayList<>();
    /**
     * Sums of current and previous counts; after onCreateView each is at least 1 and serves as a
     * slice divisor.
     */
    int totalCurrent = 0;
    int totalPrevious = 0;

    /**
     * The view's id picks both the figures and the layout: the current chart gets 40 of extra top
     * offset for its top legend, the previous chart 40 at the bottom for its bottom legend.
     */
    private void setupChart(PieChart pieChart) {
        pieChart.setUsePercentValues(false);
        pieChart.setUsePercentValues(false);
        pieChart.getDescription().setEnabled(false);
        if (pieChart.getId() == R.id.pieChartCurrent) {
            pieChart.setExtraOffsets(5.0f, 40.0f, 5.0f, 5.0f);
        } else {
            pieChart.setExtraOffsets(5.0f, 0.0f, 5.0f, 40.0f);
        }
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setHoleRadius(20.0f);
        pieChart.setTransparentCircleRadius(22.0f);
        pieChart.setDrawCenterText(false);
        pieChart.setRotationAngle(0.0f);
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(true);
        // One slice per entry in list order, so colours and legend order follow the entries.
        ArrayList slices = new ArrayList();
        for (int i = 0; i < this.entries.size(); i++) {
            String label = "";
            float percent = 0.0f;
            CategoryItem2 categoryItem2 = this.entries.get(i);
            if (pieChart.getId() == R.id.pieChartCurrent) {
                // Integer division happens before the float cast: 3 of 12 gives 25.0 and 1 of 3
                // gives 33.0, so the slices sum to at most 100.
                percent = (float) ((categoryItem2.getCurrentCount() * 100) / this.totalCurrent);
                label = categoryItem2.getTitle() + " (" + categoryItem2.getCurrentCount() + ")";
            } else if (pieChart.getId() == R.id.pieChartPrevious) {
                percent = (float) ((categoryItem2.getPreviousCount() * 100) / this.totalPrevious);
                label = categoryItem2.getTitle() + " (" + categoryItem2.getPreviousCount() + ")";
            }
            slices.add(new PieEntry(percent, label));
        }
        PieDataSet dataSet = new PieDataSet(slices, "");
        dataSet.setSliceSpace(1.0f);
        dataSet.setSelectionShift(5.0f);
        // There are six fixed colours, which MPAndroidChart reuses in turn when a chart has more
        // slices.
        ArrayList colors = new ArrayList();
        colors.add(Integer.valueOf(Color.parseColor("#ff99cc00")));
        colors.add(Integer.valueOf(Color.parseColor("#ffff4444")));
        colors.add(Integer.valueOf(Color.parseColor("#ff33b5e5")));
        colors.add(Integer.valueOf(Color.parseColor("#ffffbb33")));
        colors.add(Integer.valueOf(Color.parseColor("#ffaa66cc")));
        colors.add(Integer.valueOf(Color.parseColor("#ffb2b2b2")));
        dataSet.setColors(colors);
        PieData pieData = new PieData(dataSet);
        // The values are already percents because setUsePercentValues is off; PercentFormatter
        // only formats them and appends "%".
        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextSize(11.0f);
        pieData.setValueTextColor(Color.WHITE);
        pieChart.setData(pieData);
        // Clears any slice highlight left from an earlier setup before the chart is redrawn.
        pieChart.highlightValues(null);
        pieChart.invalidate();
        pieChart.animateY(1000, Easing.EasingOption.EaseInOutCirc);
        Legend legend = pieChart.getLegend();
        if (pieChart.getId() == R.id.pieChartCurrent) {
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        } else {
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        }
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setWordWrapEnabled(true);
        legend.setDrawInside(true);
        legend.setXEntrySpace(10.0f);
        legend.setYEntrySpace(0.0f);
        legend.setYOffset(2.0f);
        // Slice names appear only in the legend, which is drawn inside the chart and wraps.
        pieChart.setDrawEntryLabels(false);
        // Applies only if entry labels are turned back on.
        pieChart.setEntryLabelColor(Color.RED);
        pieChart.setEntryLabelTextSize(12.0f);
    }

    /**
     * Uses the same argument keys as BarChartFragment, so both fragments can be built from one
     * entries list.
     */
    public static PieChartFragment newInstance(ArrayList<CategoryItem2> entries, boolean isCompare) {
        PieChartFragment pieChartFragment = new PieChartFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_compare", isCompare);
        bundle.putSerializable("chart_entries", entries);
        pieChartFragment.setArguments(bundle);
        return pieChartFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the host's type is checked; the listener itself is not kept.
        if (context instanceof ChartListener) {
            ChartListener chartListener = (ChartListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without arguments the fragment keeps its empty list with comparison off.
        if (getArguments() != null && getArguments() != null) {
            this.isCompare = getArguments().getBoolean("is_compare");
            this.entries = (ArrayList) getArguments().getSerializable("chart_entries");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Reset so that rebuilding the view does not add onto earlier sums.
        this.totalCurrent = 0;
        this.totalPrevious = 0;
        for (int i = 0; i < this.entries.size(); i++) {
            CategoryItem2 categoryItem2 = this.entries.get(i);
            this.totalCurrent += categoryItem2.getCurrentCount();
            this.totalPrevious += categoryItem2.getPreviousCount();
        }
        // A zero sum becomes 1 so the slice percents never divide by zero.
        if (this.totalCurrent <= 0) {
            this.totalCurrent = 1;
        }
        if (this.totalPrevious <= 0) {
            this.totalPrevious = 1;
        }
        View rootView = layoutInflater.inflate(R.layout.fragment_pie_chart, viewGroup, false);
        this.currentChart = (PieChart) rootView.findViewById(R.id.pieChartCurrent);
        this.previousChart = (PieChart) rootView.findViewById(R.id.pieChartPrevious);
        this.scrollView = rootView.findViewById(R.id.scrollChartView);
        this.noDataView = (TextView) rootView.findViewById(R.id.txtNodata);
        if (this.entries == null || this.entries.size() <= 0) {
            this.scrollView.setVisibility(View.GONE);
            this.noDataView.setVisibility(View.VISIBLE);
        } else {
            // A chart is filled only when its total is above 1, so a total of 0 (raised to 1) or
            // exactly 1 leaves that chart without data.
            if (this.totalCurrent > 1) {
                setupChart(this.currentChart);
            }
            // With comparison off, the previous chart is hidden and never set up.
            if (!this.isCompare) {
                this.previousChart.setVisibility(View.GONE);
            } else {
                this.previousChart.setVisibility(View.VISIBLE);
                if (this.totalPrevious > 1) {
                    setupChart(this.previousChart);
                }
            }
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Relies on onCreateView having run: it uses the views and totals set there and does not
     * recompute the totals, so changed counts keep the old divisors.
     */
    public void refreshChart() {
        if (this.entries == null || this.entries.size() <= 0) {
            this.scrollView.setVisibility(View.GONE);
            this.noDataView.setVisibility(View.VISIBLE);
            return;
        }
        if (this.totalCurrent > 1) {
            setupChart(this.currentChart);
        }
        if (!this.isCompare) {
            this.previousChart.setVisibility(View.GONE);
            return;
        }
        this.previousChart.setVisibility(View.VISIBLE);
        if (this.totalPrevious > 1) {
            setupChart(this.previousChart);
        }
    }
}
