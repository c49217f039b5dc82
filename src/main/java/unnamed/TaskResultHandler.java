/*
 * Adapts task callbacks to a PendingResult: statuses 3, 4 and 5 complete it with the result's
 * value and report the event as handled. Failures and all other statuses return false.
 */
package unnamed;

public final class TaskResultHandler implements TaskListener {
    public final PendingResult listener;

    public TaskResultHandler(PendingResult listener) {
        this.listener = listener;
    }

    @Override
    public final boolean onFailure(Exception e) {
        // Failures never complete the listener here.
        return false;
    }

    @Override
    public final boolean onResultStatus(TaskResult result) {
        if (result.status == 3 || result.status == 4 || result.status == 5) {
            listener.complete(result.value);
            return true;
        }
        return false;
    }
}
