/*
 * Builds a full-screen list in code showing the accounts' passports in DBHelper order, logged-in
 * account first, and returns the chosen account to the caller through setResult.
 */
package com.ng.mp.ui.start;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ng.mp.base.BaseActivity;
import com.ng.mp.db.DBHelper;
import com.ng.mp.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/** Lists the stored accounts; the one tapped goes back with its passport and password hash. */
public class SelectAccountActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView mListView;
	private List<UserInfo> infos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findView();
		setContentView(mListView);
		// infos is kept so that a tapped position maps back to the same account; the shown list is
		// built from it in the same order.
		infos = new DBHelper(this).getUserInfos();
		List<String> passports = new ArrayList<String>();
		for (UserInfo info : infos)
			passports.add(info.getPassport());
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, passports));
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void findView() {
		mListView = new ListView(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra("passport", infos.get(position).getPassport());
		data.putExtra("password", infos.get(position).getPassword());
		// Leaving without a tap gives the caller RESULT_CANCELED and no data.
		setResult(RESULT_OK, data);
		finish();
	}
}
