/*
 * Base holder defining the three row display modes that subclass binding and click handling switch
 * on.
 */
package jp.co.privivik.busnavi.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class ItemView extends RecyclerView.ViewHolder {
    static final int VISIBLE_EDIT = 0;
    static final int VISIBLE_SORT = 1;
    static final int VISIBLE_REMOVE = 2;

    public ItemView(View view) {
        super(view);
    }
}
