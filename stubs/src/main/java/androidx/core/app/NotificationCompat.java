// Stand-in for androidx.core's NotificationCompat: the Builder fills a platform Notification.Builder
// and builds a real Notification.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

public class NotificationCompat {
	public static final int PRIORITY_HIGH = 1;
	public static final int DEFAULT_SOUND = 1;
	public static final int DEFAULT_VIBRATE = 2;
	public static final int DEFAULT_LIGHTS = 4;

	private NotificationCompat() {}

	public static class Builder {
		private final Notification.Builder m_Builder;

		@SuppressWarnings("deprecation")
		public Builder(Context context, String channelId) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				m_Builder = new Notification.Builder(context, channelId);
			} else {
				m_Builder = new Notification.Builder(context);
			}
		}

		@SuppressWarnings("deprecation")
		public Builder setPriority(int priority) {
			m_Builder.setPriority(priority);
			return this;
		}

		public Builder setLargeIcon(Bitmap icon) {
			m_Builder.setLargeIcon(icon);
			return this;
		}

		public Builder setSmallIcon(int icon) {
			m_Builder.setSmallIcon(icon);
			return this;
		}

		/**
		 * The platform setColor exists only from API 21, and this stub calls it on any version.
		 * androidx's NotificationCompat applies the color only on API 21 and later and skips it
		 * below that.
		 */
		public Builder setColor(int argb) {
			m_Builder.setColor(argb);
			return this;
		}

		@SuppressWarnings("deprecation")
		public Builder setDefaults(int defaults) {
			m_Builder.setDefaults(defaults);
			return this;
		}

		public Builder setTicker(CharSequence tickerText) {
			m_Builder.setTicker(tickerText);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			m_Builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			m_Builder.setContentText(text);
			return this;
		}

		@SuppressWarnings("deprecation")
		public Builder setContentInfo(CharSequence info) {
			m_Builder.setContentInfo(info);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			m_Builder.setAutoCancel(autoCancel);
			return this;
		}

		@SuppressWarnings("deprecation")
		public Builder setSound(Uri sound) {
			m_Builder.setSound(sound);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			m_Builder.setContentIntent(intent);
			return this;
		}

		public Notification build() {
			return m_Builder.build();
		}
	}
}
