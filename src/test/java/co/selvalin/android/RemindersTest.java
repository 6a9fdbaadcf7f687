/*
 * Exercises the Reminders plugin end to end. Schedule calls go through WebLayer into AlarmManager
 * and a stored list. An alarm's PendingIntent is fired by hand to post a notification, and that
 * notification's full-screen intent opens ReminderAlertActivity. The helpers share the one
 * WebLayer made in launch, and each step needs the one before it: fire schedules and triggers,
 * openAlert needs the notification fire returns, and screen reads the alert's first content child,
 * whose children run icon, title, body, open button, dismiss button.
 */
package co.selvalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The Reminders plugin, its alarm, notification and full-screen alert, as the web layer drives them. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Read once per test instance, and every fireAt below is an offset from it, so now + 60_000 is
   * one minute ahead and now - 60_000 is already past.
   */
  private final long now = System.currentTimeMillis();
  private WebLayer web;

  @Before
  public void launch() {
    // Set before launch so alarms default to exact; alarmsAreInexactWhenExactOnesAreNotAllowed
    // flips it after launch and still gets a heuristic window, which shows the check happens at
    // schedule time.
    ShadowAlarmManager.setCanScheduleExactAlarms(true);
    web = WebLayer.launch();
  }

  private static String reminder(int id, long fireAt) {
    return "{\"id\":" + id + ",\"fireAt\":" + fireAt + ",\"title\":\"\uD83D\uDCC5 Dentist\",\"body\":\"Bring the card\","
      + "\"type\":\"event\",\"entityId\":\"e-" + id + "\",\"occurrenceDate\":\"2026-12-17\",\"groupId\":\"g\"}";
  }

  private JSONObject schedule(String... reminders) throws Exception {
    return web.call("Reminders", "schedule", "{\"reminders\":[" + String.join(",", reminders) + "]}");
  }

  private List<ScheduledAlarm> alarms() {
    return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
  }

  private int count() throws Exception {
    return web.call("Reminders", "getScheduledCount", "{}").getInt("count");
  }

  /** Schedules one reminder, lets its alarm go off and answers the notification it posted. */
  private Notification fire(int id) throws Exception {
    schedule(reminder(id, now + 60_000));
    // Sends the alarm's PendingIntent directly instead of advancing the clock to fireAt. Schedule
    // replaces any earlier set, so index 0 is this reminder's alarm; idling the main looper then
    // runs what it delivers.
    alarms().get(0).operation.send();
    shadowOf(Looper.getMainLooper()).idle();
    // The notification is looked up by the reminder id, so reminder 7 is posted as notification 7.
    return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
  }

  private ReminderAlertActivity openAlert(Notification notification) {
    Intent fullScreen = shadowOf(notification.fullScreenIntent).getSavedIntent();
    return Robolectric.buildActivity(ReminderAlertActivity.class, fullScreen).setup().get();
  }

  private static ViewGroup screen(ReminderAlertActivity alert) {
    return (ViewGroup) ((ViewGroup) alert.findViewById(android.R.id.content)).getChildAt(0);
  }

  @Test
  public void scheduleArmsTheFutureRemindersAndReplacesTheLastSet() throws Exception {
    // Three reminders are given and one is a minute past: the answer counts all three and the
    // store keeps all three, yet only the two future ones get alarms, listed in fireAt order.
    JSONObject answer = schedule(reminder(1, now + 60_000), reminder(2, now + 120_000), reminder(3, now - 60_000));

    assertEquals("{\"scheduled\":3}", answer.toString());
    assertEquals(2, alarms().size());
    assertEquals(now + 60_000, alarms().get(0).triggerAtTime);
    assertEquals(now + 120_000, alarms().get(1).triggerAtTime);
    assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarms().get(0).getWindowLengthMs());
    assertEquals(3, ReminderStore.load(app).length());

    // A second schedule replaces the first set: both earlier alarms are gone, leaving only
    // reminder 4's.
    schedule(reminder(4, now + 180_000));

    assertEquals(1, alarms().size());
    assertEquals(now + 180_000, alarms().get(0).triggerAtTime);
  }

  @Test
  public void scheduledCountIsTheStoredListPastEntriesIncluded() throws Exception {
    schedule(reminder(1, now - 60_000), reminder(2, now + 60_000));

    // The count reads the stored list, so past reminder 1 still counts: 2, not the single armed
    // alarm.
    assertEquals(2, count());
  }

  @Test
  public void cancelAllDisarmsAndForgetsTheReminders() throws Exception {
    schedule(reminder(1, now + 60_000), reminder(2, now + 120_000));

    web.call("Reminders", "cancelAll", "{}");

    assertTrue(alarms().isEmpty());
    assertEquals(0, count());
  }

  @Test
  public void theAlarmPostsAFullScreenNotification() throws Exception {
    Notification notification = fire(7);

    assertEquals("homie-reminders-v3", notification.getChannelId());
    assertEquals("\uD83D\uDCC5 Dentist", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Bring the card", notification.extras.getString(Notification.EXTRA_TEXT));
    Intent alert = shadowOf(notification.fullScreenIntent).getSavedIntent();
    assertEquals(new ComponentName(app, ReminderAlertActivity.class), alert.getComponent());
    assertEquals(7, alert.getIntExtra("id", -1));
    assertEquals("event", alert.getStringExtra("type"));
    assertEquals("e-7", alert.getStringExtra("entityId"));
    assertEquals("2026-12-17", alert.getStringExtra("occurrenceDate"));
  }

  @Test
  public void theAlertShowsTheReminderAndClosesItselfAfterThirtySeconds() throws Exception {
    ReminderAlertActivity alert = openAlert(fire(7));
    ViewGroup screen = screen(alert);

    ImageView icon = (ImageView) screen.getChildAt(0);
    assertEquals(R.drawable.ic_reminder_event, shadowOf(icon.getDrawable()).getCreatedFromResId());
    // The title is expected without the escaped characters that open the notification title in
    // theAlarmPostsAFullScreenNotification.
    assertEquals("Dentist", ((TextView) screen.getChildAt(1)).getText().toString());
    assertEquals("Bring the card", ((TextView) screen.getChildAt(2)).getText().toString());
    assertEquals("Open Homie", ((Button) screen.getChildAt(3)).getText().toString());
    assertEquals("Dismiss", ((Button) screen.getChildAt(4)).getText().toString());
    // Showing the alert has already removed notification 7.
    assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7));

    // At 29 s the alert is still open; one more second reaches 30 s and finishes it.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
    assertFalse(alert.isFinishing());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(alert.isFinishing());
  }

  @Test
  public void labelsNameTheAlertButtonsAndDismissClosesIt() throws Exception {
    web.call("Reminders", "setLabels", "{\"open\":\"Abrir\",\"dismiss\":\"Cerrar\"}");
    // Labels merge: this call sets only dismiss, so open keeps Abrir from the first call.
    web.call("Reminders", "setLabels", "{\"dismiss\":\"Ignorar\"}");

    ReminderAlertActivity alert = openAlert(fire(7));
    Button open = (Button) screen(alert).getChildAt(3);
    Button dismiss = (Button) screen(alert).getChildAt(4);

    assertEquals("Abrir", open.getText().toString());
    assertEquals("Ignorar", dismiss.getText().toString());
    dismiss.performClick();
    assertTrue(alert.isFinishing());
  }

  @Test
  public void openHandsTheReminderToTheWebLayerOnce() throws Exception {
    ReminderAlertActivity alert = openAlert(fire(7));
    // Cleared so the next started activity is the one the open button starts.
    shadowOf(app).clearNextStartedActivities();

    screen(alert).getChildAt(3).performClick();

    assertEquals(new ComponentName(app, MainActivity.class), shadowOf(app).getNextStartedActivity().getComponent());
    assertTrue(alert.isFinishing());
    assertEquals("{\"type\":\"event\",\"entityId\":\"e-7\",\"occurrenceDate\":\"2026-12-17\"}",
      web.call("Reminders", "getPendingNavigation", "{}").toString());
    // Read twice: the first answers the reminder's type, entityId and occurrenceDate, the second
    // {} because reading takes the pending entry away.
    assertEquals("{}", web.call("Reminders", "getPendingNavigation", "{}").toString());
  }

  @Test
  public void entriesWithoutIdOrFireAtAreSkipped() throws Exception {
    // The first entry lacks fireAt and the second lacks id; scheduled still counts all three
    // entries, only reminder 3 gets an alarm, and cancelAll then leaves none.
    JSONObject answer = schedule("{\"id\":1}", "{\"fireAt\":" + (now + 60_000) + "}", reminder(3, now + 60_000));

    assertEquals(3, answer.getInt("scheduled"));
    assertEquals(1, alarms().size());
    web.call("Reminders", "cancelAll", "{}");
    assertTrue(alarms().isEmpty());
  }

  @Test
  public void alarmsAreInexactWhenExactOnesAreNotAllowed() throws Exception {
    ShadowAlarmManager.setCanScheduleExactAlarms(false);

    schedule(reminder(1, now + 60_000));

    assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, alarms().get(0).getWindowLengthMs());
  }

  @Test
  public void aCorruptStoredListCountsAsEmpty() throws Exception {
    // Writes unparseable JSON straight into the plugin's preferences; count answers 0 and a new
    // schedule still arms its alarm instead of failing.
    app.getSharedPreferences("homie_reminders", Context.MODE_PRIVATE).edit().putString("scheduled", "[{").commit();

    assertEquals(0, count());
    assertEquals(1, schedule(reminder(1, now + 60_000)).getInt("scheduled"));
    assertEquals(1, alarms().size());
  }
}
