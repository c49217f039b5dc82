// Library-only labels of LibraryCoroutine (9: DataStore state check, 15: Room runBlocking body, 17: DataStore
// SharedPreferencesMigration key check), moved out of LibraryCoroutine.java unchanged: no job runs them. Out of the build.
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * Holds the two inputs of one labelled step: l stores the value given to it as receiver on a new
 * LibraryCoroutine and passes argument to that coroutine's constructor, and o then reads both and
 * picks the step's body by label.
 */
final class LibraryCoroutineLibraryLabels {
    Object receiver;
    Object argument;

    /**
     * Runs the body of the given label on receiver and argument; any label other than 9, 15 or 17
     * gives null.
     */
    final Object o(Object result, int label) {
        Object arg = this.argument;
        switch (label) {
                case 9: {
                    qc0.W(result);
                    p91 state = (p91) this.receiver;
                    // True only when the receiver state is an xq whose a is not above the
                    // argument's a, e.g. 3 against 5 gives true and 6 against 5 gives false.
                    return state instanceof xq && state.a <= ((p91) arg).a;
                }
                case 15: {
                    // Runs the block on the scope's context and blocks until the job has a result
                    qc0.W(result);
                    np coroutineContext = ((vp) this.receiver).a();
                    w80 key = w80.d;
                    lp element = coroutineContext.q(key);
                    pp interceptor = (pp) element;
                    td0 job = ux0.a();
                    s60 block = (s60) arg;
                    ScopeCoroutine scopeCoroutine = new ScopeCoroutine(job, block, null, 15);
                    np newContext = yb0.B(jy.c, interceptor, true);
                    ct dispatcher = pv.a;
                    // pv.a is added to the context only when the new context is not pv.a itself
                    // and has no element under key; otherwise the new context is used as it is.
                    np startContext = newContext != dispatcher && newContext.q(key) == null ? newContext.m(dispatcher) : newContext;
                    n coroutine = new k91(startContext, true);
                    // Starting UNDISPATCHED runs scopeCoroutine in the calling thread up to its
                    // first suspension before this method goes on to wait.
                    coroutine.c0(yp.UNDISPATCHED, coroutine, scopeCoroutine);
                    Object value = null;
                    // While the job is not done, the first gs.U call that returns ends the method
                    // with its value; an interruption only repeats the wait.
                    while (!job.L()) {
                        try {
                            // gs.U can throw InterruptedException, which restarts the wait
                            if (false) {
                                throw (InterruptedException) null;
                            }
                            value = gs.U(interceptor, new AwaitCoroutine(job, null, 4));
                        } catch (InterruptedException e) {
                            continue;
                        }
                        return value;
                    }
                    // Reached only when the job was already done: a dm state rethrows its a, and
                    // any other state that is not an fb0 is unwrapped by gs.X.
                    Object state = td0.c.get(job);
                    if (!(state instanceof fb0)) {
                        if (state instanceof dm) {
                            throw ((dm) state).a;
                        }
                        value = gs.X(state);
                    } else {
                        f2.s("This job has not completed yet");
                    }
                    return value;
                }
                case 17: {
                    // True when some requested key is not present yet
                    qc0.W(result);
                    Iterable<xv0> keySet = ((mp0) this.receiver).a().keySet();
                    ArrayList<String> keyNames = new ArrayList<>(ll.c0(keySet, 10));
                    for (xv0 key : keySet) {
                        keyNames.add(key.a);
                    }
                    Set set = (Set) arg;
                    boolean missing = false;
                    // The n71.a set always counts as missing and an empty set never does; for
                    // example, keys {"a"} against the requested {"a", "b"} give true.
                    if (set != n71.a) {
                        if (set == null || !set.isEmpty()) {
                            Iterator iterator = set.iterator();
                            while (iterator.hasNext()) {
                                if (!keyNames.contains((String) iterator.next())) {
                                    missing = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        missing = true;
                    }
                    return missing;
                }
        }
        return null;
    }

    /**
     * Builds a fresh coroutine through l and runs it at once with ci1.a as its result; labels 9
     * and 15 share one cast, and other labels return ci1.a without running anything.
     */
    final Object g(Object obj, Object obj2, int label) {
        ci1 unit = ci1.a;
        switch (label) {
            case 15:
            case 9:
                return ((LibraryCoroutine) l((gp) obj2, (p91) obj)).o(unit);
            case 17:
                return ((LibraryCoroutine) l((gp) obj2, (mp0) obj)).o(unit);
        }
        return unit;
    }

    /**
     * Gives a new LibraryCoroutine with the same label, the argument cast to that label's type,
     * and obj as its receiver; other labels get null.
     */
    final gp l(gp continuation, Object obj, int i) {
        Object obj2 = this.argument;
        switch (i) {
            case 9: {
                LibraryCoroutine libraryCoroutine = new LibraryCoroutine((p91) obj2, continuation, 9);
                libraryCoroutine.receiver = obj;
                return libraryCoroutine;
            }
            case 15: {
                LibraryCoroutine libraryCoroutine2 = new LibraryCoroutine((s60) obj2, continuation, 15);
                libraryCoroutine2.receiver = obj;
                return libraryCoroutine2;
            }
            case 17: {
                LibraryCoroutine libraryCoroutine3 = new LibraryCoroutine((Set) obj2, continuation, 17);
                libraryCoroutine3.receiver = obj;
                return libraryCoroutine3;
            }
        }
        return null;
    }
}
