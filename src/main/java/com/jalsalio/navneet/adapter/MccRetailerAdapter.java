/*
 * Binds a list of map-backed records to RecyclerView rows, each showing a date and, in the full
 * mode, six more text fields, plus a nested grid of images. The view mode string given at
 * construction decides which keys are read and which layouts show. Each row's images come from its
 * "lstimage" entry and are shown through a RetailerImageAdapter that shares this adapter's
 * ActivityCallback. Holders are recycled across rows, so each bind resets every visibility it
 * touches.
 */
package com.jalsalio.navneet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.util.ActivityCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the caller's list by reference, so changes to it appear only after the caller notifies the
 * adapter.
 */
public class MccRetailerAdapter extends RecyclerView.Adapter<MccRetailerAdapter.MccRetailerHolder> {
    private ArrayList<HashMap<String, Object>> items = new ArrayList<>();
    /**
     * Mode "0" is the short, date-only layout; any other value selects the full layout.
     */
    private String viewMode = "";
    private ActivityCallback listener;
    private Context context;

    public MccRetailerAdapter(Context context, ArrayList<HashMap<String, Object>> items, String viewmode, ActivityCallback listener) {
        this.items = items;
        this.viewMode = viewmode;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(MccRetailerHolder holder, int position) {
        // Short mode reads only "displaydate". The full mode reads "mccdate" and six other keys
        // and calls toString on each value, so every one of those keys must hold a value.
        if (viewMode.equals("0")) {
            holder.dateText.setText(items.get(position).get("displaydate").toString());
            holder.personCountLayout.setVisibility(View.GONE);
            holder.filterLayout2.setVisibility(View.GONE);
            holder.filterLayout3.setVisibility(View.GONE);

        } else {
            // Visibility is set in both branches so a recycled holder never keeps the layout state
            // of an earlier bind.
            holder.personCountLayout.setVisibility(View.VISIBLE);
            holder.filterLayout2.setVisibility(View.VISIBLE);
            holder.filterLayout3.setVisibility(View.VISIBLE);

            holder.dateText.setText(items.get(position).get("mccdate").toString());
            holder.personCountText.setText(items.get(position).get("noofperson").toString());
            holder.mccIdText.setText(items.get(position).get("mccid").toString());
            holder.purchaseCountText.setText(items.get(position).get("noofpurchase").toString());
            holder.remarkText.setText(items.get(position).get("remark").toString());
            holder.purchaseQtyText.setText(items.get(position).get("qtypurchase").toString());
            holder.productText.setText(items.get(position).get("productofmcc").toString());
        }

        // The nested list gets a fresh four-column grid manager on every bind.
        holder.imageList.setHasFixedSize(true);
        holder.imageList.setLayoutManager(new GridLayoutManager(context, 4));


        // Missing or blank-looking image data shows the notice, and the null adapter clears cells
        // left from the row this holder showed before. An empty list prints as "[]", so it takes
        // the else branch: the notice is hidden and the grid has no cells.
        if (items.get(position).get("lstimage") == null || items.get(position).get("lstimage").toString().isEmpty()) {
            holder.noImageText.setVisibility(View.VISIBLE);
            holder.imageList.setAdapter(null);
        } else {
            ArrayList<HashMap<String, Object>> lstimage = (ArrayList<HashMap<String, Object>>) items.get(position).get("lstimage");
            holder.noImageText.setVisibility(View.GONE);

            // Each bind builds a new nested adapter, and taps on its images go to the listener
            // this adapter was given.
            RetailerImageAdapter adapter = new RetailerImageAdapter(context, lstimage, listener);
            holder.imageList.setAdapter(adapter);
        }

        // Tagging lets code that has only the row view reach its holder.
        holder.itemView.setTag(holder);
    }

    @Override
    public MccRetailerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.mcc_retailer_list_item, parent, false);
        return new MccRetailerHolder(listItem);
    }

    /**
     * Looks up every child view once at creation, so binds do no repeated findViewById calls.
     */
    public static class MccRetailerHolder extends RecyclerView.ViewHolder {
        private TextView dateText, personCountText, mccIdText, purchaseCountText, remarkText, purchaseQtyText,
                noImageText, productText;
        private RecyclerView imageList;
        private LinearLayout personCountLayout, filterLayout2, filterLayout3;

        public MccRetailerHolder(View itemView) {
            super(itemView);

            dateText = (TextView) itemView.findViewById(R.id.tv_mcc_date);
            personCountText = (TextView) itemView.findViewById(R.id.tv_no_of_person);
            mccIdText = (TextView) itemView.findViewById(R.id.tv_mcc_id);
            purchaseCountText = (TextView) itemView.findViewById(R.id.tv_no_of_purchase);
            remarkText = (TextView) itemView.findViewById(R.id.tv_remark);
            purchaseQtyText = (TextView) itemView.findViewById(R.id.tv_qty_purchase);
            noImageText = (TextView) itemView.findViewById(R.id.tv_no_image);
            imageList = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            personCountLayout = (LinearLayout) itemView.findViewById(R.id.ll_no_of_person);
            filterLayout2 = (LinearLayout) itemView.findViewById(R.id.childFilter2);
            filterLayout3 = (LinearLayout) itemView.findViewById(R.id.child_filter3);
            productText = (TextView) itemView.findViewById(R.id.tv_prd_purchase);
        }
    }
}
