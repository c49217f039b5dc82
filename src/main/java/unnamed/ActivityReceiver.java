/*
 * On every broadcast it receives, it launches a ResumeJob in the activity's coroutine scope and
 * passes the activity and its kind. It does not read the intent or the context, so what the job
 * does depends only on the kind.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/** Kind 1: on SYNC_FAILURES, reports the failed sync operations on the activity (ResumeJob). */
public final class ActivityReceiver extends BroadcastReceiver {
    public final int kind;
    public final BaseLibraryActivity activity;

    public ActivityReceiver(int kind, BaseLibraryActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BuildersKt.launch(activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ResumeJob(activity, null, kind));
    }
}
