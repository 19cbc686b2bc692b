/*
 * Holds the reminder settings and stores them in the private "dalmetec" SharedPreferences file.
 * load falls back to the same defaults as the fields, so a fresh install reads reminders off,
 * every 60 minutes, window 480–1320.
 */
package app.dalmetec;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    public boolean enabled = false;
    public int everyMin = 60;   // كل قد إيه
    public int fromMin = 480;   // 8:00 بالدقائق
    public int toMin = 1320;    // 22:00
    public int count = 0;

    static SharedPreferences sp(Context c) { return c.getSharedPreferences("dalmetec", Context.MODE_PRIVATE); }

    static Prefs load(Context c) {
        SharedPreferences s = sp(c);
        Prefs p = new Prefs();
        p.enabled = s.getBoolean("enabled", false);
        p.everyMin = s.getInt("every", 60);
        p.fromMin = s.getInt("from", 480);
        p.toMin = s.getInt("to", 1320);
        p.count = s.getInt("count", 0);
        return p;
    }

    /**
     * apply writes to disk in the background, but a later load in the same process already sees
     * the new values.
     */
    void save(Context c) {
        sp(c).edit()
            .putBoolean("enabled", enabled)
            .putInt("every", everyMin)
            .putInt("from", fromMin)
            .putInt("to", toMin)
            .putInt("count", count)
            .apply();
    }
}
