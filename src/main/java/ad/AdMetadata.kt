package ad

import java.io.File

/**
 * An ad's video: where it is fetched from, whether the ad was cancelled, and its cached copy.
 */
class AdMetadata(val videoUrl: String, var cancelled: Boolean = false) {
    var cachedVideo: File? = null
}
