/*
 * Tests reading game audio out of a zip expansion file. ZipFileDescriptor maps stored entries
 * under AudioFiles/NBAAudio to byte ranges of the zip, SoundPlayer loads and plays effects through
 * SoundPool, and MusicPlayer plays tracks through MediaPlayer. Each test builds a fresh zip with
 * one compressed and three stored entries, and init points ZipFileDescriptor at it. The Pool
 * shadow and the media player transform turn a descriptor range into a string, so checks compare
 * the text at the offsets the code hands out. The log list records the SoundPool calls in order.
 */
package com.obtelin.nba;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import com.android.vending.expansion.zipfile.ZipDataFile;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.*;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.zip.*;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ZipFileDescriptorTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	static final List<String> log = new ArrayList<>();
	File zip;

	/**
	 * Reads len bytes at absolute offset off with a positional channel read, leaving the
	 * descriptor's position unchanged.
	 */
	static String at(FileDescriptor fd, long off, int len) {
		ByteBuffer b = ByteBuffer.allocate(len);
		try {
			new FileInputStream(fd).getChannel().read(b, off);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return new String(b.array());
	}

	/**
	 * STORED entries must have size, compressed size and CRC set before putNextEntry; the others
	 * are deflated and so cannot be read as a raw range.
	 */
	static void put(ZipOutputStream z, String name, String data, boolean stored) throws IOException {
		ZipEntry e = new ZipEntry(name);
		byte[] b = data.getBytes();
		if (stored) {
			CRC32 c = new CRC32();
			c.update(b);
			e.setMethod(ZipEntry.STORED);
			e.setSize(b.length);
			e.setCompressedSize(b.length);
			e.setCrc(c.getValue());
		}
		z.putNextEntry(e);
		z.write(b);
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 500 tries at 10 ms; the main looper is not idled, since the music loader runs on
		// its own thread.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(10);
	}

	@Before
	public void setUp() throws IOException {
		zip = tmp.newFile("main.obb");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			put(z, "AudioFiles/NBAAudio/big.dat", "0123456789abcdef", false);
			put(z, "AudioFiles/NBAAudio/hit.ogg", "HIT-SOUND", true);
			put(z, "AudioFiles/NBAAudio/song.ogg", "SONG-DATA", true);
			put(z, "AudioFiles/top.ogg", "TOP", true);
		}
		// init runs after the stream is closed, so the zip's central directory is complete.
		ZipFileDescriptor.init(zip.getPath());
		log.clear();
	}

	@Test
	public void storedEntriesAreRangesOfTheZip() throws Exception {
		AssetFileDescriptor afd = ZipFileDescriptor.getFileDescriptor("hit.ogg");
		long off = ZipFileDescriptor.getAssetFileStartOffset("hit.ogg");
		assertEquals(off, afd.getStartOffset());
		assertEquals(9, ZipFileDescriptor.getAssetFileLength("hit.ogg"));
		assertEquals("HIT-SOUND", at(afd.getFileDescriptor(), off, (int) afd.getLength()));
		int fd = ZipFileDescriptor.getFd();
		assertNotEquals(-1, fd);
		FileDescriptor engineFd = new FileDescriptor();
		// getFd returns a raw descriptor number; wrapping it in a FileDescriptor by reflection
		// shows that it reads the same bytes.
		ReflectionHelpers.setField(engineFd, "fd", fd);
		assertEquals("HIT-SOUND", at(engineFd, off, 9));
		// big.dat is deflated and gives no range, and top.ogg lies outside AudioFiles/NBAAudio, so
		// neither is found.
		assertNull(ZipFileDescriptor.getFileDescriptor("big.dat"));
		assertEquals(-1, ZipFileDescriptor.getAssetFileStartOffset("big.dat"));
		assertEquals(-1, ZipFileDescriptor.getAssetFileLength("nope.ogg"));
		assertNull(ZipFileDescriptor.getFileDescriptor("top.ogg"));

		// ZipResourceFile opens the deflated entry as a stream of all 16 bytes; after skip 4 and
		// mark, reset returns to the mark, so both reads give "45".
		ZipDataFile f = new ZipResourceFile(zip.getPath(), "AudioFiles/NBAAudio").open("big.dat");
		assertEquals(16, f.available());
		byte[] b = new byte[2];
		f.skip(4);
		f.mark(0);
		f.read(b);
		assertEquals("45", new String(b));
		f.reset();
		f.read(b);
		assertEquals("45", new String(b));
	}

	@Implements(SoundPool.class)
	public static class Pool extends ShadowSoundPool {
		int ids;

		@Implementation
		protected int _load(FileDescriptor fd, long off, long len, int priority) {
			log.add("load " + at(fd, off, (int) len));
			return ++ids;
		}

		@Implementation
		protected int _play(int id, float l, float r, int priority, int loop, float rate, int player) {
			log.add("play " + id + " " + loop);
			return ++ids;
		}

		@Implementation
		protected void stop(int id) {
			log.add("stop " + id);
		}

		@Implementation
		protected boolean unload(int id) {
			log.add("unload " + id);
			return true;
		}
	}

	@Test
	@Config(shadows = Pool.class)
	public void soundPlayerTracksStreamsPerPath() {
		ReflectionHelpers.setStaticField(SoundPlayer.class, "mInstance", null);
		SoundPlayer p = ReflectionHelpers.callStaticMethod(SoundPlayer.class, "instance",
				ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
		// Trace: the first play loads hit.ogg as sound 1 and returns stream 2; the second reuses
		// sound 1, loops with -1 and returns stream 3; a missing file returns -1 without loading.
		assertEquals(2, p.playEffect("hit.ogg", false, 1f));
		assertEquals(3, p.playEffect("hit.ogg", true, 1f));
		assertEquals(-1, p.playEffect("nope.ogg", false, 1f));
		// stopEffect stops stream 2 only; unloading hit.ogg then stops the remaining stream 3
		// before unloading sound 1, and an unknown path logs nothing.
		p.stopEffect(2);
		p.unloadEffect("hit.ogg");
		p.unloadEffect("never.ogg");
		// After unloading, the file is loaded again as sound 4 before it plays.
		p.playEffect("hit.ogg", false, 1f);
		assertEquals(Arrays.asList("load HIT-SOUND", "play 1 0", "play 1 -1", "stop 2", "stop 3",
				"unload 1", "load HIT-SOUND", "play 4 0"), log);
	}

	@Test
	public void musicPlayerPlaysFromZip() throws Exception {
		List<ShadowMediaPlayer> made = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((mp, s) -> made.add(s));
		// Turning the range into its 9-byte text lets the data source match the media info
		// registered for "SONG-DATA".
		DataSource.setFileDescriptorTransform((fd, off) -> at(fd, off, 9));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("SONG-DATA"), new ShadowMediaPlayer.MediaInfo());
		MusicPlayer m = MusicPlayer.instance();
		int h = m.playMusic("song.ogg", true, 0.5f);
		int bad = m.playMusic("big.dat", false, 1f);
		// Handles are handed out in sequence even when the track cannot play, as big.dat cannot.
		assertEquals(h + 1, bad);
		ShadowMediaPlayer s = made.get(0);
		await(() -> s.getState() == ShadowMediaPlayer.State.STARTED && !m.isMusicPlaying(bad));
		assertEquals(ShadowMediaPlayer.State.STARTED, s.getState());
		assertFalse(m.isMusicPlaying(bad));
		// A requested volume of 0.5 is expected to reach the player as 0.75, and 0.8 later as 1.
		assertEquals(0.75f, s.getLeftVolume(), 0);
		synchronized (m) {} // the loader marks the track started before it lets go
		m.setMusicVolume(h, 0.8f);
		await(() -> s.getLeftVolume() == 1f);
		assertEquals(1f, s.getLeftVolume(), 0);
		assertTrue(m.isMusicPlaying(h));
		m.stopMusic(h);
		// Stopping a handle makes it report not playing at once.
		assertFalse(m.isMusicPlaying(h));
	}
}
