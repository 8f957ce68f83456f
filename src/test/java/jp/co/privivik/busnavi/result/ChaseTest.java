/*
 * Robolectric tests of following one bus ride, with ChasePrefs as the state each test reads back
 * after acting on the screens. One test starts a chase from a ride's detail screen, finds it on
 * the start screen's chase tab, then removes it. Another chases by car number: an unknown number
 * raises an alert, and a known one stores the matching leg. The last stores a chase whose run is
 * over and expects it to end when the start screen opens. The chaseTab helper needs a created
 * MainActivity, since it switches the pager and then searches that activity's fragment manager.
 */
package jp.co.privivik.busnavi.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.AppTestRule;
import jp.co.privivik.busnavi.ChaseWithCarNumberActivity;
import jp.co.privivik.busnavi.FindResultDetailActivity;
import jp.co.privivik.busnavi.MainActivity;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.pref.ChasePrefs;
import jp.co.privivik.busnavi.db.pref.ChasePrefsUtils;
import jp.co.privivik.busnavi.fragment.EmptyChaseFragment;
import jp.co.privivik.busnavi.fragment.FindResultDetailFragment;
import jp.co.privivik.busnavi.webapi.RoutesResponce;

/**
 * The ja qualifier makes app strings resolve from the Japanese resources, which the asserted texts
 * are compared against.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class ChaseTest {
    /**
     * The rule's server is the one Screens points the app at and whose clock it fixes.
     */
    @Rule
    public AppTestRule rule = new AppTestRule(true);

    /** The start screen on its chase tab, and the fragment the tab shows. */
    private static Fragment chaseTab(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(MainActivity.TAB_INDEX_CHASE);
        // Page changes and fragment attachment run as main-looper tasks, so the looper is idled
        // before the fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.layout(main);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // The manager can also hold fragments of other pages. A visible menu and a created
            // view narrow the match to the page in front, of either of the two chase types.
            if (fragment.isMenuVisible() && fragment.getView() != null
                    && (fragment instanceof FindResultDetailFragment || fragment instanceof EmptyChaseFragment)) {
                return fragment;
            }
        }
        // If neither type is found, the tab did not show, so the test fails here.
        throw new AssertionError("no chase tab");
    }

    @Test
    public void aChasedLegIsOnTheChaseTabUntilTheChaseIsStopped() {
        FindResultDetailActivity detail = Screens.open(FindResultDetailActivity.class, Screens.tapFirstRide(rule.server));
        AppImpl app = AppImpl.getInstance();

        detail.findViewById(R.id.startChaseButton).performClick();
        assertEquals(app.getString(R.string.Key_ProgressHUD_Msg_Saved), ShadowToast.getTextOfLatestToast());
        // The saved toast and the hidden start button together confirm that the chase began.
        assertFalse(Screens.shown(detail, R.id.startChaseButton));

        MainActivity main = Screens.open(MainActivity.class, MainActivity.newIntent(app));
        Fragment tab = chaseTab(main);
        assertTrue(tab instanceof FindResultDetailFragment);
        // The reload time is compared with the server's clock, fixed at 10:21 by tapFirstRide, so
        // the awaited text shows that the tab has fetched live data.
        AppTestRule.await(() -> "10:21".equals(Screens.text(tab.requireView(), R.id.reloadTimeView)));
        assertEquals("4102", Screens.text(tab.requireView(), R.id.busNoView));
        assertTrue(Screens.text(tab.requireView(), R.id.startBusstopNameView).startsWith("本町"));

        // Removal goes through the menu and its confirm dialog. Idling afterwards lets the tab
        // swap its fragment.
        shadowOf(main).clickMenuItem(R.id.action_remove);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both the stored flag and the tab must reflect the removal.
        assertFalse(new ChasePrefsUtils(ChasePrefs.getInstance(app)).isEnableChaseOffline());
        assertTrue(chaseTab(main) instanceof EmptyChaseFragment);
    }

    @Test
    public void aBusIsChasedByItsNumberAndAnUnknownNumberIsNotFound() {
        AppImpl app = Screens.start(rule.server, "10:21");
        MainActivity main = Screens.open(MainActivity.class, MainActivity.newIntent(app));
        // With nothing chased yet, the tab starts empty.
        assertTrue(chaseTab(main) instanceof EmptyChaseFragment);
        shadowOf(main).clickMenuItem(R.id.action_find_with_car_number);
        ChaseWithCarNumberActivity screen = Screens.next(ChaseWithCarNumberActivity.class);
        EditText number = screen.findViewById(R.id.carNumber);
        View submit = screen.findViewById(R.id.submit);

        number.setText("9999");
        submit.performClick();
        String notFound = app.getString(R.string.Chase_not_found_bus);
        // The alert appears only after the server replies, so its message is awaited rather than
        // read at once.
        AppTestRule.await(() -> notFound.equals(String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // bus 4102 runs the 101 that left 駅前広場 at 10:20, its 14th trip of the day
        // this time with the keyboard's search key
        number.setText("4102");
        // The second attempt uses the keyboard search action instead of the button, so both submit
        // paths are covered.
        number.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The screen finishing marks a found bus, and the stored leg is read only after that.
        AppTestRule.await(screen::isFinishing);
        RoutesResponce.LegJson leg = new ChasePrefsUtils(ChasePrefs.getInstance(app)).getLegJson();
        assertEquals("4102", leg.getBus_no());
        assertEquals("101", leg.getKeito_cd());
        assertEquals(14, leg.getBin_no());
        assertEquals("4102", ChasePrefs.getInstance(app).getBusNo());
    }

    @Test
    public void aChaseWhoseBusHasFinishedItsRunEnds() {
        // At 11:00 the stored run's end, 10:40, has already passed.
        AppImpl app = Screens.start(rule.server, "11:00");
        // the chase of the 101 that left 駅前広場 at 10:20, its run over at 10:40
        new ChasePrefsUtils(ChasePrefs.getInstance(app)).startChase(RoutesResponce.LegJson.createFromJson(
                "{\"jigyosha_cd\":\"0001\",\"use_st_date\":\"2024-04-01\",\"keito_cd\":\"101\",\"yobi_cd\":\"1\","
                        + "\"bin_no\":14,\"forder_cd\":2,\"torder_cd\":4,\"keito_no\":\"1\",\"navi_type\":\"1\"}"),
                -1L, -1L, "", null);

        // The start screen is opened with ACTION_OPEN_CHASE, and the expiry alert is awaited after
        // that.
        MainActivity main = Screens.open(MainActivity.class,
                MainActivity.newIntent(app).setAction(MainActivity.ACTION_OPEN_CHASE));
        String ended = app.getString(R.string.Key_Alert_Message_TrackingExpired);
        // The null check comes first because no dialog exists until the expired run is found.
        AppTestRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ended.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming the alert clears the stored chase and leaves the tab empty, just as a removal
        // by hand does.
        assertFalse(new ChasePrefsUtils(ChasePrefs.getInstance(app)).isEnableChaseOffline());
        assertTrue(chaseTab(main) instanceof EmptyChaseFragment);
    }
}
