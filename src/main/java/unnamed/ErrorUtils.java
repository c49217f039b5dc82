// Shim for the message-and-throw helper of DrawerLayout.closeDrawer/openDrawer: j(name, prefix) throws IllegalArgumentException(prefix + name).
package unnamed;

public final class ErrorUtils {
    private ErrorUtils() {
    }

    public static void j(String name, String prefix) {
        throw new IllegalArgumentException(prefix + name);
    }
}
