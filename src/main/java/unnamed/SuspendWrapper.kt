/*
 * A single collector class whose constructor picks its behaviour. Each constructor stores a mode
 * number and reuses the untyped fields state, target and block for different objects, and emit
 * casts them back by that mode. Mode 0 keeps a BooleanRef flag, mode 1 holds a Database and a
 * query, and mode 2 holds a CoroutineContext, its thread-context elements and an emit lambda. A
 * mismatch between mode and field contents would fail at the casts in emit.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

/**
 * Collector with three behaviours selected by [mode]:
 * 0 drops values until the predicate first fails, 1 re-queries on every upstream value,
 * 2 emits downstream in another coroutine context without dispatching.
 */
class SuspendWrapper : FlowCollector<Any?> {
    /**
     * The mode is fixed at construction and chooses the branch in emit.
     */
    private val mode: Int
    private val state: Any?
    private val target: Any?
    private val block: Any

    constructor(downstream: FlowCollector<Any?>, context: CoroutineContext) {
        mode = 2
        state = context
        // The thread-context elements are computed once here and reused on every emission.
        target = threadContextElements(context)
        val emitBlock: suspend (Any?) -> Unit = { downstream.emit(it) }
        block = emitBlock
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                val matched = state as Ref.BooleanRef
                val downstream = target as FlowCollector<Any?>
                // Once set, the flag stays set, so later values skip the predicate. Example: with
                // the predicate "x < 3", the values 1, 2, 5, 1 emit 5 and 1.
                if (matched.element) {
                    downstream.emit(value)
                } else if (!(block as suspend (Any?) -> Boolean).invoke(value)) {
                    matched.element = true
                    downstream.emit(value)
                }
            }
            1 -> {
                val downstream = target as FlowCollector<Any?>
                // The upstream value is ignored; each emission runs the query again and sends its
                // result downstream.
                val result = performQuery(state as Database, true, block as Function<*>)
                downstream.emit(result)
            }
            else -> withContextUndispatched(
                state as CoroutineContext,
                value,
                target,
                block as suspend (Any?) -> Unit,
            )
        }
    }

    constructor(matched: Ref.BooleanRef, downstream: FlowCollector<Any?>, predicate: suspend (Any?) -> Boolean) {
        mode = 0
        state = matched
        target = downstream
        block = predicate
    }

    constructor(downstream: FlowCollector<Any?>, database: Database, query: Function<*>) {
        mode = 1
        target = downstream
        state = database
        block = query
    }
}
