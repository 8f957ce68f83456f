/*
 * Adapts the fetched notice list to the RecyclerView. Each row inflates the notice item layout
 * into a NotificationItemViewHolder that shares this adapter's CachePrefs. Each bind passes the
 * same weak fragment reference and the notice at that position.
 */
package jp.co.privivik.busnavi.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.pref.CachePrefs;
import jp.co.privivik.busnavi.webapi.Oshirase;

class NotificationItemAdapter extends RecyclerView.Adapter<NotificationItemViewHolder> {

    /**
     * Holders get this weak reference and skip their work once the fragment has been collected.
     */
    WeakReference<NotificationFragment> fragment;
    private List<Oshirase> items;
    CachePrefs cachePrefs;

    public NotificationItemAdapter(NotificationFragment fragment, List<Oshirase> items, CachePrefs cachePrefs) {
        this.fragment = new WeakReference<>(fragment);
        // The list is kept by reference, so any change made to it elsewhere needs a matching
        // notify call.
        this.items = items;
        this.cachePrefs = cachePrefs;
    }

    @Override
    public NotificationItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_notification, parent, false);

        return new NotificationItemViewHolder(view, cachePrefs);
    }

    @Override
    public void onBindViewHolder(NotificationItemViewHolder holder, int position) {
        holder.bind(fragment, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
