/*
 * Binds one row of the notification-area settings list. The row shows a bus or train icon by area
 * type, the area name in the current language, and a checkbox that is ticked when the area's key
 * is in the saved NotificationSettings. Tapping the row flips the checkbox, and the checkbox
 * listener writes the change back to the settings. The listener refuses to remove the last
 * selected area. The owning fragment is held through a weak reference, and bind must run before
 * the listeners exist.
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
import jp.co.privivik.busnavi.webapi.PushConfigArea;

class NotificationAreaViewHolder extends RecyclerView.ViewHolder {

    ImageView notificationAreaIcon;
    TextView notificationAreaName;
    CheckBox notificationAreaCheckbox;

    /**
     * The weak reference is shared with the adapter; every use calls get() again and stops early
     * once it returns null.
     */
    WeakReference<NotificationSettingsFragment> fragment;
    PushConfigArea area;

    public NotificationAreaViewHolder(View itemView) {
        super(itemView);

        notificationAreaIcon = itemView.findViewById(R.id.notificationAreaIcon);
        notificationAreaName = itemView.findViewById(R.id.notificationAreaName);
        notificationAreaCheckbox = itemView.findViewById(R.id.notificationAreaCheckbox);
    }

    public void bind(WeakReference<NotificationSettingsFragment> fragment, PushConfigArea area) {
        this.fragment = fragment;
        this.area = area;

        _bind();
    }

    private void _bind() {
        // If the fragment is gone, the row keeps whatever it showed from its previous bind.
        if (fragment.get() == null) {
            return;
        }

        NotificationSettings notificationSettings = fragment.get().app.getNotificationSettings();

        // エリアアイコン（0: バス、1: 電車）
        switch (area.getType()) {
            // Only types 0 and 1 set an icon; any other value leaves the image from an earlier
            // bind of this recycled holder.
            case 0: {
                notificationAreaIcon.setImageResource(R.drawable.ic_bus);
                break;
            }
            case 1: {
                notificationAreaIcon.setImageResource(R.drawable.ic_train);
                break;
            }
        }

        // エリア名
        notificationAreaName.setText(
                LocationUtil.isJapan(fragment.get().getContext())
                        ? area.getDesc()
                        : area.getDesc_en());

        // チェックボックス
        notificationAreaCheckbox.setChecked(notificationSettings.getAreas().contains(area.getKey()));

        // The row click only flips the checkbox, which fires the change listener below, so a row
        // tap and a checkbox tap go through the same save logic.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificationAreaCheckbox.setChecked(!notificationAreaCheckbox.isChecked());
            }
        });

        // 変更時のイベント
        notificationAreaCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (fragment.get() == null) {
                    return;
                }
                NotificationSettings notificationSettings = fragment.get().app.getNotificationSettings();
                if (isChecked) {
                    notificationSettings.addArea(area.getKey());
                } else {
                    Set<String> areas = notificationSettings.getAreas();
                    // Unticking is refused when no areas are saved or this area is the only one,
                    // e.g. saved {k} and unticking k; an alert is shown and the box is re-ticked,
                    // which fires this listener again with true and re-adds k.
                    if (areas.isEmpty() || (areas.size() == 1 && areas.contains(area.getKey()))) {
                        // 最後のエリアは外せない
                        fragment.get().invalidSettingAlert(R.string.Key_Alert_Title_NoArea, R.string.Key_Alert_Message_NoArea);
                        notificationAreaCheckbox.setChecked(true);
                    } else {
                        notificationSettings.delArea(area.getKey());
                    }
                }
            }
        });
    }
}
