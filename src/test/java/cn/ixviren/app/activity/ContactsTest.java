// Contacts: the friend list, adding and accepting friends, a friend's profile, remarks and deleting, tags.
package cn.ixviren.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.ixviren.app.AppTest;
import cn.ixviren.app.Main;
import cn.ixviren.app.R;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.db.ContactDao;
import com.ixviren.util.pinyin.SortModel;
import com.lidroid.xutils.HttpUtils;

/**
 * Each test starts from seed data that the assertions rely on. User 1 is signed in by
 * LoginTest.login, and users 2 and 3 are already verified friends of user 1 (friend rows 1 and 2).
 * Every seed user owns the three fixed tags, so rows made here get ids from 4 up.
 */
public class ContactsTest extends AppTest {
	/**
	 * A new user (phone 1380000000id, chat id ixv1000id, password 123456, the three fixed tags), made a friend of the
	 * first user when asked.
	 */
	static JSONObject user(String name, boolean friend) throws Exception {
		// The record returned by insert carries its new id, which the next line needs. The fixed
		// password value is the one that lets switchTo log such a user in with 123456, as the
		// accept test does for user 4.
		JSONObject u = store().insert("users", new JSONObject().put("name", name == null ? JSONObject.NULL : name)
				.put("password", "e14fcd72fc01736928c70c08a0328de5").put("validated", true).put("companyName", "星河公司"));
		// Phone and chat id are built from the id after insertion. The first user made in a test,
		// id 4, gets phone 13800000004 and chat id ixv10004, the values the tests type and look
		// up. They reach the store only because insert returns the stored object itself, which the
		// later login by that phone depends on.
		u.put("phonenum", "1380000000" + u.get("id")).put("imid", "ixv1000" + u.get("id"));
		for (String tag : new String[] { "朋友", "客户", "供应商" }) {
			store().insert("tags", new JSONObject().put("userId", u.get("id")).put("tag", tag));
		}
		// Friend rows made here always belong to user 1 and start verified (1), unlike the 0 that
		// a request sent from the app leaves.
		if (friend) {
			store().insert("friends", new JSONObject().put("userId", 1).put("friendId", u.get("id")).put("isFriendVerify", 1));
		}
		return u;
	}

	/** The view of the list's k-th data row (after its headers), once the list has an adapter. */
	static View item(ListView lv, int k) {
		// Waiting for the adapter first keeps the test from reading rows before the screen's load
		// has bound one. The header count is added because ListView positions count header views
		// too.
		waitUntil(() -> lv.getAdapter() != null);
		return row(lv, lv.getHeaderViewsCount() + k);
	}

	/** The text of the view with that id in each data row, once the list has an adapter. */
	static List<String> texts(ListView lv, int id) {
		waitUntil(() -> lv.getAdapter() != null);
		List<String> out = new ArrayList<>();
		// The data row count takes headers and footers off getCount. For example, 13 friends with
		// one header and no footer give 14 - 1 - 0 = 13 rows.
		for (int k = 0; k < lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount(); k++) {
			out.add(text(item(lv, k), id));
		}
		return out;
	}

	/** The text of the view with that id in the screen's title bar. */
	static String bar(Activity a, int id) {
		return text(a.getActionBar().getCustomView(), id);
	}

	/** Signs out as the settings screen does (the saved password goes) and logs the user with that phone in. */
	static void switchTo(String phone) {
		// Only the saved password is removed, as at sign-out, so the phone login can run; the
		// helper then waits for Main to start.
		prefs().edit().remove("password").commit();
		started(LoginTest.typeAndLogin(phone, "123456"), Main.class);
	}

	static ContactsActivity contacts() {
		return open(ContactsActivity.class, new Intent());
	}

	/** Taps the row with that id in the contact list's header, once the list is loaded; the screen it opens. */
	static Intent header(ContactsActivity a, int id, Class<?> c) {
		ListView lv = a.findViewById(R.id.contactsCountry);
		// Reading the names first waits until the list is bound, so row 0, the header holding the
		// new-friend and tag entries, exists before the tap.
		texts(lv, R.id.userName);
		row(lv, 0).findViewById(id).performClick();
		return started(a, c);
	}

	@Test
	public void friendListIsSortedByPinyinSearchedAndIndexed() throws Exception {
		// Eleven new friends, one of them without a name, join the two seed friends, giving the 13
		// rows counted below.
		for (String name : new String[] { "周杰", null, "安琪", "吴迪", "王强", "魏明", "吴磊", "王静", "王刚", "王敏", "吴昊" }) {
			user(name, true);
		}
		LoginTest.login();
		ContactsActivity a = contacts();
		ListView lv = a.findViewById(R.id.contactsCountry);
		waitUntil(() -> texts(lv, R.id.userName).size() == 13);
		List<String> names = texts(lv, R.id.userName);
		// Sorting goes by pinyin, so the name spelled with "an" comes first and seed user 2
		// second.
		assertEquals(List.of("安琪", "李娜"), names.subList(0, 2));
		assertEquals("周杰", names.get(11));
		// The user without a name shows an empty string and sorts last, under the "#" catalog
		// letter.
		assertEquals("", names.get(12));
		assertEquals("#", text(item(lv, 12), R.id.catalog));
		assertEquals("共13位企业好友", text(a, R.id.friendNum));

		EditText search = a.findViewById(R.id.searchEdit);
		search.setText("li");
		// Searching "li" matches by pinyin spelling and finds only user 2. The single character
		// then matches five friends: four new ones and seed user 3.
		assertEquals(List.of("李娜"), texts(lv, R.id.userName));
		search.setText("王");
		assertEquals(5, texts(lv, R.id.userName).size());
		// Clearing the search restores the full list, which the side-bar jump below needs.
		search.setText("");

		View sideBar = a.findViewById(R.id.sidrbar);
		// The bar is split into 27 equal bands. Band 22 (counting from 0) spans 22/27 to 23/27 of
		// its height, so 22.5/27 touches its middle.
		float y = sideBar.getHeight() * 22.5f / 27; // "W", the 23rd of A-Z and #
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		// The 1 added to the index accounts for the header row. Seed user 3 is the first entry
		// under W in pinyin order.
		waitUntil(() -> lv.getFirstVisiblePosition() == 1 + names.indexOf("王芳"));
		assertEquals("W", text(a, R.id.dialog));
	}

	@Test
	public void aRequestWaitsUntilTheOtherUserAcceptsThenBothListEachOther() throws Exception {
		user("赵敏", false);
		LoginTest.login();
		NewFriendActivity mine = open(NewFriendActivity.class, header(contacts(), R.id.llNewFriend, NewFriendActivity.class));
		// The submit view of the new-friend screen opens the add-contact screen.
		mine.setSubmitListener().performClick();
		AddContactActivity add = opened(mine, AddContactActivity.class);
		type(add, R.id.edit_note, "13800000004");
		add.findViewById(R.id.search).performClick();
		assertEquals("13800000004", text(add, R.id.name));
		find(add.findViewById(R.id.ll_user), Button.class, "添加").performClick();
		waitUntil(() -> "发送请求成功，等待对方验证".equals(ShadowToast.getTextOfLatestToast()));
		// A request is saved as a friend row with friendId 4 and is not verified yet. The row is
		// checked again after the accept without a refetch, so that check relies on findBy
		// returning the stored row itself.
		JSONObject request = store().findBy("friends", "friendId", 4);
		assertEquals(0, request.getInt("isFriendVerify"));

		switchTo("13800000004");
		NewFriendActivity requests = open(NewFriendActivity.class, new Intent());
		ListView lv = requests.findViewById(R.id.listContact);
		assertEquals(List.of("张伟"), texts(lv, R.id.userName));
		// On user 4's side, the pending request from user 1 offers an accept action in its status
		// view.
		TextView status = item(lv, 0).findViewById(R.id.status);
		assertEquals("接受", status.getText().toString());
		status.performClick();
		waitUntil(() -> "已接受".equals(status.getText().toString()));
		assertEquals(1, request.getInt("isFriendVerify"));

		HttpUtils.clearCache(); // the friend lists the logins fetched have expired
		assertEquals(List.of("张伟"), texts(contacts().findViewById(R.id.contactsCountry), R.id.userName));
		switchTo("13800000001");
		// Waiting until user 1's local contact table holds user 4's chat id makes sure the request
		// list is built after the sync, so it shows the request as added.
		waitUntil(() -> ContactDao.getInstance(app()).getContactListName().containsKey("ixv10004"));
		ListView sent = open(NewFriendActivity.class, new Intent()).findViewById(R.id.listContact);
		assertEquals("已添加", text(item(sent, 0), R.id.status));
	}

	@Test
	public void addingChecksTheInputAndRefusesSelfFriendsAndUnknownUsers() throws Exception {
		LoginTest.login();
		// Waiting for the local contacts gives the already-a-friend checks data to compare
		// against.
		waitUntil(() -> !ContactDao.getInstance(app()).getContactList().isEmpty());
		AddContactActivity add = open(AddContactActivity.class, new Intent());
		EditText input = add.findViewById(R.id.edit_note);
		// An empty input is refused before any lookup.
		add.findViewById(R.id.search).performClick();
		waitUntil(() -> "请输入用户名".equals(promptText()));
		// The cases run in order: own phone, a friend's chat id, the same friend once blacklisted
		// in the chat SDK, and a phone that belongs to no user. Each case waits for its prompt.
		String[][] cases = { { "13800000001", "不能添加自己" }, { "ixv10002", "此用户已是你的好友" },
				{ "ixv10002", "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可" }, { "13800000099", "请确认对方用户名是否存在" } };
		for (String[] c : cases) {
			// Identity comparison picks the third case, whose input equals the second's. The
			// blacklist entry is added only then, so the second case still sees a plain friend.
			if (c == cases[2]) {
				EMContactManager.getInstance().getBlackListUsernames().add("ixv10002");
			}
			input.setText(c[0]);
			add.findViewById(R.id.search).performClick();
			find(add.findViewById(R.id.ll_user), Button.class, "添加").performClick();
			waitUntil(() -> c[1].equals(promptText()));
		}
		// Only one of the four attempts reaches the server's insertFriend endpoint, and the
		// friends table keeps its two seed rows, so no case adds a friend.
		assertEquals(1, Backend.start().requests.stream().filter(r -> r.endsWith("/insertFriend")).count());
		assertEquals(2, store().list("friends").size());
	}

	@Test
	public void aFriendsProfileShowsThemAndLeadsToChatCompanyAndPosts() throws Exception {
		// Tag 2 is user 1's second fixed tag, so user 2's profile shows that tag.
		store().insert("tagUsers", new JSONObject().put("tagId", 2).put("userId", 2));
		// Editing the returned row changes the stored friend, so the list and the profile show the
		// remark in place of the name.
		store().find("friends", 1).put("remark1", "娜姐");
		LoginTest.login();
		ContactsActivity a = contacts();
		ListView lv = a.findViewById(R.id.contactsCountry);
		waitUntil(() -> texts(lv, R.id.userName).equals(List.of("娜姐", "王芳")));
		item(lv, 0).findViewById(R.id.contcat_item).performClick();
		PersonDetialActivity p = opened(a, PersonDetialActivity.class);
		waitUntil(() -> "李娜".equals(text(p, R.id.userName)));
		assertEquals("娜姐", text(p, R.id.remark));
		assertEquals("客户", text(p, R.id.tvTag));
		assertEquals("杭州", text(p, R.id.usercity));
		ListView companies = p.findViewById(R.id.companyListView);
		assertEquals(List.of("杭州云帆科技有限公司"), texts(companies, R.id.companyName));
		assertEquals("发送消息", text(p, R.id.me_tv_chat2friend));

		p.findViewById(R.id.me_tv_chat2friend).performClick();
		// The chat opens with the friend's chat id, not the numeric user id.
		assertEquals("ixv10002", started(p, ChatActivity.class).getStringExtra("userId"));
		item(companies, 0).performClick();
		// The company screen receives the stored company id as a string.
		assertEquals(String.valueOf(store().findBy("companies", "userId", 2).get("id")),
				started(p, CompanyDetialMessageActivity.class).getStringExtra("companyId"));
		p.findViewById(R.id.jinbuquan).performClick();
		Intent posts = started(p, PersonProgressActivity.class);
		assertEquals(List.of("2", "李娜"), List.of(posts.getStringExtra("userId"), posts.getStringExtra("userName")));
		p.findViewById(R.id.userface).performClick();
		started(p, ShowBigImage.class);
	}

	@Test
	public void aStrangersProfileAddsThemUnlessTheyAreAContactAlready() throws Exception {
		user("赵敏", false);
		LoginTest.login();
		PersonDetialActivity p = open(PersonDetialActivity.class, new Intent().putExtra("id", "4"));
		// While no local contact exists, user 4's profile offers the add button.
		waitUntil(() -> "加为好友".equals(text(p, R.id.me_tv_chat2friend)));
		SortModel contact = new SortModel();
		contact.setUserId("4");
		contact.setEMId("ixv10004");
		ContactDao dao = ContactDao.getInstance(p);
		// Saving user 4 only in the local contact table is enough for the profile to refuse the
		// add. The alert shows and closes on OK, and no friend row is added beyond the two seeds.
		dao.saveContact(contact);
		p.findViewById(R.id.me_tv_chat2friend).performClick();
		AlertDialog alert = opened(p, AlertDialog.class);
		assertEquals("此用户已是你的好友", text(alert, R.id.alert_tv_msg));
		alert.findViewById(R.id.alert_btn_ok).performClick();
		assertTrue(alert.isFinishing());
		assertEquals(2, store().list("friends").size());

		// After the local contact is removed, the same tap sends a request, stored unverified.
		dao.deleteContact("4");
		p.findViewById(R.id.me_tv_chat2friend).performClick();
		waitUntil(() -> "发送请求成功，等待对方验证".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, store().findBy("friends", "friendId", 4).getInt("isFriendVerify"));

		// The signed-in user's own profile shows the posts row and hides the outSideMe section.
		PersonDetialActivity me = open(PersonDetialActivity.class, new Intent().putExtra("id", "1"));
		waitUntil(() -> "张伟".equals(text(me, R.id.userName)));
		assertEquals(View.VISIBLE, me.findViewById(R.id.me_jinbuquan).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.outSideMe).getVisibility());
	}

	@Test
	public void longPressChangesTheRemarkOrDeletesTheFriend() throws Exception {
		LoginTest.login();
		ContactsActivity a = contacts();
		ListView lv = a.findViewById(R.id.contactsCountry);
		waitUntil(() -> texts(lv, R.id.userName).size() == 2);
		// The long press opens a menu whose actions are chosen by their text.
		item(lv, 0).findViewById(R.id.contcat_item).performLongClick();
		choose("修改备注");
		confirmWith(R.id.input_dialog_text, "娜姐");
		waitUntil(() -> "修改成功".equals(alertText()));
		assertEquals("娜姐", store().find("friends", 1).getString("remark1"));
		waitUntil(() -> texts(lv, R.id.userName).equals(List.of("娜姐", "王芳")));

		item(lv, 0).findViewById(R.id.contcat_item).performLongClick();
		choose("删除");
		waitUntil(() -> "删除成功".equals(alertText()));
		// Deleting removes only friend row 1 and drops user 2 from both the list and the local
		// contact table, leaving user 3.
		assertEquals(List.of("王芳"), texts(lv, R.id.userName));
		assertEquals(List.of(store().find("friends", 2)), store().list("friends"));
		assertEquals(List.of("ixv10003"), new ArrayList<>(ContactDao.getInstance(a).getContactListName().keySet()));
	}

	@Test
	public void aTagIsCreatedWithChosenFriendsOnlyWithANameAndAFriend() throws Exception {
		LoginTest.login();
		ContantAddTagActivity tags = open(ContantAddTagActivity.class, header(contacts(), R.id.llTag, ContantAddTagActivity.class));
		ListView lv = tags.findViewById(R.id.mListView);
		// Each fixed tag shows its member count, zero before any tag users exist.
		waitUntil(() -> texts(lv, R.id.tagName).equals(List.of("朋友(0)", "客户(0)", "供应商(0)")));
		tags.setSubmitListener().performClick();
		Intent create = started(tags, SelectFriendsActivity.class);
		SelectFriendsActivity s = open(SelectFriendsActivity.class, create);
		assertEquals("创建标签", bar(s, R.id.action_bar_title));
		ListView friends = s.findViewById(R.id.selectfriends_lv_contacts);
		assertEquals(List.of("李娜", "王芳"), texts(friends, R.id.userName));
		EditText name = s.findViewById(R.id.selectfriends_et_groupname);
		// The name is checked before the member choice, and neither refusal adds a tag. The 9 rows
		// are the three fixed tags of each of the three seed users.
		s.setSubmitListener().performClick();
		assertEquals("请输入标签名", ShadowToast.getTextOfLatestToast());
		name.setText("同事");
		s.setSubmitListener().performClick();
		assertEquals("请邀请至少一个好友", ShadowToast.getTextOfLatestToast());
		assertEquals(9, store().list("tags").size());

		item(friends, 0).findViewById(R.id.contcat_item).performClick();
		// Picking a friend shows the count in the title bar's submit text.
		assertEquals("完成(1)", bar(s, R.id.action_bar_submit_text));
		s.setSubmitListener().performClick();
		waitUntil(s::isFinishing);
		assertEquals("创建标签成功...", ShadowToast.getTextOfLatestToast());
		JSONObject tag = store().findBy("tags", "tag", "同事");
		// The new tag's single member is user 2, the first row of the friend list.
		assertEquals(2, store().findBy("tagUsers", "tagId", tag.get("id")).getInt("userId"));
		// The tag list reloads only when it receives the create screen's result, delivered here by
		// hand.
		shadowOf(tags).receiveResult(create, Activity.RESULT_OK, null);
		waitUntil(() -> texts(lv, R.id.tagName).contains("同事(1)"));
	}

	@Test
	public void aTagsMembersAreShownRemovedAndAddedAndTheTagDeletedUnlessFixed() throws Exception {
		// This adds a fourth tag for user 1, with user 2 as its member. It sits at index 3, after
		// the three fixed tags.
		JSONObject tag = store().insert("tags", new JSONObject().put("userId", 1).put("tag", "同事"));
		store().insert("tagUsers", new JSONObject().put("tagId", tag.get("id")).put("userId", 2));
		LoginTest.login();
		ContantAddTagActivity tags = open(ContantAddTagActivity.class, new Intent());
		ListView tagList = tags.findViewById(R.id.mListView);
		waitUntil(() -> texts(tagList, R.id.tagName).size() == 4);
		item(tagList, 3).findViewById(R.id.itemClick).performClick();
		TagDetialActivity t = opened(tags, TagDetialActivity.class);
		ListView lv = t.findViewById(R.id.contantListView);
		assertEquals(List.of("李娜"), texts(lv, R.id.group_member_tv_name));
		assertEquals("标签成员(1)", text(t, R.id.tagMember));

		// The delete button reveals the per-member remove icons that are tapped next.
		t.findViewById(R.id.btDelete).performClick();
		item(lv, 0).findViewById(R.id.group_member_iv_delete).performClick();
		waitUntil(() -> "移除成功".equals(alertText()));
		assertEquals("标签成员(0)", text(t, R.id.tagMember));
		assertNull(store().findBy("tagUsers", "tagId", tag.get("id")));

		// The same friend is added twice: the first time it joins, the second time the server
		// reports it already exists. Each pass delivers a result so the tag screen reloads,
		// leaving one member.
		for (String toast : new String[] { "添加成功...", "该成员已存在" }) {
			t.findViewById(R.id.btAdd).performClick();
			Intent add = started(t, SelectFriendsActivity.class);
			SelectFriendsActivity s = open(SelectFriendsActivity.class, add);
			assertEquals("创建标签", bar(s, R.id.action_bar_title));
			item((ListView) s.findViewById(R.id.selectfriends_lv_contacts), 0).findViewById(R.id.contcat_item).performClick();
			s.setSubmitListener().performClick();
			waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
			shadowOf(t).receiveResult(add, Activity.RESULT_OK, null);
		}
		waitUntil(() -> "标签成员(1)".equals(text(t, R.id.tagMember)));

		t.findViewById(R.id.deleteTag).performClick();
		waitUntil(() -> "确定删除该标签".equals(promptText()));
		confirm();
		waitUntil(t::isFinishing);
		assertEquals("删除成功", alertText());
		assertNull(store().find("tags", tag.get("id")));

		// Tag 1 is user 1's first fixed tag. Deleting it is refused without any delete request,
		// and all three fixed tags remain.
		TagDetialActivity fixed = open(TagDetialActivity.class, new Intent().putExtra("tagId", "1").putExtra("tagName", "朋友"));
		fixed.findViewById(R.id.deleteTag).performClick();
		waitUntil(() -> "该标签不能删除".equals(promptText()));
		assertTrue(Backend.start().requests.stream().noneMatch(r -> r.endsWith("deleteUserTag/1")));
		assertEquals(3, store().where("tags", x -> x.optInt("userId") == 1).size());
	}

	@Test
	public void refusedListsCloseTheLoadingDialogAndLeaveTheScreensUsable() throws Exception {
		LoginTest.login();
		HttpUtils.clearCache();
		// Both list endpoints are refused after the cache clear, so no earlier response is reused.
		for (String path : new String[] { "/friendCenter/getFriendList/{id}", "/friendCenter/getVerification/{id}" }) {
			Backend.start().override("GET", path, r -> { throw new Backend.Refusal("FAIL"); });
		}
		ContactsActivity a = contacts();
		// The loading dialog has to close even when the load fails.
		waitUntil(() -> !dialogShows(a));
		type(a, R.id.searchEdit, "li");
		// Searching an empty list gives no rows and throws nothing.
		assertEquals(List.of(), texts(a.findViewById(R.id.contactsCountry), R.id.userName));
		// The screen is built with a controller so the test can destroy it afterwards.
		ActivityController<NewFriendActivity> c = Robolectric.buildActivity(NewFriendActivity.class,
				header(a, R.id.llNewFriend, NewFriendActivity.class)).setup();
		waitUntil(() -> "获取失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialogShows(c.get()));
		c.destroy();
		// Reflection reads HXSDKHelper's private listener list. It checks that destroying the
		// new-friend screen unregistered its contact-sync listener.
		Field listeners = HXSDKHelper.class.getDeclaredField("syncContactsListeners");
		listeners.setAccessible(true);
		assertFalse(((List<?>) listeners.get(HXSDKHelper.getInstance())).contains(c.get().contactSyncListener));
	}

	@Test
	public void aProfileAnsweredWithoutItsUserStaysOpenAndOnlyItsPostsOpen() throws Exception {
		LoginTest.login();
		// The friend-info endpoint answers with no body, so the profile has no user to show.
		Backend.start().override("GET", "/friendCenter/getFriendInfo/{u}/{f}", r -> null);
		PersonDetialActivity p = open(PersonDetialActivity.class, new Intent().putExtra("id", "2"));
		waitUntil(() -> !dialogShows(p));
		p.findViewById(R.id.me_tv_chat2friend).performClick();
		// With no user loaded, the chat button starts nothing, while the posts button still works
		// from the id in the intent.
		assertNull(shadowOf(p).getNextStartedActivity());
		p.findViewById(R.id.jinbuquan).performClick();
		assertEquals("2", started(p, PersonProgressActivity.class).getStringExtra("userId"));
	}

	@Test
	public void theSignedInUsersSavedInfoIsUpdated() {
		ContactDao dao = ContactDao.getInstance(app());
		SortModel me = new SortModel();
		me.setEMId("ixv10001");
		me.setName("张伟");
		// updateUserInfo replaces the saved name for the same chat id.
		dao.saveUserInfo(me);
		me.setName("张大伟");
		dao.updateUserInfo(me);
		assertEquals("张大伟", dao.getUserInfo("ixv10001").getName());
	}
}
