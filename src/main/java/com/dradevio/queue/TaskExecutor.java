/*
 * Runs one Task and relays its end to a callback. The task receives this executor and must call
 * onCompleted for the callback to fire. A null task counts as completed at once.
 */
package com.dradevio.queue;

public class TaskExecutor {

    Task mTask;
    private TaskCallBack mTaskCallBack;

    public TaskExecutor(Task task) {
        this.mTask = task;
    }

    public void startTask(TaskCallBack taskCallBack) {
        this.mTaskCallBack = taskCallBack;
        if (mTask != null) {
            mTask.doTask(this);
        } else {
            onCompleted();
        }
    }

    public void onCompleted() {
        if (mTaskCallBack != null) {
            mTaskCallBack.onTaskCompleted();
        }
    }

    public interface TaskCallBack {
        void onTaskCompleted();
    }

}
