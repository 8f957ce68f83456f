/*
 * Sends keyword searches for addresses or points of interest to a remote HTTP API through Retrofit
 * and hands the parsed ZmapResult to a callback supplied by the caller. searchZmapAddress and
 * searchZmapPoi fill in the fixed OAuth 1.0 style query parameters: the client id also serves as
 * consumer key, and each call gets a fresh nonce and a timestamp in seconds. They add the
 * URL-encoded keyword, and callZmapResult then enqueues the call asynchronously. Every service
 * built by get() carries ZmapAPIServiceInterceptor, which signs the outgoing request with
 * HMAC-SHA1 and appends oauth_signature before the request goes out.
 */
package jp.co.privivik.busnavi.webapi;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.co.privivik.busnavi.util.LOG;

import okhttp3.Interceptor;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ZmapAPIService {
    static String ZMAP_API_SITE = "https://core.its-mo.com";
    static String ZMAP_API_IF_AUTH_TYPE = "oauth";
    static String ZMAP_API_DATUM = "WGS84";
    static String ZMAP_API_OAUTH_VERSION = "1.0";
    static String ZMAP_API_OAUTH_SIGNATURE_METHOD = "HMAC-SHA1";
    static String ZMAP_API_LIMIT = "5";
    static String ZMAP_API_ADDRCODE = "40";

    /**
     * A new nonce and timestamp are made for every search, so each request is signed over
     * different values. The same encoded client id is passed as both if_clientid and
     * oauth_consumer_key.
     */
    static void searchZmapAddress(String key, final ZmapAPIServiceCallback zmapAPIServiceCallback) {
        String if_clientid = getClientId();
        Call<ZmapResult> call = ZmapAPIService.get().address(
                ZMAP_API_DATUM,
                ZMAP_API_IF_AUTH_TYPE,
                if_clientid,
                ZMAP_API_LIMIT,
                if_clientid,
                getOauthNonce(),
                ZMAP_API_OAUTH_SIGNATURE_METHOD,
                getTimeStamp(),
                ZMAP_API_OAUTH_VERSION,
                encode(key));
        callZmapResult(zmapAPIServiceCallback, call);
    }

    /**
     * Same flow as the address search, but it calls the poi endpoint and also sends the fixed
     * ZMAP_API_ADDRCODE value as addrcode.
     */
    static void searchZmapPoi(String key, final ZmapAPIServiceCallback zmapAPIServiceCallback) {
        String if_clientid = getClientId();
        Call<ZmapResult> call = ZmapAPIService.get().poi(
                ZMAP_API_ADDRCODE,
                ZMAP_API_DATUM,
                ZMAP_API_IF_AUTH_TYPE,
                if_clientid,
                ZMAP_API_LIMIT,
                if_clientid,
                getOauthNonce(),
                ZMAP_API_OAUTH_SIGNATURE_METHOD,
                getTimeStamp(),
                ZMAP_API_OAUTH_VERSION,
                encode(key));
        callZmapResult(zmapAPIServiceCallback, call);
    }

    /**
     * The call runs asynchronously and returns at once. A null callback means the result is simply
     * dropped. Retrofit calls onResponse for any HTTP reply, and for a non-success status
     * response.body() is null, so callers must accept a null result.
     */
    static void callZmapResult(ZmapAPIServiceCallback zmapAPIServiceCallback, Call<ZmapResult> call) {
        call.enqueue(new Callback<ZmapResult>() {
            @Override
            public void onResponse(Call<ZmapResult> call, Response<ZmapResult> response) {
                if (zmapAPIServiceCallback != null) {
                    zmapAPIServiceCallback.onResponse(response.body());
                }
            }

            @Override
            public void onFailure(Call<ZmapResult> call, Throwable t) {
                // Only transport or conversion failures reach this point. The caller learns
                // nothing about the cause.
                t.printStackTrace();
                if (zmapAPIServiceCallback != null) {
                    zmapAPIServiceCallback.onFailure();
                }
            }
        });
    }

    /**
     * Parameters are declared in alphabetical order by name, and poi below follows the same rule.
     * This matters because the interceptor signs the query string exactly as sent, without sorting
     * it.
     */
    @GET("/zmaps/api/apicore/core/v1_0/address/word")
    Call<ZmapResult> address(
            @Query("datum") String datum,
            @Query("if_auth_type") String if_auth_type,
            @Query("if_clientid") String if_clientid,
            @Query("limit") String limit,
            @Query("oauth_consumer_key") String oauth_consumer_key,
            @Query("oauth_nonce") String oauth_nonce,
            @Query("oauth_signature_method") String oauth_signature_method,
            @Query("oauth_timestamp") String oauth_timestamp,
            @Query("oauth_version") String oauth_version,
            @Query("word") String word
    );

    @GET("/zmaps/api/apicore/core/v1_0/poi/word")
    Call<ZmapResult> poi(
            @Query("addrcode") String addrcode,
            @Query("datum") String datum,
            @Query("if_auth_type") String if_auth_type,
            @Query("if_clientid") String if_clientid,
            @Query("limit") String limit,
            @Query("oauth_consumer_key") String oauth_consumer_key,
            @Query("oauth_nonce") String oauth_nonce,
            @Query("oauth_signature_method") String oauth_signature_method,
            @Query("oauth_timestamp") String oauth_timestamp,
            @Query("oauth_version") String oauth_version,
            @Query("word") String word
    );

    /**
     * A new service with its own interceptor is requested through WebapiClient each time a search
     * runs.
     */
    static ZmapAPIService get() {
        return WebapiClient.getRetrofit(
                ZMAP_API_SITE,
                ZmapAPIService.class,
                new ZmapAPIService.ZmapAPIServiceInterceptor()
        );
    }

    static String getOauthNonce() {
        return UUID.randomUUID().toString();
    }

    /**
     * Gives whole seconds since the epoch: for example, 1700000000123 ms divided by 1000 gives
     * "1700000000".
     */
    static String getTimeStamp() {
        return String.valueOf((new Date()).getTime() / 1000L);
    }

    /**
     * The client id is URL-encoded once here, before it is used as both if_clientid and the
     * consumer key.
     */
    static String getClientId() {
        return encode("YOUR_ZMAP_CLIENT_ID");
    }

    /**
     * Adds oauth_signature to each request. Because it runs on the request Retrofit has already
     * built, it signs the parameters as they will be sent.
     */
    static class ZmapAPIServiceInterceptor implements Interceptor {
        static final String ZMAP_API_ALGORITHM = "HmacSHA1";

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request req = chain.request();

            // メソッド名とパスとクエリを拾う
            String method = req.method();
            // The new URL is rebuilt from ZMAP_API_SITE plus this path and query, so the signed
            // URL and the requested URL share the same base.
            String path = req.url().uri().getRawPath();
            String query = req.url().query();
            String urlForLog = ZMAP_API_SITE + path + "?" + query;
            LOG.i("method:%s", method);
            LOG.i("url:%s", urlForLog);

            // oauth_signature用の文字列を作る
            String signature = getZmapOauthSignature(method, path, query);
            // urlに文字列追加（このurlでリクエスト）
            String url = WebapiClient.toServer(ZMAP_API_SITE) + path + "?" + query + "&oauth_signature=" + encode(signature);

            // oauth_signature is appended only after signing, because it must not be part of the
            // signed string.
            Request request = req.newBuilder().url(url).build();
            return chain.proceed(request);
        }

        /**
         * Base string is METHOD&enc(site+path)&enc(query), and the HMAC key is the literal secret
         * text including its trailing "&". The Base64 result has no line breaks. If HMAC-SHA1 is
         * unavailable or the key is rejected, this returns "" and the request goes out with an
         * empty signature.
         */
        String getZmapOauthSignature(String method, String path, String query) {
            String base64String = "";
            try {
                String baseString = method
                        + "&"
                        + encode(ZMAP_API_SITE + path)
                        + "&"
                        + encode(query);
                LOG.i("baseString: %s", baseString);
                Mac mac = Mac.getInstance(ZMAP_API_ALGORITHM);

                SecretKeySpec secretKeySpec =
                        new SecretKeySpec(
                                "YOUR_ZMAP_CONSUMER_SECRET&".getBytes(),
                                ZMAP_API_ALGORITHM);

                mac.init(secretKeySpec);
                // getBytes() without a charset uses the platform default encoding.
                byte[] rawHmac = mac.doFinal(baseString.getBytes());
                base64String = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
                LOG.i("base64String: %s", base64String);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }
            return base64String;
        }
    }

    /**
     * Form-style UTF-8 encoding: for example, "a b&c" becomes "a+b%26c". If the charset is
     * unsupported, the input is returned unchanged.
     */
    static String encode(String in) {
        String out;
        try {
            out = URLEncoder.encode(in, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            out = in;
        }
        return out;
    }

    /**
     * onResponse may receive null when the server answered with an error status; onFailure carries
     * no details.
     */
    public interface ZmapAPIServiceCallback {
        void onResponse(ZmapResult result);

        void onFailure();
    }
}
