/*
 * Hands a URL to something outside the app to open.
 */
package lifecycle

interface LifecycleHandler {
    fun openExternal(url: String)
}
