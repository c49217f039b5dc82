package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

// Shim for shrunk kotlinx names: hands on to kotlinx.coroutines.Dispatchers (a = Main, dispatcher = IO, DEFAULT = Default).
public final class DispatcherHolder {
    public static final MainCoroutineDispatcher a = Dispatchers.getMain();
    public static final CoroutineDispatcher dispatcher = Dispatchers.getIO();
    public static final CoroutineDispatcher DEFAULT = Dispatchers.getDefault();
    public static final CoroutineDispatcher defaultDispatcher = DEFAULT;

    private DispatcherHolder() {
    }
}
