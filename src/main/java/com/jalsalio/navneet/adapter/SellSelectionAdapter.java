/*
 * Shows a toggleable list of StatusRecord rows, each with its title and a circle drawable marking
 * whether the record is active. Tapping a row flips that record's active flag in place and redraws
 * the list, so the selection lives in the records themselves. getItems returns that same list,
 * letting callers read which records are active.
 */
package com.jalsalio.navneet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.StatusRecord;
import com.jalsalio.navneet.util.SellClickHandler;

import java.util.ArrayList;
import java.util.List;

public class SellSelectionAdapter extends RecyclerView.Adapter<SellSelectionAdapter.SellSelectionViewHolder> {

    private SellSelectionCallback callback;
    /**
     * Replaced by the constructor's list; getItemCount counts a null list as empty.
     */
    private List<StatusRecord> items = new ArrayList<>();
    SellClickHandler clickHandler;

    public SellSelectionAdapter(Context c, List<StatusRecord> myDataset) {
        this.items = myDataset;
        this.clickHandler = clickHandler;
        this.callback = callback;
    }

    public static class SellSelectionViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText, categoryText;
        private RelativeLayout rowLayout;

        public SellSelectionViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_item_name);
            categoryText = (TextView) itemView.findViewById(R.id.tv_chk_category);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.rl_search);
        }
    }

    @Override
    public SellSelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sell_selection_item, parent, false);
        return new SellSelectionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return (items!=null)?items.size():0;
    }

    /**
     * Declares no methods.
     */
    public interface SellSelectionCallback {
    }

    /**
     * Returns the live list, not a copy, so callers see the toggled active flags directly.
     */
    public List<StatusRecord> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(final SellSelectionViewHolder holder, int position) {
        // Final so the click listener below toggles the exact record bound here.
        final StatusRecord record = items.get(position);
        holder.nameText.setText(record.getTitle());
        // circle_shape_select sits at the left of the category text for an active record, and
        // circle_shape_new for an inactive one.
        holder.categoryText.setCompoundDrawablesWithIntrinsicBounds(record.isActive() ? R.drawable.circle_shape_select :
                R.drawable.circle_shape_new , 0, 0, 0);
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True becomes false and false becomes true; notifyDataSetChanged then rebinds
                // rows so the drawable follows the new state.
                record.setActive(record.isActive() ? false : true );
                notifyDataSetChanged();
            }
        });
        holder.itemView.setTag(holder);
    }
}
