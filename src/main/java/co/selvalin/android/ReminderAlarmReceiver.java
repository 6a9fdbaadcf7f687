/*
 * Turns an alarm broadcast into a high-priority reminder notification whose tap or full-screen
 * launch opens ReminderAlertActivity. onReceive reads the id, title and body extras, substituting
 * defaults when they are missing. On Android O and later it makes sure the channel exists. It then
 * wraps the extras in a PendingIntent and posts the notification under the same id.
 */
package co.selvalin.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class ReminderAlarmReceiver extends BroadcastReceiver {
    static final String CHANNEL_ID = "homie-reminders-v3";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Defaults to 1 when absent. It is both the PendingIntent request code and the
        // notification id, so reminders with distinct ids do not replace each other.
        final int id          = intent.getIntExtra("id", 1);
        final String title    = intent.getStringExtra("title");
        final String body     = intent.getStringExtra("body");
        final String rTitle   = (title != null) ? title : "Reminder";
        final String rBody    = (body  != null) ? body  : "";

        NotificationManager nm =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager nothing is posted.
        if (nm == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel on every alarm is harmless, because an existing channel keeps
            // its user-facing sound and importance settings.
            NotificationChannel ch = new NotificationChannel(
                CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_HIGH);
            ch.setDescription("Homie event, task and routine reminders");
            // The reminder channel is silent and does not vibrate.
            ch.setSound(null, null);
            ch.enableVibration(false);
            nm.createNotificationChannel(ch);
        }

        // FLAG_UPDATE_CURRENT overwrites the extras of an earlier PendingIntent with the same id.
        // type, entityId, occurrenceDate and groupId pass through unchanged and may be null.
        PendingIntent pi = PendingIntent.getActivity(
            context, id,
            new Intent(context, ReminderAlertActivity.class)
                .addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("id",             id)
                .putExtra("title",          rTitle)
                .putExtra("body",           rBody)
                .putExtra("type",           intent.getStringExtra("type"))
                .putExtra("entityId",       intent.getStringExtra("entityId"))
                .putExtra("occurrenceDate", intent.getStringExtra("occurrenceDate"))
                .putExtra("groupId",        intent.getStringExtra("groupId")),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // fullScreenIntent lets the system show ReminderAlertActivity directly
        // over the screen.
        nm.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(rTitle)
            .setContentText(rBody)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setFullScreenIntent(pi, true)
            .setContentIntent(pi)
            .setAutoCancel(true)
            .build());
    }
}
