package jp.co.privivik.busnavi.webapi;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The bus API client's own interceptor. Nothing in the app names what it adds, so it passes each
 * request on as it is.
 */
public class NIWebAPIHttpClientInterceptor implements Interceptor {
  @Override
  public Response intercept(Chain chain) throws IOException {
    return chain.proceed(chain.request());
  }
}
