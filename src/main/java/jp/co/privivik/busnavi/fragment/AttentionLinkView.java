/*
 * Link row for the settings lists. The constructor inflates the link layout and keeps the icon and
 * title views. bindView sets only the title, so the icon stays as the layout defines it.
 */
package jp.co.privivik.busnavi.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.privivik.busnavi.R;

/**
 * 設定画面でリンク系の項目をまとめて表示する。
 */
class AttentionLinkView extends LinearLayout {

    ImageView iconView;
    TextView titleView;

    public AttentionLinkView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_list_attention_link, this, true);
        iconView = (ImageView) findViewById(R.id.iconView);
        titleView = (TextView) findViewById(R.id.titleView);
    }

    public void bindView(int title) {
        titleView.setText(title);
    }

}
