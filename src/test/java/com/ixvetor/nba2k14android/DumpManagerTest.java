/*
 * Tests how DumpManager handles crash dump files when MainActivity starts. Each case clears the
 * singleton and the dump folder, launches the activity, and pumps the main looper until the engine
 * reports notifyProcessed. The tests then check which dump was parsed and that the folder ends up
 * empty. They also check how the parsed frames are logged and passed to the FlurryAgent log, and
 * that notify still happens with no dumps or with an unreadable folder.
 */
package com.ixvetor.nba2k14android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import engine.Engine;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DumpManagerTest {
	private final File mDir = new File("/sdcard/NBA2K14/dump");

	@Before
	public void setUp() throws Exception {
		Engine.reset();
		// The singleton is cleared by reflection so each test builds a fresh DumpManager instead
		// of reusing the previous test's crash state.
		Field f = DumpManager.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
		mDir.mkdirs();
		// Leftover dumps from an earlier test are removed so they are not parsed and counted here.
		for (File d : mDir.listFiles()) {
			d.delete();
		}
	}

	private void start() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Polls up to 200 times at 25 ms, about 5 seconds, because the dump is processed away from
		// the test thread; idling the main looper lets posted callbacks run. Afterwards exactly
		// one notifyProcessed call is required.
		for (int i = 0; i < 200 && !Engine.heard("notifyProcessed()"); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, Engine.count("notifyProcessed"));
	}

	@Test
	public void firstDumpReportedAndAllDeleted() throws Exception {
		for (String name : new String[] { "a.dmp", "b.dmp" }) {
			Files.write(new File(mDir, name).toPath(), "Game|run|game.cpp|42\nMain|main|main.cpp|\n".getBytes());
		}
		// Only the first listed file is expected to be parsed, so its path is taken before start()
		// deletes both files.
		String first = mDir.listFiles()[0].getPath();
		start();
		assertEquals(0, mDir.listFiles().length);
		assertEquals(1, Engine.count("parseStackBacktrace"));
		assertTrue(Engine.heard("parseStackBacktrace(" + first + ",crashreport/symbols)"));
		StackTraceElement[] frames = { new StackTraceElement("Game", "run", "game.cpp", 42),
				new StackTraceElement("Main", "main", "main.cpp", 0) };
		Throwable crash = DumpManager.instance().JniCrash;
		assertArrayEquals(frames, crash.getStackTrace());
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NBADump")) {
			logged.add(item.msg);
		}
		for (StackTraceElement e : frames) {
			assertTrue(logged.contains(e.toString()));
		}
		List<ShadowLog.LogItem> flurry = ShadowLog.getLogsForTag("FlurryAgent");
		// The last FlurryAgent log entry must carry the very Throwable built from the dump, not a
		// copy.
		assertSame(crash, flurry.get(flurry.size() - 1).throwable);
	}

	@Test
	public void noDumpNotifiesWithoutParse() throws Exception {
		start();
		assertEquals(0, Engine.count("parseStackBacktrace"));
	}

	@Test
	public void unreadableDumpFolderStillNotifies() throws Exception {
		// Replacing the folder with a plain file of the same name makes it unlistable; start()
		// still requires one notifyProcessed, and the finally block removes the file so later
		// tests can recreate the directory.
		mDir.delete();
		mDir.createNewFile();
		try {
			start();
		} finally {
			mDir.delete();
		}
	}

	@Test
	public void lineNotANumberThrows() {
		String[] one = { "x" };
		// A line field of x is not a number, so AddFlurryParams is expected to let
		// NumberFormatException escape.
		assertThrows(NumberFormatException.class, () -> DumpManager.instance().AddFlurryParams(one, one, one, one));
	}
}
