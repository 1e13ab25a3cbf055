/*
 * Wraps a continuation so it resumes under a replaced coroutine context while keeping the wrapped
 * one as its stack-trace parent.
 */
package app.flow

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

internal class ContinuationWrapper(
    private val continuation: Continuation<Any?>,
    override val context: CoroutineContext
): Continuation<Any?>, CoroutineStackFrame {
    override val callerFrame: CoroutineStackFrame?
        get() = continuation as? CoroutineStackFrame

    /**
     * Returning null adds no frame of its own to coroutine stack traces.
     */
    override fun getStackTraceElement(): StackTraceElement? = null

    override fun resumeWith(result: Result<Any?>) {
        continuation.resumeWith(result)
    }
}
