/*
 * Answer of an extended query, such as the anti-addiction status under the key "result".
 */
package com.belsanex.cn.ganga.helper;

public interface SFExpandListener {
	void onResponse(String key, String value);
}
