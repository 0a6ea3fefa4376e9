/*
 * Builds the report URL from the controller's endpoint and query parameters. It posts type,
 * message and severity as a JSON body through the network controller and logs a non-2xx status. A
 * counter in the companion, shared by every task, does the sampling.
 */
package events

import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation

/**
 * Sends one client error capture to the controller's endpoint, one error in every sampleRate.
 * A failed send is logged, never thrown.
 */
class ClientErrorCaptureTask(
    private val type: String,
    private val message: String,
    private val severity: Int,
    private val controller: ClientErrorController,
    completion: Continuation<Unit>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Example: with sampleRate 3, the counter values 0, 3 and 6 send and all others return at
        // once. A rate of 0 or below counts as 1, so every error is sent.
        if (errorCount.getAndIncrement() % controller.sampleRate.coerceAtLeast(1) != 0) return
        try {
            val url = controller.errorReportingEndpoint.toHttpUrl().newBuilder()
            controller.queryParams.values.forEach { (name, value) -> url.addQueryParameter(name, value) }
            val body = JSONObject().put("type", type).put("message", message).put("severity", severity)
            val code = controller.networkController.postRequest(url.build().toString(), body.toString())
            if (code !in 200..299) HyprMXLog.e("Client error capture answered $code")
        } catch (e: Exception) {
            HyprMXLog.e("Client error capture failed: ${e.message}")
        }
    }

    private companion object {
        val errorCount = AtomicInteger()
    }
}
