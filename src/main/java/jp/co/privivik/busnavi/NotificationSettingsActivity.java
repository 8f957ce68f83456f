/*
 * Hosts NotificationSettingsFragment with the PushConfig passed in the launch intent. newIntent
 * stores the config as an extra, and onCreate reads it back, sets the toolbar as the action bar
 * with the up arrow, and adds the fragment.
 */
package jp.co.privivik.busnavi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import jp.co.privivik.busnavi.fragment.NotificationSettingsFragment;
import jp.co.privivik.busnavi.webapi.PushConfig;

public class NotificationSettingsActivity extends AppCompatActivity {

  private static final String FRAGMENT_TAG = "NotificationSettingsFragment";

  Toolbar toolbar;
  PushConfig pushConfig;

  public static Intent newIntent(Context context, PushConfig pushConfig){
    Intent intent = new Intent(context, NotificationSettingsActivity.class);
    intent.putExtra("pushConfig", pushConfig);
    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    if(intent != null) {
      // A missing extra leaves pushConfig null, and the fragment receives that null.
      if(intent.hasExtra("pushConfig")) {
        pushConfig = (PushConfig)intent.getSerializableExtra("pushConfig");
      }
    }

    setContentView(R.layout.activity_notification_settings);

    toolbar = (Toolbar)findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    // On recreation the fragment manager restores the tagged fragment, so it is added only when
    // none is found, which avoids a second copy.
    if(getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG)==null) {
      NotificationSettingsFragment fragment = NotificationSettingsFragment.newInstance(pushConfig);
      getSupportFragmentManager().beginTransaction().add(R.id.current, fragment, FRAGMENT_TAG).commit();
    }
  }
}
