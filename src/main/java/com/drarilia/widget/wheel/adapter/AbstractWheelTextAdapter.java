package com.drarilia.widget.wheel.adapter;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are inflated from one layout and show a text. The text goes into the
 * TextView with the item text resource id, or into the item view itself when that id is 0.
 * Subclasses give the item count and the text of each item.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	/** 项布局 **/
	protected int itemResourceId;
	/** 项布局中显示文字的控件ID **/
	protected int itemTextResourceId;

	private List<DataSetObserver> datasetObservers = new LinkedList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;
		inflater = LayoutInflater.from(context);
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/**
	 * 返回某一项的文字
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = inflater.inflate(itemResourceId, parent, false);
		}
		getTextView(convertView).setText(getItemText(index));
		return convertView;
	}

	/**
	 * An item of the same layout with no text, for the slots before the first and after the last
	 * item.
	 */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent, int index) {
		if (convertView == null) {
			convertView = inflater.inflate(itemResourceId, parent, false);
		}
		getTextView(convertView).setText("");
		return convertView;
	}

	private TextView getTextView(View view) {
		if (itemTextResourceId == 0) {
			return (TextView) view;
		}
		return (TextView) view.findViewById(itemTextResourceId);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		datasetObservers.remove(observer);
	}
}
