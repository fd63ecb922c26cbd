package com.jalsalio.navneet.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Expandable report list (dispatch summaries): a SimpleExpandableAdapter that also hands out the
 * child rows of a group, which the report screens pass on to the detail screen.
 */
public class GroupListAdapter extends SimpleExpandableAdapter {

    private ArrayList<ArrayList<HashMap<String, String>>> childRows;

    /**
     * The arguments up to the boolean are those of SimpleExpandableAdapter. Like the boolean, the
     * trailing view id is not read.
     */
    public GroupListAdapter(Context context, List<? extends Map<String, ?>> groupData, int groupLayout, String[] groupFrom, int[] groupTo,
                            ArrayList<ArrayList<HashMap<String, String>>> childData, int childLayout, String[] childFrom, int[] childTo, boolean dummy, int viewId) {
        super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo, dummy);
        this.childRows = childData;
        // The report screens sort the header rows apart from their child lists, so the child lists
        // are put in the headers' order here, matched on the header's field.
        for (int k = 0; k < groupData.size(); k++) {
            for (int m = k; m < childData.size(); m++) {
                if (childData.get(m).get(0).get(groupFrom[0]).equalsIgnoreCase((String) groupData.get(k).get(groupFrom[0]))) {
                    childData.add(k, childData.remove(m));
                }
            }
        }
    }

    /**
     * Returns every child row of the group, not only the one at childPosition. The list is the
     * caller's own, not a copy.
     */
    public ArrayList<HashMap<String, String>> getChildList(int groupPosition, int childPosition) {
        return childRows.get(groupPosition);
    }
}
