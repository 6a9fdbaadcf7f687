package co.selvalin.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric plays the device, launches the app's launcher activity from its launch
 * intent and prints what came up. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

  @Test
  public void launch() {
    Bridge bridge = WebLayer.launch().activity.getBridge();

    System.out.println("loaded: " + shadowOf(bridge.getWebView()).getLastLoadedUrl());
    for (String name : new String[] { "Handoff", "Reminders", "Timezone", "AppRestart" }) {
      System.out.println("plugin: " + name + " -> " + bridge.getPlugin(name).getInstance().getClass().getName());
    }
    System.out.println("homie_has_gms: " + RuntimeEnvironment.getApplication().getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE)
      .getString("homie_has_gms", null));
  }
}
