/*
 * A Collector whose emit behaviour depends on kind, which each constructor fixes, and state,
 * downstream and block hold different things for each kind. Kind 0 drops values while the
 * predicate holds, then sets a shared BooleanHolder so that every later value passes unchecked.
 * Kind 1 runs block against the store and emits that result instead of the incoming value. Kind 2
 * hands the value to SaveResult.runWithContext with the captured context and its thread-context
 * elements.
 */
package unnamed

/**
 * Сборщик с тремя режимами:
 *  0 — пропускает значения, пока предикат истинен, затем передаёт всё дальше;
 *  1 — выполняет действие над хранилищем и передаёт его результат дальше;
 *  2 — передаёт значение дальше в заданном контексте.
 */
class SuspendChain : Collector {
    /**
     * Set to 0, 1 or 2 by the chosen constructor; emit branches on it and treats anything other
     * than 0 and 1 as kind 2.
     */
    @JvmField val kind: Int
    /**
     * A BooleanHolder for kind 0, a Store for kind 1, and the coroutine context for kind 2.
     */
    @JvmField val state: Any?
    @JvmField val downstream: Any?
    @JvmField val block: FunctionType

    constructor(collector: Collector, context: CoroutineContextBase) {
        kind = 2
        state = context
        // For kind 2, downstream holds the context's thread-context elements rather than a
        // collector, and the collector goes into block.
        downstream = CoroutineBuilders.threadContextElements(context)
        block = CollectorLambda(collector, null, 17)
    }

    constructor(passing: BooleanHolder, collector: Collector, predicate: PredicateLambda) {
        kind = 0
        state = passing
        downstream = collector
        block = predicate
    }

    constructor(collector: Collector, store: Store, action: StoreLambda) {
        kind = 1
        downstream = collector
        state = store
        block = action
    }

    override fun emit(value: Any?, continuation: ContinuationBase?): Any? {
        val unit: Any = UnitValue.INSTANCE
        val suspended = CoroutineSignal.COROUTINE_SUSPENDED
        when (kind) {
            0 -> {
                // повторный вход уже созданного фрейма
                val frame = if (continuation is SkipWhileContinuation && (continuation.label and Int.MIN_VALUE) != 0) {
                    continuation.label -= Int.MIN_VALUE
                    continuation
                } else {
                    SkipWhileContinuation(this, continuation)
                }
                var result = frame.result
                var current: SuspendChain = this
                var item = value
                when (frame.label) {
                    0 -> {
                        CoroutineSupport.throwOnFailure(result)
                        // Once the flag is set, the predicate is no longer called and each value
                        // goes straight downstream.
                        if ((state as BooleanHolder).value) {
                            frame.label = 1
                            if ((downstream as Collector).emit(value, frame) === suspended) {
                                return suspended
                            }
                            return unit
                        }
                        // The collector and value are stored in the frame because the predicate
                        // may suspend; state 2 restores them.
                        frame.savedCollector = this
                        frame.savedValue = value
                        frame.label = 2
                        result = (block as PredicateLambda).invoke(value, frame)
                        if (result === suspended) {
                            return suspended
                        }
                    }
                    1, 3 -> {
                        CoroutineSupport.throwOnFailure(result)
                        return unit
                    }
                    2 -> {
                        item = frame.savedValue
                        current = frame.savedCollector
                        CoroutineSupport.throwOnFailure(result)
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // пока предикат истинен, значение отбрасывается
                if (result as Boolean) {
                    return unit
                }
                (current.state as BooleanHolder).value = true
                val next = current.downstream as Collector
                // Saved references are cleared before the final emit, so the frame does not keep
                // them while downstream runs.
                frame.savedCollector = null
                frame.savedValue = null
                frame.label = 3
                if (next.emit(item, frame) !== suspended) {
                    return unit
                }
                return suspended
            }
            1 -> {
                val frame = if (continuation is StoreEmitContinuation && (continuation.label and Int.MIN_VALUE) != 0) {
                    continuation.label -= Int.MIN_VALUE
                    continuation
                } else {
                    StoreEmitContinuation(this, continuation)
                }
                var result = frame.result
                val collector: Collector
                when (frame.label) {
                    0 -> {
                        CoroutineSupport.throwOnFailure(result)
                        collector = downstream as Collector
                        // The incoming value is only cast to Set and is not passed to the store
                        // action; a value of another type fails the cast.
                        value as Set<*>
                        frame.savedCollector = collector
                        frame.label = 1
                        // The store action's result, not the incoming value, is what gets emitted
                        // downstream once it returns or resumes at label 1.
                        result = CoroutineSupport.runInStore(state as Store, true, block as StoreLambda, frame)
                        if (result === suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        collector = frame.savedCollector
                        CoroutineSupport.throwOnFailure(result)
                    }
                    2 -> {
                        CoroutineSupport.throwOnFailure(result)
                        return unit
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                frame.savedCollector = null
                frame.label = 2
                if (collector.emit(result, frame) !== suspended) {
                    return unit
                }
                return suspended
            }
        }
        // Kind 2: emit returns Unit unless runWithContext suspends.
        val outcome = SaveResult.runWithContext(
            state as CoroutineContextBase,
            value,
            downstream,
            block as CollectorLambda,
            continuation
        )
        return if (outcome === suspended) outcome else unit
    }
}
