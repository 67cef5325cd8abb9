/*
 * Runs in the foreground to work through a schedule of up to 2000 entries copied from its start
 * intent. onStartCommand fills schedule and messages, forwards them and one single message into an
 * SmsAlarm intent, then calls send. send enters the foreground and posts work on the handler after
 * the given delay. work marks the earliest pending entry done, and once none remain it cancels
 * alarms and stops the service.
 */
package com.VelraLor.smscenter;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.SmsManager;

public class SmsService extends Service {
    /**
     * Rows are hour, day, minute and a pending flag, where 1 means pending, all indexed by entry.
     */
    int[][] schedule= new int[4][2000];
    /**
     * Rows are name, number and text for the same entry index as schedule.
     */
    String[][]messages= new String[3][2000];
    SmsAlarm alarm = new SmsAlarm();
    Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStart(intent, startId);
        long time = intent.getExtras().getLong("time");
        int id = intent.getExtras().getInt("id");
        int hours[]= intent.getExtras().getIntArray("tao");
        int days[]= intent.getExtras().getIntArray("tat");
        int minutes[]= intent.getExtras().getIntArray("tatr");
        int pending[]= intent.getExtras().getIntArray("taf");
        String names[] = intent.getExtras().getStringArray("msg1");
        String numbers[] = intent.getExtras().getStringArray("msg2");
        String texts[] = intent.getExtras().getStringArray("msg3");
        String name = intent.getExtras().getString("name");
        String number = intent.getExtras().getString("num");
        String text = intent.getExtras().getString("text");
        // Exactly 2000 elements are read from each extra array, so every array must hold at least
        // that many.
        for(int i = 0;i<2000;i++){
            schedule[0][i] = hours[i];
            schedule[1][i] = days[i];
            schedule[2][i] = minutes[i];
            schedule[3][i] = pending[i];
            messages[0][i] = names[i];
            messages[1][i] = numbers[i];
            messages[2][i] = texts[i];

        }
        Intent alarmIntent = new Intent(this , SmsAlarm.class);
        alarmIntent.putExtra("time",time);
        alarmIntent.putExtra("id",2666);
        alarmIntent.putExtra("tao",schedule[0]);
        alarmIntent.putExtra("tat", schedule[1]);
        alarmIntent.putExtra("tatr", schedule[2]);
        alarmIntent.putExtra("taf", schedule[3]);
        alarmIntent.putExtra("num",number);
        alarmIntent.putExtra("name",name);
        alarmIntent.putExtra("text",text);
        // The caller's request code is passed through so that sendSms keys its pending intent by
        // it.
        alarmIntent.putExtra("reqcode",intent.getExtras().getInt("reqcode"));
        alarmIntent.putExtra("msg1",messages[0]);
        alarmIntent.putExtra("msg2",messages[1]);
        alarmIntent.putExtra("msg3",messages[2]);
        // The literal "not" in any of the three fields, in any case, skips the single message; the
        // schedule is still handled.
        if(!name.equalsIgnoreCase("not") && !number.equalsIgnoreCase("not") && !text.equalsIgnoreCase("not")){
        alarm.sendSms(getApplicationContext(), alarmIntent);
        }
        // The start intent's "time" serves as both the alarm delay and the delay before work runs,
        // and "id" becomes the notification id.
        send(time,id);
        return START_NOT_STICKY;
    }
	
	private void send(long time,int id){
		Notification note = new Notification(R.drawable.ic_launcher,"Sms Center",System.currentTimeMillis());
		Intent i = new Intent(this,MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
		note.setLatestEventInfo(this, "Sms Center", "Sms Sending In Progress", pi);
		// FLAG_NO_CLEAR keeps the progress notification from being dismissed while the service
		// runs.
		note.flags|=Notification.FLAG_NO_CLEAR;
		startForeground(id, note);
        // work is posted once and not reposted, so each start command leads to a single pass.
        handler.postDelayed(work ,time );
	}

    Runnable work = new Runnable(){
        public void run(){
            int minD = 999,minH = 99,minM = 99,messageIndex = -1;
            // Find the earliest pending entry (day, hour, minute)
            for(int i = 0; i<2000;i++){
                if(schedule[3][i] == 1){
                    // Entries compare by day, then hour, then minute; for example, (day 2, 10:05)
                    // beats both (day 2, 10:30) and (day 3, 08:00).
                    if(minD>schedule[1][i]||(minD==schedule[1][i] && minH > schedule[0][i])||(minD==schedule[1][i] && minH == schedule[0][i] && minM > schedule[2][i])){
                        minD = schedule[1][i];
                        minH = schedule[0][i];
                        minM = schedule[2][i];
                    }
                }
            }
            // Only the first index matching the earliest time is cleared, so entries sharing a
            // time need one pass each.
            for(int i = 0; i<2000;i++){
                if ((schedule[3][i] == 1) && (minD==schedule[1][i] && minH == schedule[0][i] && minM == schedule[2][i])) {
                    messageIndex = i;
                    schedule[3][i] = 0;
                    break;
                }
            }
            if(messageIndex !=-1){
                SmsManager sm = SmsManager.getDefault();
            }
            // Any entry still flagged 1 keeps the service running.
            boolean nothingPending = true;
            for(int i = 0;i<2000;i++){
                if(schedule[3][i] == 1){
                    nothingPending = false;
                }
            }
            // Nothing left pending: cancel all alarms and stop the service
            if(nothingPending){
                // Cancellation matches on the target component and request code while ignoring
                // extras, so request codes 0 to 1999 cancel the alarms scheduled with them.
                Intent stopper = new Intent(SmsService.this , SmsAlarm.class);
                stopper.putExtra("text","");
                stopper.putExtra("num","");
                stopper.putExtra("name","");
                for(int i=0;i<2000;i++){
                    PendingIntent stopSender = PendingIntent.getBroadcast(
                            SmsService.this, i, stopper, 0);
                    AlarmManager alarmManagerStopper = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    alarmManagerStopper.cancel(stopSender);
                }
                // Stopping the service also removes its foreground notification.
                SmsService.this.stopSelf();
            }
        }
    };
}
