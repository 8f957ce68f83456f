/*
 * Shows one notice in full. newInstance stores the Oshirase as a Serializable argument, and
 * onCreate reads it back. onCreateView looks up the views, and onViewCreated fills them from the
 * notice. The link button hands the notice URL to ExAppUseUtil. onViewCreated reads the oshirase
 * field directly, so the fragment must be created with a non-null notice.
 */
package jp.co.privivik.busnavi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.util.ExAppUseUtil;
import jp.co.privivik.busnavi.webapi.Oshirase;

public class NotificationDetailFragment extends Fragment {

    /**
     * The argument key is shared by newInstance and onCreate.
     */
    private static final String ARG_OSHIRASE = "oshirase";

    TextView notificationType;
    TextView notificationArea;
    TextView notificationTitle;
    TextView notificationBody;
    TextView notificationSentAt;
    Button notificationUrl;

    Oshirase oshirase;

    public static NotificationDetailFragment newInstance(Oshirase oshirase) {
        NotificationDetailFragment fragment = new NotificationDetailFragment();

        Bundle args = new Bundle();
        // A null notice leaves the bundle empty, so onCreate leaves the field null.
        if (oshirase != null) {
            args.putSerializable(ARG_OSHIRASE, oshirase);
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // The notice is read from the arguments, which the framework restores when the fragment is
        // recreated.
        if (args != null && args.containsKey(ARG_OSHIRASE)) {
            oshirase = (Oshirase) args.getSerializable(ARG_OSHIRASE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notification_detail, container, false);

        // 配信種別・エリア
        notificationType = view.findViewById(R.id.notificationType);
        notificationArea = view.findViewById(R.id.notificationArea);

        // タイトル
        notificationTitle = view.findViewById(R.id.notificationTitle);

        // 本文
        notificationBody = view.findViewById(R.id.notificationBody);

        // 配信日時
        notificationSentAt = view.findViewById(R.id.notificationSentAt);

        // リンク
        notificationUrl = view.findViewById(R.id.notificationUrl);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Only these three type strings get an icon, and "important" also gets the secondary
        // colour; any other type shows its name without an icon.
        switch (oshirase.getMsg_type()) {
            case "important": {
                notificationType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_alert, 0, 0, 0);
                notificationType.setTextColor(context.getResources().getColor(R.color.secondary));
                break;
            }
            case "operation": {
                notificationType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_info, 0, 0, 0);
                break;
            }
            case "whatsnew": {
                notificationType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_new, 0, 0, 0);
                break;
            }
        }
        notificationType.setText(oshirase.getMsg_type_name());

        // Area types are joined with four spaces, e.g. ["A","B"] gives "A    B"; with an empty
        // list the line is hidden.
        if (!oshirase.getArea_type().isEmpty()) {
            notificationArea.setText(TextUtils.join("    ", oshirase.getArea_type()));
        } else {
            notificationArea.setVisibility(View.GONE);
        }

        notificationTitle.setText(oshirase.getTitle());
        notificationBody.setText(oshirase.getComment().trim());
        notificationSentAt.setText(oshirase.getOpentime());

        // The link button is hidden when the URL is null or empty; the listener is still attached,
        // but a gone view cannot be tapped.
        if (TextUtils.isEmpty(oshirase.getUrl())) {
            notificationUrl.setVisibility(View.GONE);
        }

        notificationUrl.setOnClickListener(v -> notificationUrl());
    }

    void notificationUrl() {
        ExAppUseUtil.openUrlIntent(getContext(), oshirase.getUrl());
    }
}
