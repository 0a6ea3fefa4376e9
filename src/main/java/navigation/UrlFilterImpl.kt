package navigation

import android.net.Uri

/**
 * Decides by the URL's scheme: web pages stay in the view, other schemes such as market: or tel:
 * go outside, and so do downloads of web URLs.
 */
class UrlFilterImpl : UrlFilter {
    private fun isWeb(url: String) = Uri.parse(url).scheme?.lowercase() in setOf("http", "https")

    override fun resolveNavigation(url: String, isUserGesture: Boolean): UrlDecision = when {
        isWeb(url) -> UrlDecision.Allow
        Uri.parse(url).scheme.isNullOrEmpty() -> UrlDecision.Block
        else -> UrlDecision.External(url)
    }

    override fun resolveDownload(url: String, mimetype: String): UrlDecision =
        if (isWeb(url)) UrlDecision.External(url) else UrlDecision.Block
}
