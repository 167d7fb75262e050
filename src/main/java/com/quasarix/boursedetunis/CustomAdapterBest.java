/*
 * Joins several adapters into one list, in which each section is a caption row followed by that
 * adapter's rows, in the order the sections were added. Every lookup walks the sections in turn.
 * It takes each section's size, its count plus one for the caption, off the position until the
 * position falls inside a section. Captions use view type 0. Each section's own types are shifted
 * past those of the sections before it, so the list view only recycles a row into a row of the
 * same kind.
 */
package com.quasarix.boursedetunis;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A list made of sections: each section is a caption row followed by the rows of its own
 * adapter. Caption rows cannot be selected.
 */
public class CustomAdapterBest extends BaseAdapter {
	private static final int TYPE_SECTION_HEADER = 0;

	/**
	 * LinkedHashMap keeps insertion order, which sets the order of the sections. Adding a caption
	 * that already exists replaces its adapter and keeps its place.
	 */
	private final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	private final LayoutInflater inflater;

	public CustomAdapterBest(Context context, Activity activity) {
		inflater = LayoutInflater.from(context);
	}

	public void addSection(String caption, Adapter adapter) {
		sections.put(caption, adapter);
	}

	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections.values()) {
			total += adapter.getCount() + 1;
		}
		return total;
	}

	public Object getItem(int position) {
		for (Map.Entry<String, Adapter> section : sections.entrySet()) {
			int size = section.getValue().getCount() + 1;
			// With sections of 2 and 3 rows, position 4 is past the first size of 3, so it becomes
			// 1. In the second section that is the first row of its adapter, index 0.
			if (position == 0) {
				return section.getKey();
			} else if (position < size) {
				return section.getValue().getItem(position - 1);
			}
			position -= size;
		}
		// A position past the last row gives null.
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// One type for all captions plus every type of every section, which covers the range
		// getItemViewType hands out.
		int total = 1;
		for (Adapter adapter : sections.values()) {
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Section rows start at 1, and type grows by the type count of each section passed. Two
		// sections with one type each give types 1 and 2.
		int type = TYPE_SECTION_HEADER + 1;
		for (Adapter adapter : sections.values()) {
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			} else if (position < size) {
				return type + adapter.getItemViewType(position - 1);
			}
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Captions are the rows of type 0.
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		for (Map.Entry<String, Adapter> section : sections.entrySet()) {
			int size = section.getValue().getCount() + 1;
			if (position == 0) {
				// The caption layout's root is cast to TextView. A view handed back here came from
				// another caption row, because the list recycles by view type.
				TextView caption = (TextView) (convertView != null ? convertView
						: inflater.inflate(R.layout.list_section, parent, false));
				caption.setText(section.getKey());
				return caption;
			} else if (position < size) {
				return section.getValue().getView(position - 1, convertView, parent);
			}
			position -= size;
		}
		return null;
	}
}
