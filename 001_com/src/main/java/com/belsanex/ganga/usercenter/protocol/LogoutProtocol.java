/*
 * Logs the current session out on the server and applies the outcome locally. The constructor
 * sends the session id at once. The response listener parses the reply as a chunked packet with
 * ProtocolParser and posts a code to the Handler. On the handler's thread, success clears the
 * login flag, saves login info and fires the listener callback. Failures show a toast, and all
 * failures except network errors also fire a failure callback.
 */
package com.belsanex.ganga.usercenter.protocol;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belsanex.ganga.usercenter.SFUserCenter;
import com.belsanex.ganga.usercenter.chunk.LogoutRespChunk;
import com.belsanex.ganga.usercenter.chunk.LogoutRespChunkParser;
import com.belsanex.ganga.usercenter.info.AcessInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.utils.ComReq;
import com.belsanex.ganga.usercenter.utils.IHttpListener;
import com.belsanex.ganga.usercenter.utils.IPR;
import com.belsanex.ganga.usercenter.utils.IPW;
import com.belsanex.ganga.usercenter.utils.ResourceUtils;
import com.belsanex.ganga.usercenter.utils.UserSysProtocol;
import com.belsanex.ganga.usercenter.utils.Utils;

import org.apache.http.ProtocolException;

public class LogoutProtocol {
    /**
     * Message codes handled by mHandler.
     */
    public static final int LOGOUT_SUCCESS = 1;
    public static final int LOGOUT_ERROR = 2;
    public static final int NETWORK_ERROR = 3;
    private Activity mActivity;

    /**
     * Bound to the Looper of the thread that constructs LogoutProtocol. It is ready before the
     * constructor body sends the request because field initializers run first.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case LOGOUT_SUCCESS: {
                	 // The flag is cleared and the login info saved before the listener is called,
                	 // so a listener that reads them sees the logged-out state.
                	 Utils.setLoginFlag(false);
                    AcessInfo.savaUserLoginInfo(mActivity, true);
                    //sdk的注销回调统一放到这里
                    SFUserCenter.instance().getListener().onCallBack(7, null);
                }break;
                case LOGOUT_ERROR:{
                    Toast.makeText(mActivity, ResourceUtils.getString(mActivity, "sf_logout_error"), Toast.LENGTH_LONG).show();
                    // The listener is notified here, while NETWORK_ERROR below only shows a toast.
                    SFUserCenter.instance().getListener().onCallBack(8, null);
                }break;
                case NETWORK_ERROR:{
                    Toast.makeText(mActivity, ResourceUtils.getString(mActivity, "sf_network_error"), Toast.LENGTH_LONG).show();
                }break;
                default: break;
            }
        };
    };
    public LogoutProtocol(Activity activity) {
        mActivity = activity;
        // The request body holds only the session id read from UserInfo.
        String session = UserInfo.getSessionId();
        IPW w = new IPW();
        w.writeUTF8WithLength(session, 2);
        ComReq cq = new ComReq();
        cq.request(activity, 6, w,
                UserSysProtocol.LOGOUT_REQ,
                UserSysProtocol.LOGOUT_RESP,
                new IHttpListener() {

                    public void response(boolean result, IPR r, String notes) {
                        // Parsing happens only when the transport reported success; otherwise
                        // control goes straight to the notes check.
                        if (result) {
                        	   // Each response gets a fresh parser with only LOGOUT_RESP
                        	   // registered, so any other chunk in the reply is counted as unknown
                        	   // and skipped.
                        	   ProtocolParser parser = new ProtocolParser();
                               LogoutRespChunkParser  logoutRespChunkParser = new LogoutRespChunkParser();
                               parser.addChunkParser(UserSysProtocol.LOGOUT_RESP, logoutRespChunkParser);
                               try {
                                   ProtocolData protocolData = parser.parse(r.byteArray());
                                   // get returns null when the reply had no LOGOUT_RESP chunk.
                                   // That case and a nonzero result both fall through to the error
                                   // reporting below.
                                   LogoutRespChunk logoutRespChunk = (LogoutRespChunk)protocolData.get(UserSysProtocol.LOGOUT_RESP);
                                   if (logoutRespChunk != null) {
                                       if(logoutRespChunk.result == 0) {
                                    	   //注销成功
                                           sendMessage(LOGOUT_SUCCESS);
                                           return;
                                       }
                                   }
                               } catch (ProtocolException e) {
                                   e.printStackTrace();
                                   sendMessage(LOGOUT_ERROR);
                                   return;
                               }
                        }
                        // The notes value networkerror selects the network toast, which fires no
                        // listener callback; anything else, null included, is treated as a logout
                        // failure.
                        if (notes != null && notes.equals("networkerror")) {
                            sendMessage(NETWORK_ERROR);
                        } else {
                            sendMessage(LOGOUT_ERROR);
                        }
                    }
                }
        );

    }
    /**
     * Queues the code so that handling runs later on mHandler's thread.
     */
    private void sendMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        mHandler.sendMessage(msg);
    }
}
