/*
 * Sends one scheduled text message when its alarm broadcast arrives, and schedules such broadcasts
 * through AlarmManager. sendSms builds a pending broadcast from an intent's "reqcode" and "time"
 * extras, and onReceive later reads "name", "num" and "text" from that same intent. After sending,
 * onReceive may log the message to the sent-messages provider, depending on a shared preference.
 */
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
         String name = intent.getExtras().getString("name");
        String number = intent.getExtras().getString("num");
        String text = intent.getExtras().getString("text");
        // An empty name, number or text skips both sending and logging.
        if(!"".equals(name) && !"".equals(number) && !"".equals(text)){
        SmsManager sm = SmsManager.getDefault();
        sm.sendTextMessage(number, null, text, null, null);
        Toast.makeText(context, "Your Message Has Been Sent", Toast.LENGTH_LONG).show();
		ContentValues values = new ContentValues();
		
        // Names without "@" are stored under the number, otherwise under the name itself
        if ( name.indexOf("@") == -1)
        { values.put("address", number);
          values.put("body",text);
        }
        else {
        	values.put("address", name);
       
           values.put("body",text);
           
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);  
        // The flag is read with a default of true, so messages are logged unless the preference
        // was set to false.
        boolean useOutbox = prefs.getBoolean("example_checkbox", true);
        if(useOutbox)
		context.getContentResolver().insert(Uri.parse("content://sms/sent"), values); 
        
        }
         
       
    }
    public void sendSms(Context context,Intent intent){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // "reqcode" keys the pending intent, and FLAG_UPDATE_CURRENT replaces the extras of an
        // existing one with the same code.
        PendingIntent sender = PendingIntent.getBroadcast(context, intent.getExtras().getInt("reqcode"), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // "time" is a delay from now; a value of 60000 fires one minute after this call.
        // RTC_WAKEUP lets it fire while the device sleeps.
        long triggerTime = System.currentTimeMillis() + intent.getExtras().getLong("time");
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, sender);
    }
}
