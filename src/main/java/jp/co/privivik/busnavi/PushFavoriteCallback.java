/*
 * Three outcomes of a push-favorite call: response, error response, failure.
 */
package jp.co.privivik.busnavi;

import jp.co.privivik.busnavi.webapi.PushFavorite;

interface PushFavoriteCallback {
  void onResponse(PushFavorite pushFavorite);
  void onResponseError(PushFavorite pushFavorite);
  void onFailure();
}
