/*
 * Lets the user pick one product from groups held in four static lists. colorNames gives one group
 * per entry, and productNames, productIds and unitPrices give each group's children at matching
 * positions. onCreate turns these into the map lists SimpleExpandableListAdapter needs, so the
 * lists must be filled before it runs. A child tap returns its group and child positions with
 * RESULT_OK, and the header button returns result code 1 with no extras. onGroupExpand keeps at
 * most one group open.
 */
package com.jalsalio.navneet.layout;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.jalsalio.navneet.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewOrderExpList extends ExpandableListActivity {

	/**
	 * Static, so the data is shared by every instance and remains after the activity finishes; it
	 * is read in onCreate and in onChildClick.
	 */
	public static ArrayList<String> colorNames = new ArrayList<String>();
	public static ArrayList<ArrayList<String>> productNames = new ArrayList<ArrayList<String>>();
	public static ArrayList<ArrayList<String>> productIds = new ArrayList<ArrayList<String>>();
	public static ArrayList<ArrayList<String>> unitPrices = new ArrayList<ArrayList<String>>();
	private Header header = null;
	/**
	 * -1 means no group has been expanded yet.
	 */
	int lastExpandedGroup = -1;

	private List<HashMap<String, String>> buildGroupData() {

		final List<HashMap<String, String>> groupData = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < colorNames.size(); i++) {

			HashMap<String, String> group = new HashMap<String, String>();
			group.put("colorName", colorNames.get(i));
			groupData.add(group);
		}

		return groupData;
	}

	private List<ArrayList<HashMap<String, String>>> buildChildData() {

		final ArrayList<ArrayList<HashMap<String, String>>> childData = new ArrayList<ArrayList<HashMap<String, String>>>();

		// Child rows come from productNames; for each group i and child j, productIds and
		// unitPrices must hold an entry at [i][j], or the lookup throws.
		for (int i = 0; i < productNames.size(); i++) {

			final ArrayList<HashMap<String, String>> child = new ArrayList<HashMap<String, String>>();

			for (int j = 0; j < productNames.get(i).size(); j++) {
				HashMap<String, String> child1 = new HashMap<String, String>();
				child1.put("shadeName", "Prd: " + productNames.get(i).get(j));
				// The keys "rgb" and "code" only name the target views; they carry the product id
				// and unit price text, for example "Id: 7" and "Unit Price: 25".
				child1.put("rgb", "Id: " + productIds.get(i).get(j));
				child1.put("code", "Unit Price: " + unitPrices.get(i).get(j));
				child.add(child1);
			}
			childData.add(child);
		}

		return childData;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.neworderexplist);
		
		header = (Header) findViewById(R.id.headerRetailerList);
		header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
		header.attachActivity(this, headerClickListener, "Back", "Add", "Select");

		final String GROUP_NAME = "colorName";
		final String CHILD_NAME = "shadeName";
		final String CHILD_RGB = "rgb";
		final String CHILD_CODE = "code";

		// Maps are matched to views by key order: GROUP_NAME fills R.id.groupname, and the three
		// child keys fill childname, rgb and code in that order.
		SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(
				this, buildGroupData(), R.layout.group_row,
				new String[] { GROUP_NAME }, new int[] { R.id.groupname },
				buildChildData(), R.layout.child_row, new String[] {
						CHILD_NAME, CHILD_RGB, CHILD_CODE }, new int[] {
						R.id.childname, R.id.rgb, R.id.code });

		setListAdapter(adapter);
	}

	private View.OnClickListener headerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Log.e("", "btnHeaderClickListener...");

			Intent intent = new Intent();
			// Result code 1 equals Activity.RESULT_FIRST_USER, so the caller can tell this button
			// from a product pick, which uses RESULT_OK.
			setResult(1, intent);
			finish();
		}
	};

	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		Log.e("NewOrderExpList", "groupPosition : " + groupPosition
				+ ", childPosition: " + childPosition);
		Log.e("NewOrderExpList",
				"=======----> : " + productIds.get(groupPosition)
						.get(childPosition));

		Intent intent = new Intent();
		intent.putExtra("GroupPosition", groupPosition);
		intent.putExtra("ChildPosition", childPosition);

		// The extras carry only the two positions; turning them back into a product means indexing
		// the static lists.
		setResult(RESULT_OK, intent);
		finish();

		// finish() only schedules the close, so the super call still runs and its value is
		// returned.
		return super.onChildClick(parent, v, groupPosition, childPosition, id);

	}

	public void onGroupExpand(int groupPosition) {
		// Example: with group 0 open, expanding group 2 collapses 0 and records 2; expanding the
		// recorded group again collapses nothing.
		if (lastExpandedGroup > -1 && lastExpandedGroup != groupPosition)
			getExpandableListView().collapseGroup(lastExpandedGroup);

		lastExpandedGroup = groupPosition;
		super.onGroupExpand(groupPosition);
	}
}
