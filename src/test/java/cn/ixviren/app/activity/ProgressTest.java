// The progress feed: browsing by page and tag, a post's detail (comment, like, collect), publishing, one's posts, collections.
package cn.ixviren.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import cn.ixviren.app.AppTest;
import cn.ixviren.app.Main;
import cn.ixviren.app.R;
import cn.ixviren.app.activity.iamgeDetial.ImagePagerActivity;
import cn.ixviren.app.activity.publish.PublishedActivity;

import com.ixviren.util.pulltoview.PullToRefreshLayout;

public class ProgressTest extends AppTest {
	/** Lets the main looper's clock run on (the screens load after delays). */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Drags the pull-to-refresh holder by dy pixels (down when positive) and lets go. */
	static void pull(PullToRefreshLayout ptrl, int dy) {
		long t = SystemClock.uptimeMillis();
		int[] ys = { 200, 200 + dy / 4, 200 + dy, 200 + dy };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
		}
	}

	/** The text of the view with that id in the list's row at position (header included), as the list would show it. */
	static String text(ListView list, int position, int id) {
		return text(row(list, position), id);
	}

	static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/** The logged-in feed once its first page is shown. */
	static ListView feed(Main main) {
		ListView list = main.findViewById(R.id.ProgressList);
		idle(600);
		waitUntil(() -> rows(list) > 0);
		return list;
	}

	static JSONObject post(int userId, String content, long time) throws Exception {
		return store().insert("forwards",
				new JSONObject().put("userId", userId).put("content", content).put("createTime", time));
	}

	@Test
	public void feedShowsTheNetworkNewestFirstByPageAndByTag() throws Exception {
		post(store().insert("users", new JSONObject().put("name", "王强")).getInt("id"), "陌生人的动态", System.currentTimeMillis());
		for (int i = 0; i < 10; i++) {
			post(1, "第" + i + "条", 1700200000000L + i);
		}
		store().insert("tagUsers", new JSONObject().put("tagId", 1).put("userId", 2));
		Main main = LoginTest.login();
		ListView list = feed(main);
		View header = main.findViewById(R.id.radio);
		assertEquals("张伟-总经理", text(main, R.id.userName));
		assertEquals("朋友(1)", text(header, R.id.tv2));
		assertEquals(10, rows(list));
		assertEquals("第9条", text(list, 1, R.id.content));
		assertEquals("第0条", text(list, 10, R.id.content));
		list.setSelection(10);
		idle(100);
		pull(main.findViewById(R.id.refresh_view), -300);
		idle(600);
		waitUntil(() -> rows(list) == 12);
		assertEquals("本周到货一批进口设备，欢迎咨询。", text(list, 11, R.id.content));
		assertEquals("李娜", text(list, 12, R.id.userName));
		assertTrue(Backend.start().requests.contains("GET /forwardCenter/getForwardInfoList/1/1"));

		header.findViewById(R.id.tv2).performClick();
		waitUntil(() -> rows(list) == 1);
		assertEquals("新品发布会圆满结束，感谢各位朋友的支持！", text(list, 1, R.id.content));
		assertTrue(Backend.start().requests.contains("GET /forwardCenter/getForwardListForTagId/1/1/0"));
	}

	@Test
	public void detailShowsThePostAndTakesCommentLikeAndCollect() throws Exception {
		store().insert("forwardImgs", new JSONObject().put("forwardId", 1).put("imgUrl", "http://203.0.113.10:8090/upload/post/a.jpg"));
		store().insert("reviewForwards", new JSONObject().put("forwardId", 1).put("reviewUserId", 2)
				.put("reviewUserName", "李娜").put("reviewContent", "欢迎来访"));
		Main main = LoginTest.login();
		ListView list = feed(main);
		row(list, 2).findViewById(R.id.itemClick).performClick();
		Intent detail = started(main);
		assertEquals("1", detail.getStringExtra("id"));
		Activity d = open(ProgressDetialActivity.class, detail);
		ListView comments = d.findViewById(R.id.commentListView);
		waitUntil(() -> comments.getAdapter() != null);
		assertEquals("新品发布会圆满结束，感谢各位朋友的支持！", text(d, R.id.content));
		assertEquals("李娜", text(d, R.id.userName));
		assertEquals(1, ((GridView) d.findViewById(R.id.mGridView)).getAdapter().getCount());
		assertEquals("李娜:", text(comments, 0, R.id.commentMember));
		assertEquals("1", text(d, R.id.btnCommend));

		// An empty comment folds the input away and sends nothing; a comment is sent and shows.
		d.findViewById(R.id.btnCommend).performClick();
		d.findViewById(R.id.btn_send).performClick();
		assertEquals(View.GONE, d.findViewById(R.id.inputColltiner).getVisibility());
		type(d, R.id.et_sendmsg, "好消息");
		d.findViewById(R.id.btn_send).performClick();
		waitUntil(() -> comments.getAdapter().getCount() == 2);
		assertEquals("好消息", store().where("reviewForwards", r -> r.optInt("reviewUserId") == 1).get(0).optString("reviewContent"));
		assertEquals("张伟:", text(comments, 1, R.id.commentMember));
		assertEquals("2", text(d, R.id.btnCommend));

		// A like is kept once; the second is refused by the server.
		d.findViewById(R.id.primise).performClick();
		waitUntil(() -> store().list("upVoteForwards").size() == 1);
		d.findViewById(R.id.primise).performClick();
		waitUntil(() -> "您已经赞过".equals(alertText()));
		assertEquals(1, store().list("upVoteForwards").size());

		// The collect shows on the reloaded detail with the viewer's mark; a second tap only says so.
		d.findViewById(R.id.shared).performClick();
		TextView collectors = d.findViewById(R.id.sharedMember);
		waitUntil(() -> "张伟".equals(collectors.getText().toString()));
		assertEquals("已收藏", text(d, R.id.shared));
		d.findViewById(R.id.shared).performClick();
		waitUntil(() -> "您已经收藏过啦".equals(promptText()));
		assertEquals(1, store().list("collects").size());

		// Back in the feed, the post shows the new counts.
		shadowOf(main).receiveResult(detail, Activity.RESULT_OK, null);
		waitUntil(() -> rows(list) == 2 && "已收藏".equals(text(list, 2, R.id.shared)));
		assertEquals("1", text(list, 2, R.id.primise));
		assertEquals("2", text(list, 2, R.id.btnCommend));
	}

	@Test
	public void publishedPostWithTwoPicturesTopsTheFeedAndItsPictureOpensFullScreen() throws Exception {
		Main main = LoginTest.login();
		ListView list = feed(main);
		Activity p = open(PublishedActivity.class, new Intent(main, PublishedActivity.class));
		type(p, R.id.et_content, "新到一批货");
		for (int i = 0; i < 2; i++) {
			File file = File.createTempFile("pic", ".png");
			writePng(file);
			p.findViewById(R.id.add_pic).performClick();
			Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		}
		assertEquals(2, ((ViewGroup) p.findViewById(R.id.pic_container)).getChildCount());
		p.getActionBar().getCustomView().findViewById(R.id.action_bar_submit).performClick();
		waitUntil(p::isFinishing);
		List<JSONObject> imgs = store().list("forwardImgs");
		assertEquals(2, imgs.size());
		for (JSONObject img : imgs) {
			String url = img.getString("imgUrl");
			assertTrue(url, url.startsWith("http://203.0.113.10:8090/upload/post/"));
			assertTrue(url, store().files.containsKey(url.substring(url.indexOf("post/"))));
		}

		pull(main.findViewById(R.id.refresh_view), 300);
		idle(600);
		waitUntil(() -> rows(list) == 3 && "新到一批货".equals(text(list, 1, R.id.content)));
		GridView grid = row(list, 1).findViewById(R.id.mGridView);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(row(grid, 1), 1, 1);
		Activity d = open(ProgressDetialActivity.class, started(main));
		GridView pics = d.findViewById(R.id.mGridView);
		waitUntil(() -> pics.getAdapter() != null && pics.getAdapter().getCount() == 2);
		row(pics, 1).findViewById(R.id.pic).performClick();
		Activity pager = open(ImagePagerActivity.class, started(d));
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
	}

	/** Pulls the list down: its refresh must end (the header reports and goes). */
	static void assertRefreshEnds(Activity a) {
		PullToRefreshLayout ptrl = a.findViewById(R.id.refresh_view);
		pull(ptrl, 300);
		idle(200);
		assertEquals("刷新失败", ((TextView) ptrl.getChildAt(0)).getText().toString());
	}

	@Test
	public void personPostsListAndOnlyOnesOwnDeleteAfterThePrompt() throws Exception {
		prefs().edit().putInt("userId", 1).commit();
		post(1, "旧动态", 1690000000000L);
		// Opened as PersonDetialActivity opens a user's posts.
		Activity other = open(PersonProgressActivity.class, new Intent().putExtra("userId", "2").putExtra("userName", "李娜"));
		ListView theirs = other.findViewById(R.id.ProgressList);
		waitUntil(() -> rows(theirs) == 1);
		assertEquals("李娜-销售总监", text(other, R.id.userName));
		int dialogs = ShadowDialog.getShownDialogs().size();
		row(theirs, 1).findViewById(R.id.itemClick).performLongClick();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertRefreshEnds(other);

		Activity a = open(PersonProgressActivity.class, new Intent().putExtra("userId", "1").putExtra("userName", "张伟"));
		ListView mine = a.findViewById(R.id.ProgressList);
		waitUntil(() -> rows(mine) == 2);
		assertEquals("旧动态", text(mine, 2, R.id.content));
		row(mine, 2).findViewById(R.id.itemClick).performLongClick();
		choose("删除");
		idle(10);
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> rows(mine) == 1 && "删除成功".equals(alertText()));
		assertNull(store().find("forwards", 3));
		assertEquals("本周到货一批进口设备，欢迎咨询。", text(mine, 1, R.id.content));
	}

	@Test
	public void collectionsListWhatWasCollectedAndDeleteAfterTheLongPress() throws Exception {
		Main main = LoginTest.login();
		ListView list = feed(main);
		row(list, 2).findViewById(R.id.shared).performClick();
		waitUntil(() -> rows(list) >= 2 && "已收藏".equals(text(list, 2, R.id.shared)) && "收藏成功".equals(alertText()));
		row(list, 2).findViewById(R.id.shared).performClick();
		assertEquals("已经收藏过", alertText());
		assertEquals(1, store().list("collects").size());

		// Opened as the Me tab's "collect" does.
		Activity c = open(PersonCollectActivity.class, new Intent(main, PersonCollectActivity.class));
		ListView collected = c.findViewById(R.id.ProgressList);
		waitUntil(() -> rows(collected) == 1);
		assertEquals("新品发布会圆满结束，感谢各位朋友的支持！", text(collected, 0, R.id.content));
		assertTrue(text(collected, 0, R.id.time).endsWith("收藏"));
		assertRefreshEnds(c);

		row(collected, 0).findViewById(R.id.itemClick).performLongClick();
		choose("删除已收藏");
		waitUntil(() -> rows(collected) == 0 && "删除成功".equals(alertText())
				&& c.findViewById(R.id.empty_container).getVisibility() == View.VISIBLE);
		assertTrue(store().list("collects").isEmpty());
	}
}
