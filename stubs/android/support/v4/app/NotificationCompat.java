// Replacement for the support library's NotificationCompat, which no registry here serves: only the
// Builder members that the plug-in calls, each handed on to android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat {

	public static class Builder {
		private final Notification.Builder builder;

		@SuppressWarnings("deprecation")
		public Builder(Context context) {
			builder = new Notification.Builder(context);
		}

		public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }

		public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }

		public Builder setTicker(CharSequence tickerText) { builder.setTicker(tickerText); return this; }

		public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }

		public Builder setNumber(int number) { builder.setNumber(number); return this; }

		public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }

		public Builder setOngoing(boolean ongoing) { builder.setOngoing(ongoing); return this; }

		@SuppressWarnings("deprecation")
		public Builder setVibrate(long[] pattern) { builder.setVibrate(pattern); return this; }

		@SuppressWarnings("deprecation")
		public Builder setLights(int argb, int onMs, int offMs) { builder.setLights(argb, onMs, offMs); return this; }

		@SuppressWarnings("deprecation")
		public Builder setSound(Uri sound) { builder.setSound(sound); return this; }

		/**
		 * Passed straight to Notification.Builder.setPriority, which exists only from API 16,
		 * whereas the support library's builder also accepts it on older releases.
		 */
		@SuppressWarnings("deprecation")
		public Builder setPriority(int priority) { builder.setPriority(priority); return this; }

		public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }

		public Notification build() { return builder.build(); }
	}
}
