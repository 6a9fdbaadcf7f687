/*
 * Drives the Handoff, Timezone and AppRestart plugins through WebLayer.call, the same JSON message
 * path the web layer uses, and compares the resolved data. Each test launches its own
 * MainActivity. Device state that a plugin reads, such as an installed Play Store referrer service
 * or the JVM default time zone, is set before the call.
 */
package co.selvalin.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.jakewharton.processphoenix.PhoenixActivity;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.PlayStoreReferrerService;

/** Handoff, Timezone and AppRestart as the web layer calls them. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
  /**
   * Captured when JUnit builds the instance, before any test body runs, so restoreZone can put
   * back the zone that timezoneAnswersTheDefaultZone overwrites; the default is JVM-wide and would
   * otherwise carry into later tests.
   */
  private final TimeZone zone = TimeZone.getDefault();

  @After
  public void restoreZone() {
    TimeZone.setDefault(zone);
  }

  @Test
  public void handoffAnswersThePlayStoreReferrer() throws Exception {
    PlayStoreReferrerService.install(RuntimeEnvironment.getApplication(), "code=H4ND0FF");

    JSONObject answer = WebLayer.launch().call("Handoff", "getCode", "{}");

    // The referrer string comes back exactly as installed, under the key value.
    assertEquals("{\"value\":\"code=H4ND0FF\"}", answer.toString());
  }

  @Test
  public void handoffAnswersEmptyWithoutPlayStore() throws Exception {
    assertEquals("{}", WebLayer.launch().call("Handoff", "getCode", "{}").toString());
  }

  @Test
  public void timezoneAnswersTheDefaultZone() throws Exception {
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));

    assertEquals("Asia/Tokyo", WebLayer.launch().call("Timezone", "getTimezone", "{}").getString("timezone"));
  }

  @Test
  public void restartAnswersThenStartsPhoenixWithTheLaunchIntent() throws Exception {
    WebLayer web = WebLayer.launch();
    // Cleared so that the next started activity read below is the one restart starts, not the one
    // from launch.
    shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

    assertEquals("{}", web.call("AppRestart", "restart", "{}").toString());

    Intent phoenix = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(new ComponentName(web.activity, PhoenixActivity.class), phoenix.getComponent());
    Intent next = phoenix.<Intent>getParcelableArrayListExtra("phoenix_restart_intents").get(0);
    assertEquals(new ComponentName(web.activity, MainActivity.class), next.getComponent());
    assertEquals(Intent.ACTION_MAIN, next.getAction());
  }
}
