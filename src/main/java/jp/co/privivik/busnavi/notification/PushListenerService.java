package jp.co.privivik.busnavi.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.amazonaws.mobile.auth.core.IdentityManager;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import jp.co.privivik.busnavi.MainActivity;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.util.LOG;

/**
 * Shows an incoming push as a system notification that opens MainActivity.
 */
public class PushListenerService extends FirebaseMessagingService {

	public static final String PINPOINT_TITLE = "pinpoint.notification.title";
	public static final String PINPOINT_BODY = "pinpoint.notification.body";
	public static final String PINPOINT_JSON = "pinpoint.jsonBody";
	public static final String PINPOINT_JSON_TYPE = "type";
	public static final String PINPOINT_TYPE_CHASE = "chase";
	public static final String PINPOINT_TYPE_FAVORITE = "favorite";

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// There are two types of messages data messages and notification messages. Data messages are handled
		// here in onMessageReceived whether the app is in the foreground or background. Data messages are the type
		// traditionally used with GCM. Notification messages are only received here in onMessageReceived when the app
		// is in the foreground. When the app is in the background an automatically generated notification is displayed.
		// When the user taps on the notification they are returned to the app. Messages containing both notification
		// and data payloads are treated as notification messages. The Firebase console always sends notification
		// messages.
        LOG.i("remoteMessage:%s", remoteMessage.getData());
		// Pinpoint data keys are preferred. The notification payload is used only when either data
		// value is empty.
		String title = remoteMessage.getData().get(PINPOINT_TITLE);
		String text = remoteMessage.getData().get(PINPOINT_BODY);

		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text)) {
		    RemoteMessage.Notification notification = remoteMessage.getNotification();
		    if (notification != null) {
                title = notification.getTitle();
                text = notification.getBody();
            }
		}

        LOG.i("title:%s", title);
        LOG.i("body:%s", text);

		// タイトルか本文が無ければ通知しない
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text)) {
			return;
		}

		// The intent action picks the screen MainActivity opens. A "chase" type opens chase, a
		// "favorite" type gives an empty action, and anything else opens info.
		String action = "ACTION_OPEN_INFO";
		String jsonBody = remoteMessage.getData().get(PINPOINT_JSON);

		if (!TextUtils.isEmpty(jsonBody)) {
			Type type = new TypeToken<Map<String, String>>() {
			}.getType();
			Map<String, String> json = new Gson().fromJson(jsonBody, type);

            LOG.i("json:%s", json);

			if (PINPOINT_TYPE_CHASE.equals(json.get(PINPOINT_JSON_TYPE))) {
				action = "ACTION_OPEN_CHASE";
			}
			if (PINPOINT_TYPE_FAVORITE.equals(json.get(PINPOINT_JSON_TYPE))) {
				action = "";
			}
		}


		Context context = getApplicationContext();
		if (context == null) {
			return;
		}

		// 通知マネージャ取得
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}

		// The id comes from the message object, so separate messages normally produce separate
		// notifications. The same id also makes each PendingIntent distinct.
		int requestID = remoteMessage.hashCode();
		Intent notificationIntent = new Intent(context,
				MainActivity.class);
		notificationIntent.setAction(action);
		notificationIntent.putExtra(PINPOINT_TITLE, title);

        // FLAG_IMMUTABLE is only available from API 23, so older versions use CANCEL_CURRENT
        // alone.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_CANCEL_CURRENT;
        final PendingIntent contentIntent = PendingIntent.getActivity(context,
                requestID, notificationIntent, flag);

        final Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_status_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setShowWhen(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setPriority(remoteMessage.getPriority() == RemoteMessage.PRIORITY_HIGH
                        ? Notification.PRIORITY_HIGH : Notification.PRIORITY_DEFAULT)
                .setColor(context.getResources().getColor(R.color.notificationIconBackground))
                .setVisibility(Notification.VISIBILITY_PUBLIC);

		// From API 26 a notification needs a channel. Creating a channel that already exists does
		// not change the importance the user has set for it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// 通知チャネル作成
			String channelId = context.getString(R.string.default_notification_channel_id);
			NotificationChannel channel = new NotificationChannel(channelId,
					context.getString(R.string.Key_Title_InfoVC), NotificationManager.IMPORTANCE_HIGH);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			manager.createNotificationChannel(channel);

            builder.setChannelId(channel.getId());
        }

		// Issue the notification
		manager.notify(requestID, builder.build());
	}

    /**
     * Gives Pinpoint the new FCM token as is. This class does not touch the token stored in
     * NotificationSettings.
     */
    @Override
    public void onNewToken(String newToken) {
        // The token may have changed, notify Amazon Pinpoint so that the endpoint can be updated
        // with the new token. This enables receiving notifications at the newly generated token.
        final AWSConfiguration awsConfiguration = new AWSConfiguration(getApplicationContext());
        final IdentityManager identityManager =
                new IdentityManager(getApplicationContext(), awsConfiguration);
        IdentityManager.setDefaultIdentityManager(identityManager);
        final PinpointConfiguration pinpointConfiguration =
                new PinpointConfiguration(
                        getApplicationContext(),
                        identityManager.getCredentialsProvider(),
                        awsConfiguration);

        final PinpointManager pinpointManager = new PinpointManager(pinpointConfiguration);

        pinpointManager.getNotificationClient()
                .registerDeviceToken(newToken);
    }
}
