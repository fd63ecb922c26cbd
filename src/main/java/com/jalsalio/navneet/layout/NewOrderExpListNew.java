/*
 * Shows the product catalogue from the static categories list as an expandable list of category
 * groups with product rows, and returns the product the user taps. onCreate builds the full lists
 * and an adapter over them. Each search query change or submit runs applyFilter, which refills the
 * shared groupData and childData lists, either in full or through filterCategories. It then
 * installs a fresh adapter, and expandAllGroups opens every group.
 */
package com.jalsalio.navneet.layout;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.SimpleExpandableListAdapter;

import com.jalsalio.navneet.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewOrderExpListNew extends ExpandableListActivity {
	/**
	 * Static, so it is shared by all instances. Each entry maps "cat" to a category name and
	 * "listpord" to a list of product maps keyed "prd", "pid" and "amt".
	 */
	public static ArrayList<HashMap<String, Object>> categories = new ArrayList<HashMap<String,Object>>();
	
	SimpleExpandableListAdapter adapter;
	SearchView searchView;
	private Header header = null;
	/**
	 * Group rows backing the adapter, which pairs them with childData by index, so entry i of each
	 * must describe the same category.
	 */
	ArrayList<HashMap<String, String>> groupData = new ArrayList<HashMap<String, String>>();
	ArrayList<ArrayList<HashMap<String, String>>> childData = new ArrayList<ArrayList<HashMap<String, String>>>();
	
	private View.OnClickListener headerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.e("","btnHeaderClickListener...");
			Intent returnIntent = new Intent();
			// Result code 1 with an empty intent differs from RESULT_OK, so the caller can tell
			// that no product was chosen.
			NewOrderExpListNew.this.setResult(1,returnIntent); 
			finish();
		}
	};
	
	/**
	 * Builds one child list per category in categories order, so it lines up with buildGroupData
	 * index by index. It copies "prd", "pid" and "amt" into the "Prd", "Id" and "Unit Price" keys
	 * that the adapter binds.
	 */
	private List<ArrayList<HashMap<String, String>>> buildChildData() {

		ArrayList<ArrayList<HashMap<String, String>>> result = new ArrayList<ArrayList<HashMap<String, String>>>();

		for (int i = 0; i < categories.size(); i++) {
			ArrayList<HashMap<String, String>> listpord = new ArrayList<HashMap<String, String>>();
			// A "listpord" value that is not a list fails the cast and is caught, leaving the
			// empty list, so that category gets no children.
			try {
				listpord = (ArrayList<HashMap<String, String>>) categories.get(i).get("listpord");
			} catch (Exception e) {
			}
			ArrayList<HashMap<String, String>> secList = new ArrayList<HashMap<String, String>>();

			for (int j = 0; j < listpord.size(); j++) {
				HashMap<String, String> child = new HashMap<String, String>();
				child.put("Prd", listpord.get(j).get("prd"));
				child.put("Id", listpord.get(j).get("pid"));
				child.put("Unit Price", listpord.get(j).get("amt"));
				secList.add(child);
			}
			result.add(secList);
		}
		return result;
	}
	
	// Keeps whole categories whose name matches; otherwise keeps only the products
	// whose name or id matches, under their category.
	private void filterCategories(String searchCategory) {

		// Names of categories that already have a group row. Results are appended to groupData and
		// childData, which applyFilter clears first.
		ArrayList<String> addedCategories = new ArrayList<String>();
		for (int i = 0; i < categories.size(); i++) {
			ArrayList<HashMap<String, String>> listpord = new ArrayList<HashMap<String, String>>();
			try {
				listpord = (ArrayList<HashMap<String, String>>) categories.get(i).get("listpord");
			} catch (Exception e) {
			}
			
			// The category name is lowercased and trimmed, then tested for the query as a
			// substring. For example, with the query "pen", the category "Pens" matches and all
			// its products are listed.
			if (categories.get(i).get("cat").toString().toLowerCase().trim().contains(searchCategory.toLowerCase())) {
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("colorName", categories.get(i).get("cat").toString());

				groupData.add(temp);
				
				addedCategories.add(categories.get(i).get("cat").toString());

				ArrayList<HashMap<String, String>> innerList = new ArrayList<HashMap<String, String>>();

				for (int j = 0; j < listpord.size(); j++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Prd", listpord.get(j).get("prd"));
					map.put("Id", listpord.get(j).get("pid"));
					map.put("Unit Price", listpord.get(j).get("amt"));
					innerList.add(map);
				}

				childData.add(innerList);

			} else {

				// Scans for the first product whose name or id contains the query. A category with
				// no such product adds nothing to either list.
				for (int j = 0; j < listpord.size(); j++) {

					String prodName = listpord.get(j).get("prd").toString()
							.toLowerCase().trim();

					String searchWord = searchCategory.toLowerCase();

					if (prodName.contains(searchWord) || listpord.get(j).get("pid").toString()
							.toLowerCase().trim().contains(searchWord)) {

						ArrayList<HashMap<String, String>> innerList = new ArrayList<HashMap<String, String>>();

						// Rebuilds the child list from the first product, keeping each one whose
						// name, or failing that its id, contains the query. For example, the query
						// "b1" under "Books", with product "Notebook" and id "B1", keeps Notebook
						// through its id.
						for (int k = 0; k < listpord.size(); k++) {

							String prodNameToSearch = listpord.get(k).get("prd").toString()
									.toLowerCase().trim();
							if (prodNameToSearch.contains(searchWord)) {

								HashMap<String, String> map = new HashMap<String, String>();
								map.put("Prd", listpord.get(k).get("prd"));
								map.put("Id", listpord.get(k).get("pid"));
								map.put("Unit Price", listpord.get(k).get("amt"));
								innerList.add(map);
								// The group row is added with the first product kept, which the
								// outer check guarantees exists, so both lists grow together.
								if (!addedCategories.contains(categories.get(i).get("cat")
										.toString())) {
									HashMap<String, String> temp = new HashMap<String, String>();
									temp.put("colorName", categories.get(i).get("cat").toString());
									groupData.add(temp);
									addedCategories.add(categories.get(i).get("cat").toString());

								}
							}
							else if (listpord.get(k).get("pid").toString()
									.toLowerCase().trim().contains(searchWord)) {

								HashMap<String, String> map = new HashMap<String, String>();
								map.put("Prd", listpord.get(k).get("prd"));
								map.put("Id", listpord.get(k).get("pid"));
								map.put("Unit Price", listpord.get(k).get("amt"));
								innerList.add(map);
								if (!addedCategories.contains(categories.get(i).get("cat")
										.toString())) {
									HashMap<String, String> temp = new HashMap<String, String>();
									temp.put("colorName", categories.get(i).get("cat").toString());
									groupData.add(temp);
									addedCategories.add(categories.get(i).get("cat").toString());

								}
							}

						}
						childData.add(innerList);
						// The inner loop has already covered every product, so the outer scan
						// stops after one child list per category.
						break;

					}
				}
			}
		}

	}
	
	private List<HashMap<String, String>> buildGroupData() {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < categories.size(); i++) {
			HashMap<String, String> temp = new HashMap<String, String>();
			temp.put("colorName", categories.get(i).get("cat").toString());
			result.add(temp);
		}
		return result;
	}
	
	/**
	 * Reads the count from the current adapter, so it must run after applyFilter has installed the
	 * new one.
	 */
	private void expandAllGroups() {
		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			getExpandableListView().expandGroup(i);
		}
	}
	
	/**
	 * An empty query restores the full catalogue. The adapter is recreated because that branch
	 * replaces groupData and childData with new list objects.
	 */
	public void applyFilter(String newString) {
		// Elimina tutti i filtri eventualmente presenti
		newString = newString.toLowerCase();

		groupData.clear();
		childData.clear();
		if (newString.isEmpty()) {
			groupData = (ArrayList<HashMap<String, String>>) buildGroupData();
			childData = (ArrayList<ArrayList<HashMap<String, String>>>) buildChildData();

		} else {
			// Applico il filtro ricercando la sottostringa inserita
			filterCategories(newString);
		}

		adapter = new SimpleExpandableListAdapter(this, groupData,
				R.layout.group_row, new String[] { "colorName" },
				new int[] { R.id.groupname }, childData, R.layout.child_row,
				new String[] { "Prd", "Id", "Unit Price" }, new int[] {
						R.id.childname, R.id.rgb, R.id.code });
		setListAdapter(adapter);
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Log.e("NewOrderExpList", "groupPosition : " + groupPosition
				+ ", childPosition: " + childPosition);
		// Positions refer to the rows now shown, which may be filtered, so the id comes from the
		// adapter's child map and not from categories.
		String str=((Map<String, String>)adapter.getChild(groupPosition, childPosition)).get("Id");
		
		Intent returnIntent = new Intent();
		returnIntent.putExtra("GroupPosition",groupPosition);
		returnIntent.putExtra("ChildPosition",childPosition); 
		returnIntent.putExtra("Product_id", str); 
		setResult(RESULT_OK,returnIntent);     
		finish();
		
		return super.onChildClick(parent, v, groupPosition, childPosition, id);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.neworderexplist);
            
            header = (Header)findViewById(R.id.headerRetailerList);
            header.setButtonsVisibility(View.VISIBLE,View.INVISIBLE);
            header.attachActivity(NewOrderExpListNew.this,headerClickListener,"Back","Add","Select");
            
            searchView=(SearchView)findViewById(R.id.searchProduct);
            
            groupData = (ArrayList<HashMap<String, String>>) buildGroupData();
	    	childData = (ArrayList<ArrayList<HashMap<String, String>>>) buildChildData();
    		
	    	adapter = new SimpleExpandableListAdapter(this, groupData,
                R.layout.group_row, new String[] { "colorName" },
                new int[] { R.id.groupname }, childData, R.layout.child_row,
                new String[] { "Prd", "Id", "Unit Price" }, new int[] {
                        R.id.childname, R.id.rgb, R.id.code });
        
	    	setListAdapter(adapter);
	    	
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {   
				
				@Override
				public boolean onQueryTextSubmit(String query) {
					// Both listeners refilter and expand. Returning false keeps the SearchView's
					// default handling.
					applyFilter(query);
			    	expandAllGroups();
					return false;
				}
				@Override
				public boolean onQueryTextChange(String newText) {
					
						applyFilter(newText);
				    	expandAllGroups();
					return false;
				}
			});
	    	
    }
    
	
}
