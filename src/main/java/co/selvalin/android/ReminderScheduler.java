/*
 * Arms and cancels wake-up alarms for reminders held as JSON objects, each sending a broadcast to
 * ReminderAlarmReceiver with its fields as extras. The broadcast PendingIntent is keyed by the
 * reminder's "id", so cancelling rebuilds an equal one from that id and no stored handle is
 * needed. scheduleAll skips reminders whose fireAt is not later than now, and both batch methods
 * skip entries that are not objects or lack required fields. RemindersPlugin cancels the previous
 * list before scheduling a new one.
 */
package co.selvalin.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AlarmManager scheduling for reminders, with no dependency on Capacitor.
 */
class ReminderScheduler {

  /**
   * The request code is the reminder id; because Android compares PendingIntents by request code
   * and intent target but not extras, FLAG_UPDATE_CURRENT overwrites the extras of an existing
   * alarm with the same id. getInt throws when "id" is missing.
   */
  static PendingIntent pendingIntent(Context context, JSONObject reminder) throws JSONException {
    int id = reminder.getInt("id");
    Intent intent = new Intent(context, ReminderAlarmReceiver.class);
    intent.putExtra("id", id);
    intent.putExtra("title", reminder.optString("title", "Reminder"));
    intent.putExtra("body", reminder.optString("body", ""));
    intent.putExtra("type", reminder.optString("type", ""));
    intent.putExtra("entityId", reminder.optString("entityId", ""));
    intent.putExtra("occurrenceDate", reminder.optString("occurrenceDate", ""));
    intent.putExtra("groupId", reminder.optString("groupId", ""));

    return PendingIntent.getBroadcast(
      context,
      id,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
    );
  }

  static void scheduleOne(Context context, JSONObject reminder) throws JSONException {
    // Milliseconds since the epoch, read on the RTC_WAKEUP clock; a missing "fireAt" throws before
    // any alarm is touched.
    long fireAt = reminder.getLong("fireAt");
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (am == null) return;

    PendingIntent pending = pendingIntent(context, reminder);

    // Android 12+ requires SCHEDULE_EXACT_ALARM to be user-granted; fall
    // back to a best-effort (non-exact) alarm if it isn't.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
      // An inexact alarm can fire later than fireAt but still wakes the device in idle mode.
      am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, fireAt, pending);
    } else {
      am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, fireAt, pending);
    }
  }

  static void cancelOne(Context context, JSONObject reminder) throws JSONException {
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (am == null) return;
    // Only the id and target have to match the original for the alarm to be cancelled; the other
    // extras are ignored.
    am.cancel(pendingIntent(context, reminder));
  }

  static void cancelAll(Context context, JSONArray reminders) {
    for (int i = 0; i < reminders.length(); i++) {
      try {
        cancelOne(context, reminders.getJSONObject(i));
      } catch (JSONException ignored) {}
    }
  }

  static void scheduleAll(Context context, JSONArray reminders, long now) {
    for (int i = 0; i < reminders.length(); i++) {
      try {
        JSONObject reminder = reminders.getJSONObject(i);
        // The comparison is strict, so a reminder with fireAt exactly equal to now is skipped.
        if (reminder.getLong("fireAt") > now) {
          scheduleOne(context, reminder);
        }
      } catch (JSONException ignored) {}
    }
  }
}
