/*
 * Fills one row of the route search result list from a FindResultListItem and can turn the row's
 * visible text into plain text for the clipboard. bind() drives everything: it sets margins, the
 * vehicle icon, the operator and route labels, the approach status, times, stops, transfers, fare,
 * car number and distance. It also stores the car number and announcement list in fields, which
 * copyDetail() reads later together with the texts bind() left in the views, so copying is only
 * meaningful after a bind. Subclasses supply the view references and two hooks: the layout of the
 * status view and the filling of announcements.
 */
package jp.co.privivik.busnavi.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;

import java.util.List;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.fragment.dto.FindResultListItem;
import jp.co.privivik.busnavi.util.ClipboardUtil;
import jp.co.privivik.busnavi.util.LOG;
import jp.co.privivik.busnavi.webapi.Info;

public abstract class FindResultItemView extends LinearLayout {

    /**
     * Value of genzaich that, when the delay is empty, is routed to the same passed-checkpoint
     * status as an empty genzaich.
     */
    private static final String GENZAICHI_OVER_CHECK_POINT = "まもなく到着";
    /**
     * Nothing in this class assigns these views, so they must be set before bind or copyDetail
     * runs; only busNoView is null-checked.
     */
    TextView desNoView;
    TextView operateNameView;
    TextView routeNameView;
    ImageView busImageView;
    ImageView busSlopeImageView;
    TextView delayView;
    TextView delayDetailView;
    TimeView startTimeView;
    TextView startBusstopNameView;
    View startGroup;
    TimeView endTimeView;
    TextView endBusstopNameView;
    View endGroup;
    TextView transferCountView;
    ImageView arrowImageView;
    TextView funTimeView;
    TextView fareView;
    TextView busNoView;
    TextView distinationFromHereView;
    LinearLayout itemListResultTop;
    LinearLayout itemListResultBottom;
    LinearLayout transfer;
    LinearLayout transferCountLayout;
    TextView viaView;
    LinearLayout detailLayout;
    LinearLayout announceLayout;
    ImageView funTimeImageView;
    /**
     * Kept from the last bind so copyDetail can add the car number line.
     */
    private String busNo;
    /**
     * Announcement list from the last bind, read again by copyDetail.
     */
    private List<Info> announceList;
    /**
     * The pending auto-size task posted for routeNameView, kept so the next bind can cancel it
     * first.
     */
    private Runnable routeNameTask;
    /**
     * Captured from fareView on the first bind, before any gray color has been applied, and reused
     * to undo the gray.
     */
    private ColorStateList fareDefaultColors;

    public FindResultItemView(Context context) {
        super(context);
    }

    /**
     * Called on every bind before any status text is written, so a subclass can lay out the status
     * view first.
     */
    abstract void setDelayLayout(final TextView delayView);

    /**
     * Receives the same list that is stored for copyDetail, on every bind.
     */
    protected abstract void fillSpecificAnnounceView(List<Info> announcement);

    /**
     * The three Boolean flags are unboxed, so they must not be null. A null result returns at once
     * and leaves the row showing its previous data.
     */
    public void bind(FindResultListItem result, Boolean isFirstData, Boolean isLastData, Boolean isTransferScreen) {

        if (result == null) {
            return;
        }

        // On the transfer screen only the first item gets a 20 top margin, and the connector to
        // the next leg is hidden after the last item.
        if(isTransferScreen) {
            if (isFirstData) {
                ((ViewGroup.MarginLayoutParams) itemListResultTop.getLayoutParams()).topMargin = 20;
            }
            transfer.setVisibility(VISIBLE);
            if (isLastData) {
                transfer.setVisibility(GONE);
            }
        }else{
            transfer.setVisibility(GONE);
            ((ViewGroup.MarginLayoutParams) itemListResultTop.getLayoutParams()).topMargin = 20;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemListResultBottom.getLayoutParams();
            if(isLastData) {
                params.bottomMargin = 20;
            }else{
                params.bottomMargin = 0;
            }

        }

        final Context context = getContext();

        final int transferCount = result.getTransferCount();

        // The branch order matters: with zero transfers a train result shows the plain train icon
        // even if it is also a bus. With one transfer, a result that is both train and bus reaches
        // the mixed icon. When neither flag is set, no branch runs.
        if (result.isTrain() && (transferCount == 0)) {
            busImageView.setImageResource(R.drawable.ic_train_s);
            busImageView.setContentDescription(getResources().getString(R.string.Talkback_Electric_Train));
        } else if (result.isBus() && (transferCount == 0)) {
            busImageView.setImageResource(R.drawable.ico_bus_s);
            busImageView.setContentDescription(getResources().getString(R.string.Talkback_Bus));
        } else if (result.isTrain() && result.isBus()) {
            busImageView.setImageResource(R.drawable.ic_bus_train_s);
            busImageView.setContentDescription(getResources().getString(R.string.Talkback_Train_And_Bus));
        } else if (result.isTrain() && !result.isBus()) {
            busImageView.setImageResource(R.drawable.ic_train_train_s);
            busImageView.setContentDescription(getResources().getString(R.string.Talkback_Train_Transfer));
        } else if (!result.isTrain() && result.isBus()) {
            busImageView.setImageResource(R.drawable.ic_bus_bus_s);
            busImageView.setContentDescription(getResources().getString(R.string.Talkback_Bus_Transfer));
        }


        // Only the exact busType "1" shows the slope icon.
        if ("1".equals(result.getBusType())) {
            busSlopeImageView.setVisibility(View.VISIBLE);
        } else {
            busSlopeImageView.setVisibility(View.GONE);
        }

        announceList = result.getSpecificAnnounce();

        fillSpecificAnnounceView(announceList);

        // Set when either the destination number or the operator label is shown; it decides
        // whether the route name needs left padding to sit beside them.
        boolean isValidOperateText = false;
        if (!TextUtils.isEmpty(result.getDesNo())) {
            isValidOperateText = true;
            desNoView.setVisibility(View.VISIBLE);
            desNoView.setText(result.getDesNo());
        }else{
            desNoView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(result.getOperateName())) {
            isValidOperateText = true;
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), result.getOperateDrawable(), null);
            operateNameView.setBackground(drawable);
            operateNameView.setVisibility(View.VISIBLE);
            operateNameView.setText(result.getOperateName());
        }else{
            operateNameView.setVisibility(GONE);
        }

        // Drops a task still pending from an earlier bind, so it cannot later apply stale
        // auto-size settings or visibility.
        routeNameView.removeCallbacks(routeNameTask);
        if (!TextUtils.isEmpty(result.getDesName())) {
            if (isValidOperateText) {
                routeNameView.setPadding(getResources().getDimensionPixelSize(R.dimen.route_name_view_padding), 0, 0, 0);
            }else{
                routeNameView.setPadding(0, 0, 0, 0);
            }
            // Auto-size is switched off and the size reset to 15sp before the new text is set; the
            // posted task then enables uniform auto-size from 11 to 15sp in 1sp steps and only
            // then makes the view visible.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(routeNameView, TextView.AUTO_SIZE_TEXT_TYPE_NONE);
            routeNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            routeNameView.setText(result.getDesName());
            routeNameTask = () -> {
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(routeNameView, 11, 15, 1,
                                TypedValue.COMPLEX_UNIT_SP);
                        routeNameView.setVisibility(View.VISIBLE);
                    };
            routeNameView.post(routeNameTask);

        }else{
            routeNameView.setVisibility(GONE);
        }




        String naviType = result.getNaviType();
        String now = result.getNow();

        LOG.i("naviType: %s" +
                " now: %s", naviType, now);

        // The status is cleared here because branches that show only one line never set the detail
        // text.
        setDelayLayout(delayView);

        delayDetailView.setText("");

        // The checks run in order and the first match wins. naviType "0" wins over every other
        // field; the delay checks run only when now is non-empty.
        if ("0".equals(naviType)) {
            // 現在地情報なし
            LOG.i("[接近情報]現在地情報無し naviType: %s", naviType);

            // Bus-only results keep this no-data text; the branches below replace it for the train
            // cases.
            delayView.setText(R.string.Key_Status_NoData);
            delayView.setTextColor(getResources().getColor(R.color.textGray2));

            if (result.isTrain() && transferCount == 0) {
                delayView.setText(R.string.Key_Status_Info_Train);
            } else if (result.isTrain() && result.isBus()) {
                delayView.setText(R.string.Key_Status_Info_Bus_Train);
            } else if (result.isTrain() && (!(result.isBus()))) {
                delayView.setText(R.string.Key_Status_Info_Train_Train);
            }
        } else if (TextUtils.isEmpty(now)) {
            // 「始発前」
            LOG.i("[接近情報]始発前 now: %s", now);
            if(TextUtils.isEmpty(result.getGenzaich())){
                delayView.setText(R.string.Key_Status_NoData);
            }else{
                delayView.setText(result.getGenzaich());
            }
            delayView.setTextColor(getResources().getColor(R.color.textGray2));
        } else if (TextUtils.isEmpty(result.getDelay()) &&
                (TextUtils.isEmpty(result.getGenzaich()) || GENZAICHI_OVER_CHECK_POINT.equals(result.getGenzaich()))) {
            delayView.setText(context.getString(R.string.Key_Status_Pass_Checkpoint, result.getGenzaich(), now));
            delayView.setTextColor(getResources().getColor(R.color.primary));
        } else if (!(TextUtils.isEmpty(result.getDelay()))) {
            // Delay and genzaich are compared with this app's localized strings, so these
            // sub-cases match only when the data uses exactly the same text.
            if (result.getDelay().equals(context.getString(R.string.Key_Status_On_Schedule))) {
                LOG.i("[接近情報]通常運行(ほぼ定刻) Genzaich: %s now: %s", result.getGenzaich(), now);
                delayView.setText(context.getString(R.string.Key_Status_Normal_Train));
                delayView.setTextColor(getResources().getColor(R.color.primary));
                delayDetailView.setText(context.getString(R.string.Key_Status_Normal_Detail, result.getGenzaich(), now));
            } else if (result.getDelay().equals(context.getString(R.string.Key_Status_NoData)) &&
                    context.getString(R.string.Key_Status_Genzaichi_No_Service).equals(result.getGenzaich())) {
                delayView.setText(context.getString(R.string.Key_Status_No_Service));
                delayView.setTextColor(getResources().getColor(R.color.accentOrange));
                delayDetailView.setText(context.getString(R.string.Key_Status_NotRide, now));
            } else if (result.getDelay().equals(context.getString(R.string.Key_Status_NoData)) &&
                    context.getString(R.string.Key_Status_Genzaichi_Service_Suspended).equals(result.getGenzaich())) {
                delayView.setText(context.getString(R.string.Key_Status_Service_Suspended));
                delayView.setTextColor(getResources().getColor(R.color.accentOrange));
                delayDetailView.setText(context.getString(R.string.Key_Status_NotRide, now));
            } else if (result.getDelay().equals(context.getString(R.string.Key_Status_NoData)) &&
                    context.getString(R.string.Key_Status_Genzaichi_Service_Delay).equals(result.getGenzaich())) {
                delayView.setText(context.getString(R.string.Key_Status_Service_Delay));
                delayView.setTextColor(getResources().getColor(R.color.accentRed));
                delayDetailView.setText(now);
            } else {
                LOG.i("[接近情報]遅れあり now : %s" +
                        " okure(delay) : %s", now, result.getDelay());
                delayView.setText(context.getString(R.string.Key_Status_Delayed_Info, result.getDelay()));
                delayView.setTextColor(getResources().getColor(R.color.accentRed));
                delayDetailView.setText(context.getString(R.string.Key_Status_Delayed_Detail_Info, result.getGenzaich(), now));
            }
        } else if (now.equals(context.getString(R.string.Key_Status_Passed))) {
            LOG.i("[接近情報]通過済み now : %s", now);
            delayView.setText(now);
            delayView.setTextColor(getResources().getColor(R.color.accentOrange));
        } else if (context.getString(R.string.Key_Status_Passed).equals(result.getGenzaich())) {
            // genzaich が「通過済」の場合、遅れ時間は空となる。
            // now に通過状況が出てくる
            // 接近情報は「不明」と表示。
            // 情報詳細は、genzaich と now を表示。
            delayView.setText(context.getString(R.string.Key_Status_Unknown_Info));
            delayView.setTextColor(getResources().getColor(R.color.primary));
            delayDetailView.setText(context.getString(R.string.Key_Status_Delayed_Detail_Info, result.getGenzaich(), now));
        } else {
            LOG.i("[接近情報]通常運行(遅れなし) Genzaich: %s now: %s", result.getGenzaich(), now);

            delayView.setText(context.getString(R.string.Key_Status_Normal_Train));
            delayView.setTextColor(getResources().getColor(R.color.primary));
            delayDetailView.setText(context.getString(R.string.Key_Status_Delayed_Detail_Info, result.getGenzaich(), now));
        }

        // When the stop name is set, a non-empty hyochu name is added in parentheses after it.
        startTimeView.setTime(result.getStartTime());
        String startHyochuName = result.getStartHyochuName();
        if (TextUtils.isEmpty(startHyochuName)) {
            startBusstopNameView.setText(result.getStartBusstopName());
        } else {
            startBusstopNameView.setText(result.getStartBusstopName() + " (" + startHyochuName + ")");
        }

        // Both the start and end groups follow the start stop alone; the end stop names play no
        // part in this visibility.
        boolean isBusStopEmpty = TextUtils.isEmpty(startHyochuName) && TextUtils.isEmpty(result.getStartBusstopName());
        int visibility = isBusStopEmpty ? View.GONE : View.VISIBLE;
        startGroup.setVisibility(visibility);
        endGroup.setVisibility(visibility);

        endTimeView.setTime(result.getEndTime());
        String endHyochuName = result.getEndHyochuName();
        if (TextUtils.isEmpty(endHyochuName)) {
            endBusstopNameView.setText(result.getEndBusstopName());
        } else {
            endBusstopNameView.setText(result.getEndBusstopName() + " (" + endHyochuName + ")");
        }

        // A non-zero transfer count shows an orange label and the transfer arrow; zero hides the
        // label and uses the plain arrow.
        if (result.getTransferCount() != 0) {
            transferCountView.setVisibility(View.VISIBLE);
            transferCountView.setText(context.getString(R.string.Key_Unit_Transfer, result.getTransferCount()));
            transferCountView.setTextColor(context.getResources().getColor(R.color.accentOrange));
            arrowImageView.setImageResource(R.drawable.ico_arrow_transfer);
        } else {
            transferCountView.setVisibility(View.GONE);
            arrowImageView.setImageResource(R.drawable.ico_arrow);
        }

        // The minute unit is appended directly to whatever getFunTime returns.
        funTimeView.setText(result.getFunTime() + (context.getString(R.string.Key_Unit_Minute)));

        String fare = result.getFare();
        // A missing fare or the string "0" shows as a gray "-". Only the exact text "0" counts as
        // zero, so something like "00" is shown as a fare. The other branch restores the
        // original text color, so a recycled view does not keep the gray.
        if (fareDefaultColors == null) {
            // Read only once, so later binds restore the color of the first bind.
            fareDefaultColors = fareView.getTextColors();
        }
        if (TextUtils.isEmpty(fare) || fare.equals("0")) {
            fareView.setText("-");
            fareView.setTextColor(getResources().getColor(R.color.textGray2));
        } else {
            fareView.setText(context.getString(R.string.Key_Unit_Yen, fare));
            fareView.setTextColor(fareDefaultColors);
        }

        this.busNo = result.getBusNo();
        // busNoView may be absent in a subclass layout; busNo is still stored for copyDetail.
        if (busNoView != null) {
            if (TextUtils.isEmpty(busNo)) {
                busNoView.setVisibility(View.GONE);
            } else {
                busNoView.setVisibility(View.VISIBLE);
                busNoView.setText(busNo);
            }
        }

        Integer distanceFromCurrentLocation = result.getDistanceFromCurrentLocation();
        // Only distances below 1000 are shown; for example 850 shows and 1000 or null hides the
        // view.
        if (distanceFromCurrentLocation != null && distanceFromCurrentLocation < 1000) {
            distinationFromHereView.setVisibility(View.VISIBLE);
            distinationFromHereView.setText(context.getString(R.string.Key_Distination_From_Here, distanceFromCurrentLocation));
        } else {
            distinationFromHereView.setVisibility(View.GONE);
        }
        // Asks for a new layout after margins, visibility and text have changed.
        requestLayout();
    }

    /**
     * 表示中の経路情報をコピー用のテキストにまとめる
     */
    public String copyDetail() {

        // The text follows the order of the row: route name, via line, car number, start and end
        // time with stop, status, then announcements. Each line ends with a newline.
        StringBuilder builder = new StringBuilder();

        builder.append(routeNameView.getText()).append("\n");
        // The via line is copied only while it is visible on screen.
        if (viaView.getVisibility() == View.VISIBLE) {
            builder.append(viaView.getText()).append("\n");
        }
        if (!TextUtils.isEmpty(busNo)) {
            builder.append(getContext().getString(R.string.Key_Copy_Car_Number, busNo)).append("\n");
        }
        builder.append(startTimeView.getText()).append(" ")
                .append(startBusstopNameView.getText()).append("\n")
                .append(endTimeView.getText()).append(" ")
                .append(endBusstopNameView.getText()).append("\n");

        CharSequence delay = delayView.getText();
        // The plain no-data status is left out, but the train-specific status texts from the
        // naviType "0" branch are still copied.
        if (!TextUtils.isEmpty(delay)
                && !getContext().getString(R.string.Key_Status_NoData).equals(delay)) {
            builder.append(delay).append("\n");
        }

        // A null list adds no lines. For each entry the content is added, followed by its link
        // only when the link is non-empty.
        if (announceList != null) {
            for (Info info : announceList) {
                builder.append(info.getInfo_cont()).append("\n");
                if (!TextUtils.isEmpty(info.getInfo_link())) {
                    builder.append(info.getInfo_link()).append("\n");
                }
            }
        }

        return builder.toString();
    }

    public void copyToClipboard() {
        final Context context = getContext();
        // Uses the text built from the current view state under the clip label "busstop", then
        // shows a long toast.
        ClipboardUtil.setText(context, "busstop", copyDetail());
        Toast.makeText(context, context.getString(R.string.Key_ProgressHUD_Msg_Copied),
                Toast.LENGTH_LONG).show();
    }

}
