package o;

import android.app.Notification;
import android.content.Context;

/**
 * Replacement for a support library's notification builder that no registry here serves:
 * hands on to android.app.Notification.Builder.
 */
public class cn {

    public static class d {
        private final Notification.Builder builder;

        public d(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Sets the small icon. */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Builds the notification. */
        public Notification a() {
            return builder.build();
        }
    }
}
