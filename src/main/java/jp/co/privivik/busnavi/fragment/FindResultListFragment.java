/*
 * Shows the route search results for one saved query, loaded by id, and lets the user change the
 * search and run it again. onViewCreated loads the Query, fills the condition header and the
 * option switches, and starts the first search with showDialog followed by readySyncRoute.
 * readySyncRoute settles location permission and the last known location, then syncRoute sends the
 * query to the web API. The response either fills routeDatas, which the adapter shows, or picks an
 * error view through foundList. Every later change (swapping ends, date and time, filter removal,
 * bottom-sheet switches, retry, update, swipe) edits the shared query in place and repeats that
 * same show-dialog-then-sync sequence, guarded by progressDialog.isShowing().
 */
package jp.co.privivik.busnavi.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.common.collect.Lists;
import com.google.gson.stream.MalformedJsonException;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.FindResultDetailActivity;
import jp.co.privivik.busnavi.FindResultTransferListActivity;
import jp.co.privivik.busnavi.InformationActivity;
import jp.co.privivik.busnavi.MainActivity;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.BusStop;
import jp.co.privivik.busnavi.db.Hyochu;
import jp.co.privivik.busnavi.db.Place;
import jp.co.privivik.busnavi.db.Query;
import jp.co.privivik.busnavi.db.QueryDao;
import jp.co.privivik.busnavi.db.operator.FavoriteOperator;
import jp.co.privivik.busnavi.db.operator.HyochuOperator;
import jp.co.privivik.busnavi.db.operator.PlaceOperator;
import jp.co.privivik.busnavi.db.operator.QueryOperator;
import jp.co.privivik.busnavi.db.pref.CachePrefs;
import jp.co.privivik.busnavi.db.pref.DebugPrefs;
import jp.co.privivik.busnavi.db.pref.InformationPrefs;
import jp.co.privivik.busnavi.dialog.SlopeConfirmDialogFragment;
import jp.co.privivik.busnavi.fragment.dto.FindResultListItem;
import jp.co.privivik.busnavi.util.CriticalAnnounceResponseUtil;
import jp.co.privivik.busnavi.util.DateUtil;
import jp.co.privivik.busnavi.util.ExAppUseUtil;
import jp.co.privivik.busnavi.util.LOG;
import jp.co.privivik.busnavi.util.LifecycleUtil;
import jp.co.privivik.busnavi.util.LocationUtil;
import jp.co.privivik.busnavi.util.NIWebAPIType;
import jp.co.privivik.busnavi.util.ResultType;
import jp.co.privivik.busnavi.util.RoutesResponceUtil;
import jp.co.privivik.busnavi.util.SearchlistResponseUtil;
import jp.co.privivik.busnavi.view.FindResultItemListView;
import jp.co.privivik.busnavi.view.PreventDoubleClickListener;
import jp.co.privivik.busnavi.view.PreventOnItemDoubleClickListener;
import jp.co.privivik.busnavi.webapi.Info;
import jp.co.privivik.busnavi.webapi.NIWebAPIService;
import jp.co.privivik.busnavi.webapi.RoutesResponce;
import jp.co.privivik.busnavi.webapi.SearchlistResponse;
import jp.co.privivik.busnavi.webapi.SearchlistResponse.OperateType;

import org.apache.commons.collections.CollectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the date-time picker and slope-confirm listener interfaces, so those dialogs call
 * back into this fragment to apply a new time or to undo the slope switch.
 */
public class FindResultListFragment extends Fragment implements DateTimePickerFragment.OnSelectDateTimeListener, SlopeConfirmDialogFragment.SlopeConfirmDialogFragmentListener {

    /**
     * Fragment initialize parameters
     */
    private static final String ARG_QUERY_ID = "queryId";

    /**
     * Result view codes read by foundList; the callbackSearchRoute* methods pass the matching
     * literals 1 to 5.
     */
    private static final int RESULT_VIEW_TYPE_LIST = 1;
    private static final int RESULT_VIEW_TYPE_ZERO = 2;
    private static final int RESULT_VIEW_TYPE_HTTP_ERROR = 3;
    private static final int RESULT_VIEW_TYPE_ERROR = 4;
    private static final int RESULT_VIEW_TYPE_INVALID_ERROR = 5;
    /**
     * Full height of the common announcement area, taken from the first layout pass that reports a
     * positive height; 0 means not measured yet. It caps how far scrollCommonAnnounces can grow
     * the area again.
     */
    private int commonAnnouncesMaxHeight = 0;
    /**
     * Raw Y of the last touch point the gesture detector accepted, shared by onDown and onScroll.
     */
    private float scrollpointY = 0;
    /**
     * Operate types offered by the "other normal" switch, keyed by operate code. onViewCreated
     * clears it and puts a single entry under "2"; updateSearchCondition turns its values into the
     * query's operate-type JSON.
     */
    private Map<String, SearchlistResponse.OperateType> searchList = new HashMap<>();
    private LinearLayout commonAnnounces;
    private LinearLayout commonAnnounceTitle;
    private FindResultAdapter adapter;


    /**
     * Find result view
     */
    View headerLayout;
    /**
     * View references bound in onCreateView. They are null before that, which is why
     * updateFilterConditionText and foundList check them.
     */
    ListView listView;
    LinearLayout notFoundView;
    TextView conditionNow;
    TextView conditionDate;
    TextView conditionTime;
    TextView conditionFrom;
    TextView conditionTo;
    TextView filterConditionText;
    TextView searchConditionText;
    TextView doneSelectCondition;
    ImageView errorImageView;
    TextView errorMssageView;
    Button retryButton;
    Button updateButton;
    SwipeRefreshLayout swipeRefresh;
    View conditionFromToLayout;
    View filterConditionLayout;
    ImageButton removeFilterConditionButton;
    View searchConditionLayout;
    LinearLayout conditionDateTimeLayout;
    LinearLayout bottomSheet;
    CoordinatorLayout bottomSheetOverlay;
    Switch includesTransferSwitch;
    Switch otherNormalSwitch;
    TextView otherNormalText;
    Switch slopeSwitch;
    private View.OnTouchListener gestureListener;
    private GestureDetector gestureDetector;
    private BottomSheetBehavior behavior;
    private View criticalAnnounceView;
    private TextView criticalAnnounceText;
    private ImageView criticalAnnounceLink;

    /**
     * Params
     */
    long queryId;
    /**
     * Display names of the two ends. clickConditionFromTo swaps them together with the query's
     * places so the header labels keep matching.
     */
    private String fromName;
    private String toName;
    /**
     * Loaded from the DAO in onViewCreated and then changed in place by every condition edit;
     * syncRoute sends this same object to the API.
     */
    private Query query;
    /**
     * Parsed from the query's operate-type JSON. It is parsed again in clearOperateTypes and when
     * the zero-result sheet is built.
     */
    private SearchlistResponse.OperateType[] operateTypes;
    /**
     * Last response with code 200. The list click handler indexes getList() by row position, which
     * lines up because routeDatas is built from the same list in the same order.
     */
    private RoutesResponce routeResponce;
    /**
     * Replaced by each showDialog call, and its isShowing() is the busy flag for all user actions.
     * The first showDialog runs at the end of onViewCreated, in the same call that registers the
     * listeners, so it exists before any of them can fire.
     */
    private ProgressDialog progressDialog;

    /**
     * Backing list handed to the adapter. syncRoute clears and refills this same list, and
     * notifyDataSetChanged then redraws it.
     */
    private List<FindResultListItem> routeDatas;

    /**
     * DateTimePicker
     */
    private DatePickerFragment.Listener mListener;

    /**
     * GPS
     */
    private volatile FusedLocationProviderClient mLocationClient;
    /**
     * Set by each getLastLocation completion, and reset to null on failure. Once it is non-null,
     * readySyncRoute skips the permission flow and searches at once.
     */
    private volatile Location myLocation;
    private String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Request code for requestPermissions. onRequestPermissionsResult does not check it.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 0;

    /**
     * Registered in a field initializer, so registration happens while the fragment is being
     * created, which is early enough for the Activity Result API.
     * this.optionalLocationResultCallback is read only when a result arrives, by which time that
     * later field has been initialised.
     */
    private ActivityResultLauncher<String[]> requestLocationPermissionOptionalLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> {
                        // containsValue(true) means at least one of fine or coarse location was
                        // granted. The location callback then searches whether or not a fix is
                        // found.
                        if (result.containsValue(true)) {
                            getLastLocation(this.optionalLocationResultCallback);
                        } else {
                            /* パーミッション許可しない場合 */
                            syncRoute();
                        }
                    });



    /**
     * Tools
     */
    AppImpl app;
    /**
     * Helpers obtained as singletons in onCreate and shared by every method below.
     */
    CachePrefs cachePrefs;
    InformationPrefs informationPrefs;
    DebugPrefs debugPrefs;
    QueryOperator queryOperator;
    HyochuOperator hyochuOperator;
    PlaceOperator placeOperator;
    FavoriteOperator favoriteFinder;

    /**
     * Used only by getLastLocation, to check that a GPS or network provider is on before asking
     * for a fix.
     */
    LocationManager locationManager;

    /**
     * FavoriteOption Menu Item
     */
    private MenuItem favoriteItem;

    /**
     * Reads the switch rather than the query. A missing or unchecked switch means DIRECT, and the
     * zero-result sheet uses this to decide whether to offer a search with transfers.
     */
    private Integer getResultType() {
        return includesTransferSwitch != null && includesTransferSwitch.isChecked() ? ResultType.TRANSFER : ResultType.DIRECT;
    }

    /**
     * The id goes into the arguments Bundle so it survives recreation. onCreate reads it back with
     * no null check, so this factory is the expected way to build the fragment.
     */
    public static FindResultListFragment newInstance(long queryId) {
        FindResultListFragment f = new FindResultListFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_QUERY_ID, queryId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here; a fragment built without newInstance would fail on
        // this line.
        this.queryId = getArguments().getLong(ARG_QUERY_ID);

        Context ctx = requireContext();

        // The service is fetched once and reused for every provider check.
        locationManager = (LocationManager) ctx.getSystemService(Activity.LOCATION_SERVICE);

        app = AppImpl.getInstance();
        cachePrefs = CachePrefs.getInstance(ctx);
        informationPrefs = InformationPrefs.getInstance(ctx);
        queryOperator = QueryOperator.getInstance();
        hyochuOperator = HyochuOperator.getInstance();
        placeOperator = PlaceOperator.getInstance();
        favoriteFinder = FavoriteOperator.getInstance();
        debugPrefs = DebugPrefs.getInstance(getContext());

        /* Actionbar option item */
        setHasOptionsMenu(true);
    }

    /**
     * Only inflates and binds views. Listeners and data are set up in onViewCreated, once the view
     * exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Lets inflate the view to be returned */
        View rootView = inflater.inflate(R.layout.fragment_list_findresult, container, false);

        headerLayout = rootView.findViewById(R.id.headerLayout);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        listView = (ListView) rootView.findViewById(R.id.listView);
        notFoundView = (LinearLayout) rootView.findViewById(R.id.notFoundView);
        conditionNow = (TextView) rootView.findViewById(R.id.conditionNow);
        conditionDate = (TextView) rootView.findViewById(R.id.conditionDate);
        conditionTime = (TextView) rootView.findViewById(R.id.conditionTime);
        conditionFrom = (TextView) rootView.findViewById(R.id.conditionFrom);
        conditionTo = (TextView) rootView.findViewById(R.id.conditionTo);
        errorImageView = (ImageView) rootView.findViewById(R.id.errorImageView);
        errorMssageView = (TextView) rootView.findViewById(R.id.errorMssageView);
        retryButton = (Button) rootView.findViewById(R.id.retryButton);
        filterConditionText = (TextView) rootView.findViewById(R.id.filterConditionText);
        updateButton = (Button) rootView.findViewById(R.id.updateButton);
        conditionFromToLayout = rootView.findViewById(R.id.conditionFromToLayout);
        filterConditionLayout = rootView.findViewById(R.id.filterConditionLayout);
        searchConditionLayout = rootView.findViewById(R.id.searchConditionLayout);
        searchConditionText = (TextView) rootView.findViewById(R.id.searchConditionText);
        conditionDateTimeLayout = (LinearLayout) rootView.findViewById(R.id.conditionDateTimeLayout);
        bottomSheetOverlay = (CoordinatorLayout) rootView.findViewById(R.id.bottomSheetOverlay);
        bottomSheet = (LinearLayout) rootView.findViewById(R.id.bottomSheet);
        doneSelectCondition = (TextView) rootView.findViewById(R.id.doneSelectCondition);
        includesTransferSwitch = (Switch) rootView.findViewById(R.id.includesTransferSwitch);
        otherNormalSwitch = (Switch) rootView.findViewById(R.id.otherNormalSwitch);
        otherNormalText = (TextView) rootView.findViewById(R.id.otherNormalText);
        slopeSwitch = (Switch) rootView.findViewById(R.id.slopeSwitch);
        removeFilterConditionButton = (ImageButton) rootView.findViewById(R.id.removeFilterConditionButton);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a context nothing below runs, so the screen stays empty and no search starts.
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        // The header layout must be a LinearLayout, because the two announcement headers are
        // inserted at fixed child indexes.
        LinearLayout headerLayout = (LinearLayout)this.headerLayout;

        /* ヘッダーに重要なお知らせ部を作る */
        criticalAnnounceView = View.inflate(ctx, R.layout.header_critial_announce, null);
        // Text and link views of the critical announcement band; CriticalAnnounceResponseUtil
        // fills them later in showCriticalAnnounce.
        criticalAnnounceText = criticalAnnounceView.findViewById(R.id.criticalAnnounceText);
        criticalAnnounceLink = criticalAnnounceView.findViewById(R.id.criticalAnnounceLink);
        // Hidden until showCriticalAnnounce decides whether there is anything to show.
        criticalAnnounceView.setVisibility(View.GONE);
        // The double-click guard needs a LifecycleOwner, which is this fragment; a tap opens the
        // information screen and records the stored subject.
        criticalAnnounceView.setOnClickListener(new PreventDoubleClickListener() {
            @Override
            public void doClick(View view) {
                Intent intent = InformationActivity.newIntent(requireContext());
                startActivity(intent);
                app.trackEvent("お知らせ", "log_プッシュ通知_帯タップ", informationPrefs.getSubject());
            }

            @Override
            public @NonNull LifecycleOwner getLifecycleOwner() {
                return FindResultListFragment.this;
            }
        });
        // Index 0 puts the critical band above the common announcement header, which goes in at
        // index 1.
        headerLayout.addView(criticalAnnounceView, 0);

        /* ヘッダーに全体の情報提供部を作る */
        View commonAnnounceHeaderView = View.inflate(ctx, R.layout.header_common_announce_findresult, null);
        commonAnnounceTitle = commonAnnounceHeaderView.findViewById(R.id.commonAnnounceTitle);
        commonAnnounceTitle.setVisibility(View.GONE);
        commonAnnounces = commonAnnounceHeaderView.findViewById(R.id.commonAnnounces);
        // The listener stays attached and runs on every layout, but it only writes
        // commonAnnouncesMaxHeight while that is still 0 or less, so the first real height is
        // kept. Later shrinking by scroll does not overwrite it.
        commonAnnounces.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (commonAnnouncesMaxHeight <= 0) {
                    commonAnnouncesMaxHeight = commonAnnounces.getHeight();
                }
            }
        });
        // Hidden until setCommonAnnounceInfos receives at least one announcement.
        commonAnnounces.setVisibility(View.GONE);
        headerLayout.addView(commonAnnounceHeaderView, 1);

        QueryDao dao = app.getDaoSession().getQueryDao();

        // Cleared first so the map holds exactly one entry, under "2", no matter how often the
        // view is rebuilt.
        searchList.clear();
        SearchlistResponse.OperateType searchlistCondition = SearchlistResponseUtil.getSearchlistCondition(cachePrefs);
        // The label is the Japanese operate name when LocationUtil.isJapan is true, otherwise the
        // English one.
        otherNormalText.setText(LocationUtil.isJapan(ctx) ? searchlistCondition.getOperate_name() : searchlistCondition.getOperate_name_en());
        searchList.put("2", searchlistCondition);

        /* Set query data */
        this.query = dao.load(queryId);
        // dao.load must find a row for queryId, because the query is dereferenced straight away.
        this.fromName = PlaceOperator.getName(getActivity(), query.getFromPlace());
        this.toName = PlaceOperator.getName(getActivity(), query.getToPlace());

        /* Set operateType for favorite item */
        this.operateTypes = OperateType.fromJson(query.getOperateTypes());

        // Fills the time, place and filter header from the loaded query before the switches are
        // set.
        refreshCondition();

        // The transfer switch and the app-wide flag follow the query's stored result type. The
        // switch is only set to true here; otherwise it keeps its layout default.
        if (ResultType.TRANSFER.equals(query.getResultType())) {
            /* 乗換あり */
            app.setIncludesTransfer(true);
            includesTransferSwitch.setChecked(true);
        } else {
            app.setIncludesTransfer(false);
        }

        // The other-normal state starts false and becomes true only if the stored operate types
        // contain an entry with code "2", the same key used in searchList.
        app.setOtherNormal(false);
        if (operateTypes != null && operateTypes.length > 0) {
            for (OperateType ot : operateTypes) {
                if ("2".equals(ot.getOperate_cd())) {
                    otherNormalSwitch.setChecked(true);
                    app.setOtherNormal(true);
                    break;
                }
            }
        }

        // The slope option comes from preferences, not from the query; updateSearchCondition also
        // writes it only to preferences.
        slopeSwitch.setChecked(cachePrefs.getIsSlopeSelected());
        // Runs after all three switches are set, so the summary text matches them.
        updateSearchConditionText();

        /* Set list view */
        routeDatas = Lists.newArrayList();
        // The adapter shares routeDatas, so refilling that list and calling notifyDataSetChanged
        // is enough to redraw it.
        adapter = new FindResultAdapter(getActivity(), routeDatas);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);

        // チェックと全体コールバック（二重にならないように）
        listView.setOnItemClickListener(new PreventOnItemDoubleClickListener() {
            @Override
            public void doItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Ignores taps while a search is running, because routeResponce may be replaced
                // mid-way.
                if (progressDialog.isShowing()) {
                    return;     // 既に進行中
                }

                FindResultListItem item = (FindResultListItem)parent.getItemAtPosition(position);

                // A route with at least one transfer opens the transfer list, which gets the raw
                // route JSON at the same position. A direct route opens the detail screen with its
                // first leg. Both get the response time.
                if (0 < item.getTransferCount()) {
                    // 乗換あり
                    // 乗換順路一覧へ
                    Intent intent = FindResultTransferListActivity.newIntent(
                            requireContext(),
                            FindResultListFragment.this.query,
                            FindResultListFragment.this.routeResponce.getList().get(position),
                            FindResultListFragment.this.routeResponce.getTime()
                    );
                    startActivity(intent);
                } else {
                    // 乗換なし
                    // 乗換順路詳細へ
                    Intent intent = FindResultDetailActivity.newIntent(
                            requireContext(),
                            FindResultListFragment.this.query,
                            item.getFirst(),
                            FindResultListFragment.this.routeResponce.getTime());
                    startActivity(intent);
                }
            }
            @Override
            public @NonNull LifecycleOwner getLifecycleOwner() {
                return FindResultListFragment.this;
            }
        });


        // The touch listener passes every event to the detector and returns its result. onScroll
        // returns false, so the ListView still scrolls normally.
        gestureDetector = new GestureDetector(ctx, new FindResultListGestureDetector());
        gestureListener = (v, event) -> gestureDetector.onTouchEvent(event);
        listView.setOnTouchListener(gestureListener);

        /* Bottom Sheet */
        behavior = BottomSheetBehavior.from(bottomSheet);
        // The sheet starts hidden; toggleBottomSheet switches it between hidden and collapsed.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        swipeRefresh.setColorSchemeResources(
                R.color.backgroundHighlight,
                R.color.primary,
                R.color.backgroundHighlight,
                R.color.primary
        );

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe during a search is ignored. The spinner is cleared only by
                // dismissDialog, which sets refreshing to false.
                if (progressDialog.isShowing()) {
                    return;     // 既に実行中
                }
                app.trackEvent("検索結果画面", "log_検索結果一覧画面_リロード", queryOperator.getNameFromTo(query) + " " + queryOperator.getConditionText(query));

                showDialog();
                readySyncRoute();
            }
        });

        /* Date condition layout */
        conditionDateTimeLayout.setOnClickListener(new PreventDoubleClickListener() {
            @Override
            public void doClick(View view) {
                clickConditionDateTimeLayout();
            }
            @Override
            public @NonNull LifecycleOwner getLifecycleOwner() {
                return FindResultListFragment.this;
            }
        });

        // The first search. showDialog comes first so that the busy checks in the handlers below
        // are already in force.
        showDialog();
        readySyncRoute();
        showCriticalAnnounce(); /* 重要なお知らせ部を更新 */

        // These listeners are attached last. The setChecked calls above therefore do not trigger
        // tracking events or the slope confirmation.
        conditionFromToLayout.setOnClickListener(view1 -> clickConditionFromTo());
        removeFilterConditionButton.setOnClickListener(view1 -> clickRemoveFilterCondition());
        searchConditionLayout.setOnClickListener(view1 -> clickSearchCondition());
        retryButton.setOnClickListener(view1 -> retry());
        bottomSheetOverlay.setOnClickListener(view1 -> clickBottomSheet());
        doneSelectCondition.setOnClickListener(view1 -> clickDoneSelectCondition());
        includesTransferSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> checkedChangeIncludesTransfer());
        otherNormalSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> checkedChangeOtherNormal());
        slopeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> checkedChangeSlope());
        updateButton.setOnClickListener(view1 -> clickUpdate());
    }

    /**
     * Updates the header in a fixed order: time label, then place names, then filter text. It
     * writes nothing to the query.
     */
    private void refreshCondition() {
        refreshConditionTime();
        refreshConditionLocation();
        updateFilterConditionText();
    }

    /**
     * A null timeSince means "now": it stores -1 as the selected date in preferences and shows
     * only the now label. Otherwise it stores the date in milliseconds and shows date and time.
     * The time label checks first-bus mode, then last-bus mode, then arrival flag, and falls back
     * to departure; only the last two include the formatted time. The time mode and stime flag go
     * to preferences in both branches.
     */
    private void refreshConditionTime() {
        /* Set time since */
        Date date = query.getTimeSince();

        if (date == null) {
            cachePrefs.setCurrentSelectedDate(-1);
            this.conditionNow.setVisibility(View.VISIBLE);
            this.conditionDate.setVisibility(View.GONE);
            this.conditionTime.setVisibility(View.GONE);
        } else {
            cachePrefs.setCurrentSelectedDate(date.getTime());
            this.conditionNow.setVisibility(View.GONE);
            this.conditionDate.setVisibility(View.VISIBLE);
            this.conditionTime.setVisibility(View.VISIBLE);

            String dateTime = DateUtil.format(date, DateUtil.FormatType.Time);

            /* Set date and time */
            this.conditionDate.setText(DateUtil.format(date, DateUtil.FormatType.Date));
            if (NIWebAPIType.JKN_FIRSTLAST_FIRST.equals(query.getTimeMode())) {
                this.conditionTime.setText(R.string.Key_ButtonTitle_DateAndTime_FirstMode);
            } else if (NIWebAPIType.JKN_FIRSTLAST_LAST.equals(query.getTimeMode())) {
                this.conditionTime.setText(R.string.Key_ButtonTitle_DateAndTime_LastMode);
            } else if (NIWebAPIType.STIME_FLG_ARRIVAL.equals(query.getStimeFlg())) {
                this.conditionTime.setText(getString(R.string.Key_ButtonTitle_DateAndTime_ArrivalMode_Choice_Short, dateTime));
            } else {
                this.conditionTime.setText(getString(R.string.Key_ButtonTitle_DateAndTime_DepartureMode_Choice_Short, dateTime));
            }
        }
        cachePrefs.setCurrentTimeMode(query.getTimeMode());
        cachePrefs.setCurrentStimeFlg(query.getStimeFlg());
    }

    /**
     * Uses the cached fromName and toName, so callers must update those fields before calling
     * this.
     */
    private void refreshConditionLocation() {
        /* Set condition tool bars */
        this.conditionFrom.setText(fromName);
        this.conditionTo.setText(toName);
    }

    /**
     * Records the screen view each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        app.trackScreen(getActivity(), FindResultListFragment.class);
    }

    /**
     * Refreshes the star icon every time the fragment resumes. Before the menu exists favoriteItem
     * is null and the call does nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateFavoriteButton();
    }

    /**
     * Keeps a reference to the favorite item so updateFavoriteButton can swap its icon after
     * searches and saves.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.findresult, menu);
        this.favoriteItem = menu.findItem(R.id.action_favorite);

        updateFavoriteButton();

        menu.findItem(R.id.action_favorite).setVisible(true);
        menu.findItem(R.id.action_share).setVisible(true);
    }


    /**
     * Handles only favorite and share; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.action_favorite) {
            onActionFavorite();
            return true;
        }
        if (itemId == R.id.action_share) {
            onActionShare();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * action bar menu favorite
     */
    private void onActionFavorite() {

        // requireContext throws if the fragment is detached when the menu item or the suggestion
        // dialog triggers this.
        Context ctx = requireContext();

        app.trackEvent("検索結果画面", "log_検索結果一覧画面_アクションボタン", "");
        app.trackEvent("検索結果画面", "log_検索結果一覧画面_一覧からいつもの保存", queryOperator.getNameFromTo(query) + " " + queryOperator.getConditionText(query));


        // favQuery is the normalised favorite form of the current query. rtnQuery is its Rightnow
        // variant, or null when favQuery already is Rightnow.
        Query favQuery = this.queryOperator.getQueryForFavorite(this.query);
        Query rtnQuery = QueryOperator.isRightnow(favQuery) ? null: this.queryOperator.generateRightnow(favQuery);

        // Despite their names, add1 and add2 are true when that query is already saved. add2 is
        // also true when there is no variant at all.
        boolean add1 = this.favoriteFinder.exist(favQuery);
        boolean add2 = rtnQuery == null || this.favoriteFinder.exist(rtnQuery);

        // The list collects the candidates not yet saved. Both saved gives a toast and stops. Only
        // favQuery unsaved with no variant saves it directly. Any other mix opens the chooser
        // sheet, even with a single row; for example, favQuery saved and the variant unsaved gives
        // a one-row sheet.
        List<QueryItem> list = new ArrayList<>();
        if (!add1) {
            list.add(new QueryItem(favQuery));
        }
        if (!add2) {
            list.add(new QueryItem(rtnQuery));
        }
        if (list.isEmpty()) {
            Toast.makeText(ctx, getString(R.string.Key_ProgressHUD_Msg_AlreadySaved), Toast.LENGTH_SHORT).show();
            return;
        }
        else if (list.size() == 1 && rtnQuery == null) {
            this.favoriteFinder.create(favQuery);

            updateFavoriteButton();
            Toast.makeText(ctx, getString(R.string.Key_ProgressHUD_Msg_Saved), Toast.LENGTH_SHORT).show();
            return;
        }

        LinearLayout busStopListDialog = (LinearLayout) View.inflate(ctx, R.layout.view_choose_busstop, null);
        TextView dialogTitle =  (TextView) busStopListDialog.findViewById(R.id.view_choose_busstop_header);
        dialogTitle.setText(getString(R.string.Key_Add_Favorite_With_Time));
        ListView busStopList = (ListView) busStopListDialog.findViewById(R.id.view_choose_busstop_list);
        busStopList.setDividerHeight(0);

        BottomSheetDialog favoriteDialog = new BottomSheetDialog(ctx);
        favoriteDialog.setContentView(busStopListDialog);

        // ArrayAdapter labels each row with QueryItem.toString, which asks queryOperator for the
        // favorite description.
        ArrayAdapter<QueryItem> adapter = new ArrayAdapter<>(ctx, R.layout.view_choose_busstop_item, list);
        busStopList.setAdapter(adapter);
        busStopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The sheet closes before saving. The context is fetched again because the tap can
                // arrive after the fragment has detached.
                favoriteDialog.dismiss();

                // コンテキストの取り直し
                Context ctx = getContext();
                if (ctx == null) {
                    return;
                }

                // Guards against a position outside the candidate list before indexing it.
                if (position < 0 || list.size() <= position) {
                    return;
                }

                QueryItem item = list.get(position);
                favoriteFinder.create(item.getQuery());
                updateFavoriteButton();
                Toast.makeText(ctx, getString(R.string.Key_ProgressHUD_Msg_Saved), Toast.LENGTH_SHORT).show();
            }
        });
        favoriteDialog.show();
    }

    /**
     * Shares a text message with a link that encodes both ends through getQueryFromPlace and their
     * display names, through the system chooser.
     */
    private void onActionShare() {

        FragmentActivity act = requireActivity();
        app.trackEvent("検索結果画面", "log_検索結果一覧画面_アクションボタン", "");
        app.trackEvent("検索結果画面", "log_検索結果一覧画面_検索条件をシェア", queryOperator.getNameFromTo(query) + " " + queryOperator.getConditionText(query));

        Place from = query.getFromPlace();
        Place to = query.getToPlace();
        String queryStr = "https://share.example/bus/app/?from=" + getQueryFromPlace(from) + "&to=" + getQueryFromPlace(to);

        // These locals shadow the fields and are recomputed from the current query, so a swap made
        // earlier is reflected.
        String fromName = PlaceOperator.getName(act, from);
        String toName = PlaceOperator.getName(act, to);
        String sentence = getString(R.string.Key_Copy_Query, fromName, toName, queryStr);

        ShareCompat.IntentBuilder.from(act)
                .setText(sentence)
                .setType("text/plain")
                .startChooser();
    }

    /**
     * True when at least one favorite of any kind exists; callbackSearchRoute uses it to decide
     * whether to suggest saving.
     */
    private boolean isExistAnyFavorite() {
        return this.favoriteFinder != null && 0 < this.favoriteFinder.getFavorites().size();
    }

    /**
     * True only when the normalised form of the current query is itself already saved; this drives
     * the star icon.
     */
    private boolean isExistFavorite() {
        return this.favoriteFinder != null && this.favoriteFinder.exist(this.queryOperator.getQueryForFavorite(this.query));
    }


    /**
     * Filled star when the current query is a favorite, outline otherwise. It does nothing until
     * the options menu has been created.
     */
    private void updateFavoriteButton() {
        if (this.favoriteItem != null) {
            this.favoriteItem.setIcon(isExistFavorite() ? R.drawable.ic_star_24dp : R.drawable.ic_star_border_24dp);
        }
    }

    /**
     * Delegates to the util, which decides visibility and text of the band from the stored
     * information preferences.
     */
    public void showCriticalAnnounce() {
        CriticalAnnounceResponseUtil.showCriticalAnnouce(criticalAnnounceView, informationPrefs);
    }

    /**
     * Swaps both ends and searches again. The query's places, the cached place ids in preferences
     * and the display names are all swapped before refreshCondition, so the header and the request
     * agree.
     */
    void clickConditionFromTo() {
        if (progressDialog.isShowing()) {
            return;     // 既に実行中
        }

        // Set from and to place
        Place tmpPlace = query.getFromPlace();
        query.setFromPlace(query.getToPlace());
        query.setToPlace(tmpPlace);

        app.trackEvent("検索結果画面", "log_検索結果一覧画面_乗り降りの入れ替え", queryOperator.getNameFromTo(query) + " " + queryOperator.getConditionText(query));

        cachePrefs.setCurrentFromPlaceId(query.getFromPlaceId());
        cachePrefs.setCurrentToPlaceId(query.getToPlaceId());

        // Set from and to text
        String tmpName = fromName;
        fromName = toName;
        toName = tmpName;

        app.trackEvent("検索結果画面", "log_検索結果一覧画面_リロード", queryOperator.getNameFromTo(query) + " " + queryOperator.getConditionText(query));

        showDialog();
        refreshCondition();

        readySyncRoute();
    }

    /**
     * Picker callback. While a search is running the chosen date and modes are dropped, not
     * queued.
     */
    @Override
    public void onSelectDateTime(Date date, int timeMode, int stimeFlg) {
        if (progressDialog.isShowing()) {
            return;     // 既に実行中
        }

        // Set time since
        query.setTimeSince(date);
        query.setTimeMode(timeMode);
        query.setStimeFlg(stimeFlg);

        app.trackEvent("検索結果画面", "log_検索結果一覧画面_リロード", queryOperator.getNameFromTo(query) + " " + queryOperator.getConditionText(query));

        refreshCondition();

        showDialog();
        readySyncRoute();
    }

    /**
     * The host activity must implement DatePickerFragment.Listener; otherwise this cast throws
     * ClassCastException on attach.
     */
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        mListener = (DatePickerFragment.Listener) activity;
    }

    /**
     * Looks through the activity's fragments so that a second tap while a picker is open does not
     * stack another one.
     */
    private void clickConditionDateTimeLayout() {
        FragmentActivity act = requireActivity();
        FragmentManager fm = act.getSupportFragmentManager();
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof DateTimePickerFragment) {
                /* If already open date and time picker dialog, the dialog is be ignored */
                return;
            }
        }

        DateTimePickerFragment dialog = new DateTimePickerFragment();
        dialog.setOnSelectDateTimeListener(this);
        // Seeds the picker with the query's current time, mode and flag, so it opens on what the
        // header shows.
        dialog.setCurrentDate(query.getTimeSince(), query.getTimeMode(), query.getStimeFlg());
        dialog.show(fm, "datetime");

        // Passes the new picker to the host activity as well, when a listener was captured on
        // attach.
        if (this.mListener != null) {
            this.mListener.onSetDateTimePicker(dialog);
        }
    }

    /**
     * Closes the progress dialog and stops the swipe spinner, so neither stays on screen without
     * this fragment's view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissDialog();
    }

    /**
     * True when either end is the user's current location; then a location fix is required rather
     * than optional.
     */
    private boolean isLocationSearchEnabled() {
        return PlaceOperator.isYourLocation(query.getFromPlace()) || PlaceOperator.isYourLocation(query.getToPlace()) ;
    }
    /**
     * Stamps the update button with the current time. If myLocation is unknown, it runs the
     * required-location flow when an end is "your location" and the optional flow otherwise. With
     * a location already known it searches at once.
     */
    private void readySyncRoute() {

        final String timeStr = DateUtil.format(DateUtil.nowCalendar(), DateUtil.FormatType.Time);
        this.updateButton.setText(getString(R.string.AtTime, timeStr));

        if (this.myLocation == null) {
            /* Adjust location permission */
            if (isLocationSearchEnabled()) {
                requestLocationPermissionAndSyncRouteWithLocation();
            } else {
                requestLocationPermissionAndSyncRoute();
            }
        } else {
            syncRoute();
        }
    }

    /**
     * Required-location path. With permission granted, a fix leads to syncRoute and no fix leads
     * to failedGps. If a rationale should be shown it goes to needGps. Otherwise it asks the
     * system, and the answer arrives in onRequestPermissionsResult.
     */
    private void requestLocationPermissionAndSyncRouteWithLocation() {

        Context ctx = requireContext();
        final int fine1 = PermissionChecker.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION);
        final int fine2 = PermissionChecker.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION);
        final boolean showRequest1 = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
        final boolean showRequest2 = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION);

        if (fine1 == PermissionChecker.PERMISSION_GRANTED || fine2 == PermissionChecker.PERMISSION_GRANTED) {
            /* Enable location */
            getLastLocation(new LocationResultCallback() {
                @Override
                public void onSuccess() {
                    syncRoute();
                }

                @Override
                public void onFailed() {
                    failedGps();
                }
            });
        } else if (showRequest1 || showRequest2) {
            /* User denied the access phone state */
            needGps();
        } else {
            /* Request permissions */
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Optional-location path. Every outcome ends in a search, with or without a location. API 23
     * and above uses the result launcher; older versions use requestPermissions and
     * onRequestPermissionsResult.
     */
    private void requestLocationPermissionAndSyncRoute() {

        Context ctx = requireContext();

        final boolean showRequest1;
        final boolean showRequest2;

        if (Build.VERSION.SDK_INT >= 23) {
            final int fine = ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION);
            final int coarse = ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION);
            showRequest1 = ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
            showRequest2 = ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);

            if (fine == PackageManager.PERMISSION_GRANTED || coarse == PackageManager.PERMISSION_GRANTED) {
                /* Enable location */
                getLastLocation(optionalLocationResultCallback);
            } else if (showRequest1 || showRequest2) {
                /* User denied the access phone state */
                optionalGps();
            } else {
                requestLocationPermissionOptionalLauncher.launch(locationPermissions);
            }
        } else {
            final int fine = PermissionChecker.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION);
            final int coarse = PermissionChecker.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION);

            showRequest1 = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
            showRequest2 = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION);

            if (fine == PermissionChecker.PERMISSION_GRANTED || coarse == PermissionChecker.PERMISSION_GRANTED) {
                /* Enable location */
                getLastLocation(optionalLocationResultCallback);
            } else if (showRequest1 || showRequest2) {
                /* User denied the access phone state */
                optionalGps();
            } else {
                requestPermissions(locationPermissions, LOCATION_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Ignores the request code and the grant results: it marks permission as asked and just tries
     * for a location. getLastLocation checks the permissions again, so a denial ends in onFailed.
     * A required location then leads to failedGps; otherwise the search runs anyway.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        cachePrefs.setLocationPermissionAsked(true);

        if(isLocationSearchEnabled()) {

            getLastLocation(new LocationResultCallback() {
                @Override
                public void onSuccess() {
                    syncRoute();
                }

                @Override
                public void onFailed() {
                    failedGps();
                }
            });
        } else {
            getLastLocation(new LocationResultCallback() {
                @Override
                public void onSuccess() {
                    syncRoute();
                }

                @Override
                public void onFailed() {
                    syncRoute();
                }
            });
        }
    }


    /**
     * Fails at once through onFailed unless a GPS or network provider is enabled and fine or
     * coarse permission is held. Otherwise it asks the fused client for its last known location. A
     * successful task with a null result, meaning no cached fix, is treated as a failure.
     * myLocation is overwritten on every completion, so a failure clears an earlier fix.
     */
    void getLastLocation(LocationResultCallback callback) {

        Context ctx = requireContext();

        // PackageManager.PERMISSION_GRANTED と等しい
        if ((locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) && ((ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == 0) || (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == 0))) {

            // The client is stored in the field and also read into a local, so the listeners below
            // use the client this call created.
            mLocationClient = LocationServices.getFusedLocationProviderClient(ctx);

            FusedLocationProviderClient locationClient = mLocationClient;
            locationClient.getLastLocation()
                    .addOnCompleteListener(task -> {
                        myLocation = task.isSuccessful() ? task.getResult() : null;
                        if (task.isSuccessful() && myLocation != null) {
                            callback.onSuccess();
                        } else {
                            callback.onFailed();
                        }
                    })
                    .addOnFailureListener(e -> callback.onFailed());
        } else {
            callback.onFailed();
        }
    }

    /**
     * Shared callback for the optional flow: the search runs whether or not a location was found.
     */
    private LocationResultCallback optionalLocationResultCallback = new LocationResultCallback() {
        @Override
        public void onSuccess() {
            syncRoute();
        }
        @Override
        public void onFailed() {
            syncRoute();
        }
    };

    /**
     * Explains why location helps. "Next" asks for permission again, through the launcher on API
     * 23 and above. Dismissing the dialog searches without a location.
     */
    void optionalGps() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.Key_Alert_Title_Location_Permission_Request_Optional).setMessage(R.string.Key_Alert_Message_Location_Permission_Request_Optional).setPositiveButton(R.string.Key_ButtonTitle_Next, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= 23) {
                    requestLocationPermissionOptionalLauncher.launch(locationPermissions);
                } else {
                    requestPermissions(locationPermissions, 0);
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                syncRoute();
            }
        }).create().show();
    }

    /**
     * Explains that location is needed. "Next" asks for permission again; dismissing the dialog
     * gives up through failedGps.
     */
    void needGps() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Key_Alert_Title_Location_Permission_Request)
                .setMessage(R.string.Key_Alert_Message_Location_Permission_Request)
                .setPositiveButton(R.string.Key_ButtonTitle_Next, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        failedGps();
                    }
                }).create().show();
    }

    /**
     * Stops the spinner and offers two ways out: open the map screen, or go back to the main
     * screen (cancel button or dismissal). The fragment does not search.
     */
    void failedGps() {
        updateFavoriteButton();
        dismissDialog();
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.failed_gps_title)
                .setMessage(R.string.failed_gps_text)
                .setPositiveButton(R.string.failed_gps_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = MainActivity.newIntentOpenMap(requireContext());
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.failed_gps_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backToMain();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        backToMain();
                    }
                })
                .create().show();
    }

    private void backToMain() {
        Intent intent = MainActivity.newIntent(requireContext());
        startActivity(intent);
    }

    /**
     * Request and load route list data
     */
    void syncRoute() {

        // May be null if the fragment has detached; it is passed on to LocationUtil for the
        // language and the region check.
        Context ctx = getContext();

        // Fills in coordinates for any "your location" end that still holds 0,0 before the query
        // is sent.
        this.query.setFromPlace(getLatLng(this.query.getFromPlace()));
        this.query.setToPlace(getLatLng(this.query.getToPlace()));

        // Asynchronous request. Retrofit on Android delivers these callbacks on the main thread,
        // so they can touch views directly.
        NIWebAPIService.searchRoute(debugPrefs.getApiDebugMode(), cachePrefs, LocationUtil.lang(ctx), this.query).enqueue(new Callback<RoutesResponce>() {
            @Override
            public void onResponse(Call<RoutesResponce> call, Response<RoutesResponce> response) {
                // Drops the response if the fragment is no longer in a usable state, before any
                // view is touched.
                if (LifecycleUtil.isInvalid(FindResultListFragment.this)) {
                    return;
                }

                RoutesResponce res = response.body();
                RoutesResponce.dump(res);

                // The zero-result check comes before the 200 check, so a 200 with a null or empty
                // list counts as zero results. A 404 body does too. A null body or any other code
                // is a generic error.
                if (res != null && (res.getResponse() == 404 || res.getList() == null || res.getList().isEmpty())) {
                    // 検索結果0（ルートが見つからないとき）
                    commonAnnounceTitle.setVisibility(View.GONE);
                    commonAnnounces.setVisibility(View.GONE);
                    commonAnnounces.removeAllViews();
                    callbackSearchRouteZeroError();
                } else if (res != null && res.getResponse() == 200) {
                    // 200 なので中身よし
                    routeResponce = res;
                    // routeResponce and routeDatas are replaced together, which keeps row
                    // positions matching the response list the click handler reads.
                    routeDatas.clear();
                    // Announcements common to the routes are pulled out once and shown in the
                    // header. Each row gets the announcements from its own info list, selected
                    // against that common list.
                    List<Info> commonAnnounce = RoutesResponceUtil.getCommonAnnounce(res.getList());

                    final boolean isJapan = LocationUtil.isJapan(ctx);

                    for (RoutesResponce.RouteJson json : res.getList()) {
                        List<Info> specifitAnnounces = RoutesResponceUtil.getSpecificAnnounce(commonAnnounce, json.getList_info());
                        // myLocation is passed to every item, so rows can use the device location
                        // when one is known.
                        routeDatas.add(FindResultListItem.createInstance(json, specifitAnnounces, isJapan, myLocation));
                    }
                    // The header is rebuilt before callbackSearchRoute shows the list and closes
                    // the dialog.
                    setCommonAnnounceInfos(commonAnnounce);
                    callbackSearchRoute();
                } else {
                    callbackSearchRouteError();
                }
            }

            @Override
            public void onFailure(Call<RoutesResponce> call, Throwable t) {
                // The common announcement area is cleared for every network failure. Then the
                // throwable picks the view: unknown host gives the connection error (3), malformed
                // JSON the invalid-response error (5), anything else the generic error (4).
                t.printStackTrace();
                commonAnnounceTitle.setVisibility(View.GONE);
                commonAnnounces.setVisibility(View.GONE);
                commonAnnounces.removeAllViews();
                if (LifecycleUtil.isInvalid(FindResultListFragment.this)) {
                    return;
                }

                if (t instanceof UnknownHostException) {
                    callbackSearchRouteHttpError();
                } else if (t instanceof MalformedJsonException) {
                    callbackSearchRouteInvalidError();
                } else {
                    callbackSearchRouteError();
                }
            }
        });
    }

    /**
     * dy is positive when the finger moves up. The new height is the current height minus dy, kept
     * between 0 and the measured maximum. For example, with height 120 and maximum 120, dy 30
     * gives 90; then dy -50 gives 140, which is capped at 120; dy 200 gives a negative value,
     * which becomes 0.
     */
    void scrollCommonAnnounces(int dy) {
        int free = this.commonAnnounces.getHeight();

        if ((free - dy) < 0) {
            free = 0;
        } else if (this.commonAnnouncesMaxHeight < (free - dy)) {
            free = this.commonAnnouncesMaxHeight;
        } else {
            free = free - dy;
        }

        // New layout params keep the current width and set only the height.
        this.commonAnnounces.setLayoutParams(new LinearLayout.LayoutParams(this.commonAnnounces.getWidth(), free));
    }


    /**
     * Always removes the old views first. With an empty or null list, the area stays empty but its
     * visibility is left as it was.
     */
    private void setCommonAnnounceInfos(List<Info> infos) {

        // ゼロ件の場合のクリア
        commonAnnounces.removeAllViews();

        if (CollectionUtils.isNotEmpty(infos)) {
            commonAnnounces.setVisibility(View.VISIBLE);
            commonAnnounceTitle.setVisibility(View.VISIBLE);

            for (Info info : infos) {
                Context ctx = getContext();
                // Stops adding views if the fragment detaches during the loop.
                if (ctx == null) {
                    return;
                }
                View vw = RoutesResponceUtil.getCommonAnnounceInfoView(ctx, info);
                commonAnnounces.addView(vw);
            }
        }
    }

    /**
     * Only a via place contributes to the filter text; a null via id counts as 0, meaning no
     * filter. This method can show the filter layout but never hides it;
     * clickRemoveFilterCondition does that. Lines are joined with newlines.
     */
    void updateFilterConditionText() {

        if(otherNormalSwitch == null || includesTransferSwitch == null || slopeSwitch == null || filterConditionText == null) {
            return;
        }

        /* Set filter condition */
        List<String> items = new ArrayList<>();

        long viaPlaceId = query.getViaPlaceId() == null ? 0 : query.getViaPlaceId();
        if (viaPlaceId != 0) {
            filterConditionLayout.setVisibility(View.VISIBLE);
            items.add(PlaceOperator.getName(getActivity(), query.getViaPlace()));
        }

        if (!items.isEmpty()) {
            filterConditionText.setText(TextUtils.join("\n", items));
            filterConditionText.setVisibility(View.VISIBLE);
        } else {
            filterConditionText.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the via place from the query and hides the filter row directly, then refreshes only
     * the time label and searches again.
     */
    void clickRemoveFilterCondition() {
        if (progressDialog.isShowing()) {
            return;     // 重複動作でない
        }
        filterConditionLayout.setVisibility(View.GONE);
        query.setViaPlaceId(0L);        // フィルターのクリア
        query.setViaPlace(null);

        refreshConditionTime();

        showDialog();
        readySyncRoute();
    }

    /**
     * Search condition toggle to bottom sheet layout
     */
    void clickSearchCondition() {
        // The same toggle is used by the overlay tap and the done button, so closing the sheet
        // always commits the switch state.
        toggleBottomSheet();
    }

    /**
     * Resets the operate-type filter to an empty JSON array and stores the empty, comma-joined
     * list in preferences. Unchecking the switch fires its listener, which records an "off" event.
     */
    void clearOperateTypes() {
        if (progressDialog.isShowing()) {
            return;     // 既に開始されている
        }

        query.setOperateTypes("[]");
        operateTypes = OperateType.fromJson(query.getOperateTypes());
        cachePrefs.setOperateTypes(TextUtils.join(",", operateTypes));
        app.trackEvent("検索結果画面", "log_検索結果一覧画面_リロード", queryOperator.getNameFromTo(query) + " " + queryOperator.getConditionText(query));
        otherNormalSwitch.setChecked(false);
        app.setOtherNormal(false);
        updateSearchConditionText();
        updateFilterConditionText();
        showDialog();
        readySyncRoute();
    }

    /**
     * Each call builds a new ProgressDialog and replaces the reference. The isShowing guards in
     * the callers stop a second one from opening while one is visible.
     */
    private void showDialog() {
        progressDialog = ProgressDialog.show(
                getActivity(),
                null,
                getString(R.string.Key_ProgressHUD_Msg_Search)
        );
    }

    /**
     * Also stops the swipe-refresh spinner. The IllegalArgumentException that dismiss throws when
     * the dialog's window is no longer attached is caught and logged.
     */
    private void dismissDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * Success path. It may first suggest saving a favorite, then refreshes the star, redraws the
     * list, shows it and closes the progress dialog.
     */
    void callbackSearchRoute() {
        // Activity null の場合は何もしない
        if (getActivity() == null) {
            return;
        }

        // お気に入りが1件もない場合に、お気に入り追加を勧める
        if (!isExistAnyFavorite() && ResultType.DIRECT.equals(QueryOperator.getResultType(this.query))) {

            // A null via id is counted as 0, the same as in updateFilterConditionText.
            long viaPlaceId = query.getViaPlaceId() == null ? 0 : query.getViaPlaceId();
            long count = this.queryOperator.getCount(query.getFromPlaceId(), query.getToPlaceId(), viaPlaceId, ResultType.DIRECT);

            // 3,6,9,12,...のときに表示
            if (2 < count && (count % 3) == 0) {


                final Activity act = getActivity();
                if (act != null) {
                    new AlertDialog.Builder(act)
                            .setTitle(R.string.Key_Add_Favorite_Title)
                            .setMessage(R.string.Key_Add_Favorite_Text)
                            .setNegativeButton(R.string.Key_Alert_Btn_Cancel, null)
                            .setPositiveButton(R.string.Key_Add_Favorite, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onActionFavorite();
                                }
                            })
                            .create().show();
                }
            }
        }

        updateFavoriteButton();
        adapter.notifyDataSetChanged();
        foundList(1);
        dismissDialog();
    }

    /**
     * Shows the no-result view and closes the progress dialog first. It then offers alternative
     * searches in a bottom sheet, if the fragment is still attached.
     */
    void callbackSearchRouteZeroError() {
        updateFavoriteButton();
        foundList(2);
        dismissDialog();
        if (!isAdded()) {
            return;
        }
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }

        // Labels of the alternatives. The click handler compares entries by reference, which
        // matches because the list holds these exact String objects.
        String EXCHANGE = getString(R.string.Key_Alert_Btn_Search_With_Change);
        String LOCATION = getString(R.string.Key_Alert_Btn_Search_With_Location);
        String OPERATE_TYPE = getString(R.string.Key_Alert_Btn_Search_Without_Filter);
        String SLOPE = getString(R.string.Key_Alert_Btn_Search_Without_Slope);
        String CALL_TAXI = getString(R.string.Key_TaxiButton_Title);

        // Both ends must have a Place; a null BusStop means the end is a location rather than a
        // stop.
        jp.co.privivik.busnavi.db.BusStop fromBusStop = query.getFromPlace().getBusStop();
        jp.co.privivik.busnavi.db.BusStop toBusStop = query.getToPlace().getBusStop();

        final List<String> searchItemsList = new ArrayList<>();

        // Offers transfers only when they are not already on and the query is not in first-bus or
        // last-bus mode. It offers a location search when either end is a real bus stop rather
        // than a landmark, filter removal when operate types are set, and slope removal when the
        // switch is on. The taxi entry is always added.
        if (!ResultType.TRANSFER.equals(getResultType()) && !QueryOperator.isFirstOrLast(query)) {
            searchItemsList.add(EXCHANGE);
        }
        if ((fromBusStop != null && !isLandMark(fromBusStop)) || (toBusStop != null && !isLandMark(toBusStop))) {
            searchItemsList.add(LOCATION);
        }
        // Re-reads the operate types from the query, because a bottom-sheet change may have
        // altered the JSON since onViewCreated.
        operateTypes = OperateType.fromJson(query.getOperateTypes());
        if (operateTypes != null && 0 < operateTypes.length) {
            searchItemsList.add(OPERATE_TYPE);
        }
        if (slopeSwitch.isChecked()) {
            searchItemsList.add(SLOPE);
        }

        searchItemsList.add(CALL_TAXI);

        if (searchItemsList.isEmpty()) {
            return;     // 出すものがない場合は出さない
        }

        LinearLayout busStopListDialog = (LinearLayout)View.inflate(ctx, R.layout.view_choose_busstop, null);
        TextView dialogTitle = busStopListDialog.findViewById(R.id.view_choose_busstop_header);
        dialogTitle.setText(getString(R.string.Key_Alert_Title_NoResulets));
        ListView busStopList = busStopListDialog.findViewById(R.id.view_choose_busstop_list);
        busStopList.setDividerHeight(0);
        final BottomSheetDialog alertDialog = new BottomSheetDialog(ctx);
        alertDialog.setContentView(busStopListDialog);

        ArrayAdapter adapter = new ArrayAdapter<String>(ctx, R.layout.view_choose_busstop_item, searchItemsList);
        busStopList.setAdapter(adapter);
        busStopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The sheet closes before acting, and an out-of-range position is ignored.
                alertDialog.dismiss();

                if (position < 0 || searchItemsList.size() <= position) {
                    return;
                }

                if (searchItemsList.get(position) == EXCHANGE) {
                    // 乗り換えありボタンが選択された場合
                    includesTransferSwitch.setChecked(true);
                    // The switch change alone only records an event; updateSearchCondition is what
                    // writes it to the query and searches again.
                    updateSearchCondition();
                }
                if (searchItemsList.get(position) == LOCATION) {
                    // 位置から検索ボタンが選択された場合
                    locationButton();
                }
                if (searchItemsList.get(position) == OPERATE_TYPE) {
                    // 絞り込みなしで検索が選択された場合
                    clearOperateTypes();
                }
                if (searchItemsList.get(position) == SLOPE) {
                    // スロープなしで検索が選択された場合
                    slopeSwitch.setChecked(false);
                    // Unchecking in code does not count as a press, so checkedChangeSlope returns
                    // early and no confirmation appears before the new search.
                    updateSearchCondition();
                }
                if (searchItemsList.get(position) == CALL_TAXI) {
                    // Intent に渡す外部リンク
                    final String TAXI_BUTTON_URL = "http://taxi.example/livingservice/taxi/";
                    // Opens the link only when some installed app can handle the intent; otherwise
                    // the tap does nothing.
                    final Intent intent = ExAppUseUtil.getOpenUrlIntent(TAXI_BUTTON_URL);
                    if (ExAppUseUtil.hasResolveInfo(getContext(), intent)) {
                        ExAppUseUtil.startActivity(getContext(), intent);
                    }
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Invalid response: code 5 in foundList.
     */
    void callbackSearchRouteInvalidError() {
        updateFavoriteButton();
        foundList(5);
        dismissDialog();
    }

    /**
     * Host lookup failure: code 3 in foundList.
     */
    void callbackSearchRouteHttpError() {
        updateFavoriteButton();
        foundList(3);
        dismissDialog();
    }

    /**
     * Any other failure, or a response that is neither zero results nor 200: code 4 in foundList.
     */
    void callbackSearchRouteError() {
        updateFavoriteButton();
        foundList(4);
        dismissDialog();
    }

    /**
     * Does nothing while any of the needed views is null. The first switch picks list or error
     * panel, using INVISIBLE so the list keeps its layout space. The second sets the message and
     * image for the error codes, and each error case hides the retry button. Only the zero-result
     * case records a tracking event.
     */
    private void foundList(int resultType) {

        if (this.listView != null && this.notFoundView != null && this.errorMssageView != null
            && this.errorImageView != null && this.retryButton != null) {
            switch (resultType) {
                case RESULT_VIEW_TYPE_LIST:
                    this.listView.setVisibility(View.VISIBLE);
                    this.notFoundView.setVisibility(View.INVISIBLE);
                    break;
                case RESULT_VIEW_TYPE_ZERO:
                case RESULT_VIEW_TYPE_HTTP_ERROR:
                case RESULT_VIEW_TYPE_ERROR:
                case RESULT_VIEW_TYPE_INVALID_ERROR:
                    this.listView.setVisibility(View.INVISIBLE);
                    this.notFoundView.setVisibility(View.VISIBLE);
                    break;
            }
            switch (resultType) {
                case RESULT_VIEW_TYPE_LIST:
                    break; // do nothing
                case RESULT_VIEW_TYPE_ZERO:
                    this.errorMssageView.setText(R.string.Key_Error_Msg_Descriotion_NoResult);
                    this.errorImageView.setImageResource(R.drawable.error_notfound);
                    app.trackEvent("検索結果画面", "log_検索結果一覧画面_検索結果が0件", queryOperator.getNameFromTo(query) + " " + queryOperator.getConditionText(query));
                    retryButton.setVisibility(View.GONE);
                    break;
                case RESULT_VIEW_TYPE_HTTP_ERROR:
                    this.errorMssageView.setText(R.string.Key_Error_Msg_Descriotion_ConnectionError);
                    this.errorImageView.setImageResource(R.drawable.error);
                    retryButton.setVisibility(View.GONE);
                    break;
                case RESULT_VIEW_TYPE_ERROR:
                    this.errorMssageView.setText(R.string.Key_Error_Msg_Descriotion_Unknown);
                    this.errorImageView.setImageResource(R.drawable.error_notfound);
                    retryButton.setVisibility(View.GONE);
                    break;
                case RESULT_VIEW_TYPE_INVALID_ERROR:
                    this.errorMssageView.setText(R.string.Key_Error_Msg_Descriotion_ConnectionError_Invalid);
                    this.errorImageView.setImageResource(R.drawable.error);
                    retryButton.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * A stop counts as a landmark when its operator code is "0000" and its stop code starts with
     * "L". getBusstopCd must be non-null.
     */
    private boolean isLandMark(jp.co.privivik.busnavi.db.BusStop busStop) {
        return "0000".equals(busStop.getJigyoshaCd()) && busStop.getBusstopCd().startsWith("L");
    }

    /**
     * Returns a place id the main screen can centre on. Locations and landmarks keep their own id.
     * For other bus stops, coordinates come from a Hyochu record: codes starting with "D" are
     * looked up by code alone, the rest by operator code, stop code and kind. A new Place labelled
     * near that stop is created, and its id is returned. The lookup must find a record.
     */
    private long toLocatePlace(Place place) {

        BusStop busStop = place.getBusStop();

        if (busStop != null) {
            if (isLandMark(busStop)) {
                // ランドマークはそのままの場所を使う
                return place.getId();

            } else {
                // Hyochu から 緯度経度を取得し直す

                Hyochu hyochu;
                if (busStop.getBusstopCd().startsWith("D")) {
                    hyochu = this.hyochuOperator.getHyochu(busStop.getBusstopCd());
                } else {
                    hyochu = this.hyochuOperator.getHyochu(busStop.getJigyoshaCd(), busStop.getBusstopCd(), busStop.getKind());
                }

                LatLng latLng = new LatLng(hyochu.getLatitude(), hyochu.getLongitude());
                // The label uses the stop name when LocationUtil.isJapan is true, and its romaji
                // name otherwise.
                if (LocationUtil.isJapan(getContext())) {
                    return placeOperator.create(getString(R.string.Key_Near_BusStop, busStop.getName()), null, latLng);
                } else {
                    return placeOperator.create(getString(R.string.Key_Near_BusStop, busStop.getNameRomaji()), null, latLng);
                }
            }
        } else {
            return place.getId();
        }
    }

    /**
     * Turns both ends into locatable place ids and opens the main screen with them.
     */
    void locationButton() {

        long clickPlaceId = toLocatePlace(this.query.getFromPlace());
        long toPlaceId = toLocatePlace(this.query.getToPlace());

        LOG.i("fromPlaceId:%s toPlaceId:%s", clickPlaceId, toPlaceId);

        Intent intent = MainActivity.newIntent(requireContext(), clickPlaceId, toPlaceId);
        startActivity(intent);

    }

    /**
     * Same refresh as clickUpdate, but records the reload as coming from the error view.
     */
    void retry() {

        if (progressDialog.isShowing()) {
            return;     // 進行中
        }

        app.trackEvent(
                "検索結果画面", "log_検索結果一覧画面_エラーからリロード", queryOperator.getNameFromTo(query) + " " + queryOperator.getConditionText(query));

        refreshConditionTime();

        showDialog();
        readySyncRoute();
    }


    /**
     * 自分の場所選択時は、そこの緯度軽度を手配するように
     */
    private Place getLatLng(Place mPlace) {
        // Changes only a "your location" place whose coordinates are both exactly 0.0. It writes
        // myLocation into that Place object itself, so later searches with the same query keep
        // these coordinates and are not filled again. myLocation must be non-null when this branch
        // runs.
        if (mPlace != null
                && mPlace.getLocation() != null
                && mPlace.getLocation().getLongitude().equals(Double.valueOf("0.0"))
                && mPlace.getLocation().getLatitude().equals(Double.valueOf("0.0"))
                && PlaceOperator.isYourLocation(mPlace)
        ) {
            // デバイスの現在地を設定する

            mPlace.getLocation().setLatitude(this.myLocation.getLatitude());
            mPlace.getLocation().setLongitude(this.myLocation.getLongitude());
        }
        return mPlace;
    }

    /**
     * Encodes one end for the share link. "Your location" gives "H". A stop gives "B" + operator
     * code + "_" + stop code, so operator "123" and stop "45" give "B123_45". A location gives "L"
     * + latitude + "_" + longitude + "_" + the URI-encoded name. Anything else gives an empty
     * string.
     */
    String getQueryFromPlace(Place place) {

        jp.co.privivik.busnavi.db.BusStop busStop = place.getBusStop();
        jp.co.privivik.busnavi.db.Location location = place.getLocation();

        String fromPlace = "";

        if (PlaceOperator.isYourLocation(place)) {
            // 現在地
            fromPlace = "H";
        } else if (busStop != null) {
            // 停留所
            fromPlace = "B" + busStop.getJigyoshaCd() + "_" + busStop.getBusstopCd();
        } else if (null != location) {
            // 地点
            fromPlace = "L" + location.getLatitude() + "_" + location.getLongitude() + "_" + Uri.encode(location.getName());
        }
        return fromPlace;
    }

    /**
     * Bottom sheet
     */
    void clickBottomSheet() {
        toggleBottomSheet();
    }

    void clickDoneSelectCondition() {
        toggleBottomSheet();
    }

    /**
     * Hidden becomes collapsed and the overlay appears. Any other state hides the sheet and calls
     * updateSearchCondition, which searches again even if no switch changed.
     */
    void toggleBottomSheet() {

        if (behavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            /* Expand bottom sheet */
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetOverlay.setVisibility(View.VISIBLE);
        } else {
            /* Hidden bottom sheet */
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            bottomSheetOverlay.setVisibility(View.GONE);

            updateSearchCondition();
        }
    }

    /**
     * Writes the switch state into the query and searches again. While a search is running it
     * returns early and nothing is written. Operate types become the JSON of searchList's values
     * only when the other-normal switch is on and the map is non-empty; otherwise they become
     * "[]". Slope goes to preferences, not to the query.
     */
    private void updateSearchCondition() {

        if (progressDialog.isShowing()) {
            return;     // 進行中
        }
        /* Set result type */
        app.setIncludesTransfer(includesTransferSwitch.isChecked());
        query.setResultType(includesTransferSwitch.isChecked() ? ResultType.TRANSFER : ResultType.DIRECT);

        if (otherNormalSwitch.isChecked()){
            if (searchList.size() != 0){
                app.setOtherNormal(true);
                OperateType[] an = searchList.values().toArray(OperateType.EMPTY_ARRAY);
                String json = OperateType.toJson(an);
                query.setOperateTypes(json);
            }
            else{
                app.setOtherNormal(false);
                query.setOperateTypes("[]");
            }
        }
        else {
            app.setOtherNormal(false);
            query.setOperateTypes("[]");
        }

        cachePrefs.setIsSlopeSelected(slopeSwitch.isChecked());
        updateSearchConditionText();
        updateFavoriteButton();
        app.trackEvent("検索結果画面", "log_検索結果一覧画面_リロード", queryOperator.getNameFromTo(query) + " " + queryOperator.getConditionText(query));

        showDialog();
        readySyncRoute();
    }

    /**
     * Joins the labels of the checked options with the localised separator, or shows the "none"
     * label when no option is on.
     */
    private void updateSearchConditionText() {

        List<String> condition = new ArrayList<>();
        if (includesTransferSwitch.isChecked()) {
            condition.add(getString(R.string.Key_SearchOption_includes_transfer));
        }
        if (otherNormalSwitch.isChecked()) {
            condition.add(getString(R.string.Key_SearchOption_other_normal));
        }
        if (slopeSwitch.isChecked()) {
            condition.add(getString(R.string.Key_SearchOption_slope));
        }

        if (!condition.isEmpty()) {
            searchConditionText.setText(TextUtils.join(getString(R.string.Key_SearchOption_comma), condition));
        } else {
            searchConditionText.setText(getString(R.string.Key_SearchOption_None));
        }
    }

    /**
     * Only records the new state; the query is changed later in updateSearchCondition.
     */
    void checkedChangeIncludesTransfer() {
        app.trackEvent("検索結果画面", "log_検索結果一覧画面_乗換あり", includesTransferSwitch.isChecked()? "オン" : "オフ");
    }

    /**
     * Records "on" only when the switch is checked and searchList has at least one entry, which is
     * also the condition updateSearchCondition uses.
     */
    void checkedChangeOtherNormal() {
        app.trackEvent("検索結果画面", "log_検索結果一覧画面_普通を外す", (otherNormalSwitch.isChecked() && searchList.size() != 0)? "オン" : "オフ");

    }

    void checkedChangeSlope() {

        // isPressed filters out changes made in code, such as those from the zero-result sheet or
        // the negative confirm button.
        if (!slopeSwitch.isPressed()) {
            return;     // ユーザー操作のみ
        }
        // Turning the switch on asks for confirmation first; the "on" event is recorded only after
        // the positive answer.
        if (slopeSwitch.isChecked()) {
            SlopeConfirmDialogFragment.show(getChildFragmentManager());
        } else {
            app.trackEvent("検索結果画面", "log_検索結果一覧画面_スロープ", "オフ");
        }
    }

    @Override
    public void onSlopeConfirmDialogFragmentPositiveButton() {
        app.trackEvent("検索結果画面", "log_検索結果一覧画面_スロープ", "オン");
    }

    @Override
    public void onSlopeConfirmDialogFragmentNegativeButton() {
        // Unchecking here is not a press, so checkedChangeSlope does not run again.
        slopeSwitch.setChecked(false);
    }

    /**
     * Re-reads the time label, so a "now" query shows the current time, then searches again with
     * the unchanged query.
     */
    void clickUpdate() {
        if (progressDialog.isShowing()) {
            return;     // 既に実行中
        }

        app.trackEvent(
                "検索結果画面", "log_検索結果一覧画面_リロード", queryOperator.getNameFromTo(query) + " " + queryOperator.getConditionText(query));

        refreshConditionTime();

        showDialog();
        readySyncRoute();
    }


    /**
     * Inner classes
     */

    public static class FindResultAdapter extends ArrayAdapter<FindResultListItem> {

        /**
         * The layout resource is 0 because getView builds every row view itself.
         */
        public FindResultAdapter(Context context, List<FindResultListItem> resources) {
            super(context, 0, resources);
        }

        /**
         * The first row gets first=true; the last row, or any row when the list is empty, gets
         * last=true. A position past the end binds a null item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            boolean first = false, last = false;

            if (getCount() == (position + 1) || getCount() == 0) {
                last = true;
            }

            if (position == 0) {
                first = true;
            }

            FindResultListItem item = position < getCount() ? getItem(position) : null;

            // Recycled rows are reused; new ones are created as FindResultItemListView, which the
            // cast below requires.
            if (convertView == null) {
                convertView = new FindResultItemListView(getContext());
            }

            ((FindResultItemListView) convertView).bind(item, first, last, false);
            return convertView;
        }
    }

    /**
     * Wraps a Query so the favorite chooser's ArrayAdapter can label rows through toString;
     * getQuery gives back the query to save.
     */
    class QueryItem {

        private Query query;

        public QueryItem(Query query) {
            this.query = query;
        }

        @Override
        public String toString() {
            return FindResultListFragment.this.queryOperator.toStringForAddFavorite(query);
        }

        public Query getQuery() {
            return query;
        }
    }

    /**
     * Result of getLastLocation: onSuccess only with a non-null fix, onFailed in every other case.
     */
    interface LocationResultCallback {
        void onSuccess();

        void onFailed();
    }

    // フリック系の処理を移譲
    class FindResultListGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) { // 最初のonDownこないとスクロールできない

            scrollpointY = e.getRawY();

            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // dy is measured from the last accepted point, not from the start of the gesture.
            // Moves under 5 pixels are ignored and do not move that point, so small moves add up.
            // From 500, a move to 497 (dy 3) is ignored; then 490 gives dy 10, the area shrinks by
            // 10, and the point becomes 490.
            float dy = scrollpointY - e2.getRawY();

            if (Math.abs(dy) < 5) {
                return false;
            }

            scrollpointY = e2.getRawY();
            scrollCommonAnnounces((int) dy);
            // Returning false leaves the scroll unconsumed, so the list still scrolls normally.
            return false;
        }
    }
}
