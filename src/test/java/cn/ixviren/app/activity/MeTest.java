// The Me tab and what it opens: personal data, the QR card, account, settings, invitation codes, feedback.
package cn.ixviren.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import backend.Store;
import cn.ixviren.app.AppTest;
import cn.ixviren.app.Main;
import cn.ixviren.app.R;
import cn.ixviren.app.fragment.MeFragment;
import cn.ixviren.app.update.NotificationUpdateActivity;
import cn.ixviren.app.zx.CaptureActivity;

import com.easemob.chat.EMChatManager;
import com.ixviren.util.AlertUtil;
import com.ixviren.util.cache.JsonCache;
import com.ixviren.util.kankan.WheelView;

public class MeTest extends AppTest {

	/** IxviRenApplication.onCreate gives AlertUtil its context; AppTest clears it after the application is made. */
	@Before
	public void initAlerts() {
		AlertUtil.init(RuntimeEnvironment.getApplication());
	}

	/**
	 * AppTest.waitUntil, one task at a time: once Main has shown the Me tab, its neighbour (the small-class tab)
	 * animates its text without end, so the main looper is never idle and ShadowLooper.idle() (also run by an
	 * activity's setup()) never returns. The Me tab's test therefore opens no other screen.
	 */
	static void until(BooleanSupplier cond) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
			if (looper.isIdle()) {
				Thread.sleep(5);
			} else {
				looper.runOneTask();
			}
		}
	}

	static Store store() {
		return Backend.start().store;
	}

	static JSONObject user() {
		return store().find("users", 1);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity the app started, once it has. */
	static Intent next(Activity a) throws InterruptedException {
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	static IntentForResult nextForResult(Activity a) throws InterruptedException {
		until(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** The app's PromptDialog shown on that screen, or null. */
	static AlertDialog promptDialog(Activity a) {
		DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag("dialog_prompt");
		return f == null ? null : (AlertDialog) f.getDialog();
	}

	static String prompt(Activity a) {
		return promptDialog(a) == null ? null : text(promptDialog(a).getWindow().getDecorView(), R.id.input_dialog_prompt_content);
	}

	/** Presses the prompt's positive button and lets it do its work. */
	static void ok(Activity a) throws InterruptedException {
		until(() -> promptDialog(a) != null);
		AlertDialog dialog = promptDialog(a);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> !dialog.isShowing());
	}

	/** The content of the popup (a wheel picker) shown last. */
	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	static MeFragment meTab(Main main) throws InterruptedException {
		((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(4).performClick();
		MeFragment[] me = new MeFragment[1];
		until(() -> {
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				me[0] = f instanceof MeFragment && f.getView() != null ? (MeFragment) f : me[0];
			}
			return me[0] != null;
		});
		return me[0];
	}

	static PersonalData personalData(Intent intent) throws InterruptedException {
		PersonalData data = open(PersonalData.class, intent);
		until(() -> text(data, R.id.userName).equals(user().optString("name")));
		return data;
	}

	@Test
	public void meTabShowsTheUserOpensItsScreensAndReloadsAfterThePersonalCenter() throws Exception {
		Main main = LoginTest.login();
		MeFragment me = meTab(main);
		until(() -> text(me.getView(), R.id.userName).equals("张伟"));
		assertEquals("上海", text(me.getView(), R.id.userCity));
		assertEquals("铜板 : 86", text(me.getView(), R.id.score));

		me.getView().findViewById(R.id.llSetting).performClick();
		assertEquals(PersonSettingActivity.class.getName(), next(main).getComponent().getClassName());
		me.getView().findViewById(R.id.llRespons).performClick();
		Intent feedback = next(main);
		assertEquals(BusinessScopeActivity.class.getName(), feedback.getComponent().getClassName());
		assertEquals("意见反馈", feedback.getStringExtra("title"));
		me.getView().findViewById(R.id.selfMessage).performClick();
		IntentForResult center = nextForResult(main);
		assertEquals(PersonalCenterActivity.class.getName(), center.intent.getComponent().getClassName());

		// The personal center's RESULT_OK reaches the tab, which loads the user again.
		user().put("name", "张伟明").put("score", 0);
		shadowOf(main).receiveResult(center.intent, Activity.RESULT_OK, null);
		until(() -> text(me.getView(), R.id.userName).equals("张伟明"));
		assertEquals("铜板 : 0", text(me.getView(), R.id.score));
	}

	@Test
	public void editedPersonalDataIsSavedAndShownAgain() throws Exception {
		LoginTest.login();
		PersonalCenterActivity center = open(PersonalCenterActivity.class, null);
		center.findViewById(R.id.personMessage).performClick();
		IntentForResult opened = nextForResult(center);
		PersonalData data = personalData(opened.intent);
		data.findViewById(R.id.sex).performClick();
		ListView sexes = (ListView) ((ShadowAlertDialog) shadowOf(ShadowDialog.getLatestDialog())).getView();
		sexes.performItemClick(sexes.getAdapter().getView(2, null, sexes), 2, 2);
		assertEquals("女", text(data, R.id.userSex));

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
		IntentForResult pick = nextForResult(data);
		JobActivity job = open(JobActivity.class, pick.intent);
		GridView grid = (GridView) job.findViewById(R.id.jobGrodView);
		until(() -> grid.getAdapter() != null);
		grid.getAdapter().getView(4, null, grid).performClick();
		assertEquals("技术总监", text(job, R.id.tvJob));
		job.setSubmitListener().performClick();
		assertTrue(job.isFinishing());
		shadowOf(data).receiveResult(pick.intent, shadowOf(job).getResultCode(), shadowOf(job).getResultIntent());
		assertEquals("技术总监", text(data, R.id.jobTv));

		data.setSubmitListener().performClick();
		until(() -> "提交成功".equals(alertText()));
		JSONObject u = user();
		assertEquals(0, u.optInt("sex", -1));
		assertEquals(age, u.optString("age"));
		assertEquals("浙江省-杭州市", u.optString("city"));
		assertEquals("技术总监", u.optString("positionName"));
		assertEquals("", u.optString("avatar"));

		shadowOf(center).receiveResult(opened.intent, shadowOf(data).getResultCode(), null);
		assertEquals(Activity.RESULT_OK, shadowOf(center).getResultCode());
		PersonalData again = personalData(null);
		until(() -> text(again, R.id.tvCity).equals("浙江省-杭州市"));
		assertEquals("女", text(again, R.id.userSex));
		assertEquals(age, text(again, R.id.tvAge));
		assertEquals("技术总监", text(again, R.id.jobTv));
	}

	@Test
	public void aPickedAndCroppedAvatarIsUploadedAndSaved() throws Exception {
		LoginTest.login();
		PersonalData data = personalData(null);
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picked);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		data.findViewById(R.id.userSelePic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.grallyButton).performClick();
		IntentForResult chooser = nextForResult(data);
		shadowOf(data).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals("无法保存上传的头像，请检查SD卡是否挂载", alertText());
		nextForResult(data);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		data.findViewById(R.id.userSelePic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.grallyButton).performClick();
		chooser = nextForResult(data);
		shadowOf(data).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult crop = nextForResult(data);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertTrue(cropped.getName().endsWith(".png"));
		ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", cropped);
		shadowOf(data).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		until(() -> "上传成功".equals(alertText()));
		assertArrayEquals(Files.readAllBytes(cropped.toPath()), store().files.get("avatar/" + cropped.getName()));

		data.setSubmitListener().performClick();
		until(() -> "提交成功".equals(alertText()));
		assertEquals("http://203.0.113.10:8090/upload/avatar/" + cropped.getName(), user().optString("avatar"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theQrCardShowsTheUserAndScansAsTheirCard() throws Exception {
		store().insert("companies", new JSONObject().put("userId", 1).put("name", "上海恒通贸易有限公司"));
		LoginTest.login();
		PersonalData data = personalData(null);
		data.findViewById(R.id.llErweima).performClick();
		PersonCreateZxNumber card = open(PersonCreateZxNumber.class, next(data));
		assertEquals("张伟", text(card, R.id.zx_name));
		assertEquals("上海恒通贸易有限公司", text(card, R.id.zx_company));

		// The scanner reads the code as a camera frame's luminance.
		Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.zx_code)).getDrawable()).getBitmap();
		int w = qr.getWidth(), h = qr.getHeight();
		int[] pixels = new int[w * h];
		qr.getPixels(pixels, 0, w, 0, 0, w, h);
		byte[] frame = new byte[w * h * 3 / 2];
		for (int i = 0; i < pixels.length; i++) {
			frame[i] = (byte) pixels[i];
		}
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).create().get();
		scanner.decode(frame, w, h);
		assertArrayEquals(new String[] { "1", "ixv10001" }, next(scanner).getStringArrayExtra("resultString"));
	}

	@Test
	public void feedbackReachesTheServerAndTooShortIsRefused() throws Exception {
		LoginTest.login();
		BusinessScopeActivity form = open(BusinessScopeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BusinessScopeActivity.class).putExtra("title", "意见反馈"));
		EditText edit = (EditText) form.findViewById(R.id.edit_company);
		assertEquals("留下您宝贵的意见！", edit.getHint().toString());
		for (String shortText : new String[] { "", "太慢了" }) {
			edit.setText(shortText);
			form.findViewById(R.id.submitMessage).performClick();
			assertEquals("您还没有输入或则字数少于10个字符", alertText());
		}
		edit.setText("希望能加上按行业筛选的功能");
		form.findViewById(R.id.submitMessage).performClick();
		until(form::isFinishing);
		assertEquals("感谢您提出的宝贵意见，我们会做的更好", alertText());
		assertEquals(1, store().list("opinions").size());
		JSONObject opinion = store().list("opinions").get(0);
		assertEquals(1, opinion.optInt("userId"));
		assertEquals("希望能加上按行业筛选的功能", opinion.optString("content"));
	}

	/** Opens the account screen (as settings does) and, after the prompt, the screen of that row. */
	static <T extends Activity> T accountRow(int row, Class<T> screen) throws InterruptedException {
		AccountActivity account = open(AccountActivity.class, null);
		account.findViewById(row).performClick();
		ok(account);
		return open(screen, next(account));
	}

	static void typeIn(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void changingThePasswordChecksItsInputThenLogsOutForTheNewOne() throws Exception {
		Main main = LoginTest.login();
		Activity change = accountRow(R.id.llpass, UpdatePassWordActivity.class);
		String[][] cases = { { "", "654321", "654321" }, { "111111", "654321", "654321" },
				{ "123456", "654321", "654320" }, { "123456", "123456", "123456" } };
		String[] prompts = { "请输入当前密码", "当前密码不正确，请输入正确的密码", "两次输入的新密码不一致", "新密码和旧密码一致" };
		for (int i = 0; i < cases.length; i++) {
			typeIn(change, R.id.text_input_current_pwd, cases[i][0]);
			typeIn(change, R.id.text_input_pwd, cases[i][1]);
			typeIn(change, R.id.text_confirm_pwd, cases[i][2]);
			change.findViewById(R.id.completeBtn).performClick();
			if (i == 1) {
				until(() -> prompts[1].equals(prompt(change)));
			} else {
				assertEquals(prompts[i], alertText());
			}
		}
		assertFalse(Backend.start().requests.contains("POST /account/resetPwd"));

		typeIn(change, R.id.text_input_current_pwd, "123456");
		typeIn(change, R.id.text_input_pwd, "654321");
		typeIn(change, R.id.text_confirm_pwd, "654321");
		change.findViewById(R.id.completeBtn).performClick();
		assertEquals(LoginActivity.class.getName(), next(change).getComponent().getClassName());
		assertEquals("密码修改成功", alertText());
		assertTrue(main.isFinishing() && change.isFinishing());
		assertNull(prefs().getString("password", null));

		LoginActivity login = LoginTest.typeAndLogin("13800000001", "654321");
		assertEquals(Main.class.getName(), next(login).getComponent().getClassName());
	}

	@Test
	public void changingThePhoneMovesTheAccountToTheNewNumber() throws Exception {
		store().insert("users", new JSONObject().put("phonenum", "13900000003"));
		LoginTest.login();
		Activity old = accountRow(R.id.llPhoneNumber, UpdatePhoneActivity.class);
		assertEquals("13800000001", text(old, R.id.oldTelephone));
		old.findViewById(R.id.regist_testcode_btn_getcode).performClick();
		until(() -> store().smsCodes.containsKey("13800000001"));
		typeIn(old, R.id.regist_testcode_et_code, "x" + store().smsCodes.get("13800000001"));
		old.findViewById(R.id.regist_testcode_btn_next).performClick();
		until(() -> "验证码不正确".equals(prompt(old)));
		typeIn(old, R.id.regist_testcode_et_code, store().smsCodes.get("13800000001"));
		old.findViewById(R.id.regist_testcode_btn_next).performClick();
		ConfirmNewPoneNumberActivity confirm = open(ConfirmNewPoneNumberActivity.class, next(old));

		// A number that belongs to another account is refused, even with its code.
		for (String phone : new String[] { "13900000003", "13900000009" }) {
			typeIn(confirm, R.id.oldTelephone, phone);
			confirm.findViewById(R.id.regist_testcode_btn_getcode).performClick();
			until(() -> store().smsCodes.containsKey(phone));
			typeIn(confirm, R.id.regist_testcode_et_code, store().smsCodes.get(phone));
			confirm.findViewById(R.id.regist_testcode_btn_next).performClick();
			until(() -> phone.endsWith("9") || "验证码不正确".equals(prompt(confirm)));
		}
		until(confirm::isFinishing);
		assertEquals("修改成功", alertText());
		assertTrue(old.isFinishing());
		assertEquals("13900000009", user().optString("phonenum"));
		assertEquals("13900000009", text(open(AccountActivity.class, null), R.id.tvPhoneNum));

		LoginActivity login = open(LoginActivity.class, null);
		assertEquals(Main.class.getName(), next(login).getComponent().getClassName());
		assertEquals("13900000009", text(login, R.id.login_et_user_name));
	}

	@Test
	public void loggingOutFromSettingsReturnsToLoginWithoutThePassword() throws Exception {
		Main main = LoginTest.login();
		PersonSettingActivity settings = open(PersonSettingActivity.class, null);
		settings.findViewById(R.id.llexit).performClick();
		ok(settings);
		assertEquals(LoginActivity.class.getName(), next(settings).getComponent().getClassName());
		assertTrue(main.isFinishing() && settings.isFinishing());
		assertNull(prefs().getString("password", null));
		assertEquals("13800000001", prefs().getString("userName", null));
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void theVersionCheckOffersANewerVersionAndDownloadsIt() throws Exception {
		PersonSettingActivity settings = open(PersonSettingActivity.class, null);
		assertEquals("1.0", text(settings, R.id.verson));
		settings.findViewById(R.id.llprivate).performClick();
		until(() -> "已经是最新版本".equals(alertText()));

		byte[] apk = "a newer build".getBytes(StandardCharsets.UTF_8);
		store().files.put("apk/ixviren-1.1.apk", apk);
		store().find("versions", 2).put("version", "1.1").put("url", "http://203.0.113.10:8090/upload/apk/ixviren-1.1.apk");
		settings.findViewById(R.id.llprivate).performClick();
		until(() -> "检测到最新版本，是否更新".equals(prompt(settings)));
		ok(settings);
		Intent update = next(settings);
		assertEquals("http://203.0.113.10:8090/upload/apk/ixviren-1.1.apk", update.getStringExtra("url"));
		NotificationUpdateActivity download = open(NotificationUpdateActivity.class, update);
		Intent install = next(download);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals("已下载 100%", text(download, R.id.update_progress_text));
	}

	@Test
	public void clearingTheCacheAndNewMessageSettingsAreKept() throws Exception {
		JsonCache.get(RuntimeEnvironment.getApplication()).put("user", "{\"msg\":\"SUCCESS\"}");
		PersonSettingActivity settings = open(PersonSettingActivity.class, null);
		assertEquals("17B", text(settings, R.id.fileSize));
		settings.findViewById(R.id.cleanCache).performClick();
		ok(settings);
		assertEquals("0kb", text(settings, R.id.fileSize));
		until(() -> "清除 缓冲成功".equals(alertText()));
		assertNull(JsonCache.get(settings).getAsString("user"));

		settings.findViewById(R.id.llnewMessage).performClick();
		Intent open = next(settings);
		PersonNewMessageActivity messages = open(PersonNewMessageActivity.class, open);
		assertTrue(((CheckBox) messages.findViewById(R.id.checkButton1)).isChecked());
		messages.findViewById(R.id.llsound).performClick();
		messages.findViewById(R.id.llacpet_newMessage).performClick();
		assertEquals("关闭系统提示后您将无法收到新消息", alertText());
		assertEquals(View.GONE, messages.findViewById(R.id.llSound_shoct).getVisibility());

		PersonNewMessageActivity again = open(PersonNewMessageActivity.class, open);
		assertFalse(((CheckBox) again.findViewById(R.id.checkButton1)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.soundTb)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.shockTb)).isChecked());
		assertEquals(View.GONE, again.findViewById(R.id.llSound_shoct).getVisibility());
	}

	static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:8080" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void invitationCodesAreAssignedAndListedUnusedFirst() throws Exception {
		LoginTest.login();
		String first = new JSONObject(post("/userCenter/assignInvitationCode", "id=1")).getString("body");
		String second = new JSONObject(post("/userCenter/assignInvitationCode", "id=1")).getString("body");
		assertFalse(first.equals(second));
		store().findBy("invitations", "code", first).put("used", true);
		PersonInviateNumberActivity codes = open(PersonInviateNumberActivity.class, null);
		ListView list = (ListView) codes.findViewById(R.id.ProgressList);
		until(() -> list.getAdapter().getCount() == 3);
		String[][] rows = { { second, "编号：10001B" }, { first, "编号：10001A" } };
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i + 1, null, list);
			assertEquals(rows[i][0], text(row, R.id.number_invite));
			assertEquals(rows[i][1], text(row, R.id.serial_number));
		}
	}
}
