/*
 * Shows report rows in a list, each with a header, five labelled brand figures and three targets
 * from a ReportRow. getView inflates mcc_summary_new only for new rows and stores a holder of nine
 * text views in the row's tag, so recycled rows are refilled without searching the layout. Each
 * brand line's visibility follows its own "Y" or "N" flag on the row, while the three target lines
 * are never hidden here.
 */
package com.jalsalio.navneet.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.ReportResponse.ReportRow;

import java.util.List;

public class SummaryAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Each adapter keeps its own inflater, taken from its activity.
     */
    private LayoutInflater inflater = null;
    private List<ReportRow> items = null;

    public SummaryAdapter(Activity a, List<ReportRow> p) {
        activity = a;
        items = p;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // Needs a non-null list from the constructor.
        return items.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        SummaryViewHolder holder = new SummaryViewHolder();

        // Only fresh rows get a holder tag, and every recycled row started here, so the cast below
        // finds a holder.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.mcc_summary_new, null);

            holder.headerView = (TextView) vi.findViewById(R.id.txtHeader);
            holder.brand1View = (TextView) vi.findViewById(R.id.txtBrand1);
            holder.brand2View = (TextView) vi.findViewById(R.id.txtBrand2);
            holder.brand3View = (TextView) vi.findViewById(R.id.txtBrand3);
            holder.brand4View = (TextView) vi.findViewById(R.id.txtBrand4);
            holder.brand5View = (TextView) vi.findViewById(R.id.txtBrand5);
            holder.target1View = (TextView) vi.findViewById(R.id.txtTarget1);
            holder.target2View = (TextView) vi.findViewById(R.id.txtTarget2);
            holder.target3View = (TextView) vi.findViewById(R.id.txtTarget3);

            vi.setTag(holder);
        } else
            holder = (SummaryViewHolder) vi.getTag();

        // Position must be below getCount, or List.get throws IndexOutOfBoundsException.
        ReportRow item = items.get(position);

        holder.headerView.setText(item.getHedText());

        // Each label is built with String.format; a youvapaper value of "12" shows "Youvapaper:
        // 12", while the HQ, Bosspaper and Sell labels put a space before the colon, as in "HQ :
        // 12".
        holder.brand1View.setText(String.format("Youvapaper: %s",item.getYouvapaper()));
        holder.brand2View.setText(String.format("Youvanonpaper: %s",item.getYouvanonpaper()));
        holder.brand3View.setText(String.format("HQ : %s",item.getHq()));
        holder.brand4View.setText(String.format("Bosspaper : %s",item.getBosspaper()));
        holder.brand5View.setText(String.format("Sell : %s",item.getSell()));
        holder.target1View.setText(String.format("Target 1: %s",item.getTrg1()));
        holder.target2View.setText(String.format("Target 2: %s",item.getTrg2()));
        holder.target3View.setText(String.format("Target 3: %s",item.getTrg3()));

        // Matched ignoring case, so "y" shows and "n" hides; any other value leaves the view as it
        // was, which on a recycled row is what the previous row set. Each visibility getter must
        // return non-null, since equalsIgnoreCase is called on it.
        if(item.getYouvapaperVisible().equalsIgnoreCase("Y")) {
            holder.brand1View.setVisibility(View.VISIBLE);
        } else if (item.getYouvapaperVisible().equalsIgnoreCase("N")) {
            holder.brand1View.setVisibility(View.GONE);
        }
        if(item.getYouvanonpaperVisible().equalsIgnoreCase("Y")) {
            holder.brand2View.setVisibility(View.VISIBLE);
        } else if (item.getYouvanonpaperVisible().equalsIgnoreCase("N")) {
            holder.brand2View.setVisibility(View.GONE);
        }
        if(item.getHqVisible().equalsIgnoreCase("Y")) {
            holder.brand3View.setVisibility(View.VISIBLE);
        } else if (item.getHqVisible().equalsIgnoreCase("N")) {
            holder.brand3View.setVisibility(View.GONE);
        }
        if(item.getBosspaperVisible().equalsIgnoreCase("Y")) {
            holder.brand4View.setVisibility(View.VISIBLE);
        } else if (item.getBosspaperVisible().equalsIgnoreCase("N")) {
            holder.brand4View.setVisibility(View.GONE);
        }
        if(item.getSellVisible().equalsIgnoreCase("Y")) {
            holder.brand5View.setVisibility(View.VISIBLE);
        } else if (item.getSellVisible().equalsIgnoreCase("N")) {
            holder.brand5View.setVisibility(View.GONE);
        }
        return vi;
    }

    /**
     * Holds the nine text views found once at inflation, so getView can refill recycled rows
     * directly.
     */
    public static class SummaryViewHolder {
        TextView headerView;
        TextView brand1View;
        TextView brand2View;
        TextView brand3View;
        TextView brand4View;
        TextView brand5View;
        TextView target1View;
        TextView target2View;
        TextView target3View;
    }

}
