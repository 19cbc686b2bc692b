/*
 * Posts the reminder notification that plays the bundled R.raw.salawat clip. ensureChannel
 * registers a high-importance channel once on Android 8 and later, where sound and vibration
 * belong to the channel. show calls it first, builds a notification that opens MainActivity on
 * tap, and posts it under a fixed id, so each reminder replaces the previous one. On older
 * devices, where there is no channel, the sound and priority go on the builder instead.
 */
package app.dalmetec;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

public class Notifications {
    public static final String CHANNEL = "salawat";

    public static void ensureChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mgr == null) return;
        // Android keeps an existing channel's sound and importance, so edits below only take
        // effect on devices where the channel does not exist yet.
        if (mgr.getNotificationChannel(CHANNEL) == null) {
            NotificationChannel ch = new NotificationChannel(CHANNEL, "تنبيه الصلاة على النبي", NotificationManager.IMPORTANCE_HIGH);
            ch.setDescription("تذكير بالصلاة على النبي ﷺ بصوت المقطع المرفق");
            // The android.resource URI names the raw clip by package name and resource id.
            Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.salawat);
            AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();
            ch.setSound(sound, attrs);
            ch.enableVibration(true);
            ch.setShowBadge(true);
            mgr.createNotificationChannel(ch);
        }
    }

    public static void show(Context context) {
        ensureChannel(context);
        Intent open = new Intent(context, MainActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Android 12 and later require a mutability flag. Request code 0 with UPDATE_CURRENT
        // reuses one PendingIntent across every post.
        PendingIntent pi = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            b = new Notification.Builder(context, CHANNEL);
        } else {
            b = new Notification.Builder(context);
            b.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.salawat));
            b.setPriority(Notification.PRIORITY_HIGH);
        }
        b.setSmallIcon(R.mipmap.ic_launcher)
         .setContentTitle("\u0635\u0644\u0650\u0651 على النبي ﷺ")
         .setContentText("اللهم صل وسلم على نبينا محمد")
         .setContentIntent(pi)
         .setAutoCancel(true);
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mgr != null) mgr.notify(1001, b.build());
    }
}
