/*
 * Central table of server endpoints, intent extra keys, cache names, storage paths and message
 * attribute names used across the app. Most endpoint strings are format templates: each %d must be
 * filled with an integer and each %s with any value, through String.format, in the order they
 * appear. Others end in a slash and expect a path segment appended after them. Constants built as
 * BaseUrl + suffix follow BaseUrl when it changes. Endpoints written out as full literals, and
 * everything on the ImageUrl root, do not.
 */
package com.ixviren.util;

import android.os.Environment;

public class Contansts {
	/**
	 * Key names for passing a page address and its title between screens, not URLs themselves.
	 */
	public static final String EXTRA_KEY_URL = "EXTRA_KEY_BaseUrl";
	public static final String EXTRA_KEY_TITLE = "EXTRA_KEY_TITLE";// 标题

	/**
	 * Names of cache stores, not paths or endpoints.
	 */
	public static final String JSONCACHE = "jsonCache";
	public static final String BASEBOSSCACHE = "BossCache";
	/**
	 * This block spells out its host in full rather than building on BaseUrl, so changing BaseUrl
	 * leaves these endpoints where they are.
	 */
	public static final String IGNORETASK = "http://203.0.113.1:8080/taskCenter/insertTaskIgnore";
	public static final String GETREWARDS = "http://203.0.113.1:8080/taskCenter/receiveScore";
	/**
	 * Takes two integers, for example String.format(DELETETAGMEMBER, 3, 7) fills the two segments
	 * with 3 and 7 in that order. Passing a String for a %d throws
	 * IllegalFormatConversionException.
	 */
	public static final String DELETETAGMEMBER = "http://203.0.113.1:8080/userTagCenter/deleteTagUser/%d/%d";
	public static final String ADDTAGMEMBER = "http://203.0.113.1:8080/userTagCenter/insertUserTagRelationList";
	public static final String DELETETAG = "http://203.0.113.1:8080/userTagCenter/deleteUserTag/%d";
	public static final String DELETEPERSONGRESS = "http://203.0.113.1:8080/forwardCenter/deletePost/%d";
	public static final String JOBLIST = "http://203.0.113.1:8080/dict/getPosition";
	public static final String GETINDUSTROY = "http://203.0.113.1:8080/dict/getIndustry";
	/**
	 * TASKNUMBER and TASKLIST each take one integer.
	 */
	public static final String TASKNUMBER = "http://203.0.113.1:8080/taskCenter/todoListSize/%d";
	public static final String TASKLIST = "http://203.0.113.1:8080/taskCenter/getTaskList/%d";
	public static final String DEFALTCOMPANY = "http://203.0.113.1:8080/company/setDefault/%d/%d";
	public static final String DELETECOMPANY = "http://203.0.113.1:8080/company/delete/%d";
	public static final String COMMENT = "http://203.0.113.1:8080/forwardCenter/insertReviewForward";
	public static final String PRIMISE = "http://203.0.113.1:8080/forwardCenter/insertUpVoteForward";
	public static final String ADDCOLLECT = "http://203.0.113.1:8080/forwardCenter//insertCollect";
	public static final String DELETECOLLECT = "http://203.0.113.1:8080/forwardCenter/deleteCollect/%d";
	public static final String ADVICE = "http://203.0.113.1:8080/userCenter/insertUserOpinion";
	public static final String ADDTAG = "http://203.0.113.1:8080/userTagCenter/insertUserTagForOnceStep";
	public static final String DELETEFRIEND = "http://203.0.113.1:8080/friendCenter/deleteFriend";
	public static final String PROGRESSDETIAL = "http://203.0.113.1:8080/forwardCenter//getForwardInfo/%d/%d";
	public static final String JINBUQUANLIST = "http://203.0.113.1:8080/forwardCenter/getForwardInfoList/%d/%d";
	public static final String PERSONPROGRESS = "http://203.0.113.1:8080/forwardCenter/getForwardInfoListForSelf/%d/%d";
	/**
	 * Takes three integers, filled left to right.
	 */
	public static final String TAGPROGRESSLIST = "http://203.0.113.1:8080/forwardCenter/getForwardListForTagId/%d/%d/%d";
	public static final String TAGLIST = "http://203.0.113.1:8080/userTagCenter/getUserTagList/%d";
	public static final String ADDCOMPANY = "http://203.0.113.1:8080/company";
	public static final String OLDPHONENUMBER = "http://203.0.113.1:8080/account/verifyPhoneNum";
	public static final String GETINVITE = "http://203.0.113.1:8080/userCenter/assignInvitationCode";
	public static final String GETINVITEMEBER = "http://203.0.113.1:8080/userCenter/selectCodeByUserId/%d";
	public static final String TAGMEMBER = "http://203.0.113.1:8080/userTagCenter/getTagUserList/%d/%d";
	public static final String ASKURL = "http://203.0.113.1:8080/news/%d";
	public static final String PUBLISH = "http://203.0.113.1:8080/forwardCenter/insertForward";
	/**
	 * Unlike OLDPHONENUMBER above, this template has a %s segment and so needs one argument.
	 */
	public static final String OLDVERCODE = "http://203.0.113.1:8080/account/verifyPhoneNum/%s";
	/**
	 * Uses the same server root as ImageUrl, written out in full, so it does not follow ImageUrl
	 * if that changes.
	 */
	public static final String UPLOADCHECK = "http://203.0.113.1:8090/FileUpload/upload/company";
	public static final String BaseUrl = "http://203.0.113.1:8080/";// 主接口公用URL
	/**
	 * Alternative server root. None of the constants in this class are built from it.
	 */
	public static final String BaseUrlTest1 = "http://203.0.113.2:8080/";// 主接口公用URL测试
	/**
	 * Takes an integer and then a string, for example String.format(ZXingCodeUrl, 5, "abc")
	 * appends qrcode/5/abc to BaseUrl.
	 */
	public static final String ZXingCodeUrl = BaseUrl + "qrcode/%d/%s";
	/**
	 * Separate server root for uploads. UPLOADAVATAR and UPLOADPOST are built from it rather than
	 * from BaseUrl.
	 */
	public static final String ImageUrl = "http://203.0.113.1:8090/";
	public static final String VERSON = BaseUrl + "version/2";
	public static final String SELFURL = BaseUrl + "userCenter/getUserInfo/%d";
	public static final String COMPANYLIST = BaseUrl + "company/user/%d";
	/**
	 * Takes a %s, so the id can be passed as either a string or a number.
	 */
	public static final String COMPANYMESSAGE = BaseUrl + "company/%s";
	public static final String FRIENDMESSAGE = BaseUrl
			+ "friendCenter/getFriendInfo/%d/%d";
	/**
	 * A plain key, not a URL.
	 */
	public static final String USERMESSAGE = "user";
	public static final String UPDATEUSER = BaseUrl
			+ "userCenter/updateUserInfo";
	public static final String COLLECT = BaseUrl
			+ "forwardCenter/getCollectList/%d/%d";

	public static final String UPLOADAVATAR = ImageUrl
			+ "FileUpload/upload/avatar";
	public static final String UPLOADPOST = ImageUrl
			+ "FileUpload/upload/post";
	public static final String UPDATEPASSWORD = BaseUrl + "account/resetPwd";
	public static final String UPDATEPHONE = BaseUrl + "account/modifyPhoneNum";

	/**
	 * Built once when the class loads, from the external storage directory at that moment. It ends
	 * with a slash so a file name can be appended directly.
	 */
	public static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/"
			+ "qjbFile" + "/" + "userPic" + "/";// 用户图片的存储路径

	/**
	 * 手机登录URL
	 */
	public static final String loginUrl = BaseUrl + "account/signIn";
	/**
	 * This group of sign-up endpoints ends in a slash. The caller appends the invitation code,
	 * phone number or similar segment.
	 */
	public static final String registRequestCodeUrl = BaseUrl
			+ "account/verifyInvitation/";
	public static final String registGetTestCodeUrl = BaseUrl
			+ "account/getRandomCode/";
	public static final String registTestCodeUrl = BaseUrl
			+ "account/verify/";
	public static final String registSetPassword = BaseUrl
			+ "account/signUp";
	public static final String registCertification = BaseUrl
			+ "account/validate";
	public static final String chatAddFriendUrl = BaseUrl
			+ "friendCenter/insertFriend";

	public static final String UPDATEREMARK = BaseUrl
			+ "friendCenter/remark";
	/**
	 * ChatRoomInfoUrl and ChatRoomListUrl are prefixes expecting an id appended after the slash.
	 */
	public static final String ChatRoomInfoUrl = BaseUrl
			+ "chatRoom/";
	public static final String ChatRoomListUrl = BaseUrl
			+ "chatRoom/userId/";

	public static final String ChatRoomPullBlack = BaseUrl
			+ "blackList/pullIntoBlackList";

	/**
	 * Each of these prefixes ends in a slash and expects an id or key appended.
	 */
	public static final String ContactBasicInfoUrl = BaseUrl
			+ "member/";
	public static final String ChatStickMsgUrl = BaseUrl
			+ "group/getSetting/";
	public static final String ChatSingleSettingUrl = BaseUrl
			+ "friendCenter/getFriend/";
	public static final String ChatSingleStateUrl = BaseUrl
			+ "friendCenter/setting";

	/**
	 * The group endpoints ending in a slash take an id appended. The others are used as they
	 * stand.
	 */
	public static final String GroupBasicInfoUrl = BaseUrl
			+ "group/groupInfo/";
	public static final String GroupSettingInfoUrl = BaseUrl
			+ "group/";
	public static final String GroupStateUrl = BaseUrl
			+ "group/setting";
	public static final String GroupCreatUrl = BaseUrl
			+ "/group";
	public static final String GroupUpdateInfoUrl = BaseUrl
			+ "/group";
	public static final String GroupMembersInvitedUrl = BaseUrl
			+ "group/getReadyMembers/";
	public static final String GroupExitUrl = BaseUrl
			+ "group/removeMembers";
	public static final String GroupMembersAddUrl = BaseUrl
			+ "group/addMember";
	public static final String GroupSetManagerUrl = BaseUrl
			+ "group/asManager";
	public static final String GroupDeleteUrl = BaseUrl
			+ "group/delete";

	public static final String MeContactListUrl = BaseUrl
			+ "friendCenter/getFriendList/";
	public static final String MeContactSQLUrl = BaseUrl
			+ "friendCenter/setOutOfDay/";
	/**
	 * Fixed item identifiers for chat list entries, distinct from any endpoint.
	 */
	public final static String CHAT_ROOM = "item_chatroom";
	public final static String CHAT_ROBOT = "item_robots";


	public final static String NEW_FRIENDS_USERNAME = "item_new_friends";
	public final static String GROUP_USERNAME = "item_groups";

	public static final String MeNotificationUrl = BaseUrl
			+ "friendCenter/getVerification/";
	public static final String MeFriendAcceptUrl = BaseUrl
			+ "friendCenter/updateFriend";

	public static final String MeMyGroup = BaseUrl
			+ "group/user/";

	/**
	 * Marker string for the account-removed state, used as a key rather than shown text.
	 */
	public static final String ACCOUNT_REMOVED = "account_removed";

	/**
	 * 返回值常量：result=1
	 */
	public static final int RESULT_OK = 1;

	/** 消息扩展属性：是否是Voip通话 */
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

	/** 消息扩展属性：是否是视频通话 */
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

	/** 消息扩展属性：是否是机器人消息 */
	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
}
