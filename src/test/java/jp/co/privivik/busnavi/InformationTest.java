/*
 * Checks the path from a stored critical announcement to its link. MainActivity, started after the
 * first-run import, shows the announcement's title in a banner on the search tab. A tap on the
 * banner's parent starts InformationActivity, which shows the description. Its web-site button
 * then sends an ACTION_VIEW intent with the announcement's link. Robolectric records started
 * activities without running them, so the test builds each next screen from the recorded intent.
 */
package jp.co.privivik.busnavi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class InformationTest {
    @Rule
    public AppTestRule rule = new AppTestRule(true);

    @Test
    public void theInformationScreenShowsTheStoredAnnouncement() {
        AppImpl app = AppImpl.getInstance();
        // a browser that opens the announcement's link
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers an activity that resolves the exact ACTION_VIEW intent of the announcement's
        // link, so the package manager has a browser for the link the web-site button sends.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/critical")), browser);
        AppTestRule.firstRun();
        app.setInitilized(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the start stores the server's announcement and shows it on the search tab
        TextView banner = main.findViewById(R.id.criticalAnnounceText);
        // The banner is filled after the start has stored the server's answer, so the test polls
        // until it is shown before it reads the text.
        AppTestRule.await(() -> banner.isShown());
        assertEquals("大雨による運行への影響", banner.getText().toString());

        ((View) banner.getParent()).performClick();
        // The click only records the intent. The test checks which activity it targets, then
        // builds InformationActivity from that same intent so that the screen receives the extras
        // the banner put in.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), intent.getComponent().getClassName());
        InformationActivity information = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
        assertEquals("大雨のため、一部の路線で遅れが出ています。",
                ((TextView) information.findViewById(R.id.descriptionTextView)).getText().toString());

        // The intent checked below must carry the same link that the package manager was told to
        // resolve at the start of the test.
        information.findViewById(R.id.goToWebSiteButton).performClick();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/critical", link.getDataString());
    }
}
