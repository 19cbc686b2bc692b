/*
 * The launcher screen, which a tapped reminder opens too. It shows how many reminders have been
 * posted (Prefs.count), read again each time it comes to the front, and its options menu opens
 * SettingsActivity.
 */
package app.dalmetec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class MainActivity extends Activity {
    private TextView countView;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        countView = new TextView(this);
        countView.setTextSize(20);
        countView.setTextColor(0xFF1C2B26);
        countView.setBackgroundColor(0xFFFBF9F5);
        countView.setGravity(Gravity.CENTER);
        setContentView(countView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        countView.setText("عدد التنبيهات اللي اتبعتت: " + Prefs.load(this).count);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_reminders) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
