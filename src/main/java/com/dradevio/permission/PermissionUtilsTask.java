/*
 * Adapts one permission group to the queue's Task interface. doTask asks the group's requester for
 * the permissions and signals the executor when that requester calls back, whatever the result. An
 * empty list or a null requester completes at once, so the executor is signalled without any
 * request.
 */
package com.dradevio.permission;

import com.dradevio.queue.Task;
import com.dradevio.queue.TaskExecutor;

import java.util.List;

public class PermissionUtilsTask implements Task {
    PermissionBaseUtils utils;
    List<String> permissions;

    public PermissionUtilsTask(PermissionBaseUtils utils, List<String> permissions) {
        this.utils = utils;
        this.permissions = permissions;
    }

    @Override
    public void doTask(final TaskExecutor taskExecutor) {
        if (permissions.isEmpty()) {
            taskExecutor.onCompleted();
            return;
        }
        String[] s = permissions.toArray(new String[0]);
        if (utils != null) {
            PermissionBaseUtils.OnPermissionCallback callback = new PermissionBaseUtils.OnPermissionCallback() {
                @Override
                public void onPermissionCallback(String[] permissions, boolean[] result) {
                    taskExecutor.onCompleted();
                }
            };
            utils.requestPermission(s, callback);
        } else {
            taskExecutor.onCompleted();
        }

    }
}
