/*
 * Runs when the alarm fires. If reminders are on and the time is inside the from–to window, it
 * shows a notification and counts it, then arms the next alarm.
 */
package app.dalmetec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Prefs p = Prefs.load(context);
        // Returning here leaves no alarm armed, which ends the chain until the settings turn
        // reminders back on.
        if (!p.enabled) return;
        long now = System.currentTimeMillis();
        if (!Scheduler.inQuiet(p, now)) {
            Notifications.show(context);
            p.count++;
            p.save(context);
        }
        // جدول الجاية وقت ما التنبيه يصل مش وقت مشتغل
        Scheduler.schedule(context);
    }
}
