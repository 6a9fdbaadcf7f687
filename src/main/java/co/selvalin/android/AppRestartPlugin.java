package co.selvalin.android;

import android.content.Context;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.jakewharton.processphoenix.ProcessPhoenix;

@CapacitorPlugin(name = "AppRestart")
public class AppRestartPlugin extends Plugin {

    @PluginMethod
    public void restart(final PluginCall call) {
        // Resolve first so the JS promise completes, then restart the process.
        call.resolve();

        final Context ctx = getContext();

        Runnable killAndStart = () -> {
            // triggerRebirth starts a fresh Activity and kills the current process.
            ProcessPhoenix.triggerRebirth(ctx);
        };

        // Prefers the UI thread when an Activity is attached; otherwise the rebirth runs
        // immediately on whichever thread invoked the plugin method.
        if (getActivity() != null) {
            getActivity().runOnUiThread(killAndStart);
        } else {
            killAndStart.run();
        }
    }
}
