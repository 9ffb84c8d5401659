/*
 * Copies an HTTP response body into an OutputStream, undoing gzip or deflate encoding when asked,
 * and counts the bytes written. prepareContent runs before the connection is made and reads the
 * decompress and close-stream options from the task definition. handleContent then picks the input
 * stream and copies it through StreamHelper. Progress is published through getTotalSize and
 * getCurrentSize.
 */
package com.belsanex.ganga.usercenter.http;

import com.belsanex.ganga.usercenter.utils.StreamHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public class HttpContentOutputStreamHandler extends AbstractHttpContentHandler {
	private long currentFileSize;
	private OutputStream targetOutputStream;
	private long totalFileSize = -1;
	/**
	 * The constructor value is only a fallback: prepareContent replaces it with PARAM_CLOSE_STREAM
	 * from the definition, passing this value as the default.
	 */
	private boolean closeStream;
	private boolean decompress;
	
	public HttpContentOutputStreamHandler(OutputStream outs, boolean closeStream) {
		this.targetOutputStream = outs;
		this.closeStream = closeStream;
	}
	
	@Override
	public void prepareContent(HttpURLConnection connection, DownloadTaskDefinition taskDef, URL url) throws Exception {
		this.decompress = taskDef.getParameter(DownloadTaskDefinition.PARAM_DECOMPRESS, Boolean.TRUE);
		this.closeStream = taskDef.getParameter(DownloadTaskDefinition.PARAM_CLOSE_STREAM, closeStream);
	}
	
	/**
	 * True when ce is null or differs from all three encoding constants. The comparison is exact
	 * and case-sensitive, unlike handleContent, which trims and lowercases the header first.
	 */
	public boolean isIdentifyContent(String ce) {
		return ce == null || (!ce.equals(GZIP) && !ce.equals(DEFLATE) && !ce.equals(COMPRESS));
	}
	
	@Override 
	public void handleContent(HttpURLConnection connection) throws Exception {
		InputStream ins = null;
		try {
			String contentEncoding = connection.getContentEncoding();
			long contentLength = connection.getContentLength();
			InputStream rawInputStream = connection.getInputStream();
			
			// The connection may already return a decoding stream. It is used as is, so the body
			// is not decoded a second time.
			if (rawInputStream instanceof GZIPInputStream 
					|| rawInputStream.getClass().getName().equals(java_util_zip_DeflaterInputStream)) {
				ins = rawInputStream;
			}
			else if (contentEncoding != null && decompress) {
				// Normalised so that header case and surrounding spaces do not affect matching
				// against the encoding constants.
				contentEncoding = contentEncoding.trim().toLowerCase(Locale.ENGLISH);
				if (contentEncoding.equals(GZIP)) {
					ins = new GZIPInputStream(rawInputStream);
				}
				else if (contentEncoding.equals(DEFLATE)) {
					// The deflate stream class is loaded by name and built through its
					// one-argument InputStream constructor. Any failure there becomes an
					// IOException, which ends this call.
					try {
						@SuppressWarnings("unchecked")
						Class<? extends InputStream> cls = (Class<? extends InputStream>) Class.forName(java_util_zip_DeflaterInputStream);
						Constructor<? extends InputStream> ctor = cls.getConstructor(new Class<?> [] { InputStream.class });
						ins = ctor.newInstance(rawInputStream);
					} catch (Exception e) {
						throw new IOException("");
					}
				}
				else if (contentEncoding.equals(COMPRESS)) { // not support
					throw new IOException("");
				}
			}
			
			// The declared length is used only when nothing decodes the body, because it counts
			// encoded bytes. For example, a gzip body with length 500 takes the else branch,
			// reports a total of -1 and is read to end of stream.
			if (contentLength >= 0 && ins == null) {
				totalFileSize = contentLength;
				StreamHelper.dumpStreamToStream(rawInputStream, contentLength, 
						targetOutputStream, StreamHelper.DEFAULT_BUFFER_SIZE, new StreamHelper.SizeUpdater() {
							public void updateSize(long size) {
								currentFileSize += size;
							}
						});
			}
			else {
				totalFileSize = -1;
				if (ins == null) {
					ins = rawInputStream;
				}
				StreamHelper.dumpStreamToStream(ins, targetOutputStream, StreamHelper.DEFAULT_BUFFER_SIZE, new StreamHelper.SizeUpdater() {
					public void updateSize(long size) {
						currentFileSize += size;
					}
				});
			}
		}
		finally {
			// Closed only when closeStream is set, so a stream the caller still owns stays open.
			if (closeStream && targetOutputStream != null) {
				try { targetOutputStream.close(); } catch (Exception e) {}
			}
			if (ins != null) {
				try { ins.close(); } catch (Exception e) {}
			}
		}
	}
	
	@Override
	public long getTotalSize() {
		return totalFileSize;
	}
	
	@Override
	public long getCurrentSize() {
		return currentFileSize;
	}
}
