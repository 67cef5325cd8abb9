/*
 * Runs the app under Robolectric: tests press MainActivity's buttons, capture the SmsService start
 * intent, feed it to one shared service instance and fire the alarms it sets. Shadows of the alarm
 * manager, SMS manager and content resolver record the sent SMS, scheduled alarms and sent-box
 * inserts, so assertions read them instead of real system effects.
 */
package com.VelraLor.smscenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsCenterTest {
    Application app = RuntimeEnvironment.getApplication();
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
    ShadowContentResolver resolver = shadowOf(app.getContentResolver());

    /** Each test is a new process: the tables that MainActivity keeps start empty. */
    @Before
    public void emptyTables() {
        // Fresh tables make slot numbers start at 0, which the reqcode assertions rely on.
        MainActivity.schedule = new int[4][2000];
        MainActivity.messages = new String[3][2000];
    }

    MainActivity start() {
        // Launching through the launcher intent also checks that the package's launch activity is
        // MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Types a message into MainActivity, moves the delay up by the given minutes and presses Send. */
    Intent schedule(MainActivity a, String name, String num, String text, int minutes) {
        ((TextView) a.findViewById(R.id.contact)).setText(name);
        ((TextView) a.findViewById(R.id.cont)).setText(num);
        ((TextView) a.findViewById(R.id.Text)).setText(text);
        // The delay accumulates on one activity: a second call on the same screen with 1 adds to
        // the earlier minute, giving 2.
        for (int i = 0; i < minutes; i++) a.findViewById(R.id.plus).performClick();
        a.findViewById(R.id.send).performClick();
        // Returns the intent that send passed to startService.
        return shadowOf(app).getNextStartedService();
    }

    SmsService service;

    /** Starts SmsService as the system does: one instance, which takes each start. */
    SmsService startService(Intent intent) {
        // The service is built once and reused, so several starts reach the same instance, as with
        // a running service.
        if (service == null) service = Robolectric.buildService(SmsService.class).create().get();
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    void fireNextAlarm() {
        // Fires the earliest scheduled alarm at once, whatever its time, then runs work posted to
        // the main looper.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherOpensMainActivityWhoseButtonsMoveTheDelay() {
        MainActivity a = start();
        TextView time = a.findViewById(R.id.time);
        // Minus buttons stop at zero, so these clicks leave 0 h 0 min; afterwards it is 1 h and 2
        // - 1 = 1 min.
        a.findViewById(R.id.minusH).performClick();
        a.findViewById(R.id.minus).performClick();
        assertEquals("0 h 0 min", time.getText().toString());
        a.findViewById(R.id.plusH).performClick();
        a.findViewById(R.id.plus).performClick();
        a.findViewById(R.id.plus).performClick();
        a.findViewById(R.id.minus).performClick();
        assertEquals("1 h 1 min", time.getText().toString());
    }

    @Test
    public void sendHandsTheTablesToSmsServiceWhichSetsTheAlarmAndNotification() {
        MainActivity a = start();
        Intent first = schedule(a, "Ann", "555", "hi", 1);
        // One minute gives 1 * 60000 = 60000 ms, and the first free slot is 0.
        assertEquals(60000, first.getLongExtra("time", 0));
        assertEquals(0, first.getIntExtra("reqcode", -1));
        assertNotEquals(0, first.getIntExtra("id", 0));
        assertEquals("555", first.getStringArrayExtra("msg2")[0]);
        a.finish(); // Back, then the launcher again: the new screen still holds the first message
        // The new screen starts its delay at zero, so two clicks mean 2 minutes; slot 0 is still
        // pending, so Bob takes slot 1 and both flags are 1.
        Intent second = schedule(start(), "Bob", "777", "yo", 2);
        assertEquals(1, second.getIntExtra("reqcode", -1));
        assertEquals(1, second.getIntArrayExtra("taf")[0]);
        assertEquals(1, second.getIntArrayExtra("taf")[1]);

        SmsService service = startService(second);
        long due = alarms.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
        // The alarm is expected 120000 ms from now; the lower bound leaves room for time spent
        // since send.
        assertTrue(due > 110000 && due <= 120000);
        Notification note = shadowOf(service).getLastForegroundNotification();
        assertEquals("Sms Sending In Progress", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void firedAlarmSendsTheTextAndSavesItToTheSentBox() {
        // The alarm is expected to send to the number, not the name, and store the message in the
        // sent box with that number as address.
        startService(schedule(start(), "Ann", "555", "hi", 1));
        fireNextAlarm();
        assertEquals("555", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("hi", sms.getLastSentTextMessageParams().getText());
        assertEquals("Your Message Has Been Sent", ShadowToast.getTextOfLatestToast());
        assertEquals("content://sms/sent", resolver.getInsertStatements().get(0).getUri().toString());
        assertEquals("555", resolver.getInsertStatements().get(0).getContentValues().getAsString("address"));
    }

    @Test
    public void serviceStopsOnlyOnceNothingIsPendingAndLaterMessagesStillGo() {
        MainActivity a = start();
        SmsService service = startService(schedule(a, "Ann", "555", "hi", 1));
        startService(schedule(a, "Bob", "777", "yo", 1));
        // On one screen the delays are 1 and 2 minutes; after the first minute only Ann's message
        // is due, so Bob's keeps the service running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Stopping also leaves no alarm behind.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // A new start after the stop must still schedule and send; the screen's delay is still 2
        // minutes, but fireNextAlarm ignores the time.
        startService(schedule(a, "Cy", "999", "later", 0));
        fireNextAlarm();
        assertEquals("later", sms.getLastSentTextMessageParams().getText());
    }

    @Test
    public void emptyFieldSendsNothingAndANameWithAtIsTheSentBoxAddress() {
        sms.clearLastSentTextMessageParams();
        // SmsAlarm is driven directly with name, num and text extras; an empty number is expected
        // to send nothing.
        Intent alarm = new Intent(app, SmsAlarm.class).putExtra("name", "Ann").putExtra("num", "").putExtra("text", "hi");
        new SmsAlarm().onReceive(app, alarm);
        assertNull(sms.getLastSentTextMessageParams());
        // Both extras are overwritten on the same intent; with an "@" in the name, the name rather
        // than the number is expected as the sent-box address.
        new SmsAlarm().onReceive(app, alarm.putExtra("name", "ann@mail.org").putExtra("num", "555"));
        assertEquals("ann@mail.org", resolver.getInsertStatements().get(0).getContentValues().getAsString("address"));
    }

    @Test
    public void settingsOpensAndAnUncheckedBoxKeepsTheSentBoxEmpty() {
        MainActivity a = start();
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onOptionsItemSelected(menu.findItem(R.id.menu_settings));
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        // The checkbox defaults to checked and writes its value to the default shared preferences.
        CheckBoxPreference box = (CheckBoxPreference) s.findPreference("example_checkbox");
        assertTrue(box.isChecked());
        box.setChecked(false);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("example_checkbox", true));
        // The same screen is reused and zero clicks keep its delay at 0; the unchecked box is
        // expected to skip only the sent-box insert, not the SMS.
        startService(schedule(a, "Ann", "555", "quiet", 0));
        fireNextAlarm();
        assertEquals("quiet", sms.getLastSentTextMessageParams().getText());
        assertTrue(resolver.getInsertStatements().isEmpty());
    }
}
