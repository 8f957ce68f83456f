/*
 * Topic chooser row for the feedback list: it shows a title and a spinner, starts the spinner at
 * the activity's stored topic index, and writes each new selection back to the activity, where it
 * picks the mail subject.
 */
package jp.co.privivik.busnavi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import jp.co.privivik.busnavi.util.LOG;

class FeedbackSpinnerDisplayView extends LinearLayout { //枠作りだけやってる
    TextView titleView;
    Spinner spinnerView;


    public FeedbackSpinnerDisplayView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_list_feedback_spinner_display, this, true);
        titleView = (TextView) findViewById(R.id.titleView);
        spinnerView = (Spinner) findViewById(R.id.spinnerView);
    }

    //選択されたトピックをActivityに保持する
    public void bindView(int title) {
        titleView.setText(title);
        // The selection is read from the activity because each bind creates a new view, so the
        // chosen topic survives rebuilding the row; false means no animation.
        spinnerView.setSelection(((FeedbackActivity) getContext()).getTopixState(), false);
        spinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LOG.i("FeedbackSpinnerDisplayView onItemClick: %s %s", position, id);
                ((FeedbackActivity) getContext()).setTopixState(position);

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }
}
