/*
 * Adapts a Database to the Transactor interface. runInSession prepares the SQL and closes that
 * statement once the block finishes. transaction begins on the wrapped connection in the requested
 * mode, runs the suspending block and always ends the transaction in a finally block.
 */
package unnamed

internal class RoomTransactor(
    private val database: Database
) : Transactor, Closeable2 {
    override val context: Connection
        get() = database

    override suspend fun isTransactionActive(): Boolean = database.db.isInTransaction()

    override suspend fun <R> runInSession(sql: String, block: (Session) -> R): R =
        database.prepare(sql).use { block(it) }

    override suspend fun <R> transaction(
        mode: TransactionMode,
        block: suspend TransactionScope.() -> R
    ): R = executeTransaction(mode, block)

    private suspend fun <R> executeTransaction(
        mode: TransactionMode,
        block: suspend TransactionScope.() -> R
    ): R {
        val connection = database.db.apply { isInTransaction() }
        connection.beginTransaction(mode)
        return try {
            // transactionSucceeded runs only if the block returns normally, so a thrown exception
            // leaves the transaction unmarked when transactionFinished ends it.
            block(TransactionScope(1, this)).also { connection.transactionSucceeded() }
        } finally {
            connection.transactionFinished()
            connection.isInTransaction()
        }
    }

    private fun SqliteDatabaseWrapper.beginTransaction(mode: TransactionMode) {
        when (mode) {
            TransactionMode.DEFAULT -> {
                // Begins through the thread session found by reflection, if both methods are available.
                val beginTransactionWithListener = SqliteDatabaseWrapper.beginTransactionMethod.value
                // The session method is looked up only when the begin method was found; if either
                // is null, the code falls back to begin().
                val createSession = beginTransactionWithListener?.let { SqliteDatabaseWrapper.sessionMethod.value }

                if (beginTransactionWithListener != null && createSession != null) {
                    val session = checkNotNull(createSession.invoke(sqLiteDatabase))
                    beginTransactionWithListener.invoke(session, 0, null, 0, null)
                } else {
                    begin()
                }
            }

            // Only EXCLUSIVE uses beginExclusive; DEFERRED and the DEFAULT fallback both call
            // begin().
            TransactionMode.EXCLUSIVE -> beginExclusive()
            TransactionMode.DEFERRED -> begin()
        }
    }
}
