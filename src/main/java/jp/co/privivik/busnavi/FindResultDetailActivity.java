/*
 * Screen for the details of one route leg, hosted in FindResultDetailFragment. newIntent puts the
 * query, the leg and a load time into extras. onCreate sets up the toolbar with an up button,
 * reads the extras and adds the fragment only when none with its tag exists yet.
 */
package jp.co.privivik.busnavi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import java.io.Serializable;

import jp.co.privivik.busnavi.db.Query;
import jp.co.privivik.busnavi.fragment.FindResultDetailFragment;
import jp.co.privivik.busnavi.webapi.RoutesResponce;

public class FindResultDetailActivity extends AppCompatActivity {

    Toolbar toolbar;
    private static final String FRAGMENT_TAG = "FindResultListTransferFragment";

    RoutesResponce.LegJson legJson;
    String loadTime;
    Query query;
    /**
     * Never changed here, so the fragment is always created with false.
     */
    boolean chased = false; //chaseing モード

    /**
     * The cast requires the leg object to be Serializable at runtime, and the query is put in as a
     * serializable extra too. The keys must match the ones read in onCreate.
     */
    public static Intent newIntent(Context packageContext, Query query, RoutesResponce.LegJson legJson, String loadTime) {
        Intent intent = new Intent(packageContext, FindResultDetailActivity.class);
        intent.putExtra("query", query);
        intent.putExtra("legJson", (Serializable) legJson);
        intent.putExtra("loadTime", loadTime);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findresult_detail);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar); //おまじない
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        final Intent intent = getIntent();
        // A missing extra leaves its field null, and the fragment is created with that null.
        if (intent != null && intent.hasExtra("query")) {
            query = (Query) intent.getSerializableExtra("query");
        }

        if (intent != null && intent.hasExtra("legJson")) {
            legJson = (RoutesResponce.LegJson) intent.getSerializableExtra("legJson");
        }

        if (intent != null && intent.hasExtra("loadTime")) {
            loadTime = intent.getStringExtra("loadTime");
        }

        FragmentManager fm = getSupportFragmentManager();
        // After the activity is re-created, the FragmentManager restores the fragment under this
        // tag, so the null check stops a second copy being added.
        FindResultDetailFragment fragment = (FindResultDetailFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = FindResultDetailFragment.newInstance(chased, query, legJson, loadTime); //chased fragment
            fm.beginTransaction().add(R.id.current, fragment, FRAGMENT_TAG).commit();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up button only closes this screen.
            case android.R.id.home: // 上ボタン
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
