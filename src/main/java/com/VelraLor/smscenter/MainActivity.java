/*
 * Lets the user choose a delay in hours and minutes, fill in contact, number and text fields, and
 * pass a new scheduled message to SmsService. Two static tables hold every scheduled message by
 * slot index, so a later screen still sees earlier pending entries. send picks a free slot, fills
 * both tables and starts the service with the whole tables plus the new entry and its slot.
 */
package com.VelraLor.smscenter;

import java.util.Calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Column i of both tables is one message: schedule rows hold hour, day of year, minute and a
     * pending flag, messages rows hold the three field texts.
     */
    static int[][] schedule= new int[4][2000];
    static String[][]messages= new String[3][2000];
    /**
     * Unlike the tables, the delay starts at zero on every new instance.
     */
    int hours = 0, minutes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        int[] buttons = {R.id.plusH, R.id.minusH, R.id.plus, R.id.minus, R.id.send};
        for (int b : buttons) {
            findViewById(b).setOnClickListener(this);
        }
        showTime();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Minutes have no upper limit, so 0 h 75 min is kept as is and send still turns it into a
     * 75-minute delay.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.plusH) hours++;
        if (id == R.id.minusH && hours > 0) hours--;
        if (id == R.id.plus) minutes++;
        if (id == R.id.minus && minutes > 0) minutes--;
        if (id == R.id.send) send();
        showTime();
    }

    private void showTime() {
        ((TextView) findViewById(R.id.time)).setText(hours + " h " + minutes + " min");
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    private void send() {
        // Delay in milliseconds, e.g. 1 h 1 min gives 61 * 60000 = 3660000.
        long time = (hours * 60L + minutes) * 60000;
        Calendar c = Calendar.getInstance();
        // A minute count on the same scale as the stored day, hour and minute, so stored entries
        // can be compared with it.
        int now = c.get(Calendar.DAY_OF_YEAR) * 1440 + c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        int k = -1;
        // Messages whose minute has passed are sent; the first slot not pending takes the new one
        for (int i = 1999; i >= 0; i--) {
            if (schedule[1][i] * 1440 + schedule[0][i] * 60 + schedule[2][i] < now) schedule[3][i] = 0;
            // Scanning downward leaves k at the lowest free index; never-used slots hold zeros,
            // compare as past and so count as free.
            if (schedule[3][i] == 0) k = i;
        }
        // c moves from now to the due moment, whose fields are stored in the chosen slot.
        c.add(Calendar.MINUTE, hours * 60 + minutes);
        schedule[0][k] = c.get(Calendar.HOUR_OF_DAY);
        schedule[1][k] = c.get(Calendar.DAY_OF_YEAR);
        schedule[2][k] = c.get(Calendar.MINUTE);
        schedule[3][k] = 1;
        messages[0][k] = text(R.id.contact);
        messages[1][k] = text(R.id.cont);
        messages[2][k] = text(R.id.Text);
        Intent intent = new Intent(this, SmsService.class);
        intent.putExtra("time", time);
        intent.putExtra("id", 1);
        intent.putExtra("tao", schedule[0]);
        intent.putExtra("tat", schedule[1]);
        intent.putExtra("tatr", schedule[2]);
        intent.putExtra("taf", schedule[3]);
        intent.putExtra("msg1", messages[0]);
        intent.putExtra("msg2", messages[1]);
        intent.putExtra("msg3", messages[2]);
        intent.putExtra("name", messages[0][k]);
        intent.putExtra("num", messages[1][k]);
        intent.putExtra("text", messages[2][k]);
        intent.putExtra("reqcode", k);
        startService(intent);
    }
}
