package unnamed;

/**
 * Holds an {@code a41} that {@link #a()} empties.
 */
public class ClearableQueue extends oe1 {

    public final a41 queue = new a41();


    @Override
    public final void a() {
        int queueSize = this.queue.e;
        ClearableQueue queue2 = this;
        Object[] objectArray = queue2.queue.d;
        // With items, the first slot is dereferenced and ErrorUtils.g() runs; then every slot is
        // cleared and the count reset, whether or not the queue held items.
        if (queueSize > 0) {
            objectArray[0].getClass();
            ErrorUtils.g();
        }
        queue2 = this;
        objectArray = queue2.queue.d;
        queueSize = queue2.queue.e;
        for (int i = 0; i < queueSize; ++i) {
            objectArray[i] = null;
        }
        queue2 = this;
        queue2.queue.e = 0;
    }
}
