package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * A step of LibraryCoroutine (a SuspendLambda, Java) as a Kotlin block for withContext/launch:
 * `withContext(Dispatchers.Main, ScreenTask(receiver, argument, null, label))`. The labels are
 * LibraryCoroutine's (e.g. 10 = the catalogue cards of LibraryActivity, 12 = the librarians rows).
 */
@Suppress("FunctionName", "UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS") // LibraryCoroutine is a SuspendLambda, so the cast holds
fun ScreenTask(receiver: Any?, argument: Any?, completion: Continuation<*>?, label: Int): suspend CoroutineScope.() -> Any? =
    LibraryCoroutine(receiver, argument, null, label) as suspend CoroutineScope.() -> Any?
