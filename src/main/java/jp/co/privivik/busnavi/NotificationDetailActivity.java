/*
 * Hosts NotificationDetailFragment for a single notice passed in through the launch intent.
 * newIntent stores the Oshirase under a fixed key, and onCreate reads it back and passes it to the
 * fragment. The toolbar is set as the action bar with the up arrow shown.
 */
package jp.co.privivik.busnavi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import jp.co.privivik.busnavi.fragment.NotificationDetailFragment;
import jp.co.privivik.busnavi.webapi.Oshirase;

public class NotificationDetailActivity extends AppCompatActivity {

  private static final String FRAGMENT_TAG = "NotificationDetailFragment";

  Toolbar toolbar;
  Oshirase oshirase;

  public static Intent newIntent(Context context, Oshirase oshirase){
    Intent intent = new Intent(context, NotificationDetailActivity.class);
    intent.putExtra("oshirase", oshirase);
    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    // Without the extra, oshirase stays null and the fragment is created with that null.
    if(intent != null) {
      if(intent.hasExtra("oshirase")) {
        oshirase = (Oshirase)intent.getSerializableExtra("oshirase");
      }
    }

    setContentView(R.layout.activity_notification_detail);

    toolbar = (Toolbar)findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    // Adding only when no fragment has this tag keeps a restored fragment from being duplicated
    // after recreation.
    if(getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG)==null) {
      NotificationDetailFragment fragment = NotificationDetailFragment.newInstance(oshirase);
      getSupportFragmentManager().beginTransaction().add(R.id.current, fragment, FRAGMENT_TAG).commit();
    }
  }
}
