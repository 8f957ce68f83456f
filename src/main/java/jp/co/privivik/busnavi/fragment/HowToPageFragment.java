/*
 * Displays one page of the how-to pager: a title, a body text and an image, all fixed at creation
 * through arguments. newInstance stores them in the argument bundle so they survive recreation,
 * onCreate reads them back into fields, and onCreateView pushes them into the inflated layout.
 * Tapping the page closes the hosting HowToActivity unless that activity reports isInitialize() as
 * true.
 */
package jp.co.privivik.busnavi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.privivik.busnavi.HowToActivity;
import jp.co.privivik.busnavi.R;

public class HowToPageFragment extends Fragment {

    private static final String ARG_TITLE_MESSAGE = "titleMessage";
    private static final String ARG_BODY_MESSAGE = "bodyMessage";
    private static final String ARG_IMAGE_RES_ID = "imageResId";

    String titleMessage;
    String bodyMessage;
    int imageResId;

    public static HowToPageFragment newInstance(String titleMessage, String bodyMessage, int imageResId) {
        HowToPageFragment fragment = new HowToPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE_MESSAGE, titleMessage);
        args.putString(ARG_BODY_MESSAGE, bodyMessage);
        args.putInt(ARG_IMAGE_RES_ID, imageResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Requires creation through newInstance, since args is dereferenced without a null check.
        titleMessage = args.getString(ARG_TITLE_MESSAGE);
        bodyMessage = args.getString(ARG_BODY_MESSAGE);
        imageResId = args.getInt(ARG_IMAGE_RES_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_pager_howto, container, false);
        TextView titleMessageView = view.findViewById(R.id.titleMessageView);
        TextView bodyMessageView = view.findViewById(R.id.bodyMessageView);
        ImageView imageView = view.findViewById(R.id.imageView);

        titleMessageView.setText(titleMessage);
        bodyMessageView.setText(bodyMessage);
        imageView.setImageResource(imageResId);

        view.setOnClickListener(v -> {
            // The cast requires this page to be hosted by HowToActivity; any other host would
            // throw ClassCastException on tap.
            HowToActivity activity = (HowToActivity) requireActivity();
            if (!activity.isInitialize()) {
                activity.closeActivity();
            }
        });

        return view;
    }
}
