package unnamed;

// Shim for kotlin.NoWhenBranchMatchedException (shrunk name em).
public final class em extends kotlin.NoWhenBranchMatchedException {
}
