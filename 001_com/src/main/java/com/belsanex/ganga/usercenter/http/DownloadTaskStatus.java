package com.belsanex.ganga.usercenter.http;

public enum DownloadTaskStatus {

    /** task canceled */
    Canceled,
    /** task started */
    Started,
    /** task stopped */
    Stopped,
    /** task finished */
    Finished,
    /** task error */
    Error,
    /** task pending */
    Pending
}
