/*
 * Backs an ExpandableListView of potentials grouped by title. A group position indexes
 * groupTitles, and that title is the key into childrenByGroup for both the child count and each
 * child. The group row shows the title in group_row, and each child row shows a CategoryItem's
 * name and amount in potential_child_row.
 */
package com.jalsalio.navneet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.CategoryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Expandable list of potential batches. Group rows show the titles in their order; each group's
 * potentials (type and amount) are looked up in childrenByGroup under the same title.
 */
public class PotentialListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<String> groupTitles;
    /**
     * Every title in groupTitles needs a list here, because getChild and getChildrenCount use the
     * lookup result directly. Two equal titles would show the same children.
     */
    private HashMap<String, List<CategoryItem>> childrenByGroup;

    public PotentialListAdapter(Context context, ArrayList<String> groupTitles,
                                HashMap<String, List<CategoryItem>> childrenByGroup) {
        this.context = context;
        this.groupTitles = groupTitles;
        this.childrenByGroup = childrenByGroup;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Example: with titles ["A", "B"] and the map {B: [x, y]}, getChild(1, 1) looks up "B" and
        // returns y.
        return this.childrenByGroup.get(this.groupTitles.get(groupPosition))
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within the group, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        CategoryItem child = (CategoryItem) getChild(groupPosition, childPosition);
        // A recycled row is reused as it is. Both text views are rewritten below, so no value from
        // an earlier child remains.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.potential_child_row, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.txtPotentialType);
        name.setText(child.getName());
        TextView amount = (TextView) convertView.findViewById(R.id.txtPotentialAmount);
        // The amount is shown as the string stored on the item, with no formatting.
        amount.setText(child.getAmount());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.childrenByGroup.get(this.groupTitles.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String title = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.group_row, parent, false);
        }
        TextView item = (TextView) convertView.findViewById(R.id.groupname);
        item.setText(title);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False tells the list that ids can change when the lists do, since positions are used as
        // ids.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows receive click events from the list view.
        return true;
    }
}
