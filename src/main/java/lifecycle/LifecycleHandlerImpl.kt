/*
 * Starts a VIEW intent for the parsed URL. NEW_TASK is needed because the context need not be an
 * activity.
 */
package lifecycle

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens URLs outside the app.
 */
class LifecycleHandlerImpl(private val context: Context) : LifecycleHandler {
    override fun openExternal(url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
