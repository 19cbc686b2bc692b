/*
 * Keeps at most one pending alarm for ReminderReceiver. schedule cancels the old alarm and, if
 * reminders are enabled, sets an exact wake-up alarm at nextTime. nextTime takes now plus the
 * interval and moves it forward into the from–to window, using the minute-of-day checks in inQuiet
 * and startOfWindow.
 */
package app.dalmetec;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class Scheduler {
    static PendingIntent pending(Context c) {
        Intent i = new Intent(c, ReminderReceiver.class);
        // The same request code 7 and the same explicit intent produce the same PendingIntent on
        // every call, so cancel matches the alarm that was set earlier.
        return PendingIntent.getBroadcast(c, 7, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void cancel(Context c) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        if (am != null) am.cancel(pending(c));
    }

    public static void schedule(Context c) {
        Prefs p = Prefs.load(c);
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        cancel(c);
        if (!p.enabled) return;
        long next = nextTime(p, System.currentTimeMillis());
        PendingIntent pi = pending(c);
        try {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, pi);
        } catch (SecurityException e) {
            // لو مفيش إذن كامل نستخدم set العادي
            am.set(AlarmManager.RTC_WAKEUP, next, pi);
        }
    }

    static long nextTime(Prefs p, long now) {
        long t = now + p.everyMin * 60000L;
        int guard = 0;
        // A jump lands exactly on fromMin, where inQuiet is false in both branches, so one pass
        // normally ends the loop; guard caps it at 60.
        while (inQuiet(p, t) && guard++ < 60) {
            t = startOfWindow(p, t);
        }
        return t;
    }

    /** الوقت الحالي جوّه ساعات الهدوء؟ */
    static boolean inQuiet(Prefs p, long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        int min = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        if (p.fromMin == p.toMin) return false; // مفيش فترة هدوء = شغال طول الوقت
        // Minutes outside from..to (inclusive) count as quiet: with 480–1320, 23:00 (1380) is
        // quiet. When from is greater than to the window wraps past midnight: with 1320–480, 12:00
        // (720) is quiet and 23:00 is not.
        if (p.fromMin < p.toMin) {
            return min < p.fromMin || min > p.toMin;
        } else {
            return min < p.fromMin && min > p.toMin;
        }
    }

    /** أول بداية لفترة الشغل بعد الوقت ده */
    static long startOfWindow(Prefs p, long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, p.fromMin / 60);
        c.set(Calendar.MINUTE, p.fromMin % 60);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Example: t at 23:00 with from 480 gives 08:00 the same day, which is already past, so it
        // moves to 08:00 tomorrow.
        if (c.getTimeInMillis() <= t) c.add(Calendar.DAY_OF_YEAR, 1);
        return c.getTimeInMillis();
    }
}
