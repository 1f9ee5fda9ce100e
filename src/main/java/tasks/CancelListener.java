/*
 * A single-method callback with no arguments or result, so lambdas fit it.
 */
package tasks;

public interface CancelListener {
    void onCancel();
}
