/*
 * Holds a route-search answer as plain objects that Gson fills by field name: a response code, a
 * time string and a list of RouteJson, each route carrying its legs as LegJson and its notices as
 * Info. RouteJson and LegJson also implement Parcelable, so Android can write them into a Parcel
 * and rebuild them from it. Both rely on the two static helpers here, which put one leading byte
 * before a list to record whether it is null. Each Parcel constructor must read fields in exactly
 * the order its writeToParcel writes them, because a Parcel carries no field names. LegJson can
 * also be turned to and from a JSON string on its own, and it builds a joined key from its trip
 * fields.
 */
package jp.co.privivik.busnavi.webapi;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Routesレスポンス.
 */
public class RoutesResponce implements Serializable {

    /**
     * Writes a one-byte presence flag before the list so that readList can tell null from empty. A
     * null list writes only the byte 0; any other list writes 1 followed by what Parcel.writeList
     * writes for its elements. The raw List parameter accepts the routelist of LegJson and the
     * list_info of Info alike.
     */
    static void writeListToParcel(final Parcel parcel, final List list) {
        if (list == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeList(list);
        }
    }

    /**
     * Counterpart of writeListToParcel, and it must be called at the same point in the read
     * sequence where the writer was called. It consumes the flag byte first. Only when that byte
     * is 1 does it create a new ArrayList and fill it through Parcel.readList, using the given
     * class loader to rebuild the elements. Any other flag value, including the 0 written for
     * null, returns null without reading further. A list written as null therefore comes back null
     * rather than empty. T is not checked at run time, so the caller's target field decides what
     * the elements are taken to be.
     */
    static <T> ArrayList<T> readList(final Parcel parcel, final ClassLoader classLoader) {
        ArrayList<T> ret = null;
        if (parcel.readByte() == 1) {
            ret = new ArrayList<>();
            parcel.readList(ret, classLoader);
        }

        return ret;
    }

    /**
     * Numeric code Gson reads from the JSON key response; SearchlistResponse keeps its own
     * response as a String instead.
     */
    private int response;

    private String time;

    /**
     * Routes of the answer; Gson leaves absent fields at their default, so this stays null when
     * the JSON has no list key.
     */
    private List<RouteJson> list;

    public int getResponse() {
        return response;
    }

    public void setResponse(final int response) {
        this.response = response;
    }

    public String getTime() {
        return time;
    }

    public void setTime(final String time) {
        this.time = time;
    }

    public List<RouteJson> getList() {
        return list;
    }

    public void setList(final List<RouteJson> list) {
        this.list = list;
    }

    public static void dump(final RoutesResponce which){
    }

    /**
     * 経路.
     */
    public static class RouteJson implements Parcelable, Serializable, Info.InfoList {

        /**
         * First value in this class's Parcel layout. The fields follow in declaration order, with
         * norikaecnt written as an int and the two lists written through the flag-byte helpers.
         */
        private String no;

        /**
         * 出発時間.
         */
        private String time_s;

        /**
         * 到着時間.
         */
        private String time_e;

        /**
         * Read as text from the JSON key fun and carried through the Parcel between time_e and
         * norikaecnt; no method here interprets it.
         */
        private String fun;

        /**
         * 乗換.
         */
        private int norikaecnt;

        /**
         * 運賃.
         */
        private String fare;

        /**
         * 路線.
         */
        private List<LegJson> routelist;

        /**
         * お知らせ.
         */
        private List<Info> list_info;

        /**
         * Builds a new list of the legs whose data_type is anything but the string "3", keeping
         * their order and leaving routelist itself untouched. A leg with a null data_type is kept,
         * because the constant is the receiver of equals. Example: legs with data_type "1", "3"
         * and "2" give a list of the first and third legs. routelist must be set before this is
         * called, since the loop iterates it without a null check.
         */
        public List<LegJson> getBusOrTrainRoutelist() {
            List<LegJson> ret = Lists.newArrayList();
            for (LegJson a: getRoutelist()) {
                if (!"3".equals(a.getData_type())) {
                    ret.add(a);
                }
            }
            return ret;
        }
        public String getNo() {
            return no;
        }

        public void setNo(final String no) {
            this.no = no;
        }

        public String getTime_s() {
            return time_s;
        }

        public void setTime_s(final String time_s) {
            this.time_s = time_s;
        }

        public String getTime_e() {
            return time_e;
        }

        public void setTime_e(final String time_e) {
            this.time_e = time_e;
        }

        public String getFun() {
            return fun;
        }

        public void setFun(final String fun) {
            this.fun = fun;
        }

        public int getNorikaecnt() {
            return norikaecnt;
        }

        public void setNorikaecnt(final int norikaecnt) {
            this.norikaecnt = norikaecnt;
        }

        public String getFare() {
            return fare;
        }

        public void setFare(final String fare) {
            this.fare = fare;
        }

        public List<LegJson> getRoutelist() {
            return routelist;
        }

        public void setRoutelist(final List<LegJson> routelist) {
            this.routelist = routelist;
        }

        /**
         * Satisfies Info.InfoList by returning the very list object held in list_info, so
         * interface callers and getList_info callers share one list, which may be null.
         */
        @Override

        public List<Info> getListInfo() {
            return getList_info();
        }

        public List<Info> getList_info() {
            return list_info;
        }

        public void setList_info(final List<Info> list_info) {
            this.list_info = list_info;
        }

        /**
         * Rebuilds a route in the order writeToParcel writes it: five strings and one int, then
         * routelist, then list_info. Each list is read through readList with its element type's
         * class loader. Adding or reordering a field means changing both methods together;
         * otherwise later reads take bytes meant for another field.
         */
        protected RouteJson(Parcel in) {
            no = in.readString();
            time_s = in.readString();
            time_e = in.readString();
            fun = in.readString();
            norikaecnt = in.readInt();
            fare = in.readString();
            // routelist comes before list_info because it is written first, and each readList call
            // consumes its own flag byte.
            routelist = readList(in, LegJson.class.getClassLoader());
            list_info = readList(in, Info.class.getClassLoader());
        }

        /**
         * flags is not used. Each list element is handed to Parcel.writeList, so its type must be
         * one a Parcel can write, as LegJson is by being Parcelable.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(no);
            dest.writeString(time_s);
            dest.writeString(time_e);
            dest.writeString(fun);
            dest.writeInt(norikaecnt);
            dest.writeString(fare);
            writeListToParcel(dest, routelist);
            writeListToParcel(dest, list_info);
        }

        /**
         * No file descriptors are written, so the content flag is 0.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android's Parcelable machinery, including Parcel.readList, finds this public static
         * field by name to rebuild RouteJson objects. newArray only allocates an array of nulls of
         * the requested size.
         */
        public static final Parcelable.Creator<RouteJson> CREATOR = new Parcelable.Creator<RouteJson>() {
            @Override
            public RouteJson createFromParcel(Parcel in) {
                return new RouteJson(in);
            }

            @Override
            public RouteJson[] newArray(int size) {
                return new RouteJson[size];
            }
        };
    }

    /**
     * 路線.
     */
    public static class LegJson implements Parcelable, Serializable, Info.InfoList {

        /**
         * 経路番号.
         */
        private int norikae_no;

        /**
         * 開始時刻.
         */
        private String time_s;

        /**
         * 到着時刻.
         */
        private String time_e;

        /**
         * 事業者コード.
         */
        private String jigyosha_cd;

        /**
         * 仕業開始日.
         */
        private String use_st_date;

        /**
         * 系統コード.
         */
        private String keito_cd;

        /**
         * 予備コード.
         */
        private String yobi_cd;

        /**
         * 便No.
         */
        private int bin_no;

        /**
         * 発停順番.
         */
        private int forder_cd;

        /**
         * 着停順番.
         */
        private int torder_cd;

        /**
         * 乗り停留所ID.
         */
        private String ftei_cd;

        /**
         * 降り停留所ID.
         */
        private String ttei_cd;

        /**
         * 乗時点ID.
         */
        private String fhyo_cd;

        /**
         * 降時点ID.
         */
        private String thyo_cd;

        /**
         * 乗り停留所名.
         */
        private String ftei_name;

        /**
         * 降り停留所名.
         */
        private String ttei_name;

        /**
         * 乗時点名.
         */
        private String fhyo_name;

        /**
         * 降時点名.
         */
        private String thyo_name;

        /**
         * 乗り緯度.
         */
        private double flat;

        /**
         * 乗り経度.
         */
        private double flon;

        /**
         * 降り緯度.
         */
        private double tlat;

        /**
         * 降り経度.
         */
        private double tlon;

        /**
         * 行く先番号.
         */
        private String des_no;

        /**
         * 行く先.
         */
        private String des_name;

        /**
         * 経由.
         */
        private String via_name;

        /**
         * 料金.
         */
        private String fare;

        /**
         * ナビ型.
         */
        private String navi_type;

        /**
         * 遅れ.
         */
        private String okure;

        /**
         * 現在地.
         */
        private String genzaich;

        /**
         * データ種別.
         */
        private String data_type;

        /**
         * 行く先（外国語）.
         */
        private String des_name_foreign;

        /**
         * 経由（外国語）.
         */
        private String via_name_foreign;

        /**
         * Carried as text from the JSON key of the same name. Together with now_here_foreign, it
         * sits between via_name_foreign and ftei_type in both Parcel methods.
         */
        private String now_here;

        private String now_here_foreign;

        /**
         * 乗車先停留所種別.
         */
        private String ftei_type;

        /**
         * 乗り場コード.
         */
        private String fnoriba_cd;

        /**
         * 乗り停留所名（外国語）.
         */
        private String ftei_name_foreign;

        /**
         * 乗時点名（外国語）.
         */
        private String fhyo_name_foreign;

        /**
         * 降車先停留所種別.
         */
        private String ttei_type;

        /**
         * 降り場コード.
         */
        private String tnoriba_cd;

        /**
         * 降り停留所名（外国語）.
         */
        private String ttei_name_foreign;

        /**
         * 降時点名（外国語）.
         */
        private String thyo_name_foreign;

        /**
         * 運行事業者名.
         */
        private String op_jigyosha_name;

        /**
         * バス種別.
         */
        private String bus_type;

        /**
         * 運行種別名.
         */
        private String operate_name;

        /**
         * 着停順番.
         */
        private int chaku_order_cd;

        /**
         * お知らせ.
         */
        private ArrayList<Info> list_info;

        /**
         * Needed explicitly because declaring the Parcel constructor removes Java's default one.
         * Gson and other callers can use it to create a leg whose fields are all null or zero.
         */
        public LegJson() {
        }

        /**
         * Joins trip fields with "_" in a fixed order: use_st_date, jigyosha_cd, keito_cd,
         * yobi_cd, bin_no as decimal text and keito_no. bus_no is added last, only when it is
         * non-empty. Example: values "A", "B", "C", "D", 12 and "E" with no bus_no give
         * "A_B_C_D_12_E"; with bus_no "F" the result ends in "_F". Changing the order or the
         * separator means keys built before and after the change no longer compare equal.
         */
        public String getComplexedId(){
            List<String> keys = Lists.newArrayList();
            keys.add(getUse_st_date());  // 仕業先頭年月日
            keys.add(getJigyosha_cd());  // 事業者コード
            keys.add(getKeito_cd());  // 系統コード
            keys.add(getYobi_cd());  // 予備コード
            keys.add(String.valueOf(getBin_no()));  // 便No
            keys.add(getKeito_no());  // 系統番号
            // TextUtils.isEmpty treats null and "" alike, so a leg without a vehicle number gets
            // no trailing separator.
            if (!TextUtils.isEmpty(getBus_no())){
                // 車輌番号が存在する場合はキーに加える
                keys.add(getBus_no());  // 車輌番号
            }
            return TextUtils.join("_", keys);
        }

        /**
         * Parses one leg with a fresh default Gson, mapping JSON keys to fields of the same name.
         * Gson reports malformed syntax or a type mismatch as a RuntimeException. That exception
         * is caught here and null is returned, so callers must check for null.
         */
        public static LegJson createFromJson(final String jsonString) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(jsonString, LegJson.class);
            } catch (RuntimeException e) {
                return null;
            }
        }

        /**
         * Writes the instance fields of this leg, including list_info, under their field names;
         * Gson skips static fields such as CREATOR and by default leaves out null fields. A
         * RuntimeException during serialization yields null instead of propagating. The resulting
         * text parses back with createFromJson.
         */
        public String toJson() {
            try {
                Gson gson = new Gson();
                return gson.toJson(this);
            } catch (RuntimeException e) {
                return null;
            }
        }

        public int getNorikae_no() {
            return norikae_no;
        }

        public void setNorikae_no(final int norikae_no) {
            this.norikae_no = norikae_no;
        }

        public String getTime_s() {
            return time_s;
        }

        public void setTime_s(final String time_s) {
            this.time_s = time_s;
        }

        public String getTime_e() {
            return time_e;
        }

        public void setTime_e(final String time_e) {
            this.time_e = time_e;
        }

        public String getJigyosha_cd() {
            return jigyosha_cd;
        }

        public void setJigyosha_cd(final String jigyosha_cd) {
            this.jigyosha_cd = jigyosha_cd;
        }

        public String getUse_st_date() {
            return use_st_date;
        }

        public void setUse_st_date(final String use_st_date) {
            this.use_st_date = use_st_date;
        }

        public String getKeito_cd() {
            return keito_cd;
        }

        public void setKeito_cd(final String keito_cd) {
            this.keito_cd = keito_cd;
        }

        public String getYobi_cd() {
            return yobi_cd;
        }

        public void setYobi_cd(final String yobi_cd) {
            this.yobi_cd = yobi_cd;
        }

        public int getBin_no() {
            return bin_no;
        }

        public void setBin_no(final int bin_no) {
            this.bin_no = bin_no;
        }

        public int getForder_cd() {
            return forder_cd;
        }

        public void setForder_cd(final int forder_cd) {
            this.forder_cd = forder_cd;
        }

        public int getTorder_cd() {
            return torder_cd;
        }

        public void setTorder_cd(final int torder_cd) {
            this.torder_cd = torder_cd;
        }

        public String getFtei_cd() {
            return ftei_cd;
        }

        public void setFtei_cd(final String ftei_cd) {
            this.ftei_cd = ftei_cd;
        }

        public String getTtei_cd() {
            return ttei_cd;
        }

        public void setTtei_cd(final String ttei_cd) {
            this.ttei_cd = ttei_cd;
        }

        public String getFhyo_cd() {
            return fhyo_cd;
        }

        public void setFhyo_cd(final String fhyo_cd) {
            this.fhyo_cd = fhyo_cd;
        }

        public String getThyo_cd() {
            return thyo_cd;
        }

        public void setThyo_cd(final String thyo_cd) {
            this.thyo_cd = thyo_cd;
        }

        public String getFtei_name() {
            return ftei_name;
        }

        public void setFtei_name(final String ftei_name) {
            this.ftei_name = ftei_name;
        }

        public String getTtei_name() {
            return ttei_name;
        }

        public void setTtei_name(final String ttei_name) {
            this.ttei_name = ttei_name;
        }

        public String getFhyo_name() {
            return fhyo_name;
        }

        public void setFhyo_name(final String fhyo_name) {
            this.fhyo_name = fhyo_name;
        }

        public String getThyo_name() {
            return thyo_name;
        }

        public void setThyo_name(final String thyo_name) {
            this.thyo_name = thyo_name;
        }

        public double getFlat() {
            return flat;
        }

        public void setFlat(final double flat) {
            this.flat = flat;
        }

        public double getFlon() {
            return flon;
        }

        public void setFlon(final double flon) {
            this.flon = flon;
        }

        public double getTlat() {
            return tlat;
        }

        public void setTlat(final double tlat) {
            this.tlat = tlat;
        }

        public double getTlon() {
            return tlon;
        }

        public void setTlon(final double tlon) {
            this.tlon = tlon;
        }

        public String getDes_no() {
            return des_no;
        }

        public void setDes_no(final String des_no) {
            this.des_no = des_no;
        }

        public String getDes_name() {
            return des_name;
        }

        public void setDes_name(final String des_name) {
            this.des_name = des_name;
        }

        public String getVia_name() {
            return via_name;
        }

        public void setVia_name(final String via_name) {
            this.via_name = via_name;
        }

        public String getFare() {
            return fare;
        }

        public void setFare(final String fare) {
            this.fare = fare;
        }

        public String getNavi_type() {
            return navi_type;
        }

        public void setNavi_type(final String navi_type) {
            this.navi_type = navi_type;
        }

        public String getOkure() {
            return okure;
        }

        public void setOkure(final String okure) {
            this.okure = okure;
        }

        public String getGenzaich() {
            return genzaich;
        }

        public void setGenzaich(final String genzaich) {
            this.genzaich = genzaich;
        }

        public String getData_type() {
            return data_type;
        }

        public void setData_type(final String data_type) {
            this.data_type = data_type;
        }

        public String getDes_name_foreign() {
            return des_name_foreign;
        }

        public void setDes_name_foreign(final String des_name_foreign) {
            this.des_name_foreign = des_name_foreign;
        }

        public String getVia_name_foreign() {
            return via_name_foreign;
        }

        public void setVia_name_foreign(final String via_name_foreign) {
            this.via_name_foreign = via_name_foreign;
        }

        public String getNow_here() {
            return now_here;
        }

        public void setNow_here(final String now_here) {
            this.now_here = now_here;
        }

        public String getNow_here_foreign() {
            return now_here_foreign;
        }

        public void setNow_here_foreign(final String now_here_foreign) {
            this.now_here_foreign = now_here_foreign;
        }

        public String getFtei_type() {
            return ftei_type;
        }

        public void setFtei_type(final String ftei_type) {
            this.ftei_type = ftei_type;
        }

        public String getFnoriba_cd() {
            return fnoriba_cd;
        }

        public void setFnoriba_cd(final String fnoriba_cd) {
            this.fnoriba_cd = fnoriba_cd;
        }

        public String getFtei_name_foreign() {
            return ftei_name_foreign;
        }

        public void setFtei_name_foreign(final String ftei_name_foreign) {
            this.ftei_name_foreign = ftei_name_foreign;
        }

        public String getFhyo_name_foreign() {
            return fhyo_name_foreign;
        }

        public void setFhyo_name_foreign(final String fhyo_name_foreign) {
            this.fhyo_name_foreign = fhyo_name_foreign;
        }

        public String getTtei_type() {
            return ttei_type;
        }

        public void setTtei_type(final String ttei_type) {
            this.ttei_type = ttei_type;
        }

        public String getTnoriba_cd() {
            return tnoriba_cd;
        }

        public void setTnoriba_cd(final String tnoriba_cd) {
            this.tnoriba_cd = tnoriba_cd;
        }

        public String getTtei_name_foreign() {
            return ttei_name_foreign;
        }

        public void setTtei_name_foreign(final String ttei_name_foreign) {
            this.ttei_name_foreign = ttei_name_foreign;
        }

        public String getThyo_name_foreign() {
            return thyo_name_foreign;
        }

        public void setThyo_name_foreign(final String thyo_name_foreign) {
            this.thyo_name_foreign = thyo_name_foreign;
        }

        public String getOp_jigyosha_name() {
            return op_jigyosha_name;
        }

        public void setOp_jigyosha_name(final String op_jigyosha_name) {
            this.op_jigyosha_name = op_jigyosha_name;
        }

        public String getBus_type() {
            return bus_type;
        }

        public void setBus_type(final String bus_type) {
            this.bus_type = bus_type;
        }

        public String getOperate_name() {
            return operate_name;
        }

        public void setOperate_name(final String operate_name) {
            this.operate_name = operate_name;
        }

        public int getChaku_order_cd() {
            return chaku_order_cd;
        }

        public void setChaku_order_cd(final int chaku_order_cd) {
            this.chaku_order_cd = chaku_order_cd;
        }

        public ArrayList<Info> getList_info() {
            return list_info;
        }

        /**
         * Returns the stored ArrayList under the List type the interface asks for; it is the same
         * object, and it may be null.
         */
        @Override
        public List<Info> getListInfo() {
            return getList_info();
        }

        public void setList_info(final ArrayList<Info> list_info) {
            this.list_info = list_info;
        }
        /**
         * 車輌情報:車輌番号.
         */
        private String bus_no;

        /**
         * 車輌情報:系統番号.
         */
        private String keito_no;

        public String getBus_no() {
            return bus_no;
        }

        public void setBus_no(final String bus_no) {
            this.bus_no = bus_no;
        }

        public String getKeito_no() {
            return keito_no;
        }

        public void setKeito_no(final String keito_no) {
            this.keito_no = keito_no;
        }

        /**
         * 車輌番号のエイリアス.
         */
        public String getCar_number() {
            return getBus_no();
        }

        /**
         * 車輌番号のエイリアス.
         */
        public void setCar_number(String car_number) {
            // Gson maps by field, not through accessors, so a JSON key car_number does not reach
            // bus_no this way; only code that calls this setter does.
            setBus_no(car_number);
        }

        /**
         * Rebuilds a leg in exactly the order writeToParcel writes it: every int, string and
         * double field in declaration order, then list_info with its flag byte, then bus_no and
         * keito_no. A mismatch in type or position shifts every later read onto the wrong bytes.
         */
        protected LegJson(Parcel in) {
            norikae_no = in.readInt();
            time_s = in.readString();
            time_e = in.readString();
            jigyosha_cd = in.readString();
            use_st_date = in.readString();
            keito_cd = in.readString();
            yobi_cd = in.readString();
            bin_no = in.readInt();
            forder_cd = in.readInt();
            torder_cd = in.readInt();
            ftei_cd = in.readString();
            ttei_cd = in.readString();
            fhyo_cd = in.readString();
            thyo_cd = in.readString();
            ftei_name = in.readString();
            ttei_name = in.readString();
            fhyo_name = in.readString();
            thyo_name = in.readString();
            flat = in.readDouble();
            flon = in.readDouble();
            tlat = in.readDouble();
            tlon = in.readDouble();
            des_no = in.readString();
            des_name = in.readString();
            via_name = in.readString();
            fare = in.readString();
            navi_type = in.readString();
            okure = in.readString();
            genzaich = in.readString();
            data_type = in.readString();
            des_name_foreign = in.readString();
            via_name_foreign = in.readString();
            now_here = in.readString();
            now_here_foreign = in.readString();
            ftei_type = in.readString();
            fnoriba_cd = in.readString();
            ftei_name_foreign = in.readString();
            fhyo_name_foreign = in.readString();
            ttei_type = in.readString();
            tnoriba_cd = in.readString();
            ttei_name_foreign = in.readString();
            thyo_name_foreign = in.readString();
            op_jigyosha_name = in.readString();
            bus_type = in.readString();
            operate_name = in.readString();
            chaku_order_cd = in.readInt();
            // The class loader lets Parcel.readList rebuild the Info elements. This read must sit
            // between chaku_order_cd and bus_no, matching the writer.
            list_info = readList(in, Info.class.getClassLoader());


            // The vehicle fields are read last, after the list, so both Parcel methods must keep
            // them in this trailing position.
            bus_no = in.readString();
            keito_no = in.readString();
        }

        /**
         * Ints and doubles use their own Parcel calls, and strings use writeString, which accepts
         * null. The order here is the layout the Parcel constructor reads back.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(norikae_no);
            dest.writeString(time_s);
            dest.writeString(time_e);
            dest.writeString(jigyosha_cd);
            dest.writeString(use_st_date);
            dest.writeString(keito_cd);
            dest.writeString(yobi_cd);
            dest.writeInt(bin_no);
            dest.writeInt(forder_cd);
            dest.writeInt(torder_cd);
            dest.writeString(ftei_cd);
            dest.writeString(ttei_cd);
            dest.writeString(fhyo_cd);
            dest.writeString(thyo_cd);
            dest.writeString(ftei_name);
            dest.writeString(ttei_name);
            dest.writeString(fhyo_name);
            dest.writeString(thyo_name);
            dest.writeDouble(flat);
            dest.writeDouble(flon);
            dest.writeDouble(tlat);
            dest.writeDouble(tlon);
            dest.writeString(des_no);
            dest.writeString(des_name);
            dest.writeString(via_name);
            dest.writeString(fare);
            dest.writeString(navi_type);
            dest.writeString(okure);
            dest.writeString(genzaich);
            dest.writeString(data_type);
            dest.writeString(des_name_foreign);
            dest.writeString(via_name_foreign);
            dest.writeString(now_here);
            dest.writeString(now_here_foreign);
            dest.writeString(ftei_type);
            dest.writeString(fnoriba_cd);
            dest.writeString(ftei_name_foreign);
            dest.writeString(fhyo_name_foreign);
            dest.writeString(ttei_type);
            dest.writeString(tnoriba_cd);
            dest.writeString(ttei_name_foreign);
            dest.writeString(thyo_name_foreign);
            dest.writeString(op_jigyosha_name);
            dest.writeString(bus_type);
            dest.writeString(operate_name);
            dest.writeInt(chaku_order_cd);
            // Goes through the flag-byte helper so that a null notice list is restored as null,
            // not as an empty list.
            writeListToParcel(dest, list_info);

            dest.writeString(bus_no);
            dest.writeString(keito_no);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Lets RouteJson's readList call with LegJson's class loader rebuild each leg through the
         * Parcel constructor. newArray only allocates an array of nulls.
         */
        public static final Parcelable.Creator<LegJson> CREATOR = new Parcelable.Creator<LegJson>() {
            @Override
            public LegJson createFromParcel(Parcel in) {
                return new LegJson(in);
            }

            @Override
            public LegJson[] newArray(int size) {
                return new LegJson[size];
            }
        };
    }

}
