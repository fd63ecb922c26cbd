/*
 * Drives drag-to-reorder for a RecyclerView through ItemTouchHelper, with swiping turned off. A
 * long press starts a drag up or down, and each drag step reports the source and target positions
 * to the listener. For RetailerSequenceViewHolder rows, onItemSwiped fires when a non-idle action
 * starts and onItemSelected fires when the row is released.
 */
package com.jalsalio.navneet.util;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.navneet.adapter.RetailerSequenceAdapter.RetailerSequenceViewHolder;

public class SwipeTouchCallback extends ItemTouchHelper.Callback {
    private final SwipeListener listener;

    public SwipeTouchCallback(SwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 3 is UP (1) | DOWN (2) for dragging; 0 allows no swipe direction.
        return ItemTouchHelper.Callback.makeMovementFlags(3, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move was made, so the listener has to move the
        // data and notify the adapter itself.
        listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    /**
     * Not reached while isItemViewSwipeEnabled returns false.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // On the return to idle the holder is null, and the release is handled in clearView
        // instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE)
        {
            if (viewHolder instanceof RetailerSequenceViewHolder){
                RetailerSequenceViewHolder orderItemViewHolder = (RetailerSequenceViewHolder) viewHolder;
                listener.onItemSwiped(orderItemViewHolder);
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs when the row has been let go and has settled, so onItemSelected sees its final
        // position.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof RetailerSequenceViewHolder){
            RetailerSequenceViewHolder orderItemViewHolder = (RetailerSequenceViewHolder) viewHolder;
            listener.onItemSelected(orderItemViewHolder);
        }
    }

    public interface SwipeListener {
        void onItemSwiped(RetailerSequenceViewHolder viewHolder);
        void onItemMoved(int sourceIndex, int targetIndex);
        void onItemSelected(RetailerSequenceViewHolder viewHolder);
    }
}
