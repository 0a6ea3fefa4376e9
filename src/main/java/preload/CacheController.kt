/*
 * startVideoDownload runs runStartVideoDownload in the controller's scope and returns its Job for
 * joining or cancelling. cacheVideo stores a successful result's file on the ad; a failure is only
 * logged, leaving cachedVideo as it was.
 */
package preload

import ad.AdMetadata
import com.hyprmx.android.sdk.utility.HyprMXLog
import download.DownloadResult
import download.VideoDownloader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Downloads ads' videos and keeps them as the ads' cached videos.
 */
class CacheController(val videoDownloader: VideoDownloader, val scope: CoroutineScope) {
    fun startVideoDownload(ad: AdMetadata): Job = scope.launch { runStartVideoDownload(ad) }

    fun cacheVideo(downloadResult: DownloadResult, ad: AdMetadata, model: CacheController) {
        when (downloadResult) {
            is DownloadResult.Success -> ad.cachedVideo = downloadResult.file
            is DownloadResult.Failure -> HyprMXLog.e("Video download failed: ${downloadResult.message}")
        }
    }
}
