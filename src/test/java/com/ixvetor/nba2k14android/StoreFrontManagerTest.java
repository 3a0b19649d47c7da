/*
 * Exercises StoreFrontManager's store download against a local HttpServer, reached through the
 * http proxy system properties so requests for the example host land on it. The server answers
 * each request path from the files map, can be held back by the gate latch, and can announce a
 * longer body than it sends through extra. Fuse.xml names the store XML, which in turn names the
 * pictures to fetch. A download starts with EnterFrontStore and is polled with IsDownloadFinished
 * while the main looper is idled. fresh() drops the singleton so that state saved on disk is read
 * back by a new instance.
 */
package com.ixvetor.nba2k14android;

import static com.ixvetor.nba2k14android.StoreFrontManager.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreFrontManagerTest {
	static final String H = "http://downloads.storefront.example/", FUSE = "/mobile/ipad/Fuse.xml";
	final Map<String, String> files = new HashMap<>();
	CountDownLatch gate = new CountDownLatch(0);
	int extra;
	String agent;
	HttpServer server;
	StoreFrontManager m;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			// The User-Agent header is kept so a test can check what the client sends.
			agent = x.getRequestHeaders().getFirst("User-Agent");
			// Through a proxy the request URI is absolute, so only its path is used as the map
			// key, e.g. /s.xml.
			String body = files.get(x.getRequestURI().getPath());
			try {
				// The default latch has count 0 and returns at once; a test swaps in a latch of 1
				// to hold the response while it cancels.
				gate.await();
			} catch (InterruptedException e) {
			}
			if (body == null) {
				x.sendResponseHeaders(404, -1);
			} else {
				// With extra above zero the server promises more bytes than it writes; extra = 5
				// is expected to end in State_fileCourrpt.
				x.sendResponseHeaders(200, body.length() + extra);
				x.getResponseBody().write(body.getBytes());
			}
			x.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		files.put(FUSE, "<Fuse><Version>2</Version><XMLURL>" + H + "s.xml</XMLURL></Fuse>");
		// The responseArea value mixes ", " and "," separators, and the test expects both to
		// parse, giving 1 2 3 4.
		files.put("/s.xml", "<Store><Version>2</Version>\n<Head><HeadlinePic>" + H + "h.png</HeadlinePic>"
				+ "<link>hl</link> <responseArea>1, 2,3,4</responseArea></Head>\n<GameItems>" + item("Ball")
				+ "\n" + item("Court") + "</GameItems><Recommendation><icon>" + H + "r.png</icon><link>rl</link>"
				+ "</Recommendation></Store>");
		files.put("/h.png", "head");
		files.put("/r.png", "rec");
		Robolectric.buildActivity(MainActivity.class).setup();
		fresh();
	}

	@After
	public void tearDown() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Builds an item element named n with an icon URL of H + n and five children whose text is tag
	 * + n, and serves "i" + n at /n; item("Ball") yields titleBall, introBall and so on, with icon
	 * body iBall.
	 */
	String item(String n) {
		files.put("/" + n, "i" + n);
		String s = "<" + n + "><icon>" + H + n + "</icon>";
		for (String t : new String[] { "title", "intro", "price", "link", "category" }) {
			s += "<" + t + ">" + t + n + "</" + t + ">";
		}
		return s + "</" + n + ">";
	}

	void fresh() throws Exception {
		Field f = StoreFrontManager.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
		m = StoreFrontManager.instance();
	}

	int run() throws Exception {
		m.EnterFrontStore();
		return finish();
	}

	int finish() throws Exception {
		// Polls up to 1000 times at 10 ms, idling the main looper so posted progress updates run.
		for (int i = 0; i < 1000 && !m.IsDownloadFinished(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return m.GetDownloadState();
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)));
	}

	@Test
	public void downloadsTheStoreThenReusesIt() throws Exception {
		assertEquals(State_finished, run());
		assertEquals(1f, m.GetProgress(), 0);
		assertEquals("Android", agent);
		assertEquals("head", read(m.GetHeadPicPath()));
		assertEquals("rec", read(m.GetRecommendationPath()));
		assertEquals("rl", m.GetRecommendationLink());
		assertEquals("1 2 3 4", m.GetHeadResponseX() + " " + m.GetHeadResponseY() + " "
				+ m.GetHeadResponseWidth() + " " + m.GetHeadResponseHeight());
		// Fuse.xml's version is not above the saved one: nothing but Fuse.xml is fetched
		files.keySet().retainAll(Collections.singleton(FUSE));
		fresh();
		assertEquals(State_finished, run());
		assertEquals("hl", m.GetHeadLink());
		assertEquals(2, m.GetGameItemNum());
		String[] names = { "Ball", "Court" };
		for (int i = 0; i < 2; i++) {
			String n = names[i];
			// For Ball the expected line is "Ball titleBall introBall priceBall linkBall
			// categoryBall iBall".
			assertEquals(n + " title" + n + " intro" + n + " price" + n + " link" + n + " category" + n + " i" + n,
					m.GetGameItemNameByIndex(i) + " " + m.GetGameItemTitleByIndex(i) + " "
							+ m.GetGameItemIntroByIndex(i) + " " + m.GetGameItemPriceByIndex(i) + " "
							+ m.GetGameItemLinkByIndex(i) + " " + m.GetGameItemCategoryByIndex(i) + " "
							+ read(m.GetGameItemPathByIndex(i)));
		}
		// a newer store that lists no game items goes from the head picture to the recommendation
		files.put(FUSE, "<Fuse><Version>3</Version><XMLURL>" + H + "s.xml</XMLURL></Fuse>");
		files.put("/s.xml", "<Store><Version>3</Version><Head><HeadlinePic>" + H + "h.png</HeadlinePic></Head>"
				+ "<Recommendation><icon>" + H + "r.png</icon></Recommendation></Store>");
		files.put("/h.png", "head");
		files.put("/r.png", "rec");
		// Version 3 is above the saved 2, so everything is fetched again and the item count drops
		// to 0.
		assertEquals(State_finished, run());
		assertEquals(0, m.GetGameItemNum());
	}

	@Test
	public void errorsAndCancel() throws Exception {
		// The truncated response is expected to be reported as corrupt rather than as a connection
		// error.
		extra = 5;
		assertEquals(State_fileCourrpt, run());
		extra = 0;
		// The latch holds the server's reply so Cancel lands while the request is in flight; the
		// state then returns to State_none.
		gate = new CountDownLatch(1);
		m.EnterFrontStore();
		m.Cancel();
		gate.countDown();
		assertEquals(State_none, finish());
		// the head picture fails after StoreFront.xml is saved: the next start fetches the store again
		files.remove("/h.png");
		assertEquals(State_connectionError, run());
		files.put("/h.png", "head");
		fresh();
		assertEquals(State_finished, run());
		assertEquals("head", read(m.GetHeadPicPath()));
		// With no files every request gets 404, ending in State_connectionError with progress
		// reset to 0.
		files.clear();
		assertEquals(State_connectionError, run());
		assertEquals(0f, m.GetProgress(), 0);
	}
}
