/*
 * Delivers a download status change to a listener, either posted to an Android Handler or called
 * straight away on the current thread. A null listener makes invoke do nothing.
 */
package com.belsanex.ganga.usercenter.http;

import android.os.Handler;

public class DownloadTaskStatusListenerInvoker {

    public DownloadTaskStatusListenerInvoker(IDownloadTaskStatusListener listener,
            Object handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public void invoke(final IDownloadTask task,
            final DownloadTaskStatus status, final Object info) {
        if(listener != null){
            // Any handler object that is not an android.os.Handler, including null, leads to a
            // direct call on the caller's thread.
            if(handler != null && ( handler instanceof Handler)){
                ((Handler)handler).post(new Runnable(){

                    @Override
                    public void run() {
                        // On the posted path, anything the listener throws is swallowed so it
                        // cannot escape into the Handler's looper.
                        try{
                        listener.onDownloadTaskStatusChanged(task, status, info);
                        }
                        catch(Throwable t){
                            
                        }
                    }
                    
                });
            }else{
                // On the direct path, exceptions from the listener reach invoke's caller.
                listener.onDownloadTaskStatusChanged(task, status, info);
                
            }
        }
    }

    private IDownloadTaskStatusListener listener;
    private Object handler;
}
