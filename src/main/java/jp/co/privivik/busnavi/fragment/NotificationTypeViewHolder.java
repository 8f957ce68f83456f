/*
 * Binds one PushConfigType row. The icon is chosen by the type key, and the name and description
 * are shown in Japanese or English according to LocationUtil.isJapan. The row shows either a
 * "required" label or a checkbox. The checkbox reflects and edits the set of type keys in the
 * shared NotificationSettings, reached through the fragment's app field, and a tap anywhere on the
 * row toggles it. Unchecking is refused when it would empty the set: the fragment shows an alert
 * and the box is checked again.
 */
package jp.co.privivik.busnavi.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.Set;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.notification.NotificationSettings;
import jp.co.privivik.busnavi.util.LocationUtil;
import jp.co.privivik.busnavi.webapi.PushConfigType;

class NotificationTypeViewHolder extends RecyclerView.ViewHolder{

    /**
     * These fields are replaced on every bind because holders are reused across positions. The
     * listeners read them when an event fires, so they always act on the type bound most recently.
     */
    WeakReference<NotificationSettingsFragment> fragment;
    PushConfigType type;

    ImageView notificationTypeIcon;
    TextView notificationTypeName;
    TextView notificationTypeDesc;

    CheckBox notificationTypeCheckbox;

    TextView notificationTypeRequire;

    public NotificationTypeViewHolder(View itemView) {
        super(itemView);
        notificationTypeIcon = (ImageView) itemView.findViewById(R.id.notificationTypeIcon);
        notificationTypeName = (TextView) itemView.findViewById(R.id.notificationTypeName);
        notificationTypeDesc = (TextView) itemView.findViewById(R.id.notificationTypeDesc);
        notificationTypeCheckbox = (CheckBox) itemView.findViewById(R.id.notificationTypeCheckbox);
        notificationTypeRequire = (TextView)itemView.findViewById(R.id.notificationTypeRequire);
    }

    public void bind(WeakReference<NotificationSettingsFragment> fragment,PushConfigType type) {
        this.fragment = fragment;
        this.type = type;
        _bind();
    }

    private void _bind() {

        // If the fragment is gone, binding is skipped entirely and the row keeps whatever it
        // showed before.
        if(fragment.get() == null) return;

        final NotificationSettings settings = fragment.get().app.getNotificationSettings();

        String typeKey = type.getKey();
        // Keys other than these three clear the icon, so a reused row keeps no earlier icon.
        // Switching on a String throws NullPointerException if the key is null.
        switch (typeKey) {
            case "important":
                notificationTypeIcon.setImageResource(R.drawable.ico_alert);
                break;
            case "whatsnew":
                notificationTypeIcon.setImageResource(R.drawable.ico_new);
                break;
            case "operation":
                notificationTypeIcon.setImageResource(R.drawable.ico_info);
                break;
            default:
                notificationTypeIcon.setImageDrawable(null);
                break;
        }

        notificationTypeName.setText(LocationUtil.isJapan(fragment.get().getContext()) ? type.getName() : type.getName_en());
        notificationTypeDesc.setText(LocationUtil.isJapan(fragment.get().getContext()) ? type.getDesc() : type.getDesc_en());

        // 必須タイプでは必須表記
        if(type.isRequire()) {
            this.notificationTypeCheckbox.setVisibility(View.GONE);
            this.notificationTypeRequire.setVisibility(View.VISIBLE);
            this.itemView.setOnClickListener(null);
            this.notificationTypeCheckbox.setOnCheckedChangeListener(null);
        }
        //そうでない場合はチェックボックス表示
        else {
            this.notificationTypeRequire.setVisibility(View.GONE);
            this.notificationTypeCheckbox.setVisibility(View.VISIBLE);

            // init
            notificationTypeCheckbox.setChecked(settings.getTypes().contains(type.getKey()));

            // イベント設定
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the checkbox from code fires its change listener, so a tap on the
                    // row goes through the same check as a tap on the box.
                    notificationTypeCheckbox.setChecked(!notificationTypeCheckbox.isChecked());
                }
            });

            notificationTypeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if(NotificationTypeViewHolder.this.fragment.get() == null) return;
                    // Settings are fetched again when the event fires instead of reusing the value
                    // from bind time.
                    NotificationSettings settings = fragment.get().app.getNotificationSettings();

                    if(isChecked) {
                        settings.addType(type.getKey());
                    }
                    else {
                        //必ず一つはOnにする
                        Set<String> types = settings.getTypes();
                        // Removal is allowed only when the set is non-empty and does not hold just
                        // this key. Example: with {important, operation}, unchecking important
                        // deletes it. With {important} alone, or with an empty set, the alert is
                        // shown instead.
                        if(!types.isEmpty() && !(types.size() == 1 && types.contains(type.getKey()))) {
                            settings.delType(type.getKey());
                        }
                        else {

                            NotificationTypeViewHolder.this.fragment.get()
                                    .invalidSettingAlert(R.string.Key_Alert_Title_NoType, R.string.Key_Alert_Message_NoType);

                            // Checking the box again fires this listener with isChecked true,
                            // which calls addType. So if the set was empty, this key gets added to
                            // it.
                            notificationTypeCheckbox.setChecked(true);
                        }
                    }
                }
            });
        }
    }
}
