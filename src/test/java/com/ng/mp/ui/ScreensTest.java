/*
 * Opens the information screens against BackendServer's data and checks what they show and where
 * each tap leads. Lists fill only after an HTTP reply, so tests wait for the adapter count before
 * touching rows. Dialogs are answered through confirm(), which finishes the click's effects before
 * the next assertion. The description test runs first without a user detail and then after
 * loginToMain, whose detail the screen reads.
 */
package com.ng.mp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ng.mp.MPApplication;
import com.ng.mp.R;
import com.ng.mp.ServerTest;
import com.ng.mp.model.UserDetail;
import com.ng.mp.ui.common.WebActivity;
import com.ng.mp.ui.setting.AboutMeActivity;
import com.ng.mp.ui.setting.DescriptionActivity;
import com.ng.mp.ui.setting.FAQActivity;
import com.ng.mp.ui.start.NoticeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Notices, FAQ, about and the account description. */
public class ScreensTest extends ServerTest {

	/**
	 * Acts on the most recent dialog only, so call it right after the tap that opens one. The idle
	 * runs whatever the click posted.
	 */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void noticesListAndOpenTheirLink() throws Exception {
		NoticeActivity notices = Robolectric.setupActivity(NoticeActivity.class);
		ListView list = notices.findViewById(R.id.list_notice);
		// Both rows come from BackendServer's notice list, and the progress bar must be hidden
		// once they arrive.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(View.GONE, notices.findViewById(R.id.player_progressBar).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("系统升级", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());

		shadowOf(list).performItemClick(1); // no link: the dialog only closes
		confirm();
		assertNull(shadowOf(notices).getNextStartedActivity());
		shadowOf(list).performItemClick(0);
		confirm();
		// getNextStartedActivity takes the intent off the queue. The first row's link opens as an
		// ACTION_VIEW intent with the link as its data.
		Intent view = shadowOf(notices).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://server.example/notice/1", view.getDataString());
	}

	@Test
	public void guideOpensItsPage() throws Exception {
		FAQActivity faq = Robolectric.setupActivity(FAQActivity.class);
		ListView list = faq.findViewById(R.id.list_notice);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Row 1 of the guide list opens WebActivity, titled with the guide's title. Its link is
		// loaded in the WebView that is the content view's first child.
		shadowOf(list).performItemClick(1);
		WebActivity web = next(faq, WebActivity.class);
		assertEquals("忘记密码", web.getTitle().toString());
		WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://server.example/guide/password", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aboutShowsVersionAndLinks() {
		AboutMeActivity about = Robolectric.setupActivity(AboutMeActivity.class);
		// The version is shown with a V prefix. Both links open WebActivity: the website with its
		// URL in key_url, and the weibo entry with its title.
		assertEquals("V 1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
		about.findViewById(R.id.txt_website).performClick();
		assertEquals("http://app.example", next(about, WebActivity.class).getIntent().getStringExtra("key_url"));
		about.findViewById(R.id.txt_weibo).performClick();
		assertEquals("微博", next(about, WebActivity.class).getTitle().toString());
	}

	@Test
	public void descriptionShowsSharesSavesAndOpensWeibo() throws Exception {
		// With no login there is no user detail, and the share button, the title bar's third
		// child, must start nothing.
		DescriptionActivity description = Robolectric.setupActivity(DescriptionActivity.class);
		((ViewGroup) description.findViewById(R.id.titleBar)).getChildAt(2).performClick(); // no detail: nothing to share
		assertNull(shadowOf(description).peekNextStartedActivity());

		loginToMain("alice", "alice123");
		// After the login the screen reads the detail that loginToMain left in MPApplication.
		description = Robolectric.setupActivity(DescriptionActivity.class);
		assertEquals("Alice Daily", ((TextView) description.findViewById(R.id.txt_name)).getText().toString());
		assertEquals("订阅号", ((TextView) description.findViewById(R.id.txt_type)).getText().toString());
		ImageView head = description.findViewById(R.id.img_head), qrcode = description.findViewById(R.id.img_qrcode);
		// The head and QR code images load off the main thread, so both are awaited before
		// sharing.
		waitFor(() -> head.getDrawable() != null && qrcode.getDrawable() != null);

		((ViewGroup) description.findViewById(R.id.titleBar)).getChildAt(2).performClick();
		// The share starts an intent that carries the actual send intent in EXTRA_INTENT. Its text
		// is the name, a space and the account's share link.
		Intent share = shadowOf(description).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Alice Daily http://server.example/share/alice", share.getStringExtra(Intent.EXTRA_TEXT));

		description.findViewById(R.id.layout_qrcode).performClick();
		confirm();
		// Confirming the QR code dialog saves the image through the content resolver, as exactly
		// one insert.
		assertEquals(1, shadowOf(description.getContentResolver()).getInsertStatements().size());

		description.findViewById(R.id.layout_weibo).performClick();
		confirm();
		// Confirming the weibo dialog opens the account's weibo page in WebActivity.
		assertEquals("http://weibo.example/alice", next(description, WebActivity.class).getIntent().getStringExtra("key_url"));

		// This detail has no weibo field at all, so the weibo entry only shows a toast and starts
		// nothing.
		MPApplication.getInstance().setUserDetail(new ObjectMapper().readValue(
				"{\"uname\":\"X\",\"uheadUrl\":\"http://server.example/img/head.png\",\"uqrcodeUrl\":\"\"}", UserDetail.class));
		description = Robolectric.setupActivity(DescriptionActivity.class);
		description.findViewById(R.id.layout_weibo).performClick();
		confirm();
		assertEquals("微博未绑定", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(description).peekNextStartedActivity());
	}
}
