/*
 * Continuation that keeps the value it is resumed with, sets the high bit of resultState, and
 * re-enters BookService.execute with itself.
 */
package unnamed;

// Wrapper for handling Continuation result
public final class ResultContinuation extends Continuation2 {
    public final BookService owner;
    public Exception exception;
    public Object result;
    public int resultState;

    public ResultContinuation(BookService owner, Continuation2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object resumeWith(Object result) {
        this.result = result;
        int state = this.resultState;
        // OR-ing in MIN_VALUE keeps the lower state bits and sets the sign bit.
        this.resultState = state | Integer.MIN_VALUE;
        return this.owner.execute(null, this);
    }


}
