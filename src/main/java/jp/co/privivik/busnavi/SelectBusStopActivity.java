/*
 * Hosts a three-page pager (list, map, QR code) for picking a bus stop, choosing the start page
 * from intent extras and cached tab preferences, then passing each page change to the adapter,
 * which switches the fragments on and off. The list fragment reports picks through the listener
 * callbacks. A hyochu or place pick is stored in a field and the pager jumps to the map, where
 * onMapSelected passes it on and clears it. A final place pick is written to CachePrefs as the
 * from or to stop, and then the activity finishes. Fragments are looked up from the
 * FragmentManager each time, never held, so any of them may be absent.
 */
package jp.co.privivik.busnavi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import jp.co.privivik.busnavi.db.Place;
import jp.co.privivik.busnavi.db.operator.PlaceOperator;
import jp.co.privivik.busnavi.db.pref.CachePrefs;
import jp.co.privivik.busnavi.fragment.SelectBusStopListFragment;
import jp.co.privivik.busnavi.fragment.SelectBusStopMapFragment;
import jp.co.privivik.busnavi.fragment.SelectBusStopQrCodeFragment;
import jp.co.privivik.busnavi.util.LOG;

public class SelectBusStopActivity extends AppCompatActivity implements SelectBusStopListFragment.OnSelectItemListener {

    AppImpl app;
    InputMethodManager inputMethodManager;
    CachePrefs cachePrefs;
    PlaceOperator placeOperator;
    ViewPager viewPager;
    RadioButton mapDisplay;
    RadioButton listDisplay;
    ImageButton backButton;
    ImageButton qrButton;
    /**
     * Created once in onCreate and used by the page-change listener to switch fragments on and
     * off.
     */
    private FunctionPagerAdapter pagerAdapter;

    /**
     * The TAB_INDEX values match both the pager positions and the cases in
     * FunctionPagerAdapter.getItem; the string forms are what setTabPosition2 stores.
     */
    public static final int TAB_INDEX_NAME = 0;
    public static final String TAB_POSITION_NAME = "name";

    public static final int TAB_INDEX_MAP = 1;
    public static final String TAB_POSITION_MAP = "map";

    /**
     * Has no stored string form, so the QR page is never restored as the start tab and is reached
     * only through qrButton.
     */
    public static final int TAB_INDEX_QR = 2;

    /**
    * 選択された標柱
    */
    private long selectedHyochuId;

    /**
     * 選択されたバス停
     */
    private long selectedPlaceId;

    /**
    * 地図タブを表示した状態で開くかどうか。
    */
    boolean openMap;

    /**
    * 乗車停留所を選んでいるのか、降車停留所を選んでいるのか。1（乗車）か2（降車）のどちらかの値です。
    */
    int fromOrTo;


    /**
     * Adds no fromOrTo extra, so the field stays 0 and onSelectItem writes neither stop id
     * directly.
     */
    public static Intent newIntentOpenMap(Context context, boolean openMap) {
        return SelectBusStopActivity.newIntent(context, openMap, null);
    }

    public static Intent newIntentFromPlace(Context context, boolean openMap) {
        return SelectBusStopActivity.newIntent(context, openMap, 1);
    }

    public static Intent newIntentToPlace(Context context, boolean openMap) {
        return SelectBusStopActivity.newIntent(context, openMap, 2);
    }

    /*
      * @param fromOrTo 1（乗車）・2（降車）のどちらか。nullの場合は省略されます。
     */
    public static Intent newIntent(Context context, boolean openMap, Integer fromOrTo) {
        Intent intent = new Intent(context, SelectBusStopActivity.class);
        intent.putExtra("openMap", openMap);
        // Leaving the extra out makes onCreate's hasExtra check fail, so fromOrTo keeps its
        // default of 0 rather than the -1 fallback.
        if(fromOrTo != null) {
            intent.putExtra("fromOrTo", fromOrTo);
        }
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int initialTab = TAB_INDEX_NAME;
        //現在選択されているのはリスト表示だったのか・地図表示だったのか。
        String tabPosition;
        Intent intent = getIntent();
        // Without an intent or extras, openMap stays false and fromOrTo stays 0.
        if (intent != null) {
            if (intent.hasExtra("openMap")) {
                this.openMap = intent.getBooleanExtra("openMap", false);
            }
            if(intent.hasExtra("fromOrTo")) {
                this.fromOrTo = intent.getIntExtra("fromOrTo", -1);
            }
        }

        Context context = getApplicationContext();

        this.app = AppImpl.getInstance();
        this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.cachePrefs = CachePrefs.getInstance(getApplicationContext());
        this.placeOperator = PlaceOperator.getInstance();

        setContentView(R.layout.activity_select_busstop);

        this.viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        this.mapDisplay = (RadioButton) findViewById(R.id.mapDisplay);
        this.listDisplay = (RadioButton) findViewById(R.id.listDisplay);
        this.backButton = (ImageButton) findViewById(R.id.backButton);
        this.qrButton = (ImageButton) findViewById(R.id.qrButton);

        this.pagerAdapter = new FunctionPagerAdapter(this.getSupportFragmentManager());

        //現在選択されているタブを取得する。
        tabPosition = this.cachePrefs.getTabPosition2();
        // Falls back to the older int preference when the stored string is neither "name" nor
        // "map", for example when it was never set. An old value of 0 gives the map tab and any
        // other value, such as 3, gives the list. After this step tabPosition is always one of the
        // two strings, so the switch below never receives null.
        if(!TAB_POSITION_NAME.equals(tabPosition) && !TAB_POSITION_MAP.equals(tabPosition)) {

            //以前のタブ位置の値を取得する。
            //0=地図、その他=リスト
            int oldTabPosition = this.cachePrefs.getTabPosition();
            if (oldTabPosition != 0) {
                tabPosition = TAB_POSITION_NAME;
            } else {
                tabPosition = TAB_POSITION_MAP;
            }
        }

        // Launching with openMap overrides whatever tab was saved.
        if (this.openMap) {
            //地図画面を表示する。
            tabPosition = TAB_POSITION_MAP;
        }

        switch(tabPosition) {
            case SelectBusStopActivity.TAB_POSITION_NAME:
                // リスト選択画面を表示する。
                initialTab = TAB_INDEX_NAME;
                app.trackScreen(this, SelectBusStopListFragment.class);
                break;
            case SelectBusStopActivity.TAB_POSITION_MAP:
                // 地図選択画面を表示する。
                initialTab = TAB_INDEX_MAP;
                // Must be set before the adapter is attached, because the map fragment reads this
                // flag only when getItem first creates it.
                this.pagerAdapter.setMapInitForeground();

                //ソフトキーボードを隠す。
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                app.trackScreen(this, SelectBusStopMapFragment.class);

                break;
            default:
                app.trackScreen(this, SelectBusStopQrCodeFragment.class);
                break;
        }

        // With three pages this gives a limit of 2, which keeps every page's fragment alive so
        // that getItemFromFragmentManager can find it from any tab.
        this.viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        this.viewPager.setAdapter(this.pagerAdapter);

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {

                // Each case saves the tab choice (the QR page excepted), switches off the other
                // fragments, switches on the new one and reports the screen.
                switch (position) {
                    case TAB_INDEX_NAME:
                        cachePrefs.setTabPosition2(TAB_POSITION_NAME);
                        pagerAdapter.onMapUnselected();
                        pagerAdapter.onQrUnselected();
                        pagerAdapter.onListSelected();
                        app.trackScreen(SelectBusStopActivity.this, SelectBusStopListFragment.class);
                        // Shows the tab bar again, since the QR button hides it before moving to
                        // page 2.
                        findViewById(R.id.tabsDisable).setVisibility(View.VISIBLE);
                        break;
                    case TAB_INDEX_MAP:
                        cachePrefs.setTabPosition2(TAB_POSITION_MAP);
                        pagerAdapter.onQrUnselected();
                        pagerAdapter.onMapSelected();
                        // Runs after onMapSelected has already passed the selection to the map
                        // fragment.
                        selectedHyochuId = 0;
                        app.trackScreen(SelectBusStopActivity.this, SelectBusStopMapFragment.class);
                        findViewById(R.id.tabsDisable).setVisibility(View.VISIBLE);
                        break;
                    case TAB_INDEX_QR:
                        pagerAdapter.onMapUnselected();
                        pagerAdapter.onQrSelected();
                        app.trackScreen(SelectBusStopActivity.this, SelectBusStopQrCodeFragment.class);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        
        // Shared by both radio buttons and keyed on the view id: for example, checking mapDisplay
        // moves the pager to page 1.
        CompoundButton.OnCheckedChangeListener mapOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Losing the check also fires this callback; only the newly checked button moves
                // the pager.
                if (!checked) {
                    return;
                }
                if (compoundButton.getId() == R.id.mapDisplay) {
                    SelectBusStopActivity.this.getViewPager().setCurrentItem(1);

                } else if (compoundButton.getId() == R.id.listDisplay) {
                    SelectBusStopActivity.this.getViewPager().setCurrentItem(0);
                }
            }
        };
        this.mapDisplay.setOnCheckedChangeListener(mapOnCheckedChangeListener);
        this.listDisplay.setOnCheckedChangeListener(mapOnCheckedChangeListener);


        //リスナーを登録してからtoggle()を呼び出し、onCheckedChanged()を発生させる。
        this.listDisplay.toggle();
        // Moves to the start page chosen above; page changes from here on go through
        // onPageSelected.
        this.viewPager.setCurrentItem(initialTab);

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //QRコード表示ボタンがクリックされたとき。タブを隠してQRコード画面を表示する。
        this.qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                findViewById(R.id.tabsDisable).setVisibility(View.GONE);
                SelectBusStopActivity.this.getViewPager().setCurrentItem(2);
            }
        });
    }

    /**
     * Looks the view up again if the field is null, so callers in the listeners always get the
     * pager.
     */
    public ViewPager getViewPager() {
        if (this.viewPager == null) {
            this.viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        }
        return this.viewPager;
    }

    /**
     * 各タブのフラグメントを管理するアダプター。
     */
    private class FunctionPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Also fixes the offscreen limit in onCreate (TAB_COUNT - 1).
         */
        private static final int TAB_COUNT = 3;

        /**
         * Set only by setMapInitForeground and read only when getItem creates the map fragment, so
         * later changes have no effect on an existing fragment.
         */
        private boolean mapInitForeground;

        private FunctionPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        /**
         * Scans the fragments attached to the activity by type and returns the first match for
         * page i (0 list, 1 map, 2 QR). It returns null when that page has not been created yet,
         * or when i is outside 0 to 2.
         */
        Fragment getItemFromFragmentManager(int i) {

            FragmentManager fragmentManager = SelectBusStopActivity.this.getSupportFragmentManager();

            List<Fragment> list = fragmentManager.getFragments();
            for (Fragment fragment : list) {
                if (i == 0 && fragment instanceof SelectBusStopListFragment) {
                    return fragment;
                }
                if (i == 1 && fragment instanceof SelectBusStopMapFragment) {
                    return fragment;
                }
                if (i == 2 && fragment instanceof SelectBusStopQrCodeFragment) {
                    return fragment;
                }
            }
            return null;
        }


        /**
         * Reuses a fragment the FragmentManager already holds, for example one restored with the
         * activity, so that two fragments of the same kind are not created; an index outside 0 to
         * 2 yields null.
         */
        @Override
        public Fragment getItem(int i) {

            Fragment fragment = this.getItemFromFragmentManager(i);
            LOG.i("fragment:%s", fragment);
            if (fragment != null) {
                return fragment;
            }
            switch (i) {
                case 0:
                    fragment = SelectBusStopListFragment.newInstance();
                    break;
                case 1:
                    fragment = SelectBusStopMapFragment.newInstance(mapInitForeground);
                    break;
                case 2:
                    fragment = SelectBusStopQrCodeFragment.newInstance();
                    break;
            }
            return fragment;
        }

        public void onListSelected() {

            SelectBusStopListFragment fragment = (SelectBusStopListFragment) this.getItemFromFragmentManager(0);
            // Keeps the radio button in step with a swipe. RadioButton.toggle only checks and
            // never unchecks, and the resulting callback just asks for the page that is already
            // shown.
            listDisplay.toggle();
            if (fragment != null) {
                // Skipped entirely if the list fragment does not exist yet, and this happens only
                // after the radio button has been synced.
                fragment.getYourPosition();
                fragment.showKeyboard();
                fragment.updateList();

            }
        }

        public void onMapSelected() {
            SelectBusStopMapFragment fragment = (SelectBusStopMapFragment) this.getItemFromFragmentManager(1);
            mapDisplay.toggle();
            if (fragment != null) {
                // Passes the pick stored by onSelectHyochu or onSelectPlace to the map. At most
                // one of the two ids is non-zero, because each of those callbacks clears the
                // other.
                fragment.showChoiceBusstop(selectedHyochuId, selectedPlaceId);
                fragment.setForeground(true);
                fragment.hideKeyboard();
                fragment.requestLocationPermission();
                // Cleared only after the pick reaches the fragment, so a later switch to the map
                // does not show the same stop again; if the fragment is missing, the pick is kept
                // for the next time.
                selectedHyochuId = 0;
                selectedPlaceId = 0;
            }

        }

        public void onMapUnselected() {

            SelectBusStopMapFragment fragment = (SelectBusStopMapFragment) this.getItemFromFragmentManager(1);
            if (fragment != null) {
                fragment.dismissLocationRequestSnackbar();
                fragment.setForeground(false);
            }
        }

        public void setMapInitForeground() {

            this.mapInitForeground = true;
        }

        public void onQrSelected() {

            SelectBusStopQrCodeFragment fragment = (SelectBusStopQrCodeFragment) this.getItemFromFragmentManager(2);

            if (fragment != null) {
                // Hides the soft keyboard for whichever view holds focus, then pins it hidden
                // before the camera starts.
                View view = getCurrentFocus();
                if (view != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                fragment.activateCamera();
            }
        }

        public void onQrUnselected() {

            SelectBusStopQrCodeFragment fragment = (SelectBusStopQrCodeFragment) this.getItemFromFragmentManager(2);
            if (fragment != null) {
                fragment.deactivateCamera();
            }

        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }
        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every page count as changed when notifyDataSetChanged
            // is called.
            return PagerAdapter.POSITION_NONE;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home action starts MainActivity and then still falls through to the default
        // handling.
        if(item.getItemId() == android.R.id.home){

            Intent intent = MainActivity.newIntent(this);

            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSelectItem(long placeId) {

        // fromOrTo 1 writes the pick as the boarding stop and 2 as the alighting stop; the default
        // of 0 from newIntentOpenMap writes neither.
        if(this.fromOrTo == 1) {
            cachePrefs.setCurrentFromPlaceId(placeId);
        }
        if(this.fromOrTo == 2) {
            cachePrefs.setCurrentToPlaceId(placeId);
        }

        //地図を開いて起動した場合、現在地になっている出発・到着地を選択したバス停で置き換える。
        if(this.openMap) {
            Place currentFromPlace = placeOperator.getPlace(cachePrefs.getCurrentFromPlaceId());
            Place currentToPlace = placeOperator.getPlace(cachePrefs.getCurrentToPlaceId());

            // For example, if the from place is the current-location entry and the to place is a
            // real stop, only the from id is replaced by placeId. If both are current location,
            // both ids become placeId.
            if (PlaceOperator.isYourLocation(currentFromPlace)) {
                cachePrefs.setCurrentFromPlaceId(placeId);
            }
            if (PlaceOperator.isYourLocation(currentToPlace)) {
                cachePrefs.setCurrentToPlaceId(placeId);
            }
        }

        // Ends the picker after every selection, whether or not any id was written.
        finish();
    }

    @Override
    public void onSelectHyochu(long selectedHyochuId) {

        // Held until onPageSelected for the map tab hands it to the map fragment through
        // onMapSelected.
        this.selectedHyochuId = selectedHyochuId;
        //もう一方の選択を解除する。
        this.selectedPlaceId = 0;

        this.viewPager.setCurrentItem(TAB_INDEX_MAP);
    }

    @Override
    public void onSelectPlace(long placeId) {

        // The place counterpart of onSelectHyochu: it clears the hyochu id so the map shows only
        // this place.
        this.selectedPlaceId = placeId;
        //もう一方の選択を解除する。
        this.selectedHyochuId = 0;

        this.viewPager.setCurrentItem(TAB_INDEX_MAP);
    }

    /**
     * Inflates the tab layout, filling in its text and image from the given resource ids and
     * leaving the view without a parent.
     */
    private View createViewInTab(int textId, int imageId) {
        View view = View.inflate(this, R.layout.tab_select_busstop, null);
        TextView text = (TextView) view.findViewById(R.id.text);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        text.setText(textId);
        image.setImageResource(imageId);
        return view;
    }
}
