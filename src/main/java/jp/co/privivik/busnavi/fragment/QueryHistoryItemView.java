/*
 * A history row view that inflates its own layout and shows one saved Query. It displays "from ~
 * to" place names, a comma-joined list of search conditions, the time of the search, and either a
 * favorite button or a remove button. bind is called for each row with the query, whether it is
 * already a favorite, and which button to show. Favorite state changes only the icon and its tint,
 * while visibleType decides which of the two buttons is visible.
 */
package jp.co.privivik.busnavi.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.Query;
import jp.co.privivik.busnavi.db.operator.PlaceOperator;
import jp.co.privivik.busnavi.util.LocationUtil;
import jp.co.privivik.busnavi.util.ResultType;
import jp.co.privivik.busnavi.webapi.SearchlistResponse;

class QueryHistoryItemView extends FrameLayout {

    /**
     * Values for bind's visibleType. Any other value leaves the visibility of both buttons as it
     * was before.
     */
    static final int VISIBLE_FAVORITE = 0;
    static final int VISIBLE_REMOVE = 1;

    TextView startToEndLabel;
    TextView conditionLabel;
    TextView searchedTimeLabel;
    ImageView favoriteButton;
    ImageView removeButton;

    public QueryHistoryItemView(Context context) {
        super(context);

        // With attachToRoot set to true, the layout's views become children of this FrameLayout,
        // so the findViewById calls on this view find them.
        LayoutInflater.from(context).inflate(R.layout.item_history_list, this, true);
        startToEndLabel = (TextView) findViewById(R.id.startToEndLabel);
        conditionLabel = (TextView) findViewById(R.id.conditionLabel);
        searchedTimeLabel = (TextView) findViewById(R.id.searchedTimeLabel);
        favoriteButton = (ImageView) findViewById(R.id.favoriteButton);
        removeButton = (ImageView) findViewById(R.id.removeButton);
    }

    public void bind(Query query, boolean isFavorite, int visibleType) {

        Context context = getContext();

        final String fromName = PlaceOperator.getName(context, query.getFromPlace());
        final String toName = PlaceOperator.getName(context, query.getToPlace());

        startToEndLabel.setText(fromName + " ~ " + toName);


        // Example: a transfer result with two operate types gives "transfer label, name1, name2";
        // a query with neither gives an empty label.
        List<String> conditions = new ArrayList<>();

        if(ResultType.TRANSFER.equals(query.getResultType())) {
            conditions.add(context.getString(R.string.Key_SearchOption_includes_transfer));
        }

        // Operate types are stored in the query as JSON and parsed again on every bind; each name
        // is taken in Japanese or English according to LocationUtil.
        List<SearchlistResponse.OperateType> operateTypes = Arrays.asList(SearchlistResponse.OperateType.fromJson(query.getOperateTypes()));
        for(SearchlistResponse.OperateType type : operateTypes) {

            String name = LocationUtil.isJapan(context) ? type.getOperate_name() : type.getOperate_name_en();
            conditions.add(name);
        }

        conditionLabel.setText(TextUtils.join(", ",conditions));

        // A fixed pattern is used, so the time is shown in the same form whatever the locale.
        searchedTimeLabel.setText(DateFormat.format("yyyy/MM/dd kk:mm", query.getCreatedAt()));


        // お気に入りボタン
        if(isFavorite) {
            favoriteButton.setImageResource(R.drawable.ic_fav);
            // SRC_IN replaces the icon's colour with the tint while keeping its shape, so
            // favorites and non-favorites differ in both icon and colour.
            favoriteButton.setColorFilter(ContextCompat.getColor(context, R.color.backgroundDark), PorterDuff.Mode.SRC_IN);
        }
        else {
            favoriteButton.setImageResource(R.drawable.ic_add_fav);
            favoriteButton.setColorFilter(ContextCompat.getColor(context, R.color.primary), PorterDuff.Mode.SRC_IN);
        }

        // 削除ボタン
        if(visibleType == VISIBLE_FAVORITE) {
           favoriteButton.setVisibility(VISIBLE);
           removeButton.setVisibility(GONE);

        } else if (visibleType == VISIBLE_REMOVE) {
            favoriteButton.setVisibility(GONE);
            removeButton.setVisibility(VISIBLE);
        }
    }
}
