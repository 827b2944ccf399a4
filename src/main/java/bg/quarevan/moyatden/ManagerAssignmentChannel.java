/*
 * Registers the high-importance channel for manager assignments, with vibration, a light colour
 * and a bundled sound. It returns at once before Android O. MainActivity calls it at startup and
 * the messaging service calls it before posting each assignment.
 */
package bg.quarevan.moyatden;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

public final class ManagerAssignmentChannel {
  public static final String ID = "manager-assignments-v1";

  private ManagerAssignmentChannel() {}

  public static void ensureCreated(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

    NotificationManager manager = context.getSystemService(NotificationManager.class);
    NotificationChannel channel = new NotificationChannel(
        ID,
        "Задачи от мениджър",
        NotificationManager.IMPORTANCE_HIGH
    );
    channel.setDescription("Нови приоритети, задачи и дейности, добавени от мениджър.");
    channel.enableVibration(true);
    // Off/on timings in milliseconds: no delay, vibrate 140, pause 100, vibrate 220.
    channel.setVibrationPattern(new long[] { 0L, 140L, 100L, 220L });
    channel.enableLights(true);
    // This is opaque ARGB for rgb(49, 91, 154), the same colour as the activity channel.
    channel.setLightColor(0xFF315B9A);

    // Unlike the activity channel, the sound URI uses the numeric resource ID.
    Uri sound = Uri.parse(
        "android.resource://" + context.getPackageName() + "/" + R.raw.manager_assignment
    );
    AudioAttributes audioAttributes = new AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
        .build();
    channel.setSound(sound, audioAttributes);

    manager.createNotificationChannel(channel);
  }
}
