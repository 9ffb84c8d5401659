/*
 * Holds everything a download needs: the URL, an untyped destination, a status listener, the
 * handler on which callbacks are delivered, and a map of named parameters keyed by the PARAM_
 * constants. The constructors decide the handler and whether an APPID entry taken from DeviceInfo
 * is added. The typed getters read the map back with a type check, or with none. The parameter map
 * is always a fresh HashMap, so changes to a caller's map after construction do not affect the
 * definition.
 */
package com.belsanex.ganga.usercenter.http;

import com.belsanex.ganga.usercenter.info.DeviceInfo;
import com.belsanex.ganga.usercenter.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class DownloadTaskDefinition {
    public String url;
	public Object destObject;
	public IDownloadTaskStatusListener listener;
    /**
     * Kept as Object; the constructors store either a caller's value, the main handler, or null
     * when Utils.ANY_HANDLER is passed.
     */
    public Object handler;
    public Map<String, Object> parameters;
    public static final String PARAM_HTTP_METHOD = Utils.bytesToString(new byte[] {});
    public static final String PARAM_DATA = Utils.bytesToString(new byte[] {});
    public static final String PARAM_RETRY = Utils.bytesToString(new byte[] {});
    public static final String PARAM_RETRY_DELAY = Utils.bytesToString(new byte[] {});
    public static final String PARAM_RESUME = Utils.bytesToString(new byte[] {});
    public static final String PARAM_INCOMPLETE_DATA_SUFFIX = Utils.bytesToString(new byte[] {});
    public static final String PARAM_RESUME_INFO_SUFFIX = Utils.bytesToString(new byte[] {});
    public static final String PARAM_DATA_TIMEOUT = Utils.bytesToString(new byte[] {});
    public static final String PARAM_CONNECT_TIMEOUT = Utils.bytesToString(new byte[] {});
    public static final String PARAM_REDIRECT_LIMIT = Utils.bytesToString(new byte[] {});
    public static final String PARAM_HANDLE_REDIRECT = Utils.bytesToString(new byte[] {});
    public static final String PARAM_DECOMPRESS = Utils.bytesToString(new byte[] {});
    public static final String PARAM_CLOSE_STREAM = Utils.bytesToString(new byte[] {});

    /**
     * Leaves url, destination, listener and handler null and adds no APPID; clone relies on this
     * blank state.
     */
    public DownloadTaskDefinition() {
        parameters = new HashMap<String, Object>();
    }

    public DownloadTaskDefinition(String url, Object dest, IDownloadTaskStatusListener listener) {
        this(url, dest, listener, null);
    }

    public DownloadTaskDefinition(String url, Object dest, IDownloadTaskStatusListener listener,
            Object handler) {
        parameters = new HashMap<String, Object>();
        this.url = url;
        destObject = dest;
        this.listener = listener;
        // Utils.ANY_HANDLER is compared by reference and turned into null; a plain null instead
        // falls back to Utils.getMainHandler().
        if (handler == Utils.ANY_HANDLER)
            this.handler = null;
        else
            this.handler = handler != null ? handler : Utils.getMainHandler();
        parameters.put("APPID", DeviceInfo.getAppId());
    }

    public DownloadTaskDefinition(String url, Object destination, Map<String, Object> parameters,
            IDownloadTaskStatusListener listener) {
        // The APPID entry is put after the caller's parameters are copied, so it replaces any
        // APPID the caller supplied.
        this(url, destination, parameters, listener, null);
        this.parameters.put("APPID", DeviceInfo.getAppId());
    }

    /**
     * Unlike the other full constructor, this one adds no APPID itself; only the four-argument
     * overload above adds it.
     */
    public DownloadTaskDefinition(String url, Object destination, Map<String, Object> parameters,
            IDownloadTaskStatusListener listener,
            Object handler) {
        this.parameters = new HashMap<String, Object>();
        this.url = url;
        destObject = destination;
        if (parameters != null)
            this.parameters.putAll(parameters);
        this.listener = listener;
        if (handler == Utils.ANY_HANDLER)
            this.handler = null;
        else
            this.handler = handler != null ? handler : Utils.getMainHandler();
    }

    /**
     * Builds a new instance instead of calling super.clone; the parameter map is a separate
     * HashMap, but its values, destination, listener and handler are the same objects as in the
     * source.
     */
    public DownloadTaskDefinition clone() {
        DownloadTaskDefinition clone = new DownloadTaskDefinition();
        clone.url = url;
        clone.destObject = destObject;
        clone.parameters.putAll(parameters);
        clone.handler = handler;
        clone.listener = listener;
        return clone;
    }

    public <T> void setParameter(String name, T value) {
        parameters.put(name, value);
    }

    /**
     * Unchecked cast: a stored value of the wrong type fails only where the caller uses the
     * result.
     */
    public <T> T getParameter(String name) {
        return (T)parameters.get(name);
    }

    /**
     * The stored value is returned only if it is non-null and an instance of defValue's class; for
     * example, a stored String "5" read with default Integer 3 yields 3. With a null default, any
     * non-null stored value is returned.
     */
    public <T> T getParameter(String name, T defValue) {
        T value = (T)parameters.get(name);
        if (value != null && (defValue == null || defValue.getClass().isInstance(value)))
            return value;
        else
            return defValue;
    }

}
