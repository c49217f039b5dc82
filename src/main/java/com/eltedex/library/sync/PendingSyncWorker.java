/*
 * Sends queued sync operations when the device is online and SyncState allows syncing. Pending
 * rows come from a per-user SyncDatabase and go one by one through SyncState.processItem. A
 * lock-guarded running flag keeps two runs from overlapping, with start and finish broadcasts
 * around the loop. A success marks the row synced, a temporary failure marks it failed, a
 * permanent failure deletes it, and a skip leaves it pending. Unreported failed rows then trigger
 * a SYNC_FAILURES broadcast, and any remaining failures make the work retry.
 */
package com.eltedex.library.sync;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.util.ListIterator;

import java.util.List;
import unnamed.Book;
import unnamed.PermanentFailure;
import unnamed.SkippedOutcome;
import unnamed.SuccessOutcome;
import unnamed.TemporaryFailure;
import unnamed.SyncState;
import unnamed.SyncDatabase;
import unnamed.ErrorCollector;
import java.util.Collections;
import kotlin.NoWhenBranchMatchedException;
import kotlin.coroutines.Continuation;
import unnamed.SessionStore;

public final class PendingSyncWorker extends CoroutineWorker {
    public PendingSyncWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final Object doWork(Continuation<? super Result> continuation) {
        Context context = getApplicationContext();
        ErrorCollector failures;
        ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
        Network network = connectivityManager != null ? connectivityManager.getActiveNetwork() : null;
        NetworkCapabilities capabilities = null;
        if (connectivityManager != null && network != null) {
            capabilities = connectivityManager.getNetworkCapabilities(network);
        }
        // Capability 12 is NET_CAPABILITY_INTERNET, and only the active network is checked.
        boolean isOnline = capabilities != null && capabilities.hasCapability(12);
        // The labeled block lets the concurrency check leave early with an empty failure list.
        syncRun:
        {
            if (isOnline && SyncState.canSync(context)) {
                Context appContext = context.getApplicationContext();
                SyncDatabase db = new SyncDatabase(appContext, SessionStore.readUserId(appContext));
                List pending = db.query("status = ?", new String[]{"pending"});
                // With nothing pending, failed rows not yet reported are still collected, so
                // earlier failures get announced.
                if (pending.isEmpty()) {
                    failures = new ErrorCollector(db.query("status = ? AND reported = 0", new String[]{"failed"}));
                    db.close();
                } else {
                    // Checking and setting the flag under the same lock keeps two workers from
                    // both starting the loop.
                    synchronized (SyncState.lock) {
                        // another run is already in progress
                        if (SyncState.running) {
                            failures = new ErrorCollector(Collections.emptyList());
                            db.close();
                            // Breaking out skips the start and finish broadcasts. The empty list
                            // also suppresses the failures broadcast, but the retry decision below
                            // still reads the database.
                            break syncRun;
                        }
                        SyncState.running = true;
                    }
                    // SYNC_STARTED is sent only after this run owns the running flag.
                    SyncState.broadcast(context, "com.eltedex.library.SYNC_STARTED");
                    try {
                        ListIterator iterator = pending.listIterator(0);
                        while (iterator.hasNext()) {
                            Book item = (Book) iterator.next();
                            Object result = SyncState.processItem(context, item);
                            if (result.equals(SuccessOutcome.INSTANCE)) {
                                // A sent row is kept as synced (the queue's history); its cover
                                // copy goes.
                                db.markSynced(item.id);
                                // The file is removed only after the row is marked synced.
                                String filePath = item.filePath;
                                if (filePath != null) {
                                    new File(filePath).delete();
                                }
                            } else {
                                // Permanent failures are deleted with their file, so they are
                                // never retried.
                                if (!(result instanceof PermanentFailure)) {
                                    if (result instanceof TemporaryFailure) {
                                        db.markFailed(item.id, ((TemporaryFailure) result).reason);
                                    } else {
                                        // A skipped item keeps its pending status, so the next run
                                        // picks it up again.
                                        if (!result.equals(SkippedOutcome.INSTANCE)) {
                                            // Any other outcome type aborts the loop; the finally
                                            // block still clears the flag.
                                            throw new NoWhenBranchMatchedException();
                                        }
                                    }
                                } else {
                                    // The row is removed directly from the sync_operations table,
                                    // not through a status change.
                                    db.getWritableDatabase().delete("sync_operations", "id = ?", new String[]{item.id});
                                    String filePath = item.filePath;
                                    if (filePath != null) {
                                        new File(filePath).delete();
                                    }
                                }
                            }
                        }
                    } finally {
                        // Clearing the flag in finally means an exception from processItem cannot
                        // block every later run.
                        synchronized (SyncState.lock) {
                            SyncState.running = false;
                        }
                        SyncState.broadcast(context, "com.eltedex.library.SYNC_FINISHED");
                    }
                    // Failures are queried after the loop, so rows marked failed in this run are
                    // included.
                    failures = new ErrorCollector(db.query("status = ? AND reported = 0", new String[]{"failed"}));
                    db.close();
                }
            } else {
                // When offline or when canSync is false, no database is opened for the queue.
                failures = new ErrorCollector(Collections.emptyList());
            }
        }

        // The broadcast fires only when at least one failed row has reported = 0.
        if (!failures.items.isEmpty()) {
            Context failuresAppContext = context.getApplicationContext();
            Intent failuresIntent = new Intent("com.eltedex.library.SYNC_FAILURES").setPackage(context.getPackageName());
            failuresAppContext.sendBroadcast(failuresIntent);
        }
        // The result is retry whenever the database still holds failures, even when offline or
        // another run was active. For example, one temporary failure leads to markFailed and then
        // to retry.
        try (SyncDatabase failuresDb = new SyncDatabase(context, SessionStore.readUserId(context))) {
            return failuresDb.hasFailures() ? Result.retry() : Result.success();
        }
    }
}
