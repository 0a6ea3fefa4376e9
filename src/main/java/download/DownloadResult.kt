package download

import java.io.File

/**
 * The outcome of a download: the file it wrote, or why it failed.
 */
sealed class DownloadResult {
    class Success(val file: File) : DownloadResult()
    class Failure(val message: String) : DownloadResult()
}
