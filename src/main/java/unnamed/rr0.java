package unnamed;

// Shim for the Kotlin function type (Int) -> Unit (shrunk name rr0): a notification row callback, given the notification id.
public interface rr0 extends o60 {
    void invoke(int notificationId);
}
