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
import android.view.View.MeasureSpec;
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
import cn.ixviren.app.application.IxviRenApplication;

import com.ixviren.util.http.DoGet;
import com.ixviren.util.pulltoview.PullToRefreshLayout;

/**
 * Tests drive the feed and its related screens with simulated touches and clicks, advance the main
 * looper's clock with idle and poll with waitUntil; the Backend's request log shows how many times
 * a page was fetched.
 */
public class ProgressTest extends AppTest {
	/** Lets the main looper's clock run on (the screens load after delays). */
	static void idle(long ms) {
		// idleFor runs every task posted to the main looper whose delay falls within ms, so
		// screens that load after a delay get to start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Drags the pull-to-refresh holder by dy pixels (down when positive) and lets go. */
	static void pull(PullToRefreshLayout ptrl, int dy) {
		long t = SystemClock.uptimeMillis();
		// For dy = -300 the y values are 200, 125, -100 and -100: a press, a partial move, a full
		// move and a release at the end point, 10 ms apart and always at x = 100.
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
		// Positions given to text and row count header views too, so in a list with one header the
		// first post sits at position 1 and the last of ten at position 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/** The logged-in feed once its first page is shown. */
	static ListView feed(Main main) {
		ListView list = main.findViewById(R.id.ProgressList);
		// The 600 ms idle gets past the feed's start-up delay before the test waits for rows.
		idle(600);
		waitUntil(() -> rows(list) > 0);
		return list;
	}

	static JSONObject post(int userId, String content, long time) throws Exception {
		return store().insert("forwards",
				new JSONObject().put("userId", userId).put("content", content).put("createTime", time));
	}

	static long asked(String request) {
		// Requests are compared as exact method-and-path strings, so tests count them before and
		// after an action.
		return Backend.start().requests.stream().filter(request::equals).count();
	}

	/** After the action that loads the all feed's first page twice: both answers shown, its two posts show once. */
	static void assertFirstPageOnce(ListView list, long before) throws Exception {
		// The request count proves both loads happened; the sleep and idle let a late answer land,
		// and exactly two rows then shows it replaced the page instead of appending a copy.
		waitUntil(() -> asked("GET /forwardCenter/getForwardInfoList/1/0") == before + 2 && rows(list) >= 2);
		Thread.sleep(300);
		idle();
		assertEquals(2, rows(list));
	}

	@Test
	public void feedShowsTheNetworkNewestFirstByPageAndByTag() throws Exception {
		// This stranger's post is newer than all the others, yet the first page begins with 第9条,
		// so the feed leaves this user's post out.
		post(store().insert("users", new JSONObject().put("name", "王强")).getInt("id"), "陌生人的动态", System.currentTimeMillis());
		for (int i = 0; i < 10; i++) {
			// Ten posts fill the first page exactly; adding i orders them so that 第9条 is newest at
			// position 1 and 第0条 is at position 10.
			post(1, "第" + i + "条", 1700200000000L + i);
		}
		// Linking user 2 to tag 1 gives that tab one member, shown as 朋友(1), and a feed of user
		// 2's single post.
		store().insert("tagUsers", new JSONObject().put("tagId", 1).put("userId", 2));
		Main main = LoginTest.login();
		ListView list = feed(main);
		View header = main.findViewById(R.id.radio);
		assertEquals("张伟-总经理", text(main, R.id.userName));
		assertEquals("朋友(1)", text(header, R.id.tv2));
		assertEquals(10, rows(list));
		assertEquals("第9条", text(list, 1, R.id.content));
		assertEquals("第0条", text(list, 10, R.id.content));
		// The last row is selected and the scroll is let settle before pulling up, so the pull
		// reaches the list's end and asks for the next page.
		list.setSelection(10);
		idle(100);
		pull(main.findViewById(R.id.refresh_view), -300);
		idle(600);
		waitUntil(() -> rows(list) == 12);
		assertEquals("本周到货一批进口设备，欢迎咨询。", text(list, 11, R.id.content));
		assertEquals("李娜", text(list, 12, R.id.userName));
		// Page numbers in the path start at 0, so the second page is /1/1 after the first page's
		// /1/0.
		assertTrue(Backend.start().requests.contains("GET /forwardCenter/getForwardInfoList/1/1"));

		header.findViewById(R.id.tv2).performClick();
		waitUntil(() -> rows(list) == 1);
		assertEquals("新品发布会圆满结束，感谢各位朋友的支持！", text(list, 1, R.id.content));
		assertTrue(Backend.start().requests.contains("GET /forwardCenter/getForwardListForTagId/1/1/0"));
	}

	@Test
	public void tagTabsKeepTheirFeedAndTheFirstPageShowsOnce() throws Exception {
		store().insert("tagUsers", new JSONObject().put("tagId", 1).put("userId", 2));
		Main main = LoginTest.login();
		View header = main.findViewById(R.id.radio);
		// A tag tab before the tags are known loads nothing; 全部 loads.
		header.findViewById(R.id.tv2).performClick();
		header.findViewById(R.id.tv1).performClick();
		ListView list = feed(main);
		header.findViewById(R.id.tv2).performClick();
		waitUntil(() -> rows(list) == 1);
		// A like reloads the tab's own feed.
		row(list, 1).findViewById(R.id.primise).performClick();
		// The like count changes while the rows stay at 1, so the reload fetched the tag's feed
		// and not the all feed.
		waitUntil(() -> "1".equals(text(list, 1, R.id.primise)));
		assertEquals(1, rows(list));

		// Back from a changed detail, and after a collect, on a tag tab: 全部 shows its first page once.
		row(list, 1).findViewById(R.id.itemClick).performClick();
		long before = asked("GET /forwardCenter/getForwardInfoList/1/0");
		shadowOf(main).receiveResult(started(main), Activity.RESULT_OK, null);
		assertFirstPageOnce(list, before);
		header.findViewById(R.id.tv2).performClick();
		waitUntil(() -> rows(list) == 1);
		row(list, 1).findViewById(R.id.shared).performClick();
		// The collect triggers the same pair of loads, so the baseline moves on by two.
		assertFirstPageOnce(list, before + 2);

		// A tag without posts shows none; a refused tag page hides the loading dialog.
		header.findViewById(R.id.tv3).performClick();
		waitUntil(() -> rows(list) == 0);
		// From here every tag page is refused, so the first request that tv4 makes, for tag 3,
		// gets a failure answer.
		Backend.start().override("GET", "/forwardCenter/getForwardListForTagId/{uid}/{tagId}/{page}", r -> {
			throw new Backend.Refusal("FAIL");
		});
		header.findViewById(R.id.tv4).performClick();
		waitUntil(() -> asked("GET /forwardCenter/getForwardListForTagId/1/3/0") == 1 && !dialogShows(main));

		// A later page that fails adds nothing.
		header.findViewById(R.id.tv1).performClick();
		waitUntil(() -> rows(list) == 2);
		// Only the all feed's second page fails, with a 500 and an empty body; the first page
		// still loads.
		Backend.start().override("GET", "/forwardCenter/getForwardInfoList/1/1", r -> new Backend.Raw(500, "text/plain", new byte[0]));
		long pages = asked("GET /forwardCenter/getForwardInfoList/1/1");
		list.setSelection(2);
		idle(100);
		pull(main.findViewById(R.id.refresh_view), -300);
		idle(600);
		waitUntil(() -> asked("GET /forwardCenter/getForwardInfoList/1/1") == pages + 1 && !dialogShows(main));
		assertEquals(2, rows(list));
	}

	@Test
	public void detailShowsThePostAndTakesCommentLikeAndCollect() throws Exception {
		// Post 1 gets one picture and one comment by user 2, which the detail must show.
		store().insert("forwardImgs", new JSONObject().put("forwardId", 1).put("imgUrl", "http://203.0.113.10:8090/upload/post/a.jpg"));
		store().insert("reviewForwards", new JSONObject().put("forwardId", 1).put("reviewUserId", 2)
				.put("reviewUserName", "李娜").put("reviewContent", "欢迎来访"));
		Main main = LoginTest.login();
		ListView list = feed(main);
		row(list, 2).findViewById(R.id.itemClick).performClick();
		Intent detail = started(main);
		// Row position 2, behind the header and the other post, is post 1, passed as a string
		// extra.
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
		// The first click on btnCommend opens the input, and sending it empty closes it again.
		d.findViewById(R.id.btn_send).performClick();
		assertEquals(View.GONE, d.findViewById(R.id.inputColltiner).getVisibility());
		type(d, R.id.et_sendmsg, "好消息");
		d.findViewById(R.id.btn_send).performClick();
		waitUntil(() -> comments.getAdapter().getCount() == 2);
		// The new comment is found by its author, user 1, because the existing one is by user 2.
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

		// The detail is kept per viewer: another user of the phone sees their own marks.
		IxviRenApplication.getInstance().setUserId(2);
		Activity other = open(ProgressDetialActivity.class, detail);
		waitUntil(() -> "新品发布会圆满结束，感谢各位朋友的支持！".equals(text(other, R.id.content)));
		assertEquals("收藏", text(other, R.id.shared));
		String[] got = new String[1];
		new DoGet().getPersonProgressJson(other, null, "1", "1", null, json -> got[0] = json);
		waitUntil(() -> got[0] != null);
		// The two calls differ only in their third argument; got[0] already holds the first
		// answer, so the wait looks for checkCollect 0, which is expected from the second answer.
		new DoGet().getPersonProgressJson(other, null, "2", "1", null, json -> got[0] = json);
		waitUntil(() -> got[0].contains("\"checkCollect\":0"));

		// A post that is gone shows empty, and its buttons send nothing.
		Activity gone = open(ProgressDetialActivity.class, new Intent().putExtra("id", "99"));
		// Post 99 does not exist; the test waits for its single request and for the loading dialog
		// to close before trying the buttons.
		waitUntil(() -> asked("GET /forwardCenter//getForwardInfo/2/99") == 1 && !dialogShows(gone));
		gone.findViewById(R.id.shared).performClick();
		gone.findViewById(R.id.primise).performClick();
		type(gone, R.id.et_sendmsg, "在吗");
		gone.findViewById(R.id.btn_send).performClick();
		// Still only the earlier comment and the one sent above; the text typed on the missing
		// post added none.
		assertEquals(2, store().list("reviewForwards").size());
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
			// Each add_pic click starts a pick for a result, and the picked file's uri is
			// delivered back as if the gallery had answered.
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
			// Each stored url lies under the upload/post directory, and the uploaded bytes are
			// kept in the store under the url's part from post/ on.
			assertTrue(url, url.startsWith("http://203.0.113.10:8090/upload/post/"));
			assertTrue(url, store().files.containsKey(url.substring(url.indexOf("post/"))));
		}

		// A positive dy pulls down, which reloads from the first page, and the new post then tops
		// three rows.
		pull(main.findViewById(R.id.refresh_view), 300);
		idle(600);
		waitUntil(() -> rows(list) == 3 && "新到一批货".equals(text(list, 1, R.id.content)));
		GridView grid = row(list, 1).findViewById(R.id.mGridView);
		assertEquals(2, grid.getAdapter().getCount());
		// Clicking a picture in a feed row opens the post's detail, not the full-screen view; the
		// detail's picture at index 1 then opens the pager on page 1.
		grid.performItemClick(row(grid, 1), 1, 1);
		Activity d = open(ProgressDetialActivity.class, started(main));
		GridView pics = d.findViewById(R.id.mGridView);
		waitUntil(() -> pics.getAdapter() != null && pics.getAdapter().getCount() == 2);
		row(pics, 1).findViewById(R.id.pic).performClick();
		Activity pager = open(ImagePagerActivity.class, started(d));
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
	}

	/**
	 * Post 1 (one picture, shown at that position) gets a second one; a pull-down reloads the list and ends (the
	 * header reports), and the row view that showed one picture shows both in two columns.
	 */
	static void assertRefreshEnds(Activity a, ListView list, int position) throws Exception {
		// The row view is taken before the refresh and handed back to getView as the view to
		// reuse, so the check covers a row view rebound from one picture to two.
		View recycled = row(list, position);
		store().insert("forwardImgs", new JSONObject().put("forwardId", 1).put("imgUrl", "http://203.0.113.10:8090/upload/post/b.jpg"));
		PullToRefreshLayout ptrl = a.findViewById(R.id.refresh_view);
		pull(ptrl, 300);
		idle(200);
		// Child 0 of the layout is its header, whose text reports the refresh result; child 2,
		// read by assertLoadMoreEnds, is the footer.
		waitUntil(() -> "刷新成功".equals(((TextView) ptrl.getChildAt(0)).getText().toString()));
		assertEquals(1, rows(list));
		GridView grid = list.getAdapter().getView(position, recycled, list).findViewById(R.id.mGridView);
		// The grid settles its column count while measuring, so it is measured at an exact
		// 600-pixel width before getNumColumns is read.
		grid.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(2, grid.getNumColumns());
	}

	/** Pulls the list up and waits for the footer to report that. */
	static void assertLoadMoreEnds(Activity a, String report) {
		PullToRefreshLayout ptrl = a.findViewById(R.id.refresh_view);
		pull(ptrl, -300);
		idle(600);
		waitUntil(() -> report.equals(((TextView) ptrl.getChildAt(2)).getText().toString()));
	}

	@Test
	public void personPostsListAndOnlyOnesOwnDeleteAfterThePrompt() throws Exception {
		// User 1 is set as the viewer in preferences, so the list opened for user 1 is the
		// viewer's own and the one for user 2 is not.
		prefs().edit().putInt("userId", 1).commit();
		// The old timestamp puts this post last in user 1's list; it gets id 3, which the delete
		// must remove from the store.
		post(1, "旧动态", 1690000000000L);
		store().insert("forwardImgs", new JSONObject().put("forwardId", 1).put("imgUrl", "http://203.0.113.10:8090/upload/post/a.jpg"));
		// Opened as PersonDetialActivity opens a user's posts.
		Activity other = open(PersonProgressActivity.class, new Intent().putExtra("userId", "2").putExtra("userName", "李娜"));
		ListView theirs = other.findViewById(R.id.ProgressList);
		waitUntil(() -> rows(theirs) == 1);
		assertEquals("李娜-销售总监", text(other, R.id.userName));
		// A long press on another user's post shows no new dialog, so nothing there can be
		// deleted.
		int dialogs = ShadowDialog.getShownDialogs().size();
		row(theirs, 1).findViewById(R.id.itemClick).performLongClick();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertRefreshEnds(other, theirs, 1);
		// Only page 1, the second page of user 2's posts, is refused, so loading more fails and
		// the footer reads 加载失败.
		Backend.start().override("GET", "/forwardCenter/getForwardInfoListForSelf/2/1", r -> {
			throw new Backend.Refusal("FAIL");
		});
		assertLoadMoreEnds(other, "加载失败");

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
		store().insert("forwardImgs", new JSONObject().put("forwardId", 1).put("imgUrl", "http://203.0.113.10:8090/upload/post/a.jpg"));
		Main main = LoginTest.login();
		ListView list = feed(main);
		row(list, 2).findViewById(R.id.shared).performClick();
		waitUntil(() -> rows(list) >= 2 && "已收藏".equals(text(list, 2, R.id.shared)) && "收藏成功".equals(alertText()));
		// The second tap is answered at once, without a wait, and the store still holds one
		// collect.
		row(list, 2).findViewById(R.id.shared).performClick();
		assertEquals("已经收藏过", alertText());
		assertEquals(1, store().list("collects").size());

		// Opened as the Me tab's "collect" does.
		Activity c = open(PersonCollectActivity.class, new Intent(main, PersonCollectActivity.class));
		ListView collected = c.findViewById(R.id.ProgressList);
		waitUntil(() -> rows(collected) == 1);
		// The collections list has no header, so its first post is at position 0.
		assertEquals("新品发布会圆满结束，感谢各位朋友的支持！", text(collected, 0, R.id.content));
		assertTrue(text(collected, 0, R.id.time).endsWith("收藏"));
		assertRefreshEnds(c, collected, 0);
		// With one collected post there is no further page, so the footer says that there is no
		// more data.
		assertLoadMoreEnds(c, "没有更多数据了");

		row(collected, 0).findViewById(R.id.itemClick).performLongClick();
		choose("删除已收藏");
		waitUntil(() -> rows(collected) == 0 && "删除成功".equals(alertText())
				&& c.findViewById(R.id.empty_container).getVisibility() == View.VISIBLE);
		assertTrue(store().list("collects").isEmpty());
	}
}
