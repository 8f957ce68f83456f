/*
 * Shows one searched route as a list of legs ordered by transfer number, under a header that holds
 * a critical-announcement banner and a block of announcements shared by all legs. newInstance
 * packs the query, route JSON and load time into arguments, onCreate unpacks them and fetches
 * app-wide singletons, and onViewCreated builds the header, adapter and listeners and fills the
 * list from routeJson. Tapping a leg opens the detail screen, and a leg's map button asks a maps
 * app for directions from that leg's end to the next leg's start. Vertical scrolls shrink or
 * regrow the shared announcement block between zero and its first laid-out height.
 */
package jp.co.privivik.busnavi.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.ListFragment;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.FindResultDetailActivity;
import jp.co.privivik.busnavi.InformationActivity;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.Query;
import jp.co.privivik.busnavi.db.pref.DebugPrefs;
import jp.co.privivik.busnavi.db.pref.InformationPrefs;
import jp.co.privivik.busnavi.fragment.dto.FindResultListItem;
import jp.co.privivik.busnavi.util.CriticalAnnounceResponseUtil;
import jp.co.privivik.busnavi.util.LocationUtil;
import jp.co.privivik.busnavi.util.RoutesResponceUtil;
import jp.co.privivik.busnavi.view.FindResultItemListView;
import jp.co.privivik.busnavi.view.PreventDoubleClickListener;
import jp.co.privivik.busnavi.view.PreventOnItemDoubleClickListener;
import jp.co.privivik.busnavi.webapi.Info;
import jp.co.privivik.busnavi.webapi.RoutesResponce;

import org.apache.commons.collections.CollectionUtils;

public class FindResultListTransferFragment extends ListFragment {
    private static final String ARG_QUERY = "query";
    private static final String ARG_ROUTE_JSON = "routeJson";
    private static final String ARG_LoadTime = "loadTime";

    /**
     * Filled in onCreate from arguments; each stays null if newInstance was given null for it.
     * onViewCreated dereferences routeJson, so it must have been supplied.
     */
    Query query;
    RoutesResponce.RouteJson routeJson;
    String loadTime;
    AppImpl app;
    InformationPrefs informationPrefs;
    DebugPrefs debugPrefs;
    private LinearLayout headerLayout;

    /**
     * Null values are simply not stored, so the containsKey checks in onCreate leave the matching
     * field null.
     */
    public static FindResultListTransferFragment newInstance(Query query, RoutesResponce.RouteJson routeJson, String loadTime) {

        FindResultListTransferFragment fragment = new FindResultListTransferFragment();
        Bundle args = new Bundle();
        if (query != null) args.putSerializable(ARG_QUERY, query);
        if (routeJson != null) args.putSerializable(ARG_ROUTE_JSON, routeJson);
        if (loadTime != null) args.putString(ARG_LoadTime, loadTime);
        fragment.setArguments(args);
        return fragment;
    }

    public FindResultListTransferFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            if (args.containsKey(ARG_QUERY)) {
                query = (Query) args.getSerializable(ARG_QUERY);
            }

            if (args.containsKey(ARG_LoadTime)) {
                loadTime = args.getString(ARG_LoadTime);
            }

            if (args.containsKey(ARG_ROUTE_JSON)) {
                routeJson = (RoutesResponce.RouteJson) args.getSerializable(ARG_ROUTE_JSON);
            }
        }

        app = AppImpl.getInstance();
        informationPrefs = InformationPrefs.getInstance(getActivity().getApplicationContext());
        debugPrefs = DebugPrefs.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_transfer_findresult, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();
        // Returns before any view setup if the fragment has no context.
        if (context == null) return;

        // リストビューに「重要なお知らせ」と「共通お知らせ」用のヘッダ追加
        headerLayout = new LinearLayout(context);
        // Both announcement views go into one vertical layout so that a single non-selectable list
        // header carries them, the critical banner at index 0 above the common block at index 1.
        headerLayout.setOrientation(LinearLayout.VERTICAL);

        // お知らせヘッダ作成
        criticalAnnounceView = View.inflate(context, R.layout.header_critial_announce, null);
        // Hidden until showCriticalAnnounce decides from the stored information prefs whether to
        // display it.
        criticalAnnounceView.setVisibility(View.GONE);
        // doClick opens the information screen and logs a tracking event carrying the stored
        // subject; getLifecycleOwner ties the listener to this fragment.
        criticalAnnounceView.setOnClickListener(new PreventDoubleClickListener() {
            @Override
            public void doClick(View v) {
                Intent intent = InformationActivity.newIntent(requireContext());
                startActivity(intent);
                app.trackEvent("\u304a\u77e5\u3089\u305b",
                        "log_\u30d7\u30c3\u30b7\u30e5\u901a\u77e5_\u5e2f\u30bf\u30c3\u30d7",
                        informationPrefs.getSubject());
            }

            @Override
            public LifecycleOwner getLifecycleOwner() {
                return FindResultListTransferFragment.this;
            }
        });
        headerLayout.addView(criticalAnnounceView, 0);

        // 共通アナウンスヘッダ作成
        View commonHeaderView = View.inflate(getActivity(), R.layout.header_common_announce_findresult, null);
        commonAnnounces = commonHeaderView.findViewById(R.id.commonAnnounces);
        commonAnnounces.setVisibility(View.GONE);
        // Records the height from the first layout pass that yields a positive value as the
        // block's maximum, which scrollCommonAnnounces later clamps to. The maximum stays 0 until
        // the block has been laid out with visible content.
        commonAnnounces.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (commonAnnouncesMaxHeight <= 0) {
                    commonAnnouncesMaxHeight = commonAnnounces.getHeight();
                }
            }
        });

        headerLayout.addView(commonHeaderView, 1);

        // Passing false for selectable keeps the header out of item clicks. Because the header
        // occupies list position 0, the click handler asks adapterView.getItemAtPosition, which
        // accounts for the header, rather than indexing items directly.
        getListView().addHeaderView(headerLayout, null, false);
        getListView().setDividerHeight(0);

        // The same list instance is shared with the adapter, so items added below appear after
        // notifyDataSetChanged without building a new adapter.
        List<FindResultListItem> items = Lists.newArrayList();
        FindResultTransferAdapter adapter = new FindResultTransferAdapter(
                getActivity(),
                items);

        setListAdapter(adapter);

        // アイテムタッチで詳細画面へ
        getListView().setOnItemClickListener(new PreventOnItemDoubleClickListener() {
            @Override
            public void doItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                FindResultListItem item = (FindResultListItem) adapterView.getItemAtPosition(position);
                if (item == null) return;

                // Opens details for the tapped leg with the same query and load time this fragment
                // received.
                Intent intent = FindResultDetailActivity.newIntent(requireContext(), query, item.getLeg(), loadTime);
                startActivity(intent);
            }

            @Override
            public LifecycleOwner getLifecycleOwner() {
                return FindResultListTransferFragment.this;
            }
        });

        // スクロールでお知らせも移動させる
        gestureDetector = new GestureDetector(context, new FindResultListTransferGestureDetector());
        // The touch listener returns whatever the detector returns; onScroll returns false, so the
        // ListView still performs its own scrolling.
        gestureListener = (v, event) -> gestureDetector.onTouchEvent(event);
        getListView().setOnTouchListener(gestureListener);

        // 一旦クリアする
        items.clear();

        // Announcements common to all legs are extracted once; each leg then gets its own list
        // derived from these and the leg's info list.
        List<Info> commonInfos = RoutesResponceUtil.getCommonAnnounce(routeJson.getBusOrTrainRoutelist());
        boolean isJapan = LocationUtil.isJapan(context);

        // Legs are iterated in transfer-number order from a sorted copy, so the list inside
        // routeJson keeps its original order.
        for (RoutesResponce.LegJson legJson : sortByNorikaeNo(routeJson.getBusOrTrainRoutelist())) {

            // 共通アナウンスを踏まえた個別案内情報
            List<Info> mergeInfos = RoutesResponceUtil.getSpecificAnnounce(commonInfos, legJson.getList_info());

            FindResultListItem item =
                    FindResultListItem.createTransferInstance(legJson,
                            legJson.getList_info(),
                            mergeInfos,
                            isJapan);

            items.add(item);
        }

        // The common block is filled before the adapter refresh; with an empty or null list it
        // stays empty and keeps the GONE state set above.
        setCommonAnnounceInfos(commonInfos);
        adapter.notifyDataSetChanged();

        // 重要なお知らせを表示する
        showCriticalAnnounce();
    }

    /**
     * スクロール処理
     *
     * @param distanceY Y軸のスクロールの量
     */
    void scrollCommonAnnounces(int distanceY) {
        // The block's height shrinks by the scroll delta; GestureDetector's distanceY is positive
        // when the finger moves up. Example: height 120, max 200, distanceY 30 gives 90; distanceY
        // -100 gives 220, clamped to 200.
        int nextBottom = commonAnnounces.getHeight() - distanceY;
        if (nextBottom < 0) {
            // 0以下にはさせない
            nextBottom = 0;
        } else if (commonAnnouncesMaxHeight < nextBottom) {
            // MAX以上にはさせない
            nextBottom = commonAnnouncesMaxHeight;
        }
        // Replacing the layout params with the current width and the clamped height triggers a
        // relayout at the new size.
        commonAnnounces.setLayoutParams(new LinearLayout.LayoutParams(commonAnnounces.getWidth(), nextBottom));
    }

    class FindResultListTransferGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is truncated to int, so fractional movement in each event is dropped.
            scrollCommonAnnounces((int) distanceY);
            return false;
        }
    }

    /**
     * Rebuilds the block from scratch on each call by removing old rows first; it only ever makes
     * the block visible and never hides it.
     */
    private void setCommonAnnounceInfos(List<Info> commonInfos) {

        commonAnnounces.removeAllViews();
        if (CollectionUtils.isNotEmpty(commonInfos)) {
            commonAnnounces.setVisibility(View.VISIBLE);

            // addView
            for (Info info : commonInfos) {
                // If the fragment loses its context mid-loop, the remaining infos are skipped and
                // the rows already added stay.
                Context context = getContext();
                if (context == null) return;

                View infoView = RoutesResponceUtil.getCommonAnnounceInfoView(context, info);
                commonAnnounces.addView(infoView);
            }
        }
    }

    private GestureDetector gestureDetector;
    private LinearLayout commonAnnounces;
    /**
     * Zero until the first positive layout height is captured; scroll clamping uses it as the
     * upper bound.
     */
    private int commonAnnouncesMaxHeight;
    private View.OnTouchListener gestureListener;
    private View criticalAnnounceView; // お知らせ用のレイアウト

    /*
     * 乗換番号順にソートする
     */
    List<RoutesResponce.LegJson> sortByNorikaeNo(List<RoutesResponce.LegJson> legJsonList) {

        // Sorting a copy leaves the caller's list untouched, and Collections.sort is stable, so
        // legs with equal norikae numbers keep their relative order.
        List<RoutesResponce.LegJson> sortList = new ArrayList<>(legJsonList);

        Collections.sort(sortList, new Comparator<RoutesResponce.LegJson>() {
            @Override
            public int compare(RoutesResponce.LegJson o1, RoutesResponce.LegJson o2) {
                // Ascending by norikae number, e.g. legs numbered 2, 0, 1 come out as 0, 1, 2.
                return o1.getNorikae_no() - o2.getNorikae_no();
            }
        });

        return sortList;
    }

    public class FindResultTransferAdapter extends ArrayAdapter<FindResultListItem> {
        public FindResultTransferAdapter(Context context, List<FindResultListItem> items) {
            // Resource id 0 is passed because getView builds FindResultItemListView rows itself
            // and never asks the adapter to inflate a layout.
            super(context, 0, items);
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Get data item for this position
            boolean isLast = (getCount() == (position + 1) || getCount() == 0);
            boolean isFirst = position == 0;
            final FindResultListItem item = getItem(position);
            FindResultItemListView rowView;
            // Recycled rows are reused and rebound; the cast relies on this adapter producing only
            // FindResultItemListView rows.
            if (convertView == null) {
                rowView = new FindResultItemListView(getContext());
            } else {
                rowView = (FindResultItemListView) convertView;
            }

            Button mapButton = rowView.findViewById(R.id.transferMap);

            // A new listener is set on every getView call so it captures this row's position and
            // item, replacing the one left from the row's previous use.
            mapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The start point is this leg's arrival coordinates (tlat, tlon) and the end
                    // point is the next item's departure coordinates (flat, flon), so the map
                    // covers the transfer between the two legs.
                    FindResultListItem nextItem = getItem((position + 1));
                    // 緯度
                    String date_tlat = String.valueOf(item.getLeg().getTlat());
                    // 経度
                    String date_tlon = String.valueOf(item.getLeg().getTlon());
                    // 緯度
                    String date_flat = String.valueOf(nextItem.getLeg().getFlat());
                    // 経度
                    String date_flon = String.valueOf(nextItem.getLeg().getFlon());
                    Log.d("\u51fa\u767a\u5730\u7def\u5ea6", date_tlat);
                    Log.d("\u51fa\u767a\u5730\u7d4c\u5ea6", date_tlon);
                    Log.d("\u76ee\u7684\u5730\u7def\u5ea6", date_flat);
                    Log.d("\u76ee\u7684\u5730\u7d4c\u5ea6", date_flon);
                    // to 目的地 from 出発地 dirflg 経路 マップアプリインテント
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // setClassName targets the Google Maps activity directly; if it is absent,
                    // startActivity throws ActivityNotFoundException and the store page for the
                    // app is tried instead.
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

                    // Locale.US keeps the formatting independent of the device locale; dirflg=w
                    // asks for walking directions.
                    intent.setData(Uri.parse(String.format(
                            Locale.US,
                            "http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s&dirflg=w",
                            date_tlat, date_tlon, date_flat, date_flon)));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
                        // If no store app handles market links, the tap does nothing.
                        try {
                            startActivity(intent2);
                        } catch (ActivityNotFoundException e2) {
                            Log.w("FindResultListTransfer", "no activity for map or store", e2);
                        }
                    }
                }
            });
            rowView.bind(item, isFirst, isLast, true);
            return rowView;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reports a screen view each time the fragment starts, not just when it is created.
        app.trackScreen(getActivity(), FindResultListTransferFragment.class);
    }

    /**
     * 重要なお知らせを表示する
     */
    public void showCriticalAnnounce() {
        // Reads the current informationPrefs state on every call and updates the banner built in
        // onViewCreated, so it must not run before onViewCreated.
        CriticalAnnounceResponseUtil.showCriticalAnnouce(criticalAnnounceView, informationPrefs);
    }
}
