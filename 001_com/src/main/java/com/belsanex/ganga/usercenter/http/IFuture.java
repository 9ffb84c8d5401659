/*
 * Generic contract whose single method returns a value of type T.
 */
package com.belsanex.ganga.usercenter.http;

public interface IFuture<T> {
	public T waitForComplete();
}
