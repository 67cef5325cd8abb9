package com.VelraLor.smscenter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.widget.Toast;

public class SmsAlarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"Smsalarm");
        //Acquire the lock
        wl.acquire();

        wl.release();
         String n = intent.getExtras().getString("name");
        String n1 = intent.getExtras().getString("num");
        String txt = intent.getExtras().getString("text");
        if(!"".equals(n) && !"".equals(n1) && !"".equals(txt)){
        SmsManager sm = SmsManager.getDefault();
        sm.sendTextMessage(n1, null, txt, null, null);
        Toast.makeText(context, "Your Message Has Been Sent", Toast.LENGTH_LONG).show();
		ContentValues values = new ContentValues();
		
        // Names without "@" are stored under the number, otherwise under the name itself
        if ( n.indexOf("@") == -1)
        { values.put("address", n1);
          values.put("body",txt);
        }
        else {
        	values.put("address", n);
       
           values.put("body",txt);
           
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences((context));  
        boolean value = prefs.getBoolean("example_checkbox", true);
        if(value)
		context.getContentResolver().insert(Uri.parse("content://sms/sent"), values); 
        
        }
         
       
    }
    public void sendSms(Context context,Intent inten){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent sender = PendingIntent.getBroadcast(context, inten.getExtras().getInt("reqcode"), inten, PendingIntent.FLAG_UPDATE_CURRENT);
        long ouweRd = inten.getExtras().getLong("time");
        long triggerTime = System.currentTimeMillis() +ouweRd ;
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, sender);
    }
}
