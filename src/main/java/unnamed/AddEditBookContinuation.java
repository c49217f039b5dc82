/*
 * Resumption frame for AddEditBookActivity.runBookTask: on resume it saves the delivered result,
 * flags itself and calls runBookTask again with itself.
 */
package unnamed;

import com.eltedex.library.AddEditBookActivity;

public final class AddEditBookContinuation extends Continuation2 {
    public final AddEditBookActivity activity;
    public Object result;
    public int stateFlags;

    public AddEditBookContinuation(AddEditBookActivity activity, Continuation2 co) {
        super(co);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object res) {
        this.result = res;
        // Setting the sign bit marks this frame as resumed rather than freshly entered.
        this.stateFlags |= Integer.MIN_VALUE;
        return activity.runBookTask(this);
    }
}
