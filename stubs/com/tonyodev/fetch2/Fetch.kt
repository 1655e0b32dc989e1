// Stand-in for Fetch2 (com.tonyodev.fetch2, not served): only the members the app calls. It downloads
// for real through OkHttp on a background pool (up to the configured number at once), writes the file
// and calls the listeners on the main thread.
package com.tonyodev.fetch2

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2core.DownloadBlock
import com.tonyodev.fetch2core.Func
import okhttp3.Call
import okhttp3.OkHttpClient
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

enum class Priority { LOW, NORMAL, HIGH }

enum class NetworkType { GLOBAL_OFF, ALL, WIFI_ONLY }

/** Why a download failed. */
enum class Error { UNKNOWN, CONNECTION, REQUEST_NOT_SUCCESSFUL }

/** One file to download: from url into file (an absolute path). */
class Request(val url: String, val file: String) {
    var priority: Priority = Priority.NORMAL
    var networkType: NetworkType = NetworkType.ALL
}

/** A download as the listeners see it; progress is 0..100. */
interface Download {
    val url: String
    val file: String
    val progress: Int
}

/** Download events, delivered on the main thread. */
interface FetchListener {
    fun onWaitingNetwork(download: Download)
    fun onStarted(download: Download, downloadBlocks: List<DownloadBlock>, totalBlocks: Int)
    fun onRemoved(download: Download)
    fun onQueued(download: Download, waitingOnNetwork: Boolean)
    fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long)
    fun onPaused(download: Download)
    fun onError(download: Download, error: Error, throwable: Throwable?)
    fun onDownloadBlockUpdated(download: Download, downloadBlock: DownloadBlock, totalBlocks: Int)
    fun onDeleted(download: Download)
    fun onCompleted(download: Download)
    fun onCancelled(download: Download)
    fun onAdded(download: Download)
    fun onResumed(download: Download)
}

/** How many downloads may run at once. */
class FetchConfiguration private constructor(val downloadConcurrentLimit: Int) {

    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        private var downloadConcurrentLimit = 1

        fun setDownloadConcurrentLimit(limit: Int): Builder {
            downloadConcurrentLimit = limit
            return this
        }

        fun build(): FetchConfiguration = FetchConfiguration(downloadConcurrentLimit)
    }
}

/** Runs the downloads of one configuration; getInstance gives the same Fetch for the same configuration. */
class Fetch private constructor(configuration: FetchConfiguration) {
    private val client = OkHttpClient()
    private val executor: ExecutorService = Executors.newFixedThreadPool(configuration.downloadConcurrentLimit) { runnable ->
        Thread(runnable, "fetch-download").apply { isDaemon = true }
    }
    private val mainHandler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<FetchListener>()
    private val tasks = CopyOnWriteArrayList<Task>()

    companion object {
        private val instances = HashMap<FetchConfiguration, Fetch>()

        @JvmStatic
        @Synchronized
        fun getInstance(fetchConfiguration: FetchConfiguration): Fetch =
            instances.getOrPut(fetchConfiguration) { Fetch(fetchConfiguration) }
    }

    fun addListener(listener: FetchListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: FetchListener) {
        listeners.remove(listener)
    }

    /** Cancels every earlier download and forgets it: its listeners hear nothing more about it. */
    fun removeAll() {
        for (task in tasks) {
            task.removed = true
            task.call?.cancel()
        }
        tasks.clear()
    }

    /** Queues the request; func hears the request once it is queued. */
    fun enqueue(request: Request, func: Func<Request>?, func2: Func<Error>?) {
        val task = Task(request)
        tasks.add(task)
        task.post {
            func?.call(request)
            listeners.forEach { it.onAdded(task) }
            listeners.forEach { it.onQueued(task, false) }
        }
        executor.execute(task)
    }

    private inner class Task(private val request: Request) : Download, Runnable {
        override val url: String get() = request.url
        override val file: String get() = request.file
        @Volatile override var progress: Int = 0
        @Volatile var removed = false
        @Volatile var call: Call? = null

        /** Runs block on the main thread unless the download was removed meanwhile. */
        fun post(block: () -> Unit) {
            mainHandler.post { if (!removed) block() }
        }

        override fun run() {
            if (removed) return
            post { listeners.forEach { it.onStarted(this, emptyList(), 1) } }
            val newCall = client.newCall(okhttp3.Request.Builder().url(request.url).build())
            call = newCall
            try {
                newCall.execute().use { response ->
                    val body = response.body()
                    if (!response.isSuccessful || body == null) {
                        fail(Error.REQUEST_NOT_SUCCESSFUL, null)
                        return
                    }
                    val total = body.contentLength()
                    val start = System.currentTimeMillis()
                    val target = File(request.file)
                    target.parentFile?.mkdirs()
                    body.byteStream().use { input ->
                        FileOutputStream(target).use { output ->
                            val buffer = ByteArray(8192)
                            var done = 0L
                            while (true) {
                                val read = input.read(buffer)
                                if (read == -1) break
                                output.write(buffer, 0, read)
                                done += read
                                val percent = if (total > 0) (done * 100 / total).toInt() else 0
                                if (percent != progress) {
                                    progress = percent
                                    val speed = done * 1000 / maxOf(1L, System.currentTimeMillis() - start)
                                    val eta = if (speed > 0) (total - done) * 1000 / speed else -1L
                                    post { listeners.forEach { it.onProgress(this, eta, speed) } }
                                }
                            }
                        }
                    }
                    progress = 100
                    post { listeners.forEach { it.onCompleted(this) } }
                }
            } catch (e: IOException) {
                fail(Error.CONNECTION, e)
            } catch (e: Exception) {
                fail(Error.UNKNOWN, e)
            }
        }

        private fun fail(error: Error, throwable: Throwable?) {
            post { listeners.forEach { it.onError(this, error, throwable) } }
        }
    }
}
