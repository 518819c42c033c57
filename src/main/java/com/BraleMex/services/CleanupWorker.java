/*
 * Forwards each periodic run to ClearRecordsService and reports success at once. The service runs
 * on its own, so the worker's result does not show whether the clean-up worked.
 */
package com.BraleMex.services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * The periodic work CleanupScheduler enqueues: it hands the clean-up to ClearRecordsService.
 */
public class CleanupWorker extends Worker {

    public CleanupWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        getApplicationContext().startService(new Intent(getApplicationContext(), ClearRecordsService.class));
        return Result.success();
    }
}
