package unnamed

internal class UserSessionLoader(
    private val store: FileStore
) {
    /** Runs when collection of the store's data starts. */
    suspend fun onStart() {
        store.onCollectorStart()
    }

    /** Waits for initialization, then follows the store's update notifications. */
    suspend fun watchUpdates() {
        // Updates are followed only after initialization has completed.
        store.initializer.completion.awaitCompletion()
        StreamOps.conflate(store.connection().updates).collect(StoreCollector(1, store))
    }

    /** Returns the cached final state, or initializes the store and reads its state. */
    suspend fun readState(): StoreState {
        if (store.cache.currentState() is FinalState) {
            return store.cache.currentState()
        }
        try {
            store.ensureInitialized()
        } catch (e: Throwable) {
            // An initialization failure is returned as a ReadFailure instead of being thrown to
            // the caller.
            return ReadFailure(e, -1)
        }
        return store.readState(false)
    }
}
