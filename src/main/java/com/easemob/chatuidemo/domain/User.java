package com.easemob.chatuidemo.domain;

/**
 * 聊天好友。Only used as the value type of the in-memory contact map.
 */
public class User {
}
