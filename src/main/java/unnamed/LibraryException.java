/*
 * Exception that carries only a message, passed up to BaseException.
 */
package unnamed;

public final class LibraryException extends BaseException {
    public LibraryException(String message) {
        super(message);
    }
}
