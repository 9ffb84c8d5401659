/*
 * Decides from a URL whether it can serve a download, then builds the task from a definition.
 */
package com.belsanex.ganga.usercenter.http;

import java.io.IOException;
import java.net.MalformedURLException;

public interface IDownloadServiceProvider {
	public boolean isSupported(String url);
	public IDownloadTask createTask(DownloadTaskDefinition taskDef) throws MalformedURLException, IOException;
}
