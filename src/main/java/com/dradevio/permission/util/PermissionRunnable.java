/*
 * A Runnable that stores a tag and a permission value, then passes both to the subclass callback
 * when run.
 */
package com.dradevio.permission.util;

public abstract class PermissionRunnable<T, Q> implements Runnable {

    T tag;
    Q permission;

    public PermissionRunnable(T tag, Q permission) {
        this.tag = tag;
        this.permission = permission;
    }

    @Override
    public void run() {
        callback(tag, permission);
    }

    public abstract void callback(T tag, Q permission);

}
