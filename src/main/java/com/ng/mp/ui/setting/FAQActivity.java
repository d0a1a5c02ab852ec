/*
 * Fetches the list of help questions from the server and shows their titles; tapping one opens its
 * link in the web screen with that title. onCreate attaches an adapter backed by an empty list
 * first, so the list view is valid before the request returns. When data arrives, recvData hides
 * the progress frame and shows the list. It then parses the list_guide array with Jackson into
 * Guide objects and hands them to the adapter.
 */
package com.ng.mp.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ng.mp.R;
import com.ng.mp.base.BaseActivity;
import com.ng.mp.base.BaseObjectAdapter;
import com.ng.mp.base.ViewHolder;
import com.ng.mp.model.Guide;
import com.ng.mp.net.HttpJsonDataHandler;
import com.ng.mp.net.api.APIMore;
import com.ng.mp.ui.common.WebActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: FAQActivity.java
 * @Package: com.ng.mp.ui.setting
 * @Description: {常见问题界面 }
 */
public class FAQActivity extends BaseActivity {
	private ListView mListView;
	private FrameLayout mFrameLayout;
	private FAQAdapter mAdapter;
	/**
	 * Starts empty so the adapter has a list to show, and is replaced as a whole by the parsed
	 * result.
	 */
	private List<Guide> guides = new ArrayList<Guide>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_faq);
		findView();
		mAdapter = new FAQAdapter(context, guides);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Guide guide = mAdapter.getItem(position);
				Intent intent = new Intent(context, WebActivity.class);
				intent.putExtra("key_url", guide.getGlinkUrl());
				intent.putExtra("key_title", guide.getGtitle());
				startActivity(intent);
			}
		});
		loadData(0);
	}

	@Override
	protected void findView() {
		mListView = (ListView)findViewById(R.id.list_notice);
		mFrameLayout = (FrameLayout)findViewById(R.id.player_progressBar);
	}
	
	private void loadData(int backCode) {
		APIMore.getGuide(new HttpJsonDataHandler(context) {
			@Override
			public void onFinish() {

			};

			public void recvData(JSONObject data, Object backCode)
					throws JsonParseException, JsonMappingException,
					IOException, JSONException {
				// The progress frame is hidden and the list shown only once a response reaches
				// recvData.
				mFrameLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// The element type must be given explicitly because generic types are erased at
				// runtime; without it Jackson would return maps instead of Guide objects.
				JavaType javaType = mapper
						.getTypeFactory()
						.constructParametricType(List.class,
								Guide.class);
				// getJSONArray throws JSONException when list_guide is absent, and in that case
				// the adapter keeps its previous list.
				guides = mapper.readValue(
						data.getJSONArray("list_guide").toString(), javaType);
				mAdapter.setDataList(guides);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Each row shows only the guide's title; the link is read in the item click handler.
	 */
	public class FAQAdapter extends BaseObjectAdapter<Guide> {

		public FAQAdapter(Context context, List<Guide> dataList) {
			super(context, dataList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_faq, parent, false);
			}
			TextView mTextTitle = ViewHolder.get(convertView, R.id.txt_title);
			Guide guide = getItem(position);
			mTextTitle.setText(guide.getGtitle());
			return convertView;
		}
	}
}
