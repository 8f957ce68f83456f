/*
 * Callback that receives the adapter position of a row whose action was triggered.
 */
package jp.co.privivik.busnavi.fragment;

interface OnItemActionListener {
    void onItemAction(int position);
}
