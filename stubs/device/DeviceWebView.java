/*
 * Stand-in for the device: the installed WebView package. Robolectric reports none, and
 * Capacitor's bridge reads its version at start to check for the minimum WebView; a phone answers
 * with its system WebView. Everything else is Robolectric's own WebView shadow. Configured for all
 * tests and the start in src/test/resources/robolectric.properties.
 */
package device;

import android.content.pm.PackageInfo;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {

  @Implementation
  protected static PackageInfo getCurrentWebViewPackage() {
    PackageInfo info = new PackageInfo();
    info.packageName = "com.google.android.webview";
    info.versionName = "131.0.6778.39";
    return info;
  }
}
