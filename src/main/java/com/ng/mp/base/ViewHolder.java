/*
 * A static helper for adapters that binds a row's child views through a cache stored on the row
 * itself.
 */
package com.ng.mp.base;

import android.util.SparseArray;
import android.view.View;

/** Keeps the views of a list row by id in the row's tag, so each is looked up once. */
public class ViewHolder {
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> views = (SparseArray<View>) view.getTag();
		if (views == null) {
			views = new SparseArray<View>();
			view.setTag(views);
		}
		View child = views.get(id);
		if (child == null) {
			child = view.findViewById(id);
			// A missing id is cached as null and is looked up again on the next call.
			views.put(id, child);
		}
		return (T) child;
	}
}
