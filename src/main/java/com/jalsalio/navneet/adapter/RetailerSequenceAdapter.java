/*
 * Shows a reorderable list of session entries, each row showing its session key and device id. It
 * acts as a SwipeListener, so drag and swipe callbacks reorder the backing list and change the
 * row's background. Moves reorder the caller's list in place, since the adapter keeps that list
 * object rather than a copy.
 */
package com.jalsalio.navneet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.SessionInfo;
import com.jalsalio.navneet.util.HistoryActionListener;
import com.jalsalio.navneet.util.SwipeTouchCallback.SwipeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RetailerSequenceAdapter extends RecyclerView.Adapter<RetailerSequenceAdapter.RetailerSequenceViewHolder>
        implements SwipeListener {

    private List<SessionInfo> items = new ArrayList<>();
    private Context context;
    HistoryActionListener listener;

    public RetailerSequenceAdapter(Context context, List<SessionInfo> items) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onItemSwiped(RetailerSequenceViewHolder viewHolder) {
        // A swiped row takes the primary colour; onItemSelected sets it back to white.
        viewHolder.searchLayout.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void onItemSelected(RetailerSequenceViewHolder viewHolder) {
        viewHolder.searchLayout.setBackgroundColor(Color.WHITE);
    }

    /**
     * Moves the item at pos1 to pos2 in the backing list; for example moving index 1 to 3 in
     * [A,B,C,D] swaps 1 with 2, then 2 with 3, giving [A,C,D,B].
     */
    @Override
    public void onItemMoved(int pos1, int pos2) {
        // Shift the item step by step so the rows in between keep their order
        if (pos1 < pos2) {
            for (int i = pos1; i < pos2; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = pos1; i > pos2; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        // Reporting a single move lets RecyclerView animate it instead of rebinding every row.
        notifyItemMoved(pos1, pos2);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RetailerSequenceViewHolder holder, int position) {
        SessionInfo sessionInfo = items.get(position);

        // A null or empty key, and below a null or empty device id, is shown as "-".
        if (sessionInfo.getSessionKey() != null && !sessionInfo.getSessionKey().equals(""))
            holder.outText.setText(sessionInfo.getSessionKey());
        else holder.outText.setText("-");

        if (sessionInfo.getDeviceId() != null && !sessionInfo.getDeviceId().equals(""))
            holder.outIndex.setText(sessionInfo.getDeviceId());
        else holder.outIndex.setText("-");

        // The holder is stored on the row view so code holding only the view can reach its holder.
        holder.itemView.setTag(holder);

    }

    @Override
    public RetailerSequenceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.change_retailer_sequence_item, viewGroup, false);
        return new RetailerSequenceViewHolder(itemView);
    }


    /**
     * Static so it holds no reference to the adapter; it only caches the row's views.
     */
    public static class RetailerSequenceViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout searchLayout;
        TextView outIndex;
        TextView outText;

        public RetailerSequenceViewHolder(View itemView) {
            super(itemView);
            outIndex = (TextView) itemView.findViewById(R.id.tv_out_index);
            outText = (TextView) itemView.findViewById(R.id.tv_out);
            CardView cardView = (CardView) itemView.findViewById(R.id.cv_mtp_history);
            searchLayout = (RelativeLayout) itemView.findViewById(R.id.rl_search);
        }
    }
}
