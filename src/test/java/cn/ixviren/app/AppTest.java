// Base of the app's tests: Robolectric, the backend replacement started and reset, the stand-ins' state cleared; the helpers
// the tests share.
package cn.ixviren.app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;
import backend.Store;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The stand-in's worker pool that sends the app's requests. */
	static final ThreadPoolExecutor REQUESTS = (ThreadPoolExecutor) staticField(com.lidroid.xutils.HttpUtils.class, "EXECUTOR");

	/**
	 * Backend.start() is the same call that store() uses, so the data reset here is the data the
	 * helpers read. The statics are cleared after it, before the test's first screen can build a
	 * request.
	 */
	@Before
	public void startBackend() {
		Backend.start().reset();
		resetStandIns();
		// With all its threads started, the pool keeps each new request in its queue until a thread takes it.
		REQUESTS.prestartAllCoreThreads();
	}

	/**
	 * Lets the requests the test sent be answered within it, not in the next test. The looper is not run here: a screen
	 * may keep it busy without end (MeTest), and what it has queued is dropped with the test.
	 */
	@After
	public void awaitRequests() throws InterruptedException {
		// There is one deadline for the whole wait. The pool must look idle on two checks in a
		// row, 20 ms apart. A single look can fall in the moment when a worker has taken a request
		// off the queue but is not yet counted as active.
		long end = System.currentTimeMillis() + 10000;
		// quiet counts quiet checks in a row and goes back to 0 whenever the pool is busy. For
		// example, checks that come out quiet, busy, quiet, quiet end the loop after the fourth
		// one.
		for (int quiet = 0; quiet < 2; quiet = requestsDone() ? quiet + 1 : 0) {
			// The deadline is checked before each sleep. A pool still busy after 10 s therefore
			// fails the test instead of hanging the run.
			assertTrue("requests not answered in 10 s", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until every request the app has sent is answered and its reply handled. */
	public static void settle() {
		// The count sits in a one-element array so the lambda can keep it across calls. waitUntil
		// runs the main looper between checks, so a handled reply that sends a further request
		// resets the count.
		int[] quiet = { 0 };
		waitUntil(() -> (quiet[0] = requestsDone() ? quiet[0] + 1 : 0) == 2);
		// Once the pool is quiet, one more idle runs the callbacks that the last replies posted to
		// the main thread.
		idle();
	}

	/** Whether no request of the app waits in the pool or is being sent (callers ask twice, 20 ms apart). */
	static boolean requestsDone() {
		// Both tests are needed: the queue holds requests that no thread has taken yet, and the
		// active count covers requests being sent right now.
		return REQUESTS.getQueue().isEmpty() && REQUESTS.getActiveCount() == 0;
	}

	/**
	 * Reads a static field, private ones included. Any reflective failure becomes an
	 * AssertionError, so a renamed field fails the test at once.
	 */
	static Object staticField(Class<?> cls, String name) {
		try {
			Field f = cls.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Clears what lives for the whole JVM: the stand-ins' HTTP GET cache and chat state, and the app's own statics
	 * (the session, the contact database, the toast), which would otherwise carry one test's state into the next.
	 */
	public static void resetStandIns() {
		com.lidroid.xutils.HttpUtils.clearCache();
		com.easemob.chat.EMChatManager.reset();
		// Each named field is set back to the default of its type, through clearStatics.
		clearStatics(cn.ixviren.app.application.IxviRenApplication.class, "EMId", "REQUEST_CODE", "appUrl", "userName",
				"userHeader", "defaultCompany", "jobPosition", "city", "isLogin", "isFlag", "userId", "appNum",
				"MAIN_ACTIVITY", "sp");
		clearStatics(com.easemob.chatuidemo.db.ContactDao.class, "dao");
		clearStatics(com.easemob.chatuidemo.db.ContactsOpenHelper.class, "instance");
		clearStatics(com.ixviren.util.AlertUtil.class, "mContext", "toast");
		// AlertUtil's context was cleared just above, so it is initialised again with the
		// application. Without this, the app's alerts would have no context from the first step of
		// the next test.
		com.ixviren.util.AlertUtil.init(RuntimeEnvironment.getApplication());
	}

	private static void clearStatics(Class<?> cls, String... names) {
		try {
			for (String name : names) {
				Field f = cls.getDeclaredField(name);
				f.setAccessible(true);
				Class<?> t = f.getType();
				// Each name passed here must be of type int, boolean or a reference type. Any
				// other primitive type would be handed null.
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
			// mTextView is looked up on the runtime class of the stored toast object. A class
			// without that field ends in an AssertionError.
			Field text = t.getClass().getDeclaredField("mTextView");
			text.setAccessible(true);
			return ((TextView) text.get(t)).getText().toString();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitUntil(BooleanSupplier cond) {
		// Each round runs the main looper before it checks, so replies posted to the main thread
		// are handled while waiting. The condition gets one last check after the deadline has
		// passed, and only then does the test fail.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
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

	/** Runs what the main looper has due now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The application. */
	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The backend replacement's data. */
	public static Store store() {
		return Backend.start().store;
	}

	/** The preferences the app keeps its session in. */
	public static SharedPreferences prefs() {
		return app().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/** Posts a form to the backend as another user's app does; returns the reply's body. */
	public static Object post(String path, String... form) throws Exception {
		// form holds names and values in turns. For example, {"a", "1", "b", "x y"} gives
		// a=1&b=x+y, because URLEncoder turns a space into +. An odd count throws
		// ArrayIndexOutOfBoundsException at the last name.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], UTF_8)).append('=').append(URLEncoder.encode(form[i + 1], UTF_8));
		}
		// The request goes straight through HttpURLConnection, not through the app's pool, so
		// requestsDone does not count it. setDoOutput turns the request into a POST.
		HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:8080" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(body.toString().getBytes(UTF_8));
		// Reading the input stream completes the exchange. The reply must be JSON with a body
		// member, and that member is returned as JSONObject.get gives it: an object, array, string
		// or number.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8)).get("body");
	}

	/** Builds the activity from the intent (null: none) and brings it up to resumed and visible. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, postCreate, resume and visible in one
		// call.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The intent of the next activity the activity starts, once it starts one (waiting), taken off the queue. */
	public static Intent started(Activity a) {
		// The wait only peeks, so it leaves the intent in place. getNextStartedActivity then
		// removes it, so a second call waits for the next start.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** started(a), checked to be for that class. */
	public static Intent started(Activity a, Class<?> cls) {
		Intent intent = started(a);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The screen the activity starts next, checked by class and built from the app's own intent. */
	public static <T extends Activity> T opened(Activity a, Class<T> cls) {
		return open(cls, started(a, cls));
	}

	/** Hands the finished child's result back to the screen that started it, and runs what that posts. */
	public static void reply(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// The request code is looked up by the child's own starting intent, which is the intent
		// the parent started. The child must already have called setResult and finish.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** The text of the TextView with that id under the view. */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with that id on the screen. */
	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Types the text into the TextView with that id. */
	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Whether the CheckBox with that id is checked. */
	public static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	/** The view the list's adapter makes for its item at that position (headers count). */
	public static View row(AdapterView<?> list, int position) {
		// Each call makes a new view with no convertView, detached from the list. Positions are
		// the adapter's, so any header rows come first.
		return list.getAdapter().getView(position, null, list);
	}

	/** The first view under v of that class (and with that text, unless null), or null. */
	public static <T extends View> T find(View v, Class<T> c, String text) {
		// text is compared only when it is given, and then v must be a TextView or the cast
		// throws. The search is depth-first in child order, so the first match in layout order
		// wins.
		if (c.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
			return c.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), c, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The content of the popup window shown last. */
	public static View popup() {
		// Throws NullPointerException when no popup window has been shown yet.
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	/**
	 * The dialog shown last of those still showing that the test looks for, or null: a dialog that a step opens is found
	 * so even where a background reply shows another one (a loading dialog) after it.
	 */
	public static Dialog showing(Predicate<Dialog> wanted) {
		// getShownDialogs also keeps dialogs that have been dismissed, in the order they were
		// shown. Hence the isShowing check and the walk from the end of the list.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && wanted.test(shown.get(i))) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The dialog shown last of those still showing a view with that id, or null. */
	public static Dialog dialogWith(int id) {
		return showing(d -> d.findViewById(id) != null);
	}

	/** The view with that id in the dialog shown last of those still showing one, or null. */
	public static <T extends View> T dialogView(int id) {
		Dialog d = dialogWith(id);
		return d == null ? null : d.findViewById(id);
	}

	/** Whether a dialog of that screen (such as its loading dialog) is showing. */
	public static boolean dialogShows(Activity a) {
		return showing(d -> {
			Context c = d.getContext();
			// A dialog's context may be a wrapper around the activity, such as a themed context.
			// Base contexts are unwrapped until the activity, or a context that is not a wrapper,
			// is reached.
			while (c != a && c instanceof ContextWrapper) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			return c == a;
		}) != null;
	}

	/** The message of the PromptDialog (or InputDialog) shown last and still showing, or null. */
	public static String promptText() {
		TextView t = dialogView(R.id.input_dialog_prompt_content);
		return t == null ? null : t.getText().toString();
	}

	/** Clicks that button (DialogInterface.BUTTON_...) of the PromptDialog (or InputDialog) shown last and still showing. */
	public static void clickDialogButton(int which) {
		((AlertDialog) dialogWith(R.id.input_dialog_prompt_content)).getButton(which).performClick();
	}

	/** Waits for a prompt or input dialog, presses its OK and runs what that posts. */
	public static void confirm() {
		waitUntil(() -> promptText() != null);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		idle();
	}

	/** Waits for the dialog with that input, types the text into it and confirms. */
	public static void confirmWith(int input, String text) {
		// The view is looked up again after the wait, because the wait does not keep what it
		// found.
		waitUntil(() -> dialogView(input) != null);
		((TextView) dialogView(input)).setText(text);
		confirm();
	}

	/** The list of the dialog shown last of those still showing one. */
	static ListView dialogList() {
		// Finds the last showing dialog that has a ListView anywhere in its window, then the first
		// ListView in that window. Throws NullPointerException when no such dialog shows.
		return find(showing(d -> find(d.getWindow().getDecorView(), ListView.class, null) != null).getWindow().getDecorView(),
				ListView.class, null);
	}

	/** Picks the item at that position (a PopupUpSelect's title row counts) in the list of the dialog shown last. */
	public static void choose(int position) {
		ListView list = dialogList();
		// The position is passed as both the item's position and its id.
		list.performItemClick(row(list, position), position, position);
	}

	/** Picks the item with that label in the list of the dialog shown last. */
	public static void choose(String label) {
		ListView list = dialogList();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view must itself be a TextView. The loop goes on after a match, so every
			// row with that label gets clicked, in order.
			if (label.equals(((TextView) row(list, i)).getText().toString())) {
				choose(i);
			}
		}
	}

	/** Writes a 300×300 PNG to the file, making its folder. */
	public static void writePng(File f) throws Exception {
		// The result of mkdirs is not checked. A folder that already exists is fine, and a failure
		// surfaces as the FileOutputStream's exception.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// The new bitmap is left blank. PNG is lossless, so the quality argument of 100 has no
			// effect.
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The QR code a card screen (PersonCreateZxNumber) shows. */
	public static Bitmap qrCode(Activity card) {
		return ((BitmapDrawable) ((ImageView) card.findViewById(R.id.zx_code)).getDrawable()).getBitmap();
	}

	/** A camera preview frame's luminance plane showing the (black and white) bitmap, as the scanner reads it. */
	public static byte[] frame(Bitmap b) {
		// Only the red channel is kept. For black and white pixels, red, green and blue are equal,
		// so red equals the brightness. The result has one byte per pixel, row after row, and
		// white's 255 becomes the signed byte -1.
		int w = b.getWidth(), h = b.getHeight();
		int[] pixels = new int[w * h];
		b.getPixels(pixels, 0, w, 0, 0, w, h);
		byte[] y = new byte[w * h];
		for (int i = 0; i < y.length; i++) {
			y[i] = (byte) Color.red(pixels[i]);
		}
		return y;
	}
}
