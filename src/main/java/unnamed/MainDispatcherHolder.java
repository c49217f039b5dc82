package unnamed;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

// Shim for a shrunk kotlinx name: hands on to kotlinx.coroutines.Dispatchers.getMain().
public final class MainDispatcherHolder {
    public static final MainCoroutineDispatcher dispatcher = Dispatchers.getMain();
    public static final MainCoroutineDispatcher MAIN = dispatcher;

    private MainDispatcherHolder() {
    }
}
