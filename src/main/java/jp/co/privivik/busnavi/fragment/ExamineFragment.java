/*
 * Runs the search-condition screen. The user picks a boarding place and an alighting place, a
 * date/time mode, and the transfer, non-local and slope toggles; the search button then records a
 * query and opens the result list. The place ids, date, time mode and base-time flag live in
 * fields and are written back to CachePrefs whenever a button label is refreshed, so they survive
 * across screens. The host calls onReset, onReverse or onResearch only to set fields and flags,
 * and onResume reads those flags to choose how much to reload from prefs, so these callbacks take
 * effect only on the next onResume. The transfer and non-local toggles are stored on AppImpl,
 * while the slope toggle is stored in CachePrefs.
 */
package jp.co.privivik.busnavi.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.ads.AdView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.FindResultListActivity;
import jp.co.privivik.busnavi.InformationActivity;
import jp.co.privivik.busnavi.MainActivity;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.SelectBusStopActivity;
import jp.co.privivik.busnavi.db.Place;
import jp.co.privivik.busnavi.db.PlaceDao;
import jp.co.privivik.busnavi.db.Query;
import jp.co.privivik.busnavi.db.operator.PlaceOperator;
import jp.co.privivik.busnavi.db.operator.QueryOperator;
import jp.co.privivik.busnavi.db.pref.CachePrefs;
import jp.co.privivik.busnavi.db.pref.InformationPrefs;
import jp.co.privivik.busnavi.dialog.SlopeConfirmDialogFragment;
import jp.co.privivik.busnavi.util.AdUtil;
import jp.co.privivik.busnavi.util.CriticalAnnounceResponseUtil;
import jp.co.privivik.busnavi.util.DateUtil;
import jp.co.privivik.busnavi.util.LOG;
import jp.co.privivik.busnavi.util.LocationUtil;
import jp.co.privivik.busnavi.util.NIWebAPIType;
import jp.co.privivik.busnavi.util.ResultType;
import jp.co.privivik.busnavi.util.SearchlistResponseUtil;
import jp.co.privivik.busnavi.view.PreventDoubleClickListener;
import jp.co.privivik.busnavi.webapi.SearchlistResponse;

/**
 * しらべる画面
 */
public class ExamineFragment extends Fragment
        implements
        DateTimePickerFragment.OnSelectDateTimeListener,
        MainActivity.ResetBusstopListener,
        SlopeConfirmDialogFragment.SlopeConfirmDialogFragmentListener {

    /**
     * onReset compares its requestCode against GET_ON and GET_OFF, and onResume compares
     * onResetState against them, to tell which side was reset.
     */
    static public final int REQUEST_CODE_GET_ON = 1;
    static public final int REQUEST_CODE_GET_OFF = 2;
    static public final int REQUEST_CODE_GET_LOCATION = 3;
    static private final int REQUEST_CODE_HISTORY = 11;

    /**
     * プレイスのHotspotタイプ変数
     */
    public static final int PLACE_TYPE_BUS_STOP = 1;  // バス停
    public static final int PLACE_TYPE_YOUR_LOCATION = 2;  // わたしの現在地

    /**
     * プレイス選択画面で返却するプレイス情報用Intent Extra変数
     */
    public static final String EXTRA_SELECT_PLACE = "EXTRA_SELECT_PLACE";  // プレースID
    public static final String EXTRA_SELECT_PLACE_TYPE = "EXTRA_SELECT_PLACE_TYPE";  // プレースタイプ

    /**
     * プレイス選択画面のintentにつける乗車・降車フラグ
     */
    public static final String EXTRA_GET_ON_OFF = "EXTRA_GET_ON_OFF";  // 乗車か降車か
    public static final int EXTRA_VALUE_GET_ON = 1;
    public static final int EXTRA_VALUE_GET_OFF = 2;

    /*
     * UI
     */
    View examineRootLayout;//メイン背景
    View examineRootView;//メイン背景
    Button choiceTimeButton;//時刻選択ボタン
    Button fromButton;//出発駅
    Button toButton;//到着駅
    Button searchBusStop;
    Button includesTransferButton;//乗り換えあり
    Button otherNormalButton;//普通以外を外す
    Button slopeButton;//スロープボタン
    ImageButton changeStartEndButton;//発着駅スワップボタン
    private View criticalAnnounceView;//お知らせ通知View
    LinearLayout adViewContainer;//広告表示コンテナ

    /*
     * モデル
     */
    AppImpl app;

    CachePrefs cachePrefs;

    InformationPrefs informationPrefs;

    PlaceOperator placeOperator;

    QueryOperator queryOperator;

    /*
     * 変数
     */
    //しらべる データ関係
    private boolean isOnReset;//リセットを押したか;
    /**
     * Set by onReverse and consumed once at the end of onResume, which performs the swap and
     * clears the flag.
     */
    private boolean isOnReverse;//入れ替えを押したか;
    /**
     * Set by onResearch; while it is set, onResume keeps the in-memory place ids instead of
     * reloading them from prefs, then clears it.
     */
    private boolean isOnResearch;//再検索か;
    private long fromPlaceId;//発地点ID
    private long toPlaceId;//着地点ID
    /**
     * Holds the requestCode given to onReset so that onResume can reload only the side that was
     * not reset.
     */
    private int onResetState;//リセットした時の状態
    /**
     * null means no time has been chosen; it is persisted as -1 and read back from -1 as null.
     */
    private Date selectedDate;//検索時刻
    private int timeMode;//第1便、最終便検索フラグ
    private int stimeFlg;//基準時刻を決めるフラグ(出発基準・到着基準)
    /**
     * Holds at most the one operate-type condition under key "2"; it is serialized into the query
     * only while the non-local toggle is on.
     */
    private Map<String, SearchlistResponse.OperateType> searchList = new HashMap<>();
    private AdView adView;

    static public ExamineFragment newInstance() {
        ExamineFragment f = new ExamineFragment();
        return f;
    }

    /**
     * The hosting activity, which receives each date-time picker as it is shown.
     */
    private DatePickerFragment.Listener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // DatePickerFragment.Listener.
        mListener = (DatePickerFragment.Listener) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preference singletons receive the application context rather than the activity.
        final Context context = requireActivity().getApplicationContext();

        // app
        app = AppImpl.getInstance();

        // cachePrefs
        cachePrefs = CachePrefs.getInstance(context);

        // informationPrefs
        informationPrefs = InformationPrefs.getInstance(context);

        // placeOperator
        placeOperator = PlaceOperator.getInstance();

        // queryOperator
        queryOperator = QueryOperator.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_examine, container, false);

        // 背景
        examineRootView = view.findViewById(R.id.examineRootView);
        examineRootLayout = view.findViewById(R.id.examineRootLayout);

        // 時刻ボタン
        choiceTimeButton = (Button) view.findViewById(R.id.choiceTimeButton);

        // 乗車ボタン
        fromButton = (Button) view.findViewById(R.id.fromButton);

        // 降車ボタン
        toButton = (Button) view.findViewById(R.id.toButton);

        // バス停を検索ボタン
        searchBusStop = (Button) view.findViewById(R.id.searchBusStop);

        //乗り換えありボタン
        includesTransferButton = (Button) view.findViewById(R.id.includesTransferButton);

        //普通を外すボタン
        otherNormalButton = (Button) view.findViewById(R.id.otherNormalButton);

        //スロープ
        slopeButton = (Button) view.findViewById(R.id.slopeButton);

        adViewContainer = view.findViewById(R.id.adViewContainer);

        changeStartEndButton = view.findViewById(R.id.changeStartEnd);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Context context = getContext();
        if (context == null) return;

        // A remote-config flag decides whether AdUtil builds an adaptive banner.
        boolean adaptiveBannerEnabled = app.getRemoteConfig().getBoolean("adaptive_banner_enabled");
        // The adView field outlives the fragment's view, so a banner left from an earlier view
        // creation is destroyed before a new one replaces it.
        if (adView != null) {
            adView.destroy();
        }
        adView = AdUtil.loadBanner(context,
                getActivity().getWindowManager(),
                0.8f,
                adaptiveBannerEnabled);
        adViewContainer.addView(adView);

        // The announcement header is inserted at index 0 of the root layout and stays hidden until
        // setCriticalAnnounce decides to show it.
        criticalAnnounceView = View.inflate(context, R.layout.header_critial_announce, null);
        criticalAnnounceView.setVisibility(View.GONE);
        ((LinearLayout) examineRootLayout).addView(criticalAnnounceView, 0);

        // Clearing first keeps the map at one entry when the view is recreated. The button label
        // is the Japanese operate name when LocationUtil.isJapan is true and the English name
        // otherwise.
        searchList.clear();
        SearchlistResponse.OperateType op = SearchlistResponseUtil.getSearchlistCondition(cachePrefs);
        otherNormalButton.setText(LocationUtil.isJapan(getContext()) ? op.getOperate_name() : op.getOperate_name_en());
        searchList.put("2", op);

        // Runs once: the first time the reset marker is false, the slope selection is forced off
        // and the marker is set, so later launches keep the user's choice.
        if (!cachePrefs.getIsSlopeReset()) {
            cachePrefs.setIsSlopeReset(true);
            cachePrefs.setIsSlopeSelected(false);
        }
        includesTransferButton.setSelected(app.isIncludesTransfer());
        otherNormalButton.setSelected(app.isOtherNormal());
        slopeButton.setSelected(cachePrefs.getIsSlopeSelected());

        // The buttons that navigate or open dialogs use PreventDoubleClickListener and pass this
        // fragment as its lifecycle owner.
        choiceTimeButton.setOnClickListener(
                new PreventDoubleClickListener() {
                    @Override
                    public void doClick(View v) {
                        onChoiceTime();
                    }

                    @Override
                    public LifecycleOwner getLifecycleOwner() {
                        return ExamineFragment.this;
                    }
                }
        );

        fromButton.setOnClickListener(
                new PreventDoubleClickListener() {
                    @Override
                    public void doClick(View v) {
                        onClickGetOn();
                    }

                    @Override
                    public LifecycleOwner getLifecycleOwner() {
                        return ExamineFragment.this;
                    }
                }
        );

        toButton.setOnClickListener(
                new PreventDoubleClickListener() {
                    @Override
                    public void doClick(View v) {
                        onClickGetOff();
                    }

                    @Override
                    public LifecycleOwner getLifecycleOwner() {
                        return ExamineFragment.this;
                    }
                }
        );

        searchBusStop.setOnClickListener(
                new PreventDoubleClickListener() {
                    @Override
                    public void doClick(View v) {
                        searchBusStop();
                    }

                    @Override
                    public LifecycleOwner getLifecycleOwner() {
                        return ExamineFragment.this;
                    }
                }
        );

        criticalAnnounceView.setOnClickListener(new PreventDoubleClickListener() {
            @Override
            public void doClick(View v) {
                clickCriticalAnnounce();
            }

            @Override
            public LifecycleOwner getLifecycleOwner() {
                return ExamineFragment.this;
            }
        });

        // The four toggle and swap buttons use plain listeners, without the double-click guard.
        includesTransferButton.setOnClickListener(view1 -> includesTransfer());
        otherNormalButton.setOnClickListener(view12 -> otherNormal());
        slopeButton.setOnClickListener(view13 -> slope());
        changeStartEndButton.setOnClickListener(view14 -> changeStartEnd());
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }

        // 再検索のときは設定済みの start/end をそのまま使う
        if (this.isOnResearch) {
            LOG.i("isOnResearch fromPlaceId: %s toPlaceId: %s", this.fromPlaceId, this.toPlaceId);
            this.isOnResearch = false;
        } else if (this.isOnReset) {
            // リセットされていない側のplaceIdを保存値から設定する
            LOG.i("isOnReset fromPlaceId: %s toPlaceId: %s onResetState: %s", this.fromPlaceId, this.toPlaceId, this.onResetState);
            // onReset has already written the reset side. Example: onReset(REQUEST_CODE_GET_ON, 0)
            // leaves fromPlaceId at 0, this case reloads only toPlaceId, and the button update
            // then shows the ride-on placeholder. Any other code reloads both sides.
            switch (this.onResetState) {
                case REQUEST_CODE_GET_ON:
                    this.toPlaceId = cachePrefs.getCurrentToPlaceId();
                    break;
                case REQUEST_CODE_GET_OFF:
                    this.fromPlaceId = cachePrefs.getCurrentFromPlaceId();
                    break;
                default:
                    this.fromPlaceId = cachePrefs.getCurrentFromPlaceId();
                    this.toPlaceId = cachePrefs.getCurrentToPlaceId();
                    break;
            }
            this.isOnReset = false;
        } else {
            // 通常のケースは前回保存したplaceIdを設定する
            LOG.i("デフォルト fromPlaceId: %s toPlaceId: %s", this.fromPlaceId, this.toPlaceId);

            // Only this branch restores the date, time mode and base-time flag; the research and
            // reset branches keep their in-memory values.
            this.fromPlaceId = cachePrefs.getCurrentFromPlaceId();
            this.toPlaceId = cachePrefs.getCurrentToPlaceId();

            long longDate = cachePrefs.getCurrentSelectedDate();
            if (longDate == -1) {
                this.selectedDate = null;
            } else {
                this.selectedDate = new Date(longDate);
            }
            this.timeMode = cachePrefs.getCurrentTimeMode();
            this.stimeFlg = cachePrefs.getCurrentStimeFlg();
        }

        LOG.i("最終的 fromPlaceId: %s toPlaceId: %s", this.fromPlaceId, this.toPlaceId);

        // This refresh also writes the final ids back to CachePrefs.
        this.updateStartEndButtonText();

        this.updateChoiceTimeButtonText();

        this.setCriticalAnnounce();

        // 入れ替えが指定されていたら乗車と降車を入れ替える
        if (this.isOnReverse) {
            LOG.i("isOnReverse");
            this.changeStartEnd();
            this.isOnReverse = false;
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // Setting the field to null stops the guard in onViewCreated from destroying the same
            // banner a second time.
            adView.destroy();
            adView = null;
        }

        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Inflates no menu items; it only puts a touch listener on the root view, and that
        // listener returns false so touches are not consumed.
        this.examineRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * 時刻選択を使った時のメソッド
     */
    void onChoiceTime() {
        // The picker starts from the current date, mode and flag, and it reports the user's choice
        // back through onSelectDateTime because this fragment is its listener.
        DateTimePickerFragment f = new DateTimePickerFragment();
        f.setOnSelectDateTimeListener(this);
        f.setCurrentDate(this.selectedDate, this.timeMode, this.stimeFlg);

        FragmentManager fm = requireActivity().getSupportFragmentManager();
        f.show(fm, "datetime");
        // The host activity receives the picker only after it has been shown.
        if (mListener != null) {
            mListener.onSetDateTimePicker(f);
        }
    }

    /**
     * 乗車ボタンを使った時メソッド
     */
    private void onClickGetOn() {
        Intent intent = SelectBusStopActivity.newIntentFromPlace(requireContext(), false);
        startActivity(intent);
    }

    /**
     * 降車ボタンを押したときに呼ばれるメソッド
     */
    void onClickGetOff() {
        Intent intent = SelectBusStopActivity.newIntentToPlace(requireContext(), false);
        startActivity(intent);
    }

    /**
     * お知らせ通知を押したときに呼ばれるメソッド
     */
    private void clickCriticalAnnounce() {
        // After opening the information screen, the tap is logged with the stored announcement
        // subject as the event label.
        Intent intent = InformationActivity.newIntent(requireContext());
        startActivity(intent);

        app.trackEvent("お知らせ", "log_プッシュ通知_帯タップ", this.informationPrefs.getSubject());
    }

    /**
     * 入れ替えるを使った時のメソッド
     */
    void changeStartEnd() {
        // The guard only covers the case where both ids are 0. Example: from 5 and to 0 still swap
        // to from 0 and to 5, and the from button then shows the ride-on placeholder.
        if (this.fromPlaceId == 0 && this.toPlaceId == 0) return;

        this.swapPlaceId();
        // Refreshing the labels also persists the swapped ids.
        this.updateStartEndButtonText();
    }

    /**
     * 乗り換えを使った時のメソッド
     */
    void includesTransfer() {
        // Flips the app-level flag, mirrors it on the button's selected state, and logs the new
        // state as オン or オフ.
        if (app.isIncludesTransfer()) {
            this.includesTransferButton.setSelected(false);
            this.app.setIncludesTransfer(false);
            this.app.trackEvent("しらべる画面", "log_しらべる画面_乗換あり", "オフ");
        } else {
            this.includesTransferButton.setSelected(true);
            this.app.setIncludesTransfer(true);
            this.app.trackEvent("しらべる画面", "log_しらべる画面_乗換あり", "オン");
        }
    }

    /**
     * 普通を外すを使った時のメソッド
     */
    void otherNormal() {
        // Same toggle pattern as includesTransfer, applied to the non-local filter that
        // searchBusStop reads.
        if (this.app.isOtherNormal()) {
            this.otherNormalButton.setSelected(false);
            this.app.setOtherNormal(false);
            this.app.trackEvent("しらべる画面", "log_しらべる画面_普通を外す", "オフ");
        } else {
            this.otherNormalButton.setSelected(true);
            this.app.setOtherNormal(true);
            this.app.trackEvent("しらべる画面", "log_しらべる画面_普通を外す", "オン");
        }
    }

    /**
     * スロープを使った時のメソッド
     */
    void slope() {
        // Turning slope off takes effect at once. Turning it on goes through a confirm dialog in
        // the child fragment manager, and only the positive callback sets it.
        if (cachePrefs.getIsSlopeSelected()) {
            this.cachePrefs.setIsSlopeSelected(false);
            this.slopeButton.setSelected(false);
            this.app.trackEvent("しらべる画面", "log_しらべる画面_スロープ", "オフ");
        } else {
            SlopeConfirmDialogFragment.show(getChildFragmentManager());
        }
    }

    /**
     * バス停を検索を使った時のメソッド
     */
    private void searchBusStop() {
        // バス停未選択の場合は処理しない
        if (this.fromPlaceId == 0 || this.toPlaceId == 0) {
            Toast.makeText(getActivity(), getString(R.string.Key_Alert_Message_Serch_Not_Selected), Toast.LENGTH_LONG).show();
            return;
        }

        // バス停が選択されているか、プレイスを取得
        Place fromPlace = this.placeOperator.getPlace(this.fromPlaceId);
        Place toPlace = this.placeOperator.getPlace(this.toPlaceId);
        // A nonzero id may still fail to resolve to a stored place, which gets the same alert.
        if (fromPlace == null || toPlace == null) {
            Toast.makeText(getActivity(), getString(R.string.Key_Alert_Message_Serch_Not_Selected), Toast.LENGTH_LONG).show();
            return;
        }

        // プレースのIDを保存
        cachePrefs.setCurrentFromPlaceId(this.fromPlaceId);
        cachePrefs.setCurrentToPlaceId(this.toPlaceId);
        // The transfer toggle picks the result type that is stored with the query.
        Integer result = app.isIncludesTransfer() ? ResultType.TRANSFER : ResultType.DIRECT;
        // The filter defaults to an empty JSON array and carries the operate types only when the
        // toggle is on and the map holds an entry.
        String searchListJson = "[]";
        if (app.isOtherNormal() && searchList.size() != 0) {
            searchListJson = SearchlistResponse.OperateType.toJson(searchList.values().toArray(SearchlistResponse.OperateType.EMPTY_ARRAY));
        }

        // 検索条件を記録
        long queryId = queryOperator.create(this.fromPlaceId, this.toPlaceId, 0, this.selectedDate, result, this.timeMode, this.stimeFlg, searchListJson);

        Query query = app.getDaoSession().getQueryDao().load(queryId);

        this.app.trackEvent("しらべる画面", "log_しらべる画面_しらべる", queryOperator.getNameFromTo(query) + " " + queryOperator.getConditionText(query));

        Intent intent = FindResultListActivity.newIntent(requireContext(), queryId);
        startActivity(intent);
    }

    /**
     * Whether the header is shown, and what it contains, is left to the utility, which reads
     * InformationPrefs.
     */
    public void setCriticalAnnounce() {
        // お知らせ通知をセットする
        CriticalAnnounceResponseUtil.showCriticalAnnouce(this.criticalAnnounceView,
                this.informationPrefs);
    }

    /**
     * リセットを使った時に呼ばれるメソッド
     */
    @Override
    public void onReset(int requestCode, long placeId) {
        // GET_ON replaces the boarding id and GET_OFF replaces the alighting id; any other code
        // changes neither side, and onResume then reloads both from prefs.
        switch (requestCode) {
            case REQUEST_CODE_GET_ON:
                this.fromPlaceId = placeId;
                break;
            case REQUEST_CODE_GET_OFF:
                this.toPlaceId = placeId;
                break;
        }
        this.isOnReset = true;
        this.onResetState = requestCode;
    }

    /**
     * 入れ替えが押された時に呼ばれるメソッド
     */
    @Override
    public void onReverse() {
        // Only records the request; the swap itself happens in the next onResume, once the ids
        // have been restored.
        this.isOnReverse = true;
    }

    /**
     * 再検索されたときに呼ばれるメソッド
     */
    @Override
    public void onResearch(long start, long end) {
        // These ids survive the next onResume because isOnResearch makes it skip the prefs reload.
        this.fromPlaceId = start;
        this.toPlaceId = end;

        this.isOnResearch = true;
    }

    /**
     * 日時選択が終わったときに呼ばれる
     */
    @Override
    public void onSelectDateTime(Date date, int mode, int sMode) {
        this.selectedDate = date;
        this.timeMode = mode;
        this.stimeFlg = sMode;

        // Refreshing the label is also what persists the new date, mode and flag.
        this.updateChoiceTimeButtonText();
    }

    /**
     * 時刻選択ボタンの文字を更新するメソッド
     */
    public void updateChoiceTimeButtonText() {
        // Returns when the fragment is detached or its view is not built yet, and in that case
        // nothing is persisted either.
        if (getContext() == null || !isAdded()) return;
        if (this.cachePrefs == null || this.choiceTimeButton == null) {
            // 情報表示がされていないタイミング(画面遷移タイミング)で呼ばれた場合は処理されません
            return;
        }

        // A null date is stored as -1, the sentinel that onResume reads back as null, and the
        // button shows the generic date-time title.
        if (this.selectedDate == null) {
            this.cachePrefs.setCurrentSelectedDate(-1);
            this.choiceTimeButton.setText(R.string.Key_ButtonTitle_DateAndTime);
            this.choiceTimeButton.setContentDescription(getString(R.string.Key_ButtonTitle_DateAndTime));
        } else {
            this.cachePrefs.setCurrentSelectedDate(this.selectedDate.getTime());

            String day;
            String time;
            // The spoken content descriptions come from DateUtils: the time form shows date and
            // time, and the day form shows date and year.
            String talkbackTime = DateUtils.formatDateTime(getContext(), this.selectedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
            String talkbackDay = DateUtils.formatDateTime(getContext(), this.selectedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            day = DateUtil.format(this.selectedDate, DateUtil.FormatType.Date);
            time = DateUtil.format(this.selectedDate, DateUtil.FormatType.DateTimeExcludingYear);
            // The first-bus and last-bus modes show only the date. The time mode shows a departure
            // or arrival label with the time, and an unrecognised base-time flag shows the bare
            // time.
            if (this.timeMode == NIWebAPIType.JKN_FIRSTLAST_FIRST) {
                // 始発モード
                this.choiceTimeButton.setText(getString(R.string.Key_ButtonTitle_DateAndTime_FirstMode_Choice, day));
                this.choiceTimeButton.setContentDescription(getString(R.string.Key_ButtonTitle_DateAndTime_FirstMode_Choice, talkbackDay));
            } else if (this.timeMode == NIWebAPIType.JKN_FIRSTLAST_LAST) {
                // 終発モード
                this.choiceTimeButton.setText(getString(R.string.Key_ButtonTitle_DateAndTime_LastMode_Choice, day));
                this.choiceTimeButton.setContentDescription(getString(R.string.Key_ButtonTitle_DateAndTime_LastMode_Choice, talkbackDay));
            } else {
                // 時刻モード

                // 出発と到着の切り替え
                if (this.stimeFlg == NIWebAPIType.STIME_FLG_DEPARTURE) {
                    // 出発モード
                    this.choiceTimeButton.setText(getString(R.string.Key_ButtonTitle_DateAndTime_DepartureMode_Choice, time));
                    this.choiceTimeButton.setContentDescription(getString(R.string.Key_ButtonTitle_DateAndTime_DepartureMode_Choice, talkbackTime));
                } else if (this.stimeFlg == NIWebAPIType.STIME_FLG_ARRIVAL) {
                    // 到着モード
                    this.choiceTimeButton.setText(getString(R.string.Key_ButtonTitle_DateAndTime_ArrivalMode_Choice, time));
                    this.choiceTimeButton.setContentDescription(getString(R.string.Key_ButtonTitle_DateAndTime_ArrivalMode_Choice, talkbackTime));
                } else {
                    this.choiceTimeButton.setText(time);
                    this.choiceTimeButton.setContentDescription(talkbackTime);
                }
            }
        }
        // The mode and the flag are persisted in every branch that gets past the guards, including
        // when the date is null.
        this.cachePrefs.setCurrentTimeMode(this.timeMode);
        this.cachePrefs.setCurrentStimeFlg(this.stimeFlg);
    }

    /**
     * fromPlaceIdとtoPlaceIdを入れ替えるメソッド
     */
    private void swapPlaceId() {
        long tmp = this.fromPlaceId;
        this.fromPlaceId = this.toPlaceId;
        this.toPlaceId = tmp;
    }

    /**
     * 乗車ボタンとか降車ボタンの文字を更新するメソッド
     */
    @Override
    public void updateStartEndButtonText() {
        String start;
        String end;
        PlaceDao placeDao = this.app.getDaoSession().getPlaceDao();

        // Each side's id is written to prefs before its label is built. An id of 0 or below shows
        // the ride-on or get-off placeholder; a positive id is loaded through the DAO and named by
        // PlaceOperator.getName.
        cachePrefs.setCurrentFromPlaceId(this.fromPlaceId);
        if (0 < this.fromPlaceId) {
            Place place = placeDao.load(this.fromPlaceId);
            start = PlaceOperator.getName(app, place);
        } else {
            start = getString(R.string.Key_ButtonTitle_RideOn);
        }
        this.fromButton.setText(start);

        cachePrefs.setCurrentToPlaceId(this.toPlaceId);
        if (0 < this.toPlaceId) {
            Place place = placeDao.load(this.toPlaceId);
            end = PlaceOperator.getName(app, place);
        } else {
            end = getString(R.string.Key_ButtonTitle_GetOff);
        }
        this.toButton.setText(end);
    }

    /**
     * スロープの確認ダイアログで「はい」を押した時に呼ばれるメソッド
     */
    @Override
    public void onSlopeConfirmDialogFragmentPositiveButton() {
        Resources resources = getResources();

        // This is the only place in this class that turns the slope selection on, and it mirrors
        // the change on the button and logs オン.
        this.cachePrefs.setIsSlopeSelected(true);
        this.slopeButton.setSelected(true);
        this.app.trackEvent("しらべる画面", "log_しらべる画面_スロープ", "オン");
    }

    /**
     * スロープの確認ダイアログで「いいえ」を押した時に呼ばれるメソッド
     */
    @Override
    public void onSlopeConfirmDialogFragmentNegativeButton() {

    }
}
