package unnamed

import android.content.SharedPreferences

// Applies every migration that reports it should run, queueing its cleanup.
suspend fun runMigrations(migrations: List<l71>, cleanUps: ArrayList<Any>, startingData: Any?): Any? {
    var data = startingData
    for (migration in migrations) {
        // Each migration sees the data returned by the previous one.
        if (migration.a(data) as Boolean) {
            // Cleanup is queued before the migration runs.
            cleanUps.add(br(migration, null, 0))
            data = migration.b.f(p71(migration.e.value as SharedPreferences, migration.f), data)
        }
    }
    return data
}
