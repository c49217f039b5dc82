package unnamed

import kotlin.coroutines.coroutineContext

class e30(val c: or, val d: lr) : v20 {
    // Runs the action with the upstream failure and rethrows it, or with null after normal completion.
    override suspend fun b(j: x20) {
        try {
            c.b(j)
        } catch (t: Throwable) {
            // The failure is passed to the action, then rethrown.
            up1.b(ae1(t), d, t)
            throw t
        }
        val i = v31(j, coroutineContext)
        try {
            d.f(i, null)
        } finally {
            // Runs even if the action throws.
            i.p()
        }
    }
}
