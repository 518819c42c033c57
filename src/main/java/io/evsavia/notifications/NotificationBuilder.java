package io.evsavia.notifications;

import android.app.Notification;

/**
 * Yields the Notification to post; T is not used by this interface.
 */
public interface NotificationBuilder<T> {

	Notification build();

}
