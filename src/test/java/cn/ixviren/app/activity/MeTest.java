// The Me tab and what it opens: personal data, the QR card, account, settings, invitation codes, feedback.
package cn.ixviren.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import cn.ixviren.app.AppTest;
import cn.ixviren.app.Main;
import cn.ixviren.app.R;
import cn.ixviren.app.fragment.MeFragment;
import cn.ixviren.app.update.NotificationUpdateActivity;
import cn.ixviren.app.zx.CaptureActivity;

import com.easemob.chat.EMChatManager;
import com.ixviren.util.cache.JsonCache;
import com.ixviren.util.kankan.WheelView;

/**
 * Covers the Me tab and the screens it opens, each test starting from the Backend's seeded data.
 * Tests change records in store() to alter what the server answers next.
 */
public class MeTest extends AppTest {

	static JSONObject user() {
		// Returns user 1's record, the logged-in user. The tests put values into it and then see
		// them in the app, so it is the record the server answers from.
		return store().find("users", 1);
	}

	/**
	 * AppTest.waitUntil, one task at a time: once Main has shown the Me tab, its neighbour (the small-class tab)
	 * animates its text without end, so the main looper is never idle and ShadowLooper.idle() (also run by an
	 * activity's setup()) never returns. The Me tab's test therefore opens no other screen.
	 */
	static void until(BooleanSupplier cond) throws InterruptedException {
		// The loop runs main-looper tasks one at a time and never calls idle(), which would not
		// return here.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
			// With no task queued, the loop sleeps 5 ms so that background threads can post their
			// replies; it fails once 10 s have passed.
			if (looper.isIdle()) {
				Thread.sleep(5);
			} else {
				looper.runOneTask();
			}
		}
	}

	/** The class of the next screen Main starts, taken off the queue. */
	static String nextFrom(Main main) throws InterruptedException {
		// This uses until rather than waitUntil, for the reason given on until.
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void meTabShowsTheUserOpensItsScreensAndReloadsAfterThePersonalCenter() throws Exception {
		Main main = LoginTest.login();
		((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(4).performClick();
		// A one-element array lets the lambda keep the MeFragment it finds; only a fragment whose
		// view exists counts, so the tab's fields can be read.
		MeFragment[] found = new MeFragment[1];
		until(() -> {
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				found[0] = f instanceof MeFragment && f.getView() != null ? (MeFragment) f : found[0];
			}
			return found[0] != null;
		});
		View me = found[0].getView();
		// The name appearing marks the load as done before the other fields are checked.
		until(() -> text(me, R.id.userName).equals("张伟"));
		assertEquals("上海", text(me, R.id.userCity));
		assertEquals("铜板 : 86", text(me, R.id.score));

		me.findViewById(R.id.llSetting).performClick();
		assertEquals(PersonSettingActivity.class.getName(), nextFrom(main));
		me.findViewById(R.id.llRespons).performClick();
		// peek leaves the intent on the queue, so nextFrom below still takes this same screen; the
		// title extra makes BusinessScopeActivity the feedback form.
		assertEquals("意见反馈", shadowOf(main).peekNextStartedActivity().getStringExtra("title"));
		assertEquals(BusinessScopeActivity.class.getName(), nextFrom(main));
		me.findViewById(R.id.selfMessage).performClick();
		// The for-result record is kept so its intent can be handed to receiveResult later;
		// nextFrom then reads the plain started queue.
		Intent center = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(PersonalCenterActivity.class.getName(), nextFrom(main));

		// The personal center's RESULT_OK reaches the tab itself, which loads the user again.
		user().put("name", "张伟明").put("score", 0);
		// The result goes to Main, and the tab reloads; the new name and score come from the store
		// record changed just above.
		shadowOf(main).receiveResult(center, Activity.RESULT_OK, null);
		until(() -> text(me, R.id.userName).equals("张伟明"));
		assertEquals("铜板 : 0", text(me, R.id.score));

		// Removed from Main while it loads again, the tab takes the reply without a crash.
		user().put("score", 5);
		me.findViewById(R.id.selfMessage).performClick();
		// The result is delivered and the fragment is removed at once, so the reload's reply
		// arrives after the tab is gone; the cached user having score 5 shows that the reply was
		// taken.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		main.getSupportFragmentManager().beginTransaction().remove(found[0]).commitNow();
		until(() -> JsonCache.get(app()).getAsString("user").contains("\"score\":5"));
	}

	/** Personal data, opened as the personal center opens it, once the user is shown. */
	static PersonalData personalData(PersonalCenterActivity center) {
		center.findViewById(R.id.personMessage).performClick();
		PersonalData data = opened(center, PersonalData.class);
		// The displayed name matching the store shows that the screen has loaded the user.
		waitUntil(() -> text(data, R.id.userName).equals(user().optString("name")));
		return data;
	}

	static PersonalData personalData() {
		LoginTest.login();
		return personalData(open(PersonalCenterActivity.class, null));
	}

	@Test
	public void editedPersonalDataIsSavedAndShownAgain() throws Exception {
		LoginTest.login();
		PersonalCenterActivity center = open(PersonalCenterActivity.class, null);
		PersonalData data = personalData(center);
		data.findViewById(R.id.sex).performClick();
		choose(2);
		assertEquals("女", text(data, R.id.userSex));

		// Confirmed as shown, the year wheel stands on this year: age 0.
		data.findViewById(R.id.llage).performClick();
		popup().findViewById(R.id.mConfirm).performClick();
		assertEquals("0", text(data, R.id.tvAge));
		data.findViewById(R.id.llage).performClick();
		((WheelView) popup().findViewById(R.id.mYear)).setCurrentItem(1990 - 1935);
		popup().findViewById(R.id.mConfirm).performClick();
		String age = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1990);
		assertEquals(age, text(data, R.id.tvAge));

		data.findViewById(R.id.citiySelect).performClick();
		((WheelView) popup().findViewById(R.id.mProvince)).setCurrentItem(11);
		popup().findViewById(R.id.mConfirmButton).performClick();
		assertEquals("浙江省-杭州市", text(data, R.id.tvCity));

		data.findViewById(R.id.Job).performClick();
		JobActivity job = opened(data, JobActivity.class);
		GridView grid = (GridView) job.findViewById(R.id.jobGrodView);
		waitUntil(() -> grid.getAdapter() != null);
		row(grid, 4).performClick();
		assertEquals("技术总监", text(job, R.id.tvJob));
		// The job screen's submit sets its result, and reply passes that result back to
		// PersonalData, which shows the chosen job.
		job.setSubmitListener().performClick();
		reply(data, job);
		assertEquals("技术总监", text(data, R.id.jobTv));

		data.setSubmitListener().performClick();
		waitUntil(() -> "提交成功".equals(alertText()));
		JSONObject u = user();
		// The sex picked by choose(2) is stored as 0, and the avatar stays empty because none was
		// uploaded.
		assertEquals(0, u.optInt("sex", -1));
		assertEquals(age, u.optString("age"));
		assertEquals("浙江省-杭州市", u.optString("city"));
		assertEquals("技术总监", u.optString("positionName"));
		assertEquals("", u.optString("avatar"));
		data.onBackPressed();
		// Going back from PersonalData hands RESULT_OK on to the personal center.
		reply(center, data);
		assertEquals(Activity.RESULT_OK, shadowOf(center).getResultCode());

		// Reopening the screen reads the values back from the server, so this checks what was
		// saved, not what was shown before.
		PersonalData again = personalData(center);
		waitUntil(() -> text(again, R.id.tvCity).equals("浙江省-杭州市"));
		assertEquals("女", text(again, R.id.userSex));
		assertEquals(age, text(again, R.id.tvAge));
		assertEquals("技术总监", text(again, R.id.jobTv));
	}

	@Test
	public void personalDataWithoutCompanyOrUnloadedOpensTheCardOrSavesNothing() throws Exception {
		LoginTest.login();
		// With no companies left, the QR card opens with an empty company line.
		store().list("companies").clear();
		PersonalData data = personalData(open(PersonalCenterActivity.class, null));
		data.findViewById(R.id.llErweima).performClick();
		assertEquals("", text(opened(data, PersonCreateZxNumber.class), R.id.zx_company));

		// User info now fails with a 500, so the screen shows the no-network alert and has no user
		// loaded.
		Backend.start().override("GET", "/userCenter/getUserInfo/{id}", r -> new Backend.Raw(500, "text/plain", new byte[0]));
		PersonalData unloaded = open(PersonalData.class, null);
		waitUntil(() -> app().getString(R.string.no_network_toast).equals(alertText()));
		unloaded.findViewById(R.id.llErweima).performClick();
		// With nothing loaded, the QR row starts nothing and submit sends no update, even after a
		// sex was picked.
		assertNull(shadowOf(unloaded).getNextStartedActivity());
		unloaded.findViewById(R.id.sex).performClick();
		choose(2);
		unloaded.setSubmitListener().performClick();
		// Queued work is run before the request list is checked, so a late update request would be
		// caught.
		idle();
		assertFalse(Backend.start().requests.contains("POST /userCenter/updateUserInfo"));
	}

	/** Picks the image from the gallery; returns the crop the screen then asks for. */
	static Intent pickAvatar(PersonalData data, File image) {
		data.findViewById(R.id.userSelePic).performClick();
		dialogView(R.id.grallyButton).performClick();
		// The gallery request is answered with the picked file's URI, and the screen then asks for
		// a crop of it.
		shadowOf(data).receiveResult(started(data), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		Intent crop = started(data);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		return crop;
	}

	@Test
	public void aPickedAndCroppedAvatarIsUploadedAndSaved() throws Exception {
		PersonalData data = personalData();
		File picked = new File(app().getCacheDir(), "picked.png");
		writePng(picked);
		// With external storage removed, the crop intent carries no output file and the screen
		// warns that the avatar cannot be saved.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(pickAvatar(data, picked).getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertEquals("无法保存上传的头像，请检查SD卡是否挂载", alertText());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent crop = pickAvatar(data, picked);
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertTrue(cropped.getName().endsWith(".png"));
		// The test writes an image where the crop was told to put it, then returns RESULT_OK,
		// which starts the upload.
		writePng(cropped);
		shadowOf(data).receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitUntil(() -> "上传成功".equals(alertText()));
		// The store holds the uploaded bytes under avatar/ and the file's name, so the bytes match
		// the cropped file exactly.
		assertArrayEquals(Files.readAllBytes(cropped.toPath()), store().files.get("avatar/" + cropped.getName()));

		data.setSubmitListener().performClick();
		waitUntil(() -> "提交成功".equals(alertText()));
		// Only after submit does the user record hold the avatar URL, which ends in avatar/ and
		// the cropped file's name.
		assertEquals("http://203.0.113.10:8090/upload/avatar/" + cropped.getName(), user().optString("avatar"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theQrCardShowsTheUserAndScansAsTheirCard() throws Exception {
		PersonalData data = personalData();
		data.findViewById(R.id.llErweima).performClick();
		PersonCreateZxNumber card = opened(data, PersonCreateZxNumber.class);
		assertEquals("张伟", text(card, R.id.zx_name));
		assertEquals("上海恒通贸易有限公司", text(card, R.id.zx_company));

		// The scanner reads the code as a camera frame's luminance.
		Bitmap qr = qrCode(card);
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).create().get();
		scanner.decode(frame(qr), qr.getWidth(), qr.getHeight());
		// Decoding the card's code yields the user's id and IM id, the same values the login
		// session holds.
		assertArrayEquals(new String[] { "1", "ixv10001" }, started(scanner).getStringArrayExtra("resultString"));
	}

	@Test
	public void feedbackReachesTheServerAndTooShortIsRefused() throws Exception {
		LoginTest.login();
		BusinessScopeActivity form = open(BusinessScopeActivity.class,
				new Intent(app(), BusinessScopeActivity.class).putExtra("title", "意见反馈"));
		EditText edit = (EditText) form.findViewById(R.id.edit_company);
		assertEquals("留下您宝贵的意见！", edit.getHint().toString());
		// Both an empty text and a short one get the same refusal, and neither is sent.
		for (String shortText : new String[] { "", "太慢了" }) {
			edit.setText(shortText);
			form.findViewById(R.id.submitMessage).performClick();
			assertEquals("您还没有输入或则字数少于10个字符", alertText());
		}
		edit.setText("希望能加上按行业筛选的功能");
		form.findViewById(R.id.submitMessage).performClick();
		// Only a long enough text closes the form, and it leaves exactly one opinion in the store,
		// tied to user 1.
		waitUntil(form::isFinishing);
		assertEquals("感谢您提出的宝贵意见，我们会做的更好", alertText());
		assertEquals(1, store().list("opinions").size());
		JSONObject opinion = store().list("opinions").get(0);
		assertEquals(1, opinion.optInt("userId"));
		assertEquals("希望能加上按行业筛选的功能", opinion.optString("content"));
	}

	/** Opens the account screen (as settings does) and, past its prompt, the screen of that row. */
	static <T extends Activity> T accountRow(int row, Class<T> screen) {
		AccountActivity account = open(AccountActivity.class, null);
		account.findViewById(row).performClick();
		// confirm() passes the prompt that the account row shows before its screen opens.
		confirm();
		return opened(account, screen);
	}

	@Test
	public void changingThePasswordChecksItsInputThenLogsOutForTheNewOne() throws Exception {
		Main main = LoginTest.login();
		UpdatePassWordActivity change = accountRow(R.id.llpass, UpdatePassWordActivity.class);
		// Each case holds the current password, the new one, its repeat and the expected message.
		// The successful case must come last, because it changes the password that the earlier
		// cases take as current.
		String[][] cases = { { "", "654321", "654321", "请输入当前密码" },
				{ "111111", "654321", "654321", "当前密码不正确，请输入正确的密码" },
				{ "123456", "654321", "654320", "两次输入的新密码不一致" }, { "123456", "123456", "123456", "新密码和旧密码一致" },
				{ "123456", "654321", "654321", "密码修改成功" } };
		for (String[] c : cases) {
			type(change, R.id.text_input_current_pwd, c[0]);
			type(change, R.id.text_input_pwd, c[1]);
			type(change, R.id.text_confirm_pwd, c[2]);
			change.findViewById(R.id.completeBtn).performClick();
			// The expected message may show as an alert or as a prompt, so the wait accepts
			// either.
			waitUntil(() -> c[3].equals(alertText()) || c[3].equals(promptText()));
		}
		// Of the five cases, only one resetPwd request was sent.
		assertEquals(1, Backend.start().requests.stream().filter(r -> r.endsWith("/resetPwd")).count());
		started(change, LoginActivity.class);
		assertTrue(main.isFinishing() && change.isFinishing());
		// The change logs out: Main and the screen finish, and the saved password is removed, so
		// only the new password logs in again.
		assertNull(prefs().getString("password", null));

		started(LoginTest.typeAndLogin("13800000001", "654321"), Main.class);
	}

	/** Asks for a code on the phone screen; returns the code sent to that number. */
	static String sendCode(Activity a, String phone) {
		a.findViewById(R.id.regist_testcode_btn_getcode).performClick();
		// Codes are read from the Backend's SMS record for that phone, once it has been sent.
		waitUntil(() -> store().smsCodes.containsKey(phone));
		return store().smsCodes.get(phone);
	}

	static void typeCodeAndGoOn(Activity a, String code) {
		type(a, R.id.regist_testcode_et_code, code);
		a.findViewById(R.id.regist_testcode_btn_next).performClick();
	}

	/** Waits for the server's answer to that request and the screen's prompt. */
	static void refused(String request) {
		// The wait needs both the request, showing the server answered, and the wrong-code prompt.
		waitUntil(() -> Backend.start().requests.contains(request) && "验证码不正确".equals(promptText()));
	}

	@Test
	public void changingThePhoneMovesTheAccountToTheNewNumber() throws Exception {
		LoginTest.login();
		UpdatePhoneActivity old = accountRow(R.id.llPhoneNumber, UpdatePhoneActivity.class);
		assertEquals("13800000001", text(old, R.id.oldTelephone));
		String code = sendCode(old, "13800000001");
		// Adding a leading "x" always makes the code wrong.
		typeCodeAndGoOn(old, "x" + code);
		refused("POST /account/verifyPhoneNum");
		typeCodeAndGoOn(old, code);
		ConfirmNewPoneNumberActivity confirm = opened(old, ConfirmNewPoneNumberActivity.class);

		// A number that another account has is refused, even with its code.
		type(confirm, R.id.oldTelephone, "13800000002");
		// User 2's number is refused even with a valid code, and user 2 keeps that number.
		typeCodeAndGoOn(confirm, sendCode(confirm, "13800000002"));
		refused("POST /account/modifyPhoneNum");
		assertEquals("13800000002", store().find("users", 2).optString("phonenum"));
		type(confirm, R.id.oldTelephone, "13900000009");
		typeCodeAndGoOn(confirm, sendCode(confirm, "13900000009"));
		// On success the confirm screen and the old-number screen both finish, and the store and
		// the account screen show the new number.
		waitUntil(confirm::isFinishing);
		assertEquals("修改成功", alertText());
		assertTrue(old.isFinishing());
		assertEquals("13900000009", user().optString("phonenum"));
		assertEquals("13900000009", text(open(AccountActivity.class, null), R.id.tvPhoneNum));

		LoginActivity login = open(LoginActivity.class, null);
		// The login screen logs in automatically and shows the new number as the user name.
		started(login, Main.class);
		assertEquals("13900000009", text(login, R.id.login_et_user_name));
	}

	@Test
	public void loggingOutFromSettingsReturnsToLoginWithoutThePassword() throws Exception {
		Main main = LoginTest.login();
		PersonSettingActivity settings = open(PersonSettingActivity.class, null);
		settings.findViewById(R.id.llexit).performClick();
		confirm();
		started(settings, LoginActivity.class);
		assertTrue(main.isFinishing() && settings.isFinishing());
		assertNull(prefs().getString("password", null));
		assertEquals("13800000001", prefs().getString("userName", null));
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void theVersionCheckOffersANewerVersionAndDownloadsIt() throws Exception {
		PersonSettingActivity settings = open(PersonSettingActivity.class, null);
		// No login is needed here; the version check alone answers that this is the newest
		// version.
		assertEquals("1.0", text(settings, R.id.verson));
		settings.findViewById(R.id.llprivate).performClick();
		waitUntil(() -> "已经是最新版本".equals(alertText()));

		byte[] apk = "a newer build".getBytes(StandardCharsets.UTF_8);
		store().files.put("apk/ixviren-1.1.apk", apk);
		// Raising version record 2 above the app's own version, with a URL pointing at the stored
		// APK, makes the next check offer an update.
		store().find("versions", 2).put("version", "1.0.1").put("url", "http://203.0.113.10:8090/upload/apk/ixviren-1.1.apk");
		settings.findViewById(R.id.llprivate).performClick();
		waitUntil(() -> "检测到最新版本，是否更新".equals(promptText()));
		confirm();
		NotificationUpdateActivity download = opened(settings, NotificationUpdateActivity.class);
		assertEquals("http://203.0.113.10:8090/upload/apk/ixviren-1.1.apk", download.getIntent().getStringExtra("url"));
		// Once downloaded, the screen starts an install view of the saved file, whose bytes match
		// the stored APK, and shows 100%.
		Intent install = started(download);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals("已下载 100%", text(download, R.id.update_progress_text));
	}

	@Test
	public void clearingTheCacheAndNewMessageSettingsAreKept() throws Exception {
		// The cached JSON is 17 characters long ({"msg":"SUCCESS"}), which the settings screen
		// shows as 17B.
		JsonCache.get(app()).put("user", "{\"msg\":\"SUCCESS\"}");
		PersonSettingActivity settings = open(PersonSettingActivity.class, null);
		assertEquals("17B", text(settings, R.id.fileSize));
		settings.findViewById(R.id.cleanCache).performClick();
		confirm();
		assertEquals("0kb", text(settings, R.id.fileSize));
		waitUntil(() -> "清除 缓冲成功".equals(alertText()));
		// After clearing, the size reads 0kb and the user entry is gone from the cache.
		assertNull(JsonCache.get(settings).getAsString("user"));

		settings.findViewById(R.id.llnewMessage).performClick();
		PersonNewMessageActivity messages = opened(settings, PersonNewMessageActivity.class);
		assertTrue(checked(messages, R.id.checkButton1));
		messages.findViewById(R.id.llsound).performClick();
		// Turning sound off and then new-message alerts off brings up the warning and hides the
		// sound and vibration row.
		messages.findViewById(R.id.llacpet_newMessage).performClick();
		assertEquals("关闭系统提示后您将无法收到新消息", alertText());
		assertEquals(View.GONE, messages.findViewById(R.id.llSound_shoct).getVisibility());

		// A fresh screen reads the kept settings: alerts and sound off, vibration still on, and
		// the row still hidden.
		PersonNewMessageActivity again = open(PersonNewMessageActivity.class, null);
		assertFalse(checked(again, R.id.checkButton1));
		assertFalse(checked(again, R.id.soundTb));
		assertTrue(checked(again, R.id.shockTb));
		assertEquals(View.GONE, again.findViewById(R.id.llSound_shoct).getVisibility());
	}

	@Test
	public void invitationCodesAreAssignedAndListedUnusedFirst() throws Exception {
		LoginTest.login();
		Object first = post("/userCenter/assignInvitationCode", "id", "1");
		Object second = post("/userCenter/assignInvitationCode", "id", "1");
		// Each assignment gives a new code.
		assertFalse(first.equals(second));
		// Marking the first code as used should move it after the unused one.
		store().findBy("invitations", "code", first).put("used", true);
		PersonInviateNumberActivity codes = open(PersonInviateNumberActivity.class, null);
		ListView list = (ListView) codes.findViewById(R.id.ProgressList);
		// The list has three rows and the codes are read from position 1 onward, so the unused
		// second code comes first, each with its own serial.
		waitUntil(() -> list.getAdapter().getCount() == 3);
		String[][] rows = { { second.toString(), "编号：10001B" }, { first.toString(), "编号：10001A" } };
		for (int i = 0; i < rows.length; i++) {
			View row = row(list, i + 1);
			assertEquals(rows[i][0], text(row, R.id.number_invite));
			assertEquals(rows[i][1], text(row, R.id.serial_number));
		}
	}
}
