/*
 * Builds the reminder settings screen in code and edits one Prefs instance loaded in onCreate.
 * Each control writes its change into that instance, saves it and calls Scheduler.schedule, so the
 * armed alarm follows the stored settings. The test button posts a notification right away
 * instead. The interval spinner maps positions to OPTIONS, and the two time buttons set fromMin
 * and toMin through a 24-hour picker.
 */
package app.dalmetec;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

public class SettingsActivity extends Activity {
    private Prefs p;
    private Switch onOff;
    private Spinner every;
    private Button fromBtn, toBtn;
    /**
     * Minutes for each spinner position; this must keep the same order and length as the opts
     * labels in onCreate.
     */
    private final int[] OPTIONS = {15, 30, 60, 120, 180};

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        p = Prefs.load(this);
        setTitle("التنبيهات");
        ScrollView sv = new ScrollView(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(20);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFBF9F5);

        TextView t = new TextView(this);
        t.setText("تذكير الصلاة على النبي ﷺ");
        t.setTextSize(20);
        t.setTextColor(0xFF1C2B26);
        root.addView(t);

        TextView desc = new TextView(this);
        desc.setText("التنبيه بيشتغل من غير ما التطبيق يكون مفتوح، وصوته هو مقطع الصلاة على النبي المرفق مع التطبيق.");
        desc.setTextSize(13);
        desc.setTextColor(0xFF4D5A55);
        desc.setPadding(0, dp(8), 0, dp(16));
        root.addView(desc);

        onOff = new Switch(this);
        onOff.setText("تشغيل التذكير");
        onOff.setTextSize(16);
        onOff.setChecked(p.enabled);
        root.addView(onOff);

        TextView evLabel = new TextView(this);
        evLabel.setText("كل قد إيه");
        evLabel.setPadding(0, dp(18), 0, dp(6));
        evLabel.setTextColor(0xFF4D5A55);
        root.addView(evLabel);

        every = new Spinner(this);
        String[] opts = {"15 دقيقة", "30 دقيقة", "ساعة", "ساعتين", "3 ساعات"};
        ArrayAdapter<String> ad = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, opts);
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        every.setAdapter(ad);
        // A saved value that is not in OPTIONS leaves the spinner at position 0.
        for (int i = 0; i < OPTIONS.length; i++) if (OPTIONS[i] == p.everyMin) every.setSelection(i);
        root.addView(every);

        TextView quietLabel = new TextView(this);
        quietLabel.setText("ساعات الهدوء (مش هيبعت تنبيه بينهم)");
        quietLabel.setPadding(0, dp(18), 0, dp(6));
        quietLabel.setTextColor(0xFF4D5A55);
        root.addView(quietLabel);

        LinearLayout timeRow = new LinearLayout(this);
        timeRow.setOrientation(LinearLayout.HORIZONTAL);
        fromBtn = timeButton(p.fromMin, "من");
        toBtn = timeButton(p.toMin, "إلى");
        // Zero width with weight 1 splits the row equally between the two buttons.
        timeRow.addView(fromBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        timeRow.addView(toBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(timeRow);

        Button test = new Button(this);
        test.setText("جرّب التنبيه دلوقتي");
        test.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Calls show directly, so it skips the enabled and window checks and does not add
                // to count.
                Notifications.show(SettingsActivity.this);
                Toast.makeText(SettingsActivity.this, "اتبعت. لو مش ظاهر، بص على إذن الإشعارات.", Toast.LENGTH_LONG).show();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(24);
        root.addView(test, lp);

        TextView note = new TextView(this);
        note.setText("ملاحظة: أندرويد بيمنع التنبيهات لو فعّلت «تحسين البطارية» على التطبيق. افتح إعدادات الموبايل ← التطبيقات ← حكايات ← البطارية ← «غير مقيّد» عشان التنبيه يوصل في معاده.");
        note.setTextSize(12);
        note.setTextColor(0xFF6B7772);
        note.setPadding(0, dp(20), 0, 0);
        root.addView(note);

        sv.addView(root);
        setContentView(sv);

        // Attached after setChecked so that restoring the saved state does not trigger a save. The
        // spinner still reports its initial selection once after layout, which saves and
        // reschedules whatever position it shows.
        onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton b, boolean checked) {
                p.enabled = checked; p.save(SettingsActivity.this); Scheduler.schedule(SettingsActivity.this);
            }
        });
        every.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // pos indexes OPTIONS directly: position 3 stores 120.
                p.everyMin = OPTIONS[pos]; p.save(SettingsActivity.this); Scheduler.schedule(SettingsActivity.this);
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Makes a labelled button showing the given minutes. A tap opens a 24-hour TimePickerDialog,
     * and the chosen time is written back to whichever Prefs field matches the button.
     */
    private Button timeButton(int minutes, String label) {
        final Button b = new Button(this);
        b.setText(label + " " + fmt(minutes));
        b.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                int cur = b == fromBtn ? p.fromMin : p.toMin, h = cur / 60, m = cur % 60;
                TimePickerDialog d = new TimePickerDialog(SettingsActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override public void onTimeSet(TimePicker view, int hh, int mm) {
                        int total = hh * 60 + mm;
                        // fromBtn is assigned before any click can happen, so comparing with it
                        // tells the two buttons apart; any other button writes toMin. Example:
                        // 22:30 gives total 1350.
                        if (b == fromBtn) p.fromMin = total; else p.toMin = total;
                        b.setText((b == fromBtn ? "من " : "إلى ") + fmt(total));
                        p.save(SettingsActivity.this); Scheduler.schedule(SettingsActivity.this);
                    }
                }, h, m, true);
                d.show();
            }
        });
        return b;
    }

    /**
     * Formats minutes-of-day as 12-hour text with the morning or evening marker. 1320 gives 10:00
     * with the evening marker; 0 and 30 give 12:00 and 12:30 with the morning marker.
     */
    private String fmt(int m) {
        int h = m / 60, min = m % 60;
        String ap = h < 12 ? "ص" : "م";
        // Hour 0 and hour 12 both show as 12.
        h = h % 12; if (h == 0) h = 12;
        return h + ":" + (min < 10 ? "0" : "") + min + " " + ap;
    }

    /**
     * Converts dp to pixels by screen density with rounding: at density 2.0, dp(20) is 40 px.
     */
    private int dp(int v) { return Math.round(v * getResources().getDisplayMetrics().density); }
}
