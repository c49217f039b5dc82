package unnamed;

import com.eltedex.library.NotificationSettingsActivity;

/**
 * Runs on the main thread after the settings were saved: the saved values become the initial
 * ones, so the save button hides again.
 */
public final class NotificationSettingsUpdate implements Runnable {
    public final NotificationSettingsActivity activity;
    public final int beforeDays;
    public final int afterDays;
    public final boolean isEveryDay;

    public NotificationSettingsUpdate(NotificationSettingsActivity activity, int beforeDays, int afterDays, boolean isEveryDay) {
        this.activity = activity;
        this.beforeDays = beforeDays;
        this.afterDays = afterDays;
        this.isEveryDay = isEveryDay;
    }

    @Override
    public void run() {
        activity.initialBeforeDays = String.valueOf(beforeDays);
        activity.initialAfterDays = String.valueOf(afterDays);
        activity.initialEveryDay = isEveryDay;
        activity.notifyBeforeDaysEdit.setText(activity.initialBeforeDays);
        activity.notifyAfterDaysEdit.setText(activity.initialAfterDays);
        activity.updateSaveButtonVisibility();
    }
}
