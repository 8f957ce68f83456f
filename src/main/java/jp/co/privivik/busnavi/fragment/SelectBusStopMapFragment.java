/*
 * Shows a map of bus stop poles around the camera centre and lets the user pick one of them, a
 * free point on the map (long press, drag, centre button or search result) or the current
 * location, then passes the chosen place id to SelectBusStopActivity.onSelectItem. Once the map is
 * ready, camera moves drive addMarkers, which loads poles inside a small lat/lng square and
 * records each marker in two maps that removeMarkers clears together with the map. Tapping a
 * marker opens showHalfModal, a bottom sheet that resolves or creates a place record, enlarges the
 * pin and offers favourite, map, timetable and other actions. Favourites are a JSON array of place
 * id strings kept in MyBusstopPrefs. The MapView needs every fragment lifecycle call forwarded to
 * it, and any code touching googleMap has to wait for onMapReady.
 */
package jp.co.privivik.busnavi.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.MapsInitializer.Renderer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.SelectBusStopActivity;
import jp.co.privivik.busnavi.db.BusStop;
import jp.co.privivik.busnavi.db.BusstopDbDifferenceUpdater;
import jp.co.privivik.busnavi.db.Hyochu;
import jp.co.privivik.busnavi.db.HyochuDao;
import jp.co.privivik.busnavi.db.Place;
import jp.co.privivik.busnavi.db.operator.BusstopOperator;
import jp.co.privivik.busnavi.db.operator.HyochuOperator;
import jp.co.privivik.busnavi.db.operator.PlaceOperator;
import jp.co.privivik.busnavi.db.pref.BusInfoPrefs;
import jp.co.privivik.busnavi.db.pref.CachePrefs;
import jp.co.privivik.busnavi.db.pref.MyBusstopPrefs;
import jp.co.privivik.busnavi.service.AndroidGeocoderService;
import jp.co.privivik.busnavi.service.LatlngToAddressResponse;
import jp.co.privivik.busnavi.util.ExAppUseUtil;
import jp.co.privivik.busnavi.util.LOG;
import jp.co.privivik.busnavi.util.LifecycleUtil;
import jp.co.privivik.busnavi.util.LocationUtil;
import jp.co.privivik.busnavi.webapi.ZmapAPIService;
import jp.co.privivik.busnavi.webapi.ZmapResult;
import jp.co.privivik.busnavi.webapi.ZmapResultItem;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements OnMapsSdkInitializedCallback so it can pass itself to MapsInitializer.initialize in
 * onCreate. Its callback does nothing.
 */
@SuppressLint("UseGetLayoutInflater")
public class SelectBusStopMapFragment extends Fragment implements OnMapsSdkInitializedCallback {

    /**
     * Key of the foreground flag in the arguments bundle. onCreate reads it, and setForeground
     * rewrites it so a recreated fragment gets the latest value.
     */
    private static final String ARG_FOREGROUND = "foreground";
    private static final List<String> RESULT_TYPE_LIST = new ArrayList<>();

    static {
        RESULT_TYPE_LIST.add("route");
        RESULT_TYPE_LIST.add("premise");
        RESULT_TYPE_LIST.add("subprimise");
    }

    /**
     * DEFAULT_ZOOM is used when jumping to the user, a pole, a saved place or a search result.
     * TAPPED_ZOOM is used when a half modal opens. Below LIMIT_ZOOM pole markers are hidden but
     * not removed.
     */
    private final static int DEFAULT_ZOOM = 15;
    private final static int TAPPED_ZOOM = 17;
    private final static int LIMIT_ZOOM = 14;
    /**
     * Half-width in degrees of the square that addMarkers queries, and also the drift that
     * triggers a reload. With a centre of 33.500,130.400 the query covers 33.490–33.510 by
     * 130.390–130.410.
     */
    private final static double DISTANCE = 0.01;
    /**
     * View references bound in onCreateView. They stay null until then, so listeners that use them
     * are attached in onViewCreated.
     */
    View location;
    ListView addressSearchList;
    EditText textFind;
    LinearLayout mapLayout;
    ImageButton myLocation;
    ImageButton layer;
    LinearLayout location_buttons;
    TextView onMyLocation;
    AppImpl app;

    BusstopDbDifferenceUpdater diffUpdater;
    BusInfoPrefs busInfoPrefs;
    MyBusstopPrefs myBusstopPrefs;
    CachePrefs cachePrefs;
    HyochuOperator hyochuOperator;
    BusstopOperator busstopOperator;
    PlaceOperator placeOperator;
    /**
     * When false, hideKeyboard does nothing and onMapReady does not ask for location permission.
     */
    boolean foreground;

    // 前回マーカーを読み込んだときの地図の中心
    private LatLng currentTarget;

    /**
     * Looks up the operator and bus stop codes behind a tapped marker. A marker without an entry,
     * such as the free-point marker, is handled as a free point in showHalfModal.
     */
    private Map<String, BusStopDto> markerBusstopMap = Maps.newHashMap(); // key:Marker.getId() => BusStopDto
    /**
     * Keyed by pole id. It stops addMarkers from adding the same pole twice, lets the camera
     * listener hide or show every pole marker, and lets the half modal find sibling poles of one
     * stop.
     */
    private Map<Long, Marker> hyochuMakerMap = Maps.newHashMap();
    /**
     * The single draggable pin for a free point. callbackGetAddress creates it once and then moves
     * and retitles it. removeMarkers sets it back to null because googleMap.clear() removes it
     * from the map.
     */
    private Marker optionalMarker;
    private GoogleMap googleMap;
    /**
     * Pole requested through showChoiceBusstop. When it is non-zero, onMapReady jumps to that pole
     * instead of to the user's location. addMarkers resets it to 0 once the pole's marker has been
     * created.
     */
    private long currentHyochuId;
    /**
     * Plain, large (L) and favourite (Fav) pin icons. They are loaded in onMapReady and stay null
     * before that, so marker creation only happens after googleMap is set.
     */
    private BitmapDescriptor pinBusStop;
    private BitmapDescriptor pinBusStopL;
    private BitmapDescriptor pinStation;
    private BitmapDescriptor pinStationL;
    private BitmapDescriptor pinLandmark;
    private BitmapDescriptor pinLandmarkL;
    private BitmapDescriptor pinComBusStop;
    private BitmapDescriptor pinComBusStopL;
    private BitmapDescriptor pinBusStopFav;
    private BitmapDescriptor pinBusStopLFav;
    private BitmapDescriptor pinStationFav;
    private BitmapDescriptor pinStationLFav;
    private BitmapDescriptor pinLandmarkFav;
    private BitmapDescriptor pinLandmarkLFav;
    private BitmapDescriptor pinComBusStopFav;
    private BitmapDescriptor pinComBusStopLFav;

    /**
     * Backs the search result list, which hideMap shows in place of the map.
     */
    private AddressSearchListAdapter addressSearchListAdapter;
    /**
     * Shared busy indicator. While it is showing, a long press, a drag end, the centre button, the
     * current-location button and a search all return early. Geocoder and search callbacks dismiss
     * it.
     */
    private ProgressDialog progressDialog;
    /**
     * Maps a free-point title to its longer name or reading. showHalfModal passes that value to
     * placeOperator.create. Entries are keyed by title, so two points with the same title share
     * one entry.
     */
    private Map<String, String> optionalMarkerMap = Maps.newHashMap();
    InputMethodManager inputMethodManager;
    /**
     * Kept so clickLayer can refuse to open a second copy while one is showing.
     */
    private AlertDialog layerDialog;
    private MapView mapView;
    /**
     * Divided by the display density before the camera is scrolled in the half modal's layout
     * listener.
     */
    int moveCameraPixels;

    /**
     * ハーフモーダル表示でカメラを移動した場合にtrueになる。
     */
    boolean isMoved = false;
    /**
     * Created lazily once and reused, so repeated permission requests show the same snackbar.
     */
    private Snackbar locationRequestSnackbar;

    public SelectBusStopMapFragment() {

    }

    /**
     * Stores the flag in the arguments so it survives recreation of the fragment by the system.
     */
    public static SelectBusStopMapFragment newInstance(boolean foreground) {
        SelectBusStopMapFragment fragment = new SelectBusStopMapFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FOREGROUND, foreground);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the foreground flag, requests the latest map renderer before any MapView exists, and
     * gets the preference and database singletons, using the application context so they do not
     * hold the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        foreground = args != null && args.getBoolean(ARG_FOREGROUND);

        Context context = requireActivity();
        app = AppImpl.getInstance();
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        MapsInitializer.initialize(context.getApplicationContext(), Renderer.LATEST, this);

        busInfoPrefs = BusInfoPrefs.getInstance(context.getApplicationContext());
        myBusstopPrefs = MyBusstopPrefs.getInstance(context.getApplicationContext());
        cachePrefs = CachePrefs.getInstance(context.getApplicationContext());
        hyochuOperator = HyochuOperator.getInstance();
        busstopOperator = BusstopOperator.getInstance();
        placeOperator = PlaceOperator.getInstance();
        // The difference updater uses the child fragment manager, so the dialogs it shows belong
        // to this fragment.
        diffUpdater = new BusstopDbDifferenceUpdater(context, getChildFragmentManager());
    }

    /**
     * Only inflates the layout and binds views. Map setup and listeners follow in onViewCreated,
     * once the view hierarchy exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_busstop_map, parent, false);

        location = rootView.findViewById(R.id.location);
        addressSearchList = rootView.findViewById(R.id.addressSearchList);
        textFind = rootView.findViewById(R.id.textFind);
        mapLayout = rootView.findViewById(R.id.mapLayout);
        location_buttons = rootView.findViewById(R.id.location_buttons);
        myLocation = rootView.findViewById(R.id.myLocation);
        layer = rootView.findViewById(R.id.layer);
        onMyLocation = rootView.findViewById(R.id.onMyLocation);
        mapView = rootView.findViewById(R.id.mapView);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // MapView has to receive onCreate with the saved state before getMapAsync. The other
        // lifecycle calls are forwarded further below.
        mapView.onCreate(savedInstanceState);
        mapView.requestFocus();

        // 地図の準備ができるまで入力を無効にする
        textFind.setEnabled(false);
        location.setEnabled(false);
        // Runs once the map is ready. It loads all sixteen pin icons, re-enables the search field
        // and the point button, and installs the camera, marker, drag and long-press listeners.
        // Before this point googleMap is null and the null guards elsewhere return early.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;

                pinBusStop = BitmapDescriptorFactory.fromResource(R.drawable.ico_busstop);
                pinBusStopL = BitmapDescriptorFactory.fromResource(R.drawable.ico_busstop_l);
                pinStation = BitmapDescriptorFactory.fromResource(R.drawable.ico_station);
                pinStationL = BitmapDescriptorFactory.fromResource(R.drawable.ico_station_l);
                pinLandmark = BitmapDescriptorFactory.fromResource(R.drawable.ico_landmark);
                pinLandmarkL = BitmapDescriptorFactory.fromResource(R.drawable.ico_landmark_l);
                pinComBusStop = BitmapDescriptorFactory.fromResource(R.drawable.ico_combusstop);
                pinComBusStopL = BitmapDescriptorFactory.fromResource(R.drawable.ico_combusstop_l);

                pinBusStopFav = BitmapDescriptorFactory.fromResource(R.drawable.ico_busstop_fav);
                pinBusStopLFav = BitmapDescriptorFactory.fromResource(R.drawable.ico_busstop_l_fav);
                pinStationFav = BitmapDescriptorFactory.fromResource(R.drawable.ico_station_fav);
                pinStationLFav = BitmapDescriptorFactory.fromResource(R.drawable.ico_station_l_fav);
                pinLandmarkFav = BitmapDescriptorFactory.fromResource(R.drawable.ico_landmark_fav);
                pinLandmarkLFav = BitmapDescriptorFactory.fromResource(R.drawable.ico_landmark_l_fav);
                pinComBusStopFav = BitmapDescriptorFactory.fromResource(R.drawable.ico_combusstop_fav);
                pinComBusStopLFav = BitmapDescriptorFactory.fromResource(R.drawable.ico_combusstop_l_fav);

                textFind.setEnabled(true);
                location.setEnabled(true);

                // フォアグラウンドの場合は位置情報の許可を要求する
                if (foreground) {
                    // Asks only while the fragment is in the foreground, so a background instance
                    // does not show the snackbar.
                    requestLocationPermission();
                }

                //UIsettingにてロケーションボタンを消す
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);

                // 自分の位置の近くにジャンプしてみる
                if (currentHyochuId == 0) {
                    // One-shot listener. On the first location fix it centres the camera at
                    // DEFAULT_ZOOM, unless a half modal has already moved the camera (isMoved),
                    // and then unregisters itself so later fixes do not pull the camera back.
                    googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                        @Override
                        public void onMyLocationChange(Location loc) {
                            LOG.i("currentHyochuId %ds", currentHyochuId);
                            if (!isMoved) {
                                LatLng myLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, DEFAULT_ZOOM));
                            }
                            googleMap.setOnMyLocationChangeListener(null);
                        }
                    });
                } else {
                    // A pole was requested before the map was ready, so the camera goes there
                    // instead of following the user's location.
                    moveBusstop();
                }

                // The first camera event (currentTarget null) loads markers. Below LIMIT_ZOOM
                // markers are only hidden. Otherwise markers are rebuilt when the centre leaves
                // the ±DISTANCE square around the last load: from a load at latitude 33.500, a
                // centre at 33.512 exceeds 33.510 and reloads, while 33.505 keeps the markers. A
                // rebuild also removes the free-point pin.
                googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition position) {
                        hideKeyboard();

                        if (currentTarget == null) {
                            addMarkers(null);
                        } else {
                            if (googleMap.getCameraPosition().zoom < LIMIT_ZOOM) {
                                for (Entry<Long, Marker> entry : hyochuMakerMap.entrySet()) {
                                    entry.getValue().setVisible(false);
                                }

                            } else {
                                LatLng current = position.target;
                                if (current.latitude < currentTarget.latitude - DISTANCE || currentTarget.latitude + DISTANCE < current.latitude ||
                                        current.longitude < currentTarget.longitude - DISTANCE || currentTarget.longitude + DISTANCE < current.longitude) {
                                    removeMarkers();

                                    addMarkers(null);
                                }
                                for (Entry<Long, Marker> entry : hyochuMakerMap.entrySet()) {
                                    entry.getValue().setVisible(true);
                                }
                            }
                        }
                    }
                });

                // Returning true consumes the tap, so the map's own info window and camera move do
                // not happen, and the half modal opens instead.
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {

                        showHalfModal(marker);
                        return true;
                    }
                });

                // Only the free-point marker is made draggable, in callbackGetAddress. Dropping it
                // reverse-geocodes the new position, which retitles the same marker and reopens
                // the half modal.
                googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                    @Override
                    public void onMarkerDragStart(Marker marker) {
                        hideKeyboard();
                        marker.hideInfoWindow();
                    }

                    @Override
                    public void onMarkerDrag(Marker marker) {

                    }

                    @Override
                    public void onMarkerDragEnd(Marker marker) {
                        // Ignores the drop while another address lookup is running, so only one
                        // geocoder request and one progress dialog exist at a time.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            return;
                        }
                        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.Key_ProgressHUD_Msg_Address));
                        // マーカーの位置を取得
                        asyncReverseGeocoder(marker.getPosition());
                    }
                });

                // Places a free point where the user pressed. The busy check keeps a second lookup
                // from starting before the first one finishes.
                googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                    @Override
                    public void onMapLongClick(LatLng point) {

                        // 住所検索中はロングタップさせない
                        if (progressDialog != null && progressDialog.isShowing()) {
                            return;
                        }
                        hideKeyboard();

                        // マップタップ時にmessage表示
                        showPinMassage();
                        // The dialog is shown before the asynchronous lookup, and both geocoder
                        // callbacks dismiss it.
                        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.Key_ProgressHUD_Msg_Address));
                        asyncReverseGeocoder(point);
                    }
                });
            }
        });

        // The hint string is parsed as HTML, so markup in the resource is rendered as styled text.
        textFind.setHint(Html.fromHtml(getString(R.string.Key_SearchBar_BusstopMap)));
        textFind.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // Clearing the field switches from the result list back to the map. Typing alone never
        // starts a search; only Enter does.
        textFind.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 入力が空になったら地図を表示する
                if (TextUtils.isEmpty(s.toString())) {
                    showMap();
                }
            }
        });

        // Enter starts a search only on key down, so one key press starts one search. Returning
        // false before the map is ready leaves the key to default handling.
        textFind.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enterキーのイベントを取得
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (googleMap == null) {
                        // not readyなとき
                        return false;
                    }
                    hideKeyboard();
                    searchZmapPoi();
                    return true;
                }
                return false;
            }
        });

        // Row taps go to the adapter, which ignores header rows.
        addressSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addressSearchListAdapter.onItemClick(position);
            }
        });

        // Starts empty. searchZmapPoi and searchZmapAddress fill it with header rows followed by
        // result rows.
        addressSearchListAdapter = new AddressSearchListAdapter(getActivity().getApplicationContext(), new ArrayList<>());
        addressSearchList.setAdapter(addressSearchListAdapter);

        // The map is the initial view. hideMap is called only after a search completes.
        showMap();

        // Without fine or coarse permission the my-location button is hidden. The authority flag
        // written here lets onResume detect a grant made later, for example in system settings.
        if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            //許可されていない場合は非表示
            myLocation.findViewById(R.id.myLocation).setVisibility(View.GONE);
            this.cachePrefs.setMyLocationAuthority(false);
        }else{
            this.cachePrefs.setMyLocationAuthority(true);
        }

    //マイロケーションボタン
        myLocation.setOnClickListener(v -> clickMyLocation());

    //地図表示選択
        layer.setOnClickListener(v -> clickLayer());

    //地点をえらぶのlocation
        location.setOnClickListener(v -> locationPlace());

    //現在地点 location
        onMyLocation.setOnClickListener(v -> nowLocationPlace());
    }

    /**
     * Uses only the last known location from the best enabled coarse, low-power provider, falling
     * back to the network provider when none matches. No new fix is requested, so with no cached
     * location nothing happens. The camera pans without changing zoom.
     */
    private void clickMyLocation() {
        if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            return;
        }

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);//精度大まか
        criteria.setPowerRequirement(Criteria.POWER_LOW);//省電力
        String providerName = locationManager.getBestProvider(criteria, true);
        Location location = null;
        if (providerName == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);// プロバイダが無い場合はネットワークをデフォルトに設定
        } else {
            location = locationManager.getLastKnownLocation(providerName);
        }
        if (location != null && googleMap != null) {
            CameraUpdate camera = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
            googleMap.animateCamera(camera);
        }
    }

    /**
     * Shows a bottom list with three map types and a cancel row. Positions 0–2 set normal,
     * satellite and hybrid. Position 3 only dismisses. The map must be ready and no layer dialog
     * may already be showing.
     */
    private void clickLayer() {
        if(googleMap == null) {
            return;
        }

        if(layerDialog != null && layerDialog.isShowing()) {
            return;
        }

        hideKeyboard();
        CharSequence[] item = {
                getResources().getString(R.string.Key_Segment_BusstopMap_0),
                getResources().getString(R.string.Key_Segment_BusstopMap_1),
                getResources().getString(R.string.Key_Segment_BusstopMap_2),
                getResources().getString(R.string.Key_Alert_Btn_Cancel),
        };

        ListView listView = new ListView(getContext());

        listView.setAdapter(new ArrayAdapter<CharSequence>(getContext(), R.layout.item_list_feedback_dialog, item));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // layerDialog is assigned below, before the dialog is shown, so it is set by the
                // time a row can be tapped.
                layerDialog.dismiss();
                switch (position) {
                    case 0:
                        // 通常地図
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                    case 1:
                        // 航空写真
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;
                    case 2:
                        // 航空写真＋地図
                        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    default:
                        break;
                }
            }
        });
        layerDialog = new AlertDialog.Builder(getContext())
                .setMessage(R.string.Key_Segment_BusstopMap)
                .setView(listView)
                .create();
        layerDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        layerDialog.show(); // list選択

        app.trackEvent("地点をえらぶ", "log_地点をえらぶ_地図の表示選択", "");
    }

    /**
     * Opens the bottom sheet for a tapped pole marker or the free-point marker. For poles it gets
     * or creates the place record, fills the header by locale, enlarges the pin and checks
     * favourites. For a free point it creates a place from the title each time. It then builds the
     * action list, moves the camera after layout, and on dismiss restores the normal pin icons.
     */
    private void showHalfModal(Marker marker){
        hideKeyboard();
        // Marks that the camera was moved on purpose, so the one-shot location listener in
        // onMapReady will not recentre.
        isMoved = true;

        Context context = getContext();

        final String titleAddMyBusstop = getString(R.string.Key_ActionSheet_Title_Add_My_Busstop);
        final String titleRemoveMyBusstop = getString(R.string.Key_ActionSheet_Title_Remove_My_Busstop);
        final String titleOpenMap = getString(R.string.Key_ActionSheet_Title_Open_Map);
        final String titleOpenTimetable = getString(R.string.Key_ActionSheet_Title_Open_Timetable);
        final String titleOpenDrivingPosition = getString(R.string.Key_ActionSheet_Title_Open_DrivingPosition);

        // dialog:
        // タイトル部分はここ
        // シート下部のcancelボタンはここ
        LinearLayout chooseBusstopView = (LinearLayout) View.inflate(context, R.layout.view_choose_item, null);

        final TextView chooseBusstopHeader = (TextView) chooseBusstopView.findViewById(R.id.view_choose_item_header);
        final TextView chooseBusstopHeaderFurigana = (TextView)  chooseBusstopView.findViewById(R.id.view_choose_item_header_furigana);
        TextView view_choose_item_ok = (TextView) chooseBusstopView.findViewById(R.id.view_choose_item_ok);
        ImageView view_choose_item_cancel = (ImageView) chooseBusstopView.findViewById(R.id.view_choose_item_cancel);
        // The header's OK text view is the "choose this point" button.
        TextView btnDone = view_choose_item_ok;
        chooseBusstopHeader.setText(marker.getTitle());

        // listView:
        // 選択肢のリストはここ
        final ListView listView = (ListView) chooseBusstopView.findViewById(R.id.view_choose_item_list);

        // Null for the free-point marker, which never enters markerBusstopMap. That null selects
        // the free-point branch below.
        BusStopDto busStopDto = markerBusstopMap.get(marker.getId());
        BusStop busStop = null;
        boolean isInMyBusStop = false;
        long placeId;
        LatLng markerPos = marker.getPosition();

        // マーカー名称の設定
        if (!marker.equals(optionalMarker)) {
            LOG.i("settitle %s, %s", busStopDto.getJigyosyaCode(), busStopDto.getBusstopCode());
            BusStop mst = busstopOperator.getBusstop(busStopDto.getJigyosyaCode(), busStopDto.getBusstopCode());
            marker.setTitle(BusstopOperator.getName(getActivity(), mst, LocationUtil.isJapan(getContext())));
        }

        // The place id is resolved or created here, so the done button and the favourite actions
        // have an id to store even for a pole the user never selected before.
        if (busStopDto != null) {
            // 停留所の地点IDを取得（無ければ作成）
            placeId = placeOperator.getOrCreate(busStopDto.getJigyosyaCode(), busStopDto.getBusstopCode());

            // ここでは停留所レコードを取得
            busStop = placeOperator.getPlace(placeId).getBusStop();

            // 日本語環境かどうかで表示を分岐
            if (LocationUtil.isJapan(context)) {
                // Japanese locale shows name over reading. Other locales show the romaji name over
                // the original name.
                chooseBusstopHeader.setText(busStop.getName()); // 1行目に名称
                chooseBusstopHeaderFurigana.setText(busStop.getNameYomi()); // 2行目にフリガナ

            }else {
                // 名前/名前の英語を前後で入れ替え
                chooseBusstopHeader.setText(busStop.getNameRomaji()); // 1行目にローマ字名称
                chooseBusstopHeaderFurigana.setText(busStop.getName()); // 2行目に名称
            }

            // 停留所種別が0・2以外の場合はタップしたマーカーのみ大きくする
            if (!BusstopOperator.getTeiType(busStop).equals("0")
                    && !BusstopOperator.getTeiType(busStop).equals("2")) {

                setLargeMarker(busStopDto.getJigyosyaCode(), busStop, marker); // 初期

                // Each favourite id is parsed with Long.parseLong and looked up. A match switches
                // the enlarged pin to its favourite variant and flips the first action to
                // "remove".
                for (String placeIdStr : getMyBusstopPref()) {
                    Place place = placeOperator.getPlace(Long.parseLong(placeIdStr));
                    if (place != null) {
                        // null検査
                        if (place.getBusstopCd() != null && place.getBusstopCd().equals(busStopDto.getBusstopCode())) {
                            if (place.getBusStop().getJigyoshaCd().equals(busStopDto.getJigyosyaCode())) {
                                isInMyBusStop = true;
                                // ここでお気に入りのデザインに入れ替え
                                setLargeMarkerFav(busStopDto.getJigyosyaCode(), busStop, marker);
                            }
                        }
                    }
                }
            } else {
                // 同じ停留所の標柱すべてを大きくし、その中心を求める
                int n = 0;
                double lat = 0;
                double lng = 0;
                // Poles are fetched by busstop code only. Any pole not yet on the map gets a
                // marker and entries in both maps here, so the dismiss listener can find it in
                // hyochuMakerMap.
                List<Hyochu> hyochuList = hyochuOperator.getHyochuList(busStopDto.getBusstopCode());
                for (Hyochu item : hyochuList) {
                    Marker m = null;
                    if (hyochuMakerMap.containsKey(item.getId())) {
                        m = hyochuMakerMap.get(item.getId());
                    } else {
                        m = googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(item.getLatitude(), item.getLongitude())));
                        if (m == null) {
                            continue;
                        }
                        markerBusstopMap.put(m.getId(), new BusStopDto(item.getJigyoshaCd(), item.getBusstopCd()));
                        hyochuMakerMap.put(item.getId(), m);
                    }
                    // Sums positions to centre the camera on the mean of the poles. Two poles at
                    // 33.500,130.400 and 33.502,130.404 give 33.501,130.402.
                    lat += m.getPosition().latitude;
                    lng += m.getPosition().longitude;
                    n++;

                    setLargeMarker(busStopDto.getJigyosyaCode(), busStop, m); // 初期

                    for (String placeIdStr : getMyBusstopPref()) {
                        Place place = placeOperator.getPlace(Long.parseLong(placeIdStr));
                        if (place != null) {
                            BusStop em = place.getBusStop();

                            if (place.getBusstopCd() != null && place.getBusstopCd().equals(busStopDto.getBusstopCode())) {
                                // Favourite match for this branch: same busstop code and same stop
                                // type, without comparing operator codes.
                                if (BusstopOperator.getTeiType(em).equals(BusstopOperator.getTeiType(busStop))) {
                                    isInMyBusStop = true;
                                    // ここでお気に入りのデザインに入れ替え
                                    setLargeMarkerFav(busStopDto.getJigyosyaCode(), busStop, m);
                                }
                            }
                        }
                    }
                }
                lat /= n;
                lng /= n;
                markerPos = new LatLng(lat, lng);
            }

        } else {
            // 任意地点の場合
            // 任意地点を地点マスタに登録
            placeId = placeOperator.create(marker.getTitle(), optionalMarkerMap.get(marker.getTitle()), marker.getPosition());

            // Free points are matched as favourites by location name equal to the marker title.
            String place = marker.getTitle();
            // 既にお気に入り地点として登録済か否かの判断
            for (String placeIdStr : getMyBusstopPref()) {
                        Place p = placeOperator.getPlace(Long.parseLong(placeIdStr));
                        if (p != null) {
                            if (p.getLocation() != null) {
                                // null検査
                                if (p.getLocation().getName().equals(place)) {
                                    isInMyBusStop = true;
                                }
                            }
                        }
            }
            markerPos = new LatLng(markerPos.latitude, markerPos.longitude);
        }

        // アクションシートに追加：登録
        // 登録していないなら「マイバス停に追加」、登録済なら「解除」を選択項目に追加
        final List<String> chooseBusstopItems = new ArrayList<>();
        // The first action toggles between adding and removing the favourite, depending on the
        // checks above.
        if (!isInMyBusStop) {
            chooseBusstopItems.add(titleAddMyBusstop);
        } else {
            chooseBusstopItems.add(titleRemoveMyBusstop);
        }

        // アクションシートに追加：マップ
        chooseBusstopItems.add(titleOpenMap);

        // アクションシートに追加：時刻表
        if (busStopDto != null) {
                // The timetable action is offered only for pole markers.
                chooseBusstopItems.add(titleOpenTimetable);
        }

        //　アクションシートに追加：列車走行位置
        //　条件：事業者0002、停留所コード0010-0610
        if(busStop != null) {
            // The driving-position action is added only for operator "0002" with a numeric busstop
            // code from 10 to 610 inclusive, since Long.parseLong("0010") is 10. "0123" gives 123
            // and qualifies, "0700" does not, and a non-numeric code throws, which is caught and
            // leaves the item out.
            try {
                long busstopCd = Long.parseLong(busStop.getBusstopCd());
                if(busStop.getJigyoshaCd().equals("0002") && busstopCd >= Long.parseLong("0010") && busstopCd <= Long.parseLong("0610")){
                    chooseBusstopItems.add(titleOpenDrivingPosition);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Built before its content has been laid out. The global-layout listener below handles the
        // camera once the sheet is measured.
        final BottomSheetDialog chooseBusstopDialog = new BottomSheetDialog(context);
        chooseBusstopDialog.setContentView(chooseBusstopView);

        // レイアウト完了後にカメラを移動する
        ViewTreeObserver vto = chooseBusstopView.getViewTreeObserver();
        // The scroll amount is moveCameraPixels divided by density. With 300 pixels at density 3.0
        // the camera scrolls 100 pixels vertically.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpi = displayMetrics.density;
        LatLng finalMarkerLatlng = markerPos;
        // The listener removes itself after the first layout pass, so the camera is moved only
        // once.
        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            // Removes itself first, so the camera moves once per sheet and not on every later
            // layout pass. It zooms to the marker, or to the mean pole position, at TAPPED_ZOOM
            // and then scrolls.
            public void onGlobalLayout() {
                chooseBusstopView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 対象viewの高さを取得
                int modalSheetHight = chooseBusstopView.getHeight();

                // マーカー位置へズーム
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(finalMarkerLatlng, TAPPED_ZOOM));
                // マーカー位置を少しモーダル方向に寄せる
                googleMap.moveCamera(CameraUpdateFactory.scrollBy(0,moveCameraPixels/dpi));

            }
        });

        // Captured for the done button. The hosting activity must be a SelectBusStopActivity or
        // the cast fails.
        long finalPlaceId = placeId;
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.trackEvent("地点をえらぶ", "log_地点をえらぶ_この地点をえらぶボタン", "");
                ((SelectBusStopActivity) getActivity()).onSelectItem(finalPlaceId);

            }
        });

        view_choose_item_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancelボタンが押されたときの処理
                chooseBusstopDialog.dismiss();
            }
        });

        final BusStopDto finalBusStopDto =  busStopDto;
        final long finalPlaceId1 = placeId;
        final long finalPlaceId2 = placeId;
        // Reverts pins when the sheet closes, using the same type branching as when enlarging. The
        // favourite list is read again here, so favourite pins follow the stored list at close
        // time. Free points (finalBusStopDto null) are left as they are.
        chooseBusstopDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            /**
             * モーダル閉じた時のマーカー更新処理
             */
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (finalBusStopDto != null) {
                    hyochuOperator.getHyochu(finalBusStopDto.getBusstopCode());
                    Place place = placeOperator.getPlace(finalPlaceId1);
                    // The bus stop is read again from the place record, so the stop type used here
                    // comes from stored data, not from the value captured when the sheet opened.
                    BusStop busStop = place.getBusStop();

                    //つける
                    if (!BusstopOperator.getTeiType(busStop).equals("0")
                            && !BusstopOperator.getTeiType(busStop).equals("2")) {
                        setDefaultMarker(finalBusStopDto.getJigyosyaCode(), busStop, marker);

                        for (String placeIdStr : getMyBusstopPref()) {
                            Place em = placeOperator.getPlace(Long.parseLong(placeIdStr));
                            if (em != null && em.getBusstopCd() != null && em.getBusstopCd().equals(finalBusStopDto.getBusstopCode())
                                    && em.getBusStop().getJigyoshaCd().equals(finalBusStopDto.getJigyosyaCode())) {
                                // ここでお気に入りのデザインに入れ替え
                                setDefaultMarkerFav(finalBusStopDto.getJigyosyaCode(), busStop, marker);
                            }
                        }
                    }else {

                        // 同じ停留所の標柱すべてを元に戻す
                        List<Hyochu> hyochuList = hyochuOperator.getHyochuList(finalBusStopDto.getBusstopCode());
                        for (Hyochu item : hyochuList) {
                            Marker m = hyochuMakerMap.get(item.getId());
                            setDefaultMarker(finalBusStopDto.getJigyosyaCode(), busStop, m); // 初期


                                    for (String placeIdStr : getMyBusstopPref()) {
                                        Place em = placeOperator.getPlace(Long.parseLong(placeIdStr));
                            if (em != null) {
                                BusStop em2 = em.getBusStop();

                                if (em.getBusstopCd() != null && em.getBusstopCd().equals(finalBusStopDto.getBusstopCode())) {
                                    if (BusstopOperator.getTeiType(em2).equals(BusstopOperator.getTeiType(busStop))) {
                                        // ここでお気に入りのデザインに入れ替え
                                        setDefaultMarkerFav(finalBusStopDto.getJigyosyaCode(), busStop, m);

                                    }
                                }
                            }

                        }}
                    }
                }
            }
        });

        // dialog: public listener
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.view_choose_busstop_item, chooseBusstopItems));

        final BusStop fbusStop = busStop;
        final BusStopDto fbusStopDto = busStopDto;

        // Closes the sheet first, then ignores positions outside the list. Items are told apart by
        // reference comparison with the title strings captured above; this matches because the
        // adapter list holds those same String objects.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                chooseBusstopDialog.dismiss();
                if (!(position >= 0 && position < chooseBusstopItems.size())) {
                    return;
                }
                /* アクションシートに追加: 登録 */
                if (chooseBusstopItems.get(position) == titleAddMyBusstop) {
                    // Appends the place id without checking for duplicates. The add action is
                    // offered only when no matching favourite was found.
                    setMyBusstopPref(String.valueOf(finalPlaceId2));

                    /* アクションシートに追加: 登録解除 */
                } else if (chooseBusstopItems.get(position) == titleRemoveMyBusstop) {

                    // For poles, every favourite with the same busstop code and stop type is
                    // removed, so several entries can go in one tap.
                    if (fbusStopDto != null) {

                        for (String placeIdStr : getMyBusstopPref()) {
                            Place em = placeOperator.getPlace(Long.parseLong(placeIdStr));
                            if (em != null) {
                                BusStop em2 = em.getBusStop();

                                if (em.getBusstopCd() != null && em.getBusstopCd().equals(fbusStopDto.getBusstopCode())) {
                                    if (BusstopOperator.getTeiType(em2).equals(BusstopOperator.getTeiType(fbusStop))) {
                                        removeMyBusstopPref(placeIdStr);
                                    }
                                }
                            }
                        }
                    } else {
                        // 任意地点は名称が一致するものを登録解除する
                        for (String placeIdStr : getMyBusstopPref()) {
                                Place em = placeOperator.getPlace(Long.parseLong(placeIdStr));
                            if (em != null && em.getLocation()!=null) {

                                if (em.getLocation().getName().equals(marker.getTitle())) {
                                    removeMyBusstopPref(placeIdStr);
                                }
                            }
                        }
                    }

                    /* アクションシートに追加: マップ */
                } else if (chooseBusstopItems.get(position) == titleOpenMap) {

                    // Opens an external map app built from the marker, so it uses the title and
                    // position set above.
                    ExAppUseUtil.startActivity(getContext(), LocationUtil.getMapIntent(marker));
                    //Analytics
                    app.trackEvent("地点をえらぶ", "log_地点をえらぶ_外部リンク（地図アプリ）", "");

                    /* アクションシートに追加: 時刻表 */
                } else if (chooseBusstopItems.get(position) == titleOpenTimetable) {
                    // Looks up a pole by operator and busstop code. If either the pole or its bus
                    // stop is missing, an update dialog is shown instead and the method returns
                    // before the backup request.
                    Hyochu hyochu = hyochuOperator.getHyochu(fbusStopDto.getJigyosyaCode(), fbusStopDto.getBusstopCode(), "");
                    BusStop busstop = hyochuOperator.getBusStop(hyochu);
                    if (hyochu != null && busstop != null) {
                        ExAppUseUtil.openUrlIntent(getContext(), busstopOperator.getTimetableUrl(busstop.getJigyoshaCd(), busstop.getBusstopCd()));

                        //analytics
                        app.trackEvent("地点をえらぶ", "log_地点をえらぶ_外部リンク（ウェブ時刻表）", "");
                    } else {
                        showUpdateDialog();
                        return;
                    }

                    /* アクションシートに追加: 列車走行位置 */
                }else if (chooseBusstopItems.get(position) == titleOpenDrivingPosition) {
                    // Opens a fixed web page for the driving-position action, which is offered
                    // only under the code range checked above.
                    ExAppUseUtil.startActivity(getContext(), ExAppUseUtil.getOpenUrlIntent("https://railway-info.example/tenjin_omuta/"));
                    app.trackEvent("地点をえらぶ", "log_地点をえらぶ_外部リンク（列車走行位置）", "");
                }
                // Requests a backup after any action that did not return early, including map and
                // web links.
                app.requestBackup();
            }

        });

        // Dims the area behind the sheet to 30 percent.
        Window window = chooseBusstopDialog.getWindow();
        window.getAttributes().dimAmount = 0.3f;
        chooseBusstopDialog.show();// モーダル表示
    }

    /**
     * When the stored master version equals the latest update stamp, the data is current but lacks
     * the stop, so an error is shown. Otherwise a difference update runs, and on success markers
     * are rebuilt from the new data. Either way an analytics event records the update stamp with "
     * - 1" appended.
     */
    private void showUpdateDialog() {
        if (LifecycleUtil.isInvalid(this)) {
            return;
        }

        final String currentUpdatedAt = busInfoPrefs.getCurrentMasterVer();
        final String updatedAt = busInfoPrefs.getUpdatedAt();
        // Locale.ENGLISH keeps the formatted digits ASCII whatever the device locale.
        final String analytics =  String.format(Locale.ENGLISH, "%s - %d", updatedAt, 1);

        if (currentUpdatedAt.equals(updatedAt)) {
            // 最新のマスタで更新されているけど、バス停が見つからなかった
            AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
            build.setTitle(R.string.Result_Deitail_Error_Title);
            build.setNegativeButton(R.string.Key_Alert_Btn_OK, null);
            build.setMessage(R.string.Result_Deitail_Error_Info_2);
            build.create();
            build.show();
        } else {

            // 差分更新実行
            diffUpdater.execute(false, new BusstopDbDifferenceUpdater.Listener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void needRefreshScreen() {
                    // no op
                }

                @Override
                public void onAfterUpdateSuccess(boolean timetableCsv) {
                    // The update finishes asynchronously, so the fragment may be gone by then. The
                    // check prevents touching the map of a dead fragment.
                    if (LifecycleUtil.isInvalid(SelectBusStopMapFragment.this)) {
                        return;
                    }
                            removeMarkers();
                            addMarkers(null);
                }

                @Override
                public void onAfterUpdateFailed() {

                }
            });
        }
        app.trackEvent("バス停選択画面", "バス停情報が無い", analytics);
    }

    /**
     * Does nothing in the background. Focus moves to the map so the search field stops holding the
     * keyboard.
     */
    public void hideKeyboard() {

        if (!foreground){
            return;
        }

        if (textFind != null) {
            inputMethodManager.hideSoftInputFromWindow(textFind.getWindowToken(), 0);
        }

        if (mapView != null) {
            mapView.requestFocus();
        }
    }

    /**
     * 位置情報の利用について許可を求める。
     */
    public void requestLocationPermission() {
        Context context = getContext();
        if (context == null) {
            // deattached
            return;
        }

        int locationPermissionFine = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int locationPermissionCoarse = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        boolean fineLocationShowRationeal = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarseLocationShowRationeal = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION);

        if (locationPermissionFine == PackageManager.PERMISSION_GRANTED || locationPermissionCoarse == PackageManager.PERMISSION_GRANTED){
            // 位置情報アクセス許可済みの場合

            // 位置情報pin表示
            if (googleMap != null){
                googleMap.setMyLocationEnabled(true);
            }
        } else {
            // 位置情報アクセス未許可の場合

            if (!fineLocationShowRationeal && !coarseLocationShowRationeal && cachePrefs.getLocationPermissionAsked()){
                // 一度要求済みで、Rationaleも表示不要の場合は何もしない
                return;
            }

            View view = getView();
            // Built only once and only while a view exists. Later calls reuse it and show it only
            // if it is not already visible.
            if (locationRequestSnackbar == null && view != null) {
                // パーミッションを求めるsnackbar
                locationRequestSnackbar = Snackbar.make(view, R.string.Key_Alert_Snackbar_Location_Permission_Request, 5000);
                locationRequestSnackbar.getView().setBackgroundColor(getResources().getColor(R.color.snackbar_background));
                locationRequestSnackbar.setActionTextColor(getResources().getColor(R.color.textWhite));
                locationRequestSnackbar.setAction(R.string.Key_ButtonTitle_Next, new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        // システムダイアログを出す
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                    }
                });
            }
            if (locationRequestSnackbar != null && !locationRequestSnackbar.isShown()) {
                locationRequestSnackbar.show();
            }
        }
    }

    /**
     * UIを再描画する。
     */
    public void reload() {
        // Restarts the hosting activity with its own intent and no transition animation, so the
        // new screen starts with the permission already in effect.
        Intent nowIntent = getActivity().getIntent();
        getActivity().overridePendingTransition(0, 0); // 画面遷移アニメーション無効
        nowIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);// 画面遷移アニメーション無効
        getActivity().finish();
        getActivity().overridePendingTransition(0, 0); // 画面遷移アニメーション無効
        startActivity(nowIntent);
    }

    /**
     * 権限についてのユーザーの選択結果を受け取る。
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // パーミッションを要求されたかを覚えておく。
        cachePrefs.setLocationPermissionAsked(true);

        // The asked flag is stored before the detach check, so it is recorded even if the fragment
        // is gone. requestCode is not examined, and any grant of fine or coarse counts.
        Context context = getContext();
        if (context == null) {
            // deattached
            return;
        }
        int locationPermissionFine = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int locationPermissionCoarse = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (locationPermissionFine == PackageManager.PERMISSION_GRANTED || locationPermissionCoarse == PackageManager.PERMISSION_GRANTED){
            // Reloads only when the map exists. The authority flag is set either way, so onResume
            // will not reload later for this grant.
            if (googleMap != null) {
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);//UIsettingにてロケーションボタンを消す
                googleMap.setMyLocationEnabled(true);// 位置情報pin表示
                reload();
            }
            cachePrefs.setMyLocationAuthority(true);
        }
    }

    /**
     * Hides the permission snackbar if it is on screen. A later requestLocationPermission can show
     * the same instance again.
     */
    public void dismissLocationRequestSnackbar() {
        if (locationRequestSnackbar != null && locationRequestSnackbar.isShown()) {
            locationRequestSnackbar.dismiss();
        }
    }

    /**
     * Each lifecycle callback from here to onLowMemory forwards to the MapView, which depends on
     * these calls to manage its rendering and resources.
     */
    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

        Context context = getContext();
        if (context == null) {
            // deattached
            return;
        }
        int locationPermissionFine = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int locationPermissionCoarse = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (this.cachePrefs.getMyLocationAuthority() == false)
            if (locationPermissionFine == PackageManager.PERMISSION_GRANTED || locationPermissionCoarse == PackageManager.PERMISSION_GRANTED) {
                //更新
                if (googleMap != null) {
                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);//UIsettingにてロケーションボタンを消す
                    googleMap.setMyLocationEnabled(true);// 位置情報pin表示
                    reload();
                }
                cachePrefs.setMyLocationAuthority(true);

            }
    }

    @Override
    public void onPause() {
        super.onPause();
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
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Shows the map and its buttons and hides the search result list. hideMap does the reverse.
     */
    @SuppressLint("WrongConstant")
    void showMap() {
        addressSearchList.setVisibility(View.GONE);
        mapLayout.setVisibility(View.VISIBLE);
        location_buttons.setVisibility(View.VISIBLE);
    }

    @SuppressLint("WrongConstant")
    void hideMap() {
        mapLayout.setVisibility(View.GONE);
        location_buttons.setVisibility(View.GONE);
        addressSearchList.setVisibility(View.VISIBLE);
    }

    /**
     * Records the camera centre as currentTarget, queries poles in the ±DISTANCE square, drops
     * favourites whose place no longer exists, then adds a marker for each pole not already
     * mapped. The pole passed in gets a default pin and its half modal opens after the cursor
     * closes. Others get an icon chosen by operator code, with a favourite variant when they match
     * a favourite. Returns early if the map is not ready.
     */
    private void addMarkers(Hyochu hyochu) {
        if (googleMap == null) {
            return;
        }
        currentTarget = googleMap.getCameraPosition().target;
        HyochuDao hd = app.getDaoSession().getHyochuDao();
        Cursor c = hyochuOperator.getBusstopRect(currentTarget.latitude - DISTANCE, currentTarget.longitude - DISTANCE, currentTarget.latitude + DISTANCE, currentTarget.longitude + DISTANCE);

        List<BusStop> myPlaceList = new ArrayList<>();
        deleteAbolishedMyBusstop();
        for (String placeIdStr : getMyBusstopPref()) {
            Place place = placeOperator.getPlace(Long.parseLong(placeIdStr));

            if (place != null) {
                //  null検査
                BusStop busStop = place.getBusStop();
                if (busStop != null && busStop.getBusstopCd() != null)
                    myPlaceList.add(busStop);
            }

        }

        Marker targetMakerBuff = null;
        while (c.moveToNext()) {
            // Column 0 holds the pole id, the same value used as the hyochuMakerMap key. The
            // entity itself is read from offset 0 of the row.
            if (!hyochuMakerMap.containsKey(c.getLong(0))) {
                // すでに地図に表示済みの場合は追加しない
                Hyochu x = hd.readEntity(c, 0);
                Marker targetMaker = null;

                // 対象の標柱は既定のマーカーで表示し、最後にハーフモーダルを開く
                if (hyochu != null && hyochu.getId().equals(x.getId())) {
                    // No icon is set, so the map's default marker is used. showHalfModal then
                    // enlarges it with the proper icon.
                    targetMakerBuff = this.googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(x.getLatitude(), x.getLongitude())));
                    markerBusstopMap.put(targetMakerBuff.getId(), new BusStopDto(x.getJigyoshaCd(), x.getBusstopCd()));
                    hyochuMakerMap.put(x.getId(), targetMakerBuff);

                } else {
                    // デザイン分岐
                    if (x.getJigyoshaCd().equals("0001")
                            || x.getJigyoshaCd().equals("0003")) {

                        BusStop busStop = busstopOperator.getBusstop(x.getJigyoshaCd(), x.getBusstopCd());
                        if (busStop.getKind().equals("C")) {
                            // 共同使用の乗降場の場合
                            targetMaker = this.googleMap.addMarker(new MarkerOptions().position(new LatLng(x.getLatitude(), x.getLongitude()))
                                    .icon(pinComBusStop));
                        } else {
                            targetMaker = this.googleMap.addMarker(new MarkerOptions().position(new LatLng(x.getLatitude(), x.getLongitude()))
                                    .icon(pinBusStop));
                        }
                    } else if (x.getJigyoshaCd().equals("0002") || x.getJigyoshaCd().equals("0004")) {
                        targetMaker = this.googleMap.addMarker(new MarkerOptions().position(new LatLng(x.getLatitude(), x.getLongitude()))
                                .icon(pinStation));
                    } else {
                        targetMaker = this.googleMap.addMarker(new MarkerOptions().position(new LatLng(x.getLatitude(), x.getLongitude()))
                                .icon(pinLandmark));
                    }

            }
                if (targetMaker != null) {

                    // お気に入り登録済の場合はお気に入り用のピンにする
                    BusStop busStop = hyochuOperator.getBusStop(x);
                    // A pole gets the favourite pin when a favourite shares its busstop code and
                    // stop type.
                    for (BusStop em : myPlaceList) {
                        if (em.getBusstopCd().equals(busStop.getBusstopCd())) {

                            if (BusstopOperator.getTeiType(em).equals(BusstopOperator.getTeiType(busStop))) {
                                // お気に入り済のときは、ほかのピンと異なる色で表示（お気に入りパターン）
                                setDefaultMarkerFav(x.getJigyoshaCd(), busstopOperator.getBusstop(x.getJigyoshaCd(), x.getBusstopCd()), targetMaker);
                            }
                        }
                    }

                    markerBusstopMap.put(targetMaker.getId(), new BusStopDto(x.getJigyoshaCd(), x.getBusstopCd()));
                    hyochuMakerMap.put(x.getId(), targetMaker);
                }

                // Clearing the requested pole once its marker exists keeps moveBusstop from
                // jumping back to it later.
                if ((x.getId()) == currentHyochuId) {
                    currentHyochuId = 0;

                }
            }
        }

        c.close();

        // Opened only after every marker has been added and the cursor closed, so the modal can
        // find sibling poles in hyochuMakerMap.
        if (targetMakerBuff != null) {
            // 対象の乗降場のハーフモーダルを表示
            showHalfModal(targetMakerBuff);
        }
    }

    /**
     * Large icon for a selected pole, chosen by operator code as in addMarkers. busStop is read
     * only for operators "0001" and "0003", to check for kind "C".
     */
    private void setLargeMarker(String jigyoshaCd, BusStop busStop, Marker targetMarker) { //マーカーのアイコンを設定するメソッド
        if (jigyoshaCd.equals("0001") || jigyoshaCd.equals("0003")) {
            if (busStop.getKind().equals("C")) {
                // 共同使用の乗降場の場合
                targetMarker.setIcon(pinComBusStopL);
            } else {
                targetMarker.setIcon(pinBusStopL);
            }
        } else if (jigyoshaCd.equals("0002") || jigyoshaCd.equals("0004")) {
            targetMarker.setIcon(pinStationL);
        } else {
            targetMarker.setIcon(pinLandmarkL);
        }
    }

    // 初期設定
    private void setDefaultMarker(String jigyoshaCd, BusStop busStop, Marker targetMarker) { //マーカーのアイコンを設定するメソッド
        // Normal-size icon, used when the sheet closes to undo setLargeMarker.
        if (jigyoshaCd.equals("0001") || jigyoshaCd.equals("0003")) {
            if (busStop.getKind().equals("C")) {
                // 共同使用の乗降場の場合
                targetMarker.setIcon(pinComBusStop);
            } else {
                targetMarker.setIcon(pinBusStop);
            }
        } else if (jigyoshaCd.equals("0002") || jigyoshaCd.equals("0004")) {
            targetMarker.setIcon(pinStation);
        } else {
            targetMarker.setIcon(pinLandmark);
        }
    }

    // 選択時
    private void setLargeMarkerFav(String jigyoshaCd, BusStop busStop, Marker targetMarker) { //マーカーのアイコンを設定するメソッド
        // Large favourite icon, used in place of setLargeMarker when the selected pole is a
        // favourite.
        if (jigyoshaCd.equals("0001") || jigyoshaCd.equals("0003")) {
            if (busStop.getKind().equals("C")) {
                // 共同使用の乗降場の場合
                targetMarker.setIcon(pinComBusStopLFav);
            } else {
                targetMarker.setIcon(pinBusStopLFav);
            }
        } else if (jigyoshaCd.equals("0002") || jigyoshaCd.equals("0004")) {
            targetMarker.setIcon(pinStationLFav);
        } else {
            targetMarker.setIcon(pinLandmarkLFav);
        }
    }

    // 非選択時
    private void setDefaultMarkerFav(String jigyoshaCd, BusStop busStop, Marker targetMarker) { //マーカーのアイコンを設定するメソッド
        // Normal-size favourite icon, used both when markers are created and when the sheet
        // closes.
        if (jigyoshaCd.equals("0001") || jigyoshaCd.equals("0003")) {
            if (busStop.getKind().equals("C")) {
                // 共同使用の乗降場の場合
                targetMarker.setIcon(pinComBusStopFav);
            } else {
                targetMarker.setIcon(pinBusStopFav);
            }
        } else if (jigyoshaCd.equals("0002") || jigyoshaCd.equals("0004")) {
            targetMarker.setIcon(pinStationFav);
        } else {
            targetMarker.setIcon(pinLandmarkFav);
        }
    }

    /**
     * Clears the map and all marker bookkeeping together, so no map entry refers to a removed
     * marker. The free-point pin and its title entries go too.
     */
    private void removeMarkers() {
        if (googleMap == null) {
            return;
        }

        googleMap.clear();
        markerBusstopMap.clear();
        hyochuMakerMap.clear();
        optionalMarker = null;
        optionalMarkerMap.clear();
    }

    // マップタップ時にmessage表示
    void showPinMassage() {
        // The drag hint toast appears once. The preference flag stops it from appearing again.
        if (cachePrefs.getPinMessage() == false) {
            Toast.makeText(requireActivity().getApplicationContext(), getString(R.string.Key_Alert_Message_Drag_Lecture), Toast.LENGTH_LONG).show();
            cachePrefs.setPinMessage(true);
        }
    }


    // クリック時の挙動
    private void locationPlace() {
        // Reverse-geocodes the current camera centre. The result becomes the free-point pin and
        // opens its half modal, just like a long press.
        if (googleMap == null) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        hideKeyboard();
        showPinMassage();
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.Key_ProgressHUD_Msg_Address));
        // 地図の中心位置を取得
        CameraPosition position = googleMap.getCameraPosition();
        asyncReverseGeocoder(position.target);

        app.trackEvent("地点をえらぶ", "log_地点をえらぶ_地図上で指定ボタン", "");

    }


    /**
     * クリック 現在地
     */
    private void nowLocationPlace() {
        // No geocoding happens here. The current-location entry is offered directly, with the same
        // string as both name and reading and a null position.
        if (googleMap == null) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        selectLocationDialog(getString(R.string.Key_Section_Title_ListView_NowHere), getString(R.string.Key_Section_Title_ListView_NowHere), null);

        app.trackEvent("地点をえらぶ", "log_地点をえらぶ_現在地を指定ボタン", "");
    }

    /**
     * With a null position it gets or creates the "your location" place. Otherwise it creates a
     * place at the given point. The place id exists before the user confirms, and "Yes" passes it
     * to the activity.
     */
    void selectLocationDialog(final String titleLocation, String furigana, final LatLng targetLatLng) {
        Context context = getContext();

        long placeId = targetLatLng == null ? placeOperator.getOrCreateYourLocation(titleLocation, furigana) : placeOperator.create(titleLocation, furigana, targetLatLng);

        final String titleYes = getString(R.string.Key_Alert_Btn_Yes);

        //アクションシートに追加：はい
        final List<String> chooseBusstopItems = new ArrayList<>();
        chooseBusstopItems.add(titleYes);


        // dialog: public view
        LinearLayout chooseBusstopView = (LinearLayout) View.inflate(context, R.layout.view_choose_busstop, null);

        TextView chooseBusstopHeader = (TextView) chooseBusstopView.findViewById(R.id.view_choose_busstop_header);
        chooseBusstopHeader.setText(getString(R.string.Key_ActionSheet_Title_Choose_Busstop, titleLocation));

        // dialog: public listener
        final ListView listView = (ListView) chooseBusstopView.findViewById(R.id.view_choose_busstop_list);
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.view_choose_busstop_item, chooseBusstopItems));

        hideKeyboard();

        final BottomSheetDialog chooseBusstopDialog = new BottomSheetDialog(context);

        chooseBusstopDialog.setContentView(chooseBusstopView);

        chooseBusstopDialog.show();


        // dialog: public listener
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.view_choose_busstop_item, chooseBusstopItems));

        final long finalPlaceId = placeId;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                chooseBusstopDialog.dismiss();

                if (!(position >= 0 && position < chooseBusstopItems.size())) {
                    return;
                }
                /* アクションシートに追加：はい */
                if (chooseBusstopItems.get(position) == titleYes) {

                    ((SelectBusStopActivity) getActivity()).onSelectItem(finalPlaceId);
                }
            }
        });
    }

    /**
     * Callers show progressDialog before calling. On success both names must be non-empty;
     * otherwise the dialog closes and no pin appears. On failure a toast is shown and the
     * coordinates become the title, so 33.5,130.4 gives "33.5,130.4" as both key and value of
     * optionalMarkerMap.
     */
    void asyncReverseGeocoder(final LatLng target) {
        Context context = getContext();
        if (context == null) {
            // deattached
            return;
        }

        AndroidGeocoderService.latlngToAddress(context, target, new AndroidGeocoderService.LatlngToAddressCallback() {
            @Override
            public void onSuccess(LatlngToAddressResponse response) {
                SelectBusStopMapFragment self = SelectBusStopMapFragment.this;

                if (LifecycleUtil.isInvalid(self)) {
                    return;
                }

                // Dismissed before the empty check, so the dialog also closes when no usable
                // address is returned.
                progressDialog.dismiss();
                String subLocality = response.getMarkerName();
                String functions = response.getLongName();
                if (TextUtils.isEmpty(subLocality) || TextUtils.isEmpty(functions)) {
                    return;
                }

                // Stored before the pin is placed, because showHalfModal reads this entry when it
                // creates the place.
                optionalMarkerMap.put(subLocality, functions);
                callbackGetAddress(target, subLocality);

                showHalfModal(optionalMarker);
            }

            @Override
            public void onFail() {
                SelectBusStopMapFragment self = SelectBusStopMapFragment.this;

                if (LifecycleUtil.isInvalid(self)) {
                    return;
                }

                Context context = getContext();
                if (context == null) {
                    // deattached
                    return;
                }

                progressDialog.dismiss();
                Toast.makeText(context.getApplicationContext(), getString(R.string.Key_Error_Msg_Title_Unknown), Toast.LENGTH_LONG).show();


                    // 逆ジオコードに失敗した場合は緯度経度をタイトルとする
                String targetTitle = target.latitude + "," + target.longitude;

                    if (!TextUtils.isEmpty(targetTitle) && !TextUtils.isEmpty(targetTitle)) {

                        optionalMarkerMap.put(targetTitle, targetTitle);

                        callbackGetAddress(target, targetTitle);

                        showHalfModal(optionalMarker);
                    }

            }

        });
    }


    /**
     * Reuses the single free-point marker when it exists, so there is at most one such pin. It is
     * made draggable so a drag can refine the point, and its info window is hidden because the
     * half modal shows the title instead.
     */
    void callbackGetAddress(LatLng latLng, String subLocality) { //住所取得後にピンを立てる

        if (googleMap == null) {
            return;
        }

        if (optionalMarker == null) {
            optionalMarker = googleMap.addMarker(new MarkerOptions().position(latLng).title(subLocality));
        } else {
            optionalMarker.setPosition(latLng);
            optionalMarker.setTitle(subLocality);
        }
        optionalMarker.setDraggable(true);
        optionalMarker.hideInfoWindow();
    }

    /**
     * Writes the flag into the arguments too, so a recreated fragment starts with the same value.
     * The fragment must have been created through newInstance for the arguments to exist.
     */
    public void setForeground(boolean isForeground) {
        this.foreground = isForeground;
        getArguments().putBoolean(ARG_FOREGROUND, isForeground);
    }

    /**
     * Stores the pole id first, so if the map is not ready yet onMapReady jumps there later.
     * Otherwise: both ids 0 reloads around the centre; a pole id alone reloads with that pole,
     * which opens its sheet; a place id moves to the saved place, pins it as a free point and
     * opens its sheet.
     */
    public void showChoiceBusstop(long hyochuId, long placeId) {
        this.currentHyochuId = hyochuId;

        if (googleMap == null) {
            return;
        }

        moveBusstop();
        showMap();

        removeMarkers();
        if (hyochuId == 0 && placeId == 0) {
            addMarkers(null);

        } else if (placeId == 0) {
            // 標柱が指定されている場合
            addMarkers(hyochuOperator.getHyochu(hyochuId));

        } else {
            //地点登録済みの地点の場合
            Place place = placeOperator.getPlace(placeId);
            // Saved places in this branch are read through getLocation, so the place must be a
            // location record rather than a bus stop.
            LatLng target = new LatLng(place.getLocation().getLatitude(), place.getLocation().getLongitude());
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, DEFAULT_ZOOM));
            removeMarkers();
            addMarkers(null);

            optionalMarker = googleMap.addMarker(new MarkerOptions().position(target).title(place.getLocation().getName()));
            optionalMarkerMap.put(place.getLocation().getName(), place.getLocation().getLongName());

            showHalfModal(optionalMarker);

        }

    }

    /**
     * 選択されたバス停へカメラを既定のズームで移動する。
     */
    private void moveBusstop() {
        // Needs both a ready map and a requested pole. The pole record is loaded by id and the
        // camera jumps there without animation.
        if (googleMap == null) {
            return;
        }

        if (currentHyochuId == 0) {
            return;
        }
        Hyochu hyochu = hyochuOperator.getHyochu(currentHyochuId);

        LatLng target = new LatLng(hyochu.getLatitude(), hyochu.getLongitude());
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, DEFAULT_ZOOM));
    }

    /**
     * Retitles a marker from the bus stop master record in the current locale and shows its info
     * window. Does nothing when no master record exists.
     */
    private void showInfoWindows(Marker m, Hyochu hyochu) {
        BusStop busstop = busstopOperator.getBusstop(hyochu.getJigyoshaCd(), hyochu.getBusstopCd());
        if (busstop == null) {
            return;
        }

        m.setTitle(BusstopOperator.getName(getActivity(), busstop, LocationUtil.isJapan(getContext())));
        m.showInfoWindow();
    }

    // 検索結果のリスト用アダプタ
    class AddressSearchListAdapter extends ArrayAdapter<AddressSearchListItem> {

        /**
         * Resource id 0, because getView builds every row from the item.
         */
        public AddressSearchListAdapter(Context context, List<AddressSearchListItem> itemList) {
            super(context, 0, itemList);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is built on every call, and convertView is not reused.
            AddressSearchListItem item = getItem(position);

            return item.getView(getContext());
        }

        /**
         * Delegates to the item, which ignores header rows.
         */
        public void onItemClick(int position) {
            AddressSearchListItem item = (AddressSearchListItem) getItem(position);
            item.onClick();
        }
    }

    /**
     * Runs the POI search, then always runs the address search, passing along whether POI results
     * were valid. afterSearchZmap finally shows the list. The list is cleared first, and each
     * successful search adds a header row followed by its results. A running progress dialog
     * blocks a second search.
     */
    void searchZmapPoi() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.Key_ProgressHUD_Msg_Address));

        // The query is read once and passed to both searches, so edits made while searching do not
        // mix into the address search.
        final String word = textFind.getText().toString();
        addressSearchListAdapter.clear();

        ZmapAPIService.searchZmapPoi(word, new ZmapAPIService.ZmapAPIServiceCallback() {
            @Override
            public void onResponse(ZmapResult result) {
                SelectBusStopMapFragment self = SelectBusStopMapFragment.this;

                // ユーザーが戻るボタンなどで画面を離れていた場合はなにもしない
                if (LifecycleUtil.isInvalid(self)) {
                    return;
                }

                LOG.i("poi:%s", result);

                if (result != null && result.isValid()) {
                    addressSearchListAdapter.add(new AddressSearchListItem(getString(R.string.Key_Section_Title_POI)));
                    for (ZmapResultItem resultItem : result.getItem()) {
                        // The adapter is touched only after the lifecycle check, since the
                        // response can arrive after the user has left.
                        self.addressSearchListAdapter.add(new AddressSearchListItem(resultItem));
                    }
                    searchZmapAddress(word, true);
                } else {
                    searchZmapAddress(word, false);
                }
            }

            @Override
            public void onFailure() {
                SelectBusStopMapFragment self = SelectBusStopMapFragment.this;
                if (LifecycleUtil.isInvalid(self)) {
                    return;
                }

                searchZmapAddress(word, false);
            }
        });
    }


    /**
     * Second stage of the search chain. Its results follow any POI results, and its outcome goes
     * to afterSearchZmap together with the POI flag.
     */
    void searchZmapAddress(final String word, final boolean poi) {
        ZmapAPIService.searchZmapAddress(word, new ZmapAPIService.ZmapAPIServiceCallback() {
            @Override
            public void onResponse(ZmapResult result) {
                SelectBusStopMapFragment self = SelectBusStopMapFragment.this;
                if (LifecycleUtil.isInvalid(self)) {
                    return;
                }

                LOG.i("address:%s", result);

                if (result != null && result.isValid()) {
                    addressSearchListAdapter.add(new AddressSearchListItem(getString(R.string.Key_Section_Title_Address)));
                    for (ZmapResultItem resultItem : result.getItem()) {
                        self.addressSearchListAdapter.add(new AddressSearchListItem(resultItem));
                    }
                    afterSearchZmap(poi, true);
                } else {
                    afterSearchZmap(poi, false);
                }
            }

            @Override
            public void onFailure() {
                SelectBusStopMapFragment self = SelectBusStopMapFragment.this;
                if (LifecycleUtil.isInvalid(self)) {
                    return;
                }

                afterSearchZmap(poi, false);
            }
        });
    }

    /**
     * Shows the result list even when both searches failed, leaving it empty. A toast appears if
     * either search failed; for example, POI true and address false toasts but still lists the POI
     * results.
     */
    void afterSearchZmap(boolean poi, boolean address) {
        hideMap();

        progressDialog.dismiss();

        if (!poi || !address) {
            // どちらかの検索で失敗がある場合、通知
            Toast.makeText(requireActivity().getApplicationContext(), getString(R.string.Key_Error_Msg_Title_Unknown), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * mapViewから選択した地点をPreferenceに登録する。
     */
    public void setMyBusstopPref(String str) {
        //最初に出力用のリストを用意します
        ArrayList<String> placeIdList = getMyBusstopPref();
        // Appends to a fresh copy of the stored list and rewrites the whole array, for example
        // ["12","40"] becomes ["12","40","7"].
        placeIdList.add(str);

        JSONArray jsonArray = new JSONArray();
        // リストをJSON配列に詰める
        for (int x = 0; x < placeIdList.size(); x++) {
            jsonArray.put(placeIdList.get(x));
        }

        //SharedPreferenceに保存

        if (!str.isEmpty()) {
            // An empty argument stores "" instead, which erases every favourite. getMyBusstopPref
            // then hits a JSONException on "" and returns an empty list.
            myBusstopPrefs.setPlaceId(jsonArray.toString());
        } else {
            myBusstopPrefs.setPlaceId("");
        }

        //お気に入り登録 analytics
        app.trackUserProperty("マイバス停", String.valueOf(placeIdList.toArray().length));
    }

    /**
     * ターゲットとなるPreferenceのデータの配列を作って返す。
     */
    public ArrayList<String> getMyBusstopPref() {
        // Returns a new list each call, so callers can iterate it while removing entries from the
        // preference. Null gives an empty list; malformed JSON is caught and also gives an empty
        // list. optString turns numeric entries into strings, which callers parse with
        // Long.parseLong.
        String jsonString = myBusstopPrefs.getPlaceId();
        ArrayList<String> placeIdList = new ArrayList<String>();
        JSONArray jsonArray;
        try {
            // nullチェックしてから変換
            if (jsonString != null) {
                jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    placeIdList.add(jsonArray.optString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return placeIdList;
    }


    /**
     * PrefrenceからplaceIdを削除する。
     */
    public void removeMyBusstopPref(String delete) {
        ArrayList<String> placeIdList = getMyBusstopPref();
        // ArrayList.remove(Object) removes only the first equal entry, so a duplicated id leaves
        // one copy behind.
        placeIdList.remove(delete);
        JSONArray jsonArray = new JSONArray();
        // リストをJSON配列に詰める
        for (int x = 0; x < placeIdList.size(); x++) {
            jsonArray.put(placeIdList.get(x));
        }

        // The emptiness check is on the deleted id, not on the remaining list. Removing the last
        // favourite stores "[]".
        if (!delete.isEmpty()) {
            myBusstopPrefs.setPlaceId(jsonArray.toString());
        } else {
            myBusstopPrefs.setPlaceId("");
        }

        //お気に入り登録 analytics
        app.trackUserProperty("マイバス停", String.valueOf(placeIdList.toArray().length));
    }


    /*
     * 廃止された地点登録地点を削除する。
     */
    public void deleteAbolishedMyBusstop() {
        // Each missing place triggers a full rewrite of the preference. The loop runs over the
        // snapshot from getMyBusstopPref, so the rewrites do not disturb it.
        for (String placeIdStr : getMyBusstopPref()) {
            Place place = placeOperator.getPlace(Long.parseLong(placeIdStr));
            if (place == null) {
                removeMyBusstopPref(placeIdStr);
            }
        }
    }

    @Override
    public void onMapsSdkInitialized(@NonNull Renderer renderer) {
        // no op
    }

    /**
     * Operator and busstop code pair stored as the value in markerBusstopMap. The constructor
     * takes the operator code first, the reverse of the field order.
     */
    private static class BusStopDto {

        private String busstopCode;
        private String jigyosyaCode;

        public BusStopDto(String jigyosyaCode, String busstopCode) {
            this.busstopCode = busstopCode;
            this.jigyosyaCode = jigyosyaCode;
        }

        public String getBusstopCode() {
            return busstopCode;
        }

        public String getJigyosyaCode() {
            return jigyosyaCode;
        }

    }

    /**
     * A row of the search list: either a section header (text only) or a result that keeps its
     * ZmapResultItem for position, text and reading.
     */
    class AddressSearchListItem {

        private boolean header;
        private String text;
        private ZmapResultItem item;

        public AddressSearchListItem(String text) {
            this.header = true;
            this.text = text;
        }

        public AddressSearchListItem(ZmapResultItem item) {
            this.header = false;
            this.item = item;
            this.text = item.getText();
        }

        public View getView(Context context) {
            View view;
            if (header) {
                AddressSearchListHeaderView headerView;
                headerView = new AddressSearchListHeaderView(context);
                headerView.setText(text);
                view = headerView;
            } else {
                AddressSearchListItemView itemView;
                itemView = new AddressSearchListItemView(context);
                itemView.setText(text);
                view = itemView;
            }
            return view;
        }

        /**
         * Header rows do nothing. A result switches to the map, jumps to the point, rebuilds
         * markers, registers the reading under the result text, pins it as the free point and
         * opens its half modal. The map must be ready after showMap for the rest to run.
         */
        public void onClick() {
            if (header) {
                return;
            }

            showMap();

            if (googleMap == null) {
                return;
            }
            // 検索結果の地点へ移動
            LatLng target = new LatLng(item.getLat(), item.getLon());
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, DEFAULT_ZOOM));
            // Markers are rebuilt because the camera has just jumped to a new area.
            removeMarkers();
            addMarkers(null);

            // The reading is stored before the pin is placed, because showHalfModal reads it from
            // optionalMarkerMap when it creates the place.
            optionalMarkerMap.put(item.getText(), item.getKana());
            callbackGetAddress(target, item.getText());
            showHalfModal(optionalMarker);
        }
    }
}
