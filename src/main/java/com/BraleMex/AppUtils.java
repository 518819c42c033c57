/*
 * Holds one shared instance with two helpers that take a Context: one scales density-independent
 * pixels by the screen density, the other reads when the app package was first installed.
 */
package com.BraleMex;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class AppUtils {
   public final static AppUtils INSTANCE = new AppUtils();

   private AppUtils() {
   }

   public final int dpToPx(float dp, Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      float density = context.getResources().getDisplayMetrics().density;
      // The cast truncates toward zero, so 10.5 dp at density 1.5 gives 15.75 and returns 15.
      return (int) (dp * density);
   }

   public final long getInstallTime(Context context) {
      try {
         Intrinsics.checkNotNullParameter(context, "context");
         return context
               .getPackageManager()
               .getPackageInfo(context.getPackageName(), 0)
               .firstInstallTime;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows any exception, checked ones included, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
