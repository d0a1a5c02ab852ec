/*
 * Tests each branch a login can take, using BackendServer's accounts. Alice logs straight in, bob
 * must enter an SMS code, and carol must be confirmed from a bound phone. The codes BackendServer
 * generates are read back from its public maps, so a test can type the code it was just given.
 * Every step that waits on the server goes through waitFor, and started() is the common way to
 * wait for the next screen. Tests that only click links, change the layout or swipe need no server
 * and check the result at once.
 */
package com.ng.mp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ng.mp.R;
import com.ng.mp.ServerTest;
import com.ng.mp.db.DBHelper;
import com.ng.mp.model.UserInfo;
import com.ng.mp.net.HttpHelper;
import com.ng.mp.ui.common.WebActivity;
import com.ng.mp.ui.main.MainActivity;
import com.ng.mp.ui.setting.AboutMeActivity;
import com.ng.mp.ui.setting.FAQActivity;
import com.ng.mp.ui.start.LoginActivity;
import com.ng.mp.ui.start.NoticeActivity;
import com.ng.mp.ui.start.QrcodeActivity;
import com.ng.mp.ui.start.SelectAccountActivity;
import com.ng.mp.ui.start.SmsActivity;
import com.ng.mp.util.Utils;

import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The login screen and the checks a login can lead to. */
public class LoginTest extends ServerTest {

	/**
	 * Builds a fully started LoginActivity with both fields filled. Empty strings leave the fields
	 * blank for tests that pick an account or only follow links.
	 */
	private LoginActivity loginScreen(String passport, String password) {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		((TextView) activity.findViewById(R.id.et_passport)).setText(passport);
		((TextView) activity.findViewById(R.id.et_password)).setText(password);
		return activity;
	}

	/**
	 * Waits until the activity has started something, then peeks at that intent rather than taking
	 * it, so it stays queued for a later check.
	 */
	private static Intent started(Activity activity) throws InterruptedException {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).peekNextStartedActivity();
	}

	@Test
	public void loginOpensMainWithHashAndSetsAlias() throws Exception {
		LoginActivity activity = loginScreen("alice", "alice123");
		activity.findViewById(R.id.btn_login).performClick();

		// The intent carries the MD5 of the typed password, not the password itself. The saved
		// push alias must equal the tag cookie from BackendServer's login, which is tag_ plus the
		// passport.
		Intent main = started(activity);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("alice", main.getStringExtra("passport"));
		assertEquals(Utils.md5("alice123"), main.getStringExtra("password"));
		assertTrue(activity.isFinishing());
		assertEquals("tag_alice", activity.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
	}

	@Test
	public void wrongPasswordShowsMsgThenImageCodeIsNeeded() throws Exception {
		// The wrong password gets code -1006 and the wrong-password toast. It also puts alice in
		// BackendServer's set of passports that need an image code.
		LoginActivity activity = loginScreen("alice", "wrong");
		activity.findViewById(R.id.btn_login).performClick();
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		// the next try must carry the image code: -1002 shows the code area and the image
		((TextView) activity.findViewById(R.id.et_password)).setText("alice123");
		// This try sends no image code, so BackendServer answers -1002 even though the password is
		// now right.
		activity.findViewById(R.id.btn_login).performClick();
		ImageView image = activity.findViewById(R.id.img_imageCode);
		// The wait matters: imageCodes only holds alice's code once the image request has been
		// answered, and reading it earlier would give null.
		waitFor(() -> image.getDrawable() != null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_image_code).getVisibility());

		((TextView) activity.findViewById(R.id.et_image_code)).setText(BackendServer.imageCodes.get("alice"));
		// The code matches, compared ignoring case, so the right password passes. BackendServer
		// then removes alice from the set, so her next login needs no code.
		activity.findViewById(R.id.btn_login).performClick();
		assertEquals(MainActivity.class.getName(), started(activity).getComponent().getClassName());
	}

	@Test
	public void noNetworkShowsToast() throws Exception {
		// No retries and a zero timeout make the refused connection fail at once rather than after
		// several attempts.
		HttpHelper.getInstance(app).getHttpClient().setMaxRetriesAndTimeout(0, 0);
		BackendServer.stop();
		try {
			loginScreen("alice", "alice123").findViewById(R.id.btn_login).performClick();
			waitFor(() -> "登录失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The restart also reloads BackendServer's data and clears its sessions and codes.
			// Restoring the retry count and timeout here, even if the wait fails, gives later
			// tests the usual setup.
			BackendServer.start();
			HttpHelper.getInstance(app).getHttpClient().setMaxRetriesAndTimeout(5, 1500);
		}
	}

	@Test
	public void smsCodeCompletesLogin() throws Exception {
		// Bob's account has a phone, so BackendServer answers -1000 with the number and stores a
		// fresh six-digit code. The login screen then opens SmsActivity instead of main.
		LoginActivity login = loginScreen("bob", "bob123");
		login.findViewById(R.id.btn_login).performClick();
		started(login);
		SmsActivity sms = next(login, SmsActivity.class);
		assertEquals("13800000001", ((TextView) sms.findViewById(R.id.txt_phone)).getText().toString());

		((TextView) sms.findViewById(R.id.et_code)).setText(BackendServer.smsCodes.get("bob"));
		// The typed code equals the stored one, so the same login now passes and MainActivity
		// opens. The login screen must be finishing by then too.
		sms.findViewById(R.id.btn_login).performClick();
		assertEquals(MainActivity.class.getName(), started(sms).getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void boundPhoneMustConfirmFirst() throws Exception {
		// Carol's account has a bindalias, so BackendServer answers -1036 until her passport is
		// confirmed. The login screen opens QrcodeActivity, which shows the phone number masked.
		LoginActivity login = loginScreen("carol", "carol123");
		login.findViewById(R.id.btn_login).performClick();
		started(login);
		QrcodeActivity qrcode = next(login, QrcodeActivity.class);
		assertEquals("138****0002", ((TextView) qrcode.findViewById(R.id.txt_phone)).getText().toString());

		qrcode.findViewById(R.id.btn_login).performClick();
		waitFor(() -> "请在绑定的手机上确认登录".equals(ShadowToast.getTextOfLatestToast()));
		// Requests the confirmation as the bound phone would. The path is on BackendServer's
		// public list, so it needs no session. The confirmation is used up by the next successful
		// login.
		new URL("http://server.example/user/confirmBind?pass_port=carol").openStream().close();
		qrcode.findViewById(R.id.btn_login).performClick();
		assertEquals(MainActivity.class.getName(), started(qrcode).getComponent().getClassName());
	}

	@Test
	public void selectedAccountSendsStoredHash() throws Exception {
		// Picking the account fills in its stored hash. The main intent's password must equal that
		// hash unchanged, not hashed a second time.
		String hash = Utils.md5("alice123");
		new DBHelper(app).saveUserInfo(new UserInfo("alice", hash, "Alice", null, 1));
		LoginActivity login = loginScreen("", "");
		login.findViewById(R.id.img_arrow).performClick();
		// The arrow starts SelectAccountActivity for a result, with request code 1004.
		ShadowActivity.IntentForResult request = shadowOf(login).peekNextStartedActivityForResult();
		assertEquals(1004, request.requestCode);
		SelectAccountActivity select = next(login, SelectAccountActivity.class);
		shadowOf((ListView) ((ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(0);
		// The picker's result is not passed back on its own here, so the test hands the result
		// intent to the login screen.
		shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());

		login.findViewById(R.id.btn_login).performClick();
		assertEquals(hash, started(login).getStringExtra("password"));

		login = loginScreen("", ""); // back from the picker with no choice: the last account logs in again
		login.findViewById(R.id.img_arrow).performClick();
		shadowOf(login).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);
	}

	@Test
	public void linksOpenTheirScreens() {
		LoginActivity login = loginScreen("", "");
		// The register link opens WebActivity with a URL in key_url; the other two links open the
		// FAQ and notice screens.
		login.findViewById(R.id.btn_register).performClick();
		assertNotNull(next(login, WebActivity.class).getIntent().getStringExtra("key_url"));
		login.findViewById(R.id.btn_problem).performClick();
		next(login, FAQActivity.class);
		login.findViewById(R.id.btn_announcement).performClick();
		next(login, NoticeActivity.class);
	}

	@Test
	public void keyboardMovesTheLogo() {
		LoginActivity login = loginScreen("", "");
		// Runs the main-looper work due in the next two seconds, so that runOneTask below runs the
		// reaction to the layout change and nothing left over from start-up.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		View root = login.findViewById(R.id.root_layout);
		LinearLayout.LayoutParams logo = (LinearLayout.LayoutParams) login.findViewById(R.id.img_logo).getLayoutParams();
		// the keyboard takes half the height: the logo moves up; the next layout pass gives it back
		root.layout(0, 0, root.getWidth(), root.getHeight() / 2);
		// Running exactly one task catches the logo at its raised margin of -25 dp, before the
		// remaining work sets it back to 80 dp.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(Utils.dip2px(login, -25f), logo.topMargin);
		ShadowLooper.idleMainLooper();
		assertEquals(Utils.dip2px(login, 80f), logo.topMargin);
	}

	@Test
	public void rightSwipeClosesUnlessTurnedOff() {
		Activity about = Robolectric.setupActivity(AboutMeActivity.class);
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		for (Activity activity : new Activity[] { about, login }) {
			// The same gesture goes to both screens: down at x 10, then right to 150 and 300 while
			// y drifts only 4 px, a mostly horizontal swipe to the right.
			activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
			activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 102, 0));
			activity.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 104, 0));
		}
		// AboutMeActivity closes on it, while the login screen has the swipe turned off and stays
		// open.
		assertTrue(about.isFinishing());
		assertFalse(login.isFinishing());
	}
}
