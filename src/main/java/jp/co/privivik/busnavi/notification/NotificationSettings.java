/*
 * Keeps the device's push-notification choices in private SharedPreferences and turns them into
 * Firebase Cloud Messaging topic subscriptions, while also setting up an Amazon Pinpoint endpoint.
 * The constructor builds the Pinpoint manager and registers a preference listener. initSetting
 * runs once to subscribe the default topics and store the allow flag, and syncSetting later
 * reconciles saved areas and types against a fresh PushConfig. The saved allow flag, areas and
 * types are the shared state: writing the allow or areas key fires the listener, which subscribes
 * or unsubscribes the matching topics. Area-type topics depend on the PushConfig kept from the
 * last init or sync.
 */
package jp.co.privivik.busnavi.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.mobile.auth.core.IdentityManager;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.mobileconnectors.pinpoint.targeting.TargetingClient;
import com.amazonaws.mobileconnectors.pinpoint.targeting.endpointProfile.EndpointProfile;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.privivik.busnavi.util.LOG;
import jp.co.privivik.busnavi.util.LocationUtil;
import jp.co.privivik.busnavi.webapi.PushConfig;
import jp.co.privivik.busnavi.webapi.PushConfigArea;

public class NotificationSettings {

	private static final String PINPOINT_ATTRIBUTE_LANG = "language";
	private static final String PINPOINT_ATTRIBUTE_AREA = "area";
	private static final String PINPOINT_ATTRIBUTE_TYPE = "type";
	private static final String FCM_TOPIC_PLATFORM_ANDROID = "platform-android";
	private static final String FCM_TOPIC_FORMAT_LANG = "lang-%s";
	private static final String FCM_TOPIC_FORMAT_AREA = "area-%s";
	/**
	 * Area type codes compared with PushConfigArea.getType(); through FCM_TOPIC_FORMAT_AREATYPE
	 * they become the topics area-Type0 and area-Type1.
	 */
	private static final int FCM_AREA_TYPE_BUS = 0;
	private static final int FCM_AREA_TYPE_RAILWAYS = 1;
	private static final String FCM_TOPIC_FORMAT_AREATYPE= "area-Type%s";
	private static final String FCM_TOPIC_FORMAT_TYPE = "type-%s";
	/**
	 * Added to the token only when registering with Pinpoint; the stored endpoint token keeps the
	 * bare value.
	 */
	private static final String FCM_TOKEN_PREFIX = "fcm_";

	private static final String PREFNAME = "NotificationSettings";
 	private static final String PREFKEY_ENDPOINT_TOKEN = "endpointToken";
	/**
	 * isInitialized checks whether this key exists, not its value, to decide if first-run setup
	 * has happened.
	 */
	private static final String PREFKEY_ALLOW = "allow";
	private static final String PREFKEY_AREA = "areas";
	private static final String PREFKEY_TYPE = "types";

    private Context context = null;
	private PinpointManager pinpointManager = null;
    private SharedPreferences preferences = null;
    /**
     * Set by initSetting or syncSetting and read by isCheckedAreaType; it stays null until one of
     * them runs with a non-null config.
     */
    private PushConfig pushConfig = null;


    // =============================================================================================
    // PinPoint
    // =============================================================================================

    public NotificationSettings(Context context) {
        // With a null context every field stays null, so the preference getters fall back to
        // defaults and isInitialized reports true, which makes initSetting a no-op.
        if (context == null)
            return;

        this.context = context;

        final AWSConfiguration awsConfiguration = new AWSConfiguration(context);
        final IdentityManager identityManager = new IdentityManager(context, awsConfiguration);
        IdentityManager.setDefaultIdentityManager(identityManager);

        final PinpointConfiguration pinpointConfiguration = new PinpointConfiguration(context,
                identityManager.getCredentialsProvider(), awsConfiguration);

        pinpointManager = new PinpointManager(pinpointConfiguration);

        final TargetingClient targetingClient = pinpointManager.getTargetingClient();
        final EndpointProfile endpointProfile = targetingClient.currentEndpoint();
        // Each new instance clears the language, area and type endpoint attributes to empty lists
        // and then pushes the profile to Pinpoint.
        endpointProfile.withAttribute(PINPOINT_ATTRIBUTE_LANG,new ArrayList<>());
        endpointProfile.withAttribute(PINPOINT_ATTRIBUTE_AREA,new ArrayList<>());
        endpointProfile.withAttribute(PINPOINT_ATTRIBUTE_TYPE,new ArrayList<>());
        targetingClient.updateEndpointProfile(endpointProfile);

        LOG.i("endpointId:%s", endpointProfile.getEndpointId());

        preferences = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        // The listener is held in a field because SharedPreferences keeps only a weak reference to
        // registered listeners; without it the listener could be collected and topic syncing on
        // preference changes would stop.
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public String getEndpointId() {
        // Any failure, including a missing Pinpoint manager, yields an empty string instead of an
        // exception.
        try {
            final TargetingClient targetingClient = pinpointManager.getTargetingClient();
            final EndpointProfile endpointProfile = targetingClient.currentEndpoint();
            return endpointProfile.getEndpointId();
        } catch (Exception e) {
            return "";
        }
    }

	public String getEndpointToken() {
		if (preferences != null) {
			return preferences.getString(PREFKEY_ENDPOINT_TOKEN, "");
		} else {
			return "";
		}
	}

	public void setEndpointToken(String token) {
		// Pinpoint receives the prefixed token, so a token abc is registered as fcm_abc while
		// preferences store abc.
		pinpointManager.getNotificationClient().registerDeviceToken(FCM_TOKEN_PREFIX + token);

		if (preferences != null) {
			preferences.edit().putString(PREFKEY_ENDPOINT_TOKEN, token).apply();
		}
	}

    // =============================================================================================
    //
    // =============================================================================================

	public boolean isInitialized() {
		if (preferences != null) {
			return preferences.contains(PREFKEY_ALLOW);
		}
		// Without preferences there is nothing to set up, so this reports true and initSetting
		// returns early.
		return true;
	}

    public boolean isNotificationAllowed() {
		if (preferences != null) {
			return preferences.getBoolean(PREFKEY_ALLOW,false);
		} else {
			return false;
		}
    }

	public void setNotificationAllowed(boolean allowed) {
		if (preferences != null) {
			preferences.edit().putBoolean(PREFKEY_ALLOW,allowed).apply();
		}
    }

    public Set<String> getStringSet(String key) {
		if (preferences != null) {
			// A set that comes from preferences must not be modified in place, which is why the
			// add and delete helpers copy it before writing.
			return preferences.getStringSet(key, new HashSet<>());
		}
		return new HashSet<>();
    }

    public Set<String> getAreas() {
		return getStringSet(PREFKEY_AREA);
    }

    public Set<String> getTypes() {
		return getStringSet(PREFKEY_TYPE);
    }

	public void addToStringSet(String key, String value) {
		if (preferences != null) {
			Set<String> set = this.getStringSet(key);
			// A duplicate value causes no write, so the preference listener does not fire.
			if (!set.contains(value)) {
				List<String> list = new ArrayList<>(this.getStringSet(key));
				list.add(value);
				preferences.edit().putStringSet(key, new HashSet<>(list)).apply();
			}
		}
	}

    public void addArea(String area) {
		addToStringSet(PREFKEY_AREA, area);
		if (isNotificationAllowed()) {
			// When notifications are off the area is only saved; the allow-key branch of the
			// listener subscribes it once the flag turns on.
			subscribeFCM(String.format(FCM_TOPIC_FORMAT_AREA, area));
		}
    }

    public void addType(String type) {
		addToStringSet(PREFKEY_TYPE, type);
		if (isNotificationAllowed()) {
			subscribeFCM(String.format(FCM_TOPIC_FORMAT_TYPE, type));
		}
    }

	public void delFromStringSet(String key, String value) {
		if (preferences != null) {
			Set<String> set = this.getStringSet(key);
			if (set.contains(value)) {
				List<String> list = new ArrayList<>(this.getStringSet(key));
				list.remove(value);
				preferences.edit().putStringSet(key, new HashSet<>(list)).apply();
			}
		}
	}

    public void delArea(String area) {
		delFromStringSet(PREFKEY_AREA, area);
		// Unsubscribes even when the value was never saved or notifications are off; syncSetting
		// relies on this for config areas the user did not pick.
		unsubscribeFCM(String.format(FCM_TOPIC_FORMAT_AREA, area));
    }

    public void delType(String type) {
		delFromStringSet(PREFKEY_TYPE, type);
		unsubscribeFCM(String.format(FCM_TOPIC_FORMAT_TYPE, type));
    }

    // =============================================================================================
    // 初期設定
    // =============================================================================================

	public void initSetting(PushConfig config) {
		// Runs once: setNotificationAllowed at the end writes the allow key, so every later call
		// returns here.
		if (isInitialized()) {
			return;
		}

		if (config == null) {
			return;
		}

		// Stored before any subscription so that the listener, fired at the end by the allow flag,
		// checks area types against this config.
		this.pushConfig = config;

		// プラットフォーム別通知を購読
		subscribeFCM(FCM_TOPIC_PLATFORM_ANDROID);

		// 言語別通知を購読
		subscribeFCM(String.format(FCM_TOPIC_FORMAT_LANG, LocationUtil.lang(context, true)));

		// 【お気に入り路線で通知受信】エリア別通知を購読
		if (config.getArea() != null) {
			for (String areaId : config.getArea().keySet()) {
				// During setup the allow key is still absent, so addArea does not subscribe and
				// the listener ignores the areas change; the explicit subscribe that follows
				// covers it.
				addArea(areaId);
				subscribeFCM(String.format(FCM_TOPIC_FORMAT_AREA, areaId));
			}
		}
		// エリアタイプ別通知を購読
		subscribeFCM(String.format(FCM_TOPIC_FORMAT_AREATYPE, FCM_AREA_TYPE_BUS));
		subscribeFCM(String.format(FCM_TOPIC_FORMAT_AREATYPE, FCM_AREA_TYPE_RAILWAYS));
		// 【お気に入り路線で通知受信】種別別通知を購読
		if (config.getType() != null) {
			for (String typeId : config.getType().keySet())  {
				addType(typeId);
				subscribeFCM(String.format(FCM_TOPIC_FORMAT_TYPE, typeId));
			}
		}

		// [全ての通知を拒否]を受信許可にして変更通知
		setNotificationAllowed(true);  // これで変更通知が走る
	}

    // =============================================================================================
    // 同期
    // =============================================================================================

	public void syncSetting(PushConfig config) {
        // A null config leaves pushConfig and all subscriptions unchanged.
        if (config == null)
            return;

		this.pushConfig = config;

		// 通知が許可されている場合は
		if (isNotificationAllowed()) {

			// プラットフォーム別通知を購読
			subscribeFCM(FCM_TOPIC_PLATFORM_ANDROID);
		}

		// 言語別通知を同期
		String lang = LocationUtil.lang(context, true);
		// Only the current language topic stays subscribed, and only when allowed; every other
		// language from allLang is unsubscribed, so with lang en and allLang ja and en, lang-en is
		// subscribed and lang-ja dropped.
		for (String str : LocationUtil.allLang()) {
			String topic = String.format(FCM_TOPIC_FORMAT_LANG, str);
			if (isNotificationAllowed() && str.equals(lang)) {
				// 購読
				subscribeFCM(topic);
			} else  {
				// 解除
				unsubscribeFCM(topic);
			}
		}

		if (config.getArea() != null) {

			// 【お気に入り路線で通知受信】エリア別通知を同期
			Set<String> cArea = config.getArea().keySet();
			Set<String> pArea = this.getAreas();
			// Areas both offered by the config and saved by the user follow the allow flag.
			Set<String> inter = this.intersection(cArea, pArea);
			for (String areaId : inter) {
				String str = String.format(FCM_TOPIC_FORMAT_AREA, areaId);
				if (isNotificationAllowed()) {
					// 購読
					subscribeFCM(str);
				} else  {
					// 解除
					unsubscribeFCM(str);
				}
			}

			// JSONから消えたエリア別通知を削除
			Set<String> diff = this.disjunction(cArea, pArea);
			// diff is the symmetric difference: with config {a,b} and saved {b,c} it is {a,c}, so
			// saved area c is removed and unsubscribed, while unsaved a is only unsubscribed. Each
			// actual removal also fires the listener's area-type sync.
			for (String areaId : diff) {
				this.delArea(areaId);
			}

		}

        // 【お気に入り路線で通知受信】エリアタイプトピック同期
        syncFCMAreaType(FCM_AREA_TYPE_BUS);
        // Called after area pruning so the area-type topics reflect both the trimmed saved areas
        // and the new config.
        syncFCMAreaType(FCM_AREA_TYPE_RAILWAYS);

        if (config.getType() != null) {
        	// 【お気に入り路線で通知受信】種別別通知を同期
			Set<String> cType = config.getType().keySet();
			Set<String> pType = this.getTypes();
			Set<String> inter = this.intersection(cType, pType);
			for (String typeId : inter) {
				String str = String.format(FCM_TOPIC_FORMAT_TYPE, typeId);
				if (isNotificationAllowed()) {
					// 購読
					subscribeFCM(str);
				} else  {
					// 解除
					unsubscribeFCM(str);
				}
			}

			// JSONから消えた種別別通知を削除
			Set<String> diff = this.disjunction(cType, pType);
			// Same pruning as for areas; the listener has no branch for the types key, so deleting
			// types triggers no further sync.
			for (String typeId : diff) {
				this.delType(typeId);
			}
		}
	}

    private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        	// Changes made while initSetting is running are ignored until the allow key exists.
        	if (!isInitialized()) {
				return;
			}

            // [全ての通知を拒否]の変更通知
			if (PREFKEY_ALLOW.equals(key)) {
				// 購読対象のトピックリストを生成
				final List<String> channelIds = new ArrayList<>();

				// Rebuilds the full topic list from saved state so that toggling the flag flips
				// every subscription at once.
				channelIds.add(FCM_TOPIC_PLATFORM_ANDROID);
				channelIds.add(String.format(FCM_TOPIC_FORMAT_LANG, LocationUtil.lang(context, true)));
				for (String str : getAreas()) {
					channelIds.add(String.format(FCM_TOPIC_FORMAT_AREA, str));
				}
                for (String str : getTypes()) {
					channelIds.add(String.format(FCM_TOPIC_FORMAT_TYPE, str));
				}
                // An area-type topic joins the list only when a saved area of that type is in the
                // current config.
                if (isCheckedAreaType(FCM_AREA_TYPE_BUS)) {
					channelIds.add(String.format(FCM_TOPIC_FORMAT_AREATYPE, FCM_AREA_TYPE_BUS));
				}
				if (isCheckedAreaType(FCM_AREA_TYPE_RAILWAYS)) {
					channelIds.add(String.format(FCM_TOPIC_FORMAT_AREATYPE, FCM_AREA_TYPE_RAILWAYS));
				}

				for (String channelId : channelIds) {
					if (isNotificationAllowed()) {
						// 購読
						subscribeFCM(channelId);
					} else {
						// 解除
						unsubscribeFCM(channelId);
					}
				}

            // 【お気に入り路線で通知受信】エリア変更通知
			} else if (PREFKEY_AREA.equals(key)) {
                // エリアタイプトピック同期
                syncFCMAreaType(FCM_AREA_TYPE_BUS);
                // Adding or removing a saved area can change whether any area of each type is
                // selected, so both area-type topics are re-evaluated.
                syncFCMAreaType(FCM_AREA_TYPE_RAILWAYS);
			}
        }
    };


	// =============================================================================================
	// FCM
	// =============================================================================================

	private void subscribeFCM(String topic) 
	{
		// The subscription is asynchronous: callers do not wait, and the outcome is only logged,
		// with no retry on failure.
		FirebaseMessaging.getInstance().subscribeToTopic(topic)
			.addOnCompleteListener(task -> {
				String msg = "Subscribed: %s";
				if (!task.isSuccessful()) {
					msg = "Subscribe failed: %s";
				}
				LOG.i(msg, topic);
			});
	}

	private void unsubscribeFCM(String topic) 
	{
		FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
			.addOnCompleteListener(task -> {
				String msg = "Unsubscribed: %s";
				if (!task.isSuccessful()) {
					msg = "Unsubscribe failed: %s";
				}
				LOG.i(msg, topic);
			});
	}

    private boolean isCheckedAreaType(int areaType) {
        
        // Expects pushConfig to have been set by initSetting or syncSetting. Returns true on the
        // first saved area that is in the config and has the requested type; saved areas absent
        // from the config are skipped.
        if (pushConfig.getArea() != null) {

            // 選択中のエリアに指定タイプのエリアがあるか確認
            Set<String> cArea = pushConfig.getArea().keySet();
            Set<String> pArea = this.getAreas();
            
            for (String areaId : pArea) {
                if (cArea.contains(areaId)) {
                    PushConfigArea area = pushConfig.getArea().get(areaId);
                    if(area != null && areaType == area.getType()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void syncFCMAreaType(int areaType) {
        String str = String.format(FCM_TOPIC_FORMAT_AREATYPE, areaType);
        // For area type 1 the topic is area-Type1; it is subscribed only when notifications are
        // allowed and a railway area is selected, otherwise unsubscribed.
        if (isNotificationAllowed() && isCheckedAreaType(areaType)) {
            // 購読
            subscribeFCM(str);
        } else {
            // 解除
            unsubscribeFCM(str);
        }
    }

	private Set<String> subtract(Set<String> set1, Set<String> set2) {
		/* 複製 */
		Set<String> sub = new HashSet<String>(set1);
		/* set1からset2を引く */
		sub.removeAll(set2);
		return sub;
	}

	private Set<String> intersection(Set<String> set1, Set<String> set2) {
		/* 複製 */
		Set<String> common = new HashSet<String>(set1);
		/* 共通部分を計算 */
		common.retainAll(set2);
		return common;
	}

	private Set<String> disjunction(Set<String> set1, Set<String> set2) {
		/* set1とset2の対称差を計算 */
		Set<String> common = intersection(set1, set2);
		Set<String> diff1 = subtract(set1, common);
		Set<String> diff2 = subtract(set2, common);

		/* diff1にdiff2の要素を加える */
		Set<String> result = new HashSet<String>(diff1);
		result.addAll(diff2);

		return result;
	}
}
