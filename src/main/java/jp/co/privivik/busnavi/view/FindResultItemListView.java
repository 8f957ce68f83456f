/*
 * Builds one result row by inflating item_list_findresult into itself and looking up each child
 * view into a field that the parent FindResultItemView declares, so the parent's binding code can
 * fill them. It replaces two hooks of the parent. The delay label is made visible, and the route's
 * own notices are drawn as one TextView per Info in announceLayout.
 */
package jp.co.privivik.busnavi.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.webapi.Info;

/**
 * One row of the result list and of the transfer list: inflates item_list_findresult and binds the
 * fields FindResultItemView fills.
 */
public class FindResultItemListView extends FindResultItemView {

    public FindResultItemListView(Context context) {
        super(context);
        // Attaching to this row (third argument true) makes the layout's views children of the
        // row, which the findViewById calls below rely on; a field whose id is missing from the
        // layout would be left null.
        LayoutInflater.from(context).inflate(R.layout.item_list_findresult, this, true);
        busImageView = (ImageView) findViewById(R.id.busImageView);
        busSlopeImageView = (ImageView) findViewById(R.id.busSlopeImageView);
        desNoView = (TextView) findViewById(R.id.desNoView);
        operateNameView = (TextView) findViewById(R.id.operateNameView);
        routeNameView = (TextView) findViewById(R.id.routeNameView);
        viaView = (TextView) findViewById(R.id.viaView);
        busNoView = (TextView) findViewById(R.id.busNoView);
        delayView = (TextView) findViewById(R.id.delayView);
        delayDetailView = (TextView) findViewById(R.id.delayDetailView);
        startTimeView = (TimeView) findViewById(R.id.startTimeView);
        distinationFromHereView = (TextView) findViewById(R.id.distinationFromHereView);
        startBusstopNameView = (TextView) findViewById(R.id.startBusstopNameView);
        endTimeView = (TimeView) findViewById(R.id.endTimeView);
        endBusstopNameView = (TextView) findViewById(R.id.endBusstopNameView);
        transferCountView = (TextView) findViewById(R.id.transferCountView);
        arrowImageView = (ImageView) findViewById(R.id.arrowImageView);
        funTimeView = (TextView) findViewById(R.id.funTimeView);
        funTimeImageView = (ImageView) findViewById(R.id.funTimeImageView);
        fareView = (TextView) findViewById(R.id.fareView);
        detailLayout = (LinearLayout) findViewById(R.id.detailLayout);
        transferCountLayout = (LinearLayout) findViewById(R.id.transferCountLayout);
        announceLayout = (LinearLayout) findViewById(R.id.announceLayout);
        itemListResultTop = (LinearLayout) findViewById(R.id.itemListResultTop);
        transfer = (LinearLayout) findViewById(R.id.transfer);
        itemListResultBottom = (LinearLayout) findViewById(R.id.itemListResultBottom);
        startGroup = findViewById(R.id.startGroup);
        endGroup = findViewById(R.id.endGroup);
    }

    /**
     * The delay label stays shown in a list row; bind then sets its text and colour.
     */
    @Override
    void setDelayLayout(final TextView delayView) {
        delayView.setVisibility(View.VISIBLE);
    }

    /**
     * One line per notice of this route only; the area is hidden when there is none.
     */
    @Override
    protected void fillSpecificAnnounceView(List<Info> announcement) {
        // Cleared first so that calling this again on the same row replaces the earlier notices
        // instead of adding to them.
        announceLayout.removeAllViews();
        if (announcement == null || announcement.isEmpty()) {
            announceLayout.setVisibility(View.GONE);
            return;
        }
        announceLayout.setVisibility(View.VISIBLE);
        for (Info info : announcement) {
            // With attachToRoot false, inflate returns the TextView itself and uses announceLayout
            // only for its layout params; addView below then attaches it. With true it would
            // return announceLayout, and the cast to TextView would fail.
            TextView textView = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.item_list_announce_text, announceLayout, false);
            textView.setText(info.getInfo_cont());
            announceLayout.addView(textView);
        }
    }
}
