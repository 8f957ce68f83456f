/*
 * Shows the app information screen by hosting AttentionFragment in its AboutApp mode under the
 * activity's own toolbar. The toolbar is installed as the support action bar before the up and
 * home flags are set, because getSupportActionBar has nothing to return until then.
 */
package jp.co.privivik.busnavi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import jp.co.privivik.busnavi.fragment.AttentionFragment;

/**
 * Reuses AttentionFragment in its AboutApp mode.
 */
public class AboutAppActivity extends AppCompatActivity {

  private static final String FRAGMENT_TAG = "AttentionFragment";

  Toolbar toolbar;

  /**
   * Needs no extras: the fragment mode is fixed in onCreate, not passed by the caller.
   */
  public static Intent newIntent(Context context){
    Intent intent = new Intent(context, AboutAppActivity.class);
    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_about_app);

    toolbar = (Toolbar)findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    // Skips adding when a fragment with this tag was restored after recreation.
    if(getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG)==null) {
      AttentionFragment fragment = AttentionFragment.newInstance(AttentionFragment.ShowType.AboutApp);
      // Adds into the R.id.current container under FRAGMENT_TAG, the same tag the lookup above
      // uses to detect a restored fragment.
      getSupportFragmentManager().beginTransaction().add(R.id.current, fragment, FRAGMENT_TAG).commit();
    }
  }
}
