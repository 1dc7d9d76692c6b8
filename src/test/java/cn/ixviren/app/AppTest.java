// Base of the app's tests: Robolectric, the backend replacement started and reset, the stand-ins' state cleared.
package cn.ixviren.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import backend.Backend;
import java.lang.reflect.Field;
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

	/**
	 * Clears what lives for the whole JVM: the stand-ins' HTTP GET cache and chat state, and the app's own statics
	 * (the session, the contact database, the toast), which would otherwise carry one test's state into the next.
	 */
	public static void resetStandIns() {
		com.lidroid.xutils.HttpUtils.clearCache();
		com.easemob.chat.EMChatManager.reset();
		clearStatics(cn.ixviren.app.application.IxviRenApplication.class, "EMId", "REQUEST_CODE", "appUrl", "userName",
				"userHeader", "defaultCompany", "jobPosition", "city", "isLogin", "isFlag", "userId", "appNum",
				"MAIN_ACTIVITY", "sp");
		clearStatics(com.easemob.chatuidemo.db.ContactDao.class, "dao");
		clearStatics(com.easemob.chatuidemo.db.ContactsOpenHelper.class, "instance");
		clearStatics(com.ixviren.util.AlertUtil.class, "mContext", "toast");
		com.ixviren.util.AlertUtil.init(org.robolectric.RuntimeEnvironment.getApplication());
	}

	private static void clearStatics(Class<?> cls, String... names) {
		try {
			for (String name : names) {
				Field f = cls.getDeclaredField(name);
				f.setAccessible(true);
				Class<?> t = f.getType();
				f.set(null, t == int.class ? (Object) 0 : t == boolean.class ? (Object) false : null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The text com.ixviren.util.AlertUtil last showed (its own window, not a Toast), or null. */
	public static String alertText() {
		try {
			Field toast = com.ixviren.util.AlertUtil.class.getDeclaredField("toast");
			toast.setAccessible(true);
			Object t = toast.get(null);
			if (t == null) {
				return null;
			}
			Field text = t.getClass().getDeclaredField("mTextView");
			text.setAccessible(true);
			return ((android.widget.TextView) text.get(t)).getText().toString();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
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
