/*
 * Shows a full-screen reminder alert built from the intent extras "id", "title", "body", "type",
 * "entityId" and "occurrenceDate", the same names ReminderScheduler puts on its alarm intent. On
 * create it sets lock-screen and screen-on window flags, takes a proximity wake lock, cancels the
 * matching notification, starts sound and vibration, then builds the whole layout in code. Open
 * stores a navigation payload through ReminderStore.savePendingNav, which
 * RemindersPlugin.getPendingNavigation later takes, and launches MainActivity. Dismiss, Open and
 * the 30-second timer all end in finish(), and onDestroy then stops sound and vibration and
 * releases the wake lock.
 */
package co.selvalin.android;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import org.json.JSONObject;

/**
 * Full-screen reminder alert:
 *   - Wakes and turns the screen on, keeps it on, and shows above the
 *     lock screen
 *   - Holds a proximity wake lock so the screen turns off when the device
 *     is near the ear
 *   - Plays the default notification sound and a short vibration
 *   - Dismisses itself after AUTO_DISMISS_MS if ignored
 *
 * Labels (Open / Dismiss) come from the ones stored in ReminderStore.
 */
public class ReminderAlertActivity extends Activity {

  /**
   * Thirty seconds; the timer is posted as the last step of onCreate and removed in onDestroy.
   */
  private static final long AUTO_DISMISS_MS = 30_000;

  private final Handler autoDismissHandler = new Handler(Looper.getMainLooper());
  /**
   * Kept as one instance so removeCallbacks in onDestroy matches the exact Runnable that was
   * posted.
   */
  private final Runnable autoDismiss = this::finish;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // On API 27+ the Activity methods are used, but the window flags below are still added on
    // every version.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      setShowWhenLocked(true);
      setTurnScreenOn(true);
    }
    getWindow().addFlags(
      WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
      | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
      | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
    );

    // Taken before any UI is built and released only in releaseProximityLock from onDestroy.
    acquireProximityLock();

    // -1 means no id was passed, so the notification-cancel step below is skipped.
    int notificationId = getIntent().getIntExtra("id", -1);
    String rawTitle = getIntent().getStringExtra("title");
    String bodyText = getIntent().getStringExtra("body");
    String originalType = getIntent().getStringExtra("type");
    // A null title passes through the strip call unchanged and only then falls back to "Reminder".
    String titleText = stripLegacyTypeEmoji(rawTitle);
    if (titleText == null) titleText = "Reminder";
    if (bodyText == null) bodyText = "";

    // Removes the notification with the same id from the shade, since the alert now shows the
    // reminder itself.
    if (notificationId != -1) {
      NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      if (nm != null) nm.cancel(notificationId);
    }

    startAlerting();

    // Each font is null if loading fails, and every setTypeface below is guarded so the system
    // font stays in that case.
    Typeface latoRegular = safeFont(R.font.lato_regular);
    Typeface latoBold = safeFont(R.font.lato_bold);

    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setGravity(Gravity.CENTER);
    root.setBackgroundColor(Color.WHITE);
    // Padding is in raw pixels here, while the sizes and margins below go through dp().
    root.setPadding(64, 64, 64, 64);

    // type icon
    int iconRes = 0;
    // A null or unknown type leaves iconRes at 0, so no icon view is added and the title sits at
    // the top.
    if ("event".equals(originalType))   iconRes = R.drawable.ic_reminder_event;
    else if ("todo".equals(originalType))    iconRes = R.drawable.ic_reminder_todo;
    else if ("routine".equals(originalType)) iconRes = R.drawable.ic_reminder_routine;
    if (iconRes != 0) {
      ImageView icon = new ImageView(this);
      icon.setImageResource(iconRes);
      // A 56 dp square; at density 2.0 that is 112 px.
      LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(dp(56), dp(56));
      iconLp.bottomMargin = dp(24);
      root.addView(icon, iconLp);
    }

    // title
    TextView titleView = new TextView(this);
    titleView.setText(titleText);
    titleView.setTextSize(30);
    titleView.setTextColor(Color.BLACK);
    titleView.setGravity(Gravity.CENTER);
    if (latoBold != null) titleView.setTypeface(latoBold);

    // body
    TextView bodyView = new TextView(this);
    bodyView.setText(bodyText);
    bodyView.setTextSize(20);
    bodyView.setTextColor(Color.BLACK);
    bodyView.setGravity(Gravity.CENTER);
    bodyView.setPadding(0, 24, 0, 56);
    if (latoRegular != null) bodyView.setTypeface(latoRegular);

    // buttons
    Button openButton = new Button(this);
    // Uses the stored "label_open" value, or the fallback when it was never set or is empty.
    openButton.setText(ReminderStore.getLabel(this, "open", "Open Homie"));
    openButton.setOnClickListener(v -> {
      // Sound and vibration stop before the navigation payload is written and the main screen is
      // started.
      stopAlerting();
      try {
        JSONObject nav = new JSONObject();
        // JSONObject.put with a null value removes the key, so missing extras are simply absent
        // and later read as "" by getPendingNavigation.
        nav.put("type", getIntent().getStringExtra("type"));
        nav.put("entityId", getIntent().getStringExtra("entityId"));
        nav.put("occurrenceDate", getIntent().getStringExtra("occurrenceDate"));
        // The application context is used because this activity finishes right after the click.
        ReminderStore.savePendingNav(getApplicationContext(), nav.toString());
      } catch (Exception ignored) {}
      // Ask the system to dismiss the keyguard before launching the main screen.
      KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
      // requestDismissKeyguard needs API 26, so on older devices the main screen is started
      // without asking for the keyguard to be dismissed.
      if (km != null && km.isKeyguardLocked() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        km.requestDismissKeyguard(this, null);
      }
      Intent main = new Intent(this, MainActivity.class);
      // SINGLE_TOP reuses a MainActivity already on top of its task instead of stacking a new one.
      main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      startActivity(main);
      // finish() leads to onDestroy, which calls stopAlerting a second time and releases the wake
      // lock.
      finish();
    });

    Button dismissButton = new Button(this);
    dismissButton.setText(ReminderStore.getLabel(this, "dismiss", "Dismiss"));
    dismissButton.setOnClickListener(v -> {
      stopAlerting();
      finish();
    });

    // Open gets a filled black shape and Dismiss a white one with a 2 dp black outline, both with
    // 12 dp corners.
    GradientDrawable openBg = new GradientDrawable();
    openBg.setColor(Color.BLACK);
    openBg.setCornerRadius(dp(12));
    openButton.setBackground(openBg);
    openButton.setTextColor(Color.WHITE);
    openButton.setAllCaps(false);
    openButton.setTextSize(18);
    if (latoBold != null) openButton.setTypeface(latoBold);

    GradientDrawable dismissBg = new GradientDrawable();
    dismissBg.setColor(Color.WHITE);
    dismissBg.setStroke(dp(2), Color.BLACK);
    dismissBg.setCornerRadius(dp(12));
    dismissButton.setBackground(dismissBg);
    dismissButton.setTextColor(Color.BLACK);
    dismissButton.setAllCaps(false);
    dismissButton.setTextSize(18);
    if (latoBold != null) dismissButton.setTypeface(latoBold);

    // Both buttons are 260 x 56 dp; their top margins (8 and 12 dp) set the gaps between them.
    LinearLayout.LayoutParams openLp = new LinearLayout.LayoutParams(dp(260), dp(56));
    openLp.topMargin = dp(8);
    LinearLayout.LayoutParams dismissLp = new LinearLayout.LayoutParams(dp(260), dp(56));
    dismissLp.topMargin = dp(12);

    root.addView(titleView);
    root.addView(bodyView);
    root.addView(openButton, openLp);
    root.addView(dismissButton, dismissLp);
    setContentView(root, new ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    // If a button finishes the activity first, onDestroy removes this callback so finish() is not
    // run again later.
    autoDismissHandler.postDelayed(autoDismiss, AUTO_DISMISS_MS);
  }

  /**
   * Catches any exception from font loading and returns null instead.
   */
  private Typeface safeFont(int fontRes) {
    try {
      return ResourcesCompat.getFont(this, fontRes);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Checks the trimmed text against three fixed leading prefixes and, on a match, returns the rest
   * trimmed again: one of those prefixes, a space, then "Gym" comes back as "Gym". Without a match
   * the original, untrimmed text is returned.
   */
  private String stripLegacyTypeEmoji(String text) {
    if (text == null) return null;
    String trimmed = text.trim();
    for (String emoji : new String[]{ "\uD83D\uDCC5", "\u2705", "\uD83D\uDD04" }) {
      if (trimmed.startsWith(emoji)) {
        return trimmed.substring(emoji.length()).trim();
      }
    }
    return text;
  }

  /**
   * Stays null when the device does not support the proximity wake-lock level.
   */
  private PowerManager.WakeLock proximityWakeLock;

  private void acquireProximityLock() {
    try {
      PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
      if (pm != null && pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
        proximityWakeLock = pm.newWakeLock(
          PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
          "homie:reminder-alert"
        );
        // 10 * 60 * 1000 = 600,000 ms, so the system drops the lock after ten minutes even if
        // onDestroy is never reached.
        proximityWakeLock.acquire(10 * 60 * 1000L);
      }
    } catch (Exception ignored) {}
  }

  /**
   * The field is cleared even when release throws, so a second call does nothing.
   */
  private void releaseProximityLock() {
    try {
      if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
        proximityWakeLock.release();
      }
    } catch (Exception ignored) {}
    proximityWakeLock = null;
  }

  /**
   * Both are set in startAlerting and read in stopAlerting, which checks each for null.
   */
  private Ringtone ringtone;
  private Vibrator vibrator;

  private void startAlerting() {
    try {
      Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      ringtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
      if (ringtone != null) {
        ringtone.setAudioAttributes(new AudioAttributes.Builder()
          .setUsage(AudioAttributes.USAGE_NOTIFICATION)
          .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
          .build());
        // API 28+: play a single pass rather than looping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          // setLooping exists only from API 28; older versions keep the ringtone's default
          // behavior.
          ringtone.setLooping(false);
        }
        ringtone.play();
      }
    } catch (Exception ignored) {}

    try {
      vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
      if (vibrator != null && vibrator.hasVibrator()) {
        // Waveform timings in ms: wait 0, buzz 400, pause 200, buzz 400, one second in all; -1
        // plays it once without repeating.
        long[] pattern = { 0, 400, 200, 400 };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
        } else {
          vibrator.vibrate(pattern, -1);
        }
      }
    } catch (Exception ignored) {}
  }

  /**
   * Runs twice after a button tap, once in the listener and again from onDestroy; the null and
   * isPlaying checks leave the ringtone alone on the second call.
   */
  private void stopAlerting() {
    try {
      if (ringtone != null && ringtone.isPlaying()) ringtone.stop();
    } catch (Exception ignored) {}
    try {
      if (vibrator != null) vibrator.cancel();
    } catch (Exception ignored) {}
  }

  /**
   * Converts dp to pixels by density and rounds: 12 dp at density 2.75 gives 33 px.
   */
  private int dp(float value) {
    return Math.round(
      value * getResources().getDisplayMetrics().density
    );
  }

  @Override
  protected void onDestroy() {
    // The pending timer is removed first so it cannot call finish() on an activity that is already
    // being destroyed.
    autoDismissHandler.removeCallbacks(autoDismiss);
    stopAlerting();
    releaseProximityLock();
    super.onDestroy();
  }
}
