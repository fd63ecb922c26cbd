package com.jalsalio.navneet.util;

import com.jalsalio.navneet.adapter.HistoryListAdapter;

/**
 * Implemented by the screen behind an MTP history list; told which card was tapped.
 */
public interface HistoryActionListener {
    void onHistoryItemClick(HistoryListAdapter.HistoryViewHolder holder, int position);
}
