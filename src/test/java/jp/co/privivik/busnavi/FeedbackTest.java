/*
 * Tests the feedback screen with the server running. On opening, the screen posts a report and,
 * once the server returns an id, shows one more row with it, for 13 rows in all. The mail menu
 * item then hands an ACTION_SEND mail to a chooser, with a バスナビ:… subject, the report id in the
 * body and the typed text at its end, and closes the screen. With the server stopped no id arrives
 * and the mail item does nothing.
 */
package jp.co.privivik.busnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class FeedbackTest {
    @Rule
    public AppTestRule rule = new AppTestRule(true);

    // rows: topic header, topic, text, ... device and app rows, and the report id once the server gave one
    private static final int TOPIC = 1;
    private static final int TEXT = 2;
    /**
     * 13 rows means the report id row has been added, which happens only after the server has
     * answered the post.
     */
    private static final int ROWS_WITH_REPORT_ID = 13;

    private static ListView rows(FeedbackActivity screen) {
        ListView list = screen.findViewById(android.R.id.list);
        NoticeScreens.layout(list);
        return list;
    }

    /** The feedback screen once its report is posted and its id shown. */
    private static FeedbackActivity openWithReportId(Intent intent) {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        // await runs the main looper, where the server's reply is handled, until the id row
        // appears.
        AppTestRule.await(() -> list.getCount() == ROWS_WITH_REPORT_ID);
        return screen;
    }

    /** The mail the screen hands to the chooser. */
    private static Intent mail() {
        // The screen wraps its mail in an ACTION_CHOOSER, and the mail itself is the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(AppImpl.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void feedbackPostsItsReportAndMailsTheTypedText() {
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, QuestionActivity.newIntent(AppImpl.getInstance())).setup().get();
        // The app-opinion button opens a dialog of choices, and choosing the first one starts the
        // feedback screen.
        question.findViewById(R.id.opinionsApplication).performClick();
        ListView choices = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        choices.performItemClick(null, 0, 0);
        FeedbackActivity screen = openWithReportId(shadowOf(AppImpl.getInstance()).getNextStartedActivity());

        // Sets topic 1 and a typed text, then rebuilds the rows, to show that the adapter keeps
        // both values across the rebuild.
        ListView list = rows(screen);
        ((Spinner) list.getChildAt(TOPIC).findViewById(R.id.spinnerView)).setSelection(1);
        ((EditText) list.getChildAt(TEXT).findViewById(R.id.editTextView)).setText("時刻が一本ずれています");
        shadowOf(Looper.getMainLooper()).idle();
        // the rows are built anew on each change of the list; topic and text stay
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        rows(screen);
        assertEquals("時刻が一本ずれています", ((EditText) list.getChildAt(TEXT).findViewById(R.id.editTextView)).getText().toString());
        assertEquals(1, ((Spinner) list.getChildAt(TOPIC).findViewById(R.id.spinnerView)).getSelectedItemPosition());

        shadowOf(screen).clickMenuItem(R.id.action_mail);
        Intent mail = mail();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("バスナビ:bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // (?s) lets .* cross lines, so the report line, R followed by six digits, may sit anywhere
        // in the body.
        assertTrue(body, body.matches("(?s).*\nReport: R\\d{6}\n.*"));
        assertTrue(body, body.endsWith("----- ご意見・ご要望 -----\n時刻が一本ずれています\n"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyTextIsMailedAsAnEmptyOpinion() {
        // Opened straight from its own intent, skipping the question screen; the subject then
        // reads feedback.
        FeedbackActivity screen = openWithReportId(FeedbackActivity.newIntent(AppImpl.getInstance()));

        shadowOf(screen).clickMenuItem(R.id.action_mail);
        Intent mail = mail();
        assertEquals("バスナビ:feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // An empty text still adds the opinion header, followed by an empty line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n----- ご意見・ご要望 -----\n\n"));
    }

    @Test
    public void withoutAReportIdNoMailIsMade() {
        // The server is stopped before the screen opens, so its report post fails and no id row is
        // ever added.
        rule.server.stop();
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class,
                FeedbackActivity.newIntent(AppImpl.getInstance())).setup().get();

        shadowOf(screen).clickMenuItem(R.id.action_mail);
        assertNull(shadowOf(AppImpl.getInstance()).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }
}
