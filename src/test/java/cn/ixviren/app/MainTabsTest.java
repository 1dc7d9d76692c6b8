// Main's tabs past the second (news, small class) and its title bar: the "+" menu.
package cn.ixviren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowView;

import backend.Backend;
import cn.ixviren.app.activity.AddContactActivity;
import cn.ixviren.app.activity.LoginTest;
import cn.ixviren.app.activity.SelectFriendsActivity;
import cn.ixviren.app.activity.web.WebViewActivity;
import cn.ixviren.app.fragment.AskFragment;
import cn.ixviren.app.fragment.SmallclassFragment;
import cn.ixviren.app.zx.CaptureActivity;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTabsTest extends AppTest {

	@After
	public void stopRealDrawing() {
		ShadowView.setUseRealDrawTraversals(false);
	}

	/**
	 * Shows the tab and returns its fragment's view. Once the small-class fragment exists (the pager makes it beside the
	 * news tab too) its text animates without end, and Robolectric's idle(), which runs frames as long as any is due,
	 * would never return: from here frames come only as waitFrames moves the clock. Views are drawn for real, so that
	 * a view hears of its animation's end (the pull-down's spinner).
	 */
	static View tab(Main main, int index, Class<? extends Fragment> type) {
		// The choreographer is paused before the click creates the fragments. From then on, the
		// endless animation never gets a frame from idle().
		ShadowChoreographer.setPaused(true);
		ShadowView.setUseRealDrawTraversals(true);
		((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(index).performClick();
		// The pager may also hold the neighbouring tabs' fragments, so the fragment is picked by
		// type. get() throws when no fragment of that type exists.
		return main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
	}

	/** Runs the main looper 20 ms at a time until the condition holds; fails after 10 s. */
	static void waitFrames(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked before any looper run, so one that already holds returns at
		// once. Each round moves the clock 20 ms, which gives the paused choreographer its frames.
		// The 5 ms sleep leaves the request threads time to answer.
		while (!cond.getAsBoolean()) {
			assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A finger drawn down the view from its top. */
	static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		// All the events share the timestamp t, and only y changes. y goes from 10 through 23
		// moves of 30 px, 40 up to 700, which makes a 690 px downward drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 40; y <= 700; y += 30) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 700, 0));
	}

	@Test
	public void newsTabListsHeadlinesLoadsMoreAndOpensPages() throws Exception {
		Main main = LoginTest.login();
		View view = tab(main, 2, AskFragment.class);
		ListView list = (ListView) view.findViewById(R.id.mListView);
		// The first page holds two headlines. Each row carries its own nested list (mlv) of
		// sub-headlines.
		waitFrames(() -> list.getCount() == 2);
		View first = row(list, 0), sub = row((ListView) first.findViewById(R.id.mlv), 0);
		assertEquals("外贸企业如何应对汇率波动", text(first, R.id.tvContent));
		assertEquals("三种常用的汇率避险工具", text(sub, R.id.title));
		assertEquals("中小企业融资新政解读", text(row(list, 1), R.id.tvContent));

		// Pull-down (from the top: the first page shows its last row) appends the next page; a pull that gets an
		// empty page ends the pulling.
		View refresh = view.findViewById(R.id.swipe_layout);
		// Selecting row 0 and waiting until the list can no longer scroll up puts it at its very
		// top. Only there does a drag on the swipe layout count as a pull.
		list.setSelection(0);
		waitFrames(() -> !list.canScrollVertically(-1));
		pullDown(refresh);
		waitFrames(() -> list.getCount() == 3);
		assertEquals("销售团队管理的五个要点", text(row(list, 2), R.id.tvContent));
		pullDown(refresh);
		// The second pull asks for page 2. The wait ends once that request has been seen and the
		// layout is disabled, so the count is checked after the empty reply was handled.
		waitFrames(() -> Backend.start().requests.contains("GET /news/2") && !refresh.isEnabled());
		assertEquals(3, list.getCount());

		// A headline and a sub-headline open their pages, which the 8070 server serves under their titles.
		first.findViewById(R.id.img).performClick();
		// The click starts the page's activity at once, so there is nothing to wait for here.
		Intent page = shadowOf(main).getNextStartedActivity();
		WebViewActivity web = open(WebViewActivity.class, page);
		WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://203.0.113.10:8070/news1.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals("外贸企业如何应对汇率波动", text(web.getActionBar().getCustomView(), R.id.action_bar_title));
		sub.findViewById(R.id.selfMessage).performClick();
		page = shadowOf(main).getNextStartedActivity();
		assertEquals("三种常用的汇率避险工具", page.getStringExtra("title"));
		// The URL the app passes is fetched directly, to check that the served HTML carries the
		// same title.
		try (InputStream in = new URL(page.getStringExtra("url")).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("<title>三种常用的汇率避险工具</title>"));
		}
	}

	@Test
	public void newsPageThatFailedToLoadIsAskedAgainOnPullDown() {
		boolean[] failed = { false };
		// failed is a one-element array that the lambda can set. The first GET of page 0 is
		// answered with 500, and each later one with the first two stored news items.
		Backend.start().override("GET", "/news/0", r -> {
			if (!failed[0]) {
				failed[0] = true;
				return new Backend.Raw(500, "text/plain", new byte[0]);
			}
			return new JSONArray(store().list("news").subList(0, 2));
		});
		Main main = LoginTest.login();
		View view = tab(main, 2, AskFragment.class);
		ListView list = (ListView) view.findViewById(R.id.mListView);
		// The failed first load only raises the alert. The pull that follows asks again and fills
		// the list.
		waitFrames(() -> "网络不可用，请检查网络连接".equals(alertText()));
		pullDown(view.findViewById(R.id.swipe_layout));
		waitFrames(() -> list.getCount() == 2);
		assertEquals("外贸企业如何应对汇率波动", text(row(list, 0), R.id.tvContent));
	}

	@Test
	public void smallClassTabAnimatesItsMessage() {
		Main main = LoginTest.login();
		TextView message = (TextView) tab(main, 3, SmallclassFragment.class).findViewById(R.id.tvMessage);
		Animation animation = message.getAnimation();
		// The wait moves the clock 3 s in 20 ms frames. The animation must still be running
		// afterwards, having started but not ended.
		long end = SystemClock.uptimeMillis() + 3000;
		waitFrames(() -> SystemClock.uptimeMillis() > end);
		assertTrue(message.isShown());
		assertEquals("小课堂即将上线，敬请期待", message.getText().toString());
		assertTrue(animation.hasStarted() && !animation.hasEnded());
	}

	@Test
	public void plusMenuOpensScannerAddFriendAndGroupChat() {
		Main main = LoginTest.login();
		View plus = main.findViewById(R.id.main_plus);
		int[] entries = { R.id.saosao, R.id.add_friend, R.id.start_group_chat };
		Class<?>[] screens = { CaptureActivity.class, AddContactActivity.class, SelectFriendsActivity.class };
		for (int i = 0; i < entries.length; i++) {
			// The menu is opened again for each entry, because picking an entry must close it.
			plus.performClick();
			PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
			assertTrue(menu.isShowing());
			menu.getContentView().findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			assertFalse(menu.isShowing());
		}
		// The first click opens the menu and the second closes it again.
		plus.performClick();
		plus.performClick();
		assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
	}
}
