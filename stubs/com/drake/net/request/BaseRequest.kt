// Stand-in for com.drake.net.request.BaseRequest of the Net HTTP library (not served): headers,
// params and download target of one request, executed over OkHttp.
package com.drake.net.request

import com.blankj.utilcode.util.Utils
import com.drake.net.NetConfig
import com.drake.net.component.Progress
import com.drake.net.interfaces.ProgressListener
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.Response

abstract class BaseRequest {
    private val headers = Headers.Builder()
    protected val params = mutableListOf<Pair<String, String>>()
    private var downloadDir: String? = null
    private var downloadFileName: String? = null
    private val downloadListeners = mutableListOf<ProgressListener>()

    fun setHeader(name: String, value: String) {
        headers[name] = value
    }

    fun param(name: String, value: String?) {
        if (value != null) params.add(name to value)
    }

    /** A directory, or a full file path when it is not an existing directory. */
    fun setDownloadDir(name: String) {
        downloadDir = name
    }

    /** A file name inside the download directory, or an absolute path. */
    fun setDownloadFileName(name: String) {
        downloadFileName = name
    }

    fun addDownloadListener(listener: ProgressListener) {
        downloadListeners.add(listener)
    }

    protected abstract fun build(url: HttpUrl, builder: Request.Builder)

    @PublishedApi
    internal fun <T> execute(path: String, tag: Any?, type: Type): T {
        NetConfig.requestInterceptor?.interceptor(this)
        val host = NetConfig.host
        val url = when {
            path.startsWith("http://") || path.startsWith("https://") -> path
            host.endsWith("/") || path.startsWith("/") -> host + path
            else -> "$host/$path"
        }
        val builder = Request.Builder().headers(headers.build()).tag(tag)
        build(url.toHttpUrl(), builder)
        // A non-2xx status throws a plain IOException here before any converter runs, unlike Net,
        // where the converter receives every response and itself throws for error codes.
        NetConfig.okHttpClient.newCall(builder.build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} ${response.request.url}")
            @Suppress("UNCHECKED_CAST")
            return if (type == File::class.java) download(response) as T
            else NetConfig.converter.onConvert<T>(type, response) as T
        }
    }

    private fun download(response: Response): File {
        val name = downloadFileName ?: response.request.url.pathSegments.last()
        val dir = downloadDir
        val file = when {
            File(name).isAbsolute -> File(name)
            dir == null -> File(Utils.getApp().cacheDir, name)
            File(dir).isDirectory || dir.endsWith(File.separator) -> File(dir, name)
            else -> File(dir)
        }
        file.parentFile?.mkdirs()
        val body = response.body!!
        val progress = Progress(totalByteCount = body.contentLength())
        var reported = -1
        body.byteStream().use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    progress.currentByteCount += read
                    if (progress.progress() != reported) {
                        reported = progress.progress()
                        downloadListeners.forEach { it.onProgress(progress) }
                    }
                }
            }
        }
        return file
    }
}
