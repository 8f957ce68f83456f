/*
 * Row with an icon and a title for the settings lists. The constructor inflates the layout and
 * keeps both views, and either bindView overload sets the title and the icon together.
 */
package jp.co.privivik.busnavi.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.privivik.busnavi.R;

/**
 * 設定画面でアイコン付きの項目を表示する。
 */
class AttentionItemView extends LinearLayout {

    ImageView iconView;
    TextView titleView;

    public AttentionItemView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_list_attention_item, this, true);
        iconView = (ImageView) findViewById(R.id.iconView);
        titleView = (TextView) findViewById(R.id.titleView);
    }

    /**
     * Takes the title as a string resource id.
     */
    public void bindView(int title, int drawable) {
        titleView.setText(title);
        iconView.setImageResource(drawable);
    }

    /**
     * Takes a title already formatted as text, for labels built at runtime such as the app version
     * or the route count.
     */
    public void bindView(String title, int drawable) {
        titleView.setText(title);
        iconView.setImageResource(drawable);
    }

}
