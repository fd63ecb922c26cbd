/*
 * Drives a two-level expandable list: each group is a DistributorSection titled by its distributor
 * name, and its children are the BrandSales entries from that section's getBrands list. The list
 * view asks getGroupCount and getChildrenCount for the shape, then getGroupView and getChildView
 * for rows; getChildView fetches its data through getChild, so counts and rows read the same brand
 * list. Group and child ids are plain positions.
 */
package com.jalsalio.navneet.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.DistributorSectionResponse.BrandSales;
import com.jalsalio.navneet.model.DistributorSectionResponse.DistributorSection;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list of distributors, each with its brand sales rows.
 */
public class ProductExpandableAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private List<DistributorSection> groups;

	public ProductExpandableAdapter(Activity act,
			List<DistributorSection> groups) {
		this.groups = groups;
		this.inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// The cast needs getBrands to return an ArrayList; any other List implementation makes
		// this throw ClassCastException.
		ArrayList<BrandSales> brandSales_list = (ArrayList<BrandSales>) groups.get(groupPosition)
				.getBrands();
		return brandSales_list.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return (long) childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		View row;
		BrandSales child = (BrandSales) getChild(groupPosition, childPosition);

		// A recycled row is reused as is, and all three text views are set on every call, so no
		// text from a previous child stays behind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.secondary_row, null);
			row = convertView;
		} else {
			row = convertView;
		}

		TextView tvChildText = ((TextView) row
				.findViewById(R.id.txtProductName));
		tvChildText.setText(child.getBrand());

		// The total quantity goes into the view with id txtPcode, and the total amount below into
		// txtUnit.
		TextView tvQuantity = ((TextView) row.findViewById(R.id.txtPcode));
		tvQuantity.setText(child.getTotalQuantity());

		TextView tvAmount = ((TextView) row.findViewById(R.id.txtUnit));
		tvAmount.setText(child.getTotalAmount());

		return row;

	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Reads the size directly, so getBrands must be non-null for every group.
		return groups.get(groupPosition).getBrands().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		DistributorSection group = (DistributorSection) getGroup(groupPosition);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mtp_list_item_group, null);
		}

		TextView text = (TextView) convertView.findViewById(R.id.groupname);
		// Sets a 10-pixel gap between the distributor name and the arrow drawable.
		text.setCompoundDrawablePadding(10);
		// right-side indicator drawable differs for expanded and collapsed groups
		text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				isExpanded ? R.drawable.up_arrow_black : R.drawable.ic_expand_more_black, 0);
		text.setText(group.getDistributorName());

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are selectable, so taps on child rows reach the list's child-click handling.
		return true;
	}

}
