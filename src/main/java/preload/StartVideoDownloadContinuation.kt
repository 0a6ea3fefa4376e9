/*
 * Downloads an ad's video on the IO dispatcher, then caches the result back on the controller's
 * scope context.
 */
package preload

import ad.AdMetadata
import download.DownloadResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CacheController.runStartVideoDownload(ad: AdMetadata) {
    // Cancelled ads skip both download and caching.
    if (ad.cancelled) return
    val result: DownloadResult = withContext(Dispatchers.IO) {
        this@runStartVideoDownload.videoDownloader.downloadVideo(ad.videoUrl)
    }
    withContext(scope.coroutineContext) {
        this@runStartVideoDownload.cacheVideo(downloadResult = result, ad = ad, model = this@runStartVideoDownload)
    }
}
