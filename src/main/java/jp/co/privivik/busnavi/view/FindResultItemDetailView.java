/*
 * Shows one route-search result as a card and lets a long press copy a text summary of it to the
 * clipboard. The constructor inflates the layout into this view, caches its child views and
 * records default colours, alpha and the transfer row's position. bind then sets every visible
 * field from a FindResultListItem, resetting visibility and colours each time so a reused view
 * shows no leftovers. copyDetail builds its text from the views' current contents and from busNo,
 * so it reflects the last bind, and the gesture detector used for the long press is assigned only
 * in bind.
 */
package jp.co.privivik.busnavi.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.fragment.dto.FindResultListItem;
import jp.co.privivik.busnavi.util.ClipboardUtil;
import jp.co.privivik.busnavi.util.LOG;

public class FindResultItemDetailView extends LinearLayout {
	
	/**
	 * Compared with getGenzaich(); when delay is empty, this value is handled like an empty
	 * location and yields the pass-checkpoint message.
	 */
	private static final String GENZAICHI_OVER_CHECK_POINT = "まもなく到着";
	ImageView busImageView;
	ImageView busSlopeImageView;
	LinearLayout routeInfoLayout;
	TextView desNoView;
	TextView operateNameView;
	TextView routeNameView;
	TextView viaView;
	TextView busNoView;
	TextView delayView;
	TextView delayDetailView;
	TimeView startTimeView;
	TextView startBusstopNameView;
	TimeView endTimeView;
	TextView endBusstopNameView;
	TextView transferCountView;
	ImageView arrowImageView;
	TextView funTimeView;
	ImageView funTimeImageView;
	TextView fareView;
	ImageView fareImageView;
	LinearLayout detailLayout;
	LinearLayout transferCountLayout;
	View startGroup;
	View endGroup;
	LinearLayout viaBusNoContainer;
	GestureDetector gd;
	private String busNo;
	/**
	 * The next three fields hold the inflated layout's own styling, so bind can restore it after
	 * greying or recolouring a previous item.
	 */
	private final ColorStateList transferCountDefaultColor;
	private final ColorStateList fareDefaultColor;
	private final float fareImageDefaultAlpha;
	/**
	 * Position of transferCountLayout inside detailLayout, used to put the row back in the same
	 * place after bind has removed it.
	 */
	private final int transferCountIndex;
			
	/**
	 * With attachToRoot set to true, the layout's views become children of this view; each
	 * findViewById cast must match the view type declared in item_fragment_findresult.
	 */
	public FindResultItemDetailView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_fragment_findresult, this, true);
		busImageView = (ImageView) findViewById(R.id.busImageView);
		busSlopeImageView = (ImageView) findViewById(R.id.busSlopeImageView);
		routeInfoLayout = (LinearLayout) findViewById(R.id.routeInfoLayout);
		desNoView = (TextView) findViewById(R.id.desNoView);
		operateNameView = (TextView) findViewById(R.id.operateNameView);
		routeNameView = (TextView) findViewById(R.id.routeNameView);
		viaView = (TextView) findViewById(R.id.viaView);
		busNoView = (TextView) findViewById(R.id.busNoView);
		delayView = (TextView) findViewById(R.id.delayView);
		delayDetailView = (TextView) findViewById(R.id.delayDetailView);
		startTimeView = (TimeView) findViewById(R.id.startTimeView);
		startBusstopNameView = (TextView) findViewById(R.id.startBusstopNameView);
		endTimeView = (TimeView) findViewById(R.id.endTimeView);
		endBusstopNameView = (TextView) findViewById(R.id.endBusstopNameView);
		transferCountView = (TextView) findViewById(R.id.transferCountView);
		arrowImageView = (ImageView) findViewById(R.id.arrowImageView);
		funTimeView = (TextView) findViewById(R.id.funTimeView);
		funTimeImageView = (ImageView) findViewById(R.id.funTimeImageView);
		fareView = (TextView) findViewById(R.id.fareView);
		fareImageView = (ImageView) findViewById(R.id.fareImageView);
		detailLayout = (LinearLayout) findViewById(R.id.detailLayout);
		transferCountLayout = (LinearLayout) findViewById(R.id.transferCountLayout);
		startGroup = findViewById(R.id.startGroup);
		endGroup = findViewById(R.id.endGroup);
		viaBusNoContainer=(LinearLayout) findViewById(R.id.viaBusNoContainer);
		// The defaults are read here, before any bind can change them.
		transferCountDefaultColor = transferCountView.getTextColors();
		fareDefaultColor = fareView.getTextColors();
		fareImageDefaultAlpha = fareImageView.getAlpha();
		transferCountIndex = detailLayout.indexOfChild(transferCountLayout);
	}
	
	/**
	 * A null item returns at once and leaves the previous content on screen.
	 */
	public void bind(FindResultListItem data) {
		
		if (data == null) {
			return;
		}
		
		Context context = this.getContext();
		
		//アイコン表示
		int transferCount = data.getTransferCount();
		// The branch order matters: a direct (zero-transfer) trip takes the first two branches,
		// and the rest handle transfers. For example, train true, bus false, two transfers falls
		// through to the train-train icon. If neither isTrain nor isBus holds, the icon and
		// description stay as the last bind left them.
		if(data.isTrain() && transferCount == 0) {
			//鉄道のみ
			busImageView.setImageResource(R.drawable.ic_train);
			busImageView.setContentDescription(getResources().getString(R.string.Talkback_Electric_Train));
		}else if(data.isBus() && transferCount == 0) {
			//バスのみ
			busImageView.setImageResource(R.drawable.ic_bus);
			busImageView.setContentDescription(getResources().getString(R.string.Talkback_Bus));
		}else if(data.isTrain() && data.isBus()) {
			//鉄道->バス
			busImageView.setImageResource(R.drawable.ic_bus_train);
			busImageView.setContentDescription(getResources().getString(R.string.Talkback_Train_And_Bus));
		}else if(data.isTrain() && !data.isBus()) {
			//鉄道->鉄道
			busImageView.setImageResource(R.drawable.ic_train_train);
			busImageView.setContentDescription(getResources().getString(R.string.Talkback_Train_Transfer));			
		}else if(!data.isTrain() && data.isBus()) {
			//バス->バス
			busImageView.setImageResource(R.drawable.ic_bus_bus);
			busImageView.setContentDescription(getResources().getString(R.string.Talkback_Bus_Transfer));
		}
		
		//急勾配アイコン表示
		if ("1".equals(data.getBusType())) {
			busSlopeImageView.setVisibility(View.VISIBLE);
		} else {
			busSlopeImageView.setVisibility(View.GONE);
		}
		
		//系統番号、運行会社名表示
		routeInfoLayout.setVisibility(View.GONE);
		desNoView.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(data.getDesNo())) {
			routeInfoLayout.setVisibility(View.VISIBLE);
			desNoView.setVisibility(View.VISIBLE);
			desNoView.setText(data.getDesNo());
		}
		operateNameView.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(data.getOperateName())) {
			routeInfoLayout.setVisibility(View.VISIBLE);
			// getOperateDrawable() is used as a drawable resource id for the operator label's
			// background.
			Drawable drawable = ResourcesCompat.getDrawable(getResources(), data.getOperateDrawable(), null);
			operateNameView.setBackground(drawable);
			operateNameView.setVisibility(View.VISIBLE);
			operateNameView.setText(data.getOperateName());
		}
		
		//系統名
		routeNameView.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(data.getDesName())) {
		    routeNameView.setVisibility(View.VISIBLE);
			routeNameView.setText(data.getDesName());
		}
		
		//経由
		String via = data.getVia();
		if (TextUtils.isEmpty(via)) {
			viaView.setVisibility(View.GONE);
		} else {
			viaView.setVisibility(View.VISIBLE);
			viaView.setText(via);
		}
		String naviType = data.getNaviType();
		String now = data.getNow();
		
		LOG.i("naviType: %s now: %s", naviType, now);
		
		// Cleared first, because several status branches below never set the detail line.
		delayDetailView.setText(""); //遅れ詳細
		// The status branches are checked in order. naviType "0" means no position data, so the
		// text is NoData in grey; train-only and train-related trips then replace it with a
		// service-info text. Bus-only trips keep NoData.
		if ("0".equals(naviType)) {
			LOG.i("[接近情報]現在地情報無し naviType: %s", naviType);
			delayView.setText(R.string.Key_Status_NoData); //遅れ情報
			delayView.setTextColor(getResources().getColor(R.color.textGray2));

			//便運行情報
			if(data.isTrain() && transferCount == 0) {
				//鉄道のみ
				delayView.setText(R.string.Key_Status_Info_Train);
			}else if(data.isTrain() && data.isBus()) {
				//鉄道->バス
				delayView.setText(R.string.Key_Status_Info_Bus_Train);
			}else if(data.isTrain() && !data.isBus()) {
				//鉄道->鉄道
				delayView.setText(R.string.Key_Status_Info_Train_Train);
			}
		} else if (TextUtils.isEmpty(now)) {//始発前などnowデータが無い
			LOG.i("[接近情報]始発前 now: %s", now);
			// Before the first departure there is no now value; genzaich is shown on its own if
			// present.
			if(TextUtils.isEmpty(data.getGenzaich())) {
				delayView.setText(R.string.Key_Status_NoData); //遅れ情報
			}else {
				delayView.setText(data.getGenzaich()); //遅れ情報
			}
			delayView.setTextColor(getResources().getColor(R.color.textGray2));
	    } else if (TextUtils.isEmpty(data.getDelay()) && 
	    		(TextUtils.isEmpty(data.getGenzaich()) || GENZAICHI_OVER_CHECK_POINT.equals(data.getGenzaich()))) {
	    	
	    	//通過地点(「遅れ」が無くGenzaichに値が無いか「まもなく到着」の場合)
		    //上でnowが空でないことをチェックしているので、ここでもnowは空でない前提
			delayView.setText(context.getString(R.string.Key_Status_Pass_Checkpoint, data.getGenzaich(), now));
			// The pass-checkpoint format gets genzaich, which may be empty here, and now, which is
			// non-empty because the earlier branch caught an empty now.
			delayView.setTextColor(getResources().getColor(R.color.primary));
	    } else if (!TextUtils.isEmpty(data.getDelay())){//通常運行or遅れありのみ
	    	// delay and genzaich are matched against localised string resources, so the item's
	    	// values must equal those resource strings exactly for a special case to be chosen;
	    	// any other delay text is shown as a delay amount.
	    	if(data.getDelay().equals(context.getString(R.string.Key_Status_On_Schedule))){
				//遅れ情報表示(便ごと)
				LOG.i("[接近情報]通常運行(ほぼ定刻) Genzaich: %s now: %s", data.getGenzaich(), now);
				delayView.setText(context.getString(R.string.Key_Status_Normal_Train)); //遅れ情報
				delayView.setTextColor(getResources().getColor(R.color.primary));
				delayDetailView.setText(context.getString(R.string.Key_Status_Normal_Detail, data.getGenzaich(), now));
			}else if(data.getDelay().equals(context.getString(R.string.Key_Status_NoData)) && 
					context.getString(R.string.Key_Status_Genzaichi_No_Service).equals(data.getGenzaich())){
				//運休
				delayView.setText(context.getString(R.string.Key_Status_No_Service)); //遅れ情報
				delayView.setTextColor(getResources().getColor(R.color.accentOrange));
				delayDetailView.setText(context.getString(R.string.Key_Status_NotRide, now));
			}else if(data.getDelay().equals(context.getString(R.string.Key_Status_NoData)) && 
					context.getString(R.string.Key_Status_Genzaichi_Service_Suspended).equals(data.getGenzaich())){
				//運行中止
				delayView.setText(context.getString(R.string.Key_Status_Service_Suspended)); //遅れ情報
				delayView.setTextColor(getResources().getColor(R.color.accentOrange));
				delayDetailView.setText(context.getString(R.string.Key_Status_NotRide, now));
			}else if(data.getDelay().equals(context.getString(R.string.Key_Status_NoData)) && 
					context.getString(R.string.Key_Status_Genzaichi_Service_Delay).equals(data.getGenzaich())){
				//運行情報(遅れ)
				delayView.setText(context.getString(R.string.Key_Status_Service_Delay)); //遅れ情報
				delayView.setTextColor(getResources().getColor(R.color.accentRed));
				delayDetailView.setText(now);
			}else {
				//遅れ情報
				LOG.i("[接近情報]遅れあり now : %s okure(delay) : %s", now, data.getDelay());
				delayView.setText(context.getString(R.string.Key_Status_Delayed_Info, data.getDelay())); //遅れ情報
				delayView.setTextColor(getResources().getColor(R.color.accentRed));
				delayDetailView.setText(context.getString(R.string.Key_Status_Delayed_Detail_Info, data.getGenzaich(), now));
			}
	    } else if (now.equals(context.getString(R.string.Key_Status_Passed))) {
	    	//運行終了。すべて通過済み
	    	LOG.i("[接近情報]通過済み now : %s", now);
	    	// Reached only with an empty delay and a genzaich that is non-empty and not
	    	// GENZAICHI_OVER_CHECK_POINT; now is non-empty here, so equals runs on a real string.
	    	delayView.setText(now);
			delayView.setTextColor(getResources().getColor(R.color.accentOrange));
	    } else if (context.getString(R.string.Key_Status_Passed).equals(data.getGenzaich())){
				//遅れなし、通過済みの場合
				delayView.setText(context.getString(R.string.Key_Status_Unknown_Info)); //遅れ情報
				delayView.setTextColor(getResources().getColor(R.color.primary));
				delayDetailView.setText(context.getString(R.string.Key_Status_Delayed_Detail_Info, data.getGenzaich(), now));
	    }else {
			//遅れなし
			LOG.i("[接近情報]通常運行(遅れなし) Genzaich: %s now: %s", data.getGenzaich(), now);
			delayView.setText(context.getString(R.string.Key_Status_Normal_Train)); //遅れ情報
			delayView.setTextColor(getResources().getColor(R.color.primary));
			delayDetailView.setText(context.getString(R.string.Key_Status_Delayed_Detail_Info, data.getGenzaich(), now));
		}
		
		// The stop name gets the hyochu name in parentheses when one exists, for example a stop
		// name with "(2)" appended.
		startTimeView.setTime(data.getStartTime());
		String startHyochuName = data.getStartHyochuName();
		if(TextUtils.isEmpty(startHyochuName)) {
			startBusstopNameView.setText(data.getStartBusstopName());
		}else {
			startBusstopNameView.setText(data.getStartBusstopName() + " (" + startHyochuName + ")");
		}
		
		//出発バス停名が無い場合は出発・詳細・到着を非表示
		int visibility = 0;
		if(TextUtils.isEmpty(startHyochuName) && TextUtils.isEmpty(data.getStartBusstopName())) {
			visibility = View.GONE;
		}
		startGroup.setVisibility(visibility);
		detailLayout.setVisibility(visibility);
		endGroup.setVisibility(visibility);
		
		endTimeView.setTime(data.getEndTime());
		String endHyochuName = data.getEndHyochuName();
		if(TextUtils.isEmpty(endHyochuName)) {
			endBusstopNameView.setText(data.getEndBusstopName());
		}else {
			endBusstopNameView.setText(data.getEndBusstopName() + " (" + endHyochuName + ")");
		}
		
		// A non-zero count shows the transfer unit text in orange with a double arrow; zero shows
		// the direct label and restores the cached default colour.
		if (data.getTransferCount() != 0) {
			transferCountView.setText(context.getString(R.string.Key_Unit_Transfer, data.getTransferCount())); // "n回乗換え"
			transferCountView.setTextColor(context.getResources().getColor(R.color.accentOrange));
			arrowImageView.setImageResource(R.drawable.arrow_double);
	    } else {
			transferCountView.setText(R.string.Key_Status_Direct); // "直通";
			transferCountView.setTextColor(transferCountDefaultColor);
			arrowImageView.setImageResource(R.drawable.arrow);	    	
	    }
		
		// The transfer count row is removed for transfer and detail items; a later bind with
		// other data adds it back at its original position.
		if (data.isTransfer() || data.isDetail()) {
			// removeView detaches the row and leaves its parent null. The getParent() check
			// re-adds it only when it is missing, so it is never added twice.
			detailLayout.removeView(transferCountLayout);
		} else if (transferCountLayout.getParent() == null) {
			detailLayout.addView(transferCountLayout, transferCountIndex);
		}
		// funTime is joined directly to the minute unit, so 25 becomes "25" followed by that unit
		// text.
		funTimeView.setText(data.getFunTime() + context.getString(R.string.Key_Unit_Minute)); // "n分"
		
		//運賃
		String fare = data.getFare();
		// A missing fare or "0" shows a greyed "-" and a faded icon. The else branch restores the
		// original colour and alpha.
		if(TextUtils.isEmpty(fare) || fare.equals("0")) {
			// An empty fare or "0" shows "-" in grey with the icon faded to 0.2 alpha. The else
			// branch restores the cached colour and alpha, since this view may have been greyed by
			// an earlier bind.
			fareView.setText("-"); //'-'もtextgray2,alpha対応
			fareView.setTextColor(getResources().getColor(R.color.textGray2));
			fareImageView.setAlpha(0.2f);
		}else {
			fareView.setText(fare); //運賃
			fareView.setTextColor(fareDefaultColor);
			fareImageView.setAlpha(fareImageDefaultAlpha);
		}
		
		
		// Kept in a field because copyDetail adds the car number from this value, not from
		// busNoView.
		busNo=data.getBusNo();
		//車両番号表示
		if (busNoView != null) {
			if(TextUtils.isEmpty(busNo)) {
				busNoView.setVisibility(GONE);
			}else {
				busNoView.setVisibility(VISIBLE);
				busNoView.setText(busNo);
			}
		}
		
		//折り返しで高さが変わるのでレイアウトを再計算させる
		this.requestLayout();
		
		// A new detector is made on each bind, replacing the previous one; a long press anywhere
		// on the card copies the summary.
		gd = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener() {
		    @Override
		    public void onLongPress(final MotionEvent e) {
		        super.onLongPress(e);
		        copyToClipboard();
		    }
		});
		// If via and car number are both gone, the shared row is hidden. If only via is gone, it
		// becomes INVISIBLE so it keeps its space and the car number stays in place. copyDetail
		// skips an INVISIBLE via, because it checks for VISIBLE.
		viaBusNoContainer.setVisibility(VISIBLE);
		if (viaView.getVisibility() == GONE && busNoView.getVisibility() == GONE) {
			viaBusNoContainer.setVisibility(GONE);
		} else if (viaView.getVisibility() == GONE) {
			viaView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The summary has one line per part: route name, via if visible, car number if set, start time
	 * and stop, end time and stop, and fare. The status text follows unless it is empty or the
	 * NoData string. A missing fare appears as "-" inside the yen format.
	 */
	public String copyDetail() {
		StringBuilder sbClipboard = new StringBuilder();
		Context context = getContext();
		sbClipboard.append(routeNameView.getText()).append("\n");
		if (viaView.getVisibility() == View.VISIBLE) {
			sbClipboard.append(viaView.getText()).append("\n");
		}
		if(!TextUtils.isEmpty(busNo)){
			sbClipboard.append(getContext().getString(R.string.Key_Copy_Car_Number,busNo)).append("\n");
		}
		
		sbClipboard.append(startTimeView.getText()).append(" ").append(startBusstopNameView.getText()).append("\n");
		sbClipboard.append(endTimeView.getText()).append(" ").append(endBusstopNameView.getText()).append("\n");
		
		sbClipboard
				.append(context.getString(R.string.Key_Unit_Yen, fareView.getText().toString()))
				.append("\n");
		
		CharSequence description = delayView.getText();
		
		// Only delayView is included; the delay detail line is never copied.
		if (!TextUtils.isEmpty(description)  && !(getContext().getString(R.string.Key_Status_NoData).equals(description))) {
			sbClipboard.append(description).append("\n");
		}
		return sbClipboard.toString();
	}
	
	public void copyToClipboard() {
		Context context = getContext();
		// Puts the summary on the clipboard with the label "busstop", then shows a long toast to
		// confirm the copy.
		ClipboardUtil.setText(context, "busstop", copyDetail());
		Toast.makeText(context, context.getString(R.string.Key_ProgressHUD_Msg_Copied), Toast.LENGTH_LONG).show();
	}
	
    /**
     * Every event is passed to the gesture detector for long-press detection, but super's result
     * is returned, so touches still reach the child views. gd is set only by bind.
     */
    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean b = super.onInterceptTouchEvent(ev);
        gd.onTouchEvent(ev); //add gesture detector
        return b;
    }
	
}
