package jp.co.privivik.busnavi.db.pref;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Typed access to the private preference file named BusInfoPrefs; each accessor returns a field
 * bound to one key.
 */
public final class BusInfoPrefs_
    extends SharedPreferencesHelper
{

    public BusInfoPrefs_(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app; every instance built with this
        // name shares the same stored values.
        super(context.getSharedPreferences("BusInfoPrefs", Context.MODE_PRIVATE));
    }

    /**
     * Each call gives a new editor; changes are written only when that editor is applied.
     */
    public BusInfoPrefsEditor_ edit() {
        return new BusInfoPrefsEditor_(getSharedPreferences());
    }

    /**
     * {@code String} binded to {@code updatedAt} key.
     */
    public StringPrefField updatedAt() {
        // Reads as an empty string until something stores a value.
        return stringField("updatedAt", "");
    }

    /**
     * {@code String} binded to {@code currentMasterVer} key.
     */
    public StringPrefField currentMasterVer() {
        // An empty string means no value has been stored yet.
        return stringField("currentMasterVer", "");
    }

    /**
     * {@code boolean} binded to {@code initilize103} key.
     */
    public BooleanPrefField initilize103() {
        // Reads false until set, so a fresh install or cleared data looks the same as a flag never
        // set.
        return booleanField("initilize103", false);
    }

    /**
     * {@code boolean} binded to {@code initilize1012} key.
     */
    public BooleanPrefField initilize1012() {
        // Same as above: false until explicitly stored.
        return booleanField("initilize1012", false);
    }

    /**
     * Editor for the same keys; the key strings must match the reader side exactly or writes land
     * under a different key.
     */
    public static final class BusInfoPrefsEditor_
        extends EditorHelper<BusInfoPrefsEditor_>
    {

        BusInfoPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * {@code String} binded to {@code updatedAt} key.
         */
        public StringPrefEditorField<BusInfoPrefsEditor_> updatedAt() {
            return stringField("updatedAt");
        }

        /**
         * {@code String} binded to {@code currentMasterVer} key.
         */
        public StringPrefEditorField<BusInfoPrefsEditor_> currentMasterVer() {
            return stringField("currentMasterVer");
        }

        /**
         * {@code boolean} binded to {@code initilize103} key.
         */
        public BooleanPrefEditorField<BusInfoPrefsEditor_> initilize103() {
            return booleanField("initilize103");
        }

        /**
         * {@code boolean} binded to {@code initilize1012} key.
         */
        public BooleanPrefEditorField<BusInfoPrefsEditor_> initilize1012() {
            return booleanField("initilize1012");
        }

    }

}
