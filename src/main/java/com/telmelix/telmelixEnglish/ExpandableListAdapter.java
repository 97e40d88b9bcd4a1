/*
 * Feeds an ExpandableListView from a list of group titles and a map from each title to its child
 * titles. A group position indexes the list, and the title found there keys the map for that
 * group's children. Group and child rows both go through row(), which reuses or inflates a view
 * and only sets its text.
 */
package com.telmelix.telmelixEnglish;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

// The drawer: the module names as groups, each module's lesson names as children
public class ExpandableListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<String> modules;
	private Map<String, List<String>> lessons;

	/**
	 * Holds the caller's list and map themselves, so later changes to them are what the adapter
	 * reads.
	 */
	public ExpandableListAdapter(Context context, List<String> modules, Map<String, List<String>> lessons) {
		this.context = context;
		this.modules = modules;
		this.lessons = lessons;
	}

	public int getGroupCount() {
		return modules.size();
	}

	/**
	 * Every title in the modules list needs an entry in the lessons map; each child lookup goes
	 * title first, then child position.
	 */
	public int getChildrenCount(int groupPosition) {
		return lessons.get(modules.get(groupPosition)).size();
	}

	public Object getGroup(int groupPosition) {
		return modules.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return lessons.get(modules.get(groupPosition)).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * The id is only the position inside the group, so children of different groups share ids;
	 * hasStableIds reports false to match.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return row(R.layout.list_group, getGroup(groupPosition), convertView, parent);
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return row(R.layout.list_item, getChild(groupPosition, childPosition), convertView, parent);
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The layout's root view must be a TextView, because the cast below applies to both inflated
	 * and recycled views; a recycled view keeps its layout and gets only new text.
	 */
	private View row(int layout, Object text, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		((TextView) convertView).setText((String) text);
		return convertView;
	}
}
