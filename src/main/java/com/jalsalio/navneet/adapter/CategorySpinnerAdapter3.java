/*
 * Feeds a spinner with shop-type entries. getView and getDropDownView both delegate to inflateRow,
 * so the closed spinner and each drop-down row look the same: a spin_row layout whose
 * tvCategory_name text is the item's getShopType value.
 */
package com.jalsalio.navneet.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.ShopTypeResponse;

import java.util.ArrayList;

public class CategorySpinnerAdapter3 extends ArrayAdapter<ShopTypeResponse.ShopType> {

		// Values shown in the spinner
	private ArrayList<ShopTypeResponse.ShopType> items;
    LayoutInflater inflater;
    public CategorySpinnerAdapter3(Context context, ArrayList<ShopTypeResponse.ShopType> items) {
			super(context, R.layout.spin_row, items);
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	/**
	 * Inflates a fresh row on every call and ignores convertView, so no view is ever recycled.
	 * position indexes items, which is the same list given to the superclass.
	 */
	public View inflateRow(int position, View convertView, ViewGroup parent) {

        View view = inflater.inflate(R.layout.spin_row, parent, false);
				TextView tvName = (TextView) view.findViewById(R.id.tvCategory_name);
        tvName.setText(items.get(position).getShopType());
        return view;
	}

	@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return inflateRow(position, convertView, parent);
		}

	@SuppressLint("ViewHolder")
	@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		return inflateRow(position, convertView, parent);
	}
		
}
