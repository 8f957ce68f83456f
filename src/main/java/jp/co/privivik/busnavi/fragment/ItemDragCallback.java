/*
 * Limits RecyclerView drag-and-drop to vertical moves among the first favoriteSize rows, and
 * reports one final from/to pair when the drag ends rather than each step. onSelectedChanged
 * records the start position when a drag begins, onMove updates from and to for each accepted
 * step, and the IDLE state hands the last pair to the listener. setFavoriteSize must be called
 * with the number of draggable rows before dragging; at its initial -1, no move passes the range
 * check.
 */
package jp.co.privivik.busnavi.fragment;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.privivik.busnavi.util.LOG;

class ItemDragCallback extends ItemTouchHelper.SimpleCallback {
    private int favoriteSize = -1;
    private int from = -1;
    private int to = -1;
    private OnItemDragListener listener;

    ItemDragCallback(OnItemDragListener listener) {
        // Up and down are the drag directions and the swipe flags are 0, so ItemTouchHelper never
        // swipes and onSwiped stays empty.
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // On a rejected move the previous pair is restored, e.g. with favoriteSize 3, dragging
        // from 2 onto 3 fails the check and keeps from and to unchanged. Returning false tells
        // ItemTouchHelper the move did not happen.
        int prevFrom = from;
        int prevTo = to;
        from = viewHolder.getAdapterPosition();
        to = target.getAdapterPosition();
        LOG.i("from:%d, to:%d", from, to);
        if (isAvailableRange()) {
            return true;
        }
        from = prevFrom;
        to = prevTo;
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);

        LOG.i("action:%d", actionState);

        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            // ドラッグ開始時のポジションを設定
            from = to = viewHolder.getAdapterPosition();
        }

        // After a drag with no accepted move, from and to are still equal, so the listener
        // receives a pair that moves nothing.
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            // ドラッグ終了時に通知
            if (listener != null) {
                listener.onItemDrag(from, to);
            }
        }
    }

    boolean isAvailableRange() {
        // Both ends must lie below favoriteSize; a row at or beyond it, e.g. position 5 with
        // favoriteSize 5, cannot take part in a move.
        return (from < favoriteSize) && (to < favoriteSize);
    }

    public int getFavoriteSize() {
        return favoriteSize;
    }

    public void setFavoriteSize(int favoriteSize) {
        this.favoriteSize = favoriteSize;
    }
}
