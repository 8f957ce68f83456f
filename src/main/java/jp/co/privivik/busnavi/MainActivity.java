/*
 * Hosts the four-tab main screen: ExamineFragment, UsualFragment, a chase tab that holds either
 * FindResultDetailFragment or EmptyChaseFragment depending on ChasePrefs, and
 * NotificationFragment, all served by FunctionPagerAdapter. onCreate wires the preference and
 * operator singletons, configures ads, clears the daily route cache and runs the once-a-day bus
 * stop database update, or hands off to HowToActivity if the database was never updated. Intents
 * built by the newIntent factories carry actions that onResume routes to the search fragment
 * through ResetBusstopListener. ACTION_VIEW URIs with from/to query parameters are parsed into
 * place ids by setPlaceIdFromIntentData. Tab badges are recomputed in updateBudge from ChasePrefs,
 * CachePrefs and the notice list cached on AppImpl.
 */
package jp.co.privivik.busnavi;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.privivik.busnavi.alarm.ArrivalAlarm;
import jp.co.privivik.busnavi.db.BusStop;
import jp.co.privivik.busnavi.db.BusstopDbDifferenceUpdater;
import jp.co.privivik.busnavi.db.FavoriteAlarm2;
import jp.co.privivik.busnavi.db.FavoriteAlarmItem;
import jp.co.privivik.busnavi.db.Location;
import jp.co.privivik.busnavi.db.Place;
import jp.co.privivik.busnavi.db.RosenDao;
import jp.co.privivik.busnavi.db.RosenStepDao;
import jp.co.privivik.busnavi.db.operator.BusstopOperator;
import jp.co.privivik.busnavi.db.operator.FavoriteOperator;
import jp.co.privivik.busnavi.db.operator.LocationOperator;
import jp.co.privivik.busnavi.db.operator.PlaceOperator;
import jp.co.privivik.busnavi.db.pref.BusInfoPrefs;
import jp.co.privivik.busnavi.db.pref.CachePrefs;
import jp.co.privivik.busnavi.db.pref.ChasePrefs;
import jp.co.privivik.busnavi.db.pref.ChasePrefsUtils;
import jp.co.privivik.busnavi.db.pref.DebugPrefs;
import jp.co.privivik.busnavi.db.pref.InformationPrefs;
import jp.co.privivik.busnavi.db.pref.MyBusstopPrefs;
import jp.co.privivik.busnavi.dialog.CommonErrorDialogFragment;
import jp.co.privivik.busnavi.dialog.ServerErrorDialogFragment;
import jp.co.privivik.busnavi.fragment.AttentionFragment;
import jp.co.privivik.busnavi.fragment.DatePickerFragment;
import jp.co.privivik.busnavi.fragment.DateTimePickerFragment;
import jp.co.privivik.busnavi.fragment.EmptyChaseFragment;
import jp.co.privivik.busnavi.fragment.ExamineFragment;
import jp.co.privivik.busnavi.fragment.FindResultDetailFragment;
import jp.co.privivik.busnavi.fragment.NotificationFragment;
import jp.co.privivik.busnavi.fragment.UsualFragment;
import jp.co.privivik.busnavi.service.AndroidGeocoderService;
import jp.co.privivik.busnavi.service.LatlngToAddressResponse;
import jp.co.privivik.busnavi.util.CriticalAnnounceResponseUtil;
import jp.co.privivik.busnavi.util.DateUtil;
import jp.co.privivik.busnavi.util.DisplayUtil;
import jp.co.privivik.busnavi.util.ExAppUseUtil;
import jp.co.privivik.busnavi.util.LOG;
import jp.co.privivik.busnavi.util.LifecycleUtil;
import jp.co.privivik.busnavi.util.LocationUtil;
import jp.co.privivik.busnavi.webapi.CriticalAnnounceResponse;
import jp.co.privivik.busnavi.webapi.MasterDataService;
import jp.co.privivik.busnavi.webapi.NIWebAPIService;
import jp.co.privivik.busnavi.webapi.OshiraseList;
import jp.co.privivik.busnavi.webapi.PushFavorite;
import jp.co.privivik.busnavi.webapi.RoutesResponce;

import org.greenrobot.greendao.database.Database;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the date picker and chase-detail listener callbacks below, forwarding dates to the
 * registered picker and refreshing badges when chasing starts or stops.
 */
public class MainActivity extends AppCompatActivity implements
        DatePickerFragment.Listener,
        FindResultDetailFragment.Listener {

    Toolbar toolbar;
    ViewPager viewPager;
    TabLayout tabs;
    /**
     * Registered through onSetDateTimePicker and null until then; onSelectDate forwards selected
     * dates only to this picker.
     */
    private DateTimePickerFragment mDateTimePickerFragment;
    private FunctionPagerAdapter pagerAdapter;
    /**
     * Set true by onNewIntent and reset at the end of onResume, so a RESERVE, RESET, RESEARCH or
     * OPEN_MAP action is applied once per delivered intent and not again on later resumes.
     */
    private boolean isNewIntent = false;
    AppImpl app;
    CachePrefs cachePrefs;
    InformationPrefs informationPrefs;
    DebugPrefs debugPrefs;
    ChasePrefs chasePrefs;
    BusInfoPrefs busInfoPrefs;
    BusstopOperator busstopOperator;
    FavoriteOperator favoriteOperator;
    LocationOperator locationOperator;
    PlaceOperator placeOperator;
    MyBusstopPrefs myBusstopPrefs;
    BusstopDbDifferenceUpdater diffUpdater;
    /**
     * Recreated each time setPlaceIdFromIntentData handles a VIEW URI; getPlaceIdFromQuery and
     * putLocationAddress write flags and place ids into it, so it must be created before they run.
     */
    private PutLocationAddressProgressDialog putLocationAddressProgressDialog;
    /**
     * True while the bus stop difference update runs; onStart skips deep-link handling then, and
     * the updater listener clears it and handles the link itself on success, cancel and refresh.
     */
    private boolean isBusstopDbUpdateActive = false;
    /**
     * Kept so an announcement dialog that is still showing can be hidden before a new one is
     * built.
     */
    private AlertDialog criticalAnnounceDialog;

    /**
     * Action strings read by onResume: RESET, RESEARCH and RESERVE are passed to the search
     * fragment, OPEN_MAP starts the map screen, OPEN_CHASE and OPEN_INFO select tabs.
     */
    public static final String ACTION_RESET = "ACTION_RESET";
    public static final String ACTION_RESEARCH = "ACTION_RESEARCH";
    public static final String ACTION_RESERVE = "ACTION_RESERVE";
    public static final String ACTION_OPEN_MAP = "ACTION_OPEN_MAP";
    public static final String ACTION_OPEN_CHASE = "ACTION_OPEN_CHASE";
    public static final String ACTION_OPEN_INFO = "ACTION_OPEN_INFO";

    /**
     * Tab positions; they must match the order used by getItem, customTab and the literal
     * positions 0 to 3 in getItemFromFragmentManager.
     */
    public static final int TAB_INDEX_EXAMINE = 0;
    public static final int TAB_INDEX_USUAL = 1;
    public static final int TAB_INDEX_CHASE = 2;
    public static final int TAB_INDEX_ATTENTION = 3;

    @Override
    public void onSelectDate(Calendar calendar) {
        if (mDateTimePickerFragment != null) {
            mDateTimePickerFragment.onSelectDate(calendar);
        }
    }

    @Override
    public void onSetDateTimePicker(DateTimePickerFragment dateTimePickerFragment) {
        mDateTimePickerFragment = dateTimePickerFragment;
    }

    /**
     * CLEAR_TOP with SINGLE_TOP makes an existing instance receive onNewIntent instead of a new
     * activity being stacked; no action is set, so onResume runs no action-specific branch.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Both ids are read back in onResume with -1 as the default when an extra is missing.
     */
    public static Intent newIntent(Context context, long fromPlaceId, long toPlaceId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(ACTION_RESEARCH);
        intent.putExtra("EXTRA_FROM_PLACE_ID", fromPlaceId);
        intent.putExtra("EXTRA_TO_PLACE_ID", toPlaceId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static Intent newIntentOpenMap(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(ACTION_OPEN_MAP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static Intent newIntentFromPlace(Context context, long placeId) {
        // getOnOff 1 marks the boarding side; onResume hands it to onReset unchanged.
        return newIntentPlace(context, placeId, 1);
    }

    public static Intent newIntentToPlace(Context context, long placeId) {
        // getOnOff 2 marks the alighting side; a missing extra reads back as 0 in onResume.
        return newIntentPlace(context, placeId, 2);
    }

    /**
     * Uses ACTION_RESET; onResume reads EXTRA_SELECT_PLACE with default -1 and EXTRA_GET_ON_OFF
     * with default 0.
     */
    public static Intent newIntentPlace(Context context, long placeId, int getOnOff) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(ACTION_RESET);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_SELECT_PLACE", placeId);
        intent.putExtra("EXTRA_GET_ON_OFF", getOnOff);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.viewPager);
        tabs = findViewById(R.id.tabs);

        // The singletons receive the application context rather than this activity.
        Context context = getApplicationContext();
        app = AppImpl.getInstance();
        cachePrefs = CachePrefs.getInstance(context);
        chasePrefs = ChasePrefs.getInstance(context);
        busInfoPrefs = BusInfoPrefs.getInstance(context);
        myBusstopPrefs = MyBusstopPrefs.getInstance(context);
        informationPrefs = InformationPrefs.getInstance(context);
        debugPrefs = DebugPrefs.getInstance(context);
        favoriteOperator = FavoriteOperator.getInstance();
        locationOperator = LocationOperator.getInstance();
        placeOperator = PlaceOperator.getInstance();
        myBusstopPrefs = MyBusstopPrefs.getInstance(context);
        debugPrefs = DebugPrefs.getInstance(context);
        busstopOperator = BusstopOperator.getInstance();
        // Built once per activity; execute is only called below when the daily snooze has passed.
        diffUpdater = new BusstopDbDifferenceUpdater(this, getSupportFragmentManager());

        // アドモブのTagForChildDirectedTreatmentとMaxAdContentRatingを設定する
        RequestConfiguration.Builder builderForAd = MobileAds.getRequestConfiguration().toBuilder();
        builderForAd.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
        builderForAd.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G);
        MobileAds.setRequestConfiguration(builderForAd.build());

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Only logs each mediation adapter's description and latency; nothing depends on
                // the result.
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("Ads", String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }
            }
        });

        // The initialized flag lives on the AppImpl singleton, so the 1.5 second wait happens only
        // on the first onCreate in the process; finally sets the flag even when the sleep is
        // interrupted.
        if (!app.isInitilized()) {
            // 初回起動時は1.5秒待つ
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                app.setInitilized(true);
            }
        }

        // Applied after the first-launch wait; the window background is then replaced with the
        // selector drawable.
        setTheme(R.style.AppTheme_NoActionBar);
        getWindow().setBackgroundDrawableResource(R.drawable.screen_background_selector_light);
        // Runs before the tabs are built; drops the route tables at most once per calendar day.
        clearDailyCache();
        setSupportActionBar(toolbar);

        // 画面幅が狭い場合はタイトルを表示しない
        if (DisplayUtil.getWidthRatio(getWindowManager()) < 0.9f) {
            getSupportActionBar().setTitle("");
        }

        // getItem reuses fragments already in the FragmentManager, so a recreated activity
        // reattaches the restored tab fragments.
        pagerAdapter = new FunctionPagerAdapter(getSupportFragmentManager());

        // 全タブのFragmentを保持する
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pagerAdapter.reloadCriticalAnnounce();
                Fragment fragment = pagerAdapter.getItemFromFragmentManager(position);
                if (fragment != null && fragment instanceof ExamineFragment) {
                    app.trackScreen(MainActivity.this, ExamineFragment.class);
                }
                if (fragment != null && fragment instanceof UsualFragment) {
                    ((UsualFragment) fragment).onActionSort();
                    app.trackScreen(MainActivity.this, UsualFragment.class);
                }
                if (fragment != null && fragment instanceof EmptyChaseFragment) {
                    app.trackScreen(MainActivity.this, EmptyChaseFragment.class);
                }
                if (fragment != null && fragment instanceof FindResultDetailFragment) {
                    // The chase tab reports the fixed screen name ChaseFragment when it holds the
                    // detail fragment.
                    app.trackScreen(MainActivity.this, "ChaseFragment");
                }
                if(fragment != null && fragment instanceof AttentionFragment) {
                    app.trackScreen(MainActivity.this, AttentionFragment.class);
                }
                // Opening the chase tab clears its badge flag before the badges are redrawn.
                if (position == TAB_INDEX_CHASE) {
                    chasePrefs.setShowBadge(false);
                    updateBudge();
                }
                // Both flags are set so updateBudge neither shows NEW nor re-arms the badge for
                // the notice already present.
                if (position == TAB_INDEX_ATTENTION) {
                    cachePrefs.setAttentionTabShown(true);
                    cachePrefs.setNotificationTapped(true);
                    updateBudge();
                }
            }

        });
        // setupWithViewPager creates the tabs from the adapter, so customTab must run afterwards
        // to replace their views.
        tabs.setupWithViewPager(viewPager);
        customTab();
        // Chooses the first visible tab from whether any favorites exist.
        showInitTab();

        isBusstopDbUpdateActive = false;
        // An empty update timestamp means the bus stop database was never updated, so the guide
        // screen is shown with the original action and URI passed along; finish() does not end
        // this method, so the queries below still run.
        if (TextUtils.isEmpty(busInfoPrefs.getUpdatedAt())) {
            // 一回も更新されていない場合は初回やり方表示
            Intent intent = getIntent();
            if (intent != null) {
                startActivity(HowToActivity.newIntent(this, true, intent.getAction(), intent.getData()));
            } else {
                startActivity(HowToActivity.newIntent(this, true));
            }
            finish();
        } else {
            // データ更新（次回の確認は1日後）
            Date now = new Date();
            // Snooze timestamp in milliseconds; for example a check at 10:00 stores 10:00 the next
            // day, so the update runs at most once per day.
            Date snoozeDate = new Date(cachePrefs.getSnoozeUpdateDialog());
            if (now.after(snoozeDate)) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(now);
                cal.add(Calendar.DAY_OF_MONTH, 1);
                Date newDate = cal.getTime();
                cachePrefs.setSnoozeUpdateDialog(newDate.getTime());
                isBusstopDbUpdateActive = true;
                // onAfterUpdateSuccess goes through updateAdapterDisplay, which also handles the
                // deep link; cancel and refresh handle it directly, while failure only clears the
                // flag.
                diffUpdater.execute(false, new BusstopDbDifferenceUpdater.Listener() {
                    @Override
                    public void onAfterUpdateSuccess(boolean updated) {
                        isBusstopDbUpdateActive = false;
                        updateAdapterDisplay(updated);
                    }

                    @Override
                    public void onAfterUpdateFailed() {
                        isBusstopDbUpdateActive = false;
                    }

                    @Override
                    public void onCancel() {
                        isBusstopDbUpdateActive = false;
                        setPlaceIdFromIntentData();
                    }

                    @Override
                    public void needRefreshScreen() {
                        isBusstopDbUpdateActive = false;
                        setPlaceIdFromIntentData();
                    }
                });
            }
            // Only reached when the database has been updated at least once.
            checkServerStatus();
        }
        // Announcements and the notice list load asynchronously; their callbacks refresh the
        // fragments and badges.
        if (debugPrefs.getFakeCriticalAnnounce()) {
            queryCriticalAnnounceForDebug();
        } else {
            queryCriticalAnnounce();
        }
        getOshiraseList();

        // 分析用の属性を更新
        app.trackUserProperty("いつもの数", String.valueOf(favoriteOperator.getFavoriteCount()));
        app.trackUserProperty("いつもの通知数", String.valueOf(favoriteOperator.getFavoriteAlarmsCount()));
        String[] placeIds = TextUtils.isEmpty(myBusstopPrefs.getPlaceId())
                ? new String[0] : myBusstopPrefs.getPlaceId().split(",");
        app.trackUserProperty("マイバス停", String.valueOf(placeIds.length));

        // Android 13 は通知の許可をリクエストする
        checkNotificationPermission();
    }

    /**
     * Runs once until the checked flag in CachePrefs is cleared; the flag is set right after the
     * request is sent, not in the callback, so a failed request also counts as checked.
     */
    public void checkServerStatus() {
        if (cachePrefs.getIsServerStatusChecked()) {
            return;
        }

        MasterDataService.getInformation(
                debugPrefs.getDbDebugMode(),
                new MasterDataService.GetInformationCallback() {
                    @Override
                    public void onResponse(String subject, String description, Date validDate) {
                        // A message is shown only while validDate lies in the future; a null date
                        // shows nothing.
                        Date today = new Date();
                        if (validDate != null && today.before(validDate)) {
                            // With both subject and description the server text is shown;
                            // otherwise fixed server-fault strings replace it, while the tracked
                            // event still carries the subject.
                            if (!TextUtils.isEmpty(subject) && !TextUtils.isEmpty(description)) {
                                ServerErrorDialogFragment.showErrorDialog(
                                        getSupportFragmentManager(), subject, description);
                                app.trackEvent("緊急のお知らせ", "log_緊急のお知らせ_お知らせ表示", subject);
                            } else {
                                ServerErrorDialogFragment.showErrorDialog(
                                        getSupportFragmentManager(),
                                        R.string.Key_Error_Msg_Title_ServerFaultError,
                                        R.string.Key_Error_Msg_Description_ServerFaultError);
                                app.trackEvent("緊急のお知らせ", "log_緊急のお知らせ_お知らせ表示", subject);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                }
        );
        cachePrefs.setIsServerStatusChecked(true);
    }

    /**
     * Does nothing below API 33; otherwise either explains first and then requests, or requests
     * directly.
     */
    public void checkNotificationPermission() {

        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ) {
            return;
        }

        Context context = getApplicationContext();
        if(context == null) {
            return;
        }

        // Android 13 は通知の許可をリクエストする
        int notificationPermission = ContextCompat.checkSelfPermission(
                context, Manifest.permission.POST_NOTIFICATIONS);

        // The explanation dialog appears only when the system says a rationale should be shown and
        // the permission is not yet granted; cancelling it sends no request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.POST_NOTIFICATIONS)
                && (notificationPermission != PackageManager.PERMISSION_GRANTED) ) {

            // ユーザーに通知の許可を出してもらう（Android 13 より）
            new AlertDialog.Builder(this)
                    .setTitle(R.string.Key_Alert_Title_Notification_Permission_Request)
                    .setMessage(R.string.Key_Alert_Message_Notification_Permission_Request)
                    .setPositiveButton(R.string.Key_ButtonTitle_Next, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    })
                    .create()
                    .show();
        } else {

            // Also reached when the permission is already granted, in which case the launcher is
            // still invoked.
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    // 通知の許可をリクエストするランチャー
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {});


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Re-registers every stored favorite alarm with the push server, one request per alarm;
     * results are only logged.
     */
    void rebookFavoriteAlarms() {
        List<FavoriteAlarm2> favoriteAlarms = favoriteOperator.getFavoriteAlarms();
        for (FavoriteAlarm2 favoriteAlarmRaw : favoriteAlarms) {
            FavoriteAlarmItem favoriteAlarm = new FavoriteAlarmItem(favoriteAlarmRaw, favoriteOperator);

            String reserveId = favoriteAlarm.getFavoriteAlarm2().getReserveId();
            // The copy is what is sent; expired alarms send null instead of their stored reserve
            // id.
            String reserveIdCopy = reserveId;
            // 過去のいつもの通知 は rebook しない
            if (favoriteAlarm.isExpired()) {
                reserveIdCopy = null;
            }
            // From and to stops are dereferenced below without a check, so both ids must resolve;
            // the via stop is optional and a missing one leaves the three via values null.
            BusStop fromBusstop = busstopOperator.getBusstop(
                    favoriteAlarm.getFavoriteAlarm2().getFromId());
            BusStop toBusstop = busstopOperator.getBusstop(
                    favoriteAlarm.getFavoriteAlarm2().getToId());
            BusStop viaBusstop = busstopOperator.getBusstop(
                    favoriteAlarm.getFavoriteAlarm2().getViaId());
            String viaJigyoshaCd = null;
            String viaBusstopCd = null;
            String viaTeiType = null;
            if (viaBusstop != null) {
                viaJigyoshaCd = viaBusstop.getJigyoshaCd();
                viaBusstopCd = viaBusstop.getBusstopCd();
                viaTeiType = BusstopOperator.getTeiType(viaBusstop);
            }

            Calendar stimeCal = favoriteAlarm.getStimeCalendar();
            Calendar etimeCal = favoriteAlarm.getEtimeCalendar();

            // Weekday indexes run from 0 for Sunday to 6 for Saturday and are filled only when
            // repeat is on; Monday plus Friday gives [1, 5], and repeat off gives an empty list.
            List<Integer> repeatList = Lists.newArrayList();
            if (favoriteAlarm.getRepeat()) {
                if (favoriteAlarm.getSunday()) {
                    repeatList.add(0);
                }
                if (favoriteAlarm.getMonday()) {
                    repeatList.add(1);
                }
                if (favoriteAlarm.getTuesday()) {
                    repeatList.add(2);
                }
                if (favoriteAlarm.getWednesday()) {
                    repeatList.add(3);
                }
                if (favoriteAlarm.getThursday()) {
                    repeatList.add(4);
                }
                if (favoriteAlarm.getFriday()) {
                    repeatList.add(5);
                }
                if (favoriteAlarm.getSaturday()) {
                    repeatList.add(6);
                }
            }

            // Minutes before departure in ascending order; checking the 10 and 30 minute options
            // gives [10, 30].
            List<Integer> noticeTimeList = Lists.newArrayList();
            if (favoriteAlarm.getBefore5minutes()) {
                noticeTimeList.add(5);
            }
            if (favoriteAlarm.getBefore10minutes()) {
                noticeTimeList.add(10);
            }
            if (favoriteAlarm.getBefore15minutes()) {
                noticeTimeList.add(15);
            }
            if (favoriteAlarm.getBefore20minutes()) {
                noticeTimeList.add(20);
            }
            if (favoriteAlarm.getBefore25minutes()) {
                noticeTimeList.add(25);
            }
            if (favoriteAlarm.getBefore30minutes()) {
                noticeTimeList.add(30);
            }
            // Arguments are positional: endpoint id, reserve id, a fixed true, then operator code,
            // stop code and stop type for from, to and via, then hour and minute of start and end
            // as separate strings.
            NIWebAPIService.getPushFavorite(
                    debugPrefs.getApiDebugMode(),
                    LocationUtil.lang(getApplicationContext()),
                    app.getNotificationSettings().getEndpointId(),
                    reserveIdCopy,
                    true,
                    fromBusstop.getJigyoshaCd(),
                    fromBusstop.getBusstopCd(),
                    BusstopOperator.getTeiType(fromBusstop),
                    toBusstop.getJigyoshaCd(),
                    toBusstop.getBusstopCd(),
                    BusstopOperator.getTeiType(toBusstop),
                    viaJigyoshaCd,
                    viaBusstopCd,
                    viaTeiType,
                    DateUtil.format(stimeCal, DateUtil.FormatType.Hour),
                    DateUtil.format(stimeCal, DateUtil.FormatType.Minute),
                    DateUtil.format(etimeCal, DateUtil.FormatType.Hour),
                    DateUtil.format(etimeCal, DateUtil.FormatType.Minute),
                    repeatList,
                    noticeTimeList
            ).enqueue(new Callback<PushFavorite>() {
                @Override
                public void onResponse(Call<PushFavorite> call, Response<PushFavorite> response) {
                    PushFavorite pushFavorite = response.body();
                    // Only a body whose response code is the string 200 counts as success.
                    if (pushFavorite != null && "200".equals(pushFavorite.getResponse())) {
                        LOG.i("reserve_id:%s", pushFavorite.getReserve_id());
                    } else {
                        // A null body switches on the empty string and falls to default; case
                        // order does not matter, so 404, 400 and 413 still match their own
                        // messages.
                        switch (pushFavorite != null ? pushFavorite.getResponse() : "") {
                            default:
                                LOG.e(getApplicationContext().getString(R.string.Chase_Alarm_Set_ConnectionError));
                                break;
                            case "404":
                                LOG.e(getApplicationContext().getString(R.string.Set_Favorite_Alarm_Error_Message_NotFound));
                                break;
                            case "400":
                                LOG.e(getApplicationContext().getString(R.string.Set_Favorite_Alarm_Error_Message_Invalid));
                                break;
                            case "413":
                                LOG.e(getApplicationContext().getString(R.string.Set_Favorite_Alarm_Error_Message_TooLarge));
                                break;
                        }
                    }
                }

                @Override
                public void onFailure(Call<PushFavorite> call, Throwable t) {
                    t.printStackTrace();
                    LOG.e(getApplicationContext().getString(R.string.Chase_Alarm_Set_ConnectionError));
                }
            });
        }

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (viewPager != null && TAB_INDEX_CHASE == viewPager.getCurrentItem()
                && fragment instanceof FindResultDetailFragment) {
            ((FindResultDetailFragment) fragment).waitForOpenChaseEndedDialog();
        }
    }

    // OptionsMenuを変更すると呼び出される
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates nothing; it makes the current tab's fragment menu visible, and
        // invalidateOptionsMenu in updateBudge triggers it again after each badge refresh.
        Fragment curretNFragment = pagerAdapter.getItemFromFragmentManager(viewPager.getCurrentItem());
        if (curretNFragment != null) {
            curretNFragment.setMenuVisibility(true);
        }
        return true;
    }

    private void pagerAdapterNotifyDataSetChanged() {
        // Because getItemPosition returns POSITION_NONE, the tabs are rebuilt and lose their
        // custom views, so customTab must follow.
        pagerAdapter.notifyDataSetChanged();
        customTab();
    }

    private void customTab() {
        // Assumes the tab layout already holds four tabs from setupWithViewPager.
        tabs.getTabAt(TAB_INDEX_EXAMINE).setCustomView(createViewInTab(R.string.Key_Title_SearchVC, R.drawable.tab_search));
        tabs.getTabAt(TAB_INDEX_USUAL).setCustomView(createViewInTab(R.string.Key_Title_SavedSearchesListVC, R.drawable.tab_fav));
        tabs.getTabAt(TAB_INDEX_CHASE).setCustomView(createViewInTab(R.string.Key_Title_TrackingVC, R.drawable.tabbar_tracking));
        tabs.getTabAt(TAB_INDEX_ATTENTION).setCustomView(createViewInTab(R.string.Key_Title_InfoVC, R.drawable.tab_info));
    }

    void updateBudge() {
        // The adapter refresh comes first so the chase tab can swap fragment type and the badge
        // views below are the freshly created ones.
        pagerAdapterNotifyDataSetChanged();
        ChasePrefsUtils chasePrefsUtils = new ChasePrefsUtils(chasePrefs);
        // 追跡タブのバッジを更新
        boolean showChaseBudge = chasePrefs.getShowBadge();
        String chaseBudge = null;
        // The chase badge shows 1 only when its badge flag is on and offline chasing is enabled.
        if (showChaseBudge && chasePrefsUtils.isEnableChaseOffline()) {
            // 追跡中のとき
            chaseBudge = "1";
        }
        setBadgeText(TAB_INDEX_CHASE, chaseBudge);

        Date dateStr = null;
        // The stored last-open date is a string parsed into a Date; an empty string means no date,
        // which skips the new-notice check.
        if (!app.cachePrefs.getNotificationLastOpenDate().equals("")) {
            dateStr = new Date(app.cachePrefs.getNotificationLastOpenDate());
        }

        Date topDate = null;
        if (app.getOshiraseList() != null && !app.getOshiraseList().getList().isEmpty()) {
            // 先頭のお知らせの公開日時
            topDate = new Date(app.getOshiraseList().getList().get(0).getOpentime());
        }
        if (dateStr != null && topDate != null) {
            // Date.compareTo returns 1 only when the top notice is later than the last-open date.
            if (topDate.compareTo(dateStr) == 1) {
                // 新しい通知があるとき
                if(cachePrefs.getNotificationTapped()) {
                    cachePrefs.setNotificationTapped(false);
                } else {
                    // 先頭のFragmentがお知らせ画面でないときはバッジを表示する
                    if(!getSupportFragmentManager().getFragments().isEmpty() &&
                            !(getSupportFragmentManager().getFragments().get(0) instanceof NotificationFragment)) {
                        cachePrefs.setAttentionTabShown(false);
                    }
                }
            }
        }

        // 「お知らせ」タブは未表示の新規情報があればバッジを表示
        String notificationBudge = null;
        // The attention badge text is NEW whenever the tab is marked unseen, regardless of the
        // date check above.
        if(!cachePrefs.getAttentionTabShown() ) {
            notificationBudge = "NEW";
        }
        setBadgeText(TAB_INDEX_ATTENTION, notificationBudge);

        invalidateOptionsMenu();
    }

    /**
     * Inflates the shared tab layout with a title and icon; the badge starts hidden until
     * setBadgeText sets it.
     */
    private View createViewInTab(int tabName, int tabImage) {
        View view = View.inflate(this, R.layout.tab_main, null);
        TextView textView = view.findViewById(R.id.text);
        ImageView imageView = view.findViewById(R.id.image);
        textView.setText(tabName);
        imageView.setImageResource(tabImage);
        View badge = view.findViewById(R.id.badge);
        badge.setVisibility(View.GONE);
        return view;
    }

    /**
     * Null or empty text hides the badge; any other text, such as NEW, shows it.
     */
    private void setBadgeText(int position, String text) {
        TabLayout.Tab searchedTab = tabs.getTabAt(position);
        View customView = searchedTab.getCustomView();
        TextView tv = customView.findViewById(R.id.badge);
        tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        tv.setText(text);
    }

    private void showInitTab() {
        // With at least one favorite the usual tab opens first; otherwise the search tab.
        if (favoriteOperator.getFavorites().size() > 0) {
            viewPager.setCurrentItem(TAB_INDEX_USUAL);
            app.trackScreen(this, UsualFragment.class);
        } else {
            viewPager.setCurrentItem(TAB_INDEX_EXAMINE);
            app.trackScreen(this, ExamineFragment.class);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isNewIntent = true;
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // While the database update runs, its listener handles the deep link instead. The pager
        // makes its tabs at its first layout, so on a cold start the link waits for it.
        if (!isBusstopDbUpdateActive) {
            viewPager.post(this::setPlaceIdFromIntentData);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        ResetBusstopListener listener = pagerAdapter.getExamineFragment();
        // Actions need the search fragment; if it is not found, the action is dropped because
        // isNewIntent is reset at the end.
        if (intent != null && listener != null && isNewIntent) {
            String action = intent.getAction();
            if (ACTION_RESERVE.equals(action)) {
                Toast.makeText(this, getString(R.string.Key_ProgressHUD_Msg_ChangeFromTo), Toast.LENGTH_SHORT).show();
                // ACTION_RESERVE shows a toast and calls onReverse on the search fragment.
                listener.onReverse();
                viewPager.setCurrentItem(TAB_INDEX_EXAMINE);
            } else if (ACTION_RESET.equals(action)) {
                long placeId = intent.getLongExtra("EXTRA_SELECT_PLACE", -1);
                int getOnOff = intent.getIntExtra("EXTRA_GET_ON_OFF", 0);
                listener.onReset(getOnOff, placeId);
                viewPager.setCurrentItem(TAB_INDEX_EXAMINE);
            } else if (ACTION_RESEARCH.equals(action)) {
                long fromPlaceId = intent.getLongExtra("EXTRA_FROM_PLACE_ID", -1);
                long toPlaceId = intent.getLongExtra("EXTRA_TO_PLACE_ID", -1);
                listener.onResearch(fromPlaceId, toPlaceId);
                viewPager.setCurrentItem(TAB_INDEX_EXAMINE);
            } else if (ACTION_OPEN_MAP.equals(action)) {
                startActivity(SelectBusStopActivity.newIntentOpenMap(getApplicationContext(), true));
                isNewIntent = false;
                return;
            }
            listener.updateStartEndButtonText();
        }
        // These checks ignore isNewIntent; clearing the action to an empty string stops later
        // resumes from repeating them.
        if (intent != null && ACTION_OPEN_CHASE.equals(intent.getAction())) {
            intent.setAction("");
            viewPager.setCurrentItem(TAB_INDEX_CHASE);
            // Opening the chase tab from its notification also cancels that arrival notification.
            ArrivalAlarm.cancelNotification(this);
        }

        if (intent != null && ACTION_OPEN_INFO.equals(intent.getAction())) {
            intent.setAction("");
            viewPager.setCurrentItem(TAB_INDEX_ATTENTION);
            // Tracks the tap using the title extra carried by the push intent.
            app.trackEvent("プッシュ通知", "log_プッシュ通知_お知らせタップ",
                    intent.getStringExtra("pinpoint.notification.title"));
        }

        isNewIntent = false;
        updateBudge();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current intent, including any action or data cleared after handling, is saved so a
        // recreated activity does not replay it.
        outState.putParcelable("intent", getIntent());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onStart, so the restored intent is seen by onResume but not by the
        // onStart call that precedes it.
        setIntent((Intent) savedInstanceState.getParcelable("intent"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ExamineFragment examineFragment = pagerAdapter.getExamineFragment();
        // Only request code 3 is forwarded to the search fragment; other results are dropped.
        if (examineFragment != null && requestCode == 3) {
            examineFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Implemented by the fragment returned from getExamineFragment, which onResume and the
     * deep-link code use as this listener.
     */
    public interface ResetBusstopListener {
        void updateStartEndButtonText();

        void onReverse();

        void onResearch(long fromPlaceId, long toPlaceId);

        void onReset(int getOnOff, long placeId);

    }

    /**
     * Serves the four tab fragments, first reusing any already in the activity's FragmentManager
     * and creating new ones only when none match.
     */
    private class FunctionPagerAdapter extends FragmentStatePagerAdapter {
        private static final int EVENT_LIST_TAB_COUNT = 4;
        /**
         * Last leg seen by createChaseFragment; replaced whenever either side is null, their JSON
         * differs, or serializing throws.
         */
        private RoutesResponce.LegJson showedLegJson;

        private FunctionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentManager内から位置に対応するFragmentを探す。見つからなければnullを返す
         */
        Fragment getItemFromFragmentManager(int position) {
            // Scans every fragment in the activity's manager and returns the first match; at
            // position 2 the wanted type follows the current chase state, so a fragment of the
            // other type is not returned.
            ChasePrefsUtils chasePrefsUtils = new ChasePrefsUtils(chasePrefs);
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (position == TAB_INDEX_EXAMINE && fragment instanceof ExamineFragment) {
                    return fragment;
                } else if (position == TAB_INDEX_USUAL && fragment instanceof UsualFragment) {
                    return fragment;
                } else if (position == TAB_INDEX_CHASE && fragment instanceof FindResultDetailFragment && chasePrefsUtils.isEnableChaseOffline()) {
                    return fragment;
                } else if (position == TAB_INDEX_CHASE && fragment instanceof EmptyChaseFragment && !chasePrefsUtils.isEnableChaseOffline()) {
                    return fragment;
                } else if (position == TAB_INDEX_ATTENTION && fragment instanceof NotificationFragment) {
                    return fragment;
                }
            }
            return null;
        }

        /**
         * Offline chasing enabled gives a detail fragment in chase mode; otherwise the empty
         * placeholder.
         */
        private Fragment createChaseFragment() {
            ChasePrefsUtils chasePrefsUtils = new ChasePrefsUtils(chasePrefs);
            if (chasePrefsUtils.isEnableChaseOffline()) {
                RoutesResponce.LegJson legJson = chasePrefsUtils.getLegJson();
                try {
                    // Legs are compared by their JSON text; a RuntimeException while serializing
                    // simply adopts the new leg.
                    if (showedLegJson == null ||
                            legJson == null ||
                            !showedLegJson.toJson().equals(legJson.toJson())) {
                        showedLegJson = legJson;
                    }
                } catch (RuntimeException e) {
                    showedLegJson = legJson;
                }
                return FindResultDetailFragment.newInstance(true);
            } else {
                return EmptyChaseFragment.newInstance();
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = getItemFromFragmentManager(position);
            if (fragment != null) {
                return fragment;
            }
            switch (position) {
                case TAB_INDEX_EXAMINE:
                    return ExamineFragment.newInstance();
                case TAB_INDEX_USUAL:
                    return UsualFragment.newInstance();
                case TAB_INDEX_CHASE:
                    return createChaseFragment();
                case TAB_INDEX_ATTENTION:
                    return NotificationFragment.newInstance();
                default:
                    break;
            }
            return null;
        }

        public ExamineFragment getExamineFragment() {
            return (ExamineFragment) getItemFromFragmentManager(TAB_INDEX_EXAMINE);
        }

        public UsualFragment getUsualFragment() {
            return (UsualFragment) getItemFromFragmentManager(TAB_INDEX_USUAL);
        }

        @Override
        public int getCount() {
            return EVENT_LIST_TAB_COUNT;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Each fragment is updated only if it is currently found in the FragmentManager.
         */
        public void reloadCriticalAnnounce() {
            ExamineFragment examineFragment = getExamineFragment();
            if (examineFragment != null) {
                examineFragment.setCriticalAnnounce();
            }
            UsualFragment usualFragment = getUsualFragment();
            if (usualFragment != null) {
                usualFragment.setCriticalAnnounce();
            }
        }
    }

    /**
     * Reference-counts reverse-geocoding requests by place id: it shows on the first, hides after
     * the last, then refreshes the button text and may report an unresolved link.
     */
    private class PutLocationAddressProgressDialog extends ProgressDialog {
        private List<Long> mPlaceIdStack;
        private MainActivity.ResetBusstopListener mListener;
        private boolean mMissingBusstop;
        private boolean mShowMissingBusstopLater;
        private String mFromQuery;
        private String mToQuery;

        public PutLocationAddressProgressDialog(MainActivity.ResetBusstopListener listener, String fromQuery, String toQuery) {
            super(MainActivity.this);
            setMessage(getString(R.string.Key_ProgressHUD_Msg_Loading));
            mPlaceIdStack = new ArrayList<>();
            mListener = listener;
            mMissingBusstop = false;
            mShowMissingBusstopLater = false;
            mFromQuery = fromQuery;
            mToQuery = toQuery;
        }

        public void setMissingBusstop(boolean missingBusstop) {
            mMissingBusstop = missingBusstop;
        }

        public void setShowMissingBusstopLater(boolean showMissingBusstopLater) {
            mShowMissingBusstopLater = showMissingBusstopLater;
        }

        /**
         * Shows only when a query failed; always=true ignores the show-later flag, so a coordinate
         * link without an address reports its failure only after geocoding ends.
         */
        public void showMissingBusstopDialog(boolean always) {
            if (mMissingBusstop && (always || !mShowMissingBusstopLater) && !isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.Key_Alert_Title_Invalid_URL);
                builder.setMessage(getString(R.string.Key_Alert_Message_Invalid_URL, mFromQuery, mToQuery));
                builder.setPositiveButton(R.string.Key_ButtonTitle_Close, null);
                builder.create().show();
            }
        }

        public void show(long placeId) {
            // A place id is pushed per request, and the dialog is shown once however many are
            // pending.
            mPlaceIdStack.add(placeId);
            if (!isShowing()) {
                show();
            }
        }

        public void dismiss(long placeId) {
            // Long.valueOf selects remove(Object); passing the raw long would widen to nothing and
            // fail, since remove(int) removes by index.
            mPlaceIdStack.remove(Long.valueOf(placeId));
            // The listener update and missing-stop dialog run only when the last pending place id
            // has finished.
            if (mPlaceIdStack.isEmpty()) {
                if (mListener != null) {
                    mListener.updateStartEndButtonText();
                }
                super.dismiss();
                showMissingBusstopDialog(true);
            }
        }
    }

    /**
     * Handles ACTION_VIEW URIs whose from and to query parameters encode places, then runs a
     * search on the search tab.
     */
    void setPlaceIdFromIntentData() {
        Intent intent = getIntent();
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data != null) {
                String fromQuery = data.getQueryParameter("from");
                String toQuery = data.getQueryParameter("to");

                ResetBusstopListener listener = pagerAdapter.getExamineFragment();
                // Created before parsing because getPlaceIdFromQuery records failures and pending
                // geocoding on this dialog.
                putLocationAddressProgressDialog =
                        new PutLocationAddressProgressDialog(listener, fromQuery, toQuery);
                long fromPlaceId = getPlaceIdFromQuery(fromQuery);
                long toPlaceId = getPlaceIdFromQuery(toQuery);
                // If either side resolves and the search fragment exists, the missing flag is
                // cleared even when the other side failed; for example a valid from and a bad to
                // shows no error.
                if (listener != null && (fromPlaceId > -1 || toPlaceId > -1)) {
                    putLocationAddressProgressDialog.setMissingBusstop(false);
                    listener.onResearch(fromPlaceId, toPlaceId);
                    viewPager.setCurrentItem(TAB_INDEX_EXAMINE);
                    listener.updateStartEndButtonText();
                }
                // Clearing the data consumes the URI, so a later onStart or updater callback does
                // not run the same search again.
                intent.setData(null);
                putLocationAddressProgressDialog.showMissingBusstopDialog(false);
            }
        }
    }

    /**
     * Returns the place id for one query, or -1 when the query is empty or cannot be resolved; the
     * first character picks the type case-insensitively and the rest is split on underscores.
     */
    long getPlaceIdFromQuery(String query) {
        if (TextUtils.isEmpty(query)) {
            return -1;
        }

        // For example a query of B followed by 12_34 gives the parts [12, 34]; each branch below
        // takes only the parts it needs from the iterator.
        List<String> separated = Arrays.asList(query.substring(1).split("_"));
        Iterator<String> it = separated.iterator();
        long fromPlaceId = -1;
        String placeTypeCode = null;
        String jigyoshaCd = null;
        String busstopCd = null;
        String latitude = null;
        String longitude = null;
        String address = null;

        if (query.toUpperCase().startsWith("H")) {
            placeTypeCode = "H";
        }
        if (query.toUpperCase().startsWith("B")) {
            placeTypeCode = "B";
            jigyoshaCd = it.hasNext() ? it.next() : null;
            busstopCd = it.hasNext() ? it.next() : null;
        }
        if (query.toUpperCase().startsWith("L")) {
            placeTypeCode = "L";
            latitude = it.hasNext() ? it.next() : null;
            longitude = it.hasNext() ? it.next() : null;
            address = it.hasNext() ? it.next() : null;
        }

        if ("H".equals(placeTypeCode)) {
            // The current-location place is reused if it exists, otherwise created with the
            // localized label as both names.
            Place place = placeOperator.getYourLocation();
            if (place != null) {
                fromPlaceId = place.getId();
            } else {
                String name = getString(R.string.Key_Section_Title_ListView_NowHere);
                fromPlaceId = placeOperator.createYourLocation(name, name);
            }
        }

        // A stop found by its two codes reuses its place or creates one; an unknown stop marks the
        // link as missing.
        if ("B".equals(placeTypeCode) && jigyoshaCd != null && busstopCd != null) {
            BusStop busstop = busstopOperator.getBusstop(jigyoshaCd, busstopCd);
            if (busstop != null) {
                Place place = placeOperator.findPlace(busstop.getId());
                if (place != null) {
                    fromPlaceId = place.getId();
                } else {
                    fromPlaceId = placeOperator.create(jigyoshaCd, busstopCd);
                }
            } else {
                putLocationAddressProgressDialog.setMissingBusstop(true);
            }
        }

        if ("L".equals(placeTypeCode) && latitude != null && longitude != null) {
            try {
                double lat = Double.parseDouble(latitude);
                double lng = Double.parseDouble(longitude);
                LatLng latlng = new LatLng(lat, lng);
                // Without an address the place is named from the coordinate unit and the raw
                // values, then reverse-geocoded; the show-later flag defers any error until
                // geocoding ends.
                if (address == null) {
                    address = getString(R.string.Key_Unit_Coordinate) + " " + latitude + ", " + longitude;
                    fromPlaceId = placeOperator.create(address, address, latlng);
                    putLocationAddressProgressDialog.setShowMissingBusstopLater(true);
                    putLocationAddress(fromPlaceId);
                } else {
                    fromPlaceId = placeOperator.create(address, address, latlng);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                putLocationAddressProgressDialog.setMissingBusstop(true);
            }
        }

        // Any type except H that lacks both a full code pair and both coordinates counts as
        // missing, for example a B query with one code or an unknown first letter.
        if (!"H".equals(placeTypeCode)
                && (jigyoshaCd == null || busstopCd == null)
                && (latitude == null || longitude == null)) {
            putLocationAddressProgressDialog.setMissingBusstop(true);
        }
        return fromPlaceId;
    }

    /**
     * Reverse-geocodes a place's location and stores the returned names; a missing place or
     * location returns before the progress dialog is shown.
     */
    void putLocationAddress(long placeId) {
        Place place = placeOperator.getPlace(placeId);
        if (place == null) {
            return;
        }
        final Location location = locationOperator.getLocation(place.getLocationId());
        if (location == null) {
            return;
        }
        showPutLocationAddressProgressDialog(placeId);
        AndroidGeocoderService.latlngToAddress(this, new LatLng(location.getLatitude(), location.getLongitude()),
                new AndroidGeocoderService.LatlngToAddressCallback() {
                    @Override
                    public void onSuccess(LatlngToAddressResponse response) {
                        // Results arriving after the activity became invalid are ignored, leaving
                        // the place id pending in the dialog.
                        if (LifecycleUtil.isInvalid(MainActivity.this)) {
                            return;
                        }
                        // Empty geocoder names fall back to the location's current names, so a
                        // failed lookup never blanks them.
                        String name = !TextUtils.isEmpty(response.getMarkerName()) ? response.getMarkerName() : location.getName();
                        String longName = !TextUtils.isEmpty(response.getLongName()) ? response.getLongName() : location.getLongName();
                        location.setName(name);
                        location.setLongName(longName);
                        locationOperator.update(location);
                        dismissPutLocationAddressProgressDialog(placeId);
                    }

                    @Override
                    public void onFail() {
                        if (LifecycleUtil.isInvalid(MainActivity.this)) {
                            return;
                        }
                        dismissPutLocationAddressProgressDialog(placeId);
                    }
                });
    }

    void showPutLocationAddressProgressDialog(long placeId) {
        // Skipped when no dialog was created by setPlaceIdFromIntentData or the activity is
        // finishing.
        if (putLocationAddressProgressDialog != null && !isFinishing()) {
            putLocationAddressProgressDialog.show(placeId);
        }
    }

    void dismissPutLocationAddressProgressDialog(long placeId) {
        // Only a showing dialog counts down, so dismissals for ids never shown are ignored.
        if (putLocationAddressProgressDialog != null && putLocationAddressProgressDialog.isShowing()) {
            putLocationAddressProgressDialog.dismiss(placeId);
        }
    }

    /**
     * Fetches the critical announcement, stores the response in InformationPrefs through
     * CriticalAnnounceResponseUtil, refreshes both list fragments, and shows the dialog only for
     * response code 200.
     */
    void queryCriticalAnnounce() {
        NIWebAPIService.getOshirase(
                debugPrefs.getApiDebugMode(),
                LocationUtil.lang(getApplicationContext())
        ).enqueue(new Callback<CriticalAnnounceResponse>() {
            @Override
            public void onResponse(Call<CriticalAnnounceResponse> call, Response<CriticalAnnounceResponse> response) {
                MainActivity activity = MainActivity.this;
                if (activity == null) {
                    return;
                }
                CriticalAnnounceResponse criticalAnnounceResponse = response.body();
                CriticalAnnounceResponseUtil.setCriticalAnnounce(criticalAnnounceResponse, informationPrefs);
                activity.pagerAdapter.reloadCriticalAnnounce();
                if (criticalAnnounceResponse != null && criticalAnnounceResponse.getResponse() == 200) {
                    activity.showCriticalAnnounceDialog();
                }
            }

            @Override
            public void onFailure(Call<CriticalAnnounceResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    void queryCriticalAnnounceForDebug() {
        // Stores a dummy announcement and runs the same refresh and dialog path without a network
        // request.
        CriticalAnnounceResponseUtil.setDummyCriticalAnnounce(informationPrefs);
        pagerAdapter.reloadCriticalAnnounce();
        showCriticalAnnounceDialog();
    }

    /**
     * Shows only on the search or usual tab, only while not finishing and only when AppImpl
     * requests it; the request flag is cleared afterwards in every case, so an announcement
     * arriving on another tab is not shown later.
     */
    void showCriticalAnnounceDialog() {
        int position = viewPager.getCurrentItem();

        if (!isFinishing() && app.isNeedCriticalAnnounceDialog() &&
                (position == TAB_INDEX_EXAMINE || position == TAB_INDEX_USUAL)) {

            // A dialog from a previous call is hidden so two announcement dialogs never stack.
            if( criticalAnnounceDialog != null && criticalAnnounceDialog.isShowing() ) {
                criticalAnnounceDialog.hide();
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final String title = informationPrefs.getSubject();
            String message = informationPrefs.getDescription();
            builder.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.Key_Alert_Btn_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            app.trackEvent("お知らせ", "log_プッシュ通知_OK", title);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            app.trackEvent("お知らせ", "log_プッシュ通知_ダイアログの外側をタップ", title);
                        }
                    });

            // The detail button is added only when some activity can open the announcement URL.
            final Intent intent = ExAppUseUtil.getOpenUrlIntent(informationPrefs.getUrl());
            if (ExAppUseUtil.hasResolveInfo(this, intent)) {
                builder.setNegativeButton(R.string.Key_Alert_Btn_DETAIL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ExAppUseUtil.startActivity(MainActivity.this, intent);
                        app.trackEvent("お知らせ", "log_プッシュ通知_詳細情報", title);
                    }
                });
            }

            criticalAnnounceDialog = builder.create();
            criticalAnnounceDialog.show();
            app.trackEvent("お知らせ", "log_プッシュ通知_ポップアップ表示", title);
        }
        app.setNeedCriticalAnnounceDialog(false);
    }

    /**
     * Refreshes badges, returns to the initial tab and handles any pending deep link after a
     * successful database update.
     */
    void updateAdapterDisplay(boolean onlyLocation) {
        updateBudge();
        showInitTab();
        setPlaceIdFromIntentData();
    }

    void showSyncNISDataResultDialog(boolean allUpdate) {
        // The message depends on whether the sync was a full or an incremental update.
        CommonErrorDialogFragment.show(getSupportFragmentManager(),
                R.string.result_dialog_title,
                allUpdate ?
                        R.string.result_dialog_message_all_update_ok :
                        R.string.result_dialog_message_incremental_update_ok);
    }

    @Override
    public void onStartChase() {
        updateBudge();
    }

    @Override
    public void onStopChase() {
        updateBudge();
    }

    /**
     * A list already cached on AppImpl is reused; otherwise it is fetched, cached and the badges
     * refreshed, and a null body is cached as null.
     */
    void getOshiraseList() {
        OshiraseList oshiraseList = app.getOshiraseList();
        if (oshiraseList != null) {
            updateBudge();
            return;
        }
        NIWebAPIService.getOshiraseList(debugPrefs.getApiDebugMode(), LocationUtil.lang(getApplicationContext())).enqueue(new Callback<OshiraseList>() {
            @Override
            public void onResponse(Call<OshiraseList> call, Response<OshiraseList> response) {
                app.setOshiraseList(response.body());
                updateBudge();
            }

            @Override
            public void onFailure(Call<OshiraseList> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * A stored -1 means never reset; otherwise the route tables are kept until the stored reset
     * time has passed.
     */
    void clearDailyCache() {
        long resetDateMs = cachePrefs.getResetDate();
        if (resetDateMs != -1) {
            Date resetDate = new Date(resetDateMs);
            Date now = new Date();
            if (resetDate.after(now)) {
                return;
            }
        }

        clearRosen();

        // The next reset is the coming midnight; running at 14:30 stores 00:00:00 of the next day.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        cachePrefs.setResetDate(cal.getTime().getTime());
    }

    void clearRosen() {
        // Each table is dropped if present and recreated if absent, emptying the route and route
        // step data.
        Database db = app.getDaoSession().getDatabase();
        RosenStepDao.dropTable(db, true);
        RosenStepDao.createTable(db, true);
        RosenDao.dropTable(db, true);
        RosenDao.createTable(db, true);
    }
}
