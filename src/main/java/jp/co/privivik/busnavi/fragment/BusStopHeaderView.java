/*
 * Header row for the bus stop list. The constructor inflates the header layout into this
 * LinearLayout and keeps its text view, so bind only swaps the label.
 */
package jp.co.privivik.busnavi.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.privivik.busnavi.R;

/**
 * バス停の一覧でヘッダ行に用いる
 */
class BusStopHeaderView extends LinearLayout {

    TextView textView;

    public BusStopHeaderView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_list_busstop_header, this, true);
        textView = (TextView) findViewById(R.id.textView);
    }

    public void bind(String text) {
        textView.setText(text);
    }
}
