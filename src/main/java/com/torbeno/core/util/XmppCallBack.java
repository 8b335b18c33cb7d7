package com.torbeno.core.util;

/** Receives the body of every message that arrives over XMPP, one at a time, in order. */
public interface XmppCallBack {
	void callBack(String msg);
}
