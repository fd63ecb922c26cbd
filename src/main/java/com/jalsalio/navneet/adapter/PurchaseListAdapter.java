/*
 * Feeds a ListView-style widget with amount entries, one row each showing the entry's out value as
 * its name beside its amount text. Rows follow the view-holder pattern: a new row is inflated and
 * its views stored in its tag, and a recycled row reads them back from that tag before new text is
 * set.
 */
package com.jalsalio.navneet.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.RouteSummaryResponse;

import java.util.List;

public class PurchaseListAdapter extends BaseAdapter {

	private Activity activity;
	private List<RouteSummaryResponse.AmountEntry> rowItems = null;
	/**
	 * Each adapter keeps its own inflater, taken from its activity.
	 */
	private LayoutInflater inflater = null;

	public PurchaseListAdapter(Activity activity,
							   List<RouteSummaryResponse.AmountEntry> rowItems) {

		this.activity = activity;
		this.rowItems = rowItems;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public static class PurchaseRowHolder {
		TextView subName;
		TextView txtAmount;
		LinearLayout linearDetail;
	}

	@Override
	public int getCount() {
		// The count is read from the list given to the constructor each time it is asked.
		return rowItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entry; callers must look the entry up by position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View vi, ViewGroup parent) {

		// This holder is thrown away when a recycled view brings its own.
		PurchaseRowHolder holder = new PurchaseRowHolder();

		if (vi == null) {
			// With no parent given, layout parameters declared on the row's root element are not
			// applied.
			vi = inflater.inflate(R.layout.non_buyer_row, null);

			holder.subName = (TextView) vi.findViewById(R.id.txtSubName);
			holder.txtAmount = (TextView) vi.findViewById(R.id.txtAmount);
			holder.linearDetail = (LinearLayout) vi
					.findViewById(R.id.linearDetail_one);

			vi.setTag(holder);
		} else {
			holder = (PurchaseRowHolder) vi.getTag();
		}

		RouteSummaryResponse.AmountEntry rowItem = rowItems.get(position);

		// The detail block is hidden on every bind, so no row shows it.
		holder.linearDetail.setVisibility(View.GONE);
		// Name text comes from getOutValue and amount text from getLyAmount.
		holder.subName.setText(rowItem.getOutValue());
		holder.txtAmount.setText(rowItem.getLyAmount());

		return vi;
	}

}
