/*
 * Shared base for Robolectric tests. It starts BackendServer once per test class and refreshes the
 * application handle before each test. Its helpers idle the main looper until an asynchronous
 * answer arrives, log in through APICommon, check sent broadcasts and follow started activities.
 * loginToMain repeats the login screen's steps, so a test begins on a MainActivity whose detail is
 * already stored.
 */
package com.ng.mp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ng.mp.net.HttpJsonDataHandler;
import com.ng.mp.net.api.APICommon;
import com.ng.mp.ui.main.MainActivity;
import com.ng.mp.util.Utils;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** Runs each test class against the backend replacement in stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	/**
	 * Static so the static helpers can use it; setApp sets it before each test.
	 */
	protected static Application app;

	@Before
	public void setApp() {
		app = RuntimeEnvironment.getApplication();
	}

	@BeforeClass
	public static void startServer() throws Exception {
		BackendServer.start();
	}

	@AfterClass
	public static void stopServer() {
		BackendServer.stop();
	}

	/** Runs the main looper until done holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Idling runs the callbacks posted to the main looper, and the short sleep gives
			// background work time to progress.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Logs in through the app's API and returns the server's answer. */
	public static JSONObject login(String passport, String password) throws InterruptedException {
		AtomicReference<JSONObject> answer = new AtomicReference<>();
		// An empty image code is sent, as for a login without an SMS or phone check.
		APICommon.login(passport, password, "", new HttpJsonDataHandler(app) {
			@Override
			public void recvData(JSONObject jsonObject, Object backCode) {
				answer.set(jsonObject);
			}
		});
		waitFor(() -> answer.get() != null);
		return answer.get();
	}

	public static boolean broadcast(String action) {
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}

	/** Logs in and opens the main screen, as the login screen does. */
	public static MainActivity loginToMain(String passport, String password) throws Exception {
		// The plain password is md5-hashed both for the call and for the intent, as the screens
		// pass the hash.
		assertEquals(0, login(passport, Utils.md5(password)).getInt("ret"));
		Intent intent = new Intent(app, MainActivity.class).putExtra("passport", passport)
				.putExtra("password", Utils.md5(password));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// MainActivity sends this broadcast last, after storing the detail and the account, so
		// once it appears both are saved.
		waitFor(() -> broadcast("login_success"));
		return main;
	}

	/** The screen the activity started, which must be of the given class, set up from its intent. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the recorded intent, so each call moves on to the next
		// started screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
