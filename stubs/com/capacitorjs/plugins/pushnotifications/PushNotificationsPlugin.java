// Stand-in for Capacitor's push notifications plugin (npm @capacitor/push-notifications): hands
// FCM messages and tokens to the web app of the running bridge as window events named like the
// plugin's listeners.
package com.capacitorjs.plugins.pushnotifications;

import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import java.util.Map;

public class PushNotificationsPlugin {
  public static void sendRemoteMessage(RemoteMessage remoteMessage) {
    notifyListeners("pushNotificationReceived", Map.of("data", remoteMessage.getData()));
  }

  public static void onNewToken(String token) {
    notifyListeners("registration", Map.of("value", token));
  }

  private static void notifyListeners(String eventName, Map<String, ?> detail) {
    // Without a running app there is no web app to tell.
    if (Bridge.running == null) return;
    WebView webView = Bridge.running.getWebView();
    String js = "window.dispatchEvent(new CustomEvent('" + eventName + "',{detail:" +
        new JSONObject(detail) + "}));";
    webView.post(() -> webView.evaluateJavascript(js, null));
  }
}
