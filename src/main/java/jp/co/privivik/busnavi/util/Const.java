/*
 * Gathers fixed values used across the app: external URLs and contact details, code values for
 * service type, slope filter and stop types, keys for remote settings and Intent extras, an enum
 * of route kinds with Japanese display names, and the category, event and user-property labels
 * used for tracking. Nested static classes group the stop database codes, remote-config keys and
 * extra keys, so callers write Const.BusStopConst.X and so on. The two timetable formats each hold
 * two %s placeholders to be filled with String.format. Two static helpers return a label from
 * string resources when a Context is given and fall back to built-in Japanese or English text when
 * it is null.
 */
package jp.co.privivik.busnavi.util;

import android.content.Context;

import jp.co.privivik.busnavi.R;

/**
 * 定数クラス
 */
public class Const {

    /** ■HTTP/MAIL/TEL等外部接続URL ----------------------------------------- */

    /** プライバシーポリシー（バスナビ）　*/
    public static final String HTTP_PRIVACY_BUS_HTML  = "http://www.railway-group.example/privacy_bus.html";
    /** バス情報サイト */
    public static final String HTTP_WWW_ATBUS_DE_COM = "https://www.bus-portal.example/";
    /** 列車走行位置 */
    public static final String HTTP_DRIVING_POSITION = "https://railway.transit-corp.example/tenjin_omuta/";
    /** 情報サイト */
    public static final String HTTP_WWW_NISHITETSU_JP = "https://info.bus-operator.example/";
    /** HPサイト */
    public static final String HTTP_WWW_NISHITETSU_CO_JP = "http://corp.railway-group.example/";
    /** バス情報サイト（FP） */
    public static final String HTTP_FP_ATBUS_DE_COM = "http://fp.bus-portal.example/";
    /** 運行情報お知らせ */
    public static final String HTTP_JIK_NISHITETSU_JP_OSHIRASE = "https://info.bus-operator.example/oshirase?f=info";
    /** 交通情報 */
    public static final String HTTP_JIK_NISHITETSU_JP_TRAFFIC = "https://info.bus-operator.example/traffic/index_pc.html";
    /** タクシー */
    public static final String HTTP_WWW_NISHITETSU_JP_TAXI = "http://www.railway-group.example/livingservice/taxi/";
    /**
     * Like the other HTTP_ constants, this is a complete absolute URL with no placeholders, so it
     * can be opened as is without String.format.
     */
    public static final String HTTP_NISHITETSU_KTQ_JP = "https://www.travel-agency.example/";
    /** バス停QRコード画像 */
    public static final String ABOUT_QRCODE_URL = "https://info.bus-operator.example/bus/busstop_qr.jpg";
    /** Google Play URL */
    public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=jp.co.privivik.busnavi";

    /** 共有URLのベース */
    public static final String SHARE_URL_BASE = "https://www.transit-corp.example/bus/app/busnavi/";

    /** 時刻表URL（バス） */
    public static final String TIMETABLE_URL_FORMAT = "https://info.bus-operator.example/busroute?f=busikisaki&list=%s,%s&ns=1";
    /** 時刻表URL（鉄道） */
    public static final String TRAIN_TIMETABLE_URL_FORMAT = "https://info.bus-operator.example/trainroute?f=traintimetable&list=%s,%s&ns=1";


    /** フィードバック電話番号（1つ目） */
    public static final String TEL_NUMBER_NISHITETSU_FEEDBACK1 = "0570-00-0000";
    /** フィードバック電話番号（2つ目） */
    public static final String TEL_NUMBER_NISHITETSU_FEEDBACK2 = "000-000-0000";
    /** フィードバックメールアドレス */
    public static final String MAIL_ADDRESS_NISHITETSU_FEEDBACK = "app_feedback@transit-group.example";
    /** フィードバック用Webフォーム */
    public static final String MAIL_FORM_NISHITETSU_FEEDBACK = "https://www.transit-corp.example/enquete/input.php?eid=32";

    /** 臨時バス情報 */
    public static final String HTTP_WWW_NNR_CO_JP_BUS_RINJIBUS =  "https://www.transit-corp.example/bus/rinjibus/default.php?extra_kbn=1";

    /**
     * 種別
     */
    public static final String SHUBETSU_NORMAL = "1"; // 通常
    /**
     * Codes are strings rather than ints, so comparisons against them need equals(); "1" and "2"
     * are the only values defined here.
     */
    public static final String SHUBETSU_OTHER  = "2"; // その他

    /**
     * スロープバス
     */
    public static final String SLOPE_SELECTED   = "1"; // スロープあり
    /**
     * The empty string stands for no slope requirement, so a filter value is either "1" or "" and
     * an emptiness test tells them apart.
     */
    public static final String SLOPE_UNSELECTED = "";  // スロープ指定なし


    /** トピックス */
    public static final String TOPICS_TEXT_FEEDBACK = "feedback"; // 質問・フィードバック
    public static final String TOPICS_TEXT_BUG      = "bug";      // バグ報告
    public static final String TOPICS_TEXT_PROPOSAL = "proposal"; // 提案
    public static final String TOPICS_TEXT_OTHER    = "other";    // その他

    /**
     * Holds the four topic codes in a fixed order: index 0 is feedback, 1 bug, 2 proposal, 3
     * other. Any caller that maps a chosen position to a code depends on this order, so reordering
     * the entries changes which code a position sends.
     */
    public static final String[] TOPICS_TEXT_ARRAY = {
            TOPICS_TEXT_FEEDBACK,
            TOPICS_TEXT_BUG,
            TOPICS_TEXT_PROPOSAL,
            TOPICS_TEXT_OTHER
    };

    /** 表示用の固定文言（Contextが無い場合に使用） */
    public static final String NOW_HERE_EN = "Here";
    /**
     * The same text that getNowHere returns as a literal when it has no Context and isJapanese is
     * true.
     */
    public static final String NOW_HERE_JA = "あなたの現在地";
    public static final String WRONG_BUS_STOP_EN = "Wrong bus stop";
    /**
     * The brackets belong to the string and are shown as part of the label.
     */
    public static final String WRONG_BUS_STOP_JA = "【廃止バス停】";

    /**
     * 利用者操作トラッカー
     */
    public static final String CALOT = "▶";
    /**
     * Japanese words for the on and off states, shown as plain text.
     */
    public static final String TRACKER_ON = "オン";
    public static final String TRACKER_OFF = "オフ";

    /**
     * データベース定数
     */
    public static class BusStopConst {
        // バス停(停車駅)種別
        public static final String TEI_TYPE_BUSSTOP   = "0";   // バス停
        /**
         * Stop type codes run from "0" to "3" as strings; "2" marks one entry that serves as both
         * a bus stop and a station.
         */
        public static final String TEI_TYPE_STATION   = "1";   // 駅
        public static final String TEI_TYPE_KYOTSU    = "2";   // バス停/駅 共通
        public static final String TEI_TYPE_LANDMARK  = "3";   // ランドマーク

        //事業者コード
        public static final String JIGYOSHA_CD_DEFAULT = "";
        /**
         * Operator codes are four-digit zero-padded strings, so "0001" does not equal "1" under
         * equals().
         */
        public static final String JIGYOSHA_CD_BUSSTOP = "0001"; // バス停
        public static final String JIGYOSHA_CD_STATION = "0002"; // 駅
        public static final String JIGYOSHA_CD_KOUSOKU = "0003";
        public static final String JIGYOSHA_CD_CHIKUDEN = "0004";
        public static final String JIGYOSHA_CD_SHARED = "0000"; // 共通バス停/駅
        /**
         * Same value as JIGYOSHA_CD_SHARED, so a check on the operator code alone matches both
         * shared stops and landmarks; TEI_TYPE or a prefix is needed to tell them apart.
         */
        public static final String JIGYOSHA_CD_LANDMARK = "0000"; // ランドマーク
        /**
         * 9999 lies outside the 0000 to 0004 codes above, so the current-location entry never
         * equals any other operator constant in this class.
         */
        public static final String JIGYOSHA_CD_YOUR_LOCATION = "9999"; // 現在地

        //Prefix
        public static final String PREFIX_LANDMARK = "L";
        /**
         * Each prefix is a single letter, so a startsWith test with one of them checks only the
         * first character of an id.
         */
        public static final String PREFIX_COMMON_BUSSTOP = "D";
        public static final String PREFIX_COMMUNITY_BUS = "C"; //コミュニティバス
    }

    /** RemoteConfig用のKey */
    public static class RemoteConfigConst {
        /**
         * Keys are lower snake_case names for remote settings; the values they fetch and their
         * defaults are not set in this class.
         */
        public static final String MAX_SEARCH_DAYS_AHEAD = "max_search_days_ahead";
        public static final String AUTO_MASTERUPDATE_ENABLED = "auto_masterupdate_enabled";
        public static final String ADAPTIVE_BANNER_ENABLED = "adaptive_banner_enabled";
    }


    /**
     * Intent ExtraのKey
     */
    public static class ExtraConst {
        /**
         * The sender of an Intent and the receiving screen must use the same key string; routing
         * both through these constants keeps them in step when a value changes.
         */
        public static final String EXTRA_RESULT_NAME = "name";
        public static final String EXTRA_RESULT_HINT = "hint";
        public static final String EXTRA_FROM_OR_TO = "fromOrTo";
        public static final String EXTRA_LOAD_TIME = "loadTime";
        public static final String EXTRA_ROUTE_JSON = "routeJson";
        public static final String EXTRA_LEG_JSON = "legJson";
        public static final String EXTRA_PUSH_CONFIG = "pushConfig";
        public static final String EXTRA_ALARM = "alarm";
        public static final String EXTRA_OPEN_MAP = "openMap";
        public static final String EXTRA_OSHIRASE = "oshirase";
        public static final String EXTRA_QUERY = "query";
    }

    /** 路線種別 */
    public enum OPERATION_TYPE {
        NORMAL("普通"),
        HIGHWAY("高速"),
        URBAN_HIGHWAY("都市高"),
        RAPID("快速"),
        SPECIAL_RAPID("特快"),
        TRAIN_EXPRESS("急行"), // 鉄道急行
        /**
         * EXPRESS and TRAIN_EXPRESS share the display name 急行, so getName() cannot tell them apart
         * and code that must separate bus and train express has to compare the constants
         * themselves.
         */
        EXPRESS("急行"),
        LIMITED_EXPRESS("特急"),
        DIRECT("直行")
        ;

        /**
         * Distinct from Enum.name(): for NORMAL, name() returns "NORMAL" while getName() returns
         * "普通".
         */
        private final String name;

        /**
         * Enum constructors are implicitly private, so each label is fixed where its constant is
         * declared above.
         */
        OPERATION_TYPE(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 分析タグ（文字定数）
     */

    // カテゴリ
    public static final String USUAL_SCREEN_TRACKER = "いつもの画面";
    /**
     * Category labels; most event labels below start with "log_", then the screen name, then the
     * action.
     */
    public static final String PUSH_NOTIFICATION_TRACKER = "プッシュ通知";
    public static final String CRITICAL_ANNOUNCE_TRACKER = "お知らせ";
    public static final String EXAMINE_SCREEN_TRACKER = "しらべる画面";
    public static final String FIND_RESULT_SCREEN_TRACKER = "検索結果画面";
    public static final String FIND_RESULT_DETAIL_SCREEN_TRACKER = "検索結果詳細画面";
    public static final String CHOOSE_LOCATION_TRACKER = "地点をえらぶ";
    public static final String EMERGENCY_ANNOUNCE_TRACKER = "緊急のお知らせ";
    public static final String CONTACT_US_TRACKER = "お問い合わせ";
    public static final String BUSSTOP_UPDATE_TRACKER = "バス停マスタ取込";
    public static final String AUTO_UPDATE_TRACKER = "自動アップデート";

    // プッシュ通知
    public static final String PUSH_NOTIFICATION_TRACKER_TAP = "log_プッシュ通知_お知らせタップ";
    /**
     * Unlike most event labels this one has no "log_" prefix or screen name.
     */
    public static final String PUSH_NOTIFICATION_TRACKER_SHOW = "お知らせ表示";

    // いつもの画面
    public static final String USUAL_SCREEN_TRACKER_QUERY = "log_いつもの画面_いつもの";

    // しらべる画面
    public static final String EXAMINE_SCREEN_TRACKER_SEARCH = "log_しらべる画面_しらべる";
    /**
     * The results list logs the same three filter actions under separate labels
     * (SEARCH_SCREEN_*_TRACKER and SEARCH_CONDITION_INCLUDES_TRANSFER_TRACKER), so the label alone
     * shows which screen raised the event.
     */
    public static final String EXAMINE_SCREEN_TRACKER_SLOPE = "log_しらべる画面_スロープ";
    public static final String EXAMINE_SCREEN_TRACKER_RAPID = "log_しらべる画面_普通を外す";
    public static final String EXAMINE_SCREEN_TRACKER_CONDITION_INCLUDES_TRANSFER = "log_しらべる画面_乗換あり";

    // 地点をえらぶ画面
    public static final String CHOOSE_LOCATION_TRACKER_CHOOSE_THIS_LOCATION = "log_地点をえらぶ_この地点をえらぶボタン";
    /**
     * Each label names one button or link on the location picker, so every tap is counted
     * separately.
     */
    public static final String CHOOSE_LOCATION_TRACKER_CURRENT_LOCATION = "log_地点をえらぶ_現在地を指定ボタン";
    public static final String CHOOSE_LOCATION_TRACKER_POINT_LOCATION = "log_地点をえらぶ_地図上で指定ボタン";
    public static final String CHOOSE_LOCATION_TRACKER_ON_MAP_APP = "log_地点をえらぶ_外部リンク（地図アプリ）";
    public static final String CHOOSE_LOCATION_TRACKER_DRIVING_POSITION_ON_WEBSITE = "log_地点をえらぶ_外部リンク（列車走行位置）";
    public static final String CHOOSE_LOCATION_TRACKER_TIMETABLE_ON_WEBSITE = "log_地点をえらぶ_外部リンク（ウェブ時刻表）";
    public static final String CHOOSE_LOCATION_TRACKER_FILTER_LANDMARK = "log_地点をえらぶ_ランドマークで絞り込み";
    public static final String CHOOSE_LOCATION_TRACKER_SELECT_MAP_LAYER = "log_地点をえらぶ_地図の表示選択";
    public static final String CHOOSE_LOCATION_TRACKER_TAP_OPEN_MAP = "log_地点をえらぶ_地図で表示ボタン";

    // 緊急のお知らせ画面
    public static final String EMERGENCY_ANNOUNCE_TRACKER_SHOW = "log_緊急のお知らせ_お知らせ表示";

    // お問い合わせ
    public static final String CONTACT_US_TRACKER_ABOUT_APP = "log_お問い合わせ_アプリへのご意見ボタン";
    public static final String CONTACT_US_TRACKER_NOT_ABOUT_APP = "log_お問い合わせ_運行へのご意見ボタン";
    public static final String CONTACT_US_TRACKER_CALL_SERVICE_CENTER = "log_お問い合わせ_ダイアログ（お客様センターに電話";
    public static final String CONTACT_US_TRACKER_SEND_MAIL_FORM = "log_お問い合わせ_ダイアログ（お問い合わせフォーム";
    public static final String CONTACT_US_TRACKER_WRITE_A_MAIL = "log_お問い合わせ_ダイアログ（メールの作成";

    // 検索結果一覧画面
    public static final String FIND_RESULT_SCREEN_TRACKER_RELOAD = "log_検索結果一覧画面_リロード";
    /**
     * The list screen has two reload events: a normal reload and one started from the error state.
     */
    public static final String FIND_RESULT_SCREEN_TRACKER_SWAP_LOCATION = "log_検索結果一覧画面_乗り降りの入れ替え";
    public static final String FIND_RESULT_SCREEN_TRACKER_ACTION = "log_検索結果一覧画面_アクションボタン";
    public static final String FIND_RESULT_SCREEN_TRACKER_RELOAD_ON_FAILURE = "log_検索結果一覧画面_エラーからリロード";
    public static final String FIND_RESULT_SCREEN_TRACKER_SEARCH_NOT_FOUND = "log_検索結果一覧画面_検索結果が0件";
    public static final String FIND_RESULT_SCREEN_TRACKER_SHARED_SEARCH_CRITERIA = "log_検索結果一覧画面_検索条件をシェア";
    public static final String FIND_RESULT_SCREEN_TRACKER_SAVE_FAVORITE = "log_検索結果一覧画面_一覧からいつもの保存";
    /**
     * These three are named after a search screen, yet their text uses the results-list screen
     * name, matching the other labels in this group.
     */
    public static final String SEARCH_SCREEN_SLOPE_TRACKER = "log_検索結果一覧画面_スロープ";
    public static final String SEARCH_SCREEN_RAPID_TRACKER = "log_検索結果一覧画面_普通を外す";
    public static final String SEARCH_CONDITION_INCLUDES_TRANSFER_TRACKER = "log_検索結果一覧画面_乗換あり";

    // 検索結果詳細画面
    public static final String FIND_RESULT_DETAIL_SCREEN_TRACKER_RELOAD = "log_検索結果詳細画面_リロード";
    public static final String FIND_RESULT_DETAIL_SCREEN_TRACKER_BUSSTOP_NOT_FOUND = "log_検索結果詳細画面_バス停情報が無い";
    public static final String FIND_RESULT_DETAIL_SCREEN_TRACKER_SEARCH_NEXT = "log_検索結果詳細画面_この区間をしらべる";
    public static final String FIND_RESULT_DETAIL_SCREEN_TRACKER_VIA = "log_検索結果詳細画面_経由地で再検索";

    // プッシュ通知
    public static final String CRITICAL_ANNOUNCE_TRACKER_BAR = "log_プッシュ通知_帯タップ";
    /**
     * These labels carry the push-notification prefix although they sit under the category
     * CRITICAL_ANNOUNCE_TRACKER, whose text is お知らせ.
     */
    public static final String CRITICAL_ANNOUNCE_TRACKER_DETAIL = "log_プッシュ通知_詳細情報";
    public static final String CRITICAL_ANNOUNCE_TRACKER_CANCEL = "log_プッシュ通知_ダイアログの外側をタップ";
    public static final String CRITICAL_ANNOUNCE_TRACKER_OK = "log_プッシュ通知_OK";
    public static final String CRITICAL_ANNOUNCE_TRACKER_POPUP = "log_プッシュ通知_ポップアップ表示";

    // バス停取込
    public static final String BUSSTOP_UPDATE_TRACKER_ALL_UPDATE_START = "log_バス停マスタ取込_全件DL開始";
    /**
     * Start and end labels come in pairs for full and differential downloads; only the
     * differential import has an error label.
     */
    public static final String BUSSTOP_UPDATE_TRACKER_ALL_UPDATE_END = "log_バス停マスタ取込_全件DL終了";
    public static final String BUSSTOP_UPDATE_TRACKER_DIFF_UPDATE_START = "log_バス停マスタ取込_差分DL開始";
    public static final String BUSSTOP_UPDATE_TRACKER_DIFF_UPDATE_END = "log_バス停マスタ取込_差分DL終了";
    public static final String BUSSTOP_UPDATE_TRACKER_DIFF_UPDATE_ERROR = "log_バス停マスタ取込_差分取込エラー";

    // 自動アップデート
    public static final String AUTO_UPDATE_TRACKER_ALREADY_UPDATED = "log_自動マスタ更新_最新";
    public static final String AUTO_UPDATE_TRACKER_UPDATE_START = "log_自動マスタ更新_スタート";
    /**
     * Two cancel labels separate a run stopped because auto-update is off from one stopped because
     * the app was not in the background.
     */
    public static final String AUTO_UPDATE_TRACKER_CANCEL = "log_自動マスタ更新_キャンセル：自動更新オフ";
    public static final String AUTO_UPDATE_TRACKER_CANCEL_NOT_BACKGROUND = "log_自動マスタ更新_キャンセル：バックグラウンドでない";
    public static final String AUTO_UPDATE_TRACKER_UPDATE_END = "log_自動マスタ更新_完了";

    // ついせき
    public static final String CHASE_BUS_TRACKER = "ついせき";
    /**
     * Adding by bus number and overwriting get their own labels apart from the plain add and
     * cancel events.
     */
    public static final String CHASE_BUS_TRACKER_ADDITION = "log_ついせき_追加";
    public static final String CHASE_BUS_TRACKER_CANCEL = "log_ついせき_解除";
    public static final String CHASE_BUS_TRACKER_ADDITION_BY_BUS_NUMBER = "log_ついせき_車号で追加";
    public static final String CHASE_BUS_TRACKER_OVERWRITE = "log_ついせき_上書き";

    // ユーザープロパティ
    public static final String AUTO_UPDATE_USER_PROPERTY = "自動マスタ更新";
    /**
     * User property names record a per-user setting or count, not a single action like the log_
     * labels.
     */
    public static final String MY_BUSSTOP_COUNT_USER_PROPERTY = "マイバス停";
    public static final String FAVORITE_COUNT_USER_PROPERTY = "いつもの数";
    public static final String FAVORITE_NOTIFICATION_COUNT_USER_PROPERTY = "いつもの通知数";

    // 走行位置
    public static final String BUSSTOP_DRIVING_POSITION_FROM = "0010";
    /**
     * Both bounds are four-digit zero-padded codes, so as equal-length strings they sort the same
     * way as their numbers, e.g. "0010" comes before "0610".
     */
    public static final String BUSSTOP_DRIVING_POSITION_TO = "0610";

    /**
     * A non-null Context always wins: isJapanese is then ignored and Android picks the resource
     * string for the current locale. With a null Context, (null, true) returns 【廃止バス停】 and (null,
     * false) returns Wrong bus stop, the same text as the WRONG_BUS_STOP_* constants.
     */
    public static String getWrongBusStop(Context context, boolean isJapanese) {
        if (context != null) {
            return context.getString(R.string.Wrong_bus_stop);
        } else if (isJapanese){
            return "【廃止バス停】";
        } else {
            return "Wrong bus stop";
        }
    }
    /**
     * Same order as getWrongBusStop: with a Context the resource string is used; without one,
     * (null, true) gives あなたの現在地 and (null, false) gives Here.
     */
    public static String getNowHere(Context context, boolean isJapanese) {
        if (context != null) {
            return context.getString(R.string.Key_Section_Title_ListView_NowHere);
        } else if (isJapanese){
            return "あなたの現在地";
        } else {
            return "Here";
        }
    }
}
