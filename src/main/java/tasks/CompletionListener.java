/*
 * A single-method callback that is handed a TaskHandle and returns nothing.
 */
package tasks;

public interface CompletionListener {
    void onComplete(TaskHandle task);
}
