// Base of the app's tests: Robolectric, the backend replacement started and reset, the stand-ins' state cleared.
package cn.ixviren.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import backend.Backend;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Before
	public void startBackend() {
		Backend.start().reset();
		resetStandIns();
	}

	/** Clears what the stand-ins keep for the whole JVM: the HTTP GET cache and the chat service's state. */
	public static void resetStandIns() {
		com.lidroid.xutils.HttpUtils.clearCache();
		com.easemob.chat.EMChatManager.reset();
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
