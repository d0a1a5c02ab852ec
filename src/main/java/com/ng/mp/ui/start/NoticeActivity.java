/*
 * Shows the system notices in a list. On start it asks APICommon.getNotice for them, hides the
 * progress frame, and appends the parsed entries to the notices list that NoticeDialogAdapter also
 * displays. Tapping a row opens a dialog with the notice's title and content. Confirming opens the
 * notice's link, if it has one, with a VIEW intent, and both buttons close the dialog.
 */
package com.ng.mp.ui.start;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ng.mp.R;
import com.ng.mp.base.BaseActivity;
import com.ng.mp.dialog.BaseDialog;
import com.ng.mp.model.Notice;
import com.ng.mp.net.HttpJsonDataHandler;
import com.ng.mp.net.api.APICommon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**公告
 * 
 */
public class NoticeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	protected ListView mListView;
	protected FrameLayout mFrameLayout;
	private NoticeDialogAdapter mAdapter;
	/**
	 * The same list object is handed to the adapter, so adding to it and notifying the adapter
	 * updates the rows.
	 */
	private List<Notice> notices = new ArrayList<Notice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);

		findView();
		init();
	}

	@Override
	protected void findView() {
		mListView = (ListView) findViewById(R.id.list_notice);
		mFrameLayout = (FrameLayout) findViewById(R.id.player_progressBar);
	}

	private void init() {
		mAdapter = new NoticeDialogAdapter(context, notices);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		loadData(0);
	}

	/**
	 * get system notice
	 */
	private void loadData(final int backCode) {

		APICommon.getNotice(new HttpJsonDataHandler(context) {
			@Override
			public void recvData(JSONObject jsonObject, Object backCode) throws JsonParseException,
					JsonMappingException, IOException {
				// Swaps the progress frame for the list as soon as any reply arrives, even one
				// without notices.
				mFrameLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);

				List<Notice> netNotices;
				try {
					// The list_notice array is turned back into a string and read by the handler's
					// Jackson mapper as a List of Notice. A missing array throws JSONException,
					// which is only logged, and the list is left as it was.
					netNotices = mapper.readValue(
							jsonObject.getJSONArray("list_notice").toString(),
							mapper.getTypeFactory().constructParametricType(List.class, Notice.class));
					notices.addAll(netNotices);
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mAdapter.setDataList(notices);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		final Notice notice = mAdapter.getItem(position);
		BaseDialog dialog = BaseDialog.getDialog(context, notice.getNtitle(), notice.getNcontent(), "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String url = notice.getNlinkUrl();
						// A null or empty link only closes the dialog.
						if (url != null && url.length() != 0) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(url);
							intent.setData(content_url);
							startActivity(intent);
						}
						dialog.dismiss();
					}
				}, "取消", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}
}
