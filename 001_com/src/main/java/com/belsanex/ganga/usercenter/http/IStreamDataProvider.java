/*
 * Supplies a request body: first its length, where a negative value leaves out Content-Length,
 * then the bytes written into a stream.
 */
package com.belsanex.ganga.usercenter.http;

import java.io.IOException;
import java.io.OutputStream;

public interface IStreamDataProvider {
	public long provideDataLengthToStream();
	public void provideDataToStream(OutputStream outs) throws IOException;
}
