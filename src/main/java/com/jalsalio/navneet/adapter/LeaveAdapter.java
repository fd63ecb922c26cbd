/*
 * Lists leave records, each a map from string keys to values, as RecyclerView rows of four text
 * views: two dates, the leave id and the status. Every value is read from its map on each bind and
 * shown through toString.
 */
package com.jalsalio.navneet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.navneet.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LeaveAdapter extends RecyclerView.Adapter<LeaveAdapter.LeaveViewHolder> {
    /**
     * Replaced by the constructor's list, which may be null; the context argument is not kept.
     */
    private ArrayList<HashMap<String, Object>> items = new ArrayList<>();

    public LeaveAdapter(Context context, ArrayList<HashMap<String, Object>> leaves) {
        this.items = leaves;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(LeaveViewHolder leaveViewHolder, int i) {
        // Each map must hold non-null values under "dtfrm", "dtto", "lid" and "status"; a missing
        // key yields null, and toString then throws.
        leaveViewHolder.toDateView.setText(this.items.get(i).get("dtfrm").toString());
        leaveViewHolder.fromDateView.setText(this.items.get(i).get("dtto").toString());
        leaveViewHolder.leaveIdView.setText(this.items.get(i).get("lid").toString());
        leaveViewHolder.statusView.setText(this.items.get(i).get("status").toString());
        leaveViewHolder.itemView.setTag(leaveViewHolder);
    }

    @Override
    public LeaveViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With attachToRoot false the row gets the parent's layout params, and RecyclerView does
        // the attaching.
        return new LeaveViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.leave_item, viewGroup, false));
    }

    public static class LeaveViewHolder extends RecyclerView.ViewHolder {
        /**
         * The lookups run after super(view), so itemView is already set.
         */
        TextView fromDateView = ((TextView) this.itemView.findViewById(R.id.fromDate));
        TextView leaveIdView = ((TextView) this.itemView.findViewById(R.id.id));
        TextView statusView = ((TextView) this.itemView.findViewById(R.id.status));
        TextView toDateView = ((TextView) this.itemView.findViewById(R.id.toDate));

        public LeaveViewHolder(View view) {
            super(view);
        }
    }
}
