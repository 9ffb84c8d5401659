/*
 * Read-only view of a download's total and received byte counts.
 */
package com.belsanex.ganga.usercenter.http;

public interface IDownloadTaskInfo {
	public long getTotalSize();
	public long getCurrentSize();
}
