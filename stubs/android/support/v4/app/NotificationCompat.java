// Stand-in for android.support.v4.app.NotificationCompat (support-v4, not on Maven Central in a
// version with setPriority/setChannelId/build): Builder forwards to android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {

	public static class Builder {
		private final Notification.Builder mBuilder;

		public Builder(Context context) {
			mBuilder = new Notification.Builder(context);
		}

		public Builder setContentTitle(CharSequence title) {
			mBuilder.setContentTitle(title);
			return this;
		}

		public Builder setWhen(long when) {
			mBuilder.setWhen(when);
			return this;
		}

		@SuppressWarnings("deprecation")
		public Builder setPriority(int priority) {
			mBuilder.setPriority(priority);
			return this;
		}

		public Builder setSmallIcon(int icon) {
			mBuilder.setSmallIcon(icon);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			mBuilder.setAutoCancel(autoCancel);
			return this;
		}

		/**
		 * Forwards to the platform setChannelId, which exists only from API 26; the support
		 * library accepts a channel id on every level.
		 */
		public Builder setChannelId(String channelId) {
			mBuilder.setChannelId(channelId);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			mBuilder.setContentIntent(intent);
			return this;
		}

		public Notification build() {
			return mBuilder.build();
		}
	}
}
