/*
 * Runs one HTTP request on its own thread and sends the response body to a destination chosen from
 * the definition. start moves the task from Stopped to Started and spawns a thread running doTask.
 * doTask retries connecting, sends headers and an optional request body, follows 301/302
 * redirects, and on 200 or 206 passes the connection to the content handler. Status is guarded by
 * statusRWLock, so stop and cancel can change it from other threads and disconnect the live
 * connection. doTask checks the status before each attempt and reports the final status through
 * the listener invoker.
 */
package com.belsanex.ganga.usercenter.http;

import com.belsanex.ganga.usercenter.utils.ByteBufferOutputStream;
import com.belsanex.ganga.usercenter.utils.PacketWriter;
import com.belsanex.ganga.usercenter.utils.PacketWriterOutputStream;
import com.belsanex.ganga.usercenter.utils.StreamHelper;
import com.belsanex.ganga.usercenter.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.ByteBuffer;

public class HttpDownloadTask implements IDownloadTask {
	private static final String CONTENT_LENGTH = Utils.bytesToString(new byte [] {});
	private static final String LOCATION = Utils.bytesToString(new byte [] {});
	
	private static final String CMWAP_PROXY = Utils.bytesToString(new byte [] {});
	private static final String CMWAP = Utils.bytesToString(new byte [] {});
	private static final String UNIWAP = Utils.bytesToString(new byte [] {});
	
	public DownloadTaskDefinition definition;
	private URL currentURL;
	private DownloadTaskStatus status = DownloadTaskStatus.Stopped;
	private Object statusRWLock = new Object();
	private IHttpContentHandler contentHandler;
	
	/**
	 * retryLimit -1 makes doTask retry without bound. The constructor replaces the limit, delay
	 * and redirect values below with definition parameters.
	 */
	private int retryCount, retryLimit = 3;
	private int retryDelay = 1000;
	private int redirectCount;
	private int redirectLimit = 30;
	private boolean handleRedirect = true;
	private DownloadTaskStatusListenerInvoker invoker;
	/**
	 * Last status code received; it stays null until a response arrives.
	 */
	private Integer responseCode;
	private HttpURLConnection connection;
	private Thread downloadThread;
	
	/**
	 * The URL is parsed at once, so a malformed one fails construction. Defaults are 3 retries, a
	 * 100 ms delay, 30 redirects and redirect handling on.
	 */
	public HttpDownloadTask(DownloadTaskDefinition def) throws MalformedURLException, IOException {
		this.definition = def;
		currentURL = new URL(def.url);
		contentHandler = createContentHandler(definition);
		retryLimit = def.getParameter(DownloadTaskDefinition.PARAM_RETRY, 3);
		retryDelay = def.getParameter(DownloadTaskDefinition.PARAM_RETRY_DELAY, 100);
		redirectLimit = def.getParameter(DownloadTaskDefinition.PARAM_REDIRECT_LIMIT, 30);
		handleRedirect = def.getParameter(DownloadTaskDefinition.PARAM_HANDLE_REDIRECT, Boolean.TRUE);
		invoker = new DownloadTaskStatusListenerInvoker(def.listener, def.handler);
	}
	
	private void setStatus(DownloadTaskStatus status) {
		synchronized (statusRWLock) {
			this.status = status;
		}		
	}
	
	/**
	 * A String path or File gets a file handler. A caller's OutputStream is written to without
	 * being closed, while PacketWriter, ByteBuffer and byte[] get a wrapper stream that the
	 * handler closes. Null or any other type yields null, so no body is read and a 200 still ends
	 * as Finished.
	 */
	public IHttpContentHandler createContentHandler(DownloadTaskDefinition definition) {
		AbstractHttpContentHandler handler = null;
		Object dest = definition.destObject;
		if (dest != null) {
			if (dest instanceof String) {
				handler = new HttpContentFileHandler(new File((String)dest));
			}
			else if (dest instanceof File) {
				handler = new HttpContentFileHandler(((File)dest).getAbsoluteFile());
			}
			else if (dest instanceof OutputStream) {
				handler = new HttpContentOutputStreamHandler((OutputStream) dest, false);
			}
			else if (dest instanceof PacketWriter) {
				handler = new HttpContentOutputStreamHandler(new PacketWriterOutputStream((PacketWriter) dest), true);
			}
			else if (dest instanceof ByteBuffer) {
				handler = new HttpContentOutputStreamHandler(new ByteBufferOutputStream((ByteBuffer) dest), true);
			}
			else if (dest instanceof byte []) {
				handler = new HttpContentOutputStreamHandler(new ByteBufferOutputStream(ByteBuffer.wrap((byte[]) dest)), true);
			}
		}
		return handler;
	}
	
	/**
	 * Any state other than Stopped becomes Stopped. Only a Started task has its connection
	 * disconnected, which ends the worker's current attempt so that doTask's next status check
	 * leaves the loop. Listeners are told here with null data, and a running doTask reports again
	 * when it exits.
	 */
	public void stop() {
		boolean needDisconnect = false;
		DownloadTaskStatus status = getStatus();
		if (status != DownloadTaskStatus.Stopped) {
			if (status == DownloadTaskStatus.Started) {
				needDisconnect = true;
			}
			setStatus(DownloadTaskStatus.Stopped);
			if (needDisconnect && connection != null) connection.disconnect();
			invoker.invoke(this, getStatus(), null);
		}
	}
	
	/**
	 * Only a Stopped task starts. The status becomes Started before the thread exists, so a second
	 * call returns at once. Exceptions and errors from doTask are caught on the worker thread.
	 */
	public void start() {
		DownloadTaskStatus status = getStatus();
		if (status == DownloadTaskStatus.Stopped) {
			setStatus(DownloadTaskStatus.Started);
			downloadThread = new Thread(new Runnable() {
				public void run() {
					try { doTask(); } catch (Exception e) {} catch (Error e) {}
					downloadThread = null;
				}
			});
			downloadThread.start();
		}
	}
	
	private void cleanUp() {
		if (connection != null) {
			try { connection.disconnect(); } catch (Exception e) {} catch (Error e) {}
		}
	}
	
	private boolean hasPostData() {
		return getPostData(definition) != null;
	}
	
	/**
	 * An explicit String PARAM_HTTP_METHOD wins; otherwise the presence of PARAM_DATA chooses POST
	 * over GET.
	 */
	private String getRequestMethod() {
		Object m = definition.getParameter(DownloadTaskDefinition.PARAM_HTTP_METHOD);
		String method = m instanceof String ? (String) m : null;
		if (method == null) {
			if (hasPostData()) {
				method = "POST";
			}
			else {
				method = "GET";
			}
		}
		return method;
	}
	
	/**
	 * Every parameter whose key is non-empty and does not start with "@" is sent as a request
	 * header, and null values are skipped. Such values must be Strings, because the cast throws
	 * otherwise and the attempt fails.
	 */
	private void prepareUserHeaders(HttpURLConnection conn, DownloadTaskDefinition def) {
		for (String key : def.parameters.keySet()) {
			if (key.length() > 0 && !key.startsWith("@")) {
				String val = (String) def.parameters.get(key);
				if (val != null) {
					conn.setRequestProperty(key, val);
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private <T> T getPostData(DownloadTaskDefinition def) {
		return (T) def.getParameter(DownloadTaskDefinition.PARAM_DATA);
	}
	
	/**
	 * Must run before connect, because fixed-length mode and request headers cannot be set once
	 * connected. A byte[] body uses fixed-length streaming, while File, ByteBuffer and
	 * PacketWriter bodies set CONTENT_LENGTH from their size. A provider sets it only when it
	 * reports a length of zero or more.
	 */
	private void preparePostDataContentLength(HttpURLConnection conn, DownloadTaskDefinition def) throws IOException {
		Object postData = getPostData(def);		
		if (postData != null) {
			conn.setDoOutput(true);
			if (postData instanceof byte []) {
				conn.setFixedLengthStreamingMode(((byte []) postData).length);
			}
			else if (postData instanceof File) {
				File postFile = (File) postData;
				conn.addRequestProperty(CONTENT_LENGTH, Long.toString(postFile.length()));
			}
			else if (postData instanceof ByteBuffer) {
				ByteBuffer buf = (ByteBuffer) postData;
				// Counts only the bytes between position and limit, matching what preparePostData
				// writes.
				conn.addRequestProperty(CONTENT_LENGTH, Integer.toString(buf.remaining()));
			}
			else if (postData instanceof PacketWriter) {
				PacketWriter w = (PacketWriter) postData;
				conn.addRequestProperty(CONTENT_LENGTH, Integer.toString(w.getLength()));
			}
			else if (postData instanceof IStreamDataProvider) {
				IStreamDataProvider p = (IStreamDataProvider) postData;
				long size = p.provideDataLengthToStream();
				if (size >= 0) {
					conn.addRequestProperty(CONTENT_LENGTH, Long.toString(size));
				}
			}
		}
	}
	
	/**
	 * Writes the body after connect, in the same type order as preparePostDataContentLength, and
	 * then closes the request stream.
	 */
	private void preparePostData(HttpURLConnection conn, DownloadTaskDefinition def) throws IOException {
		Object postData = getPostData(def);
		if (postData != null) {
			OutputStream outs = conn.getOutputStream();
			if (postData instanceof byte []) {
				outs.write((byte []) postData);
			}
			else if (postData instanceof File) {
				File postFile = (File) postData;
				FileInputStream fis = new FileInputStream(postFile);
				StreamHelper.dumpStreamToStream(fis, -1L, outs, StreamHelper.DEFAULT_BUFFER_SIZE, null);
				fis.close();
			}
			else if (postData instanceof ByteBuffer) {
				ByteBuffer buf = (ByteBuffer) postData;
				// Reads the backing array directly, so the buffer must be array-backed; its
				// position is left unchanged.
				outs.write(buf.array(), buf.arrayOffset() + buf.position(), buf.remaining());
			}
			else if (postData instanceof PacketWriter) {
				PacketWriter w = (PacketWriter) postData;
				w.writeTo(outs);
			}
			else if (postData instanceof IStreamDataProvider) {
				IStreamDataProvider p = (IStreamDataProvider) postData;
				p.provideDataToStream(outs);
			}
			outs.close();
		}
	}

	
	/**
	 * Returns an HTTP proxy on port 80 at CMWAP_PROXY only when the current APN equals CMWAP or
	 * UNIWAP. Null means a direct connection.
	 */
	public Proxy detectProxy() {
		String apn = Utils.getCurrentAPN();
		return (apn != null && (apn.equals(CMWAP) || apn.equals(UNIWAP)))
				?new Proxy(Proxy.Type.HTTP, new InetSocketAddress(CMWAP_PROXY, 80))
				:null;
	}
	
	public void doTask() {
		// Stays true unless a 200, 206 or 304 response ends the loop. It decides whether a task
		// still Started ends as Error.
		boolean exception = true;
		
		// retryCount grows on every pass, redirects included. With retryLimit 3, passes run at
		// retryCount 0, 1, 2 and 3, four in all, and each pass that does not break sleeps
		// retryDelay.
		while (retryCount <= retryLimit || retryLimit == -1) {
			// Lets stop or cancel end the loop between attempts.
			if (getStatus() == DownloadTaskStatus.Canceled || getStatus() == DownloadTaskStatus.Stopped) break;
			
			try {
				if (!Utils.checkNetwork()) throw new IOException("");
				Proxy proxy = detectProxy();
				// The proxy is used only from the third attempt (retryCount 2) onward; earlier
				// attempts connect directly.
				if (proxy != null && retryCount > 1) {
					connection = (HttpURLConnection) currentURL.openConnection(proxy);
				} else {
					connection = (HttpURLConnection) currentURL.openConnection();
				}
				// The read timeout defaults to 30000 ms, and the connect timeout defaults to
				// whichever read timeout was chosen.
				int timeout = definition.getParameter(DownloadTaskDefinition.PARAM_DATA_TIMEOUT, 30000);
				connection.setReadTimeout(timeout);
				connection.setConnectTimeout(definition.getParameter(DownloadTaskDefinition.PARAM_CONNECT_TIMEOUT, timeout));
				connection.setRequestMethod(getRequestMethod());
				
				// The handler configures the request before headers, body length and connect are
				// applied.
				if (contentHandler != null) {
					connection.setDoInput(true);
					contentHandler.prepareContent(connection, definition, currentURL);
				}
				
				prepareUserHeaders(connection, definition);
				preparePostDataContentLength(connection, definition);
				
				connection.connect();
				
				// The body must be written after connect but before getResponseCode, since the
				// request stream cannot be written once the response is read.
				if (hasPostData()) {
					preparePostData(connection, definition);
				}
				
				responseCode = connection.getResponseCode();
				// Only 301 and 302 are followed. Reaching redirectLimit ends the loop with
				// exception still true. A missing Location header retries the same URL, and a
				// malformed one fails the attempt with the URL unchanged.
				if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) { //redirect					
					if (handleRedirect) {
						redirectCount++;
						if (redirectCount >= redirectLimit) break;
						String location = connection.getHeaderField(LOCATION);
						if (location != null) {
							URL savedURL = currentURL;
							try {
								currentURL = new URL(location);
							} catch (MalformedURLException e) {
								currentURL = savedURL;
								throw e;
							}
						}
					}
				}
				else if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) { // 200 206
					if (contentHandler != null) {
						contentHandler.handleContent(connection);
					}
					exception = false;
					setStatus(DownloadTaskStatus.Finished);
					break;
				}
				else if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) { // 304
					exception = false;
					setStatus(DownloadTaskStatus.Finished);
					break;
				}
			}
			catch (Throwable e) {
			}
			finally {
				// Disconnects after every attempt, whether it succeeded or not.
				cleanUp();
			}
			
			retryCount++;
			
			try {
				if (retryDelay > 0) Thread.sleep(retryDelay);
			} catch (InterruptedException e) {}
		}
		// A task that stop or cancel moved away from Started keeps that status instead of becoming
		// Error.
		if (exception && getStatus() == DownloadTaskStatus.Started) {
			setStatus(DownloadTaskStatus.Error);
		}
		invoker.invoke(this, getStatus(), null);
	}
	
	/**
	 * Works like stop but sets Canceled and passes 0 as the listener data.
	 */
	public void cancel(boolean removeFile) {
		boolean needDisconnect = false;
		DownloadTaskStatus status = getStatus();
		if (status != DownloadTaskStatus.Canceled) {
			if (status == DownloadTaskStatus.Started) {
				needDisconnect = true;
			}
			setStatus(DownloadTaskStatus.Canceled);
			if (needDisconnect && connection != null) {
				connection.disconnect();
			}
			invoker.invoke(this, getStatus(), 0);
		}
	}
	
	/**
	 * Without a handler the total is -1 and the received count is 0.
	 */
	public long getTotalSize() {
		return contentHandler == null?-1: contentHandler.getTotalSize();
	}
	
	public long getCurrentSize() {
		return contentHandler == null?0: contentHandler.getCurrentSize();
	}
	
	public DownloadTaskStatus getStatus() {
		synchronized (statusRWLock) {
			return status;
		}
	}
	
	public <T> T getResponse(String type) {
		Object o = null;
		if (type != null) {
			if (type.startsWith("@")) { // pre-defined
				if (type.equals(HTTP_RESPONSE_CODE)) {
					o = responseCode;
				}
				else if (type.equals(HTTP_CONTENT_TYPE)) {
					o = connection.getContentType();
				}
				else if (type.equals(HTTP_CONTENT_ENCODING)) {
					o = connection.getContentEncoding();
				}
				else if (type.equals(HTTP_LAST_MODIFIED)) {
					o = connection.getLastModified();
				}
				else if (type.startsWith("@@")) { // reflection method. note: not safe
					try {
						Method mtd = connection.getClass().getMethod(type.substring(2));
						o = mtd.invoke(connection);
					} catch (Exception e) {
					}
				}
			}
			else {
				o = connection.getHeaderField(type);
			}
		}
		@SuppressWarnings("unchecked")
		T ret = (T) o;
		return ret;
	}
	
	/**
	 * Disconnects the connection if the task is collected while still Started.
	 */
	public void finalize() {
		if (connection != null && status == DownloadTaskStatus.Started) {
			try { connection.disconnect(); } catch (Throwable e) {}
		}
	}

	/**
	 * Replaces the invoker so that status changes go to a new future instead of the definition's
	 * listener. start is not called here.
	 */
	@Override
	public DownloadTaskFuture startForsFuture() {
		DownloadTaskFuture future = new DownloadTaskFuture(getStatus());
		invoker = new DownloadTaskStatusListenerInvoker(future, Utils.ANY_HANDLER);
		return future;
	}
}
