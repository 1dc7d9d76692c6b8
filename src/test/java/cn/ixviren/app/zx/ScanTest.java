// Scanning from the "+" menu: the app's own QR cards (a person, a group) and any other text.
package cn.ixviren.app.zx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.HttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import cn.ixviren.app.AppTest;
import cn.ixviren.app.Main;
import cn.ixviren.app.R;
import cn.ixviren.app.activity.LoginTest;
import cn.ixviren.app.activity.PersonCreateZxNumber;
import cn.ixviren.app.activity.TextActivity;
import cn.ixviren.app.application.IxviRenApplication;

/**
 * Robolectric tests that sign in, open the scanner from Main's plus menu and feed CaptureActivity
 * a SIZE by SIZE frame, then check which screen it hands the code to. The cards are drawn by
 * PersonCreateZxNumber itself, so the tests scan what the app really shows. ResultActivity then
 * fetches the person or group, whose rows the tests put in the backend Store, shows them and sends
 * a friend request or a join. The static helpers chain in that order: card, scanner, scan,
 * scanCard, then tapAdd or assertOff.
 */
public class ScanTest extends AppTest {
	/**
	 * Width and height in pixels of every card and scanned frame; decode is told the frame is SIZE
	 * by SIZE, so a frame must hold SIZE * SIZE bytes (160000).
	 */
	static final int SIZE = 400;

	/** The QR card PersonCreateZxNumber shows on that user's phone (for the group when groupId is given). */
	static Bitmap card(String emId, String groupId) {
		// The card screen encodes whichever id is set at this moment, so this must run before
		// open; every test renders its cards before LoginTest.login.
		IxviRenApplication.getInstance().setEMId(emId);
		return qrCode(open(PersonCreateZxNumber.class, new Intent(app(), PersonCreateZxNumber.class).putExtra("groupId", groupId)));
	}

	/** Opens the scanner from Main's "+" menu. */
	static CaptureActivity scanner(Main main) {
		main.findViewById(R.id.main_plus).performClick();
		// The menu opens as a popup window, so its scan item is found through popup() and not
		// among main's views.
		popup().findViewById(R.id.saosao).performClick();
		// The click only starts an intent; open builds the scanner from the intent main started.
		return open(CaptureActivity.class, started(main));
	}

	/** Scans the frame and opens the screen the scanner hands the code to. */
	static <T extends Activity> T scan(Main main, byte[] frame, Class<T> screen) {
		CaptureActivity scanner = scanner(main);
		scanner.decode(frame, SIZE, SIZE);
		// Finishing shows the scanner handed the code on; the no-code test below checks that it
		// stays open otherwise.
		assertTrue(scanner.isFinishing());
		return opened(scanner, screen);
	}

	/** Scans one of the app's cards and waits until the result screen names its person or group. */
	static ResultActivity scanCard(Main main, byte[] card, String name) {
		ResultActivity result = scan(main, card, ResultActivity.class);
		// The name is filled in only after the lookup answers, so this polls instead of reading
		// the field once.
		waitUntil(() -> name.equals(text(result, R.id.zxing_result_tv_name)));
		return result;
	}

	/** Taps the result's button and waits for the toast it ends with. */
	static void tapAdd(ResultActivity result, String toast) {
		result.findViewById(R.id.zxing_result_btn_add).performClick();
		// Store checks after this call rely on it returning only once this toast is the latest
		// one.
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The result's button tells why it is off. */
	static void assertOff(ResultActivity result, String label) {
		assertEquals(label, text(result, R.id.zxing_result_btn_add));
		// Being off is checked through clickability, while the label carries the reason.
		assertFalse(result.findViewById(R.id.zxing_result_btn_add).isClickable());
	}

	@Test
	public void personCardShowsThePersonAndAddsThemUnlessAlreadyAFriend() throws Exception {
		Store s = store();
		// Only ixv10004 is inserted; ixv10001 and ixv10002 must already be in the store, since
		// their cards are scanned and their names expected.
		s.insert("users", new JSONObject().put("imid", "ixv10004").put("name", "赵强").put("companyName", "苏州精工机械有限公司")
				.put("positionName", "厂长"));
		// Cards are rendered before login because card() changes the app's EM id.
		byte[] stranger = frame(card("ixv10004", null)), friend = frame(card("ixv10002", null));
		byte[] own = frame(card("ixv10001", null));
		Main main = LoginTest.login();
		ResultActivity self = scanCard(main, own, "姓名：张伟");
		self.findViewById(R.id.zxing_result_btn_add).performClick();
		// Tapping add on one's own card sends nothing: it starts another screen whose msg extra is
		// the not_add_myself text.
		assertEquals(self.getString(R.string.not_add_myself), started(self).getStringExtra("msg"));

		ResultActivity result = scanCard(main, stranger, "姓名：赵强");
		assertEquals("公司：苏州精工机械有限公司", text(result, R.id.jinbuhao));
		assertEquals("苏州精工机械有限公司-厂长", text(result, R.id.zxing_result_tv_company));
		tapAdd(result, "发送请求成功，等待对方验证");
		// The request leaves a friends row for friendId 4 with isFriendVerify 0, matching the
		// toast that says it waits for the other side.
		assertEquals(0, s.findBy("friends", "friendId", 4).getInt("isFriendVerify"));

		// ixv10002 is already a friend of the signed-in user in the store, so the button is off
		// with that label.
		assertOff(scanCard(main, friend, "姓名：李娜"), "已经是好友了");
	}

	@Test
	public void groupCardJoinsTheGroupUnlessAlreadyIn() throws Exception {
		Store s = store();
		JSONObject group = s.insert("groups", new JSONObject().put("groupId", "100000009").put("num", "10009")
				.put("name", "外贸交流群").put("desc", "进出口业务交流").put("owner", 2));
		// ixv10002, the owner, is the group's only member; the signed-in user ixv10001 is not in
		// it yet.
		s.insert("groupMembers", new JSONObject().put("group", group.get("id")).put("memberid", "2").put("imid", "ixv10002"));
		byte[] card = frame(card("ixv10002", "100000009"));
		Main main = LoginTest.login();

		ResultActivity result = scanCard(main, card, "群名：外贸交流群");
		assertEquals("群号：10009", text(result, R.id.jinbuhao));
		assertEquals("进出口业务交流", text(result, R.id.zxing_result_tv_company));
		assertEquals("加入群组", text(result, R.id.zxing_result_btn_add));
		tapAdd(result, "加入群聊成功");
		// Joining adds a member row with memberid 1 carrying the signed-in id.
		assertEquals("ixv10001", s.findBy("groupMembers", "memberid", "1").getString("imid"));

		HttpUtils.clearCache(); // some time on: the screen keeps its GET answers for 10 s
		// The second scan finds the signed-in user among the members, so the button is off.
		assertOff(scanCard(main, card, "群名：外贸交流群"), "您已在该群啦...");
	}

	@Test
	public void unknownPersonOrGroupEndsTheWaitWithAMessage() throws Exception {
		// Neither ixv19999 nor group 100009999 is in the store, so both lookups fail.
		byte[] person = frame(card("ixv19999", null)), group = frame(card("ixv10002", "100009999"));
		Main main = LoginTest.login();
		ResultActivity result = scan(main, person, ResultActivity.class);
		waitUntil(() -> "获取用户信息失败".equals(ShadowToast.getTextOfLatestToast()));
		// Once the failure toast shows, no dialog is left open over the result screen.
		assertFalse(dialogShows(result));
		result = scan(main, group, ResultActivity.class);
		waitUntil(() -> "获取群组信息失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialogShows(result));
	}

	@Test
	public void otherTextGoesToTextActivityAndAFrameWithoutCodeToNothing() throws Exception {
		Main main = LoginTest.login();
		CaptureActivity scanner = scanner(main);
		// A frame of all zero bytes holds no code: the scanner stays open and starts nothing.
		scanner.decode(new byte[SIZE * SIZE], SIZE, SIZE);
		assertFalse(scanner.isFinishing());
		assertNull(shadowOf(scanner).getNextStartedActivity());

		// Text the scanner does not take as a card, as the TextActivity check shows; it is encoded
		// straight with ZXing rather than through a card screen.
		BitMatrix code = new QRCodeWriter().encode("3,ixv10002", BarcodeFormat.QR_CODE, SIZE, SIZE);
		byte[] frame = new byte[SIZE * SIZE];
		for (int i = 0; i < frame.length; i++) {
			// One luminance byte per module, row by row: dark 0, light 255; i % SIZE is the column
			// and i / SIZE the row, so i = 401 reads column 1 of row 1.
			frame[i] = (byte) (code.get(i % SIZE, i / SIZE) ? 0 : 255);
		}
		assertEquals("3,ixv10002", text(scan(main, frame, TextActivity.class), R.id.text_tv));
	}
}
