/*
 * Runs one conversation: it reads the peer or group id from the intent extras and takes the title
 * from the local ContactDao. It lists every message of the EMConversation in two-line rows and
 * sends plain text. A message listener is added in onCreate and removed in onDestroy, and each
 * incoming message reloads the whole list through refresh. The title-bar button opens a settings
 * screen chosen by chatType, and tapping a file message opens ShowNormalFileActivity with that
 * message's body.
 */
package cn.ixviren.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.base.BaseActivity;
import cn.ixviren.app.bean.Group;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.db.ContactDao;
import com.easemob.exceptions.EaseMobException;
import com.ixviren.util.pinyin.SortModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面：单聊（extra userId 为好友环信id）、群聊（chatType 2）、茶馆（chatType 3），后两者 extra groupId
 */
public class ChatActivity extends BaseActivity {
	/**
	 * Values of the "chatType" extra; any value other than these two, such as 3, takes the
	 * group-id branch and opens ChatRoomDetailActivity from the title-bar button.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	/**
	 * Set to the newest instance in onCreate and nulled in onDestroy, so other code can reach the
	 * open chat screen while it exists.
	 */
	public static Activity activityInstance;

	private int chatType;
	private String toChatId;// 好友环信id或群id
	private EMConversation conversation;
	/**
	 * Replaced wholesale by refresh with the conversation's message list; the adapter and the
	 * item-click handler both read it by position.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;
	private EditText etInput;

	/**
	 * refresh touches the adapter, so the callback hands it to the UI thread instead of calling it
	 * directly.
	 */
	private EMChatManager.MessageListener messageListener = new EMChatManager.MessageListener() {
		@Override
		public void onMessage(EMMessage message) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_layout);
		activityInstance = this;
		// A missing extra defaults to single chat, which then reads "userId" rather than
		// "groupId".
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		ContactDao dao = ContactDao.getInstance(this);
		if (chatType == CHATTYPE_SINGLE) {
			toChatId = getIntent().getStringExtra("userId");
			SortModel friend = dao.getContactInfo(toChatId);
			// Falls back to the raw id as the title when the contact is not in the local database.
			initActionBar(friend == null ? toChatId : friend.getName());
		} else {
			toChatId = getIntent().getStringExtra("groupId");
			Group group = dao.getGroupInfo(toChatId);
			if (group != null) {
				initActionBar(group.getGroupName());
			} else {
				// With no cached group record, the title is a generic label chosen by chatType.
				initActionBar(chatType == CHATTYPE_GROUP ? "群聊" : "茶馆");
			}
		}
		// 标题栏右侧进入本聊天的设置
		initSubmitButton("详情");
		setSubmitListener().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				if (chatType == CHATTYPE_SINGLE) {
					intent = new Intent(ChatActivity.this, ChatSingleSettingActivity.class);
					intent.putExtra("userId", toChatId);
				} else if (chatType == CHATTYPE_GROUP) {
					intent = new Intent(ChatActivity.this, GroupSettingActivity.class);
					intent.putExtra("groupId", toChatId);
				} else {
					intent = new Intent(ChatActivity.this, ChatRoomDetailActivity.class);
					intent.putExtra("groupId", toChatId);
				}
				startActivity(intent);
			}
		});

		// Must be fetched before the first refresh, which reads conversation.
		conversation = EMChatManager.getInstance().getConversation(toChatId);
		ListView listView = (ListView) findViewById(R.id.chat_lv_messages);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 文件消息：下载并打开
				if (messages.get(position).getBody() instanceof FileMessageBody) {
					Intent intent = new Intent(ChatActivity.this, ShowNormalFileActivity.class);
					intent.putExtra("msgbody", (FileMessageBody) messages.get(position).getBody());
					startActivity(intent);
				}
			}
		});
		etInput = (EditText) findViewById(R.id.chat_et_input);
		findViewById(R.id.chat_btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		// Registered only after the adapter exists, because onMessage leads to refresh, which
		// notifies the adapter.
		EMChatManager.getInstance().addMessageListener(messageListener);
		refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EMChatManager.getInstance().removeMessageListener(messageListener);
		activityInstance = null;
	}

	private void sendText() {
		String text = etInput.getText().toString();
		// Whitespace-only input is ignored, but a non-blank message is sent untrimmed, with its
		// leading and trailing spaces kept.
		if (TextUtils.isEmpty(text.trim())) {
			return;
		}
		EMChatManager chatManager = EMChatManager.getInstance();
		try {
			// Sent from the current logged-in user to toChatId with the same constructor for every
			// chatType; the box is cleared only after sendMessage returns without throwing.
			chatManager.sendMessage(new EMMessage(chatManager.getCurrentUser(), toChatId,
					new TextMessageBody(text)));
			etInput.setText("");
			refresh();
		} catch (EaseMobException e) {
			// On failure the text stays in the input box so the user can retry.
			Toast.makeText(this, "发送失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void refresh() {
		messages = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(
						android.R.layout.simple_list_item_2, parent, false);
			}
			EMMessage message = messages.get(position);
			String from = message.getFrom();
			// A null sender counts as someone else's message; the name lookup queries ContactDao
			// on every bind.
			boolean mine = from != null && from.equals(EMChatManager.getInstance().getCurrentUser());
			// 对方的消息：通讯录里有其名字时显示名字，否则显示环信id
			SortModel sender = mine ? null : ContactDao.getInstance(ChatActivity.this).getContactInfo(from);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(
					mine ? "我" : sender == null ? from : sender.getName());
			TextView content = (TextView) convertView.findViewById(android.R.id.text2);
			// File messages show only the file name of the local path, e.g. /sdcard/x/report.pdf
			// shows "[文件] report.pdf"; any other body is cast to TextMessageBody, so only text and
			// file messages are expected here.
			if (message.getBody() instanceof FileMessageBody) {
				content.setText("[文件] " + new File(((FileMessageBody) message.getBody()).getLocalUrl()).getName());
			} else {
				content.setText(((TextMessageBody) message.getBody()).getMessage());
			}
			return convertView;
		}
	}
}
