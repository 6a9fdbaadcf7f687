/*
 * Exposes reminder scheduling to the web app as the Capacitor plugin "Reminders". schedule
 * replaces the whole set: it cancels the alarms from the stored list, arms the future ones from
 * the new list and saves that list for the next call. cancelAll does the same cancel and then
 * clears storage, and getPendingNavigation hands over, once, the payload the alert's Open button
 * saved.
 */
package co.selvalin.android;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONArray;
import org.json.JSONObject;

@CapacitorPlugin(name = "Reminders")
public class RemindersPlugin extends Plugin {

  @PluginMethod
  public void schedule(PluginCall call) {
    JSArray reminders = call.getArray("reminders");
    // A missing array is treated as empty, so the previous alarms are cancelled and an empty list
    // is saved.
    if (reminders == null) reminders = new JSArray();

    JSONArray previous = ReminderStore.load(getContext());
    ReminderScheduler.cancelAll(getContext(), previous);
    ReminderScheduler.scheduleAll(getContext(), reminders, System.currentTimeMillis());
    // The full submitted list is saved, including reminders that were skipped because fireAt had
    // passed.
    ReminderStore.save(getContext(), reminders);

    JSObject result = new JSObject();
    // Counts every submitted reminder, not only those actually armed.
    result.put("scheduled", reminders.length());
    call.resolve(result);
  }

  @PluginMethod
  public void setLabels(PluginCall call) {
    // A null label leaves the stored one unchanged.
    ReminderStore.saveLabels(
      getContext(),
      call.getString("open"),
      call.getString("dismiss")
    );
    call.resolve();
  }

  @PluginMethod
  public void cancelAll(PluginCall call) {
    JSONArray previous = ReminderStore.load(getContext());
    ReminderScheduler.cancelAll(getContext(), previous);
    ReminderStore.clear(getContext());
    call.resolve();
  }

  @PluginMethod
  public void getScheduledCount(PluginCall call) {
    JSONArray stored = ReminderStore.load(getContext());
    JSObject result = new JSObject();
    // Counts the stored list, which can include reminders that have already fired or were never
    // armed.
    result.put("count", stored.length());
    call.resolve(result);
  }

  @PluginMethod
  public void getPendingNavigation(PluginCall call) {
    // Reading clears the payload, so a second call resolves with an empty object.
    String payload = ReminderStore.takePendingNav(getContext());
    JSObject result = new JSObject();
    if (payload != null) {
      try {
        JSONObject nav = new JSONObject(payload);
        result.put("type", nav.optString("type", ""));
        result.put("entityId", nav.optString("entityId", ""));
        result.put("occurrenceDate", nav.optString("occurrenceDate", ""));
      } catch (Exception ignored) {}
    }
    call.resolve(result);
  }
}
