/*
 * A unit of work that reports its end through the given executor's onCompleted.
 */
package com.dradevio.queue;

public interface Task {
    void doTask(TaskExecutor taskExecutor);
}
