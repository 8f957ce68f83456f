/*
 * Shows favorite items followed by a section of favorite alarms in one RecyclerView. Positions 0
 * to n-1 are favorites and position n is the alarm header. The positions after that are alarms, or
 * a single empty-state row when there are no alarms. The constructor's listeners are handed to the
 * row holders, and the adapter-wide visibleType goes into every bind; the update methods change it
 * and redraw all rows.
 */
package jp.co.privivik.busnavi.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.FavoriteAlarmItem;

class ResultAdapter extends RecyclerView.Adapter<ItemView> {
    private Context context;
    private List<FavoriteItem> favorites;
    private List<FavoriteAlarmItem> alarms;
    private OnItemActionListener onSearchListener;
    private OnItemActionListener onItemEditListener;
    private OnItemActionListener onItemAlarmListener;
    private OnItemActionListener onItemRemoveListener;
    private OnItemActionListener onAlarmEditListener;
    private OnItemActionListener onAlarmRemoveListener;
    /**
     * Starts at 0. updateShowEdit switches it between 0 and 1, updateShowRemove switches it
     * between 2 and 1, and updateShowSort forces it to 1.
     */
    private int visibleType;

    ResultAdapter(Context context,

                  List<FavoriteItem> favorites,

                  List<FavoriteAlarmItem> alarms,

                  OnItemActionListener onSearchListener,

                  OnItemActionListener onItemEditListener,
                  OnItemActionListener onItemAlarmListener,
                  OnItemActionListener onItemRemoveListener,

                  OnItemActionListener onAlarmEditListener,
                  OnItemActionListener onAlarmRemoveListener) {

        this.context = context;
        this.favorites = favorites;
        this.alarms = alarms;
        this.onSearchListener = onSearchListener;
        this.onItemEditListener = onItemEditListener;
        this.onItemAlarmListener = onItemAlarmListener;
        this.onItemRemoveListener = onItemRemoveListener;
        this. onAlarmEditListener = onAlarmEditListener;
        this.onAlarmRemoveListener = onAlarmRemoveListener;
    }

    /**
     * From 2 it goes to 1; from any other value, 0 or 1, it goes to 2.
     */
    void updateShowRemove () {
        if (visibleType == 2) {
            setShowButton(1);
        } else {
            setShowButton(2);
        }
    }

    /**
     * From 0 it goes to 1; from any other value, 1 or 2, it goes to 0.
     */
    void updateShowEdit () {
        if (visibleType == 0) {
            setShowButton(1);
        } else {
            setShowButton(0);
        }
    }

    void updateShowSort () {
        setShowButton(1);
    }

    void setShowButton(int visibleType) {
        this.visibleType = visibleType;
        // Every row reads visibleType when it is bound, so the whole list is rebound instead of
        // single items.
        notifyDataSetChanged();
    }

    @Override
    public ItemView onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ItemViewType.FAVORITE.ordinal()) {
            View view = View.inflate(parent.getContext(), R.layout.item_list_usual, null);
            return new FavoriteItemView(view, onSearchListener, onItemEditListener, onItemAlarmListener, onItemRemoveListener);
        } else if (viewType == ItemViewType.ALARM.ordinal()) {
            View view = View.inflate(parent.getContext(), R.layout.item_list_usual_alarm, null);
            return new AlarmItemView(view, onAlarmEditListener, onAlarmRemoveListener);
        } else if (viewType == ItemViewType.ALARM_EMPTY.ordinal()) {
            View view = View.inflate(parent.getContext(), R.layout.item_list_usual_alarm_empty, null);
            return new ItemView(view);
        } else {
            View view = View.inflate(parent.getContext(), R.layout.item_list_usual_alarm_header, null);
            return new ItemView(view);
        }
    }

    @Override
    public void onBindViewHolder(ItemView holder, int position) {
        // Header rows and the empty-state row are plain ItemView holders and get nothing bound.
        if (holder instanceof FavoriteItemView) {
            FavoriteItemView favoriteItemView = (FavoriteItemView) holder;
            favoriteItemView.bind(context, favorites.get(position), visibleType);
        }
        if (holder instanceof AlarmItemView) {
            AlarmItemView alarmItemView = (AlarmItemView) holder;
            alarmItemView.bind(alarms.get(getAlarmsPosition(position)), visibleType);
        }
    }

    @Override
    public int getItemCount() {
        // The extra rows are the header plus the empty-state row, or only the header. Example: 3
        // favorites and no alarms give 5 rows; 3 favorites and 2 alarms give 6.
        if (alarms.isEmpty()) {
            return favorites.size() + 2;
        } else {
            return favorites.size() + alarms.size() + 1;
        }
    }

    /**
     * Skips the favorites and the header row. Example: with 3 favorites, position 4 maps to alarm
     * index 0, because position 3 is the header.
     */
    public int getAlarmsPosition(int position) {
        return position - favorites.size() - 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The order of these checks matters: the header sits exactly at favorites.size(), and only
        // the positions after it depend on whether there are any alarms.
        if (favorites.size() > position) {
            return ItemViewType.FAVORITE.ordinal();
        } else if (favorites.size() == position) {
            return ItemViewType.ALARM_HEADER.ordinal();
        } else if (alarms.isEmpty()) {
            return ItemViewType.ALARM_EMPTY.ordinal();
        } else {
            return ItemViewType.ALARM.ordinal();
        }
    }

    int getVisibleType() {
        return visibleType;
    }

    /**
     * Each constant's ordinal is used as the RecyclerView view type, in both getItemViewType and
     * onCreateViewHolder.
     */
    enum ItemViewType {
        FAVORITE,
        ALARM_HEADER,
        ALARM,
        ALARM_EMPTY,
    }
}
