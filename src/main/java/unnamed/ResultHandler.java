/*
 * Callback with a single method that receives a TaskResult.
 */
package unnamed;

public interface ResultHandler {
    void handle(TaskResult result);
}
