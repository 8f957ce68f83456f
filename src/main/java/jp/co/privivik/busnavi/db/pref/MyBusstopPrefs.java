/*
 * Stores one place id as a String in a private "MyBusstopPrefs" file, reached through a lazily
 * created singleton. The id reads as an empty string until setPlaceId is called.
 */
package jp.co.privivik.busnavi.db.pref;

import android.content.Context;

public class MyBusstopPrefs {

  private static final String PREF_NAME = "MyBusstopPrefs";
  private static MyBusstopPrefs instance = null;
  private final PrefManager prefManager;

  private MyBusstopPrefs(Context context) {
    this.prefManager = new PrefManager(context, PREF_NAME);
  }

  /**
   * Synchronized, so that only one instance is created. Later calls ignore the Context they pass.
   */
  synchronized static public MyBusstopPrefs getInstance(Context context) {
    if (instance == null) {
      instance = new MyBusstopPrefs(context);
    }
    return instance;
  }

  private static final String PLACE_ID = "placeId";

  public String getPlaceId() {
    return prefManager.get(PLACE_ID, "");
  }

  public void setPlaceId(String placeId) {
    prefManager.set(PLACE_ID, placeId);
  }

}
