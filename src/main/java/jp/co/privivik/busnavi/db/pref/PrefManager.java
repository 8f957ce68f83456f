/*
 * Wraps one named private SharedPreferences file with typed set and get overloads. Each set opens
 * an editor, puts one value and saves it with apply. apply updates the in-memory copy at once and
 * writes to disk in the background, so a get right after a set sees the new value. The type of the
 * default argument chooses the get overload, so a key must be read with the same type it was
 * written with, or SharedPreferences throws ClassCastException.
 */
package jp.co.privivik.busnavi.db.pref;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PrefManager {
  private final SharedPreferences sharedPreferences;

  public PrefManager(Context context, String preferenceName) {
    // MODE_PRIVATE keeps the file readable only by this app. Files are separated by
    // preferenceName, so each *Prefs class gets its own file.
    this.sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
  }

  public void set(String key, String value) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(key, value);
    // apply returns at once and reports no disk error. commit would block the caller and return a
    // success flag.
    editor.apply();
  }

  public void set(String key, Boolean value) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    // The boxed parameter is unboxed for putBoolean, so a null value throws NullPointerException.
    // The same holds for the Integer, Long and Float overloads.
    editor.putBoolean(key, value);
    editor.apply();
  }

  public void set(String key, Integer value) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putInt(key, value);
    editor.apply();
  }

  public void set(String key, Long value) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putLong(key, value);
    editor.apply();
  }

  public void set(String key, Float value) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putFloat(key, value);
    editor.apply();
  }

  public void set(String key, Set<String> value) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    // Passing null here removes the key, as putString does for a null string.
    editor.putStringSet(key, value);
    editor.apply();
  }

  public String get(String key, String defValue) {
    return sharedPreferences.getString(key, defValue);
  }

  public Boolean get(String key, Boolean defValue) {
    return sharedPreferences.getBoolean(key, defValue);
  }

  public Integer get(String key, Integer defValue) {
    return sharedPreferences.getInt(key, defValue);
  }

  public Long get(String key, Long defValue) {
    return sharedPreferences.getLong(key, defValue);
  }

  public Float get(String key, Float defValue) {
    return sharedPreferences.getFloat(key, defValue);
  }

  public Set<String> get(String key, Set<String> defValue) {
    // Under the SharedPreferences contract, callers must not change the set this returns.
    return sharedPreferences.getStringSet(key, defValue);
  }

  public void remove(String key) {
    // Removing the key makes the next get return the caller's default value.
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.remove(key);
    editor.apply();
  }
}
