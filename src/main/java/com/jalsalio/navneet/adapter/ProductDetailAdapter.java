/*
 * Shows product detail rows, each built from a map holding its product code, amount and quantity.
 * Each row reuses recycled views through a holder stored in the row's tag.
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

import java.util.ArrayList;
import java.util.HashMap;

public class ProductDetailAdapter extends BaseAdapter{
	private Activity activity;
	/**
	 * Each adapter keeps its own inflater, taken from its activity.
	 */
	private LayoutInflater inflater=null;
	private ArrayList<HashMap<String, Object>> data=null; 
	
	public ProductDetailAdapter(Activity a,ArrayList<HashMap<String, Object>> data)
	{
		activity=a;
		this.data=data;
				
		inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		ProductDetailViewHolder holder=new ProductDetailViewHolder();
		
		if(view==null)
		{
			view=inflater.inflate(R.layout.product_detail_row, null);
			
			holder.detail=(TextView)view.findViewById(R.id.txtProductDetail);
			holder.quantity=(TextView)view.findViewById(R.id.txtQuantty);	
			holder.amount=(TextView)view.findViewById(R.id.txtAmount);			
			
			view.setTag(holder);
		}
		else
			holder=(ProductDetailViewHolder) view.getTag();	
		
		// Each map must have non-null values under "pcode", "amt" and "qty", since toString() is
		// called on them; any value type is shown through its string form.
		HashMap<String, Object> row=data.get(position);
		
		holder.detail.setText(row.get("pcode").toString());
		holder.amount.setText(row.get("amt").toString());		
		holder.quantity.setText(row.get("qty").toString());				
		
		return view;
	}
	
	/**
	 * Public holder of the row's three text views, stored in the row's tag for reuse.
	 */
	public static class ProductDetailViewHolder 
	{		
		public TextView detail;
		public TextView quantity;
		public TextView amount;
	}
}
