/*
 * Contract for running a BackendTask with extra arguments and reporting through a TaskCallback;
 * the second form also takes a Context.
 */
package com.cylarel.gch.utils;

import android.content.Context;

public interface Executor {
    public void execute(BackendTask task, TaskCallback callback, Object... arg);
    
    public void executeWithProgress(Context context, BackendTask task, TaskCallback callback, Object... arg);
}
