/*
 * Shared constants: the key strings for stored user details and a token, and the integer codes
 * that mark an outgoing request as plain text, containing an image, or a recommend request with an
 * image.
 */
package com.ixviren.util.url;

public class Constants {
	
	//用户信息的存储key值
	public static final String USERNICKNAME = "userNickName";
	public static final String USERREALLYNAME = "reallyName";
	public static final String USERSEX = "userSex";
	public static final String USER_NAME = "userName";
	public static final String USERPASS = "userPass";
	public static final String LASTUSER_ID = "last_userID";//上次登录的user_id
	public static final String USERLASTTIME = "lastTime";
	
	
	// 用以标识发送的请求类型为TEXT, 上传的是纯文本
	public static final int REQUEST_TYPE_TEXT = 100;

	//用以标识发送的请求类型为IMAGE，上传的包含有图片
	public static final int REQUEST_TYPE_IMAGE = 200;
	
	//标识发送的请求类型为recommend， 上传的包含有图片
	public static final int REQUEST_TYPE_RECOMMEND_IMAGE = 201;
	
	
	public static final String TOKEN = "Token";
	
}
