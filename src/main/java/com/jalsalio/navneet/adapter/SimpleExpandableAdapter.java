/*
 * Binds two-level expandable lists from maps of strings: groupData gives one map per group and
 * childData one list of maps per group. For each row, each key in a from array is read and its
 * string is put into the TextView whose id sits at the same index in the matching to array. Group
 * rows show an up or down arrow for their expanded state; child rows have their drawables cleared.
 * Layouts are chosen only when a row is first inflated, since recycled views are reused as they
 * are.
 */
package com.jalsalio.navneet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jalsalio.navneet.R;

import java.util.List;
import java.util.Map;

public class SimpleExpandableAdapter extends BaseExpandableListAdapter 
{	
	private LayoutInflater inflater;	
	private List<? extends Map<String, ?>> groupData;
	private int groupLayout;
	private int groupSelectedLayout;
	private String[] groupFrom;
	private int[] groupTo;
	private List<? extends List<? extends Map<String, ?>>> childData;
	private int childLayout;
	private int childSelectedLayout;
	private String[] childFrom;
	private int[] childTo;	

	/**
	 * The from and to arrays are read index by index up to the length of to, so from must be at
	 * least as long, and every id in to must name a TextView in the layout.
	 */
	public SimpleExpandableAdapter(Context context,List<? extends Map<String, ?>> groupData,int groupLayout,int groupSelectedLayout,String[] groupFrom,int[] groupTo,List<? extends List<? extends Map<String, ?>>> childData,	int childLayout,int childSelectedLayout,String[] childFrom,int[] childTo,boolean dummy) 
	{
		this.groupData=groupData;
		this.groupSelectedLayout=groupSelectedLayout;
		this.groupLayout=groupLayout;
		this.groupFrom=groupFrom; 
		this.groupTo=groupTo; 
		this.childData=childData;
		this.childLayout=childLayout; 
		this.childSelectedLayout=childSelectedLayout;   
		this.childFrom=childFrom;
		this.childTo=childTo; 
		
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	} 
	
	public SimpleExpandableAdapter(Context context,List<? extends Map<String, ?>> groupData,int groupLayout,String[] groupFrom,int[] groupTo,List<? extends List<? extends Map<String, ?>>> childData,int childLayout,String[] childFrom,int[] childTo,boolean dummy) 
	{
		// Uses the same layout for the normal and selected states of groups and of children.
		this(context,groupData,groupLayout,groupLayout,groupFrom,groupTo,childData,childLayout,childLayout,childFrom,childTo,dummy);
	}
		
	private void bindView(View view,Map<String, ?> data, String[] from,int[] to, boolean isExpanded,int groupOrChild,int id) 
	{
		int lenth=to.length;
		
		// Each value is cast to String, so a non-string value throws ClassCastException; a missing
		// key shows empty text.
		for(int i=0;i<lenth;i++)
		{
			TextView txtResult=(TextView)view.findViewById(to[i]); 
			
			// Group rows show an expand/collapse indicator, child rows none
			if(groupOrChild == 1) 
			{
				// Adds 10 pixels between the text and its arrow.
				txtResult.setCompoundDrawablePadding(10);
				txtResult.setCompoundDrawablesWithIntrinsicBounds(0,0,isExpanded?R.drawable.up_arrow_black:R.drawable.ic_expand_more_black,0);
			}
			else 
			{
				txtResult.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			}
			txtResult.setText((String) data.get(from[i]));
		}
	}

	public View newChildView(boolean isChildExpanded,ViewGroup parent, int id)
	{
		// The flag only decides which layout to inflate; the id argument has no effect here.
		return inflater.inflate(isChildExpanded?childSelectedLayout:childLayout,parent,false);
	}

	public View newGroupView(boolean isExpanded,ViewGroup parent)
	{
		return inflater.inflate(isExpanded?groupSelectedLayout:groupLayout,parent,false);
	} 
	
	public Object getChild(int groupPosition, int childPosition)
	{ 
		return childData.get(groupPosition).get(childPosition);
	} 

	public long getChildId(int groupPosition, int childPosition) 
	{
		// Ids are positions within their group, so children of different groups can share an id.
		return childPosition; 
	}

	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) 
	{
		View v;
		
		if (convertView==null) 
		{
			// The selected child layout is inflated when the row being created is its group's last
			// child.
			v=newChildView(isLastChild, parent, childPosition);
		}
		else
			v=convertView;
		
		// Children are always bound as collapsed, which clears any drawables on their text views.
		bindView(v,childData.get(groupPosition).get(childPosition),childFrom,childTo,false,2,childPosition);
		return v;
	}
	  
	public int getChildrenCount(int groupPosition) 
	{
		return childData.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) 
	{
		return groupData.get(groupPosition);
	}

	public int getGroupCount() 
	{
		return groupData.size();
	}

	public long getGroupId(int groupPosition) 
	{
		return groupPosition;
	} 

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	{
		View v;

		if (convertView == null) 
		{
			// The layout is chosen from the expanded state at creation; a reused view keeps its
			// layout while bindView updates the arrow.
			v=newGroupView(isExpanded, parent);
		}
		else
			v=convertView;

		bindView(v, groupData.get(groupPosition),groupFrom, groupTo,isExpanded,1,groupPosition);
		return v;
	}

	public boolean hasStableIds()
	{
		// Reports stable ids although ids are positions, so an id stays tied to a position, not to
		// a row's data.
		return true;
	}

	public boolean isChildSelectable(int arg0, int arg1)
	{
		return true;
	}
}
