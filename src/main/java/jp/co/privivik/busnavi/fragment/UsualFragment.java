/*
 * Shows saved favorites, together with their push-alarm entries, in a RecyclerView, or the latest
 * route-search history in a cursor-backed ListView, and two radio buttons switch between them.
 * Favorites and alarms are reloaded from the database into the favorites and alarms lists on
 * resume. Those same list objects are handed to ResultAdapter, so removals and reorders change the
 * list, the database rows and the adapter notification together. Tapping an entry builds a new
 * search query and opens the result list. The edit and alarm screens report back through
 * onActivityResult, and updateEnableListener re-syncs the drag helper, toolbar items, empty view
 * and announcement banner after list changes.
 */
package jp.co.privivik.busnavi.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ViewSwitcher;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.FavoriteEditActivity;
import jp.co.privivik.busnavi.FindResultListActivity;
import jp.co.privivik.busnavi.InformationActivity;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.UsualAlarmEditActivity;
import jp.co.privivik.busnavi.db.BusStop;
import jp.co.privivik.busnavi.db.BusStopDao;
import jp.co.privivik.busnavi.db.DaoSession;
import jp.co.privivik.busnavi.db.Favorite;
import jp.co.privivik.busnavi.db.FavoriteAlarm2;
import jp.co.privivik.busnavi.db.FavoriteAlarmItem;
import jp.co.privivik.busnavi.db.Place;
import jp.co.privivik.busnavi.db.PlaceDao;
import jp.co.privivik.busnavi.db.Query;
import jp.co.privivik.busnavi.db.QueryDao;
import jp.co.privivik.busnavi.db.operator.FavoriteOperator;
import jp.co.privivik.busnavi.db.operator.PlaceOperator;
import jp.co.privivik.busnavi.db.operator.QueryOperator;
import jp.co.privivik.busnavi.db.pref.CachePrefs;
import jp.co.privivik.busnavi.db.pref.InformationPrefs;
import jp.co.privivik.busnavi.dialog.CommonErrorDialogFragment;
import jp.co.privivik.busnavi.dialog.FavoritePushDialogFragment;
import jp.co.privivik.busnavi.dialog.FavoritePushRemoveDialogFragment;
import jp.co.privivik.busnavi.dialog.FavoriteUsageDialogFragment;
import jp.co.privivik.busnavi.util.AdUtil;
import jp.co.privivik.busnavi.util.CriticalAnnounceResponseUtil;
import jp.co.privivik.busnavi.util.DateUtil;
import jp.co.privivik.busnavi.util.LocationUtil;
import jp.co.privivik.busnavi.util.NIWebAPIType;

/**
 * Receives the positive-button callbacks of the push and push-remove dialogs, which are shown
 * through getChildFragmentManager.
 */
public class UsualFragment extends Fragment
        implements FavoritePushDialogFragment.FavoritePushDialogFragmentListener,
        FavoritePushRemoveDialogFragment.FavoritePushRemoveDialogFragmentListener {

    public static final String EXTRA_QUERY_ID = "EXTRA_QUERY_ID";

    /**
     * Time in milliseconds of the last accepted favorite removal, used by removeFavorite for a 500
     * ms debounce. Being static, it is shared by every instance of this fragment, and it starts at
     * 0, so the first removal always passes.
     */
    private static long clickTime;

    /**
     * ツールバーの編集ボタン
     */
    private MenuItem action_edit;
    /**
     * ツールバーの削除ボタン
     */
    private MenuItem action_remove;

    FrameLayout criticalAnnounceLayout;
    private View criticalAnnounceView;
    RadioButton favoriteButton;
    LinearLayout favoriteUsageButton;
    ViewSwitcher informationViewSwitcher;

    FrameLayout favoriteListViewArea;
    ViewSwitcher favoriteListViewSwitcher;
    RecyclerView favoriteListView;
    private ResultAdapter favoriteListAdapter;
    private ItemTouchHelper favoriteListController;
    private ItemDragCallback favoriteListDragCallback;

    RadioButton historyButton;
    ListView historyListView;
    private QueryHistoryAdapter queryHistoryAdapter;

    LinearLayout adViewContainer;
    private AdView adView;

    AppImpl app;
    CachePrefs cachePrefs;
    InformationPrefs informationPrefs;

    QueryOperator queryOperator;

    /**
     * Clears and refills in place in updateFavoriteListView instead of being reassigned, because
     * this exact object was passed to ResultAdapter's constructor.
     */
    private List<FavoriteItem> favorites = new ArrayList<>();
    /**
     * Alarm entries indexed by alarm position, not by display position; callers convert with
     * favoriteListAdapter.getAlarmsPosition before indexing.
     */
    private List<FavoriteAlarmItem> alarms = new ArrayList<>();

    /**
     * FavoriteOperator singleton used for both reading and writing favorites and alarms and for
     * their counts.
     */
    FavoriteOperator favoriteFinder;

    PlaceOperator placeOperator;

    // いつものタブの状態
    private boolean isFavoriteView = true;
    private static final int REQUEST_CODE_FAVORITE_EDIT = 1;
    /**
     * Count passed to getHistories each time the history cursor is built or rebuilt.
     */
    public static final int HISTORY_NUMBER = 20;
    /**
     * Child indexes for informationViewSwitcher, chosen in setCriticalAnnounce.
     */
    private static final int VIEW_SWITCH_MAIN = 0;
    private static final int VIEW_SWITCH_INFORMATION = 1;
    /**
     * Child indexes for favoriteListViewSwitcher: the list, or the empty view when favorites and
     * alarms are both empty.
     */
    private static final int LISTVIEW_SWITCH_LIST = 0;
    private static final int LISTVIEW_SWITCH_EMPTY = 1;
    /**
     * Request code that routes the alarm edit screen's result to afterFavoriteAlarmActivity.
     */
    private static final int REQUEST_CODE_FAVORITE_ALARM = 2;

    /**
     * 編集時に選択されている位置
     */
    private static final String SELECTED_ITEM_INDEX = "SELECTED_ITEM_INDEX";

    /**
     * An empty arguments Bundle is attached so setSelectedItemIndex has somewhere to store the
     * index; without it the setter would do nothing and the getter would return -1.
     */
    public static UsualFragment newInstance() {
        UsualFragment fragment = new UsualFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is dereferenced directly, so this needs the fragment to be attached when
        // onCreate runs.
        Context context = getActivity().getApplicationContext();
        app = AppImpl.getInstance();
        cachePrefs = CachePrefs.getInstance(context);
        informationPrefs = InformationPrefs.getInstance(context);
        queryOperator = QueryOperator.getInstance();
        favoriteFinder = FavoriteOperator.getInstance();
        placeOperator = PlaceOperator.getInstance();
        // Without this, onCreateOptionsMenu is not called and action_edit and action_remove stay
        // null.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only looks up views here; adapters and listeners are wired in onViewCreated once the
        // view exists.
        View view = inflater.inflate(R.layout.fragment_usual, container, false);
        favoriteButton = view.findViewById(R.id.favoriteButton);
        historyButton = view.findViewById(R.id.historyButton);
        favoriteUsageButton = view.findViewById(R.id.favoriteUsageButton);
        informationViewSwitcher = view.findViewById(R.id.informationViewSwitcher);
        criticalAnnounceLayout = view.findViewById(R.id.criticalAnnounceLayout);
        favoriteListViewArea = view.findViewById(R.id.favoriteListViewArea);
        favoriteListViewSwitcher = view.findViewById(R.id.favoriteListViewSwitcher);
        favoriteListView = view.findViewById(R.id.favoriteListView);
        historyListView = view.findViewById(R.id.historyListView);
        adViewContainer = view.findViewById(R.id.adViewContainer);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Context context = requireContext();

        // バナー広告表示
        boolean isAdaptiveBannerEnabled =
                app.getRemoteConfig().getBoolean("adaptive_banner_enabled");
        // The banner is added to the container here and is paused, resumed and destroyed in the
        // matching lifecycle methods.
        adView = AdUtil.loadBanner(context, requireActivity().getWindowManager(),
                0.8F, isAdaptiveBannerEnabled);
        adViewContainer.addView(adView);

        // The announcement header starts hidden at index 0 of its layout;
        // CriticalAnnounceResponseUtil and updateInformation decide later whether it shows.
        criticalAnnounceView = View.inflate(context, R.layout.header_critial_announce, null);
        criticalAnnounceView.setVisibility(View.GONE);
        criticalAnnounceLayout.addView(criticalAnnounceView, 0);

        // Checked at start to match the default isFavoriteView = true.
        favoriteButton.setChecked(true);
        // Switching to favorites reloads both lists from the database and clears any delete mode
        // on the history list, so its remove buttons are not left visible when the user comes
        // back.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favoriteUsageButton.setVisibility(View.VISIBLE);
                favoriteListViewArea.setVisibility(View.VISIBLE);
                historyListView.setVisibility(View.GONE);
                isFavoriteView = true;
                updateFavoriteListView();
                updateEnableListener();
                queryHistoryAdapter.resetShowButton();
            }
        });
        // Switching to history hides the edit item and shows the remove item only when the history
        // list currently has rows.
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favoriteUsageButton.setVisibility(View.GONE);
                favoriteListViewArea.setVisibility(View.GONE);
                historyListView.setVisibility(View.VISIBLE);
                isFavoriteView = false;
                if (action_edit != null) {
                    action_edit.setEnabled(false);
                    action_edit.setVisible(false);
                }
                if (action_remove != null) {
                    if (historyListView.getCount() > 0) {
                        action_remove.setEnabled(true);
                        action_remove.setVisible(true);
                    } else {
                        action_remove.setEnabled(false);
                        action_remove.setVisible(false);
                    }
                }
                updateHistoryListView();
                favoriteListAdapter.updateShowSort();
            }
        });

        favoriteUsageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteUsageDialogFragment.show(getChildFragmentManager());
            }
        });

        // Drag moves are forwarded as from/to positions to sortFavorites; the helper itself is
        // attached or detached in updateEnableListener.
        favoriteListDragCallback =
                new ItemDragCallback((from, to) -> sortFavorites(from, to));
        favoriteListController = new ItemTouchHelper(favoriteListDragCallback);

        // Six callbacks, in order: open results, rename, set alarm, remove favorite, edit alarm,
        // remove alarm. Each receives a display position; the two alarm callbacks convert it with
        // getAlarmsPosition.
        favoriteListAdapter = new ResultAdapter(context, favorites, alarms,
                position -> startFindResultListActivity(position),
                position -> startFavoriteEditActivity(position),
                position -> setAlarm(position),
                position -> removeFavorite(position),
                position -> editAlarm(position),
                position -> removeAlarm(position)
        );
        favoriteListView.setLayoutManager(new LinearLayoutManager(context));
        favoriteListView.addItemDecoration(
                new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        favoriteListView.setAdapter(favoriteListAdapter);
        favoriteListAdapter.updateShowSort();

        // Loads at most HISTORY_NUMBER history queries; the adapter registers a content observer
        // on this cursor.
        Cursor queryHistoryCursor = queryOperator.getHistories(false, HISTORY_NUMBER);
        queryHistoryAdapter = new QueryHistoryAdapter(context, queryHistoryCursor);
        historyListView.setAdapter(queryHistoryAdapter);

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is turned back into a Query entity from column offset 0, and the DAO
                // session is attached so getFromPlace and getToPlace can load the related places.
                Cursor itemCursor = (Cursor) parent.getItemAtPosition(position);
                QueryDao queryDao = app.getQueryDao();
                Query query = queryDao.readEntity(itemCursor, 0);
                query.__setDaoSession((DaoSession) queryDao.getSession());
                Place fromPlace = query.getFromPlace();
                Place toPlace = query.getToPlace();

                // An entry is usable only when both places exist and each has either a bus stop or
                // a location id; otherwise the user is offered deletion of the history row.
                if (fromPlace == null || toPlace == null
                        || (fromPlace.getBusStop() == null && fromPlace.getLocationId() == null)
                        || (toPlace.getBusStop() == null && toPlace.getLocationId() == null)) {
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.Wrong_data_title)
                            .setMessage(R.string.Wrong_data_message)
                            .setPositiveButton(R.string.Key_Alert_Btn_Yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 不正データなので削除
                                            app.getDaoSession().getQueryDao().delete(query);
                                            // The history cursor is rebuilt after the delete so
                                            // the removed row disappears.
                                            Cursor queryHistoryCursor =
                                                    queryOperator.getHistories(false, HISTORY_NUMBER);
                                            queryHistoryAdapter.changeCursor(queryHistoryCursor);
                                        }
                                    }
                            )
                            .setNegativeButton(R.string.Key_Alert_Btn_Cancel, null)
                            .create().show();
                } else {
                    // A fresh query is created from the history entry with no via place (0), a
                    // null time, fixed first/last and departure flags, and the entry's result type
                    // and operate types.
                    long queryId = queryOperator.create(fromPlace.getId(), toPlace.getId(), 0L,
                            null, query.getResultType(), NIWebAPIType.JKN_FIRSTLAST_NONE,
                            NIWebAPIType.STIME_FLG_DEPARTURE, query.getOperateTypes());

                    // The current from/to place ids are stored before the id check, so they update
                    // even when no query id is returned.
                    cachePrefs.setCurrentFromPlaceId(fromPlace.getId());
                    cachePrefs.setCurrentToPlaceId(toPlace.getId());

                    // A zero id is treated as no query, so no result screen opens.
                    if (queryId == 0L) {
                        return;
                    }
                    Intent intent = FindResultListActivity.newIntent(requireContext(), queryId);

                    startActivity(intent);
                }
            }
        });

        // May run before the menu exists; updateEnableListener null-checks the menu items.
        updateEnableListener();

        setCriticalAnnounce();
        criticalAnnounceLayout.setOnClickListener(v -> clickInformation());
    }

    /**
     * The ad is paused before super.onPause and resumed after super.onResume.
     */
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
        // Both lists are reloaded on each resume, which picks up changes made in the edit, alarm
        // and result screens.
        updateFavoriteListView();
        updateHistoryListView();
        favoriteButton.setChecked(true);
    }

    @Override
    public void onDestroy() {
        // The AdView is destroyed and the reference cleared so onPause and onResume skip it
        // afterwards.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.usual, menu);
        // Kept in fields so the tab listeners and updateEnableListener can show, hide, enable and
        // disable them later.
        action_edit = menu.findItem(R.id.action_edit);
        action_remove = menu.findItem(R.id.action_remove);
        updateEnableListener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_edit) {
            onActionEdit();
            return true;
        } else if (id == R.id.action_remove) {
            onActionRemove();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Editing applies only to the favorites view; in history mode the item is hidden anyway.
     */
    private void onActionEdit() {
        if (isFavoriteView) {
            if (favoriteListAdapter != null) {
                favoriteListAdapter.updateShowEdit();
                updateEnableListener();
            }
        }
    }

    /**
     * Toggles delete mode on whichever list is showing.
     */
    private void onActionRemove() {
        if (isFavoriteView) {
            if (favoriteListAdapter != null) {
                favoriteListAdapter.updateShowRemove();
                updateEnableListener();
            }
        } else {
            if (queryHistoryAdapter != null) {
                queryHistoryAdapter.updateShowRemove();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes other than the two known ones are ignored.
        switch (requestCode) {
            case REQUEST_CODE_FAVORITE_EDIT:
                afterFavoriteEditActivity(resultCode, data);
                break;
            case REQUEST_CODE_FAVORITE_ALARM:
                afterFavoriteAlarmActivity(resultCode, data);
                break;
        }
    }

    /**
     * The selected index lives in the arguments Bundle rather than a field; it returns -1 when
     * nothing is stored or there are no arguments.
     */
    public int getSelectedItemIndex() {
        Bundle args = getArguments();
        return (args != null) ? args.getInt(SELECTED_ITEM_INDEX, -1) : -1;
    }

    public void setSelectedItemIndex(int selectedItemIndex) {
        Bundle args = getArguments();
        if (args != null) {
            args.putInt(SELECTED_ITEM_INDEX, selectedItemIndex);
        }
    }

    /**
     * Out-of-range positions are ignored. A data type of "PLACE" means from/to ids are Place ids;
     * any other value treats them as BusStop ids.
     */
    void startFindResultListActivity(int position) {
        if (position >= 0 && position < favorites.size()) {
            long queryId;
            if ("PLACE".equals(favorites.get(position).getFavorite().getDataType())) {
                queryId = makeQueryFromPlace(position);
            } else {
                queryId = makeQueryFromBusStop(position);
            }

            if (queryId == 0) {
                return;
            }

            Intent intent = FindResultListActivity.newIntent(requireContext(), queryId);
            startActivity(intent);
        }
    }

    /**
     * データ種別がPLACEのお気に入りからクエリーを作る
     * 不正データの場合はエラーダイアログを表示し、0を返す
     *
     * @param position ListViewの位置
     */
    long makeQueryFromPlace(int position) {
        // from and to must each have a bus stop or a location id. A via id of 0 means no via; a
        // non-zero via must load and must have a bus stop, since a location id alone is not
        // accepted for it.
        Favorite favorite = favorites.get(position).getFavorite();
        PlaceDao placeDao = app.getDaoSession().getPlaceDao();
        Place from = placeDao.load(favorite.getFromId());
        Place to = placeDao.load(favorite.getToId());
        long viaId = FavoriteOperator.getViaId(favorite);
        Place via = placeDao.load(viaId);
        if (from == null || to == null
                || (from.getBusStop() == null && from.getLocationId() == null)
                || (to.getBusStop() == null && to.getLocationId() == null)
                || (viaId != 0 && (via == null || via.getBusStop() == null))
        ) {
            showWrongDataAlertDialog(position);
            return 0;
        }
        // The stored Place ids are passed through unchanged.
        return makeQuery(favorite, favorite.getFromId(), favorite.getToId(), viaId);
    }

    /**
     * データ種別がPLACEでないお気に入りからクエリーを作る
     * 不正データの場合はエラーダイアログを表示し、0を返す
     *
     * @param position ListViewの位置
     */
    long makeQueryFromBusStop(int position) {
        // Here from/to/via are BusStop ids, and all must load, except via when viaId is 0.
        Favorite favorite = favorites.get(position).getFavorite();
        BusStopDao busStopDao = app.getDaoSession().getBusStopDao();
        BusStop from = busStopDao.load(favorite.getFromId());
        BusStop to = busStopDao.load(favorite.getToId());
        long viaId = FavoriteOperator.getViaId(favorite);
        BusStop via = busStopDao.load(viaId);
        if (from == null || to == null || (viaId != 0 && via == null)) {
            showWrongDataAlertDialog(position);
            return 0;
        }
        // Each bus stop is mapped to a Place id through getOrCreate; a via id of 0 stays 0, so no
        // via Place is created.
        long fromId = placeOperator.getOrCreate(from);
        long toId = placeOperator.getOrCreate(to);
        long place2Id = (viaId != 0) ? placeOperator.getOrCreate(via) : 0;
        return makeQuery(favorite, fromId, toId, place2Id);
    }

    /**
     * 経路検索クエリーオブジェクトを生成する
     */
    long makeQuery(Favorite favorite, long fromId, long toId, long viaId) {
        // The only time mode counted as not departure is JKN_FIRSTLAST_LAST. That flag, with the
        // stored time offset, goes to DateUtil.getTimeSince to compute the query time.
        boolean isDeparture = !NIWebAPIType.JKN_FIRSTLAST_LAST.equals(favorite.getTimeMode());
        Date time = DateUtil.getTimeSince(favorite.getTimeOffset(), isDeparture);

        long queryId = queryOperator.create(fromId, toId, viaId, time,
                FavoriteOperator.getResultType(favorite),
                FavoriteOperator.getTimeMode(favorite),
                favorite.getStimeFlg(),
                FavoriteOperator.getOperateTypes(favorite));

        // Remembers the chosen endpoints as the current places, as the history path does.
        cachePrefs.setCurrentFromPlaceId(fromId);
        cachePrefs.setCurrentToPlaceId(toId);

        // Logs the favorite's from/to name and condition text as an analytics event label.
        app.trackEvent("\u3044\u3064\u3082\u306e\u753b\u9762",
                "log_\u3044\u3064\u3082\u306e\u753b\u9762_\u3044\u3064\u3082\u306e",
                favoriteFinder.getNameFromTo(favorite)
                        + " " + favoriteFinder.getConditionText(favorite));

        return queryId;
    }

    /**
     * 間違ったデータを検出したのでダイアログ表示する
     *
     * @param position ListViewの位置
     */
    void showWrongDataAlertDialog(int position) {
        // getContext() is null once the fragment is detached, so no dialog is shown then.
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Confirming deletes the favorite at the position captured when the dialog opened.
        new AlertDialog.Builder(context)
                .setTitle(R.string.Wrong_data_title)
                .setMessage(R.string.Wrong_data_message)
                .setPositiveButton(R.string.Key_Alert_Btn_Yes, (dialog, which) ->
                        removeFavorite(position)
                )
                .setNegativeButton(R.string.Key_Alert_Btn_Cancel, null)
                .create()
                .show();
    }

    /**
     * ListViewの位置を指定して編集画面をstartActivity()。
     *
     * @param position ListViewの位置
     * @see #getSelectedItemIndex()
     */
    void startFavoriteEditActivity(int position) {
        // The position is saved in the arguments before launching, so afterFavoriteEditActivity
        // knows which row to rename even if the fragment is recreated.
        if (getContext() == null) {
            return;
        }
        setSelectedItemIndex(position);
        FavoriteItem favorite = favorites.get(position);
        Intent intent = FavoriteEditActivity.newIntent(requireContext(),
                favorite.getFavorite().getName(),
                favorite.getDisplayName());
        startActivityForResult(intent, REQUEST_CODE_FAVORITE_EDIT);
    }

    /**
     * お気に入り編集画面からの応答処理
     *
     * @see #startFavoriteEditActivity(int)
     */
    void afterFavoriteEditActivity(int resultCode, Intent data) {
        // Cancel or a missing Intent leaves the favorite untouched.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        int selectedItemIndex = getSelectedItemIndex();
        Bundle extras = data.getExtras();
        // The bounds check guards against the list having changed while the edit screen was open,
        // for example by the reload in onResume.
        if (selectedItemIndex >= 0 && selectedItemIndex < favorites.size()
                && extras != null) {
            // The new name comes from the "name" extra, and only that row is redrawn.
            favoriteFinder.setFavoriteName(favorites.get(selectedItemIndex).getFavorite(),
                    extras.getString("name"));
            favoriteListAdapter.notifyItemChanged(selectedItemIndex);
        }
    }

    /**
     * お気に入りを削除する
     *
     * @param position favoritesのインデックス
     */
    void removeFavorite(int position) {
        // 高速クリック対応(0.5秒以内の連続操作は制限)
        if (System.currentTimeMillis() - clickTime < 500) {
            return;
        }
        // Entries within 500 ms of the last accepted removal are dropped. For example, a removal
        // at 1000 ms blocks a call at 1300 ms, since 300 < 500. The item leaves the list and the
        // database first, so the count sent to analytics and the drag callback's size already
        // exclude it. clickTime is stamped only after a removal goes through.
        FavoriteItem item = this.favorites.remove(position);
        this.app.getDaoSession().getFavoriteDao().delete(item.getFavorite());
        this.app.trackUserProperty("\u3044\u3064\u3082\u306e\u6570",
                String.valueOf(this.favoriteFinder.getFavoriteCount()));
        this.favoriteListDragCallback.setFavoriteSize(this.favorites.size());
        this.favoriteListAdapter.notifyItemRemoved(position);
        this.updateEnableListener();
        clickTime = System.currentTimeMillis();
    }

    /**
     * お気に入りからプッシュ通知を設定する
     *
     * @param position お気に入りの位置
     */
    void setAlarm(int position) {
        // A dialog is shown only when the built alarm item has valid from/to/via; confirmation
        // comes back through onFavoritePushDialogFragmentPositiveButton.
        Favorite favorite = favorites.get(position).getFavorite();
        FavoriteAlarmItem item = favoriteFinder.newFavoriteAlarm(favorite);
        if (item.isValidFromToVia()) {
            FavoritePushDialogFragment.show(getChildFragmentManager(), item);
        } else {
            CommonErrorDialogFragment.show(
                    getChildFragmentManager(),
                    R.string.Set_Favorite_Alarm_Error_Title,
                    R.string.Favorite_Alarm_Invalid_Message);
        }
    }

    /**
     * お気に入りから通知を設定するダイアログのOKをタップ
     *
     * @param item お気に入り情報
     */
    @Override
    public void onFavoritePushDialogFragmentPositiveButton(FavoriteAlarmItem item) {
        startFavoriteAlarmActivity(item);
    }

    /**
     * プッシュ通知を編集する
     *
     * @param position プッシュ通知の位置
     */
    void editAlarm(int position) {
        // 表示位置からアラームの位置に変換
        startFavoriteAlarmActivity(alarms.get(favoriteListAdapter.getAlarmsPosition(position)));
    }

    /**
     * 通知設定画面に遷移する
     *
     * @param item 通知設定の情報
     */
    void startFavoriteAlarmActivity(FavoriteAlarmItem item) {
        // Uses REQUEST_CODE_FAVORITE_ALARM so the result reaches afterFavoriteAlarmActivity.
        startActivityForResult(UsualAlarmEditActivity.newIntent(requireContext(), item),
                REQUEST_CODE_FAVORITE_ALARM);
    }

    /**
     * 通知設定画面からの応答処理
     */
    void afterFavoriteAlarmActivity(int resultCode, Intent data) {
        // Ignores resultCode and data and only reports the current alarm count; the list itself is
        // refreshed by onResume.
        app.trackUserProperty("\u3044\u3064\u3082\u306e\u901a\u77e5\u6570",
                String.valueOf(favoriteFinder.getFavoriteAlarmsCount()));
    }

    /**
     * プッシュ通知の削除確認ダイアログを表示する
     */
    void removeAlarm(int position) {
        // Converts a display position to an alarm index; -1 or out-of-range values show nothing.
        // The dialog carries the display position, not the alarm index, back to the positive
        // callback.
        int alarmsPosition = favoriteListAdapter.getAlarmsPosition(position);
        if (alarmsPosition > -1 && alarmsPosition < alarms.size()) {
            FavoritePushRemoveDialogFragment.show(getChildFragmentManager(),
                    alarms.get(alarmsPosition), position);
        }
    }

    /**
     * 通知設定を削除ダイアログのOKをタップ
     *
     * @param position アラームの位置
     */
    @Override
    public void onFavoritePushRemoveDialogFragmentPositiveButton(int position) {
        removeAlarmAfter(position);
    }

    /**
     * 削除ダイアログでOKされたアラームを削除する
     * 位置は表示位置で、位置→アラームのオフセット算出が必要
     *
     * @param position アラームの位置
     */
    public void removeAlarmAfter(int position) {
        // Drops the entry from the in-memory alarms list and refreshes the row, re-mapping the
        // display position the same way removeAlarm does. The alarm count for analytics is read
        // from favoriteFinder.
        int alarmsPosition = favoriteListAdapter.getAlarmsPosition(position);
        if (alarmsPosition > -1 && alarmsPosition < alarms.size()) {
            alarms.remove(alarmsPosition);
            app.trackUserProperty("\u3044\u3064\u3082\u306e\u901a\u77e5\u6570",
                    String.valueOf(favoriteFinder.getFavoriteAlarmsCount()));
            // After the last alarm is removed, the row at position is changed rather than removed.
            if (alarms.isEmpty()) {
                favoriteListAdapter.notifyItemChanged(position);
            } else {
                favoriteListAdapter.notifyItemRemoved(position);
            }
            updateEnableListener();
        }
    }

    /**
     * お気に入りを入れ替える
     *
     * @param from 移動元の位置
     * @param to   移動先の位置
     */
    void sortFavorites(final int from, final int to) {
        // A no-op move, or one the drag callback reports as outside its allowed range, changes
        // nothing.
        if (from == to) {
            return;
        }
        if (!this.favoriteListDragCallback.isAvailableRange()) {
            return;
        }
        // Remove then insert. For example, from=1, to=3 on [A,B,C,D] gives [A,C,D,B]. The notify
        // below then covers start 1, count 3, i.e. rows 1 to 3.
        this.favorites.add(to, this.favorites.remove(from));
        // The notify is posted, and re-posted every 10 ms while the RecyclerView is computing a
        // layout, because RecyclerView rejects adapter change notifications during layout.
        this.favoriteListView.post(new Runnable() {
            @Override
            public void run() {
                if (favoriteListView.isComputingLayout()) {
                    favoriteListView.postDelayed(this, 10);
                    return;
                }
                favoriteListAdapter.notifyItemRangeChanged(Math.min(from, to), Math.abs(from - to) + 1);
            }
        });
        // Every favorite's sequence is rewritten to its new list index and saved, so the stored
        // order matches the list on the next reload.
        for (int i = 0; i < this.favorites.size(); i++) {
            Favorite fav = this.favorites.get(i).getFavorite();
            fav.setSequence(i);
            this.app.getDaoSession().update(fav);
        }
    }

    /**
     * ActionBarからの呼び出し
     */
    public void onActionSort() {
        // Toggles the adapter's sort mode, then re-syncs drag and menu state.
        if (favoriteListAdapter != null) {
            favoriteListAdapter.updateShowSort();
            updateEnableListener();
        }
    }

    /**
     * 運行情報のお知らせを設定・表示する
     */
    public void setCriticalAnnounce() {
        // Returns while the view has not been created yet.
        if (informationViewSwitcher == null) return;

        // A stored HTTP 200 response shows the information child; any other value shows the main
        // child.
        if (informationPrefs.getResponse() == HttpURLConnection.HTTP_OK) {
            informationViewSwitcher.setDisplayedChild(VIEW_SWITCH_INFORMATION);
        } else {
            informationViewSwitcher.setDisplayedChild(VIEW_SWITCH_MAIN);
            updateEnableListener();
        }

        CriticalAnnounceResponseUtil.showCriticalAnnouce(criticalAnnounceView, informationPrefs);
    }

    /**
     * お知らせをタップする
     */
    void clickInformation() {
        startActivity(InformationActivity.newIntent(requireContext()));
        app.trackEvent("\u304a\u77e5\u3089\u305b",
                "log_\u30d7\u30c3\u30b7\u30e5\u901a\u77e5_\u5e2f\u30bf\u30c3\u30d7",
                informationPrefs.getSubject());
    }

    /**
     * ListView、ButtonGroupの表示とドラッグ可否を設定する
     */
    void updateEnableListener() {
        // Only visible type 1 attaches the drag helper; types 0 and 2 detach it. Type 0 is the
        // only one passing true to updateInformation.
        boolean empty;
        if (this.favoriteListAdapter != null && this.favoriteListController != null) {
            switch (this.favoriteListAdapter.getVisibleType()) {
                case 2:
                    favoriteListController.attachToRecyclerView(null);
                    updateInformation(false);
                    break;
                case 1:
                    this.favoriteListController.attachToRecyclerView(favoriteListView);
                    updateInformation(false);
                    break;
                case 0:
                    this.favoriteListController.attachToRecyclerView(null);
                    updateInformation(true);
                    break;
            }
        }

        // For example, 0 favorites and 2 alarms: edit is hidden, remove is shown, and the list,
        // not the empty view, is displayed.
        if (this.favorites.isEmpty() && this.alarms.isEmpty()) {
            empty = true;
        } else {
            empty = false;
        }
        if (this.action_edit != null) {
            this.action_edit.setEnabled(!this.favorites.isEmpty());
            this.action_edit.setVisible(!this.favorites.isEmpty());
        }
        if (this.action_remove != null) {
            this.action_remove.setEnabled(!empty);
            this.action_remove.setVisible(!empty);
        }
        if (this.favoriteListViewSwitcher != null) {
            if (empty) {
                favoriteListViewSwitcher.setDisplayedChild(LISTVIEW_SWITCH_EMPTY);
            } else {
                favoriteListViewSwitcher.setDisplayedChild(LISTVIEW_SWITCH_LIST);
            }
        }
    }

    /**
     * お知らせの表示を更新する
     *
     * @param empty ボタンを表示していない状態かどうか
     */
    void updateInformation(boolean empty) {
        // Does nothing until prefs, the switcher and the announcement view all exist.
        if (this.informationPrefs == null || this.informationViewSwitcher == null
                || this.criticalAnnounceView == null) {
            return;
        }
        // Only acts when the stored response is not HTTP 200. The switcher shows when there are no
        // favorites or the caller passes true, and then the announcement view is hidden.
        if (this.informationPrefs.getResponse() != HttpURLConnection.HTTP_OK) {
            if (this.favorites == null || this.favorites.isEmpty() || empty) {
                informationViewSwitcher.setVisibility(View.VISIBLE);
                criticalAnnounceView.setVisibility(View.GONE);
            } else {
                informationViewSwitcher.setVisibility(View.GONE);
            }
        }
    }

    /**
     * お気に入りをDBから取り出して更新
     */
    void updateFavoriteListView() {
        // Rebuilds both lists from the database. The drag callback's size is then set to the new
        // favorite count so drags stay within the reloaded list.
        this.favorites.clear();
        for (Favorite favorite : this.favoriteFinder.getFavorites()) {
            this.favorites.add(new FavoriteItem(favorite, this.favoriteFinder, LocationUtil.isJapan(getContext())));
        }
        this.alarms.clear();
        for (FavoriteAlarm2 alarm : this.favoriteFinder.getFavoriteAlarms()) {
            this.alarms.add(new FavoriteAlarmItem(alarm, this.favoriteFinder));
        }
        this.favoriteListAdapter.notifyDataSetChanged();
        this.favoriteListDragCallback.setFavoriteSize(this.favorites.size());
    }

    /**
     * ListViewの履歴を更新する。
     */
    void updateHistoryListView() {
        // The cursor is rebuilt with the same limit as the initial load.
        Cursor cursor = queryOperator.getHistories(false, HISTORY_NUMBER);
        // changeCursor also closes the old cursor, as above.
        queryHistoryAdapter.changeCursor(cursor);
        queryHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * visibleType 0 is normal rows and 1 shows the per-row remove buttons; each row gets it in
     * bindView.
     */
    class QueryHistoryAdapter extends CursorAdapter {

        private QueryDao queryDao;
        private int visibleType = 0;

        public QueryHistoryAdapter(Context context, Cursor c) {
            super(context, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            queryDao = app.getQueryDao();
        }

        /**
         * Called when switching back to favorites so history returns to normal mode.
         */
        public void resetShowButton() {
            setShowButton(0);
        }

        /**
         * ListView内の削除ボタンの表示状態を更新する
         */
        public void updateShowRemove() {
            // Flips delete mode between 0 and 1.
            if (visibleType == 1) {
                setShowButton(0);
            } else {
                setShowButton(1);
            }
        }

        /**
         * notifyDataSetChanged rebinds the rows, so the new mode takes effect on screen.
         */
        private void setShowButton(int visibleType) {
            this.visibleType = visibleType;
            notifyDataSetChanged();
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Each row is a QueryHistoryItemView; bindView fills it and casts back to that type.
            return new QueryHistoryItemView(context);
        }

        @Override
        public void bindView(View view, final Context context, Cursor cursor) {
            // Re-reads the Query from column offset 0 on each bind and attaches the session for
            // its relations. generateRightnow builds the variant that is checked against existing
            // favorites to set the row's favorite state.
            final Query query = queryDao.readEntity(cursor, 0);
            query.__setDaoSession((DaoSession) queryDao.getSession());
            final Query rightNowQuery = queryOperator.generateRightnow(query);
            ((QueryHistoryItemView) view).bind(query, favoriteFinder.exist(rightNowQuery),
                    visibleType);
            ImageView favoriteButton = (ImageView) view.findViewById(R.id.favoriteButton);
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Existence is checked again at click time. An existing favorite only shows a
                    // notice; otherwise the favorite is created and the list rebuilt so the row's
                    // state updates.
                    if (favoriteFinder.exist(rightNowQuery)) {
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.Favorite_History_Added_Dialog_Title)
                                .setMessage(R.string.Favorite_History_Added_Dialog_Message)
                                .setPositiveButton(R.string.Key_Alert_Btn_OK, null)
                                .create().show();
                    } else {
                        favoriteFinder.create(rightNowQuery);
                        updateHistoryListView();
                    }
                }
            });
            ImageView removeButton = (ImageView) view.findViewById(R.id.removeButton);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the history row and rebuilds the cursor so it disappears from the
                    // list.
                    queryDao.delete(query);
                    updateHistoryListView();
                }
            });
        }

        /**
         * QueryId
         */
        @Override
        public long getItemId(int position) {
            // Column 0 of the row is read as the query id, the same column offset readEntity
            // starts from.
            Cursor cursor = (Cursor) getItem(position);
            long queryId = cursor.getLong(0);
            return queryId;
        }
    }
}
