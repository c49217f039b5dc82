package unnamed;

/**
 * Outcome of one queued operation (LibraryBookOperations): OkResult (sent), WarningResult (sent, the
 * server warned), SuccessResult (still pending, stored for the sync worker), ErrorResult (refused).
 */
public abstract class OperationResult {
}
