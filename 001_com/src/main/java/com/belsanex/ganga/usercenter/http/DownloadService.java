/*
 * Picks a download mechanism for a task definition by asking each registered provider, in
 * registration order, whether it supports the URL. The first provider that does builds the
 * IDownloadTask, which is started at once when requested. An HTTP provider is registered in the
 * constructor, so it is consulted before any provider added later.
 */
package com.belsanex.ganga.usercenter.http;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadService {

    public DownloadService() {
        providers = new ArrayList<IDownloadServiceProvider>();
        registerServiceProvider(new HttpDownloadServiceProvider());
    }

    public void registerServiceProvider(IDownloadServiceProvider sp) {
        providers.add(sp);
    }

    /**
     * Returns null when no provider accepts taskDef.url; callers must check for that before using
     * the task.
     */
    public IDownloadTask createTask(DownloadTaskDefinition taskDef,
            boolean startImmediately)
            throws MalformedURLException, IOException {
        for (Iterator<IDownloadServiceProvider> iterator = providers.iterator(); iterator.hasNext();) {
            IDownloadServiceProvider sp = iterator.next();
            // Providers are tried in list order, so an earlier one that also accepts the URL wins
            // over a later one.
            if (!sp.isSupported(taskDef.url))
                continue;
            IDownloadTask task = sp.createTask(taskDef);
            if (startImmediately)
                task.start();
            return task;
        }

        return null;
    }

    private List<IDownloadServiceProvider> providers;
}
