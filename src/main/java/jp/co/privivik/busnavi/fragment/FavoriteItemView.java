/*
 * Binds one saved favorite route to a RecyclerView row and sends taps to caller-supplied listeners
 * according to the list's current mode. The constructor looks up every child view once and
 * installs the click handlers. bind must then run for each row: it stores the mode in visibleType,
 * which the row click handler reads later to choose between the edit and sort listeners. It also
 * decides what is shown: the search-condition block, a transfer or pass-through icon tinted by
 * result type, the user-given name above the display name or the display name alone, and which
 * right-hand handle fits the mode.
 */
package jp.co.privivik.busnavi.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.Favorite;
import jp.co.privivik.busnavi.util.ResultType;

class FavoriteItemView extends ItemView {
    private TextView textName;
    private TextView textView;
    private TextView textViewUnnamed;
    private TextView textViewCondition;
    private TextView textShubetsu;
    private ImageView busIcon;
    private ImageView radioIcon;
    private ImageView alarmHandle;
    private ImageView removeHandle;
    private ImageView edit;
    private LinearLayout viewCondition;

    /**
     * Mode from the last bind call, one of the ItemView VISIBLE_ constants; it starts at 0, which
     * equals VISIBLE_EDIT, until bind runs.
     */
    private int visibleType;

    FavoriteItemView(View view,
                     final OnItemActionListener sortListener,
                     final OnItemActionListener editListener,
                     final OnItemActionListener alarmListener,
                     final OnItemActionListener removeListener) {
        super(view);
        textName = view.findViewById(R.id.textName);
        textView = view.findViewById(R.id.textView);
        textViewUnnamed = view.findViewById(R.id.textViewUnnamed);
        textViewCondition = view.findViewById(R.id.textViewCondition);
        textShubetsu = view.findViewById(R.id.textShubetsu);
        alarmHandle = view.findViewById(R.id.alarmHandle);
        removeHandle = view.findViewById(R.id.removeHandle);
        busIcon = view.findViewById(R.id.busIcon);
        edit = view.findViewById(R.id.edit);
        radioIcon = view.findViewById(R.id.radioIcon);
        viewCondition = view.findViewById(R.id.viewCondition);

        // Whole-row taps forward the adapter position only in edit or sort mode; in remove mode
        // the row click does nothing and only the remove handle reacts. A null listener silently
        // drops the tap.
        view.setOnClickListener(v -> {
            switch (visibleType) {
                case VISIBLE_EDIT:
                    if (editListener != null) {
                        editListener.onItemAction(getAdapterPosition());
                    }
                    break;
                case VISIBLE_SORT:
                    if (sortListener != null) {
                        sortListener.onItemAction(getAdapterPosition());
                    }
                    break;
            }
        });

        // The alarm and remove handles call their listeners whatever the mode; bind sets the
        // handle that does not belong to the mode to GONE, and a GONE view receives no taps.
        alarmHandle.setOnClickListener(v -> {
            if (alarmListener != null) {
                alarmListener.onItemAction(getAdapterPosition());
            }
        });

        removeHandle.setOnClickListener(v -> {
            if (removeListener != null) {
                removeListener.onItemAction(getAdapterPosition());
            }
        });
    }

    public void bind(Context context, final FavoriteItem item, int visibleType) {
        this.visibleType = visibleType;

        Favorite favorite = item.getFavorite();

        // The condition block is hidden only when both condition and shubetsu are empty; otherwise
        // each part toggles on its own, e.g. a condition with an empty shubetsu shows the
        // condition text but hides textShubetsu and radioIcon.
        if (TextUtils.isEmpty(item.getCondition()) && TextUtils.isEmpty(item.getShubetsu())) {
            // 探索条件なし
            viewCondition.setVisibility(View.GONE);
        } else {
            viewCondition.setVisibility(View.VISIBLE);

            // 条件
            if (!TextUtils.isEmpty(item.getCondition())) {
                textViewCondition.setText(item.getCondition());
                textViewCondition.setVisibility(View.VISIBLE);
            } else {
                textViewCondition.setVisibility(View.GONE);
            }

            // 種別
            if (!TextUtils.isEmpty(item.getShubetsu())) {
                textShubetsu.setText(item.getShubetsu());
                textShubetsu.setVisibility(View.VISIBLE);
                radioIcon.setVisibility(View.VISIBLE);
            } else {
                textShubetsu.setVisibility(View.GONE);
                radioIcon.setVisibility(View.GONE);
            }
        }

        // 通過のみ or 乗換あり
        if (ResultType.TRANSFER.equals(favorite.getResultType())) {
            // 乗換
            busIcon.setImageResource(R.drawable.ic_change);
            // SRC_IN tints the icon's opaque pixels with the color resource, orange for transfer
            // results; any other result type, including null, falls to the pass-through branch
            // with the primary color.
            busIcon.setColorFilter(ContextCompat.getColor(context, R.color.accentOrange), PorterDuff.Mode.SRC_IN);
        } else {
            // 通過
            busIcon.setImageResource(R.drawable.ic_through);
            busIcon.setColorFilter(ContextCompat.getColor(context, R.color.primary), PorterDuff.Mode.SRC_IN);
        }

        // ユーザー設定の登録名 or 表示名
        if (TextUtils.isEmpty(favorite.getName())) {
            // 登録名なし
            textName.setVisibility(View.GONE);
            // Each branch sets visibility both ways because RecyclerView reuses rows; a row that
            // previously showed a named favorite must have textName and textView hidden again.
            textView.setVisibility(View.GONE);
            textViewUnnamed.setText(item.getDisplayName());
            textViewUnnamed.setVisibility(View.VISIBLE);
        } else {
            // 登録名あり
            textViewUnnamed.setVisibility(View.GONE);

            textName.setText(favorite.getName());
            textView.setText(item.getDisplayName());
            textName.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
        }

        // 行の右側のハンドル表示切り替え
        switch (this.visibleType) {
            // Each case hides the other two handles explicitly for the same reuse reason; a mode
            // outside the three constants leaves the handles as the previous binding left them.
            case VISIBLE_EDIT: {
                alarmHandle.setVisibility(View.GONE);
                removeHandle.setVisibility(View.GONE);
                edit.setVisibility(View.VISIBLE);
                break;
            }
            case VISIBLE_SORT: {
                removeHandle.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);
                alarmHandle.setVisibility(View.VISIBLE);
                break;
            }
            case VISIBLE_REMOVE: {
                alarmHandle.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);
                removeHandle.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
}
