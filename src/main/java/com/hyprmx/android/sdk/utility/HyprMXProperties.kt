package com.hyprmx.android.sdk.utility

/**
 * The SDK's settings. baseUrl, the backend's base URL, is read from the system property
 * sdk.baseUrl.
 */
object HyprMXProperties {
    var baseUrl: String = System.getProperty("sdk.baseUrl", "http://localhost")
}
