/*
 * Fills a list of city rows, showing each entry's value in the row's name text and reusing
 * recycled rows through a holder stored in the row's tag.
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
import com.jalsalio.navneet.model.NamedValue;

import java.util.List;

public class CityAdapter extends BaseAdapter{
	private Activity activity;
	/**
	 * Each adapter keeps its own inflater, taken from its activity.
	 */
	private LayoutInflater inflater=null;
	private List<NamedValue> cities=null; 
	
	public CityAdapter(Activity a,List<NamedValue> cities)
	{
		activity=a;
		this.cities=cities;
		
		inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}
	
	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the city entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityGridAdapter.CityViewHolder holder = new CityGridAdapter.CityViewHolder();
		View v=convertView;
		
		// A new row is inflated and its holder tagged only when no recycled view is given;
		// otherwise the holder is read back from the tag.
		if(convertView==null)
		{
			v = inflater.inflate(R.layout.city_row, null);
		
			holder.nameView=(TextView)v.findViewById(R.id.tvCategory_name);
			v.setTag(holder);
		}
		else	
			holder = (CityGridAdapter.CityViewHolder) convertView.getTag();		
	
		NamedValue city=cities.get(position);	
		
		holder.nameView.setText(city.getValue());				
		return v;	
	}	
}
