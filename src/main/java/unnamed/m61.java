package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

// Shim for a shrunk kotlin name: m61 hands on to kotlin's SuspendLambda (g = invoke, l = create, o = invokeSuspend).
public abstract class m61 extends SuspendLambda implements Function2<Object, Object, Object> {

    public m61(int arity, Continuation<Object> completion) {
        super(arity, completion);
    }

    public abstract Object g(Object scope, Object continuation);

    public abstract Continuation l(Continuation continuation, Object value);

    public abstract Object o(Object result);

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return g(scope, continuation);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Continuation<kotlin.Unit> create(Object value, Continuation<?> completion) {
        return l(completion, value);
    }

    @Override
    protected final Object invokeSuspend(Object result) {
        return o(result);
    }
}
