/*
 * Compares each new table-version array with the one kept in valueHolder, passes the names of
 * tables whose versions differ to delegate.k, then stores the new array for the next call.
 */
package unnamed

class TableChangeObserver(
    private val valueHolder: fw0,
    private val delegate: n00,
    private val tableNames: Array<String>,
    private val tableIds: IntArray
) : n00 {

    suspend fun checkVersions(newVersions: IntArray) {
        if (valueHolder.c == null) {
            // Without earlier versions every table counts as changed
            delegate.k(tableNames.toSet())
        } else {
            val invalidatedTables: MutableList<String> = ArrayList()
            for ((index, tableName) in tableNames.withIndex()) {
                val versions = checkNotNull(valueHolder.c) as IntArray
                val tableId = tableIds[index]
                // tableIds maps each name to its slot; for example, names [a, b] with ids [3, 5]
                // compare only versions[3] and versions[5].
                if (versions[tableId] != newVersions[tableId]) {
                    invalidatedTables.add(tableName)
                }
            }
            if (invalidatedTables.isNotEmpty()) {
                delegate.k(invalidatedTables.toSet())
            }
        }
        valueHolder.c = newVersions
    }

    override suspend fun k(value: Any?) {
        checkVersions(value as IntArray)
    }

}
