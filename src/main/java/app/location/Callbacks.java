/*
 * Holders handed to the location service. Each one keeps a TaskSource, plus either a status object
 * or an int kind that tells which answer it carries.
 */
package app.location;

import tasks.TaskSource;

/** Hands a service's status answer to the task source. */
final class TaskStatusCallback {
    final Object status;
    final TaskSource source;

    TaskStatusCallback(Object status, TaskSource source) {
        this.status = status;
        this.source = source;
    }
}

/** Hands a service's result answer to the task source; kind tells which result. */
final class TaskResultCallback {
    final TaskSource source;
    final int kind;

    /**
     * source may be null; CheckSettingsCall passes null with kind 1.
     */
    TaskResultCallback(TaskSource source, int kind) {
        this.source = source;
        this.kind = kind;
    }
}

/** Holds the listener of location updates while they are registered. */
final class UpdateListenerHolder {
}
