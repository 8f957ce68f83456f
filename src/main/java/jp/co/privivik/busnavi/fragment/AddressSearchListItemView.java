/*
 * Non-header row for the address-search list. The constructor inflates the item layout into the
 * row itself and keeps its text view, which setText then updates on each call.
 */
package jp.co.privivik.busnavi.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.privivik.busnavi.R;

/**
 * 住所検索の一覧でヘッダ以外の行に用いる
 */
class AddressSearchListItemView extends LinearLayout {

    TextView textView;

    public AddressSearchListItemView(Context context) {
        super(context);

        // Passing this with true attaches the inflated layout as a child of the row, so
        // findViewById below can find the text view.
        LayoutInflater.from(context).inflate(R.layout.item_list_address_search_item, this, true);
        textView = (TextView) findViewById(R.id.textView);

    }

    public void setText(String text) {
        textView.setText(text);
    }
}
