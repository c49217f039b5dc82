package unnamed

/** Forwards values to a delegate: either skips a value equal to the previous one, or records a failure thrown by the delegate. */
class MappingCollector : FlowCollector {
    private val kind: Int
    private val delegate: FlowCollector
    private val state: ValueRef

    constructor(@Suppress("UNUSED_PARAMETER") owner: DistinctFlow, state: ValueRef, delegate: FlowCollector) {
        kind = 0
        this.state = state
        this.delegate = delegate
    }

    constructor(delegate: FlowCollector, state: ValueRef) {
        kind = 1
        this.delegate = delegate
        this.state = state
    }

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                // NULL_MARKER means nothing was emitted yet, so the first value always passes;
                // later values are compared with equals.
                if (state.value === NULL_MARKER || state.value != value) {
                    state.value = value; delegate.emit(value)
                }
            }
            else -> {
                try {
                    delegate.emit(value)
                } catch (e: Throwable) {
                    // The delegate's exception is kept in state, then rethrown unchanged.
                    state.value = e
                    throw e
                }
            }
        }
    }
}
