/*
 * Shows a short toast from a Fragment by taking the fragment's Context and handing it, with the
 * message, to a private helper.
 */
package com.BraleMex;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public final class ToastUtils {
   public static final void showToast(Fragment fragment, CharSequence message) {
      Intrinsics.checkNotNullParameter(fragment, "<this>");
      Intrinsics.checkNotNullParameter(message, "message");
      // requireContext throws when the fragment is not attached, so call this only while it is
      // attached.
      Context context = fragment.requireContext();
      Intrinsics.checkNotNullExpressionValue(context, "this.requireContext()");
      displayToast(context, message);
   }

   private static final void displayToast(Context context, CharSequence text) {
      Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
   }
}
