// Stand-in for the Easemob chat SDK's MessageBody: the content of a chat message (text or file).
package com.easemob.chat;

public abstract class MessageBody {
}
