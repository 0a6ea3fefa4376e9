package navigation

/**
 * Where a URL that a web view meets should go.
 */
sealed class UrlDecision {
    object Internal : UrlDecision()
    object Allow : UrlDecision()
    object Block : UrlDecision()
    class External(val url: String) : UrlDecision()
}
