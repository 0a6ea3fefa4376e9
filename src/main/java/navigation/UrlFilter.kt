/*
 * Chooses a UrlDecision for a web view's navigations and downloads.
 */
package navigation

interface UrlFilter {
    fun resolveNavigation(url: String, isUserGesture: Boolean): UrlDecision
    fun resolveDownload(url: String, mimetype: String): UrlDecision
}
