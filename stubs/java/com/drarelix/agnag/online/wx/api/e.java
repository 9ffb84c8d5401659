/*
 * Stand-in for the WeChat plug-in's response handler interface, which is not available here.
 */
package com.drarelix.agnag.online.wx.api;

public interface e {
	void a(a resp);
}
