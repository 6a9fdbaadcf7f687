package co.selvalin.android;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Persists the last scheduled-reminder list sent over the Reminders bridge,
 * so the previously armed alarms can be cancelled later.
 *
 * Also persists:
 *  - Localized alert button labels (Open/Dismiss), sent over from the web app.
 *  - "Pending navigation": when the user taps "Open" on a reminder,
 *    ReminderAlertActivity stores which reminder fired here so the web app
 *    can pick it up (see getPendingNavigation()) and route to the right screen.
 */
class ReminderStore {

  /**
   * Reminders, labels and pending navigation all live in this one preferences file.
   */
  private static final String PREFS = "homie_reminders";
  private static final String KEY = "scheduled";
  private static final String KEY_LABEL_OPEN = "label_open";
  private static final String KEY_LABEL_DISMISS = "label_dismiss";
  private static final String KEY_PENDING_NAV = "pending_nav";

  static void save(Context context, JSONArray reminders) {
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
      .edit()
      .putString(KEY, reminders.toString())
      .apply();
  }

  /**
   * If nothing is saved this yields an empty array, and corrupt JSON also yields an empty array.
   * In both cases there is then nothing for cancelAll to cancel.
   */
  static JSONArray load(Context context) {
    String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
      .getString(KEY, "[]");
    try {
      return new JSONArray(json);
    } catch (JSONException e) {
      return new JSONArray();
    }
  }

  static void clear(Context context) {
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
      .edit()
      .remove(KEY)
      .apply();
  }

  /**
   * A null argument leaves the stored label unchanged rather than erasing it.
   */
  static void saveLabels(Context context, String open, String dismiss) {
    SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
    if (open != null) editor.putString(KEY_LABEL_OPEN, open);
    if (dismiss != null) editor.putString(KEY_LABEL_DISMISS, dismiss);
    editor.apply();
  }

  /**
   * The key is built as "label_" + key, so "open" and "dismiss" must match KEY_LABEL_OPEN and
   * KEY_LABEL_DISMISS. An empty stored value counts as unset.
   */
  static String getLabel(Context context, String key, String fallback) {
    String value = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
      .getString("label_" + key, null);
    return (value == null || value.isEmpty()) ? fallback : value;
  }

  /**
   * Overwrites any earlier payload, so only the most recent Open tap is kept.
   */
  static void savePendingNav(Context context, String payload) {
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
      .edit()
      .putString(KEY_PENDING_NAV, payload)
      .apply();
  }

  /**
   * Returns the stored pending-navigation payload (JSON string) and clears
   * it, or null if nothing pending. Cleared on read so a reminder tap only
   * routes the user once.
   */
  static String takePendingNav(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    String payload = prefs.getString(KEY_PENDING_NAV, null);
    if (payload != null) {
      // apply() updates the in-memory value at once, so an immediate second read already sees
      // null.
      prefs.edit().remove(KEY_PENDING_NAV).apply();
    }
    return payload;
  }
}
