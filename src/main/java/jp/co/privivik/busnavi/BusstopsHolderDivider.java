package jp.co.privivik.busnavi;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Line between the rows of the alarm preview list.
 */
class BusstopsHolderDivider extends DividerItemDecoration {

    BusstopsHolderDivider(Context context) {
        super(context, VERTICAL);
    }
}
