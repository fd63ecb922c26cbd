/*
 * Shows one dispatch record at a time from a list handed over in the launching intent, with next
 * and previous arrows to step through it. onCreate reads the list and the starting index, binds
 * every view and then renders through showDispatch. showDispatch fills the fields from the map at
 * childPosition and switches between a product table and a single-product layout. The click
 * handlers move childPosition within bounds and render again, so the list and index are shared
 * state read on every render.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.adapter.ProductDetailAdapter;
import com.jalsalio.navneet.util.CommonUtils;
import com.jalsalio.navneet.util.NonScrollListView;

import java.util.ArrayList;
import java.util.HashMap;

public class DispatchDetailActivity extends Activity
{
	ImageView nextImage, prevImage;
	TextView dispatchCodeText, dispatchNameText, invoiceNoText, invoiceDateText, lrNoText, lrDateText, cityText, boxesText, amountText, displayNameText, productTitleText;
	/**
	 * Index into dispatchList of the record on screen; the click handlers keep it from going below
	 * 0 or past size - 1.
	 */
	int childPosition;
	NonScrollListView productListView;
	Header header;
	LinearLayout tableHeadLayout;

	ArrayList<HashMap<String, Object>> dispatchList;

	public void showDispatch(final ArrayList<HashMap<String, Object>> dispatch)
	{
		// Arrows are hidden at the ends, e.g. with 3 records position 2 hides next; a single
		// record hides both. INVISIBLE keeps their layout space so nothing shifts.
		if (childPosition == dispatch.size() - 1)
			nextImage.setVisibility(View.INVISIBLE);
		else
			nextImage.setVisibility(View.VISIBLE);

		if (childPosition == 0)
			prevImage.setVisibility(View.INVISIBLE);
		else
			prevImage.setVisibility(View.VISIBLE);

		HashMap<String, Object> dispatchDetail = dispatch.get(childPosition);

		// Every field is read by a fixed key and shown through toString.
		displayNameText.setText(dispatchDetail.get("dnm").toString());

		dispatchCodeText.setText(dispatchDetail.get("did").toString());
		amountText.setText(dispatchDetail.get("sales").toString());
		boxesText.setText(dispatchDetail.get("boxno").toString());
		cityText.setText(dispatchDetail.get("cityname").toString());
		invoiceDateText.setText(dispatchDetail.get("invoicedate").toString());
		invoiceNoText.setText(dispatchDetail.get("invoiceno").toString());
		lrDateText.setText(dispatchDetail.get("lrdate").toString());
		lrNoText.setText(dispatchDetail.get("lrno").toString());

		// The presence of the "listproduct" key alone picks which of the two layouts is used.
		if (dispatchDetail.containsKey("listproduct"))
		{
			ArrayList<HashMap<String, Object>> productArrayList = (ArrayList<HashMap<String, Object>>) dispatchDetail.get("listproduct");

			// A new adapter on each render replaces the rows of the previous record.
			ProductDetailAdapter adapter = new ProductDetailAdapter(this, productArrayList);
			productListView.setAdapter(adapter);
			tableHeadLayout.setVisibility(View.VISIBLE);
			productTitleText.setVisibility(View.VISIBLE);
			dispatchNameText.setVisibility(View.GONE);
		}
		else
		{
			// No product list: the name moves to its own field and the title shows the product name
			productListView.setAdapter(null);
			tableHeadLayout.setVisibility(View.GONE);
			productTitleText.setVisibility(View.GONE);
			dispatchNameText.setVisibility(View.VISIBLE);
			dispatchNameText.setText(dispatchDetail.get("dnm").toString());
			// Overwrites the text set at the top of this method, so it must run after that line.
			displayNameText.setText(dispatchDetail.get("pname").toString());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_dispatch_detail);
		CommonUtils.applyStatusBarColor(this);
		header = (Header) findViewById(R.id.header);
		header.setButtonsVisibility(Header.VISIBLE, Header.GONE);
		header.attachActivity(this, null, AppConstants.backLabel, AppConstants.menuLabel, "Dispatch Detail");

		Intent intent = getIntent();
		// The caller must put the list under "ARRAYLIST" inside a bundle extra named "BUNDLE";
		// "ChildPosition" falls back to 0 when absent.
		Bundle bundle = intent.getBundleExtra("BUNDLE");
		dispatchList = (ArrayList<HashMap<String, Object>>) bundle.getSerializable("ARRAYLIST");
		childPosition = intent.getIntExtra("ChildPosition", 0);

		nextImage = (ImageView) findViewById(R.id.imvNext);
		prevImage = (ImageView) findViewById(R.id.imvPrev);
		dispatchCodeText = (TextView) findViewById(R.id.txtDcode);
		dispatchNameText = (TextView) findViewById(R.id.txtDname);
		invoiceNoText = (TextView) findViewById(R.id.txtInNo);
		invoiceDateText = (TextView) findViewById(R.id.txtInDate);
		lrNoText = (TextView) findViewById(R.id.txtLrNo);
		lrDateText = (TextView) findViewById(R.id.txtLrDate);
		cityText = (TextView) findViewById(R.id.txtCity);
		boxesText = (TextView) findViewById(R.id.txtBoxes);
		amountText = (TextView) findViewById(R.id.txtAmount);
		productListView = (NonScrollListView) findViewById(R.id.listProduct);
		displayNameText = (TextView) findViewById(R.id.txtDisName);
		productTitleText = (TextView) findViewById(R.id.txtProductTitle);
		tableHeadLayout = (LinearLayout) findViewById(R.id.linearTableHead);

		// Runs only after all views are bound, since showDispatch writes to each of them.
		showDispatch(dispatchList);

		nextImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same bound as the arrow visibility, so a click at the last record changes
				// nothing.
				if (childPosition < dispatchList.size() - 1)
				{
					childPosition++;
					showDispatch(dispatchList);
				}
			}
		});

		prevImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Stops at the first record, mirroring the next handler.
				if (childPosition > 0)
				{
					childPosition--;
					showDispatch(dispatchList);
				}
			}
		});
	}
}
