/*
 * Local SQLite cache for a chat client's contacts, groups, the logged-in user's profile and a list
 * of stick-message ids, stored in the four tables that ContactsOpenHelper creates. One shared
 * instance holds a writable database opened once in its constructor. All writes and the group
 * reads go through that handle, while contact, user and stick-message reads ask the helper for a
 * readable one each time. Every public method is synchronized on the instance, and each checks
 * isOpen before touching the database: on a closed database, writes do nothing and reads return an
 * empty list or null. Bulk saves wipe their table first, so each one replaces the table's content
 * with the given list.
 */
package com.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.ixviren.app.bean.Group;

import com.ixviren.util.pinyin.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactDao {
	/**
	 * Lazily created singleton; the context of the first caller decides which helper, and so which
	 * database file, it uses.
	 */
	private static ContactDao dao = null;
	private ContactsOpenHelper dbHelper;
	/**
	 * Writable handle taken once at construction and reused by every write method below.
	 */
	private SQLiteDatabase db;

	private ContactDao(Context context) {
		dbHelper = ContactsOpenHelper.getInstance(context);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Returns the one shared instance, creating it on the first call; later calls ignore their
	 * context argument.
	 */
	public static ContactDao getInstance(Context context) {
		if (dao == null) {
			dao = new ContactDao(context);
		}
		return dao;
	}

	/**
	 * 保存群列表
	 * 
	 */
	public synchronized void saveGroupList(List<Group> groupList) {
		// Deletes every group row before inserting, so the table ends up holding just this list,
		// and an empty list leaves it empty.
		if (db.isOpen()) {
			db.delete(ContactsOpenHelper.GROUP_TABLE_NAME, null, null);
			for (Group group : groupList) {
				ContentValues values = new ContentValues();
				// The table's only key is the autoincrement _id, which is never put here, so
				// replace finds no existing row to match and adds a new row for each group.
				values.put(ContactsOpenHelper.ID, group.getId());
				values.put(ContactsOpenHelper.GROUP_ID, group.getGroupId());
				values.put(ContactsOpenHelper.NUM, group.getNum());
				values.put(ContactsOpenHelper.NAME, group.getGroupName());
				values.put(ContactsOpenHelper.HEAD_PIC, group.getHeadPic());
				// 插入表中
				db.replace(ContactsOpenHelper.GROUP_TABLE_NAME,
						ContactsOpenHelper.ID, values);
			}
		}
	}

	/**
	 * 保存群信息
	 * 
	 */
	public synchronized void saveGroupInfo(Group group) {
		// Inserts without removing any earlier row, so saving the same group twice leaves two
		// rows, and getGroupInfo then reads whichever one the query yields first.
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(ContactsOpenHelper.ID, group.getId());
			values.put(ContactsOpenHelper.GROUP_ID, group.getGroupId());
			values.put(ContactsOpenHelper.NUM, group.getNum());
			values.put(ContactsOpenHelper.NAME, group.getGroupName());
			values.put(ContactsOpenHelper.HEAD_PIC, group.getHeadPic());

			// 插入表中
			db.insert(ContactsOpenHelper.GROUP_TABLE_NAME,
					ContactsOpenHelper.ID, values);
		}
	}

	/**
	 * 删除群
	 * 
	 * @param groupId
	 */
	public synchronized void deleteGroup(String groupId) {
		if (db.isOpen()) {
			// Matches the id column, not groupId, so the argument must be the value stored from
			// Group.getId(); if no row matches, nothing is deleted.
			db.delete(ContactsOpenHelper.GROUP_TABLE_NAME, "id = ?",
					new String[] { groupId });
		}
	}

	/**
	 * 获取群列表
	 * 
	 * @return
	 */
	public synchronized List<Group> getGroupList() {
		List<Group> groupList = new ArrayList<Group>();
		if (db.isOpen()) {
			// The query has no ORDER BY, so rows come back in whatever order SQLite returns them,
			// and each becomes a new Group with all five columns set.
			Cursor cursor = db.rawQuery("select * from "
					+ ContactsOpenHelper.GROUP_TABLE_NAME, null);
			while (cursor.moveToNext()) {
				Group group = new Group();
				//从表中获取数据
				String id = cursor.getString(cursor.getColumnIndex(ContactsOpenHelper.ID));
				String groupId = cursor.getString(cursor.getColumnIndex(ContactsOpenHelper.GROUP_ID));
				String num = cursor.getString(cursor.getColumnIndex(ContactsOpenHelper.NUM));
				String groupName = cursor.getString(cursor.getColumnIndex(ContactsOpenHelper.NAME));
				String headPic = cursor.getString(cursor.getColumnIndex(ContactsOpenHelper.HEAD_PIC));

				group.setId(id);
				group.setGroupId(groupId);
				group.setNum(num);
				group.setGroupName(groupName);
				group.setHeadPic(headPic);

				groupList.add(group);
			}
			cursor.close();
		}
		return groupList;
	}

	/**
	 * 查找群列表信息
	 * 
	 * @param gId
	 *            群id
	 * @return
	 */
	public synchronized Group getGroupInfo(String gId) {
		if (db.isOpen()) {
			// Looks up by groupId, unlike deleteGroup, which uses id; only the first matching row
			// is read, and null is returned when none matches or the database is closed.
			Cursor cursor = db.rawQuery("select * from "
					+ ContactsOpenHelper.GROUP_TABLE_NAME + " where " + ContactsOpenHelper.GROUP_ID + " =?",
					new String[] { gId });
			if (cursor.moveToNext()) {
				Group group = new Group();
				//从表中获取数据
				String id = cursor.getString(cursor.getColumnIndex(ContactsOpenHelper.ID));
				String groupId = cursor.getString(cursor.getColumnIndex(ContactsOpenHelper.GROUP_ID));
				String num = cursor.getString(cursor.getColumnIndex(ContactsOpenHelper.NUM));
				String groupName = cursor.getString(cursor.getColumnIndex(ContactsOpenHelper.NAME));
				String headPic = cursor.getString(cursor.getColumnIndex(ContactsOpenHelper.HEAD_PIC));

				group.setId(id);
				group.setGroupId(groupId);
				group.setNum(num);
				group.setGroupName(groupName);
				group.setHeadPic(headPic);

				// The cursor is closed on both the found and the not-found paths before returning.
				cursor.close();
				return group;
			}
			cursor.close();
		}
		return null;
	}

	/**
	 * 修改群信息
	 * 
	 * @param group
	 */
	public synchronized void updateGroupInfo(Group group) {
		// A null group is ignored; otherwise every column, including id, is overwritten on all
		// rows whose groupId equals group.getGroupId().
		if (group != null) {
			ContentValues values = new ContentValues();
			values.put(ContactsOpenHelper.ID, group.getId());
			values.put(ContactsOpenHelper.GROUP_ID, group.getGroupId());
			values.put(ContactsOpenHelper.NUM, group.getNum());
			values.put(ContactsOpenHelper.NAME, group.getGroupName());
			values.put(ContactsOpenHelper.HEAD_PIC, group.getHeadPic());

			if (db.isOpen()) {
				db.update(ContactsOpenHelper.GROUP_TABLE_NAME, values,
						ContactsOpenHelper.GROUP_ID + " = ?",
						new String[] {group.getGroupId() });
			}
		}
	}

	/**
	 * 保存好友list
	 */
	public synchronized void saveContactList(List<SortModel> contactList) {
		if (db.isOpen()) {
			// Clears all contacts first, so afterwards the table holds only this list.
			db.delete(ContactsOpenHelper.CONTACT_TABLE_NAME, null, null);
			for (SortModel user : contactList) {
				ContentValues values = new ContentValues();
				values.put(ContactsOpenHelper.USER_ID, user.getUserId());
				// EMId and name are left out when null, so those columns stay NULL, while headPic,
				// company and job are stored as "" instead.
				if (user.getEMId() != null) {
					values.put(ContactsOpenHelper.EM_ID, user.getEMId());
				}
				if (user.getName() != null) {
					values.put(ContactsOpenHelper.NAME, user.getName());
				}
				values.put(ContactsOpenHelper.HEAD_PIC,
						user.getHeadPic() == null ? "" : user.getHeadPic());
				values.put(ContactsOpenHelper.COMPANY,
						user.getCompany() == null ? "" : user.getCompany());
				values.put(ContactsOpenHelper.JOB, user.getJob() == null ? ""
						: user.getJob());
				// Logs the database file path once for every contact in the list.
				Log.i("tag", db.getPath() == null ? "没有创建" : db.getPath());
				// 存在table联系人表
				long rowId = db.insert(ContactsOpenHelper.CONTACT_TABLE_NAME,
						null, values);

				// insert returns the new row id, or -1 when the row could not be written.
				Log.i("tag", "insert result = " + rowId);
			}
		}
	}

	/**
	 * 获取好友userName
	 */
	public synchronized Map<String, SortModel> getContactListName() {
		// Uses a readable handle from the helper, not the shared writable field.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, SortModel> users = new HashMap<String, SortModel>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from "
					+ ContactsOpenHelper.CONTACT_TABLE_NAME, null);

			while (cursor.moveToNext()) {
				SortModel sort = new SortModel();
				// 1从表中获取数据
				String userId = cursor.getString(cursor
						.getColumnIndex(ContactsOpenHelper.USER_ID));
				String emId = cursor.getString(cursor
						.getColumnIndex(ContactsOpenHelper.EM_ID));
				String name = cursor.getString(cursor
						.getColumnIndex(ContactsOpenHelper.NAME));
				String headPic = cursor.getString(cursor
						.getColumnIndex(ContactsOpenHelper.HEAD_PIC));
				String com = cursor.getString(cursor
						.getColumnIndex(ContactsOpenHelper.COMPANY));
				String job = cursor
						.getString(cursor.getColumnIndex(ContactsOpenHelper.JOB));
				// 2数据封装
				sort.setUserId(userId);
				sort.setEMId(emId);
				sort.setName(name);
				sort.setHeadPic(headPic);
				sort.setCompany(com);
				sort.setJob(job);
				// Keyed by EMId, so two rows with the same EMId leave only the later one, and a
				// NULL EMId becomes a null key, which HashMap accepts. Example: rows (u1, "e1")
				// then (u2, "e1") give a one-entry map holding u2.
				users.put(emId, sort);
			}
			cursor.close();
		}
		return users;
	}

	/**
	 * 获取好友列表
	 */
	public synchronized List<SortModel> getContactList() {
		// Uses the same column mapping as getContactListName, but keeps every row in a list, so
		// duplicates survive and the order follows the query result.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<SortModel> users = new ArrayList<SortModel>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from "
					+ ContactsOpenHelper.CONTACT_TABLE_NAME, null);
			// Logs the row count before reading.
			Log.i("tag", "cursor size = " + cursor.getCount());
			while (cursor.moveToNext()) {
				SortModel sort = new SortModel();
				// 1从表中获取数据
				String userId = cursor.getString(cursor
						.getColumnIndex(ContactsOpenHelper.USER_ID));
				String emId = cursor.getString(cursor
						.getColumnIndex(ContactsOpenHelper.EM_ID));
				String name = cursor.getString(cursor
						.getColumnIndex(ContactsOpenHelper.NAME));
				String headPic = cursor.getString(cursor
						.getColumnIndex(ContactsOpenHelper.HEAD_PIC));
				String com = cursor.getString(cursor
						.getColumnIndex(ContactsOpenHelper.COMPANY));
				String job = cursor
						.getString(cursor.getColumnIndex(ContactsOpenHelper.JOB));
				// 2数据封装
				sort.setUserId(userId);
				sort.setEMId(emId);
				sort.setName(name);
				sort.setHeadPic(headPic);
				sort.setCompany(com);
				sort.setJob(job);
				users.add(sort);
			}
			cursor.close();
		}
		return users;
	}

	/**
	 * 查找好友信息
	 * 
	 * @param emId 好友的环信id
	 * @return
	 */
	public synchronized SortModel getContactInfo(String emId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			// Matches on EMId; only the first matching row is returned, and null is returned when
			// there is none or the database is closed.
			Cursor cursor = db.rawQuery("select * from "
					+ ContactsOpenHelper.CONTACT_TABLE_NAME + " where "
					+ ContactsOpenHelper.EM_ID + " =?", new String[] { emId });
			if (cursor.moveToNext()) {
				// 1从表中获取数据
				String userId = cursor.getString(cursor
						.getColumnIndex(ContactsOpenHelper.USER_ID));
				String EMId = cursor.getString(cursor
						.getColumnIndex(ContactsOpenHelper.EM_ID));
				String name = cursor.getString(cursor
						.getColumnIndex(ContactsOpenHelper.NAME));
				String headPic = cursor.getString(cursor
						.getColumnIndex(ContactsOpenHelper.HEAD_PIC));
				String com = cursor.getString(cursor
						.getColumnIndex(ContactsOpenHelper.COMPANY));
				String job = cursor
						.getString(cursor.getColumnIndex(ContactsOpenHelper.JOB));
				// 2数据封装
				SortModel sort = new SortModel();
				sort.setUserId(userId);
				sort.setEMId(EMId);
				sort.setName(name);
				sort.setHeadPic(headPic);
				sort.setCompany(com);
				sort.setJob(job);
				cursor.close();
				return sort;
			}
			cursor.close();
		}
		return null;
	}

	/**
	 * 删除一个好友
	 * 
	 * @param userId
	 */
	public synchronized void deleteContact(String userId) {
		if (db.isOpen()) {
			// Removes every row whose userId matches, whatever EMId it has.
			db.delete(ContactsOpenHelper.CONTACT_TABLE_NAME, "userId = ?",
					new String[] { userId });
		}
	}

	/**
	 * 保存一个好友
	 * 
	 * @param user
	 */
	public synchronized void saveContact(SortModel user) {
		// Unlike saveContactList, a null name is stored as "", and existing rows are kept, so
		// saving a contact that is already present adds a second row. A null user raises a
		// NullPointerException at the first getter, before the isOpen check.
		ContentValues values = new ContentValues();
		values.put(ContactsOpenHelper.USER_ID, user.getUserId());
		values.put(ContactsOpenHelper.EM_ID, user.getEMId());
		values.put(ContactsOpenHelper.NAME, user.getName() == null ? ""
				: user.getName());
		values.put(ContactsOpenHelper.HEAD_PIC,
				user.getHeadPic() == null ? "" : user.getHeadPic());
		values.put(ContactsOpenHelper.COMPANY,
				user.getCompany() == null ? "" : user.getCompany());
		values.put(ContactsOpenHelper.JOB, user.getJob() == null ? ""
				: user.getJob());
		if (db.isOpen()) {
			db.insert(ContactsOpenHelper.CONTACT_TABLE_NAME, null, values);
		}
	}

	/**
	 * 修改好友
	 * 
	 * @param user
	 */
	public synchronized void updateContact(SortModel user) {
		// A null user does nothing; otherwise rows are matched by userId, and the new values,
		// including EMId, overwrite every matching row.
		if (user != null) {
			ContentValues values = new ContentValues();
			values.put(ContactsOpenHelper.USER_ID, user.getUserId());
			values.put(ContactsOpenHelper.EM_ID, user.getEMId());
			values.put(ContactsOpenHelper.NAME, user.getName() == null ? ""
					: user.getName());
			values.put(ContactsOpenHelper.HEAD_PIC,
					user.getHeadPic() == null ? "" : user.getHeadPic());
			values.put(ContactsOpenHelper.COMPANY,
					user.getCompany() == null ? "" : user.getCompany());
			values.put(ContactsOpenHelper.JOB,
					user.getJob() == null ? "" : user.getJob());
			if (db.isOpen()) {
				db.update(ContactsOpenHelper.CONTACT_TABLE_NAME, values,
						ContactsOpenHelper.USER_ID + " = ?",
						new String[] { user.getUserId() });
			}
		}
	}

	/**
	 * 保存登录用户的信息
	 * 
	 * @param user
	 */
	public synchronized void saveUserInfo(SortModel user) {
		// Writes to the users table, not contact; each call inserts a new row, so repeated saves
		// for one account leave several rows, of which getUserInfo reads the first match by EMId.
		if (user != null) {
			ContentValues values = new ContentValues();

			values.put(ContactsOpenHelper.USER_ID, user.getUserId());
			values.put(ContactsOpenHelper.EM_ID, user.getEMId());
			values.put(ContactsOpenHelper.NAME, user.getName() == null ? ""
					: user.getName());
			values.put(ContactsOpenHelper.HEAD_PIC,
					user.getHeadPic() == null ? "" : user.getHeadPic());
			values.put(ContactsOpenHelper.COMPANY,
					user.getCompany() == null ? "" : user.getCompany());
			values.put(ContactsOpenHelper.JOB, user.getJob() == null ? ""
					: user.getJob());
			// 插入表中
			if (db.isOpen()) {
				db.insert(ContactsOpenHelper.USERS_TABLE_NAME, null, values);
			}
		}
	}

	/**
	 * 更新登录用户的信息
	 * 
	 * @param user
	 */
	public synchronized void updateUserInfo(SortModel user) {
		if (user != null) {
			ContentValues values = new ContentValues();

			values.put(ContactsOpenHelper.USER_ID, user.getUserId());
			values.put(ContactsOpenHelper.EM_ID, user.getEMId());
			values.put(ContactsOpenHelper.NAME, user.getName() == null ? ""
					: user.getName());
			values.put(ContactsOpenHelper.HEAD_PIC,
					user.getHeadPic() == null ? "" : user.getHeadPic());
			values.put(ContactsOpenHelper.COMPANY,
					user.getCompany() == null ? "" : user.getCompany());
			values.put(ContactsOpenHelper.JOB, user.getJob() == null ? ""
					: user.getJob());
			if (db.isOpen()) {
				// Matches by EMId here, while updateContact matches by userId.
				db.update(ContactsOpenHelper.USERS_TABLE_NAME, values,
						ContactsOpenHelper.EM_ID + " = ?",
						new String[] { user.getEMId() });
			}
		}
	}

	/**
	 * 查找用户信息
	 * 
	 * @param emId
	 * @return
	 */
	public synchronized SortModel getUserInfo(String emId) {
		// Reads only the first row whose EMId matches; the cursor is closed before the model is
		// built, since all values are already held in locals.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from "
					+ ContactsOpenHelper.USERS_TABLE_NAME + " where "
					+ ContactsOpenHelper.EM_ID + " =?", new String[] { emId });

			if (cursor.moveToNext()) {
				// 1从表中获取数据
				String userId = cursor.getString(cursor
						.getColumnIndex(ContactsOpenHelper.USER_ID));
				String EMId = cursor.getString(cursor
						.getColumnIndex(ContactsOpenHelper.EM_ID));
				String name = cursor.getString(cursor
						.getColumnIndex(ContactsOpenHelper.NAME));
				String headPic = cursor.getString(cursor
						.getColumnIndex(ContactsOpenHelper.HEAD_PIC));
				String com = cursor.getString(cursor
						.getColumnIndex(ContactsOpenHelper.COMPANY));
				String job = cursor
						.getString(cursor.getColumnIndex(ContactsOpenHelper.JOB));
				cursor.close();
				// 2数据封装
				SortModel sort = new SortModel();
				sort.setUserId(userId);
				sort.setEMId(EMId);
				sort.setName(name);
				sort.setHeadPic(headPic);
				sort.setCompany(com);
				sort.setJob(job);
				return sort;
			}
			cursor.close();
		}
		return null;
	}

	/**
	 * 保存默认关注消息
	 * 
	 * @param stickmsg_id
	 */
	public synchronized void saveStickMsg(String stickmsg_id) {
		// A null id is skipped, and the id is appended without removing an equal one that is
		// already stored.
		if (stickmsg_id != null) {
			ContentValues values = new ContentValues();
			values.put(ContactsOpenHelper.STICKMSG_ID, stickmsg_id);
			// 插入表中
			if (db.isOpen()) {
				db.insert(ContactsOpenHelper.STICKMSG_TABLE_NAME, null, values);
			}
		}
	}

	/**
	 * 保存默认关注消息列表
	 */
	public synchronized void saveStickMsgList(List<String> stickmsgList) {
		if (db.isOpen()) {
			// Wipes the table first, so afterwards it holds exactly this list, inserted in the
			// order given.
			db.delete(ContactsOpenHelper.STICKMSG_TABLE_NAME, null, null);
			for (String stickmsg_id : stickmsgList) {
				ContentValues values = new ContentValues();
				values.put(ContactsOpenHelper.STICKMSG_ID, stickmsg_id);
				// 插入表中
				db.insert(ContactsOpenHelper.STICKMSG_TABLE_NAME, null, values);
			}
		}
	}

	/**
	 * 删除默认关注消息
	 * 
	 * @param stickmsg_id
	 */
	public synchronized void deleteStickMsg(String stickmsg_id) {
		if (db.isOpen()) {
			// Deletes every row with this id, so duplicates added by saveStickMsg are all removed.
			db.delete(ContactsOpenHelper.STICKMSG_TABLE_NAME, "stickmsg_id = ?",
					new String[] { stickmsg_id });
		}
	}

	/**
	 * 获取默认关注消息列表
	 */
	public synchronized List<String> getStickMsgList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<String> stickmsgList = new ArrayList<String>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from "
					+ ContactsOpenHelper.STICKMSG_TABLE_NAME, null);
			Log.i("tag", "cursor size = " + cursor.getCount());
			while (cursor.moveToNext()) {
				String stickmsg_id = cursor.getString(cursor
						.getColumnIndex(ContactsOpenHelper.STICKMSG_ID));
				stickmsgList.add(stickmsg_id);
			}
			cursor.close();
		}
		if (stickmsgList != null) {
			// Reverses the query order, so rows returned as a, b, c come back as c, b, a; when the
			// rows arrive in insertion order, the newest id comes first.
			Collections.reverse(stickmsgList); // 倒序排列
		}
		return stickmsgList;
	}

}
