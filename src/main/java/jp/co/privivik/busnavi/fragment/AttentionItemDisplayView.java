/*
 * Text-only row used for the bus data version. The constructor inflates its layout and keeps the
 * text view, and bindView can be called again later to replace the text in place.
 */
package jp.co.privivik.busnavi.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.privivik.busnavi.R;

/**
 * 【＞】即画像 なし項目
 */
class AttentionItemDisplayView extends LinearLayout {

    TextView versionView;

    public AttentionItemDisplayView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_list_attention_item_display, this, true);
        versionView = (TextView) findViewById(R.id.versionView);
    }

    public void bindView(String version) {
        versionView.setText(version);
    }


}
