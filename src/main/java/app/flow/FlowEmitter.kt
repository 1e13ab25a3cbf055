// Relies on kotlinx.coroutines internals (withContextUndispatched, threadContextElements).
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.flow

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.withContextUndispatched
import kotlinx.coroutines.internal.threadContextElements
import kotlin.coroutines.CoroutineContext

/**
 * Emits each value into the collector under the given context without dispatching, so the
 * context's thread elements are installed around each emit.
 */
internal class FlowEmitter(
    collector: FlowCollector<Any?>,
    private val context: CoroutineContext,
) : FlowCollector<Any?> {
    /**
     * Computed once here and reused by every emit, as is emitBlock.
     */
    private val contextState = threadContextElements(context)
    private val emitBlock: suspend (Any?) -> Unit = { collector.emit(it) }
    override suspend fun emit(value: Any?) =
        withContextUndispatched(context, value, contextState, emitBlock)
}
