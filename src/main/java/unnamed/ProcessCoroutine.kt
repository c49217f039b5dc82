/*
 * Runs a StoreAction against a Store as a two-argument suspend lambda and returns the result.
 * invoke builds a fresh copy through create and starts it. invokeSuspend is a two-state machine:
 * label 0 wraps action, store and retry in a StoreActionLambda and passes it to store.execute, and
 * label 1 takes the resumed result.
 */
package unnamed

/**
 * Выполняет действие над хранилищем через StoreActionLambda и возвращает его результат.
 */
class ProcessCoroutine(
    continuation: ContinuationBase?,
    @JvmField val action: StoreAction,
    @JvmField val store: Store,
    @JvmField val retry: Boolean
) : SuspendLambdaBase(2, continuation), BinaryFunction {
    /**
     * 0 before store.execute is called and 1 after it has started; any other value leads to the
     * illegal-state branch.
     */
    @JvmField var label: Int = 0

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as CoroutineScopeBase?
        return (create(p2 as ContinuationBase?, scope) as ProcessCoroutine).invokeSuspend(UnitValue.INSTANCE)
    }

    override fun create(continuation: ContinuationBase?, value: Any?): ContinuationBase =
        ProcessCoroutine(
            continuation = continuation,
            action = this.action,
            store = this.store,
            retry = this.retry
        )

    override fun invokeSuspend(result: Any?): Any? {
        val label = this.label
        if (label != 0) {
            if (label == 1) {
                CoroutineSupport.throwOnFailure(result)
                return result
            }
            Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
            return null
        }
        CoroutineSupport.throwOnFailure(result)
        val storeCall = StoreActionLambda(null, action, store, retry)
        // label is set before execute, so a resume after suspension goes to the label 1 branch and
        // returns the value that execute delivers.
        this.label = 1
        val outcome = store.execute(retry, storeCall, this)
        val suspended = CoroutineSignal.COROUTINE_SUSPENDED
        if (outcome === suspended) {
            return suspended
        }
        return outcome
    }
}
