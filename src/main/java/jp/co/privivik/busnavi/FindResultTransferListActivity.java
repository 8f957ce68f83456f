/*
 * Shows one route's transfer list inside a hosted fragment. Callers build the launch intent with
 * newIntent, which packs the query, the route and the load time as extras. onCreate unpacks them
 * and hands them unchanged to FindResultListTransferFragment, which it adds under a fixed tag. The
 * toolbar's up arrow just finishes the activity.
 */
package jp.co.privivik.busnavi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.Serializable;

import jp.co.privivik.busnavi.db.Query;
import jp.co.privivik.busnavi.fragment.FindResultListTransferFragment;
import jp.co.privivik.busnavi.webapi.RoutesResponce;

public class FindResultTransferListActivity extends AppCompatActivity {

  private static final String FRAGMENT_TAG = "FindResultListTransferFragment";

  Toolbar toolbar;
  Query query;
  RoutesResponce.RouteJson routeJson;
  String loadTime;

  /**
   * The cast makes putExtra pick the Serializable overload, and it throws ClassCastException at
   * runtime if the route object does not implement Serializable.
   */
  public static Intent newIntent(Context context, Query query, RoutesResponce.RouteJson routeJson, String loadTime){
    Intent intent = new Intent(context, FindResultTransferListActivity.class);
    intent.putExtra("query", query);
    intent.putExtra("routeJson", (Serializable) routeJson);
    intent.putExtra("loadTime", loadTime);
    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    // Each extra is optional: a missing one leaves its field null, and that null is what the
    // fragment receives.
    if(intent != null) {
      if(intent.hasExtra("query")) {
        query = (Query)intent.getSerializableExtra("query");
      }
      if(intent.hasExtra("routeJson")) {
        routeJson = (RoutesResponce.RouteJson)intent.getSerializableExtra("routeJson");
      }
      if(intent.hasExtra("loadTime")) {
        loadTime = intent.getStringExtra("loadTime");
      }
    }

    setContentView(R.layout.activity_findresult_transfer);

    toolbar = (Toolbar)findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    // After a configuration change the fragment manager restores the fragment under this tag, so
    // adding it only when it is absent keeps a single copy on screen.
    if(getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG)==null) {
      FindResultListTransferFragment fragment = FindResultListTransferFragment.newInstance(query, routeJson, loadTime);
      getSupportFragmentManager().beginTransaction().add(R.id.current, fragment, FRAGMENT_TAG).commit();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == android.R.id.home) {
      finish();
      return true;
    }

    return super.onOptionsItemSelected(item);

  }
}
