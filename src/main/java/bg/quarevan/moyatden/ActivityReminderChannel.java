/*
 * Registers the high-importance notification channel for activity reminders, with a public
 * lock-screen view, a vibration pattern, a light colour and a bundled sound. Before Android O
 * there are no channels, so it returns at once. MainActivity calls it on each start.
 */
package bg.quarevan.moyatden;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

final class ActivityReminderChannel {
  /**
   * Once a channel with this ID exists, Android keeps its sound, vibration and importance, so
   * changing those settings needs a new ID.
   */
  static final String ID = "activity-reminders-v3";
  /**
   * Off/on timings in milliseconds: no delay, vibrate 180, pause 120, vibrate 260.
   */
  static final long[] VIBRATION_PATTERN = new long[] { 0L, 180L, 120L, 260L };

  private ActivityReminderChannel() {}

  static void ensureCreated(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

    NotificationManager manager = context.getSystemService(NotificationManager.class);
    NotificationChannel channel = new NotificationChannel(
        ID,
        "Срещи и дейности",
        NotificationManager.IMPORTANCE_HIGH
    );
    channel.setDescription("Важни напомняния 30 минути преди планирана среща или дейност.");
    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    channel.enableVibration(true);
    channel.setVibrationPattern(VIBRATION_PATTERN);
    channel.enableLights(true);
    channel.setLightColor(Color.rgb(49, 91, 154));

    // The sound is found by resource name under raw, not by numeric ID.
    Uri sound = Uri.parse(
        "android.resource://" + context.getPackageName() + "/raw/activity_reminder"
    );
    AudioAttributes audioAttributes = new AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
        .build();
    channel.setSound(sound, audioAttributes);

    // Calling this again for an existing ID leaves the user's settings as they are.
    manager.createNotificationChannel(channel);
  }
}
