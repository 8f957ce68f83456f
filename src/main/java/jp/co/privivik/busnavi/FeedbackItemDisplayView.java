/*
 * Label-and-value row for the feedback list: it inflates its layout once, keeps both text views,
 * and fills them on bind from a string resource id and a plain string.
 */
package jp.co.privivik.busnavi;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

class FeedbackItemDisplayView extends LinearLayout { //タイトルと値を表示する行

    TextView titleView;
    TextView dataView;

    public FeedbackItemDisplayView(Context context) {
        super(context);

        //Xmlのレイアウトの上にビューを追加する　LayoutInflaterを使おう
        LayoutInflater.from(context).inflate(R.layout.item_list_feedback_item_display, this, true);
        titleView = (TextView) findViewById(R.id.titleView);
        dataView = (TextView) findViewById(R.id.dataView);
    }

    /**
     * title is a string resource id, while data is literal text such as the device model or
     * version.
     */
    public void bindView(int title, String data) {
        titleView.setText(title);
        dataView.setText(data);
    }
}
