/*
 * Callback that reports a row dragged from one position to another.
 */
package jp.co.privivik.busnavi.fragment;

interface OnItemDragListener {
    void onItemDrag(int fromPosition, int toPosition);
}
