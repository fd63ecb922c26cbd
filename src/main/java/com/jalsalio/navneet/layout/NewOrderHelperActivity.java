/*
 * Shows the strings passed in the "ItemList" intent extra and returns the tapped row's position,
 * both as the result code and as the "Position" extra. The search box does not filter: on submit
 * it only warns when the query is not exactly one of the items. If any setup step throws, the list
 * is replaced by a single "No data available" row.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.util.ItemListAdapter;

import java.util.ArrayList;

public class NewOrderHelperActivity extends Activity
{
	/**
	 * Static, so it is shared by all instances. onCreate replaces it with the intent's list.
	 */
	private static ArrayList<String> itemList = new ArrayList<String>();
	SearchView searchView;
	private Header header = null;
	private ListView listView = null;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Log.e("NewOrderHelperActivity","position : "+position+", "+itemList.get(position));
			
			Intent returnIntent = new Intent();
			returnIntent.putExtra("Position",position); 
			// Position 0 gives result code 0, the same value as RESULT_CANCELED, so the caller
			// needs the Position extra to tell the two apart.
			NewOrderHelperActivity.this.setResult(position,returnIntent); 
			finish();
		}
	};

	private View.OnClickListener headerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Log.e("NewOrderHelperActivity","btnHeaderClickListener...");
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.neworderhelperactivity);

		try
		{
			header = (Header)findViewById(R.id.headerRetailerList);
			header.setButtonsVisibility(View.VISIBLE,View.INVISIBLE);
			header.attachActivity(NewOrderHelperActivity.this,headerClickListener,"Back","Add","Select");
			searchView=(SearchView)findViewById(R.id.searchProduct);
			listView = (ListView)findViewById(R.id.listOrderHelper);
			listView.setOnItemClickListener(itemClickListener);
			
			Intent intent = getIntent(); 
			itemList = intent.getStringArrayListExtra("ItemList");

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String query) {

					// Needs an exact, case-sensitive match with a whole item.
					if (!itemList.contains(query))  
						Toast.makeText(NewOrderHelperActivity.this, "No Match found",Toast.LENGTH_LONG).show();

					return false;
				}
				@Override
				public boolean onQueryTextChange(String newText) {

					return false;
				}

			});

			ItemListAdapter adapter = new ItemListAdapter(NewOrderHelperActivity.this, itemList);
			listView.setAdapter(adapter);
		}
		catch(Exception excp)
		{
			itemList = new ArrayList<String>();
			itemList.add("No data available");
			ItemListAdapter adapter = new ItemListAdapter(NewOrderHelperActivity.this, itemList);
			listView.setAdapter(adapter); 
		} 
	}
}
