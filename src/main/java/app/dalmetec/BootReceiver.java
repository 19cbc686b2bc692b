/*
 * Restores reminders after the device boots: recreates the notification channel, then re-arms the
 * next alarm from the saved settings.
 */
package app.dalmetec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Notifications.ensureChannel(context);
        Scheduler.schedule(context);
    }
}
