/*
 * The password digest sent to the server: the same lowercase hex MD5 of the UTF-8 bytes that
 * UserLoginDialog.MD5 computes, so every path hashes passwords alike.
 */
package com.belsanex.ganga.usercenter.utils;

import com.belsanex.ganga.usercenter.widget.UserLoginDialog;

public class MD5Util {
	public static String MD5(String s) {
		return UserLoginDialog.MD5(s);
	}
}
