/*
 * Holder for one alarm row. The constructor looks up the row's views once and wires two click
 * targets to listeners supplied by the caller, and bind fills those views from a FavoriteAlarmItem
 * each time the row is shown. Both listeners receive the adapter position read when the click
 * happens, not when the holder is built, so a click still maps to the right item after rows move.
 */
package jp.co.privivik.busnavi.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.FavoriteAlarmItem;

/**
 * アラーム一覧のレイアウト表示クラス
 */
class AlarmItemView extends ItemView {

    private TextView textName;
    private TextView endDate;
    private TextView textViewCondition;
    private ImageView alarmIcon;
    private ImageView removeHandle;

    /**
     * Either listener may be null; a null listener makes that click do nothing.
     */
    AlarmItemView(final View view, final OnItemActionListener itemListener, final OnItemActionListener removeListener) {
        super(view);

        textName = (TextView) view.findViewById(R.id.textName);
        endDate = (TextView) view.findViewById(R.id.endDate);
        textViewCondition = (TextView) view.findViewById(R.id.textViewCondition);
        alarmIcon = (ImageView) view.findViewById(R.id.alarmIcon);
        removeHandle = (ImageView) view.findViewById(R.id.removeHandle);

        view.setOnClickListener(v -> {
            if (itemListener != null) {
                itemListener.onItemAction(getAdapterPosition());
            }
        });

        // The remove handle has its own listener, so tapping it reports a removal instead of the
        // row click bound to the whole view.
        removeHandle.setOnClickListener(v -> {
            if (removeListener != null) {
                removeListener.onItemAction(getAdapterPosition());
            }
        });
    }

    /**
     * An expired item gets the grey icon and colours, any other the row's own, so a recycled holder
     * does not keep those of an earlier item.
     */
    public void bind(FavoriteAlarmItem item, int mode) {

        if (item.isExpired()) {
            alarmIcon.setImageResource(R.drawable.ico_alarm_gray_l);
            textName.setTextColor(item.getExpiredTextColor());
            endDate.setTextColor(item.getExpiredTextColor());
        } else {
            alarmIcon.setImageResource(R.drawable.ico_alarm_blue_l);
            // For an item that is not expired, the colours come from resources through the row's
            // context; for an expired item they come from the item itself.
            textName.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.textBlack));
            endDate.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.textGray1));
        }
        textName.setText(item.getDisplayName());
        endDate.setText(item.getDisplayEndDate());

        // The condition text is set the same way whether or not the item has expired.
        textViewCondition.setText(item.getDisplayCondition());

        // 削除ハンドルは編集モード 2 のときだけ表示する
        removeHandle.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
    }
}
