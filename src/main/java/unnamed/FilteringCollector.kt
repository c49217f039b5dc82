/*
 * Wraps a downstream collector in one of three behaviours chosen by mode: forward values while a
 * suspend predicate holds, run an action on each value before forwarding it, or pass each value to
 * a constraint listener.
 */
package unnamed

class FilteringCollector(
    private val handler: Any?,
    private val mode: Int,
    private val target: Any?
) : ValueCollector<Any?> {

    constructor(target: ValueCollector<Any?>, handler: ValueAction) : this(handler, 1, target)

    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                if ((handler as SuspendPredicate).test(value)) {
                    (target as ValueCollector<Any?>).emit(value)
                } else {
                    // The first value that fails the predicate stops collection by throwing, with
                    // this collector attached to the exception.
                    throw CollectionAbortedException(this)
                }
            }
            1 -> {
                (handler as ValueAction).perform(value)
                (target as ValueCollector<Any?>).emit(value)
            }
            else -> (handler as ConstraintStateListener).onStateChanged(
                target as WorkDescription,
                value as ConstraintState
            )
        }
    }
}
