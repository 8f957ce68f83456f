/*
 * Turns the flat row list built by NotificationSettingsFragment into RecyclerView rows.
 * getItemViewType returns a layout resource id as the view type, chosen from the element's class
 * or from the header marker strings. onCreateViewHolder inflates that id directly and wraps it in
 * the matching holder. Header rows get a plain anonymous holder and are never bound. The fragment
 * is held weakly and handed on to the holders.
 */
package jp.co.privivik.busnavi.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.webapi.PushConfigArea;
import jp.co.privivik.busnavi.webapi.PushConfigType;

class NotificationSettingsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These marker strings are placed in the item list by the fragment and matched here with
     * equals to pick the header layouts.
     */
    public static final String AREA_HEADER = "area_header";
    public static final String TYPE_HEADER = "type_header";

    /**
     * Held weakly so that the adapter and its holders do not keep the fragment alive; holders
     * check get() for null before using it.
     */
    private WeakReference<NotificationSettingsFragment> fragment;
    private List items;

    public NotificationSettingsListAdapter(NotificationSettingsFragment fragment,List items) {
        this.fragment = new WeakReference<>(fragment);
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view type is itself a layout id, so it is inflated without any lookup table.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        RecyclerView.ViewHolder viewHolder = null;
        if(viewType == R.layout.item_list_notification_settings_area){
            viewHolder = new NotificationAreaViewHolder(view);
        }
        else if(viewType == R.layout.item_list_notification_settings_type){
            viewHolder = new NotificationTypeViewHolder(view);
        }
        else{
            viewHolder = new RecyclerView.ViewHolder(view) {
            };
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // Header rows match neither instanceof check, so nothing is bound for them.
        if(holder instanceof NotificationAreaViewHolder) {
            NotificationAreaViewHolder areaViewHolder = (NotificationAreaViewHolder)holder;
            areaViewHolder.bind(fragment,(PushConfigArea) items.get(position));
        }

        if(holder instanceof NotificationTypeViewHolder) {
            NotificationTypeViewHolder typeViewHolder = (NotificationTypeViewHolder)holder;
            typeViewHolder.bind(fragment,(PushConfigType) items.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(items.get(position) instanceof PushConfigArea) {
           return R.layout.item_list_notification_settings_area;
        }
        if(items.get(position) instanceof PushConfigType) {
            return R.layout.item_list_notification_settings_type;
        }
        // equals is called on the constant, so a non-string element simply compares false instead
        // of throwing.
        if(AREA_HEADER.equals(items.get(position))) {
            return R.layout.item_list_notification_settings_area_header;
        }
        if(TYPE_HEADER.equals(items.get(position))) {
            return R.layout.item_list_notification_settings_type_header;
        }
        // This is reached only for an element that is none of the four known kinds; the base class
        // returns 0.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
