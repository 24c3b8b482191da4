/*
 * Exercises the alarm path to a local notification. AlarmManagerProxy schedules an alarm whose
 * extras carry a NotifyObject as JSON under KEY_NOTIFY. Firing that alarm lets AlarmReceiver post
 * the notification, and cancelling by the same action and request code empties the schedule. A
 * payload that does not parse as such JSON posts nothing.
 */
package com.lanrenia.summer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bellemex.foodandroid.AppActivity;
import com.bellemex.foodandroid.AppActivityTest;
import com.bellemex.foodandroid.R;

import java.io.Serializable;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    @Test
    public void alarmPostsTheNotificationAndCancelRemovesIt() {
        AppActivity activity = AppActivityTest.start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        long at = System.currentTimeMillis() + 60000;
        // Both calls use request code 3 and the same action, which is the pair cancelAlarmTimer
        // later takes.
        AlarmManagerProxy.setAlarmTimer(activity, 3, at, AlarmReceiver.MY_ACTION, Collections.<String, Serializable>singletonMap(
                "KEY_NOTIFY", "{\"id\":7,\"title\":\"Breakfast\",\"content\":\"Eggs are ready\"}"));
        // set again with new data: the alarm carries the new data
        AlarmManagerProxy.setAlarmTimer(activity, 3, at, AlarmReceiver.MY_ACTION, Collections.<String, Serializable>singletonMap(
                "KEY_NOTIFY", "{\"id\":7,\"title\":\"Lunch\",\"content\":\"Soup is ready\"}"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The trigger time is passed through unchanged: 60000 ms, one minute ahead of now.
        assertEquals(at, alarm.getTriggerAtMs());

        alarms.fireAlarm(alarm);
        // Idling the main looper lets the receiver's work finish before the notification manager
        // is read.
        shadowOf(activity.getMainLooper()).idle();
        // The notification is looked up by the JSON id 7, not by the alarm's request code 3.
        Notification notification = notifications(activity).getNotification(7);
        assertEquals("Lunch", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Soup is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        // The icon that LocalNotificationManager resolves by name must equal the generated R id.
        assertEquals(R.drawable.efun_pushnotification, notification.getSmallIcon().getResId());

        // A null extras map is accepted. The cancel that follows, matching the action and code 3,
        // must leave nothing scheduled.
        AlarmManagerProxy.setAlarmTimer(activity, 3, at, AlarmReceiver.MY_ACTION, null);
        AlarmManagerProxy.cancelAlarmTimer(activity, AlarmReceiver.MY_ACTION, 3);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void unreadablePayloadPostsNothing() {
        AppActivity activity = AppActivityTest.start();
        // The payload is cut off after the title key, so NotifyObject.from fails to parse it and
        // returns null.
        new AlarmReceiver().onReceive(activity, new Intent(AlarmReceiver.MY_ACTION).putExtra("KEY_NOTIFY", "{\"title\":"));
        assertEquals(0, notifications(activity).size());
    }

    private static ShadowNotificationManager notifications(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
