/*
 * Drives the API wrappers and HttpHelper through a real screen's context, logging in as alice
 * before each test. Each call stores its answer in an AtomicReference and idles the main looper
 * until the answer is set. The expected counts and texts come from BackendServer's data.
 */
package com.ng.mp.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ng.mp.ServerTest;
import com.ng.mp.net.api.APIArticle;
import com.ng.mp.net.api.APICommon;
import com.ng.mp.net.api.APICount;
import com.ng.mp.ui.setting.AboutMeActivity;
import com.ng.mp.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendServer;

/** The API calls and the HTTP helper, from a screen's context, against the replacement. */
public class ApiTest extends ServerTest {
	/**
	 * Used only as a live Activity context for the handlers.
	 */
	private Activity screen;
	/**
	 * The tag that came with the last JSON answer, checked after getArticles.
	 */
	private Object backCode;

	@Before
	public void loginAlice() throws Exception {
		screen = Robolectric.setupActivity(AboutMeActivity.class);
		assertEquals(0, login("alice", Utils.md5("alice123")).getInt("ret"));
	}

	/**
	 * Hands a recording handler to the API call and waits until the answer arrives; a timeout
	 * fails the test.
	 */
	private JSONObject call(Consumer<HttpJsonDataHandler> api) throws InterruptedException {
		AtomicReference<JSONObject> answer = new AtomicReference<>();
		api.accept(new HttpJsonDataHandler(screen) {
			@Override
			public void recvData(JSONObject jsonObject, Object code) {
				backCode = code;
				answer.set(jsonObject);
			}
		});
		waitFor(() -> answer.get() != null);
		return answer.get();
	}

	private <T> T await(AtomicReference<T> result) throws InterruptedException {
		waitFor(() -> result.get() != null);
		return result.get();
	}

	/**
	 * Always writes the same file in the cache directory, so each call overwrites the previous
	 * note.
	 */
	private File file(String text) throws Exception {
		File file = new File(screen.getCacheDir(), "note.txt");
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	@Test
	public void articlesAreCreatedListedUpdatedAndDeleted() throws Exception {
		// A null id creates an article, and the answer's app_msg_id is then reused to update,
		// read, list and delete it.
		int id = call(h -> APIArticle.createOrUpdate(null, "[{\"title\":\"新文章\"}]", Arrays.asList("正文"), h))
				.getInt("app_msg_id");
		// Updating with the id as a string returns the same id, not a new one.
		assertEquals(id, call(h -> APIArticle.createOrUpdate("" + id, "[{\"title\":\"改后\"}]", Arrays.asList("新正文"), h))
				.getInt("app_msg_id"));
		// The read reflects the update's title.
		assertEquals("改后", call(h -> APIArticle.getArticle("" + id, h)).getJSONObject("article").getString("title"));

		// The last argument, 7, comes back as the handler's tag; the total is 3, with the new
		// article listed first.
		JSONObject page = call(h -> APIArticle.getArticles(2, 2, 7, h));
		assertEquals(7, backCode);
		assertEquals(3, page.getInt("total"));
		assertEquals(id, page.getJSONArray("list_article").getJSONObject(0).getInt("app_msg_id"));

		assertEquals(0, call(h -> APIArticle.deleteArticle("" + id, h)).getInt("ret"));
		// After deletion, the server answers ret -1 for the same id.
		assertEquals(-1, call(h -> APIArticle.getArticle("" + id, h)).getInt("ret"));

		AtomicReference<String> upload = new AtomicReference<>();
		APIArticle.upload(file("图文"), new HttpStringDataHandler(screen) {
			@Override
			public void recvData(String string, Object code) {
				upload.set(string);
			}
		});
		// The upload answer is plain text holding JSON whose url ends with the file's name.
		assertTrue(new JSONObject(await(upload)).getString("url").endsWith("/note.txt"));
	}

	@Test
	public void countsComeFromTheAccountsData() throws Exception {
		// Method references fit call because these API methods take only the handler.
		JSONObject count = call(APICount::getUserCount);
		assertEquals(3, count.getInt("user_count"));
		assertEquals(200, count.getInt("read_count"));
		// sex is an object of counts keyed by value.
		assertEquals(2, call(APICount::getUserAttrCount).getJSONObject("sex").getInt("女"));

		JSONObject rank = call(h -> APICount.getRank(2, 1, 1, h));
		assertEquals(2, rank.getJSONArray("list_rank").length());
		assertEquals("Alice Daily", rank.getJSONArray("list_rank").getJSONObject(0).getString("uname"));
		assertEquals("开刊词", call(h -> APICount.getArticleAnaly(1, h)).getJSONArray("list_article")
				.getJSONObject(0).getString("title"));
	}

	@Test
	public void otherCalls() throws Exception {
		assertEquals(0, call(APICommon::getMpAd).getJSONArray("list_ad").length());
		// A blank text is refused with ret -1 and not recorded, so only the second text reaches
		// BackendServer.feedback.
		assertEquals(-1, call(h -> APICommon.createFeedback(" ", "1.0", "robolectric", "15", "wifi", h)).getInt("ret"));
		assertEquals(0, call(h -> APICommon.createFeedback("很好用", "1.0", "robolectric", "15", "wifi", h)).getInt("ret"));
		assertEquals(Arrays.asList("很好用"), BackendServer.feedback);
		assertEquals(2, call(APICommon::getMoreList).getJSONArray("list").length());
		assertEquals("1.2", call(APICommon::getAppVersion).getJSONObject("version").getString("version"));
	}

	@Test
	public void helperCachesDownloadsAndUploads() throws Exception {
		HttpHelper helper = HttpHelper.getInstance(screen);
		byte[] head = Files.readAllBytes(new File("stubs/head.png").toPath());
		// Each pass uses fresh storage, so an array left from the first pass cannot satisfy the
		// second await.
		for (int i = 0; i < 2; i++) { // the second time the server is down: the cache answers
			AtomicReference<byte[]> data = new AtomicReference<>();
			helper.getData(new HttpBinaryDataHandler(screen, true) {
				@Override
				public void recvData(byte[] bytes, Object code) {
					data.set(bytes);
				}
			}, null, "/img/head.png");
			assertArrayEquals(head, await(data));
			BackendServer.stop();
		}
		StringBuilder ends = new StringBuilder(); // with the server down, both binary calls report the failure
		// One handler serves both calls, and ends records the order of its callbacks.
		HttpBinaryDataHandler failing = new HttpBinaryDataHandler(screen) {
			@Override
			public void recvData(byte[] bytes, Object code) {
			}

			@Override
			public void onFailure(String content, Throwable error) {
				ends.append("failure ");
			}

			@Override
			public void onFinish() {
				ends.append("finish ");
			}
		};
		helper.getData(failing, null, "/user/imageCode");
		// Waiting for the exact string checks that failure comes before finish and that each is
		// reported once.
		waitFor(() -> ends.toString().equals("failure finish "));
		// The same handler fails again through the full-URL call, appending a second pair.
		helper.getDataByUrl(failing, null, "http://server.example/img/head.png");
		waitFor(() -> ends.toString().equals("failure finish failure finish "));
		BackendServer.start();
		assertEquals(0, login("alice", Utils.md5("alice123")).getInt("ret"));

		AtomicReference<String> upload = new AtomicReference<>();
		helper.uploadData(new HttpStringDataHandler(screen) {
			@Override
			public void recvData(String string, Object code) {
				upload.set(string);
			}
		}, null, file("内容"));
		// The returned url is fetched back and must hold the uploaded text, completing an upload
		// and download round trip.
		String url = new JSONObject(await(upload)).getString("url");
		AtomicReference<byte[]> data = new AtomicReference<>();
		helper.getDataByUrl(new HttpBinaryDataHandler(screen) {
			@Override
			public void recvData(byte[] bytes, Object code) {
				data.set(bytes);
			}
		}, null, url);
		assertEquals("内容", new String(await(data)));

		File file = file("再传");
		// uploadDataByUrl takes a full URL as its last argument, and its answer comes back as JSON
		// through call.
		JSONObject answer = call(h -> helper.uploadDataByUrl(h, null, file, "http://server.example/u/upload"));
		assertTrue(answer.getString("url").endsWith("/note.txt"));
	}
}
