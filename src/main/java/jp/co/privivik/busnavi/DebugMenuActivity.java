/*
 * Shows the debug menu by hosting DebugMenuFragment under the activity's own toolbar. The toolbar
 * becomes the support action bar first, since getSupportActionBar returns it only after
 * setSupportActionBar.
 */
package jp.co.privivik.busnavi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import jp.co.privivik.busnavi.fragment.DebugMenuFragment;

/**
 * Hosts the debug preferences fragment.
 */
public class DebugMenuActivity extends AppCompatActivity {

  private static final String FRAGMENT_TAG = "DebugMenuFragment";

  Toolbar toolbar;

  /**
   * Takes no extras; the screen has nothing to configure from the caller.
   */
  public static Intent newIntent(Context context){
    Intent intent = new Intent(context, DebugMenuActivity.class);
    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_debug_menu);

    toolbar = (Toolbar)findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    // Skips adding when a fragment with this tag was restored after recreation.
    if(getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG)==null) {
      DebugMenuFragment fragment = new DebugMenuFragment();
      // Adds into R.id.current under FRAGMENT_TAG, the tag the lookup above checks on recreation.
      getSupportFragmentManager().beginTransaction().add(R.id.current, fragment, FRAGMENT_TAG).commit();
    }
  }
}
