/*
 * Receives alarm broadcasts with action MY_ACTION, rebuilds a NotifyObject from the "KEY_NOTIFY"
 * string extra and hands it to LocalNotificationManager. Other actions, a missing extra and a null
 * parse result are ignored.
 */
package com.lanrenia.summer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

    public static final String MY_ACTION = "com.lanrenia.summer.LOCALNOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (MY_ACTION.equals(action)) {
            try {
                String data = intent.getStringExtra("KEY_NOTIFY");
                if (data != null) {
                    NotifyObject notifyObject = NotifyObject.from(data);
                    if (notifyObject != null) {
                        LocalNotificationManager.notifyByAlarmByReceiver(context, notifyObject);
                    }
                }
            }
            catch (Exception e) {
                // Any exception from parsing or posting is only printed, so the broadcast ends
                // without a notification.
                e.printStackTrace();
            }
        }
    }

}
