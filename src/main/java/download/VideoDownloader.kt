/*
 * Downloads a URL synchronously with OkHttp into a cache file and returns the file. A non-2xx
 * status or any exception becomes a failure message instead of being thrown.
 */
package download

import android.content.Context
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Fetches videos over HTTP into files in the app's cache.
 */
class VideoDownloader(private val context: Context) {
    private val client = OkHttpClient()

    fun downloadVideo(url: String): DownloadResult = try {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) return DownloadResult.Failure("HTTP ${response.code} for $url")
            // The name is the URL's hash in hex, so downloading the same URL again overwrites its
            // file.
            val file = File(context.cacheDir, "video_" + Integer.toHexString(url.hashCode()))
            file.outputStream().use { response.body!!.byteStream().copyTo(it) }
            DownloadResult.Success(file)
        }
    } catch (e: Exception) {
        DownloadResult.Failure("${e.message} for $url")
    }
}
