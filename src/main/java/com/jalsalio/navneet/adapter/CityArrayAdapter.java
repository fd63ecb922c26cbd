/*
 * Backs a spinner of cities, showing each city's name both in the closed spinner and in its
 * drop-down list, with a fresh row inflated every time.
 */
package com.jalsalio.navneet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.CityResponse.CityItem;

import java.util.ArrayList;

public class CityArrayAdapter extends ArrayAdapter<CityItem> 
{
	LayoutInflater inflater;
	private ArrayList<CityItem> cities;
	
	public CityArrayAdapter(Context context,ArrayList<CityItem> cities) 
	{		
		// Passing the list to the base class lets its count and item lookups work on the same
		// cities.
		super(context, R.layout.city_row,cities);
		this.cities=cities;  
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getDropDownView(int position, View convertView,ViewGroup parent) 
	{
		return createView(position, convertView, parent);
	} 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{	 
		return createView(position, convertView, parent);
	}  
	
	/**
	 * Ignores convertView and inflates a new row on each call, then sets the city name at that
	 * position.
	 */
	public View createView(int pos, View convertView, ViewGroup parent) 
	{
		View view=inflater.inflate(R.layout.city_row, parent,false); 		 
		((TextView)view.findViewById(R.id.tvCategory_name)).setText(cities.get(pos).getCityName());
 return view;
	}
}
