/*
 * Section header row for the settings lists. The constructor inflates the header layout into
 * itself, and bindView sets the title from a string resource and paints the primary colour as the
 * background.
 */
package jp.co.privivik.busnavi.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.privivik.busnavi.R;

class AttentionHeaderView extends LinearLayout {

    TextView titleView;

    public AttentionHeaderView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_list_attention_header, this, true);
        titleView = (TextView) findViewById(R.id.titleView);
    }

    public void bindView(int title) {
        titleView.setText(title);
        setBackgroundResource(R.color.primary);
    }

}
