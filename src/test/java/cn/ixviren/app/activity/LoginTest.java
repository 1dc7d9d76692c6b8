/*
 * Drives the login screen under Robolectric against the local Backend and checks where each
 * attempt leads. A valid login reaches Main, saves the session in shared preferences and fills
 * ContactDao with friends. A wrong password keeps the screen with a prompt, and malformed input is
 * refused by toast before any request is sent. Saved credentials log in without typing.
 * typeAndLogin and login are shared with MeTest, whose tests start from a logged-in state.
 */
package cn.ixviren.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.ixviren.app.AppTest;
import cn.ixviren.app.Main;
import cn.ixviren.app.R;
import cn.ixviren.app.Start;

import com.easemob.chatuidemo.db.ContactDao;
import com.ixviren.util.pinyin.SortModel;

public class LoginTest extends AppTest {

	/**
	 * Returns as soon as the click is made, without waiting, so each caller chooses what to wait
	 * for: Main, a prompt or a toast.
	 */
	static LoginActivity typeAndLogin(String phone, String password) {
		LoginActivity activity = open(LoginActivity.class, null);
		type(activity, R.id.login_et_user_name, phone);
		type(activity, R.id.login_et_user_password, password);
		activity.findViewById(R.id.login_button).performClick();
		return activity;
	}

	/** Logs the first user of the backend's data in, through the login screen, and returns the Main it opens, loaded. */
	public static Main login() {
		// These credentials belong to the Backend's first seeded user, as the userId 1 assertion
		// in loginLandsOnMainWithSessionAndFriends confirms.
		Main main = opened(typeAndLogin("13800000001", "123456"), Main.class);
		settle();
		return main;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void startShowsTheLoginScreen() throws Exception {
		// Deleting the file first means the length check at the end can only pass if this run
		// wrote it.
		File png = new File("target/start-test.png");
		png.delete();
		List<String> texts = Start.show(Start.launch(), png);
		// The visible texts are used as the failure message, so a miss shows what the start screen
		// held.
		assertTrue(texts.toString(), texts.containsAll(List.of("登录", "注册", "忘记密码")));
		assertTrue(png.length() > 0);
	}

	@Test
	public void loginLandsOnMainWithSessionAndFriends() {
		login();
		SharedPreferences sp = prefs();
		assertEquals(1, sp.getInt("userId", 0));
		assertEquals("ixv10001", sp.getString("EMId", ""));
		assertEquals("张伟", sp.getString("name", ""));
		assertEquals("上海恒通贸易有限公司", sp.getString("companyName", ""));
		assertEquals("13800000001", sp.getString("userName", ""));
		// Friends arrive after Main opens, so the first contact is read only once the contact
		// table is no longer empty.
		waitUntil(() -> !ContactDao.getInstance(app()).getContactList().isEmpty());
		SortModel friend = ContactDao.getInstance(app()).getContactList().get(0);
		assertEquals("李娜", friend.getName());
		assertEquals("ixv10002", friend.getEMId());
	}

	@Test
	public void loginWithoutAvatarLandsOnMain() {
		// This sign-in reply has no avatar field, yet login must still reach Main and store
		// userHeader as an empty string; an absent key would return the null default and fail.
		Backend.start().override("POST", "/account/signIn",
				r -> new JSONObject().put("validated", true).put("id", 1).put("imid", "ixv10001"));
		started(typeAndLogin("13800000001", "123456"), Main.class);
		assertEquals("", prefs().getString("userHeader", null));
	}

	@Test
	public void failedFriendListHidesTheLoadingDialog() {
		// Two failure shapes are tried: an HTTP 500 with an empty body, and a refused request.
		Backend.Handler[] replies = { r -> new Backend.Raw(500, "text/plain", new byte[0]),
				r -> { throw new Backend.Refusal("FAIL"); } };
		for (Backend.Handler reply : replies) {
			Backend.start().reset();
			// Clearing the preferences keeps the second round from logging in automatically on the
			// credentials the first round saved, as savedLoginLogsInAutomatically shows.
			prefs().edit().clear().commit();
			Backend.start().override("GET", "/friendCenter/getFriendList/{id}", reply);
			started(typeAndLogin("13800000001", "123456"), Main.class);
			// The wait needs both the friend-list request and no dialog showing; checking the
			// dialogs alone could pass before the request was ever made.
			waitUntil(() -> Backend.start().requests.contains("GET /friendCenter/getFriendList/1")
					&& ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		}
	}

	@Test
	public void wrongPasswordIsRefusedAndStays() {
		LoginActivity activity = typeAndLogin("13800000001", "654321");
		waitUntil(() -> "账户或者密码不正确".equals(promptText()));
		// Nothing is started and the screen stays open, so a refused login leaves the user where
		// they were.
		assertEquals(null, shadowOf(activity).peekNextStartedActivity());
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void inputChecksToastAndSendNothing() {
		// Each case holds a phone, a password and the expected toast: a phone that is too short, a
		// password that is too short, and a phone containing a letter.
		String[][] cases = { { "1380", "123456", "用户名不能低于5位" }, { "13800000001", "12345", "密码不能低于6位" },
				{ "1380a00001", "123456", "请输入正确的用户名" } };
		for (String[] c : cases) {
			Activity activity = typeAndLogin(c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(activity).peekNextStartedActivity());
		}
		// Checked after all three cases, this shows that none of them reached the Backend.
		assertTrue(Backend.start().requests.toString(), Backend.start().requests.isEmpty());
	}

	@Test
	public void savedLoginLogsInAutomatically() {
		// The credentials are written under the same keys that login saves, so opening
		// LoginActivity alone must send the sign-in request and go on to Main.
		prefs().edit().putString("userName", "13800000001").putString("password", "123456").commit();
		started(open(LoginActivity.class, null), Main.class);
		assertTrue(Backend.start().requests.contains("POST /account/signIn"));
	}
}
