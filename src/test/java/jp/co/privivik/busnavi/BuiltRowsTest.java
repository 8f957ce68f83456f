/*
 * Builds nine list-row views through their build(context) factories and checks that each holds
 * exactly one child, its inflated layout.
 */
package jp.co.privivik.busnavi;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.privivik.busnavi.fragment.QueryHistoryItemView_;
import jp.co.privivik.busnavi.view.FindResultItemDetailView_;
import jp.co.privivik.busnavi.view.FindResultItemListView_;
import jp.co.privivik.busnavi.view.FindResultItemRosenStepView_;

@RunWith(RobolectricTestRunner.class)
public class BuiltRowsTest {
    @Rule
    public AppTestRule rule = new AppTestRule();

    /** Each layout has one root view, which the row's constructor inflates into the row. */
    @Test
    public void aRowBuiltInCodeHoldsOneCopyOfItsLayout() {
        // Wrapped in AppTheme so that theme attributes in the layouts resolve against it.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        ViewGroup[] rows = {
                FeedbackHeaderView_.build(context), FeedbackSpinnerDisplayView_.build(context),
                FeedbackItemDisplayView_.build(context), FeedbackPhotoAttachedView_.build(context),
                FeedbackEditTextDisplayView_.build(context), QueryHistoryItemView_.build(context),
                FindResultItemListView_.build(context), FindResultItemDetailView_.build(context),
                FindResultItemRosenStepView_.build(context)};
        // A count of 2 would mean the layout was inflated twice into the same row. The class name
        // in the message tells which row failed.
        for (ViewGroup row : rows) {
            assertEquals(row.getClass().getSimpleName(), 1, row.getChildCount());
        }
    }
}
