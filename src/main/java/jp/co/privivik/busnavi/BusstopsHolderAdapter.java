/*
 * Adapts the caller's list of preview rows to a RecyclerView, one view type per
 * BusstopsHolderItem.Type. The type's ordinal goes out as the view type and comes back to pick the
 * row layout, and binding fills only the text views that the layout has.
 */
package jp.co.privivik.busnavi;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shows the BusstopsHolderItem rows of the alarm preview. The list is the caller's own, which it
 * refills before calling notifyDataSetChanged.
 */
class BusstopsHolderAdapter extends RecyclerView.Adapter<BusstopsHolderAdapter.ViewHolder> {

    private List<BusstopsHolderItem> items;

    BusstopsHolderAdapter(List<BusstopsHolderItem> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal round-trips through values()[viewType] in onCreateViewHolder, so both sides
        // stay in step whatever order the constants have.
        return items.get(position).type.ordinal();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(BusstopsHolderItem.Type.values()[viewType].layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The description rows are fixed texts and have neither view.
        BusstopsHolderItem item = items.get(position);
        if (holder.title != null) {
            holder.title.setText(item.title);
        }
        if (holder.busstopNames != null) {
            holder.busstopNames.setText(item.busstopNames);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView busstopNames;

        ViewHolder(View view) {
            super(view);
            // findViewById gives null when the row layout lacks the id, which is what the null
            // checks in onBindViewHolder rely on.
            title = view.findViewById(R.id.title);
            busstopNames = view.findViewById(R.id.busstopNames);
        }
    }
}
