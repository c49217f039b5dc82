package unnamed;

/**
 * Notified with an item and an int code.
 */
public interface EventListener {

	void onEvent(k01 event, int code);
}
