// Stand-in for the engine's host start: launches MainActivity under Robolectric with the engine
// stand-in and prints what it set going. Run it with the README's start command.
package engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvetor.nba2k14android.MainActivity;
import com.obtelin.platformService.PlatformService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 50 && !Engine.heard("notifyProcessed()"); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("platform: " + PlatformService.getPlatform() + ", service "
				+ PlatformService.getInstance().getClass().getSimpleName());
		System.out.println("store handler: " + MainActivity.mStoreHandler);
		System.out.println("bluetooth handler: " + activity.mBluetoothHandler);
		System.out.println("started service: " + shadowOf(activity.getApplication()).peekNextStartedService());
		System.out.println("engine heard: " + Engine.calls);
	}
}
