/*
 * Screen that lists search results for one stored query, hosted in FindResultListFragment created
 * from the query id extra. It also passes date picker results on to the date-time picker fragment
 * that has registered itself through onSetDateTimePicker.
 */
package jp.co.privivik.busnavi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;

import jp.co.privivik.busnavi.fragment.DatePickerFragment;
import jp.co.privivik.busnavi.fragment.DateTimePickerFragment;
import jp.co.privivik.busnavi.fragment.FindResultListFragment;

public class FindResultListActivity extends AppCompatActivity implements DatePickerFragment.Listener {

    Toolbar toolbar;
    long queryId;

    public static final String EXTRA_QUERY_ID = "queryId";
    private static final String FRAGMENT_TAG = "FindResultListFragment";

    private DateTimePickerFragment mDateTimePickerFragment;

    public static Intent newIntent(Context packageContext, long queryId) {
        Intent intent = new Intent(packageContext, FindResultListActivity.class);
        // The literal key equals EXTRA_QUERY_ID, which is what onCreate reads.
        intent.putExtra("queryId", queryId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findresult);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar); //おまじない
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        final Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_QUERY_ID)) {
            // Without the extra, queryId keeps its field default of 0; the -1 default is never
            // reached after hasExtra.
            queryId = intent.getLongExtra(EXTRA_QUERY_ID, -1);
        }

        final FragmentManager fm = getSupportFragmentManager();
        FindResultListFragment fragment = (FindResultListFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        // The tag lookup stops a second fragment being added when the activity is re-created.
        if (fragment == null) {
            fragment = FindResultListFragment.newInstance(queryId);
            fm.beginTransaction().add(R.id.current, fragment, FRAGMENT_TAG).commit();
        }

    }

    @Override
    public void onSelectDate(Calendar calendar) {
        // onSetDateTimePicker must have run first, or mDateTimePickerFragment is null and this
        // call throws.
        mDateTimePickerFragment.onSelectDate(calendar);
    }

    @Override
    public void onSetDateTimePicker(DateTimePickerFragment dateTimePickerFragment) {
        // Only the last registered picker fragment gets later date selections.
        this.mDateTimePickerFragment = dateTimePickerFragment;
    }

}
