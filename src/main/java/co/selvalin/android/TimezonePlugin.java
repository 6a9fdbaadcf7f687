/*
 * Returns the device's default time zone ID, such as "Europe/Paris", to the web app through the
 * Capacitor plugin "Timezone".
 */
package co.selvalin.android;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.TimeZone;

@CapacitorPlugin(name = "Timezone")
public class TimezonePlugin extends Plugin {

  @PluginMethod
  public void getTimezone(PluginCall call) {
    String timezone = TimeZone.getDefault().getID();

    JSObject ret = new JSObject();
    ret.put("timezone", timezone);

    call.resolve(ret);
  }

}
