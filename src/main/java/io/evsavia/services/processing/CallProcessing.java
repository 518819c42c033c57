/*
 * Lifecycle hooks that mirror a Service's onCreate, onStartCommand and onDestroy, forwarded by the
 * hosting service.
 */
package io.evsavia.services.processing;

import android.content.Intent;

/**
 * The processing of one call, driven by the service that hosts it.
 */
public interface CallProcessing {

	void onCreate();

	void onStartCommand(Intent intent, int flags, int startId);

	void onDestroy();
}
