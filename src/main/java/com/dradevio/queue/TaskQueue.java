/*
 * Runs executors strictly one after another, starting each only when the previous one reports
 * completion. After the last one, it calls onFinish with the tag.
 */
package com.dradevio.queue;

import java.util.ArrayList;
import java.util.List;

public class TaskQueue<T> {

    T mTag;
    private List<TaskExecutor> mTaskExecutorList = new ArrayList<>();
    private int currentTaskIndex;
    private TaskCallBack<T> mTaskCallBack;

    public TaskQueue(T tag) {
        this.mTag = tag;
    }

    public void addTask(TaskExecutor taskExecutor) {
        if (taskExecutor != null) {
            mTaskExecutorList.add(taskExecutor);
        }
    }

    /**
     * The index is never reset. With two tasks it goes 0, 1, 2, and any later call reports finish
     * immediately. An empty queue finishes at once. Tasks that complete synchronously nest these
     * calls on the stack.
     */
    public void startTaskQueue() {
        if (currentTaskIndex < mTaskExecutorList.size()) {
            mTaskExecutorList.get(currentTaskIndex).startTask(new TaskExecutor.TaskCallBack() {
                @Override
                public void onTaskCompleted() {
                    currentTaskIndex++;
                    startTaskQueue();
                }
            });
        } else {
            if (mTaskCallBack != null) {
                mTaskCallBack.onFinish(mTag);
            }
        }
    }

    public void setCallBack(TaskCallBack<T> taskCallBack) {
        this.mTaskCallBack = taskCallBack;
    }

    public interface TaskCallBack<T> {

        void onFinish(T tag);

    }

}
