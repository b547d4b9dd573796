/*
 * A WorkManager Worker whose doWork does nothing and always returns Result.success(), so any
 * request that runs it finishes at once.
 */
package com.pelrotro.divineliturgy.utils;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class BackupWorker extends Worker {
    private static final String TAG = "BackupWorker";

    public BackupWorker(
            Context context,
            WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        return Result.success();
    }
}
