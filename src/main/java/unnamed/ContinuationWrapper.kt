package unnamed

class ContinuationWrapper private constructor(
    private val mode: Int,
    private val store: FileStore?
) {
    /** Completion action that unregisters a collector from [store]. */
    constructor(store: FileStore) : this(0, store)

    /** Action that reads the data of the [FileSink] it is invoked with. */
    constructor() : this(1, null)

    /**
     * Mode 0 ignores both arguments and returns Unit; mode 1 needs first to be a FileSink.
     */
    suspend operator fun invoke(first: Any?, second: Any?): Any? {
        return if (mode == 0) {
            store!!.onCollectorStop()
            Unit
        } else {
            (first as FileSink).readData()
        }
    }
}
