// Stand-in for Capacitor's Android library (its build needs androidx AARs linked by Android's tools):
// makes the bridge and its WebView, shows it and loads https:// + server.hostname from
// assets/capacitor.config.json (localhost when absent).
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import java.io.InputStream;
import org.json.JSONObject;

/**
 * This stub extends plain Activity, whereas Capacitor's BridgeActivity extends AppCompatActivity.
 */
public class BridgeActivity extends Activity {
  private Bridge bridge;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WebView webView = new WebView(this);
    bridge = new Bridge(webView);
    setContentView(webView);
    webView.loadUrl("https://" + hostname());
  }

  public Bridge getBridge() {
    return bridge;
  }

  private String hostname() {
    try (InputStream in = getAssets().open("capacitor.config.json")) {
      JSONObject config = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
      return config.getJSONObject("server").getString("hostname");
    } catch (Exception e) {
      return "localhost";
    }
  }
}
