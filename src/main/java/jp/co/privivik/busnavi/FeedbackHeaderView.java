/*
 * Section header row for the feedback list: it inflates a title layout into itself, and on bind it
 * sets the title string and the primary colour as background.
 */
package jp.co.privivik.busnavi;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

class FeedbackHeaderView extends LinearLayout { //枠作りだけやってる
    TextView titleView;

    public FeedbackHeaderView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_list_attention_header, this, true);
        titleView = (TextView) findViewById(R.id.titleView);
    }

    //HeaderView はタイトルだけ
    public void bindView(int title) {
        titleView.setText(title); //タイトルを変える
        setBackgroundResource(R.color.primary);

    }
}
