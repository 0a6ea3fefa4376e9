package js

import org.mozilla.javascript.Context
import org.mozilla.javascript.ContextFactory
import org.mozilla.javascript.NativeArray
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined
import org.mozilla.javascript.Wrapper

/**
 * Runs JavaScript in one scope shared by all scripts, interpreted as on Android. Calls are
 * serialized, so the engine may be used from any thread.
 */
class JsEngine {
    private val factory = ContextFactory()
    private val scope: ScriptableObject = enter { it.initStandardObjects() }

    private fun <T> enter(block: (Context) -> T): T = synchronized(this) {
        val context = factory.enterContext()
        try {
            context.optimizationLevel = -1
            block(context)
        } finally {
            Context.exit()
        }
    }

    /**
     * Makes [obj] a global that scripts call by [name]. A suspend method takes its continuation as a
     * last argument, which scripts pass as null.
     */
    fun addInterface(obj: Any, name: String) {
        enter { ScriptableObject.putProperty(scope, name, Context.javaToJS(obj, scope)) }
    }

    /**
     * Returns the script's result as a plain Java value: null, Boolean, Double, String, or the Map
     * and List of a JS object or array.
     */
    fun evaluate(script: String): Any? = enter { plain(it.evaluateString(scope, script, "script", 1, null)) }

    private fun plain(value: Any?): Any? = when (value) {
        is Undefined -> null
        is Wrapper -> value.unwrap()
        is CharSequence -> value.toString()
        is NativeArray -> value.map { plain(it) }
        is NativeObject -> value.entries.associate { (key, item) -> key.toString() to plain(item) }
        else -> value
    }

    /**
     * The suspend form of [evaluate], for callers that need no result.
     */
    suspend fun evaluateScript(script: String) {
        evaluate(script)
    }
}
