/*
 * Tests for the messaging service. Manager event types post a notification on
 * ManagerAssignmentChannel whose id comes from the event id, with fallback title, body, id source
 * and route. Tapping it opens MainActivity with the route. Every message and every new token is
 * also forwarded to the web app as a window event script, but only once an activity is running.
 * Messages are built from alternating key/value arguments.
 */
package bg.quarevan.moyatden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ManagerAssignmentMessagingServiceTest {
  /**
   * JUnit makes a new test instance per test, so each test gets its own service and an empty
   * notification shadow.
   */
  private final ManagerAssignmentMessagingService service =
      Robolectric.buildService(ManagerAssignmentMessagingService.class).create().get();
  private final ShadowNotificationManager notifications =
      shadowOf(service.getSystemService(NotificationManager.class));

  /** Delivers a data message of alternating keys and values. */
  private void receive(String... data) {
    RemoteMessage.Builder message = new RemoteMessage.Builder("fcm");
    // Data must have even length; an odd count makes data[i + 1] throw
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < data.length; i += 2) message.addData(data[i], data[i + 1]);
    service.onMessageReceived(message.build());
  }

  private Notification posted(String eventId) {
    // The mask clears the sign bit, so the id is never negative: a hash of -1 (all bits set)
    // becomes Integer.MAX_VALUE. This mirrors the id the service is expected to post under.
    return notifications.getNotification(eventId.hashCode() & Integer.MAX_VALUE);
  }

  private static String route(Notification notification) {
    // The saved intent is the one the PendingIntent was created from, so its extras are what a tap
    // delivers.
    return shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("notification_route");
  }

  private static void assertText(String title, String body, Notification notification) {
    assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals(body, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
  }

  @Test
  public void managerAssignmentPostsANotificationThatOpensItsRoute() {
    receive("eventType", "MANAGER_ASSIGNMENT", "eventId", "a1", "title", "Отчет", "body", "До петък",
        "route", "/today/7");
    assertEquals(1, notifications.size());
    Notification notification = posted("a1");
    assertEquals(ManagerAssignmentChannel.ID, notification.getChannelId());
    assertText("Отчет", "До петък", notification);
    Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    assertEquals("/today/7", route(notification));
    // Exact equality means no other flags are set. CLEAR_TOP with SINGLE_TOP routes the tap to a
    // running MainActivity's onNewIntent.
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, tap.getFlags());
  }

  @Test
  public void newTokenReachesTheWebApp() {
    // The activity must exist first: its Bridge sets Bridge.running, and without it the plugin
    // drops events.
    WebView webView = MainActivityTest.webView(Robolectric.setupActivity(MainActivity.class));
    service.onNewToken("tok-1");
    String script = MainActivityTest.lastScript(webView);
    // The token must appear JSON-quoted inside the registration event's detail.
    assertTrue(script, script.contains("'registration'") && script.contains("\"tok-1\""));
  }

  @Test
  public void onlyManagerTypesPostButEveryMessageReachesTheWebApp() {
    WebView webView = MainActivityTest.webView(Robolectric.setupActivity(MainActivity.class));
    String[] types = { "MANAGER_ASSIGNMENT", "MANAGER_RECURRING_ASSIGNMENT",
        "MANAGER_RECURRING_ACTIVITY_ASSIGNMENT", "ACTIVITY_REMINDER", null };
    for (int i = 0; i < types.length; i++) {
      // A null value stands for a message with no usable event type.
      receive("eventType", types[i], "eventId", "e" + i);
      // Only the first three types post, each under its own id (e0, e1, e2). For i = 3 and i = 4
      // the count stays at 3, yet the script check still passes for them.
      assertEquals(Math.min(i + 1, 3), notifications.size());
      String script = MainActivityTest.lastScript(webView);
      assertTrue(script, script.contains("'pushNotificationReceived'") && script.contains("\"e" + i + "\""));
    }
  }

  @Test
  public void blankOrMissingValuesFallBack() {
    // A blank eventId falls back to itemId for the notification id. A blank title, an empty body
    // and a missing route fall back to the default texts and "/today".
    receive("eventType", "MANAGER_ASSIGNMENT", "eventId", " ", "itemId", "i9", "title", " ", "body", "");
    assertText("Нова задача", "Имате нов елемент от мениджър.", posted("i9"));
    assertEquals("/today", route(posted("i9")));
    // With neither eventId nor itemId, the id is taken from the literal key "manager-assignment".
    receive("eventType", "MANAGER_ASSIGNMENT");
    assertEquals(ManagerAssignmentChannel.ID, posted("manager-assignment").getChannelId());
  }

  @Test
  public void sameEventIdReplacesItsNotification() {
    receive("eventType", "MANAGER_ASSIGNMENT", "eventId", "a1", "title", "Първа");
    receive("eventType", "MANAGER_ASSIGNMENT", "eventId", "a1", "title", "Втора");
    // A second post under the same id replaces the first. The body falls back because none was
    // sent.
    assertEquals(1, notifications.size());
    assertText("Втора", "Имате нов елемент от мениджър.", posted("a1"));
  }
}
