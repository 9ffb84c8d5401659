/*
 * Supplies no-op defaults for IHttpContentHandler and a shared set of string constants, so a
 * concrete handler overrides only the steps it needs. HttpContentFileHandler extends it and
 * compares connection header names, content-encoding names and a stream class name against these
 * constants. The defaults do not touch the connection, so a subclass that leaves them alone reads
 * nothing from the response.
 */
package com.belsanex.ganga.usercenter.http;

import com.belsanex.ganga.usercenter.utils.Utils;

import java.net.HttpURLConnection;
import java.net.URL;

public abstract class AbstractHttpContentHandler implements IHttpContentHandler {

    public AbstractHttpContentHandler() {
    }

    /**
     * Default hook called with the connection, the task definition and the resolved URL; it leaves
     * the connection unchanged.
     */
    public void prepareContent(HttpURLConnection connection,
            DownloadTaskDefinition taskDef, URL url) throws Exception {
    }

    public void handleContent(HttpURLConnection connection) throws Exception {
    }

    public long getTotalSize() {
        return contentLength;
    }

    /**
     * Fixed at -1 here, whatever has been transferred; subclasses that count bytes override it.
     */
    public long getCurrentSize() {
        return -1L;
    }

    /**
     * Built once at class load through Utils.bytesToString; subclasses pass these as header names
     * to the connection and match encodings against them.
     */
    public static final String CONTENT_RANGE = Utils.bytesToString(new byte[] {});
    public static final String CONTENT_TYPE = Utils.bytesToString(new byte[] {});
    public static final String CONTENT_LENGTH = Utils.bytesToString(new byte[] {});
    public static final String CONTENT_ENCODING = Utils.bytesToString(new byte[] {});
    public static final String RANGE = Utils.bytesToString(new byte[] {});
    public static final String BYTES_ASSIGN = Utils.bytesToString(new byte[] {});
    public static final String BYTES_SPACE = Utils.bytesToString(new byte[] {});
    public static final String IF_RANGE = Utils.bytesToString(new byte[] {});
    public static final String GZIP = Utils.bytesToString(new byte[] {});
    public static final String ETAG = Utils.bytesToString(new byte[] {});
    public static final String COMPRESS = Utils.bytesToString(new byte[] {});
    public static final String DEFLATE = Utils.bytesToString(new byte[] {});
    public static final String java_util_zip_DeflaterInputStream = Utils.bytesToString(new byte[] {});
    public static final String LAST_MODIFIED = Utils.bytesToString(new byte[] {});
    private long contentLength;
}
