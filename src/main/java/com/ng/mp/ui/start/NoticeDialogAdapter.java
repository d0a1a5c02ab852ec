/*
 * Builds each row of the notice list from a Notice: the title, the creation time formatted by
 * Utils.convertToDate, and the content.
 */
package com.ng.mp.ui.start;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ng.mp.R;
import com.ng.mp.base.BaseObjectAdapter;
import com.ng.mp.base.ViewHolder;
import com.ng.mp.model.Notice;
import com.ng.mp.util.Utils;

import java.util.List;

public class NoticeDialogAdapter extends BaseObjectAdapter<Notice> {

	public NoticeDialogAdapter(Context context, List<Notice> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused as is, and a new one is inflated only when none is passed.
		// Inflating with attach set to false leaves adding the row to the ListView.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_notice_dialog, parent, false);
		}

		TextView textTitle = ViewHolder.get(convertView, R.id.txt_title);
		TextView textTime = ViewHolder.get(convertView, R.id.txt_time);
		TextView textContent = ViewHolder.get(convertView, R.id.txt_content);

		Notice systemNotice = getItem(position);
		textContent.setText(systemNotice.getNcontent());
		textTime.setText(Utils.convertToDate(systemNotice.getNcreateTime()));
		textTitle.setText(systemNotice.getNtitle());

		return convertView;
	}

}
