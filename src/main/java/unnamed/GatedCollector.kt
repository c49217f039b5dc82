/*
 * Runs a connection block against the delegate of the connection it is given; a private helper
 * runs the same block inside a transaction and refreshes the database tracker around it.
 */
package unnamed

class GatedCollector(
    private val consumer: ConnectionBlock,
    private val loader: DatabaseHandle,
    private val signal: Boolean
) : suspend (Any?) -> Any? {
    private var transactionMode: TransactionMode? = null

    override suspend fun invoke(scope: Any?): Any? {
        val connection = scope as ConnectionScope
        return consumer.invoke((connection as ConnectionHandle).delegate())
    }

    // Transactional path; invoke never enters it.
    private suspend fun runInTransaction(connection: ConnectionScope, inTransaction: Boolean): Any? {
        if (!inTransaction) {
            loader.tracker().sync()
        }
        val mode = transactionMode
        // The stored mode is consumed once, so only the next transaction uses it.
        transactionMode = null
        val result = connection.withTransaction(mode, BlockRunner(null, consumer, 1))
        // When signal is set, the refresh is skipped; otherwise a refresh is scheduled only once
        // no transaction is open.
        if (signal) {
            return result
        }
        if (!connection.inTransaction()) {
            val tracker = loader.tracker()
            tracker.scheduler.schedule(tracker.refreshContext, tracker.refreshTask)
        }
        return result
    }
}
