/*
 * Runs a worker's job and records its final state, as a two-mode suspend lambda. Mode 1 creates a
 * mode 0 copy and runs it with withContext on runner.dispatcher, and mode 0 just awaits
 * WorkRunner.runWork. Mode 1 maps the result or the exception to a WorkResolution, applies it
 * through a ResolveTask in a database transaction, and returns the flag that this task leaves in a
 * BooleanHolder.
 */
package unnamed

import java.util.concurrent.CancellationException

/**
 * 0 — выполняет работу через WorkRunner.runWork;
 * 1 — запускает режим 0 на диспетчере исполнителя, переводит исход в WorkResolution
 *     и применяет его в транзакции базы.
 */
class WorkerWrapperCoroutine(
    @JvmField val runner: WorkRunner,
    continuation: ContinuationBase?,
    @JvmField val mode: Int
) : SuspendLambdaBase(2, continuation), BinaryFunction {
    /**
     * 0 before the work call and 1 after it has started, in both modes; other values reach the
     * illegal-state branch.
     */
    @JvmField var label: Int = 0

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as CoroutineScopeBase?
        val continuation = p2 as ContinuationBase?
        return (create(continuation, scope) as WorkerWrapperCoroutine).invokeSuspend(UnitValue.INSTANCE)
    }

    override fun create(continuation: ContinuationBase?, value: Any?): ContinuationBase =
        when (mode) {
            0 -> WorkerWrapperCoroutine(runner, continuation, 0)
            else -> WorkerWrapperCoroutine(runner, continuation, 1)
        }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = CoroutineSignal.COROUTINE_SUSPENDED
        val label = this.label
        var outcome = result
        if (mode == 0) {
            if (label != 0) {
                if (label == 1) {
                    CoroutineSupport.throwOnFailure(outcome)
                } else {
                    Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                    outcome = null
                }
            } else {
                CoroutineSupport.throwOnFailure(outcome)
                this.label = 1
                // runWork's return value goes straight back, including the suspension marker, so
                // the caller of mode 0 sees suspension directly.
                outcome = WorkRunner.runWork(runner, this)
            }
            return outcome
        }

        if (label != 0 && label != 1) {
            Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
            return null
        }
        if (label == 0) {
            CoroutineSupport.throwOnFailure(outcome)
        }
        // Catches are checked in order: a stop carries its reason into StoppedResolution,
        // cancellation becomes CancelledResolution, and any other error is logged and treated as
        // an unsuccessful finish.
        val resolution: WorkResolution = try {
            if (label == 1) {
                CoroutineSupport.throwOnFailure(outcome)
            } else {
                val dispatcher = runner.dispatcher
                val runWork = WorkerWrapperCoroutine(runner, null, 0)
                this.label = 1
                outcome = CoroutineBuilders.withContext(dispatcher, runWork, this)
                if (outcome === suspended) {
                    return suspended
                }
            }
            // A result that is not a WorkResolution fails this cast and falls into the generic
            // catch, giving FinishedResolution(false).
            outcome as WorkResolution
        } catch (e: WorkStoppedException) {
            StoppedResolution(e.reason)
        } catch (e: CancellationException) {
            CancelledResolution()
        } catch (e: Throwable) {
            LogWriter.get().error(WorkRunnerLogging.TAG, "Unexpected error in WorkerWrapper", e)
            FinishedResolution(false)
        }
        val done = BooleanHolder()
        runner.database.runInTransaction(ResolveTask(resolution, done, runner, 8))
        // done.value is read right after runInTransaction returns, so the result is whatever
        // ResolveTask left in the holder.
        return done.value
    }
}
