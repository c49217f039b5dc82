package unnamed;

/** The session pair LibraryBookOperations sends as HTTP Basic auth. */
public final class Credentials {
    public final String account;
    public final String token;

    public Credentials(String account, String token) {
        this.account = account;
        this.token = token;
    }
}
