/*
 * Checks that the manifest's launcher is LoginActivity and that it fills the passport field from
 * DBHelper's current stored account.
 */
package com.ng.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.ng.mp.db.DBHelper;
import com.ng.mp.model.UserInfo;
import com.ng.mp.ui.start.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The app starts from its manifest with the last stored account filled in. */
public class StartTest extends ServerTest {

	@Test
	public void launcherStartsWithLastAccount() {
		// Robolectric creates the manifest's application class.
		assertTrue(app instanceof MPApplication);
		DBHelper db = new DBHelper(app);
		db.saveUserInfo(new UserInfo("bob", "hash-b", "Bob", null, 1));
		// Saved second, alice becomes the only logged-in account because each save clears the
		// others' flag, so she is listed first.
		db.saveUserInfo(new UserInfo("alice", "hash-a", "Alice", null, 1));

		Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.ng.mp");
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertEquals("alice", ((EditText) activity.findViewById(R.id.et_passport)).getText().toString());
	}
}
