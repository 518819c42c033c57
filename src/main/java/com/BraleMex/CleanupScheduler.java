/*
 * Starts or stops a periodic CleanupWorker job, run every 12 hours, through WorkManager.
 */
package com.BraleMex;

import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.BraleMex.services.CleanupWorker;

import java.util.concurrent.TimeUnit;

public final class CleanupScheduler {

   public final static CleanupScheduler INSTANCE = new CleanupScheduler();

   private CleanupScheduler() {
   }

   public final void setCleanupScheduled(boolean enabled) {
      // Built on each call, but only the enabling branch uses it; cancelling matches the tag and
      // so removes every job tagged cleanup.
      PeriodicWorkRequest cleanupWork = new PeriodicWorkRequest.Builder(CleanupWorker.class, 12, TimeUnit.HOURS)
            .addTag("cleanup")
            .build();
      if (enabled) {
         WorkManager.getInstance().enqueue(cleanupWork);
      } else {
         WorkManager.getInstance().cancelAllWorkByTag("cleanup");
      }
   }
}
