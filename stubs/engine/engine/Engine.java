// Stand-in for the game's native engine library: one Robolectric shadow for each class
// that declares natives. It keeps the calls it receives, in order, and answers from values a test may set.
package engine;

import com.ixvetor.nba2k14android.DumpManager;
import com.obtelin.nba.AndroidUtility;
import com.obtelin.nba.LoginDialog;
import com.obtelin.nba.MessageDialog;
import com.obtelin.nba.MogaControllerListener;
import com.obtelin.nba.TwitterUtility;
import com.obtelin.nba.bluetooth.BluetoothMatch;
import com.obtelin.platformService.AmazonService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;

public final class Engine {
	/** Every native call, in order, as "name(arg1,arg2)". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/** What a native returns, by method name. */
	public static final Map<String, Object> answers = new ConcurrentHashMap<String, Object>();

	static {
		reset();
	}

	public static void reset() {
		calls.clear();
		answers.clear();
		answers.put("IsAuthorized", false);
		answers.put("Login", true);
		answers.put("GetDefaultMessage", "Share from the game");
		answers.put("ShareMessage", true);
		answers.put("parseStackBacktrace", true);
	}

	public static boolean heard(String call) {
		return calls.contains(call);
	}

	public static int count(String name) {
		int n = 0;
		synchronized (calls) {
			for (String call : calls) {
				if (call.startsWith(name + "(")) {
					++n;
				}
			}
		}
		return n;
	}

	@SuppressWarnings("unchecked")
	static <T> T call(String name, T dflt, Object... args) {
		StringBuilder s = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			s.append(i > 0 ? "," : "").append(args[i] instanceof byte[] ? Arrays.toString((byte[]) args[i]) : String.valueOf(args[i]));
		}
		calls.add(s.append(')').toString());
		return answers.containsKey(name) ? (T) answers.get(name) : dflt;
	}

	@Implements(AndroidUtility.class)
	public static class ShadowAndroidUtility {
		@Implementation protected static void quitgame() { call("quitgame", null); }
		@Implementation protected static void cancelquit() { call("cancelquit", null); }
		@Implementation protected static void FillAchievement() { call("FillAchievement", null); }
	}

	@Implements(TwitterUtility.class)
	public static class ShadowTwitterUtility {
		@Implementation protected static boolean IsAuthorized() { return call("IsAuthorized", false); }
		@Implementation protected static String GetDefaultMessage() { return call("GetDefaultMessage", null); }
	}

	@Implements(LoginDialog.class)
	public static class ShadowLoginDialog extends ShadowDialog {
		@Implementation protected static boolean Login(String userName, String password) { return call("Login", false, userName, password); }
		@Implementation protected static void SetFinished() { call("SetFinished", null); }
	}

	@Implements(MessageDialog.class)
	public static class ShadowMessageDialog extends ShadowDialog {
		@Implementation protected static boolean ShareMessage(String msg) { return call("ShareMessage", false, msg); }
		@Implementation protected static void SetFinished() { call("SetFinished", null); }
	}

	@Implements(MogaControllerListener.class)
	public static class ShadowMogaControllerListener {
		@Implementation protected void nativeOnKeyEvent(int keyCode, int action) { call("nativeOnKeyEvent", null, keyCode, action); }
		@Implementation protected void nativeOnMotionEvent(float x, float y) { call("nativeOnMotionEvent", null, x, y); }
		@Implementation protected void nativeOnStateEvent(int state, int power) { call("nativeOnStateEvent", null, state, power); }
	}

	@Implements(BluetoothMatch.class)
	public static class ShadowBluetoothMatch {
		@Implementation protected static void finishDeviceListActivity() { call("finishDeviceListActivity", null); }
		@Implementation protected static void setSelfDeviceName(String name) { call("setSelfDeviceName", null, name); }
		@Implementation protected static void setConnectedDeviceName(String name) { call("setConnectedDeviceName", null, name); }
		@Implementation protected static void onBluetoothConnected() { call("onBluetoothConnected", null); }
		@Implementation protected static void onBluetoothConnectLost() { call("onBluetoothConnectLost", null); }
	}

	@Implements(AmazonService.class)
	public static class ShadowAmazonService {
		@Implementation protected static void onWhisperSyncNewClientData() { call("onWhisperSyncNewClientData", null); }
		@Implementation protected static void onWhisperSyncDataUploadedToCloud() { call("onWhisperSyncDataUploadedToCloud", null); }
		@Implementation protected static void onWhisperSyncFirstSynchronize() { call("onWhisperSyncFirstSynchronize", null); }
		@Implementation protected static void onWhisperSyncThrottled() { call("onWhisperSyncThrottled", null); }
		@Implementation protected static void onWhisperSyncDiskWriteComplete() { call("onWhisperSyncDiskWriteComplete", null); }
	}

	@Implements(DumpManager.class)
	public static class ShadowDumpManager {
		@RealObject DumpManager mReal;

		/** The engine's part of a crash report: each line of the dump is a frame "class|function|file|line". */
		@Implementation
		protected boolean parseStackBacktrace(String dumpfile, String symbolpath) throws IOException {
			boolean ret = call("parseStackBacktrace", false, dumpfile, symbolpath);
			List<String[]> frames = new ArrayList<String[]>();
			for (String line : Files.readAllLines(Paths.get(dumpfile))) {
				if (!line.isEmpty()) {
					frames.add(Arrays.copyOf(line.split("\\|", -1), 4));
				}
			}
			String[][] columns = new String[4][frames.size()];
			for (int i = 0; i < frames.size(); i++) {
				for (int j = 0; j < 4; j++) {
					columns[j][i] = frames.get(i)[j] == null ? "" : frames.get(i)[j];
				}
			}
			mReal.AddFlurryParams(columns[0], columns[1], columns[2], columns[3]);
			return ret;
		}

		@Implementation protected void notifyProcessed() { call("notifyProcessed", null); }
	}
}
