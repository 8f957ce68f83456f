/*
 * Drives the notices tab. onViewCreated starts a chain: getPushConfig uses the push master data
 * cached in AppImpl or fetches it. A fetched config gets each map key copied into its element,
 * initialises or syncs NotificationSettings, and is reported as user properties. getOshiraseList
 * then uses or fetches the notice list, and setAdapter shows it. Async callbacks stop when
 * LifecycleUtil reports the fragment invalid, and failures only print a stack trace, so the list
 * stays empty. The options menu opens notification settings, which needs the push config, or the
 * debug menu.
 */
package jp.co.privivik.busnavi.fragment;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.privivik.busnavi.AboutAppActivity;
import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.DebugMenuActivity;
import jp.co.privivik.busnavi.NotificationSettingsActivity;
import jp.co.privivik.busnavi.OfficialLinksActivity;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.pref.CachePrefs;
import jp.co.privivik.busnavi.db.pref.DebugPrefs;
import jp.co.privivik.busnavi.notification.NotificationSettings;
import jp.co.privivik.busnavi.notification.PushListenerService;
import jp.co.privivik.busnavi.util.DateUtil;
import jp.co.privivik.busnavi.util.LifecycleUtil;
import jp.co.privivik.busnavi.util.LocationUtil;
import jp.co.privivik.busnavi.webapi.MasterDataService;
import jp.co.privivik.busnavi.webapi.NIWebAPIService;
import jp.co.privivik.busnavi.webapi.Oshirase;
import jp.co.privivik.busnavi.webapi.OshiraseList;
import jp.co.privivik.busnavi.webapi.PushConfig;
import jp.co.privivik.busnavi.webapi.PushConfigArea;
import jp.co.privivik.busnavi.webapi.PushConfigType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationFragment extends Fragment {

    /**
     * The AppImpl instance holds the cached push config, notice list and notification settings
     * that the row holders also read.
     */
    AppImpl app;
    CachePrefs cachePrefs;

    RecyclerView notificationList;

    Button aboutApp;
    Button officialLinks;

    DebugPrefs debugPrefs;

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = AppImpl.getInstance();
        cachePrefs = CachePrefs.getInstance(requireActivity().getApplicationContext());
        debugPrefs = DebugPrefs.getInstance(requireContext());

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        // お知らせ一覧
        notificationList = view.findViewById(R.id.notificationList);

        // アプリについて
        aboutApp = view.findViewById(R.id.aboutApp);

        // 公式リンク
        officialLinks = view.findViewById(R.id.officialLinks);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Starts the load chain: push config first, then the notice list, then the adapter.
        getPushConfig();

        // When the notification-tapped flag is set, the current date and time are stored as the
        // last open date.
        if(cachePrefs.getNotificationTapped()) {
            cachePrefs.setNotificationLastOpenDate(DateUtil.format(DateUtil.nowCalendar(), DateUtil.FormatType.DateTime));
        }

        aboutApp.setOnClickListener(v -> aboutApp());
        officialLinks.setOnClickListener(v -> officialLinks());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.notification, menu);

        MenuItem itemNotificationSettings = menu.findItem(R.id.actionNotificationSettings);
        // The result is discarded; the debug item's visibility comes from the menu resource.
        menu.findItem(R.id.actionDebugMenu);

        itemNotificationSettings.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.actionNotificationSettings) {
            onActionNotificationSettings();
            return true;

        } else if (itemId == R.id.actionDebugMenu) {
            onActionDebugMenu();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    void getPushConfig() {
        // A cached config skips the network and goes straight to the notice list.
        if (app.getPushConfig() != null) {
            // マスタデータ取得済みの場合
            getOshiraseList();
        } else {
            // マスタデータ未取得の場合は取得
            MasterDataService.getPushConfig(debugPrefs.getDbDebugMode()).enqueue(new Callback<PushConfig>() {
                @Override
                public void onResponse(Call<PushConfig> call, Response<PushConfig> response) {
                    NotificationFragment fragment = NotificationFragment.this;
                    if (LifecycleUtil.isInvalid(fragment)) {
                        return;
                    }

                    NotificationSettings notificationSettings = fragment.app.getNotificationSettings();

                    // APIレスポンスのマップのキーを各要素のkeyフィールドに設定
                    PushConfig pushConfig = response.body();
                    if (pushConfig != null && pushConfig.getArea() != null) {
                        // The return value is unused.
                        fragment.getContext();
                        for (String key : pushConfig.getArea().keySet()) {
                            PushConfigArea area = pushConfig.getArea().get(key);
                            area.setKey(key);
                        }
                    }
                    if (pushConfig != null && pushConfig.getType() != null) {
                        for (String key : pushConfig.getType().keySet()) {
                            PushConfigType type = pushConfig.getType().get(key);
                            type.setKey(key);
                        }
                    }

                    // Existing settings are reconciled with the new config, while first-time
                    // settings are built from it.
                    if (notificationSettings.isInitialized()) {
                        // 既に設定情報があった場合は同期
                        notificationSettings.syncSetting(pushConfig);
                    } else {
                        // 設定情報がない場合は初期化
                        notificationSettings.initSetting(pushConfig);
                    }

                    // The config is cached only after the settings are updated, and the next call
                    // to getPushConfig then skips the fetch.
                    fragment.app.setPushConfig(pushConfig);
                    fragment.trackNotificationSetting(pushConfig);

                    fragment.getOshiraseList();
                }

                @Override
                public void onFailure(Call<PushConfig> call, Throwable t) {
                    // There is no retry, so the notice list is never loaded in this view.
                    t.printStackTrace();
                }
            });
        }
    }

    void getOshiraseList() {
        // The saved read-ID set is narrowed to IDs still present in the notice list, e.g. saved
        // {a,b} with notices a and c saves {a}; despite its name, removed holds the kept IDs.
        if (app.getOshiraseList() != null) {
            // OshiraseList取得済みの場合は、既読IDを現在のお知らせに含まれるものだけに絞る
            List<String> msg_ids = new ArrayList<>();
            for (Oshirase oshirase : app.getOshiraseList().getList()) {
                msg_ids.add(oshirase.getMsg_id());
            }

            Set<String> prefs = cachePrefs.getNotificationMsgIdSet();
            Set<String> removed = new HashSet<String>();

            for(String prefs_id : msg_ids) {
                if(prefs.contains(prefs_id)){
                    removed.add(prefs_id);
                }
            }
            cachePrefs.setNotificationMsgIdSet(removed);

            setAdapter();
        } else {
            // The list is fetched in the language LocationUtil reports for this context.
            NIWebAPIService.getOshiraseList(debugPrefs.getApiDebugMode(), LocationUtil.lang(getContext())).enqueue(new Callback<OshiraseList>() {
                @Override
                public void onResponse(Call<OshiraseList> call, Response<OshiraseList> response) {
                    NotificationFragment fragment = NotificationFragment.this;
                    if (LifecycleUtil.isInvalid(fragment)) {
                        return;
                    }

                    // A null body is cached as null, so setAdapter returns and the next call
                    // fetches again.
                    fragment.app.setOshiraseList(response.body());
                    fragment.setAdapter();
                }

                @Override
                public void onFailure(Call<OshiraseList> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    void setAdapter() {
        Context context = getContext();
        OshiraseList oshiraseList = app.getOshiraseList();

        if (context == null || oshiraseList == null || oshiraseList.getList() == null) {
            return;
        }

        notificationList.setLayoutManager(new LinearLayoutManager(context));
        notificationList.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        notificationList.setAdapter(new NotificationItemAdapter(this, oshiraseList.getList(), cachePrefs));
    }

    /**
     * 設定状況をユーザープロパティとして送信.
     */
    void trackNotificationSetting(PushConfig pushConfig) {

        Context context = getContext();
        if (context == null) {
            return;
        }

        // The value starts from the in-app setting, and the OS checks below can only change it to
        // "不許可" (not permitted).
        boolean isAllowNotification = app.getNotificationSettings().isNotificationAllowed();

        // The labels are "オン" (on), "オフ" (off) and, set below, "不許可".
        String pushNotification = !isAllowNotification ? "オフ" : "オン";

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Android 7（API 24）未満なら許可されている
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!manager.areNotificationsEnabled()) {
                pushNotification = "不許可";
                isAllowNotification = false;
            }
        }

        // Android 8（API 26）以上の場合はnotification channelの設定をチェック
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel ID is PushListenerService's canonical class name; a missing channel
            // leaves the value unchanged.
            NotificationChannel channel = manager.getNotificationChannel(PushListenerService.class.getCanonicalName());
            if (channel != null) {
                if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    pushNotification = "不許可";
                    isAllowNotification = false;
                }
            }
        }

        app.trackUserProperty("プッシュ通知", pushNotification);

        // The language is reported only while notifications are allowed; otherwise an empty string
        // is sent.
        app.trackUserProperty("プッシュ通知_言語",
                isAllowNotification ? LocationUtil.lang(context, true) : "");

        if (pushConfig != null) {
            // One property is sent per area and per type, named "プッシュ通知_" plus the key, and set to
            // on only when notifications are allowed and that key is selected; a null map is
            // treated as empty.
            for(PushConfigArea area : pushConfig.getArea() != null ? pushConfig.getArea().values() : new ArrayList<PushConfigArea>()) {
                app.trackUserProperty("プッシュ通知_" + area.getKey(),
                        isAllowNotification && app.getNotificationSettings().getAreas().contains(area.getKey()) ? "オン" : "オフ");
            }

            for(PushConfigType type : pushConfig.getType() != null ? pushConfig.getType().values() : new ArrayList<PushConfigType>()) {
                app.trackUserProperty("プッシュ通知_" + type.getKey(),
                        isAllowNotification && app.getNotificationSettings().getTypes().contains(type.getKey()) ? "オン" : "オフ");
            }
        }
    }


    private void aboutApp() {
        if (getContext() == null) {
            return;
        }

        startActivity(AboutAppActivity.newIntent(requireContext()));
    }

    private void officialLinks() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        startActivity(OfficialLinksActivity.newIntent(context));
    }
    /**
     * The settings screen needs the push config, so the menu item does nothing until getPushConfig
     * has stored one.
     */
    private void onActionNotificationSettings() {
        Context context = getContext();
        PushConfig pushConfig = app.getPushConfig();

        if (context == null || pushConfig == null) {
            return;
        }

        startActivity(NotificationSettingsActivity.newIntent(requireContext(), pushConfig));
    }

    private void onActionDebugMenu() {
        startActivity(DebugMenuActivity.newIntent(requireContext()));
    }
}
