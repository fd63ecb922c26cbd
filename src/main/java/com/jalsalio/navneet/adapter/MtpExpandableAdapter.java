/*
 * Shows MTP entries in an expandable list. Each group is a ValueHolder titled by getValue, and its
 * children are the ProfileData records that childrenByGroup maps that group to. Child rows show
 * labelled fields plus Edit and Delete links, whose visibility follows the two "Yes" flags given
 * to the constructor. Edit opens MTPSumbitActivity with the record. Delete asks for confirmation
 * and sends request "114" through RequestHelper; deleteCallback then reloads the data through
 * MTPExpListActivity.loadMtpData and shows the server message.
 */
package com.jalsalio.navneet.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.layout.MTPExpListActivity;
import com.jalsalio.navneet.layout.MTPSumbitActivity;
import com.jalsalio.navneet.model.ProfileData;
import com.jalsalio.navneet.model.ValueHolder;
import com.jalsalio.navneet.network.RequestHelper;
import com.jalsalio.navneet.network.ResultCallback;
import com.jalsalio.navneet.util.DialogUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MtpExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<ValueHolder> groups;
    /**
     * Shared by all edit clicks; its single "Header" key is overwritten each time, so the extra
     * carries only the tapped record.
     */
    Map headerMap = new HashMap();
    /**
     * Keyed by the group objects themselves; a group in groups with no entry here makes getChild
     * and getChildrenCount throw NullPointerException.
     */
    private HashMap<ValueHolder, List<ProfileData>> childrenByGroup;
    /**
     * Compared with "Yes", ignoring case; the same flags apply to every child row.
     */
    private String editAllowed, deleteAllowed;


    AlertDialog.Builder dialogBuilder;


    public MtpExpandableAdapter(Context context, List<ValueHolder> groups, HashMap<ValueHolder,
            List<ProfileData>> childrenByGroup, String edit, String delete) {
        this.context = context;
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;
        this.editAllowed = edit;
        this.deleteAllowed = delete;
    }

    /**
     * The second setMessage replaces the first. The dialog is not cancelable, so only Yes or No
     * closes it. reqDate is the value later sent as recordno.
     */
    private void showDeleteConfirmation(final int groupPosition, final String reqDate) {
        // set dialog message
        dialogBuilder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        dialogBuilder.setMessage("Are You Sure You Want to delete")
                .setTitle("Contoso Field App");

        AlertDialog alertDialog;

        dialogBuilder
                .setMessage("Are You Sure You Want to delete ?")
                .setCancelable(false)
                .setPositiveButton("Yes", (new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteRecord(reqDate, groupPosition);
                    }
                }))
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
        // create alert dialog
        alertDialog = dialogBuilder.create();
        // show it
        alertDialog.show();

    }

    /**
     * Posts req "114", the session user name and the record number to AppConstants.deleteMtpPage,
     * with deleteCallback as the callback and index passed along.
     */
    private void deleteRecord(String requestNo, int index) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("req", "114");
        params.put("un", SessionPreferences.getUserName());
        params.put("recordno", requestNo);
        new RequestHelper(context, deleteCallback, index).sendRequest(AppConstants.deleteMtpPage,
                params);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Finds the child list by the group object at groupPosition, then picks childPosition from
        // it.
        return this.childrenByGroup.get(this.groups.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final ProfileData child = (ProfileData) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent on first use; a recycled row is reused, but its views are
            // looked up again on every call.
            convertView = inflater.inflate(R.layout.mtp_child_row, null);
        }
        TextView txtEdit = (TextView) convertView.findViewById(R.id.txtEdit);
        TextView txtDelete = (TextView) convertView.findViewById(R.id.txtDelete);

        // A null flag throws NullPointerException here.
        if (editAllowed.equalsIgnoreCase("Yes"))
            txtEdit.setVisibility(View.VISIBLE);
        else
            txtEdit.setVisibility(View.GONE);

        if (deleteAllowed.equalsIgnoreCase("Yes"))
            txtDelete.setVisibility(View.VISIBLE);
        else
            txtDelete.setVisibility(View.GONE);

        // Labels are paired with these getters as written. String concatenation prints "null" for
        // a null value, giving for example "Route: null".
        TextView item = (TextView) convertView.findViewById(R.id.txtMtpRout);
        item.setText("Route: " + child.getPhone());
        TextView address = (TextView) convertView.findViewById(R.id.txtMtpHQ);
        address.setText("HQ: " + child.getAddress());
        TextView number = (TextView) convertView.findViewById(R.id.txtMtpTarget);
        number.setText("Target 1: " + child.getCity());
        TextView email = (TextView) convertView.findViewById(R.id.txtMtpBossTarget);
        email.setText("Target 2: " + child.getState());
        TextView shiftTime = (TextView) convertView.findViewById(R.id.txtMtpTraget3);
        shiftTime.setText("Target 3: " + child.getCountry());

        TextView empId = (TextView) convertView.findViewById(R.id.txtMtpProdCallTarget);
        empId.setText("Pro. Call Target: " + child.getDistrict());

        TextView mcarFlage = (TextView) convertView.findViewById(R.id.txtMccFlage);
        mcarFlage.setText("MCC: " + child.getLandmark());

        TextView joinDate = (TextView) convertView.findViewById(R.id.txtMtpRemarks);
        joinDate.setText("Remarks: " + child.getStreet());

        TextView rang = (TextView) convertView.findViewById(R.id.txtMtpRange);
        rang.setText("Range Selling: " + child.getZipCode());

        // Edit
        txtEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, MTPSumbitActivity.class);
                // Looks the record up again through groups and childrenByGroup rather than using
                // the captured child.
                headerMap.put("Header", ((List) childrenByGroup.get(groups.get(groupPosition))).get(childPosition));
                intent.putExtra("Header", (Serializable) headerMap);
                intent.putExtra("Edit", "Edit");
                context.startActivity(intent);
            }
        });

        txtDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // getFullName is the value sent as the record number to delete.
                showDeleteConfirmation(groupPosition, child.getFullName());
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.childrenByGroup.get(this.groups.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ValueHolder group = (ValueHolder) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.group_row, null);
        }
        TextView item = (TextView) convertView.findViewById(R.id.groupname);
        item.setText(group.getValue());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Acts only when response equals AppConstants.deleteMtpPage and ignores other responses. It
     * reloads the activity's data before the alert, so context must be an MTPExpListActivity.
     */
    private final ResultCallback deleteCallback = new ResultCallback() {
        @Override
        public void onResult(String response, HashMap responseMap, int index) {
            try {
                if (response.equalsIgnoreCase(AppConstants.deleteMtpPage)) {
                    ((MTPExpListActivity) context).loadMtpData();
                    DialogUtil.showAlert(context, AppConstants.appDisplayName,
                            responseMap.get("msg").toString(),
                            AppConstants.ALERT_BUTTON,
                            null, null, null);
                }
            } catch (Exception e) {
                // Any exception above, such as a failed cast of context or a missing "msg" entry,
                // is caught here and its message shown in the same kind of alert.
                DialogUtil.showAlert(context, AppConstants.appDisplayName,
                        e.getMessage(),
                        AppConstants.ALERT_BUTTON,
                        null, null, null);
            }
        }
    };
}
