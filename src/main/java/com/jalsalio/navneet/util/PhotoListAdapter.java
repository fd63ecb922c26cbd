/*
 * ListView adapter that shows each string in items in a row with a delete button, and all rows
 * share one click listener. Each bind tags the delete button with its row position as a string, so
 * the listener can tell which item to remove.
 */
package com.jalsalio.navneet.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalsalio.navneet.R;

import java.util.ArrayList;

public class PhotoListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	ArrayList<String> items = null;
	private View.OnClickListener deleteClickListener = null;

	public PhotoListAdapter(Context context, View.OnClickListener deleteClickListener, ArrayList<String> items) {
		this.inflater = LayoutInflater.from(context);
		this.deleteClickListener = deleteClickListener;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the position itself, not the string at that position.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.neworder_list_item, null);

			holder = new ViewHolder();
			holder.messageView = (TextView) convertView.findViewById(R.id.txtMessage);
			holder.deleteButton = (Button) convertView.findViewById(R.id.btnDeleteItem);
			// The listener is set once, when the row is inflated; reused rows keep it, and only
			// the tag changes on each bind.
			holder.deleteButton.setOnClickListener(deleteClickListener);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.messageView.setText(items.get(position) + "");

		// Set again on every call because recycled rows move to new positions.
		holder.deleteButton.setTag(position + "");

		return convertView;
	}

	static class ViewHolder {
		TextView messageView;
		Button deleteButton;
	}
}
