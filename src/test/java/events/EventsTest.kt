/*
 * Exercises the error, offer and presentation controllers against a real JsEngine and a local
 * HttpServer that records each request's method, URI and JSON body. Error reports are sent from
 * coroutines launched in a supervised IO scope. settle() joins that scope's children before a test
 * inspects captures, and an exception handler gathers anything that escapes so a test can assert
 * that nothing did. The offer and presentation tests install RECORDER-built JS objects under the
 * global names the controllers call, then compare the recorded calls with the expected names and
 * arguments.
 */
package events

import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.sun.net.httpserver.HttpServer
import js.JsEngine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import network.NetworkController
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import parameters.BaseParameters
import utility.ErrorType
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** A JS object whose functions record their name and arguments in `calls` and answer `answer`. */
const val RECORDER = """
    var calls = [], answer;
    function recorder(names) {
        var o = {};
        names.forEach(function (n) {
            o[n] = function () { calls.push(n + JSON.stringify(Array.prototype.slice.call(arguments))); return answer; };
        });
        return o;
    }
"""

/**
 * Returns the JS calls array, in which each entry is a function name followed by its arguments as
 * JSON.
 */
fun JsEngine.calls(): List<*> = evaluate("calls") as List<*>

@RunWith(RobolectricTestRunner::class)
class EventsTest {
    private val engine = JsEngine()
    private val job = SupervisorJob()
    private val failures = CopyOnWriteArrayList<Throwable>()
    // The SupervisorJob keeps one failed send from cancelling the others, and the handler stores
    // uncaught exceptions in failures instead of letting them surface.
    private val scope = CoroutineScope(job + Dispatchers.IO + CoroutineExceptionHandler { _, e -> failures.add(e) })
    private val captures = CopyOnWriteArrayList<Pair<String, JSONObject>>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            captures.add("${exchange.requestMethod} ${exchange.requestURI}" to JSONObject(String(exchange.requestBody.readBytes())))
            // A length of -1 sends the 204 with no response body.
            exchange.sendResponseHeaders(204, -1)
            exchange.close()
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

    @After
    fun stop() = server.stop(0)

    // Every controller built here posts to /errors with distributor=d1 as its base parameter,
    // which appears as the query string. A sample rate of 1 sends every report.
    private fun errorController(sampleRate: Int) = ClientErrorController(
        "$base/errors", sampleRate, BaseParameters(mapOf("distributor" to "d1")), engine, NetworkController(), ThreadAssert(), scope)

    // Takes a snapshot of the job's current children and waits for all of them, so launched sends
    // finish before the assertions run.
    private fun settle() = runBlocking { job.children.toList().joinAll() }

    @Test
    fun reportErrorPostsJsonWithTheQueryParameters() {
        errorController(1).reportError(ErrorType.HYPRErrorInvalidEndpoint, "broken", 2)
        settle()

        val (request, body) = captures.single()
        assertEquals("POST /errors?distributor=d1", request)
        assertEquals("HYPRErrorInvalidEndpoint", body.getString("type"))
        assertEquals("broken", body.getString("message"))
        assertEquals(2, body.getInt("severity"))
    }

    @Test
    fun sampleRateSendsOneErrorInEveryN() {
        val controller = errorController(3)
        repeat(6) { controller.reportError(ErrorType.HYPRErrorInvalidEndpoint, "e$it", 1) }
        settle()
        // With a rate of 3, six reports lead to two requests.
        assertEquals(2, captures.size)
    }

    @Test
    fun setErrorConfigurationMovesTheEndpointOnlyForAValidUrl() {
        val controller = errorController(1)
        runBlocking {
            controller.setErrorConfiguration("$base/moved", 1)
            // The ftp URL is rejected: the endpoint stays at /moved and an invalid-endpoint error
            // is reported there, which is the only request captured.
            controller.setErrorConfiguration("ftp://nowhere", 1)
        }
        settle()

        assertEquals("$base/moved", controller.errorReportingEndpoint)
        val (request, body) = captures.single()
        assertEquals("POST /moved?distributor=d1", request)
        assertEquals("HYPRErrorInvalidEndpoint", body.getString("type"))
        assertEquals("Invalid Endpoint: ftp://nowhere", body.getString("message"))
    }

    @Test
    fun scriptsSendCapturesAndFailedSendsAreOnlyLogged() {
        val controller = errorController(1)
        // Once created, the controller exposes HYPRErrorController to scripts, and a capture sent
        // from a script is posted like a native report.
        engine.evaluate("HYPRErrorController.sendClientErrorCapture('js', 'HYPRErrorJs', 'bad state', 3, null)")
        settle()
        assertEquals("HYPRErrorJs", captures.single().second.getString("type"))

        // After the server is stopped the send fails, yet failures stays empty, so the failure
        // does not escape as an uncaught exception.
        server.stop(0)
        controller.reportError(ErrorType.HYPRErrorInvalidEndpoint, "lost", 1)
        settle()
        assertTrue(failures.isEmpty())
    }

    @Test
    fun offerControllerCallsItsJsObject() = runBlocking {
        engine.evaluate(RECORDER + "var HYPROfferController = recorder(['sendCustomEvent', 'sendPresentingEvent'," +
                " 'sendShouldLoadRequest', 'sendWillLoad', 'sendCrashInfo', 'sendWebsessionStart', 'reportOfferEvent'," +
                " 'sendDebugInfo', 'sendOfferRequest']);")
        // Each controller call below invokes the JS function of the same name with its arguments.
        // The JSONObject passed to sendDebugInfo reaches the script as an object, not a string.
        val controller = OfferControllerFactory.create(engine, "d1", "u1", BaseParameters(emptyMap()),
            { _, _, _ -> }, NetworkController(), ThreadAssert())

        controller.sendCustomEvent("{\"a\":1}")
        controller.sendPresentingEvent("o1")
        controller.sendShouldLoadRequest("http://a")
        controller.sendWillLoad("http://b")
        controller.sendCrashInfo("oops")
        controller.sendWebsessionStart("o1", "http://c")
        controller.reportOfferEvent("o1", "click", "{}")
        controller.sendDebugInfo("o1", JSONObject().put("k", 1))
        assertEquals(listOf("sendCustomEvent[\"{\\\"a\\\":1}\"]", "sendPresentingEvent[\"o1\"]",
            "sendShouldLoadRequest[\"http://a\"]", "sendWillLoad[\"http://b\"]", "sendCrashInfo[\"oops\"]",
            "sendWebsessionStart[\"o1\",\"http://c\"]", "reportOfferEvent[\"o1\",\"click\",\"{}\"]",
            "sendDebugInfo[\"o1\",{\"k\":1}]"), engine.calls())

        // While answer is undefined, the request yields SdkResult.Empty.
        val empty = controller.sendOfferRequest("p1", "rewarded", "u1", "{}")
        assertTrue(empty is SdkResult.Empty)
        assertEquals("sendOfferRequest[\"p1\",\"rewarded\",\"u1\",\"{}\"]", engine.calls().last())

        // An answer with a code and a message turns into an SdkResult.Failure carrying both.
        engine.evaluate("answer = {code: 7, message: 'no fill'}")
        val failure = controller.sendOfferRequest("p1", "rewarded", "u1", "{}") as SdkResult.Failure
        assertEquals(7, failure.code)
        assertEquals("no fill", failure.message)
    }

    @Test
    fun presentationControllerSendsCodes() = runBlocking {
        engine.evaluate(RECORDER + "var HYPRPresentationController = recorder(['sendCustomEvent'," +
                " 'reportPresentationEvent', 'reportOfferStatus']);")
        val reporter = PresentationControllerFactory.create(engine, "d1", "u1", "rewarded")

        reporter.sendCustomEvent("{}")
        // Enum values are sent as strings that can differ from their Kotlin names: BACK_PRESSED is
        // sent as BACK_PRESS and INPROGRESS as IN_PROGRESS.
        reporter.reportPresentationEvent(PresentationEvent.BACK_PRESSED)
        reporter.reportOfferStatus(OfferStatus.INPROGRESS)
        assertEquals(listOf("sendCustomEvent[\"{}\"]", "reportPresentationEvent[\"BACK_PRESS\"]",
            "reportOfferStatus[\"IN_PROGRESS\"]"), engine.calls())
    }
}
