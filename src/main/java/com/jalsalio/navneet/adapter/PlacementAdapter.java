/*
 * Lists one row per route amount, showing its value, quantity and amount as given, and always
 * hides the row's detail section. Recycled rows reuse the text views held in a holder stored in
 * the row's tag.
 */
package com.jalsalio.navneet.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.RouteResponse.RouteAmount;

import java.util.List;

public class PlacementAdapter extends BaseAdapter{
	private Activity activity;
	/**
	 * Each adapter keeps its own inflater, taken from its activity.
	 */
	private LayoutInflater inflater=null;
	private List<RouteAmount> placements=null; 
	
	public PlacementAdapter(Activity activity,List<RouteAmount> rows)
	{
		this.activity=activity;
		placements=rows;
		
		inflater=(LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}
	
	@Override
	public int getCount() {
		return placements.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the route amount.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlacementRowHolder holder = new PlacementRowHolder();
		View v=convertView;
		
		if(convertView==null)
		{
			// Inflated with no parent, so layout parameters from the row's root are not applied
			// against the list.
			v = inflater.inflate(R.layout.placement_row, null);
		
			holder.subName=(TextView)v.findViewById(R.id.txtSubName);
			holder.quantity=(TextView)v.findViewById(R.id.txtQuantity);
			holder.amount=(TextView)v.findViewById(R.id.txtAmount);		
			holder.detailLayout=(LinearLayout)v.findViewById(R.id.linearDetail_one);
			
			v.setTag(holder);
		}
		else	
			holder = (PlacementRowHolder) convertView.getTag();		
	
		RouteAmount placement=placements.get(position);	
		// Hidden on every bind, so a recycled row never shows its detail section.
		holder.detailLayout.setVisibility(View.GONE);
		holder.subName.setText(placement.getOutValue());
		holder.quantity.setText(placement.getQuantity());
		holder.amount.setText(placement.getAmount());	
		
		return v;	
	}	

	/**
	 * Caches the row's views so a recycled row skips the findViewById lookups.
	 */
	public static class PlacementRowHolder 
	{
		TextView subName;
		TextView quantity;
		TextView amount;
		LinearLayout detailLayout;
	}
}
