package jp.co.privivik.busnavi.webapi;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebapiClient {

    /**
     * Each call builds a new builder. The User-Agent interceptor runs first so the logging
     * interceptor sees the header. Interceptors added later run after these two.
     */
    static OkHttpClient.Builder getBuilder() {
        return new OkHttpClient.Builder()
                .addInterceptor((Interceptor.Chain chain) -> {
                    Request.Builder requestBuilder = chain.request().newBuilder();
                    // header replaces any User-Agent already set on the request rather than adding
                    // a second one.
                    requestBuilder.header("User-Agent", getUserAgent());
                    return chain.proceed(requestBuilder.build());
                })
                .addInterceptor(new HttpLoggingInterceptor().setLevel(getHttpLoggingLevel()));
    }

    static OkHttpClient getClient() {
        return getBuilder().build();
    }

    /**
     * The extra interceptor is added after the User-Agent and logging interceptors, so logging
     * does not capture its changes.
     */
    static OkHttpClient getClient(Interceptor interceptor) {
        return getBuilder().addInterceptor(interceptor).build();
    }

    static <T> T getRetrofit(String baseUrl, Class<T> clazz) {
        return getRetrofit(baseUrl, clazz, getClient());
    }

    static <T> T getRetrofit(String baseUrl, Class<T> clazz, Interceptor interceptor) {
        return getRetrofit(baseUrl, clazz, getClient(interceptor));
    }

    /**
     * Retrofit requires baseUrl to end with "/" when it has a path; otherwise build throws
     * IllegalArgumentException. Answers are handed to the main looper, as Retrofit does on its
     * own only where it finds the Dalvik VM.
     */
    static <T> T getRetrofit(String baseUrl, Class<T> clazz, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(toServer(baseUrl))
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(clazz);

    }


    /**
     * With the system property busnavi.server (e.g. "http://127.0.0.1:8080") set, the url's scheme,
     * host and port are replaced by it and its path is kept; unset, the url stands.
     */
    static String toServer(String url) {
        String server = System.getProperty("busnavi.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return server.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
    }

    static HttpLoggingInterceptor.Level getHttpLoggingLevel() {
        // Logging is off, so adding the logging interceptor has no effect until this level is
        // raised.
        return HttpLoggingInterceptor.Level.NONE;
    }

    // User-Agent
    static String getUserAgent(){
      // This builds the app name and version followed by the device model and Android release in
      // parentheses.
      return "BusNavi/1.33.0.3 (" + android.os.Build.MODEL + "; Android " + Build.VERSION.RELEASE + ")";
    }


}
