/*
 * Single-method callback reporting success along with a uid and token.
 */
package com.belsanex.ganga.usercenter.utils;

public interface ThirdLoginCallback {
	public void response(boolean success, String uid, String token);
}
