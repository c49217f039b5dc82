/*
 * Passes a suspend block through a fixed call sequence on value.c: F, a call chosen by the ordinal
 * of m, the block with an rq0 built from this runner, G only if the block returns normally, then m
 * and F in finally even when the block throws.
 */
package unnamed

class TransactionRunner(
    val value: b61
) : n91,
    iu0 {

    override suspend fun a(m: m91, h: suspend (rq0) -> Any?): Any? {
        return runTransaction(m, h)
    }

    override fun b(): qy0 {
        return value
    }

    override suspend fun c(): Boolean {
        return value.c.F()
    }

    override suspend fun d(s: String, block: (l61) -> Any?): Any? {
        // use closes the result of D even when block throws.
        return value.D(s).use { block(it) }
    }

    suspend fun runTransaction(m: m91, h: suspend (rq0) -> Any?): Any? {
        val database = value.c
        database.F()
        scheduleApplySelf(m)
        try {
            val result = h(rq0(1, this))
            database.G()
            return result
        } finally {
            database.m()
            database.F()
        }
    }

    private fun scheduleApplySelf(m: m91) {
        val delegate = value.c
        when (m.ordinal) {
            0 -> {
                // Begins through the reflected methods when both are available
                val beginWith = k30.g
                val endWith = k30.f
                // If either reflected method is missing, ordinal 0 falls back to the same h call
                // as ordinal 2.
                if (beginWith.value == null || endWith.value == null) {
                    delegate.h()
                } else {
                    val begin = beginWith.value!!
                    val end = endWith.value!!
                    val obj = end.invoke(delegate.c)
                    if (obj != null) {
                        begin.invoke(obj, 0, null, 0, null)
                    } else {
                        error("Required value was null.")
                    }
                }
            }
            1 -> delegate.j()
            2 -> delegate.h()
            else -> throw qk()
        }
    }

}
