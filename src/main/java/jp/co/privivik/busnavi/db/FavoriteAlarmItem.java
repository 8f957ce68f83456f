/*
 * Wraps one FavoriteAlarm2 record as a row of the alarm list, and is built from a FavoriteOperator
 * that supplies the display texts, the disabled-text color and the from, to and via BusStop
 * objects. Those display values are computed once in the constructor and are not recomputed by any
 * setter. isExpired and isValidFromToVia judge validity from the alarm's reserve ID, the stop
 * types and the end date. The time accessors convert between the stored stime and etime values and
 * Calendar objects through DateUtil. The day and minute flags live in a JSON string on the alarm:
 * getters read a cached FavoriteAlarmConditions parsed through Gson, and every setter writes the
 * whole object back as JSON.
 */
package jp.co.privivik.busnavi.db;

import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.operator.BusstopOperator;
import jp.co.privivik.busnavi.db.operator.FavoriteOperator;
import jp.co.privivik.busnavi.util.DateUtil;

/**
 * アラームリストに表示するアイテムを扱うラッパクラス。
 */
public class FavoriteAlarmItem implements Serializable {

    /** このリストに含まれている類型だったら、有効なお気に入りアラームとみなす（バス停）. */
    private static final List<String> TEI_TYPES = Lists.newArrayList("0", "2");
    /** このリストに含まれている類型だったら、有効なお気に入りアラームとみなす（行き先）. */
    private static final List<String> TEI_TYPES_TO = Lists.newArrayList("0", "2", "3");

    /**  画面表示用に、経路を表す文字列. */
    private String displayName;
    /** 表示用に整えられた有効期限表記 */
    private String displayEndDate;
    /** アラーム有効期限が切れている場合の文字色 */
    private int expiredTextColor;
    /**
     * The wrapped record; the time accessors, flag accessors and isExpired read and write it
     * directly.
     */
    private FavoriteAlarm2 alarm;

    /** 乗車地. */
    private BusStop from;
    /** 降車地. */
    private BusStop to;
    /** 経由地. */
    private BusStop via;

    /** conditionsのGSONマッピングオブジェクト */
    private FavoriteAlarmConditions conditions;
    /** トランジェントのGSONインスタンス */
    private transient Gson gson;

    /** 表示用のアラーム条件 */
    private String displayCondition;


    /**
     * Display name, condition text and end-date text are taken once from favoriteOperator, so
     * later setStimeCalendar or flag changes do not update what getDisplayCondition returns.
     */
    public FavoriteAlarmItem(FavoriteAlarm2 alarm, FavoriteOperator favoriteOperator) {
        this.alarm = alarm;

        // 表示名
        this.displayName = favoriteOperator.getNameFromTo(false, this.alarm.getFromId(), this.alarm.getToId(), this.alarm.getViaId());
        // アラーム日時条件
        this.displayCondition = favoriteOperator.getAlarmConditionText(this) + " " + favoriteOperator.getAlarmTimeText(this);

        // アラーム期間
        this.displayEndDate = favoriteOperator.getAlarmEndDateText(this.alarm);

        // 有効期限切れデータ用の文字色
        this.expiredTextColor = favoriteOperator.getResources().getColor(R.color.text_disable);

        // Stops are looked up by the alarm's IDs after the display texts are built;
        // isValidFromToVia later reads these three fields.
        this.from = favoriteOperator.getBusStop(this.alarm.getFromId());
        this.to = favoriteOperator.getBusStop(this.alarm.getToId());
        this.via = favoriteOperator.getBusStop(this.alarm.getViaId());
    }

    /**
     * このアラーム情報が期限切れ（無効）の場合、たとえば予約IDが無い・乗降車地が無効・終了日が無い、または終了日が当日より前の場合には、trueを返す。
     *
     * @return　期限切れの場合true。有効の場合false。
     */
    public boolean isExpired() {

        // invalid or 無効
        if(alarm == null) {
            // The checks run in order and the first failure returns true, so a record is only
            // compared by date once its reserve ID and stops are valid.
            return true;
        }
        // A null or empty reserve ID counts as expired.
        if(TextUtils.isEmpty(alarm.getReserveId())) {
            return true;
        }
        if(!isValidFromToVia()) {
            return true;
        }

        // A missing end date is treated as expired rather than as open-ended.
        if(alarm.getEndDate() == null) {
            return true;
        }

        // The comparison is strict: an end date exactly equal to the value from
        // DateUtil.getNowStartTime is still valid, and one a millisecond earlier is expired.
        boolean result = alarm.getEndDate().getTime() < DateUtil.getNowStartTime().getTimeInMillis();

        return result;
    }

    /**
     * 乗車地、経由地、降車地の類型が許容範囲に収まっているかチェックする。
     */
    public boolean isValidFromToVia() {
        // Types are read before the null check on from and to, so BusstopOperator.getTeiType is
        // called with whatever the constructor loaded, null included.
        String fromType = BusstopOperator.getTeiType(from);
        String toType = BusstopOperator.getTeiType(to);
        String viaType = BusstopOperator.getTeiType(via);

        // A route needs both a boarding and an alighting stop; via has no null check here and is
        // judged only by its type below.
        if(from == null || to == null) {
            return false;
        }

        // From and via must have a type in TEI_TYPES, while to also accepts the extra entry in
        // TEI_TYPES_TO; for example types "2", "3", "0" for from, to, via pass, but "3" as the
        // from type fails.
        if(!TEI_TYPES.contains(fromType)) {
            return false;
        }
        if(!TEI_TYPES_TO.contains(toType)) {
            return false;
        }
        if(!TEI_TYPES.contains(viaType)) {
            return false;
        }

        return true;
    }

    /**
     * Returns null when there is no alarm or no stored start time; otherwise the stored value goes
     * through DateUtil.getTimeSince and then DateUtil.toCalendar.
     */
    public Calendar getStimeCalendar() {
        Calendar result;
        if(alarm == null || alarm.getStime() == null) {
            result = null;
        } else {
            result = DateUtil.toCalendar(DateUtil.getTimeSince(alarm.getStime(), false));
        }

        return result;
    }

    /**
     * Silently does nothing without an alarm; otherwise stores the value DateUtil.getTimeOffset
     * derives from the Calendar, the counterpart of the conversion in getStimeCalendar.
     */
    public void setStimeCalendar(Calendar stime) {
        if(alarm == null) {
            return;
        }

        alarm.setStime(DateUtil.getTimeOffset(stime, false));
    }

    /**
     * Same conversion as getStimeCalendar, applied to the end time.
     */
    public Calendar getEtimeCalendar() {
        Calendar result;
        if(alarm == null || alarm.getEtime() == null) {
            result = null;
        } else {
            result = DateUtil.toCalendar(DateUtil.getTimeSince(alarm.getEtime(), false));
        }

        return result;
    }

    /**
     * Same conversion as setStimeCalendar, applied to the end time.
     */
    public void setEtimeCalendar(Calendar etime) {
        if(alarm == null) {
            return;
        }

        alarm.setEtime(DateUtil.getTimeOffset(etime, false));
    }

    public FavoriteAlarm2 getFavoriteAlarm2() {
        return alarm;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayCondition() {
        return displayCondition;
    }

    public String getDisplayEndDate() {
        return displayEndDate;
    }

    public int getExpiredTextColor() {
        return expiredTextColor;
    }

    // ----------------------------------------------------------------
    // 　FavoriteAlarmのconditionフィールドにGSON経由でアラーム情報条件を読み書きするゲッタ・セッタを実装
    // ----------------------------------------------------------------

    /**
     * 繰り返し設定かどうかを返す。
     * @return 繰り返し設定の場合true。
     */
    public boolean getRepeat() {
        // Reads from the cached conditions object, so the alarm's JSON is parsed only on the first
        // flag access.
        return getInternalConditions().isRepeat();
    }
    public void setRepeat(boolean repeat) {
        getInternalConditions().setRepeat(repeat);
        // Each flag setter changes the cached object and then serializes all flags back into the
        // alarm, so the stored JSON always carries every flag, not just the changed one.
        setInternalConditions();
    }

    public boolean getMonday() {
        return getInternalConditions().isMonday();
    }
    public void setMonday(boolean monday) {
        getInternalConditions().setMonday(monday);
        setInternalConditions();
    }

    public boolean getTuesday() {
        return getInternalConditions().isTuesday();
    }
    public void setTuesday(boolean tuesday) {
        getInternalConditions().setTuesday(tuesday);
        setInternalConditions();
    }

    public boolean getWednesday() {
        return getInternalConditions().isWednesday();
    }
    public void setWednesday(boolean wednesday) {
        getInternalConditions().setWednesday(wednesday);
        setInternalConditions();
    }

    public boolean getThursday() {
        return getInternalConditions().isThursday();
    }
    public void setThursday(boolean thursday) {
        getInternalConditions().setThursday(thursday);
        setInternalConditions();
    }

    public boolean getFriday() {
        return getInternalConditions().isFriday();
    }
    public void setFriday(boolean friday) {
        getInternalConditions().setFriday(friday);
        setInternalConditions();
    }

    public boolean getSaturday() {
        return getInternalConditions().isSaturday();
    }
    public void setSaturday(boolean saturday) {
        getInternalConditions().setSaturday(saturday);
        setInternalConditions();
    }

    public boolean getSunday() {
        return getInternalConditions().isSunday();
    }
    public void setSunday(boolean sunday) {
        getInternalConditions().setSunday(sunday);
        setInternalConditions();
    }

    public boolean getBefore5minutes() {
        return getInternalConditions().isBefore5minutes();
    }
    public void setBefore5minutes(boolean before5minutes) {
        getInternalConditions().setBefore5minutes(before5minutes);
        setInternalConditions();
    }

    public boolean getBefore10minutes() {
        return getInternalConditions().isBefore10minutes();
    }
    public void setBefore10minutes(boolean before10minutes) {
        getInternalConditions().setBefore10minutes(before10minutes);
        setInternalConditions();
    }

    public boolean getBefore15minutes() {
        return getInternalConditions().isBefore15minutes();
    }
    public void setBefore15minutes(boolean before15minutes) {
        getInternalConditions().setBefore15minutes(before15minutes);
        setInternalConditions();
    }

    public boolean getBefore20minutes() {
        return getInternalConditions().isBefore20minutes();
    }
    public void setBefore20minutes(boolean before20minutes) {
        getInternalConditions().setBefore20minutes(before20minutes);
        setInternalConditions();
    }

    public boolean getBefore25minutes() {
        return getInternalConditions().isBefore25minutes();
    }
    public void setBefore25minutes(boolean before25minutes) {
        getInternalConditions().setBefore25minutes(before25minutes);
        setInternalConditions();
    }

    public boolean getBefore30minutes() {
        return getInternalConditions().isBefore30minutes();
    }
    public void setBefore30minutes(boolean before30minutes) {
        getInternalConditions().setBefore30minutes(before30minutes);
        setInternalConditions();
    }

    // ----------------------------------------------------------------
    // Gsonマッピングオブジェクト
    // ----------------------------------------------------------------
    class FavoriteAlarmConditions implements Serializable {
        /**
         * Gson uses these field names as the JSON keys, so renaming a field stops already-stored
         * JSON from mapping onto it and the flag reads as false.
         */
        private boolean repeat;
        private boolean monday;
        private boolean tuesday;
        private boolean wednesday;
        private boolean thursday;
        private boolean friday;
        private boolean saturday;
        private boolean sunday;

        private boolean before5minutes;
        private boolean before10minutes;
        private boolean before15minutes;
        private boolean before20minutes;
        private boolean before25minutes;
        private boolean before30minutes;

        public boolean isRepeat() {
            return repeat;
        }

        public void setRepeat(boolean repeat) {
            this.repeat = repeat;
        }

        public boolean isMonday() {
            return monday;
        }

        public void setMonday(boolean monday) {
            this.monday = monday;
        }

        public boolean isTuesday() {
            return tuesday;
        }

        public void setTuesday(boolean tuesday) {
            this.tuesday = tuesday;
        }

        public boolean isWednesday() {
            return wednesday;
        }

        public void setWednesday(boolean wednesday) {
            this.wednesday = wednesday;
        }

        public boolean isThursday() {
            return thursday;
        }

        public void setThursday(boolean thursday) {
            this.thursday = thursday;
        }

        public boolean isFriday() {
            return friday;
        }

        public void setFriday(boolean friday) {
            this.friday = friday;
        }

        public boolean isSaturday() {
            return saturday;
        }

        public void setSaturday(boolean saturday) {
            this.saturday = saturday;
        }

        public boolean isSunday() {
            return sunday;
        }

        public void setSunday(boolean sunday) {
            this.sunday = sunday;
        }

        public boolean isBefore5minutes() {
            return before5minutes;
        }

        public void setBefore5minutes(boolean before5minutes) {
            this.before5minutes = before5minutes;
        }

        public boolean isBefore10minutes() {
            return before10minutes;
        }

        public void setBefore10minutes(boolean before10minutes) {
            this.before10minutes = before10minutes;
        }

        public boolean isBefore15minutes() {
            return before15minutes;
        }

        public void setBefore15minutes(boolean before15minutes) {
            this.before15minutes = before15minutes;
        }

        public boolean isBefore20minutes() {
            return before20minutes;
        }

        public void setBefore20minutes(boolean before20minutes) {
            this.before20minutes = before20minutes;
        }

        public boolean isBefore25minutes() {
            return before25minutes;
        }

        public void setBefore25minutes(boolean before25minutes) {
            this.before25minutes = before25minutes;
        }

        public boolean isBefore30minutes() {
            return before30minutes;
        }

        public void setBefore30minutes(boolean before30minutes) {
            this.before30minutes = before30minutes;
        }
    }


    // ----------------------------------------------------------------
    // GSON のセットアップメソッド
    // ----------------------------------------------------------------
    public Gson getGson() {
        // Created lazily because the field is transient and is null after the item is
        // deserialized.
        if(gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * conditionsのJSONから読み出した条件オブジェクトを返す。未設定の場合は新規に作成する。
     * @return 条件オブジェクト
     */
    FavoriteAlarmConditions getInternalConditions() {
        // Parses the alarm's JSON only while nothing is cached; the alarm must be non-null here,
        // unlike in the time accessors.
        if(conditions == null) {
            conditions = getGson().fromJson(this.alarm.getConditions(), FavoriteAlarmConditions.class);
        }

        // Gson returns null for a null or empty JSON string, so a record without conditions starts
        // with every flag false.
        if(conditions == null) {
            conditions = new FavoriteAlarmConditions();
        }

        return conditions;
    }

    void setInternalConditions() {
        // Goes through getInternalConditions so that calling this before any getter still writes a
        // full object rather than null.
        String json = getGson().toJson(getInternalConditions());
        this.alarm.setConditions(json);
    }
}
