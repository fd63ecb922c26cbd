/*
 * Shows the user's notifications, filtered by a row of type tabs and a row of subtype tabs whose
 * entries come from the server, in a paged list that loads more when scrolled to the end. The type
 * list is requested in onCreate, and its response builds the type tabs. Selecting a type rebuilds
 * the subtype tabs, and selecting a subtype resets paging and requests page 1. Paging state
 * (pageNumber, loadState) and a loadSerial counter are shared by the reset, request and response
 * code, so that replies meant for an earlier filter are dropped. Tapping an item marks it read on
 * the server if needed, then opens NotificationDetailActivity.
 */
package com.jalsalio.navneet.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.ImageLoaderConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationListActivity extends DrawerBaseActivity {

    private TabLayout typeTabLayout;
    private TabLayout subTypeTabLayout;
    /**
     * Filter values sent with each page request. typeId stays null until a type tab is selected,
     * and until then no page is requested. subTypeId is reset to "" whenever a type is selected.
     */
    String typeId, subTypeId;

    SimpleExpandableListAdapter expandableAdapter = null;
    ExpandableListView expandableListView = null;
    private NotificationAdapter adapter = null;
    private ListView listView = null;

    private ImageLoader imageLoader = null;
    private ImageLoadingListener imageListener = new NotificationListImageListener();

    /**
     * Backing list owned by the adapter; it is cleared and appended in place, so
     * notifyDataSetChanged must follow each change.
     */
    private ArrayList<HashMap<String, String>> notifications = null;
    /**
     * Filled from the type-list response. Each entry holds "notetypeid", "notetypename" and,
     * optionally, a "listsubnote" list of subtype maps.
     */
    private ArrayList<HashMap> typeList = new ArrayList<HashMap>();
    private ArrayList<HashMap> subTypeList = new ArrayList<HashMap>();

    private int pageNumber = 1;
    private int pageSize = 50;
    private int loadState = 1; // 1: more can be loaded, 2: loading, 0: no more pages
    /**
     * Incremented on every filter reset. Each page request records the value current when it was
     * sent, and its response is used only if the value has not changed since.
     */
    private int loadSerial = 0;

    /**
     * Tab positions match typeList indexes because loadTypeTabs adds the tabs in list order.
     */
    TabLayout.OnTabSelectedListener typeTabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {}

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {}

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            Log.d("NotificationListAct", "onPageSelected > tab.getPosition: " + tab.getPosition());
            int position = tab.getPosition();

            if(typeList != null){
                typeId = typeList.get(position).get("notetypeid").toString();
                loadSubTypes(position);
            }
        }
    };

    /**
     * The map is passed as a serializable extra, the form NotificationDetailActivity reads back.
     */
    private void openDetail(HashMap<String, String> notification) {
        Intent i = new Intent(this, NotificationDetailActivity.class);
        i.putExtra("notification", notification);
        startActivity(i);
    }

    /**
     * Rebuilds the subtype row for the type at the given position. When the type has subtypes,
     * rebuilding the tabs reselects the first one, and that selection triggers the first page
     * load.
     */
    private void loadSubTypes(int position){
        subTypeId = "";

        // Only a value that is a List counts as subtypes. Any other value, or none, takes the else
        // branch.
        if(typeList.get(position).get("listsubnote") != null && typeList.get(position).get("listsubnote") instanceof List){

            subTypeList = (ArrayList<HashMap>)typeList.get(position).get("listsubnote");
            subTypeTabLayout.setVisibility(View.VISIBLE);

            // With more than 3 tabs the row scrolls; with 3 or fewer the tabs share a fixed width.
            if(subTypeList.size() > 3){
                subTypeTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }else
                subTypeTabLayout.setTabMode(TabLayout.MODE_FIXED);

            // Old tabs are removed first, so the first new tab becomes the selected one and fires
            // subTypeTabListener.
            subTypeTabLayout.removeAllTabs();
            for(int i=0; i < subTypeList.size(); i++){
                subTypeTabLayout.addTab(subTypeTabLayout.newTab().setText(subTypeList.get(i).get("notesubtypename").toString()));
            }

        }else{
            subTypeTabLayout.setVisibility(View.GONE);
            subTypeTabLayout.removeAllTabs();
            // A type without subtypes gets an empty list. Raising loadSerial drops any page still
            // in flight for the previous filter, and no new request is sent.
            loadSerial++;
            notifications.clear();
            adapter.notifyDataSetChanged();

        }

    }

    TabLayout.OnTabSelectedListener subTypeTabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {}
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {}

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            Log.d("NotificationListAct", "onPageSelected > tab.getPosition: " + tab.getPosition());
            int position = tab.getPosition();

            try{
                if(subTypeList != null) {
                    // subTypeId comes from the entry at the tab's position, matching the order in
                    // which loadSubTypes added the tabs.
                    subTypeId = subTypeList.get(position).get("notesubtypeid").toString();
                }

                // Any exception here, such as a missing "notesubtypeid", is shown in an alert
                // rather than thrown.
                btnGetNotificationClicked(null);

            }catch (Exception e) {
                    DialogUtil.showAlert(NotificationListActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }

        }
    };

    /**
     * Appends one tab per type in typeList order. The first tab added to the empty row is
     * selected, which starts the type, subtype and page chain.
     */
    private void loadTypeTabs() {
        if(typeList.size() > 3){
            typeTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }else
            typeTabLayout.setTabMode(TabLayout.MODE_FIXED);

        for(int i=0; i < typeList.size(); i++){
            typeTabLayout.addTab(typeTabLayout.newTab().setText(typeList.get(i).get("notetypename").toString()));
        }
    }

    boolean expanded = false;

    /**
     * Does nothing while expandableAdapter is null. Otherwise it flips expanded, then expands or
     * collapses every group and relabels the button. With zero groups, the flag flips but the
     * label stays the same.
     */
    public void btnExpandClicked(View view) {
        if (expandableAdapter != null) {
            expanded = !expanded;

            for (int i = 0; i < expandableAdapter.getGroupCount(); i++) {
                if (expanded) {
                    expandableListView.expandGroup(i);
                    ((Button)view).setText("Collapse All");
                } else {
                    expandableListView.collapseGroup(i);
                    ((Button)view).setText("Expand All");
                }
            }
        }
    }

    /**
     * Restarts paging for the current filter. It runs regardless of loadState, and it needs
     * notifications and adapter to exist already.
     */
    public void btnGetNotificationClicked(View view) {
        if(typeId != null){

            pageNumber = 1;
            // Raising loadSerial before the new request makes any earlier in-flight page response
            // fail the serial check.
            loadSerial++;
            notifications.clear();
            adapter.notifyDataSetChanged();
            loadNotifications();
        }
    }

    /**
     * Shared handler for the type-list response and for page responses that passed the serial
     * check. Both parts catch exceptions and show them in an alert.
     */
    private final ResponseListener apiListener = new ResponseListener() {

        @Override
        public void onResponse(String page, HashMap res) {
            try {
                if (page.equalsIgnoreCase(AppConstants.updateNotificationTypePage)) {

                    // The response's "listnote" replaces typeList, and the tabs are then built
                    // from it.
                    typeList = (ArrayList<HashMap>) res.get("listnote");
                    loadTypeTabs();

                }
                if (page.equalsIgnoreCase(AppConstants.viewNotificationMessagePage)) {
                    if (res != null) {
                        try {
                            // A "resp" equal to screenCode1 counts as success; otherwise the
                            // response is treated as having no page.
                            if (res.get("resp").toString().equalsIgnoreCase(AppConstants.screenCode1)) {
                                // Clearing again on page 1 keeps the first page from being
                                // appended to items left over from before the reset.
                                if(pageNumber==1)
                                    notifications.clear();

                                ArrayList list = (ArrayList) res.get("listnotify");
                                if (list != null && list.size() > 0) {
                                    notifications.addAll(list);
                                    adapter.notifyDataSetChanged();
                                }

                                // The page number advances even when the page came back empty.
                                // loadState returns to 1, so scrolling to the end can request the
                                // next page.
                                pageNumber++;
                                loadState = 1;

                            } else {
                                // A failure that carries a "msg" marks paging as finished (0).
                                // Without "msg", loadState stays at 2, and scrolling will not
                                // request more.
                                if (res.get("msg") != null) {
                                    loadState = 0;
                                }
                            }
                        } catch (Exception e) {
                            Log.e("NotificationListAct", "Exception: " + e);
                            DialogUtil.showAlert(NotificationListActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);

                        }
                    }

                }

            } catch (Exception e) {
                Log.e("NotificationListAct", "Exception: " + e);
                DialogUtil.showAlert(NotificationListActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);

        // The shared image loader is initialized here with the app's loader configuration before
        // any list row asks it for an image.
        try {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfig.loaderConfig);
        } catch (NullPointerException npe) {
            Log.e("NotificationListAct", "ViewPagerAdapter " + npe.toString());
        }

        typeTabLayout = (TabLayout) findViewById(R.id.tabTypeLayout);
        subTypeTabLayout = (TabLayout) findViewById(R.id.tabSubTypeLayout);

        typeTabLayout.addOnTabSelectedListener(typeTabListener);
        subTypeTabLayout.addOnTabSelectedListener(subTypeTabListener);

        header = (Header) findViewById(R.id.header);
        header.setButtonsVisibility(View.VISIBLE, View.GONE);
        header.attachActivity(this, null, AppConstants.backLabel, AppConstants.menuLabel, "Notification");

        // The type-list request carries screenCode78 and the session user name, and its reply
        // arrives in apiListener under updateNotificationTypePage.
        HashMap<String,Object> map = new HashMap<String, Object>();
        map.put("req", AppConstants.screenCode78);
        map.put("un", SessionPreferences.getUserNameValue());

        RequestHelper2 requestHelper2 = new RequestHelper2(this, apiListener);
        requestHelper2.sendRequest(AppConstants.updateNotificationTypePage, map);

        // The list and adapter are created here, after the type request is sent. The type-tab
        // chain uses both, so they must exist before that response is handled.
        notifications = new ArrayList<HashMap<String,String>>();
        adapter = new NotificationAdapter(notifications);
        listView = (ListView) findViewById(R.id.simpleListView);

        listView.setOnItemClickListener(itemClickListener);

        listView.setAdapter(adapter);

        // A 1 px separator image is added as the list's only header view, which shifts every item
        // position by one.
        ImageView imageView = new ImageView(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.drawable.list_separator_img);
        listView.addHeaderView(imageView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Loads the next page when scrolling stops with the last item visible. For
                    // example, with 1 header, 50 items and last visible position 50, 50 − 1 − 0 =
                    // 49 ≥ 49, so a load starts if loadState is 1.
                    if (((listView.getLastVisiblePosition() - listView.getHeaderViewsCount() - listView.getFooterViewsCount()) >= (adapter.getCount() - 1))) {
                        if (loadState == 1) {
                            loadNotifications();
                        }
                    }
                }

            }
        });
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // the list has a single header view, so shift the position by one
            final int index = i - 1;
            // A tap on the separator header gives index −1 and is ignored.
            if (index < 0) {
                return;
            }
            final HashMap<String, String> notification = notifications.get(index);

            // Only an unread item that has a "notificationid" is reported to the server. A read
            // item, or one without an id, opens straight away.
            if (notification != null && notification.get("notificationid") != null && !"Y".equalsIgnoreCase(notification.get("read_flag"))) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("req", AppConstants.screenCode79);
                map.put("un", SessionPreferences.getUserNameValue());
                map.put("notificationid", notification.get("notificationid"));
                final TextView messageView = (TextView) view.findViewById(R.id.txtNotiMsg);
                final TextView titleView = (TextView) view.findViewById(R.id.txtNotiTtl);

                // Opening waits for the mark-read reply. The tapped row's title and message are
                // italicized, and read_flag is set to "Y" in the same map the adapter shows.
                RequestHelper2 requestHelper2 = new RequestHelper2(NotificationListActivity.this, new ResponseListener() {

                    @Override
                    public void onResponse(String page, HashMap res) {
                        messageView.setTypeface(null, Typeface.ITALIC);
                        titleView.setTypeface(null, Typeface.ITALIC);
                        notification.put("read_flag", "Y");
                        openDetail(notification);
                    }

                });
                requestHelper2.sendRequest(AppConstants.readNotificationPage, map);

            } else {
                openDetail(notification);
            }
        }
    };

    /**
     * Requests page pageNumber of size pageSize for the current type and subtype, and does nothing
     * while typeId is null.
     */
    public void loadNotifications(){
        if(typeId != null) {
            HashMap<String,Object> map = new HashMap<String, Object>();
            map.put("req", AppConstants.screenCode76);
            map.put("un", SessionPreferences.getUserNameValue());
            map.put("notetypeid", typeId);
            // A null subtype is sent as an empty string.
            map.put("notesubtypeid", subTypeId == null ? "" : subTypeId);
            map.put("lotnumber", String.valueOf(pageNumber));
            map.put("lotsize", String.valueOf(pageSize));

            // The serial is captured at send time, so the reply is checked against the filter that
            // was current when the request was made.
            final int serial = loadSerial;
            RequestHelper2 requestHelper2 = new RequestHelper2(this, new ResponseListener() {
                @Override
                public void onResponse(String page, HashMap res) {
                    if (serial == loadSerial) {
                        apiListener.onResponse(page, res);
                    }
                }
            });
            requestHelper2.sendRequest(AppConstants.viewNotificationMessagePage, map);

            // Set right after sending, so the scroll listener will not start another request until
            // the reply sets the state back to 1 or to 0.
            loadState = 2;

        }
    }

    /**
     * Fades each image in only the first time its URI loads; the URI is then added to the shared
     * ImageLoaderConfig.urlList.
     */
    public static class NotificationListImageListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                if (!ImageLoaderConfig.urlList.contains(imageUri)) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    ImageLoaderConfig.urlList.add(imageUri);
                }
            }
        }
    }

    /**
     * Adapter over the activity's notifications list. It uses the activity's image loader and
     * listener for each row's image.
     */
    public class NotificationAdapter extends BaseAdapter {

        private ArrayList<HashMap<String, String>> items = null;

        private LayoutInflater inflater = null;

        public class ViewHolder {
            public TextView messageView;
            public TextView dateView;
            public TextView titleView;
            public ImageView imageView;
            public AppCompatImageView attachmentIcon;
        }

        public NotificationAdapter(ArrayList<HashMap<String, String>> items) {

            this.items = items;
            inflater = (LayoutInflater) NotificationListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the map; the click listener reads the notifications
            // list directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the holder stored in its tag, and only a newly inflated row
            // looks up its views.
            ViewHolder holder = new ViewHolder();

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.notification_list_item, null);
                holder.messageView = (TextView) convertView.findViewById(R.id.txtNotiMsg);
                holder.titleView = (TextView) convertView.findViewById(R.id.txtNotiTtl);
                holder.dateView = (TextView) convertView.findViewById(R.id.txtDate);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imgNotiImage);
                holder.attachmentIcon = (AppCompatImageView)convertView.findViewById(R.id.imgAttIcon);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.messageView.setText(items.get(position).get("message"));
            holder.titleView.setText(items.get(position).get("title"));
            holder.dateView.setText(items.get(position).get("notifydate"));
            imageLoader.displayImage(items.get(position).get("imageurl"), holder.imageView, ImageLoaderConfig.displayOptions, imageListener);

            String attachment = items.get(position).get("filepath");
            if (attachment == null || attachment.length() <= 0) {
                holder.attachmentIcon.setVisibility(View.GONE);
            } else {
                holder.attachmentIcon.setVisibility(View.VISIBLE);
            }

            // A missing read_flag counts as unread, and unread rows show title and message in
            // bold. Setting NORMAL otherwise clears bold left over from a recycled row.
            if (items.get(position).get("read_flag") == null || !items.get(position).get("read_flag").equalsIgnoreCase("Y")) {
                holder.messageView.setTypeface(null, Typeface.BOLD);
                holder.titleView.setTypeface(null, Typeface.BOLD);
            }
            else {
                holder.messageView.setTypeface(null, Typeface.NORMAL);
                holder.titleView.setTypeface(null, Typeface.NORMAL);
            }

            return convertView;
        }

    }

}
