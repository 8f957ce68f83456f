/*
 * Binds one row of the notice list. The row shows a type icon, area types, the trimmed title, a
 * one-line body, the send time, a broadcast marker and a read or unread background. The row sets
 * the notice's type name from the push config in the current language, and the detail screen later
 * shows that name. A tap adds the notice ID to the read set in CachePrefs and opens the detail
 * activity with the notice. The push config must already be cached in AppImpl when a row is bound.
 */
package jp.co.privivik.busnavi.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.Set;

import jp.co.privivik.busnavi.NotificationDetailActivity;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.pref.CachePrefs;
import jp.co.privivik.busnavi.util.LocationUtil;
import jp.co.privivik.busnavi.webapi.Oshirase;
import jp.co.privivik.busnavi.webapi.PushConfig;
import jp.co.privivik.busnavi.webapi.PushConfigType;

class NotificationItemViewHolder extends RecyclerView.ViewHolder {

    TextView notificationTypeAndArea;
    TextView notificationTitle;
    TextView notificationBody;
    TextView notificationSentAt;
    TextView notificationPushType;
    ImageView notificationGreater;

    WeakReference<NotificationFragment> fragment;
    Oshirase oshirase;
    /**
     * The CachePrefs instance comes from the adapter and holds the read notice IDs.
     */
    CachePrefs cachePrefs;

    public NotificationItemViewHolder(View itemView, CachePrefs cachePrefs) {
        super(itemView);

        // 配信種別・対象種別
        notificationTypeAndArea = itemView.findViewById(R.id.notificationTypeAndArea);

        // タイトル
        notificationTitle = itemView.findViewById(R.id.notificationTitle);

        // メッセージ
        notificationBody = itemView.findViewById(R.id.notificationBody);

        // 配信日時
        notificationSentAt = itemView.findViewById(R.id.notificationSentAt);

        // 一斉配信
        notificationPushType = itemView.findViewById(R.id.notificationPushType);

        // 詳細画面の遷移
        notificationGreater = itemView.findViewById(R.id.notificationGreater);

        this.cachePrefs = cachePrefs;
    }

    public void bind(WeakReference<NotificationFragment> fragment, Oshirase oshirase) {
        this.fragment = fragment;
        this.oshirase = oshirase;

        _bind();
    }

    public void _bind() {
        if (fragment.get() == null) {
            return;
        }

        // 配信種別名
        PushConfig pushConfig = fragment.get().app.getPushConfig();
        // The name is looked up by msg_type; a missing type map or entry leaves the name the
        // notice already had. The notice object itself is changed, so the Oshirase passed to the
        // detail screen carries this name.
        PushConfigType pushConfigType = pushConfig.getType() != null ? pushConfig.getType().get(oshirase.getMsg_type()) : null;
        if (pushConfigType != null) {
            oshirase.setMsg_type_name(LocationUtil.isJapan(fragment.get().app.getApplicationContext())
                    ? pushConfigType.getName()
                    : pushConfigType.getName_en());
        }
        // 配信種別
        switch (oshirase.getMsg_type()) {
            case "important": {
                notificationTypeAndArea.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ico_alert, 0, 0);
                break;
            }
            case "operation": {
                notificationTypeAndArea.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ico_info, 0, 0);
                break;
            }
            case "whatsnew": {
                notificationTypeAndArea.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ico_new, 0, 0);
                break;
            }
            default: {
                notificationTypeAndArea.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            }
        }

        // 対象種別
        if (!oshirase.getArea_type().isEmpty()) {
            // Area types go one per line, and an empty list clears the text left by a previous
            // bind.
            notificationTypeAndArea.setText(TextUtils.join("\n", oshirase.getArea_type()));
        } else {
            notificationTypeAndArea.setText("");
        }

        // タイトル
        notificationTitle.setText(oshirase.getTitle().trim());

        // メッセージ
        notificationBody.setText(oshirase.getComment().trim().replaceAll("\n", ""));

        // 配信日時
        notificationSentAt.setText(oshirase.getOpentime());

        // 一斉配信
        notificationPushType.setVisibility("1".equals(oshirase.getPush_type()) ? View.VISIBLE : View.GONE);

        // 既読・未読の背景
        if (!cachePrefs.getNotificationMsgIdSet().isEmpty()){
            if (cachePrefs.getNotificationMsgIdSet().contains(oshirase.getMsg_id())) {
                itemView.setBackgroundResource(R.drawable.bt_notification_bg_color_selector);
            } else {
                itemView.setBackgroundResource(R.drawable.bt_notification_bg_color_selector_unread);
            }
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fragment.get() == null) {
                    return;
                }

                Context context = fragment.get().requireContext();

                // The set read back gets this ID added, then the stored entry is removed and
                // rewritten with the updated set.
                Set<String> prefs = cachePrefs.getNotificationMsgIdSet();
                prefs.add(oshirase.getMsg_id());
                cachePrefs.removeNotificationMsgIdSet();
                cachePrefs.setNotificationMsgIdSet(prefs);

                // The row's background is not refreshed here, so the read state shows on the next
                // bind.
                context.startActivity(NotificationDetailActivity.newIntent(context, oshirase));
            }
        });
    }
}
