package com.torbero.pwd;

/**
 * Passed to PasswordView.setPasswordType to choose how the password box takes input.
 */
public enum PasswordType {
	/******纯数字密码输入框 */
	NUMBER,
	/*****普通密码输入框 */
	TEXT,
	/******普通可见密码输入框 */
	TEXTVISIBLE,
	/*****登陆密码输入框(默认不显示明文) */
	TEXTWEB,
}
