/*
 * Drives sign-up screen by screen and then checks what reached the backend's Store: invitation
 * code, phone code and password, then certification with a name, a company, the same-info choice
 * and an ID-card picture. Each screen is taken with opened(previous, class) from the intent the
 * screen before it started, so the steps run in the app's own order. Asynchronous answers are
 * awaited through waitUntil on prompt, alert or toast text. The other tests cover an unvalidated
 * user sent back to certification at login, password recovery, refused codes and numbers, and the
 * help pages.
 */
package cn.ixviren.app.activity;

import static cn.ixviren.app.activity.LoginTest.typeAndLogin;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.ixviren.app.AppTest;
import cn.ixviren.app.Main;
import cn.ixviren.app.R;
import cn.ixviren.app.activity.web.WebViewActivity;
import cn.ixviren.app.application.IxviRenApplication;

import com.ixviren.util.MD5Tools;

public class RegistTest extends AppTest {
	@Test
	public void registerAndSubmitCertification() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		login.findViewById(R.id.login_tv_regist_number).performClick();
		RegistRequestCodeActivity invite = opened(login, RegistRequestCodeActivity.class);
		type(invite, R.id.regist_grid_requestcode, "NOSUCH");
		waitUntil(() -> "邀请码无效".equals(promptText()));
		// The code is checked as it is typed, with no button press; this lower-case entry matches
		// the store's ABC123, which ends up marked used.
		type(invite, R.id.regist_grid_requestcode, "abc123");
		waitUntil(() -> "邀请码有效".equals(promptText()));
		invite.findViewById(R.id.regist_requestcode_next).performClick();

		RegistTestCodeActivity phone = opened(invite, RegistTestCodeActivity.class);
		type(phone, R.id.regist_testcode_et_telephone, "13900000009");
		phone.findViewById(R.id.regist_testcode_btn_getcode).performClick();
		// The wait ends once the backend has recorded a code for this number; the right code is
		// later read back from smsCodes.
		waitUntil(() -> store().smsCodes.containsKey("13900000009"));
		// A code the backend never sent is refused with a prompt.
		type(phone, R.id.regist_testcode_et_code, "abcdef");
		phone.findViewById(R.id.regist_testcode_btn_next).performClick();
		waitUntil(() -> "验证码无效".equals(promptText()));
		type(phone, R.id.regist_testcode_et_code, store().smsCodes.get("13900000009"));
		phone.findViewById(R.id.regist_testcode_btn_next).performClick();

		RegistSetPasswordActivity pwd = opened(phone, RegistSetPasswordActivity.class);
		type(pwd, R.id.regist_setpassword_et_setpassword, "abc12345");
		type(pwd, R.id.regist_setpassword_et_confirm, "abc12346");
		pwd.findViewById(R.id.regist_setpassword_btn_complete).performClick();
		// Mismatched passwords are refused on the device with a toast, so no wait is needed.
		assertEquals("登录密码和确认密码不相同", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.regist_setpassword_et_confirm, "abc12345");
		pwd.findViewById(R.id.regist_setpassword_btn_complete).performClick();

		RegistCertificationActivity cert = opened(pwd, RegistCertificationActivity.class);
		JSONObject user = store().findBy("users", "phonenum", "13900000009");
		// The new account's id reaches the certification screen as a string extra.
		assertEquals(user.get("id").toString(), cert.getIntent().getStringExtra("userId"));
		cert.findViewById(R.id.regist_certification_ll_truethname).performClick();
		RegistGetTruethNameActivity name = opened(cert, RegistGetTruethNameActivity.class);
		name.findViewById(R.id.regist_gettruethname_tv_save).performClick();
		assertEquals("请输入正确的姓名", ShadowToast.getTextOfLatestToast());
		type(name, R.id.regist_gettruethname_et_name, "王磊");
		name.findViewById(R.id.regist_gettruethname_tv_save).performClick();
		reply(cert, name);
		cert.findViewById(R.id.regist_certification_ll_companyname).performClick();
		RegistGetTruethNameActivity company = opened(cert, RegistGetTruethNameActivity.class);
		type(company, R.id.regist_gettruethname_et_name, "苏州恒远机械有限公司");
		company.findViewById(R.id.regist_gettruethname_tv_save).performClick();
		reply(cert, company);
		cert.findViewById(R.id.regist_certification_ll_same).performClick();
		RegistInfomationSameActivity same = opened(cert, RegistInfomationSameActivity.class);
		same.findViewById(R.id.regist_infosame_rl_true).performClick();
		reply(cert, same);
		// The yes choice shows as 是 once the sub-screen's answer has come back to the
		// certification screen.
		assertEquals("是", text(cert, R.id.regist_certification_tv_same));

		// The ID card from the gallery: the picked uri's _data column names the file; a pick without one is refused.
		byte[] jpg = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };
		File file = File.createTempFile("idcard", ".jpg");
		Files.write(file.toPath(), jpg);
		Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
		// The first answer has only _display_name, which the screen refuses with a toast; the
		// second has _data with the file's path, from which the picture is read and uploaded.
		shadowOf(cert.getContentResolver()).setCursor(uri, row("_display_name", "idcard.jpg"));
		cert.findViewById(R.id.regist_certification_ll_IDCard).performClick();
		// grallyButton sits in the dialog that the ID-card row opens, and it starts a GET_CONTENT
		// pick for a result.
		dialogView(R.id.grallyButton).performClick();
		Intent pick = started(cert);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(cert).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals("选择图片文件不正确", ShadowToast.getTextOfLatestToast());
		shadowOf(cert.getContentResolver()).setCursor(uri, row("_data", file.getPath()));
		shadowOf(cert).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		waitUntil(() -> "审核中".equals(text(cert, R.id.regist_certification_tv_IDCard)));
		// The upload is kept under company/ with the MD5 of the user id followed by idCard; for a
		// user id of 7 that is MD5("7idCard") plus .jpg.
		assertArrayEquals(jpg, store().files.get("company/" + MD5Tools.MD5(user.get("id") + "idCard") + ".jpg"));

		cert.findViewById(R.id.regist_certification_btn_complete).performClick();
		waitUntil(() -> "待审核".equals(text(cert, R.id.regist_certification_btn_complete)));
		assertEquals("您的资料已上传，请耐心等待", promptText());
		// The password is stored as its MD5 hash, not as typed.
		assertEquals(MD5Tools.MD5("abc12345"), user.get("password"));
		assertEquals(false, user.get("validated"));
		assertTrue(store().findBy("invitations", "code", "ABC123").getBoolean("used"));
		JSONObject v = store().findBy("validations", "userid", user.get("id"));
		// Joining the validation's fields with | checks them in one assert: the name, the company,
		// issame 1 from the yes choice, idcard 1 after the upload, and 0 for license and position,
		// which were not sent.
		assertEquals("王磊|苏州恒远机械有限公司|1|1|0|0", v.get("username") + "|" + v.get("name") + "|" + v.get("issame") + "|"
				+ v.get("idcard") + "|" + v.get("license") + "|" + v.get("position"));
	}

	/** A provider's one-row, one-column answer, in the form the content resolver stand-in takes. */
	static BaseCursor row(String column, String value) {
		MatrixCursor c = new MatrixCursor(new String[] { column });
		c.addRow(new Object[] { value });
		return new BaseCursor() {
			@Override
			public int getColumnIndex(String name) {
				// For a missing column MatrixCursor returns -1 here, while getColumnIndexOrThrow
				// throws.
				return c.getColumnIndex(name);
			}

			@Override
			public int getColumnIndexOrThrow(String name) {
				return c.getColumnIndexOrThrow(name);
			}

			@Override
			public boolean moveToFirst() {
				return c.moveToFirst();
			}

			@Override
			public String getString(int column) {
				return c.getString(column);
			}
		};
	}

	/** Logs in a user not yet validated, whose certification (with that issame) waits on a rejected job proof. */
	static RegistCertificationActivity pendingCertification(int issame) throws Exception {
		// The user can log in but is not validated, and the validation row's numbers set each
		// status; the next test reads issame 0 as 否, idcard 1 as 审核中, license 3 as 已通过 and
		// position 2 as 未通过.
		JSONObject user = store().insert("users", new JSONObject().put("phonenum", "13900000009")
				.put("password", MD5Tools.MD5("abc12345")).put("validated", false));
		store().insert("validations", new JSONObject().put("userid", user.get("id")).put("username", "王磊")
				.put("name", "苏州恒远机械有限公司").put("issame", issame).put("idcard", 1).put("license", 3).put("position", 2));
		// A login by an unvalidated user opens the certification screen instead of Main.
		return opened(typeAndLogin("13900000009", "abc12345"), RegistCertificationActivity.class);
	}

	@Test
	public void notValidatedLoginShowsTheCertification() throws Exception {
		RegistCertificationActivity cert = pendingCertification(0);
		assertEquals("王磊|苏州恒远机械有限公司|否|审核中|已通过|未通过|完成", text(cert, R.id.regist_certification_tv_truethname)
				+ "|" + text(cert, R.id.regist_certification_tv_companyname) + "|" + text(cert, R.id.regist_certification_tv_same)
				+ "|" + text(cert, R.id.regist_certification_tv_IDCard) + "|" + text(cert, R.id.regist_certification_tv_business)
				+ "|" + text(cert, R.id.regist_certification_tv_jobprove) + "|" + text(cert, R.id.regist_certification_btn_complete));
	}

	@Test
	public void notValidatedLoginResubmitsTheSavedSameInfo() throws Exception {
		RegistCertificationActivity cert = pendingCertification(1);
		cert.findViewById(R.id.regist_certification_btn_complete).performClick();
		waitUntil(() -> "待审核".equals(text(cert, R.id.regist_certification_btn_complete)));
		// Resubmitting sends the saved issame again, so the stored value is still 1 after the new
		// submission.
		assertEquals(1, store().findBy("validations", "username", "王磊").get("issame"));
	}

	@Test
	public void findPasswordThenOnlyTheNewOneLogsIn() {
		LoginActivity login = open(LoginActivity.class, null);
		login.findViewById(R.id.login_tv_find_password).performClick();
		RegistTestCodeActivity find = opened(login, RegistTestCodeActivity.class);
		type(find, R.id.regist_testcode_et_telephone, "13800000001");
		find.findViewById(R.id.regist_testcode_btn_getcode).performClick();
		waitUntil(() -> store().smsCodes.containsKey("13800000001"));
		type(find, R.id.regist_testcode_et_code, store().smsCodes.get("13800000001"));
		find.findViewById(R.id.regist_testcode_btn_next).performClick();
		RegistSetPasswordActivity pwd = opened(find, RegistSetPasswordActivity.class);
		type(pwd, R.id.regist_setpassword_et_setpassword, "654321");
		type(pwd, R.id.regist_setpassword_et_confirm, "654321");
		pwd.findViewById(R.id.regist_setpassword_btn_complete).performClick();
		waitUntil(() -> "找回密码成功".equals(alertText()));
		// Success returns to a fresh login screen and finishes all three screens of the recovery.
		opened(pwd, LoginActivity.class);
		assertTrue(pwd.isFinishing() && find.isFinishing() && login.isFinishing());

		// The old password is refused; only the new one opens Main.
		typeAndLogin("13800000001", "123456");
		waitUntil(() -> "账户或者密码不正确".equals(promptText()));
		opened(typeAndLogin("13800000001", "654321"), Main.class);
	}

	@Test
	public void refusedCodesNumbersAndEmptyCertification() {
		// Registration sends no code to a registered number; a wrong code finds no password.
		Intent intent = new Intent().putExtra("getType", 0);
		RegistTestCodeActivity phone = open(RegistTestCodeActivity.class, intent);
		type(phone, R.id.regist_testcode_et_telephone, "13800000002");
		phone.findViewById(R.id.regist_testcode_btn_getcode).performClick();
		waitUntil(() -> "此号码已经注册".equals(promptText()));
		RegistTestCodeActivity find = open(RegistTestCodeActivity.class, null);
		// A real code is issued for the number first, so the refusal concerns the typed code and
		// not a missing one.
		store().smsCode("13800000002");
		type(find, R.id.regist_testcode_et_telephone, "13800000002");
		type(find, R.id.regist_testcode_et_code, "abcdef");
		find.findViewById(R.id.regist_testcode_btn_next).performClick();
		waitUntil(() -> "验证码不正确".equals(promptText()));
		// No password is set for a number nobody registered.
		intent = new Intent().putExtra("type", 1).putExtra("phoneNum", "13900000009");
		RegistSetPasswordActivity pwd = open(RegistSetPasswordActivity.class, intent);
		type(pwd, R.id.regist_setpassword_et_setpassword, "654321");
		type(pwd, R.id.regist_setpassword_et_confirm, "654321");
		pwd.findViewById(R.id.regist_setpassword_btn_complete).performClick();
		waitUntil(() -> "密码找回失败".equals(alertText()));
		// No account is made for a number already registered, and the loading dialog goes.
		IxviRenApplication.REQUEST_CODE = "ABC123";
		intent = new Intent().putExtra("type", 0).putExtra("phoneNum", "13800000002");
		RegistSetPasswordActivity signUp = open(RegistSetPasswordActivity.class, intent);
		type(signUp, R.id.regist_setpassword_et_setpassword, "654321");
		type(signUp, R.id.regist_setpassword_et_confirm, "654321");
		signUp.findViewById(R.id.regist_setpassword_btn_complete).performClick();
		waitUntil(() -> "设置密码失败".equals(ShadowToast.getTextOfLatestToast()));
		// The loading dialog must be gone even though the sign-up failed.
		assertTrue(!dialogShows(signUp));
		// Certification without a name sends nothing.
		intent = new Intent().putExtra("userId", "1");
		// userId 1 with no name entered: the complete button shows a prompt and posts nothing.
		RegistCertificationActivity cert = open(RegistCertificationActivity.class, intent);
		cert.findViewById(R.id.regist_certification_btn_complete).performClick();
		waitUntil(() -> "请输入正确信息".equals(promptText()));
		assertTrue(!Backend.start().requests.contains("POST /account/validate"));
	}

	@Test
	public void helpAndTermsOpenTheirPages() {
		RegistRequestCodeActivity invite = open(RegistRequestCodeActivity.class, null);
		// The links and the expected pages are matched by index.
		int[] links = { R.id.regist_tv_getCode, R.id.regist_requestcode_agrument };
		String[] pages = { "howDoYouGetInvitation.html|如何获取邀请码", "termOfService.html|服务条款" };
		for (int i = 0; i < links.length; i++) {
			invite.findViewById(links[i]).performClick();
			WebViewActivity web = opened(invite, WebViewActivity.class);
			WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
			// Joining the loaded url and the action-bar title lets one assert check that each link
			// opens its page under its own title.
			assertEquals("http://203.0.113.10:8070/" + pages[i],
					shadowOf(view).getLastLoadedUrl() + "|" + text(web, R.id.action_bar_title));
		}
	}
}
