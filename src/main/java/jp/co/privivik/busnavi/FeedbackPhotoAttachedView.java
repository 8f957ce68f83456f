/*
 * Photo row for the feedback list: the title text starts image picking through the activity, and
 * the image view shows the bitmap attached so far.
 */
package jp.co.privivik.busnavi;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class FeedbackPhotoAttachedView extends LinearLayout { //枠作りだけやってる
    TextView dataView;
    ImageView imageView;

    public FeedbackPhotoAttachedView (Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_list_feedback_photo_attached, this, true);
        dataView = (TextView) findViewById(R.id.dataView);
        imageView = (ImageView) findViewById(R.id.imageView);
    }

    //タイトルをタップすると画像選択、画像があれば表示
    public void bindView(int title, Bitmap data) {

        dataView.setText(title);
        // The row must sit inside a FeedbackActivity, or the cast fails. The tap goes through the
        // same permission check as loading the image.
        dataView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FeedbackActivity) getContext()).requestStoragePermission(FeedbackActivity.REQUEST_CODE_PICK_IMAGE);
            }
        });

        // With no bitmap the image view is left as the layout sets it; since each bind makes a new
        // view, no earlier image remains.
        if (data != null) {
            imageView.setImageBitmap(data);
        }
    }
}
