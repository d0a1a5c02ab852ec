/*
 * Drives the account screens in Robolectric against BackendServer. Each test first seeds the
 * accounts stored by DBHelper, because the screens read that list when they start. Logins go over
 * HTTP, so their results arrive off the main thread and the tests wait for them before asserting.
 * Broadcast receivers and dialog clicks only run when ShadowLooper idles the main looper, which is
 * why most broadcasts and clicks are followed by an idle.
 */
package com.ng.mp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ng.mp.MPApplication;
import com.ng.mp.R;
import com.ng.mp.ServerTest;
import com.ng.mp.db.DBHelper;
import com.ng.mp.model.UserInfo;
import com.ng.mp.net.HttpHelper;
import com.ng.mp.net.HttpJsonDataHandler;
import com.ng.mp.net.api.APICommon;
import com.ng.mp.net.api.APICount;
import com.ng.mp.ui.main.MainActivity;
import com.ng.mp.ui.setting.ChangeAccountActivity;
import com.ng.mp.ui.start.AddAccountActivity;
import com.ng.mp.ui.start.LoginActivity;
import com.ng.mp.util.Utils;

import java.util.concurrent.TimeUnit;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The main screen, switching, adding and leaving accounts, and session expiry. */
public class AccountTest extends ServerTest {
	@Test
	public void mainStoresAccountAndDetailAndClosesOnLogout() throws Exception {
		// Bob is saved as logged in (state 1) before alice logs in. The assertions below expect
		// alice first and bob's state dropped to 0, so a login has to lower the state of the other
		// stored accounts.
		new DBHelper(app).saveUserInfo(new UserInfo("bob", "hash-b", "Bob", null, 1));
		MainActivity main = loginToMain("alice", "alice123");

		assertEquals("Alice Daily", ((TextView) main.findViewById(R.id.txt_name)).getText().toString());
		assertEquals("Alice Daily", MPApplication.getInstance().getUserDetail().getUname());
		List<UserInfo> infos = new DBHelper(app).getUserInfos();
		assertEquals("alice", infos.get(0).getPassport());
		// The stored password is the MD5 hash of what was typed, not the typed text.
		assertEquals(Utils.md5("alice123"), infos.get(0).getPassword());
		assertEquals(1, infos.get(0).getLogin_state());
		assertEquals(0, infos.get(1).getLogin_state());
		// Clearing the in-memory detail must not lose it: the next line expects getUserDetail to
		// bring alice's detail back from somewhere other than the cleared value.
		MPApplication.getInstance().setUserDetail(null);
		assertEquals("Alice Daily", MPApplication.getInstance().getUserDetail().getUname());

		app.sendBroadcast(new Intent("action_logout"));
		// Idling runs the main screen's receiver for the broadcast; without it, isFinishing would
		// still be false.
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
	}

	@Test
	public void changeAccountSwitchesDeletesAddsAndExits() throws Exception {
		// Saved in the order bob, alice, carol, and the list shows the last one saved first, so it
		// reads carol, alice, bob. Only alice gets a real MD5 hash, because she is the account the
		// switch below logs in with.
		new DBHelper(app).saveUserInfo(new UserInfo("bob", "hash-b", "Bob", null, 1));
		new DBHelper(app).saveUserInfo(new UserInfo("alice", Utils.md5("alice123"), "Alice", null, 1));
		new DBHelper(app).saveUserInfo(new UserInfo("carol", "hash-c", "Carol", null, 1));
		ChangeAccountActivity change = Robolectric.setupActivity(ChangeAccountActivity.class);
		ListView list = change.findViewById(R.id.list_account);
		assertEquals("carol", ((UserInfo) list.getAdapter().getItem(0)).getPassport());

		// a long press asks, then deletes; it is consumed, so no click follows when the finger lifts
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Position 2 is bob. After the confirm click, idling lets the delete reach both the
		// adapter and the database, which leaves carol and alice.
		ShadowLooper.idleMainLooper();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, new DBHelper(app).getUserInfos().size());

		change.findViewById(R.id.btn_add_account).performClick();
		next(change, AddAccountActivity.class);

		// Position 1 is now alice. The switch logs in with her stored hash over HTTP, so the test
		// waits for the start. The current session is ended with a logout broadcast before
		// MainActivity opens for the chosen passport.
		shadowOf(list).performItemClick(1);
		waitFor(() -> shadowOf(change).peekNextStartedActivity() != null);
		assertTrue(broadcast("action_logout"));
		assertEquals("alice", next(change, MainActivity.class).getIntent().getStringExtra("passport"));

		change.findViewById(R.id.btn_exit_account).performClick();
		next(change, LoginActivity.class);
	}

	@Test
	public void addAccountLogsOldSessionOutAndOpensMain() throws Exception {
		// Logs in as on the login screen but also ends the current session, so the test waits for
		// the logout broadcast. BackendServer's login reply sets cookie_user_tag to tag_ plus the
		// passport.
		AddAccountActivity add = Robolectric.setupActivity(AddAccountActivity.class);
		((TextView) add.findViewById(R.id.et_passport)).setText("alice");
		((TextView) add.findViewById(R.id.et_password)).setText("alice123");
		add.findViewById(R.id.btn_login).performClick();
		waitFor(() -> broadcast("action_logout"));
		assertEquals("tag_alice", APICommon.getCookieByName("cookie_user_tag"));

		// The login_success broadcast closes the add screen at once, while MainActivity only
		// starts after a delay. Idling 800 ms of main-looper time is what lets that delayed start
		// run.
		app.sendBroadcast(new Intent("login_success"));
		ShadowLooper.idleMainLooper();
		assertTrue(add.isFinishing());
		ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
		assertEquals("alice", next(add, MainActivity.class).getIntent().getStringExtra("passport"));
	}

	@Test
	public void logoutClearsDetailCookiesAndAlias() throws Exception {
		loginToMain("alice", "alice123");
		APICommon.setJPushInfo(app, false);

		// logout with true leaves cookie_user_tag in place, as the next line checks. The
		// one-argument call below must broadcast action_logout and clear the detail in memory and
		// in the database, the session cookie and the stored alias.
		APICommon.logout(app, true);
		assertEquals("tag_alice", APICommon.getCookieByName("cookie_user_tag"));
		APICommon.logout(app);
		assertTrue(broadcast("action_logout"));
		assertNull(MPApplication.getInstance().getUserDetail());
		assertNull(new DBHelper(app).getUserDetail());
		assertNull(APICommon.getCookieByName("session"));
		assertEquals("", app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
	}

	@Test
	public void expiredSessionOpensLogin() throws Exception {
		// With no cookies there is no session. BackendServer answers the count request, which is
		// not on its public list, with the first code in ServerConfig.reconnectionStateList.
		HttpHelper.getInstance(app).getCookieStore().clear();
		// The activity is built but never created; it only serves as the handler's context.
		MainActivity screen = Robolectric.buildActivity(MainActivity.class).get();
		APICount.getUserCount(new HttpJsonDataHandler(screen));
		// The handler reacts to that code by opening LoginActivity and broadcasting action_logout.
		// The reply comes over HTTP, hence the wait.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(broadcast("action_logout"));
	}
}
