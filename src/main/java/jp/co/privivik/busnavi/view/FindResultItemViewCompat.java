/*
 * Fills one route-search result row from a FindResultListItem and can copy what it shows to the
 * clipboard. bind sets the vehicle icon, route labels, a delay and approach status chosen from
 * naviType, now, delay and genzaich, the start and end times and stop names, the transfer count,
 * the travel time, the fare and the vehicle number. The first bind records the default colours of
 * the transfer-count and fare views, the fare icon's alpha and the position of the transfer block,
 * so later binds on a reused row can restore them. copyDetail reads text back from the views, so
 * it reflects only the last bind. Subclasses style the delay view through setDelayLayout.
 */
package jp.co.privivik.busnavi.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import org.androidannotations.annotations.ViewById;

import java.util.List;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.fragment.dto.FindResultListItem;
import jp.co.privivik.busnavi.util.ClipboardUtil;
import jp.co.privivik.busnavi.util.LOG;
import jp.co.privivik.busnavi.webapi.Info;

public abstract class FindResultItemViewCompat extends LinearLayout {
    /**
     * A genzaich value that bind treats like an empty one when choosing the checkpoint status.
     */
    private static final String GENZAICHI_OVER_CHECK_POINT = "まもなく到着";

    @ViewById
    TextView routeNameView;

    @ViewById
    TextView startBusstopNameView;

    @ViewById
    TextView endBusstopNameView;

    @ViewById
    TimeView startTimeView;

    @ViewById
    TimeView endTimeView;

    @ViewById
    TextView transferCountView;

    @ViewById
    TextView funTimeView;

    @ViewById
    TextView delayView;

    @ViewById
    TextView delayDetailView;

    @ViewById
    TextView fareView;

    @ViewById
    ImageView fareImageView;

    @ViewById
    TextView busNoView;

    @ViewById
    TextView operateNameView;

    @ViewById
    TextView desNoView;

    @ViewById
    TextView viaView;

    @ViewById
    View startGroup;

    @ViewById
    View endGroup;

    @ViewById
    ImageView busImageView;

    @ViewById
    ImageView busSlopeImageView;

    @ViewById
    ImageView arrowImageView;

    @ViewById
    LinearLayout detailLayout;

    @ViewById
    LinearLayout transferCountLayout;

    @ViewById
    ImageView funTimeImageView;

    @ViewById
    LinearLayout routeInfoLayout;

    @ViewById
    LinearLayout announceLayout;

    /**
     * Vehicle number kept from the last bind for copyDetail; when it is null or empty the
     * car-number line is left out.
     */
    private String busNo;

    private List<Info> announceList;

    /**
     * Captured on the first bind; null means nothing has been captured yet, and the same check
     * also records transferCountIndex.
     */
    private ColorStateList transferCountDefaultColors;

    /**
     * Index of transferCountLayout inside detailLayout at the first bind, used to put the block
     * back in the same place.
     */
    private int transferCountIndex;

    /**
     * Fare text colours and icon alpha captured on the first bind, restored whenever a real fare
     * is shown.
     */
    private ColorStateList fareDefaultColors;

    private float fareImageDefaultAlpha;

    public FindResultItemViewCompat(Context context) {
        super(context);
    }

    /**
     * A null item leaves the row unchanged. Most labels are first hidden or cleared and shown only
     * when the item has a value, so a reused row does not keep the previous item's text.
     */
    public void bind(FindResultListItem item) {
        if (item == null) {
            return;
        }
        Context context = getContext();

        int transferCount = item.getTransferCount();
        // Direct trips get a single train or bus icon; with transfers, a mixed trip gets the
        // bus-and-train icon and a single-mode trip gets a doubled icon. For example isTrain and
        // isBus both true with one transfer gives ic_bus_train. If neither flag is set, no branch
        // runs and the previous icon stays.
        if (item.isTrain() && transferCount == 0) {
            busImageView.setImageResource(R.drawable.ic_train);
            busImageView.setContentDescription(getResources().getString(R.string.Talkback_Electric_Train));
        } else if (item.isBus() && transferCount == 0) {
            busImageView.setImageResource(R.drawable.ic_bus);
            busImageView.setContentDescription(getResources().getString(R.string.Talkback_Bus));
        } else if (item.isTrain() && item.isBus()) {
            busImageView.setImageResource(R.drawable.ic_bus_train);
            busImageView.setContentDescription(getResources().getString(R.string.Talkback_Train_And_Bus));
        } else if (item.isTrain() && !item.isBus()) {
            busImageView.setImageResource(R.drawable.ic_train_train);
            busImageView.setContentDescription(getResources().getString(R.string.Talkback_Train_Transfer));
        } else if (!item.isTrain() && item.isBus()) {
            busImageView.setImageResource(R.drawable.ic_bus_bus);
            busImageView.setContentDescription(getResources().getString(R.string.Talkback_Bus_Transfer));
        }

        // Only the exact value "1" shows the slope icon; any other value, null included, hides it.
        if ("1".equals(item.getBusType())) {
            busSlopeImageView.setVisibility(View.VISIBLE);
        } else {
            busSlopeImageView.setVisibility(View.GONE);
        }

        // アナウンス(list_info)
        this.announceList = item.getList_info();

        // The route-info row starts hidden and is shown if either the route number or the operator
        // name is present.
        routeInfoLayout.setVisibility(View.GONE);

        // 系統番号(desNo)
        desNoView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(item.getDesNo())) {
            routeInfoLayout.setVisibility(View.VISIBLE);
            desNoView.setVisibility(View.VISIBLE);
            desNoView.setText(item.getDesNo());
        }

        // 事業者名(operateName)
        operateNameView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(item.getOperateName())) {
            routeInfoLayout.setVisibility(View.VISIBLE);
            // The item supplies a drawable resource id that becomes the operator label's
            // background.
            Drawable drawableBackground = ResourcesCompat.getDrawable(getResources(), item.getOperateDrawable(), null);
            operateNameView.setBackground(drawableBackground);
            operateNameView.setVisibility(View.VISIBLE);
            operateNameView.setText(item.getOperateName());
        }

        // 行き先(route)
        routeNameView.setVisibility(View.GONE);
        routeNameView.setText("");
        if (!TextUtils.isEmpty(item.getDesName())) {
            routeNameView.setVisibility(View.VISIBLE);
            routeNameView.setText(item.getDesName());
        }

        // 経由(via)
        String via = item.getVia();
        if (TextUtils.isEmpty(via)) {
            viaView.setVisibility(View.GONE);
        } else {
            viaView.setVisibility(View.VISIBLE);
            viaView.setText(via);
        }

        // 遅れ&接近情報
        String naviType = item.getNaviType();
        String now = item.getNow();

        LOG.i("naviType: %s now: %s", naviType, now);

        // The subclass styles the delay view before any status is written; the detail line is
        // cleared so that branches which set no detail leave it empty.
        setDelayLayout(delayView);
        delayDetailView.setText("");

        // The first matching branch wins. With naviType "0" the grey no-data text is kept for bus
        // trips but replaced by train-specific wording for a direct train, a mixed trip or
        // train-only transfers.
        if ("0".equals(naviType)) {
            // 現在地情報無し
            LOG.i("[接近情報]現在地情報無し naviType: %s", naviType);
            delayView.setText(R.string.Key_Status_NoData);
            delayView.setTextColor(getResources().getColor(R.color.textGray2));

            if (item.isTrain() && transferCount == 0) {
                delayView.setText(R.string.Key_Status_Info_Train);
            } else if (item.isTrain() && item.isBus()) {
                delayView.setText(R.string.Key_Status_Info_Bus_Train);
            } else if (item.isTrain() && !item.isBus()) {
                delayView.setText(R.string.Key_Status_Info_Train_Train);
            }

        } else if (TextUtils.isEmpty(now)) {
            // 始発前
            LOG.i("[接近情報]始発前 now: %s", now);

            // With no current time the trip has not started, so the status shows genzaich if
            // present, otherwise the no-data text, in grey.
            if (TextUtils.isEmpty(item.getGenzaich())) {
                delayView.setText(R.string.Key_Status_NoData);

            } else {
                //現在地情報が入ってる
                delayView.setText(item.getGenzaich());

            }
            delayView.setTextColor(getResources().getColor(R.color.textGray2));

        } else if (TextUtils.isEmpty(item.getDelay())
                && (TextUtils.isEmpty(item.getGenzaich())
                || GENZAICHI_OVER_CHECK_POINT.equals(item.getGenzaich()))) {

            //　通過チェックポイント
            delayView.setText(context.getString(R.string.Key_Status_Pass_Checkpoint, item.getGenzaich(), now));
            // Reached when delay is empty and genzaich is empty or equals
            // GENZAICHI_OVER_CHECK_POINT; the status is formatted from genzaich and now.
            delayView.setTextColor(getResources().getColor(R.color.primary));

        } else if (!TextUtils.isEmpty(item.getDelay())) {

            //　okure(delay) 内容判定
            if (item.getDelay().equals(context.getString(R.string.Key_Status_On_Schedule))) {
                // ほぼ定刻
                LOG.i("[接近情報]通常運行(ほぼ定刻) Genzaich: %s now: %s", item.getGenzaich(), now);
                // A delay equal to the on-schedule text is shown as normal running, with genzaich
                // and now in the detail line.
                delayView.setText(context.getString(R.string.Key_Status_Normal_Train));
                delayView.setTextColor(getResources().getColor(R.color.primary));
                delayDetailView.setText(context.getString(R.string.Key_Status_Normal_Detail, item.getGenzaich(), now));

                //　okure(delay)/genzaichi 内容判定
            } else if (item.getDelay().equals(context.getString(R.string.Key_Status_NoData))
                    && context.getString(R.string.Key_Status_Genzaichi_No_Service).equals(item.getGenzaich())) {
                // 減便・運休
                delayView.setText(context.getString(R.string.Key_Status_No_Service));
                // A no-data delay paired with the no-service genzaich code is shown as cancelled
                // service in orange, with the detail line telling that the bus cannot be boarded
                // at now.
                delayView.setTextColor(getResources().getColor(R.color.accentOrange));
                delayDetailView.setText(context.getString(R.string.Key_Status_NotRide, now));

            } else if (item.getDelay().equals(context.getString(R.string.Key_Status_NoData))
                    && context.getString(R.string.Key_Status_Genzaichi_Service_Suspended).equals(item.getGenzaich())) {
                // 運転見合わせ
                delayView.setText(context.getString(R.string.Key_Status_Service_Suspended));
                // A no-data delay with the suspended-service code gets the same orange style and
                // not-ride detail as cancelled service.
                delayView.setTextColor(getResources().getColor(R.color.accentOrange));
                delayDetailView.setText(context.getString(R.string.Key_Status_NotRide, now));

            } else if (item.getDelay().equals(context.getString(R.string.Key_Status_NoData))
                    && context.getString(R.string.Key_Status_Genzaichi_Service_Delay).equals(item.getGenzaich())) {
                // 大幅な遅れで調整中
                delayView.setText(context.getString(R.string.Key_Status_Service_Delay));
                // A no-data delay with the large-delay code is shown in red, and the detail line
                // carries now alone.
                delayView.setTextColor(getResources().getColor(R.color.accentRed));
                delayDetailView.setText(now);

            } else {
                // 遅れあり
                LOG.i("[接近情報]遅れあり now : %s okure(delay) : %s", now, item.getDelay());
                // Any other delay value is formatted into the delayed status in red, with genzaich
                // and now in the detail line.
                delayView.setText(context.getString(R.string.Key_Status_Delayed_Info, item.getDelay()));
                delayView.setTextColor(getResources().getColor(R.color.accentRed));
                delayDetailView.setText(context.getString(R.string.Key_Status_Delayed_Detail_Info, item.getGenzaich(), now));

            }

        } else if (now.equals(context.getString(R.string.Key_Status_Passed))) {
            // 通過済み
            LOG.i("[接近情報]通過済み now : %s", now);
            // From here delay is empty and genzaich is neither empty nor the checkpoint constant;
            // a now equal to the passed text is shown as it is, in orange.
            delayView.setText(now);
            delayView.setTextColor(getResources().getColor(R.color.accentOrange));

        } else if (context.getString(R.string.Key_Status_Passed).equals(item.getGenzaich())) {
            //　通過済み
            delayView.setText(context.getString(R.string.Key_Status_Unknown_Info));
            // When genzaich, rather than now, holds the passed text, the status is the
            // unknown-info text with the usual detail line.
            delayView.setTextColor(getResources().getColor(R.color.primary));
            delayDetailView.setText(context.getString(R.string.Key_Status_Delayed_Detail_Info, item.getGenzaich(), now));

        } else {
            // 通常運行(遅れなし)
            LOG.i("[接近情報]通常運行(遅れなし) Genzaich: %s now: %s", item.getGenzaich(), now);
            // All remaining cases count as normal running without delay.
            delayView.setText(context.getString(R.string.Key_Status_Normal_Train));
            delayView.setTextColor(getResources().getColor(R.color.primary));
            delayDetailView.setText(context.getString(R.string.Key_Status_Delayed_Detail_Info, item.getGenzaich(), now));
        }

        // 出発 時間
        startTimeView.setTime(item.getStartTime());

        // 出発 表示上のバス停名
        String startHyochuName = item.getStartHyochuName();
        if (TextUtils.isEmpty(startHyochuName)) {
            startBusstopNameView.setText(item.getStartBusstopName());

        } else {
            // The display name is appended in parentheses, so stop name A with display name B
            // shows "A (B)".
            startBusstopNameView.setText(item.getStartBusstopName() + " (" + startHyochuName + ")");

        }

        // 出発・到着のGroupの表示制御
        int startVisibility = View.VISIBLE;
        // Start group, detail block and end group share one visibility, and all three are hidden
        // only when both the start stop name and its display name are empty; the end names are not
        // checked.
        if (TextUtils.isEmpty(startHyochuName) && TextUtils.isEmpty(item.getStartBusstopName())) { // 乗車not
            startVisibility = View.GONE;
        }
        startGroup.setVisibility(startVisibility);
        detailLayout.setVisibility(startVisibility);
        endGroup.setVisibility(startVisibility);

        // 到着 時間
        endTimeView.setTime(item.getEndTime());

        // 到着 表示上のバス停名
        String endHyochuName = item.getEndHyochuName();
        if (TextUtils.isEmpty(endHyochuName)) {
            endBusstopNameView.setText(item.getEndBusstopName());

        } else {
            endBusstopNameView.setText(item.getEndBusstopName() + " (" + endHyochuName + ")");

        }

        // 直通・乗換え
        if (transferCountDefaultColors == null) {
            // Captured once, so the defaults are those from the layout before any bind recolours
            // the view.
            transferCountDefaultColors = transferCountView.getTextColors();
            transferCountIndex = detailLayout.indexOfChild(transferCountLayout);
        }
        // A non-zero count shows the formatted count in orange with the double arrow; zero shows
        // the direct text, restores the captured colours and shows the single arrow.
        if (item.getTransferCount() != 0) {
            transferCountView.setText(context.getString(R.string.Key_Unit_Transfer, item.getTransferCount()));
            transferCountView.setTextColor(context.getResources().getColor(R.color.accentOrange));
            arrowImageView.setImageResource(R.drawable.arrow_double);

        } else {
            transferCountView.setText(R.string.Key_Status_Direct);
            transferCountView.setTextColor(transferCountDefaultColors);
            arrowImageView.setImageResource(R.drawable.arrow);
        }

        // The transfer-count block is removed for transfer and detail items; a later bind of a
        // direct item adds it back at its original position.
        if (item.isTransfer() || (item.isDetail())) {
            detailLayout.removeView(transferCountLayout);
        } else if (transferCountLayout.getParent() == null) {
            detailLayout.addView(transferCountLayout, transferCountIndex);
        }

        // かかる時間
        funTimeView.setText(item.getFunTime() + context.getString(R.string.Key_Unit_Minute));

        // 運賃
        String fare = item.getFare();
        // Captured once, before the first bind greys the fare out.
        if (fareDefaultColors == null) {
            fareDefaultColors = fareView.getTextColors();
            fareImageDefaultAlpha = fareImageView.getAlpha();
        }
        // An empty or "0" fare shows "-" with a greyed icon; the else branch restores the
        // original colour and alpha.
        if (TextUtils.isEmpty(fare) || fare.equals("0")) {
            fareView.setText("-");
            fareView.setTextColor(getResources().getColor(R.color.textGray2));
            fareImageView.setAlpha(0.2f);
        } else {
            fareView.setText(fare);
            fareView.setTextColor(fareDefaultColors);
            fareImageView.setAlpha(fareImageDefaultAlpha);
        }

        busNo = item.getBusNo();        // 車両番号
        // busNoView may be absent from a subclass layout and is then left null, so it is checked;
        // busNo is stored either way for copyDetail.
        if (busNoView != null) {
            if (TextUtils.isEmpty(busNo)) {
                busNoView.setVisibility(View.GONE);
            } else {
                busNoView.setVisibility(View.VISIBLE);
                busNoView.setText(busNo);
            }
        }

        // Visibility changes and the removed or re-added transfer block alter the row's size, so a
        // new layout pass is requested.
        requestLayout();
    }

    /**
     * Builds newline-terminated lines from what the views show now: route, via if visible, car
     * number if known, start time and stop, end time and stop, the fare in yen format, then the
     * status.
     */
    public String copyDetail() {
        Context context = getContext();
        StringBuilder sb = new StringBuilder();
        sb.append(routeNameView.getText()).append("\n");
        if (viaView.getVisibility() == View.VISIBLE) {
            sb.append(viaView.getText()).append("\n");
        }
        if (!TextUtils.isEmpty(busNo)) {
            sb.append(getContext().getString(R.string.Key_Copy_Car_Number, busNo)).append("\n");
        }
        sb.append(startTimeView.getText()).append(" ").append(startBusstopNameView.getText()).append("\n");
        sb.append(endTimeView.getText()).append(" ").append(endBusstopNameView.getText()).append("\n");
        sb.append(context.getString(R.string.Key_Unit_Yen, fareView.getText().toString())).append("\n");

        CharSequence delay = delayView.getText();
        // The status line is skipped when it is empty or still the no-data text.
        if (!TextUtils.isEmpty(delay) && !getContext().getString(R.string.Key_Status_NoData).equals(delay)) {
            sb.append(delay).append("\n");
        }
        return sb.toString();
    }

    /**
     * Puts the copyDetail text on the clipboard through ClipboardUtil under the type "busstop" and
     * confirms with a long toast.
     */
    public void copyToClipboard() {
        Context context = getContext();

        String copyStr = copyDetail();  // detail情報コピー

        String type = "busstop";
        ClipboardUtil.setText(context, type, copyStr);

        Toast.makeText(context, context.getString(R.string.Key_ProgressHUD_Msg_Copied), Toast.LENGTH_LONG).show();

    }

    /**
     * Called at the start of each status update in bind so a subclass can style the delay view
     * before its text and colour are set.
     */
    abstract void setDelayLayout(TextView delayView);

}
