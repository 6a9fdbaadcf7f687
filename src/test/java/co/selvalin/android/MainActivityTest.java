/*
 * Launches the app through its launcher intent under Robolectric and checks what the start leaves
 * behind: the four plugins registered on the Capacitor bridge, the WebView's wide-viewport
 * settings, and the homie_has_gms string saved in the CapacitorStorage preferences. The two tests
 * differ only in whether a Google Play services package is installed before launch.
 */
package co.selvalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.WebSettings;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * Answers null when the key was never written, so the assertions also tell an unset flag from a
   * stored "false".
   */
  private static String hasGms() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE)
      .getString("homie_has_gms", null);
  }

  @Test
  public void launchRegistersThePluginsAndWidensTheViewport() {
    Bridge bridge = WebLayer.launch().activity.getBridge();

    assertEquals(HandoffPlugin.class, bridge.getPlugin("Handoff").getInstance().getClass());
    assertEquals(RemindersPlugin.class, bridge.getPlugin("Reminders").getInstance().getClass());
    assertEquals(TimezonePlugin.class, bridge.getPlugin("Timezone").getInstance().getClass());
    assertEquals(AppRestartPlugin.class, bridge.getPlugin("AppRestart").getInstance().getClass());
    assertEquals("false", hasGms());
    WebSettings settings = bridge.getWebView().getSettings();
    assertTrue(settings.getUseWideViewPort());
    assertTrue(settings.getLoadWithOverviewMode());
  }

  @Test
  public void launchStoresTheFlagWhenPlayServicesIsInstalled() {
    PackageInfo gms = new PackageInfo();
    gms.packageName = "com.google.android.gms";
    // Installed before WebLayer.launch() so the package is already present when the start writes
    // the flag.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);

    WebLayer.launch();

    assertEquals("true", hasGms());
  }
}
