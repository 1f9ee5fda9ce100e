/*
 * Holds one result reference; each setResult call replaces the last, null included.
 */
package tasks;

/** Completes a task with a result. */
public final class TaskSource {
    private Object result;

    public void setResult(Object result) {
        this.result = result;
    }
}
