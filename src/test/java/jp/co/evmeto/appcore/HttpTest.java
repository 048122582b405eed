package jp.co.evmeto.appcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.evmeto.appcore.proxy.AsyncHttp;
import jp.co.evmeto.appcore.proxy.JavaUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** getHttp, postHttp and cancelHttp against a server on 127.0.0.1. */
public class HttpTest extends AppTest {
	private HttpServer server;
	private String base;
	/** What each path was asked: the Range header, or the posted body. */
	private final Map<String, String> asked = new ConcurrentHashMap<>();
	private final CountDownLatch held = new CountDownLatch(1);
	private final CountDownLatch release = new CountDownLatch(1);

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			String range = ex.getRequestHeaders().getFirst("Range");
			asked.put(path, ex.getRequestMethod().equals("POST")
					? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
					: range == null ? "none" : range);
			if (path.equals("/hold")) {
				held.countDown();
				try { release.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) {}
			}
			byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
			int code = path.equals("/missing") ? 404 : range != null ? 206 : 200;
			ex.sendResponseHeaders(code, code == 404 ? -1 : body.length);
			if (code != 404) ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		markGame();
	}

	@After
	public void stopServer() {
		release.countDown();
		server.stop(0);
	}

	@Test
	public void getDeliversResponseDataAndFinish() throws Exception {
		assertTrue(JavaUtil.getHttp(3, base + "/range", 2, 7, 5));
		awaitGame("connectionDidFinishLoading(3)");
		assertEquals(List.of("didReceiveResponse(3, 206)", "didReceiveData(3, 5 bytes \"hello\")",
				"connectionDidFinishLoading(3)"), game());
		assertEquals("bytes=2-7", asked.get("/range"));
	}

	@Test
	public void rangeIsOpenEndedWhenToIsNotAfterFromAndAbsentBelowZero() throws Exception {
		JavaUtil.getHttp(4, base + "/open", 5, 5, 5);
		awaitGame("connectionDidFinishLoading(4)");
		JavaUtil.getHttp(5, base + "/whole", -1, 0, 5);
		awaitGame("connectionDidFinishLoading(5)");
		assertEquals("bytes=5-", asked.get("/open"));
		assertEquals("none", asked.get("/whole"));
		assertTrue(game().contains("didReceiveResponse(5, 200)"));
	}

	@Test
	public void postSendsTheBody() throws Exception {
		assertTrue(JavaUtil.postHttp(6, base + "/post", "a=1&b=2".getBytes(StandardCharsets.UTF_8), 5));
		awaitGame("connectionDidFinishLoading(6)");
		assertEquals("a=1&b=2", asked.get("/post"));
		assertEquals(List.of("didReceiveResponse(6, 200)", "didReceiveData(6, 5 bytes \"hello\")",
				"connectionDidFinishLoading(6)"), game());
	}

	@Test
	public void notFoundEndsAfterTheResponse() throws Exception {
		JavaUtil.getHttp(7, base + "/missing", -1, 0, 5);
		awaitGame("connectionDidFinishLoading(7)");
		assertEquals(List.of("didReceiveResponse(7, 404)", "connectionDidFinishLoading(7)"), game());
	}

	@Test
	public void refusedConnectionFailsWithNetworkError() throws Exception {
		int port;
		try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			port = closed.getLocalPort();
		}
		String error = activity.getString(R.string.network_error);
		JavaUtil.getHttp(8, "http://127.0.0.1:" + port + "/", -1, 0, 5);
		assertEquals("didFailWithError(8, -1, \"" + error + "\")", awaitGame("didFailWithError(8,"));
		JavaUtil.postHttp(9, "http://127.0.0.1:" + port + "/", new byte[] { 1 }, 5);
		assertEquals("didFailWithError(9, -2, \"" + error + "\")", awaitGame("didFailWithError(9,"));
	}

	@Test
	public void cancelStopsARequest() throws Exception {
		JavaUtil.getHttp(10, base + "/hold", -1, 0, 5);
		assertTrue(held.await(5, TimeUnit.SECONDS));
		long start = System.nanoTime();
		JavaUtil.cancelHttp(10);
		assertTrue(System.nanoTime() - start < 500_000_000L);
		release.countDown();
		JavaUtil.getHttp(11, base + "/after", -1, 0, 5);
		awaitGame("connectionDidFinishLoading(11)");
		Thread.sleep(200);
		assertFalse(game().stream().anyMatch(line -> line.contains("(10,") || line.contains("(10)")));
	}

	/** A new get on the same AsyncHttp cancels the running one, and only the new one reaches the game. */
	@Test
	public void newRequestReplacesRunningOne() throws Exception {
		AsyncHttp http = new AsyncHttp(activity, 12);
		http.get(base + "/hold", -1, 0, 5);
		assertTrue(held.await(5, TimeUnit.SECONDS));
		assertTrue(http.get(base + "/after", -1, 0, 5));
		release.countDown();
		awaitGame("connectionDidFinishLoading(12)");
		assertEquals(List.of("didReceiveResponse(12, 200)", "didReceiveData(12, 5 bytes \"hello\")",
				"connectionDidFinishLoading(12)"), game());
	}
}
