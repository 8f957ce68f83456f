/*
 * Shows a searchable, expandable list of bus stops, places and poles (Hyochu) under section
 * headers, and lets the user pick one or act on it. mergeCurrentRowGroupCursor builds the group
 * cursor from three synthetic header rows (my bus stops, current location, recent) followed by
 * initial-letter groups, and BusStopAdapter.getChildrenCursor fills each group according to its
 * header's name. Typing in textFind runs the adapter filter, which stores the constraint and
 * rebuilds the groups, while the landmark toggle narrows results by jigyoshaCd. Tapping a child
 * opens a bottom sheet whose actions change the "my bus stop" list, kept as a JSON array of place
 * IDs in MyBusstopPrefs, or start map, timetable or train-position intents. The shared flags
 * isUpdated, isInit and isMoreView decide which groups stay open and how many saved stops are
 * listed.
 */
package jp.co.privivik.busnavi.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CursorTreeAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.SelectBusStopActivity;
import jp.co.privivik.busnavi.db.BusStop;
import jp.co.privivik.busnavi.db.BusStopDao;
import jp.co.privivik.busnavi.db.DaoSession;
import jp.co.privivik.busnavi.db.Hyochu;
import jp.co.privivik.busnavi.db.HyochuDao;
import jp.co.privivik.busnavi.db.Location;
import jp.co.privivik.busnavi.db.Place;
import jp.co.privivik.busnavi.db.PlaceDao;
import jp.co.privivik.busnavi.db.operator.BusstopOperator;
import jp.co.privivik.busnavi.db.operator.HyochuOperator;
import jp.co.privivik.busnavi.db.operator.PlaceOperator;
import jp.co.privivik.busnavi.db.pref.MyBusstopPrefs;
import jp.co.privivik.busnavi.util.ExAppUseUtil;
import jp.co.privivik.busnavi.util.LOG;
import jp.co.privivik.busnavi.util.LocationUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The host activity must implement OnSelectItemListener, because onViewCreated casts getActivity()
 * to it. selectLocationDialog also casts the activity to SelectBusStopActivity.
 */
public class SelectBusStopListFragment extends Fragment {

    /**
     * Marker written into the name slot of a synthetic group header row; getChildrenCursor
     * compares the group row's BusStop name against these markers to choose the child query.
     */
    private static final String RECENT_BUS_STOP = "RECENT_BUS_STOP";
    private static final String MY_BUS_STOP = "MY_BUS_STOP";
    /**
     * Also tags the first child row that getYourLocation builds for the current position itself.
     */
    public static final String YOUR_LOCATION = "YOUR_LOCATION";

    BusStopDao busstopDao;

    /**
     * Localized title of the current-location section, set in onViewCreated before the first group
     * cursor is built; it also serves as name and kana when the current-location place is
     * obtained.
     */
    String yourLocation;

    // FeatureList
    ExpandableListView listView;
    EditText textFind;

    private FusedLocationProviderClient mLocationClient;
    /**
     * Stays null until the fused provider reports a last known location; getYourLocation adds
     * nearby poles only once it is set.
     */
    private LatLng yourPosition;

    // Adapter
    private BusStopAdapter busStopAdapter;

    AppImpl app;

    ImageView jigyoshaCdLandmarkImage;
    TextView jigyoshaCdLandmarkText;
    LinearLayout jigyoshaCdLandmark;

    TabLayout tabs;

    InputMethodManager inputMethodManager;

    // コールバック
    private OnSelectItemListener onSelectItemListener;
    /**
     * Operator-code filter shared with the adapter and with getGroup; empty means no narrowing,
     * and "0000" is the value the landmark toggle sets.
     */
    private String jigyoshaCd = "";
    /**
     * Tracks the landmark toggle so that each tap switches between narrowed and not narrowed.
     */
    boolean isNarrowDown = false;
    /**
     * Read by the adapter's notifyDataSetChanged overrides and handed to the expansion listener;
     * callers set it true right before a refresh and reset it to false right after.
     */
    boolean isUpdated = false; // 更新時に開いているグループを維持するためのフラグ
    MyBusstopPrefs myBusstopPrefs;
    HyochuOperator hyochuOperator;
    PlaceOperator placeOperator;
    BusstopOperator busstopOperator;
    boolean isInit = false; // 現在地の取得後に一度だけリストを更新するために使用する
    /**
     * When false, the my bus stop group queries at most five saved places; the more/less control
     * flips it and rebuilds the cursor.
     */
    boolean isMoreView = false;

    /**
     * Callbacks to the host: onSelectItem gets the place ID confirmed with the OK button,
     * onSelectPlace a place from the map button, and onSelectHyochu a pole ID from the map button.
     */
    public interface OnSelectItemListener {
        void onSelectItem(long placeId);

        void onSelectPlace(long placeId);

        void onSelectHyochu(long hyochuId);
    }

    public static SelectBusStopListFragment newInstance() {
        SelectBusStopListFragment fragment = new SelectBusStopListFragment();
        return fragment;
    }

    /**
     * inputMethodManager is assigned in onCreate and textFind in onCreateView, so this works only
     * after both have run.
     */
    public void showKeyboard() {
        inputMethodManager.showSoftInput(textFind, 0);
        textFind.requestFocus();
    }

    /**
     * Moves focus to the list so the search field gives it up; called on scroll, on Enter, when a
     * child is tapped and before the location dialog opens.
     */
    void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(textFind.getWindowToken(), 0);
        listView.requestFocus();
    }

    /**
     * Goes through the adapter override, so the group-expansion callback also runs again with the
     * current constraint.
     */
    public void updateList() {
        busStopAdapter.notifyDataSetChanged();
    }

    public SelectBusStopListFragment() {
        // Required empty public constructor
    }

    /**
     * Only fetches the singletons and the input service used later; views do not exist yet at this
     * point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = requireContext();

        app = AppImpl.getInstance();
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        myBusstopPrefs = MyBusstopPrefs.getInstance(context.getApplicationContext());
        hyochuOperator = HyochuOperator.getInstance();
        busstopOperator = BusstopOperator.getInstance();
        placeOperator = PlaceOperator.getInstance();
    }

    /**
     * Only inflates and looks up views. tabs is looked up in the host activity's layout, not in
     * this fragment's.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_select_busstop_list, container, false);

        // FeatureList
        listView = (ExpandableListView) rootView.findViewById(R.id.listView);
        textFind = (EditText) rootView.findViewById(R.id.textFind);

        jigyoshaCdLandmark = (LinearLayout) rootView.findViewById(R.id.jigyoshaCdLandmark);
        jigyoshaCdLandmarkText = (TextView) rootView.findViewById(R.id.jigyoshaCdLandmarkText);
        jigyoshaCdLandmarkImage = (ImageView) rootView.findViewById(R.id.jigyoshaCdLandmarkImage);
        tabs = (TabLayout) requireActivity().findViewById(R.id.tabs);

        return rootView;
    }

    /**
     * isInit is raised before the location request so that the first fix triggers one list
     * refresh. The adapter, its listeners and the list callbacks are all wired here.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        isInit = true;
        getYourPosition();

        yourLocation = getString(R.string.Key_Section_Title_ListView_Around_NowHere);

        busstopDao = app.getBusStopDao();
        onSelectItemListener = (OnSelectItemListener) getActivity();
        // busstopDao must be assigned before this call, because mergeCurrentRowGroupCursor reads
        // its columns; the first group cursor uses an empty search text.
        busStopAdapter = new BusStopAdapter(mergeCurrentRowGroupCursor(""), getActivity(), app.getDaoSession());

        // FilterQueryProviderを設定。クエリ発行の度に呼ばれるようにする
        busStopAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // The adapter's runQueryOnBackgroundThread stores this same text as its constraint
                // before the base class calls here, so child queries in getChildrenCursor see it
                // too.
                return mergeCurrentRowGroupCursor(constraint.toString());

            }
        });

        // Called from both notifyDataSetChanged overrides after the base refresh, to re-apply
        // which groups are expanded.
        busStopAdapter.setOnNotifyDataSetChangedListener(new NotifyDataSetChangedListener() {

            @Override
            public void onNotifyDataSetChanged(String constraint, boolean isUpdated) {

                // nullチェック
                if (listView == null) {
                    return;
                }

                // With no search text, groups keep their current state during updates, and on a
                // plain refresh every group except the first two is collapsed; with search text,
                // every group is opened.
                if (TextUtils.isEmpty(constraint)) {
                    for (int i = 0; i < busStopAdapter.getGroupCount(); i++) {
                        if (isUpdated) {
                            // 更新時は開いているグループを維持する
                            if (listView.isGroupExpanded(i)) {
                                // Re-expanding a group that was open restores it after the
                                // refresh; groups that were closed stay closed.
                                listView.expandGroup(i);
                            }
                        } else {
                            // 新規時はマイバス停と現在地のグループだけ開く
                            if (i == 0 || i == 1) {

                            } else {
                                // Positions 0 and 1 are the my bus stop and current-location
                                // headers, in the order mergeCurrentRowGroupCursor adds them, so
                                // they are left as they are.
                                listView.collapseGroup(i);
                            }
                        }
                    }
                } else {
                    // Any non-empty search opens every group, so matches in all initial-letter
                    // groups are visible; for example, typing a single character expands them all.
                    for (int i = 0; i < busStopAdapter.getGroupCount(); i++) {
                        listView.expandGroup(i);
                    }
                }
            }
        });

		/*
		 * リストをスクロールした場合にソフトウェアキーボードを消す
		 */
        listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state, including the start of a drag, dismisses the
                // keyboard.
                hideKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        listView.setAdapter(busStopAdapter);
        listView.setTextFilterEnabled(true);

        // マイバス停のグループと現在地周辺のグループを展開する
        listView.expandGroup(0);
        // Indices 0 and 1 follow the header order built in mergeCurrentRowGroupCursor.
        listView.expandGroup(1);


        // 子要素をタッチした時
        listView.setOnChildClickListener(new OnChildClickListener() {
            // Child rows come from different tables, so the row kind is told apart by column count
            // before the action list is built for a bottom sheet. Every path returns false, so the
            // click is never reported as consumed.
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                Context context = getContext();
                // A detached fragment has no context, so no dialog can be built.
                if (context == null) {
                    return false;
                }

                hideKeyboard();

                // データの取得
                final PlaceDao placeDao = app.getDaoSession().getPlaceDao();
                final HyochuDao hyochuDao = app.getDaoSession().getHyochuDao();
                Cursor childCursor = (Cursor) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                final String addMyBusStop = getString(R.string.Key_ActionSheet_Title_Add_My_Busstop);
                final String removeMyBusStop = getString(R.string.Key_ActionSheet_Title_Remove_My_Busstop);
                final String openMap = getString(R.string.Key_ActionSheet_Title_Open_Map);
                final String timetable = getString(R.string.Key_ActionSheet_Title_Open_Timetable);
                final String drivingPosition = getString(R.string.Key_ActionSheet_Title_Open_DrivingPosition);
                final List<String> list = new ArrayList<>();

                LinearLayout view = (LinearLayout) View.inflate(context, R.layout.view_choose_item, null);
                final TextView choiceHeader = (TextView) view.findViewById(R.id.view_choose_item_header);
                final TextView choiceHeaderFurigana = (TextView) view.findViewById(R.id.view_choose_item_header_furigana);
                final TextView choiceOK = (TextView) view.findViewById(R.id.view_choose_item_ok);
                final ImageView choiceCancel = (ImageView) view.findViewById(R.id.view_choose_item_cancel);
                final ListView choiceList = (ListView) view.findViewById(R.id.view_choose_item_list);

                boolean isMyBusStop = false;
                BusStop tappedBusStop;
                boolean isYourLocation;
                final Place tappedPlace;

                // Column count alone decides the row kind: a Place-width row is read as a Place, a
                // BusStop-width row as a BusStop, and anything else as a Hyochu.
                if (childCursor.getColumnCount() == placeDao.getAllColumns().length) {
                    // 地点の場合

                    // 位置情報の取得
                    tappedPlace = placeDao.readEntity(childCursor, 0);
                    // Attaches the session so that getBusStop on the entity read from the cursor
                    // can load its related stop.
                    tappedPlace.__setDaoSession(app.getDaoSession());
                    tappedBusStop = tappedPlace.getBusStop();

                    isYourLocation = PlaceOperator.isYourLocation(tappedPlace);
                    // 自分の場所ではない場合のフラグを立てる
                    if (!isYourLocation) {
                        isMyBusStop = isMyBusstop(tappedPlace, null);
                    }
                } else {
                    if (childCursor.getColumnCount() == busstopDao
                            .getAllColumns().length) {
                        // バス停の場合

                        // 位置情報の取得
                        tappedPlace = null;
                        tappedBusStop = busstopDao.readEntity(childCursor,
                                0);

                        isYourLocation = false;
                        // The operator code "9999" is treated as the current-location entry rather
                        // than as a real stop.
                        if (tappedBusStop != null
                                && "9999".equals(tappedBusStop.getJigyoshaCd())) {
                            isYourLocation = true;
                        }

                        // 自分の場所ではない場合のフラグを立てる
                        if (!isYourLocation) {
                            isMyBusStop = isMyBusstop(tappedPlace, tappedBusStop);
                        }
                    } else {
                        // 標柱の場合
                        tappedPlace = null;
                        Hyochu tappedHyochu = hyochuDao
                                .readEntity(childCursor, 0);
                        // A pole is mapped back to its stop by operator and stop code; the result
                        // may be null, which the check below allows for.
                        tappedBusStop = busstopOperator.getBusstop(tappedHyochu.getJigyoshaCd(), tappedHyochu.getBusstopCd());

                        isYourLocation = false;
                        if (tappedBusStop != null
                                && "9999".equals(tappedBusStop.getJigyoshaCd())) {
                            isYourLocation = true;
                        }

                        // 自分の場所ではない場合のフラグを立てる
                        if (!isYourLocation) {
                            isMyBusStop = isMyBusstop(tappedPlace, tappedBusStop);
                        }
                    }
                }

                // 現在地の場合
                if (isYourLocation) {
                    // The current-location entry skips the action sheet and shows a single confirm
                    // dialog instead.
                    selectLocationDialog(getString(R.string.Key_Section_Title_ListView_NowHere), getString(R.string.Key_Section_Title_ListView_NowHere));
                    return false;
                }


                // Exactly one of add or remove is offered, and it is always the first entry, so it
                // reflects the current membership.
                if (isMyBusStop) {
                    list.add(removeMyBusStop);
                } else {
                    list.add(addMyBusStop);
                }

                final Intent timetableIntent;
                final Hyochu tappedHyochu;

                if (tappedBusStop != null) {
                    // Map and timetable are left out only for operator "0000" with a stop code
                    // starting with "L". For example, ("0000","L1") gets neither, while
                    // ("0000","12") or ("0001","L1") gets both.
                    if (!tappedBusStop.getJigyoshaCd().equals("0000") || !tappedBusStop.getBusstopCd().startsWith("L")) {
                        list.add(openMap);
                        list.add(timetable);
                    }
                    // 列車走行位置の対象の停留所か判定する
                    try {
                        // A non-numeric stop code throws here, and the only effect is that train
                        // position is not offered.
                        long childBusstopCdLong = Long.parseLong(tappedBusStop.getBusstopCd());
                        // Only operator "0002" with numeric stop codes from 10 to 610 inclusive
                        // qualifies. Leading zeros vanish when parsed, so "0100" passes and "0611"
                        // does not.
                        if (tappedBusStop.getJigyoshaCd().equals("0002") && childBusstopCdLong >= Long.parseLong("0010") && childBusstopCdLong <= Long.parseLong("0610")) {
                            list.add(drivingPosition);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    // When the locale check reports Japan, the header shows the native name with
                    // its reading; otherwise it shows the romaji name over the native name.
                    if (LocationUtil.isJapan(context)) {
                        choiceHeader.setText(tappedBusStop.getName());
                        choiceHeaderFurigana.setText(tappedBusStop.getNameYomi());
                    } else {
                        choiceHeader.setText(tappedBusStop.getNameRomaji());
                        choiceHeaderFurigana.setText(tappedBusStop.getName());
                    }
                } else {
                    // 地点の場合
                    choiceHeader.setText(tappedPlace.getLocation().getName());
                }

                if (isYourLocation) {
                    // 現在の場所の場合
                    tappedHyochu = null;
                    timetableIntent = null;
                } else {
                    // A pole and a timetable link are resolved only for stops whose code doesn't
                    // start with "L". Codes starting with "D" are looked up by stop code alone;
                    // other codes by operator, code and kind.
                    if (tappedBusStop != null && tappedBusStop.getBusstopCd() != null && !tappedBusStop.getBusstopCd().startsWith("L")) {
                        // バス停の場合

                        if (tappedBusStop.getBusstopCd().startsWith("D")) {
                            tappedHyochu = hyochuOperator.getHyochu(tappedBusStop.getBusstopCd());
                        } else {

                            tappedHyochu = hyochuOperator.getHyochu(tappedBusStop.getJigyoshaCd(), tappedBusStop.getBusstopCd(), tappedBusStop.getKind());

                        }

                        // Built ahead of time so the timetable action can start the intent without
                        // another lookup.
                        timetableIntent = ExAppUseUtil.getOpenUrlIntent(busstopOperator.getTimetableUrl(tappedBusStop));
                    } else {
                        // 地点の場合
                        tappedHyochu = null;
                        timetableIntent = null;
                    }
                }

                // Resolves the ID the OK button hands back: a tapped Place keeps its own ID, and a
                // stop gets one through placeOperator.getOrCreate.
                long placeId;
                if (isYourLocation) {
                    // 現在地の項目
                    placeId = placeOperator.getOrCreateYourLocation(yourLocation, yourLocation);
                } else {
                    if (tappedPlace != null) {
                        // 地点検索の項目
                        placeId = tappedPlace.getId();
                    } else {
                        // バス停検索の項目

                        placeId = placeOperator.getOrCreate(tappedBusStop);
                    }
                }

                // Final copies are needed because the click listeners below capture these values.
                final long finalPlaceId = placeId;
                final BusStop finalTappedBusStop = tappedBusStop;

                final BottomSheetDialog chooseBusstopDialog = new BottomSheetDialog(context);
                chooseBusstopDialog.setContentView(view);

                choiceOK.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the choice to the host activity; the sheet is not dismissed
                        // here.
                        app.trackEvent("地点をえらぶ", "log_地点をえらぶ_この地点をえらぶボタン", "");
                        onSelectItemListener.onSelectItem(finalPlaceId);
                    }
                });

                choiceCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseBusstopDialog.dismiss();
                    }
                });

                // The order of list fixes the positions: add or remove first, then map and
                // timetable, then train position when each one applies.
                choiceList.setAdapter(new ArrayAdapter<String>( context, R.layout.view_choose_busstop_item, list));
                choiceList.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Raised before any refresh in this handler so that open groups stay open;
                        // it is reset to false after the refresh below.
                        isUpdated = true;
                        chooseBusstopDialog.dismiss();
                        // Actions are matched by reference against the same String objects that
                        // were added to list, so each action is told apart even if two labels had
                        // equal text.
                        if (position >= 0 && position < list.size()) {
                            // 追加か削除かを判断させる
                            if (list.get(position) == addMyBusStop) {
                                // Myバス停に追加する
                                setMyBusstopPref(String.valueOf(finalPlaceId));
                            } else if (list.get(position) == removeMyBusStop) {
                                // Myバス停から削除する
                                if (finalTappedBusStop != null) {
                                    // Removes the first saved place whose stop has the same
                                    // operator and stop code as the tapped stop, so a stop saved
                                    // under another place ID is still found; break stops after one
                                    // removal.
                                    ArrayList<String> removePrefList = getMyBusstopPref();

                                    for (String removePlaceId : removePrefList) {
                                        // Each saved entry must parse as a long for this lookup.
                                        Place place = placeOperator.getPlace(Long.parseLong(removePlaceId));
                                        if (place != null) {
                                            BusStop busStop = place.getBusStop();
                                            if (busStop != null
                                                    && busStop.getBusstopCd() != null
                                                    && busStop.getBusstopCd().equals(finalTappedBusStop.getBusstopCd())
                                                    && busStop.getJigyoshaCd() != null
                                                    && busStop.getJigyoshaCd().equals(finalTappedBusStop.getJigyoshaCd())) {
                                                removeMyBusstopPref(removePlaceId);
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    // Without a stop, a saved place matches on a location name
                                    // equal to that of the tapped place; if two saved places share
                                    // that name, only the first one found is removed.
                                    ArrayList<String> removePrefList = getMyBusstopPref();
                                    for (String removePlaceId : removePrefList) {
                                        Place place = placeOperator.getPlace(Long.parseLong(removePlaceId));
                                        if (place != null) {
                                            Location location = place.getLocation();
                                            if (location != null) {
                                                if (location.getName().equals(placeOperator.getPlace(finalPlaceId).getLocation().getName())) {
                                                    removeMyBusstopPref(removePlaceId);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }

                            } else if (list.get(position) == openMap) {
                                // 地図を開く
                                LatLng childBusStopPostion;
                                if (tappedHyochu != null) {
                                    // This uses the Hyochu coordinates when the lookup above
                                    // found one, else the coordinates of the stop itself. openMap
                                    // is only added when tappedBusStop is non-null.
                                    childBusStopPostion = new LatLng(
                                            tappedHyochu.getLatitude(),
                                            tappedHyochu.getLongitude());
                                } else {
                                    childBusStopPostion = new LatLng(
                                            finalTappedBusStop.getLatitude(),
                                            finalTappedBusStop.getLongitude());
                                }
                                // The header text set earlier becomes the label passed to the map
                                // intent.
                                ExAppUseUtil.startActivity(getContext(), LocationUtil.getMapIntent(choiceHeader.getText().toString(), childBusStopPostion));
                                app.trackEvent("地点をえらぶ", "log_地点をえらぶ_外部リンク（地図アプリ）", "");
                            } else if (list.get(position) == timetable) {
                                // 時刻表を開く
                                ExAppUseUtil.startActivity(getContext(), timetableIntent);
                                app.trackEvent("地点をえらぶ", "log_地点をえらぶ_外部リンク（ウェブ時刻表）", "");
                            } else if (list.get(position) == drivingPosition) {
                                // 列車走行位置を開く
                                ExAppUseUtil.startActivity(getContext(), ExAppUseUtil.getOpenUrlIntent("https://train-position.example/tenjin_omuta/"));
                                app.trackEvent("地点をえらぶ", "log_地点をえらぶ_外部リンク（列車走行位置）", "");
                            }

                            // The selected position is saved and restored around the refresh so
                            // that the list stays where it was after a membership change.
                            int pos = listView.getSelectedItemPosition();
                            busStopAdapter.notifyDataSetChanged();
                            listView.setSelection(pos);
                            isUpdated = false;
                            // Requested after any handled action, including the ones that only
                            // open another app.
                            app.requestBackup();
                        }
                    }
                });

                // Lowers the dim behind the sheet; the window attributes are read after
                // setContentView.
                chooseBusstopDialog.getWindow().getAttributes().dimAmount = 0.3f;

                chooseBusstopDialog.show();

                return false;
            }
        });

        textFind.setHint(Html.fromHtml(getString(R.string.Suggest_hiragana)));

        textFind.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // afterTextChanged runs the adapter filter on every edit, which passes through
        // runQueryOnBackgroundThread and the FilterQueryProvider; when the text becomes empty, the
        // list's own text filter is cleared as well.
        textFind.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                String text = s.toString();
                if (TextUtils.isEmpty(text)) {
                    listView.clearTextFilter();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ((Filterable) listView.getAdapter()).getFilter().filter(
                        s.toString());
            }
        });

        // エンターキーで検索する
        textFind.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down event is handled, and returning true for Enter consumes it
                // after running the same filter as typing does.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        hideKeyboard();
                        ((Filterable) listView.getAdapter()).getFilter()
                                .filter(textFind.getText().toString());
                        return true;
                    }
                }

                return false;
            }
        });

        // ランドマークを押した場合
        jigyoshaCdLandmark.setOnClickListener(v -> {
            // Switches between narrowing to operator code "0000" and no narrowing, and updates the
            // text color and icon to show which state is active.
            if (!isNarrowDown) {
                jigyoshaCd = "0000"; // ランドマーク
                isNarrowDown = true;
                jigyoshaCdLandmarkText.setTextColor(getResources().getColor(R.color.secondary));
                jigyoshaCdLandmarkImage.setImageResource(R.drawable.ico_landmark_s_red);
                app.trackEvent("地点をえらぶ", "log_地点をえらぶ_ランドマークで絞り込み", "");
            } else {
                jigyoshaCd = "";
                isNarrowDown = false;
                jigyoshaCdLandmarkText.setTextColor(getResources().getColor(R.color.textGray2));
                jigyoshaCdLandmarkImage.setImageResource(R.drawable.ico_landmark_s_grey);
            }

            // The adapter keeps its own copy of jigyoshaCd for child queries, so it is set before
            // changeCursor and the rebuilt children use the new filter.
            busStopAdapter.setJigyoshaCd(jigyoshaCd);
            // Groups are rebuilt with the current search text, because the initial-letter groups
            // also depend on jigyoshaCd.
            busStopAdapter.changeCursor(mergeCurrentRowGroupCursor(textFind.getText().toString()));
            busStopAdapter.notifyDataSetChanged();
        });
    }

    // notifyDataSetChangedのコールバックのインターフェイス
    interface NotifyDataSetChangedListener {
        void onNotifyDataSetChanged(String constraint, boolean isUpdated);
    }

    /**
     * The three one-row headers are added in a fixed order (my bus stops, current location,
     * recent) ahead of the initial-letter groups, and group positions 0 and 1 elsewhere rely on
     * that order. Each header row uses the BusStop column layout so that readEntity works on it in
     * bindGroupView and getChildrenCursor.
     */
    private Cursor mergeCurrentRowGroupCursor(String constraint) {
        LOG.i("enableSqliteRegexp:%s", app.isEnableSqliteRegexp());

        MatrixCursor myBusstopCursor = new MatrixCursor(busstopDao.getAllColumns());
        myBusstopCursor.addRow(createMyBusstopEntity());

        MatrixCursor yourLocationCursor = new MatrixCursor(busstopDao.getAllColumns());
        yourLocationCursor.addRow(createYourLocationBusstopEntity());

        MatrixCursor busstopCursor = new MatrixCursor(busstopDao.getAllColumns());
        busstopCursor.addRow(createRecentlyBusstopEntity());

        Cursor cursor;
        // The groups come from the fragment's jigyoshaCd, the given text and the locale check,
        // which bindGroupView also applies when naming initials.
        cursor = busstopOperator.getGroup(jigyoshaCd, constraint, LocationUtil.isJapan(getContext()));

        return new MergeCursor(new Cursor[] { myBusstopCursor, yourLocationCursor, busstopCursor, cursor });
    }

    /**
     * Children of the current-location group: first a row for the position itself, then poles near
     * yourPosition when a fix exists. It also starts a new location request, but this call uses
     * yourPosition as it is now.
     */
    private Cursor getYourLocation(String jigyoshaCd, String constraint) {
        getYourPosition();
        Cursor currentLocationCursor;
        MatrixCursor cursor = new MatrixCursor(busstopDao.getAllColumns());
        // MatrixCursor.addRow requires one value per column, so this row and the header rows hold
        // 17 entries each, matching the BusStop columns used throughout.
        cursor.addRow(new String[] {
                null, null, null, null, "9999", null, null, null, YOUR_LOCATION, null, null, yourLocation, yourLocation, null, null, null, null, });
        if (yourPosition != null) {
            Cursor nearby = hyochuOperator.getNearbyHyochus(jigyoshaCd, constraint,
                    yourPosition.latitude, yourPosition.longitude);
            currentLocationCursor = new MergeCursor(
                    new Cursor[] { cursor, nearby });
        } else {
            currentLocationCursor = cursor;
        }
        return currentLocationCursor;
    }

    // 最近使った地点セクションの見出し行
    private String[] createRecentlyBusstopEntity() {
        // Index 8 carries the marker that getChildrenCursor reads back as the name, and the
        // localized section title fills the two text slots after it.
        return new String[] {
                null, null, null, null, null, null, null, null, RECENT_BUS_STOP, null, null, getString(R.string.Key_Section_Title_Recently), getString(R.string.Key_Section_Title_Recently), null, null, null, null};
    }

    // 現在地セクションの見出し行
    private String[] createYourLocationBusstopEntity() {
        // Reads yourLocation, so it must run after onViewCreated has assigned that field.
        return new String[] {
                null, null, null, null, null, null, null, null, YOUR_LOCATION, null, null, yourLocation, yourLocation, null, null, null, null };
    }

    // マイバス停セクションの見出し行
    private String[] createMyBusstopEntity() {
        return new String[] { null, null, null, null, null, null, null, null,
                MY_BUS_STOP, null, null, getString(R.string.Key_Section_Title_My_Busstop), getString(R.string.Key_Section_Title_My_Busstop),
                null, null, null, null };
    }

    /**
     * Requests the last known location when fine or coarse permission is granted; if neither is
     * granted, nothing happens and yourPosition keeps its earlier value. The listener is scoped to
     * the activity, and a null location is ignored.
     */
    public void getYourPosition() {
        mLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        int permissionCheck1 = PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCheck2 = PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);

        if (permissionCheck1 == PermissionChecker.PERMISSION_GRANTED || permissionCheck2 == PermissionChecker.PERMISSION_GRANTED) {
            mLocationClient.getLastLocation()
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<android.location.Location>() {
                        @Override
                        public void onSuccess(android.location.Location location) {
                            if (location != null) {
                                yourPosition = new LatLng(
                                        location.getLatitude(), location.getLongitude());
                                // isInit lets only the first fix after onViewCreated or onResume
                                // refresh the list, with isUpdated raised so open groups stay
                                // open.
                                if (isInit) {
                                    isUpdated = true;
                                    busStopAdapter.notifyDataSetChanged();
                                    isUpdated = false;
                                    isInit = false;
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Re-arms the one-time refresh and asks for a new fix. The isUpdated pair here surrounds only
     * the start of the asynchronous request; the later callback sets the flag itself.
     */
    @Override
    public void onResume() {
        super.onResume();

        isInit = true;
        isUpdated = true;

        getYourPosition();

        isUpdated = false;
    }

    /**
     * 内部クラス
     */
    class BusStopAdapter extends CursorTreeAdapter {

        /**
         * Child cursor last built for the my bus stop group, merged from one query per saved ID;
         * bindChildView compares each row's cursor with it to decide the last-child flag.
         */
        Cursor myBusstopCursor;//MY バス 全ての停留所カーソルを１つにマージする

        private final Context mContext;
        /**
         * The adapter's own search text and operator filter for child queries: constraint is set
         * only in runQueryOnBackgroundThread, and jigyoshaCd only through setJigyoshaCd.
         */
        private String constraint = "";
        private String jigyoshaCd = "";
        private DaoSession daoSession;
        private BusStopDao busStopDao;
        private NotifyDataSetChangedListener notifyDataSetChangedListener;

        public BusStopAdapter(Cursor cursor, Context context,
                              DaoSession daoSession) {
            super(cursor, context);
            this.daoSession = daoSession;
            busStopDao = daoSession.getBusStopDao();
            mContext = context;
        }

        // コールバックのセッター
        public void setOnNotifyDataSetChangedListener(NotifyDataSetChangedListener listener) {
            notifyDataSetChangedListener = listener;
        }

        /**
         * Both overrides call the listener with the fragment's isUpdated after the base refresh,
         * so setOnNotifyDataSetChangedListener must be called before any notify.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            notifyDataSetChangedListener.onNotifyDataSetChanged(constraint, isUpdated);
        }

        @Override
        public void notifyDataSetChanged(boolean releaseCursors) {
            super.notifyDataSetChanged(releaseCursors);
            notifyDataSetChangedListener.onNotifyDataSetChanged(constraint, isUpdated);
        }

        @Override
        protected View newGroupView(Context context, Cursor cursor,
                                    boolean isExpanded, ViewGroup parent) {
            return new BusStopHeaderView(context);
        }

        /**
         * The header title comes from getNameInitial on the row read as a BusStop, so synthetic
         * headers and initial-letter groups go through the same path.
         */
        @Override
        protected void bindGroupView(View view, Context context, Cursor cursor,
                                     boolean isExpanded) {
            if (!(view instanceof BusStopHeaderView)) {
                return;
            }

            BusStopHeaderView barHeaderView = (BusStopHeaderView) view;
            barHeaderView.bind(BusstopOperator.getNameInitial(context,
                    busStopDao.readEntity(cursor, 0), LocationUtil.isJapan(context)));
        }

        // 紐づく子カーソルは、ここでセットすることもできる
        @Override
        protected Cursor getChildrenCursor(Cursor groupCursor) {
            BusStop busstop = busStopDao.readEntity(groupCursor, 0);
            Cursor cursor;
            if (MY_BUS_STOP.equals(busstop.getName())) {
                // Drops saved IDs whose place no longer exists before counting or listing them.
                deleteAbolishedMyBusstop();
                myBusstopCursor = null;
                MatrixCursor myBusstop = new MatrixCursor(busstopDao.getAllColumns());
                // The placeholder is a 17-entry array that is null except for column 4, matching
                // the BusStop layout of this MatrixCursor.
                if (this.constraint.isEmpty() && getMyBusstopPref().size() == 0) {
                    // myBusstopが空の場合、追加するようにアラートを表示するため
                    String[] cursorList = new String[17];
                    cursorList[4] = "NOT_ADDED";
                    myBusstop.addRow(cursorList);

                    return myBusstop;
                }

                ArrayList<String> placeIdList = getMyBusstopPref();
                // IDs are appended when added, so reversing them lists the most recently added
                // first.
                Collections.reverse(placeIdList);
                int i = 0;
                int showMyBusCount = 5;// デフォルトで表示する件数
                for (String placeId : placeIdList) {
                    // Without isMoreView only the first five IDs are queried; for example, eight
                    // saved entries give five queries, and with isMoreView all eight are queried.
                    if (!isMoreView && i == showMyBusCount) {
                        break;
                    }
                    if (myBusstopCursor == null) {
                        // Each saved ID gets its own query filtered by operator and text, and the
                        // results are chained into a MergeCursor in reversed-ID order.
                        myBusstopCursor = placeOperator.getMyBusstops(jigyoshaCd, constraint, placeId);
                    } else {
                        Cursor secondMyBusstopsCursor = placeOperator.getMyBusstops(jigyoshaCd, constraint, placeId);
                        Cursor[] cursors = { myBusstopCursor, secondMyBusstopsCursor };
                        myBusstopCursor = new MergeCursor(cursors);
                    }
                    i++;
                }
                // Null here when no query produced a cursor, and then the placeholder row is
                // returned as well.
                if (myBusstopCursor == null) {
                    // myBusstopが空の場合、追加するようにアラートを表示するため
                    String[] cursorList = new String[17];
                    cursorList[4] = "NOT_ADDED";
                    myBusstop.addRow(cursorList);

                    return myBusstop;
                }

                return myBusstopCursor;
            } else if (RECENT_BUS_STOP.equals(busstop.getName())) {
                cursor = placeOperator.getRecents(this.jigyoshaCd, this.constraint);
            } else if (YOUR_LOCATION.equals(busstop.getName())) {
                cursor = getYourLocation(this.jigyoshaCd, this.constraint);
            } else {
                // Group rows from getGroup are read as BusStop entities, and their name initial
                // selects the stops in that group.
                cursor = busstopOperator.getGroup(this.jigyoshaCd, constraint, LocationUtil.isJapan(mContext), BusstopOperator.getNameInitial(mContext, busstop, LocationUtil.isJapan(mContext)));
            }
            return cursor;
        }

        @Override
        protected View newChildView(Context context, Cursor cursor,
                                    boolean isLastChild, ViewGroup parent) {
            return new BusStopItemView(context);
        }

        /**
         * Reads the row by column count the same way onChildClick does and binds it with the
         * my-bus-stop flag. The map and more/less handlers are set again on each bind, because
         * item views are reused.
         */
        @Override
        protected void bindChildView(final View view, Context context,
                                     final Cursor cursor, boolean isLastChild) {

            BusStopItemView busStopItemView = (BusStopItemView) view;
            final PlaceDao placeDao = daoSession.getPlaceDao();
            final HyochuDao hyochuDao = daoSession.getHyochuDao();

            if (isMoreView) {
                // マイバス停のmoreViewの表記を『マイバス停閉じる』に表記を変える
                busStopItemView.moreViewText.setText(R.string.Key_Section_Title_Less_View);
            } else {
                busStopItemView.moreViewText.setText(R.string.Key_Section_Title_More_View);
            }

            boolean isMyBusStop;
            BusStop busStop = null;
            Place place = null;

            if (cursor.getColumnCount() == placeDao.getAllColumns().length) {
                // 地点の場合

                // 自分のバス停リストの判定
                Place readPlace = placeDao.readEntity(cursor, 0);
                readPlace.__setDaoSession(daoSession);
                isMyBusStop = isMyBusstop(readPlace, null);

                // isLastChild is passed through only for rows of the my bus stop cursor when more
                // than five places are saved and neither the operator filter nor the search is
                // active. For example, with six saved places and no text, the last row gets true;
                // every other row gets false.
                if (cursor.equals(myBusstopCursor) && getMyBusstopPref().size() > 5 && jigyoshaCd.equals("") && constraint.isEmpty()) {
                    busStopItemView.bind(readPlace,
                            isMyBusStop, isLastChild);
                } else {
                    busStopItemView.bind(readPlace,
                            isMyBusStop, false);
                }

                // Places backed by a stop are treated as stops by the map button; other places are
                // treated as places.
                if (readPlace.getBusStop() != null) {
                    // バス停の場合
                    busStop = readPlace.getBusStop();
                } else {
                    place = readPlace;
                }
            } else {

                if (cursor.getColumnCount() == busStopDao.getAllColumns().length) {
                    // バス停の場合
                    busStop = busStopDao.readEntity(cursor, 0);

                    // 自分のバス停リストの判定
                    isMyBusStop = isMyBusstop(place, busStop);

                    busStopItemView.bind(busStop, isMyBusStop, false, null);
                } else {
                    // 標柱の場合
                    Hyochu tappedHyochu = hyochuDao.readEntity(
                            cursor, 0);
                    busStop = busstopOperator.getBusstop(tappedHyochu.getJigyoshaCd(), tappedHyochu.getBusstopCd());

                    // A pole with no matching stop is reported to Crashlytics with its
                    // identifiers, and binding continues with a null stop.
                    if (busStop == null) {
                        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                        crashlytics.log("hyochuId: " + tappedHyochu.getId());
                        crashlytics.log("hyochuJigyoushaCd: " + tappedHyochu.getJigyoshaCd());
                        crashlytics.log("hyochuBusstopCd: " + tappedHyochu.getBusstopCd());
                        crashlytics.recordException(new RuntimeException("busStopがnullになるパターンの標柱データの収集"));
                    }

                    // 自分のバス停リストの判定
                    isMyBusStop = isMyBusstop(place, busStop);

                    // 現在地からの距離を計算する
                    float[] dist = new float[3];
                    // dist[0] receives the distance in meters and is rounded before binding; for
                    // example, 152.6 becomes 153.
                    android.location.Location.distanceBetween(
                            yourPosition.latitude, yourPosition.longitude,
                            tappedHyochu.getLatitude(),
                            tappedHyochu.getLongitude(), dist);
                    busStopItemView.bind(busStop, isMyBusStop,
                            false, Math.round(dist[0]));
                }
            }

            final Place finalPlace = place;
            final BusStop finalBusStop = busStop;

            // Places with a location go to onSelectPlace. Stops go to onSelectHyochu with a pole
            // found by operator and code, or by stop code alone when the first lookup returns
            // null.
            busStopItemView.showMap.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    app.trackEvent("地点をえらぶ", "log_地点をえらぶ_地図で表示ボタン", "");

                    long selectedId;
                    if (finalPlace != null && finalPlace.getLocation() != null) {

                        // 地点の場合
                        selectedId = finalPlace.getId();
                        onSelectItemListener.onSelectPlace(selectedId);

                    } else if (finalBusStop != null) {
                        // バス停の場合
                        long busstopId;
                        Hyochu childBusstopHyochu = hyochuOperator.getHyochu(finalBusStop.getJigyoshaCd(), finalBusStop.getBusstopCd(), null);
                        if (childBusstopHyochu != null) {
                            busstopId = childBusstopHyochu.getId();
                        } else {
                            busstopId = hyochuOperator.getHyochu(finalBusStop.getBusstopCd()).getId();
                        }
                        selectedId = busstopId;
                        onSelectItemListener.onSelectHyochu(selectedId);
                    }
                }
            });
            // Ignored while the row shows the not-added text. Otherwise it flips isMoreView,
            // rebuilds the groups with the current search so the my bus stop group is queried with
            // the new limit, and refreshes with isUpdated raised.
            busStopItemView.moreView.setOnClickListener(v -> {
                if (busStopItemView.moreViewText.getText().toString().equals(mContext.getString(R.string.Key_Section_Title_Not_Added))) {
                    return;
                }

                isUpdated = true;
                if (isMoreView) {
                    busStopItemView.moreViewText.setText(R.string.Key_Section_Title_Less_View);
                    isMoreView = false;
                } else {
                    busStopItemView.moreViewText.setText(R.string.Key_Section_Title_More_View);
                    isMoreView = true;
                }
                busStopAdapter.changeCursor(mergeCurrentRowGroupCursor(textFind.getText().toString()));
                busStopAdapter.notifyDataSetChanged();
                isUpdated = false;
            });

        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            // Stores the text before the base class calls the FilterQueryProvider, so the new
            // groups and their children use the same constraint.
            this.constraint = constraint.toString();
            return super.runQueryOnBackgroundThread(constraint);
        }

        public void setJigyoshaCd(String jigyoshaCd) {
            this.jigyoshaCd = jigyoshaCd;
        }
    }

    // マイバス停に地点IDを追加して保存する
    public void setMyBusstopPref(String placeId) {
        ArrayList<String> myBusstopList = getMyBusstopPref();
        myBusstopList.add(placeId);
        JSONArray idArray = new JSONArray();
        for (int i = 0; i < myBusstopList.size(); i++) {
            idArray.put(myBusstopList.get(i));
        }
        if (!placeId.isEmpty()) {
            myBusstopPrefs.setPlaceId(idArray.toString());
        } else {
            myBusstopPrefs.setPlaceId("");
        }

        app.trackUserProperty("マイバス停", String.valueOf(myBusstopList.toArray().length));
    }

    /**
     * Parses the stored JSON array into strings. A null value gives an empty list, and text that
     * isn't a JSON array prints a stack trace and also gives an empty list.
     */
    public ArrayList<String> getMyBusstopPref() {
        ArrayList<String> myBusstopArrayList = new ArrayList<>();
        String myBusstopStr = myBusstopPrefs.getPlaceId();
        if (myBusstopStr != null) {
            try {
                JSONArray myBusstopArray = new JSONArray(myBusstopStr);
                for (int i = 0; i < myBusstopArray.length(); i++) {
                    myBusstopArrayList.add(myBusstopArray.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return myBusstopArrayList;
    }

    /**
     * ArrayList.remove(Object) removes the first element equal to the ID; an absent ID leaves the
     * list unchanged, but the list is still rewritten.
     */
    public void removeMyBusstopPref(String placeId) {
        ArrayList<String> myBusstopList = getMyBusstopPref();
        myBusstopList.remove(placeId);
        JSONArray idArray = new JSONArray();
        for (int i = 0; i < myBusstopList.size(); i++) {
            idArray.put(myBusstopList.get(i));
        }
        // An empty ID clears the stored value instead of saving the remaining list.
        if (!placeId.isEmpty()) {
            myBusstopPrefs.setPlaceId(idArray.toString());
        } else {
            myBusstopPrefs.setPlaceId("");
        }

        app.trackUserProperty("マイバス停", String.valueOf(myBusstopList.toArray().length));
    }

    /**
     * Checks each saved place: a stop matches on equal stop and operator codes, and a place
     * matches on the same stop codes or on an equal location name. Returns false when both
     * arguments are null or nothing matches. Each call reads the preferences and loads every saved
     * place.
     */
    public boolean isMyBusstop(@Nullable Place place, @Nullable BusStop busStop) {
        ArrayList<String> myBusstopPlaceIdList = getMyBusstopPref();
        for (String placeIdString : myBusstopPlaceIdList) {
            long placeId = Long.parseLong(placeIdString);
            Place myBusstopPlace = placeOperator.getPlace(placeId);
            if (myBusstopPlace == null) continue;

            if (busStop != null) {
                if (myBusstopPlace.getBusStop() != null && myBusstopPlace.getBusStop().getJigyoshaCd() != null && myBusstopPlace.getBusstopCd().equals(busStop.getBusstopCd()) && myBusstopPlace.getBusStop().getJigyoshaCd().equals(busStop.getJigyoshaCd())) {
                    return true;
                }
            } else if (place != null){
                if (myBusstopPlace.getBusstopCd() != null && place.getBusStop() != null && myBusstopPlace.getBusstopCd().equals(place.getBusstopCd()) && myBusstopPlace.getBusStop().getJigyoshaCd().equals(place.getBusStop().getJigyoshaCd())) {
                    return true;
                } else if (myBusstopPlace.getLocation() != null && place.getLocation() != null && myBusstopPlace.getLocation().getName().equals(place.getLocation().getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Iterates a fresh copy from getMyBusstopPref, so removing entries from the stored list inside
     * the loop doesn't disturb the iteration.
     */
    public void deleteAbolishedMyBusstop() {
        ArrayList<String> myBusstopPlaceIdList = getMyBusstopPref();
        for (String placeIdString : myBusstopPlaceIdList) {
            long placeId = Long.parseLong(placeIdString);
            Place myBusstopPlace = placeOperator.getPlace(placeId);
            if (myBusstopPlace == null) removeMyBusstopPref(placeIdString);
        }
    }

    /**
     * Shows a one-item bottom sheet to confirm the current location. The place ID is obtained
     * first so that the yes item can pass it straight to SelectBusStopActivity.onSelectItem;
     * locationName is formatted into the header, and locationKana is only passed to
     * getOrCreateYourLocation.
     */
    void selectLocationDialog(String locationName, String locationKana) {
        Context context = getContext();
        long placeId = placeOperator.getOrCreateYourLocation(locationName, locationKana);
        final String selectString = getString(R.string.Key_Alert_Btn_Yes);
        final List<String> list = new ArrayList<>();
        list.add(selectString);

        LinearLayout view = (LinearLayout) View.inflate(context, R.layout.view_choose_busstop, null);

        TextView choiceHeader = (TextView) view.findViewById(R.id.view_choose_busstop_header);
        choiceHeader.setText(getString(R.string.Key_ActionSheet_Title_Choose_Busstop, locationName));

        ListView choiceList = (ListView) view.findViewById(R.id.view_choose_busstop_list);
        choiceList.setAdapter(new ArrayAdapter<String>(context, R.layout.view_choose_busstop_item, list));

        hideKeyboard();

        final BottomSheetDialog chooseBusstopDialog = new BottomSheetDialog(context);
        chooseBusstopDialog.setContentView(view);
        chooseBusstopDialog.show();

        choiceList.setAdapter(new ArrayAdapter<String>(context, R.layout.view_choose_busstop_item, list));
        choiceList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                chooseBusstopDialog.dismiss();
                if (position >= 0 && position < list.size()) {
                    // Matched by reference against the selectString object that was added to list.
                    if (list.get(position) == selectString) {
                        ((SelectBusStopActivity) getActivity()).onSelectItem(placeId);
                    }
                }
            }
        });
    }
}
