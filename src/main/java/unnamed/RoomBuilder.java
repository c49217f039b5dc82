/*
 * Collects settings for opening a WorkDatabase: name, context, journal mode, executors, callbacks,
 * converters and flags, plus the migrations to register.
 */
package unnamed;

import android.content.Context;

import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.concurrent.Executor;

public final class RoomBuilder {
    public final String name;
    public final Context context;
    public final ui databaseClass;
    public boolean multiInstanceEnabled;
    public boolean writeAheadLogging;
    public Executor queryExecutor;
    public Executor transactionExecutor;
    public final yx0 journalMode;
    public final ArrayList callbacks;
    public bh openHelperFactory;
    public final ArrayList typeConverters;
    public boolean allowMainThreadQueries;
    /**
     * timeout starts at -1 and, like foreignKeysEnabled, is final, so no call here changes it.
     */
    public final long timeout = -1;
    public final fp migrationContainer = new fp(1);
    public final LinkedHashSet pendingMigrations = new LinkedHashSet();
    public final LinkedHashSet migrationStartVersions = new LinkedHashSet();
    public final ArrayList openCallbacks = new ArrayList();
    public boolean allowDestructiveMigration = true;
    public final boolean foreignKeysEnabled = true;

    public RoomBuilder(Context context, String name) {
        yx0 journalMode = yx0.AUTOMATIC;
        ArrayList callbackList = new ArrayList();
        this.callbacks = callbackList;
        ArrayList converterList = new ArrayList();
        this.typeConverters = converterList;
        this.journalMode = journalMode;
        // The database class is fixed to WorkDatabase through hw0.a, whatever name is given.
        this.databaseClass = hw0.a(WorkDatabase.class);
        this.context = context;
        this.name = name;
    }
    /**
     * Records both the a and b version of each migration in migrationStartVersions, where
     * duplicates are dropped and first-seen order is kept, then adds each migration to
     * migrationContainer in the given order; passing no migrations leaves both unchanged.
     */
    public final void addMigrations(qk0... migrations) {
        for (qk0 elem : migrations) {
            // E.g. migrations 1 to 2 and 2 to 3 leave the set holding 1, 2, 3.
            Integer startVersion = elem.a;
            LinkedHashSet versions = this.migrationStartVersions;
            versions.add(startVersion);
            versions.add(elem.b);
        }
        qk0[] migrationsCopy = (qk0[]) Arrays.copyOf(migrations, migrations.length);
        fp migrationContainer = this.migrationContainer;
        migrationContainer.getClass();
        for (qk0 migration : migrationsCopy) {
            migrationContainer.a(migration);
        }
    }
}
