/*
 * Free-text row of the feedback list that keeps no text of its own: bindView fills the field from
 * FeedbackActivity and writes each edit back there. The view must therefore be created with a
 * FeedbackActivity as its context.
 */
package jp.co.privivik.busnavi;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Free-text row; the text lives in the activity, because the list rebuilds every row on redraw.
 */
class FeedbackEditTextDisplayView extends LinearLayout { //テキスト入力の行
    EditText editTextView;

    public FeedbackEditTextDisplayView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_list_feedback_edittext_display, this, true);
        editTextView = (EditText) findViewById(R.id.editTextView);
    }

    //入力済みの文言を戻し、入力のたびにActivityに保持する
    public void bindView() {
        // The cast fails with ClassCastException if the view was inflated from any context other
        // than FeedbackActivity. The text is set before this call's watcher is added, so restoring
        // it is not written back by that watcher.
        editTextView.setText(((FeedbackActivity) getContext()).getInputTextdata());
        editTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ((FeedbackActivity) getContext()).setInputTextdata(s.toString());
            }
        });
    }
}
