/*
 * Handler for a connection used in two steps: prepareContent before it connects, and handleContent
 * once a 200 or 206 arrives. Its byte counts back a task's progress.
 */
package com.belsanex.ganga.usercenter.http;

import java.net.HttpURLConnection;
import java.net.URL;

public interface IHttpContentHandler {
	public void prepareContent(HttpURLConnection connection, DownloadTaskDefinition taskDef, URL url) throws Exception;
	public void handleContent(HttpURLConnection connection) throws Exception;
	public long getTotalSize();
	public long getCurrentSize();
}
