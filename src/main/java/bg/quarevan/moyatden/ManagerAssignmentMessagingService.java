/*
 * Receives Firebase messages and posts a local notification for three manager assignment event
 * types. Every message is then handed to the Capacitor push plugin, and new tokens are forwarded
 * to it as well. Tapping the notification, or its single action, opens MainActivity with a route
 * extra.
 */
package bg.quarevan.moyatden;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.capacitorjs.plugins.pushnotifications.PushNotificationsPlugin;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class ManagerAssignmentMessagingService extends FirebaseMessagingService {
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    Map<String, String> data = remoteMessage.getData();
    String eventType = data.get("eventType");
    if (
        "MANAGER_ASSIGNMENT".equals(eventType) ||
            "MANAGER_RECURRING_ASSIGNMENT".equals(eventType) ||
            "MANAGER_RECURRING_ACTIVITY_ASSIGNMENT".equals(eventType)
    ) {
      showAssignment(data);
    }
    // This runs for every message, including the ones shown above, so the web side receives them
    // too.
    PushNotificationsPlugin.sendRemoteMessage(remoteMessage);
  }

  @Override
  public void onNewToken(String token) {
    PushNotificationsPlugin.onNewToken(token);
  }

  private void showAssignment(Map<String, String> data) {
    ManagerAssignmentChannel.ensureCreated(this);

    // A missing or blank eventId falls back to itemId. Messages with the same resulting ID share
    // one notification slot, so a later one replaces an earlier one.
    String eventId = valueOr(data.get("eventId"), data.get("itemId"), "manager-assignment");
    String title = valueOr(data.get("title"), null, "Нова задача");
    String body = valueOr(
        data.get("body"),
        null,
        "Имате нов елемент от мениджър."
    );
    String route = valueOr(data.get("route"), null, "/today");
    // The mask clears the sign bit so the ID is never negative, for example a hash of -5 becomes
    // 2147483643.
    int notificationId = eventId.hashCode() & Integer.MAX_VALUE;

    // These flags deliver the intent to a running MainActivity through onNewIntent instead of
    // stacking a new copy.
    Intent launchIntent = new Intent(this, MainActivity.class)
        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
        .putExtra("notification_route", route);
    // Using the notification ID as the request code keeps each notification's intent separate.
    // FLAG_UPDATE_CURRENT replaces an existing one's route extra.
    PendingIntent pendingIntent = PendingIntent.getActivity(
        this,
        notificationId,
        launchIntent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
    );

    NotificationCompat.Builder notification = new NotificationCompat.Builder(
        this,
        ManagerAssignmentChannel.ID
    )
        .setSmallIcon(R.drawable.ic_assignment_notification)
        .setContentTitle(title)
        .setContentText(body)
        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setCategory(NotificationCompat.CATEGORY_REMINDER)
        .setContentIntent(pendingIntent)
        .setAutoCancel(true)
        .setOnlyAlertOnce(true)
        .addAction(0, "Отвори", pendingIntent);

    NotificationManager manager = getSystemService(NotificationManager.class);
    manager.notify(notificationId, notification.build());
  }

  /**
   * Blank strings count as missing, the same as null.
   */
  private String valueOr(String value, String secondary, String fallback) {
    if (value != null && !value.isBlank()) return value;
    if (secondary != null && !secondary.isBlank()) return secondary;
    return fallback;
  }
}
