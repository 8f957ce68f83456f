/*
 * Checks push handling from the broadcast to the tapped notification. The first test sends an FCM
 * receive broadcast. It waits for the MESSAGING_EVENT service start that the broadcast triggers,
 * and checks that the manifest names PushListenerService for it. It then runs the service, checks
 * the notification's channel and texts, and follows the tap into MainActivity's notices tab. The
 * second test calls onMessageReceived directly to check how each message type sets the tap
 * intent's action, and that a message without a body posts nothing.
 */
package jp.co.privivik.busnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.privivik.busnavi.notification.PushListenerService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class PushMessageTest {
    @Rule
    public AppTestRule rule = new AppTestRule(true);

    private static List<Notification> notifications(AppImpl app) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void aPushShowsItsNotificationAndItsTapOpensTheNoticesTab() throws Exception {
        AppImpl app = AppImpl.getInstance();
        MainScreen.afterFirstRun(rule);
        // Google Play services hands a high-priority message to the app's FCM receiver
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        message.setPackage(app.getPackageName());
        // The foreground flag and the message id stand for a high-priority delivery as Play
        // services sends it; the receiver reads the pinpoint extras as the message's data.
        message.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        message.putExtra("google.message_id", "0:1");
        message.putExtra("pinpoint.notification.title", "運休のお知らせ");
        message.putExtra("pinpoint.notification.body", "港町線は本日運休です");
        app.sendBroadcast(message);
        // which starts the service that the manifest names for MESSAGING_EVENT
        Intent[] event = {null};
        // Started services are popped one at a time. Those with other actions are skipped until
        // the MESSAGING_EVENT start appears, and it is kept in the one-element array because
        // lambdas can only change effectively final holders.
        AppTestRule.await(() -> {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && "com.google.firebase.MESSAGING_EVENT".equals(started.getAction())) {
                event[0] = started;
            }
            return event[0] != null;
        });
        assertEquals(PushListenerService.class.getName(), event[0].getComponent().getClassName());
        // Robolectric does not run a recorded service start, so the service is created and sent
        // that intent here.
        Robolectric.buildService(PushListenerService.class, event[0]).create().startCommand(0, 1);
        AppTestRule.await(() -> !notifications(app).isEmpty());

        Notification notification = notifications(app).get(0);
        assertEquals(app.getString(R.string.default_notification_channel_id), notification.getChannelId());
        assertEquals("運休のお知らせ", shadowOf(notification).getContentTitle());
        assertEquals("港町線は本日運休です", shadowOf(notification).getContentText());

        // Sending the content intent records the activity start; MainScreen.start then checks that
        // the manifest resolves it to MainActivity before building the activity.
        notification.contentIntent.send();
        MainActivity activity = MainScreen.start(shadowOf(app).getNextStartedActivity()).get();
        assertEquals(MainActivity.TAB_INDEX_ATTENTION, MainScreen.tab(activity));
    }

    @Test
    public void theMessageTypePicksTheScreenAndAMessageWithoutTextShowsNothing() {
        AppImpl app = AppImpl.getInstance();
        // Built without an intent, so messages reach onMessageReceived directly, without going
        // through the broadcast.
        PushListenerService service = Robolectric.buildService(PushListenerService.class).create().get();
        String[] types = {"chase", "favorite", "other"};
        for (String type : types) {
            Bundle data = new Bundle();
            data.putString("pinpoint.notification.title", type);
            data.putString("pinpoint.notification.body", "本文");
            // The type travels in the JSON body, and the title repeats it, so each notification
            // can later be matched to its type.
            data.putString("pinpoint.jsonBody", "{\"type\":\"" + type + "\"}");
            service.onMessageReceived(new RemoteMessage(data));
        }
        // Has a title but no body, and must post no notification, so three notifications remain
        // from four messages.
        Bundle noBody = new Bundle();
        noBody.putString("pinpoint.notification.title", "本文なし");
        service.onMessageReceived(new RemoteMessage(noBody));

        List<Notification> shown = notifications(app);
        assertEquals(3, shown.size());
        // Listed in the same order as types: chase opens the chase action, favorite has an empty
        // action, and any other type opens the info action.
        String[] actions = {"ACTION_OPEN_CHASE", "", "ACTION_OPEN_INFO"};
        for (Notification notification : shown) {
            String type = shadowOf(notification).getContentTitle().toString();
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            // The notification order is not relied on; each title is looked up in types to pick
            // the expected action.
            assertEquals(actions[Arrays.asList(types).indexOf(type)], tap.getAction());
            assertTrue(shadowOf(notification.contentIntent).isActivity());
        }
    }
}
