/*
 * Robolectric tests for MainActivity. On start, it loads public/index.html from the assets into
 * the bridge's web view and creates two high-importance notification channels. A
 * "notification_route" extra under /today becomes a history push plus a popstate script, both at
 * launch and when a new intent arrives. The webView and lastScript helpers are shared with the
 * other test classes, which read scripts from the same web view.
 */
package bg.quarevan.moyatden;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * The route holds a double quote, so the expected script shows the route written as a JSON
   * string: "/today/a\"b" appears as "\/today\/a\"b", with slashes and the quote escaped.
   */
  private static final Intent TAP = new Intent().putExtra("notification_route", "/today/a\"b");
  private static final String NAVIGATION = "window.history.pushState({},'',\"\\/today\\/a\\\"b\");"
      + "window.dispatchEvent(new PopStateEvent('popstate'));";

  /**
   * The content frame's first child is the view passed to setContentView, which is the bridge's
   * web view.
   */
  static WebView webView(MainActivity activity) {
    return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
  }

  /** The script the web view was last given, once the main thread has run what was posted. */
  static String lastScript(WebView webView) {
    // Scripts reach the web view through posted runnables, so the main looper is drained first.
    // Without this, a script posted by the last call would not have run yet.
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(webView).getLastEvaluatedJavascript();
  }

  /**
   * Each call builds and fully sets up a fresh activity for the given launch intent.
   */
  private static String lastScript(Intent launch) {
    return lastScript(webView(Robolectric.buildActivity(MainActivity.class, launch).setup().get()));
  }

  @Test
  public void startLoadsThePageAndCreatesBothChannels() throws Exception {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    try (InputStream page = activity.getAssets().open("public/index.html")) {
      assertEquals(new String(page.readAllBytes(), "UTF-8"),
          shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data);
    }
    NotificationManager manager = activity.getSystemService(NotificationManager.class);
    String[] ids = { "activity-reminders-v3", "manager-assignments-v1" };
    // Patterns pair with ids by index. The first row belongs to the reminders channel.
    long[][] patterns = { { 0L, 180L, 120L, 260L }, { 0L, 140L, 100L, 220L } };
    for (int i = 0; i < 2; i++) {
      NotificationChannel channel = manager.getNotificationChannel(ids[i]);
      assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
      assertArrayEquals(patterns[i], channel.getVibrationPattern());
      assertEquals(0xFF315B9A, channel.getLightColor());
      // The sound files are WAVs, which start with "RIFF".
      try (InputStream sound = activity.getContentResolver().openInputStream(channel.getSound())) {
        // read returns the first byte as an int, which is compared with the char widened to int.
        assertEquals('R', sound.read());
      }
    }
  }

  @Test
  public void onlyRoutesUnderTodayNavigate() {
    // Null means no script was evaluated at all, either with no extra or with a route outside
    // /today.
    assertNull(lastScript(new Intent()));
    assertNull(lastScript(new Intent().putExtra("notification_route", "/settings")));
    assertEquals(NAVIGATION, lastScript(TAP));
  }

  @Test
  public void newIntentNavigatesAndReplacesTheIntent() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    controller.newIntent(TAP);
    // assertSame shows that the activity stored the exact intent object it was handed.
    assertSame(TAP, controller.get().getIntent());
    assertEquals(NAVIGATION, lastScript(webView(controller.get())));
  }
}
