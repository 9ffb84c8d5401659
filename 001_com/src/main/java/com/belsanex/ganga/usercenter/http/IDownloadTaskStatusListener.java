/*
 * Callback that receives a task, its new status and an extra data value.
 */
package com.belsanex.ganga.usercenter.http;

public interface IDownloadTaskStatusListener {
	public void onDownloadTaskStatusChanged(IDownloadTask task, DownloadTaskStatus status, Object data);
}
