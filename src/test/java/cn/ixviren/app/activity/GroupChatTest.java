/*
 * Drives the group, single-chat and tea-house screens under Robolectric against the in-process
 * backend, then checks both the screens and the backend's store. Groups are made by posting to the
 * backend before login, so a test can choose the owner. Helpers then open a group's settings, wait
 * for its member list, and read members and chat settings straight from the store. Screens
 * launched for a result have their answer delivered by hand with receiveResult, which is how the
 * calling screen refreshes.
 */
package cn.ixviren.app.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;
import cn.ixviren.app.AppTest;
import cn.ixviren.app.Main;
import cn.ixviren.app.R;
import cn.ixviren.app.dialog.MorePopWindow;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.db.ContactDao;
import com.lidroid.xutils.HttpUtils;

public class GroupChatTest extends AppTest {
	/**
	 * Robolectric records a launch for a result in both its plain and its for-result queues. The
	 * plain entry is popped too, so later started checks don't see this launch again.
	 */
	static IntentForResult startedForResult(Activity a) {
		waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		shadowOf(a).getNextStartedActivity();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	static View row(Activity a, int list, int i) {
		return row((ListView) a.findViewById(list), i);
	}

	/** Makes a group "周末聚会" of the owner and the member (user ids) as the owner's app does, logs the first user in and
	 * opens the group's settings. */
	static GroupSettingActivity groupSettings(int owner, int member) throws Exception {
		// Members are given as form fields with user ids and chat ids built from them; for
		// example, owner 2 gives ixv10002. The backend answers with the chat group id.
		String groupId = ((JSONObject) post("//group", "name", "周末聚会", "host.memberid", "" + owner, "host.IMId", "ixv1000" + owner,
				"members[0].memberid", "" + member, "members[0].IMId", "ixv1000" + member)).getString("groupId");
		LoginTest.login();
		return settings(groupId);
	}

	static GroupInfomationActivity info(GroupSettingActivity settings) {
		settings.findViewById(R.id.groupsetting_rl_setting).performClick();
		return open(GroupInfomationActivity.class, startedForResult(settings).intent);
	}

	static GroupSettingActivity settings(String groupId) {
		GroupSettingActivity a = open(GroupSettingActivity.class, new Intent(app(), GroupSettingActivity.class).putExtra("groupId", groupId));
		// The member list's adapter appearing means the group has loaded.
		waitUntil(() -> ((ListView) a.findViewById(R.id.groupsetting_lv_memberslist)).getAdapter() != null);
		return a;
	}

	static List<JSONObject> members(String groupId) {
		// Members point at the group's store id, not its chat group id, so the group row is looked
		// up first.
		Object id = store().findBy("groups", "groupId", groupId).opt("id");
		return store().where("groupMembers", m -> Store.same(m.opt("group"), id));
	}

	static JSONObject chatSetting(String chatId) {
		// Settings are kept per user and chat. get(0) throws if user 1 has none for that chat yet.
		return store().where("chatSettings", x -> Store.same(x.opt("userId"), 1) && Store.same(x.opt("chatId"), chatId)).get(0);
	}

	static ChatActivity chatAndSend(Intent intent, String message) {
		ChatActivity chat = open(ChatActivity.class, intent);
		type(chat, R.id.chat_et_input, message);
		chat.findViewById(R.id.chat_btn_send).performClick();
		// The conversation must be empty for the sent message to be row 0, shown as from "我" with
		// its text.
		View last = row(chat, R.id.chat_lv_messages, 0);
		assertEquals("我", text(last, android.R.id.text1));
		assertEquals(message, text(last, android.R.id.text2));
		return chat;
	}

	static MyGroupActivity myGroups() {
		MyGroupActivity my = open(MyGroupActivity.class, new Intent(app(), MyGroupActivity.class).putExtra("myClass", false));
		waitUntil(() -> ((ListView) my.findViewById(R.id.groupList)).getAdapter() != null);
		return my;
	}

	@Test
	public void groupIsCreatedFromThePlusMenuChattedInAndListed() {
		Main main = LoginTest.login();
		// The plus menu is built directly and its group-chat entry tapped, which starts friend
		// selection.
		new MorePopWindow(main).getContentView().findViewById(R.id.start_group_chat).performClick();
		SelectFriendsActivity select = open(SelectFriendsActivity.class, started(main));
		waitUntil(() -> ((ListView) select.findViewById(R.id.selectfriends_lv_contacts)).getAdapter() != null);
		// The name is checked before the members, and neither refusal creates a group.
		select.setSubmitListener().performClick();
		assertEquals("请输入群名称", ShadowToast.getTextOfLatestToast());
		type(select, R.id.selectfriends_et_groupname, "华东客户群");
		select.setSubmitListener().performClick();
		assertEquals("请邀请至少一个好友", ShadowToast.getTextOfLatestToast());
		assertTrue(store().list("groups").isEmpty());
		for (int i = 0; i < 2; i++) {
			// Both seed friends are picked, so the group holds three members, with user 1 as owner
			// in the chat SDK.
			row(select, R.id.selectfriends_lv_contacts, i).findViewById(R.id.contcat_item).performClick();
		}
		select.setSubmitListener().performClick();
		Intent chat = started(select, ChatActivity.class);
		String groupId = store().findBy("groups", "name", "华东客户群").optString("groupId");
		assertEquals(2, chat.getIntExtra("chatType", 0));
		assertEquals(groupId, chat.getStringExtra("groupId"));
		assertEquals(3, members(groupId).size());
		assertEquals("ixv10001", EMGroupManager.getInstance().getGroup(groupId).getOwner());
		chatAndSend(chat, "大家好");

		assertEquals("华东客户群", text(row(myGroups(), R.id.groupList, 0), R.id.me_tv_groupname_item));
	}

	@Test
	public void singleChatSendsTextAndOpensAReceivedFile() throws Exception {
		LoginTest.login();
		// Waiting for the local contacts lets the chat title show the friend's name.
		waitUntil(() -> !ContactDao.getInstance(app()).getContactList().isEmpty());
		ChatActivity chat = chatAndSend(new Intent(app(), ChatActivity.class).putExtra("userId", "ixv10002"), "你好");
		assertEquals("李娜", text(chat, R.id.action_bar_title));

		// The backend serves the stored bytes for the file path in the message body. The local
		// path is where the file ends up once it is opened.
		store().files.put("chat/price.txt", "报价单".getBytes(UTF_8));
		File local = new File(app().getFilesDir(), "price.txt");
		EMChatManager.getInstance().receiveMessage(new EMMessage("ixv10002", "ixv10001",
				new FileMessageBody(local.getPath(), "http://203.0.113.10:8090/upload/chat/price.txt", "")));
		// The received file is row 1, below the sent text, and is shown as a file entry with its
		// name.
		View file = row(chat, R.id.chat_lv_messages, 1);
		assertEquals("李娜", text(file, android.R.id.text1));
		assertEquals("[文件] price.txt", text(file, android.R.id.text2));
		ListView messages = (ListView) chat.findViewById(R.id.chat_lv_messages);
		messages.performItemClick(file, 1, 1);
		ShowNormalFileActivity show = open(ShowNormalFileActivity.class, started(chat));
		// Opening the file writes it to the local path, starts a view intent for that file and
		// finishes the file screen.
		Intent view = started(show);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(local), view.getData());
		assertEquals("报价单", new String(Files.readAllBytes(local.toPath()), UTF_8));
		assertTrue(show.isFinishing());
	}

	@Test
	public void groupSettingsArePinnedQuietBlockedAndKept() throws Exception {
		// User 2 owns the group and user 1 is a plain member, so the member-management row is
		// hidden.
		GroupSettingActivity a = groupSettings(2, 1);
		String groupId = a.getIntent().getStringExtra("groupId");
		assertEquals(View.GONE, a.findViewById(R.id.groupsetting_rl_manage_members).getVisibility());
		int[] rows = { R.id.groupsetting_rl_stickmsg, R.id.groupsetting_rl_distubingmsg, R.id.groupsetting_rl_screenmsg };
		int[] boxes = { R.id.groupsetting_cb_stickmsg, R.id.groupsetting_cb_distubingmsg, R.id.groupsetting_cb_screenmsg };
		// Each row toggles its checkbox through the backend, in this order: pin, no-disturb,
		// block.
		for (int i = 0; i < 3; i++) {
			final int box = boxes[i];
			a.findViewById(rows[i]).performClick();
			waitUntil(() -> checked(a, box));
		}
		JSONObject kept = chatSetting(groupId);
		// All three flags reach the stored chat setting. Pinning and muting also reach the local
		// stick list and the chat SDK's no-notify group list.
		assertTrue(kept.getBoolean("up") && kept.getBoolean("interruption") && kept.getBoolean("shielded"));
		assertTrue(ContactDao.getInstance(app()).getStickMsgList().contains(groupId));
		assertTrue(EMChatManager.getInstance().getChatOptions().getReceiveNoNotifyGroup().contains(groupId));

		// Clearing the cache makes the reopened screen read the flags from the backend.
		HttpUtils.clearCache();
		GroupSettingActivity again = settings(groupId);
		for (int box : boxes) {
			assertTrue(checked(again, box));
		}
		// Unpinning clears both the stored flag and the local stick entry.
		again.findViewById(R.id.groupsetting_rl_stickmsg).performClick();
		waitUntil(() -> !checked(again, R.id.groupsetting_cb_stickmsg));
		assertFalse(chatSetting(groupId).getBoolean("up"));
		assertFalse(ContactDao.getInstance(app()).getStickMsgList().contains(groupId));
	}

	@Test
	public void ownerInvitesRemovesAndAppointsMembersAndShowsTheQrCard() throws Exception {
		GroupSettingActivity a = groupSettings(1, 2);
		String groupId = a.getIntent().getStringExtra("groupId");
		// The owner may not block its own group, and the box stays unchecked.
		a.findViewById(R.id.groupsetting_rl_screenmsg).performClick();
		waitUntil(() -> "你创建的群不能屏蔽哦".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(checked(a, R.id.groupsetting_cb_screenmsg));

		a.findViewById(R.id.groupsetting_btn_add_member).performClick();
		IntentForResult request = startedForResult(a);
		GroupMembersInviteActivity invite = open(GroupMembersInviteActivity.class, request.intent);
		waitUntil(() -> ((ListView) invite.findViewById(R.id.selectfriends_lv_contacts)).getAdapter() != null);
		// User 2 is already a member, so the only friend offered is user 3, at row 0.
		View wang = row(invite, R.id.selectfriends_lv_contacts, 0);
		assertEquals("王芳", text(wang, R.id.userName));
		wang.findViewById(R.id.contcat_item).performClick();
		invite.setSubmitListener().performClick();
		waitUntil(invite::isFinishing);
		assertEquals(3, members(groupId).size());
		// The invite screen's own result is delivered to settings, which then lists the new member
		// as row 2.
		shadowOf(a).receiveResult(request.intent, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
		assertEquals("王芳", text(row(a, R.id.groupsetting_lv_memberslist, 2), R.id.group_member_tv_name));

		a.findViewById(R.id.groupsetting_tv_manage_members).performClick();
		// Choice 1 of the manage menu turns on remove icons, shown for members but not for the
		// owner at row 0.
		choose(1);
		View delete = row(a, R.id.groupsetting_lv_memberslist, 2).findViewById(R.id.group_member_iv_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		assertEquals(View.GONE, row(a, R.id.groupsetting_lv_memberslist, 0).findViewById(R.id.group_member_iv_delete).getVisibility());
		delete.performClick();
		ListView list = (ListView) a.findViewById(R.id.groupsetting_lv_memberslist);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, members(groupId).size());

		a.findViewById(R.id.groupsetting_tv_manage_members).performClick();
		// Choice 2 picks members to appoint. Checking row 1 (user 2) and submitting makes that
		// user the stored manager and flags the row.
		choose(2);
		row(a, R.id.groupsetting_lv_memberslist, 1).findViewById(R.id.group_members_cb_select).performClick();
		a.setSubmitListener().performClick();
		waitUntil(() -> "任命管理员成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", store().findBy("groups", "groupId", groupId).optString("managerId"));
		assertEquals("管理员", text(row(a, R.id.groupsetting_lv_memberslist, 1), R.id.group_member_tv_flag));

		a.findViewById(R.id.groupsetting_rl_twocode).performClick();
		PersonCreateZxNumber card = open(PersonCreateZxNumber.class, started(a));
		assertEquals(groupId, card.getIntent().getStringExtra("groupId"));
		assertEquals("周末聚会", text(card, R.id.zx_name));
	}

	@Test
	public void twoQuickDeletesRemoveBothMembers() throws Exception {
		// The group holds user 1 as owner plus users 2 and 3, three rows in settings.
		String groupId = ((JSONObject) post("//group", "name", "周末聚会", "host.memberid", "1", "host.IMId", "ixv10001", "members[0].memberid",
				"2", "members[0].IMId", "ixv10002", "members[1].memberid", "3", "members[1].IMId", "ixv10003")).getString("groupId");
		LoginTest.login();
		GroupSettingActivity a = settings(groupId);
		a.findViewById(R.id.groupsetting_tv_manage_members).performClick();
		choose(1);
		// Both rows are captured before the first delete, so the second tap is on a view taken
		// before the first removal. Both removals must still reach the list and the store, leaving
		// only the owner.
		View first = row(a, R.id.groupsetting_lv_memberslist, 1), second = row(a, R.id.groupsetting_lv_memberslist, 2);
		first.findViewById(R.id.group_member_iv_delete).performClick();
		second.findViewById(R.id.group_member_iv_delete).performClick();
		ListView list = (ListView) a.findViewById(R.id.groupsetting_lv_memberslist);
		waitUntil(() -> list.getAdapter().getCount() == 1 && members(groupId).size() == 1);
	}

	@Test
	public void refusedGroupLoadsHideTheLoadingDialog() throws Exception {
		String groupId = groupSettings(1, 2).getIntent().getStringExtra("groupId");
		// Overriding before clearing the cache makes the settings load fail at the backend instead
		// of reusing the earlier answer.
		Backend.start().override("GET", "/group/{groupId}/{userId}", r -> { throw new Backend.Refusal("FAIL"); });
		HttpUtils.clearCache();
		GroupSettingActivity settings = open(GroupSettingActivity.class,
				new Intent(app(), GroupSettingActivity.class).putExtra("groupId", groupId));
		waitUntil(() -> !dialogShows(settings));
		// The group list then shows the generic network toast.
		myGroups();
		assertEquals("网络无连接或服务器无响应", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownerRenamesDescribesPicturesClearsAndDissolvesTheGroup() throws Exception {
		GroupSettingActivity settings = groupSettings(1, 2);
		String groupId = settings.getIntent().getStringExtra("groupId");
		JSONObject stored = store().findBy("groups", "groupId", groupId);
		GroupInfomationActivity info = info(settings);
		// For the owner, the bottom button reads as dissolving the group.
		assertEquals("解散群组", text(info, R.id.groupinfo_btn_back));

		info.findViewById(R.id.groupinfo_rl_groupname).performClick();
		// The group name is edited in an input dialog and stored.
		confirmWith(R.id.input_dialog_text, "周末球友");
		waitUntil(() -> "修改群名称成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("周末球友", stored.optString("name"));
		assertEquals("周末球友", text(info, R.id.groupinfo_tv_groupname));

		info.findViewById(R.id.groupinfo_rl_groupinstruction).performClick();
		IntentForResult edit = startedForResult(info);
		GroupUpdateInstructionActivity desc = open(GroupUpdateInstructionActivity.class, edit.intent);
		EditText input = (EditText) desc.findViewById(R.id.group_et_instruction);
		// An empty text and 141 characters (one over the 140 limit) are each refused with their
		// toast, and the screen stays open.
		String[][] cases = { { "", "群简介不能为空" }, { "简".repeat(141), "群简介不能超过140个字" } };
		for (String[] c : cases) {
			input.setText(c[0]);
			desc.setSubmitListener().performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			assertFalse(desc.isFinishing());
		}
		input.setText("每周六上午打球");
		desc.setSubmitListener().performClick();
		// Info updates the description only when it receives the edit screen's result, and it
		// starts no other screen.
		shadowOf(info).receiveResult(edit.intent, shadowOf(desc).getResultCode(), shadowOf(desc).getResultIntent());
		waitUntil(() -> "修改群简介成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("每周六上午打球", stored.optString("desc"));
		assertNull(shadowOf(info).peekNextStartedActivity());

		// Picture choice needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		info.findViewById(R.id.groupinfo_rl_groupheader).performClick();
		waitUntil(() -> dialogView(R.id.tackPicture) != null);
		dialogView(R.id.tackPicture).performClick();
		// Cancelling the camera leads to no crop step and leaves the avatar empty.
		shadowOf(info).receiveResult(startedForResult(info).intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(info).peekNextStartedActivity());
		assertEquals("", stored.optString("avatar"));
		info.findViewById(R.id.groupinfo_rl_groupheader).performClick();
		waitUntil(() -> dialogView(R.id.grallyButton) != null);
		dialogView(R.id.grallyButton).performClick();
		File picked = new File(app().getFilesDir(), "picked.png");
		writePng(picked);
		// A picked image leads to a crop started for a result. The test fills the crop's output
		// URI with an image before answering.
		shadowOf(info).receiveResult(startedForResult(info).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = startedForResult(info).intent;
		writePng(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitUntil(() -> "修改群头像成功".equals(ShadowToast.getTextOfLatestToast()));
		String avatar = stored.optString("avatar");
		// The part of the stored avatar from "avatar/" on must be a key of the backend's stored
		// files, showing that the upload arrived.
		assertTrue(avatar, store().files.containsKey(avatar.substring(avatar.indexOf("avatar/"))));

		// A group message arrives first so that clearing has something to remove; the clear takes
		// effect right after confirming.
		EMChatManager.getInstance().receiveMessage(new EMMessage("ixv10002", groupId, new TextMessageBody("hi")));
		info.findViewById(R.id.groupinfo_rl_emptyMsg).performClick();
		confirm();
		assertTrue(EMChatManager.getInstance().getConversation(groupId).getAllMessages().isEmpty());

		// Confirming dissolves the group. Both info and settings finish, the group is gone from
		// the store, and the group list shows its empty view.
		info.findViewById(R.id.groupinfo_btn_back).performClick();
		confirm();
		waitUntil(info::isFinishing);
		assertTrue(settings.isFinishing());
		assertNull(store().findBy("groups", "groupId", groupId));
		MyGroupActivity my = myGroups();
		assertEquals(View.VISIBLE, my.findViewById(R.id.empty_container).getVisibility());
	}

	@Test
	public void memberLeavesTheGroup() throws Exception {
		GroupSettingActivity settings = groupSettings(2, 1);
		String groupId = settings.getIntent().getStringExtra("groupId");
		GroupInfomationActivity info = info(settings);
		// A member cannot rename the group, and the same bottom button leaves it.
		assertFalse(info.findViewById(R.id.groupinfo_rl_groupname).isClickable());
		info.findViewById(R.id.groupinfo_btn_back).performClick();
		waitUntil(info::isFinishing);
		assertTrue(settings.isFinishing());
		// Only the owner, user 2, remains, and the group is gone from the local chat SDK.
		assertEquals(1, members(groupId).size());
		assertEquals("2", members(groupId).get(0).optString("memberid"));
		assertNull(EMGroupManager.getInstance().getGroup(groupId));
	}

	@Test
	public void singleChatSettingsArePinnedQuietClearedAndOpenTheProfile() throws Exception {
		LoginTest.login();
		waitUntil(() -> !ContactDao.getInstance(app()).getContactList().isEmpty());
		ChatActivity chat = chatAndSend(new Intent(app(), ChatActivity.class).putExtra("userId", "ixv10002"), "在吗");
		// The chat's submit view opens the single-chat settings.
		chat.setSubmitListener().performClick();
		Intent intent = started(chat);
		ChatSingleSettingActivity a = open(ChatSingleSettingActivity.class, intent);
		waitUntil(() -> "李娜".equals(text(a, R.id.chatsingle_tv_friendname)));
		// The job line joins company and position with a dash.
		assertEquals("杭州云帆科技有限公司-销售总监", text(a, R.id.chatsingle_tv_jobposition));
		a.findViewById(R.id.chatsingle_rl_stickmsg).performClick();
		waitUntil(() -> checked(a, R.id.chatsingle_cb_stickmsg));
		a.findViewById(R.id.chatsingle_rl_distubingmsg).performClick();
		waitUntil(() -> checked(a, R.id.chatsingle_cb_distubingmsg));
		JSONObject kept = chatSetting("ixv10002");
		assertTrue(kept.optBoolean("up") && kept.optBoolean("interruption"));
		assertTrue(ContactDao.getInstance(app()).getStickMsgList().contains("ixv10002"));
		// Muting a single chat lands in the SDK's list of users with notifications disabled, not
		// in the group no-notify list.
		assertTrue(EMChatManager.getInstance().getChatOptions().getUsersOfNotificationDisabled().contains("ixv10002"));
		HttpUtils.clearCache();
		// After the cache clear and a position change in the store, reopening updates the local
		// contact's job from the backend.
		store().find("users", 2).put("positionName", "销售副总");
		ChatSingleSettingActivity again = open(ChatSingleSettingActivity.class, intent);
		waitUntil(() -> checked(again, R.id.chatsingle_cb_stickmsg) && checked(again, R.id.chatsingle_cb_distubingmsg));
		assertEquals("销售副总", ContactDao.getInstance(app()).getContactInfo("ixv10002").getJob());

		again.findViewById(R.id.chatsingle_rl_emptyMsg).performClick();
		confirm();
		assertTrue(EMChatManager.getInstance().getConversation("ixv10002").getAllMessages().isEmpty());
		again.findViewById(R.id.chatsingle_rl_friendinfo).performClick();
		// The friend-info row opens the profile with the numeric user id.
		assertEquals("2", started(again, PersonDetialActivity.class).getStringExtra("id"));
	}

	@Test
	public void teaHouseListsRoomsRefusesAForbiddenOneAndChatsInAnother() throws Exception {
		// User 1 is blacklisted from the second room before logging in.
		post("/blackList/pullIntoBlackList", "roomId", "room1002", "imid", "ixv10001");
		Main main = LoginTest.login();
		((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(1).performClick();
		ListView rooms = (ListView) main.findViewById(R.id.teaHouseList);
		waitUntil(() -> rooms.getAdapter().getCount() == 2);
		View open = row(main, R.id.teaHouseList, 0), forbidden = row(main, R.id.teaHouseList, 1);
		assertEquals("外贸茶馆", text(open, R.id.chatroom_item_tv_title));
		assertEquals("李娜", text(open, R.id.chatroom_item_tv_owner));
		assertEquals("创业交流", text(forbidden, R.id.chatroom_item_tv_title));
		// The blacklisted room shows the closed status and its own image resource.
		assertEquals("已打烊", text(forbidden, R.id.chatroom_item_tv_status));
		assertEquals(R.drawable.chat_room_2, shadowOf(((ImageView) forbidden.findViewById(R.id.chatroom_item_iv_room)).getDrawable()).getCreatedFromResId());

		forbidden.performClick();
		// Tapping it only toasts and starts nothing. The open room then starts a room chat for its
		// id, with user 1 not its owner.
		assertEquals("您已被该茶馆拉黑", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).peekNextStartedActivity());
		open.performClick();
		Intent intent = started(main);
		assertEquals(3, intent.getIntExtra("chatType", 0));
		assertEquals("room1001", intent.getStringExtra("groupId"));
		assertFalse(intent.getBooleanExtra("isOwner", true));
		ChatActivity chat = chatAndSend(intent, "老板好");
		chat.setSubmitListener().performClick();
		ChatRoomDetailActivity detail = open(ChatRoomDetailActivity.class, started(chat));
		View screen = detail.getWindow().getDecorView();
		// The details load asynchronously, so the owner and the company line (joined without a
		// dash here) are read once the room name shows.
		waitUntil(() -> "外贸茶馆".equals(text(screen, R.id.chatroom_info_tv_roomname)));
		assertEquals("李娜", text(screen, R.id.chatroom_info_tv_owner));
		assertEquals("杭州云帆科技有限公司销售总监", text(screen, R.id.chatroom_info_tv_company));
		screen.findViewById(R.id.chatroom_info_rl_owner).performClick();
		assertEquals("2", started(detail).getStringExtra("id"));
	}
}
