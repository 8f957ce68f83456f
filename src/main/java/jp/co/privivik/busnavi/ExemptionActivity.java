/*
 * Shows a static exemption screen with an up-enabled toolbar and a single button. The button opens
 * the bus privacy policy page outside the app through ExAppUseUtil.openUrlIntent.
 */
package jp.co.privivik.busnavi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import jp.co.privivik.busnavi.util.ExAppUseUtil;

//
// ExemptionActivity
//
public class ExemptionActivity extends AppCompatActivity {

    //
    // Intent生成
    //
    public static Intent newIntent(Context context) {
        return new Intent(context, ExemptionActivity.class);
    }

    // Toolbar
    Toolbar toolbar;

    // busPrivacy
    Button busPrivacy;

    //
    // Lifecycle
    //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout
        setContentView(R.layout.activity_exemption);
        toolbar = findViewById(R.id.toolbar);
        busPrivacy = findViewById(R.id.busPrivacy);
        setSupportActionBar(toolbar);
        // Up navigation is turned on, but this class does not handle menu selections itself.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        busPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickGoToWebSite();
            }
        });
    }

    //
    // バスのプライバシーポリシーへ
    //
    void clickGoToWebSite() {
        // The URL is fixed here and handed as-is to ExAppUseUtil.openUrlIntent, which decides how
        // the page is opened.
        String url = "http://www.bus-operator.example/privacy_bus.html";
        ExAppUseUtil.openUrlIntent(this, url);
    }
}
