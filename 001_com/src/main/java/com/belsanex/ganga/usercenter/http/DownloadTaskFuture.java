/*
 * Lets a thread block until a download reaches a terminal status, by acting as that task's status
 * listener. Stopped, Canceled, Error and Finished count as terminal; Started and Pending are
 * ignored. The status field is written and read only under the private lock, and a terminal
 * callback wakes every waiter.
 */
package com.belsanex.ganga.usercenter.http;

public class DownloadTaskFuture implements IDownloadTaskStatusListener, IFuture<DownloadTaskStatus> {

    /**
     * When the task is already terminal, the status is recorded now so that waitForComplete
     * returns at once instead of waiting for a callback that will not come.
     */
    public DownloadTaskFuture(DownloadTaskStatus currentStatus) {
        lock = new Object();
        if(currentStatus == DownloadTaskStatus.Stopped
                || currentStatus == DownloadTaskStatus.Canceled
                || currentStatus == DownloadTaskStatus.Error
                || currentStatus == DownloadTaskStatus.Finished)
        {
            status = currentStatus;
        }
    }

    @Override
    public DownloadTaskStatus waitForComplete() {
        // The null check and the wait run under the same lock as the callback, so a terminal
        // status set between the check and the wait cannot be missed.
        synchronized(lock){
            if(status != null)
                return status;
            try {
                lock.wait();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the status returned after it can still be
                // null.
                e.printStackTrace();
            }
        }
        return status;
       
    }

    @Override
    public void onDownloadTaskStatusChanged(IDownloadTask task,
            DownloadTaskStatus newStatus, Object info) {
        synchronized(lock){
            if(newStatus == DownloadTaskStatus.Stopped
                    || newStatus == DownloadTaskStatus.Canceled
                    || newStatus == DownloadTaskStatus.Error
                    || newStatus == DownloadTaskStatus.Finished)
            {
                status = newStatus;
                // notifyAll rather than notify, so several threads waiting on the same future all
                // return.
                lock.notifyAll();
            }
        }
    }

    private Object lock;
    private DownloadTaskStatus status;
}
