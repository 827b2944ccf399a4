/*
 * Launches the app under Robolectric as a manual run rather than a check, steered by the system
 * properties route, message and token. Afterwards it prints the page's base URL, the scripts the
 * web view received, every notification channel and every active notification. The activity starts
 * first so that the bridge exists before the messaging service forwards anything. Each posted
 * notification's tap is then replayed into the same activity.
 */
package bg.quarevan.moyatden;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.webkit.WebView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app with Robolectric as its host and prints what it did (see the README). */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The launch intent comes from the package manager, and the activity itself is built
    // explicitly as MainActivity. If the route property is unset, the extra holds null.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    launch.putExtra("notification_route", System.getProperty("route"));
    ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, launch).setup();
    WebView webView = MainActivityTest.webView(activity.get());
    System.out.println("page: " + shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
    System.out.println("script after launch: " + MainActivityTest.lastScript(webView));

    Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
    // The service is found through the manifest's MESSAGING_EVENT filter. get(0) throws if none is
    // declared and takes the first if several are.
    String name = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
    FirebaseMessagingService service = (FirebaseMessagingService)
        Robolectric.buildService(Class.forName(name).asSubclass(Service.class), event).create().get();
    if (System.getProperty("message") != null) {
      RemoteMessage.Builder message = new RemoteMessage.Builder("fcm");
      // The message property has the form "eventType=MANAGER_ASSIGNMENT;route=/today/7". Values
      // may contain '=' but not ';'. A pair without '=' uses the whole pair as both key and value,
      // since indexOf returns -1.
      for (String pair : System.getProperty("message").split(";")) {
        message.addData(pair.split("=", 2)[0], pair.substring(pair.indexOf('=') + 1));
      }
      service.onMessageReceived(message.build());
      System.out.println("script after message: " + MainActivityTest.lastScript(webView));
    }
    if (System.getProperty("token") != null) {
      service.onNewToken(System.getProperty("token"));
      System.out.println("script after token: " + MainActivityTest.lastScript(webView));
    }

    NotificationManager manager = app.getSystemService(NotificationManager.class);
    // The channels listed include the ones the activity created when it started.
    for (NotificationChannel channel : manager.getNotificationChannels()) {
      System.out.println("channel: " + channel.getId() + ", " + channel.getName() + ", importance "
          + channel.getImportance() + ", sound " + channel.getSound());
    }
    for (StatusBarNotification posted : manager.getActiveNotifications()) {
      Notification notification = posted.getNotification();
      System.out.println("notification: " + posted.getId() + ", " + notification.getChannelId() + ", "
          + notification.extras.get(Notification.EXTRA_TITLE) + ", "
          + notification.extras.get(Notification.EXTRA_TEXT) + ", route "
          + shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("notification_route"));
      // The tap: the content intent reaches the running MainActivity.
      notification.contentIntent.send();
      // The recorded intent is delivered as a new intent to the activity already running, as
      // CLEAR_TOP with SINGLE_TOP would do.
      activity.newIntent(shadowOf(app).getNextStartedActivity());
      System.out.println("script after tap: " + MainActivityTest.lastScript(webView));
    }
  }
}
