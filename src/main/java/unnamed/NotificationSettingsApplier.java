package unnamed;

import com.eltedex.library.NotificationSettingsActivity;

/**
 * Runs on the main thread with the loaded settings: fills the views and keeps the values as the
 * initial ones, then lets the save button follow every change of the inputs.
 */
public final class NotificationSettingsApplier implements Runnable {
    public final NotificationSettingsActivity activity;
    public final String beforeDays;
    public final String afterDays;
    public final boolean isEveryDay;

    public NotificationSettingsApplier(NotificationSettingsActivity activity, String beforeDays, String afterDays, boolean isEveryDay) {
        this.activity = activity;
        this.beforeDays = beforeDays;
        this.afterDays = afterDays;
        this.isEveryDay = isEveryDay;
    }

    @Override
    public void run() {
        activity.initialBeforeDays = beforeDays;
        activity.initialAfterDays = afterDays;
        activity.initialEveryDay = isEveryDay;
        activity.notifyBeforeDaysEdit.setText(beforeDays);
        activity.notifyAfterDaysEdit.setText(afterDays);
        activity.isEveryDayCheck.setChecked(isEveryDay);
        SaveButtonWatcher watcher = new SaveButtonWatcher(activity);
        activity.notifyBeforeDaysEdit.addTextChangedListener(watcher);
        activity.notifyAfterDaysEdit.addTextChangedListener(watcher);
        activity.isEveryDayCheck.setOnCheckedChangeListener(watcher);
        activity.updateSaveButtonVisibility();
    }
}
