/*
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig of Firebase Remote Config
 * (firebase-config), which is not served here. Nothing is fetched: the values it answers are the
 * in-app defaults given to setDefaultsAsync (a defaultsMap XML resource of key/value entries).
 * A key it does not have answers 0 or false.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> values = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Reads the defaults from the app's XML resource; the task fails if it cannot be read. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> defaults = new HashMap<>();
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("key".equals(parser.getName())) {
                    key = parser.nextText().trim();
                } else if ("value".equals(parser.getName()) && key != null) {
                    defaults.put(key, parser.nextText().trim());
                    key = null;
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (values) {
            values.putAll(defaults);
        }
        return Tasks.forResult(null);
    }

    public long getLong(String key) {
        String value = getValue(key);
        return value == null ? 0 : Long.parseLong(value);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getValue(key));
    }

    private String getValue(String key) {
        synchronized (values) {
            return values.get(key);
        }
    }
}
