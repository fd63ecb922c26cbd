package com.jalsalio.navneet.util;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.navneet.adapter.RetailerSequenceAdapter.RetailerSequenceViewHolder;

public class SwipeTouchCallback extends androidx.recyclerview.widget.f_2.f_3 {
    private final SwipeListener listener;

    public SwipeTouchCallback(SwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean r() {
        return true;
    }

    @Override
    public int k(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
        return androidx.recyclerview.widget.f_2.f_3.t(3, 0);
    }

    @Override
    public boolean y(RecyclerView recyclerView, RecyclerView.d0 viewHolder, RecyclerView.d0 target) {
        listener.onItemMoved(viewHolder.j(), target.j());
        return true;
    }

    @Override
    public boolean q() {
        return false;
    }

    @Override
    public void B(RecyclerView.d0 viewHolder, int i) {

    }

    @Override
    public void A(RecyclerView.d0 viewHolder, int i) {
        if (i != 0)
        {
            if (viewHolder instanceof RetailerSequenceViewHolder){
                RetailerSequenceViewHolder orderItemViewHolder = (RetailerSequenceViewHolder) viewHolder;
                listener.onItemSwiped(orderItemViewHolder);
            }
        }
        super.A(viewHolder, i);
    }

    @Override
    public void c(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
        super.c(recyclerView, viewHolder);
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
