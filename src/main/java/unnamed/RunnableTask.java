/*
 * Adapts a Runnable to AbstractTask, with the submission time and blocking flag kept in the base
 * class. run simply delegates. toString gives a debug form such as "Task[MyJob@<address>, 1000,
 * Blocking]".
 */
package unnamed;

public final class RunnableTask extends AbstractTask {
    public final Runnable task;

    public RunnableTask(Runnable task, long submissionTime, boolean blocking) {
        super(submissionTime, blocking);
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.run();
    }

    @Override
    public final String toString() {
        String str;
        StringBuilder sp = new StringBuilder("Task[");
        Runnable runnable = this.task;
        sp.append(runnable.getClass().getSimpleName());
        sp.append('@');
        sp.append(IoUtils.hexAddress(runnable));
        sp.append(", ");
        sp.append(this.submissionTime);
        sp.append(", ");
        // The flag is written as a word, "Blocking" or "Non-blocking", rather than as true or
        // false.
        if (this.blocking) {
            str = "Blocking";
        } else {
            str = "Non-blocking";
        }
        sp.append(str);
        sp.append(']');
        return sp.toString();
    }
}
