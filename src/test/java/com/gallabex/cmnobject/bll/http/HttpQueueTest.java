/*
 * Starts an HttpServer whose handlers echo the query, echo the query plus the raw body, serve a
 * fixed ten-byte file while counting hits, answer 500, or drop a half-sent body. Each test
 * enqueues one request and then blocks in next() for its outcome before sending the next. Ordering
 * rests on that wait. The queue threads call back off the test thread, so the BlockingQueue hands
 * results across threads. The @Before server and its base URL must exist before anything is
 * enqueued.
 */
package com.gallabex.cmnobject.bll.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The GET, POST and download queues against a local server; listeners report into one queue. */
@RunWith(RobolectricTestRunner.class)
public class HttpQueueTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	private String base;
	private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
	private final AtomicInteger fileHits = new AtomicInteger();

	/**
	 * The declared length is the UTF-8 byte count, not the character count, so bodies with Chinese
	 * text are sent in full under a fixed Content-Length.
	 */
	private static void reply(HttpExchange ex, int status, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes("UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; base reads the real port back once the server
		// has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// URI.getQuery returns the query percent-decoded, so the echo shows the parameters as
		// plain text.
		server.createContext("/get", ex -> reply(ex, 200, ex.getRequestURI().getQuery()));
		server.createContext("/fail", ex -> reply(ex, 500, "server error"));
		// Echoes the decoded query, a bar, then the raw body; the body is not decoded, so the test
		// compares it with URLEncoder output.
		server.createContext("/post", ex -> reply(ex, 200, ex.getRequestURI().getQuery() + "|"
				+ new String(ex.getRequestBody().readAllBytes(), "UTF-8")));
		server.createContext("/file", ex -> {
			// Counts requests so the download test can tell whether a second download reached the
			// server.
			fileHits.incrementAndGet();
			reply(ex, 200, "0123456789");
		});
		server.createContext("/partial", ex -> {
			// Starts a chunked body, sends 5 bytes and drops the connection.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write("01234".getBytes());
			ex.getResponseBody().flush();
			throw new java.io.IOException("connection dropped");
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Waits at most 20 s, so a lost callback fails the test instead of hanging it.
	 */
	private String next() throws InterruptedException {
		String result = results.poll(20, TimeUnit.SECONDS);
		if (result == null) {
			throw new AssertionError("no callback within 20 s");
		}
		return result;
	}

	/**
	 * The ok: and fail: prefixes let one queue carry both outcomes together with the body text.
	 */
	private final IHttpRequestListener requestListener = new IHttpRequestListener() {
		public void onSuccess(String value) {
			results.add("ok:" + value);
		}

		public void onFailure(String value) {
			results.add("fail:" + value);
		}
	};

	private final IHttpDownLoadListener downLoadListener = new IHttpDownLoadListener() {
		public void onSuccess(String url, String filePath) {
			results.add("ok");
		}

		public void onFailure(String url, String msg) {
			results.add("fail");
		}

		// Progress is ignored; only the final outcome is queued.
		public void onProgress(String url, int percent, int doneBytes, int totalBytes) {
		}
	};

	@Test
	public void getQueueEncodesParamsKeepsFullUrlsAndReportsFailure() throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("keyword", "图书馆 & 书");
		params.put("page", 2);
		HttpRequestThread.getInstance().appendQueue(new HttpRequestInfo(base + "/get", params, requestListener));
		String reply = next();
		// HashMap iteration order is not fixed, so either parameter order is accepted.
		assertEquals(true, reply.equals("ok:keyword=图书馆 & 书&page=2") || reply.equals("ok:page=2&keyword=图书馆 & 书"));

		// With an empty or a null map, the URL's own query is sent unchanged.
		HttpRequestThread.getInstance().appendQueue(new HttpRequestInfo(base + "/get?action=news&id=5", new HashMap<String, String>(), requestListener));
		assertEquals("ok:action=news&id=5", next());
		HttpRequestThread.getInstance().appendQueue(new HttpRequestInfo(base + "/get?action=news&id=5", null, requestListener));
		assertEquals("ok:action=news&id=5", next());

		HashMap<String, String> more = new HashMap<String, String>();
		more.put("p", "1");
		HttpRequestThread.getInstance().appendQueue(new HttpRequestInfo(base + "/get?action=news", more, requestListener));
		// Extra parameters are joined to an existing query with & rather than a second ?.
		assertEquals("ok:action=news&p=1", next());

		HttpRequestThread.getInstance().appendQueue(new HttpRequestInfo(base + "/fail", null, requestListener));
		// A 500 status goes to onFailure with the response body as its value.
		assertEquals("fail:server error", next());
	}

	@Test
	public void postQueueSendsTheFormAsUtf8() throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("data", "{\"name\":\"张三\"}"));
		HttpPostThread.getInstance().appendQueue(new HttpPostInfo(base + "/post?action=post_cloud_setting", param, new IHttpPostListener() {
			public void onSuccess(String value) {
				results.add("ok:" + value);
			}

			public void onFailure(String value) {
				results.add("fail:" + value);
			}
		}));
		assertEquals("ok:action=post_cloud_setting|data=" + URLEncoder.encode("{\"name\":\"张三\"}", "UTF-8"), next());
	}

	@Test
	public void downloadIsWrittenOnceAndAFailedOneLeavesNoPartialFile() throws Exception {
		// The covers directory does not exist under the fresh temporary folder, so the download
		// must create it.
		String path = new File(tmp.getRoot(), "covers/a.jpg").getPath();
		HttpDownLoadThread.getInstance().appendQueue(new HttpDownLoadInfo(base + "/file", path, downLoadListener));
		assertEquals("ok", next());
		HttpDownLoadThread.getInstance().appendQueue(new HttpDownLoadInfo(base + "/file", path, downLoadListener));
		// The second download to the same path still reports ok, yet fileHits stays at 1 below, so
		// an existing file is not fetched again.
		assertEquals("ok", next());
		assertEquals("0123456789", new String(Files.readAllBytes(new File(path).toPath())));
		assertEquals(1, fileHits.get());

		String retryPath = new File(tmp.getRoot(), "pdf/b.pdf").getPath();
		HttpDownLoadThread.getInstance().appendQueue(new HttpDownLoadInfo(base + "/partial", retryPath, downLoadListener));
		// The /partial handler drops the connection after five bytes, and no file may be left at
		// the target path afterwards.
		assertEquals("fail", next());
		assertFalse(new File(retryPath).exists());
		// Because an existing file would be skipped, this retry succeeding with full content shows
		// the failed attempt left nothing behind.
		HttpDownLoadThread.getInstance().appendQueue(new HttpDownLoadInfo(base + "/file", retryPath, downLoadListener));
		assertEquals("ok", next());
		assertEquals("0123456789", new String(Files.readAllBytes(new File(retryPath).toPath())));
	}
}
