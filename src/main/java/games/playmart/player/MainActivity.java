/*
 * Starts the Capacitor bridge activity, then on each create clears the WebView cache and polls its
 * URL until the page is on the expected origin. Once it is, a one-time cleanup script runs inside
 * that page.
 */
package games.playmart.player;

import android.os.Bundle;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
  private static final String EXPECTED_ORIGIN = "https://shell.example";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The bridge and its WebView are set up by the superclass, so this call must come before
    // getBridge().
    super.onCreate(savedInstanceState);
    refreshBundledShellOnce();
  }

  private void refreshBundledShellOnce() {
    final WebView webView = getBridge().getWebView();
    webView.clearCache(true);
    refreshBundledShellWhenReady(webView, 0);
  }

  private void refreshBundledShellWhenReady(final WebView webView, final int attempt) {
    webView.postDelayed(
      () -> {
        final String url = webView.getUrl();
        // The URL is null before any page loads, and the prefix check keeps the script off other
        // origins.
        if (url == null || !url.startsWith(EXPECTED_ORIGIN)) {
          // The first check comes after 750 ms and each retry 500 ms later, so 31 checks cover 750
          // + 30 × 500 = 15750 ms. After that the method gives up without notice.
          if (attempt < 30) {
            refreshBundledShellWhenReady(webView, attempt + 1);
          }
          return;
        }
        // One-shot cleanup, guarded by a localStorage flag: unregisters service workers,
        // deletes matching caches and reloads the page.
        webView.evaluateJavascript(
          "(async()=>{const k='pm-native-shell-clean-v4';let done=false;try{done=localStorage.getItem(k)==='1';if(!done)localStorage.setItem(k,'1');}catch(e){}if(done)return;try{if('serviceWorker'in navigator){const r=await navigator.serviceWorker.getRegistrations();await Promise.all(r.map(x=>x.unregister()));}if('caches'in window){const n=await caches.keys();await Promise.all(n.filter(x=>/playmart|workbox|precache/i.test(x)).map(x=>caches.delete(x)));}}catch(e){}finally{location.reload();}})();",
          null
        );
      },
      attempt == 0 ? 750 : 500
    );
  }
}
