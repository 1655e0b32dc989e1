/*
 * Runs file downloads through the Fetch library from one shared object that keeps only the latest
 * request. The init block builds one FetchConfiguration from the application context, with a
 * concurrency limit of 10. download() gets a Fetch instance for that configuration, clears earlier
 * downloads and the previous listener, registers the new callback and enqueues a high-priority
 * request. FetchCallback gives an empty body for every FetchListener event, so callers override
 * only the events they need.
 */
package com.cyvirel

import com.cyvirel.eawebview.EaApplication
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.FetchListener
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2core.DownloadBlock
import com.tonyodev.fetch2core.Func

import okhttp3.OkHttpClient

object DownloadManager {
    /**
     * Built once in init and passed to every Fetch.getInstance call in download().
     */
    private var fetchConfiguration : FetchConfiguration
    /**
     * Callback from the last download() call; kept so the next call can detach it before attaching
     * its own.
     */
    private var listener : FetchCallback? = null
    init {
        OkHttpClient.Builder().build()
        fetchConfiguration =
            FetchConfiguration.Builder(EaApplication.getContext())
                .setDownloadConcurrentLimit(10) //并发下载
                .build()
    }

    fun download(url: String, file: String, callback: FetchCallback) {
        // The second argument is the destination path that Fetch writes the downloaded file to.
        val request  = Request(url, file)
        request.priority = Priority.HIGH
        // NetworkType.ALL lets the download run on any connection type rather than waiting for
        // Wi-Fi.
        request.networkType = NetworkType.ALL
        val  fetch = Fetch.getInstance(fetchConfiguration)
        // Every earlier download in this Fetch instance, and the callback that listened to it, is
        // removed before the new one is added, so only the latest request is kept.
        fetch.removeAll()
        listener?.let { fetch.removeListener(it) }
        listener = callback
        fetch.addListener(callback)
        // Both enqueue results are ignored here, so the caller learns about queuing, progress,
        // completion or errors only through the FetchListener methods of callback.
        fetch.enqueue(request, object : Func<Request> {
            override fun call(result: Request) {}
        }, object : Func<Error> {
            override fun call(result: Error) {}
        })
    }

    open class FetchCallback : FetchListener {
        override fun onWaitingNetwork(download: Download) {}
        override fun onStarted(download: Download, downloadBlocks: List<DownloadBlock>, totalBlocks: Int) {}
        override fun onRemoved(download: Download) {}
        override fun onQueued(download: Download, waitingOnNetwork: Boolean) {}
        override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {}
        override fun onPaused(download: Download) {}
        override fun onError(download: Download, error: Error, throwable: Throwable?) {}
        override fun onDownloadBlockUpdated(download: Download, downloadBlock: DownloadBlock, totalBlocks: Int) {}
        override fun onDeleted(download: Download) {}
        override fun onCompleted(download: Download) {}
        override fun onCancelled(download: Download) {}
        override fun onAdded(download: Download) {}
        override fun onResumed(download: Download) {}
    }
}
