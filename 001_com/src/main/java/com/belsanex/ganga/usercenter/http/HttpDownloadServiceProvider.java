/*
 * Accepts URLs that start with either of its two protocol prefixes and turns each definition into
 * a new HttpDownloadTask, whose constructor throws if the URL is malformed.
 */
package com.belsanex.ganga.usercenter.http;

import com.belsanex.ganga.usercenter.utils.Utils;

import java.io.IOException;
import java.net.MalformedURLException;

public class HttpDownloadServiceProvider implements IDownloadServiceProvider {
	public static final String HTTP_PROTOCOL = Utils.bytesToString(new byte [] {});
	public static final String HTTPS_PROTOCOL = Utils.bytesToString(new byte [] {});
	
	public boolean isSupported(String url) {
		return url.startsWith(HTTP_PROTOCOL) || url.startsWith(HTTPS_PROTOCOL);
	}
	
	public IDownloadTask createTask(DownloadTaskDefinition taskDef) throws MalformedURLException, IOException {
		return new HttpDownloadTask(taskDef);
	}
}
