/*
 * Static registry that hands out numeric ids for callbacks and keeps each callback with its custom
 * parameters under the same id. Ids come from an AtomicLong, so the first is 1 and none repeat. A
 * null callback gets 0 and stores nothing. Callers remove the callback and its parameters
 * separately.
 */
package com.belsanex.ganga.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 各种回调信息的缓存容器
 */
public class SFCallbackManager {

	/**
	 * Synchronized maps let callbacks be added and removed from several threads.
	 */
	private static Map<Long, SFCallback> callbackMap = Collections.synchronizedMap(new HashMap<Long, SFCallback>());

	private static Map<Long, Object> customParamsMap = Collections.synchronizedMap(new HashMap<Long, Object>());

	private static AtomicLong callbackId = new AtomicLong(0);

	/**
	 * 添加一个新的callback并返回回调id，callback为null时返回0
	 */
	public static long addCallback(SFCallback callback, Object customParams) {
		long id;
		if (callback == null) {

			id = 0;

		} else {

			id = callbackId.incrementAndGet();
			callbackMap.put(id, callback);
			customParamsMap.put(id, customParams);

		}

		return id;
	}

	/**
	 * 移除指定的callback实例
	 */
	public static SFCallback removeCallback(long callbackId) {
		return callbackMap.remove(callbackId);
	}

	/**
	 * 移除暂存的自定义参数
	 */
	public static Object removeCustomParams(long callbackId) {
		return customParamsMap.remove(callbackId);
	}

	/**
	 * 判断指定的callback是否存在，只需提供回调id即可
	 */
	public static boolean isCallbackExist(long callbackId) {
		// Only the callback map is checked, so parameters left behind by a removed callback do not
		// count.
		return callbackMap.containsKey(callbackId);
	}
}
