/*
 * Base list adapter over a list owned by the caller: the count is 0 while the list is null, the
 * item id is the position, and subclasses build rows with the shared inflater.
 */
package com.ng.mp.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseObjectAdapter<T> extends BaseAdapter {
	protected LayoutInflater inflater;
	private List<T> dataList;

	public BaseObjectAdapter(Context context, List<T> dataList) {
		this.inflater = LayoutInflater.from(context);
		this.dataList = dataList;
	}

	/**
	 * Only swaps the reference; the view redraws after notifyDataSetChanged.
	 */
	public void setDataList(List<T> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public T getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
