/*
 * A CancellationException that also carries an error detail; the field is transient, so Java
 * serialization of the exception leaves it out.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class OperationCancelledException extends CancellationException {
    public final transient ErrorDetail detail;

    public OperationCancelledException(String str, ErrorInfo errorInfo) {
        super(str);
        this.detail = errorInfo;
    }
}
