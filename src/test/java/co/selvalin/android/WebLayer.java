package co.selvalin.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.getcapacitor.MessageHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * Goes in as the web layer does: launches MainActivity from the launcher intent and sends messages
 * to Capacitor's bridge ("androidBridge"), then reads the answer the bridge evaluates in the WebView.
 */
final class WebLayer {
  private static final String ANSWER = "window.Capacitor.fromNative(";
  private static int callbacks;

  final MainActivity activity;
  private final ShadowWebView webView;

  private WebLayer(MainActivity activity) {
    this.activity = activity;
    this.webView = shadowOf(activity.getBridge().getWebView());
  }

  static WebLayer launch() {
    Context context = RuntimeEnvironment.getApplication();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    return new WebLayer(Robolectric.buildActivity(MainActivity.class, launch).setup().get());
  }

  /** Calls the plugin's method with the options as JSON and answers the resolved data ({} when none). */
  JSONObject call(String plugin, String method, String options) throws Exception {
    String id = "test-" + (++callbacks);
    MessageHandler bridge = (MessageHandler) webView.getJavascriptInterface("androidBridge");
    bridge.postMessage(new JSONObject().put("type", "message").put("callbackId", id).put("pluginId", plugin)
      .put("methodName", method).put("options", new JSONObject(options)).toString());
    // The plugin thread takes tasks in order: once this one runs, the plugin method has returned.
    CountDownLatch returned = new CountDownLatch(1);
    activity.getBridge().execute(returned::countDown);
    assertTrue(returned.await(10, TimeUnit.SECONDS));
    long deadline = System.currentTimeMillis() + 10_000;
    while (System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      JSONObject answer = answer();
      if (answer != null && id.equals(answer.getString("callbackId"))) {
        assertTrue("rejected: " + answer, answer.getBoolean("success"));
        JSONObject data = answer.optJSONObject("data");
        return data != null ? data : new JSONObject();
      }
      Thread.sleep(5);
    }
    throw new AssertionError("no answer from " + plugin + "." + method);
  }

  private JSONObject answer() throws JSONException {
    String js = webView.getLastEvaluatedJavascript();
    if (js == null || !js.startsWith(ANSWER)) return null;
    return new JSONObject(js.substring(ANSWER.length(), js.length() - 1));
  }
}
