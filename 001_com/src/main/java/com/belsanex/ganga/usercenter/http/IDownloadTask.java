/*
 * Contract for a controllable download: start, stop or cancel it, read its status and byte counts,
 * and query response details by key. The four HTTP_ constants name the predefined keys that
 * getResponse understands.
 */
package com.belsanex.ganga.usercenter.http;

import com.belsanex.ganga.usercenter.utils.Utils;

public interface IDownloadTask {
	public static final String HTTP_RESPONSE_CODE = Utils.bytesToString(new byte [] {});
	public static final String HTTP_CONTENT_TYPE = Utils.bytesToString(new byte [] {});
	public static final String HTTP_CONTENT_ENCODING = Utils.bytesToString(new byte [] {});
	public static final String HTTP_LAST_MODIFIED = Utils.bytesToString(new byte [] {});
	
	public DownloadTaskStatus getStatus();
	public void start();
	public DownloadTaskFuture startForsFuture();
	public void stop();
	public void cancel(boolean removeFile);
	public long getTotalSize();
	public long getCurrentSize();
	public <T> T getResponse(String type);
}
