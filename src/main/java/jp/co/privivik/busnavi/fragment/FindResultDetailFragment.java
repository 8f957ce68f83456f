/*
 * Shows one chosen bus or train leg in three tabs: service notices, the ordered list of stops, and
 * a map. From it the user can search again, save a favorite, start or stop a chase, and set
 * arrival alarms on single stops. The leg, query and load time arrive as arguments, or come from
 * ChasePrefs when the screen shows the chased leg. onResume then either builds from the local
 * route tables (initRosen) or fetches the leg again (syncRoute) and rebuilds. buildStepContainer
 * fills the stop rows and the shared position, alarm and via lists that initMap, initCamera and
 * the bottom sheet read. Alarm changes go through the push web API and reach alarmItems only once
 * the server answers.
 */
package jp.co.privivik.busnavi.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.ChaseWithCarNumberActivity;
import jp.co.privivik.busnavi.FindResultListActivity;
import jp.co.privivik.busnavi.MainActivity;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.alarm.ArrivalAlarm;
import jp.co.privivik.busnavi.db.BusStop;
import jp.co.privivik.busnavi.db.BusStopDao;
import jp.co.privivik.busnavi.db.BusstopDbDifferenceUpdater;
import jp.co.privivik.busnavi.db.Hyochu;
import jp.co.privivik.busnavi.db.Query;
import jp.co.privivik.busnavi.db.Rosen;
import jp.co.privivik.busnavi.db.RosenDao;
import jp.co.privivik.busnavi.db.RosenStep;
import jp.co.privivik.busnavi.db.RosenStepDao;
import jp.co.privivik.busnavi.db.operator.BusstopOperator;
import jp.co.privivik.busnavi.db.operator.FavoriteOperator;
import jp.co.privivik.busnavi.db.operator.HyochuOperator;
import jp.co.privivik.busnavi.db.operator.PlaceOperator;
import jp.co.privivik.busnavi.db.operator.QueryOperator;
import jp.co.privivik.busnavi.db.pref.BusInfoPrefs;
import jp.co.privivik.busnavi.db.pref.CachePrefs;
import jp.co.privivik.busnavi.db.pref.ChasePrefs;
import jp.co.privivik.busnavi.db.pref.ChasePrefsUtils;
import jp.co.privivik.busnavi.db.pref.DebugPrefs;
import jp.co.privivik.busnavi.dialog.ChaseEndedDialogFragment;
import jp.co.privivik.busnavi.dialog.ChasePushErrorDialogFragment;
import jp.co.privivik.busnavi.dialog.ChasePushNetworkErrorDialogFragment;
import jp.co.privivik.busnavi.dialog.ChasePushUpdateDialogFragment;
import jp.co.privivik.busnavi.dialog.CommonProgressDialogFragment;
import jp.co.privivik.busnavi.fragment.dto.FindResultListItem;
import jp.co.privivik.busnavi.fragment.dto.FindResultRosenStepItem;
import jp.co.privivik.busnavi.util.AdUtil;
import jp.co.privivik.busnavi.util.DateUtil;
import jp.co.privivik.busnavi.util.ExAppUseUtil;
import jp.co.privivik.busnavi.util.LOG;
import jp.co.privivik.busnavi.util.LifecycleUtil;
import jp.co.privivik.busnavi.util.LocationUtil;
import jp.co.privivik.busnavi.util.NIWebAPIType;
import jp.co.privivik.busnavi.util.ResultType;
import jp.co.privivik.busnavi.view.FindResultItemDetailView;
import jp.co.privivik.busnavi.view.FindResultItemRosenStepView;
import jp.co.privivik.busnavi.webapi.Info;
import jp.co.privivik.busnavi.webapi.LegResponse;
import jp.co.privivik.busnavi.webapi.MasterDataService;
import jp.co.privivik.busnavi.webapi.NIWebAPIService;
import jp.co.privivik.busnavi.webapi.PushChase;
import jp.co.privivik.busnavi.webapi.PushRelease;
import jp.co.privivik.busnavi.webapi.RoutesResponce;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 対象の乗車が選択された後の画面です。運行情報、地図、経路の停車順序が表示されます。
 * また、アラームが利用可能な停車駅に対して、アラームをセットすることもできます。
 */
public class FindResultDetailFragment extends Fragment implements ChaseEndedDialogFragment.ChaseEndedDialogFragmentListener, OnMapsSdkInitializedCallback {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_CHASED = "chased";
    private static final String ARG_QUERY = "query";
    private static final String ARG_LEG = "leg";
    private static final String ARG_LOAD_TIME = "loadTime";
    public static final String EXTRA_FROM_PLACE_ID = "EXTRA_FROM_PLACE_ID";
    public static final String EXTRA_TO_PLACE_ID = "EXTRA_TO_PLACE_ID";
    public static final String EXTRA_SELECT_LOCATION = "EXTRA_SELECT_LOCATION";
    /**
     * True when the screen shows the leg stored in ChasePrefs. In that case onViewCreated replaces
     * the leg and query arguments, and startChase sets it to true once a chase begins here.
     */
    boolean chased = false;

    Query query;
    RoutesResponce.LegJson leg;
    String loadTime;

    LinearLayout pinLayout;
    ImageView hideLegend;
    ImageView showLegend;
    LinearLayout resultLayout;

    RadioButton infoButton;
    RadioButton stepButton;
    RadioButton mapButton;

    ScrollView infoLayout;
    LinearLayout infoContainer;

    FrameLayout stepLayout;
    ScrollView stepScroll;
    LinearLayout stepContainer;

    FrameLayout mapLayout;

    ViewGroup bottomControl;
    Button researchButton;
    Button addFavoriteButton;
    Button startChaseButton;

    LinearLayout adLayout;
    LinearLayout adViewContainer;
    private AdView adView;

    private FindResultItemDetailView detailView;
    private ChasePrefsUtils chasePrefsUtils;

    private GoogleMap googleMap;
    private MapView mapView;

    /**
     * Maps each placed marker to its three-digit stop order, so an info-window tap or switchMapTab
     * can find the stop again. initMap clears and refills it.
     */
    private Map<Marker, String> markerMap = Maps.newHashMap();
    /**
     * Coordinates of every drawn stop, and of the red (ridden) stops only. initCamera frames the
     * ridden list whenever it is non-empty.
     */
    private List<LatLng> allPositions = Lists.newArrayList();
    private List<LatLng> ridePositions = Lists.newArrayList();
    /**
     * Stop rows built by buildStepContainer in route order; initMap draws one marker per entry.
     */
    private List<FindResultRosenStepItem> rosenStepItems = Lists.newArrayList();
    /**
     * Bus stop ids on the red section, excluding the query's start and end stops. Only these stops
     * offer the via-stop search.
     */
    private List<Long> viaPoints = Lists.newArrayList();
    /**
     * Three-digit stop orders that carry an alarm. It is replaced from server answers or
     * ChasePrefs, never from the user's pending request.
     */
    private Set<String> alarmItems = Sets.newHashSet();
    /**
     * Bus stop ids that may take an alarm: every drawn stop that is not greyed out as already
     * passed.
     */
    private List<Long> alarmAvailables = Lists.newArrayList();
    /**
     * Three-digit stop order to bus stop id. buildStepContainer fills it, and it is read to load
     * the BusStop when a row or marker is tapped.
     */
    private Map<String, Long> teishajunMap = Maps.newHashMap();
    /**
     * These two flags gate initMap: whichever finishes last, the map load or the route sync, draws
     * the markers; a stop list downloaded after the map has loaded draws them again.
     */
    private boolean mapLoadded = false;
    private volatile boolean syncRouted = false;
    /**
     * chaseStarted marks a chase begun on this screen, which keeps the favorite button visible.
     * chaseEnded is set when a route sync finds the chased leg finished.
     */
    private boolean chaseStarted = false;
    private boolean chaseEnded = false;
    /**
     * Set when step data failed or produced no drawable stops. Legend toggling and auto-scroll
     * then do nothing, because the tabs hold an error layout.
     */
    private boolean syncRosenError = false;
    /**
     * True during a user-triggered reload, so initViews keeps the current tab and the camera and
     * step scroll stay where they are.
     */
    private boolean isReload;
    /**
     * Set in onDestroy so that waitForOpenChaseEndedDialog stops polling.
     */
    private volatile boolean destroyed = false;

    AppImpl app;
    BusInfoPrefs busInfoPrefs;
    DebugPrefs debugPrefs;
    CachePrefs cachePrefs;
    ChasePrefs chasePrefs;
    HyochuOperator hyochuOperator;
    BusstopOperator busstopOperator;
    PlaceOperator placeOperator;
    FavoriteOperator favoriteOperator;
    QueryOperator queryOperator;
    private ProgressDialog progressDialog;
    BusstopDbDifferenceUpdater diffUpdater;

    /**
     * Tag of the progress dialog shown by syncRosen, kept so that onResume and the rosen callbacks
     * can dismiss exactly that dialog.
     */
    private String progressDialogTag = "";

    /**
     * Stop order whose marker should open its info window when initMap next runs. switchMapTab
     * sets it when markers are not ready, and initMap clears it after every pass.
     */
    private String selectedTeishajun;
    private Listener mListener;

    /**
     * Creates the chased form, whose leg and query are later read from ChasePrefs.
     */
    public static FindResultDetailFragment newInstance(Boolean chased) {
        return newInstance(chased, null, null, null);
    }

    /**
     * Stores only the non-null values, so onCreate's containsKey checks leave the field defaults
     * in place for anything missing.
     */
    public static FindResultDetailFragment newInstance(Boolean chased, Query query, RoutesResponce.LegJson leg, String loadTime) {
        FindResultDetailFragment fragment = new FindResultDetailFragment();
        Bundle args = new Bundle();
        if (chased != null) {
            args.putBoolean(ARG_CHASED, chased);
        }
        if (query != null) {
            args.putSerializable(ARG_QUERY, query);
        }
        if (leg != null) {
            args.putParcelable(ARG_LEG, leg);
        }
        if (loadTime != null) {
            args.putString(ARG_LOAD_TIME, loadTime);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement Listener simply receive no start or stop chase callbacks.
        if (context instanceof Listener) {
            mListener = (Listener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(ARG_CHASED)) {
                chased = bundle.getBoolean(ARG_CHASED);
            }
            if (bundle.containsKey(ARG_QUERY)) {
                query = (Query) bundle.getSerializable(ARG_QUERY);
            }
            if (bundle.containsKey(ARG_LEG)) {
                leg = bundle.getParcelable(ARG_LEG);
            }
            if (bundle.containsKey(ARG_LOAD_TIME)) {
                loadTime = bundle.getString(ARG_LOAD_TIME);
            }
        }

        // Every shared store and operator is fetched once here, before any view exists, because
        // the view setup and all callbacks use them.
        Context applicationContext = requireActivity().getApplicationContext();
        app = AppImpl.getInstance();
        busInfoPrefs = BusInfoPrefs.getInstance(applicationContext);
        debugPrefs = DebugPrefs.getInstance(applicationContext);
        hyochuOperator = HyochuOperator.getInstance();
        busstopOperator = BusstopOperator.getInstance();
        placeOperator = PlaceOperator.getInstance();
        favoriteOperator = FavoriteOperator.getInstance();
        queryOperator = QueryOperator.getInstance();
        cachePrefs = CachePrefs.getInstance(applicationContext);
        chasePrefs = ChasePrefs.getInstance(applicationContext);
        // Used by buildStepContainer to pull missing stop master data; it shows its own UI through
        // the child fragment manager.
        diffUpdater = new BusstopDbDifferenceUpdater(applicationContext, getChildFragmentManager());
        // Requests the latest map renderer. onMapsSdkInitialized is the callback, and it does
        // nothing.
        MapsInitializer.initialize(getActivity().getApplicationContext(), MapsInitializer.Renderer.LATEST, this);

        // Needed so onCreateOptionsMenu runs and can add the remove-chase item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_findresult_detail, container, false);
        pinLayout = (LinearLayout) ret.findViewById(R.id.pinLayout);
        hideLegend = (ImageView) ret.findViewById(R.id.hideLegend);
        showLegend = (ImageView) ret.findViewById(R.id.showLegend);
        resultLayout = (LinearLayout) ret.findViewById(R.id.resultLayout);
        infoButton = (RadioButton) ret.findViewById(R.id.infoButton);
        stepButton = (RadioButton) ret.findViewById(R.id.stepButton);
        mapButton = (RadioButton) ret.findViewById(R.id.mapButton);
        infoLayout = (ScrollView) ret.findViewById(R.id.infoLayout);
        infoContainer = (LinearLayout) ret.findViewById(R.id.infoContainer);
        stepLayout = (FrameLayout) ret.findViewById(R.id.stepLayout);
        stepScroll = (ScrollView) ret.findViewById(R.id.stepScroll);
        stepContainer = (LinearLayout) ret.findViewById(R.id.stepContainer);
        mapLayout = (FrameLayout) ret.findViewById(R.id.mapLayout);
        bottomControl = (ViewGroup) ret.findViewById(R.id.bottomControl);
        researchButton = (Button) ret.findViewById(R.id.researchButton);
        addFavoriteButton = (Button) ret.findViewById(R.id.addFavoriteButton);
        startChaseButton = (Button) ret.findViewById(R.id.startChaseButton);
        adLayout = (LinearLayout) ret.findViewById(R.id.adLayout);
        adViewContainer = (LinearLayout) ret.findViewById(R.id.adViewContainer);
        return ret;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // MapView needs every lifecycle event forwarded to it, which the lifecycle overrides below
        // do, starting with this onCreate.
        mapView = view.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);

        // A remote-config switch that chooses between adaptive and fixed banner sizes inside
        // AdUtil.
        boolean adaptiveBannerEnabled = app.getRemoteConfig().getBoolean("adaptive_banner_enabled");
        adView = AdUtil.loadBanner(getContext(), getActivity().getWindowManager(), 0.8f, adaptiveBannerEnabled);
        adViewContainer.addView(adView);

        // The map arrives asynchronously. Markers are drawn only after both the map has loaded and
        // the route data is ready.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                FindResultDetailFragment.this.googleMap = googleMap;
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // Maps the tapped marker back to its stop order and opens the same action
                        // sheet as a row tap.
                        String selectedTeishajun = markerMap.get(marker);
                        openChooseBusstopDialog(selectedTeishajun, marker.getPosition());
                    }
                });
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        // If the route finished first, markers are drawn now. Otherwise
                        // callbackSyncRoute draws them when it sees mapLoadded.
                        mapLoadded = true;
                        if (syncRouted) {
                            initMap();
                        }
                    }
                });
            }
        });

        chasePrefsUtils = new ChasePrefsUtils(chasePrefs);

        // In chase mode the stored leg replaces any argument, and a matching query is derived from
        // it. A deserialized query has no DAO session, so one is attached before relations such as
        // getFromPlace are read.
        if (chased) {
            leg = chasePrefsUtils.getLegJson();
            query = queryOperator.getQueryForChase(leg);
        } else {
            query.__setDaoSession(app.getDaoSession());
        }

        // The re-search button appears only for transfer results, where this leg is one section of
        // a longer trip.
        if (ResultType.TRANSFER.equals(query.getResultType())) {
            researchButton.setVisibility(View.VISIBLE);
            researchButton.findViewById(R.id.researchButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Resolves the leg's boarding and alighting poles to bus stops. If either is
                    // missing, the user gets an alert and nothing else happens.
                    Hyochu fromHyochu = hyochuOperator
                            .getHyochu2(leg.getJigyosha_cd(), leg.getFtei_cd(), leg.getFhyo_cd());
                    BusStop fromBusstop = null;
                    if (fromHyochu != null) {
                        fromBusstop = hyochuOperator.getBusStop(fromHyochu);
                    }
                    LOG.i("この組み合わせで検索[発] Jigyosha:%s Ftei:%s Fhyo:%s fromBusstop:%s", leg.getJigyosha_cd(), leg.getFtei_cd(), leg.getFhyo_cd(),
                            (fromBusstop != null ? "OK" : "null"));
                    Hyochu toHyochu = hyochuOperator
                            .getHyochu2(leg.getJigyosha_cd(), leg.getTtei_cd(), leg.getThyo_cd());
                    BusStop toBusstop = null;
                    if (toHyochu != null) {
                        toBusstop = hyochuOperator.getBusStop(toHyochu);
                    }
                    LOG.i("この組み合わせで検索[着] Jigyosha:%s Ttei:%s Thyo:%s toBusstop:%s", leg.getJigyosha_cd(), leg.getTtei_cd(), leg.getThyo_cd(),
                            (toBusstop == null ? "null" : "OK"));
                    if (fromBusstop == null || toBusstop == null) {
                        // アラートをだして、終了
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.announce_title)
                                .setMessage(R.string.Key_Alert_Message_Not_Search)
                                .setPositiveButton(R.string.Key_Alert_Btn_OK, null)
                                .create().show();
                        return;
                    }
                    // getOrCreate returns a place id, adding a place row for the stop when none
                    // exists.
                    long fromBusstopId = placeOperator.getOrCreate(fromBusstop);
                    long toBusstopId = placeOperator.getOrCreate(toBusstop);
                    LOG.i("fromPlaceId:%s toPlaceId:%s", fromBusstopId, toBusstopId);

                    // 検索画面に戻り、この区間を検索する。
                    Query query = queryOperator.duplicate(FindResultDetailFragment.this.query);
                    query.setFromPlaceId(fromBusstopId);
                    query.setToPlaceId(toBusstopId);
                    app.trackEvent(
                            "検索結果詳細画面",
                            "log_検索結果詳細画面_この区間をしらべる",
                            queryOperator.getNameFromTo(query) + " " + queryOperator.getConditionText(query)
                    );
                    // MainActivity receives only the two place ids; the duplicated query above
                    // feeds only the tracking label.
                    Intent intent = MainActivity.newIntent(requireContext(), fromBusstopId, toBusstopId);
                    startActivity(intent);
                }
            });
        } else {
            researchButton.setVisibility(View.GONE);
        }

        addFavoriteButton.setOnClickListener(v -> addFavorite());
        // When an offline chase already exists, the user must confirm replacing it before
        // registerChase runs; cancelling leaves the old chase untouched.
        startChaseButton.setOnClickListener(v -> {
            // Read at tap time, so the release inside registerChase targets the reservation that
            // existed when the button was pressed.
            String reserveId = chasePrefs.getReserveId();
            ChasePrefsUtils prefsUtils = new ChasePrefsUtils(chasePrefs);
            if (prefsUtils.isEnableChaseOffline()) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.Key_Alert_Title_ResetTracking)
                        .setMessage(R.string.Key_Alert_Message_ResetTracking)
                        .setPositiveButton(R.string.Key_Alert_Button_Reset, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                registerChase(reserveId);
                            }
                        })
                        .setNegativeButton(R.string.Key_Alert_Btn_Cancel, null)
                        .setCancelable(true)
                        .create().show();
                return;
            }
            registerChase(reserveId);
        });

        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
        app.trackScreen(getActivity(), FindResultDetailFragment.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        mapView.onResume();
        // Dismisses any rosen progress dialog left showing from an earlier pass.
        CommonProgressDialogFragment.dismiss(getChildFragmentManager(), progressDialogTag);
        isReload = false;
        // Chased: rebuild the header view from scratch and fetch the live leg without a progress
        // dialog. Not chased: the leg is already known, so it is marked synced and the steps are
        // built from the local tables.
        if (chased) {
            startChaseButton.setVisibility(View.GONE);
            mapView.getMapAsync(map -> googleMap = map);
            if (detailView != null) {
                resultLayout.removeView(detailView);
                detailView = null;
            }
            initViews();
            syncRoute(false);
        } else {
            // Setting this lets onMapLoaded draw the markers once the map finishes loading.
            syncRouted = true;
            initRosen();
        }
        updateFavoriteButton();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        mapView.onDestroy();
        destroyed = true;
    }

    /**
     * Dropped so that chase callbacks after detach never reach the old host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView keeps its own state inside the fragment's bundle.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.findresult_detail, menu);

        // The car-number item is always hidden; the remove item appears only while chased.
        menu.findItem(R.id.action_find_with_car_number).setVisible(false);
        menu.findItem(R.id.action_remove).setVisible(chased);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Ending a chase always goes through a confirmation dialog; only the positive button calls
        // stopChase.
        if (id == R.id.action_remove) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.Key_Alert_Title_ClearTracking)
                    .setMessage(R.string.Key_Alert_Message_ClearTracking)
                    .setPositiveButton(R.string.Key_Alert_Button_ClearTracking, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            stopChase();
                        }
                    })
                    .setNegativeButton(R.string.Key_Alert_Btn_Cancel, null)
                    .setCancelable(true)
                    .create().show();
            return true;
        } else if (id == R.id.action_find_with_car_number) {
            startActivity(ChaseWithCarNumberActivity.newIntent(requireContext()));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onChaseEndedDialogFragmentPositiveButton() {
        stopChase();
    }

    /**
     * Binds the leg to the header view and notices, wires the tab and legend listeners, and
     * selects the info tab unless a reload is running. It runs again after every route sync, so
     * the header view is created once and reused.
     */
    private void initViews() {

        if (detailView == null) {
            detailView = new FindResultItemDetailView(requireContext());
            resultLayout.addView(detailView, 0);

            detailView.findViewById(R.id.reloadButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reload();
                }
            });
        }

        // Rebuilt from the current leg on each call, so a reloaded leg shows fresh times and
        // notices.
        FindResultListItem item = FindResultListItem.createDetail(leg, leg.getList_info(), LocationUtil.isJapan(getContext()));
        if (item.isTrain()) {
            detailView.findViewById(R.id.reloadButton).setVisibility(View.GONE); // 列車はリロード非対応
        }
        detailView.bind(item);

        fillInfoContainer();

        TextView reloadTimeView = (TextView) detailView.findViewById(R.id.reloadTimeView);
        reloadTimeView.setText(loadTime);

        // Shows the stored alarm time; setAlarmViewText ignores negative values.
        if (chased) {
            setAlarmViewText(chasePrefs.getAlarmAt());
        }

        // Each tab listener hides the other two panes. Only the info tab shows the ad strip and
        // hides all legend views.
        infoButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    stepLayout.setVisibility(View.GONE);
                    mapLayout.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.VISIBLE);
                    adLayout.setVisibility(View.VISIBLE);

                    pinLayout.setVisibility(View.GONE);
                    hideLegend.setVisibility(View.GONE);
                    showLegend.setVisibility(View.GONE);
                }
            }
        });

        stepButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    adLayout.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.GONE);
                    mapLayout.setVisibility(View.GONE);
                    stepLayout.setVisibility(View.VISIBLE);

                    // updateLegend restores the saved legend state, then the list scrolls to the
                    // boarding stop.
                    updateLegend();
                    scrollStepList();
                }
            }
        });

        mapButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    adLayout.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.GONE);
                    stepLayout.setVisibility(View.GONE);
                    mapLayout.setVisibility(View.VISIBLE);
                    updateLegend();
                }
            }
        });

        // Tapping the legend hides it and saves that choice; tapping the show icon reverses both.
        // updateLegend replays the saved choice by clicking one of these views.
        pinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinLayout.setVisibility(View.GONE);
                hideLegend.setVisibility(View.GONE);
                showLegend.setVisibility(View.VISIBLE);
                cachePrefs.setResultDetailLegendHide(true);
            }
        });

        showLegend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinLayout.setVisibility(View.VISIBLE);
                hideLegend.setVisibility(View.VISIBLE);
                showLegend.setVisibility(View.GONE);
                cachePrefs.setResultDetailLegendHide(false);
            }
        });

        // A reload keeps whichever tab the user is on.
        if (!isReload) {
            infoButton.setChecked(true);
        }
    }

    /**
     * Does nothing after a step error, because the legend views must stay hidden behind the error
     * layout.
     */
    void updateLegend() {
        if (syncRosenError) {
            return;
        }
        if (cachePrefs.getResultDetailLegendHide()) {
            pinLayout.callOnClick();
        } else {
            showLegend.callOnClick();
        }
    }

    /**
     * Rebuilds the notice list from leg.getList_info and returns how many real notices there were,
     * or 0 when the fragment is detached. An empty or null list shows one placeholder notice but
     * still returns 0.
     */
    int fillInfoContainer() {
        if (!isAdded()) {
            return 0;
        }
        FragmentActivity activity = getActivity();
        Resources resources = getResources();

        if (activity == null || resources == null) {
            return 0;
        }

        int lineColor = resources.getColor(R.color.primary);
        // A notice without a link gets a bottom margin. A notice with a link gets none, and the
        // link line below it carries the margin, so the pair reads as one block.
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams noSpaceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int announceMargin = resources.getDimensionPixelSize(R.dimen.announce_margin);
        int announcePaddingWidth = resources.getDimensionPixelSize(R.dimen.announce_padding_width);
        int announcePaddingHeight = resources.getDimensionPixelSize(R.dimen.announce_padding_height);
        int announcePaddingIcon = resources.getDimensionPixelSize(R.dimen.announce_padding_icon);

        spaceParams.topMargin = 0;
        spaceParams.bottomMargin = announceMargin;
        spaceParams.leftMargin = 0;
        spaceParams.rightMargin = 0;

        noSpaceParams.topMargin = 0;
        noSpaceParams.bottomMargin = 0;
        noSpaceParams.leftMargin = 0;
        noSpaceParams.rightMargin = 0;

        int bgColor = resources.getColor(R.color.backgroundWhite); // 白
        Typeface font = Typeface.DEFAULT_BOLD;

        // info icon
        Drawable icon = resources.getDrawable(R.drawable.ic_info);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

        // second text
        String premessage = resources.getString(R.string.Key_LabelText_Detailed_Information);

        // The underline starts at index 2 to skip the arrow and its space. For example, a label of
        // length 4 gives a text of length 6, and the span covers 2 to 6.
        String secondTextFormat = "▶ " + premessage;

        Spannable spannable = Spannable.Factory.getInstance().newSpannable(secondTextFormat);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // For a span not yet attached this returns 0, so the span is set with no flags.
        int flag = spannable.getSpanFlags(underlineSpan);
        spannable.setSpan(underlineSpan, 2, secondTextFormat.length(), flag);

        List<Info> infoList = leg.getList_info();
        if (infoList == null) {
            infoList = new ArrayList<>();
        }
        // Counted before the placeholder is added, so the placeholder never counts as a notice.
        int ret = infoList.size();
        if (infoList.isEmpty()) {
            infoList = new ArrayList<>();
            Info info = new Info();
            info.setInfo_cont(getString(R.string.Key_Status_No_Infomation));
            infoList.add(info);
        }

        // Cleared first because this runs on every initViews.
        infoContainer.removeAllViewsInLayout();
        for(final Info info: infoList) {
            TextView infoView = new TextView(activity);
            setInfoViewStyle(infoView, lineColor, bgColor, font);
            infoView.setText(info.getInfo_cont());
            infoView.setGravity(Gravity.CENTER_VERTICAL);
            infoView.setCompoundDrawables(icon, null, null, null);
            infoView.setCompoundDrawablePadding(announcePaddingIcon);

            final String link = info.getInfo_link();

            if (TextUtils.isEmpty(link)) {
                infoContainer.addView(infoView, spaceParams);
                infoView.setPadding(announcePaddingWidth * 2, announcePaddingHeight, announcePaddingWidth, announcePaddingHeight);
            } else {
                infoContainer.addView(infoView, noSpaceParams);
                // No bottom padding, so the link line below sits directly under the notice text.
                infoView.setPadding(announcePaddingWidth * 2, announcePaddingHeight, announcePaddingWidth, 0);
                TextView linkView = new TextView(activity);
                setInfoViewStyle(linkView, lineColor, bgColor, font);
                linkView.setText(spannable);
                linkView.setGravity(Gravity.RIGHT);
                linkView.setPadding(announcePaddingWidth, 0, announcePaddingWidth, announcePaddingHeight);
                linkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link opens outside the app through ExAppUseUtil.
                        ExAppUseUtil.openUrlIntent(getContext(), link);
                    }
                });
                infoContainer.addView(linkView, spaceParams);
                linkView.setPadding(0, 0, announcePaddingWidth * 2, announcePaddingHeight);
            }
        }

        return ret;
    }

    void setInfoViewStyle(TextView infoView, int lineColor, int bgColor, Typeface font) {
        infoView.setTextSize(14);
        infoView.setTextColor(lineColor);
        infoView.setBackgroundColor(bgColor);
        infoView.setTypeface(font);
    }

    /**
     * Builds a bottom-sheet action list for one stop, identified by its three-digit order and its
     * row or marker position. It returns silently when the stop row cannot be loaded, or when the
     * position or context is missing.
     */
    void openChooseBusstopDialog(String teishajun, LatLng latLng) {

        Context context = getContext();
        Long busstopId = teishajunMap.get(teishajun);

        final BusStop busStop = app.getDaoSession().getBusStopDao().load(busstopId);

        if (busStop == null || latLng == null || context == null) {
            return;
        }

        // 日本語/英語
        final String busStopName = LocationUtil.isJapan(context) ? busStop.getName() : busStop.getNameRomaji();

        String btnFromBusstop = getString(R.string.Key_ActionSheet_Btn_From_Busstop);
        String btnToBusstop   = getString(R.string.Key_ActionSheet_Btn_To_Busstop);
        String btnViaBusstop  = getString(R.string.Key_ActionSheet_Btn_Via_Busstop);

        String btnOpenMap    = getString(R.string.Key_ActionSheet_Title_Open_Map);
        String btnSwitchMap  = getString(R.string.Key_ActionSheet_Title_Switch_Map_Tab);
        String btnOpenTable  = getString(R.string.Key_ActionSheet_Title_Open_Timetable);
        String btnSetAlarm   = getString(R.string.Key_ActionSheet_Title_Set_Alarm);
        String btnRemoveAlarm   = getString(R.string.Key_ActionSheet_Title_Remove_Alarm);

        final List<String> items = new ArrayList<>();
        // The alarm entry needs an unfinished chase, a local-navi leg and a stop that is not
        // greyed out. It reads "remove" or "set" depending on whether that order already carries
        // an alarm.
        if (!chaseEnded && isNaviTypeLocal() && alarmAvailables.contains(busStop.getId())) {
            if (alarmItems.contains(teishajun)) {
                items.add(btnRemoveAlarm);
            } else {
                items.add(btnSetAlarm);
            }
        }
        items.add(btnFromBusstop);
        items.add(btnToBusstop);
        // 経由地で再検索ボタンは出発地と到着地の停留所では出さない。
        if (isNaviTypeLocal() && query.getFromPlaceId() != null && query.getToPlaceId() != null && viaPoints.contains(busStop.getId())) {
            items.add(btnViaBusstop);
        }
        if (!mapButton.isChecked()) { // 地図タブ表示中でなければ地図タブへの切り替え
            items.add(btnSwitchMap);
        } else {
            items.add(btnOpenMap);
        }
        items.add(btnOpenTable);

        LinearLayout dialogView = (LinearLayout) View.inflate(context, R.layout.view_choose_busstop, null);

        TextView headerView = (TextView) dialogView.findViewById(R.id.view_choose_busstop_header);
        headerView.setText(getString(R.string.Key_ActionSheet_Title_DetailBusstop, busStopName));

        ListView listView = (ListView) dialogView.findViewById(R.id.view_choose_busstop_list);
        listView.setDividerHeight(0);
        final BottomSheetDialog chooseBusstopDialog = new BottomSheetDialog(context);
        chooseBusstopDialog.setContentView(dialogView);

        // The adapter shows each label string as one row.
        listView.setAdapter(
                new ArrayAdapter<>(
                        context,
                        R.layout.view_choose_busstop_item,
                        items
                )
        );
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The sheet closes before any action runs, including actions that then return
                // early.
                chooseBusstopDialog.dismiss();
                Context context = getContext();
                if (i < 0 || i >= items.size() || context == null) {
                    return;
                }

                // Create
                long busstopPlaceId = placeOperator.getOrCreate(busStop);

                // Entries are matched by reference against the same label strings added to items
                // above.
                if (items.get(i) == btnFromBusstop) {
                    // この停留所を出発地にして検索画面へ
                    Intent intent = MainActivity.newIntentFromPlace(requireContext(), busstopPlaceId);
                    startActivity(intent);
                }
                else if (items.get(i) == btnToBusstop) {
                    // この停留所を到着地にして検索画面へ
                    Intent intent = MainActivity.newIntentToPlace(requireContext(), busstopPlaceId);
                    startActivity(intent);
                }
                else if (items.get(i) == btnViaBusstop) {

                    // その駅を経由地にして再検索
                    long fromPlaceId;
                    long toPlaceId;
                    // For a transfer result the via search spans only this leg's own boarding and
                    // alighting stops; otherwise it reuses the original query's places.
                    if (ResultType.TRANSFER.equals(query.getResultType())) {
                        BusStop fromBusstop = busstopOperator.getBusstop(leg.getJigyosha_cd(), leg.getFtei_cd(), leg.getFhyo_cd());
                        BusStop toBusstop = busstopOperator.getBusstop(leg.getJigyosha_cd(), leg.getTtei_cd(), leg.getThyo_cd());
                        fromPlaceId = placeOperator.getOrCreate(fromBusstop);
                        toPlaceId = placeOperator.getOrCreate(toBusstop);
                    } else {
                        fromPlaceId = query.getFromPlace().getId();
                        toPlaceId = query.getToPlace().getId();
                    }
                    // The new query is always direct, with the tapped stop as via place. It keeps
                    // the original time, time mode, departure/arrival flag and operator filters.
                    long id= queryOperator.create(
                            fromPlaceId,
                            toPlaceId,
                            busstopPlaceId,
                            query.getTimeSince(),
                            ResultType.DIRECT,
                            QueryOperator.getTimeMode(query),
                            query.getStimeFlg(),
                            QueryOperator.getOperateTypes(query)
                    );
                    // Reloaded by id to get a session-attached entity for the tracking label.
                    Query q = app.getDaoSession().getQueryDao().load(id);
                    app.trackEvent(
                            "検索結果詳細画面",
                            "log_検索結果詳細画面_経由地で再検索",
                            queryOperator.getNameFromTo(q) + " " + queryOperator.getConditionText(q)
                    );

                    Intent intent = FindResultListActivity.newIntent(requireContext(), id);
                    startActivity(intent);

                }
                else if (items.get(i) == btnSetAlarm) {
                    beforeSetAlarm(teishajun);
                }
                else if (items.get(i) == btnRemoveAlarm) {
                    removeAlarm(teishajun);
                }
                else if (items.get(i) == btnSwitchMap) {
                    switchMapTab(teishajun);
                }
                else if (items.get(i) == btnOpenMap) {
                    // Opens an external map app at the marker's position, labelled with the stop
                    // name.
                    Intent intent = LocationUtil.getMapIntent(busStopName, latLng);
                    ExAppUseUtil.startActivity(context, intent);
                }
                else if (items.get(i) == btnOpenTable) {
                    ExAppUseUtil.openUrlIntent(context, busstopOperator.getTimetableUrl(busStop));
                }
            }

        });

        chooseBusstopDialog.show();
    }

    // オフラインのついせきが有効な場合は確認ダイアログを出してからアラームをセットする
    void beforeSetAlarm(String teishajun) {
        // There are three outcomes. On the chased screen, or with no offline chase, the alarm is
        // set directly. With an offline chase for another leg the user is asked first, with the
        // stronger message when that chase already holds a server reservation; the neutral button
        // releases that reservation instead.
        boolean enableChase = (!chased && chasePrefsUtils.isEnableChaseOffline());
        boolean registered = (enableChase && !TextUtils.isEmpty(chasePrefs.getReserveId()));
        int messageId;
        if (registered) {
            messageId = R.string.Set_Chase_Alarm_Message_Update_Arrival_Alarm_And_Tracking;
        } else if (enableChase) {
            messageId = R.string.Set_Chase_Alarm_Message_Update_Arrival_Alarm;
        } else {
            setAlarm(teishajun);
            return;
        }
        ChasePushUpdateDialogFragment.show(getChildFragmentManager(), registered, messageId, new ChasePushUpdateDialogFragment.ChasePushUpdateDialogFragmentListener() {
            @Override
            public void onPositiveButton() {
                setAlarm(teishajun);
            }

            @Override
            public void onNeutralButton() {
                releasePushChase(true, null);
            }
        });
    }

    /**
     * Ignores orders that already carry an alarm. On an unchased screen it first starts a chase
     * for this leg without a toast, so the alarm belongs to a stored chase.
     */
    void setAlarm(String teishajun) {
        if (alarmItems.contains(teishajun)) {
            return;
        }
        if (!chased) {
            startChase(chasePrefsUtils, false);
        }
        // Works on a copy, so alarmItems changes only when the server confirms in updatePushChase.
        Set<String> items = Sets.newHashSet(alarmItems); // コピー
        items.add(teishajun);
        updatePushChase(items, false);
    }

    /**
     * Removing the last alarm releases the whole reservation instead of sending an empty list.
     */
    void removeAlarm(String teishajun) {
        if (!alarmItems.contains(teishajun)) {
            return;
        }
        Set<String> items = Sets.newHashSet(alarmItems); // コピー
        items.remove(teishajun);
        if (items.isEmpty()) {
            releasePushChase(true, null);
        } else {
            updatePushChase(items, true);
        }
    }

    /**
     * Sends the complete desired alarm set for this bus run. unreg only chooses the messages and
     * decides whether a missing reservation counts as success.
     */
    void updatePushChase(final Set<String> items, final boolean unreg) {

        final int successMessage = unreg ? R.string.Chase_Alarm_Remove : R.string.Chase_Alarm_Set;
        final int errorMessage;
        if (unreg) {
            errorMessage = R.string.Chase_Alarm_Remove_ConnectionError;
        } else {
            errorMessage = R.string.Chase_Alarm_Set_ConnectionError;
        }

        // The leg's start date is sent with its hyphens removed.
        String kaiseibi = leg.getUse_st_date().replace("-", "");
        NIWebAPIService.getPushChase(
                debugPrefs.getApiDebugMode(),
                LocationUtil.lang(getContext()),
                app.getNotificationSettings().getEndpointId(),
                leg.getJigyosha_cd(),
                kaiseibi,
                leg.getKeito_cd(),
                leg.getYobi_cd(),
                leg.getBin_no(),
                items
        ).enqueue(new Callback<PushChase>() {
            @Override
            public void onResponse(Call<PushChase> call, Response<PushChase> response) {
                // Callbacks can arrive after the fragment is gone, so every network and
                // master-data callback is guarded with LifecycleUtil.isInvalid.
                if (LifecycleUtil.isInvalid(FindResultDetailFragment.this)) {
                    return;
                }
                Context context = getContext();
                if (context == null) { // 回転とかで落ちないように
                    return;
                }
                PushChase pushChase = response.body();
                // On "200" the server's list becomes the truth and is stored with the returned
                // reserve id. The success toast shows only if that list equals the requested set.
                // For example, asking for {"003","007"} and getting back {"003"} opens the error
                // dialog, while the rows show only "003".
                if (pushChase != null
                        && "200".equals(pushChase.getResponse())) {
                    alarmItems.clear();
                    alarmItems.addAll(pushChase.getTsuchi_juni_list());
                    chasePrefs.editReserveIdAlarms(pushChase.getReserve_id(), alarmItems);
                    reloadStepView();
                    if (items.equals(alarmItems)) {
                        Toast.makeText(context, successMessage, Toast.LENGTH_LONG).show();
                    } else {
                        openChasePushErrorDialog(unreg);
                    }
                } else if ((pushChase != null && "404".equals(pushChase.getResponse()) && unreg)) {
                    alarmItems.clear();
                    chasePrefs.editReserveIdAlarms("", alarmItems);
                    reloadStepView();
                    Toast.makeText(context, successMessage, Toast.LENGTH_LONG).show();
                } else {
                    openChasePushErrorDialog(unreg);
                }
            }

            @Override
            public void onFailure(Call<PushChase> call, Throwable t) {
                if (LifecycleUtil.isInvalid(FindResultDetailFragment.this)) {
                    return;
                }
                openChasePushNetworkErrorDialog(errorMessage);
            }
        });
    }

    /**
     * Cancels the stored reservation on the server. With no reserve id it returns at once and
     * callback is never called. "200" and "404" both count as released; local alarms and the
     * reserve id are then cleared and callback runs.
     */
    void releasePushChase(final boolean showToast, final ReleasePushChaseCallback callback) {
        final String reserveId = chasePrefs.getReserveId();
        if (TextUtils.isEmpty(reserveId)) {
            return;
        }
        NIWebAPIService.getPushRelease(
                debugPrefs.getApiDebugMode(),
                app.getNotificationSettings().getEndpointId(),
                reserveId
        ).enqueue(new Callback<PushRelease>() {
            @Override
            public void onResponse(Call<PushRelease> call, Response<PushRelease> response) {
                if (LifecycleUtil.isInvalid(FindResultDetailFragment.this)) {
                    return;
                }
                Context context = getContext();
                if (context == null) {
                    return;
                }
                PushRelease pushRelease = response.body();
                if (pushRelease != null
                        && ("200".equals(pushRelease.getResponse()) || "404".equals(pushRelease.getResponse()))) {
                    alarmItems.clear();
                    chasePrefs.editReserveIdAlarms("", alarmItems);
                    reloadStepView();
                    if (showToast) {
                        Toast.makeText(context, R.string.Chase_Alarm_Remove, Toast.LENGTH_LONG).show();
                    }
                    if (callback != null) {
                        callback.onResponse();
                    }
                } else {
                    openChasePushErrorDialog(true);
                }
            }

            @Override
            public void onFailure(Call<PushRelease> call, Throwable t) {
                if (LifecycleUtil.isInvalid(FindResultDetailFragment.this)) {
                    return;
                }
                openChasePushNetworkErrorDialog(R.string.Chase_Alarm_Remove_ConnectionError);
            }
        });
    }

    /**
     * Lets registerChase start a new chase only after the old reservation is gone.
     */
    interface ReleasePushChaseCallback {
        void onResponse();
    }

    void openChasePushErrorDialog(boolean unreg) {
        ChasePushErrorDialogFragment.show(getChildFragmentManager(), unreg);
    }

    void openChasePushNetworkErrorDialog(int messageId) {
        ChasePushNetworkErrorDialogFragment.show(getChildFragmentManager(), messageId);
    }

    /**
     * Jumps to the map tab and opens the stop's info window. If no markers exist yet, the order is
     * remembered and initMap opens it once markers are drawn.
     */
    void switchMapTab(String selectedTeishajun) {
        Long busstopId = teishajunMap.get(selectedTeishajun);
        final BusStop busStop = app.getDaoSession().getBusStopDao().load(busstopId);
        if (busStop == null) {
            return;
        }

        // Checking the map tab first makes the map pane visible before the camera moves.
        if (googleMap != null && !markerMap.isEmpty()) {
            mapButton.setChecked(true);
            for (Marker marker : markerMap.keySet()) {
                String teishajun = markerMap.get(marker);
                if (marker != null && teishajun != null) {
                    if (selectedTeishajun.equals(teishajun)) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                        marker.showInfoWindow();
                        break;
                    }
                }
            }
        } else {
            // 地図の準備ができた後に initMap で吹き出しを表示する
            this.selectedTeishajun = selectedTeishajun;
            mapButton.setChecked(true);
        }
    }

    /**
     * Frames the ridden stops, or all stops when none are red, in a box twice their span,
     * optionally shifted to center targetMarker. It returns without moving when the map or
     * positions are missing.
     */
    private void initCamera(Marker targetMarker) {
        List<LatLng> targetPositions = (ridePositions.size() > 0) ? ridePositions : allPositions;

        if (googleMap == null || targetPositions == null || targetPositions.size() < 1) {
            return;
        }

        // 場所指定
        double minLatitude = 0;
        double minLongitude = 0;
        double maxLatitude = 0;
        double maxLongitude = 0;

        minLatitude = targetPositions.get(0).latitude;
        minLongitude = targetPositions.get(0).longitude;
        maxLatitude = targetPositions.get(0).latitude;
        maxLongitude = targetPositions.get(0).longitude;

        // Both ends start at the first point, so a value below the minimum can never also exceed
        // the maximum; else-if is enough.
        for (LatLng position : targetPositions) {
            if (minLatitude > position.latitude) {
                minLatitude = position.latitude;
            } else if (maxLatitude < position.latitude) {
                maxLatitude = position.latitude;
            }
            if (minLongitude > position.longitude) {
                minLongitude = position.longitude;
            } else if (maxLongitude < position.longitude) {
                maxLongitude = position.longitude;
            }
        }
        // The camera moves only when all four bounds are positive.
        if (0 < minLatitude && 0 < minLongitude && 0 < maxLatitude && 0 < maxLongitude) {
            LOG.i("%f, %f, %f, %f", minLatitude, minLongitude, maxLatitude, maxLongitude);
            // Pads each side by half the span, doubling it: latitudes 33.5 to 33.7 give a
            // half-span of 0.1 and bounds of 33.4 to 33.8.
            double wLatitude    = (maxLatitude - minLatitude) / 2;
            double wLongitude   = (maxLongitude - minLongitude) / 2;
            minLatitude     = minLatitude - wLatitude;
            maxLatitude     = maxLatitude + wLatitude;
            minLongitude    = minLongitude - wLongitude;
            maxLongitude    = maxLongitude + wLongitude;

            LOG.i("%f, %f, %f, %f", minLatitude, minLongitude, maxLatitude, maxLongitude);

            // 移動とズーム
            // 対象マーカーが中心に来るように範囲をずらす
            if (targetMarker != null) {
                // Shifts the whole box so its center equals the marker. With center 33.6 and the
                // marker at 33.65, diffLat is -0.05, and the box moves to 33.45 to 33.85.
                double diffLat = (maxLatitude + minLatitude) / 2 - targetMarker.getPosition().latitude;
                double diffLon = (maxLongitude + minLongitude) / 2 - targetMarker.getPosition().longitude;
                LOG.i("target:%f, %f diff:%f, %f", targetMarker.getPosition().latitude, targetMarker.getPosition().longitude, diffLat, diffLon);
                minLatitude -= diffLat;
                maxLatitude -= diffLat;
                minLongitude -= diffLon;
                maxLongitude -= diffLon;
                LOG.i("%f, %f, %f, %f", minLatitude, minLongitude, maxLatitude, maxLongitude);
            }

            LatLngBounds bounds = new LatLngBounds(
                    new LatLng(minLatitude, minLongitude),
                    new LatLng(maxLatitude, maxLongitude));

            // newLatLngBounds with padding 0 throws IllegalStateException when the map has no
            // layout yet; that case is swallowed and the camera stays put.
            try {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0), 200, null);
            } catch (IllegalStateException ignore) {
            }
        }
    }

    /**
     * Loads or creates the Rosen row keyed by the leg's start date, operator, keito and day code.
     * It then builds steps from the stored RosenSteps, or fetches them when none are stored. A leg
     * missing any key field builds from an empty list, which ends in the no-stop layout.
     */
    private void initRosen() {
        if (leg == null || leg.getUse_st_date() == null ||
                leg.getJigyosha_cd() == null || leg.getKeito_cd() == null || leg.getYobi_cd() == null) {
            buildStepContainer(new Rosen(0L, "", "", "", "", ""), new ArrayList<RosenStep>());
            return;
        }
        String kaiseibi = leg.getUse_st_date().replace("-", "");
        String jigyosha_cd = leg.getJigyosha_cd();
        String keito_cd = leg.getKeito_cd();
        String yobi_cd = leg.getYobi_cd();

        LOG.i("kaiseibi:%s jigyosha_cd:%s keito_cd:%s yobi_cd:%s", kaiseibi, jigyosha_cd, keito_cd, yobi_cd);

        RosenDao rosenDao = app.getDaoSession().getRosenDao();
        Rosen rosen = rosenDao.queryBuilder()
                .where(
                        RosenDao.Properties.Kaiseibi.eq(kaiseibi),
                        RosenDao.Properties.JigyoshaCd.eq(jigyosha_cd),
                        RosenDao.Properties.KeitoCd.eq(keito_cd),
                        RosenDao.Properties.YobiCd.eq(yobi_cd)
                )
                .unique();
        // A placeholder row with an empty jikoku index gives syncRosen an id to fill.
        if (rosen == null) {
            Long rosenId = rosenDao.insert(new Rosen(null, kaiseibi, jigyosha_cd, keito_cd, yobi_cd, ""));
            rosen = rosenDao.load(rosenId);
        }
        List<RosenStep> rosenStepList = rosen.getRosenStepList();
        if (rosenStepList.isEmpty()) {
            syncRosen(rosen);
        } else {
            buildStepContainer(rosen);
        }
    }

    /**
     * Fetches steps for rosen from master data behind a progress dialog. On success the old steps
     * are replaced and the rosen row updated before building; on failure both the step and map
     * panes show an error layout.
     */
    void syncRosen(final Rosen rosen) {
        progressDialogTag = CommonProgressDialogFragment.show(getChildFragmentManager(), R.string.Key_ProgressHUD_Msg_Rosen);
        MasterDataService.getRosen(debugPrefs.getDbDebugMode(), rosen, new MasterDataService.GetRosenCallback() {
            @Override
            public void onResponse(final Rosen rosen, final List<RosenStep> rosenStepList) {
                if (LifecycleUtil.isInvalid(FindResultDetailFragment.this)) {
                    return;
                }
                RosenStepDao rosenStepDao = app.getDaoSession().getRosenStepDao();
                // Deleting before inserting keeps a rosen from holding duplicate step rows after
                // repeated syncs.
                List<RosenStep> toDelList = rosenStepDao._queryRosen_RosenStepList(rosen.getId());
                rosenStepDao.deleteInTx(toDelList);
                rosenStepDao.insertInTx(rosenStepList);
                rosen.resetRosenStepList();
                app.getDaoSession().getRosenDao().update(rosen);
                CommonProgressDialogFragment.dismiss(getChildFragmentManager(), progressDialogTag);
                callbackSyncRosen(rosen, rosenStepList);
            }

            @Override
            public void onFailure() {
                if (LifecycleUtil.isInvalid(FindResultDetailFragment.this)) {
                    return;
                }
                CommonProgressDialogFragment.dismiss(getChildFragmentManager(), progressDialogTag);
                callbackSyncRosenError();
            }
        });
    }

    void callbackSyncRosen(Rosen rosen, List<RosenStep> rosenStepList) {
        buildStepContainer(rosen, rosenStepList);
        if (mapLoadded) {
            initMap();
        }
    }

    /**
     * Swaps both panes for an error view and sets syncRosenError, so later legend and scroll calls
     * stop touching them.
     */
    void callbackSyncRosenError() {
        Context context = getContext();
        if (context == null || stepLayout == null || mapLayout == null || pinLayout == null || hideLegend == null || showLegend == null) {
            return;
        }
        stepLayout.removeAllViews();
        View.inflate(context, R.layout.item_list_findresult_rosenstep_error, stepLayout);
        mapLayout.removeAllViews();
        View.inflate(context, R.layout.item_list_findresult_rosenstep_error, mapLayout);

        syncRosenError = true;
        pinLayout.setVisibility(View.GONE);
        hideLegend.setVisibility(View.GONE);
        showLegend.setVisibility(View.GONE);
    }

    /**
     * Re-fetches the leg from the web API. progress is true only for a user reload, which redraws
     * the map at once and may open the chase-ended dialog. Chased screens send the stored bus
     * number.
     */
    void syncRoute(final boolean progress) {
        String busNo = "";
        if (chased) {
            busNo = chasePrefs.getBusNo();
        }
        LOG.i("busNo: %s", busNo);
        final String chaseBusNo = busNo;

        NIWebAPIService.reloadLeg(
                debugPrefs.getApiDebugMode(),
                LocationUtil.lang(getContext()),
                leg,
                busNo,
                new NIWebAPIService.ReloadLegCallback() {
                    @Override
                    public void onResponse(LegResponse legResponse, RoutesResponce.LegJson legJson) {
                        if (LifecycleUtil.isInvalid(FindResultDetailFragment.this)) {
                            return;
                        }
                        // The new leg replaces the field before rebuilding. For a chase it is
                        // written back to ChasePrefs with the stored places and selected date.
                        leg = legJson;
                        if (chased) {
                            long fromPlaceId = chasePrefs.getFromPlaceId();
                            long toPlaceId = chasePrefs.getToPlaceId();
                            Date selectedDate = new Date(chasePrefs.getSelectedDate());
                            chasePrefsUtils.refreshChase(leg, fromPlaceId, toPlaceId, chaseBusNo, selectedDate);
                        }
                        loadTime = legResponse.getTime();
                        callbackSyncRoute(progress);
                    }

                    @Override
                    public void onFailure() {
                        if (LifecycleUtil.isInvalid(FindResultDetailFragment.this)) {
                            return;
                        }
                        callbackSyncRouteError();
                    }

                    // Not-found and route-end both rebuild the screen the same way, but first mark
                    // the chase ended when chased.
                    @Override
                    public void onNotFound() {
                        if (LifecycleUtil.isInvalid(FindResultDetailFragment.this)) {
                            return;
                        }
                        callbackSyncRouteEnd(progress);
                    }

                    @Override
                    public void onRouteEnd() {
                        if (LifecycleUtil.isInvalid(FindResultDetailFragment.this)) {
                            return;
                        }
                        callbackSyncRouteEnd(progress);
                    }
                }
        );
    }

    /**
     * Polls every 100 ms on a background thread until the route has synced and the fragment is
     * valid. It then tries the chase-ended dialog on the main thread, which shows it only when
     * chaseEnded is set.
     */
    public void waitForOpenChaseEndedDialog() {
        // 経路の同期が終わるまで待ってからダイアログを開く
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    while (!syncRouted || LifecycleUtil.isInvalid(FindResultDetailFragment.this)) {
                        if (destroyed) {
                            return;
                        }
                        sleep(100);
                    }
                    new Handler(Looper.getMainLooper()).post(() -> openChaseEndedDialog());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    /**
     * Shown only when a route sync has marked the chase as ended.
     */
    void openChaseEndedDialog() {
        if (!chaseEnded || LifecycleUtil.isInvalid(this)) {
            return;
        }
        ChaseEndedDialogFragment.show(getChildFragmentManager());
    }

    void callbackSyncRouteEnd(boolean progress) {
        if (chased) {
            chaseEnded = true;
        }
        callbackSyncRoute(progress);
    }

    /**
     * Rebuilds after a successful route fetch, in order: steps first so initMap sees the new
     * rosenStepItems, then views, then markers. A reload redraws markers at once; otherwise they
     * wait for the map to load.
     */
    void callbackSyncRoute(boolean progress) {
        if (getActivity() == null) {
            return;
        }

        initRosen();
        initViews();
        if (progress) {
            initMap();
        } else {
            syncRouted = true;
            if (mapLoadded) {
                initMap();
            }
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // The camera resets only on a chased screen's non-reload pass, so a reload keeps the
        // user's view.
        if (chased && !isReload) {
            initCamera(null);
        }

        // Only the reload pass opens the chase-ended dialog from here.
        if (progress) {
            openChaseEndedDialog();
        }

        updateFavoriteButton();

        // Re-enables the reload button that reload disabled.
        detailView.findViewById(R.id.reloadButton).setEnabled(true);
    }

    /**
     * Leaves the previous leg on screen. During a reload it shows the failure message for 2000 ms
     * before closing the progress dialog.
     */
    void callbackSyncRouteError() {
        if (getActivity() == null) {
            return;
        }

        initViews();
        detailView.findViewById(R.id.reloadButton).setEnabled(true);

        if (progressDialog != null) {
            progressDialog.setMessage(getString(R.string.Key_ProgressHUD_Msg_Fail));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            }, 2000);
        }
    }

    /**
     * Looks up the departure time for one trip at one stop. The rosen's jikoku index and the
     * step's jikoku_dia are parallel space-separated lists, and the trip number padded to three
     * digits picks the position. For bin 7, index "005 007 009" and dia "0701 0715 0730", "007" is
     * at position 1 and the result is "0715". An unknown trip or a short dia list gives "".
     */
    String getJikoku(final Rosen rosen, final RosenStep rosenStep, final int bin) {
        String binNo3Digit = String.format("%03d", bin);
        List<String> jikokuIndexList = Arrays.asList(rosen.getJikokuIndex().split(" "));
        List<String> jikokuDia = Arrays.asList(rosenStep.getJikoku_dia().split(" "));
        int index = jikokuIndexList.indexOf(binNo3Digit);
        if (index >= 0 && index < jikokuDia.size()) {
            return jikokuDia.get(index);
        }
        return "";
    }

    private void buildStepContainer(final Rosen rosen) {
        buildStepContainer(rosen, rosen.getRosenStepList());
    }

    /**
     * Walks the route's stops in order and handles each one that resolves to a bus stop with
     * nonzero coordinates. It assigns a color, adds the row view and records the stop in the
     * shared position, alarm and via lists. Gray marks stops up to the bus's current position, red
     * the ridden section, blue the rest. Unresolved stops are counted and lead either to a notice
     * or to a master-data update.
     */
    private void buildStepContainer(final Rosen rosen, final List<RosenStep> rosenStepList) {

        if (stepContainer == null) {
            return;
        }

        BusStop fromBusstop = null;
        BusStop toBusstop = null;

        // The start and end stops are used only to keep them out of viaPoints.
        if (ResultType.TRANSFER.equals(query.getResultType())) {
            fromBusstop = busstopOperator.getBusstop(leg.getJigyosha_cd(), leg.getFtei_cd(), leg.getFhyo_cd());
            toBusstop = busstopOperator.getBusstop(leg.getJigyosha_cd(), leg.getTtei_cd(), leg.getThyo_cd());
        } else if (query.getFromPlace() != null && query.getToPlace() != null) {
            fromBusstop = query.getFromPlace().getBusStop();
            toBusstop = query.getToPlace().getBusStop();
        }

        boolean onRide = false;
        boolean onBus = false;
        // Gray starts at the first stop when the leg has a positive chaku_order_cd and is local or
        // has no navi type.
        if (leg.getChaku_order_cd() > 0 && (leg.getNavi_type() == null || isNaviTypeLocal())) {
            onBus = true;
        }

        // Every shared list is rebuilt from scratch; chased screens reseed alarmItems from
        // ChasePrefs.
        allPositions.clear();
        ridePositions.clear();
        rosenStepItems.clear();
        viaPoints.clear();
        alarmAvailables.clear();
        alarmItems.clear();
        if (chased) {
            alarmItems.addAll(chasePrefs.getAlarms());
        }

        int cnt_false = 0;
        stepContainer.removeAllViews();

        for (final RosenStep rosenStep : rosenStepList) {

            // When the leg names a keito variant, steps belonging to other variants of the same
            // route are skipped.
            if (leg.getKeito_no() != null && !leg.getKeito_no().equals(rosenStep.getKeito_renban())) {
                continue;
            }

            // Prefers an exact pole match and its coordinates. Otherwise it takes the first bus
            // stop whose code matches busstop_cd, then busstop_cd2, and uses that stop's own
            // coordinates.
            Hyochu hyochu = hyochuOperator.getHyochuStrict(
                    leg.getJigyosha_cd(),
                    rosenStep.getBusstop_cd(),
                    rosenStep.getBusstop_cd2(),
                    rosenStep.getHyochu_cd());
            BusStop busStop = null;
            LatLng latLng = null;
            if (hyochu != null) {
                LOG.i("標柱あり hyochu BusstopCd: %s", hyochu.getBusstopCd());
                busStop = hyochuOperator.getBusStop(hyochu);
                latLng = new LatLng(hyochu.getLatitude(), hyochu.getLongitude());
            } else {
                LOG.i("！標柱なし！ Busstop_cd: %s cd2: %s", rosenStep.getBusstop_cd(), rosenStep.getBusstop_cd2());
                // fallback
                List<BusStop> busStopList = app.getDaoSession().getBusStopDao()
                        .queryBuilder()
                        .where(BusStopDao.Properties.BusstopCd.eq(rosenStep.getBusstop_cd()))
                        .list();
                if (busStopList.size() > 0) {
                    busStop = busStopList.get(0);
                } else {
                    busStopList = app.getDaoSession().getBusStopDao()
                            .queryBuilder()
                            .where(BusStopDao.Properties.BusstopCd.eq(rosenStep.getBusstop_cd2()))
                            .list();
                    if (busStopList.size() > 0) {
                        busStop = busStopList.get(0);
                    }
                }
                if (busStop != null) {
                    latLng = new LatLng(busStop.getLatitude(), busStop.getLongitude());
                }
            }

            // A zero latitude or longitude counts as missing, just like a null stop.
            if (busStop != null && latLng != null && latLng.latitude != 0 && latLng.longitude != 0) {

                // 3桁の文字列に
                String teishajun = NIWebAPIService.to3digits(rosenStep.getTeisha_jun());
                // Orders are padded to three digits to match the keys in alarmItems and in server
                // lists.
                teishajunMap.put(teishajun, busStop.getId());

                // Read before the gray branch may remove the order, so the row's flag reflects the
                // stored set.
                boolean alarm = alarmItems.contains(teishajun);

                LOG.d("onRide leg %s:%s, busstop %s:%s", leg.getFtei_cd(), leg.getTtei_cd(), rosenStep.getBusstop_cd(), rosenStep.getBusstop_cd2());
                LOG.d("rosenStep teisha_jun:%s  leg Forder_cd:%s", rosenStep.getTeisha_jun(), leg.getForder_cd());
                // Red starts on the boarding order and ends after the alighting order, so both
                // ends are red. Gray ends after the step matching chaku_order_cd, and it wins when
                // both apply.
                if (rosenStep.getTeisha_jun().equals(leg.getForder_cd())) {
                    onRide = true;
                }
                int colorId;
                if (onBus) {
                    colorId = FindResultItemRosenStepView.COLOR_GRAY;
                    // Passed stops lose any alarm from the shared set and are never offered a new
                    // one.
                    alarmItems.remove(teishajun);
                } else if (onRide) {
                    colorId = FindResultItemRosenStepView.COLOR_RED;
                    ridePositions.add(latLng);
                    alarmAvailables.add(busStop.getId());
                    if ((fromBusstop == null || !fromBusstop.getId().equals(busStop.getId())) &&
                            (toBusstop == null || !toBusstop.getId().equals(busStop.getId()))) {
                        viaPoints.add(busStop.getId());
                    }
                } else {
                    colorId = FindResultItemRosenStepView.COLOR_BLUE;
                    alarmAvailables.add(busStop.getId());
                }
                LOG.i("%s: %s", busStop.getNameRomaji(), rosenStep.getJikoku_dia());
                String jikoku = getJikoku(rosen, rosenStep, leg.getBin_no());
                String time = "";
                // Times are four digits such as "0715", shown as "07:15". Three characters or
                // fewer leave the time blank.
                if (jikoku.length() > 3) {
                    time = String.format("%s:%s",
                            TextUtils.substring(jikoku, 0, 2),
                            TextUtils.substring(jikoku, 2, 4));
                }

                FindResultRosenStepItem item = new FindResultRosenStepItem(busStop, latLng, colorId, time, teishajun, alarm);
                rosenStepItems.add(item);

                // Rows are created only while a context exists; the position and alarm lists are
                // filled either way.
                if (getContext() != null && stepContainer != null) {
                    FindResultItemRosenStepView rosenStepView = new FindResultItemRosenStepView(requireContext());
                    rosenStepView.bind(item);
                    rosenStepView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FindResultItemRosenStepView rosenStepView = (FindResultItemRosenStepView) view;
                            openChooseBusstopDialog(rosenStepView.getItem().getTeishajun(), rosenStepView.getItem().getLatlng());
                        }
                    });

                    // The first and last steps of the whole list hide the connector line above and
                    // below them.
                    if (rosenStepList.indexOf(rosenStep) == 0) {
                        View upperLine = rosenStepView.findViewById(R.id.upperLine);
                        upperLine.setVisibility(View.INVISIBLE);
                    }
                    if (rosenStepList.indexOf(rosenStep) == rosenStepList.size() - 1) {
                        View lowerLine = rosenStepView.findViewById(R.id.lowerLine);
                        lowerLine.setVisibility(View.INVISIBLE);
                    }

                    stepContainer.addView(rosenStepView);
                }

                LOG.d("rosenStep teisha_jun:%s  leg Torder_cd:%s", rosenStep.getTeisha_jun(), leg.getTorder_cd());
                if (rosenStep.getTeisha_jun().equals(leg.getTorder_cd())) {
                    onRide = false;
                }
                if (leg.getChaku_order_cd() == rosenStep.getTeisha_jun()) {
                    onBus = false;
                }

                allPositions.add(latLng);
            } else {
                // Counted for the master-data check after the loop.
                cnt_false++;
                LOG.i("busStop or latLng null cnt: " + cnt_false);
            }
        }
        // マーカが一つもない場合
        if (allPositions.isEmpty()) {
            Context context = getContext();
            if (context != null && stepLayout != null && mapLayout != null && pinLayout != null && hideLegend != null && showLegend != null) {
                stepLayout.removeAllViews();
                View.inflate(context, R.layout.item_list_findresult_rosenstep_error2, stepLayout);
                mapLayout.removeAllViews();
                View.inflate(context, R.layout.item_list_findresult_rosenstep_error2, mapLayout);

                // Handled like callbackSyncRosenError, but with the no-stops layout.
                syncRosenError = true;
                pinLayout.setVisibility(View.GONE);
                hideLegend.setVisibility(View.GONE);
                showLegend.setVisibility(View.GONE);
            }
        } else {
            // レイアウト完了後に乗車停留所までスクロールする
            stepContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if(stepContainer == null || stepContainer.getViewTreeObserver() == null)
                                return;
                            // Removed on the first call, so the scroll happens once, after the
                            // rows have measured heights, which scrollStepList needs.
                            stepContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            if (!isReload) {
                                scrollStepList();
                            }
                        }
                    }
            );
        }

        // 停留所が見つからなかった場合、マスタが最新なら通知し、そうでなければ差分更新する
        if (cnt_false > 0) {
            String master = busInfoPrefs.getCurrentMasterVer();
            String meta = busInfoPrefs.getUpdatedAt();
            // The tracking label is the update stamp and the missing count, for example "X - 2"
            // when two stops failed.
            String summary = String.format(Locale.ENGLISH, "%s - %d", meta, cnt_false);
            if (master.equals(meta)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.Result_Deitail_Error_Title);
                builder.setMessage(R.string.Result_Deitail_Error_Info_2);
                builder.setNegativeButton(R.string.Key_Alert_Btn_OK, null);
                builder.create();
                builder.show();
            } else {
                // Only a successful update reloads the leg; failure and cancel leave the partial
                // list as it is.
                diffUpdater.execute(false, new BusstopDbDifferenceUpdater.Listener() {
                    @Override
                    public void needRefreshScreen() {

                    }

                    @Override
                    public void onAfterUpdateFailed() {

                    }

                    @Override
                    public void onAfterUpdateSuccess(boolean updated) {
                        reload();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
            app.trackEvent("検索結果詳細画面", "log_検索結果詳細画面_バス停情報が無い", summary);
        }
    }

    /**
     * Draws one marker per rosenStepItem. A repeat call first clears the map and markers and
     * leaves the camera alone. Only the first call frames the route, centered on the pending
     * selection when there is one.
     */
    private void initMap() {

        if (googleMap == null) {
            return;
        }

        boolean moved = false;
        if (!markerMap.isEmpty()) {
            markerMap.clear();
            googleMap.clear();
            moved = true;
        }

        Marker markerInfoWindow = null;
        for (final FindResultRosenStepItem item : rosenStepItems) {

            final BusStop busStop = item.getBusStop();
            LatLng latLng = item.getLatlng();
            final String time = item.getTime();
            String teishajun = item.getTeishajun();
            BitmapDescriptor bitmapDescriptor = item.getIconBitmap(getContext());
            // 日本/英語
            String name = new String();
            if (LocationUtil.isJapan(getContext())) {
                name = busStop.getName();
            } else {
                name = busStop.getNameRomaji();
            }
            if (!TextUtils.isEmpty(time)) {
                name = String.format("%s %s", time, name);
            }
            // 同じ場所にマーカーがある場合は少しずらす
            for (Marker alreadyMarker : markerMap.keySet()) {
                if (latLng.equals(alreadyMarker.getPosition())) {
                    latLng = new LatLng(latLng.latitude - 0.00001, latLng.longitude - 0.0001);
                }
            }

            MarkerOptions markerOptions = new MarkerOptions()
                    .position(latLng)
                    .title(name)
                    .icon(bitmapDescriptor);
            Marker marker = googleMap.addMarker(markerOptions);
            markerMap.put(marker, teishajun);

            if (selectedTeishajun != null && selectedTeishajun.equals(teishajun)) {
                marker.showInfoWindow();
                markerInfoWindow = marker;

            }
        }

        if (!moved) {
            initCamera(markerInfoWindow);
        }
        selectedTeishajun = null;
    }

    /**
     * Scrolls so the first red row sits third from the top. Heights are gathered up to and
     * including that row, and all but the last three are summed. With red at child 5, children 0
     * to 2 are summed, leaving children 3 and 4 above it. Three or fewer gathered rows scroll to
     * the top.
     */
    void scrollStepList() {

        if (syncRosenError) {
            return;
        }
        if (stepContainer == null || stepContainer.getChildCount() == 0) {
            return;
        }

        // スクロール
        List<Integer> heightList = new ArrayList<>();
        for (int i = 0; i < stepContainer.getChildCount(); i++) {
            View child = stepContainer.getChildAt(i);
            // Heights are added before the type check, so every child up to the red row counts.
            heightList.add(child.getHeight());
            if (!(child instanceof FindResultItemRosenStepView)) {
                continue;
            }
            FindResultItemRosenStepView childView = (FindResultItemRosenStepView)child;
            if (childView.getItem().getColorMode() == FindResultItemRosenStepView.COLOR_RED) {
                break;
            }
        }
        int scrollPoint = 0;
        for (int i = 0; i < heightList.size() - 3; i++) {
            scrollPoint += heightList.get(i);
        }
        stepScroll.scrollTo(0, scrollPoint);
    }

    /**
     * Re-binds each row with its current alarm flag after alarmItems changes, without rebuilding
     * the list.
     */
    public void reloadStepView() {
        for (int i = 0; i < stepContainer.getChildCount(); i++) {
            View view = stepContainer.getChildAt(i);
            if (view instanceof FindResultItemRosenStepView) {
                FindResultItemRosenStepView rosenStepView = (FindResultItemRosenStepView) view;
                FindResultRosenStepItem item = rosenStepView.getItem();
                String teishajun = item.getTeishajun();
                boolean alarm = alarmItems.contains(teishajun);
                item.setAlarm(alarm);
                rosenStepView.bind(item);
            }
        }
    }

    /**
     * Disables the reload button and shows a progress dialog; callbackSyncRoute later re-enables
     * the button and dismisses the dialog.
     */
    public void reload() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        detailView.findViewById(R.id.reloadButton).setEnabled(false);
        isReload = true;
        progressDialog = ProgressDialog.show(activity, null, getString(R.string.Key_ProgressHUD_Msg_Reload));
        app.trackEvent("検索結果詳細画面", "log_検索結果詳細画面_リロード", queryOperator.getNameFromTo(query) + " " + queryOperator.getConditionText(query));
        syncRoute(true);
    }

    /**
     * Checks for a saved favorite of this leg under the query form used for favorites.
     */
    private boolean isExistFavorite() {
        return favoriteOperator != null && favoriteOperator.exist(leg, queryOperator.getQueryForFavorite(query));
    }

    /**
     * Start-chase shows only on an unchased local-navi leg. Add-favorite hides during a chase not
     * begun here, or when the favorite is already saved. The bar hides when all three buttons are
     * hidden, and the text shrinks from 16 to 12 when all three show.
     */
    private void updateFavoriteButton() {

        if (startChaseButton == null || addFavoriteButton == null || researchButton == null || bottomControl == null) {
            return;
        }

        // ついせき開始: ついせき中ではなく、ナビタイプがlocalの場合のみ表示
        boolean visibilityBtnFind = !chased && isNaviTypeLocal();

        // お気に入り登録: ついせき中(今回開始したものを除く)またはお気に入り登録済の場合は非表示
        boolean visibilityBtnAddFavorite = !((chased && !chaseStarted) || isExistFavorite());

        // 反映
        startChaseButton.setVisibility(visibilityBtnFind?View.VISIBLE:View.GONE);
        addFavoriteButton.setVisibility(visibilityBtnAddFavorite?View.VISIBLE:View.GONE);
        bottomControl.setVisibility((startChaseButton.getVisibility() != View.VISIBLE &&
                        addFavoriteButton.getVisibility() != View.VISIBLE &&
                        researchButton.getVisibility() != View.VISIBLE)?View.GONE:View.VISIBLE);

        // 全部表示の場合は fontsizeを小さくする
        int fontSize = 16;
        if(addFavoriteButton.getVisibility() == View.VISIBLE && startChaseButton.getVisibility() == View.VISIBLE && researchButton.getVisibility() == View.VISIBLE) {
            fontSize = 12;
        }
        addFavoriteButton.setTextSize(fontSize);
        startChaseButton.setTextSize(fontSize);
        researchButton.setTextSize(fontSize);
    }

    /**
     * A favorite taken from a search result is stored as a plain direct query. It has no via place
     * and no start time, uses departure mode with no first/last filter, and has an empty operator
     * list. An existing favorite only gets a toast.
     */
    void addFavorite() {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        final Query queryForFavorite = queryOperator.getQueryForFavorite(query);

        if (!chased) { // Listから追加
            queryForFavorite.setViaPlaceId(0L);
            queryForFavorite.setTimeSince(null);
            queryForFavorite.setResultType(ResultType.DIRECT);
            queryForFavorite.setTimeMode(NIWebAPIType.JKN_FIRSTLAST_NONE);
            queryForFavorite.setStimeFlg(NIWebAPIType.STIME_FLG_DEPARTURE);
            queryForFavorite.setOperateTypes("[]");
        }

        boolean exist = favoriteOperator.exist(leg, queryForFavorite);

        // items holds at most one entry, so the branch below always saves directly.
        List<QueryItem> items = new ArrayList<>();
        if (!exist) {
            items.add(new QueryItem(queryForFavorite));
        }

        if (items.isEmpty()) {
            Toast.makeText(context, getString(R.string.Key_ProgressHUD_Msg_AlreadySaved), Toast.LENGTH_SHORT).show();
            return;
        }

        if (items.size() == 1) {
            goAddFavorite(queryForFavorite);
            return;
        }
    }

    /**
     * Rebinds the favorite to this leg's own boarding and alighting stops. When either is missing
     * from the local data, an alert is shown and nothing is saved.
     */
    void goAddFavorite(Query queryForFavorite) {

        BusStop fromBusstop = busstopOperator.getBusstop(leg.getJigyosha_cd(), leg.getFtei_cd(), leg.getFhyo_cd());
        BusStop toBusstop = busstopOperator.getBusstop(leg.getJigyosha_cd(), leg.getTtei_cd(), leg.getThyo_cd());

        if (fromBusstop != null && toBusstop != null) {
            queryForFavorite.setFromPlaceId(placeOperator.getOrCreate(fromBusstop));
            queryForFavorite.setToPlaceId(placeOperator.getOrCreate(toBusstop));

            favoriteOperator.create(queryForFavorite);
            updateFavoriteButton();
            Toast.makeText(getActivity(), getString(R.string.Key_ProgressHUD_Msg_Saved), Toast.LENGTH_SHORT).show();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.announce_title)
                    .setMessage(R.string.Key_Alert_Message_Not_Usual)
                    .setPositiveButton(R.string.Key_Alert_Btn_OK, null)
                    .create().show();
        }
    }

    /**
     * The chosen renderer needs no follow-up here.
     */
    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {}

    /**
     * With no reserve id the chase starts at once. Otherwise the old server reservation is
     * released quietly, and the chase starts only after that release succeeds.
     */
    private void registerChase(String reserveId) {
        if (TextUtils.isEmpty(reserveId)) {
            // 何も登録されていない場合には即登録
            startChase(chasePrefsUtils);
        } else {
            // 既に登録済の場合には、一度解除してから登録
            releasePushChase(false, new ReleasePushChaseCallback() {
                @Override
                public void onResponse() {
                    startChase(chasePrefsUtils);
                }
            });
        }
    }

    private void startChase(ChasePrefsUtils chasePrefsUtils) {
        startChase(chasePrefsUtils, true);
    }

    private void startChase(ChasePrefsUtils chasePrefsUtils, boolean showToast) {
        // Read before startChase, so the tracking label reflects whether an offline chase existed
        // beforehand.
        boolean overwrite = chasePrefsUtils.isEnableChaseOffline();
        // Stores this leg with the query's places and time, leaving the bus number empty.
        chasePrefsUtils.startChase(leg, query.getFromPlaceId(), query.getToPlaceId(), "", query.getTimeSince());
        app.trackEvent("ついせき", (overwrite ? "log_ついせき_上書き" : "log_ついせき_追加"), leg.getComplexedId());
        if (showToast) {
            Toast.makeText(getActivity(), getString(R.string.Key_ProgressHUD_Msg_Saved), Toast.LENGTH_LONG).show();
        }

        // From here the screen counts as chased for alarms, the favorite button and the options
        // menu.
        chaseStarted = true;
        chased = true;
        updateFavoriteButton();
        if (mListener != null) {
            mListener.onStartChase();
        }
    }
    /**
     * Ends the chase: it releases the push reservation, deletes the stored chase, cancels the
     * arrival notification, refreshes the menu and notifies the host. The release runs
     * asynchronously, while the local data is removed immediately.
     */
    private void stopChase() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        releasePushChase(true, null);

        ChasePrefsUtils chasePrefsUtils = new ChasePrefsUtils(chasePrefs);
        chasePrefsUtils.delete();
        app.trackEvent("ついせき", "log_ついせき_解除", leg.getComplexedId());

        ArrivalAlarm.cancelNotification(activity);

        updateFavoriteButton();
        activity.invalidateOptionsMenu();
        if (mListener != null) {
            mListener.onStopChase();
        }
    }

    /**
     * Local navi means navi_type "1"; a null leg is never local.
     */
    boolean isNaviTypeLocal() {
        return (leg != null) && "1".equals(leg.getNavi_type());
    }

    /**
     * Negative values mean there is no alarm time, and the alarm row is left as it was.
     */
    void setAlarmViewText(long timeInMillis) {
        if (timeInMillis < 0) {
            return;
        }
        Calendar calendar = DateUtil.toCalendar(timeInMillis);
        setAlarmViewText(calendar);
    }

    /**
     * Makes the alarm row visible and shows the time in DateUtil's Time format.
     */
    void setAlarmViewText(Calendar calendar) {
        detailView.findViewById(R.id.alarmLayout).setVisibility(View.VISIBLE);
        TextView alarmView = (TextView) detailView.findViewById(R.id.alarmView);
        alarmView.setText(DateUtil.format(calendar, DateUtil.FormatType.Time));
    }

    void hideAlarmViewText() {
        detailView.findViewById(R.id.alarmLayout).setVisibility(View.GONE);
    }

    /**
     * Wraps a query for list display; its text comes from QueryOperator's favorite formatting.
     */
    class QueryItem {
        private Query query;

        public QueryItem(Query query) {
            this.query = query;
        }

        @Override
        public String toString() {
            return queryOperator.toStringForAddFavorite(query);
        }

        public Query getQuery() {
            return query;
        }
    }

    /**
     * Implemented by the host activity and captured in onAttach, so the host can react when a
     * chase starts or stops.
     */
    public interface Listener {
        void onStartChase();
        void onStopChase();
    }

}
