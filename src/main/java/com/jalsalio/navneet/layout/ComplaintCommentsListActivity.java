/*
 * Shows one complaint's details above a list that switches between the complaint's comments and
 * its approval-status history, and opens the add/approve screen or an image viewer from that list.
 * The complaint map comes from the launching Intent and fills a header view added to the ListView;
 * onResume refetches both lists each time the screen returns, and the shared responseListener
 * stores them in comments and statuses. Two TabLayouts carry identical Comments/Status tabs: one
 * scrolls inside the list header, the other is shown once the header scrolls away. onTabChanged
 * keeps their selection in step before showTab swaps the adapter and retitles the header's right
 * button. approveFlag from the status reply decides whether that button is shown on the Status
 * tab.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;
import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ComplaintCommentsListActivity extends Activity{
	
	//UI
	private Header header = null;	
	/**
	 * Lives inside the list header and scrolls with it; statusTabs lives in the activity layout
	 * and stands in for it once the header leaves the screen.
	 */
	private TabLayout commentsTabs = null;
	private TabLayout statusTabs = null;
	private ListView listView = null;
	
	//Values	
	ArrayList<HashMap<String,Object>> comments, statuses;
	
	/**
	 * Filled from the "complaint" Intent extra; loadComments, loadStatuses and
	 * addCommentClickListener all read its "Complaintid", so it must be set before onResume runs.
	 */
	HashMap<String,Object> complaint = null;	
	
	/**
	 * Starts empty, so the approve button stays hidden until a status reply carries "yes" in any
	 * letter case.
	 */
	String approveFlag = "";
	
	TextView complaintTypeView, complaintDateView, employeeNameView, approvedStatusView, approvedByView, nextApprovalByView, categoryNameView, minQtyView, productNameView, addressView, remarksView;
	
	private OnClickListener addCommentClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {		
			
			// Sender: 1 = add comment, 2 = approve
			Intent intent = new Intent(ComplaintCommentsListActivity.this, ComplaintCommentAddActivity.class);
			// Tab 0 opens the add screen in comment mode (1); the Status tab opens it in approve
			// mode (2).
			intent.putExtra("Sender", (commentsTabs.getSelectedTabPosition() == 0) ? 1 : 2);
			intent.putExtra("Complaintid", complaint.get("Complaintid").toString());
			ComplaintCommentsListActivity.this.startActivity(intent);
		}
	};
	
	TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
		
		@Override
		public void onTabReselected(TabLayout.Tab tab) {		
		}
		@Override
		public void onTabUnselected(TabLayout.Tab tab) {
		}
		@Override
		public void onTabSelected(TabLayout.Tab tab) {
			onTabChanged(tab);
		}
	};
	
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {

			// The header view takes list position 0, so data rows start at 1; position 3 maps to
			// row 2, and a click on the empty-message row fails the bounds check below.
			pos--;
			
			ArrayList<HashMap<String,Object>> rows = (commentsTabs.getSelectedTabPosition() == 0) ? comments : statuses;
			
			if(pos >= 0 && rows != null && pos < rows.size())
			{
				ArrayList<HashMap<String,Object>> images = null;

				if(commentsTabs.getSelectedTabPosition() == 0){
					// Comment rows carry "" instead of a list when there are no images, so that
					// case is tested before the cast; status rows are cast directly and may be
					// null.
					images = comments.get(pos).get("listCommnetimg").equals("")?null:(ArrayList<HashMap<String,Object>>)comments.get(pos).get("listCommnetimg");
				}else{
					images = (ArrayList<HashMap<String,Object>>)statuses.get(pos).get("listStatusimg");
				}
				

				if(images != null && images.size() > 0){

					try {

						ArrayList<String> imgnUrls = new ArrayList<String>();
						String imgURL = "";						

						for (int i = 0; i < images.size(); i++) {						
							// The image path key differs per tab: "c_imagepath" for comments,
							// "s_imagepath" for statuses.
							imgURL = (commentsTabs.getSelectedTabPosition() == 0) ? images.get(i).get("c_imagepath").toString() : images.get(i).get("s_imagepath").toString();
							
							imgnUrls.add(imgURL.toString());
						}					
						
						Intent intent = new Intent(ComplaintCommentsListActivity.this, ImageViewActivity.class);							
						// The viewer always starts at the first image of the tapped row.
						intent.putExtra("pos", 0);							
						intent.putStringArrayListExtra("imgUrls", imgnUrls);
						ComplaintCommentsListActivity.this.startActivity(intent);

					} catch (Exception e) {
					}

				}else{

					// Shown when the row's image list is null or empty.
					Toast.makeText(ComplaintCommentsListActivity.this, "No image found", Toast.LENGTH_LONG).show();

				}	
			}
		}
	};
	
	private final ResponseListener responseListener = new ResponseListener() {
		
		@Override
		public void onResponse(String type, HashMap result)
		{			
			try {
				if (type.equalsIgnoreCase(AppConstants.complaintCommentViewPage)) {
					
					// The list is stored only when "resp" equals screenCode1; any other value
					// keeps the previous comments unchanged.
					String resp = result.get("resp").toString();
					
					if(resp.equalsIgnoreCase(AppConstants.screenCode1))	{		
						
						comments = (ArrayList<HashMap<String, Object>>) result.get("listComment");
						
						// Selecting tab 0 fires onTabChanged only if another tab was selected, so
						// showTab(0) is also called directly to redraw the list either way; each
						// comment reply therefore returns the view to the Comments tab.
						if(commentsTabs.getTabCount() > 0)
							commentsTabs.getTabAt(0).select();
						
						showTab(0);
					}					
				}
				else if (type.equalsIgnoreCase(AppConstants.complaintStatusViewPage)) {
					
					// Statuses are stored without redrawing; the list picks them up the next time
					// showTab(1) runs on a tab change.
					statuses = (ArrayList<HashMap<String,Object>>)result.get("listStatus");
                    
					try {
                        // A reply without "approve_flag" is ignored here and keeps the previous
                        // flag value.
                        approveFlag = result.get("approve_flag").toString();
                    }catch (Exception e){

                    }

				}
			}catch (Exception e) {
				Log.e("ComplaintCommeListAct", "Exception: " + e);
				DialogUtil.showAlert(ComplaintCommentsListActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
			}	
			
		}
		
	
	};
	
	
	/**
	 * Replaces the list adapter with a single message row; the complaint header stays because it
	 * is a list header view, not an adapter row.
	 */
	private void showEmptyMessage(){
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_no_record, new String[] {"No record found" }));
	}
	
	/**
	 * Index 0 shows comments and any other index shows statuses, with the right header button
	 * retitled to match the tab.
	 */
	private void showTab(int tabIndex){
		
		if(tabIndex == 0 )
		{
			header.setButtonsVisibility(View.VISIBLE, View.VISIBLE);
			header.setRightBtnTitle("Add Comments");
			
			if(comments != null && comments.size() > 0)
				listView.setAdapter(new CommentAdapter(comments));
			else
				showEmptyMessage();	
		}
		else
		{
			header.setRightBtnTitle("Approve Suggestion");
			
			try {

                // The button is hidden first and shown again only when the flag allows it, so a
                // stale visible state from the Comments tab never carries over.
                header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);

                if(approveFlag != null && approveFlag .toLowerCase().equalsIgnoreCase("yes")){

                    // If approve_flag="Yes" than button will be visible
                    header.setButtonsVisibility(View.VISIBLE, View.VISIBLE);

                }
            }catch (Exception e){
                Log.e("ComplaintCommeListAct", "onCreate > Exception: " + e.getMessage());
            }
			
			if(statuses != null && statuses.size() > 0)
				listView.setAdapter(new StatusAdapter(statuses));
			else
				showEmptyMessage();	
		}		
		
	}
	
	/**
	 * Errors are turned on for this request only; loadStatuses leaves the helper's default
	 * setting.
	 */
	public void loadComments(){	
		
		HashMap<String, Object> params = new HashMap<String, Object>();		
		params.put("req", AppConstants.screenCode92);	
		params.put("un", SessionPreferences.getUserName());
		
		params.put("Complaintid", complaint.get("Complaintid").toString());
		
		RequestHelper2 requestHelper = new RequestHelper2(ComplaintCommentsListActivity.this, responseListener);
		requestHelper.setShowErrors(Boolean.TRUE);
		requestHelper.sendRequest(AppConstants.complaintCommentViewPage, params);	
		
	}
	
	public void loadStatuses(){		
		
		HashMap<String, Object> params = new HashMap<String, Object>();		
		params.put("req", AppConstants.screenCode93);	
		params.put("un", SessionPreferences.getUserName());
		
		params.put("Complaintid", complaint.get("Complaintid").toString());
		
		RequestHelper2 requestHelper = new RequestHelper2(ComplaintCommentsListActivity.this, responseListener);
		requestHelper.sendRequest(AppConstants.complaintStatusViewPage, params);		
	}
	
	/**
	 * Listeners are removed first so that selecting the matching tab on the other layout does not
	 * call back into this method; the positions line up because both layouts get the same two tabs
	 * in the same order.
	 */
	public void onTabChanged(TabLayout.Tab tab){
		
		commentsTabs.removeOnTabSelectedListener(tabSelectedListener);
		statusTabs.removeOnTabSelectedListener(tabSelectedListener);	
		
		if(commentsTabs.getTabCount() > 0)
			commentsTabs.getTabAt(tab.getPosition()).select();
		if(statusTabs.getTabCount() > 0)
			statusTabs.getTabAt(tab.getPosition()).select();
		
		showTab(tab.getPosition());
		
		commentsTabs.addOnTabSelectedListener(tabSelectedListener);
		statusTabs.addOnTabSelectedListener(tabSelectedListener);	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.complaintcommentslistactivity);
		
		header = (Header)findViewById(R.id.header);		
		header.setButtonsVisibility(View.VISIBLE, View.VISIBLE);		
		// The right button starts as "Add" and opens the add screen; showTab later retitles it per
		// tab but keeps the same listener.
		header.attachActivity(this, addCommentClickListener, "Back", "Add", "Complaint & Feedback");
		
		listView = (ListView)findViewById(R.id.listCommentsOrStatus);
		listView.setOnItemClickListener(itemClickListener);
		
		// Passing listView as parent with attachToRoot false gives the header list layout params
		// without adding it yet; addHeaderView attaches it below.
		LinearLayout listHeaderView = (LinearLayout)getLayoutInflater().inflate(R.layout.complaintlistheader, listView, false);
		
		complaintTypeView = (TextView)listHeaderView.findViewById(R.id.txtComplaintType);
		complaintDateView = (TextView)listHeaderView.findViewById(R.id.txtComplaintDate);
		employeeNameView = (TextView)listHeaderView.findViewById(R.id.txtEmployeeName);
		approvedStatusView = (TextView)listHeaderView.findViewById(R.id.txtApprovedStatus);
		approvedByView = (TextView)listHeaderView.findViewById(R.id.txtApprovedBy);
		nextApprovalByView = (TextView)listHeaderView.findViewById(R.id.txtNextApprovalBy);
		categoryNameView = (TextView)listHeaderView.findViewById(R.id.txtCategoryName);
		minQtyView = (TextView)listHeaderView.findViewById(R.id.txtMinQtyReq);
		productNameView = (TextView)listHeaderView.findViewById(R.id.txtProductName);
		addressView = (TextView)listHeaderView.findViewById(R.id.txtAddress);
		remarksView = (TextView)listHeaderView.findViewById(R.id.txtRemarks);
		
		commentsTabs = (TabLayout)listHeaderView.findViewById(R.id.tabTypeLayout);
		statusTabs = (TabLayout)findViewById(R.id.tabTypeLayout2);
		
		// Set Tab listener
		commentsTabs.addOnTabSelectedListener(tabSelectedListener);		
		commentsTabs.setTabMode(TabLayout.MODE_FIXED);
		TabLayout.Tab tab = commentsTabs.newTab();
		tab.setText("Comments");		
		commentsTabs.addTab(tab);
		
		tab = commentsTabs.newTab();
		tab.setText("Status");
		commentsTabs.addTab(tab);
		
		// Set Tab listener
		statusTabs.addOnTabSelectedListener(tabSelectedListener);		
		statusTabs.setTabMode(TabLayout.MODE_FIXED);
		tab = statusTabs.newTab();
		tab.setText("Comments");		
		statusTabs.addTab(tab);
		
		tab = statusTabs.newTab();
		tab.setText("Status");
		statusTabs.addTab(tab);
		
		// Added as non-selectable, so the header cannot be clicked but still counts as list
		// position 0, which the item listener offsets.
		listView.addHeaderView(listHeaderView, null, false);
		
		try {
			if (getIntent().hasExtra("complaint")) {

				complaint = (HashMap<String,Object>)getIntent().getSerializableExtra("complaint");
				
				complaintTypeView.setText(complaint.get("Complainttype").toString());
				complaintDateView.setText(complaint.get("complaint_date").toString());
				employeeNameView.setText(complaint.get("empname").toString());
				approvedStatusView.setText(complaint.get("Approved_status").toString());
				approvedByView.setText(complaint.get("Approved_by").toString());
				nextApprovalByView.setText(complaint.get("Next_approval_by").toString());				
				
				// Category, quantity, product and address fall back to "-" when empty after
				// trimming; remarks get no fallback.
				categoryNameView.setText(complaint.get("category_name").toString().trim());
				if(categoryNameView.getText().length() == 0) categoryNameView.setText("-");
				
				minQtyView.setText(complaint.get("min_qty_req").toString().trim());
				if(minQtyView.getText().length() == 0) minQtyView.setText("-");
				
				// A code "P1" with name "Pen" gives "(P1) Pen"; an empty code gives just "Pen",
				// and both empty give "-".
				String productCode = complaint.get("product_code").toString();				
				if(productCode.length() > 0) productCode = "(" + productCode + ") ";
				String productName = productCode + complaint.get("product_name").toString();
				
				productNameView.setText(productName.trim());
				if(productNameView.getText().length() == 0) productNameView.setText("-");
				
				// Territory, city and region are joined with ", ", skipping empty parts; territory
				// "", city "C", region "R" give "C, R", and all empty give "-".
				String address = complaint.get("territory_name").toString().length() > 0 ? complaint.get("territory_name").toString() :"";
				address += (address.length() > 0 && complaint.get("city_name").toString().length() > 0) ? ", ":"";
				address += complaint.get("city_name").toString().length() > 0 ? complaint.get("city_name").toString() :"";
				address += (address.length() > 0 && complaint.get("region_name").toString().length() > 0) ? ", ":"";
				address += complaint.get("region_name").toString().length() > 0 ? complaint.get("region_name").toString() :"";		
				
				addressView.setText(address.trim());
				if(addressView.getText().length() == 0) addressView.setText("-");
				
				remarksView.setText(complaint.get("complaint").toString());
										
			}
		} catch (Exception e) {
			Log.e("ComplaintCommeListAct", "onCreate > Exception: " + e.getMessage());
		}
		
		
		// The list shows the empty message until the first comment reply redraws it.
		showEmptyMessage();
		
		listView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {		

				// Position 0 is the header; once it scrolls off, the fixed statusTabs replaces the
				// header's tabs so one tab bar always stays visible.
				if(firstVisibleItem >= 1){
					statusTabs.setVisibility(View.VISIBLE);
					commentsTabs.setVisibility(View.GONE);
				}else{
					statusTabs.setVisibility(View.GONE);
					commentsTabs.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		
		// Reloading on every resume lets comments or approvals posted from the add screen appear
		// on return.
		loadComments();
		loadStatuses();
	}
	
	/**
	 * Draws comment rows from the list it is given; getItem returns the position itself, not the
	 * row map.
	 */
	class CommentAdapter extends BaseAdapter{
	
		private ArrayList<HashMap<String,Object>> items = null;
		private LayoutInflater inflater = null;		
		
		public CommentAdapter(ArrayList<HashMap<String,Object>> data){
			items = data;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}	
		
		@Override
		public int getCount() {
			return items.size();
		}
	
		@Override
		public Object getItem(int index) {
			return index;
		}
	
		@Override
		public long getItemId(int index) {
			return index;
		}
	
		@Override
		public View getView(int pos, View rowView, ViewGroup arg2) {
			
			// A fresh holder is built on each call but is replaced by the recycled row's tag when
			// a view is reused.
			CommentViewHolder viewHolder = new CommentViewHolder();
	
			if (rowView == null) {
	
				rowView = inflater.inflate(R.layout.list_item_complaint_comments, null);
				
				viewHolder.comments = (TextView)rowView.findViewById(R.id.txtComments);
				viewHolder.employeeName = (TextView)rowView.findViewById(R.id.txtEmployeeName);
				viewHolder.commentedDate = (TextView)rowView.findViewById(R.id.txtCommentedDate);
				
				rowView.setTag(viewHolder);
	
			} else {
				viewHolder = (CommentViewHolder) rowView.getTag();
			}
			
			// Each comment row needs "comments", "empname" and "comment_date"; a missing key
			// throws while the row is drawn.
			viewHolder.comments.setText(items.get(pos).get("comments").toString());
			viewHolder.employeeName.setText(items.get(pos).get("empname").toString());
			viewHolder.commentedDate.setText(items.get(pos).get("comment_date").toString());
						
			return rowView;
		}	
		
		
		public class CommentViewHolder {
			
			public TextView comments;
			public TextView employeeName;
			public TextView commentedDate;
			
		}
	
	} 
	
	/**
	 * Same pattern as CommentAdapter, drawing approval-status rows into the status item layout.
	 */
	class StatusAdapter extends BaseAdapter{
		
		private ArrayList<HashMap<String,Object>> items = null;
		private LayoutInflater inflater = null;		
		
		public StatusAdapter(ArrayList<HashMap<String,Object>> data){
			items = data;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}	
		
		@Override
		public int getCount() {
			return items.size();
		}
	
		@Override
		public Object getItem(int index) {
			return index;
		}
	
		@Override
		public long getItemId(int index) {
			return index;
		}
	
		@Override
		public View getView(int pos, View rowView, ViewGroup arg2) {
			
			StatusViewHolder viewHolder = new StatusViewHolder();
	
			if (rowView == null) {
	
				rowView = inflater.inflate(R.layout.list_item_complaint_status, null);
				
				viewHolder.approvedBy = (TextView)rowView.findViewById(R.id.txtApprovedBy);
				viewHolder.nextApproval = (TextView)rowView.findViewById(R.id.txtNextApproval);
				viewHolder.approveStatus = (TextView)rowView.findViewById(R.id.txtApproveStatus);
				viewHolder.approvedDate = (TextView)rowView.findViewById(R.id.txtApprovedDate);
				viewHolder.remarks = (TextView)rowView.findViewById(R.id.txtRemarks);
				
				rowView.setTag(viewHolder);
	
			} else {
				viewHolder = (StatusViewHolder) rowView.getTag();
			}
			
			// Each status row needs all five keys: approver name, pending next approval, status,
			// date and remark.
			viewHolder.approvedBy.setText(items.get(pos).get("approval_by_empname").toString());
			viewHolder.nextApproval.setText(items.get(pos).get("next_approval_pending").toString());
			viewHolder.approveStatus.setText(items.get(pos).get("approve_status").toString());
			viewHolder.approvedDate.setText(items.get(pos).get("approved_date").toString());
			viewHolder.remarks.setText(items.get(pos).get("remark").toString());
						
			return rowView;
		}	
		
		public class StatusViewHolder {
			
			public TextView approvedBy;
			public TextView nextApproval;
			public TextView approveStatus;
			public TextView approvedDate;
			public TextView remarks;
			
		}
	
	}
	
}
