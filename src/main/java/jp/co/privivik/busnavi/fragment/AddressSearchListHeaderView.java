/*
 * Header row for the address-search list. The constructor inflates the header layout into this
 * LinearLayout and keeps its text view, so setText only replaces the label shown.
 */
package jp.co.privivik.busnavi.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.privivik.busnavi.R;

/**
 * 住所検索の一覧でヘッダ行に用いる
 */
class AddressSearchListHeaderView extends LinearLayout {

    TextView textView;

    public AddressSearchListHeaderView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_list_address_search_header, this, true);
        textView = (TextView) findViewById(R.id.textView);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
