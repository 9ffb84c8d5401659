/*
 * Receives a request's outcome: a success flag, the response as an IPR, and error text.
 */
package com.belsanex.ganga.usercenter.utils;

public interface IHttpListener {
    public void response(boolean issucceed, IPR data, String error);
}
