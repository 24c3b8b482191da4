/*
 * Schedules and cancels exact wake-up alarms that fire a broadcast whose action is requestCode,
 * carrying otherData as extras. timeOutInterval serves as the PendingIntent request code in both
 * methods. A cancel only matches an alarm when it is given the same action and the same
 * timeOutInterval that were used to set it.
 */
package com.lanrenia.summer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Map;

public class AlarmManagerProxy {
    public static void setAlarmTimer(Context c, int timeOutInterval, long _nextTime, String requestCode, Map<String, Serializable> otherData) {
            Intent ia = new Intent();
            ia.setAction(requestCode);

            //传递数据
            if (otherData != null) {
                for (String key : otherData.keySet()) {
                    // Extras do not take part in PendingIntent matching: a second alarm with the
                    // same action and code updates the first one's extras.
                    ia.putExtra(key, otherData.get(key));
                }
            }

            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and overwrites its extras with
            // the ones just put.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(c, timeOutInterval, ia, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

            // _nextTime is wall-clock time in milliseconds (RTC_WAKEUP); the alarm wakes the
            // device and may fire while it is idle in Doze.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, _nextTime, pendingIntent);
    }

    public static void cancelAlarmTimer(Context c, String requestCode, int timeOutInterval) {

        Intent ia = new Intent();
        ia.setAction(requestCode);

        // The intent is rebuilt with the same action and request code so that it matches the
        // scheduled one; cancel then removes every alarm using an equal PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(c, timeOutInterval, ia, 0);

        AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);
    }
}
