/*
 * Reads the Play Store install referrer string and returns it to JavaScript through a Capacitor
 * call. getCode opens an InstallReferrerClient connection. The listener callback reads the
 * referrer, closes the connection and resolves the call. The result holds a "value" key only when
 * a referrer was actually read.
 */
package co.selvalin.android;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "Handoff")
public class HandoffPlugin extends Plugin {

    @PluginMethod
    public void getCode(final PluginCall call) {
        try {
            final InstallReferrerClient client = InstallReferrerClient.newBuilder(getContext()).build();
            // startConnection is asynchronous, so the call is resolved later in this listener
            // rather than before getCode returns.
            client.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    JSObject result = new JSObject();
                    try {
                        // Any other response code skips the read, and the promise still resolves
                        // with an empty object.
                        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                            try {
                                ReferrerDetails details = client.getInstallReferrer();
                                String referrer = details.getInstallReferrer();
                                result.put("value", referrer);
                            } catch (Exception e) {
                                // referrer not available, resolve empty
                            }
                        }
                    } finally {
                        // The connection is closed in finally so it is released even when reading
                        // fails. Errors from closing are swallowed so resolve still runs.
                        try { client.endConnection(); } catch (Exception ignored) {}
                    }
                    call.resolve(result);
                }
                @Override
                public void onInstallReferrerServiceDisconnected() {}
            });
        } catch (Exception e) {
            // A failure to build or start the client also resolves with an empty object instead of
            // rejecting, so JavaScript sees the same shape as "no referrer".
            call.resolve(new JSObject());
        }
    }
}
