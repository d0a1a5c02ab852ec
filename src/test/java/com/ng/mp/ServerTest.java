package com.ng.mp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ng.mp.net.HttpJsonDataHandler;
import com.ng.mp.net.api.APICommon;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** Runs each test class against the backend replacement in stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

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
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Logs in through the app's API and returns the server's answer. */
	public static JSONObject login(String passport, String password) throws InterruptedException {
		AtomicReference<JSONObject> answer = new AtomicReference<>();
		APICommon.login(passport, password, "", new HttpJsonDataHandler(RuntimeEnvironment.getApplication()) {
			@Override
			public void recvData(JSONObject jsonObject, Object backCode) {
				answer.set(jsonObject);
			}
		});
		waitFor(() -> answer.get() != null);
		return answer.get();
	}

	/** The screen the activity started, which must be of the given class, set up from its intent. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
