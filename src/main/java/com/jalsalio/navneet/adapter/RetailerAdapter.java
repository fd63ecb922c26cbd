/*
 * Binds retailer rows in a RecyclerView from a list of string maps, each row showing a name, an
 * index label, a location icon, an approval double tick, and check-in and check-out panels
 * coloured by flag. onBindViewHolder reads fixed keys from the map at each position and sets
 * visibility or background colour from "YES" flag values. Taps on the search area go to the
 * ItemClickListener given to the constructor, along with the holder and the bound position.
 */
package com.jalsalio.navneet.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.util.ItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class RetailerAdapter extends RecyclerView.Adapter<RetailerAdapter.RetailerViewHolder> {

    /**
     * Replaced by the constructor's list; getItemCount treats a null list as empty.
     */
    ArrayList<HashMap<String, String>> retailers = new ArrayList<>();
    private ItemClickListener listener;
    private Context context;
    /**
     * These four fields hold only the flag values most recently read in onBindViewHolder and are
     * shared by all rows.
     */
    String approvalFlag, locationFlag, checkInFlag, checkOutFlag;

    public static class RetailerViewHolder extends RecyclerView.ViewHolder {
        private TextView itemName, indexText;
        private RelativeLayout searchLayout, checkInLayout, checkOutLayout;
        private AppCompatImageView locationIcon, doubleTickIcon;

        public RetailerViewHolder(View itemView) {
            super(itemView);
            itemName = (TextView) itemView.findViewById(R.id.tv_item_name);
            searchLayout = (RelativeLayout) itemView.findViewById(R.id.rl_search);
            locationIcon = (AppCompatImageView) itemView.findViewById(R.id.iv_location);
            doubleTickIcon = (AppCompatImageView) itemView.findViewById(R.id.iv_double_tick);
            AppCompatImageView doubleTickCheckIcon = (AppCompatImageView) itemView.findViewById(R.id.iv_double_tick_check);
            indexText  = (TextView) itemView.findViewById(R.id.txtIndex);
            checkInLayout = (RelativeLayout) itemView.findViewById(R.id.relativeIn);
            checkOutLayout = (RelativeLayout) itemView.findViewById(R.id.relativeOut);
        }
    }

    @Override
    public RetailerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.retailer_list_item, parent, false);
        return new RetailerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return (retailers!=null)?retailers.size():0;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(final RetailerViewHolder holder, final int position) {
        // The "out" key must be present: a missing key gives null and toString throws
        // NullPointerException.
        String name = retailers.get(position).get("out")
                .toString();

        // When this key is missing, the icon's visibility is left as it was, which on a recycled
        // holder is whatever an earlier row set.
        if(retailers.get(position).get("Customer_Location_Flag")!= null){
            locationFlag = retailers.get(position).get("Customer_Location_Flag")
                    .toString();
            // Compared case-sensitively: "YES" shows the icon, while "yes" or "Yes" hides it.
            if (locationFlag.equals("YES")){
                holder.locationIcon.setVisibility(View.VISIBLE);
            } else {
                holder.locationIcon.setVisibility(View.GONE);
            }
        }

        if(retailers.get(position).get("Customer_Location_Approval_Flag")!= null){
        approvalFlag = retailers.get(position).get("Customer_Location_Approval_Flag")
                .toString();
        // Same case-sensitive rule as the location flag: only "YES" shows the double tick.
        if (approvalFlag.equals("YES")){
            holder.doubleTickIcon.setVisibility(View.VISIBLE);
        } else{
            holder.doubleTickIcon.setVisibility(View.GONE);
        }
        }

        if(retailers.get(position).get("Retailer_Check_In_Flag")!= null) {
            checkInFlag = retailers.get(position).get("Retailer_Check_In_Flag")
                    .toString();
            // Check-in is compared ignoring case, so "yes" also paints the panel green_transerant;
            // any other value paints it white.
            if (checkInFlag.equalsIgnoreCase("YES")) {
                holder.checkInLayout.setBackgroundColor(context.getResources().getColor(R.color.green_transerant));
            } else {
                holder.checkInLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        }

        if(retailers.get(position).get("Retailer_Check_Out_Flag")!= null) {
            checkOutFlag = retailers.get(position).get("Retailer_Check_Out_Flag")
                    .toString();
            // Check-out follows the same rule as check-in, on its own panel.
            if (checkOutFlag.equalsIgnoreCase("YES")) {
                holder.checkOutLayout.setBackgroundColor(context.getResources().getColor(R.color.green_transerant));
            } else {
                holder.checkOutLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        }

        holder.itemName.setText(name);
        // "outindex" is required too; its value is shown as it stands.
        holder.indexText.setText(retailers.get(position).get("outindex").toString());
        holder.searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured when this holder was bound.
                listener.onItemClick(holder, position);
            }
        });

        // Stores the holder as the item view's tag, so code holding only the view can get the
        // holder back.
        holder.itemView.setTag(holder);
    }

    /**
     * The context supplies the colours used in onBindViewHolder, and listener must be non-null
     * before any search area is tapped.
     */
    public RetailerAdapter(Context c, ArrayList<HashMap<String, String>> data_items, ItemClickListener listener) {
        retailers = data_items;
        this.listener = listener;
        this.context = c;
    }
}
