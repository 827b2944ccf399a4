// Stand-in for Capacitor's Bridge (npm @capacitor/android): a web view with JavaScript on that has
// loaded the app's page, public/index.html from the assets.
package com.getcapacitor;

import android.app.Activity;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class Bridge {
  /** The bridge of the running BridgeActivity, or null before one starts. */
  public static Bridge running;

  private final WebView webView;

  Bridge(Activity activity) {
    webView = new WebView(activity);
    webView.getSettings().setJavaScriptEnabled(true);
    try (InputStream page = activity.getAssets().open("public/index.html")) {
      // Capacitor's origin, so that the web app's routes are paths on it.
      webView.loadDataWithBaseURL("https://localhost/",
          new String(page.readAllBytes(), StandardCharsets.UTF_8), "text/html", "UTF-8", null);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    running = this;
  }

  public WebView getWebView() {
    return webView;
  }
}
