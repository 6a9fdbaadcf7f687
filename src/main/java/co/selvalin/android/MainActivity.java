package co.selvalin.android;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // MUST register before super.onCreate() — the bridge snapshot is
        // taken there.
        registerPlugin(HandoffPlugin.class);
        registerPlugin(RemindersPlugin.class);
        registerPlugin(TimezonePlugin.class);
        registerPlugin(AppRestartPlugin.class);

        // Probe for Google Play Services and persist the answer so the
        // TypeScript layer can read it at boot via Capacitor Preferences.
        boolean hasGms = false;
        try {
            // Throws NameNotFoundException when the package is absent, which leaves hasGms false.
            getPackageManager().getPackageInfo("com.google.android.gms", 0);
            hasGms = true;
        } catch (PackageManager.NameNotFoundException ignored) {}
        // The flag is stored as the string "true" or "false", not as a boolean. apply() writes to
        // disk asynchronously.
        getSharedPreferences("CapacitorStorage", MODE_PRIVATE)
            .edit()
            .putString("homie_has_gms", hasGms ? "true" : "false")
            .apply();

        super.onCreate(savedInstanceState);

        // Remote WebView debugging is on only when the app carries the manifest's debuggable flag.
        WebView.setWebContentsDebuggingEnabled(
            (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // Use a wide viewport with overview mode so the page is laid out at
        // its full width.
        WebView wv = getBridge().getWebView();
        // When the bridge has no WebView, the viewport settings are skipped.
        if (wv != null) {
            WebSettings s = wv.getSettings();
            s.setUseWideViewPort(true);
            s.setLoadWithOverviewMode(true);
        }
    }
}
