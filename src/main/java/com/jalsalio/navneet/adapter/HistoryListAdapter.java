/*
 * Shows MTP history entries in a RecyclerView and filters them by year, month and code. items
 * holds the full list and filteredItems the entries on screen. filterHistory rebuilds
 * filteredItems from items and switches the hosting activity's empty view, which it reaches by
 * casting context to ViewMTPHistoryActivity. onBindViewHolder fills each card from a FieldDetails
 * entry, writing "-" for blank fields and tinting it by status. Card clicks go to the
 * HistoryActionListener with the entry's index in the full list.
 */
package com.jalsalio.navneet.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.layout.ViewMTPHistoryActivity;
import com.jalsalio.navneet.model.FieldDetails;
import com.jalsalio.navneet.util.HistoryActionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HistoryListAdapter extends RecyclerView.Adapter<HistoryListAdapter.HistoryViewHolder> {

    /**
     * Full data set that filters are applied to; indexes handed to the action listener point into
     * this list.
     */
    private List<FieldDetails> items = new ArrayList<>();

    /**
     * Entries currently displayed; getItemCount and onBindViewHolder use this list, so adapter
     * positions index it.
     */
    private List<FieldDetails> filteredItems = new ArrayList<>();
    private Context context;
    HistoryActionListener actionListener;

    public HistoryListAdapter(Context context, List<FieldDetails> list, HistoryActionListener actionListener) {
        this.items.addAll(list);
        this.filteredItems.addAll(list);
        // items is replaced by the caller's list, discarding the copy made above, while
        // filteredItems stays a separate copy. Later changes to the caller's list therefore reach
        // items but appear on screen only after filterHistory runs.
        this.items = list;
        this.context = context;
        this.actionListener = actionListener;
    }

    /**
     * Each holder gets its own inflated view_mtp_history_item; attachToRoot is false because
     * RecyclerView adds the view to parent itself.
     */
    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_mtp_history_item, parent, false);
        return new HistoryViewHolder(v);
    }


    @Override
    public int getItemCount() {
        if (this.filteredItems != null)
            return this.filteredItems.size();
        else return 0;
    }

    /**
     * Each filter is an exact string match, switched off by an empty string: year against
     * getValue, month against getUnit, and code against getCode + "/" + getType lowercased with
     * the default locale. code itself is not lowercased, so getCode "AB" with getType "Q1" gives
     * "ab/q1", which matches code "ab/q1" but never "AB/Q1". Any context other than
     * ViewMTPHistoryActivity throws ClassCastException at the first empty-view call.
     */
    public void filterHistory(String year, String month, String code) {
        filteredItems.clear();
        // With all three filters empty, every entry is restored and the empty view hidden, even
        // when items itself is empty.
        if (year.equals("") && month.equals("") && code.equals("")) {
            ((ViewMTPHistoryActivity) this.context).hideEmptyView();
            filteredItems.addAll(items);
        } else {
            for (int i = 0; i < items.size(); i++) {
                // monthCode is built for every entry, but only the branches that test code use it.
                String monthCode = items.get(i).getCode() + "/" + items.get(i).getType();
                // Branches run from most filters to fewest, so each combination of non-empty
                // filters reaches exactly one branch and every filter that is set must match.
                if (year != null && !year.equals("") && month != null && !month.equals("") && code != null && !code.equals("")) {
                    if (items.get(i).getValue().equals(year) && items.get(i).getUnit().equals(month) &&
                            (monthCode.toLowerCase(Locale.getDefault())).equals(code)) {
                        filteredItems.add(items.get(i));
                        if (filteredItems != null && filteredItems.size() > 0) {
                            ((ViewMTPHistoryActivity) this.context).hideEmptyView();
                        }
                    } else {
                        // A mismatch shows the empty view only while no entry has matched so far;
                        // once one has, the view stays hidden.
                        if (filteredItems != null && filteredItems.size() > 0) {
                            ((ViewMTPHistoryActivity) this.context).hideEmptyView();
                        } else {
                            ((ViewMTPHistoryActivity) this.context).showEmptyView();
                        }
                    }
                } else if (year != null && !year.equals("") && month != null && !month.equals("")) {
                    if (items.get(i).getValue().equals(year) && items.get(i).getUnit().equals(month)) {
                        filteredItems.add(items.get(i));
                        if (filteredItems != null && filteredItems.size() > 0) {
                            ((ViewMTPHistoryActivity) this.context).hideEmptyView();
                        }
                    } else {
                        if (filteredItems != null && filteredItems.size() > 0) {
                            ((ViewMTPHistoryActivity) this.context).hideEmptyView();
                        } else {
                            ((ViewMTPHistoryActivity) this.context).showEmptyView();
                        }
                    }
                } else if (month != null && !month.equals("") && code != null && !code.equals("")) {
                    // This branch and the single-filter branches below only ever hide the empty
                    // view. With no match, the empty view is shown after the loop.
                    if (items.get(i).getUnit().equals(month) && (monthCode.toLowerCase(Locale.getDefault())).equals(code)) {
                        filteredItems.add(items.get(i));
                        if (filteredItems != null && filteredItems.size() > 0) {
                            ((ViewMTPHistoryActivity) this.context).hideEmptyView();
                        }
                    }
                } else if (year != null && !year.equals("") && code != null && !code.equals("")) {
                    if (items.get(i).getValue().equals(year) && (monthCode.toLowerCase(Locale.getDefault())).equals(code)) {
                        filteredItems.add(items.get(i));
                        if (filteredItems != null && filteredItems.size() > 0) {
                            ((ViewMTPHistoryActivity) this.context).hideEmptyView();
                        }
                    } else {
                        if (filteredItems != null && filteredItems.size() > 0) {
                            ((ViewMTPHistoryActivity) this.context).hideEmptyView();
                        } else {
                            ((ViewMTPHistoryActivity) this.context).showEmptyView();
                        }
                    }
                } else if (year != null && !year.equals("")) {
                    if (items.get(i).getValue().equals(year)) {
                        filteredItems.add(items.get(i));
                        if (filteredItems != null && filteredItems.size() > 0) {
                            ((ViewMTPHistoryActivity) this.context).hideEmptyView();
                        }
                    }
                } else if (month != null && !month.equals("")) {
                    if (items.get(i).getUnit().equals(month)) {
                        filteredItems.add(items.get(i));
                        if (filteredItems != null && filteredItems.size() > 0) {
                            ((ViewMTPHistoryActivity) this.context).hideEmptyView();
                        }
                    }
                } else if (code != null && !code.equals("")) {
                    // As in the other branches, monthCode is lowercased before comparing with code.
                    if (monthCode.toLowerCase(Locale.getDefault()).equals(code)) {
                        filteredItems.add(items.get(i));
                        if (filteredItems != null && filteredItems.size() > 0) {
                            ((ViewMTPHistoryActivity) this.context).hideEmptyView();
                        }
                    }
                }
            }
            if (filteredItems.isEmpty())
                ((ViewMTPHistoryActivity) this.context).showEmptyView();
        }
        // filteredItems was rebuilt in place, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final HistoryViewHolder holder, final int pos) {
        // Each text below falls back to "-" when its FieldDetails getter returns null or an empty
        // string.
        FieldDetails data = filteredItems.get(pos);
        String value = data.getLabel();
        if (value != null && !data.getLabel().equals(""))
            holder.mccDate.setText(data.getLabel());
        else
            holder.mccDate.setText("-");
        if (data.getNote() != null && !data.getNote().equals(""))
            holder.header.setText(data.getNote());
        else
            holder.header.setText("-");
        if (data.getValue() != null && !data.getValue().equals(""))
            holder.empName.setText(data.getValue());
        else
            holder.empName.setText("-");
        if (data.getType() != null && !data.getType().equals(""))
            holder.mtpYear.setText(data.getType());
        else
            holder.mtpYear.setText("-");
        if (data.getCode() != null && !data.getCode().equals(""))
            holder.mtpMonth.setText(data.getCode());
        else
            holder.mtpMonth.setText("-");
        if (data.getDescription() != null && !data.getDescription().equals(""))
            holder.submitDate.setText(data.getDescription());
        else
            holder.submitDate.setText("-");
        if (data.getUnit() != null && !data.getUnit().equals(""))
            holder.status.setText(data.getUnit());
        else
            holder.status.setText("-");
        if (data.getCategory() != null && !data.getCategory().equals(""))
            holder.approvedDate.setText(data.getCategory());
        else
            holder.approvedDate.setText("-");
        // Background colour follows the status in getUnit. Any other status keeps the layout's
        // original background.
        holder.filterLayout.setBackground(holder.defaultBackground != null ? holder.defaultBackground.newDrawable() : null);
        // The background reset just above matters because holders are recycled; without it, a row
        // could keep the colour of the entry bound to it before. Status matches are exact and
        // case-sensitive.
        if (data.getUnit() != null && !data.getUnit().equals("")) {
            if (data.getUnit().equals("Approved"))
                holder.filterLayout.setBackgroundColor(this.context.getResources().getColor(R.color.lightgreen));
            else if (data.getUnit().equals("Resubmitted For Approval"))
                holder.filterLayout.setBackgroundColor(this.context.getResources().getColor(R.color.springgreen));
            else if (data.getUnit().equals("Send For Approval"))
                holder.filterLayout.setBackgroundColor(this.context.getResources().getColor(R.color.lightred));
        }
        // indexOf returns the first entry in items equal to the clicked one, so duplicates report
        // the earliest index, and -1 comes back if the entry is no longer in items.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos is the index into filteredItems at bind time; the listener gets that item's
                // index in the full list.
                actionListener.onHistoryItemClick(holder, items.indexOf(filteredItems.get(pos)));
            }
        });

        // Lets code that holds only the row view reach its holder through the tag.
        holder.itemView.setTag(holder);
    }

    /**
     * Looks up the card's views once per holder; onBindViewHolder only writes to them.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView mccDate,empName,mtpYear,mtpMonth,
                submitDate,status,approvedDate,header;
        CardView card;
        /**
         * Root of the card whose background onBindViewHolder resets and tints.
         */
        RelativeLayout filterLayout;
        Drawable.ConstantState defaultBackground;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            mccDate = (TextView) this.itemView.findViewById(R.id.tv_mcc_date);
            empName = (TextView) this.itemView.findViewById(R.id.tv_emp_name);
            mtpYear = (TextView) this.itemView.findViewById(R.id.tv_mtp_year);
            mtpMonth = (TextView) this.itemView.findViewById(R.id.tv_mtp_month);
            submitDate = (TextView) this.itemView.findViewById(R.id.tv_submit_date);
            status = (TextView) this.itemView.findViewById(R.id.tv_status);
            approvedDate = (TextView) this.itemView.findViewById(R.id.tv_approved_date);
            header = (TextView) itemView.findViewById(R.id.tv_header);

            card = (CardView) this.itemView.findViewById(R.id.cv_mtp_history);
            filterLayout = this.itemView.findViewById(R.id.filterUI);
            // Keeps the ConstantState rather than the Drawable so each bind can make a fresh copy
            // with newDrawable. It is null when the layout has no background, and binds then clear
            // the background.
            defaultBackground = filterLayout.getBackground() != null ? filterLayout.getBackground().getConstantState() : null;
        }
    }
}
