/*
 * Shows a stored description and a button that opens a stored web address, both read from
 * InformationPrefs. The button is shown only when some app on the device can handle the address,
 * and a tap hands the address to ExAppUseUtil to open.
 */
package jp.co.privivik.busnavi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import jp.co.privivik.busnavi.db.pref.InformationPrefs;
import jp.co.privivik.busnavi.util.ExAppUseUtil;

public class InformationActivity extends AppCompatActivity {

  TextView descriptionTextView;
  Button goToWebSiteButton;
  Toolbar toolbar;

  InformationPrefs informationPrefs;

  public static Intent newIntent(Context context){
    Intent intent = new Intent(context, InformationActivity.class);
    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    informationPrefs = InformationPrefs.getInstance(getApplicationContext());

    setContentView(R.layout.activity_information);

    toolbar = (Toolbar)findViewById(R.id.toolbar);
    descriptionTextView = (TextView) findViewById(R.id.descriptionTextView);
    goToWebSiteButton = (Button) findViewById(R.id.goToWebSiteButton);
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    // With no prefs object the activity returns early: the description stays empty, and the button
    // keeps its layout visibility and gets no click listener.
    if(informationPrefs == null) {
      return;
    }

    descriptionTextView.setText(informationPrefs.getDescription());
    Intent intent = ExAppUseUtil.getOpenUrlIntent(informationPrefs.getUrl());
    if(ExAppUseUtil.hasResolveInfo(this, intent)) {
      goToWebSiteButton.setVisibility(View.VISIBLE);
    } else {
      // GONE rather than INVISIBLE, so the hidden button also gives up its space in the layout.
      goToWebSiteButton.setVisibility(View.GONE);
    }
    goToWebSiteButton.setOnClickListener(v -> clickGoToWebSite());
  }

  /**
   * The address is read again from the prefs at tap time rather than taken from the intent built
   * in onCreate.
   */
  void clickGoToWebSite() {
    ExAppUseUtil.openUrlIntent(this, informationPrefs.getUrl());
  }

}
