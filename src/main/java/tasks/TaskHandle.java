package tasks;

/** A task that completes later. */
public interface TaskHandle {
}
