/*
 * Empty interface declaring no methods or constants.
 */
package com.belsanex.ganga.usercenter.http;

public interface IDownloadService {
}
