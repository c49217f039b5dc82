/*
 * Throwable that carries an integer code along with its message. Its fillInStackTrace override
 * returns the instance for every code.
 */
package unnamed;

public final class CodedException extends Throwable {
    public final int code;

    public CodedException(String message, int code) {
        super(message);
        this.code = code;
    }

    // Returns without capturing a stack trace
    @Override
    public final Throwable fillInStackTrace() {
        int code = this.code;
        synchronized (this) {
            switch (code) {
                case 0:
                    return this;
                default:
                    break;
            }
        }
        return this;
    }
}
