/*
 * Creates and opens the SQLite file behind ContactDao. The file name is the id from
 * HXSDKHelper.getInstance().getHXId() followed by "contact.db", fixed when the single helper
 * instance is built. onCreate makes four tables (contact, groups, users, stickmsg), each with an
 * autoincrement _id plus text columns named by the public constants that ContactDao uses. closeDB
 * closes the database and drops the instance, so the next getInstance builds a fresh helper whose
 * file name uses the id current at that time.
 */
package com.easemob.chatuidemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.applib.controller.HXSDKHelper;

public class ContactsOpenHelper extends SQLiteOpenHelper {
	// 数据表名
	public static final String CONTACT_TABLE_NAME = "contact";
	public static final String GROUP_TABLE_NAME = "groups";
	public static final String USERS_TABLE_NAME = "users";
	public static final String STICKMSG_TABLE_NAME = "stickmsg";

	// 数据表的字段
	// 用户
	public static final String EM_ID = "EMId";
	public static final String USER_ID = "userId";
	public static final String NAME = "name";
	public static final String HEAD_PIC = "headPic";
	public static final String COMPANY = "company";
	public static final String JOB = "job";
	// 群
	public static final String GROUP_ID = "groupId";
	public static final String ID = "id";
	public static final String NUM = "num";
	// 默认关注消息
	public static final String STICKMSG_ID = "stickmsg_id";

	/**
	 * Schema version passed to SQLiteOpenHelper; raising it makes SQLiteOpenHelper call onUpgrade,
	 * which here leaves the tables unchanged.
	 */
	private static final int CONTACT_VERSION = 1;

	private static ContactsOpenHelper instance;

	// 创建一张好友信息的表（表1）
	private static final String CONTACT_TABLE_CREATE = "CREATE TABLE "
			/************** 表1名 ****************/
			+ CONTACT_TABLE_NAME
			+ " (_id integer primary key autoincrement, "
			+ HEAD_PIC
			+ " varchar(100), "
			+ EM_ID
			+ " varchar(20), "
			+ NAME
			+ " varchar(20), "
			+ JOB
			+ " varchar(20), "
			+ COMPANY
			+ " varchar(20), "
			+ USER_ID + " varchar(20))";

	// 创建一张群聊信息的表（表2）
	private static final String GROUP_TABLE_CREATE = "CREATE TABLE "
			/***************** 表二 *******************/
			+ GROUP_TABLE_NAME
			+ " ( _id integer primary key autoincrement, "
			+ HEAD_PIC
			+ " varchar(100), "
			+ ID
			+ " varchar(20), "
			+ NAME
			+ " varchar(20), "
			+ NUM
			+ " varchar(20), "
			+ GROUP_ID
			+ " varchar(20))";

	// 创建一张用户信息的表（表3）
	private static final String USERS_TABLE_CREATE = "CREATE TABLE "
			/************************ 表3 ************************/
			+ USERS_TABLE_NAME
			+ " (_id integer primary key autoincrement, "
			+ HEAD_PIC
			+ " varchar(100), "
			+ EM_ID
			+ " varchar(20), "
			+ NAME
			+ " varchar(20), "
			+ JOB
			+ " varchar(20), "
			+ COMPANY
			+ " varchar(20), "
			+ USER_ID + " varchar(20))";

	// 创建一张固定消息的表（表4）
	private static final String STICKMSG_TABLE_CREATE = "CREATE TABLE "
			/************************ 表4 ******************************/
			+ STICKMSG_TABLE_NAME
			+ " (_id integer primary key autoincrement, "
			+ STICKMSG_ID + " varchar(40))";

	private ContactsOpenHelper(Context context) {
		super(context, getUserDatabaseName(), null, CONTACT_VERSION);
	}

	public static ContactsOpenHelper getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, not the caller's, so the long-lived singleton holds
			// no reference to a shorter-lived component such as an activity.
			instance = new ContactsOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	private static String getUserDatabaseName() {
		// The id is read only when a helper is constructed, so the file name changes only after
		// closeDB has cleared the instance.
		return HXSDKHelper.getInstance().getHXId() + "contact.db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CONTACT_TABLE_CREATE);
		db.execSQL(GROUP_TABLE_CREATE);
		db.execSQL(USERS_TABLE_CREATE);
		db.execSQL(STICKMSG_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void closeDB() {
		if (instance != null) {
			try {
				// getWritableDatabase may open or create the file just so it can be closed; any
				// error is printed, and the instance is cleared in either case.
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = null;
		}
	}

}
