// Stand-in for Capacitor's BridgeActivity (npm @capacitor/android), whose AppCompat base can't be
// linked here: a plain Activity that creates the bridge and shows its web view.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

public class BridgeActivity extends Activity {
  protected Bridge bridge;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    bridge = new Bridge(this);
    setContentView(bridge.getWebView());
  }
}
