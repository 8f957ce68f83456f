/*
 * Turns a map coordinate into two display strings, a short marker name and a longer address, using
 * the platform Geocoder with the Japanese locale. latlngToAddress runs the lookup on a background
 * thread and passes the first result through reverseGeocodeToAddress. It reports through a
 * LatlngToAddressCallback, which reposts success or failure to the main thread, so the onSuccess
 * and onFail overrides run on the UI thread.
 */
package jp.co.privivik.busnavi.service;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.privivik.busnavi.util.LOG;

public interface AndroidGeocoderService {

    /**
     * cb may be null; the lookup still runs, but its outcome is then dropped.
     */
    static void latlngToAddress(Context context, LatLng latlng, LatlngToAddressCallback cb) {
        // A new single-thread executor is created per call and shut down once its task finishes;
        // the lookup runs off the caller's thread because Geocoder blocks on I/O.
        ExecutorService executorService =
                Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            try {
                Geocoder geocoder = new Geocoder(context, Locale.JAPAN);
                if (!Geocoder.isPresent()) {
                    if(null != cb) {
                        cb.onFailure();
                    }
                } else {
                    // At most one result is requested, so only the nearest match feeds the parsing
                    // below.
                    List<Address> addresses = geocoder.getFromLocation(latlng.latitude, latlng.longitude, 1);
                    LatlngToAddressResponse res = reverseGeocodeToAddress(addresses);
                    if(null != cb) {
                        cb.onResponse(res);
                    }
                }
            } catch (Exception e) {
                // Any exception from construction or lookup, such as an I/O failure, ends in
                // onFailure instead of leaving the executor thread.
                e.printStackTrace();
                if(null != cb) {
                    cb.onFailure();
                }
            }
        });
        // shutdown does not cancel the task just submitted; it lets that task finish and then lets
        // the thread end.
        executorService.shutdown();
    }

    /**
     * With no result, or a first result without address lines, this returns empty strings.
     * Otherwise the long name is the joined lines with the country, postal code and "Unnamed Road"
     * fragments removed, and the marker name is the text after the locality.
     */
    static LatlngToAddressResponse reverseGeocodeToAddress(List<Address> addresses){
        LatlngToAddressResponse res = new LatlngToAddressResponse();
        Address address;
        if (addresses == null || addresses.isEmpty() || addresses.get(0).getMaxAddressLineIndex()<0) {
            return res;
        }
        address = addresses.get(0);
        StringBuilder sb = new StringBuilder();
        int index = address.getMaxAddressLineIndex();
        int i=0;
        while(i<=index){
            LOG.i("getAddressLine: %d=%s", i, address.getAddressLine(i));
            // The separator goes between lines, so two lines "A" and "B" give
            // "A B".
            if (i>0) {
                sb.append(" ");
            }
            sb.append(address.getAddressLine(i));
            i++;
        }
        String formattedAddress = sb.toString();
        LOG.i("formattedAddress: "+formattedAddress);
        // 国名・郵便番号の削除
        String targetPostalCode = address.getPostalCode();
        String targetCountry = address.getCountryName();
        String targetLongName = "", targetMarkerName = "";
        String targetLocality = address.getLocality();
        String targetSublocality = address.getSubLocality();
        LOG.i("targetLocality: %s targetSublocality: %s targetCountry: %s targetPostalCode: %s"
                , targetLocality, targetSublocality, targetCountry, targetPostalCode);

        // These patterns come from the result's own country and postal code. replaceAll treats
        // them as regular expressions, and a missing value is formatted as the text "null".
        String countryAndPostalString = String.format("%s, 〒%s ", targetCountry, targetPostalCode);
        String countryAndPostalString2 = String.format("%s %s", targetPostalCode, targetCountry);
        String countryAndPostalString3 = String.format("%s, ", targetCountry);
        String noNameRoadString = "Unnamed Road, ";
        // This is checked before the removals below, because they erase the very text it looks
        // for.
        boolean hasNoRoadName = formattedAddress.contains(noNameRoadString);
        targetLongName=formattedAddress.replaceAll(countryAndPostalString, "");
        targetLongName=targetLongName.replaceAll(countryAndPostalString2, "");
        targetLongName=targetLongName.replaceAll(noNameRoadString, "");
        targetLongName=targetLongName.replaceAll(countryAndPostalString3, "");
        targetLongName=targetLongName.replaceAll(" Unnamed Road", "");

        // Example: the long name "東京都千代田区丸の内" with the locality "千代田区" gives index 3, so the
        // marker name is "丸の内". A locality at index 0, or one not found, keeps the whole long
        // name.
        if (!hasNoRoadName && !TextUtils.isEmpty(targetLongName) && !TextUtils.isEmpty(targetLocality)) {
            int posMarkerName = targetLongName.indexOf(targetLocality);
            if (posMarkerName>0) {
                targetMarkerName = targetLongName.substring(posMarkerName + targetLocality.length());
            } else {
                targetMarkerName = targetLongName;
            }
        } else {
            targetMarkerName = targetLongName;
        }

        LOG.i("targetMarkerName: %s targetLongName: %s",  targetMarkerName, targetLongName);
        res = new LatlngToAddressResponse(targetMarkerName, targetLongName);
        return res;

    }

    /**
     * The background thread calls onResponse or onFailure, and each posts to the main looper
     * before invoking the abstract method.
     */
    abstract class LatlngToAddressCallback {
        public void onResponse(LatlngToAddressResponse response) {
            Runnable runnable = () -> onSuccess(response);
            runOnUiThread(runnable);
        };

        public void onFailure() {
            Runnable runnable = () -> onFail();
            runOnUiThread(runnable);
        };

        private void runOnUiThread(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }

        public abstract void onSuccess(LatlngToAddressResponse response);

        public abstract void onFail();
    }

}
