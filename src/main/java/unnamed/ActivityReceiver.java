package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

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
        CoroutineLauncher.x(activity.scope, null, null, new ResumeJob(activity, null, kind), 3);
    }
}
