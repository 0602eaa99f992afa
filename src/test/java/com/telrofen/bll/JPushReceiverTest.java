/*
 * Feeds JPushReceiver hand-built broadcasts and checks its two effects. Received pushes are saved
 * as messages on the base class's server for the logged-in reader, and are read back through the
 * same API that lists them. Opened pushes start a screen picked by push_type, passing their data
 * in extras or through DataStoreOpt. push() builds and delivers the broadcast, and opened() then
 * takes the screen the application started, if any.
 */
package com.telrofen.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.telrofen.activity.ServerTestBase;
import com.telrofen.activity.account.BorrowQueryActivity;
import com.telrofen.activity.resource.BookMoreListActivity;
import com.telrofen.activity.resource.QiKanDetailActivity;
import com.telrofen.activity.service.NewsDetailActivity;
import com.telrofen.vo.resource.QiKanSearchResult;
import com.telrofen.vo.service.NewsSearchResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pushes delivered as the push service delivers them: an explicit broadcast to the receiver. */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest extends ServerTestBase {

	private void push(String action, String alert, String pushType, String payload) {
		// setClass makes the broadcast explicit, so it reaches the receiver without a matching
		// intent filter.
		Intent intent = new Intent(action).setClass(context, JPushReceiver.class);
		intent.putExtra(JPushInterface.EXTRA_ALERT, alert);
		// The payload is inserted unquoted as a JSON value, so it must itself be valid JSON;
		// push_type and content sit inside an outer content object.
		intent.putExtra(JPushInterface.EXTRA_EXTRA, "{\"content\":{\"push_type\":\"" + pushType + "\",\"content\":" + payload + "}}");
		context.sendBroadcast(intent);
		// Idling the main looper delivers the broadcast, so onReceive has run by the time push
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent opened(String pushType, String payload) {
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "alert", pushType, payload);
		// Returns null when the push started nothing, as for an empty borrow list.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The reader's messages as the server lists them (post_cloud_setting, req_type 6, type 3). */
	private String messages(String user) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + "?action=post_cloud_setting").openConnection();
			c.setDoOutput(true);
			// The query is JSON sent URL-encoded as the form field data in a POST body.
			String data = "{\"username\":\"" + user + "\",\"req_type\":\"6\",\"type\":\"3\",\"page\":\"1\",\"p_num\":\"20\"}";
			try (OutputStream out = c.getOutputStream()) {
				out.write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			// The exception is wrapped unchecked so messages can be called inside the waitFor
			// condition.
			throw new UncheckedIOException(e);
		}
	}

	@Test
	public void receivedNewsLectureAndNewBookPushesAreSavedToTheReadersMessages() throws Exception {
		// Two fields split by %%; the first, 213130001, is the user the messages are saved under
		// and queried for.
		SharedPrefsUtil.putValue(context, "SharedPreferences_LoginInfo", "213130001%%123456");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "新闻：闭馆通知", "1", "{\"id\":\"1\",\"url\":\"news1\"}");
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "讲座：信息素养", "3", "{\"id\":\"106\",\"url\":\"lecture6\"}");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "期刊到馆", "5", "{\"id\":\"J1\",\"title\":\"t\"}");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "新书通报", "4", "{\"xk\":\"TP\",\"title\":\"t\"}");
		Map<String, String> saved = new HashMap<String, String>();
		// Saving finishes after push returns, so the server is polled. The map is keyed by message
		// text, so repeated polls overwrite entries instead of counting them twice.
		waitFor("the saved messages", () -> {
			JsonObject list = JsonParser.parseString(messages("213130001")).getAsJsonObject();
			for (JsonElement m : list.has("content") ? list.getAsJsonArray("content") : new JsonArray()) {
				saved.put(m.getAsJsonObject().get("message").getAsString(), m.getAsJsonObject().get("type").getAsString());
			}
			// Four pushes are sent but only three messages are expected; the type 5 journal push
			// is not among the asserted ones.
			return saved.size() == 3;
		});
		// Types 1 and 3 are both saved as message type 0, and type 4 as type 2.
		assertEquals("0", saved.get("新闻：闭馆通知"));
		assertEquals("0", saved.get("讲座：信息素养"));
		assertEquals("2", saved.get("新书通报"));
	}

	@Test
	public void anOpenedNewsPushOpensItsArticleWithItsTitle() {
		Intent intent = opened("1", "{\"id\":\"1\",\"title\":\"新闻\\\\u901a\\\\u77e5 2016\",\"url\":\"news1\",\"pubdate\":\"2016-01-02\","
				+ "\"author\":\"a\",\"school_id\":\"1\",\"type\":\"1\",\"content\":\"\"}");
		assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The article reaches the detail screen through DataStoreOpt, under the key carried in
		// IntentParam_User1.
		NewsSearchResult news = (NewsSearchResult) DataStoreOpt.getInstance().getDataStore(intent.getStringExtra("IntentParam_User1"));
		assertEquals("新闻通知 2016", news.getTitle());
		assertEquals("news1", news.getUrl());
	}

	@Test
	public void eachOpenedPushTypeOpensItsScreen() {
		assertEquals(BorrowQueryActivity.class.getName(), opened("0", "[{\"book_id\":\"1\",\"remaining_days\":\"2\"}]").getComponent().getClassName());
		// Type 0 with an empty list starts no screen.
		assertNull(opened("0", "[]"));

		Intent books = opened("4", "{\"xk\":\"TP\",\"title\":\"计算机\"}");
		assertEquals(BookMoreListActivity.class.getName(), books.getComponent().getClassName());
		assertEquals("TP", books.getStringExtra("IntentParam_User1"));
		assertEquals("计算机", books.getStringExtra("IntentParam_User2"));

		Intent journal = opened("5", "{\"id\":\"J1\",\"title\":\"计算机学报\"}");
		assertEquals(QiKanDetailActivity.class.getName(), journal.getComponent().getClassName());
		QiKanSearchResult result = (QiKanSearchResult) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_QiKan");
		assertEquals("J1", result.getId());
		assertEquals("计算机学报", result.getTitleC());
		// NEW_TASK is needed because the screen is started from a receiver's context, not from an
		// activity.
		assertTrue((journal.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
