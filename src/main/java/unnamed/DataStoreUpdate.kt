/*
 * Two suspend lambdas over one kq store: the update transforms the current value on the given
 * context and writes it only if it changed, while the read fills two holders with data and
 * version.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.withContext

class DataStoreUpdate(
    private val store: kq,
    private val value: CoroutineContext,
    private val transform: suspend (Any?) -> Any?
) : suspend () -> Any? {

    override suspend fun invoke(): Any? {
        val curData = store.f(true)
        // The hash check comes after transform, so a transform that mutates curData.b in place
        // fails it.
        val newData = withContext(value) { transform(curData.b) }
        // The stored hash must still match the current value
        check((curData.b?.hashCode() ?: 0) == curData.c) {
            "Data in DataStore was mutated but DataStore is only compatible with Immutable types."
        }
        // An equal result skips store.j and is still returned.
        if (curData.b != newData) {
            store.j(newData, true)
        }
        return newData
    }

}

class DataStoreRead(
    private val dataHolder: fw0,
    private val store: kq,
    private val versionHolder: ew0
) : suspend () -> Unit {

    override suspend fun invoke() {
        try {
            dataHolder.c = store.i()
            versionHolder.c = store.g().a()
        } catch (e: mo) {
            // On failure the current data is written again to obtain a version
            versionHolder.c = store.j(dataHolder.c, true)
        }
    }

}
