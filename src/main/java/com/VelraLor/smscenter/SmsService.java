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
    int[][] schedule= new int[4][2000];
    String[][]messages= new String[3][2000];
    SmsAlarm se = new SmsAlarm();
    Handler handle = new Handler();

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int Flag, int startId) {

        super.onStart(intent, startId);
        long time = intent.getExtras().getLong("time");
        int id = intent.getExtras().getInt("id");
        int otao[]= intent.getExtras().getIntArray("tao");
        int otat[]= intent.getExtras().getIntArray("tat");
        int otatr[]= intent.getExtras().getIntArray("tatr");
        int otaf[]= intent.getExtras().getIntArray("taf");
        String comsg[] = intent.getExtras().getStringArray("msg1");
        String comsg1[] = intent.getExtras().getStringArray("msg2");
        String comsg2[] = intent.getExtras().getStringArray("msg3");
        String n = intent.getExtras().getString("name");
        String n1 = intent.getExtras().getString("num");
        String txt = intent.getExtras().getString("text");
        for(int i = 0;i<2000;i++){
            schedule[0][i] = otao[i];
            schedule[1][i] = otat[i];
            schedule[2][i] = otatr[i];
            schedule[3][i] = otaf[i];
            messages[0][i] = comsg[i];
            messages[1][i] = comsg1[i];
            messages[2][i] = comsg2[i];

        }
        Intent inten = new Intent(this , SmsAlarm.class);
        inten.putExtra("time",time);
        inten.putExtra("id",2666);
        inten.putExtra("tao",schedule[0]);
        inten.putExtra("tat", schedule[1]);
        inten.putExtra("tatr", schedule[2]);
        inten.putExtra("taf", schedule[3]);
        inten.putExtra("num",n1);
        inten.putExtra("name",n);
        inten.putExtra("text",txt);
        inten.putExtra("reqcode",intent.getExtras().getInt("reqcode"));
        inten.putExtra("msg1",messages[0]);
        inten.putExtra("msg2",messages[1]);
        inten.putExtra("msg3",messages[2]);
        if(!n1.equalsIgnoreCase("not") && !n1.equalsIgnoreCase("not") && !n1.equalsIgnoreCase("not")){
        se.sendSms(getApplicationContext(), inten);
        }
        send(time,id);
        return START_NOT_STICKY;
    }
	
	private void send(long time,int id){
		Notification note = new Notification(R.drawable.ic_launcher,"Sms Center",System.currentTimeMillis());
		Intent i = new Intent(this,MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
		note.setLatestEventInfo(this, "Sms Center", "Sms Sending In Progress", pi);
		note.flags|=Notification.FLAG_NO_CLEAR;
		startForeground(id, note);
        handle.postDelayed(work ,time );
	}

    Runnable work = new Runnable(){
        public void run(){
            int minD = 999,minH = 99,minM = 99,MessageCounter = -1;
            // Find the earliest pending entry (day, hour, minute)
            for(int i = 0; i<2000;i++){
                if(schedule[3][i] == 1){
                    if(minD>schedule[1][i]||(minD==schedule[1][i] && minH > schedule[0][i])||(minD==schedule[1][i] && minH == schedule[0][i] && minM > schedule[2][i])){
                        minD = schedule[1][i];
                        minH = schedule[0][i];
                        minM = schedule[2][i];
                    }
                }
            }
            for(int i = 0; i<2000;i++){
                if ((schedule[3][i] == 1) && (minD==schedule[1][i] && minH == schedule[0][i] && minM == schedule[2][i])) {
                    MessageCounter = i;
                    schedule[3][i] = 0;
                    break;
                }
            }
            if(MessageCounter !=-1){
                SmsManager sm = SmsManager.getDefault();
            }
            boolean delete = true;
            for(int i = 0;i<2000;i++){
                if(schedule[3][i] == 1){
                    delete = false;
                }
            }
            // Nothing left pending: cancel all alarms and stop the service
            if(delete){
                Intent stopper = new Intent(SmsService.this , SmsAlarm.class);
                stopper.putExtra("text","");
                stopper.putExtra("num","");
                stopper.putExtra("name","");
                for(int i=0;i<2000;i++){
                    PendingIntent setopper = PendingIntent.getBroadcast(
                            SmsService.this, i, stopper, 0);
                    AlarmManager alarmManagerStopper = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    alarmManagerStopper.cancel(setopper);
                }
                SmsService.this.stopSelf();
            }
        }
    };
}
