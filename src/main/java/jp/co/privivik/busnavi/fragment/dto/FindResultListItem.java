/*
 * Builds the rows shown in a route search result list from web API route and leg objects, copying
 * display fields and choosing Japanese or foreign-language text by a flag. createInstance
 * summarises a whole route: it takes names and codes from the first leg, the arrival names from
 * the last leg, and times, fare and transfer count from the route itself. createTransferInstance
 * builds a row for a single leg and computes its ride minutes from the leg's own times;
 * createDetail reuses it and only changes the row flags. For display, getOperateDrawable maps
 * operateName through getOperateType to a border drawable, and calculateDistance gives the metres
 * from the current location to the first leg's coordinates.
 */
package jp.co.privivik.busnavi.fragment.dto;

import android.location.Location;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.util.Const;
import jp.co.privivik.busnavi.webapi.Info;
import jp.co.privivik.busnavi.webapi.RoutesResponce;

public class FindResultListItem {

    // 乗車：ftei
    // 降車：ttei

    private String desNo;
    private String desName;
    private String via;
    private String delay;
    private String now;
    private String startTime;
    private String startBusstopName;
    private String startHyochuName;
    private String endTime;
    private String endBusstopName;
    private String endHyochuName;
    private int transferCount;
    private String funTime;
    private String fare;
    private String naviType;
    private String jigyoshaCd;
    private String keitoCd;
    private String genzaich;
    private int transferType;
    /**
     * Set only to true by the factories, never cleared; a route row can have both isBus and
     * isTrain true when its legs mix vehicles.
     */
    private boolean isBus;
    private boolean isTrain;
    private boolean isTransfer;
    private boolean isDetail;
    private String operateName;
    private String busNo;
    private String busType;
    /**
     * Null when createInstance gets no location, or when the row comes from createTransferInstance
     * or createDetail, which never set it.
     */
    private Integer distanceFromCurrentLocation;

    /**
     * Set only by createInstance; first and last are the same object for a one-leg route.
     */
    private RoutesResponce.LegJson first;
    private RoutesResponce.LegJson last;
    /**
     * Set only by createTransferInstance and createDetail.
     */
    private RoutesResponce.LegJson leg;
    private List<Info> list_info;
    /**
     * createDetail always stores an empty list here.
     */
    private List<Info> specificAnnounce;



    /**
     * Instances come only from the static factories, which fill every display field.
     */
    private FindResultListItem() {
    }

    /**
     * Delegates to createTransferInstance with a fresh empty announcement list, then clears
     * isTransfer and sets isDetail, so a detail row ends with isTransfer false and isDetail true.
     */
    public static FindResultListItem createDetail(RoutesResponce.LegJson leg, List<Info> info, boolean langIsJapanese) {
        FindResultListItem item = createTransferInstance(leg, info, new ArrayList<>(), langIsJapanese);
        item.setTransfer(false);
        item.setDetail(true);
        return item;
    }


    /**
     * Every value comes from the single leg, including the start and end times, so the row
     * describes one ride rather than the whole route; isTransfer is set first so callers can tell
     * these rows from route summaries.
     */
    public static FindResultListItem createTransferInstance(RoutesResponce.LegJson leg, List<Info> info, List<Info> specificAnnounce, boolean langIsJapanese) {

        FindResultListItem ret = new FindResultListItem();
        ret.setTransfer(true);
        ret.setLeg(leg);
        ret.setList_info(info);
        ret.setSpecificAnnounce(specificAnnounce);
        ret.setJigyoshaCd(leg.getJigyosha_cd());
        ret.setKeitoCd(leg.getKeito_cd());
        ret.setDesNo(leg.getDes_no());
        ret.setNaviType(leg.getNavi_type());
        ret.setDesName(langIsJapanese ? leg.getDes_name() : leg.getDes_name_foreign());
        ret.setVia(langIsJapanese ? leg.getVia_name() : leg.getVia_name_foreign());
        ret.setDelay(leg.getOkure());
        ret.setNow(langIsJapanese ? leg.getNow_here() : leg.getNow_here_foreign());
        ret.setGenzaich(leg.getGenzaich());
        ret.setStartTime(leg.getTime_s());
        ret.setStartBusstopName(langIsJapanese ? leg.getFtei_name() : leg.getFtei_name_foreign());
        ret.setStartHyochuName(langIsJapanese ? leg.getFhyo_name() : leg.getFhyo_name_foreign());
        ret.setEndTime(leg.getTime_e());
        ret.setEndBusstopName(langIsJapanese ? leg.getTtei_name() : leg.getTtei_name_foreign());
        ret.setEndHyochuName(langIsJapanese ? leg.getThyo_name() : leg.getThyo_name_foreign());
        ret.setOperateName(leg.getOperate_name());
        ret.setBusNo(leg.getBus_no());
        ret.setBusType(leg.getBus_type());

        // funTime ends as null when either time is missing and as "--" when either fails to parse.
        // For example, 08:05 to 08:47 gives a difference of 2,520,000 ms, which is 42 minutes and
        // is stored as "42".
        try {
            if (leg.getTime_s() == null || leg.getTime_e() == null) {
                ret.setFunTime(null);
            } else {
                // Times are parsed as "HH:mm" with no date, so an end time earlier than the start
                // time is taken as falling on the next day; a leg that runs past midnight, such as
                // 23:50 to 00:10, gives 20.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.JAPAN);
                Date start = sdf.parse(leg.getTime_s());
                Date end = sdf.parse(leg.getTime_e());
                long diff = end.getTime() - start.getTime();
                if (diff < 0) {
                    // Adds one day, 86,400,000 ms, so the difference becomes the forward gap.
                    diff += 24L * 60 * 60 * 1000;
                }
                ret.setFunTime(String.valueOf(diff / 1000 / 60));
            }
        } catch (ParseException e) {
            ret.setFunTime("--");
        }
        ret.setFare(leg.getFare());


        // 乗り物判定.
        if (TextUtils.isEmpty(leg.getBus_no()) && "1".equals(leg.getData_type()))
            ret.setTrain(true);
        else
            ret.setBus(true);


        return ret;
    }


    /**
     * The route must have at least one bus or train leg, because get(0) and get(size - 1) index
     * the list directly. Start and end times, ride minutes, fare and transfer count are taken from
     * the route rather than from the legs.
     */
    public static FindResultListItem createInstance(RoutesResponce.RouteJson route, List<Info> specificAnnounce, boolean langIsJapanese, Location location) {

        FindResultListItem ret = new FindResultListItem();

        List<RoutesResponce.LegJson> busOrTrainRoutelist = route.getBusOrTrainRoutelist();
        RoutesResponce.LegJson first = busOrTrainRoutelist.get(0);
        RoutesResponce.LegJson last = busOrTrainRoutelist.get(busOrTrainRoutelist.size() - 1);


        ret.setFirst(first);
        ret.setLast(last);

        ret.setJigyoshaCd(first.getJigyosha_cd());
        ret.setKeitoCd(first.getKeito_cd());
        ret.setNaviType(first.getNavi_type());


        ret.setDesNo(first.getDes_no());
        ret.setDesName(langIsJapanese ? first.getDes_name() : first.getDes_name_foreign());
        ret.setVia(langIsJapanese ? first.getVia_name() : first.getVia_name_foreign());
        ret.setDelay(first.getOkure());
        ret.setNow(langIsJapanese ? first.getNow_here() : first.getNow_here_foreign());
        ret.setGenzaich(first.getGenzaich());
        // The start stop and end stop names come from the first and last legs, but the times come
        // from the route, so the row spans the whole trip.
        ret.setStartTime(route.getTime_s());
        ret.setStartBusstopName(langIsJapanese ? first.getFtei_name() : first.getFtei_name_foreign());
        ret.setStartHyochuName(langIsJapanese ? first.getFhyo_name() : first.getFhyo_name_foreign());
        ret.setEndTime(route.getTime_e());
        ret.setEndBusstopName(langIsJapanese ? last.getTtei_name() : last.getTtei_name_foreign());
        ret.setEndHyochuName(langIsJapanese ? last.getThyo_name() : last.getThyo_name_foreign());
        ret.setTransferCount(route.getNorikaecnt());
        ret.setFunTime(route.getFun());
        ret.setFare(route.getFare());

        ret.setList_info(route.getList_info());
        ret.setSpecificAnnounce(specificAnnounce);

        ret.setOperateName(first.getOperate_name());
        ret.setBusNo(first.getBus_no());
        ret.setBusType(first.getBus_type());


        // 乗り物判定
        for (RoutesResponce.LegJson leg : busOrTrainRoutelist) {
            if ("1".equals(leg.getData_type()))
                ret.setTrain(true);
            else
                ret.setBus(true);
        }

        // Measured to the first leg's flat and flon values, so the distance is to where the trip
        // begins.
        ret.setDistanceFromCurrentLocation(calculateDistance(location, first.getFlat(), first.getFlon()));

        return ret;
    }

    public String getDesNo() {
        return desNo;
    }

    public void setDesNo(String desNo) {
        this.desNo = desNo;
    }

    public String getDesName() {
        return desName;
    }

    public void setDesName(String desName) {
        this.desName = desName;
    }

    public String getVia() {
        return via;
    }

    public void setVia(String via) {
        this.via = via;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartBusstopName() {
        return startBusstopName;
    }

    public void setStartBusstopName(String startBusstopName) {
        this.startBusstopName = startBusstopName;
    }

    public String getStartHyochuName() {
        return startHyochuName;
    }

    public void setStartHyochuName(String startHyochuName) {
        this.startHyochuName = startHyochuName;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndBusstopName() {
        return endBusstopName;
    }

    public void setEndBusstopName(String endBusstopName) {
        this.endBusstopName = endBusstopName;
    }

    public String getEndHyochuName() {
        return endHyochuName;
    }

    public void setEndHyochuName(String endHyochuName) {
        this.endHyochuName = endHyochuName;
    }

    public int getTransferCount() {
        return transferCount;
    }

    public void setTransferCount(int transferCount) {
        this.transferCount = transferCount;
    }

    public String getFunTime() {
        return funTime;
    }

    public void setFunTime(String funTIme) {
        this.funTime = funTIme;
    }

    public String getFare() {
        return fare;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public int getTransferType() {
        return transferType;
    }

    public void setTransferType(int transferType) {
        this.transferType = transferType;
    }

    public String getNow() {
        return now;
    }

    public void setNow(String now) {
        this.now = now;
    }

    public boolean isTrain() {
        return isTrain;
    }

    public void setTrain(boolean train) {
        isTrain = train;
    }

    public boolean isBus() {
        return isBus;
    }

    public void setBus(boolean bus) {
        isBus = bus;
    }

    public RoutesResponce.LegJson getFirst() {
        return first;
    }

    public void setFirst(RoutesResponce.LegJson first) {
        this.first = first;
    }

    public RoutesResponce.LegJson getLast() {
        return last;
    }

    public void setLast(RoutesResponce.LegJson last) {
        this.last = last;
    }

    public RoutesResponce.LegJson getLeg() {
        return leg;
    }

    public void setLeg(RoutesResponce.LegJson leg) {
        this.leg = leg;
    }

    public String getNaviType() {
        return naviType;
    }

    public void setNaviType(String naviType) {
        this.naviType = naviType;
    }

    public String getJigyoshaCd() {
        return jigyoshaCd;
    }

    public void setJigyoshaCd(String jigyoshaCd) {
        this.jigyoshaCd = jigyoshaCd;
    }

    public String getKeitoCd() {
        return keitoCd;
    }

    public void setKeitoCd(String keitoCd) {
        this.keitoCd = keitoCd;
    }

    public boolean isTransfer() {
        return isTransfer;
    }

    public void setTransfer(boolean transfer) {
        isTransfer = transfer;
    }

    public boolean isDetail() {
        return isDetail;
    }

    public void setDetail(boolean detail) {
        isDetail = detail;
    }

    public String getGenzaich() {
        return genzaich;
    }

    public void setGenzaich(String genzaich) {
        this.genzaich = genzaich;
    }

    public List<Info> getList_info() {
        return list_info;
    }

    public void setList_info(List<Info> list_info) {
        this.list_info = list_info;
    }

    public List<Info> getSpecificAnnounce() {
        return specificAnnounce;
    }

    public void setSpecificAnnounce(List<Info> specificAnnounce) {
        this.specificAnnounce = specificAnnounce;
    }

    public String getOperateName() {
        return operateName;
    }

    public void setOperateName(String operateName) {
        this.operateName = operateName;
    }

    public String getBusNo() {
        return busNo;
    }

    public void setBusNo(String busNo) {
        this.busNo = busNo;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public Integer getDistanceFromCurrentLocation() {
        return distanceFromCurrentLocation;
    }

    public void setDistanceFromCurrentLocation(Integer distanceFromCurrentLocation) {
        this.distanceFromCurrentLocation = distanceFromCurrentLocation;
    }

    /**
     * Checks operateName against each type's name in this fixed order and returns the first match,
     * falling back to NORMAL. operateName must be non-null, because equals is called on it.
     */
    public Const.OPERATION_TYPE getOperateType() {

        if (operateName.equals(Const.OPERATION_TYPE.HIGHWAY.getName())) {
            return Const.OPERATION_TYPE.HIGHWAY;
        } else if (operateName.equals(Const.OPERATION_TYPE.URBAN_HIGHWAY.getName())) {
            return Const.OPERATION_TYPE.URBAN_HIGHWAY;
        } else if (operateName.equals(Const.OPERATION_TYPE.RAPID.getName())) {
            return Const.OPERATION_TYPE.RAPID;
        } else if (operateName.equals(Const.OPERATION_TYPE.SPECIAL_RAPID.getName())) {
            return Const.OPERATION_TYPE.SPECIAL_RAPID;
        } else if (operateName.equals(Const.OPERATION_TYPE.TRAIN_EXPRESS.getName()) && isTrain) {
            return Const.OPERATION_TYPE.TRAIN_EXPRESS;
        } else if (operateName.equals(Const.OPERATION_TYPE.EXPRESS.getName())) {
            return Const.OPERATION_TYPE.EXPRESS;
        } else if (operateName.equals(Const.OPERATION_TYPE.LIMITED_EXPRESS.getName())) {
            return Const.OPERATION_TYPE.LIMITED_EXPRESS;
        } else if (operateName.equals(Const.OPERATION_TYPE.DIRECT.getName())) {
            return Const.OPERATION_TYPE.DIRECT;
        } else {
            return Const.OPERATION_TYPE.NORMAL;
        }
    }


    /**
     * HIGHWAY and TRAIN_EXPRESS get the green border, the six faster service types get red, and
     * NORMAL or anything else gets light blue.
     */
    public int getOperateDrawable() {

        switch (getOperateType()) {
            case HIGHWAY:
            case TRAIN_EXPRESS:
                return R.drawable.border_green;
            case EXPRESS:
            case LIMITED_EXPRESS:
            case RAPID:
            case SPECIAL_RAPID:
            case URBAN_HIGHWAY:
            case DIRECT:
                return R.drawable.border_red;
            case NORMAL:
            default:
                return R.drawable.border_light_blue;
        }

    }

    /**
     * Returns the straight-line distance in whole metres, or null when there is no location fix.
     * For example, a distance of 123.6 m rounds to 124.
     */
    public static Integer calculateDistance(Location location, double lat, double lng) {
        if (location == null)
            return null;

        // distanceBetween writes the distance to index 0 and can also write the initial and final
        // bearings, so the array is sized for all three.
        float[] results = new float[3];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), lat, lng, results);

        return Math.round(results[0]);

    }
}
