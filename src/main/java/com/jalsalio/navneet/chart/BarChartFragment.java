/*
 * Draws a horizontal bar chart as a ListView, with one row per category, from entries passed in
 * the fragment's arguments. onCreateView first scans the entries for the largest and summed
 * current and previous counts. The row adapter then sizes each bar as a share of the largest count
 * and labels it with a percent of the total. With comparison on, every row also sizes a
 * previous-period bar. Tapping a row sends that category's name to the hosting activity, which
 * must implement ChartListener.
 */
package com.jalsalio.navneet.chart;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.utils.Utils;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.CategoryItem2;

import java.util.ArrayList;

public class BarChartFragment extends Fragment {
    LinearLayout chartContainer;
    /**
     * When true, each row shows and sizes the previous-period bar and its percent.
     */
    boolean isCompare;
    private ArrayList<CategoryItem2> entries = new ArrayList<>();
    private ChartListener listener;
    private ListView listView;
    TextView noDataView;
    /**
     * Largest and summed counts are recomputed on each onCreateView and read by BarAdapter; after
     * that scan both totals are at least 1.
     */
    int maxCurrent = 0;
    int totalCurrent = 0;
    int maxPrevious = 0;
    int totalPrevious = 0;
    /**
     * Display width in pixels, set while the list is built. BarAdapter reads it when rows are laid
     * out, after onCreateView has returned.
     */
    int screenWidth = 0;

    /**
     * Entries and mode go into the arguments Bundle so a fragment the system recreates gets them
     * back.
     */
    public static BarChartFragment newInstance(ArrayList<CategoryItem2> entries, boolean isCompare) {
        BarChartFragment barChartFragment = new BarChartFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_compare", isCompare);
        bundle.putSerializable("chart_entries", entries);
        barChartFragment.setArguments(bundle);
        return barChartFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ChartListener; any other host fails at attach with a
        // RuntimeException.
        if (context instanceof ChartListener) {
            this.listener = (ChartListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without arguments the fragment keeps its empty list with comparison off.
        if (getArguments() != null) {
            this.isCompare = getArguments().getBoolean("is_compare");
            this.entries = (ArrayList) getArguments().getSerializable("chart_entries");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Reset so that a second onCreateView, e.g. when the fragment's view is rebuilt, does not
        // add onto old sums.
        this.maxCurrent = 0;
        this.totalCurrent = 0;
        this.maxPrevious = 0;
        this.totalPrevious = 0;
        for (int i = 0; i < this.entries.size(); i++) {
            CategoryItem2 categoryItem2 = this.entries.get(i);
            this.totalCurrent += categoryItem2.getCurrentCount();
            this.totalPrevious += categoryItem2.getPreviousCount();
            if (categoryItem2.getCurrentCount() > this.maxCurrent) {
                this.maxCurrent = categoryItem2.getCurrentCount();
            }
            if (categoryItem2.getPreviousCount() > this.maxPrevious) {
                this.maxPrevious = categoryItem2.getPreviousCount();
            }
        }
        // The totals divide the percent labels, so a zero sum becomes 1; e.g. all-zero counts show
        // 0*100/1 = 0%.
        if (this.totalCurrent <= 0) {
            this.totalCurrent = 1;
        }
        if (this.totalPrevious <= 0) {
            this.totalPrevious = 1;
        }
        View rootView = layoutInflater.inflate(R.layout.fragment_bar_chart, viewGroup, false);
        this.chartContainer = (LinearLayout) rootView.findViewById(R.id.linChartView);
        this.noDataView = (TextView) rootView.findViewById(R.id.txtNodata);
        // With no entries the chart is hidden, the no-data text is shown and no adapter is set.
        if (this.entries == null || this.entries.size() <= 0) {
            this.chartContainer.setVisibility(View.GONE);
            this.noDataView.setVisibility(View.VISIBLE);
        } else {
            BarAdapter barAdapter = new BarAdapter();
            this.listView = (ListView) rootView.findViewById(R.id.listBarView);
            this.listView.setAdapter(barAdapter);
            // Row index i is also the entries index, because the adapter maps rows to entries one
            // to one.
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    BarChartFragment.this.listener.onBarSelected(BarChartFragment.this.entries.get(i).getCategoryName());
                }
            });
            Point point = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(point);
            this.screenWidth = point.x;
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener stops later callbacks from reaching a host the fragment has left.
        this.listener = null;
    }

    /**
     * Reads the fragment's entries, max, total and width fields directly, so it must be used only
     * after onCreateView has computed them.
     */
    class BarAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        public BarAdapter() {
            this.inflater = (LayoutInflater) BarChartFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return BarChartFragment.this.entries.size();
        }

        @Override
        public Object getItem(int i) {
            return Integer.valueOf(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The fresh holder is kept only for a newly inflated row; a recycled row returns its
            // tagged holder.
            BarViewHolder barViewHolder = new BarViewHolder();
            if (view == null) {
                view = this.inflater.inflate(R.layout.bar_list_item, null);
                // A failed lookup is logged, and the holder keeps null fields for whatever was not
                // found.
                try {
                    barViewHolder.titleView = (TextView) view.findViewById(R.id.txtCategoryTitle);
                    barViewHolder.currentPercentView = (TextView) view.findViewById(R.id.txtPercCur);
                    barViewHolder.previousPercentView = (TextView) view.findViewById(R.id.txtPercPre);
                    barViewHolder.previousContainer = (RelativeLayout) view.findViewById(R.id.relPreviousView);
                    barViewHolder.currentBar = (LinearLayout) view.findViewById(R.id.viewBarCurrent);
                    barViewHolder.previousBar = (LinearLayout) view.findViewById(R.id.viewBarPrevious);
                } catch (Exception e) {
                    Log.e("", "" + e.getMessage());
                }
                view.setTag(barViewHolder);
            } else {
                barViewHolder = (BarViewHolder) view.getTag();
            }
            CategoryItem2 categoryItem2 = BarChartFragment.this.entries.get(i);
            // E.g. title "Pens" with a current count of 7 renders "Pens" followed by a bold "
            // (7)".
            barViewHolder.titleView.setText(Html.fromHtml(categoryItem2.getTitle() + "<b> (" + categoryItem2.getCurrentCount() + ")</b>"));
            // Width left for a bar once 60dp of the row are taken off
            int barSpace = BarChartFragment.this.screenWidth - ((int) Utils.convertDpToPixel(60.0f));
            BarChartFragment barChartFragment = BarChartFragment.this;

            if (barChartFragment.isCompare) {
                // Clamped to 1 so that the division below is never by zero.
                int maxPrevious = barChartFragment.maxPrevious <= 0 ? 1 : barChartFragment.maxPrevious;
                barViewHolder.previousContainer.setVisibility(View.VISIBLE);
                // The share of the largest count is an integer percent before scaling: a previous
                // count of 3, a maximum of 8 and barSpace 1000 give 300/8 = 37, then 370 px.
                int previousWidth = (int) ((((float) ((categoryItem2.getPreviousCount() * 100) / maxPrevious)) * ((float) barSpace)) / 100.0f);
                // A zero count still draws a 2-pixel sliver, so every row shows a bar.
                if (previousWidth <= 0) {
                    previousWidth = 2;
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) barViewHolder.previousBar.getLayoutParams();
                layoutParams.width = previousWidth;
                barViewHolder.previousBar.setLayoutParams(layoutParams);
                // Integer percent of the total: 3 of 12 shows "25%". Truncation can leave the row
                // percents summing below 100.
                barViewHolder.previousPercentView.setText(String.valueOf((categoryItem2.getPreviousCount() * 100) / BarChartFragment.this.totalPrevious) + "%");
            }
            // The current bar uses the same integer-percent sizing and 2-pixel floor as the
            // previous bar.
            int maxCurrent = BarChartFragment.this.maxCurrent > 0 ? BarChartFragment.this.maxCurrent : 1;
            int currentCount = (int) ((((float) ((categoryItem2.getCurrentCount() * 100) / maxCurrent)) * ((float) barSpace)) / 100.0f);
            if (currentCount <= 0) {
                currentCount = 2;
            }
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) barViewHolder.currentBar.getLayoutParams();
            layoutParams2.width = currentCount;
            barViewHolder.currentBar.setLayoutParams(layoutParams2);
            barViewHolder.currentPercentView.setText(String.valueOf((categoryItem2.getCurrentCount() * 100) / BarChartFragment.this.totalCurrent) + "%");
            return view;
        }
    }

    private class BarViewHolder {
        public LinearLayout currentBar;
        public TextView currentPercentView;
        public LinearLayout previousBar;
        public RelativeLayout previousContainer;
        public TextView previousPercentView;
        public TextView titleView;

        private BarViewHolder() {
        }
    }
}
