/*
 * Stores a single information record in a private "InformationPrefs" file. The record holds a
 * response code, a displayed-from and displayed-to pair, a creation time, a subject, a description
 * and a url. A process-wide singleton from getInstance gives access to it. Numbers default to 0
 * and text defaults to an empty string until they are written, so a record that was never saved
 * reads as zeros and blanks.
 */
package jp.co.privivik.busnavi.db.pref;

import android.content.Context;

public class InformationPrefs {

  private static final String PREF_NAME = "InformationPrefs";
  private static InformationPrefs instance = null;
  private final PrefManager prefManager;

  private InformationPrefs(Context context) {
    this.prefManager = new PrefManager(context, PREF_NAME);
  }

  synchronized static public InformationPrefs getInstance(Context context) {
    if (instance == null) {
      instance = new InformationPrefs(context);
    }
    return instance;
  }

  private static final String RESPONSE = "response";

  public int getResponse() {
    // The literal 0 boxes to Integer and picks the Integer overload. The result is unboxed to int.
    return prefManager.get(RESPONSE, 0);
  }

  public void setResponse(int response) {
    prefManager.set(RESPONSE, response);
  }

  private static final String DISPLAYED_FROM = "displayedFrom";

  public long getDisplayedFrom() {
    // The 0L default picks the Long overload. A plain 0 would pick getInt, and getInt throws
    // ClassCastException for a key that was stored with putLong.
    return prefManager.get(DISPLAYED_FROM, 0L);
  }

  public void setDisplayedFrom(long displayedFrom) {
    prefManager.set(DISPLAYED_FROM, displayedFrom);
  }

  private static final String DISPLAYED_TO = "displayedTo";

  public long getDisplayedTo() {
    return prefManager.get(DISPLAYED_TO, 0L);
  }

  public void setDisplayedTo(long displayedTo) {
    prefManager.set(DISPLAYED_TO, displayedTo);
  }

  private static final String CREATEDAT = "createdAt";

  public long getCreatedAt() {
    return prefManager.get(CREATEDAT, 0L);
  }

  public void setCreatedAt(long createdAt) {
    prefManager.set(CREATEDAT, createdAt);
  }

  private static final String SUBJECT = "subject";

  public String getSubject() {
    return prefManager.get(SUBJECT, "");
  }

  public void setSubject(String subject) {
    // Passing null to putString removes the key, so getSubject then returns the empty-string
    // default.
    prefManager.set(SUBJECT, subject);
  }

  private static final String DESCRIPTION = "description";

  public String getDescription() {
    return prefManager.get(DESCRIPTION, "");
  }

  public void setDescription(String description) {
    prefManager.set(DESCRIPTION, description);
  }

  private static final String URL = "url";

  public String getUrl() {
    return prefManager.get(URL, "");
  }

  public void setUrl(String url) {
    prefManager.set(URL, url);
  }

}
