// The pending tasks: their progress from what the user did, their screens, codes, rewards and ignoring.
package cn.ixviren.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import backend.Store;
import cn.ixviren.app.AppTest;
import cn.ixviren.app.Main;
import cn.ixviren.app.R;
import cn.ixviren.app.activity.publish.PublishedActivity;
import cn.ixviren.app.bean.Task;
import cn.ixviren.app.dialog.PromptDialog;

/**
 * Each test edits the Store tables directly, opens the task list through openTasks and then polls
 * with waitUntil, since loading, claiming and reloading all answer asynchronously.
 */
public class NoDealTaskTest extends AppTest {

	/** Logs in and opens the tasks from Main's title bar. */
	static NoDealTaskActivity openTasks() {
		Main main = LoginTest.login();
		main.findViewById(R.id.main_task).performClick();
		// The title-bar click only starts an intent; the task screen is built from that intent, so
		// it runs as Main launched it.
		NoDealTaskActivity tasks = open(NoDealTaskActivity.class, started(main));
		// With the test data six tasks are pending, with ids 0 to 5, and every test relies on all
		// six being listed before it starts.
		waitUntil(() -> list(tasks).getCount() == 6);
		return tasks;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.mListView);
	}

	/** The task's row as the list's adapter makes it now, or null when the list has no such task. */
	static View row(Activity a, int taskId) {
		ListView list = list(a);
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are matched by task id, not by position, because claimed or ignored tasks leave
			// the list and shift the positions of the rest.
			if (((Task) list.getItemAtPosition(i)).getId() == taskId) {
				return row(list, i);
			}
		}
		return null;
	}

	/** The row's button: the single one, or the first of the two. */
	static TextView button(View row) {
		// A row shows either the two-button bar llTwoButton or the single commentbutton, and the
		// bar's visibility decides which view holds the label.
		boolean two = row.findViewById(R.id.llTwoButton).getVisibility() == View.VISIBLE;
		return (TextView) row.findViewById(two ? R.id.dealButton : R.id.commentbutton);
	}

	static String button(Activity a, int taskId) {
		View row = row(a, taskId);
		return row == null ? null : button(row).getText().toString();
	}

	/** The prompt's dialog when it shows that text. */
	static AlertDialog prompt(Activity a, String content) {
		// The prompt is found by its fragment tag, and null is returned until its dialog is
		// showing with exactly that content, so the method also serves as a waitUntil condition.
		PromptDialog p = (PromptDialog) a.getFragmentManager().findFragmentByTag(PromptDialog.FLAG);
		AlertDialog d = p == null ? null : (AlertDialog) p.getDialog();
		return d != null && d.isShowing() && content.equals(text(d.getWindow().getDecorView(), R.id.input_dialog_prompt_content))
				? d : null;
	}

	@Test
	public void listShowsProgressAndRewardButtonsOpenScreensAndComingBackDoneRefreshes() throws Exception {
		Store s = store();
		// Removing the company and a post and adding an unconfirmed friend leaves those tasks
		// unfinished, so their buttons show counts such as (0/1) before the user acts.
		s.delete("companies", 1);
		s.delete("forwards", 2);
		s.insert("friends", new JSONObject().put("userId", 1).put("friendId", 4).put("isFriendVerify", 0));
		NoDealTaskActivity tasks = openTasks();
		View row = row(tasks, 1);
		assertEquals("完善个人资料", text(row, R.id.title_one));
		assertEquals("填写头像、性别、年龄和城市\n奖励： 20铜板", text(row, R.id.tv_Content));
		// Both arrays are indexed by task id, and screens[0] is null because task 0's button
		// claims a code instead of opening a screen, so the loop clicks only ids 1 to 5.
		String[] buttons = { "领取邀请码", "完善资料(1/4)", "完善资料(0/1)", "邀请好友(0/3)", "去发表(0/1)", "去添加(2/3)" };
		Class<?>[] screens = { null, PersonalData.class, CompanyDataActivity.class, PersonInviateNumberActivity.class,
				PublishedActivity.class, AddContactActivity.class };
		Intent[] started = new Intent[6];
		for (int i = 0; i < 6; i++) {
			assertEquals(buttons[i], button(tasks, i));
			if (i > 0) {
				button(row(tasks, i)).performClick();
				// The started intents are kept so that a result can later be delivered to the list
				// as if that screen had closed.
				started[i] = started(tasks, screens[i]);
			}
		}

		// The user fills the profile, adds a company, claims three codes that friends sign up with, posts, adds a friend.
		s.update("users", 1, new JSONObject().put("sex", 1).put("age", 36).put("avatar", "a.jpg"));
		s.insert("companies", new JSONObject().put("userId", 1).put("name", "上海恒通贸易有限公司"));
		for (int i = 0; i < 3; i++) {
			s.insert("invitations", new JSONObject().put("userId", 1).put("code", "CODE0" + i).put("used", true));
		}
		s.insert("forwards", new JSONObject().put("userId", 1).put("content", "你好"));
		s.insert("friends", new JSONObject().put("userId", 5).put("friendId", 1).put("isFriendVerify", 1));
		// A RESULT_OK from one of the screens, here the profile, makes the list reload, and the
		// reload recounts all six tasks at once.
		shadowOf(tasks).receiveResult(started[1], Activity.RESULT_OK, null);
		waitUntil(() -> "领取奖励".equals(button(tasks, 1)));
		for (int i = 0; i < 6; i++) {
			assertEquals("领取奖励", button(tasks, i));
		}
	}

	@Test
	public void claimingACodeAndARewardReachTheStoreAndRefreshTheList() throws Exception {
		Store s = store();
		for (JSONObject code : s.list("invitations")) {
			code.put("used", true);
		}
		NoDealTaskActivity tasks = openTasks();
		View claim = row(tasks, 0);
		button(claim).performClick();
		// Every code was marked used above, so the first claim fails with an alert.
		waitUntil(() -> "领取失败请检查失败".equals(alertText()));
		s.insert("invitations", new JSONObject().put("code", "NEW001").put("used", false));
		button(claim).performClick();
		waitUntil(() -> prompt(tasks, "邀请码已经领取") != null && "领取奖励".equals(button(tasks, 0)));
		assertEquals(1, s.findBy("invitations", "code", "NEW001").getInt("userId"));
		prompt(tasks, "邀请码已经领取").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		started(tasks, PersonInviateNumberActivity.class);

		// The row is taken again because the claim reloaded the list, and task 0 now shows the
		// reward button.
		View reward = row(tasks, 0);
		button(reward).performClick();
		waitUntil(() -> prompt(tasks, "恭喜您奖励已经领取在您的个人中心查看") != null);
		// The score rises by the reward of 10, from 86 to 96.
		assertEquals(86 + 10, s.find("users", 1).getInt("score"));
		// A second claim on the same row is refused by the server and leaves the score unchanged.
		button(reward).performClick();
		waitUntil(() -> "领取奖励失败".equals(alertText()));
		assertEquals(96, s.find("users", 1).getInt("score"));
		prompt(tasks, "恭喜您奖励已经领取在您的个人中心查看").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the reward prompt reloads the list, after which task 0 is gone and five
		// remain.
		waitUntil(() -> list(tasks).getCount() == 5);
		assertNull(row(tasks, 0));
	}

	@Test
	public void ignoringATaskRemovesIt() throws Exception {
		NoDealTaskActivity tasks = openTasks();
		row(tasks, 5).findViewById(R.id.ignoreBtn).performClick();
		waitUntil(() -> list(tasks).getCount() == 5);
		assertEquals("已忽略该任务", alertText());
		assertNull(row(tasks, 5));
		assertEquals("ignore", store().findBy("taskClosed", "taskId", 5).getString("how"));
	}
}
