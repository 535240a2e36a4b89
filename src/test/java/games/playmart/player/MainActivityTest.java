/*
 * Robolectric tests for the launch of MainActivity. JUnit makes a new instance per test, so the
 * field initializers run setup() (including onCreate) each time. The tests then read the bridge's
 * WebView through its shadow and move the main looper forward by hand to time the delayed cleanup
 * checks.
 */
package games.playmart.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  private final WebView webView = activity.getBridge().getWebView();
  private final ShadowWebView shadowWebView = shadowOf(webView);
  private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

  @Test
  public void launchShowsBridgeWebViewAtConfiguredOrigin() {
    assertEquals(MainActivity.class.getName(), activity.getPackageManager()
        .getLaunchIntentForPackage("games.playmart.player").getComponent().getClassName());
    assertSame(webView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    assertEquals("https://shell.example", webView.getUrl());
  }

  @Test
  public void refreshClearsCacheAndRunsCleanupOnceShellLoaded() {
    // The cache is cleared with disk files during launch, before any looper time passes.
    assertTrue(shadowWebView.wasClearCacheCalled() && shadowWebView.didClearCacheIncludeDiskFiles());
    // The cleanup script must not run before 750 ms: nothing is evaluated at 749 ms, and it has
    // run at 750 ms.
    looper.idleFor(Duration.ofMillis(749));
    assertNull(shadowWebView.getLastEvaluatedJavascript());
    looper.idleFor(Duration.ofMillis(1));
    assertTrue(shadowWebView.getLastEvaluatedJavascript().contains("pm-native-shell-clean-v4"));
    // ZERO means no task is left queued, so a successful cleanup schedules no further checks.
    assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
  }

  @Test
  public void refreshGivesUpAfterAttempt30WhenShellNeverLoads() {
    webView.loadUrl("https://elsewhere.example");
    // This is 15749 ms, one millisecond before the last check. Another check must still be queued
    // at that point.
    looper.idleFor(Duration.ofMillis(750 + 30 * 500 - 1));
    assertNotEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    // At 15750 ms the last check runs and queues nothing more.
    looper.idleFor(Duration.ofMillis(1));
    assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    // The cleanup script never ran, because the shell origin was never loaded.
    assertNull(shadowWebView.getLastEvaluatedJavascript());
  }
}
