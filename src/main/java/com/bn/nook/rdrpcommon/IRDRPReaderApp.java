/*
 * Contract for an app object that is set up with a handler and a path, queues and cancels BaseTask
 * work, and keeps a dirty flag.
 */
package com.bn.nook.rdrpcommon;

import android.os.Handler;

import com.bn.nook.rdrpcommon.tasks.BaseTask;

public interface IRDRPReaderApp {

    void init(Handler handler, String path);

    void loadExecutorServices();

    boolean isDirty();

    void setDirty(boolean value);

    void cancelTasks();

    void addTask(BaseTask task);

}
