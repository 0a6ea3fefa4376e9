package network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends requests to the backend through OkHttp, off the main thread.
 */
class NetworkController(private val client: OkHttpClient = OkHttpClient()) {
    /**
     * POSTs [json] to [url] and returns the response's status code.
     */
    suspend fun postRequest(url: String, json: String): Int = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(url).post(json.toRequestBody("application/json".toMediaType())).build()
        client.newCall(request).execute().use { it.code }
    }
}
