/*
 * Checks Scheduler's window rules on local clock times built by at. It tests inQuiet on a same-day
 * window, a window that wraps past midnight and one with equal bounds. It also checks that
 * nextTime moves a time that would land in quiet hours to the next window start.
 */
package app.dalmetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** The window rules that every armed alarm rests on. */
public class SchedulerTest {
    /**
     * Today shifted by days, at hour:minute on a whole minute in the local time zone.
     */
    private static long at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static Prefs window(int from, int to) {
        Prefs p = new Prefs();
        p.fromMin = from;
        p.toMin = to;
        return p;
    }

    @Test
    public void inQuietForPlainWrappingAndEmptyWindows() {
        Prefs plain = window(480, 1320);
        assertTrue(Scheduler.inQuiet(plain, at(0, 23, 0)));
        assertTrue(Scheduler.inQuiet(plain, at(0, 7, 59)));
        // Both bounds count as inside the window, so 8:00 (480) and 22:00 (1320) are not quiet.
        assertFalse(Scheduler.inQuiet(plain, at(0, 8, 0)));
        assertFalse(Scheduler.inQuiet(plain, at(0, 22, 0)));

        Prefs wrapping = window(1320, 480);
        assertTrue(Scheduler.inQuiet(wrapping, at(0, 12, 0)));
        assertFalse(Scheduler.inQuiet(wrapping, at(0, 23, 0)));
        assertFalse(Scheduler.inQuiet(wrapping, at(0, 3, 0)));

        // Equal bounds mean no quiet time at all.
        assertFalse(Scheduler.inQuiet(window(600, 600), at(0, 3, 0)));
    }

    @Test
    public void nextTimeMovesQuietTimesToTheWindowStart() {
        Prefs p = window(480, 1320);
        // This relies on a new Prefs's interval being one hour, so 12:00 gives 13:00.
        assertEquals(at(0, 13, 0), Scheduler.nextTime(p, at(0, 12, 0)));
        assertEquals(at(0, 8, 0), Scheduler.nextTime(p, at(0, 5, 0)));
        // 21:30 plus one hour is 22:30, past the end at 1320, so the next time is 08:00 the
        // following day.
        assertEquals(at(1, 8, 0), Scheduler.nextTime(p, at(0, 21, 30)));
    }
}
