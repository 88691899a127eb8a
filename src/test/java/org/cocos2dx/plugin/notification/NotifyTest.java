/*
 * Drives the local-notification path end to end under Robolectric. JSON specs go through
 * PlatformWrapper.addNotify into the NotifyAdapter store, and showNotify arms one AlarmManager
 * alarm for the earliest due spec. Firing that alarm posts the notification, drops it from the
 * store and re-arms the alarm for the next spec. A spec that is already due is posted at once
 * instead. The main looper is idled after each platform step so that the work it queued has run
 * before the asserts.
 */
package org.cocos2dx.plugin.notification;

import static org.cocos2dx.plugin.AppActivityTest.launch;
import static org.cocos2dx.plugin.AppActivityTest.launcherIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import java.util.List;

import org.cocos2dx.plugin.AppActivity;
import org.cocos2dx.plugin.PlatformWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    @Test
    public void dueNotificationIsShownAndOpensTheApp() throws Exception {
        AppActivity activity = launch(launcherIntent());
        PlatformWrapper platform = activity.platformWrapper;
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        ShadowNotificationManager shown = shadowOf(activity.getSystemService(NotificationManager.class));
        NotifyAdapter store = new NotifyAdapter(activity).open();
        long now = System.currentTimeMillis();

        platform.portalSetGameName("Billiards");
        // Due in one hour and carrying only the text, so it must stay queued behind the two-second
        // spec.
        platform.addNotify("{\"contentText\":\"Come back\",\"time\":" + (now + 3600000) + "}");
        platform.addNotify("{\"contentText\":\"Your gift\",\"time\":" + (now + 2000) + ",\"contentTitle\":\"Gift\","
                + "\"sound\":\"coin\",\"useVibration\":true,\"extraData\":\"gift:1\"}");
        // There is no time field here, and the store count of 2 below shows that such a spec is
        // not kept.
        platform.addNotify("{\"contentText\":\"no time\"}");
        platform.showNotify();
        shadowOf(Looper.getMainLooper()).idle();
        List<NotifyItem> stored = store.getAllNotification();
        assertEquals(2, stored.size());
        // The game name set through portalSetGameName is saved with the stored item under _title.
        assertEquals("Billiards", stored.get(1).getString("_title"));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Only the earliest time, now + 2000, gets an alarm, while the one-hour item waits in the
        // store.
        assertEquals(now + 2000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(0, shown.size());

        // Waits until the due time. Math.max keeps the argument at 0 if that time has already
        // passed, since Thread.sleep throws on a negative value.
        Thread.sleep(Math.max(0, now + 2000 - System.currentTimeMillis()));
        // Robolectric never fires alarms by itself, so the test sends the alarm's PendingIntent by
        // hand.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown.size());
        Notification notification = shown.getAllNotifications().get(0);
        assertEquals("Gift", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your gift", notification.extras.getString(Notification.EXTRA_TEXT));
        // The sound name coin resolves to the raw resource of the app package.
        assertTrue(notification.sound.toString().endsWith("org.cocos2dx.plugin/raw/coin"));
        assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults & Notification.DEFAULT_VIBRATE);
        assertEquals(1, store.getAllNotification().size());
        // Once posted, the shown item leaves the store and the alarm moves to the one-hour item.
        assertEquals(now + 3600000, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // Launching with the saved intent of contentIntent acts as the user tapping the
        // notification.
        AppActivity tapped = launch(shadowOf(notification.contentIntent).getSavedIntent());
        // 1 marks a launch from a notification, and the spec's extraData is handed back unchanged.
        assertEquals(1, tapped.platformWrapper.typeOfAppLaunched());
        assertEquals("gift:1", tapped.platformWrapper.getNotificationExtraData());

        // Cancelling clears all three places: the store, the pending alarm and the posted
        // notifications.
        platform.cancelAllNotification();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, store.getAllNotification().size());
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(0, shown.size());
    }

    @Test
    public void pastNotificationIsShownAtOnceWithAppLabel() throws Exception {
        AppActivity activity = launch(launcherIntent());
        // Due one second ago, so showNotify posts it straight away and neither stores it nor arms
        // an alarm.
        activity.platformWrapper.addNotify("{\"contentText\":\"Daily bonus\",\"time\":" + (System.currentTimeMillis() - 1000)
                + ",\"contentInfo\":\"info\",\"subText\":\"sub\"}");
        activity.platformWrapper.showNotify();
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // With no contentTitle and no game name set, the title falls back to the app label.
        assertEquals("Cocos Game", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("sub", notification.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals("info", notification.extras.getString(Notification.EXTRA_INFO_TEXT));
        assertEquals(0, new NotifyAdapter(activity).open().getAllNotification().size());
        assertNull(shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }
}
