package jp.co.privivik.busnavi.db.pref;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;
import org.androidannotations.api.sharedpreferences.StringSetPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringSetPrefField;

/**
 * Typed access to the private preference file named ChasePrefs.
 */
public final class ChasePrefs_
    extends SharedPreferencesHelper
{

    public ChasePrefs_(Context context) {
        // MODE_PRIVATE keeps the file to this app; all helpers built with this name share the same
        // values.
        super(context.getSharedPreferences("ChasePrefs", Context.MODE_PRIVATE));
    }

    /**
     * A new editor per call; changes persist only when it is applied.
     */
    public ChasePrefsEditor_ edit() {
        return new ChasePrefsEditor_(getSharedPreferences());
    }

    /**
     * {@code String} binded to {@code busNo} key.
     */
    public StringPrefField busNo() {
        // An empty string when unset.
        return stringField("busNo", "");
    }

    /**
     * {@code String} binded to {@code legJson} key.
     */
    public StringPrefField legJson() {
        // Stored as raw text; an empty string when unset, so a reader that parses it must handle
        // empty input.
        return stringField("legJson", "");
    }

    /**
     * {@code long} binded to {@code selectedDate} key.
     */
    public LongPrefField selectedDate() {
        // -1 when unset.
        return longField("selectedDate", -1);
    }

    /**
     * {@code long} binded to {@code fromPlaceId} key.
     */
    public LongPrefField fromPlaceId() {
        // Defaults to -1 here, while the CachePrefs place ids default to 0; a check that works for
        // one store does not carry over to the other.
        return longField("fromPlaceId", -1);
    }

    /**
     * {@code long} binded to {@code toPlaceId} key.
     */
    public LongPrefField toPlaceId() {
        // -1 when unset, the same as fromPlaceId.
        return longField("toPlaceId", -1);
    }

    /**
     * {@code boolean} binded to {@code showBadge} key.
     */
    public BooleanPrefField showBadge() {
        // false until stored.
        return booleanField("showBadge", false);
    }

    /**
     * {@code long} binded to {@code alarmAt} key.
     */
    public LongPrefField alarmAt() {
        // -1 when no value has been stored.
        return longField("alarmAt", -1);
    }

    /**
     * {@code String} binded to {@code reserveId} key.
     */
    public StringPrefField reserveId() {
        // An empty string when unset.
        return stringField("reserveId", "");
    }

    /**
     * Set of {@code String} binded to {@code alarms} key.
     */
    public StringSetPrefField alarms() {
        // A new empty set when unset, so readers never get null.
        return stringSetField("alarms", (new HashSet<String>(0)));
    }

    /**
     * Editor for the ChasePrefs keys; key strings must match the reader side exactly.
     */
    public static final class ChasePrefsEditor_
        extends EditorHelper<ChasePrefsEditor_>
    {

        ChasePrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * {@code String} binded to {@code busNo} key.
         */
        public StringPrefEditorField<ChasePrefsEditor_> busNo() {
            return stringField("busNo");
        }

        /**
         * {@code String} binded to {@code legJson} key.
         */
        public StringPrefEditorField<ChasePrefsEditor_> legJson() {
            return stringField("legJson");
        }

        /**
         * {@code long} binded to {@code selectedDate} key.
         */
        public LongPrefEditorField<ChasePrefsEditor_> selectedDate() {
            return longField("selectedDate");
        }

        /**
         * {@code long} binded to {@code fromPlaceId} key.
         */
        public LongPrefEditorField<ChasePrefsEditor_> fromPlaceId() {
            return longField("fromPlaceId");
        }

        /**
         * {@code long} binded to {@code toPlaceId} key.
         */
        public LongPrefEditorField<ChasePrefsEditor_> toPlaceId() {
            return longField("toPlaceId");
        }

        /**
         * {@code boolean} binded to {@code showBadge} key.
         */
        public BooleanPrefEditorField<ChasePrefsEditor_> showBadge() {
            return booleanField("showBadge");
        }

        /**
         * {@code long} binded to {@code alarmAt} key.
         */
        public LongPrefEditorField<ChasePrefsEditor_> alarmAt() {
            return longField("alarmAt");
        }

        /**
         * {@code String} binded to {@code reserveId} key.
         */
        public StringPrefEditorField<ChasePrefsEditor_> reserveId() {
            return stringField("reserveId");
        }

        /**
         * Set of {@code String} binded to {@code alarms} key.
         */
        public StringSetPrefEditorField<ChasePrefsEditor_> alarms() {
            // Writing a set replaces the whole stored set under this key rather than merging into
            // it.
            return stringSetField("alarms");
        }

    }

}
