package jp.co.privivik.busnavi.db.pref;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;
import org.androidannotations.api.sharedpreferences.StringSetPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringSetPrefField;

/**
 * Typed access to the private preference file named CachePrefs, holding screen state, notification
 * bookkeeping and debug switches.
 */
public final class CachePrefs_
    extends SharedPreferencesHelper
{

    public CachePrefs_(Context context) {
        // MODE_PRIVATE limits the file to this app; all helpers built with the name CachePrefs
        // share one store.
        super(context.getSharedPreferences("CachePrefs", Context.MODE_PRIVATE));
    }

    /**
     * Returns a new editor each time; nothing is saved until that editor is applied.
     */
    public CachePrefsEditor_ edit() {
        return new CachePrefsEditor_(getSharedPreferences());
    }

    /**
     * {@code long} binded to {@code resetDate} key.
     */
    public LongPrefField resetDate() {
        // Reads -1 when unset, so callers can tell "never stored" apart from a real non-negative
        // value.
        return longField("resetDate", -1);
    }

    /**
     * {@code long} binded to {@code currentFromPlaceId} key.
     */
    public LongPrefField currentFromPlaceId() {
        // Unlike the Chase place ids, this defaults to 0, not -1, so 0 is what callers see before
        // any place is chosen.
        return longField("currentFromPlaceId", 0);
    }

    /**
     * {@code long} binded to {@code currentToPlaceId} key.
     */
    public LongPrefField currentToPlaceId() {
        // Defaults to 0 when unset, the same as currentFromPlaceId.
        return longField("currentToPlaceId", 0);
    }

    /**
     * {@code long} binded to {@code currentSelectedDate} key.
     */
    public LongPrefField currentSelectedDate() {
        // -1 when nothing has been stored.
        return longField("currentSelectedDate", -1);
    }

    /**
     * {@code int} binded to {@code currentTimeMode} key.
     */
    public IntPrefField currentTimeMode() {
        // 0 when unset.
        return intField("currentTimeMode", 0);
    }

    /**
     * {@code int} binded to {@code currentStimeFlg} key.
     */
    public IntPrefField currentStimeFlg() {
        // Defaults to 1, not 0, so an unset value reads as 1.
        return intField("currentStimeFlg", 1);
    }

    /**
     * {@code String} binded to {@code operateTypes} key.
     */
    public StringPrefField operateTypes() {
        // Stored as text; the unset default is the string "-1", not an empty string.
        return stringField("operateTypes", "-1");
    }

    /**
     * {@code int} binded to {@code tabPosition} key.
     */
    public IntPrefField tabPosition() {
        // -1 when unset, which is not a valid list index, so callers must check before using it as
        // a position.
        return intField("tabPosition", -1);
    }

    /**
     * {@code String} binded to {@code tabPosition2} key.
     */
    public StringPrefField tabPosition2() {
        // Text field separate from the int tabPosition above; an empty string when unset.
        return stringField("tabPosition2", "");
    }

    /**
     * {@code boolean} binded to {@code pinMessage} key.
     */
    public BooleanPrefField pinMessage() {
        // Boolean flags in this store all read false until explicitly stored.
        return booleanField("pinMessage", false);
    }

    /**
     * {@code boolean} binded to {@code resultDetailLegendHide} key.
     */
    public BooleanPrefField resultDetailLegendHide() {
        return booleanField("resultDetailLegendHide", false);
    }

    /**
     * {@code boolean} binded to {@code locationPermissionAsked} key.
     */
    public BooleanPrefField locationPermissionAsked() {
        return booleanField("locationPermissionAsked", false);
    }

    /**
     * {@code boolean} binded to {@code attentionTabShown} key.
     */
    public BooleanPrefField attentionTabShown() {
        return booleanField("attentionTabShown", false);
    }

    /**
     * {@code boolean} binded to {@code isSlopeSelected} key.
     */
    public BooleanPrefField isSlopeSelected() {
        return booleanField("isSlopeSelected", false);
    }

    /**
     * {@code boolean} binded to {@code isSlopeReset} key.
     */
    public BooleanPrefField isSlopeReset() {
        return booleanField("isSlopeReset", false);
    }

    /**
     * {@code String} binded to {@code searchlistCondition} key.
     */
    public StringPrefField searchlistCondition() {
        // Defaults to the text "[]", so a reader that parses it as a JSON array gets an empty list
        // rather than a parse error.
        return stringField("searchlistCondition", "[]");
    }

    /**
     * Set of {@code String} binded to {@code notificationMsgIdSet} key.
     */
    public StringSetPrefField notificationMsgIdSet() {
        // Defaults to a new empty set, so an unset key reads as empty, never null.
        return stringSetField("notificationMsgIdSet", (new HashSet<String>(0)));
    }

    /**
     * {@code boolean} binded to {@code notificationTapped} key.
     */
    public BooleanPrefField notificationTapped() {
        return booleanField("notificationTapped", false);
    }

    /**
     * {@code String} binded to {@code notificationLastOpenDate} key.
     */
    public StringPrefField notificationLastOpenDate() {
        // An empty string until a value is stored.
        return stringField("notificationLastOpenDate", "");
    }

    /**
     * {@code long} binded to {@code snoozeUpdateDialog} key.
     */
    public LongPrefField snoozeUpdateDialog() {
        // -1 when nothing has been stored.
        return longField("snoozeUpdateDialog", -1);
    }

    /**
     * {@code boolean} binded to {@code debugModeApi} key.
     */
    public BooleanPrefField debugModeApi() {
        // Debug switches below are ordinary stored booleans; all default to false, so they stay
        // off unless written.
        return booleanField("debugModeApi", false);
    }

    /**
     * {@code boolean} binded to {@code debugModeBusstopDb} key.
     */
    public BooleanPrefField debugModeBusstopDb() {
        return booleanField("debugModeBusstopDb", false);
    }

    /**
     * {@code boolean} binded to {@code debugDisplayCriticalAnnounce} key.
     */
    public BooleanPrefField debugDisplayCriticalAnnounce() {
        return booleanField("debugDisplayCriticalAnnounce", false);
    }

    /**
     * {@code boolean} binded to {@code debugDisplayCommonAnnounce} key.
     */
    public BooleanPrefField debugDisplayCommonAnnounce() {
        return booleanField("debugDisplayCommonAnnounce", false);
    }

    /**
     * {@code boolean} binded to {@code debugAutoUpdateNotification} key.
     */
    public BooleanPrefField debugAutoUpdateNotification() {
        return booleanField("debugAutoUpdateNotification", false);
    }

    /**
     * {@code boolean} binded to {@code debugAutoUpdateInterval} key.
     */
    public BooleanPrefField debugAutoUpdateInterval() {
        return booleanField("debugAutoUpdateInterval", false);
    }

    /**
     * {@code boolean} binded to {@code debugSnoozeUpdateDialogInterval} key.
     */
    public BooleanPrefField debugSnoozeUpdateDialogInterval() {
        return booleanField("debugSnoozeUpdateDialogInterval", false);
    }

    /**
     * {@code boolean} binded to {@code myLocationAuthority} key.
     */
    public BooleanPrefField myLocationAuthority() {
        return booleanField("myLocationAuthority", false);
    }

    /**
     * Editor for the same keys; each key string must match the reader side exactly or writes and
     * reads miss each other.
     */
    public static final class CachePrefsEditor_
        extends EditorHelper<CachePrefsEditor_>
    {

        CachePrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * {@code long} binded to {@code resetDate} key.
         */
        public LongPrefEditorField<CachePrefsEditor_> resetDate() {
            return longField("resetDate");
        }

        /**
         * {@code long} binded to {@code currentFromPlaceId} key.
         */
        public LongPrefEditorField<CachePrefsEditor_> currentFromPlaceId() {
            return longField("currentFromPlaceId");
        }

        /**
         * {@code long} binded to {@code currentToPlaceId} key.
         */
        public LongPrefEditorField<CachePrefsEditor_> currentToPlaceId() {
            return longField("currentToPlaceId");
        }

        /**
         * {@code long} binded to {@code currentSelectedDate} key.
         */
        public LongPrefEditorField<CachePrefsEditor_> currentSelectedDate() {
            return longField("currentSelectedDate");
        }

        /**
         * {@code int} binded to {@code currentTimeMode} key.
         */
        public IntPrefEditorField<CachePrefsEditor_> currentTimeMode() {
            return intField("currentTimeMode");
        }

        /**
         * {@code int} binded to {@code currentStimeFlg} key.
         */
        public IntPrefEditorField<CachePrefsEditor_> currentStimeFlg() {
            return intField("currentStimeFlg");
        }

        /**
         * {@code String} binded to {@code operateTypes} key.
         */
        public StringPrefEditorField<CachePrefsEditor_> operateTypes() {
            return stringField("operateTypes");
        }

        /**
         * {@code int} binded to {@code tabPosition} key.
         */
        public IntPrefEditorField<CachePrefsEditor_> tabPosition() {
            return intField("tabPosition");
        }

        /**
         * {@code String} binded to {@code tabPosition2} key.
         */
        public StringPrefEditorField<CachePrefsEditor_> tabPosition2() {
            return stringField("tabPosition2");
        }

        /**
         * {@code boolean} binded to {@code pinMessage} key.
         */
        public BooleanPrefEditorField<CachePrefsEditor_> pinMessage() {
            return booleanField("pinMessage");
        }

        /**
         * {@code boolean} binded to {@code resultDetailLegendHide} key.
         */
        public BooleanPrefEditorField<CachePrefsEditor_> resultDetailLegendHide() {
            return booleanField("resultDetailLegendHide");
        }

        /**
         * {@code boolean} binded to {@code locationPermissionAsked} key.
         */
        public BooleanPrefEditorField<CachePrefsEditor_> locationPermissionAsked() {
            return booleanField("locationPermissionAsked");
        }

        /**
         * {@code boolean} binded to {@code attentionTabShown} key.
         */
        public BooleanPrefEditorField<CachePrefsEditor_> attentionTabShown() {
            return booleanField("attentionTabShown");
        }

        /**
         * {@code boolean} binded to {@code isSlopeSelected} key.
         */
        public BooleanPrefEditorField<CachePrefsEditor_> isSlopeSelected() {
            return booleanField("isSlopeSelected");
        }

        /**
         * {@code boolean} binded to {@code isSlopeReset} key.
         */
        public BooleanPrefEditorField<CachePrefsEditor_> isSlopeReset() {
            return booleanField("isSlopeReset");
        }

        /**
         * {@code String} binded to {@code searchlistCondition} key.
         */
        public StringPrefEditorField<CachePrefsEditor_> searchlistCondition() {
            return stringField("searchlistCondition");
        }

        /**
         * Set of {@code String} binded to {@code notificationMsgIdSet} key.
         */
        public StringSetPrefEditorField<CachePrefsEditor_> notificationMsgIdSet() {
            // Writing a set replaces the whole stored set under this key.
            return stringSetField("notificationMsgIdSet");
        }

        /**
         * {@code boolean} binded to {@code notificationTapped} key.
         */
        public BooleanPrefEditorField<CachePrefsEditor_> notificationTapped() {
            return booleanField("notificationTapped");
        }

        /**
         * {@code String} binded to {@code notificationLastOpenDate} key.
         */
        public StringPrefEditorField<CachePrefsEditor_> notificationLastOpenDate() {
            return stringField("notificationLastOpenDate");
        }

        /**
         * {@code long} binded to {@code snoozeUpdateDialog} key.
         */
        public LongPrefEditorField<CachePrefsEditor_> snoozeUpdateDialog() {
            return longField("snoozeUpdateDialog");
        }

        /**
         * {@code boolean} binded to {@code debugModeApi} key.
         */
        public BooleanPrefEditorField<CachePrefsEditor_> debugModeApi() {
            return booleanField("debugModeApi");
        }

        /**
         * {@code boolean} binded to {@code debugModeBusstopDb} key.
         */
        public BooleanPrefEditorField<CachePrefsEditor_> debugModeBusstopDb() {
            return booleanField("debugModeBusstopDb");
        }

        /**
         * {@code boolean} binded to {@code debugDisplayCriticalAnnounce} key.
         */
        public BooleanPrefEditorField<CachePrefsEditor_> debugDisplayCriticalAnnounce() {
            return booleanField("debugDisplayCriticalAnnounce");
        }

        /**
         * {@code boolean} binded to {@code debugDisplayCommonAnnounce} key.
         */
        public BooleanPrefEditorField<CachePrefsEditor_> debugDisplayCommonAnnounce() {
            return booleanField("debugDisplayCommonAnnounce");
        }

        /**
         * {@code boolean} binded to {@code debugAutoUpdateNotification} key.
         */
        public BooleanPrefEditorField<CachePrefsEditor_> debugAutoUpdateNotification() {
            return booleanField("debugAutoUpdateNotification");
        }

        /**
         * {@code boolean} binded to {@code debugAutoUpdateInterval} key.
         */
        public BooleanPrefEditorField<CachePrefsEditor_> debugAutoUpdateInterval() {
            return booleanField("debugAutoUpdateInterval");
        }

        /**
         * {@code boolean} binded to {@code debugSnoozeUpdateDialogInterval} key.
         */
        public BooleanPrefEditorField<CachePrefsEditor_> debugSnoozeUpdateDialogInterval() {
            return booleanField("debugSnoozeUpdateDialogInterval");
        }

        /**
         * {@code boolean} binded to {@code myLocationAuthority} key.
         */
        public BooleanPrefEditorField<CachePrefsEditor_> myLocationAuthority() {
            return booleanField("myLocationAuthority");
        }

    }

}
