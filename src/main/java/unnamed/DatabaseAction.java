package unnamed;

/** Work that LibraryBookOperations.runWithDatabase runs on the account's queue under its lock. */
public interface DatabaseAction {
    Object execute(SyncDatabase database);
}
