package unnamed;

import java.util.concurrent.ExecutorService;

// Shim: c = kotlin Intrinsics.areEqual; a/b = androidx AsyncDifferConfig.Builder's sExecutorLock / sDiffExecutor.
public final class Tasks {
    public static final Object a = new Object();
    public static ExecutorService b;

    private Tasks() {
    }

    public static boolean c(Object first, Object second) {
        return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
    }
}
