/*
 * Asks the server whether the logged-in user is a minor or an adult, and reports the answer. The
 * constructor does all the work. With no user id set it only shows a toast. Otherwise it sends the
 * query through ComReq, and the response listener stores the status byte and posts a message code.
 * The Handler turns each code into a toast or, on success, a listener call, so user-facing work
 * runs on the handler's thread rather than inside the response callback.
 */
package com.belsanex.ganga.usercenter.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belsanex.cn.ganga.helper.SFExpandListener;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.utils.ComReq;
import com.belsanex.ganga.usercenter.utils.IHttpListener;
import com.belsanex.ganga.usercenter.utils.IPR;
import com.belsanex.ganga.usercenter.utils.IPW;
import com.belsanex.ganga.usercenter.utils.LogHelper;
import com.belsanex.ganga.usercenter.utils.ResourceUtils;
import com.belsanex.ganga.usercenter.utils.UserSysProtocol;

public class AntiAddictionQuery {
    /**
     * Message codes posted to mHandler; each one matches a case in handleMessage.
     */
    public static final int  NOT_LOGIN = 0;
    public static final int  QUERY_SUCCESS = 1;
    public static final int  QUERY_ERROR = 2;
    public static final int NETWORK_ERROR = 3;

    /**
     * Values that queryStatus can hold. It stays at NO_USER_STATUS until a successful response
     * stores the byte the server sent, and that byte is kept as received even if it is neither 1
     * nor 2.
     */
    public final int NO_USER_STATUS = 0;
    public final int MINOR_STATUS = 1;      //未成年
    public final int ADULTS_STATUS = 2;     //成年
    private int queryStatus = NO_USER_STATUS;

    private Context mContext;
    private SFExpandListener expandListener = null;

    /**
     * The field initializer creates this Handler before the constructor body posts to it. The
     * no-argument Handler binds to the Looper of the constructing thread, so the object must be
     * built on a thread that has one, such as the main thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                 case NOT_LOGIN:{
                     Toast.makeText(mContext, "请先登陆", Toast.LENGTH_LONG).show();
                 }break;
                case QUERY_SUCCESS: {
                    if(expandListener != null) {
                        // Passes the status as a decimal string under the key result; for example,
                        // status 2 arrives as "2".
                        expandListener.onResponse("result","" + queryStatus);
                    }
                }break;
                case QUERY_ERROR:{
                    Toast.makeText(mContext, "防沉迷查询失败", Toast.LENGTH_LONG).show();
                }break;
                case NETWORK_ERROR:{
                    Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_network_error"),
                            Toast.LENGTH_LONG).show();
                }break;
                default: break;
            }
        };
    };

    public AntiAddictionQuery(Context context, SFExpandListener listener) {
        mContext = context;
        this.expandListener = listener;
        // A user id of 0 means no one is logged in, so no request is sent and only the NOT_LOGIN
        // toast appears.
        if(UserInfo.getUserId() == 0) {
            sendMessage(NOT_LOGIN);
        }else {
            IPW w = new IPW();
            w.writeUTF8WithLength("", 2);
            ComReq cq = new ComReq();
            // The listener below only stores state and posts codes, and leaves the toasts and the
            // listener call to mHandler.
            cq.request(context, 2, w,
                    UserSysProtocol.ANTI_ADDICTION_QUERY_REQ,
                    UserSysProtocol.ANTI_ADDICTION_QUERY_RESP,
                    new IHttpListener() {

                        @Override
                        public void response(boolean result, IPR r, String notes) {
                            LogHelper.log("AntiAddictionQuery result = " + result);
                            if (result) {
                                // The first byte is a result code where 0 means success; only in
                                // that case is a second byte read as the status.
                                int queryResult = r.readU8();
                                LogHelper.log("AntiAddictionQuery queryResult = " + queryResult);
                            	if(queryResult == 0) {
		                            int queryStatus = r.readU8();
		                            LogHelper.log("AntiAddictionQuery queryStatus = " + queryStatus);
		                            // The local queryStatus shadows the field, so the field is
		                            // written through the outer instance, and it is set before
		                            // QUERY_SUCCESS is posted so the handler reads the new value.
		                            AntiAddictionQuery.this.queryStatus = queryStatus;
		                            //查询成功
		                            sendMessage(QUERY_SUCCESS);
		                            // Returning here keeps a success from also falling into the
		                            // error reporting below.
		                            return;
                            	}
                            }
                            // Reached when the transport failed or the result code was nonzero.
                            // The notes value networkerror selects the network toast; anything
                            // else, including null, selects the generic failure toast.
                            if (notes != null && notes.equals("networkerror")) {
                                sendMessage(NETWORK_ERROR);
                            } else {
                                sendMessage(QUERY_ERROR);
                            }
                        }
                    }
            );
        }

    }

    /**
     * Wraps the code in a Message and queues it on mHandler, so handling happens later on the
     * handler's thread and not inside the caller.
     */
    private void sendMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        mHandler.sendMessage(msg);
    }


    /**
     * Returns NO_USER_STATUS until a successful response has been stored.
     */
    public int getQueryStatus() {
        return queryStatus;
    }
}
