/*
 * Hosts the Capacitor web app, creates both notification channels at startup and, when opened from
 * a notification, moves the web app's router to that notification's route. This happens on first
 * launch and on a relaunch while the activity is already running.
 */
package bg.quarevan.moyatden;

import android.content.Intent;
import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

import org.json.JSONObject;

public class MainActivity extends BridgeActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityReminderChannel.ensureCreated(this);
    ManagerAssignmentChannel.ensureCreated(this);
    navigateFromNotification(getIntent());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replacing the stored intent makes later getIntent calls return this one rather than the
    // launch intent.
    setIntent(intent);
    navigateFromNotification(intent);
  }

  private void navigateFromNotification(Intent intent) {
    String route = intent == null ? null : intent.getStringExtra("notification_route");
    // Only routes under "/today" are followed; any other value or a missing extra is ignored.
    if (route == null || !route.startsWith("/today")) return;

    // Posting waits until the web view can run script, and quote turns the route into a JavaScript
    // string literal. The popstate event lets the router see the pushState change.
    bridge.getWebView().post(() -> bridge.getWebView().evaluateJavascript(
        "window.history.pushState({},''," + JSONObject.quote(route) +
            ");window.dispatchEvent(new PopStateEvent('popstate'));",
        null
    ));
  }
}
