/*
 * Drives the app end to end under Robolectric, starting each activity, receiver or broadcast the
 * way Android would. Each test saves Prefs and then checks the state the app leaves behind: the
 * saved Prefs, the shadow AlarmManager's next alarm and the shadow NotificationManager's posted
 * list. Helpers save settings, build SettingsActivity and reach its views by child index, so those
 * indexes must follow the settings layout. Alarm checks place the trigger between
 * Scheduler.nextTime computed before and after the action, because the code under test reads the
 * clock in between.
 */
package app.dalmetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One test for each thing the app does, each started as the app or the system starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The tests rely on Prefs saved through this application context being the ones the app's
     * activities and receivers load.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = ctx.getSystemService(NotificationManager.class);

    /**
     * Window bounds are minutes after midnight, for example 480 and 1320 for 08:00 to 22:00, and
     * the interval is in minutes.
     */
    private void save(boolean enabled, int every, int from, int to) {
        Prefs p = new Prefs();
        p.enabled = enabled; p.everyMin = every; p.fromMin = from; p.toMin = to;
        p.save(ctx);
    }

    private SettingsActivity settings() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Running the main looper's queued work delivers setup callbacks such as the spinner's
        // first selection before a test clicks anything; unknownIntervalFallsBackToFirstOption
        // depends on that save having happened.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Child i of the settings screen's column: 2 switch, 4 spinner, 6 time row, 7 test button. */
    private static View child(Activity a, int i) {
        // The content frame's first child is the scrolling container, and that container's first
        // child is the column the index i counts in.
        ViewGroup sv = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        return ((ViewGroup) sv.getChildAt(0)).getChildAt(i);
    }

    private List<Notification> posted() { return shadowOf(nm).getAllNotifications(); }

    /**
     * This gives only the earliest scheduled alarm, and null when none is set, which is how the
     * tests confirm a cancel.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm() {
        return shadowOf(ctx.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    /** The one alarm is for ReminderReceiver, at Scheduler.nextTime of the saved settings from a moment since before. */
    private void assertArmedSince(long before) {
        ShadowAlarmManager.ScheduledAlarm a = alarm();
        assertNotNull(a);
        Prefs p = Prefs.load(ctx);
        // The lower bound uses the moment before the action and the upper bound uses now, so the
        // check holds as long as nextTime never decreases as its start moment moves later.
        assertTrue(a.triggerAtTime >= Scheduler.nextTime(p, before));
        assertTrue(a.triggerAtTime <= Scheduler.nextTime(p, System.currentTimeMillis()));
        // The alarm must fire the ReminderReceiver component, which is checked through the intent
        // saved in its PendingIntent.
        assertEquals(ReminderReceiver.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void launcherOpensMainShowingCountOnEachResume() {
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(R.string.app_name, ctx.getApplicationInfo().labelRes);
        assertEquals(R.mipmap.ic_launcher, ctx.getApplicationInfo().icon);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launch).setup();
        TextView shown = (TextView) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
        // With fresh Prefs the count is 0, so the text ends in " 0".
        assertTrue(shown.getText().toString().endsWith(" 0"));
        Prefs p = Prefs.load(ctx);
        p.count = 4;
        p.save(ctx);
        // Pausing and then resuming runs onResume again, which reloads Prefs, so the saved 4 shows
        // without recreating the activity.
        c.pause().resume();
        assertTrue(shown.getText().toString().endsWith(" 4"));
    }

    @Test
    public void remindersMenuOpensSettings() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // RoboMenu lets the activity inflate its menu without a real window.
        Menu menu = new RoboMenu(a);
        assertTrue(a.onCreateOptionsMenu(menu));
        MenuItem item = menu.findItem(R.id.action_reminders);
        assertEquals(ctx.getString(R.string.reminders), item.getTitle().toString());
        assertTrue(a.onOptionsItemSelected(item));
        // Robolectric records the started intent instead of launching SettingsActivity, so the
        // test checks only its target class.
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchArmsAndCancelsTheAlarm() {
        SettingsActivity a = settings();
        long before = System.currentTimeMillis();
        // The first click turns reminders on from fresh, disabled Prefs and must arm the alarm;
        // the second click turns them off and must leave no alarm.
        child(a, 2).performClick();
        assertTrue(Prefs.load(ctx).enabled);
        assertArmedSince(before);
        child(a, 2).performClick();
        assertFalse(Prefs.load(ctx).enabled);
        assertNull(alarm());
    }

    @Test
    public void spinnerSavesIntervalAndRearms() {
        // Equal bounds of 0 and 0 mean no quiet time, as SchedulerTest shows with 600 and 600, so
        // rearming never depends on the time of day.
        save(true, 60, 0, 0);
        SettingsActivity a = settings();
        long before = System.currentTimeMillis();
        ((Spinner) child(a, 4)).setSelection(3);
        // The spinner reports the new selection through work queued on the main looper, so the
        // test idles the looper before reading Prefs; position 3 is expected to save 120.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120, Prefs.load(ctx).everyMin);
        assertArmedSince(before);
    }

    /** A saved interval that the spinner lacks shows as its first option, which is then saved. */
    @Test
    public void unknownIntervalFallsBackToFirstOption() {
        // The value 45 matches no spinner option, and reminders are off so that no alarm
        // interferes.
        save(false, 45, 480, 1320);
        SettingsActivity a = settings();
        assertEquals(0, ((Spinner) child(a, 4)).getSelectedItemPosition());
        // The fallback is also written back, and 15 is the value of the first option.
        assertEquals(15, Prefs.load(ctx).everyMin);
    }

    private static void pick(Button b, int hour, int minute) {
        b.performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker works in 24-hour form even though the buttons show 12-hour text.
        assertTrue(shadowOf(d).getIs24HourView());
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Also the 12-hour text: a morning and an evening time at start, then hour 0. */
    @Test
    public void timeButtonsSaveWindowShowTimeAndRearm() {
        save(true, 60, 480, 1320);
        SettingsActivity a = settings();
        ViewGroup row = (ViewGroup) child(a, 6);
        Button from = (Button) row.getChildAt(0), to = (Button) row.getChildAt(1);
        // A window of 480 and 1320 shows as 8:00 morning and 10:00 evening.
        assertEquals("من 8:00 ص", from.getText().toString());
        assertEquals("إلى 10:00 م", to.getText().toString());
        // Any alarm already present is cleared, so the alarm checked afterwards comes from the two
        // picks.
        Scheduler.cancel(ctx);
        long before = System.currentTimeMillis();
        pick(from, 0, 5);
        pick(to, 13, 45);
        // Hour 0 shows as 12 in 12-hour form, and hour 13 shows as 1.
        assertEquals("من 12:05 ص", from.getText().toString());
        assertEquals("إلى 1:45 م", to.getText().toString());
        Prefs p = Prefs.load(ctx);
        assertEquals(5, p.fromMin);
        // The saved value is 13 × 60 + 45 = 825.
        assertEquals(825, p.toMin);
        assertArmedSince(before);
    }

    @Test
    public void testButtonPostsOnChannelWithClipAndToasts() throws Exception {
        child(settings(), 7).performClick();
        assertEquals(1, posted().size());
        assertEquals(Notifications.CHANNEL, posted().get(0).getChannelId());
        // The channel's sound is the raw clip, addressed by its android.resource URI.
        assertEquals(Uri.parse("android.resource://app.dalmetec/" + R.raw.salawat), nm.getNotificationChannel(Notifications.CHANNEL).getSound());
        // A first byte at or above 0 shows the raw clip is readable and not empty.
        assertTrue(ctx.getResources().openRawResource(R.raw.salawat).read() >= 0);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // A test post is not counted.
        assertEquals(0, Prefs.load(ctx).count);
    }

    @Test
    public void alarmInsideWindowPostsCountsAndRearms() {
        // A window of 0 to 0 is never quiet, so the receiver must post, raise the count to 1 and
        // rearm.
        save(true, 60, 0, 0);
        long before = System.currentTimeMillis();
        new ReminderReceiver().onReceive(ctx, new Intent(ctx, ReminderReceiver.class));
        assertEquals(1, posted().size());
        assertEquals(1, Prefs.load(ctx).count);
        assertArmedSince(before);
    }

    @Test
    public void alarmOutsideWindowRearmsAtItsStartAndWhileOffDoesNothing() {
        Calendar start = Calendar.getInstance();
        // Zeroing the seconds makes start a whole minute, so it can equal the window start that
        // nextTime returns. The end wraps past midnight through % 1440; for example a start at
        // 23:30 gives 1410 and an end of 30.
        start.add(Calendar.MINUTE, 120);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        int fromMin = start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE);
        save(true, 60, fromMin, (fromMin + 60) % 1440);
        new ReminderReceiver().onReceive(ctx, new Intent(ctx, ReminderReceiver.class));
        assertTrue(posted().isEmpty());
        assertEquals(0, Prefs.load(ctx).count);
        // The current time is in quiet hours, so the receiver posts nothing and rearms exactly at
        // the window start.
        assertEquals(start.getTimeInMillis(), alarm().triggerAtTime);

        save(false, 60, 0, 0);
        // Clearing the alarm armed in the first half means a null alarm afterwards shows that the
        // receiver, with reminders off, armed nothing.
        Scheduler.cancel(ctx);
        new ReminderReceiver().onReceive(ctx, new Intent(ctx, ReminderReceiver.class));
        assertTrue(posted().isEmpty());
        assertNull(alarm());
    }

    @Test
    public void bootRecreatesChannelAndRearms() {
        save(true, 60, 480, 1320);
        long before = System.currentTimeMillis();
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast to the app's boot receiver before the
        // checks run.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(nm.getNotificationChannel(Notifications.CHANNEL));
        assertArmedSince(before);
    }

    @Test
    public void tappingTheNotificationOpensMain() throws Exception {
        Notifications.show(ctx);
        // Sending the notification's content PendingIntent records the activity start on the
        // application's shadow.
        posted().get(0).contentIntent.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
