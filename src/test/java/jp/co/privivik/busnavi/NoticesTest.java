/*
 * Covers the notices tab and its settings screen. NoticeScreens starts the app after its first
 * run, opens the tab and lays out the list, so rows exist as child views and can be read or
 * clicked by position. The tests check the order of rows and what they show, the detail screen and
 * its link, and the tab's other exits. They also check how the settings checkboxes and the master
 * switch change the stored areas and types, and which topic operations they queue. Topic
 * operations are compared by what each action adds, because the queue lasts across tests in one
 * process.
 */
package jp.co.privivik.busnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.privivik.busnavi.db.pref.CachePrefs;
import jp.co.privivik.busnavi.dialog.InvalidNotificationSettingAlertDialogFragment;
import jp.co.privivik.busnavi.notification.NotificationSettings;
import jp.co.privivik.busnavi.webapi.OshiraseList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class NoticesTest {
    @Rule
    public AppTestRule rule = new AppTestRule(true);

    /**
     * Reads the text of one TextView inside a row; every row check below goes through this.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The settings screen as the notices tab's menu opens it, its rows laid out. */
    private static NotificationSettingsActivity openSettings() {
        // openNoticesTab does the first run and the tab's layout pass; the menu item below exists
        // only once that tab is showing.
        MainActivity main = NoticeScreens.openNoticesTab();
        shadowOf(main).clickMenuItem(R.id.actionNotificationSettings);
        Intent intent = shadowOf(AppImpl.getInstance()).getNextStartedActivity();
        // The menu click only records the intent, so the settings activity is built from it here.
        NotificationSettingsActivity screen = Robolectric.buildActivity(NotificationSettingsActivity.class, intent).setup().get();
        // Without an explicit measure and layout, the RecyclerView has no child rows, and
        // getChildAt by position would return null.
        NoticeScreens.layout(screen.findViewById(R.id.settingsList));
        return screen;
    }

    private static String startedActivity() {
        return shadowOf(AppImpl.getInstance()).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Row numbers count laid-out children, header rows included: row 0 is the area header and rows
     * 1 to 4 are the four areas.
     */
    private static CheckBox areaBox(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.notificationAreaCheckbox);
    }

    @Test
    public void theTabListsTheServersNoticesNewestFirstAndOpensOne() {
        MainActivity main = NoticeScreens.openNoticesTab();
        RecyclerView list = main.findViewById(R.id.notificationList);

        // The server's list has three notices. The newest, a what's-new notice, is at child 0 and
        // the revision notice is at child 2.
        assertEquals(3, list.getChildCount());
        View whatsNew = list.getChildAt(0);
        View revision = list.getChildAt(2);
        assertEquals("停留所の名前が変わりました", text(whatsNew, R.id.notificationTitle));
        // A what's-new row hides the push-type marker, and the revision row below shows it.
        assertEquals(View.GONE, whatsNew.findViewById(R.id.notificationPushType).getVisibility());
        assertEquals("ダイヤ改正のお知らせ", text(revision, R.id.notificationTitle));
        assertEquals("中央エリア\n南エリア", text(revision, R.id.notificationTypeAndArea));
        assertEquals("2024/03/25 10:00", text(revision, R.id.notificationSentAt));
        assertEquals(View.VISIBLE, revision.findViewById(R.id.notificationPushType).getVisibility());

        // Opening a notice records its message id as read, so the read set holds only that
        // notice's id afterwards.
        revision.performClick();
        assertEquals(Set.of("101"), CachePrefs.getInstance(main).getNotificationMsgIdSet());
        Intent opened = shadowOf(AppImpl.getInstance()).getNextStartedActivity();
        View detail = Robolectric.buildActivity(NotificationDetailActivity.class, opened).setup().get()
                .getWindow().getDecorView();
        assertEquals("重要なお知らせ", text(detail, R.id.notificationType));
        // The detail screen joins the areas with spaces, while the list row above joins the same
        // two areas with a line break.
        assertEquals("中央エリア    南エリア", text(detail, R.id.notificationArea));
        assertEquals("4月1日から中央一丁目を通る路線の時刻が変わりました。", text(detail, R.id.notificationBody));

        detail.findViewById(R.id.notificationUrl).performClick();
        Intent link = shadowOf(AppImpl.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/news/101", link.getDataString());

        // the tab's other ways out
        main.findViewById(R.id.aboutApp).performClick();
        assertEquals(AboutAppActivity.class.getName(), startedActivity());
        main.findViewById(R.id.officialLinks).performClick();
        assertEquals(OfficialLinksActivity.class.getName(), startedActivity());
        // startedActivity pops one recorded intent per call, so each click must be checked before
        // the next one.
        shadowOf(main).clickMenuItem(R.id.actionDebugMenu);
        assertEquals(DebugMenuActivity.class.getName(), startedActivity());
    }

    @Test
    public void anEmptyNoticeListOpensAnEmptyTab() {
        // as the server answers when it has no notices
        AppImpl.getInstance().setOshiraseList(new Gson().fromJson("{\"list\":[]}", OshiraseList.class));
        // The empty list is stored before the tab opens, so the adapter is built from it instead
        // of the server's answer.
        RecyclerView list = NoticeScreens.openNoticesTab().findViewById(R.id.notificationList);

        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void theSettingsChangeTheSubscribedTopics() {
        NotificationSettingsActivity screen = openSettings();
        RecyclerView list = screen.findViewById(R.id.settingsList);
        NotificationSettings settings = AppImpl.getInstance().getNotificationSettings();
        // the first load chose every area and type of the push config
        assertEquals(Set.of("area01", "area02", "area03", "rail01"), settings.getAreas());
        // Like the areas, every type from the push config starts chosen.
        assertEquals(Set.of("important", "operation", "whatsnew"), settings.getTypes());

        // rows: area header, area01, area02, area03, rail01 (the one railway area), type header, important, operation, whatsnew
        assertEquals("中央駅", text(list.getChildAt(4), R.id.notificationAreaName));
        // Snapshot of the queue before the clicks, so that topicOperationsSince returns only what
        // these two clicks add.
        List<String> before = NoticeScreens.topicOperations();
        // Unchecks rail01, the one railway area. Row 7 below is the operation type.
        areaBox(list, 4).performClick();
        list.getChildAt(7).findViewById(R.id.notificationTypeCheckbox).performClick();

        assertEquals(Set.of("area01", "area02", "area03"), settings.getAreas());
        assertEquals(Set.of("important", "whatsnew"), settings.getTypes());
        // Compared as a list, so the order of the four queued operations is part of the check.
        assertEquals(List.of("S!area-Type0", "U!area-Type1", "U!area-rail01", "U!type-operation"),
                NoticeScreens.topicOperationsSince(before));

        // A fresh snapshot, so the switch's operations are not mixed with those of the clicks
        // above.
        before = NoticeScreens.topicOperations();
        ((Switch) screen.findViewById(R.id.allowNotification)).performClick();
        assertFalse(settings.isNotificationAllowed());
        assertEquals(View.GONE, screen.findViewById(R.id.settingsListContainer).getVisibility());
        // Compared as a set, so only which topics are unsubscribed counts, not their order.
        // Turning notifications off unsubscribes the platform and language topics and each area
        // and type still chosen.
        assertEquals(Set.of("U!platform-android", "U!lang-ja", "U!area-area01", "U!area-area02", "U!area-area03",
                "U!area-Type0", "U!type-important", "U!type-whatsnew"), new HashSet<>(NoticeScreens.topicOperationsSince(before)));
    }

    @Test
    public void theLastAreaCannotBeRemoved() {
        NotificationSettingsActivity screen = openSettings();
        RecyclerView list = screen.findViewById(R.id.settingsList);
        // Tries to uncheck all four areas in order. The first three are removed, but the last
        // click would leave no area, so it is refused.
        for (int row = 1; row <= 4; row++) {
            areaBox(list, row).performClick();
        }

        assertEquals(Set.of("rail01"), AppImpl.getInstance().getNotificationSettings().getAreas());
        // The refused checkbox stays checked, so the screen still matches the stored settings.
        assertTrue(areaBox(list, 4).isChecked());
        // Idling the looper runs the fragment transaction that shows the alert; without it,
        // findFragmentByTag finds nothing.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment alert = (DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(InvalidNotificationSettingAlertDialogFragment.class.getSimpleName());
        assertEquals(screen.getString(R.string.Key_Alert_Message_NoArea),
                shadowOf((AlertDialog) alert.getDialog()).getMessage().toString());
    }
}
