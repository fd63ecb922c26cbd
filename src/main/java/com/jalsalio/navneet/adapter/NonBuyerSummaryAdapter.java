/*
 * Lists one summary row per route entry with its route type, non-buyer value, total retailer count
 * and the sum of last-year amounts over its retailers. Recycled rows carry their text views in a
 * holder stored in the row's tag.
 */
package com.jalsalio.navneet.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.RouteSummaryResponse.RetailerEntry;

import java.util.List;

public class NonBuyerSummaryAdapter extends BaseAdapter{
	private Activity activity;
	/**
	 * Each adapter keeps its own inflater, taken from its activity.
	 */
	private LayoutInflater inflater=null;
	private List<RetailerEntry> rows=null; 
	
	public NonBuyerSummaryAdapter(Activity a,List<RetailerEntry> rows)
	{
		activity=a;
		this.rows=rows;
		
		inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}
	
	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NonBuyerRowHolder holder = new NonBuyerRowHolder();
		View rowView=convertView;
		
		if(convertView==null)
		{
			rowView = inflater.inflate(R.layout.non_buyer_row, null);
		
			holder.subName=(TextView)rowView.findViewById(R.id.txtSubName);
			holder.amount=(TextView)rowView.findViewById(R.id.txtAmount);
			holder.retailCount=(TextView)rowView.findViewById(R.id.txtRetailCount);
			holder.placement=(TextView)rowView.findViewById(R.id.txtPlacement);
			
			rowView.setTag(holder);
		}
		else	
			holder = (NonBuyerRowHolder) convertView.getTag();		
	
		RetailerEntry row=rows.get(position);
		// Sums every retailer's last-year amount; for example "10.5", "" and "4" give 14.50, with
		// empty strings skipped and any other non-numeric text throwing a NumberFormatException.
		double totalAmount=0;
		
		for (int i = 0; i < row.getRetailers().size(); i++) 
		{
			if(!row.getRetailers().get(i).getLyAmount().equalsIgnoreCase(""))
			totalAmount=totalAmount+Double.parseDouble(row.getRetailers().get(i).getLyAmount());
		}
		
		holder.subName.setText(row.getRouteType());	
		// Two decimal places are shown, with the separator taken from the default locale.
		holder.amount.setText(String.format("%.2f", totalAmount) );	
		holder.placement.setText(row.getNonBuyer());		
		// The retailer count is shown as given by the entry, not counted from its retailers.
		holder.retailCount.setText(row.getTotalRetailers());				
		return rowView;	
	}	

	public static class NonBuyerRowHolder {
		TextView subName;
		TextView amount;
		TextView retailCount;	
		TextView placement;			
	}
}
