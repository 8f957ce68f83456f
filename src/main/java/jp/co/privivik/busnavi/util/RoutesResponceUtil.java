package jp.co.privivik.busnavi.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.webapi.Info;

/**
 * Notices of a route search: those shared by every route or leg, and each one's own.
 */
public class RoutesResponceUtil {
    /**
     * The notices that every item carries; none when there are no items.
     */
    public static List<Info> getCommonAnnounce(List<? extends Info.InfoList> items) {
        List<Info> common = new ArrayList<>();
        if (items == null || items.isEmpty() || items.get(0).getListInfo() == null) {
            return common;
        }
        for (Info info : items.get(0).getListInfo()) {
            boolean inAll = true;
            for (Info.InfoList item : items) {
                if (item.getListInfo() == null || !item.getListInfo().contains(info)) {
                    inAll = false;
                    break;
                }
            }
            if (inAll && !common.contains(info)) {
                common.add(info);
            }
        }
        return common;
    }

    /**
     * The item's own notices, less the common ones.
     */
    public static List<Info> getSpecificAnnounce(List<Info> common, List<Info> own) {
        List<Info> specific = new ArrayList<>();
        if (own != null) {
            for (Info info : own) {
                if (common == null || !common.contains(info)) {
                    specific.add(info);
                }
            }
        }
        return specific;
    }

    /**
     * One common notice: its text, and its link when it has one.
     */
    public static View getCommonAnnounceInfoView(final Context context, final Info info) {
        View view = View.inflate(context, R.layout.item_common_announce_content, null);
        ((TextView) view.findViewById(R.id.announce_text)).setText(info.getInfo_cont());
        View link = view.findViewById(R.id.announce_link);
        if (TextUtils.isEmpty(info.getInfo_link())) {
            link.setVisibility(View.GONE);
        } else {
            view.setOnClickListener(v -> ExAppUseUtil.openUrlIntent(context, info.getInfo_link()));
        }
        return view;
    }
}
